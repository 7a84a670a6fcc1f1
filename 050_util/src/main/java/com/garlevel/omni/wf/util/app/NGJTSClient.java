package com.garlevel.omni.wf.util.app;

import com.garlevel.omni.wf.util.iostream.NGInputStream;
import com.garlevel.omni.wf.util.iostream.NGOutputStream;

import java.io.IOException;
import java.net.Socket;

/**
 * Holds one socket to a JTS server with its input and output streams. Synchronized methods keep a
 * write and its matching read together for each instance.
 */
public class NGJTSClient
{   
	/**
	 * jtsIP IP address of jTS server.
	 */
	private String jtsIP = null;
	/*
	 * JTS server port number on which it listens for connection.
	 */
	private int jtsPort = 0;
	/*
	 * Socket that connects to JTS server.
	 */
	private Socket clientSocket = null;
	/*
	 * Stream reading from JTS server.
	 */
	private NGInputStream	inputStream  = null;
	/*
	 *  Stream writing to JTS server.
	 */
	private NGOutputStream	outputStream = null;
	
	/**
	 * Connects as soon as it is built. A non-numeric port throws NumberFormatException out of the
	 * constructor. With a null IP or port, or a failed connection, the streams stay null, so write
	 * does nothing and read throws IOException.
	 */
	public NGJTSClient(String jtsIp, String jtsPort)
	{
		jtsIP = jtsIp;
		if(jtsIP != null && jtsPort != null)
		{
			this.jtsPort = Integer.parseInt(jtsPort);
			try
			{
				createClientSocket();
			}
			catch(IOException exp)
			{
				exp.printStackTrace();
				System.out.println(" [NGJTSClient] NGJTSClient() IOException in createClientSocket() ");
				// Releases whatever was opened before the failure, leaving the streams null.
				close();
			}
		}
		else
		{
			System.out.println(" [NGJTSClient] NGJTSClient() cannot create NGJTSClient object , jts ip or port is null");
		}
	}
	
	public void createClientSocket()throws java.io.IOException
	{
		clientSocket = new Socket(jtsIP , jtsPort );
		if(clientSocket != null)
		{
			createPSStream();
		}
		else
		{
			System.out.println(" [NGJTSClient] createClientSocket() clientSocket is null");
			throw new IOException("clientSocket is null");	
		}
	}
	
	public void createPSStream()throws java.io.IOException
	{
		if(clientSocket != null)
		{
			inputStream  = new NGInputStream ( clientSocket.getInputStream()  );
			outputStream = new NGOutputStream( clientSocket.getOutputStream() );
		}
	}
	
	public synchronized void write(String xml) throws IOException
	{
		if(outputStream !=null)
		{	
		outputStream.writeObject(xml);
		}
	}
	
	
	/**
	 * Holds the instance lock across the write and the read, so concurrent callers cannot take
	 * each other's replies.
	 */
	public synchronized String makeCall(String xml)throws IOException
	{
		write(xml);
		return read();
	}

	public synchronized String read()throws IOException
	{	
		String xml = "";
		if(inputStream == null)
		{
			throw new IOException("not connected to JTS server " + jtsIP + ":" + jtsPort);
		}
		xml=inputStream.readObject();   		
		return xml ;
	}
	
	/**
	 * Each resource is closed in its own try, so a failure on one still closes the rest. Nulling
	 * the fields makes a repeat call do nothing.
	 */
	public void close()
	{
		System.out.println("[NGJTS] close() invoked !!!! ");
			try
			{
				if(inputStream != null)
				{
					inputStream.close();
					inputStream = null;
				}
			}
			catch(IOException exp)
			{
				System.out.println(" [NGJTSClient] NGJTSClient() IOException in closing InputStream: "+exp);
			}
		
			try
			{
				if(outputStream != null)
				{
					outputStream.close();
					outputStream = null;
				}
			}
			catch(IOException exp)
			{
				System.out.println(" [NGJTSClient] NGJTSClient() IOException in closing OutputStream: "+exp);
			}
		
			try
			{
				if(clientSocket != null)
				{
					clientSocket.close();
					clientSocket = null;
				}
			}
			catch(IOException exp)
			{
				System.out.println(" [NGJTSClient] NGJTSClient() IOException in closing client socket: "+exp);
			}
	}
	
	protected void finalize() throws java.lang.Throwable
	{
		try
		{
			close();
		}
		finally
		{
			// Runs even if close throws.
			super.finalize();
		}
	}
}
