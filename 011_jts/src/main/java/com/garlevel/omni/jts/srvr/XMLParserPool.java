/*
 * Pools XMLParser objects, with limit, minimum and expiry from the transaction entry looked up as
 * XMLPARSER#UNKNOWN, which ServicePoolProperty.setReference must load before construction.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;

public class XMLParserPool extends ObjectPool
{

	XMLParserPool()
	{
		ServicePoolProperty propObj = ServicePoolProperty.getReference();
		this.max = propObj.getMaxObjects("XMLParser#unknown");
		this.min = propObj.getMinObjects("XMLParser#unknown");
		this.expirationTime = propObj.getExpiryTime("XMLParser#unknown");
		propObj = null;
	}

	Object create() throws JTSException 
	{
		return new XMLParser();
	}

	boolean validate(Object obj) throws JTSException 
	{
		if(obj == null)
			return false;
		return true;
	}

	void expire(Object obj)
	{

		obj = null;
	}
	boolean validateExt(Object obj) throws JTSException 
	{
		if(obj==null)
			return false;
		return true;
	}
}
