/*
 * A PrintStream writing log lines to a numbered file, base name plus "_" index ".log", with size
 * and file count read from ServerProperty. Each constructor opens its file with autoflush, then
 * advances nfile to the next index, wrapping to 1 at the configured count.
 */
package com.garlevel.omni.jts.srvr;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class NGOErrorLog extends PrintStream
{
    private  PrintStream out = null ;
    private String name;
    private int cur_size =0;
    
    private long max_size=5120L;
    private int max_nos=2;
    private int nfile=1;
    private String CurrentFileName;
    
    public NGOErrorLog(String fname) throws FileNotFoundException 
    {
        super(new FileOutputStream(fname + "_"+ 1 +".log"), true);
        CurrentFileName = fname + "_"+ 1 +".log";
        max_size = ServerProperty.getReference().getLogSize();
        out = this;
        this.name = fname;
        
        // With nfile at 1 and a log count of 2, nfile becomes 2; a count of 1 or less keeps it at
        // 1.
        if(nfile >= ServerProperty.getReference().getLogCount())
            nfile = 1;
        else
            nfile++;
            
        cur_size =0;
	System.out.println("Creating Error file::"+fname);
    }
    
    public NGOErrorLog(String fname, int nfile) throws FileNotFoundException
    {
        super(new FileOutputStream(fname + "_"+ nfile +".log"), true);
        this.nfile = nfile;	
        CurrentFileName = fname + "_"+ nfile +".log";
        max_size = ServerProperty.getReference().getLogSize();
        out = this;
        this.name = fname;
        
        if(this.nfile >= ServerProperty.getReference().getLogCount()) this.nfile = 1;
        else this.nfile++;
            
        cur_size =0;	
    }
    /**
     * nfile already points past the open file, so the index is read from the open file name.
     */
    public int getCurrentFileIndex(){	
    	// For name "err" and file "err_3.log", skipping "err_" and dropping ".log" leaves "3".
    	return Integer.parseInt(CurrentFileName.substring(name.length() + 1, CurrentFileName.length() - 4));	
    }
   
    public void println(String tstr) 
    {
        
        if (tstr != null) 
	{ 
      	      // A null string is dropped silently, writing nothing.
      	      out.print(tstr);
    	      out.println();
    	      out.flush();
        }
    }
    
    public void println(char[] tstr) 
    {
        
	// Counts characters, not bytes; a null array throws here before anything is written.
	cur_size += tstr.length;
      	out.print(tstr);
        out.println();
        out.flush();
    }
    
    public String getFileName()	{	
	return CurrentFileName;	
    }
    
}
