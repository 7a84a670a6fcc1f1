/*
 * Collects static text helpers and an instance-side pair code. The static methods split text into
 * separator-joined chunks, replace single characters, rewrite * and ? wildcards into % and _ with
 * bracket escapes, base64 encode and decode through JavaMail's MimeUtility, and append text to a
 * file. The instance methods turn integers into runs of two-character pairs, one pair per prime
 * factor up to 59, through GetRemainder and GetEncodedStr. Validate and CompareString read those
 * runs back or rebuild them to check a string.
 */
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
	 * Splits text into chunks of at most maxLength characters, joined by the separator character.
	 * With a delimiter, breaks come only after a delimiter, and each chunk keeps its trailing
	 * delimiter. Without one, "abcdefg" with maxLength=3 gives abc, def and g.
	 */
	public static String getList(String text, int maxLength, String delimiter)
	{
		StringBuffer stringbuffer = new StringBuffer();
		int remaining = text.length();
		int start = 0;
		int end = maxLength;
		// In the delimiter branch, "ab,cd,ef" with "," and maxLength 4 gives the pieces "ab," and
		// "cd,". Since 3+3 exceeds 4, "ab," is flushed with the separator. The tail "ef" then
		// joins "cd," after another separator, since 3+2 also exceeds 4. A single piece longer
		// than maxLength is kept whole when the current chunk is empty.
		if(delimiter != null && !delimiter.equals(""))
		{
			StringBuffer currentChunk = new StringBuffer();
			for(String s2 = new String(); remaining >= 0;)
			{
				int delimiterIndex = text.indexOf(delimiter, start);
				if(delimiterIndex == -1)
				{
					// The separator is added only when the chunk plus the rest of the text would
					// pass maxLength; otherwise the tail is merged into the current chunk.
					if(currentChunk.length() > 0 && start < text.length() && currentChunk.length() + text.length() - start > maxLength)
						currentChunk.append("\267");
					currentChunk.append(text.substring(start));
					stringbuffer.append(currentChunk);
					break;
				}
				// The piece ends one character past the match, so the delimiter is taken as one
				// character long.
				String piece = text.substring(start, delimiterIndex + 1);
				if(currentChunk.length() > 0 && piece.length() + currentChunk.length() > maxLength)
				{
					currentChunk.append("\267");
					stringbuffer.append(currentChunk);
					currentChunk = new StringBuffer(piece);
				} else
				{
					currentChunk.append(piece);
				}
				remaining -= delimiterIndex - start + 1;
				start = delimiterIndex + 1;
			}

		} else
		{
			// Text of exactly maxLength characters gets no separator, because the loop needs
			// remaining > maxLength.
			for(; remaining > maxLength; end += maxLength)
			{
				stringbuffer.append(text.substring(start, end));
				stringbuffer.append("\267");
				remaining -= maxLength;
				start = end;
			}

			stringbuffer.append(text.substring(start));
		}
		return stringbuffer.toString();
	}

	/**
	 * Text after a match resumes at i + 1, so target is treated as one character. The next search
	 * starts after the inserted replacement, so its own characters are not matched again.
	 */
	public static String replace(String text, String target, String replacement) throws JTSException
	{
		Object obj = null;
		try
		{
			for(int i = text.indexOf(target); i != -1; i = text.indexOf(target, i + replacement.length()))
			{
				StringBuffer stringbuffer = new StringBuffer(text.substring(0, i));
				stringbuffer.append(replacement);
				stringbuffer.append(text.substring(i + 1));
				text = stringbuffer.toString();
			}

			return text;
		}
		catch(Exception e)
		{
			// Any failure, such as a null text or target, is rethrown as JTSException code 1 with
			// the original message.
			throw new JTSException(1,e.getMessage());
		}
	}

	public static String convertToSQLString(String text) throws JTSException
	{
		if(text == null || text.equals(""))
			return "";
		// Order matters here. '[' is escaped first, so the brackets added for '_' and '%' are not
		// escaped again. '?' and '*' become '_' and '%' only after those literals are bracketed,
		// so the new wildcards stay unescaped. For example, "a_b*" gives "a[_]b%".
		text = replace(text, "[", "[[]");
		text = replace(text, "_", "[_]");
		text = replace(text, "%", "[%]");
		text = replace(text, "?", "_");
		text = replace(text, "*", "%");
		return text;
	}

	public static String encode(String text)
	{
		try
		{
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			OutputStream outputstream = MimeUtility.encode(bytearrayoutputstream, "base64");
			// Bytes use the platform default charset. Closing the encoder stream flushes its last
			// group before the buffer is read, and any failure yields an empty string.
			byte abyte0[] = text.getBytes();
			int i = abyte0.length;
			outputstream.write(abyte0, 0, i);
			outputstream.flush();
			outputstream.close();
			String encoded = bytearrayoutputstream.toString();
			bytearrayoutputstream.close();
			return encoded;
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
			// Decoded bytes are read back into abyte1 at offset k, while i is cut by each read
			// count, so k + i stays equal to the array length. Each chunk becomes a String using
			// the platform default charset, and any failure yields an empty string.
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
			// Mode "rw" creates the file when it is absent, and seeking to its length makes each
			// call append. An IOException is only printed.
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
	 * Uses trial division from 2 to 59, and j-- retries the same divisor so repeated factors are
	 * each recorded: 12 gives pairs for 2, 2 and 3. Factors above 59 are dropped, and i <= 1
	 * yields an empty string.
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
		// Only i % 53 is encoded, with at most five factors; for example, 60 leaves 7.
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

		// Padding with factor 1 fills the run to five pairs without changing the product, so one
		// factor gets four pads. With zero factors j1 becomes 5 and the loop adds nothing: i % 53
		// == 1 yields no pairs. i % 53 == 0 yields five pairs of 2, since 0 divides by 2 every
		// time.
		int j1 = stack.size();
		if(j1 != 5)
			j1 = 5 - j1;
		for(; j1 > 0 && j1 != 5; j1--)
		{
			stack.push(new Integer(1));
			String s1 = GetAsciiValue(stack);
			stringbuffer.append(s1);
		}

		s = null;
		// The pairs for j from GetEncodedStr follow the run built from i.
		String s2 = stringbuffer.toString().trim() + GetEncodedStr(j).trim();
		return s2;
	}

	private String GetAsciiValue(Stack stack)
	{
		char c = '\0';
		char c1 = '\0';
		 // Only the last stack element decides the result, since each pass overwrites c and c1. An
		 // empty stack gives two zero chars.
		 for(Enumeration enumeration = stack.elements(); enumeration.hasMoreElements();)
		{
			int i = ((Integer)enumeration.nextElement()).intValue();
			c = (char)(192 + i);
			c1 = (char)(176 + i);
		}

		return String.valueOf(c) + String.valueOf(c1);
	}

	/**
	 * Multiplies the factors of all pairs in s, returning -1 for fewer than two characters and -2
	 * for an odd length.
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
		// Returns the factor only when both characters encode the same value; otherwise it returns
		// 0, which zeroes any product built from it.
		int i = c - 192;
		if(i == c1 - 176)
			return i;
		else
			return 0;
	}

	public int Validate(String s)
	{
		int i = s.length();
		int l = 1;
		int j = 1;
		int k = 0;
		// The first 10 characters are skipped and the rest is read as pairs. The result is the
		// product of their factors, so 1-pads add nothing. A suffix from GetRemainder(60, 12)
		// gives 7*1*1*1*1*2*2*3 = 84.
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

	public int CompareString(int i, int j, String s)
	{
		int k = 0;
		if(s != null)
		{
			// Rebuilds the expected pairs from i and j and returns 1 only on an exact match. A
			// null s or a mismatch gives 0.
			String s1 = GetRemainder(i, j);
			if(s1.equals(s))
				k = 1;
		}
		return k;
	}

	
}
