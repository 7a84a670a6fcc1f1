/*
 * Writes log text to a rotating set of files named name_1.log, name_2.log and so on, each capped
 * at logSize. The cap comes from LOGFILESIZE in megabytes and the number of files in the cycle
 * from NOOFLOGFILE. The constructor resumes an existing file that is still under the cap. Each
 * write adds the text's character count to cur_size, and when that passes logSize the current
 * writer is closed and the next index opened, wrapping back to 1 after logCount. bappend decides
 * whether a reopened file is appended to or truncated.
 */
package com.garlevel.omni.wf.util.log;

import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.res.NGResourceBundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

/**
 * This class defines the behavior of a dynamic log written through a Java
 * PrintWriter. It defines Log size and counts of logs too. After reaching
 * the log size one new log is generated and no of logs will be according to no
 * of log files count.
 */
public class LogFile
{
    private String name;    
    private long cur_size = 0;   //current size
    /**
     * Converts the configured megabytes to a size limit, e.g. LOGFILESIZE 5 gives 5 * 1024 * 1024
     * = 5242880.
     */
    private long logSize = (Integer.parseInt(NGResourceBundle.getInternationalizedString("LOGFILESIZE", "wfgeneral"))) * 1024*1024;;  //max size of a file
    private int logCount = Integer.parseInt(NGResourceBundle.getInternationalizedString("NOOFLOGFILE", "wfgeneral"));   // no of backup files
    private int nfile = 1;     //file counter
    private PrintWriter file = null;
    boolean flag = false;
    /**
     * When false, every later rotation truncates the file it opens instead of appending.
     */
    boolean bappend = true;

    /** Creates a new instance of LogFile */
    public LogFile(String fileName) throws IOException 
    {
       file = new PrintWriter(new FileWriter(fileName + "_" + nfile + ".log", true), true);
       File fileobj = new File(fileName + "_" + 1 + ".log");
       // Walks consecutive existing files from _1 upward, at most logCount + 1 of them, and
       // selects each one below logSize, so the highest such index wins; with _1 full, _2 small
       // and _3 absent it resumes _2 at _2's current length.
       for(int i=1;i<=logCount+1;i++)             
       {               
           if(fileobj.exists()&&(fileobj.length()<logSize))			
           {                    
               file = new PrintWriter(new FileWriter(fileName + "_" + i + ".log", true), true);
               name = fileName;
               cur_size = fileobj.length();      
               nfile=i;                    
               flag = true;                    
           }				                
           File fileobj1=new File(fileName + "_" + (i+1) + ".log");                                 
           if(!fileobj1.exists())                           
               break;
           else				                    
               fileobj=fileobj1;                     
           fileobj1=null;		
       }	
       fileobj=null;
       // If the resumed file is the last in the cycle, e.g. _3 with logCount 3, the next rotation
       // wraps to _1, and the files opened from then on are truncated rather than appended.
       if(nfile==logCount)
       {
           bappend = false;
       }
       // No resumable file was found, so the writer on _1 opened above stays in use and counting
       // starts at zero.
       if(!flag)			
       {                
           name = fileName;
           cur_size = 0;
       }
       
    }
    /**
     * Opens the given index directly but leaves nfile at 1, so the first rotation moves to _2
     * whatever nFile was.
     */
    public LogFile(String fileName,int nFile) throws IOException 
    {
       file = new PrintWriter(new FileWriter(fileName + "_" + nFile + ".log", true), true);
       name = fileName;
       cur_size = 0;
    }
    public synchronized void write(String x) 
    {
        if(x!=null)
        {   
            // The size is tracked in characters of the string, not in bytes written to disk.
            cur_size = cur_size + x.length();  				              
            try
            {
                if(cur_size>logSize)
                {                  
                    file.close();                    
                    int i = 1;                                               
                    // Advances the index cyclically; with logCount 3 the files go 1, 2, 3, 1.
                    if(nfile >= logCount)
                        nfile=i;
                    else							
                        nfile=nfile + 1;                          
                    if(bappend)
                        file = new PrintWriter(new FileWriter(name + "_" + nfile + ".log", true), true);
                    else                        
                        file = new PrintWriter(new FileWriter(name + "_" + nfile + ".log"), true);                         
                    // The new file's count starts with this string's length plus one.
                    cur_size =  x.length() + 1; 
                }                
                file.write(x);
                file.flush();
            }
            catch (IOException ex)
            {
                // Open or write failures are reported through WFSUtil.printErr instead of reaching
                // the caller.
                WFSUtil.printErr("",ex);
            }
        }	
    }
    public void write(char[] c) 
    {
        cur_size += c.length;  				
        try
        {
            if(cur_size>logSize)
            {                  
                file.close();
                int i = 1;
                if(nfile >= logCount)
                    nfile=i;
                else
                    nfile=nfile + 1;
                if(bappend)
                    file = new PrintWriter(new FileWriter(name + "_" + nfile + ".log", true), true);    
                else
                    file = new PrintWriter(new FileWriter(name + "_" + nfile + ".log"), true);
                cur_size =  c.length;
            }
           file.write(c);
           file.flush();
        }
        catch (IOException ex)
        {
            WFSUtil.printErr("",ex);
        }
    }
    /**
     * Prints the text without a line separator; the separator comes only from the no-argument
     * println, which does not add to cur_size.
     */
    public synchronized void println(String x) 
    {
        if(x!=null)
        {   
            cur_size = cur_size + x.length();  				              
            if(cur_size>logSize)
            {                  
                file.close();
                int i = 1;
                if(nfile >= logCount)
                    nfile=i;
                else							
                    nfile=nfile + 1;
                // A failure to open the next file is swallowed here without any report.
                try
                {
					if(bappend)
						file = new PrintWriter(new FileWriter(name + "_" + nfile + ".log", true), true);
					else
						file = new PrintWriter(new FileWriter(name + "_" + nfile + ".log"), true);
                }
                catch (IOException ex)
                {
                }
                cur_size =  x.length() + 1;
            }
            file.print(x);
            file.flush();
        }
    }

    public synchronized void println() 
    {
        file.println();
    }

    public void println(char[] c) 
    {
        cur_size += c.length;  				
        if(cur_size>logSize)
        {                  
            file.close();                    
            int i = 1;
            if(nfile >= logCount)
                nfile=i;
            else
                nfile=nfile + 1;
            try
            {
				if(bappend)
					file = new PrintWriter(new FileWriter(name + "_" + nfile + ".log", true), true);
				else
					file = new PrintWriter(new FileWriter(name + "_" + nfile + ".log"), true);
            }
            catch (IOException ex)
            {
                WFSUtil.printErr("",ex);
            }
            cur_size =  c.length;
        }
        file.print(c);
        file.flush();
    }

    /**
    * private internal method , not for client use.
    */
    private void writeObject(ObjectOutputStream oos) throws IOException 
    {
        oos.defaultWriteObject();
    }
    
    /**
    * private internal method , not for client use.
    */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException 
    {
        ois.defaultReadObject();
    }
    
    /**
    * getLogCount method returns the count of Logs to be maintained
    */
    public int getLogCount() 
    {
        return logCount;
    }
    
    /**
    * getLogSize method returns the maximum size of a log file
    */
    public long getLogSize() 
    {
        return logSize;
    }
    
    /*
     * setLogCount method sets the count of Logs to be maintained
     */
    public void setLogCount(int logCount)
    {
        // Changes only the wrap point of later rotations; files already written are not touched.
        this.logCount = logCount;
    }
    
    /**
    * setLogSize method sets the maximum size of a log file
    */
    public void setLogSize(long logSize)
    {
        // The new limit takes effect at the next size comparison inside a write or println call.
        this.logSize = logSize;
    } 
}
