/*
 * Plain loopback stand-in for the WDGC wrapper, the host that runs the maker's native Windows
 * template library (WDGC.dll) and can't be had. 044's WFGenerateResponse reaches it when
 * ngutilityconfig sets WDGCWrapperIP/WDGCWrapperPort: one serialized HashMap a connection
 * (filePath, argList "&<tag>&value@type...", pdbFlag), answered by one byte. It fills the tags of
 * the Word 97 template in place through POI; with pdbFlag it also writes the filled text as
 * <name>.pdf through iText. Answers 0, or 2 when the document can't be read or written.
 * Start: java standin.wdgc.WDGCWrapperStandIn <port>
 */
package standin.wdgc;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.poi.hwpf.HWPFDocument;

public final class WDGCWrapperStandIn
{
	public static void main(String[] args) throws IOException
	{
		ServerSocket ss = start(Integer.parseInt(args[0]));
		System.out.println("WDGC wrapper stand-in on 127.0.0.1:" + ss.getLocalPort());
	}

	public static ServerSocket start(int port) throws IOException
	{
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!ss.isClosed())
				try (Socket s = ss.accept()) {
					Map<?, ?> map = (Map<?, ?>) new ObjectInputStream(s.getInputStream()).readObject();
					int rc = fill((String) map.get("filePath"), (String) map.get("argList"), Boolean.TRUE.equals(map.get("pdbFlag")));
					System.out.println("WDGC " + map.get("filePath") + " -> " + rc);
					s.getOutputStream().write(rc);
				} catch (Exception e) {
					if (!ss.isClosed()) e.printStackTrace();
				}
		}, "WDGC stand-in");
		t.start();
		return ss;
	}

	static int fill(String file, String args, boolean pdf)
	{
		try {
			HWPFDocument doc;
			try (InputStream in = new FileInputStream(file)) { doc = new HWPFDocument(in); }
			Matcher m = Pattern.compile("&<(.*?)>&(.*?)@\\d+", Pattern.DOTALL).matcher(args);
			while (m.find())
				doc.getRange().replaceText("&<" + m.group(1) + ">&", m.group(2));
			try (OutputStream out = new FileOutputStream(file)) { doc.write(out); }
			if (pdf) {
				Document d = new Document();
				PdfWriter.getInstance(d, new FileOutputStream(file.replaceFirst("\\.[^.\\\\/]*$", "") + ".pdf"));
				d.open();
				d.add(new Paragraph(doc.getRange().text()));
				d.close();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
	}
}
