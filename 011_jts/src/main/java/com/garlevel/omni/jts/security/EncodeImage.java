package com.garlevel.omni.jts.security;

/**
 * Turns binary data (encrypted passwords, the release information) into text that can be kept in
 * XML files and character columns, and back: two hexadecimal digits a byte.
 */
public class EncodeImage
{
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static StringBuffer encodeImageData(byte[] data)
	{
		StringBuffer text = new StringBuffer(data.length * 2);
		for (byte b : data)
			text.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
		return text;
	}

	public static byte[] decodeImageData(String text)
	{
		text = text.trim();
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return data;
	}
}
