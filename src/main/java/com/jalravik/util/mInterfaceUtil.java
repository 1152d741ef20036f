/*
 * Turns text into Base64 of its AES-encrypted UTF-8 bytes and back, with one fixed key for every
 * call, so encrypt and decrypt are exact inverses for any string.
 */
package com.jalravik.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class mInterfaceUtil {

    // The app's fixed key for the pushes it stores on external storage.
    private static final SecretKeySpec key = new SecretKeySpec("liugongcare-push".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String text) throws IOException {
        // Base64.DEFAULT wraps the output into lines and ends it with a newline, and decrypt's
        // DEFAULT decoding skips those breaks.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    public static String decrypt(String text) throws IOException {
        return new String(cipher(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * Any GeneralSecurityException, such as data the cipher rejects, leaves as an IOException, so
     * callers handle one checked type.
     */
    private static byte[] cipher(int mode, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
