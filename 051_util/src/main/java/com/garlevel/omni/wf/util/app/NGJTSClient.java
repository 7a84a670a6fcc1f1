/*
 * Opens a TCP connection to a JTS host and port when constructed, and wraps the socket's streams
 * in NGInputStream and NGOutputStream. XML strings then travel over the connection as objects.
 * makeCall writes one request and then blocks until it reads one response. write, read and
 * makeCall are synchronized on the instance, and the lock is reentrant, so makeCall keeps the lock
 * for the whole request and response. close releases the streams and then the socket, and finalize
 * calls close again when the object is collected.
 */
package com.garlevel.omni.wf.util.app;

import com.garlevel.omni.wf.util.iostream.NGInputStream;
import com.garlevel.omni.wf.util.iostream.NGOutputStream;

import java.io.IOException;
import java.net.Socket;

public class NGJTSClient {
    private String jtsIP = null;
    private int jtsPort = 0;
    private Socket clientSocket = null;
    private NGInputStream inputStream = null;
    private NGOutputStream outputStream = null;

    public NGJTSClient(String jtsIp, String jtsPort) {
        this.jtsIP = jtsIp;
        // A null port becomes 0. A port that is not a number makes parseInt throw
        // NumberFormatException out of the constructor, before any connection is tried.
        this.jtsPort = jtsPort != null ? Integer.parseInt(jtsPort) : 0;

        // The client connects only when both the host and the port strings are given; otherwise
        // all three connection fields stay null.
        if (jtsIP != null &&jtsPort !=null) {
            try {
                createClientSocket();
            } catch (IOException exp) {
                exp.printStackTrace();
                System.out.println(" [NGJTSClient] NGJTSClient() IOException in createClientSocket() ");
                // This releases whatever was opened before the failure. The object still exists,
                // but its streams stay null, so write() then does nothing and read() throws.
                close();
            }
        } else {
            System.out.println(" [NGJTSClient] NGJTSClient() cannot create NGJTSClient object , jts ip or port is null");
        }
    }

    public void createClientSocket() throws IOException {
        // The Socket constructor connects at once, blocking until the connection is made or
        // throwing IOException, including UnknownHostException for a host name that cannot be
        // resolved.
        clientSocket = new java.net.Socket(jtsIP, jtsPort);
        if (clientSocket != null) {
            createPSStream();
        } else {
            System.out.println(" [NGJTSClient] createClientSocket() clientSocket is null");
            throw new java.io.IOException("clientSocket is null");
        }
    }

    public void createPSStream() throws IOException {
        if (clientSocket != null) {
            inputStream = new NGInputStream(clientSocket.getInputStream());
            outputStream = new NGOutputStream(clientSocket.getOutputStream());
        }
    }

    public synchronized void write(String xml)
            throws java.io.IOException {
        // With no connection this returns without sending anything, unlike read, which throws.
        if (outputStream != null) {
            outputStream.writeObject(xml);
        }
    }

    /**
     * Returns its argument unchanged; every string written or read passes through here.
     */
    public String getFormattedString(String string) {
        return string;
    }

    /* Sends the request xml and waits for the response xml */
    public synchronized String makeCall(String xml)
            throws java.io.IOException {
        write(getFormattedString(xml));
        return getFormattedString(read());
    }

    public synchronized String read()
            throws java.io.IOException {
        String xml = "";
        // When the connection was never made or has been closed, the error names the target host
        // and port.
        if (inputStream == null) {
            throw new IOException("not connected to JTS server " + jtsIP + ":" + jtsPort);
        }
        // readObject blocks until the server sends the next object.
        xml = getFormattedString(inputStream.readObject());
        return getFormattedString(xml);
    }

    /**
     * Each resource is closed inside its own try, so a failure on one still lets the rest close. A
     * field is set to null only after its close succeeds, so calling close a second time skips
     * whatever is already released.
     */
    public void close() {
        System.out.println("[NGJTS] close() invoked !!!! ");
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException exp) {
            System.out.println(" [NGJTSClient] NGJTSClient() IOException in closing InputStream: " + exp);
        }

        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException exp) {
            System.out.println(" [NGJTSClient] NGJTSClient() IOException in closing OutputStream: " + exp);
        }

        try {
            if (clientSocket != null) {
                clientSocket.close();
                clientSocket = null;
            }
        } catch (IOException exp) {
            System.out.println(" [NGJTSClient] NGJTSClient() IOException in closing client socket: " + exp);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }
}
