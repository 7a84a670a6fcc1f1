/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and returns Base64 text, and decrypts
 * such text back to the original string. The static initializer derives the key once with PBKDF2
 * and builds the IV and a single Cipher that both public methods share. Each method re-initialises
 * that shared Cipher, and `synchronized` keeps concurrent calls from interleaving on it. Any
 * failure is logged and returned as null.
 */
package com.garlevel.omni.jts.security;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Base256EncodeDecodeUtil {
	
	/**
	 * Passphrase and salt for the PBKDF2 derivation; they are read only in the static block.
	 */
	private static String staticsecretKey = null, salt = null;
	private static IvParameterSpec ivspec = null;
	private static SecretKeySpec secretKey = null;
	/**
	 * A Cipher holds state between init and doFinal, so one shared instance must only be used
	 * under the class lock.
	 */
	private static Cipher cipher = null;
	// Derives the AES-256 key from the passphrase and salt with PBKDF2
	static {
		try
		{
			staticsecretKey = "CHANGE_ME_SECRET_KEY";
			salt = "CHANGE_ME_SALT";
			byte[] iv = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// 65536 iterations and a 256-bit length give 32 key bytes, which selects AES-256.
			KeySpec spec = new PBEKeySpec(staticsecretKey.toCharArray(), salt.getBytes(), 65536, 256);
			SecretKey tmp = factory.generateSecret(spec);
			ivspec = new IvParameterSpec(iv);
			// The derived key is re-wrapped under the name "AES" so that the AES Cipher accepts
			// it.
			secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		}
		catch(NoSuchAlgorithmException e) { 
			// If a step throws, the later fields keep their null initial values.
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		catch(InvalidKeySpecException e) { 
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		catch(NoSuchPaddingException e) { 
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
	}
	
	public static synchronized String generateSecureToken(String strToEncrypt) {
		try
		{
			// Init runs on every call because decryption may have left the shared Cipher in
			// decrypt mode.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivspec);
			// For the 11-byte "-1234567891", padding fills one 16-byte block, which Base64 encodes
			// as 24 characters.
			return Base64.getEncoder()
					.encodeToString(cipher.doFinal(strToEncrypt.getBytes("UTF-8")));
		}
		catch(InvalidKeyException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			return null;
			} 
		catch(InvalidAlgorithmParameterException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			return null;
			}
		catch(IllegalBlockSizeException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			return null;
			} 
		catch(BadPaddingException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			return null;
			} 
		catch(UnsupportedEncodingException e){
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			return null;
		} 

	}
	
	/**
	 * Decryption only succeeds with the same derived key and IV that generateSecureToken used.
	 */
	public static synchronized String retrieveSecureObject(String strToDecrypt)
	{
		try
		{
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);
			// A wrong key or altered text usually raises BadPaddingException, giving null. A
			// length that is not a multiple of 16 raises IllegalBlockSizeException. Invalid Base64
			// throws IllegalArgumentException, which is not caught here.
			return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)), StandardCharsets.UTF_8);

		}
		catch(InvalidKeyException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			return null;
			}
		catch(InvalidAlgorithmParameterException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			return null;
			}
		catch(IllegalBlockSizeException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			return null;
			}
		catch(BadPaddingException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			return null;
			}

	}
	/**
	 * Encrypts a sample value, decrypts it again and prints all three strings.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException {

		String originalString = new String("-1234567891");
		String encryptedString = generateSecureToken(originalString);
		String decryptedString = retrieveSecureObject(encryptedString) ;

		System.out.println(originalString);
		System.out.println(encryptedString);
		System.out.println(decryptedString);
	}
}
