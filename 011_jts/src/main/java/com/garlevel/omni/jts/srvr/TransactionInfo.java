package com.garlevel.omni.jts.srvr;

/**
 * One configured transaction: its class path and the pool settings shared by its category.
 */
class TransactionInfo
{
	private String name;
	private int type;
	private String path;
	private int minobjects, tlimit, expirytime;

	public TransactionInfo(String name, String path, int minobjects, int tlimit, int expirytime)
	{
		this.name = name;
		this.path = path;
		this.minobjects = minobjects;
		this.tlimit = tlimit;
		this.expirytime = expirytime;
	}

	/**
	 * Gets the tranmaxobj attribute of the TransactionInfo object
	 *
	 * @return    The tranmaxobj value
	 */
	public int getTranmaxobj() 
	{
		return (tlimit);
	}

	/**
	 * Gets the tranminobj attribute of the TransactionInfo object
	 *
	 * @return    The tranminobj value
	 */
	public int getTranminobj()
	{
		return (minobjects);
	}

	/**
	 * Gets the tranExpiryTime attribute of the TransactionInfo object
	 *
	 * @return    The tranExpiryTime value
	 */
	public int getTranExpiryTime() 
	{
		return (expirytime);
	}

	/**
	 * Gets the tranPath attribute of the TransactionInfo object
	 *
	 * @return    The tranPath value
	 */
	public String getTranPath()
	{
		return (path);
	}
}
