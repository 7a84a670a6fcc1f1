/*
 * Converts text and byte arrays to and from the form made by Cryptography.encrypt128 and
 * decrypt128, and hashes user passwords. The String overloads turn text into bytes with the given
 * charset, or the ServerProperty character set when it is null, and hand them to the byte-array
 * overloads. Their results are turned back into a String with that same charset, so a decode must
 * use the charset of its matching encode. Each static overload swallows every exception and
 * returns its starting value ("" or null). The instance encode keeps the salt it used in a field
 * that getPasswordSaltOrKey reads afterwards.
 */
package com.garlevel.omni.jts.security;

import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.security.Cryptography;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * This class provides the encrypt,decrypt the port security of JTS<br>
 * using 128 bit encryption from the Cryptography library.
 */
public class JTSSecurity
{
	/**
	 * Always uses the server character set; a null message throws inside the try and gives "".
	 */
	public static final String encode(String message)
	{
			String encodedStr = "";

			try
			{
				String strCharEncoding = ServerProperty.getReference().getCharacterSet();				
				encodedStr = encode(message.getBytes(strCharEncoding), strCharEncoding);
			}
			catch (Exception e)
			{
			}
			return encodedStr;
	}
	
	/**
	 * Same as the one-argument form, but the caller picks the charset, and null falls back to the
	 * server character set.
	 */
	public static final String encode(String message, String charEncoding)
	{
		String encodedStr = "";
		
		try
		{
			if(charEncoding == null)
			{
				charEncoding = ServerProperty.getReference().getCharacterSet();
			}
			encodedStr = encode(message.getBytes(charEncoding), charEncoding);
		}
		catch (Exception e)
		{
		}
		return encodedStr;
	}
	
	public static final String encode(byte[] sourceArr, String charEncoding)
	{
		String encodedStr = "";
		
		try
		{
			byte[] originalArr = null;
			
			// Each encode and decode overload builds this same six-byte array for the cipher call,
			// so decode only reverses encode while all copies hold identical bytes.
			originalArr = new byte[6];
			originalArr[0] = 1;
			originalArr[1] = 2;
			originalArr[2] = 3;
			originalArr[3] = 4;
			originalArr[4] = 5;
			originalArr[5] = 6;

			
			if(charEncoding == null)
			{
				charEncoding = ServerProperty.getReference().getCharacterSet();
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(sourceArr);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Cryptography.encrypt128(bais, baos, originalArr);
			byte[] encodedArr = baos.toByteArray();
			baos.close();
			bais.close();
			// The cipher output becomes a String through charEncoding; decode(String, String)
			// calls getBytes with the same charset, so the round trip holds only while that
			// charset maps these bytes back unchanged.
			encodedStr = new String(encodedArr, charEncoding);
		}
		catch (Exception e)
		{
		}
		return encodedStr;
	}

	/**
	 * Unlike the String forms, this returns null rather than "" when encryption fails.
	 */
	public static final byte[] encode(byte[] sourceArr)
	{
		byte[] encodedArr = null;
			
		try
		{
			byte[] originalArr = null;
				
			originalArr = new byte[6];
			originalArr[0] = 1;
			originalArr[1] = 2;
			originalArr[2] = 3;
			originalArr[3] = 4;
			originalArr[4] = 5;
			originalArr[5] = 6;

			ByteArrayInputStream bais = new ByteArrayInputStream(sourceArr);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Cryptography.encrypt128(bais, baos, originalArr);
			encodedArr = baos.toByteArray();
			baos.close();
			bais.close();
		}
		catch (Exception e)
		{
		}
		return encodedArr;
	}

	/**
	 * This method decodes the message and returns the plain string
	 */
	public static final String decode(String message)
	{
		String decodedStr = "";
		try
		{
			String strCharEncoding = ServerProperty.getReference().getCharacterSet();				
			decodedStr = decode(message.getBytes(strCharEncoding), strCharEncoding);
		}
		catch (Exception e)
		{
		}
		return decodedStr;
	}

	public static final String decode(String message, String charEncoding)
	{
		String decodedStr = "";
		try
		{
			if(charEncoding == null)
			{
				charEncoding = ServerProperty.getReference().getCharacterSet();
			}
			decodedStr = decode(message.getBytes(charEncoding), charEncoding);
		}
		catch (Exception e)
		{
		}
		return decodedStr;
	}

	/**
	 * Returns null on failure, so callers must check before using the result.
	 */
	public static final byte[] decode(byte[] sourceArr)
	{
		byte[] decodedArr = null;
		byte[] originalArr = null;

		try
		{
			originalArr = new byte[6];
			originalArr[0] = 1;
			originalArr[1] = 2;
			originalArr[2] = 3;
			originalArr[3] = 4;
			originalArr[4] = 5;
			originalArr[5] = 6;

			ByteArrayInputStream bais = new ByteArrayInputStream(sourceArr);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Cryptography.decrypt128(bais, baos, originalArr);
			decodedArr = baos.toByteArray();
			baos.close();
			bais.close();
		}
		catch (Exception e)
		{
		}
		return decodedArr;
	}
	
	public static final String decode(byte[] sourceArr, String charEncoding)
	{
		String decodedStr = "";
		byte[] originalArr = null;

		try
		{
			originalArr = new byte[6];
			originalArr[0] = 1;
			originalArr[1] = 2;
			originalArr[2] = 3;
			originalArr[3] = 4;
			originalArr[4] = 5;
			originalArr[5] = 6;
			
			if(charEncoding == null)
			{
				charEncoding = ServerProperty.getReference().getCharacterSet();
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(sourceArr);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Cryptography.decrypt128(bais, baos, originalArr);
			byte[] decodedArr = baos.toByteArray();
			baos.close();
			bais.close();
			decodedStr = new String(decodedArr, charEncoding);
		}
		catch (Exception e)
		{
		}
		return decodedStr;
	}

	/**
	 * Holds the salt from the latest instance encode call: null after the PC1 path, otherwise the
	 * given or newly made salt.
	 */
	private String passwordSaltOrKey;

	/**
	 * Encodes a user password as the cabinet's PDBLicense settings say: upper-cased unless the
	 * sensitivity is "Y"; with the algorithm PC1 (or none) by the fixed-key encryption above,
	 * with any other (a MessageDigest name such as SHA-256) hashed over salt and password. A null
	 * salt makes a new random one, which getPasswordSaltOrKey then returns for storing.
	 */
	public byte[] encode(String password, String algorithm, String saltOrKey, String sensitivity,
			String charEncoding) throws Exception
	{
		byte[] text = ("Y".equalsIgnoreCase(sensitivity) ? password : password.toUpperCase())
				.getBytes(charEncoding);
		if(algorithm == null || algorithm.trim().equals("") || algorithm.trim().equalsIgnoreCase("PC1"))
		{
			// Cleared so that getPasswordSaltOrKey does not hand back a salt left over from an
			// earlier call on this instance.
			passwordSaltOrKey = null;
			return encode(text);
		}
		if(saltOrKey == null)
		{
			byte[] salt = new byte[16];
			new java.security.SecureRandom().nextBytes(salt);
			// The salt is kept as the text from EncodeImage, and it is that text's bytes, not the
			// 16 raw bytes, that go into the digest.
			saltOrKey = EncodeImage.encodeImageData(salt).toString();
		}
		passwordSaltOrKey = saltOrKey;
		// An unknown algorithm name throws NoSuchAlgorithmException, which this method passes on
		// to the caller, unlike the static overloads.
		java.security.MessageDigest digest = java.security.MessageDigest.getInstance(algorithm.trim());
		digest.update(saltOrKey.getBytes(charEncoding));
		// The digest covers the salt bytes followed by the password bytes; with SHA-256 the result
		// is 32 bytes.
		return digest.digest(text);
	}

	public String getPasswordSaltOrKey()
	{
		return passwordSaltOrKey;
	}

	/**
	 * Runs a round trip: encodes "1,2,3" as UTF-8, then decodes the result with the same charset
	 * and prints both.
	 */
	public static void main(String[] args) 
	{
		String message = "1,2,3".toUpperCase();
		String CharEncoding = "UTF-8";
		String encodedstr = JTSSecurity.encode(message, CharEncoding);
		System.out.println("encodedstr :" + encodedstr);
		String decodedstr = JTSSecurity.decode(encodedstr, CharEncoding);
		System.out.println("decodedstr :" + decodedstr);
	}
}
