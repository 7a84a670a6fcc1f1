/*
 * Generates a random 256-bit AES key and a 12-byte random IV, keeps both on the instance as Base64
 * strings, and reports the outcome in a status map. Until generateKey succeeds, getSecretKey
 * returns null, and getIv returns null or whatever setIv stored.
 */
package com.garlevel.omni.jts.ws.keygeneration;

import com.garlevel.commonlogger.NGLogger;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AESGenerateKey {

	/**
	 * Key length in bits; the 32-byte encoded key becomes 44 Base64 characters.
	 */
	private static final int AES_KEY_SIZE = 256;
	/**
	 * IV length in bytes; 12 random bytes encode to a 16-character Base64 string.
	 */
	private static final int GCM_IV_LENGTH = 12;
      /**
       * Passed as the log destination argument in every log call in this class.
       */
      static String Log_DIR="WebServices_Logs";
	private String secretKey;
	private String iv;

	private void setSecretKey(String key) {
		this.secretKey = key;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getIv() {
		return iv;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}
	/**
	 * Returns status "0" on success or "-1" on any exception, which never escapes. On failure the
	 * key and IV fields keep their previous values.
	 */
	public HashMap<String, String> generateKey( ) {
        HashMap<String, String> statusMap = new HashMap<>();
        try {
        	NGLogger.writeApiXmlLog("TransactionFree",Log_DIR,"[AESGenerateKey][generateKey] Starting Generating AES Key");

            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(AES_KEY_SIZE);

            SecretKey aesSecretKey = keyGen.generateKey();
            String aesKeyBase64 = Base64.getEncoder().encodeToString(aesSecretKey.getEncoded());
            NGLogger.writeApiXmlLog("TransactionFree",Log_DIR,"[AESGenerateKey][generateKey] AES Key Generated Successfully");

             String ivBase64 = Base64.getEncoder().encodeToString(generateIV());
             NGLogger.writeApiXmlLog("TransactionFree",Log_DIR,"[AESGenerateKey][generateKey] IV Generated Successfully");

            // Both fields are set only after the key and the IV exist, so a failure never leaves
            // one field new and the other old.
            setSecretKey(aesKeyBase64);
            setIv(ivBase64);

            statusMap.put("status", "0");
            statusMap.put("message", "Aes key generated");
            NGLogger.writeApiXmlLog("TransactionFree",Log_DIR,"[AESGenerateKey][generateKey] status map set successfully");

        }catch (Exception e){
        	NGLogger.writeApiXmlLog("TransactionFree",Log_DIR,"[AESGenerateKey][generateKey] Error in generating AES Key");
        	statusMap.put("status", "-1");
            statusMap.put("message", "Error in generating Aes Key");
        }
        return statusMap;
    }
	private byte[] generateIV() {
		byte[] iv = new byte[GCM_IV_LENGTH];
		// A new SecureRandom fills the IV on each call, so each generateKey call gets a fresh IV.
		SecureRandom random = new SecureRandom();
		random.nextBytes(iv);
		return iv;
	}
}
