package com.garlevel.omni.jts.ws.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Forwards a fixed JSON body to the encryptDataJSON REST service and relays the reply text to the
 * caller; the incoming request body is not read.
 */
public class EncryptDataServlet extends HttpServlet {
	 @Override
	    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	        // Build a fixed JSON payload
	        JSONObject jsonPayload = new JSONObject();
	        JSONObject ngoEncryptBDO = new JSONObject();
	        ngoEncryptBDO.put("plantext", "hello");
	        jsonPayload.put("NGOEncryptBDO", ngoEncryptBDO);

	        String jsonString = jsonPayload.toString();

	        // URL to which the JSON data will be posted: the servlet's init parameter RestURL, else
	        // the service's own address
	        String targetUrl = getInitParameter("RestURL");
	        if (targetUrl == null)
	            targetUrl = "https://rest-host.example/OmniDocsRestWS/rest/services/encryptDataJSON";

	        // URL object
	        URL url = new URL(targetUrl);

	        // Open a connection to the URL
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        try {

	        // Set the request method to POST
	        connection.setRequestMethod("POST");

	        // Set headers for JSON payload
	        connection.setRequestProperty("Content-Type", "application/json");
	        connection.setRequestProperty("Accept", "application/json");

	        // Enable output (send JSON data)
	        connection.setDoOutput(true);

	        // Write JSON data to the output stream
	        try (OutputStream os = connection.getOutputStream()) {
	            // Encode explicitly as UTF-8 so the bytes sent don't depend on the platform
	            // default charset.
	            byte[] input = jsonString.getBytes(StandardCharsets.UTF_8);
	            os.write(input, 0, input.length);
	        }

	        // Get the response code
	        int responseCode = connection.getResponseCode();

	        // Read the response from the server
	        StringBuilder responseContent = new StringBuilder();
	        // Only status 200 is read. Any other code, including other 2xx codes, yields the fixed
	        // message below, and the server's body is not relayed.
	        if (responseCode == HttpURLConnection.HTTP_OK) {  // 200 OK
	            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
	                String inputLine;
	                // readLine strips line terminators, so a multi-line reply arrives as one
	                // joined line.
	                while ((inputLine = in.readLine()) != null) {
	                    responseContent.append(inputLine);
	                }
	            }
	        } else {
	            response.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
	            responseContent.append(new JSONObject().put("error", "Error: Unable to get a valid response from the server.").toString());
	        }

	        // Send response back to the client
	        response.setContentType("application/json");
	        response.setCharacterEncoding("UTF-8");
	        // Closing the writer commits the response, so headers must be set before this point.
	        try (PrintWriter out = response.getWriter()) {
	            out.print(responseContent.toString());
	            out.flush();
	        }

	        } finally {
	        // Disconnect the connection
	        connection.disconnect();
	        }
	    }
}
