/*
 * Plain loopback stand-in for the SharePoint web service (a host that can't be had). It answers
 * the SOAP calls of 045/046 (SOAPAction http://tempuri.org/<call>) from a folder: each document
 * library is a sub-folder, folders and documents are files under it, named by a GUID it hands
 * out (kept in guids.properties). Replies carry <call>Result with the escaped result XML
 * (<Status>, <Output>). Credentials are not checked. Calls it does not serve answer Status 1.
 * Start: java standin.sharepoint.SharePointStandIn <port> <folder>; the service URL is
 * http://127.0.0.1:<port>/Service1.asmx
 */
package standin.sharepoint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SharePointStandIn
{
	private final Path root;
	private final Properties guids = new Properties();

	public SharePointStandIn(Path root) throws IOException
	{
		this.root = Files.createDirectories(root);
		if (Files.exists(root.resolve("guids.properties")))
			try (Reader r = Files.newBufferedReader(root.resolve("guids.properties"))) { guids.load(r); }
	}

	public static HttpServer start(int port, Path root) throws IOException
	{
		SharePointStandIn sp = new SharePointStandIn(root);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Every path and HTTP method reaches the handler, not only /Service1.asmx, so a request
		// sent to a wrong service path still gets a SOAP reply.
		http.createContext("/", sp::handle);
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer http = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("SharePoint stand-in on http://127.0.0.1:" + http.getAddress().getPort() + "/Service1.asmx");
	}

	private static String field(String req, String name)
	{
		Matcher m = Pattern.compile("<tem:" + name + ">([^<]*)</tem:" + name + ">").matcher(req);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
	}

	private synchronized void handle(HttpExchange x) throws IOException
	{
		String action = String.valueOf(x.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		String call = action.substring(action.lastIndexOf('/') + 1);
		String req = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String result;
		try {
			result = "<Status>0</Status><Output>" + serve(call, req) + "</Output>";
		} catch (Exception e) {
			result = "<Status>1</Status><Error>" + e.getMessage() + "</Error>";
		}
		byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + call
				+ "Response xmlns=\"http://tempuri.org/\"><" + call + "Result>"
				+ result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + call + "Result></" + call
				+ "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		x.sendResponseHeaders(200, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	/** The folder a GUID names, or the library itself for an empty GUID. */
	private Path folder(String list, String guid) throws IOException
	{
		if (guid.isEmpty()) return root.resolve(list);
		String rel = guids.getProperty(guid);
		if (rel == null) throw new IOException("No item with GUID " + guid);
		return root.resolve(rel);
	}

	private String add(Path item) throws IOException
	{
		String guid = UUID.randomUUID().toString();
		guids.setProperty(guid, root.relativize(item).toString());
		try (Writer w = Files.newBufferedWriter(root.resolve("guids.properties"))) { guids.store(w, null); }
		return guid;
	}

	private String serve(String call, String req) throws Exception
	{
		String list = field(req, "ListName");
		switch (call) {
		case "IsDocLibExists":
			return Files.isDirectory(root.resolve(list)) ? "Y" : "N";
		case "CreateFolder": {
			Path f = folder(list, field(req, "FolderGuid")).resolve(field(req, "FolderName"));
			if (Files.exists(f)) throw new IOException("Folder exists");
			return add(Files.createDirectories(f));
		}
		case "AddDocument": {
			Path f = folder(list, field(req, "FolderGuid"));
			Files.createDirectories(f);
			String hex = field(req, "DocumentContent");
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			return add(Files.write(f.resolve(field(req, "DocumentName") + "." + field(req, "DocumentType")), data));
		}
		case "GetDocument": {
			StringBuilder hex = new StringBuilder();
			for (byte b : Files.readAllBytes(folder(list, field(req, "DocumentGuid")))) hex.append(String.format("%02X", b));
			return hex.toString();
		}
		case "GetDocumentList": {
			StringBuilder out = new StringBuilder();
			try (DirectoryStream<Path> d = Files.newDirectoryStream(folder(list, field(req, "FolderGuid")))) {
				for (Path p : d) {
					String id = "";
					for (String g : guids.stringPropertyNames()) if (root.resolve(guids.getProperty(g)).equals(p)) id = g;
					out.append("<Document><Name>").append(p.getFileName()).append("</Name><ID>").append(id).append("</ID></Document>");
				}
			}
			return out.toString();
		}
		default:
			throw new IOException(call + " is not served by the SharePoint stand-in");
		}
	}
}
