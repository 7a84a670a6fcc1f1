/*
 * Answers two requests that need no database connection, chosen by a call number: the list of
 * configured cabinets and the server's current date and time. execute hands off to a private
 * builder, which fills the strOutputXML field with an XML response through the generator and
 * returns nothing. execute then returns that buffer's text. The field is replaced on each call, so
 * the buffer that gets returned is always the one the builder just filled.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseInfo;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class TransactionFree
{
	/**
	 * Holds the response of the latest call; each builder starts a new 300-character buffer, and
	 * it is set to null when a builder fails.
	 */
	StringBuffer strOutputXML = null;

	public String execute(int 		   p_call,
						   XMLParser   parser,
						   XMLGenerator gen)
						   throws JTSException
	{

		// 1 lists the cabinets and 2 gives the server time; any other value throws -1010 with the
		// message that JTSSQLError holds for that code.
		switch( p_call )
		{
			case 1:
				NGOGetListOfCabinets(parser,gen);
				return strOutputXML.toString();

			case 2:
				NGOGetServerDateTime(parser,gen);
				return strOutputXML.toString();

			default:
				JTSSQLError jtsSQLErr = new JTSSQLError("-1010");
				throw new JTSException(-1010, jtsSQLErr.getMessage());
		}
	}

	//NGOGetListOfCabinets
	private void NGOGetListOfCabinets(XMLParser  parser, XMLGenerator generator)
											throws JTSException
	{
		strOutputXML = new StringBuffer(300);
		try
		{
			Enumeration enumeration = null;
			DatabaseInfo dbInfo = null;
			ServerProperty prop = null;

			//Create output XML
			strOutputXML.append(generator.createOutputFile("NGOGetListOfCabinets"));

			//Write Values
			strOutputXML.append(generator.writeValueOf("Status","0"));

			// Cabinets come from the ServerProperty singleton, and each element is cast to
			// DatabaseInfo, so any other element type fails here and is reported as -1000.
			prop = ServerProperty.getReference();
			enumeration = prop.getCabinetList().elements();

			// Each cabinet is written as one CabinetStructure inside a Cabinets element built from
			// raw tags, and an empty list gives an empty Cabinets element.
			strOutputXML.append("<Cabinets>\n");
			while(enumeration.hasMoreElements())
			{
				dbInfo = (DatabaseInfo)enumeration.nextElement();
				strOutputXML.append("<CabinetStructure>\n");
				strOutputXML.append(generator.writeValueOf("CabinetName",dbInfo.getDatabaseName()));
				strOutputXML.append(generator.writeValueOf("DriverURL",dbInfo.getDriverURL()));
				strOutputXML.append(generator.writeValueOf("CabinetType", String.valueOf(dbInfo.getCabinetType())));
				strOutputXML.append(generator.writeValueOf("DatabaseType",dbInfo.getDatabaseType()));
				strOutputXML.append(generator.writeValueOf("Comment",dbInfo.getComment()));
				strOutputXML.append("</CabinetStructure>\n");
			}
			strOutputXML.append("</Cabinets>\n");
			// The server's character set is reported after the list as Encoding.
			strOutputXML.append(generator.writeValueOf("Encoding",prop.getCharacterSet()));

			//Close outputXML
			strOutputXML.append(generator.closeOutputFile("NGOGetListOfCabinets"));
			prop=null;
			enumeration = null;
			dbInfo = null;
			prop = null;
			parser = null;
			generator = null;
		}
		catch(Exception e)
		{
			// Any failure is printed and then rethrown as JTSException -1000, which carries the
			// original message.
			e.printStackTrace();
			generator = null;
			strOutputXML = null;
			throw new JTSException( -1000,
									e.getMessage());
		}
	}

	//getServerDateTime
	private void NGOGetServerDateTime(XMLParser  parser, XMLGenerator generator)
											throws JTSException
	{
		strOutputXML = new StringBuffer(300);
		try
		{
			//Create output XML
			strOutputXML.append(generator.createOutputFile("NGOGetServerDateTime"));

			//Write Values
			strOutputXML.append(generator.writeValueOf("Status","0"));
			// Uses the server's default time zone, and the hour is in 24-hour form without zero
			// padding, so five past nine in the morning prints as 9:05:00.
			strOutputXML.append(generator.writeValueOf("ServerDateTime",
							new SimpleDateFormat("yyyy-MM-dd H:mm:ss").format(new Date())));

			//Close outputXML
			strOutputXML.append(generator.closeOutputFile("NGOGetServerDateTime"));

			parser = null;
			generator = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			generator = null;
			strOutputXML = null;
			throw new JTSException( -1000,
									e.getMessage());
		}
	}
}
