package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * Patch-history and JVM-status admin services. adminError and strErrorMessage are instance fields
 * that each patch method resets on entry and reads again in its finally block.
 */
public class AdminService
{
	
	int adminError = 0;
	String strErrorMessage = null;
	private String PropPath;


	/**
	 * Reads PatchDetails.xml, finds the cabinet's connection settings in the server XML and adds
	 * one PDBPatchDetails row unless the patch name is already recorded. Caught exceptions are
	 * only logged, so the method throws JTSException only when adminError is non-zero.
	 */
	public String SetPatchDetails(String strInputXML) throws JTSException
	{
		BufferedReader br = null;

		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser= new XMLParser(strInputXML);

		try
		{
			int dbType = 0;
			String strCabinetName = cabparser.getValueOf("CabinetName").trim();
			String strDriverName = null;
			String strDriverURL = null;
			String strDatabaseType = null;
			String strUserName = null;
			String encodedSecret = null;
			String strUserSecretWord = null;

			br = new BufferedReader(new FileReader(PropPath + System.getProperty("file.separator") + ServerProperty.getReference().getIniPath() + System.getProperty("file.separator") + "PatchDetails.xml"));

			String str;
			StringBuilder ptchXml = new StringBuilder();
			// A newline is appended on every pass, including the final pass that reads null, so a
			// two-line file "a","b" becomes "a\nb\n\n".
			do {
				str = br.readLine();
				if (str != null) {
					ptchXml.append(str);
				}
				ptchXml.append("\n");
			} while (str != null);
			
			br.close();
			br=null;
			
			XMLParser ptchParse= new XMLParser(ptchXml.toString());
			
			String PatchName=ptchParse.getValueOf("PatchName");
			String PatchReleasedDate =ptchParse.getValueOf("PatchReleasedDate");
			String PatchApplicationDate =ptchParse.getValueOf("PatchApplicationDate");
			String PatchContents =ptchParse.getValueOf("PatchContents");
			String PatchDescription =ptchParse.getValueOf("PatchDescription");

			StringBuilder svrXml = ServerXML.getXML();

			XMLParser toParse= new XMLParser(svrXml.toString());
	
			int startIndex = 0;
		
			String strExistingCabinet;

			// Walks the CabinetInfo entries until one has a CabinetName equal to the request,
			// ignoring case, or startIndex becomes -1, which then reports -1019.
			do
			{
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!(strCabinetName.equalsIgnoreCase(strExistingCabinet)) && (startIndex != -1));

			if (startIndex == -1)
			{
				adminError = -1019;
			}
			else
			{
				strUserName = toParse.getValueOf("UserName", startIndex, 0);
				encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
				// The stored password is image-decoded, then decoded by JTSSecurity, and the bytes
				// are read as UTF-8.
				strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)),"UTF-8");
				strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
				strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
			}

			// dbType is 1 for mssql, 2 for oracle, 3 for postgres and 0 otherwise. Only dbType 1
			// changes how the connection is opened. The SQL branches below test strDatabaseType
			// directly, so any type other than mssql or oracle gets the Postgres statements.
			if (strDatabaseType.equalsIgnoreCase("mssql"))
				dbType = 1;
			else if (strDatabaseType.equalsIgnoreCase("oracle"))
				dbType = 2;
			else if (strDatabaseType.equalsIgnoreCase("postgres"))
				dbType = 3;

			// Loads the configured JDBC driver class so DriverManager can find it for the URL.
			Class.forName(strDriverName);

			Connection con = null;
			ResultSet rs = null;
			
			// SQL Server takes the character set and the cabinet name as DatabaseName through
			// connection properties. Other databases get only user and password.
			if (dbType == 1)
			{
				Properties props = new Properties();
				props.put("user",strUserName);
				props.put("password",strUserSecretWord);
				props.put("charSet", DatabaseTransactionServer.charSet);
				props.put("DatabaseName", strCabinetName);
				con = DriverManager.getConnection(strDriverURL, props);
			}
			else
			{
				con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
			}

			if (con == null)
			{
				adminError = -1021;
			}
				
			Statement stmt=con.createStatement();

			if (strDatabaseType.equalsIgnoreCase("mssql"))
			{
				// Duplicate check ignores case and surrounding spaces. An input of " Fix1 "
				// matches a stored "fix1  " because both sides become "FIX1". Doubling single
				// quotes keeps the name inside the SQL literal.
				rs=stmt.executeQuery("SELECT 1 FROM PDBPatchDetails WHERE UPPER(RTRIM(PATCHNAME)) = '"+ PatchName.trim().toUpperCase().replace("'", "''")+"'");
				
				if(rs.next() == false)
				{
					// No PatchId is supplied here, and both dates are inserted as plain strings.
					stmt.executeUpdate("Insert into PDBPatchDetails(PatchName,PatchReleasedDate,PatchApplicationDate,PatchContents,PatchDescription)values "+""
							+ "('"+PatchName.replace("'", "''")+"'"
							+","+"'"+PatchReleasedDate.replace("'", "''")+"'"
							+","+"'"+PatchApplicationDate.replace("'", "''")+"'"
							+","+"'"+PatchContents.replace("'", "''")+"'"
							+","+"'"+PatchDescription.replace("'", "''")+"'"+")");
				}
					
			}
			else if (strDatabaseType.equalsIgnoreCase("oracle"))
			{
				rs=stmt.executeQuery("SELECT 1 FROM PDBPatchDetails WHERE UPPER(RTRIM(PATCHNAME)) = '"+ PatchName.trim().toUpperCase().replace("'", "''")+"'");
				
				if(rs.next() == false)
				{
					// PatchId comes from the PATCHSEQ sequence. Both dates must match 'YYYY-MM-DD
					// HH24:MI:SS' or TO_DATE fails.
					stmt.executeUpdate("Insert into PDBPatchDetails(PatchId,PatchName,PatchReleasedDate,PatchApplicationDate,PatchContents,PatchDescription)values " + ""
							+ "(PATCHSEQ.NEXTVAL"
							+","+"'"+PatchName.replace("'", "''")+"'"
							+","+"TO_DATE(" + "'"+PatchReleasedDate.replace("'", "''")+"'"
							+","+"'YYYY-MM-DD HH24:MI:SS')"
							+","+"TO_DATE(" + "'"+PatchApplicationDate.replace("'", "''")+"'"
							+","+"'YYYY-MM-DD HH24:MI:SS')"
							+","+"'"+PatchContents.replace("'", "''")+"'"
							+","+"'"+PatchDescription.replace("'", "''")+"'"+")");
				}
			}
			else
			{
				rs=stmt.executeQuery("SELECT 1 FROM PDBPatchDetails WHERE UPPER(RTRIM(PATCHNAME)) = '"+ PatchName.trim().toUpperCase().replace("'", "''")+"'");
				
				if(rs.next() == false)
				{
					// PatchId comes from nextval('PatchSeq'). Dates use the same 'YYYY-MM-DD
					// HH24:MI:SS' format through TO_TIMESTAMP.
					stmt.executeUpdate("Insert into PDBPatchDetails(PatchId,PatchName,PatchReleasedDate,PatchApplicationDate,PatchContents,PatchDescription)values " + ""
							+ "(nextval('PatchSeq')"
							+ "," +"'"+PatchName.replace("'", "''")+"'"
							+ "," + "TO_TIMESTAMP(" + "'"+PatchReleasedDate.replace("'", "''")+"'"
							+ "," +"'YYYY-MM-DD HH24:MI:SS')"
							+ "," +"TO_TIMESTAMP(" + "'"+PatchApplicationDate.replace("'", "''")+"'"
							+ "," +"'YYYY-MM-DD HH24:MI:SS')"
							+ "," +"'"+PatchContents.replace("'", "''")+"'"
							+ "," +"'"+PatchDescription.replace("'", "''")+"'"+")");
				}
			}
				
			if (con != null)
			{
				rs.close();
				stmt.close();
				con.close();
			}

		} catch (FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		catch (IOException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		finally
		{	
			
			// Code -1001 keeps the message already stored, and every other code takes its text
			// from JTSAdminError.
			if (adminError != 0)
			{
				if (adminError == -1021)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				else if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("SetPatchDetails");
		
	}
	
	
	/**
	 * Returns every PDBPatchDetails row, then the row count and the BuildVersion. A Status of 0 is
	 * written before the Patches element. Any exception is reported as -1001 with the exception's
	 * own message.
	 */
	public String GetPatchDetails(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;

		XMLParser cabparser= new XMLParser(strInputXML);
		StringBuilder outputXML = new StringBuilder();
			
	
		try {
			
			int dbType = 0;
			String strCabinetName = cabparser.getValueOf("CabinetName").trim();
			
			String strDriverName = null;
			String strDriverURL = null;
			String strDatabaseType = null;
			String strUserName = null;
			String encodedSecret = null;
			String strUserSecretWord = null;
			
			StringBuilder svrXml = ServerXML.getXML();
			
			XMLParser toParse = new XMLParser(svrXml.toString());
	
			int startIndex = 0;
		
			String strExistingCabinet;

			do
			{
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!(strCabinetName.equalsIgnoreCase(strExistingCabinet)) && (startIndex != -1));

			if (startIndex == -1)
			{
				adminError = -1019;
			}
			else
			{
				strUserName = toParse.getValueOf("UserName", startIndex, 0);
				encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
				strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)),"UTF-8");
				strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
				strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
			}

			if (strDatabaseType.equalsIgnoreCase("mssql"))
				dbType = 1;
			else if (strDatabaseType.equalsIgnoreCase("oracle"))
				dbType = 2;
			else if (strDatabaseType.equalsIgnoreCase("postgres"))
				dbType = 3;

			Class.forName(strDriverName);

			Connection con = null;
					
			ResultSet rs = null;
			
			if (dbType == 1)
			{
				Properties props = new Properties();
				props.put("user",strUserName);
				props.put("password",strUserSecretWord);
				props.put("charSet", DatabaseTransactionServer.charSet);
				props.put("DatabaseName", strCabinetName);
				con = DriverManager.getConnection(strDriverURL, props);
			}
			else
				{
				con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
				}
	
			if (con == null)
			{
				adminError = -1021;
			}
			Statement stmt=con.createStatement();

				// The output XML is built only when no error code has been set so far.
				if (adminError == 0)
				{
					
					XMLGenerator generator = new XMLGenerator();
					String sqlquery =("SELECT PatchName,PatchReleasedDate,PatchApplicationDate,PatchContents,PatchDescription From PDBPatchDetails");
					rs=stmt.executeQuery(sqlquery);

					outputXML.append(generator.createOutputFile("GetPatchDetails"));
					outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0))+"\n");
					outputXML.append("<Patches>\n");

						while (rs.next())
						{
						
							outputXML.append("<Patch>\n");
							
							String PatchName =rs.getString(1);
							// wasNull is checked before trim so a NULL column becomes a null value
							// instead of being trimmed.
							outputXML.append(generator.writeValueOf("PatchName", rs.wasNull() ? null : PatchName.trim()));
							outputXML.append("\n");
							
							String PatchReleasedDate=rs.getString(2);
							outputXML.append(generator.writeValueOf("PatchReleasedDate", rs.wasNull() ? null : PatchReleasedDate.trim()));
							outputXML.append("\n");
							
							String PatchApplicationDate =rs.getString(3);
							outputXML.append(generator.writeValueOf("PatchApplicationDate", rs.wasNull() ? null : PatchApplicationDate.trim()));
							outputXML.append("\n");
							
							String PatchContents =rs.getString(4);
							outputXML.append(generator.writeValueOf("PatchContents", rs.wasNull() ? null : PatchContents.trim()));
							outputXML.append("\n");
							
							String PatchDescription=rs.getString(5);
							outputXML.append(generator.writeValueOf("PatchDescription", rs.wasNull() ? null : PatchDescription.trim()));
							outputXML.append("\n");
						
							outputXML.append("</Patch>\n");
						}
						outputXML.append("</Patches>\n");
						
						//Getting total number of patch details.
						rs=stmt.executeQuery("SELECT Count(*) From PDBPatchDetails");

						if (rs != null && rs.next())
						{
							rs.getInt(1);
							outputXML.append(generator.writeValueOf("TotalNoOfPatches", String.valueOf(rs.getInt(1))));
							outputXML.append("\n");
						}
						
						//Getting Build Version details.
								 
						rs=stmt.executeQuery("SELECT BuildVersion From PDBCabinet");
						if (rs != null && rs.next())
						{
							
							String BuildVersion =rs.getString(1);
							outputXML.append(generator.writeValueOf("BuildVersion", rs.wasNull() ? null : BuildVersion.trim()));
							outputXML.append("\n");
						}
												
						outputXML.append(generator.closeOutputFile("GetPatchDetails"));
						rs.close();
		}
		if (con != null)
		{
		rs.close();	
		stmt.close();
		con.close();
		}

		}
		
		catch (IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			// The raw exception message is kept, because the finally block leaves -1001 messages
			// unchanged.
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} 
		
		catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		
		finally
		{
			if (adminError != 0)
			{
				if (adminError == -1021)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				else if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		
		}
			return	outputXML.toString();
	
	}

    /** Reports the JVM heap sizes and the peak thread count.
    */
    
   
    public String getJVMDetails(String inputXML) throws JTSException
    {
        			
    	String strOutputBuffer = null;
		
    	XMLParser parser = null;
    	XMLGenerator generator = null;  
    	generator=new XMLGenerator(); //Generate the output XML
        parser = new XMLParser(inputXML);
        //Open the output element for the service
        String serviceName= parser.getServiceName('A');      
        // The element opened here is closed at the end even when an error occurs.
        strOutputBuffer = generator.createOutputFile(serviceName);
        												
		try {
					
		strOutputBuffer += "<JvmDetails>\n";
			//Total, maximum and free memory of the Java virtual machine
			strOutputBuffer += generator.writeValueOf("HeapSpace", String.valueOf(Runtime.getRuntime().totalMemory()));	
			strOutputBuffer += generator.writeValueOf("MaxHeapSize", String.valueOf(Runtime.getRuntime().maxMemory()));
			strOutputBuffer += generator.writeValueOf("FreeHeapSpace", String.valueOf(Runtime.getRuntime().freeMemory()));
			// This is the highest live thread count since the JVM started or the peak was reset,
			// not the current count.
			strOutputBuffer += generator.writeValueOf("NoOfThreads", String.valueOf(ManagementFactory.getThreadMXBean().getPeakThreadCount ()));
		strOutputBuffer += "</JvmDetails>\n";
		// Status 0 is written only when every value was read. On failure, Error and errorcode
		// elements are written instead.
		strOutputBuffer += generator.writeValueOf("Status", String.valueOf(0));
				
		} catch(Exception e) {
			strOutputBuffer += generator.writeValueOf("Error", "Error in getting log details");
			strOutputBuffer += generator.writeValue("errorcode", e.getMessage());
		}

		
        strOutputBuffer += generator.closeOutputFile(serviceName);
        generator = null;

        return strOutputBuffer;

    }

}
