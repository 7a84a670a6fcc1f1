package com.garlevel.omni.wf.util.log;

import com.garlevel.omni.wf.util.app.res.NGResourceBundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * This class defines the behavior of a serializable Dynamic Log
 */
public class ConsoleLog extends PrintStream implements Serializable
{   private PrintStream out =null;
    private String name;    
    private long cur_size = 0;   //current size
    /**
     * LOGFILESIZE is in megabytes, so 5 gives 5 * 1024 * 1024 = 5242880. The product is computed
     * as an int, so values of 2048 or more overflow.
     */
    private long logSize = (Integer.parseInt(NGResourceBundle.getInternationalizedString("LOGFILESIZE", "wfgeneral"))) * 1024*1024;;  //max size of a file
    private int logCount = Integer.parseInt(NGResourceBundle.getInternationalizedString("NOOFLOGFILE", "wfgeneral"));   // no of backup files
    private int nfile = 1;     //file counter
    boolean flag = false;
    boolean bappend = true;
    /** 
     * ConsoleLog constructor. Continues writing into the first existing log file
     * of fileName that is still below the log size.
     * @exception FileNotFoundException if desired file cannot be created or opened for appending.
     */
    public ConsoleLog(String fileName) throws FileNotFoundException{
        // The super stream always appends to _1.log, so a stream exists even when the scan below
        // picks another file.
        super(new FileOutputStream(fileName + "_" + 1 + ".log",true),true);
        
           File fileobj = new File(fileName + "_" + 1 + ".log");
           // Walks consecutive existing files from _1 and stops at the first missing one. Each
           // file below the size limit replaces the previous choice, so the last such file wins
           // and writing resumes there with its current length.
           for(int i=1;i<=logCount+1;i++)             
           {               
               if(fileobj.exists()&&(fileobj.length()<logSize))			
               {                    
                   FileOutputStream fout  = new FileOutputStream(fileName + "_" + i + ".log",true);                   									                    
                   out = new PrintStream(fout,true);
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
           // If no file is below the limit, writes go to _1.log through this stream, counted from
           // 0.
           if(!flag)			
           {                
               out=this;                
               name = fileName;
               cur_size = 0;
           }
       
    }
    
    /**
     * ConsoleLog constructor .
     * @param fileName is name of the log to be generated
     * @param nFile is index of log to be generated for e.g. fileName_1.log
     * @exception FileNotFoundException if desired file cannot be created or opened for appending.
     */
    public ConsoleLog(String fileName,int nFile) throws FileNotFoundException{
        // nfile stays 1 here, so the first rotation moves to _2 whatever nFile was.
        super(new FileOutputStream(fileName + "_" + nFile + ".log",true),true);
        out = this;
        name = fileName;
        cur_size = 0;
    }
    
    /**
     * println method prints the String send as parameter.
     * @param x String
     */
    public synchronized void println(String x) 
    {

		if(x!=null){   
               cur_size = cur_size + x.length();
               if(cur_size>logSize){                  
                    out.close();                    
                    try{                       
                        int i = 1;                        
                        // Rotation wraps after logCount. With logCount 3 the order is 1, 2, 3, 1.
                        // bappend is never changed in this class, so a reused file is appended to,
                        // not truncated.
                        if(nfile >= logCount)
                            nfile=i;
                        else							
                            nfile=nfile + 1;                          
                        if(bappend)							
                            out = new PrintStream(new FileOutputStream(name + "_" + nfile + ".log",true),true);    
                        else                        
                            out = new PrintStream(new FileOutputStream(name + "_" + nfile + ".log"),true);                         
                        // The extra 1 counts the line terminator that println adds.
                        cur_size =  x.length() + 1;                        
                    }
                    catch (FileNotFoundException fexp){}                                                
               }                
               out.print(x); 
               out.println();
               out.flush();              
             }	
    }
    
    /**
     * println method prints the String send as parameter.
     * @param c char[]
     */
    public void println(char[] c) 
    {
               cur_size += c.length;  				
               if(cur_size>logSize){                  
                    out.close();                    
                    try{                        
                        int i = 1;
                        if(nfile >= logCount)                        
                            nfile=i;
                        else                        
                            nfile=nfile + 1;                        
                        if(bappend)                        
                            out = new PrintStream(new FileOutputStream(name + "_" + nfile + ".log",true),true);    
                        else                        
                            out = new PrintStream(new FileOutputStream(name + "_" + nfile + ".log"),true);                        
                        cur_size =  c.length;                        
                    }
                    catch (FileNotFoundException fexp){}                                                
               }                
               out.print(c); 
               out.println();
               out.flush();
    }
    
    /**
     * private internal method , not for client use.
     * @exception IOException if writing fails
     */
    private void writeObject(ObjectOutputStream oos) throws IOException 
    {
        oos.defaultWriteObject();
    }
    
    /**
     * private internal method , not for client use.
     * @exception ClassNotFoundException if a serialized class cannot be found.
     * @exception IOException if reading fails.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
    }
    
    /**
     * getLogSize method gives the Log Size
     * @return long
     */
    public long getLogSize()
    {
        return logSize;
    }
    
    /**
     * getLogCount method gives the no of Log files
     * @return int
     */
    public int getLogCount()
    {
        return logCount;
    }    
    
    /**
     * setLogCount method sets the no of Log files
     */
    public void setLogCount(int logCount)
    {
        this.logCount = logCount;
    }
    
    /**
     * setLogSize method sets the size of Log files
     */
    public void setLogSize(long logSize)
    {
        this.logSize = logSize;
    }
    
}
