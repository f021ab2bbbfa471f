/*
 * Hashes the text's UTF-8 bytes with SHA-256 and returns the 32-byte digest as one line of Base64,
 * 44 characters long. Null text, or a platform without SHA-256, gives null.
 */
package us.brinonex.elsa.screens.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way form of a raffle token: its SHA-256 digest in Base64, so the draw server can recompute
 * and compare it.
 */
public class RaffleEncryptionUtil {

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on a single line with no trailing newline.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
