/*
 * Serves one client socket on its own thread and answers XML requests in a loop until the client
 * disconnects, asks to close, or an error ends the thread. For each request, run borrows an XML
 * parser and an XML generator from shared pools. It finds a database connection pool from the
 * cabinet or engine name, and a transaction pool from the service name plus the cabinet's database
 * type. It then runs the transaction, with an optional hook class around it. The exit paths in run
 * check the borrowed objects back in before writing a reply or closing the socket through
 * finalize, and the generalError overloads build the error replies.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.io.JTSInputStream;
import com.garlevel.omni.jts.io.JTSOutputStream;
import com.garlevel.omni.jts.txn.Transaction;
import com.garlevel.omni.jts.txn.TransactionFree;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each accepted socket gets its own handler thread, named by clientID and placed in the
 * ThreadGroup passed to the constructor.
 */
public class ClientServiceHandler extends Thread {

    private String clientID;
    private Socket clientSocket;
    /**
     * Wrap the socket streams: each pass of run reads one request with readObject and writes one
     * reply with writeObject; finalize closes both and sets them to null.
     */
    private JTSInputStream jin;
    private JTSOutputStream jout;
    private boolean debugFlag = false;
    private boolean XMLLogFlag = false;
    private boolean connectionLogFlag = false;
    private boolean transactionLogFlag = false;
    /**
     * Set to 'G' by isTransactionFreeCall for NGOCloseConnection, which sends run down the
     * closeClient path; it is never set back, which does not matter because that path ends the
     * thread.
     */
    private char closeConnectionType;
    /**
     * Chooses the TransactionFree operation: 1 for NGOGetListOfCabinets, 2 for
     * NGOGetServerDateTime, otherwise 0; run clears it at the start of every request.
     */
    private int methodId;

    /**
     * If getting a stream throws, the exception is only printed and every field assigned after
     * that point keeps its default; with jin left null, the first readObject in run throws
     * NullPointerException, and the thread ends through the closing path.
     */
    public ClientServiceHandler(String clientID, Socket clientSocket, ThreadGroup grp) {
        super(grp, clientID);
        try {
            this.clientSocket = clientSocket;
            this.jin = new JTSInputStream(this.clientSocket.getInputStream());
            this.jout = new JTSOutputStream(this.clientSocket.getOutputStream());
            this.clientID = clientID;
            // 'A' stands for no close request; run tests only for 'G'.
            this.closeConnectionType = 'A';
            // The log flags are copied once here, so later changes to the server's static flags do
            // not reach a handler that is already running.
            this.transactionLogFlag = DatabaseTransactionServer.transactionLogFlag;
            this.XMLLogFlag = DatabaseTransactionServer.XMLLogFlag;
        }
        catch(Exception e) {
            System.out.println("Error occured while creating a new thread at time " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " with message " + e.getMessage());
        }
    }

    /**
     * Loops once per request. A catch that ends without break respond also falls out of
     * closeClient, so it ends the connection just as break closeClient does. The locals are
     * declared outside the loop so that the outer catches can still check in whatever the failing
     * pass had borrowed.
     */
    public void run() {
        String inputXML = null;
        long startTime = 0;
        long endTime = 0;
        XMLGenerator xmlGenObj = null;
        XMLParser xmlParObj = null;
        JDBCConnectionPool.JTSConnection pooledConnection = null;
        String serviceName = null, cabinetName = null;
        String xmlResponse = null;
        Transaction transactionObject = null;
        ServerProperty serverPropRef = ServerProperty.getReference();
        ServicePoolProperty srvPoolPropRef = ServicePoolProperty.getReference();
        HookHandler hookHookObject = null;

        ObjectPool xmlGenPool = srvPoolPropRef.getGeneratorPool();
        ObjectPool xmlParPool = srvPoolPropRef.getParserPool();
        ObjectPool cabinetPool = null;
        ObjectPool transactionPool = null;
        Connection conn = null;
        boolean usingEngine = false;
        int status = 0;
        try { // general outer try block starts here
            while(true) {
                respond: { // leaving this block sends xmlResponse to the client and waits for the next request
                    closeClient: { // leaving this block closes the client connection and ends the thread
                        try { // internal try-catch starts here
                            // Reset at the start of every request. cabinetPool and transactionPool
                            // still hold the previous request's pools, so clearing the borrowed
                            // objects here keeps the check-in steps from returning the same object
                            // twice when this request fails early.
                            usingEngine = false;
                            status = 0;
                            transactionObject = null;
                            methodId = 0;
                            pooledConnection = null;
                            xmlParObj = null;
                            xmlGenObj = null;
                            // Blocks until the client sends its next request; a closed, broken or
                            // interrupted read throws one of the IO exceptions caught below, and
                            // the thread then ends without a reply.
                            inputXML = jin.readObject();
                            // Timed from after the read, so the logged duration leaves out the
                            // time spent waiting for the client.
                            startTime = System.currentTimeMillis();
                            // Whichever block is left, both objects are returned in the check-in
                            // steps that follow it.
                            xmlGenObj = (XMLGenerator)xmlGenPool.checkOut(); // checkout from XMLGenerator pool
                            xmlParObj = (XMLParser)xmlParPool.checkOut(); // checkout from XMLParser pool
                            xmlParObj.setInputXML(inputXML);
                            serviceName = xmlParObj.getServiceName();
                            // status -1010 is answered with the message JTSSQLError gives for that
                            // code.
                            if(serviceName.equals("")) { // serviceName empty
                                status = -1010;
                                xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, status, new JTSSQLError(status + "").getMessage());
                                break respond;
                            }
                            cabinetName = xmlParObj.getValueOf("CabinetName");
                            // An empty CabinetName makes this an engine request: EngineName is
                            // used to find the pool, and usingEngine switches error replies to the
                            // structured MainCode/SubErrorCode form.
                            if(cabinetName.equals("")) {
                                cabinetName = xmlParObj.getValueOf("EngineName");
                                usingEngine = true;
                            }
                            // A request whose name matches a connection pool always goes down the
                            // transaction path below, even if isTransactionFreeCall would accept
                            // its service name; the transaction-free services run only when no
                            // pool matches.
                            cabinetPool = srvPoolPropRef.getConnectionPool(cabinetName);
                            if(cabinetPool == null) { // Entry for cabinet not found in ConnectionPool
                                // isTransactionFreeCall sets closeConnectionType or methodId as a
                                // side effect, and the next lines read it.
                                if(isTransactionFreeCall(serviceName) == true) { // Handle transaction free methods
                                    if(closeConnectionType == 'G') { // client asked to close the connection
                                        break closeClient;
                                    }
                                    else {
                                        xmlResponse = (new TransactionFree()).execute(methodId, xmlParObj, xmlGenObj);
                                        break respond;
                                    }
                                }
                                else { // None transaction free methods but invalid CabinetName
                                    // When both names are empty, the request lands in the cabinet
                                    // branch with -1011; an engine name that matches no pool gets
                                    // the structured reply with main code 201.
                                    if(usingEngine && !cabinetName.equals("")) { // Engine
                                        xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, status = 201, 1, WFSErrorMsg.getMessage(825), WFSErrorMsg.getMessage(826), WFSErrorMsg.getMessage(827));
                                        break respond;
                                    }
                                    else { // Cabinet
                                        xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, status = -1011, new JTSSQLError(status + "").getMessage());
                                        break respond;
                                    }
                                }
                            }
                            if(status == 0 && methodId == 0) {
                                String databaseType = serverPropRef.getDatabaseType(cabinetName); // To get database type of cabinet from server properties obj
                                // The key joins service and database type with '#'; for example,
                                // service S on a cabinet whose type is T looks up "S#T".
                                transactionPool = srvPoolPropRef.getTransactionPool(serviceName + "#" + databaseType); // Get tranaction pool based on the call and database type from servicepool object
                                if(transactionPool == null) { // transaction Pool entry for call not found
                                    if(usingEngine) { // Engine
                                        xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, status = 103, 0, WFSErrorMsg.getMessage(825), "API Not Found.", "Given API Name is not registered on server.Verify given API Name.");
                                        break respond;
                                    }
                                    else { // Cabinet
                                        xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, status = -1010, new JTSSQLError(status + "").getMessage());
                                        break respond;
                                    }
                                }
                            }
                            if(status == 0) {
                                 // The connection is stored in pooledConnection before the transaction
                                 // is checked out. If the second checkOut throws, the cleanup
                                 // still returns the connection.
                                 pooledConnection = (JDBCConnectionPool.JTSConnection)cabinetPool.checkOut(); // check out a connection object for given cabinet name
                                 conn = pooledConnection.conn;
                                 transactionObject = (Transaction)transactionPool.checkOut(); // check out a transcation object for given servicename and databasetype

                                 // Call Hook Pre
                                 hookHookObject = null;
                                 try {
                                     // Hook classes are found by name: the first three characters
                                     // of the service are replaced by HOOK, so NGOAddFolder loads
                                     // com.garlevel.omni.jts.hook.HOOKAddFolder. newInstance needs
                                     // an accessible no-argument constructor. A service name
                                     // shorter than three characters, a missing or wrongly typed
                                     // class, or an exception from executePre is caught below, and
                                     // the request then runs without a hook.
                                     final String hookSuffix = serviceName.substring(3);
                                     final String hookPrefix = "HOOK";
                                     final String className = hookPrefix + hookSuffix;
                                     final String hookPackageName = "com.garlevel.omni.jts.hook.";
                                     hookHookObject = (HookHandler)Class.forName( hookPackageName + className).newInstance();
                                     if( hookHookObject != null ) {
                                         // Execute Hook Pre , modify the inputXML
                                         inputXML = hookHookObject.executePre(inputXML, conn);
                                         // A nonzero status from the pre step replaces the reply
                                         // and skips the transaction; either way, the XML log
                                         // later records the request as the hook returned it.
                                         status = hookHookObject.hookObject.getStatus();
                                         if(status != 0) { // Hook reported a failure
                                             xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, status, hookHookObject.hookObject.getMessage());
                                         } else {
                                             // Set the inputXML to new modified inputXML
                                             xmlParObj.setInputXML(inputXML);
                                         }
                                     }
                                 } catch(Exception e) {
                                     // Hook class missing or failed. Proceed without hook.
                                     hookHookObject = null;
                                 }
                                 if(status == 0) {
                                     // OmniService Y from a client counts only with a live session;
                                     // otherwise the WFSException below answers main code 11.
                                     com.garlevel.omni.jts.util.WFSUtil.checkOmniServiceSession(conn, xmlParObj);
                                     // Runs on the borrowed connection; any exception it throws
                                     // goes to the catches below, and those still reach the
                                     // check-in steps.
                                     xmlResponse = transactionObject.execute(conn, xmlParObj, xmlGenObj); //Execute the business logic
                                     // Call Hook Post
                                     if(hookHookObject != null) {
                                         // Execute Hook Post , modify the response
                                         xmlResponse = hookHookObject.executePost(xmlResponse);
                                         // A nonzero status from the post step throws away the
                                         // transaction's reply and sends the hook's error instead.
                                         status = hookHookObject.hookObject.getStatus();
                                         if(status != 0) { // Hook reported a failure
                                             xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, status, hookHookObject.hookObject.getMessage());
                                         }
                                     }
                                 }
                            }
                            // Reached both on success and after a hook failure; either way,
                            // xmlResponse is sent.
                            break respond;
                        }
                        catch(WFSException w) { // SEMANTIC ERROR HANDLING
                            System.out.println("WFS Exception Occured at time " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " with message " + w.getMessage());
                            status = w.getMainErrorCode();
                            xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, w.getMainErrorCode(), w.getSubErrorCode(), w.getTypeOfError(), w.getErrorMessage(), w.getErrorDescription());
                            break respond;
                        } // Semantic Error Handling
                        catch(JTSException e) { // JTSException handling
                            System.out.println("JTS Exception Occured at time " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " with message " + e.getMessage());
                            status = e.getErrorCode();
                            xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, status, e.getMessage());
                            break respond;
                        } // JTSException handling
                        catch(NullPointerException n) { // Null Pointer Exception handling
                            System.out.println("NullPointer Exception Occured at time " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " with message " + n.getMessage());
                            if(usingEngine) xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, status = 400, 1, WFSErrorMsg.getMessage(825), "Operation Failed..", "Interal Error Occured. Null Pointer Exception.");
                            else xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, status = -1001, n.getMessage());
                        } // Null Pointer Exception handling
                        catch(InterruptedIOException io) {}
                        catch(SocketException se) {}
                        catch(EOFException eof) {}
                        catch(IOException io) {}
                        catch(Exception e) { // General Exception handling
                            System.out.println("General Exception Occured at time " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " with message " + e.getMessage() );
                            status = -1;
                            if(usingEngine) xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, 400, 2, WFSErrorMsg.getMessage(825), "Operation Failed..", "Interal Error Occured.Contact Administrator.");
                            else xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, -1000, e.getMessage());
                            break respond;
                        } // General Exception handling
                        catch(Error e) { // Error handling Starts
                            System.out.println("General Error Occured at time " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " with message " + e.getMessage() );
                            e.printStackTrace();
                            status = -1;
                            if(usingEngine) xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, 400, 2, WFSErrorMsg.getMessage(825), "Operation Failed..", "Interal Error Occured.Contact Administrator.");
                            else xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, -1001, e.getMessage());
                        } // Error handling Ends
                    }
                    // Closing path: each check-in has its own try, so one failing pool does not
                    // stop the others from getting their objects back.
                    try { // Check in connection object
                        if(cabinetPool != null && pooledConnection != null) {
                            cabinetPool.checkIn(pooledConnection);
                        }
                    }
                    catch(Exception e) {
                    }
                    try { // Check in transaction object
                        if(transactionPool != null && transactionObject != null) {
                            transactionPool.checkIn(transactionObject);
                        }
                    }
                    catch(Exception e) {
                    }
                    try { // Checkin XMLParser
                        if(xmlParPool != null && xmlParObj != null) {
                            // The parser's input is cleared before it goes back to the pool, so
                            // the pooled parser no longer holds this request's XML.
                            xmlParObj.setInputXML(null);
                            xmlParPool.checkIn(xmlParObj);
                        }
                    }
                    catch(Exception e) {}
                    try { // Checkin XMLGenerator
                        if(xmlGenPool != null && xmlGenObj != null) {
                            xmlGenPool.checkIn(xmlGenObj);
                        }
                    }
                    catch(Exception e) {}
                    endTime = System.currentTimeMillis();
                    // Among the paths that leave closeClient, only the cabinet-style
                    // NullPointerException branch sets -1001, so close requests, disconnects and
                    // Errors are not logged here.
                    if(status == -1001) {
                        if(transactionLogFlag) {
                            DatabaseTransactionServer.writeLog('T', clientID, serviceName, startTime + "", endTime + "", status + "");
                        }
                        if(XMLLogFlag) {
                            DatabaseTransactionServer.writeLog('X', clientID, serviceName, inputXML, xmlResponse, null);
                        }
                    }
                    // Closes the streams and socket; run then returns, which ends the thread.
                    finalize();
                    return;
                }
                // The objects go back to the pools before the reply is written, so a slow client
                // does not hold them; the reply string has already been built.
                try { // Check in connection object
                    if(cabinetPool != null && pooledConnection != null) {
                        cabinetPool.checkIn(pooledConnection);
                    }
                }
                catch(Exception e) {
                }
                try { // Check in transaction object
                    if(transactionPool != null && transactionObject != null) {
                        transactionPool.checkIn(transactionObject);
                    }
                }
                catch(Exception e) {
                }
                try { // Checkin XMLParser
                    if(xmlParPool != null && xmlParObj != null) {
                        xmlParObj.setInputXML(null);
                        xmlParPool.checkIn(xmlParObj);
                    }
                }
                catch(Exception e) {
                }
                try { // Checkin XMLGenerator
                    if(xmlGenPool != null && xmlGenObj != null) {
                        xmlGenPool.checkIn(xmlGenObj);
                    }
                }
                catch(Exception e) {
                }
                // Write failures are ignored inside writeXML, so the loop still logs and goes on
                // to the next read.
                writeXML(xmlResponse);
                endTime = System.currentTimeMillis();
                // 'T' records the start time, end time and status; 'X' records the request (as
                // changed by any pre hook) and the reply.
                if(transactionLogFlag) {
                    DatabaseTransactionServer.writeLog('T', clientID, serviceName, startTime + "", endTime + "", status + "");
                }
                if(XMLLogFlag) {
                    DatabaseTransactionServer.writeLog('X', clientID, serviceName, inputXML, xmlResponse, null);
                }
                Thread.yield();
            }
        }
        catch(Error r) {
            System.out.println("General Error Occured(outside) at time " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " with message " + r.getMessage());
            r.printStackTrace();
            try {
                try { // Check in connection object
                    if(cabinetPool != null && pooledConnection != null) {
                        cabinetPool.checkIn(pooledConnection);
                    }
                }
                catch(Exception e) {
                }
                try { // Check in transaction object
                    if(transactionPool != null && transactionObject != null) {
                        transactionPool.checkIn(transactionObject);
                    }
                }
                catch(Exception e) {
                }
                try { // Checkin XMLParser
                    if(xmlParPool != null && xmlParObj != null) {
                        xmlParObj.setInputXML(null);
                        xmlParPool.checkIn(xmlParObj);
                    }
                }
                catch(Exception e) {
                }
                try { // Checkin XMLGenerator
                    if(xmlGenPool != null && xmlGenObj != null) {
                        xmlGenPool.checkIn(xmlGenObj);
                    }
                }
                catch(Exception e) {
                }
                if(usingEngine) xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, 400, 2, WFSErrorMsg.getMessage(825), "Operation Failed..", "Interal Error Occured.Contact Administrator.");
                else xmlResponse = generalError(serviceName, cabinetName, xmlGenObj, -1001, r.getMessage());
                writeXML(xmlResponse);
                this.finalize();
            }
            catch(IOException io) {
                io.printStackTrace();
            }
            catch(Throwable e) {
                e.printStackTrace();
            }
        }
        catch(Exception e) { // General Exception handling
            System.out.println("General Exception Occured(outside) at time " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " with message " + e.getMessage() );
            try {
                try { // Check in connection object
                    if(cabinetPool != null && pooledConnection != null) {
                        cabinetPool.checkIn(pooledConnection);
                    }
                }
                catch(Exception ex) {
                     System.out.println("Checkin Exception occured(Connection) at " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " with message " + ex.getMessage());
                }
                try { // Check in transaction object
                    if(transactionPool != null && transactionObject != null) {
                        transactionPool.checkIn(transactionObject);
                    }
                }
                catch(Exception ex) {
                     System.out.println("Checkin Exception occured(Transaction) at " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " with message " + ex.getMessage());
                }
                try { // Checkin XMLParser
                    if(xmlParPool != null && xmlParObj != null) {
                        xmlParObj.setInputXML(null);
                        xmlParPool.checkIn(xmlParObj);
                    }
                }
                catch(Exception ex) {
                }
                try { // Checkin XMLGenerator
                    if(xmlGenPool != null && xmlGenObj != null) {
                        xmlGenPool.checkIn(xmlGenObj);
                    }
                }
                catch(Exception ex) {
                }
                this.finalize();
            }
            catch(IOException i) {
            }
            catch(Throwable ex) {
            }
        } // General Exception handling
        catch(Throwable e) {
        }
    } // run method ends here

    /**
     * Ends a handler from outside: errors from finalize are ignored, so the stop still happens
     * after the socket and streams are closed.
     */
    public void destroy() {
        try {
            this.finalize();
        }
        catch(Throwable e) {
        }
        super.stop();
    }

    /**
     * Each resource is closed and then set to null, so a second call, such as destroy after run
     * has already closed them, skips it; close errors are ignored.
     */
    protected void finalize() throws Throwable {
        if(jin != null) {
            try {
                jin.close();
            }
            catch(IOException io) {
            }
            jin = null;
        }
        if(jout != null) {
            try {
                jout.close();
            }
            catch(IOException io) {}
            jout = null;
        }
        if(clientSocket != null) {
            try {
                clientSocket.close();
            }
            catch(Exception io) {}
            clientSocket = null;
        }
        super.finalize();
    }

    /**
     * Builds the cabinet-style reply: the generator's envelope for serviceName around Status and
     * Error elements. Exceptions are swallowed and whatever was appended so far is returned, so a
     * null xmlGenObj gives an empty string.
     */
    String generalError(String serviceName, String cabinetName, XMLGenerator xmlGenObj, int status, String message) {
        StringBuffer xmlBuf = new StringBuffer();
        try {
            xmlBuf.append(xmlGenObj.createOutputFile(serviceName));
            xmlBuf.append(xmlGenObj.writeValueOf("Status", String.valueOf(status)));
            xmlBuf.append(xmlGenObj.writeValueOf("Error", message));
            xmlBuf.append(xmlGenObj.closeOutputFile(serviceName));
        }
        catch(Exception e) {}
        return xmlBuf.toString();
    }

    /**
     * Builds the engine-style reply: mainCode is written both as Status and as MainCode inside
     * Exception. The Error and Exception tags are appended as plain text rather than through the
     * generator, and String.valueOf turns a null text argument into the word null.
     */
    String generalError(String serviceName, String cabinetName, XMLGenerator xmlGenObj, int mainCode, int subErrCode, String typeOfError, String subject, String description) {
        StringBuffer xmlBuf = new StringBuffer();
        try {
            xmlBuf.append(xmlGenObj.createOutputFile(serviceName));
            xmlBuf.append(xmlGenObj.writeValueOf("Status", String.valueOf(mainCode)));
            xmlBuf.append("<Error>");
            xmlBuf.append("<Exception>");
            xmlBuf.append(xmlGenObj.writeValueOf("MainCode", String.valueOf(mainCode)));
            xmlBuf.append(xmlGenObj.writeValueOf("SubErrorCode", String.valueOf(subErrCode)));
            xmlBuf.append(xmlGenObj.writeValueOf("TypeOfError", String.valueOf(typeOfError)));
            xmlBuf.append(xmlGenObj.writeValueOf("Subject", String.valueOf(subject)));
            xmlBuf.append(xmlGenObj.writeValueOf("Description", String.valueOf(description)));
            xmlBuf.append("</Exception>");
            xmlBuf.append("</Error>");
            xmlBuf.append(xmlGenObj.closeOutputFile(serviceName));
        }
        catch(Exception e) {}
        return xmlBuf.toString();
    }

    /**
     * Sends one reply object per request and flushes it at once; exceptions are swallowed, so the
     * caller is never told that a write failed.
     */
    private void writeXML(String xml) {
        try {
            jout.writeObject(xml);
            jout.flush();
        }
        catch(Exception e) {}
    }

    /**
     * Matches names without regard to case and records the choice in fields that run reads next:
     * NGOCloseConnection sets closeConnectionType, and the other two set methodId. Any other name
     * returns false and changes nothing.
     */
    private boolean isTransactionFreeCall(String ServiceName) {
        if(ServiceName.equalsIgnoreCase("NGOCloseConnection")) {
            closeConnectionType = 'G';
            return true;
        }
        else if(ServiceName.equalsIgnoreCase("NGOGetListOfCabinets")) {
            methodId = 1;
            return true;
        }
        else if(ServiceName.equalsIgnoreCase("NGOGetServerDateTime")) {
            methodId = 2;
            return true;
        }
        return false;
    }
}
