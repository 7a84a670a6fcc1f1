/*
 * Handles two request options sent to execute: one calls a configured external method on a remote
 * bean through reflection and returns its output parameters and return value as XML, and the other
 * checks that every external method defined for a process definition can be resolved on its bean.
 * Both paths check the session, read ExtMethodDefTable, obtain a bean through getRemoteObject and
 * build a Class[] signature with getparamTypes from "index#type" parameter descriptors.
 * getParamValueObject and CreateParamValueXML rely on those same descriptors in the same order.
 * Failures are recorded as mainCode/subCode and thrown as WFSException from each finally block,
 * which also removes the bean and closes the statement.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFDate;
import com.garlevel.omni.jts.dataObject.WFFloat;
import com.garlevel.omni.jts.dataObject.WFInteger;
import com.garlevel.omni.jts.dataObject.WFLong;
import com.garlevel.omni.jts.dataObject.WFString;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.ejb.EJBObject;
import javax.naming.NamingException;

public class WFExternalApplication extends NGOServerInterface {

    /**
     * Dispatches on the Option value. Any other value, including a missing one (which defaults to
     * ""), is answered with an error document from gen.writeError using code 105, not with an
     * exception.
     */
    @Override
    public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		String  sOption = parser.getValueOf("Option", "", false);
        String outputXml = null;
		if (sOption.equals("WFExecuteExtMethod"))
			outputXml = WFExecuteExtMethod(con, parser, gen);
		else if (sOption.equals("WFValidateExtMethod"))
			outputXml = WFValidateExtMethod(con, parser, gen);
		else {			
			outputXml = gen.writeError("WFExternalApplication", 105, 0,
						"TEMPORARY", WFSErrorMsg.getMessage(105), null);
		}
		return outputXml;
    }

    /**
     * Looks up one method definition by process definition and method index, invokes it on the
     * bean with values taken from the request, and wraps the result XML. mainCode stays 0 only on
     * full success, and that decides between returning XML and throwing.
     */
    private String WFExecuteExtMethod(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {

        StringBuffer outputXML = new StringBuffer();
        StringBuffer tmpXML = new StringBuffer();
		PreparedStatement pstmt = null;
        ResultSet rs = null;

		int mainCode = 0,  	subCode = 0;
		String subject = null,  descr = null, errType = "TEMPORARY";
  		EJBObject beanObject = null;
		try{
			int sessionId = parser.getIntOf("SessionId", 0, true);
			int extMethodIndex = parser.getIntOf("ExtMethodIndex", 0, false);
			int procDefId = parser.getIntOf("ProcessDefinitionId", 0, false);
			char omniServiceFlag = parser.getCharOf("OmniService", 'N', true);
			
			WFParticipant user = null;
			int returnType = 0;
			int paramIndex = 0;
			int paramType = 0;
			String extAppName = "";
			String extAppType = "";
			String extMethodName = "";
			ArrayList parameters = new ArrayList();			

			// internal server calls act as the routing server once their session is checked
			user = WFSUtil.WFCheckSession(con, sessionId);
			// The substitution happens only after a valid session, so an invalid session still
			// ends with code 11 even when OmniService is 'Y'.
			if(user != null && omniServiceFlag == 'Y')
				user = new WFParticipant(0,"INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());

			if(user != null){			
				// Only the first matching row is read; if there is no row the request ends with
				// subCode 837.
				pstmt = con.prepareStatement("Select ExtAppName, ExtAppType, ExtMethodName, ReturnType from ExtMethodDefTable where ProcessDefId = ? and ExtMethodIndex = ?");
				pstmt.setInt(1,procDefId);
				pstmt.setInt(2,extMethodIndex);
				pstmt.execute();
				rs = pstmt.getResultSet();
				if(rs.next()){
					extAppName = rs.getString("ExtAppName");
					extAppType = rs.getString("ExtAppType");
					extMethodName = rs.getString("ExtMethodName");
					returnType = rs.getInt("ReturnType");
					// The result set is released before the statement is replaced by the parameter
					// query below.
					rs.close();
					rs = null;				
					// Only type "E" definitions are invoked here; any other type ends with subCode
					// 836.
					if(extAppType.equalsIgnoreCase("E")){
						pstmt.close();
						// Ordering by ParameterOrder fixes the position of each entry in both the
						// Class[] signature and the argument array, so it must match the bean
						// method's declared parameter order.
						pstmt = con.prepareStatement("Select ExtMethodParamIndex, ParameterType from ExtMethodParamDefTable where ProcessDefId = ? and ExtMethodIndex = ? order by ParameterOrder");
						pstmt.setInt(1,procDefId);
						pstmt.setInt(2,extMethodIndex);
						pstmt.execute();
						rs = pstmt.getResultSet();
						while(rs.next()){
							paramIndex = rs.getInt("ExtMethodParamIndex");
							paramType = rs.getInt("ParameterType");
							// Each descriptor is "paramIndex#paramType", for example index 2 with
							// type 10 gives "2#10". The helpers split it at the first '#'.
							parameters.add(paramIndex + "#" + paramType);
						}
						if(rs != null)
							rs.close();
						pstmt.close();

						// The stored application name is trimmed before the lookup, so surrounding
						// spaces in the column do not take part in it.
						beanObject = getRemoteObject(extAppName.trim());
						if(beanObject != null){
							Class[] paramTypes = null;
							Object[] paramValues = null;
							// With no parameters both arrays stay null, which reflection treats as
							// an empty signature and an empty argument list, so a no-argument
							// method is found and called.
							paramTypes = getparamTypes(parameters);
							paramValues = getParamValueObject(parser, parameters);
							Method method = beanObject.getClass().getMethod(extMethodName, paramTypes);
							if(method != null){
								Object retValue = null;
								// The bean method must return an Object[] with the return value in
								// slot 0, followed by one slot per parameter in descriptor order.
								// For example, with 2 parameters the array must have length 3; any
								// other shape, or a non-array result, ends with subCode 839.
								Object retValues = method.invoke(beanObject, paramValues);
								if(!(retValues instanceof Object[])){
									mainCode = 605;
									subCode = 839;
								}
								else{
									Object[] returnedObj = (Object[])retValues;
									if(returnedObj.length != (parameters.size() + 1)){
										mainCode = 605;
										subCode = 839;
									}
									else{
										retValue = returnedObj[0];
										// The body is collected in tmpXML and is only placed
										// inside the response wrapper once mainCode is known to be
										// 0.
										tmpXML.append(gen.writeValueOf("ExtApplicationName",extAppName));
										tmpXML.append(gen.writeValueOf("ExtMethodName",extMethodName));
										tmpXML.append(CreateParamValueXML(parameters,returnedObj, gen));
										tmpXML.append(gen.writeValueOf("Returntype",returnType+""));
										// A returnType of 0 suppresses ReturnValue entirely.
										// Otherwise the element is still left out when the value
										// is null or wraps a null, so callers must read a missing
										// element as null.
										if(returnType != 0){
											boolean appendFlag = true;
											if(retValue == null)
												appendFlag = false;
											else if(retValue instanceof WFString && ((WFString)retValue).getValue() == null)
												appendFlag = false;
											else if(retValue instanceof WFDate && ((WFDate)retValue).getValue() == null)
												appendFlag = false;
											if(appendFlag)
												tmpXML.append(gen.writeValueOf("ReturnValue",retValue+""));
										}
									}
								}
							}
							else{
								mainCode = 605;
								subCode = 835;
							}
						}
						else{
							mainCode = 605;
							subCode = 834;
						}

					}
					else{
						mainCode = 605;
						subCode = 836;
					}
				}
				else{
					mainCode = 605;
					subCode = 837;
				}
				if(rs != null){
					rs.close();
					rs = null;
				}
				// The finally block closes the statement again; closing an already closed JDBC
				// statement has no effect.
				pstmt.close();
			}
			else {
				// Session failure: code 11 with subCode 0. Subject and descr are filled here, so
				// finally passes them through unchanged.
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			// On the error path outputXML stays empty, but the finally block throws before it
			// could be returned.
			if(mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFExecuteExtMethod"));
				outputXML.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n" );
				outputXML.append(tmpXML);
				outputXML.append(gen.closeOutputFile("WFExecuteExtMethod"));
			}

			// The bean is removed on the normal path and the variable is nulled, so finally
			// removes it only when this line was not reached.
			if(beanObject!= null){
				beanObject.remove();
				beanObject = null;
			}
						
			}
			catch(SQLException e) {
				WFSUtil.printErr("",e);
				mainCode = 15;
				subCode = 801;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "FATAL";
				if(e.getErrorCode() == 0 ) {
					if(e.getSQLState().equalsIgnoreCase("08S01"))
						descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
				else
					descr = e.getMessage();
			}
			catch(NamingException e) {
				WFSUtil.printErr("",e);
				mainCode = 605;
				subCode = 834;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(IllegalAccessException e){
				WFSUtil.printErr("",e);
				mainCode = 605;
				subCode = 835;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(InvocationTargetException e){
				WFSUtil.printErr("",e);
				mainCode = 605;
				subCode = 835;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(NoSuchMethodException e){
				WFSUtil.printErr("",e);
				mainCode = 605;
				subCode = 835;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(SecurityException e){
				WFSUtil.printErr("",e);
				mainCode = 605;
				subCode = 835;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(NumberFormatException e){
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = 802;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(NullPointerException e){
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = 803;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(ClassNotFoundException e){
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = 803;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(JTSException e) {
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = e.getErrorCode();
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.getMessage();
			}
			catch(Exception e) {
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = 803;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(Error e) {
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = 803;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			finally {
				try {
					if(beanObject != null) {
						beanObject.remove();
						beanObject = null;
					}
				}
				catch(Exception ex){}
	
				try {
					if(pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				}
				catch(Exception ex){}
				if(mainCode != 0){
					// subject is null only for codes set without a catch clause, such as 605/837.
					// In that case both messages are looked up from the codes.
					if(subject == null){
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
					}
					throw new WFSException(mainCode,subCode,errType,subject,descr);
				}
			}
        return outputXML.toString();
    }

    /**
     * Checks every external method row of the process definition and stops at the first failure
     * with main code 604. Methods are only resolved, never invoked. A process definition with no
     * rows passes and returns the success document.
     */
    private String WFValidateExtMethod(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {

        StringBuffer outputXML = new StringBuffer();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

		int mainCode = 0,  	subCode = 0;
		String subject = null,  descr = null, errType = "TEMPORARY";

		String extAppName = "", extAppType = "", extMethodName = "";
		int extMethodIndex = 0;
  		EJBObject beanObject = null;
		try{
			int sessionId = parser.getIntOf("SessionId", 0, false);
			// The request tag is read here as "ProcessDefinitionID", with uppercase "ID", unlike
			// the "ProcessDefinitionId" tag read by WFExecuteExtMethod.
			int processDefId = parser.getIntOf("ProcessDefinitionID", 0, false);
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionId);

			if(user != null){
				// There is no ORDER BY, so rows are checked in whatever order the database returns
				// them, and the first failing row decides the codes.
				pstmt = con.prepareStatement("Select ExtAppName, ExtAppType, ExtMethodIndex, ExtMethodName from ExtMethodDefTable where ProcessDefId = ?");
				pstmt.setInt(1,processDefId);
				pstmt.execute();
				rs = pstmt.getResultSet();
				while(rs.next()){
					extAppName = rs.getString("ExtAppName");
					extAppType = rs.getString("ExtAppType");
					extMethodIndex = rs.getInt("ExtMethodIndex");
					extMethodName = rs.getString("ExtMethodName");
					// Type "E" rows are resolved against their bean, type "W" rows are accepted
					// without checks, and any other type stops with subCode 836.
					if(extAppType.equalsIgnoreCase("E")){
						// The bean from the previous row is removed before the next lookup, so at
						// most one bean is held at a time.
						if(beanObject != null){
							beanObject.remove();
							beanObject = null;
						}
						beanObject = getRemoteObject(extAppName.trim());
						if(beanObject == null){
							mainCode = 604;
							subCode = 834;
							break;
						}
						else{
							Class[] paramTypes = null;
							// The descriptors for this row come from a separate query through
							// getMethodParameters, in ParameterOrder, so the checked signature
							// matches the one WFExecuteExtMethod would use.
							paramTypes = getparamTypes(getMethodParameters(con,processDefId,extMethodIndex));
							Method method = beanObject.getClass().getMethod(extMethodName, paramTypes);
							if(method == null){
								mainCode = 604;
								subCode = 835;
								break;
							}
						}
					}
					else if(!extAppType.equalsIgnoreCase("W")){
						mainCode = 604;
						subCode = 836;
						break;
					}
				}
				// This is reached after a break as well, so the result set is closed on every
				// non-exception path.
				if(rs != null){
					rs.close();
					rs = null;
				}
			}
			else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if(mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFValidateExtMethod"));
				outputXML.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n" );
				outputXML.append(gen.closeOutputFile("WFValidateExtMethod"));
			}

			if(beanObject!= null){
				beanObject.remove();
				beanObject = null;
			}
						
			}
			catch(SQLException e) {
				WFSUtil.printErr("",e);
				mainCode = 15;
				subCode = 801;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "FATAL";
				if(e.getErrorCode() == 0 ) {
					if(e.getSQLState().equalsIgnoreCase("08S01"))
						descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
				else
					descr = e.getMessage();
			}
			catch(NamingException e) {
				// extAppName and extMethodName hold the row being checked when the exception
				// occurred, which tells the caller which definition failed.
				WFSUtil.printErr("",e);
				mainCode = 604;
				subCode = 834;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString() + "(While Validating : " + extAppName + "." + extMethodName + ")";
			}
			catch(NoSuchMethodException e){
				WFSUtil.printErr("",e);
				mainCode = 604;
				subCode = 835;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString() + "(While Validating : " + extAppName + "." + extMethodName + ")";
			}
			catch(SecurityException e){
				WFSUtil.printErr("",e);
				mainCode = 604;
				subCode = 835;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString() + "(While Validating : " + extAppName + "." + extMethodName + ")";
			}
			catch(NumberFormatException e){
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = 802;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(NullPointerException e){
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = 803;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(JTSException e) {
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = e.getErrorCode();
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.getMessage();
			}
			catch(Exception e) {
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = 804;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			catch(Error e) {
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = 804;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			}
			finally {
				try {
					if(beanObject != null) {
						beanObject.remove();
						beanObject = null;
					}
				}
				catch(Exception ex){}
	
				try {
					if(pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				}
				catch(Exception ex){}
				if(mainCode != 0){
					if(subject == null){
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
					}
					throw new WFSException(mainCode,subCode,errType,subject,descr);
				}
			}
        return outputXML.toString();
    }

	//to get types of parameters where input is Array List having paramIndex and paramType
	private Class[] getparamTypes(ArrayList parameters){

        PreparedStatement pstmt = null;
		ResultSet rs = null;
		int paramIndex = 0;
		int paramType = 0;
		String sParamInfo = null;
		Class[] paramTypes = null;
		if(parameters.size() > 0){
			paramTypes = new Class[parameters.size()];
			for(int iCount=0; iCount < parameters.size(); iCount++){
				sParamInfo = (String)parameters.get(iCount);
				paramIndex = Integer.parseInt(sParamInfo.substring(0,sParamInfo.indexOf("#")));
				paramType = Integer.parseInt(sParamInfo.substring(sParamInfo.indexOf("#") + 1));
				switch(paramType){
					case 3:
                        // The first use loads the class through classForName and stores it in the
                        // static field, and later calls reuse the stored Class.
                        paramTypes[iCount] = (wfIntegerClass == null)?(wfIntegerClass = classForName("com.garlevel.omni.jts.dataObject.WFInteger")):wfIntegerClass;
						break;
					case 4:
                        paramTypes[iCount] = (wfLongClass == null)?(wfLongClass = classForName("com.garlevel.omni.jts.dataObject.WFLong")):wfLongClass;
                        break;
					case 6:
                        paramTypes[iCount] = (wfFloatClass == null)?(wfFloatClass = classForName("com.garlevel.omni.jts.dataObject.WFFloat")):wfFloatClass;
						break;
					case 8:
                        paramTypes[iCount] = (wfDateClass == null)?(wfDateClass = classForName("com.garlevel.omni.jts.dataObject.WFDate")):wfDateClass;
						break;
					case 10:
                        paramTypes[iCount] = (wfStringClass == null)?(wfStringClass = classForName("com.garlevel.omni.jts.dataObject.WFString")):wfStringClass;
						break;
					default:
						break;
				}
			}
		}
		else
			return paramTypes;

		return paramTypes;
	}

	//used to create an object array with input values, where input taken from XML string and parameters names and types are taken as an array list
	private Object[] getParamValueObject(XMLParser parser, ArrayList parameters){
		int iCount = 0;
		int paramIndex = 0;
		int paramType = 0;
		String sParamIndex = null;
		String sParamVal = null;

		Object[] paramValues = null;

		String sParamInfo = null;
		try{
			if(parameters.size() > 0){
				int iStart = parser.getStartIndex("Parameters", 0, 0);
				int iEnd = parser.getEndIndex("Parameters", iStart, 0);

				int noOfParams = parser.getNoOfFields("Parameter", iStart, iEnd);
				HashMap paramMap = new HashMap();
				int iStartTemp1 = 0;
				int iEndTemp1 = 0;
				int iCountTemp = 0;
				for(iCountTemp = 0; iCountTemp < noOfParams; iCountTemp++){
					// Each search starts at the end of the previous Parameter element (0 for the
					// first), so the elements are visited one after another in document order.
					iStartTemp1 = parser.getStartIndex("Parameter", iEndTemp1, 0);
					iEndTemp1 = parser.getEndIndex("Parameter", iStartTemp1, 0);
					paramMap.put(parser.getValueOf("ParameterIndex", iStartTemp1, iEndTemp1).trim(),parser.getValueOf("ParameterValue", iStartTemp1, iEndTemp1).trim());
				}

				paramValues = new Object[parameters.size()];
				for(iCount=0; iCount < parameters.size(); iCount++){
					sParamInfo = (String)parameters.get(iCount);
					sParamIndex = sParamInfo.substring(0,sParamInfo.indexOf("#"));
					paramType = Integer.parseInt(sParamInfo.substring(sParamInfo.indexOf("#") + 1));

					// If the request repeats an index, the later put has overwritten the earlier
					// one, so the last value wins. For example, descriptor "2#10" with
					// ParameterIndex " 2 " and value "abc" gives WFString("abc").
					sParamVal = (String)paramMap.get(sParamIndex);
					switch(paramType){
						case 3:
							if(sParamVal == null || sParamVal.equals("")){
								paramValues[iCount] = new WFInteger();
							}
							else{
								try{
									// parsed as short
									short temp = Short.parseShort(sParamVal);
									paramValues[iCount] = new WFInteger(temp);
								}
								catch(Exception e){
									WFSUtil.printOut(e);
									paramValues[iCount] = new WFInteger();
								}
							}
							break;

						case 4: // long
							if(sParamVal == null || sParamVal.equals(""))
								paramValues[iCount] = new WFLong();
							else{
								try{
									// parsed as int
									int temp = Integer.parseInt(sParamVal);
									paramValues[iCount] = new WFLong(temp);
								}
								catch(Exception e){
									WFSUtil.printOut(e);
									paramValues[iCount] = new WFLong();
								}
							}
							break;

						case 6:
							if(sParamVal == null || sParamVal.equals(""))
								paramValues[iCount] = new WFFloat();
							else{
								try{
									float temp = Float.parseFloat(sParamVal);
									paramValues[iCount] = new WFFloat(temp);
								}
								catch(Exception e){
									WFSUtil.printOut(e);
									paramValues[iCount] = new WFFloat();
								}
							}
							break;

						case 8:
							if(sParamVal == null || sParamVal.equals(""))
								paramValues[iCount] = new WFDate();
							else{
								try{
									// Dates must match "yyyy-MM-dd HH:mm:ss" (US locale); text in
									// any other layout falls back to an empty WFDate.
									Date dateTemp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(sParamVal);
									paramValues[iCount] = new WFDate(dateTemp);
								}
								catch(Exception e){
									WFSUtil.printOut(e);
									paramValues[iCount] = new WFDate();
								}
							}
							break;

						case 10:
							if(sParamVal == null || sParamVal.equals(""))
								paramValues[iCount] = new WFString();
							else{
								try{
									paramValues[iCount] = new WFString(sParamVal);
								}
								catch(Exception e){
									WFSUtil.printOut(e);
									paramValues[iCount] = new WFString();
								}
							}
						break;
					}
				}
			}
			else
				return paramValues;
		}
		catch(Exception e){
			WFSUtil.printErr("",e);
        }
		return paramValues;
	}

	/**
	 * Writes one Parameter element per descriptor, using the value at the same position plus one
	 * in the array the bean returned. Null values, and WFDate or WFString values that wrap null,
	 * are skipped. For example, descriptors "1#3" and "4#10" with returned slots 1 and 2 holding a
	 * WFInteger and a WFString(null) produce only the element for index 1. The array must have at
	 * least parameters.size()+1 slots, which the caller checks beforehand.
	 */
	private StringBuffer CreateParamValueXML(ArrayList parameters, Object[] paramValues, XMLGenerator gen){
		int noOfParams = parameters.size();
		String sParamInfo = null, sParamIndex = null;
		StringBuffer tempXml = new StringBuffer();
		tempXml.append("\n<Parameters>\n");
		// paramValues[0] holds the return value, parameters start at index 1
		for(int iCount=1; iCount <= noOfParams; iCount++){
			sParamInfo = (String)parameters.get(iCount - 1);
			sParamIndex = sParamInfo.substring(0,sParamInfo.indexOf("#"));
			if(paramValues[iCount] == null)
				continue;// next iteration
			if(paramValues[iCount] instanceof WFDate && ((WFDate)paramValues[iCount]).getValue() == null)
				continue;// next iteration
			if(paramValues[iCount] instanceof WFString && ((WFString)paramValues[iCount]).getValue() == null)
				continue;// next iteration
			tempXml.append("\n<Parameter>\n");
			tempXml.append(gen.writeValueOf("ParameterIndex",sParamIndex));
			tempXml.append(gen.writeValueOf("ParameterValue",paramValues[iCount].toString()));
			tempXml.append("\n</Parameter>\n");
		}
		tempXml.append("\n</Parameters>\n");
		return tempXml;
	}

	/**
	 * Calls WFFindClass.getReference() before fetching the home object, then invokes the home's
	 * no-argument create reflectively and casts the result to EJBObject. A null home fails with a
	 * NullPointerException, which the callers report as 400/803. Lookup and reflection failures
	 * propagate to the callers' catch clauses.
	 */
	private EJBObject getRemoteObject(String lookupName) throws Exception {

		Object objHome = null;

  		EJBObject beanObject = null;
		WFFindClass.getReference();
		objHome = WFFindClass.getExtFunHomeObject(lookupName); // call to get the Home Interface
		beanObject = (EJBObject)(objHome.getClass().getMethod("create", null).invoke(objHome,null));	 // To create bean object
		return beanObject;
	}

	/**
	 * Runs the same parameter query as WFExecuteExtMethod and returns descriptors in the same
	 * "index#type" format and ParameterOrder order. An empty list means the method takes no
	 * parameters. If an exception interrupts the query, finally still closes the statement.
	 */
	private ArrayList getMethodParameters(Connection con, int procDefId, int extMethodIndex)throws SQLException{

        PreparedStatement pstmt = null;
        ResultSet rs = null;
		ArrayList parameters = new ArrayList();
		int paramIndex = 0;
		int paramType = 0;
		try{
			pstmt = con.prepareStatement("Select ExtMethodParamIndex, ParameterType from ExtMethodParamDefTable where ProcessDefId = ? and ExtMethodIndex = ? order by ParameterOrder");
			pstmt.setInt(1,procDefId);
			pstmt.setInt(2,extMethodIndex);
			pstmt.execute();
			rs = pstmt.getResultSet();
			while(rs.next()){
				paramIndex = rs.getInt("ExtMethodParamIndex");
				paramType = rs.getInt("ParameterType");
				parameters.add(paramIndex + "#" + paramType);
			}
			if(rs != null)
				rs.close();
			pstmt.close();
			return parameters;
		}finally {
			try {
				if(pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			}
			catch(Exception ex){}
		}
	}
    
    /**
     * Lazily filled by getparamTypes and shared by all instances; they stay null until the
     * matching type code is first seen.
     */
    static Class wfIntegerClass;
    static Class wfLongClass;
    static Class wfFloatClass;
    static Class wfDateClass;
    static Class wfStringClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so getparamTypes needs
     * no throws clause. Callers meet the failure as an Error, not as an Exception.
     */
    static Class classForName(String className) {
        try
        {
            return
                Class.forName(className);
        }catch (ClassNotFoundException e)
        {
            throw(new NoClassDefFoundError(e.getMessage()));
        }
    }
}
