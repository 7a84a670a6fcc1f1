/*
 * Encrypts and decrypts whole streams in memory with AES-GCM. encrypt draws a fresh 12-byte IV and
 * puts it in front of the ciphertext, and decrypt splits it off before decrypting the rest, so
 * both sides need the same Base64 key.
 */
package com.garlevel.omni.jts.ws.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts file streams with AES-GCM under the shared key: the encrypted form is the
 * 12-byte IV followed by the ciphertext and its 128-bit tag.
 */
public class GenerativeToken {
    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // The key is Base64-decoded; 16, 24 or 32 decoded bytes give AES-128, -192 or -256.
        c.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new GCMParameterSpec(128, iv));
        return c;
    }

    public static InputStream encrypt(InputStream in, String key) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        // The whole input is read into memory, and the 16-byte tag is appended to the ciphertext.
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(in.readAllBytes());
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return new ByteArrayInputStream(out);
    }

    public static InputStream decrypt(InputStream in, String key) throws Exception {
        byte[] all = in.readAllBytes();
        byte[] iv = java.util.Arrays.copyOf(all, 12);
        // doFinal checks the tag and throws if the data or key do not match.
        return new ByteArrayInputStream(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(all, 12, all.length - 12));
    }
}
