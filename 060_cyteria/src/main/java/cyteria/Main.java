/*
 * Exercises an SAP call broker from the command line. main builds a WFSAPConnectData from a host
 * taken from the sap.host system property and fixed client, system number, language and
 * credentials, then runs testInvokeFunction. Each test helper gets the broker for the JCo 2.1
 * constant from the shared CyteRiaUtil instance, makes one call with that connection data, and
 * prints what comes back to standard output. Each helper catches and prints its own exceptions, so
 * a failing call never propagates to main. The XML builders return parameter documents with a
 * Parameters root wrapping ImportParameters.
 */
package cyteria;

import com.garlevel.omni.util.sapconnector.WFSAPConnectData;
import com.garlevel.omni.util.sapconnector.CyteRiaUtil;
import com.garlevel.omni.util.sapconnector.WFSAPConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Main {
    /**
     * Returns the list the broker reported, or the initial empty list when the broker call itself
     * throws. Elements are cast to String, so a non-String element stops printing with a
     * ClassCastException after earlier names were printed.
     */
    private static  ArrayList testGetSAPFunctionModuleList(WFSAPConnectData connectData) {
        String jCoVersion = WFSAPConstant.SAP_JCO_V_21;
        ArrayList list = new ArrayList();
        try {
                // The broker is looked up again on every call instead of being held in a field, so
                // each helper stands alone.
                list = CyteRiaUtil.getSharedInstance().
                    getSAPCallBroker(jCoVersion).
                    WFSAPGetFunModList(connectData);
            Iterator itr = list.iterator();
            while (itr.hasNext()) {
                String functionName = (String)itr.next();
                System.out.println("functionName >> " + functionName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    private static void testGetSAPObjectList(WFSAPConnectData connectData) {
        String jCoVersion = WFSAPConstant.SAP_JCO_V_21;
        try {
            // Unlike the method above, this result is only printed and not returned.
            ArrayList list = CyteRiaUtil.getSharedInstance().
                getSAPCallBroker(jCoVersion).
                WFSAPGetBusinessObjectList(connectData);
            Iterator itr = list.iterator();
            while (itr.hasNext()) {
                String objectName = (String)itr.next();
                System.out.println("objectName >> " + objectName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void testABAPFunctionList(WFSAPConnectData connectData) {
        String jCoVersion = WFSAPConstant.SAP_JCO_V_21;
        String businessObjectName = "VBRK";
        try {
            // Keys are printed as method names and values as function names. HashMap iteration
            // order is unspecified, so the printed order can differ between runs.
            HashMap map = CyteRiaUtil.getSharedInstance().getSAPCallBroker(jCoVersion).WFSAPGetBusinessObjectABAPFunList(connectData,
                businessObjectName);
            Iterator itr = map.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry)itr.next();
                System.out.println("methodName >> " + entry.getKey());
                System.out.println("functionName >> " + entry.getValue());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void testFunctionParamList(WFSAPConnectData connectData) {

        String jCoVersion = WFSAPConstant.SAP_JCO_V_21;
        String functionName = "ARCHIV_CONNECTION_INSERT";
        try {
            // The return value is discarded, so any output comes only from the broker itself.
            CyteRiaUtil.getSharedInstance().getSAPCallBroker(jCoVersion).WFSAPGetFunParamDetail(connectData,
                functionName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String getPODetailXML() {
        String functionName = "BAPI_PO_GETDETAIL";
        // 100 is only the starting capacity. StringBuffer grows as text is appended, so longer
        // documents still work.
        StringBuffer inputXML = new StringBuffer(100);
        inputXML.append("<Parameters>");
        inputXML.append("<ImportParameters>");
        inputXML.append("<PURCHASEORDER>");
        inputXML.append("4500000021");
        inputXML.append("</PURCHASEORDER>");
        inputXML.append("<ITEMS>X</ITEMS>");
        inputXML.append("<ACCOUNT_ASSIGNMENT>X</ACCOUNT_ASSIGNMENT>");
        inputXML.append("<SCHEDULES>X</SCHEDULES>");
        inputXML.append("<HISTORY>X</HISTORY>");
        inputXML.append("<ITEM_TEXTS>X</ITEM_TEXTS>");
        inputXML.append("<HEADER_TEXTS>X</HEADER_TEXTS>");
        inputXML.append("<ITEM_TEXTS>X</ITEM_TEXTS>");
        inputXML.append("<SERVICES>X</SERVICES>");
        inputXML.append("<CONFIRMATIONS>X</CONFIRMATIONS>");
        inputXML.append("<SERVICE_TEXTS>X</SERVICE_TEXTS>");
        inputXML.append("<EXTENSIONS>X</EXTENSIONS>");
        inputXML.append("</ImportParameters>");
        // TableParameters is written as an empty element rather than left out.
        inputXML.append("<TableParameters>");
        inputXML.append("</TableParameters>");
        inputXML.append("</Parameters>");
        return inputXML.toString();
    }

    private static String getDuplCheckXML() {
        String functionName = "Z_INVOICE_DUPLICATION_CHECK";
        StringBuffer inputXML = new StringBuffer(100);
        inputXML.append("<Parameters>");
        inputXML.append("<ImportParameters>");
        inputXML.append("<I_BUKRS>NSTL</I_BUKRS>");
        inputXML.append("<I_LIFNR>ACME TRD</I_LIFNR>");
        inputXML.append("<I_WAERS>INR</I_WAERS>");
        inputXML.append("<I_XBLNR>2</I_XBLNR>");
        inputXML.append("<I_BLDAT>2009-04-23 00:00:00</I_BLDAT>");
        inputXML.append("<I_RMWWR>200</I_RMWWR>");
        inputXML.append("<I_XRECH>X</I_XRECH>");
        inputXML.append("</ImportParameters>");
        inputXML.append("</Parameters>");
        return inputXML.toString();
    }

    private static String getArchivInsertXML() {
        String functionName = "ARCHIV_CONNECTION_INSERT";
        StringBuffer inputXML = new StringBuffer(100);
        inputXML.append("<Parameters>");
        inputXML.append("<ImportParameters>");
        inputXML.append("<OBJECT_ID>4500000031</OBJECT_ID>");
        inputXML.append("<DOC_TYPE>pdf</DOC_TYPE>");
        inputXML.append("<SAP_OBJECT>BUS2012</SAP_OBJECT>");
        inputXML.append("<MANDANT>100</MANDANT>");
        inputXML.append("<ARC_DOC_ID>4500000031</ARC_DOC_ID>");
        inputXML.append("<ARCHIV_ID>ZW</ARCHIV_ID>");
        inputXML.append("<AR_OBJECT>ZOFPOOUT</AR_OBJECT>");
        inputXML.append("</ImportParameters>");
        inputXML.append("</Parameters>");
        return inputXML.toString();
    }

    private static void testInvokeFunction(WFSAPConnectData connectData) {
        String jCoVersion = WFSAPConstant.SAP_JCO_V_21;
        try {
                String functionName = "Z_INVOICE_DUPLICATION_CHECK";

                // The function name and its input XML are passed separately, so switching to
                // another builder such as getArchivInsertXML also means changing functionName to
                // match.
                String inputXML = getDuplCheckXML();
                CyteRiaUtil.getSharedInstance().getSAPCallBroker(jCoVersion).WFSAPInvokeFunction(connectData,
                    functionName,
                    inputXML);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void main(String[] args) {
        //Connection Details
        String hostName = System.getProperty("sap.host", "127.0.0.1");
        String sapClient = "100";


        String systemNumber = "00";
        String language = "EN";
        String userName = "demo_user";
        String password = "YOUR_PASSWORD";


        // The constructor takes client, user, password, language, host, then system number, which
        // is not the order the locals are declared in, so keep the argument order when editing.
        WFSAPConnectData connectData =
                new WFSAPConnectData(sapClient, userName, password, language,
                                            hostName, systemNumber);
        // To run another helper, call it here with the same connectData.
        testInvokeFunction(connectData);
    }
}
