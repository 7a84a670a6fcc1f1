/*
 * Rotating PrintStream like NGOLog, except it writes only when out_log was set at construction.
 * Lines go to name_1.log first; past the configured log size in characters they go to the next
 * numbered file, wrapping after the log count.
 */
package com.garlevel.omni.jts.srvr;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class OutLog extends PrintStream
{
	private PrintStream out=null;
	private String name;
	
	private int cur_size=0;
	private long max_size=1024*1024;
	private boolean out_log=false;
	private int max_nos=2;
	private int nfile=1;
	
	public OutLog(String name_s,boolean out_log_b) throws FileNotFoundException
	{
		super(new FileOutputStream(new StringBuffer().append(name_s).append("_").append(1).append(".log").toString()),true);
		max_size = ServerProperty.getReference().getLogSize();
		out = this;
		this.name = name_s;
		cur_size=0;
		// With a log count of 1, nfile stays 1, so every rotation reopens and truncates
		// name_1.log.
		if(nfile >= (ServerProperty.getReference().getLogCount()))
			nfile = 1;
		else
			nfile++;
		out_log = out_log_b;
	}
	
	public void println(String s)
	{
		if(out_log == true)
		{
			if(s != null)
			{
				cur_size += s.length();
				if(cur_size > ServerProperty.getReference().getLogSize())
				{
					try
					{
						// The new stream is opened before the old one is flushed and closed; if
						// opening fails, the current stream is kept.
						PrintStream next=new PrintStream(new FileOutputStream(new StringBuffer().append(name).append("_").append(nfile).append(".log").toString()),true);
						out.flush();
						out.close();
						out=next;
						
						if (nfile >= (ServerProperty.getReference().getLogCount()))
							nfile = 1;
						else
							nfile++;
						
						// Reset to this line's length plus one for its newline. With limit 100 and
						// count 95, a 10-character line rotates and leaves 11.
						cur_size = s.length() + 1;
					}
					catch(FileNotFoundException e)
					{
					}
				}
			
				out.print(s);
				out.println();
			}
			
			out.flush();
		}
	}

	public void println(char[] c)
	{
		if(out_log == true)
		{
			cur_size += c.length;
			if(cur_size > ServerProperty.getReference().getLogSize())
			{
				try
				{
					PrintStream next=new PrintStream(new FileOutputStream(new StringBuffer().append(name).append("_").append(nfile).append(".log").toString()),true);
					out.flush();
					out.close();
					out=next;
					
					if (nfile >= (ServerProperty.getReference().getLogCount()))
						nfile = 1;
					else
						nfile++;
					
					cur_size=c.length;
				}
				catch(FileNotFoundException e)
				{
				}
			}
		
			out.print(c);
			out.println();
		}
		
		// This flush runs even when logging is off.
		out.flush();
	}
}
