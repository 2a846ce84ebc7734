package com.ixvitra.edu.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the value of the token header: Base64 of "value:time:sha256(value:time)", so the server can
 * read the session back and check that the header was not cut or altered.
 */
public class Sign {

    public static String encodeSign(String value) {
        String raw = value + ":" + System.currentTimeMillis();
        String signed = raw + ":" + sha256Hex(raw);
        return Base64.encodeToString(signed.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
