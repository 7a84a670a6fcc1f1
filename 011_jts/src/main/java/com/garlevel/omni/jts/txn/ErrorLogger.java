/*
 * Sends a Throwable to the database transaction server's error log. The one-argument form does it
 * through reflection: it calls the debug method of the server's errorlog field. The cabinet-aware
 * form calls the static writeErrorLog method directly, passing the cabinet name and parser.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ErrorLogger {

	public static void getError(Throwable e) 
{
	try {
		Class dbServerClass = Class.forName("com.garlevel.omni.jts.srvr.DatabaseTransactionServer");

		Object[] input_Param_Values = new Object[2] ;
		Class[] input_Param_Type = new Class[2];

		input_Param_Type[0] = Class.forName("java.lang.Object");
		input_Param_Type[1] = Class.forName("java.lang.Throwable");

		input_Param_Values[0] = "";
		input_Param_Values[1] = e;

		Field errorLogField = dbServerClass.getDeclaredField("errorlog");
		// debug is looked up on the superclass of the errorlog value's class, with parameters
		// (Object, Throwable). A new server instance is created for the lookup and another for the
		// invoke.
		Method debugMethod = errorLogField.get(dbServerClass.newInstance()).getClass().getSuperclass().getDeclaredMethod("debug",input_Param_Type);
		debugMethod.invoke(errorLogField.get(dbServerClass.newInstance()),input_Param_Values);

	} catch (NoSuchFieldException noFieldEx) {
		// If the errorlog field is missing, the stack trace of the original error is printed, not
		// the reflection failure.
		e.printStackTrace();
	} catch (Exception ex) {
		ex.printStackTrace();
	}
}


	
	public static void getError(String cabinetName, XMLParser xmlParser,Throwable e)
	{
		try
		{
			DatabaseTransactionServer.writeErrorLog(cabinetName, xmlParser, "" , e);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
