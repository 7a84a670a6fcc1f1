/*
 * Stand-in for the maker's security library (com.garlevel.security), which no registry serves.
 * A small working replacement: AES-128 (ECB, PKCS#5 padding) under a key derived from the
 * caller's key bytes with SHA-256. Only the members the project calls.
 */
package com.garlevel.security;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Cryptography
{
	public static void encrypt128(InputStream in, OutputStream out, byte[] key) throws Exception
	{
		out.write(cipher(Cipher.ENCRYPT_MODE, key).doFinal(readAll(in)));
	}

	public static void decrypt128(InputStream in, OutputStream out, byte[] key) throws Exception
	{
		out.write(cipher(Cipher.DECRYPT_MODE, key).doFinal(readAll(in)));
	}

	public static void decrypt(byte[] data, OutputStream out, byte[] key) throws Exception
	{
		out.write(cipher(Cipher.DECRYPT_MODE, key).doFinal(data));
	}

	private static Cipher cipher(int mode, byte[] key) throws Exception
	{
		byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(aesKey, "AES"));
		return c;
	}

	private static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return buf.toByteArray();
	}
}
