/*
 * Fills "&<tag>&" placeholders in a word-processing template with values from a flat input string
 * and writes the result out. generateResponse picks one of three back ends by the tool name.
 * "Apache" edits a binary Word file in place through Apache POI. "OpenOffice" drives a running
 * office process over a UNO socket bridge, can also fill named tables, and can export to PDF. Any
 * other name hands the job to a socket wrapper or a native helper. Both in-process paths split the
 * input with the same pattern into parallel lists of tags, values and type codes. The instance
 * field maincode is shared by the UNO path and the config readers, so codes set by getListenerPort
 * and dateFormat become the UNO path's return value.
 */
package com.garlevel.omni.wf.util.misc;

import com.garlevel.omni.wf.util.app.res.NGResourceBundle;
import com.garlevel.omni.wf.util.data.TemplateColumn;
import com.garlevel.omni.wf.util.data.TemplateTable;
import com.garlevel.omni.wf.util.log.WFServiceLogger;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.table.XTableColumns;
import com.sun.star.table.XTableRows;
import com.sun.star.text.XText;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTablesSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XReplaceDescriptor;
import com.sun.star.util.XReplaceable;
import com.sun.star.util.XSearchDescriptor;
import com.sun.star.util.XSearchable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 *  This class <b>is used to prepare the template and generate the response.</b>
 */
public class WFGenerateResponse{

    /**
     * error code set while generating the document or reading the configuration
     */
    private int maincode;

    /**
     * holds the logger object
     */
    protected WFServiceLogger logger = null;
    
	/**
	 * Port of the office listener. The initial value -1 makes genrateOpenOfficeTemp read the
	 * listenerport entry of config.ini on every call; any other value is used as is.
	 */
	private int openOfficePort = -1;

    /**
     * Method which  Prepaer the temoplate and inject the data to the Template , and this method takes 6 parameter to generate the response
     * @param docFileName path for the template file
     * @param inputBuffer data list to fill the template 
     * @param pdfFlag if true create pdf else doc file
     * @param cmplxAttrb data list for complex attribues 
     * @param tool use which tool to generate the template POI / OpenOffice / Default
     * @param dateFormat date formate for the date object 
     * @return result code of the template generation
     */
    public int generateResponse(String docFileName, String inputBuffer, boolean pdfFlag, LinkedHashMap<String, List> cmplxAttrb, String tool, String dateFormat){
        // Passing null as the table list means only the tables keyed in cmplxAttrb are filled on
        // the UNO path; the other back ends ignore both table arguments.
        return generateResponse(docFileName, inputBuffer, pdfFlag, cmplxAttrb, tool, dateFormat, null);
    }

    /**
     * Method which  Prepaer the temoplate and inject the data to the Template , and this method takes 7 parameter to generate the response
     * @param docFileName path for the template file
     * @param inputBuffer data list to fill the template 
     * @param pdfFlag if true create pdf else doc file
     * @param cmplxAttrb data list for complex attribues 
     * @param tool use which tool to generate the template POI / OpenOffice / Default
     * @param dateFormat date formate for the date object 
     * @param tableList list of tables having data
     * @return result code of the template generation, -1 on error
     */
    public int generateResponse(String docFileName, String inputBuffer, boolean pdfFlag, LinkedHashMap<String, List> cmplxAttrb, 
                                String tool, String dateFormat, List<TemplateTable> tableList)
    {
        // result stays 0 unless a back end sets it; a null tool makes equalsIgnoreCase throw, and
        // the outer catch turns that into -1.
        int result=0;
        Utility.printOut(logger, "Inside generate response....");
        Utility.printOut(logger, "docFileName : " + docFileName + " inputBuffer : " + inputBuffer + " pdfFlag:" + pdfFlag + " Attributes : " + cmplxAttrb + " tool :" + tool + " dateFormat : " + dateFormat);
        try
        {
            if (tool.equalsIgnoreCase("Apache"))
            {
                result = generatePOITemp(docFileName, inputBuffer, dateFormat);
                return result;
            } else 
			if (tool.equalsIgnoreCase("OpenOffice"))
            {
                result = genrateOpenOfficeTemp(docFileName, inputBuffer, pdfFlag, cmplxAttrb, dateFormat, tableList);
                return result;

            } else
            {
                // Both settings must be non-empty to use the socket wrapper; if either is empty
                // the native helper is called instead.
                String strWDGCSocketIp = NGResourceBundle.getInternationalizedString("WDGCWrapperIP", "ngutilityconfig");
                String strWDGCSocketPort = NGResourceBundle.getInternationalizedString("WDGCWrapperPort", "ngutilityconfig");
                if (!strWDGCSocketIp.isEmpty() && !strWDGCSocketPort.isEmpty())
                {
                    // The request is one serialized map with the keys filePath, argList and
                    // pdbFlag, the last holding the boxed pdfFlag.
                    HashMap map = new HashMap();
                    Socket clientSocket = null;
                    OutputStream dataOutput = null;
                    InputStream dataInput = null;
                    ObjectOutputStream objOutput = null;
                    try
                    {
                        map.put("filePath", docFileName);
                        map.put("argList", inputBuffer);
                        map.put("pdbFlag", pdfFlag);
                        // A non-numeric port throws. The exception is logged below, and result
                        // is set to -1.
                        clientSocket = new Socket(strWDGCSocketIp,Integer.parseInt(strWDGCSocketPort));
                        dataOutput = new DataOutputStream(clientSocket.getOutputStream());
                        dataInput = new DataInputStream(clientSocket.getInputStream());
                        objOutput = new ObjectOutputStream(dataOutput);
                        objOutput.writeObject(map);
                        // The wrapper's answer is a single byte read as an int from 0 to 255, or
                        // -1 if the stream ends before any byte arrives.
                        result = dataInput.read();
                        dataOutput.close();
                        objOutput.close();
                        clientSocket.close();
                        dataInput.close();
                    } catch (UnsatisfiedLinkError ex)
                    {
                        Utility.printErr(logger, ex);
                    } catch (Exception ex)
                    {
                        Utility.printErr(logger, ex);
                        result = -1;
                    } finally
                    {
                        // The streams are closed again here because the try may have thrown before
                        // reaching its own close calls; exceptions from these second closes are
                        // ignored.
                        if (clientSocket != null)
                            try
                            {
                                clientSocket.close();
                            } catch (Exception ex){}
		        
                        if (dataOutput != null)
                            try
                            {
                                dataOutput.close();
                            } catch (Exception ex){}
                        if (objOutput != null)
                            try
                            {
                                objOutput.close();
                            } catch (Exception ex){}
		
                        if (dataInput != null)
                            try
                            {
                                dataInput.close();
                            } catch (Exception ex){}
                    }
                } else
                if (pdfFlag)
                {
                    result = InvokeNativeMethod.getSharedInstance().fetchAndReplaceTemplate(docFileName, inputBuffer, pdfFlag);
                } else
                {    
                    result = InvokeNativeMethod.getSharedInstance().fetchAndReplaceTemplate(docFileName, inputBuffer);
                }
                Utility.printOut(logger, "Inside generate response >> WDGC result >>" + result);
            }
        }
        catch(Exception e)
        {
            // Any exception escaping a back end ends up here as -1, including runtime exceptions
            // from generatePOITemp, which only catches IOException.
            Utility.printOut(logger, "Inside generate response >>error occurred in template generation ::" + e.getMessage());
            result = -1;
        }
        return result;
    }
    
    
    /**
     * Internal method to provide the data list using OpenOffice tool this method takes 6 perameter to generate the response
     * @param url path for the document
     * @param input data list to fill the template
     * @param pdfFlag if true create pdf else doc file
     * @param cmplxAttrb data list for complex attribues
     * @param dateFormat date formate for the date object
     * @param tableList list of tables having data
     * @return error code, 0 on success
     * @throws java.lang.Exception 
     */
    public int genrateOpenOfficeTemp(String url,String input,boolean pdfFlag,LinkedHashMap< String,List> cmplxAttrb,String dateFormat,List<TemplateTable> tableList)throws Exception{
        Utility.printOut(logger, "Inside generate response >> genrateOpenOfficeTemp....");
        // During this call getListenerPort may set 4, dateFormat may set 3 and the outer catch
        // sets 2. The last one set wins, so a date conversion failure returns 3 even though the
        // document is still saved.
        maincode=0;
        XComponentContext xContext = null;
        XComponentLoader xComponentLoader = null;
        PropertyValue[] loadProps = null;
        XMultiComponentFactory  xRemoteServiceManager = null;
        XComponent xComp = null;
        XTextDocument xTextDocument = null;
        XStorable xStorable = null;
        XReplaceDescriptor xReplaceDescr = null;
        XSearchDescriptor xSearchDescr = null;
        XReplaceable xReplaceable = null;
        XSearchable xSearchable = null;  
        XCloseable xCloseable = null;
        XText xText = null;  
        PropertyValue[] storeProps = null;    
        String fileName = null;      
        long nResult=0;
        String REGEX=null;
        String docText=null;
        ArrayList docTags=new ArrayList();
        ArrayList tagValues=new ArrayList();
        ArrayList tags=new ArrayList();
        ArrayList tagTypes=new ArrayList();
        int i=0,j=0,k=0,l=0,docTagCount=0,tagCount=0,tagTypeCount=0;
        String str= null;
        String entryPart=null;
        try
        {
            // config.ini is looked up in the process working directory; the same path is later
            // handed to dateFormat for its dateformat entry.
            String configfile="config.ini";
            configfile=System.getProperty("user.dir")+System.getProperty("file.separator")+configfile;
            configfile=FilenameUtils.normalize(configfile);
            int lstnPort;
            // If the file exists but the entry is missing or not a number, getListenerPort returns
            // its fallback 2001 and sets maincode to 4, and the connection is still attempted on
            // 2001.
            if(openOfficePort==-1)
                lstnPort=getListenerPort(configfile);
            else
                lstnPort=openOfficePort;
            Utility.printOut(logger, "Inside generate response >> genrateOpenOfficeTemp >> lstnPort :" + lstnPort);
            if(lstnPort==4)
                Utility.printOut(logger, "Inside generate response >> genrateOpenOfficeTemp >> lstnPort is not valid :" + lstnPort);
            String DefCon = "uno:socket,host=localhost,port="+lstnPort+";urp;StarOffice.ServiceManager";
            // The local bootstrap context only supplies the URL resolver. The resolved remote
            // service manager replaces it, and the remote DefaultContext then replaces xContext so
            // that the Desktop is created inside the office process.
            xContext = Bootstrap.createInitialComponentContext(null);   
            xRemoteServiceManager = xContext.getServiceManager();
			Object obj = xRemoteServiceManager.createInstanceWithContext("com.sun.star.bridge.UnoUrlResolver", xContext);
			XUnoUrlResolver xUnoUrlResolver = UnoRuntime.queryInterface(XUnoUrlResolver.class, obj);
                        obj = xUnoUrlResolver.resolve(DefCon);
			xRemoteServiceManager = UnoRuntime.queryInterface(XMultiComponentFactory.class, obj);
			XPropertySet xPropertySet = UnoRuntime.queryInterface(XPropertySet.class, xRemoteServiceManager);
			obj = xPropertySet.getPropertyValue("DefaultContext");
			xContext = UnoRuntime.queryInterface(XComponentContext.class, obj);
			Object desktop = xRemoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", xContext);
			xComponentLoader = UnoRuntime.queryInterface(XComponentLoader.class, desktop);
            // Hidden=true loads the document without showing a window; "_blank" with flags 0 opens
            // it in a new frame.
            loadProps = new PropertyValue[1];
            loadProps[0] = new PropertyValue();
            loadProps[0].Name="Hidden";
            loadProps[0].Value = new Boolean(true);
            xComp = xComponentLoader.loadComponentFromURL(url,"_blank",0,loadProps);
            xTextDocument = UnoRuntime.queryInterface(XTextDocument.class, xComp);   
            xText = xTextDocument.getText();
            // The body text is read once as a plain string. The tag scan below runs on this
            // snapshot, not on the live document, so later replacements do not change what m1
            // finds.
            docText=xText.getString();
            xReplaceable = UnoRuntime.queryInterface(XReplaceable.class, xTextDocument);  
            xReplaceDescr = xReplaceable.createReplaceDescriptor();  
            xSearchable = UnoRuntime.queryInterface(XSearchable.class, xTextDocument);  
            xSearchDescr = xSearchable.createSearchDescriptor();
            // The lookbehind and lookahead keep the delimiters out of each match, so the text
            // "Dear &<NAME>&," yields the tag NAME.
            REGEX ="(?<=&<)(.*?)(?=>&)";
            Pattern p1=Pattern.compile(REGEX);
            Matcher m1=p1.matcher(docText);
            while(m1.find())
            {
                docTags.add(m1.group());
            }
            // input entries look like &<tag>&value@type
            Pattern p=Pattern.compile("&<.*?>&.*?@[\\d]+",Pattern.DOTALL);
            Matcher m=p.matcher(input);
            String strTmp="";
            int iBegIndex;
            while(m.find())
            {
                strTmp= m.group();
                iBegIndex=strTmp.indexOf("&<");
                entryPart=strTmp.substring(iBegIndex+"&<".length(),strTmp.indexOf(">&"));
                tags.add(entryPart);
                strTmp=strTmp.substring(strTmp.indexOf(">&")+">&".length(),strTmp.length());
                entryPart=strTmp.substring(0,strTmp.lastIndexOf("@"));
                tagValues.add(entryPart);
                strTmp=strTmp.substring(strTmp.lastIndexOf("@")+1,strTmp.length());
                tagTypes.add(strTmp);
            }
            docTagCount=docTags.size();
            tagCount=tags.size();
            tagTypeCount=tagTypes.size();
            String strDateFormat="";
            String timeFlag="false";
            // Each document tag is compared with each input tag after trimming both, so " NAME "
            // in the template matches NAME in the input. The search string keeps the untrimmed
            // document tag so it still matches the text. If an input tag is repeated, only its
            // first entry changes anything, because replaceAll has already removed every
            // occurrence of the placeholder.
            for(k=0;k<docTagCount;k++)
            {
                for(j=0;j<tagCount;j++)
                {
                    try
                    {
                        i=docTags.get(k).toString().trim().compareTo(tags.get(j).toString().trim());
                        if(i==0)
                        {
                            xReplaceDescr.setSearchString("&<"+docTags.get(k).toString()+">&");
                            // Type codes ending in 8, except those ending in 18, mark dates: "8"
                            // and "28" are converted, "18" is not.
                            boolean flag=tagTypes.get(j).toString().endsWith("8") && !tagTypes.get(j).toString().endsWith("18");
                            if(flag){
                                String newDate = "";
                                // With an explicit format, the value must be in "yyyy-MM-dd
                                // HH:mm:ss" form. Otherwise the format comes from the dateformat
                                // entry of config.ini.
                                if(dateFormat != null && !"".equals(dateFormat)){
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    java.util.Date date = simpleDateFormat.parse(tagValues.get(j).toString());
                                    simpleDateFormat.applyPattern(dateFormat);
                                    newDate = simpleDateFormat.format(date);
                                }else
                                    newDate = dateFormat(tagValues.get(j).toString(), configfile);
                                tagValues.set(j, newDate);
                            }
                            // If dateFormat returned null after a failure, toString here throws.
                            // The catch logs it, and the placeholder stays in place for the
                            // unknown-value pass below.
                            xReplaceDescr.setReplaceString(tagValues.get(j).toString());
                            nResult = xReplaceable.replaceAll(xReplaceDescr);
                        }
                    }
                    catch(Exception ex){
                        Utility.printOut(logger, "Error in WDGC while generate document ");
                    }
                }
            }
            // placeholders left without data are marked as unknown
            m1.reset();
            // m1 still scans the original snapshot, so it visits every tag again. replaceAll finds
            // nothing for tags already filled, and only placeholders still in the document change.
            while(m1.find())
            {
                xReplaceDescr.setSearchString("&<"+m1.group()+">&");
                xReplaceDescr.setReplaceString("**Not known**");
                nResult = xReplaceable.replaceAll(xReplaceDescr);
            }
            // Tables are looked up by their names in the document, so TemplateTable names and
            // cmplxAttrb keys must match those names exactly.
            XTextTablesSupplier xTablesSupplier = UnoRuntime.queryInterface(XTextTablesSupplier.class, xTextDocument);
            XNameAccess xNamedTables = xTablesSupplier.getTextTables();
            String tableName;
            Object table;
            XTextTable xTable;
            XTableRows xRows;
            XTableColumns xColumns;
            XCellRange xCellRange;
            XCell xCell;
            XText xCellText;
            // Each table is expected to have a pattern row at index 1 whose cells read
            // table.column; row 0 is left untouched, and a name that is not a table in the
            // document is skipped.
            if(tableList != null)
            {
                for(TemplateTable t : tableList)
                {
                    tableName = t.getTableName();
                    try{
                        table = xNamedTables.getByName(tableName);
                    } catch (NoSuchElementException e){
                        table = null;
                    }
                    if(table != null)
                    {
                        List<HashMap<String, TemplateColumn>> tableData = t.getTableData();
                        xTable = UnoRuntime.queryInterface(XTextTable.class, table);
                        xRows = xTable.getRows();
                        xColumns = xTable.getColumns();
                        // One empty row per data entry is inserted right after the pattern row.
                        // With 3 entries, a 2-row table grows to 5, rows 2 to 4 are filled, and
                        // removing the pattern row leaves 4.
                        xRows.insertByIndex(2, tableData.size());
                        List<String> keyList = new ArrayList<String>();
                        String strColumnText = "";
                        int dotIndex = -1;
                        xCellRange = UnoRuntime.queryInterface(XCellRange.class, table);
                        int rowNum = 0;
                        for(int rowIndex = 1; rowIndex < xRows.getCount();rowIndex++)
                        {
                            if(rowIndex == 1)
                            {
                                for(int columnIndex = 0; columnIndex < xColumns.getCount(); columnIndex++)
                                {
                                    xCell = xCellRange.getCellByPosition(columnIndex, rowIndex);
                                    xCellText = UnoRuntime.queryInterface(XText.class, xCell);
                                    strColumnText = xCellText.getString();
                                    // Only the text after the first dot is kept, so "ORDERS.QTY"
                                    // yields QTY. Every pattern cell must contain a dot; otherwise
                                    // keyList is shorter than the column count, keyList.get
                                    // throws, and the whole document ends with code 2.
                                    dotIndex = strColumnText.indexOf(".");
                                    if(dotIndex > -1)
                                        keyList.add(strColumnText.substring(dotIndex+1));
                                }
                            } else
                            {
                                for(int columnIndex = 0; columnIndex < xColumns.getCount(); columnIndex++)
                                {
                                    // Values are looked up as tableName.column, with the column
                                    // name in its template case; a missing key or null value makes
                                    // the chained calls throw, again ending in code 2.
                                    String key = tableName + "." + keyList.get(columnIndex);
                                    xCell = xCellRange.getCellByPosition(columnIndex, rowIndex);
                                    xCellText = UnoRuntime.queryInterface(XText.class, xCell);
                                    xCellText.setString(tableData.get(rowNum).get(key).getValue().toString());
                                }
                                rowNum++;
                            }
                        }
                        xRows.removeByIndex(1, 1);
                    }
                }
            }
            // Complex tables are filled the same way, except that column names are upper-cased and
            // each row is a map keyed TABLE-COLUMN: table "Items" with column "qty" is looked up
            // as ITEMS-QTY. A null cmplxAttrb throws at keySet and yields code 2.
            for(String tableName2 : cmplxAttrb.keySet()){
                // Each complex table has its own catch, so a missing table or a bad row is logged
                // and the loop moves on to the next table, possibly leaving that table partly
                // filled.
                try{
                    Utility.printOut(logger, "Inside generate response >> genrateOpenOfficeTemp >> Inside array of complex Search and replace");
                    Object table2 = xNamedTables.getByName(tableName2);
                    xTable = UnoRuntime.queryInterface(XTextTable.class, table2);
                    xRows = xTable.getRows();
                    xColumns = xTable.getColumns();
                    List complexList = new ArrayList();
                    complexList = cmplxAttrb.get(tableName2);
                    xRows.insertByIndex(2, complexList.size());
                    List<String> keyList = new ArrayList<String>();
                    String Column = "";
                    xCellRange = UnoRuntime.queryInterface(XCellRange.class, table2);
                    for(int z = 1; z < xRows.getCount();z++)
                    {
                        if(z == 1)
                        {
                            for(int x = 0; x < xColumns.getCount(); x++)
                            {
                                xCell = xCellRange.getCellByPosition(x, z);
                                xCellText = UnoRuntime.queryInterface(XText.class, xCell);
                                Column = xCellText.getString();
                                if(Column.indexOf(".") > -1)
                                    keyList.add(Column.substring(Column.indexOf(".") + 1).toUpperCase());
                            }
                        } else
                        {
                            // Row z takes list entry z-2, because data rows start at index 2.
                            LinkedHashMap complexMap1 = (LinkedHashMap) complexList.get(z-2);
                            Utility.printOut(logger, "Inside generate response >> genrateOpenOfficeTemp >> Inside array of complex Search and replace >> complexMap1" + complexMap1);
                            Utility.printOut(logger, "Inside generate response >> genrateOpenOfficeTemp >> Inside array of complex Search and replace >> keyList" + keyList);
                            for(int y = 0; y < xColumns.getCount(); y++)
                            {
                                String key = tableName2.toUpperCase() +"-"+keyList.get(y);
                                String val =  (String)complexMap1.get(key);
                                xCell = xCellRange.getCellByPosition(y, z);
                                xCellText = UnoRuntime.queryInterface(XText.class, xCell);
                                // A missing value writes back the table.column label, so an
                                // unfilled cell still shows which field it belongs to.
                                if(val != null)
                                    xCellText.setString(val);
                                else
                                    xCellText.setString(tableName2 + "."+keyList.get(y));
                            }
                        }
                    }
                    xRows.removeByIndex(1, 1);
                }catch(Exception Ex){
                    Utility.printOut(logger, "Error in WDGC while generate document with Array of complex data "); 
                }
            }
            xStorable = UnoRuntime.queryInterface(XStorable.class, xTextDocument);
            if(!pdfFlag){
                if(url.substring(url.lastIndexOf('.') + 1).equalsIgnoreCase("doc"))
                    xStorable.store();
                else{
                    fileName=url.substring(0, url.lastIndexOf('.'));
                    storeProps = new PropertyValue[1];
                    storeProps[0] = new PropertyValue();
                    storeProps[0].Name = "FilterName";
                    storeProps[0].Value = "MS Word 97";
                    xStorable.storeToURL(fileName+".doc", storeProps); 
                }
            } else{
                fileName=url.substring(0, url.lastIndexOf('.'));
                storeProps = new PropertyValue[1];
                storeProps[0] = new PropertyValue();
                storeProps[0].Name = "FilterName";
                storeProps[0].Value = "writer_pdf_Export";
                xStorable.storeToURL(fileName+".pdf", storeProps); 
            }
        }
        catch(Exception e)
        {
            maincode=2;
            Utility.printOut(logger, "Error in WDGC while generate document 2 ");
        }
        finally {
            try {
                // The document is closed even after an error so it does not stay open in the
                // office process; a failure to close is only logged and does not change maincode.
                xCloseable = UnoRuntime.queryInterface(XCloseable.class, xTextDocument);
                xCloseable.close(false);
            } catch (Exception e) {
                Utility.printOut(logger, "Error in WDGC while generate document 3 "); 
                Utility.printOut(logger,  "unable to close document");
            }
        }
        // maincode is an instance field and is cleared at the start of this method, so only a
        // code set by this call is returned.
        return maincode;
    }

     /**
     * Internal method to provide the data list using POI tool
     * @param docFileName path for the document
     * @param buffer data list to fill the template
     * @param strDateFormat date formate for the date object
     * @return 0 on success, 1 if the document could not be written, -1 if the template could not be read
     */
    private int generatePOITemp(String docFileName, String buffer, String strDateFormat) {
        Utility.printOut(logger, "Inside generate response >> generatePOITemp....");
        String prefix = "file:///";
        if (docFileName.contains(prefix)) {
            docFileName = docFileName.substring(prefix.length());
        }
        Utility.printOut(logger, "Inside generate response >> generatePOITemp >> docFileName: " + docFileName);
        InputStream resourceAsStream;
        POIFSFileSystem fsfilesystem = null;
        HWPFDocument hwpfdoc=null;
        Range range = null;
        try {
            // An IOException while opening or parsing the template returns -1 before the file is
            // changed.
            resourceAsStream = new FileInputStream(docFileName);
            fsfilesystem = new POIFSFileSystem(resourceAsStream);
            hwpfdoc = new HWPFDocument(fsfilesystem);
            range = hwpfdoc.getRange();
        } catch (IOException ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Utility.printErr(logger, ex);
            return -1;
        }
        // buffer entries look like &<tag>&value@type
        Pattern p=Pattern.compile("&<.*?>&.*?@[\\d]+",Pattern.DOTALL);
        Matcher m=p.matcher(buffer);
        String strTmp="";
        int iBegIndex;
        String entryPart=null;
        ArrayList tagVal=new ArrayList();
        ArrayList tags=new ArrayList();
        ArrayList tagType=new ArrayList();
        while(m.find())
        {
            strTmp= m.group();
            iBegIndex=strTmp.indexOf("&<");
            entryPart=strTmp.substring(iBegIndex+"&<".length(),strTmp.indexOf(">&"));
            tags.add(entryPart);
            strTmp=strTmp.substring(strTmp.indexOf(">&")+">&".length(),strTmp.length());
            entryPart=strTmp.substring(0,strTmp.lastIndexOf("@"));
            tagVal.add(entryPart);
            strTmp=strTmp.substring(strTmp.lastIndexOf("@")+1,strTmp.length());
            tagType.add(strTmp);
        }
        // Only an empty format gets the default dd/MMM/yyyy; a null format is passed on to
        // dateDBtoLocal as it is.
        if ("".equals(strDateFormat)) {
            strDateFormat = "dd/MMM/yyyy";
        }
        // Each input tag is replaced in input order. Nothing checks whether the tag occurs in the
        // document, and leftover placeholders are not marked as the UNO path marks them.
        for (int j1=0;j1<tags.size();j1++) {
            String srchVar = "&<" + tags.get(j1).toString().trim() + ">&";
            // Here any type ending in 8 counts as a date, 18 included, and empty values are not
            // converted. The converted text is cut at its first space, so a time part after a
            // space is dropped.
            boolean flag=(tagType.get(j1).toString().endsWith("8"));
            if(flag && tagVal.get(j1).toString()!=null &&tagVal.get(j1).toString().length()>0)
            {
                String newDate=WFUtility.dateDBtoLocal(tagVal.get(j1).toString(), strDateFormat);
                if(newDate.indexOf(" ")!=-1)
                    newDate=newDate.substring(0,newDate.indexOf(" "));
                tagVal.set(j1,newDate);
            }
            // The value is trimmed before insertion, whereas the UNO path inserts it untrimmed.
            range.replaceText(srchVar, tagVal.get(j1).toString().trim());
        }
        FileOutputStream fos = null;
        try {
            // The filled document overwrites the template file itself.
            fos = new FileOutputStream(docFileName);
            hwpfdoc.write(fos);
            fos.flush();
            fos.close();
        } catch (IOException ex) {
            Utility.printOut(logger, "Inside generate response >> generatePOITemp >> Error in file writing");
            Utility.printErr(logger, ex);
            if (fos != null)
                try
                {
                    fos.close();
                } catch (Exception e){}
            return 1;
        }
        return 0;
    }


    /**
    * Returns the listener port number for OpenOffice.
    * @param configfilename Full path with file name of the configuration(ini) file.
    * @return The listener port number if equals to 2001 then not able to get listenerport from ini.
    */
    private int getListenerPort(String configfilename)
    {
        Properties prop;
        FileInputStream fstream = null;
        File configfile;
        // 2001 is returned when the file is missing, and also when the entry is absent or not a
        // number, because parseInt throws before the assignment. Only that failure case also sets
        // maincode to 4.
        int listenerPort=2001;
        String strPort=null;
        try
        {
            configfile = new File(configfilename);
            if (configfile.exists())
            {
                fstream = new FileInputStream(configfile);
                prop = new Properties();
                prop.load(fstream);
                strPort=prop.getProperty("listenerport");
                listenerPort=Integer.parseInt(strPort);
                Utility.printOut(logger, "Inside generate response >> listenerPort :" + listenerPort);
            } else
            {
                return listenerPort;
            }
        } catch(Exception ex)
        {
            Utility.printOut(logger, "Inside generate response >> some exception occur during getting listener port");
            maincode=4;
            Utility.printOut(logger, ex);
        } finally
        {
            if (fstream != null)
                try
                {
                    fstream.close();
                } catch (Exception ex){}
        }
        return listenerPort;
    }
    
    /**
    * Returns the date in specified date format.
    * @param inputdate The date to format, in current date format.
    * @param configfilename Full path with file name of the configuration(ini) file.
    * @return The formatted date.
    */
    public String dateFormat(String inputdate,String configfilename)
    {
        Utility.printOut(logger, "InputDateFormat:::"+inputdate+" , configfilename:::"+configfilename);
        File configfile;
        Properties prop;
        FileInputStream fstream = null;
        SimpleDateFormat formatter, fr;
        ParsePosition pos;
        Date parsedDate;
        String dateString=null,datePattern=null;
        try
        {
            configfile = new File(configfilename);
            // A missing config file returns the input untouched, with no conversion and no error
            // code.
            if (configfile.exists())
            {
                fstream = new FileInputStream(configfile);
                prop = new Properties();
                prop.load(fstream);
                datePattern = prop.getProperty("dateformat");
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                pos = new ParsePosition(0);
                // An empty input gives an empty string without the pattern being used.
                if(inputdate.equals(""))
                {
                    dateString="";
                }
                else
                {
                    // On input it cannot parse, this ParsePosition overload returns null instead
                    // of throwing, and formatting null then throws. So a value not in yyyy-MM-dd
                    // HH:mm:ss form, or a missing dateformat entry, sets maincode to 3 and returns
                    // null.
                    parsedDate = formatter.parse(inputdate, pos);
                    fr = new SimpleDateFormat(datePattern);
                    dateString = fr.format(parsedDate);
                    Utility.printOut(logger, "dateFormat >> "+dateString);
                }
            } else
            {
                return inputdate;
            }
        } catch(Exception ex)
        {
            Utility.printOut(logger, "some exception occur during changing the date format");
            maincode=3;
            Utility.printOut(logger, ex);
        } finally
        {
            if (fstream != null)
                try
                {
                    fstream.close();
                } catch (Exception ex){}
        }
        return dateString;
    }

	public int getOpenOfficePort() {
		return openOfficePort;
	}

	/**
	 * Any value other than -1 makes genrateOpenOfficeTemp connect to that port without reading
	 * config.ini.
	 */
	public void setOpenOfficePort(int openOfficePort) {
		this.openOfficePort = openOfficePort;
	}
}
