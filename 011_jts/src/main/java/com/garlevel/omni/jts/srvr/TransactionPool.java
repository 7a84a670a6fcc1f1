/*
 * Pools objects of a class named in the transaction table for one transaction key. The constructor
 * copies that key's limit, minimum and expiry from ServicePoolProperty; create loads and
 * instantiates the class on each call.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;

public class TransactionPool extends ObjectPool
{
	String TransNameType;

	/**
	 * NameType is looked up trimmed and upper-cased, as "NAME#TYPE"; a key missing from the table
	 * throws NullPointerException here.
	 */
	TransactionPool(String NameType)
	{
		this.TransNameType = NameType;
		ServicePoolProperty propObj = ServicePoolProperty.getReference();
		this.max = propObj.getMaxObjects(NameType);
		this.min = propObj.getMinObjects(NameType);
		this.expirationTime = propObj.getExpiryTime(NameType);
		propObj = null;
	}

	Object create() throws JTSException
	{
		Object obj = null;
		try 
		{
			ServicePoolProperty propObj = ServicePoolProperty.getReference();
			// Uses the class's public no-argument constructor.
			return Class.forName(propObj.getTransactionClass(TransNameType)).newInstance();
		}
		catch(ClassNotFoundException cce) 
		{
			System.out.println(cce);
			cce.printStackTrace();
			JTSSQLError jtsObj = new JTSSQLError("-1010");
			throw new JTSException(-1010, jtsObj.getMessage());
		}
		catch(InstantiationException ie) 
		{
			throw new JTSException(-1001, "Creation of object failed. (" + TransNameType +")");
		}
		catch(Exception e) 
		{
			// Any other failure, such as IllegalAccessException or an unknown key, is reported as
			// -1001.
			throw new JTSException(-1001, "Access Violation.");
		}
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
		if(obj == null)
			return false;
		return true;
	}
}
