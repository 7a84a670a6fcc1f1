/*
 * Pools XMLGenerator objects, taking limit, minimum and expiry from the transaction entry looked
 * up as XMLGENERATOR#UNKNOWN; ServicePoolProperty.setReference must have loaded it first, or
 * construction throws NullPointerException.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.excp.JTSException;

public class XMLGeneratorPool extends ObjectPool
{
	XMLGeneratorPool()
	{
		{
			ServicePoolProperty propObj = ServicePoolProperty.getReference();
			this.max = propObj.getMaxObjects("XMLGenerator#unknown");
			this.min = propObj.getMinObjects("XMLGenerator#unknown");
			this.expirationTime = propObj.getExpiryTime("XMLGenerator#unknown");
			propObj = null;
		}
	}

	Object create() throws JTSException
	{
		return new XMLGenerator();
	}

	boolean validate(Object obj) throws JTSException
	{
		if(obj == null)
			return false;
		return true;
	}

	boolean validateExt(Object obj) throws JTSException 
	{
		if(obj == null)
			return false;
		return true;
	}

	void expire(Object obj)
	{
		obj = null;
	}
}
