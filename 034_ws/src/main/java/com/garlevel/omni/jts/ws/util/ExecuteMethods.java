/*
 * Sends HTTP POST requests through HttpURLConnection and reports each outcome as a two-element
 * String array. Index 0 is "0" on success and "-1" or a server-given code on failure; index 1
 * holds reply text, a message or a download note. executeXML posts a text body and returns the
 * reply text. The executeMultiPart overloads upload a local file plus a text part as
 * multipart/form-data. The executeStreamXML overloads post a text body, copy the binary reply into
 * a file or a caller's stream, and fill a caller's map from the reply headers. The "Encrypt"
 * header carries param, and the parsed flags decide whether the file or reply passes through
 * GenerativeToken with OAuthModal's private key.
 */
package com.garlevel.omni.jts.ws.util;

import com.garlevel.commonlogger.NGLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.Map;

/**
 * Has no fields, so calls share no state; each call opens its own connection and streams.
 */
public class ExecuteMethods {
	/**
	 * Returns {"0", reply text} on HTTP 200 and {"-1", message} otherwise. A contentType of "xml"
	 * in any letter case selects application/xml for both Accept and Content-Type; any other value
	 * selects JSON. A null strUrl, inputXml or contentType throws inside the try, so it comes back
	 * as a "-1" status rather than as an exception.
	 */
	public static String[] executeXML(String inputXml, String strUrl, String param, String contentType)throws IOException {
		String[] status = new String[2];
		status[0] = "-1";
		status[1] = "";

		InputStream inputStream = null;
		OutputStream outputStream = null;
		HttpURLConnection connection = null;

		try {
			NGLogger.writeApiConsoleLog("","RestClient","[executeXML] inputXml:: " + inputXml);
			URL url = new URL(strUrl);
			byte[] requestBody = null;
			connection = (HttpURLConnection) url.openConnection();
			// Waits up to 20 seconds to connect and 100 seconds between reads of the reply; a
			// timeout raises an exception that the catch turns into a "-1" status.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(100000);
			connection.setDoOutput(true);
			connection.setUseCaches(true);
			connection.setRequestMethod("POST");
			if(contentType.equalsIgnoreCase("xml")) {
				connection.setRequestProperty("Accept", "application/xml");
				connection.setRequestProperty("Content-Type", "application/xml");
			} else {
				connection.setRequestProperty("Accept", "application/json");
				connection.setRequestProperty("Content-Type", "application/json");
			}
			connection.setRequestProperty("Encrypt", param);
			
			// The body must be fully written before the reply is read, because HttpURLConnection
			// refuses getOutputStream once the input side has been opened.
			outputStream = connection.getOutputStream();
			requestBody = inputXml.getBytes("UTF-8");
			outputStream.write(requestBody);
			outputStream.flush();
			outputStream.close();
			
			// Asking for the header fields makes the connection send the request and read the
			// reply status and headers, so the request actually goes out here.
			NGLogger.writeApiConsoleLog("","RestClient","[executeXML] connection headerFields " + connection.getHeaderFields());
			if (connection.getResponseCode() == 200) {
				inputStream = connection.getInputStream();
				// convertStreamToString drops line breaks, so a two-line reply comes back as one
				// joined line.
				String result = convertStreamToString(inputStream);
				inputStream.close();
				outputStream.flush();
				outputStream.close();
				status[0] = "0";
				status[1] = result;
			} else {
				NGLogger.writeApiConsoleLog("","RestClient","[executeXML] Response Code:: " + connection.getResponseCode());
				status[0] = "-1";
				// Non-200 replies keep no body text; only the HTTP code goes into the message. For
				// example, a 500 reply gives "...Code: 500".
				status[1] = "Some error occurred. Kindly contact administrator. Code: "
						+ connection.getResponseCode();
			}
		} catch (Exception e) {
			NGLogger.writeApiConsoleLog("","RestClient","[executeXML]  Error occurred::" + e.getMessage());
			status[0] = "-1";
			// This text still passes through the entity unescaping below before it is returned.
			status[1] = "[executeXML]  Error occurred::" + e.getMessage();
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
		// Unescaping runs on every outcome, error messages included, in a single pass. Because
		// &amp; is handled after &gt; and &lt;, "&amp;gt;" becomes "&gt;", not ">". "a &lt; b"
		// becomes "a < b".
		status[1] = status[1].replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&").replace("&quot;", "\"").replace("&apos;", "'");
		NGLogger.writeApiConsoleLog("","RestClient","[executeXML] Result ::" + status[1]);

		return status;
	}

	/**
	 * Uploads the file at filepath as part "file", followed by inputXML as part
	 * "NGOISAddDocumentBDO". Returns {"0", reply text} on HTTP 200 and {"-1", message} otherwise.
	 * When param parses as true (case-insensitive "true"), the file bytes are first wrapped by
	 * GenerativeToken.encrypt, and the same param goes out in the Encrypt header. On an exception,
	 * index 1 holds the exception's message, which can be null.
	 */
	public static String[] executeMultiPart(String inputXML, String strUrl, String filepath, String param, String contentType) throws ParseException, IOException {
		String[] status = new String[2];
		status[0] = "-1";
		status[1] = "";

		FileInputStream fileInputStream = null;
		int maxBufferSize = 1024 * 1024;
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		InputStream inputStream = null;
		String twoHyphens = "--";
		// The boundary marks part edges and must not occur inside the file or text content.
		// Building it from the current time gives bodies built in different milliseconds different
		// boundaries.
		String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
		String lineEnd = "\r\n";
		File file = null;
		String[] pathSegments;
		int lastSegment;
		InputStream encryptedInputStream = null;

		try {
			// The file name sent is the text after the last "/". For example,
			// "/data/in/report.pdf" gives "report.pdf", while a path with no "/" is sent whole.
			pathSegments = filepath.split("/");
			lastSegment = pathSegments.length - 1;
			file = new File(filepath);
			// The file is opened before any connection is made, so a missing file fails with
			// FileNotFoundException and no request is sent.
			fileInputStream = new FileInputStream(file);

			if (Boolean.parseBoolean(param)) {
				// When encrypting, the copy below reads only from the returned stream. The file
				// stream stays open until the finally block closes both streams.
				encryptedInputStream = GenerativeToken.encrypt(fileInputStream, OAuthModal.getPrivateKey());
			}

			URL url = new URL(strUrl);

			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] InputURL:: " + strUrl);
			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] inputXML:: " + inputXML);
			// No connect or read timeouts are set on this connection, so the platform defaults
			// apply.
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Encrypt", param);
			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] Encrypt:: " + param);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// DataOutputStream.writeBytes writes only the low eight bits of each char. Boundary
			// lines, part headers and inputXML therefore go out one byte per char, unlike the
			// UTF-8 body in executeXML.
			outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] FileName:: " + pathSegments[lastSegment]);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""+ pathSegments[lastSegment] + "\"" + lineEnd);
			outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
			outputStream.writeBytes(lineEnd);
			

			// Copies the upload in chunks of min(available(), 1 MiB) bytes; for example, a 300 KiB
			// source gives a first chunk of up to 300 KiB. The loop ends at the first read that
			// returns zero or less, so it relies on available() staying positive while data
			// remains.
			if (Boolean.parseBoolean(param)) {
				int bytesAvailable = encryptedInputStream.available();
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = encryptedInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bytesRead);
					bytesAvailable = encryptedInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = encryptedInputStream.read(buffer, 0, bufferSize);
				}
			} else {
				int bytesAvailable = fileInputStream.available();
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bytesRead);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
			}

			// The CRLF ends the file part's content, and the next boundary line opens the text
			// part.
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);

			outputStream.writeBytes("Content-Disposition: form-data; name=\"NGOISAddDocumentBDO\"" + lineEnd);
			if (contentType.equalsIgnoreCase("xml")) {
				outputStream.writeBytes("Content-Type: application/xml" + lineEnd);
			} else {
				outputStream.writeBytes("Content-Type: application/json" + lineEnd);
			}
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(inputXML);
			outputStream.writeBytes(lineEnd);
			// The closing boundary carries a trailing "--", which marks the end of the whole
			// multipart body.
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			// As in executeXML, reading the header fields here sends the written body and waits
			// for the reply.
			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] connection headerFields " + connection.getHeaderFields());
			if (connection.getResponseCode() == 200) {
				inputStream = connection.getInputStream();
				String result = convertStreamToString(inputStream);
				NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] Result:: " + result);
				inputStream.close();
				outputStream.flush();
				outputStream.close();
				status[0] = "0";
				status[1] = result;
			} else {
				NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] Response Code:: " + connection.getResponseCode());
				status[0] = "-1";
				status[1] = "Some error occurred. Kindly contact administrator. Code: "+ connection.getResponseCode();
				NGLogger.writeApiConsoleLog("","RestClient","Some error occurred. Kindly contact administrator. Code: "+ connection.getResponseCode());
			}
		} catch (Exception e) {
			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] Multipart Form Upload Error");
			e.printStackTrace();
			status[0] = "-1";
			// Unlike executeXML, this message gets no prefix and no entity unescaping.
			status[1] = e.getMessage();
		} finally {
			if (encryptedInputStream != null) {
				encryptedInputStream.close();
			}
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		return status;
	}

	/**
	 * Performs the same upload as the five-argument overload and adds a WopiRequest header
	 * carrying wopiRequestParam. The file is encrypted only when param parses as true and
	 * wopiRequestParam does not. For example, param "true" with wopiRequestParam "true" sends raw
	 * bytes while the Encrypt header still says "true". Param "true" with wopiRequestParam "false"
	 * or null sends encrypted bytes.
	 */
	public static String[] executeMultiPart(String inputXML, String strUrl, String filepath, String param, String wopiRequestParam, String contentType) throws ParseException, IOException {
		String[] status = new String[2];
		status[0] = "-1";
		status[1] = "";

		FileInputStream fileInputStream = null;
		int maxBufferSize = 1024 * 1024;
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		InputStream inputStream = null;
		String twoHyphens = "--";
		String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
		String lineEnd = "\r\n";
		File file = null;
		String[] pathSegments;
		int lastSegment;
		InputStream encryptedInputStream = null;
		boolean toBeEncrypted = false;

		try {
			// Boolean.parseBoolean returns false for null, so a null wopiRequestParam counts as
			// not a WOPI request.
			toBeEncrypted = !Boolean.parseBoolean(wopiRequestParam) && Boolean.parseBoolean(param);
			NGLogger.writeApiConsoleLog("","RestClient","To be encrypted:: " + wopiRequestParam);
			pathSegments = filepath.split("/");
			lastSegment = pathSegments.length - 1;
			file = new File(filepath);
			fileInputStream = new FileInputStream(file);

			if (toBeEncrypted) {
				encryptedInputStream = GenerativeToken.encrypt(fileInputStream, OAuthModal.getPrivateKey());
			}

			URL url = new URL(strUrl);

			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] InputURL:: " + strUrl);
			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] InputXML:: " + inputXML);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Encrypt", param);
			connection.setRequestProperty("WopiRequest", wopiRequestParam);
			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] Encrypt:: " + param);
			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] wopiRequestParam:: " + wopiRequestParam);

			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] FileName:: " + pathSegments[lastSegment]);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""+ pathSegments[lastSegment] + "\"" + lineEnd);
			outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
			outputStream.writeBytes(lineEnd);

			// Uses the same chunked copy as the other overload, reading from the encrypted stream
			// only when toBeEncrypted is set.
			if (toBeEncrypted) {
				int bytesAvailable = encryptedInputStream.available();
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = encryptedInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bytesRead);
					bytesAvailable = encryptedInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = encryptedInputStream.read(buffer, 0, bufferSize);
				}
			} else {
				int bytesAvailable = fileInputStream.available();
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bytesRead);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
			}

			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);

			outputStream.writeBytes("Content-Disposition: form-data; name=\"NGOISAddDocumentBDO\"" + lineEnd);
			if (contentType.equalsIgnoreCase("xml")) {
				outputStream.writeBytes("Content-Type: application/xml" + lineEnd);
			} else {
				outputStream.writeBytes("Content-Type: application/json" + lineEnd);
			}
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(inputXML);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] connection headerFields " + connection.getHeaderFields());
			if (connection.getResponseCode() == 200) {
				inputStream = connection.getInputStream();
				String result = convertStreamToString(inputStream);
				NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] Result:: " + result);
				inputStream.close();
				outputStream.flush();
				outputStream.close();
				status[0] = "0";
				status[1] = result;
			} else {
				NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] Response Code:: " + connection.getResponseCode());
				status[0] = "-1";
				status[1] = "Some error occurred. Kindly contact administrator. Code: "+ connection.getResponseCode();
				NGLogger.writeApiConsoleLog("","RestClient","Some error occurred. Kindly contact administrator. Code: "+ connection.getResponseCode());
			}
		} catch (Exception e) {
			NGLogger.writeApiConsoleLog("","RestClient","[executeMultiPart] Multipart Form Upload Error");
			e.printStackTrace();
			status[0] = "-1";
			status[1] = e.getMessage();
		} finally {
			if (encryptedInputStream != null) {
				encryptedInputStream.close();
			}
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		return status;
	}

	/**
	 * Posts inputXml as UTF-8. When the reply is HTTP 200 with a StatusCode header of "0", it
	 * writes the reply body to filePath and returns {"0", "Downloaded successfully"}. StatusCode
	 * and Message, plus the document headers on success, are put into headerMap, so the caller
	 * must pass a map that accepts put. Other StatusCode values on 200 or 400 are returned as
	 * {StatusCode, Message}, and other HTTP codes give "-1".
	 */
	public static String[] executeStreamXML(String inputXml, String strUrl, String param, String filePath, Map<String, String> headerMap, String contentType) throws IOException {
		String[] status = new String[2];
		status[0] = "-1";
		status[1] = "";
		OutputStream os = null;
		String statusCode = "";
		String message = "";
		InputStream inputStream = null;
		byte[] requestBody = null;
		try {
			URL url = new URL(strUrl);
			NGLogger.writeApiConsoleLog("","RestClient","[executeStreamXML] InputURL:: " + strUrl);
			NGLogger.writeApiConsoleLog("","RestClient","[executeStreamXML] InputXML:: " + inputXml);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(100000);
			connection.setDoOutput(true);
			connection.setUseCaches(true);
			connection.setRequestMethod("POST");
			// Unlike executeXML, no Accept header is sent here; only Content-Type follows
			// contentType.
			if(contentType.equalsIgnoreCase("xml")) {
				connection.setRequestProperty("Content-Type", "application/xml");
			} else {
				connection.setRequestProperty("Content-Type", "application/json");
			}
			connection.setRequestProperty("Encrypt", param);
			
			OutputStream outputStream = connection.getOutputStream();
			requestBody = inputXml.getBytes("UTF-8");
			outputStream.write(requestBody);
			outputStream.flush();
			outputStream.close();
			
			NGLogger.writeApiConsoleLog("","RestClient","[executeStreamXML] " + connection.getHeaderFields());
			NGLogger.writeApiConsoleLog("","RestClient","[executeStreamXML] HTTP ResponseCode:: " + connection.getResponseCode());
			if (connection.getResponseCode() == 200) {
				statusCode = connection.getHeaderField("StatusCode");
				message = connection.getHeaderField("Message");

				// A 200 reply without a StatusCode header leaves statusCode null. The equals call
				// then throws, and the catch returns a "-1" status with nothing put into
				// headerMap.
				if (statusCode.equals("0")) {
					headerMap.put("StatusCode", statusCode);
					headerMap.put("Message", message);
					// getHeaderField returns null for an absent header, so a missing document
					// header is stored as a null value.
					headerMap.put("DocumentName", connection.getHeaderField("DocumentName"));
					headerMap.put("CreatedByAppName", connection.getHeaderField("CreatedByAppName"));
					headerMap.put("Content-Disposition", connection.getHeaderField("Content-Disposition"));
					headerMap.put("DocumentType", connection.getHeaderField("DocumentType"));
					headerMap.put("DocumentSize", connection.getHeaderField("DocumentSize"));

					// The target file is created or truncated only on this success path. If the
					// copy fails midway, the partial file stays and the catch returns "-1".
					os = new FileOutputStream(filePath);
					// The same param that set the Encrypt header decides whether the reply body is
					// decrypted.
					if (Boolean.parseBoolean(param)) {

						inputStream = GenerativeToken.decrypt(connection.getInputStream(), OAuthModal.getPrivateKey());

						byte[] buffer = new byte[4096];
						int bytesRead;

						// Copies until read returns -1, so unlike the upload loops, a zero-byte
						// read does not end the copy.
						while ((bytesRead = inputStream.read(buffer)) != -1) {
							os.write(buffer, 0, bytesRead);
						}
					} else {
						byte[] buff = new byte[1024];
						int count = 0;
						inputStream = connection.getInputStream();
						while ((count = inputStream.read(buff, 0, buff.length)) != -1) {
							os.write(buff, 0, count);
						}
					}
					status[0] = "0";
					status[1] = "Downloaded successfully";
				} else {
					headerMap.put("StatusCode", statusCode);
					headerMap.put("Message", message);
					// The server's own code is returned in index 0, so callers can see values
					// other than "0" and "-1".
					status[0] = statusCode;
					status[1] = message;
				}
			} else if (connection.getResponseCode() == 400) {
				if (connection.getHeaderField("StatusCode") != null) {
					statusCode = connection.getHeaderField("StatusCode");
					message = connection.getHeaderField("Message");
					headerMap.put("StatusCode", statusCode);
					headerMap.put("Message", message);
					status[0] = statusCode;
					status[1] = message;
				} else {
					status[0] = "-1";
					status[1] = "Some error occurred.";
				}
			} else {
				NGLogger.writeErrorLog("","RestClient","[executeStreamXML] Response Code:: " + connection.getResponseCode());
				status[0] = "-1";
				status[1] = "Some error occurred. Kindly contact administrator. Code: "
						+ connection.getResponseCode();
			}
		} catch (Exception e) {
			NGLogger.writeErrorLog("","RestClient","[executeStreamXML]  Error occurred::" + e.getMessage());
			e.printStackTrace();
			status[0] = "-1";
			status[1] = "[executeXML]  Error occurred::" + e.getMessage();
		} finally {
			// Both streams are closed on every outcome, and a failing close throws IOException out
			// of the method.
			if (inputStream != null) {
				inputStream.close();
			}
			if (os != null) {
				os.close();
			}
		}
		return status;
	}

	/**
	 * Performs the same exchange as the file-path overload, but writes the reply body to the
	 * caller's stream os. The finally block closes os on every outcome whenever it is not null, so
	 * the caller cannot write to it after the call. On any outcome other than StatusCode "0",
	 * nothing is written to os before it is closed.
	 */
	public static String[] executeStreamXML(String inputXml, String strUrl, String param, OutputStream os, Map<String, String> headerMap, String contentType) throws IOException {
		String[] status = new String[2];
		status[0] = "-1";
		status[1] = "";
		String statusCode = "";
		String message = "";
		InputStream inputStream = null;
		byte[] requestBody = null;
		try {
			URL url = new URL(strUrl);
			NGLogger.writeApiConsoleLog("","RestClient","[executeStreamXML] InputURL:: " + strUrl);
			NGLogger.writeApiConsoleLog("","RestClient","[executeStreamXML] InputXML:: " + inputXml);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(100000);
			connection.setDoOutput(true);
			connection.setUseCaches(true);
			connection.setRequestMethod("POST");
			if(contentType.equalsIgnoreCase("xml")) {
				connection.setRequestProperty("Content-Type", "application/xml");
			} else {
				connection.setRequestProperty("Content-Type", "application/json");
			}
			NGLogger.writeApiConsoleLog("","RestClient","executeStreamXML outputStream:: Value of EncryptParam:: " + param);
			connection.setRequestProperty("Encrypt", param);
			
			OutputStream outputStream = connection.getOutputStream();
			requestBody = inputXml.getBytes("UTF-8");
			outputStream.write(requestBody);
			outputStream.flush();
			outputStream.close();
			
			NGLogger.writeApiConsoleLog("","RestClient","[executeStreamXML] headers:: " + connection.getHeaderFields());
			NGLogger.writeApiConsoleLog("","RestClient","[executeStreamXML] Code:: " + connection.getResponseCode());
			if (connection.getResponseCode() == 200) {
				statusCode = connection.getHeaderField("StatusCode");
				message = connection.getHeaderField("Message");

				if (statusCode.equals("0")) {
					headerMap.put("StatusCode", statusCode);
					headerMap.put("Message", message);
					headerMap.put("DocumentName", connection.getHeaderField("DocumentName"));
					headerMap.put("CreatedByAppName", connection.getHeaderField("CreatedByAppName"));
					headerMap.put("Content-Disposition", connection.getHeaderField("Content-Disposition"));
					headerMap.put("DocumentType", connection.getHeaderField("DocumentType"));
					headerMap.put("DocumentSize", connection.getHeaderField("DocumentSize"));
					
					if (Boolean.parseBoolean(param)) {
						NGLogger.writeApiConsoleLog("","RestClient","[executeStreamXML] Inside decryption logic ");
						inputStream = GenerativeToken.decrypt(connection.getInputStream(), OAuthModal.getPrivateKey());

						byte[] buffer = new byte[4096];
						int bytesRead;

						while ((bytesRead = inputStream.read(buffer)) != -1) {
							os.write(buffer, 0, bytesRead);
						}
					} else {
						byte[] buff = new byte[1024];
						int count = 0;
						inputStream = connection.getInputStream();
						while ((count = inputStream.read(buff, 0, buff.length)) != -1) {
							os.write(buff, 0, count);
						}
					}
					status[0] = "0";
					status[1] = "Downloaded successfully";
				} else {
					headerMap.put("StatusCode", statusCode);
					headerMap.put("Message", message);
					status[0] = statusCode;
					status[1] = message;
				}
			} else if (connection.getResponseCode() == 400) {
				if (connection.getHeaderField("StatusCode") != null) {
					statusCode = connection.getHeaderField("StatusCode");
					message = connection.getHeaderField("Message");
					headerMap.put("StatusCode", statusCode);
					headerMap.put("Message", message);
					status[0] = statusCode;
					status[1] = message;
				} else {
					status[0] = "-1";
					status[1] = "Some error occurred.";
				}
			} else {
				NGLogger.writeApiConsoleLog("","RestClient","[executeStreamXML]Response Code:: " + connection.getResponseCode());
				status[0] = "-1";
				status[1] = "Some error occurred. Kindly contact administrator. Code: "
						+ connection.getResponseCode();
			}
		} catch (Exception e) {
			// Unlike the file-path overload, no stack trace is printed here; only the message is
			// logged.
			NGLogger.writeErrorLog("","RestClient","[executeStreamXML]  Error occurred::" + e.getMessage());
			status[0] = "-1";
			status[1] = "[executeXML]  Error occurred::" + e.getMessage();
		} finally {
			if (os != null) {
				os.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}

		return status;
	}

	/**
	 * Reads the stream line by line using the platform default charset and joins the lines with no
	 * separator, so "a\r\nb\n" becomes "ab". A read error is printed and the text read so far is
	 * returned, so a partial reply looks like a full one. The given stream is closed here, so a
	 * caller's later close acts on an already closed stream.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
