/*
 * Encrypts strings into Base64 tokens and decrypts them back with AES/CBC/PKCS5Padding. A static
 * block derives a key from a fixed password and salt with PBKDF2WithHmacSHA256, builds a 16-byte
 * IV and creates one Cipher that both public methods share. Each call re-initialises that shared
 * cipher, so the methods are synchronized to keep their init and doFinal steps from interleaving.
 * Failures are logged and reported as null.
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

	private static String staticsecretKey = null;
	private static String salt = null;
	private static IvParameterSpec ivspec = null;
	private static SecretKeySpec secretKey = null;
	private static Cipher cipher = null;

	static {
		try {
			staticsecretKey = "SECRET_KEY_PLACEHOLDER";
			salt = "SALT_PLACEHOLDER";
			// all-zero initialization vector
			byte[] iv = new byte[16];

			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// 65536 iterations and a 256-bit length give a 32-byte key, which selects AES-256;
			// salt.getBytes() uses the platform default charset.
			KeySpec spec = new PBEKeySpec(staticsecretKey.toCharArray(), salt.getBytes(), 65536, 256);
			SecretKey tmp = factory.generateSecret(spec);
			
	        ivspec = new IvParameterSpec(iv);
			secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			// If any of these is thrown, cipher stays null and later calls to either method fail
			// with NullPointerException at cipher.init.
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		} catch (InvalidKeySpecException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		} catch (NoSuchPaddingException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
	
	}

	public static synchronized String generateSecureToken(String strToEncrypt)
	{
	    try
	    {

	        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivspec);
	        // PKCS5 pads up to the next multiple of 16, always adding at least one byte, so main's
	        // 11-byte input becomes 16 cipher bytes and a 24-character token.
	        return Base64.getEncoder().encodeToString(cipher.doFinal(strToEncrypt.getBytes("UTF-8")));
	    }
	    catch (InvalidKeyException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
	    } catch (InvalidAlgorithmParameterException e) {
	    DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		} catch (IllegalBlockSizeException e) {
		DatabaseTransactionServer.writeErrorLog(null, null, "", e);
	} catch (BadPaddingException e) {
		DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		} catch (UnsupportedEncodingException e) {
		DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
	    return null;
	}

	public static synchronized String retrieveSecureObject(String strToDecrypt)
	{
	    try
	    {
	     
	        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);
	        // A token that is not whole 16-byte blocks raises IllegalBlockSizeException and bad
	        // padding raises BadPaddingException, both giving null; malformed Base64 throws
	        // IllegalArgumentException, uncaught here.
	        return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)), StandardCharsets.UTF_8);
	    }catch (InvalidKeyException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
	    } catch (InvalidAlgorithmParameterException e) {
	    DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		} catch (IllegalBlockSizeException e) {
		DatabaseTransactionServer.writeErrorLog(null, null, "", e);
	} catch (BadPaddingException e) {
		DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
	    return null;
	}
	
	/**
	 * Round-trip check that prints the input, its token and the decrypted text, which should equal
	 * the input.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException
	{
	    String originalString = "-1234567891";
	    String encryptedString = Base256EncodeDecodeUtil.generateSecureToken(originalString);
	    String decryptedString = 
	    		Base256EncodeDecodeUtil.retrieveSecureObject(encryptedString) ;
	    
	    System.out.println(originalString);
	    System.out.println(encryptedString);
	    System.out.println(decryptedString);
	}
}
