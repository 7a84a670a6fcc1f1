/*
 * Runs or checks external EJB methods that are configured per process definition, depending on the
 * Option value of a parsed request. Both paths first check the session, then read method rows from
 * ExtMethodDefTable and parameter rows from ExtMethodParamDefTable in ParameterOrder. Each
 * parameter is kept as an "index#type" string, which is turned into WF data classes for the
 * reflective method lookup and, when running a method, into argument objects taken from the
 * request's Parameters XML. Beans are obtained by calling create on a home object found through
 * WFFindClass. Failures set a main code and a sub code, and the finally block turns them into a
 * WFSException; success returns output XML carrying MainCode 0.
 */
package com.garlevel.omni.jts.txn.wapi.common;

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
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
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

/**
 * Has no fields: each call receives its own connection, parser and generator, so no state is
 * shared between requests handled by one instance.
 */
public class WFExternalApplication extends NGOServerInterface
{
  /**
   * Dispatches to the execution or the validation of external methods, depending on the requested option.
   * @param con,parser,gen.
   * @return The output xml of the selected option, or an error xml for an unknown option.
   * @throws  JTSException, WFSException
   */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		String output = null;
		// A missing or empty Option falls to the else branch and produces error XML for code 105;
		// it does not throw.
		String option = parser.getValueOf("Option", "", false);
		if (option.equals("WFExecuteExtMethod"))
		{
			output = WFExecuteExtMethod(con, parser, gen);
		}
		else if (option.equals("WFValidateExtMethod"))
		{
			output = WFValidateExtMethod(con, parser, gen);
		}
		else
		{
			// Unlike the two option methods, an unknown option is reported as returned error XML
			// rather than as a WFSException.
			output = gen.writeError("WFExternalApplication",
					105, 0,
					"TEMPORARY",
					WFSErrorMsg.getMessage(105), null);
		}
		return output;
	}
  

  /**
   * Invokes an external EJB method defined for the process and returns its parameter and return values.
   * @param con,parser,gen. 
   * @return The output xml; on failure a WFSException is thrown.
   * @throws  JTSException, WFSException
   */
  private String WFExecuteExtMethod(Connection con, XMLParser parser, XMLGenerator gen)
                                    throws JTSException, WFSException
  {
    // Stays empty unless mainCode is 0; on any failure the finally block throws, so the final
    // return is only reached on success.
    StringBuffer outputXML = new StringBuffer();
    // Collects the application name, method name, parameters and return data; it is placed after
    // the exception block only when the call succeeds.
    StringBuffer methodResultXml = new StringBuffer();

    PreparedStatement pstmt = null;
    ResultSet rs = null;

    // Zero means success; every failure path below sets a nonzero main code, which the finally
    // block turns into a WFSException.
    int mainCode = 0;
    int subCode = 0;
    // Stay null for failures found without an exception, so the finally block fills them from
    // WFSErrorMsg using the codes.
    String subject = null;
    String descr = null;
    String errType = "TEMPORARY";

    int sessionID = 0;
    EJBObject beanObject = null;    
    String engine = "";

    try
    {
      //Fetching the values from XMLParser Object  
      sessionID = parser.getIntOf("SessionId", 0, true);
      
      engine = parser.getValueOf("EngineName");
      
      int extMethodIndex = parser.getIntOf("ExtMethodIndex", 0, false);
      int procDefID = parser.getIntOf("ProcessDefinitionId", 0, false);
      // With OmniService 'Y', a valid session's user is replaced by an internal server
      // participant; an invalid session still fails, because the replacement only happens when
      // user is non-null.
      char omniService = parser.getCharOf("OmniService", 'N', true);
      
      int returnType = 0;
      int paramIndex = 0;
      int paramType = 0;
      String extAppName = "";
      String extAppType = "";
      String extMethodName = "";
      ArrayList parameters = new ArrayList();
      WFParticipant user =null;
      user =  WFSUtil.WFCheckSession(con, sessionID);
      if (user != null && omniService == 'Y')
	     user = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
      if (user != null)
      {
        // Only the first matching definition row is used; no row gives codes 605/837.
        pstmt = con.prepareStatement("Select ExtAppName, ExtAppType, ExtMethodName, ReturnType from ExtMethodDefTable where ProcessDefId = ? and ExtMethodIndex = ?");
        pstmt.setInt(1, procDefID);
        pstmt.setInt(2, extMethodIndex);
        pstmt.execute();
        rs = pstmt.getResultSet();

        if (rs.next())
        {
          extAppName = rs.getString("ExtAppName");
          extAppType = rs.getString("ExtAppType");
          extMethodName = rs.getString("ExtMethodName");
          returnType = rs.getInt("ReturnType");
          // The result set is closed here so that the statement can be closed and replaced by the
          // parameter query.
          rs.close();
          rs = null;

          // Only applications of type "E" can be run here; any other type gives 605/836.
          if (extAppType.equalsIgnoreCase("E"))
          {
            pstmt.close();
            pstmt = con.prepareStatement("Select ExtMethodParamIndex, ParameterType from ExtMethodParamDefTable where ProcessDefId = ? and ExtMethodIndex = ? order by ParameterOrder");
            pstmt.setInt(1, procDefID);
            pstmt.setInt(2, extMethodIndex);
            pstmt.execute();
            rs = pstmt.getResultSet();

            while (rs.next())
            {
              paramIndex = rs.getInt("ExtMethodParamIndex");
              paramType = rs.getInt("ParameterType");
              // Each parameter is stored as "index#type", for example index 2 with type 10 becomes
              // "2#10"; the helper methods split on '#', and the list order (ParameterOrder) fixes
              // each argument's position.
              parameters.add(paramIndex + "#" + paramType);
            }

            if (rs != null)
            {
              rs.close();
            }
            pstmt.close();

            beanObject = getRemoteObject(extAppName.trim());

            if (beanObject != null)
            {
              Class[] paramTypes = null;
              Object[] paramValues = null;

              // Both arrays come from the same list in the same order, so the i-th class describes
              // the i-th argument.
              paramTypes = getparamTypes(parameters);
              paramValues = getParamValueObject(parser, parameters);
              // Resolved on the bean's runtime class with an exact signature; a missing method
              // raises NoSuchMethodException, which is caught below as 605/835.
              Method method = beanObject.getClass().getMethod(extMethodName, paramTypes);
              if (method != null)
              {
                // Any exception thrown inside the bean arrives wrapped in
                // InvocationTargetException and is mapped to 605/835.
                Object retValues = method.invoke(beanObject, paramValues);

                // The result must be an Object[]; any other result, including null, gives 605/839.
                if (!(retValues instanceof Object[]))
                {
                  mainCode = 605;
                  subCode = 839;
                }
                else
                {
                  Object[] returnedObj = (Object[])retValues;
                  // the external method returns its return value followed by all parameter values
                  if (returnedObj.length != (parameters.size() + 1))
                  {
                    mainCode = 605;
                    subCode = 839;
                  }
                  else
                  {
                    Object retValue = returnedObj[0];
                    methodResultXml.append(gen.writeValueOf("ExtApplicationName", extAppName));
                    methodResultXml.append(gen.writeValueOf("ExtMethodName", extMethodName));
                    methodResultXml.append(CreateParamValueXML(parameters, returnedObj, gen));
                    methodResultXml.append(gen.writeValueOf("Returntype", returnType + ""));
                    // When the stored return type is 0, no ReturnValue element is written;
                    // Returntype itself is always written.
                    if (returnType != 0)
                    {
                      boolean appendFlag = true;

                      // ReturnValue is left out when it is null, or when it is a WFString or
                      // WFDate whose getValue is null; other values are written through string
                      // concatenation, which uses toString.
                      if (retValue == null)
                      {
                        appendFlag = false;
                      }
                      else if (retValue instanceof WFString)
                      {
                        if (((WFString)retValue).getValue() == null)
                        {
                          appendFlag = false;
                        }
                      }
                      else if (retValue instanceof WFDate)
                      {
                        if (((WFDate)retValue).getValue() == null)
                        {
                          appendFlag = false;
                        }
                      }
                      if (appendFlag)
                      {
                        methodResultXml.append(gen.writeValueOf("ReturnValue", retValue + ""));
                      }
                    }
                  }
                }
              }
              else
              {
                mainCode = 605;
                subCode = 835;
              }
            }
            else
            {
              mainCode = 605;
              subCode = 834;
            }
          }
          else
          {
            mainCode = 605;
            subCode = 836;
          }
        }
        else
        {
          mainCode = 605;
          subCode = 837;
        }
        // Releases whatever result set and statement are still held on each branch before the
        // output is built.
        if (rs != null)
        {
          rs.close();
          rs = null;
        }
        pstmt.close();
      }
      else
      {
        mainCode = 11;
        subCode = 0;

        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";
      }
      //send the output back to the calling program
      if (mainCode == 0)
      {
        //create the output string
        outputXML = new StringBuffer(500);
        outputXML.append(gen.createOutputFile("WFExecuteExtMethod"));
        outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
        outputXML.append(methodResultXml);
        outputXML.append(gen.closeOutputFile("WFExecuteExtMethod"));
      }
      // Removes the bean on the normal path; the finally block repeats this for failure paths and
      // ignores errors from it.
      if (beanObject != null)
      {
        beanObject.remove();
        beanObject = null;
      }
    }
    catch (SQLException ex)
    {
    	// SQL failures are the only ones marked FATAL; descr takes the driver message when the
    	// vendor error code is nonzero, and for code 0 it is built from JTSSQLError only for SQL
    	// state 08S01.
    	WFSUtil.printErr(engine,"",ex);
      mainCode = 15;
      subCode = 801;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "FATAL";
      if (ex.getErrorCode() == 0)
      {
        if (ex.getSQLState().equalsIgnoreCase("08S01"))
        {
          descr = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : " + ex.getSQLState() + ")";
        }
      }
      else
      {
        descr = ex.getMessage();
      }
    }
    catch (NamingException nEx)
    {
    	// A failed JNDI lookup gets the same codes, 605/834, as a lookup that returned no bean.
    	WFSUtil.printErr(engine,"",nEx);
      mainCode = 605;
      subCode = 834;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = nEx.toString();
    }
    catch (IllegalAccessException iaEx)
    {
    	WFSUtil.printErr(engine,"",iaEx);
      mainCode = 605;
      subCode = 835;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = iaEx.toString();

    }
    catch (InvocationTargetException iEx)
    {
    	WFSUtil.printErr(engine,"",iEx);
      mainCode = 605;
      subCode = 835;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = iEx.toString();

    }
    catch (NoSuchMethodException nsEx)
    {
    	WFSUtil.printErr(engine,"",nsEx);
      mainCode = 605;
      subCode = 835;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = nsEx.toString();
    }
    catch (SecurityException sEx)
    {
    	WFSUtil.printErr(engine,"",sEx);
      mainCode = 605;
      subCode = 835;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = sEx.toString();
    }
    catch (NumberFormatException nfEx)
    {
    	WFSUtil.printErr(engine,"",nfEx);
      mainCode = 400;
      subCode = 802;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = nfEx.toString();
    }
    catch (NullPointerException npEx)
    {
    	WFSUtil.printErr(engine,"",npEx);
      mainCode = 400;
      subCode = 803;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = npEx.toString();
    }
    catch (ClassNotFoundException cnfEx)
    {
    	WFSUtil.printErr(engine,"",cnfEx);
      mainCode = 400;
      subCode = 803;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = cnfEx.toString();
    }
    catch (JTSException jtsEx)
    {
    	WFSUtil.printErr(engine,"",jtsEx);
      mainCode = 400;
      // The sub code is taken from the JTSException itself, not from a fixed value.
      subCode = jtsEx.getErrorCode();

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = jtsEx.getMessage();
    }
    catch (Exception ex)
    {
    	// Any other exception, and any Error caught below, is reported as 400/803.
    	WFSUtil.printErr(engine,"",ex);
      mainCode = 400;
      subCode = 803;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = ex.toString();
    }
    catch (Error err)
    {
    	WFSUtil.printErr(engine,"",err);
      mainCode = 400;
      subCode = 803;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = err.toString();
    }
    finally
    {
      // Errors during cleanup are swallowed so that they cannot replace the WFSException thrown
      // below.
      try
      {
        if (beanObject != null)
        {
          beanObject.remove();
          beanObject = null;
        }
      }
      catch (Exception e)
      {}
      try
      {
        if (pstmt != null)
        {
          pstmt.close();
          pstmt = null;
        }
      }
      catch (Exception e)
      {}
      //pass the error back to the calling program
      if (mainCode != 0)
      {
        if (subject == null)
        {
          subject = WFSErrorMsg.getMessage(mainCode);
          descr = WFSErrorMsg.getMessage(subCode);
        }
        throw new WFSException(mainCode, subCode, errType, subject, descr);
      }
    }
    return outputXML.toString();
  }


  /**
   * Checks that every external method defined for the process can be looked up.
   * @param con,parser,gen.
   * @return The output xml; on failure a WFSException is thrown.
   * @throws  JTSException, WFSException
   */
  private String WFValidateExtMethod(Connection con, XMLParser parser, XMLGenerator gen)
                                     throws JTSException, WFSException
  {
    // Stays empty unless every configured method passes; only then is the success XML built.
    StringBuffer outputXML = new StringBuffer();
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    int mainCode = 0;
    int subCode = 0;
    String subject = null;
    String descr = null;
    String errType = "TEMPORARY";

    // Hold the current row's values outside the try so the catch blocks can name the application
    // and method that failed.
    String extAppName = "";
    String extAppType = "";
    String extMethodName = "";
    int extMethodIndex = 0;
    EJBObject beanObject = null;
    
    String engine = "";

    try
    {
      //Fetching the values from XMLParser Object
      int sessionID = parser.getIntOf("SessionId", 0, false);
      
      engine = parser.getValueOf("EngineName");
      
      // Reads the element ProcessDefinitionID, spelled differently from ProcessDefinitionId in the
      // execute path, so callers of this option must send this spelling.
      int processDefId = parser.getIntOf("ProcessDefinitionID", 0, false);
      WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
      if (user != null)
      {
        // Takes every method row of the process in no set order; the loop stops at the first
        // failing row through break.
        pstmt = con.prepareStatement("Select ExtAppName, ExtAppType, ExtMethodIndex, ExtMethodName from ExtMethodDefTable where ProcessDefId = ?");
        pstmt.setInt(1, processDefId);
        pstmt.execute();
        rs = pstmt.getResultSet();

        while (rs.next())
        {
          extAppName = rs.getString("ExtAppName");
          extAppType = rs.getString("ExtAppType");
          extMethodIndex = rs.getInt("ExtMethodIndex");
          extMethodName = rs.getString("ExtMethodName");

          // Type "E" rows get a bean lookup and a signature check; types W, S and Z pass without
          // checks; any other type gives 604/836.
          if (extAppType.equalsIgnoreCase("E"))
          {
            // The previous row's bean is removed before the next lookup, so at most one bean is
            // held at a time.
            if (beanObject != null)
            {
              beanObject.remove();
              beanObject = null;
            }
            beanObject = getRemoteObject(extAppName.trim());
            if (beanObject == null)
            {
              mainCode = 604;
              subCode = 834;
              break;
            }
            else
            {
              Class[] paramTypes = null;
              // Runs a second query on the same connection while this result set is still open, to
              // rebuild the "index#type" list for this method.
              paramTypes = getparamTypes(getMethodParameters(con,processDefId,extMethodIndex));
              // A missing signature raises NoSuchMethodException, reported as 604/835 with the
              // application and method names added to descr.
              Method method = beanObject.getClass().getMethod(extMethodName, paramTypes);
              if (method == null)
              {
                mainCode = 604;
                subCode = 835;
                break;
              }
            }
          }
          else if (!(extAppType.equalsIgnoreCase("W") || extAppType.equalsIgnoreCase("S") ||
                     extAppType.equalsIgnoreCase("Z")))
          {
            mainCode = 604;
            subCode = 836;
            break;
          }
        }
        if (rs != null)
        {
          rs.close();
          rs = null;
        }
      }
      else
      {
        mainCode = 11;
        subCode = 0;

        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";
      }

      //send the output back to the calling program
      if (mainCode == 0)
      {
        //create the output string
        outputXML = new StringBuffer(500);
        outputXML.append(gen.createOutputFile("WFValidateExtMethod"));
        outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
        outputXML.append(gen.closeOutputFile("WFValidateExtMethod"));
      }
      if (beanObject != null)
      {
        beanObject.remove();
        beanObject = null;
      }
    }
    catch (SQLException ex)
    {
    	// Handles SQL failures the same way as the execute path: FATAL, 15/801, with descr built
    	// from the vendor code or SQL state.
    	WFSUtil.printErr(engine,"",ex);
      mainCode = 15;
      subCode = 801;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "FATAL";
      if (ex.getErrorCode() == 0)
      {
        if (ex.getSQLState().equalsIgnoreCase("08S01"))
        {
          descr = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : " + ex.getSQLState() + ")";
        }
      }
      else
      {
        descr = ex.getMessage();
      }
    }
    catch (NamingException nEx)
    {
    	WFSUtil.printErr(engine,"",nEx);
      mainCode = 604;
      subCode = 834;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      // The text "(While Validating : App.method)" is added, built from the values of the row
      // being checked when the lookup failed.
      descr = nEx.toString() + "(While Validating : " + extAppName + "." + extMethodName + ")";

    }
    catch (NoSuchMethodException nsEx)
    {
    	WFSUtil.printErr(engine,"",nsEx);
      mainCode = 604;
      subCode = 835;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = nsEx.toString() + "(While Validating : " + extAppName + "." + extMethodName + ")";
    }
    catch (SecurityException sEx)
    {
    	WFSUtil.printErr(engine,"",sEx);
      mainCode = 604;
      subCode = 835;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = sEx.toString() + "(While Validating : " + extAppName + "." + extMethodName + ")";

    }
    catch (NumberFormatException nfEx)
    {
    	WFSUtil.printErr(engine,"",nfEx);
      mainCode = 400;
      subCode = 802;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = nfEx.toString();

    }
    catch (NullPointerException npEx)
    {
    	WFSUtil.printErr(engine,"",npEx);
      mainCode = 400;
      subCode = 803;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = npEx.toString();

    }
    catch (JTSException jtsEx)
    {
    	WFSUtil.printErr(engine,"",jtsEx);
      mainCode = 400;
      subCode = jtsEx.getErrorCode();

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = jtsEx.getMessage();

    }
    catch (Exception ex)
    {
    	WFSUtil.printErr(engine,"",ex);
      mainCode = 400;
      // The catch-all here uses sub code 804, while the execute path uses 803.
      subCode = 804;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = ex.toString();

    }
    catch (Error err)
    {
    	WFSUtil.printErr(engine,"",err);
      mainCode = 400;
      subCode = 804;

      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";

      descr = err.toString();

    }

    finally
    {
      // Removes any bean still held and closes the statement, swallowing errors, before a failure
      // is thrown as a WFSException.
      try
      {
        if (beanObject != null)
        {
          beanObject.remove();
          beanObject = null;
        }
      }
      catch (Exception e)
      {}
      try
      {
        if (pstmt != null)
        {
          pstmt.close();
          pstmt = null;
        }
      }
      catch (Exception e)
      {}
      //pass the error back to the calling program
      if (mainCode != 0)
      {
        if (subject == null)
        {
          subject = WFSErrorMsg.getMessage(mainCode);
          descr = WFSErrorMsg.getMessage(subCode);
        }
        throw new WFSException(mainCode, subCode, errType, subject, descr);
      }
    }
    return outputXML.toString();
  }


  /**
   * Maps each "index#type" entry to the WF data class used in the reflective signature lookup; the
   * index part is parsed but not used.
   */
  private Class[] getparamTypes(ArrayList parameters)
  {
    Class[] paramTypes = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    int paramIndex = 0;
    int paramType = 0;

    // An empty list returns null, which Class.getMethod treats as an empty parameter list, so
    // no-argument methods still resolve.
    if (parameters.size() > 0)
    {
      paramTypes = new Class[parameters.size()];
      for (int iCount = 0; iCount < parameters.size(); iCount++)
      {
        String sParamInfo = (String)parameters.get(iCount);
        // An entry without '#' makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        paramIndex = Integer.parseInt(sParamInfo.substring(0, sParamInfo.indexOf("#")));
        paramType = Integer.parseInt(sParamInfo.substring(sParamInfo.indexOf("#") + 1));

        // Codes 3, 4, 6, 8 and 10 map to WFInteger, WFLong, WFFloat, WFDate and WFString; for
        // example "2#10" gives WFString.class, and any other code leaves its slot null.
        switch (paramType)
        {
          case 3:
            paramTypes[iCount] = WFInteger.class;
            break;
          case 4:
            paramTypes[iCount] = WFLong.class;
            break;
          case 6:
            paramTypes[iCount] = WFFloat.class;
            break;
          case 8:
            paramTypes[iCount] = WFDate.class;
            break;
          case 10:
            paramTypes[iCount] = WFString.class;
            break;
        }
      }
    }
    return paramTypes;
  }

  /**
   * Builds one argument object per defined parameter from the request's Parameters block, matched
   * by parameter index; the type code picks the WF class and how the value is parsed.
   */
  private Object[] getParamValueObject(XMLParser parser, ArrayList parameters)
  {
    Object[] paramValues = null;
    int i = 0;
    int start = 0;
    int deadend = 0;
    int end = 0;
    int noOfParams = 0;
    int paramIndex = 0;
    int paramType = 0;
    
    String engine = "";

    try
    {
      
    	engine = parser.getValueOf("EngineName");
    	
      if (parameters.size() > 0)
      {
        // Finds the Parameters block, then counts the Parameter elements inside it to set the
        // number of loop passes.
        start = parser.getStartIndex("Parameters", 0, 0);
        deadend = parser.getEndIndex("Parameters", start, 0);
        noOfParams = parser.getNoOfFields("Parameter", start, deadend);

        HashMap paramMap = new HashMap();
        // Each pass searches from the end of the previous Parameter element, so entries are read
        // in document order; a repeated index keeps its last value.
        for (i = 0, end = 0; i < noOfParams; i++)
        {
          start = parser.getStartIndex("Parameter", end, 0);
          end = parser.getEndIndex("Parameter", start, 0);
          paramMap.put(parser.getValueOf("ParameterIndex", start, end).trim(), parser.getValueOf("ParameterValue", start, end).trim());
        }

        paramValues = new Object[parameters.size()];
        for (int iCount = 0; iCount < parameters.size(); iCount++)
        {
          String sParamInfo = (String)parameters.get(iCount);
          // The key is the text form of ExtMethodParamIndex, so request index "2" matches stored
          // index 2, but "02" matches nothing and gets the type's default object.
          String sParamIndex = sParamInfo.substring(0, sParamInfo.indexOf("#"));
          paramType = Integer.parseInt(sParamInfo.substring(sParamInfo.indexOf("#") + 1));
          String paramVal = (String)paramMap.get(sParamIndex);

          switch (paramType)
          {
            // Type 3 is parsed as a short, so text outside -32768..32767 or non-numeric text fails
            // and falls back to an empty WFInteger.
            case 3:
              if ((paramVal != null) && (!paramVal.equals("")))
              {
                try
                {
                  short shortVal = Short.parseShort(paramVal);
                  paramValues[iCount] = new WFInteger(shortVal);
                }
                catch (Exception ex)
                {
                	WFSUtil.printOut(engine,ex);
                  paramValues[iCount] = new WFInteger();
                }
              }
              else
              {
                paramValues[iCount] = new WFInteger();
              }
              break;
            // Type 4 is parsed as an int; text that does not parse falls back to an empty WFLong.
            case 4:
              if ((paramVal != null) && (!paramVal.equals("")))
              {
                try
                {
                  int intVal = Integer.parseInt(paramVal);
                  paramValues[iCount] = new WFLong(intVal);
                }
                catch (Exception ex)
                {
                	WFSUtil.printOut(engine,ex);
                  paramValues[iCount] = new WFLong();
                }
              }
              else
              {
                paramValues[iCount] = new WFLong();
              }
              break;
            // Type 6 uses Float.parseFloat; unparsable text gives an empty WFFloat.
            case 6:
              if ((paramVal != null) && (!paramVal.equals("")))
              {
                try
                {
                  float floatVal = Float.parseFloat(paramVal);
                  paramValues[iCount] = new WFFloat(floatVal);
                }
                catch (Exception ex)
                {
                	WFSUtil.printOut(engine,ex);
                  paramValues[iCount] = new WFFloat();
                }

              }
              else
              {
                paramValues[iCount] = new WFFloat();
              }
              break;
            // Type 8 expects the pattern yyyy-MM-dd HH:mm:ss in the US locale; text that fails to
            // parse gives an empty WFDate.
            case 8:
              if ((paramVal != null) && (!paramVal.equals("")))
              {
                try
                {
                  Date dateVal = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).parse(paramVal);
                  paramValues[iCount] = new WFDate(dateVal);
                }
                catch (Exception ex)
                {
                	WFSUtil.printOut(engine,ex);
                  paramValues[iCount] = new WFDate();
                }
              }
              else
              {
                paramValues[iCount] = new WFDate();
              }
              break;
            // A missing or empty value, as in every other case, yields the type's no-argument
            // object rather than null.
            case 10:
              if ((paramVal != null) && (!paramVal.equals("")))
              {
                try
                {
                  paramValues[iCount] = new WFString(paramVal);
                }
                catch (Exception ex)
                {
                	WFSUtil.printOut(engine,ex);
                  paramValues[iCount] = new WFString();
                }
              }
              else
              {
                paramValues[iCount] = new WFString();
              }
              break;
          }
        }
      }
    }
    catch (Exception ex)
    {
    	WFSUtil.printErr(engine,"",ex);
    }

    return paramValues;
  }

  /**
   * Writes the returned parameter values as a Parameters XML block, matching each value to its
   * definition by position.
   */
  private StringBuffer CreateParamValueXML(ArrayList parameters, Object[] paramValues, XMLGenerator gen)
  {
    int noOfParams = parameters.size();
    StringBuffer tempXml = new StringBuffer();
    tempXml.append("\n<Parameters>\n");
    // paramValues[0] holds the return value, parameter values start at index 1
    for (int iCount = 1; iCount <= noOfParams; iCount++)
    {
      String sParamInfo = (String)parameters.get(iCount - 1);
      String sParamIndex = sParamInfo.substring(0, sParamInfo.indexOf("#"));

      // Null values, and WFDate or WFString values whose getValue is null, are left out, so the
      // block can list fewer Parameter elements than there are definitions.
      boolean appendFlag = true;

      if (paramValues[iCount] == null)
      {
        appendFlag = false;
      }
      else if (paramValues[iCount] instanceof WFDate)
      {
        if (((WFDate)paramValues[iCount]).getValue() == null)
        {
          appendFlag = false;
        }
      }
      else if (paramValues[iCount] instanceof WFString)
      {
        if (((WFString)paramValues[iCount]).getValue() == null)
        {
          appendFlag = false;
        }
      }

      if (appendFlag)
      {
        tempXml.append("\n<Parameter>\n");
        tempXml.append(gen.writeValueOf("ParameterIndex", sParamIndex));
        // The value text comes from the object's toString.
        tempXml.append(gen.writeValueOf("ParameterValue", paramValues[iCount].toString()));
        tempXml.append("\n</Parameter>\n");
      }
    }
    tempXml.append("\n</Parameters>\n");
    return tempXml;
  }

  /**
   * Gets a bean instance for a lookup name by finding its home object and calling create on it by
   * reflection.
   */
  private EJBObject getRemoteObject(String lookupName)
                                    throws Exception
  {
    Object objHome = null;
    EJBObject beanObject = null;
    // Called before the home lookup; its return value is not used.
    WFFindClass.getReference();
    objHome = WFFindClass.getExtFunHomeObject(lookupName);
    //to instantiate remote interface object.
    beanObject = (EJBObject)objHome.getClass().getMethod("create", new Class[] {}).invoke(objHome, (Object[])null);

    return beanObject;
  }
  
  
  /**
   * Runs the same parameter query as the execute path and returns the "index#type" list in
   * ParameterOrder, or an empty list when there are no rows; SQL errors reach the caller.
   */
  private ArrayList getMethodParameters(java.sql.Connection con,int procDefId,int extMethodIndex) throws java.sql.SQLException
  {
  	 PreparedStatement pstmt =null;
     ResultSet rs =null;
  	ArrayList parameters = new ArrayList();
  	int paramIndex = 0;
  	int paramType = 0;
  	
  	try 
  	{
  		pstmt =
			con.prepareStatement("Select ExtMethodParamIndex, ParameterType from ExtMethodParamDefTable where ProcessDefId = ? and ExtMethodIndex = ? order by ParameterOrder");
		pstmt.setInt(1,procDefId);
		pstmt.setInt(2,extMethodIndex);
		pstmt.execute();
		rs =pstmt.getResultSet();
	
		while(rs.next())
		{
			paramIndex =rs.getInt("ExtMethodParamIndex");
			
			paramType =rs.getInt("ParameterType");
			// Uses the same "index#type" encoding that getparamTypes expects, for example "1#3".
			parameters.add(paramIndex+"#"+paramType);
		}
		
		if(rs !=null)
		rs.close();
		pstmt.close();
  		
  	}
  	finally	
  	{
  		// Closes the statement even when the query fails; a close error is swallowed so it cannot
  		// hide the original SQLException.
  		try
  		{
			if(pstmt !=null)
			{
				pstmt.close();
				pstmt =null;
			}
		}
		catch(Exception e)
		{}
  		
  	}
  	
	return parameters;
  }
}
