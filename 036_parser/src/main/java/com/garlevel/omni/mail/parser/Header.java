/*
 * Copies a MIME message's headers into a name-to-value HashMap and runs lookups over such a map.
 * getHeaders builds the map from the message given to the constructor. getHeaderValue and
 * getHeaderList take a map as an argument, so they work on any map built earlier. A constructor
 * argument that is not a MimeMessage fails with ClassCastException.
 */
package com.garlevel.omni.mail.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

public class Header {
	private MimeMessage mMsg;
	private InternetHeaders iHeaders;

	public Header(Object mail) {
		mMsg = (MimeMessage) mail;
	}

	public HashMap getHeaders() throws MessagingException,
			IOException {
		Enumeration en = null;
		HashMap hm = new HashMap();
		en = this.mMsg.getAllHeaders();
		String name = "";
		String value = "";
		while (en.hasMoreElements()) {
			javax.mail.Header header = (javax.mail.Header) en.nextElement();
			// A name that occurs more than once, such as several Received lines, keeps only the
			// value put last.
			hm.put(header.getName(), header.getValue());
		}
		return hm;
	}

	public String getHeaderValue(String name, HashMap htMailHeader) {
		String value = "";
		Iterator itr = htMailHeader.keySet().iterator();
		while (itr.hasNext()) {
			String headerName = String.valueOf(itr.next());
			// Matching ignores case and scans every key; a name that is absent gives the empty
			// string.
			if (headerName.equalsIgnoreCase(name)) {
				value = String.valueOf(htMailHeader.get(headerName));
				break;
			}
		}
		return value;
	}

	public ArrayList getHeaderList(HashMap hm) {
		ArrayList list = new ArrayList();
		Iterator itr = hm.keySet().iterator();
		while (itr.hasNext()) {
			list.add(String.valueOf(itr.next()));
		}
		return list;
	}
}
