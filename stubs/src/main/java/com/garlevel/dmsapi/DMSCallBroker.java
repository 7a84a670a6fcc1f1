// Stand-in for the maker's DMS client library (dmsapi), which no registry serves: sends one request
// to the transaction server over its framed socket (4-byte big-endian length, then the XML).
package com.garlevel.dmsapi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class DMSCallBroker {
    public static String execute(String xml, String ip, int port, String encoding, int timeout, boolean secure) throws Exception {
        try (Socket s = new Socket(ip, port)) {
            s.setSoTimeout(timeout * 1000);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] req = xml.getBytes(encoding);
            out.writeInt(req.length);
            out.write(req);
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            return new String(reply, encoding);
        }
    }
}
