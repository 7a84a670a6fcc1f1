/*
 * Serves one admin client connection on its own thread. It first asks DatabaseTransactionServer
 * for the single admin slot, then reads a length-prefixed XML login packet and replies with server
 * info and a Status of 0, -1032 or -1034. With access, it loads the class named adminName by
 * reflection. It then loops: it reads each request, calls the method whose name the request gives
 * with the whole request text, and writes back the result or an error document. The shared static
 * AdminThreadStarted and AdminThreadBusy flags are set and cleared as the thread waits, works and
 * exits; at the end the streams and socket are closed.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.io.JTSInputStream;
import com.garlevel.omni.jts.io.JTSOutputStream;

import java.io.EOFException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;

/**
 * AdminServiceHandler Class handles the connection from the clients for Admin services<br>.
 */
public class AdminServiceHandler extends Thread
{
	private JTSInputStream  jin;
	private Socket clientSocket;
	private JTSOutputStream jout;
	private String clientId;
	private String adminName;
	
	/**
	 * The 10-second timeout applies to the login read. Any failure here is swallowed, leaving the
	 * streams null, and run then fails into its initialization error path.
	 */
	public AdminServiceHandler(Socket socket, String name)
	{
		try
		{	
			this.adminName = name;
			this.clientSocket = socket;
			this.clientId = clientSocket.getLocalAddress().getHostName();
			jin = new JTSInputStream(clientSocket.getInputStream());
			jout = new JTSOutputStream(clientSocket.getOutputStream());
			try
			{
				clientSocket.setSoTimeout(10000);
			}
			catch(SocketException e)
			{
			}
		}
		catch(Exception e)
		{
		}
	}
	public void run()
	{
		boolean access = true;
		String methodName = null;
		Class objClass = null;
		Object objClassInstance = null;
		Method objMethod = null;
		StringBuffer methodReturn = null;
		boolean isAssigned = false;
		Class paramType[] = new Class[1];
		Object paramValue[] = new Object[1];
		
		// isAssigned records whether this handler holds the admin slot, so that only the holder
		// later releases it.
		if(!(DatabaseTransactionServer.isAssignAdmin(clientSocket, this)))
			access = false;
		else
			isAssigned = true;
			
		try
		{
			int packetLen = jin.readInt();
			byte packet[] = new byte[packetLen];
			jin.read(packet, 0 , packetLen);
			// The login packet is decoded with the JVM default charset, whereas later requests
			// read by readObject use DatabaseTransactionServer.charSet.
			String strBuff = new String(packet);
			XMLParser objXMLParser = new XMLParser(strBuff);
			methodName = objXMLParser.getServiceName('A');
			
			/* ForcefulLogin=Y lets the client try to take over the admin connection */
			char forcefulLogin='N';
			try
			{
				String forcefulLoginValue = objXMLParser.getValueOf("ForcefulLogin");
				forcefulLoginValue = forcefulLoginValue.trim();
				// Only the first letter counts, so " yes " gives 'Y'; an empty value makes charAt
				// throw, and the catch treats it as 'N'.
				forcefulLogin = forcefulLoginValue.toUpperCase().charAt(0);
			}catch(StringIndexOutOfBoundsException strErr){
				forcefulLogin='N';
			}
			XMLGenerator objXMLGen = new XMLGenerator();
			methodReturn = new StringBuffer();
			methodReturn.append(objXMLGen.createOutputFile(methodName));
			NGOFindService srvr =new NGOFindService();
			String serverInfo = srvr.getServiceInfo();
			methodReturn.append(serverInfo+"<Port>Admin</Port><ClientPort>"+ServerProperty.getReference().getSrvrPort()+"</ClientPort>"+"<Charset>"+DatabaseTransactionServer.charSet+"</Charset>");
			if(access)
			{
				methodReturn.append(objXMLGen.writeValueOf("Status", "0"));
			}
			else
			{
				if(forcefulLogin=='Y')
				{	
					// When ifAdminNotBusyThenSet returns true the client gets -1034; otherwise
					// this handler takes the slot and gets Status 0.
					if(DatabaseTransactionServer.ifAdminNotBusyThenSet(clientSocket, this))
					{
						methodReturn.append(objXMLGen.writeValueOf("Status","-1034"));
						methodReturn.append(objXMLGen.writeValueOf("Error", (new JTSAdminError(-1034)).getMessage()));
					}
					else
					{
						isAssigned = true;
						access = true;
						methodReturn.append(objXMLGen.writeValueOf("Status","0"));
					}
				}
				else
				{
					methodReturn.append(objXMLGen.writeValueOf("Status","-1032"));
					methodReturn.append(objXMLGen.writeValueOf("Error", (new JTSAdminError(-1032)).getMessage()));
				}
			}	
			methodReturn.append(objXMLGen.closeOutputFile(methodName));
			
			
			//code to write xml response using same port
			
			byte arrByte[] = methodReturn.toString().getBytes(DatabaseTransactionServer.charSet);
			// Written with the same framing writeObject uses, a four-byte length and then the
			// bytes, so the client reads it like any other reply.
			int nLength = arrByte.length;
			jout.writeInt(nLength);
			jout.write(arrByte, 0, nLength);
			jout.flush();
			
		}
		catch(Exception e)
		{
			// The slot is released only if this handler took it, so a refused client never clears
			// the flag of the handler that holds it.
			if(isAssigned) DatabaseTransactionServer.setAdminThreadStartedBusyFalse();
			e.printStackTrace();
			methodReturn = generalError(methodName, -1001,"Error in Initialization.");
			writeXML(methodReturn.toString());
			access = false;
		}
		try
		{	
			if(access)
			{
				// The admin class needs a no-argument constructor for newInstance. Each service
				// method takes one String, the whole request XML.
				objClass = Class.forName(this.adminName);
				paramType[0] = Class.forName("java.lang.String");
				objClassInstance = objClass.newInstance();
				
				try
				{
					// 30 minutes
					clientSocket.setSoTimeout(1800000);
				}
				catch(SocketException e)
				{
					if(isAssigned)	DatabaseTransactionServer.setAdminThreadStartedBusyFalse();
					access = false;
				}
			}
			
		}
		catch(ClassNotFoundException e)
		{	
			if(isAssigned)	DatabaseTransactionServer.setAdminThreadStartedBusyFalse();
			access = false;
			methodReturn = generalError(methodName, -1001,"Class is Not Found.");
			writeXML(methodReturn.toString());
		}
		catch(InstantiationException e)
		{	
			if(isAssigned)	DatabaseTransactionServer.setAdminThreadStartedBusyFalse();
			access = false;
			methodReturn = generalError(methodName, -1001,"Object Creation Failed.");
			writeXML(methodReturn.toString());
		}
		catch(Exception e)
		{
			if(isAssigned)	DatabaseTransactionServer.setAdminThreadStartedBusyFalse();
			access = false;
			methodReturn = generalError(methodName, -1001,"Access Violation.");
			writeXML(methodReturn.toString());
		}
		
		while(access)
		{
			try
			{					
				// Busy is cleared while blocked waiting for a request and set while one is
				// handled, so it is true only while work is in progress.
				DatabaseTransactionServer.setAdminThreadBusy(false);
				String strBuff = jin.readObject();
				DatabaseTransactionServer.setAdminThreadBusy(true);
				XMLParser requestParser = new XMLParser(strBuff);
				methodName = requestParser.getServiceName('A');
				// getDeclaredMethod finds only methods declared in the admin class itself, not
				// inherited ones; an unknown name lands in the NoSuchMethodException handler as
				// -1028.
				objMethod = objClass.getDeclaredMethod(methodName, paramType);
				if(objMethod.equals(""))
				{
					throw new JTSException(-1028,(new JTSAdminError(-1028).getMessage()));
				}
				else
				{
					paramValue[0] = strBuff;
					methodReturn = new StringBuffer();
					methodReturn.append(objMethod.invoke(objClassInstance, paramValue));
					strBuff = null;
					paramValue[0] =  null;
				}
			}
			catch(NullPointerException e)
			{
				// Resetting both shared flags frees the admin slot so that a new connection can be
				// assigned after this loop ends.
				DatabaseTransactionServer.AdminThreadStarted = false;
				DatabaseTransactionServer.AdminThreadBusy = false;
				methodReturn = generalError(methodName, -1001, "Null Pointer Assignment.");
				break;
			}
			catch(SocketException e)
			{
				// A 30-minute idle timeout is a SocketTimeoutException, which is not a
				// SocketException, so it reaches the generic Exception handler, the client gets
				// -1000, and the loop goes on.
				DatabaseTransactionServer.AdminThreadStarted = false;
				DatabaseTransactionServer.AdminThreadBusy = false;
				break;
			}
			catch(EOFException e)
			{
				// EOF means the client closed the stream, so the slot is released and the loop
				// ends.
				DatabaseTransactionServer.AdminThreadStarted = false;
				DatabaseTransactionServer.AdminThreadBusy = false;
				methodReturn = generalError(methodName,-1005,new JTSSQLError("-1005").getMessage());
				break;
			}
			catch(NoSuchMethodException netm)
			{
				methodReturn = generalError(methodName,-1028,(new JTSAdminError(-1028).getMessage()));
			}
			catch(InvocationTargetException obe)
			{	
				// The service's own exception is unwrapped, so a JTSException keeps its error code
				// in the reply.
				Throwable target = obe.getTargetException();
				if(target instanceof JTSException)
				{
					JTSException jtsEx = (JTSException)target;
					methodReturn = generalError(methodName,jtsEx.getErrorCode(),jtsEx.getMessage());
				}
				else
				{
					methodReturn = generalError(methodName,-1000,target == null ? obe.getMessage() : target.getMessage());
				}
			}
			catch(JTSException jtsEx)
			{	
				methodReturn = generalError(methodName,jtsEx.getErrorCode(),jtsEx.getMessage());
			}
			catch(Exception e)
			{	
				methodReturn = generalError(methodName,-1000,e.getMessage());
			}
			catch(Error ler)
			{	
				// Errors thrown while handling a request are reported as -1001, and the loop keeps
				// serving.
				methodReturn = generalError(methodName,-1001,ler.getMessage());
			}
			// writeXML swallows write failures; a dead socket shows up on the next read instead.
			writeXML(methodReturn.toString());
			methodReturn = null;
		}
		
		try
		{
			// finalize is called directly so that the streams and socket close as soon as the loop
			// ends.
			this.finalize();
		}
		catch(Throwable th)
		{		
		}
	}
	protected void finalize() throws Throwable
	{
		// The closes share one try, so a failure closing one stream skips the closes after it.
		try
		{
			if(jin != null)
			{	
				jin.close();
			}
			if(jout != null)
			{	
				jout.close();
			}
			if(clientSocket != null)
			{
				clientSocket.close();
			}
		}
		catch (Exception e)
		{
		}
		jin = null;
		jout = null;
		clientId = null;
		clientSocket = null;
		super.finalize();
	}
	/**
	 * Builds a complete error document; if the generator throws partway, whatever was appended so
	 * far is returned.
	 */
	StringBuffer generalError(String methodName, int errorCode, String errmsg)
	{
		StringBuffer methodReturn = new StringBuffer();
		XMLGenerator objXMLGen = new XMLGenerator();
		
		try
		{
			methodReturn.append(objXMLGen.createOutputFile(methodName,'A'));
			methodReturn.append(objXMLGen.writeValueOf("Status", String.valueOf(errorCode)));
			methodReturn.append(objXMLGen.writeValueOf("Error", errmsg));
			methodReturn.append(objXMLGen.closeOutputFile(methodName));
		}
		catch(Exception e)
		{

		}
		objXMLGen = null;
		return methodReturn;
	}
	
	/**
	 * Uses writeObject's length-prefixed framing in DatabaseTransactionServer.charSet, and drops
	 * any write error.
	 */
	private void writeXML(String methodReturn)
	{
		try
		{
			jout.writeObject(methodReturn);
			jout.flush();
		}
		catch(Exception e)
		{
		}
	}
}
