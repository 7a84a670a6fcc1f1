package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.misc.Utility;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.StringTokenizer;

public class WFInternal extends NGOServerInterface
{
  /*
  * This API used for compiling SQL scripts found in the configured cabinet
  * upgrade directory; each file is recorded in WFCabVersionTable.
  */
  public String WFCompileScript(Connection con, XMLParser parser, XMLGenerator gen)
  throws JTSException, WFSException
  {
    StringBuffer	outputXML		= null;

    int			mainCode		= 0,
    			subCode			= 0;
    String		subject			= null,
    			descr			= null,
    			errType			= null;
    Statement		stmt			= null;
    ResultSet		rs			= null;
    WFConfigurationLocator
                        configLocator           = null;
    String		engine			= "";
    try
    {
      int                sessionId                = parser.getIntOf("SessionId",0, false);

      engine = parser.getValueOf("EngineName");

      String             operation                = parser.getValueOf("Operation","U",true);
      int dbType = 0;

      dbType = ServerProperty.getReference().getDBType(engine);

      StringBuffer	successList		= new StringBuffer (50),
                     		failedList		= new StringBuffer (50);
      outputXML = new StringBuffer (500);

      configLocator = WFConfigurationLocator.getSharedInstance();
      
      String strConfigFileName = configLocator.getPath("Omniflow_Config_Location")+"WFSConfig"+  File.separator +"WFAppConfigParam.xml";

      XMLParser parserTemp= new XMLParser(WFSUtil.readFile(strConfigFileName));
      
      String tagToParse = null;

      String cabVersionTag = parser.getValueOf("CabVersion","",false);
      
      if(operation.equalsIgnoreCase("U"))
        tagToParse = "CabUpgradePath";
      else
      {
        mainCode = 400;
        subCode = 811;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";
      }

      if(mainCode == 0)
      {
        String		scriptPath		= parserTemp.getValueOf(tagToParse);
        File		dir			= new File (scriptPath);

        if(dir.isDirectory())
        {
          File[]	allFiles		= dir.listFiles();

          Arrays.sort(allFiles);
          File		tobeCompiled		= null;
          String	fileExt			= null;
          String 	fileName 		= null;

		  StringTokenizer	strTokenizer	= null;
          String		strScript		= null;
          int		dotIndex		= 0;
          String		nextToken		= null;
          boolean		failureFlag		= false;

          stmt = con.createStatement();

          String	lastUniqueValue		= "";
	          String	sqlInsert		= null,
			sqlUpdate		= null,
			sqlCreate		= null;

            if(dbType == 2)
		    {
		      rs = stmt.executeQuery("SELECT * FROM USER_TABLES WHERE TABLE_NAME = "
				+ WFSUtil.TO_STRING(WFSUtil.TO_STRING("WFCabVersionTable",true,dbType),false,dbType));
		      if(!rs.next())
		      {
			        sqlCreate = "CREATE TABLE WFCabVersionTable (cabVersion NVARCHAR2(10) NOT NULL,"
			        + " cabVersionId INT NOT NULL PRIMARY KEY, creationDate DATE,"
			        + " lastModified DATE, Remarks NVARCHAR2(200) NOT NULL,"
			+"             Status NVARCHAR2(1))";
			stmt.executeUpdate(sqlCreate);
			rs.close();
		}

		rs = stmt.executeQuery("SELECT * FROM USER_SEQUENCES WHERE SEQUENCE_NAME = "
				+ WFSUtil.TO_STRING(WFSUtil.TO_STRING("cabVersionId",true,dbType),false,dbType));
		if(!rs.next())
		{
			sqlCreate = "CREATE SEQUENCE CABVERSIONID INCREMENT BY 1 START WITH 1";
			stmt.executeUpdate(sqlCreate);
			rs.close();
		}


	    }
	    else if(dbType == 1)
	    {
		    rs = stmt.executeQuery("SELECT * FROM sysObjects WHERE NAME = "+ WFSUtil.TO_STRING("WFCabVersionTable",true,dbType));
		    if(!rs.next())
		    {
			    sqlCreate = "CREATE TABLE WFCabVersionTable (cabVersion NVARCHAR(10) NOT NULL, cabVersionId INT IDENTITY (1,1)" +
					    " PRIMARY KEY, creationDate DATETIME, lastModified DATETIME, Remarks NVARCHAR(200) NOT NULL,"+
					    " Status NVARCHAR(1))";
		  stmt.executeUpdate(sqlCreate);
		  rs.close();
	  }
  }
  else if(dbType == 3)
  {
    rs = stmt.executeQuery("SELECT * FROM PG_TABLES WHERE " + WFSUtil.TO_STRING("TABLENAME",false,dbType) + " = "+ WFSUtil.TO_STRING(WFSUtil.TO_STRING("WFCabVersionTable",true,dbType),false,dbType));
    if(!rs.next())
    {
        sqlCreate = "CREATE TABLE WFCabVersionTable (cabVersion    VARCHAR(30)    NOT NULL,"
                    + "cabVersionId SERIAL PRIMARY KEY,"
                    + "creationDate TIMESTAMP,"
                    + "lastModified    TIMESTAMP,"
                    + "Remarks VARCHAR(200) NOT NULL,"
                    + "Status VARCHAR(1))";

        stmt.executeUpdate(sqlCreate);
        rs.close();
      }
    }

      for(int i=0;i < allFiles.length; i++)
	{
	  tobeCompiled = allFiles[i];
	  fileName = tobeCompiled.getName();
	  WFSUtil.printOut(engine,fileName);		
       
	  if(dbType == 2)
	  {
	    lastUniqueValue = WFSUtil.nextVal(con,"cabVersionId",dbType);
	    sqlInsert = "INSERT INTO WFCabVersionTable(cabVersion, cabVersionId, creationDate, lastModified, Remarks, Status) VALUES ("+ WFSUtil.TO_STRING(cabVersionTag,true,dbType) +
	    " , "+ lastUniqueValue +", "+WFSUtil.getDate(dbType)+", "+WFSUtil.getDate(dbType)+", "+WFSUtil.TO_STRING(fileName,true,dbType)
	    +" , "+WFSUtil.TO_STRING("N",true,dbType)+")";
	    stmt.executeUpdate(sqlInsert);
	  }
	  else if(dbType == 1)
	  {
	    sqlInsert = "INSERT INTO WFCabVersionTable(cabVersion, creationDate, lastModified, Remarks, Status) VALUES ("+ WFSUtil.TO_STRING(cabVersionTag,true,dbType) + 
	    " , "+WFSUtil.getDate(dbType)+", "+WFSUtil.getDate(dbType)+", "+WFSUtil.TO_STRING(fileName,true,dbType) +
	    " , "+WFSUtil.TO_STRING("N",true,dbType)+")";
	    stmt.executeUpdate(sqlInsert);
	    rs = stmt.executeQuery("SELECT @@IDENTITY");
	    if(rs.next())
	      lastUniqueValue = rs.getString(1);
	  }
	  else if(dbType == 3)
	  {
	    rs = stmt.executeQuery("SELECT NEXTVAL('WFCABVERSIONTABLE_CABVERSIONID_SEQ')");
	    if(rs.next())
	      lastUniqueValue = rs.getString(1);
	
	    sqlInsert = "INSERT INTO WFCabVersionTable(cabVersion, cabVersionId, creationDate, lastModified, Remarks, Status) VALUES ("+ WFSUtil.TO_STRING(cabVersionTag,true,dbType)+" , "
	    + lastUniqueValue +" , "+ WFSUtil.getDate(dbType)+", "+WFSUtil.getDate(dbType)+" , "+WFSUtil.TO_STRING(fileName,true,dbType)+" , "
	    + WFSUtil.TO_STRING("N",true,dbType)+")";
	    stmt.executeUpdate(sqlInsert);
	  }
    
	  rs.close();
          dotIndex = fileName.indexOf(".");
		
          if(dotIndex > 0)
            fileExt = fileName.substring(dotIndex+1,fileName.length());
          else
            fileExt = "";
		
          if(tobeCompiled.isFile() && fileExt.equalsIgnoreCase("sql"))
          {
            strScript = WFSUtil.readFile(tobeCompiled);
            // statements in a script file are separated by '~'
            strTokenizer = new StringTokenizer(strScript,"~");
            failureFlag = false;
            while(strTokenizer != null && strTokenizer.hasMoreTokens())
            {	
	      nextToken = strTokenizer.nextToken().trim();
	      if(nextToken.length() > 0)
	      {
		try
		{
                  WFSUtil.printErr(engine,"[WFCompileScript] Script to be compiled: " + fileName);
		  stmt.execute(nextToken.replace('\r',' '));
                  WFSUtil.printErr(engine,"[WFCompileScript] After compiling: " + fileName);
		}
		catch(SQLException ex)
		{
		  WFSUtil.printErr(engine,"", ex);
          failureFlag = true;
		 	WFSUtil.printErr(engine,"[WFInternal] WFCompileScript() " + ex.getMessage() + " while "+"execution of : "+fileName
 					+ " Script >\n" + nextToken);
		  
		}
	      }
            }
		
            if(!failureFlag)
            {
	      sqlUpdate = "UPDATE WFCabVersionTable SET status = "+ WFSUtil.TO_STRING("Y",true,dbType)+", lastModified = "+
			   WFSUtil.getDate(dbType)+" WHERE cabVersionId = "+ WFSUtil.TO_STRING(lastUniqueValue,true,dbType);
	      stmt.executeUpdate(sqlUpdate);
	      successList.append("<FileName>");
	      successList.append(tobeCompiled);
	      successList.append("</FileName>");
	    }
	    else
            {
	      failedList.append("<FileName>");
	      failedList.append(tobeCompiled);
	      failedList.append("</FileName>");
	    }
          }
        }
      }
      else
      {
        WFSUtil.printErr(engine,"\n\n[WFInternal] WFCompileScript() scriptPath >> " +scriptPath + " not a DIRECTORY");

	    mainCode = 400;
        subCode = 811;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";
      }
      }
      if (mainCode == 0)
      {
        outputXML.append(gen.createOutputFile("WFCompileScript"));

        if(successList.length() > 0)
	    outputXML.append(gen.writeValueOf("SuccessFileList", successList.toString()));
	    if(failedList.length() > 0)
	    outputXML.append(gen.writeValueOf("FailedFileList", failedList.toString()));
	    outputXML.append("<Exception>\n");
	    outputXML.append("<MainCode>" + 0 + "</MainCode>\n");
        outputXML.append("</Exception>\n");
        
        outputXML.append(gen.closeOutputFile("WFCompileScript"));

      }
    }
    catch(Exception e)
    {
      WFSUtil.printErr(engine,"", e);
      mainCode = 400;
      subCode = 804;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    }
    catch(Error e)
    {
      WFSUtil.printErr(engine,"", e);
      mainCode = 400;
      subCode = 804;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
   }
    finally
    {
      if(rs != null)
      {
        try
        {
          rs.close();
        }
        catch(SQLException sqle)
        { }
        rs = null;
      }
      if(stmt != null)
      {
        try
        {
          stmt.close ();
        }
        catch(SQLException ignored)
        { }
        stmt = null;
      }
    
 
    if(mainCode != 0)
    {
      throw new WFSException(mainCode,subCode,errType,subject,descr);
    }
   }
   return outputXML.toString();  
}
    /**
     * Encrypts the data.
     * @param con Connection object.
     * @param parser XMLParser object
     * @param gen XMLGenerator object
     * @return String string denoting the xml
     * @throws com.garlevel.omni.jts.excp.JTSException
     * @throws com.garlevel.omni.jts.excp.WFSException
     */
    private String WFEncryptData(Connection con, XMLParser parser, XMLGenerator gen)
    throws JTSException, WFSException
    {
        int                  subCode                     = 0;
        int                  mainCode                    = 0;
        String               descr                       = null;
        String               subject                     = null;
        String               errType                     = "TEMPORARY";
        StringBuffer         outputXML                   = new StringBuffer(500);
        String               data                        ="";

        String               convertedData               = "";
        String               ngoCallOutput               = "";
        StringBuffer         inputXML                    = new StringBuffer(100);
       XMLParser             parserOuputXML              = new XMLParser();

       String                engine                    ="";
        try
        {
            engine = parser.getValueOf("EngineName");
            data=parser.getValueOf("Data","",false);
            convertedData = Utility.encode(data);

        if (mainCode == 0)
        {
        outputXML.append(gen.createOutputFile("WFEncryptData"));
		outputXML.append("<Exception>\n");
	    outputXML.append("<MainCode>" + 0 + "</MainCode>\n");
        outputXML.append("</Exception>\n");
        outputXML.append(gen.writeValueOf("Data", convertedData));
        outputXML.append(gen.closeOutputFile("WFEncryptData"));
        }
        }
        catch(IllegalArgumentException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(NullPointerException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(JTSException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch(Exception e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(Error e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        if (mainCode != 0)
            throw new WFSException(mainCode, subCode, errType, subject, descr);
        return outputXML.toString();
    }//EncryptData

    /**
     * Decrypts the data.
     * @param con Connection object.
     * @param parser XMLParser object
     * @param gen XMLGenerator object
     * @return String string denoting the xml
     * @throws com.garlevel.omni.jts.excp.JTSException
     * @throws com.garlevel.omni.jts.excp.WFSException
     */
    private String WFDecryptData(Connection con, XMLParser parser, XMLGenerator gen)
    throws JTSException, WFSException
    {
        int                  subCode                     = 0;
        int                  mainCode                    = 0;
        String               descr                       = null;
        String               subject                     = null;
        String               errType                     = "TEMPORARY";
        StringBuffer         outputXML                   = new StringBuffer(500);
        String               data                        ="";
        String               convertedData               = "";
        String               ngoCallOutput               = "";
        StringBuffer         inputXML                    = new StringBuffer(100);
        XMLParser            parserOuputXML              = new XMLParser();
        String                engine                    ="";
        try
        {
            data=parser.getValueOf("Data","", false);
            convertedData = Utility.decode(data);

        if (mainCode == 0)
        {
        outputXML.append(gen.createOutputFile("WFDecryptData"));
		outputXML.append("<Exception>\n");
	    outputXML.append("<MainCode>" + 0 + "</MainCode>\n");
        outputXML.append("</Exception>\n");
        outputXML.append(gen.writeValueOf("Data", convertedData));
        outputXML.append(gen.closeOutputFile("WFDecryptData"));
        }
        }
        catch(IllegalArgumentException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(NullPointerException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(JTSException e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        }
        catch(Exception e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(Error e)
        {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        if (mainCode != 0)
            throw new WFSException(mainCode, subCode, errType, subject, descr);
        return outputXML.toString();
    }//DecryptData
}
