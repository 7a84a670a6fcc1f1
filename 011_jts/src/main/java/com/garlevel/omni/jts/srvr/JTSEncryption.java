/*
 * Turns integers into strings of character pairs made from their small factors, and reads such
 * strings back into a product. GetEncodedStr and GetRemainder divide out factors 2 through 59, and
 * for each factor p found, GetAsciiValue appends the chars 192+p and 176+p. GetRemainder works on
 * num mod 53, pads to five pairs with 1 and then appends the encoding of orignum. GetIntFromString
 * and Validate multiply the values of such pairs, and CompareString checks a supplied string
 * against a freshly built one.
 */
package com.garlevel.omni.jts.srvr;

import java.util.Enumeration;
import java.util.Stack;

public class JTSEncryption {
	
	public String GetEncodedStr(int num){
		Stack primestack = new Stack();
		String strEnc = new String();
	
		// Example: 12 gives pairs for 2, 2 and 3. The loop-- retries a divisor until it no longer
		// divides. A prime factor above 59 adds nothing, so 61 gives an empty string. A num of 1
		// or less is encoded as a single pair for itself.
		if(num > 1){	
	        for(int loop=2;loop<=59;loop++){	
	        	if(num%loop == 0){
	        		num = num/loop;
					primestack.push(new Integer(loop));
	        		strEnc = strEnc + GetAsciiValue(primestack);
					// try the same divisor again on the next pass
					loop--;
	        	}	        	
	        }        
		}else{			
			primestack.push(new Integer(num));
			strEnc = strEnc + GetAsciiValue(primestack);		
		}
				
		return strEnc;
	}
	
	/**
	 * Each stack element is visited, but only the last one enumerated, the one just pushed, sets
	 * the result; 2 gives chars 194 and 178.
	 */
	private String GetAsciiValue(Stack primestack){
		int charvalue1,charvalue2;
		char ch = '\0';
		char ch1 = '\0';
		
		Enumeration e = primestack.elements();		
		while(e.hasMoreElements()){

			int prime = ((Integer)e.nextElement()).intValue();
			charvalue1 = 192 + prime; 
			charvalue2 = 176 + prime;
			ch = (char)charvalue1;
			ch1 = (char)charvalue2;
			
			
		}
		return String.valueOf(ch)+String.valueOf(ch1);
		
	}
	
	public String GetRemainder(int num,int orignum){
		String primeStr = new String();
		String result = new String();
		String primeStr1 = new String();
		String strEnc = new String();
		
		Stack primestack = new Stack();
			
		// Only num mod 53 is factored, and at most five factors are taken. For example, 59 becomes
		// 6, giving pairs for 2 and 3.
		num = num%53;
		
		int i = 0;
		
		for(int loop=2;loop<=59;loop++){
        	if((num%loop == 0) && (i<5)){
        		num = num/loop;
				primestack.push(new Integer(loop));
        		result = result + GetAsciiValue(primestack);
        		i++;
        		loop--;
        	}	        	
        } 
        
        // Continuing the example, two factors make m 5-2=3, so three pairs for 1 (chars 193 and
        // 177) are appended.
        int m = primestack.size();
        
        if(m!=5){	
        	m = (5-m);
        }
        
        // pad with 1s so that five factor pairs are present
        while((m>0) && (m != 5)){
        	primestack.push(new Integer(1));
    		result = result + GetAsciiValue(primestack);
    		m--;
        	
        }
        
        // The orignum encoding follows the five remainder pairs. Those pairs take 10 chars, the
        // same length as the prefix Validate skips.
        strEnc = GetEncodedStr(orignum);       
		
		primeStr = result.trim();
		primeStr1 = strEnc.trim();
		result = primeStr+primeStr1;
		
		return result;
	}
	
	/**
	 * Returns -1 below 2 chars and -2 for an odd length. Otherwise it multiplies pair values:
	 * chars 194,178,195,179 give 2*3=6.
	 */
	public int GetIntFromString(String str){
		int x = str.length();
		int charcount = 0;
		int prime = 1;
		int j = 1;
		if(x<2){
			return -1;
		}else if(x%2 != 0){
			return -2;
		}else{
			for(int k =0; k<(x/2);k++){
				char first = str.charAt(charcount);
				char second = str.charAt(charcount + 1);
				charcount = charcount + 2;				
				prime = prime * compareChar(first,second);				
			}		
		}	
		return prime;
	}
	
	/**
	 * A pair counts only if both chars give the same value once 192 and 176 are taken off, so one
	 * mismatched pair makes the whole product 0.
	 */
	private int compareChar(char first,char second){
		char temp1 = first;
		char temp2 = second;		
		int firstValue = (int)temp1 - 192;
		int secondValue = (int)temp2 - 176;
		if(firstValue == secondValue)
			return firstValue;
		return 0;		
	}
	
	public int Validate(String newstr){
		
		int x = newstr.length();
		int charcount = 0;
		int prime = 1;
		int j = 1;
		
		// Fewer than 11 chars gives -1. The first 10 chars are dropped and the rest is decoded as
		// in GetIntFromString, with -2 for an odd remainder.
		if(x < 11){
			return -1;
		}
		
		newstr = newstr.substring(10,x);
		x = newstr.length();
				
		if(x%2 != 0){
			return -2;
		}else{
			for(int k =0; k<(x/2);k++){
				char first = newstr.charAt(charcount);
				char second = newstr.charAt(charcount + 1);
				charcount = charcount + 2;				
				prime = prime * compareChar(first,second);				
			}				
		}
			
		return prime;		
	}
	
	public int CompareString(int num1,int num2,String newstr){
		// For the MS874 and WINDOWS-1256 charsets no comparison is made and 1 is returned.
		if( DatabaseTransactionServer.charSet.equalsIgnoreCase("MS874") ||
			DatabaseTransactionServer.charSet.equalsIgnoreCase("WINDOWS-1256") ){
			return 1;
		}
		// Returns 1 only on an exact match with the string rebuilt from num1 and num2; a null
		// newstr gives 0.
		String variablestr = GetRemainder(num1,num2);
		if(newstr != null){
			if(variablestr.equals(newstr)){
				return 1;
			}else{
				return 0;
			}
		}
		return 0;
	}	
	
}
