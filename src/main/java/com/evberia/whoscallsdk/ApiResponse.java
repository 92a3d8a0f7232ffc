package com.evberia.whoscallsdk;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Outcome of a server call: code 0 with the data (a token String or a JSONObject), or a negative
 * error code. -100 bad URL, -200 I/O failure, -500 answer is not JSON, and -1000 minus the HTTP
 * status for any other answer than 200 (so 401, token expired, is -1401).
 * Also holds the cipher of the values kept in the "whoscallSDK" preferences.
 */
class ApiResponse {
    final int code;
    final Object data;

    ApiResponse(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Keeps HTTP failures apart from the fixed codes: 404 gives -1404.
     */
    static int toErrorCode(int httpStatus) {
        return -1000 - httpStatus;
    }

    /**
     * AES-CBC keyed by the first 16 bytes of SHA-256(key), with a random IV in front of the
     * cipher text, all Base64 without line breaks. An empty key still gives a working key.
     */
    static String encrypt(String key, String value) {
        if (value == null) return null;
        try {
            byte[] iv = new byte[16];
            // A fresh IV on each call, so the same value encrypts differently every time; decrypt
            // reads it back from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            byte[] output = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);
            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null key, gives null instead of throwing.
            return null;
        }
    }

    /**
     * Reverse of encrypt; null when the value was not made by encrypt with this key.
     */
    static String decrypt(String key, String value) {
        if (value == null) return null;
        try {
            byte[] input = Base64.decode(value, Base64.NO_WRAP);
            // Sixteen bytes or fewer cannot hold the IV plus a cipher block.
            if (input.length <= 16) return null;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(input, 0, 16));
            // A wrong key normally fails the padding check and ends in the catch.
            return new String(cipher.doFinal(input, 16, input.length - 16), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        // AES-128: only 16 of the 32 digest bytes are used.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
