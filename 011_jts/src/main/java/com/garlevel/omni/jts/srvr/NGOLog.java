/*
 * A PrintStream that writes lines to name_1.log. Once the running character count passes the
 * configured log size, it switches to the next numbered file, cycling through as many files as
 * ServerProperty's log count.
 */
package com.garlevel.omni.jts.srvr;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class NGOLog extends PrintStream {
	private PrintStream out = null;
	private String name;

	private int cur_size = 0;
	private long max_size = 1024 * 1024;
	private int max_nos = 2;
	private int nfile = 1;

	public NGOLog(String name_s) throws FileNotFoundException {
		super(new FileOutputStream(new StringBuffer().append(name_s).append("_").append(1).append(".log").toString()), true);
		max_size = ServerProperty.getReference().getLogSize();
		out = this;
		this.name = name_s;

		// nfile names the file for the next rotation. With a log count of 3, rotations go to _2,
		// then _3, then _1 again, which FileOutputStream truncates.
		if (nfile >= (ServerProperty.getReference().getLogCount())) {
			nfile = 1;
		} else {
			nfile++;
		}

		cur_size = 0;
	}
	
	public void println(String s) {
		// Null strings are ignored entirely.
		if(s != null) {
			cur_size += s.length();
		
			// The limit is read from ServerProperty on every call. If the next file cannot be
			// opened, writing stays on the current stream and the next call tries again.
			if (cur_size > ServerProperty.getReference().getLogSize()) {
				try {
					PrintStream next = new PrintStream(new FileOutputStream(new StringBuffer().append(name).append("_").append(nfile).append(".log").toString()), true);
					out.close();
					out = next;
					
					if (nfile >= (ServerProperty.getReference().getLogCount()))
						nfile = 1;
					else
						nfile++;
					cur_size = s.length() + 1;
				} 
				catch (FileNotFoundException e) {
				}
			}

			out.print(s);
			out.println();
			out.flush();
		}
	}

	public void println(char[] c)
	{
		cur_size += c.length;
		
		if (cur_size > ServerProperty.getReference().getLogSize())
		{
			try
			{
				PrintStream next = new PrintStream(new FileOutputStream(new StringBuffer().append(name).append("_").append(nfile).append(".log").toString()), true);
				out.close();
				out = next;
				
				if (nfile >= (ServerProperty.getReference().getLogCount()))
					nfile = 1;
				else
					nfile++;
				
				cur_size = c.length;
			}
			catch (FileNotFoundException e)
			{
			}
		}

		out.print(c);
		out.println();
		out.flush();
	}
}
