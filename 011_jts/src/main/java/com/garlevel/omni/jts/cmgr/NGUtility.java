package com.garlevel.omni.jts.cmgr;

import com.garlevel.omni.jts.excp.JTSException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Stack;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

public class NGUtility 
{
	public NGUtility()
	{
	}
	/**
	 * Splits s into chunks of at most i characters, joined by the separator character. With a
	 * delimiter s1, breaks come only after a delimiter, and each chunk keeps its trailing
	 * delimiter. Without s1, "abcdefg" with i=3 gives abc, def and g.
	 */
	public static String getList(String s, int i, String s1)
	{
		StringBuffer stringbuffer = new StringBuffer();
		int j = s.length();
		int k = 0;
		int l = i;
		if(s1 != null && !s1.equals(""))
		{
			StringBuffer stringbuffer1 = new StringBuffer();
			for(String s2 = new String(); j >= 0;)
			{
				int i1 = s.indexOf(s1, k);
				if(i1 == -1)
				{
					if(stringbuffer1.length() > 0 && k < s.length() && stringbuffer1.length() + s.length() - k > i)
						stringbuffer1.append("\267");
					stringbuffer1.append(s.substring(k));
					stringbuffer.append(stringbuffer1);
					break;
				}
				// The chunk ends one character past the match, so the delimiter is taken as one
				// character long.
				String s3 = s.substring(k, i1 + 1);
				if(stringbuffer1.length() > 0 && s3.length() + stringbuffer1.length() > i)
				{
					stringbuffer1.append("\267");
					stringbuffer.append(stringbuffer1);
					stringbuffer1 = new StringBuffer(s3);
				} else
				{
					stringbuffer1.append(s3);
				}
				j -= i1 - k + 1;
				k = i1 + 1;
			}

		} else
		{
			for(; j > i; l += i)
			{
				stringbuffer.append(s.substring(k, l));
				stringbuffer.append("\267");
				j -= i;
				k = l;
			}

			stringbuffer.append(s.substring(k));
		}
		return stringbuffer.toString();
	}

	/**
	 * Text after a match resumes at i + 1, so s1 is treated as one character. The next search
	 * starts after the inserted s2, so its own characters are not matched again.
	 */
	public static String replace(String s, String s1, String s2) throws JTSException
	{
		Object obj = null;
		try
		{
			for(int i = s.indexOf(s1); i != -1; i = s.indexOf(s1, i + s2.length()))
			{
				StringBuffer stringbuffer = new StringBuffer(s.substring(0, i));
				stringbuffer.append(s2);
				stringbuffer.append(s.substring(i + 1));
				s = stringbuffer.toString();
			}

			return s;
		}
		catch(Exception e)
		{
			throw new JTSException(1,e.getMessage());
		}
	}

	public static String convertToSQLString(String s) throws JTSException
	{
		if(s == null || s.equals(""))
			return "";
		// Order matters. "[" goes first so brackets added later are not escaped again. Literal "_"
		// and "%" are escaped before "?" and "*" become those wildcards, so "a_b*" becomes
		// "a[_]b%".
		s = replace(s, "[", "[[]");
		s = replace(s, "_", "[_]");
		s = replace(s, "%", "[%]");
		s = replace(s, "?", "_");
		s = replace(s, "*", "%");
		return s;
	}

	/**
	 * Base64 through MimeUtility, using the platform default charset. Any failure returns "".
	 */
	public static String encode(String s)
	{
		try
		{
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			OutputStream outputstream = MimeUtility.encode(bytearrayoutputstream, "base64");
			byte abyte0[] = s.getBytes();
			int i = abyte0.length;
			outputstream.write(abyte0, 0, i);
			outputstream.flush();
			outputstream.close();
			String s1 = bytearrayoutputstream.toString();
			bytearrayoutputstream.close();
			return s1;
		}
		catch(MessagingException e)
		{
			return "";
		}
		catch(Exception e)
		{
			return "";
		}
	}

	/**
	 * Any failure returns "" instead of throwing.
	 */
	public static String decode(String s)
	{
		try
		{
			int i = s.length();
			byte abyte0[] = new byte[i];
			byte abyte1[] = s.getBytes();
			BufferedInputStream bufferedinputstream = new BufferedInputStream(new ByteArrayInputStream(abyte1, 0, i));
			InputStream inputstream = MimeUtility.decode(bufferedinputstream, "base64");
			StringBuffer stringbuffer = new StringBuffer();
			int j;
			for(int k = 0; (j = inputstream.read(abyte1, k, i)) != -1; i -= j)
			{
				stringbuffer.append(new String(abyte1, k, j));
				k += j;
			}

			inputstream.close();
			bufferedinputstream.close();
			return stringbuffer.toString();
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public static void generateLog(String source, String str)
	{
		try
		{
			File file = new File(source);
			// "rw" creates the file when absent. Seeking to its length appends rather than
			// overwrites.
			RandomAccessFile randomaccessfile = new RandomAccessFile(file, "rw");
			
			randomaccessfile.seek(randomaccessfile.length());
			randomaccessfile.write(str.getBytes());
			randomaccessfile.close();
		}catch(IOException ie)
		{
			System.out.println("Log File Error");
		}
		
	}

	/**
	 * Divides out factors from 2 to 59 and appends one character pair per factor. j-- retries the
	 * same divisor, so repeated factors each get a pair. 12 yields pairs for 2, 2 and 3; factors
	 * above 59 produce nothing.
	 */
	private String GetEncodedStr(int i)
	{
		Stack stack = new Stack();
		StringBuffer stringbuffer = new StringBuffer();
		if(i > 1)
		{
			int j = 2;
			for(; j <= 59; j++)
			{
				if(i % j == 0)
				{
					i /= j;
					stack.push(new Integer(j));
					j--;
					String s = GetAsciiValue(stack);
					stringbuffer.append(s);
				}
			}

		}
		Object obj1 = null;
		return stringbuffer.toString();
	}

	private String GetRemainder(int i, int j)
	{
		StringBuffer stringbuffer = new StringBuffer();
		String s = new String();
		Stack stack = new Stack();
		int l = 0;
		int k = i % 53;
		int i1 = 0;
		for(l = 2; l <= 59; l++)
			if(k % l == 0 && i1 < 5)
			{
				k /= l;
				stack.push(new Integer(l));
				stringbuffer.append(GetAsciiValue(stack));
				i1++;
				l--;
			}

		int j1 = stack.size();
		// At most five factors are taken, and the rest is padded with value-1 pairs up to five. A
		// 1 leaves the product in Validate unchanged. No padding happens when no factor was found,
		// because j1 then stays 5.
		if(j1 != 5)
			j1 = 5 - j1;
		for(; j1 > 0 && j1 != 5; j1--)
		{
			stack.push(new Integer(1));
			String s1 = GetAsciiValue(stack);
			stringbuffer.append(s1);
		}

		s = null;
		String s2 = stringbuffer.toString().trim() + GetEncodedStr(j).trim();
		return s2;
	}

	/**
	 * Only the last element of the stack decides the pair. compareChar accepts a pair only when
	 * both characters carry the same offset value.
	 */
	private String GetAsciiValue(Stack stack)
	{
		char c = '\0';
		char c1 = '\0';
		 for(Enumeration enumeration = stack.elements(); enumeration.hasMoreElements();)
		{
			int i = ((Integer)enumeration.nextElement()).intValue();
			c = (char)(192 + i);
			c1 = (char)(176 + i);
		}

		return String.valueOf(c) + String.valueOf(c1);
	}

	/**
	 * Returns -1 when shorter than two characters and -2 for odd length; otherwise the product of
	 * the pair values. Any mismatched pair makes the result 0.
	 */
	private int GetIntFromString(String s)
	{
		int i = s.length();
		int l = 1;
		int j = 1;
		int k = 0;
		if(i < 2)
			return -1;
		if(i % 2 != 0)
			return -2;
		for(int i1 = 0; i1 < i / 2; i1++)
		{
			char c = s.charAt(k);
			char c1 = s.charAt(k + 1);
			k += 2;
			j = compareChar(c, c1);
			l *= j;
		}

		return l;
	}

	private int compareChar(char c, char c1)
	{
		int i = c - 192;
		if(i == c1 - 176)
			return i;
		else
			return 0;
	}

	/**
	 * The first ten characters are skipped, and the rest follows the same return rules as
	 * GetIntFromString.
	 */
	public int Validate(String s)
	{
		int i = s.length();
		int l = 1;
		int j = 1;
		int k = 0;
		if(i < 11)
			return -1;
		String s1 = s.substring(10, i);
		int i1 = s1.length();
		if(i1 % 2 != 0)
			return -2;
		for(int j1 = 0; j1 < i1 / 2; j1++)
		{
			char c = s1.charAt(k);
			char c1 = s1.charAt(k + 1);
			k += 2;
			j = compareChar(c, c1);
			l *= j;
		}

		return l;
	}

	/**
	 * Returns 1 only when s equals GetRemainder(i, j); null or a mismatch gives 0.
	 */
	public int CompareString(int i, int j, String s)
	{
		int k = 0;
		if(s != null)
		{
			String s1 = GetRemainder(i, j);
			if(s1.equals(s))
				k = 1;
		}
		return k;
	}

	
}
