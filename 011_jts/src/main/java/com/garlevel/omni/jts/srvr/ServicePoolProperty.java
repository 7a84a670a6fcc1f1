package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Single shared registry of transaction entries from ObjectPool.xml, plus the pools created for
 * them. Transaction keys have the form NAME#TYPE, upper-cased.
 */
public final class ServicePoolProperty
{
	private Hashtable htransactiontable;
	private Hashtable hConnectionPool;
	private Hashtable hTransactionPool;
	private Object[] poolObject;
	private static ServicePoolProperty Objpool = new ServicePoolProperty();

	private ServicePoolProperty()
	{
	}

	/**
	 * @return  The reference value
	 */
	public static ServicePoolProperty getReference()
	{
		return Objpool;
	}

	/**
	 * Sets the reference attribute of the ServicePoolProperty object
	 *
	 * @exception IOException  if the object pool file cannot be read
	 */
	public void setReference()
		throws java.io.IOException
	{
		BufferedReader brreader = null;

		try {
			brreader =
				new BufferedReader(
					new FileReader("ObjectPool.xml"));

			int line=0;
			String strdata = null;


			StringBuffer poolXml = new StringBuffer();

			do
			{
				// Line terminators are dropped, so text split across lines is joined with no
				// separator.
				strdata = brreader.readLine();
				if (strdata != null)
					poolXml.append(strdata);
			}
			while (strdata != null);

			XMLParser parser = new XMLParser(poolXml.toString());

			htransactiontable = new Hashtable();
			hConnectionPool = new Hashtable();
			hTransactionPool = new Hashtable();
			// Slot 0 holds the parser pool and slot 1 the generator pool.
			poolObject = new Object[2];

			int numberOfTokens = parser.getNoOfFields("Category");
			if (numberOfTokens > 0) {

				setTraninfo(parser.getFirstValueOf("Category"));
				for (int i = 1; i < numberOfTokens; i++)
					setTraninfo(parser.getNextValueOf("Category"));
			}
		} catch (FileNotFoundException fe) {
			throw fe;
		} finally {
			if (brreader != null)
				brreader.close();
		}
	}

	/**
	 * LimitOnTransactions, MinObjects and ExpiryTime default to 0 when empty. They apply to every
	 * Transaction in the category.
	 */
	private void setTraninfo(String value)
	{

			XMLParser parser = null;
			parser = new XMLParser(value);

			int nooftokens = parser.getNoOfFields("Transaction");


			int tLimit = 0;
			String tLimitstr =
				parser.getValueOf("LimitOnTransactions");
			if (tLimitstr.equals(""))
				tLimit = 0;
			else
				tLimit = Integer.parseInt(tLimitstr);


			int minObjects = 0;
			String minStr = parser.getValueOf("MinObjects");
			if (minStr.equals(""))
				minObjects = 0;
			else
				minObjects = Integer.parseInt(minStr);


			int expiryTime = 0;
			String stringexpTime = parser.getValueOf("ExpiryTime");
			if (stringexpTime.equals(""))
				expiryTime = 0;
			else
				expiryTime = Integer.parseInt(stringexpTime);

			// The first Transaction is read unconditionally. The loop then reads the remaining
			// nooftokens - 1 entries.
			setTranObject(parser.getFirstValueOf("Transaction"), minObjects, tLimit, expiryTime);
			while(nooftokens>1)
			{
				setTranObject(parser.getNextValueOf("Transaction"), minObjects, tLimit, expiryTime);
				nooftokens-- ;
			}
		parser = null;
	}

	/**
	 * Sets the tranObject attribute of the ServicePoolProperty object
	 *
	 * @param value            The transaction XML
	 * @param min              Minimum number of objects
	 * @param limit            Limit on transactions
	 * @param expTime          Expiry time
	 */
	private void setTranObject(String value, int min, int limit, int expTime)
	{
		XMLParser parser= new XMLParser(value);

		String name = parser.getValueOf("Name");

		String types = parser.getValueOf("Path");
		try {
			StringTokenizer strtoken = new StringTokenizer(types, "#");
			while (strtoken.hasMoreTokens()) {
				String strType = strtoken.nextToken();
				String Path = strtoken.nextToken();
				/* Code To put object info into the hash table */
				htransactiontable.put(
					(name.trim().toUpperCase()
						+ "#"
						+ strType.trim().toUpperCase()),
					new TransactionInfo(name, Path, min, limit, expTime));

			}
		} catch (NoSuchElementException e) {
			System.out.println("Transaction Type or Path not found");
			throw e;
		}
		parser = null;
	}

	/**
	 * Gets the maxObjects attribute of the ServicePoolProperty object
	 *
	 * @return         The maxObjects value
	 */
	public int getMaxObjects(String strName)
	{
		// Lookups trim and upper-case the key. An unknown key throws NullPointerException.
		return ((TransactionInfo) htransactiontable.get(
			strName.trim().toUpperCase())).getTranmaxobj();
	}

	/**
	 * Gets the minObjects attribute of the ServicePoolProperty object
	 *
	 * @return         The minObjects value
	 */
	public int getMinObjects(String strName)
	{
		return ((TransactionInfo) htransactiontable.get(
			strName.trim().toUpperCase())).getTranminobj();
	}

	/**
	 * Gets the expiryTime attribute of the ServicePoolProperty object
	 *
	 * @return         The expiryTime value
	 */
	public int getExpiryTime(String strName)
	{
		return ((TransactionInfo) htransactiontable.get(
			strName.trim().toUpperCase())).getTranExpiryTime();
	}

	/**
	 * Returns the configured path, which TransactionPool uses as a class name.
	 */
	public String getTransactionClass(String strName)
	{
		return ((TransactionInfo) htransactiontable.get(
			strName.trim().toUpperCase())).getTranPath();
	}

	/**
	 * Gets the transactionPool attribute of the ServicePoolProperty object
	 *
	 * @return                 The transactionPool value
	 */
	public TransactionPool getTransactionPool(String strType) throws Exception
	{
		try {
			return (TransactionPool) hTransactionPool.get(strType.toUpperCase());
		} catch (Exception e) {
			throw (e);
		}
	}

	/**
	 * Gets the parserPool attribute of the ServicePoolProperty object
	 *
	 * @return    The parserPool value
	 */
	public XMLParserPool getParserPool()
	{
		// Returns null until setParserPool has run after the last setReference.
		return (XMLParserPool) poolObject[0];
	}

	/**
	 * Gets the generatorPool attribute of the ServicePoolProperty object
	 *
	 * @return    The generatorPool value
	 */
	public XMLGeneratorPool getGeneratorPool()
	{
		return (XMLGeneratorPool) poolObject[1];
	}
	/**
	 * Gets the connectionPool attribute of the ServicePoolProperty object
	 *
	 * @return        The connectionPool value
	 */
	public JDBCConnectionPool getConnectionPool(String cabName)
		throws Exception
	{
		try {
			return (JDBCConnectionPool) hConnectionPool.get(cabName.trim().toUpperCase());
		} catch (Exception e) {
			throw (e);
		}
	}
	/**
	 * Sets the transactionPool attribute of the ServicePoolProperty object
	 */
	public void setTransactionPool(String strName, TransactionPool objTransPool)
	{
		try {
			hTransactionPool.put(strName.trim().toUpperCase(), objTransPool);
		} catch (Exception e) {
		}
	}
	/**
	 * Gets the transactionList attribute of the ServicePoolProperty object
	 *
	 * @return    The transactionList value
	 */
	public Hashtable getTransactionList()
	{
		return this.htransactiontable;
	}
	public void setParserPool(XMLParserPool parserPool)
	{
		try {
			this.poolObject[0] = parserPool;
		} catch (Exception e) {
		}
	}
	public void setGeneratorPool(XMLGeneratorPool generatorPool)
	{
		this.poolObject[1] = generatorPool;
	}
	/**
	 * The key is trimmed and upper-cased, matching getConnectionPool.
	 */
	public void setConnectionPool(String cabName, JDBCConnectionPool preconnectionPool)
	{
		try {
			hConnectionPool.put(cabName.trim().toUpperCase(), preconnectionPool);
		} catch (Exception e) {
		}
	}

}
