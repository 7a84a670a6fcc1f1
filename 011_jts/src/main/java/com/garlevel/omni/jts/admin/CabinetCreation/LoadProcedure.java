/*
 * Loads lists of database script file names from XML files in the working directory, then reads
 * those scripts and builds statements that drop the objects they define. Each constructor fills
 * docdbProcList, imgdbProcList or both from Name entries and fixes the base folder in strFilePath.
 * Later calls pass cabinet type 'R' or 'I' to pick which list an index refers to. getProcedure
 * joins folder and name, reads the file and decodes it unless the server type is 3. getDropScript
 * builds an MSSQL or PostgreSQL drop statement for the named object.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.security.JTSSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class LoadProcedure {
    
    /**
     * Open only while getProcedure reads a script; it is set back to null when each read ends.
     */
    private FileInputStream reader;
    /**
     * Base folder for scripts. The first constructor takes it as given; the second makes it
     * user.dir plus the server type word.
     */
    private StringBuffer strFilePath;
    /**
     * Script names used when the cabinet type is 'R', kept in file order, trimmed, with empty
     * names left out.
     */
    private LinkedList docdbProcList;
    /**
     * Script names used when the cabinet type is 'I'. The first constructor never creates this
     * list, so it stays null there.
     */
    private LinkedList imgdbProcList;
    /**
     * 1, 2 or 3, set only by the second constructor; 0 after the first. It picks the decoding in
     * getProcedure and the SQL dialect in getDropScript.
     */
    private int serverType;
    /**
     * Recorded by the second constructor only; the methods below use their own cabinetType
     * argument instead.
     */
    private char cabinetType;
    
    public LoadProcedure(String szFileName, String szFilePath) throws Exception {
        
        StringBuffer tmpBuf = null;
        String tmpStr = null;
        
        this.reader = null;
        this.strFilePath = new StringBuffer(szFilePath);
        this.reader = null;
        
        //*****************Read meta data from file*******
        
        
        BufferedReader retFileReader = new BufferedReader(new FileReader(new StringBuffer().append(System.getProperty("user.dir")).append(File.separatorChar).append(szFileName).toString()));
        
        tmpBuf = new StringBuffer(200);
        tmpStr = null;
        
        // Reads the whole file in 1024-char chunks until read returns -1, so files of any length
        // end up in tmpBuf.
        while (true) {
            
            tmpStr = null;
            char chArray[] = new char[1024];
            int nRead = retFileReader.read(chArray, 0, 1024);
            if (nRead == -1)
                break;
            tmpBuf.append(chArray, 0, nRead);
        }
        retFileReader.close();
        
        //ReadData
        XMLParser oXml = new XMLParser(tmpBuf.toString());
        // The count bounds the loop below: getFirstValueOf takes one value and the loop takes the
        // rest. With a count of 3, the loop runs for 2 and 1, which is two passes.
        int nNoOfFields = oXml.getNoOfFields("Name");
        String tmpExternalView = oXml.getFirstValueOf("Name");
        
        this.docdbProcList = new LinkedList();
        
        // Blank names are dropped, so the list can be shorter than nNoOfFields.
        if ( !tmpExternalView.equals(""))
            this.docdbProcList.add(tmpExternalView.trim());
        
        while (--nNoOfFields > 0) {
            tmpExternalView = oXml.getNextValueOf("Name");
            if ( !tmpExternalView.equals(""))
                this.docdbProcList.add(tmpExternalView.trim());
            tmpExternalView = null;
        }
        
        tmpExternalView = null;
        tmpStr = null;
        tmpBuf = null;
        oXml = null;
    }
    
    /**
     * Reads user.dir/Procedure.xml and takes names only from the section named after the server
     * type (1 mssql, 2 oracle, 3 postgres). The same word is appended to user.dir as the script
     * folder. Any other server type leaves serverSection null, and the folder then ends in the text
     * "null".
     */
    public LoadProcedure(int serverType, char cabinetType) throws Exception {
        
        StringBuffer tmpBuf = null;
        String serverSection = null;
        
        this.reader = null;
        this.strFilePath = new StringBuffer(25);
        this.strFilePath.append(System.getProperty("user.dir"));
        this.strFilePath.append(File.separatorChar);
        this.serverType = serverType;
        this.cabinetType = cabinetType;
        switch (serverType) {
            case 1:
                serverSection = "mssql";
                break;
            case 2:
                serverSection = "oracle";
                break;
            case 3:
                serverSection = "postgres";
                break;
        }
        this.strFilePath.append(serverSection);
        
        BufferedReader retFileReader = new BufferedReader(new FileReader(new StringBuffer().append(System.getProperty("user.dir")).append(File.separatorChar).append("Procedure.xml").toString()));
        
        tmpBuf = new StringBuffer(200);
        
        while (true) {
            
            char chArray[] = new char[1024];
            int nRead = retFileReader.read(chArray, 0, 1024);
            if (nRead == -1)
                break;
            tmpBuf.append(chArray, 0, nRead);
        }
        retFileReader.close();
        
        //ReadData
        XMLParser oXml = new XMLParser(tmpBuf.toString());
        int nNoOfFields;
        String tmpExternalView;
        // Every later lookup is limited to the span between these two indexes, the block named
        // after the server type.
        int nMainStartIndex = oXml.getStartIndex(serverSection, 0, 0);
        int nMainEndIndex = oXml.getEndIndex(serverSection, 0, 0);
        
        int nDocStart = 0;
        int nDocEnd = 0;
        int nIsrvrStart = 0;
        int nIsrvrEnd = 0;
        
        // 'B' and '7' build both lists, 'I' only the image list and 'R' only the doc list. Any
        // other type builds neither, and the DocDB and Isrvr indexes stay 0, so both loops below
        // are skipped.
        if (cabinetType == 'B' || cabinetType == '7') {
            
            this.docdbProcList = new LinkedList();
            this.imgdbProcList = new LinkedList();
            
            nDocStart = oXml.getStartIndex("DocDB", nMainStartIndex, nMainEndIndex);
            nDocEnd = oXml.getEndIndex("DocDB", nMainStartIndex, nMainEndIndex);
            
            nIsrvrStart = oXml.getStartIndex("Isrvr", nMainStartIndex, nMainEndIndex);
            nIsrvrEnd = oXml.getEndIndex("Isrvr", nMainStartIndex, nMainEndIndex);
            
            //External View tags
            tmpExternalView = oXml.getValueOf("Name", nMainStartIndex, nDocStart);
            if ( !tmpExternalView.equals(""))
                this.docdbProcList.add(tmpExternalView.trim());
        }
        else {
            if (cabinetType == 'I') {
                this.imgdbProcList = new LinkedList();
                
                nIsrvrStart = oXml.getStartIndex("Isrvr", nMainStartIndex, nMainEndIndex);
                nIsrvrEnd = oXml.getEndIndex("Isrvr", nMainStartIndex, nMainEndIndex);
                
                //External View tags
                tmpExternalView = oXml.getValueOf("Name", nMainStartIndex, nIsrvrStart);
                if ( !tmpExternalView.equals(""))
                    this.imgdbProcList.add(tmpExternalView.trim());
            }
            else if (cabinetType == 'R') {
                this.docdbProcList = new LinkedList();
                
                nDocStart = oXml.getStartIndex("DocDB", nMainStartIndex, nMainEndIndex);
                nDocEnd = oXml.getEndIndex("DocDB", nMainStartIndex, nMainEndIndex);
                
                //External View tags
                tmpExternalView = oXml.getValueOf("Name", nMainStartIndex, nDocStart);
                if ( !tmpExternalView.equals(""))
                    this.docdbProcList.add(tmpExternalView.trim());
            }
        }
        
        // True only when a DocDB block was located for a type that needs it. For 'I' both indexes
        // stay 0 and this is skipped.
        if (nDocStart < nDocEnd) {
            nNoOfFields = oXml.getNoOfFields("Name", nDocStart, nDocEnd);
            tmpExternalView = oXml.getFirstValueOf("Name", nDocStart);
            if ( !tmpExternalView.equals(""))
                this.docdbProcList.add(tmpExternalView.trim());
            while (--nNoOfFields > 0) {
                tmpExternalView = oXml.getNextValueOf("Name");
                if ( !tmpExternalView.equals(""))
                    this.docdbProcList.add(tmpExternalView.trim());
            }
        }
        // When this block runs, the image list was created above, because only 'B', '7' and 'I'
        // set the Isrvr indexes.
        if (nIsrvrStart < nIsrvrEnd) {
            nNoOfFields = oXml.getNoOfFields("Name", nIsrvrStart, nIsrvrEnd);
            tmpExternalView = oXml.getFirstValueOf("Name", nIsrvrStart);
            if ( !tmpExternalView.equals(""))
                this.imgdbProcList.add(tmpExternalView.trim());
            while (--nNoOfFields > 0) {
                tmpExternalView = oXml.getNextValueOf("Name");
                if ( !tmpExternalView.equals(""))
                    this.imgdbProcList.add(tmpExternalView.trim());
            }
        }
        
        this.reader = null;
        tmpExternalView = null;
        serverSection = null;
        tmpBuf = null;
        oXml = null;
    }
    
    /**
     * After this, getProcedure and getMaxProcedureId with 'R' or 'I' throw NullPointerException,
     * because the lists and the path are gone.
     */
    public void unloadProcedure() {
        this.docdbProcList = null;
        this.imgdbProcList = null;
        this.reader = null;
        this.strFilePath = null;
    }
    
    /**
     * Returns 0 for 'B', '7' and every other type, even though 'B' and '7' filled both lists.
     */
    public int getMaxProcedureId(char cabinetType) {
        if (cabinetType == 'R')
            return this.docdbProcList.size();
        else if (cabinetType == 'I')
            return this.imgdbProcList.size();
        else
            return 0;
    }
    
    /**
     * Builds the path as strFilePath, then szServerType if not null, then a separator and the list
     * entry. With user.dir "/app", server type 3, a null szServerType and entry "f.sql", the path
     * is "/app/postgres/f.sql". An index outside the list throws before the try. Any failure
     * inside the try returns an empty string.
     */
    public String getProcedure(int procedureId, String szServerType, char cabinetType) {
        
        StringBuffer strPath = new StringBuffer();
        String strValue = new String();
        
        strPath.append(this.strFilePath.toString());
        if (szServerType != null)
            strPath.append(szServerType);
        strPath.append(File.separatorChar);
        // For a type other than 'R' or 'I', no name is added, so the path ends at the separator
        // and the read fails into the empty result.
        if (cabinetType == 'R')
            strPath.append((String) this.docdbProcList.get(procedureId));
        else if (cabinetType == 'I')
            strPath.append((String) this.imgdbProcList.get(procedureId));
        
        try {
            File procFile = new File(strPath.toString());
            this.reader = new FileInputStream(strPath.toString());
            byte[] chContent = new byte[(int) procFile.length()];
            this.reader.read(chContent);
            // Server type 3 is read as plain text in the platform charset. Other types go through
            // JTSSecurity.decode with ISO-8859-1.
            if (this.serverType == 3)
                strValue = new String(chContent); // postgreSQL
            else
                strValue = JTSSecurity.decode(chContent, "8859_1"); // Other Databases
        }
        catch (Exception e) {
        }
        finally {
            try {
                this.reader.close();
            }
            catch (Exception e) {
            }
            this.reader = null;
        }
        // Each carriage return becomes a space, so the text keeps its length and a CRLF line break
        // turns into " \n".
        return strValue.replace('\r', ' ');
    }
    
    /**
     * The object name is the script name up to its first '.', so "GetDoc.sql" gives "GetDoc". A
     * name with no '.' throws StringIndexOutOfBoundsException. Any cabinet type other than 'R'
     * reads the image list. Oracle and server type 0 return an empty string.
     */
    public String getDropScript(int index, Statement stmt, char cabinetType) {
        
        String strProcName = null;
        if (cabinetType == 'R')
            strProcName = (String) this.docdbProcList.get(index);
        else
            strProcName = (String) this.imgdbProcList.get(index);
        StringBuffer strDropScript = new StringBuffer();
        
        switch (this.serverType) {
            // Builds one MSSQL batch that drops the name as a procedure, or else as a trigger, or
            // else as a function of type FN, IF or TF, whichever exists.
            case 1: // MSSQL
                strDropScript.append("if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[");
                strDropScript.append(strProcName.substring(0, strProcName.indexOf(".")));
                strDropScript.append("]') and OBJECTPROPERTY(id, N'IsProcedure') = 1) drop procedure [dbo].[");
                strDropScript.append(strProcName.substring(0, strProcName.indexOf(".")));
                strDropScript.append("]");
                strDropScript.append(" else");
                strDropScript.append(" if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[");
                strDropScript.append(strProcName.substring(0, strProcName.indexOf(".")));
                strDropScript.append("]') and OBJECTPROPERTY(id, N'IsTrigger') = 1) drop trigger [dbo].[");
                strDropScript.append(strProcName.substring(0, strProcName.indexOf(".")));
                strDropScript.append("]");
                strDropScript.append(" else");
                strDropScript.append(" if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[");
                strDropScript.append(strProcName.substring(0, strProcName.indexOf(".")));
                strDropScript.append("]') and xtype in (N'FN', N'IF', N'TF')) drop function [dbo].[");
                strDropScript.append(strProcName.substring(0, strProcName.indexOf(".")));
                strDropScript.append("]");
                break;
            case 2: // Oracle
                break;
            case 3: // PostgreSQL
                String strFuncName = null;
                try {
                    strFuncName = strProcName.substring(0, strProcName.indexOf("."));
                    // Matches pg_proc names with case and outer spaces ignored. Only the first
                    // matching row is used, so only one overload's argument list is read.
                    PreparedStatement pstmtProc = stmt.getConnection().prepareStatement("Select ProargTypes From PG_PROC Where Upper(Trim(Proname)) = Upper(Trim(?))");
                    pstmtProc.setString(1, strFuncName);
                    ResultSet rsProc = pstmtProc.executeQuery();
                    if (rsProc.next()) {
                        strDropScript.append("Drop Function ");
                        strDropScript.append(strFuncName);
                        strDropScript.append("(");
                        // proargtypes is a space-separated list of type OIDs, and each one is
                        // turned into a type name with its own query on stmt.
                        StringTokenizer argTypeOids = new StringTokenizer(rsProc.getString(1));
                        while (argTypeOids.hasMoreTokens()) {
                            ResultSet rsType = stmt.executeQuery(new StringBuffer().append("Select typname From pg_type where oid = ").append(argTypeOids.nextToken()).toString());
                            if (rsType.next()) {
                                strDropScript.append(rsType.getString(1));
                                strDropScript.append(",");
                            }
                        }
                        // drop the trailing comma after the last argument type
                        String strScript = strDropScript.toString();
                        // Arguments int4 and varchar leave "Drop Function f(int4,varchar,".
                        // Cutting at the last comma and adding ")" gives "Drop Function
                        // f(int4,varchar)". With no arguments there is no comma to cut, and the
                        // result is "f()".
                        int nLastComma = strScript.lastIndexOf(",");
                        if (nLastComma >= 0)
                            strDropScript = new StringBuffer(strScript.substring(0, nLastComma));
                        strDropScript.append(")");
                    }
                    rsProc.close();
                    pstmtProc.close();
                }
                catch (SQLException sqle) {
                    // The error is printed, and the method goes on to return whatever text the
                    // buffer holds.
                    sqle.printStackTrace();
                }
                break;
        }
        return strDropScript.toString();
    }

    /** The script folder: user.dir and the server type word. */
    public StringBuffer getStrFilePath() {
        // Returns the field itself, not a copy, so appending to it changes the paths getProcedure
        // builds.
        return this.strFilePath;
    }

    /**
     * As getProcedure above; without decrypt the script is read as plain text whatever the
     * server type.
     */
    public String getProcedure(int procedureId, String szServerType, char cabinetType, boolean decrypt) {
        // Setting server type 3 makes the three-argument getProcedure take its plain-text branch.
        // The finally block restores the old value even if that call throws.
        int type = this.serverType;
        if (!decrypt)
            this.serverType = 3;
        try {
            return getProcedure(procedureId, szServerType, cabinetType);
        } finally {
            this.serverType = type;
        }
    }
}
