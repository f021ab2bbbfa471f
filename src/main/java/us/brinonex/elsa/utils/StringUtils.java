/*
 * String helpers that tolerate null: emptiness and equality checks, string lookup by resource
 * name, format filling, finding the word under a character offset, and hex digests. Most return a
 * fallback or pass null through rather than throwing. isNullOrEmpty is the shared test the other
 * methods build on.
 */
package us.brinonex.elsa.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Null-safe string checks used across the app.
 */
public class StringUtils {

    /**
     * Puts a plural label such as "mastered words" in the singular for a count of one.
     */
    public static String changeWordString(int count, String text) {
        // Any count other than exactly one, zero included, keeps the text plural.
        if (text == null || count != 1) {
            return text;
        }
        // Only the substrings "Words" and "words" change, wherever they appear: count 1 with
        // "mastered words" gives "mastered word". "WORDS" and other plurals are left as they are.
        return text.replace("Words", "Word").replace("words", "word");
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The app string whose resource name is the given key; the fallback when the key is empty or
     * names no string.
     */
    public static String getStringFromKey(android.content.Context context, String key, String fallback) {
        if (context == null || isNullOrEmpty(key)) {
            return fallback;
        }
        // getIdentifier searches by name at run time and returns 0 when no string resource has
        // that name.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : fallback;
    }

    /**
     * The template with the referrer's reward and the friend's reward put in, in that order.
     */
    public static String getPRFormattedString(String template, String referrerReward, String friendsReward) {
        // The template needs two placeholders, filled in this order. The device's default locale
        // applies to any locale-sensitive conversion.
        return String.format(template, referrerReward, friendsReward);
    }

    public static boolean isEmpty(String text) {
        return isNullOrEmpty(text);
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        // A null first string gives false even when the second is also null, unlike equals below.
        return first != null && first.equalsIgnoreCase(second);
    }

    /**
     * True when both are null or both hold the same characters.
     */
    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * The start and end character index (both inclusive) of the word of the sentence that
     * contains the given character offset. An offset on a space or past the end gives the nearest
     * word before it.
     */
    public static int[] getWordIndexesFromOffset(String sentence, int offset) {
        if (isNullOrEmpty(sentence)) {
            return new int[]{0, 0};
        }
        // The offset is clamped into 0..length-1. In "hi there", offset 2 is the space and steps
        // back to 1, giving {0, 1}; offset 5 gives {3, 7}.
        int index = Math.max(0, Math.min(offset, sentence.length() - 1));
        // At index 0 this loop stops even on a space, so a sentence that starts with spaces can
        // return a range that includes them.
        while (index > 0 && Character.isWhitespace(sentence.charAt(index))) {
            index--;
        }
        int start = index;
        while (start > 0 && !Character.isWhitespace(sentence.charAt(start - 1))) {
            start--;
        }
        int end = index;
        while (end < sentence.length() - 1 && !Character.isWhitespace(sentence.charAt(end + 1))) {
            end++;
        }
        return new int[]{start, end};
    }

    /**
     * The part of an email address before the "@", used as a name when the user gave none.
     */
    public static String nameFromEmail(String email) {
        if (isNullOrEmpty(email)) {
            return "";
        }
        int at = email.indexOf('@');
        // With no "@", the whole text is used; "@x" gives "".
        return (at >= 0 ? email.substring(0, at) : email).trim();
    }

    /**
     * The MD5 digest of the text's UTF-8 bytes as 32 lower-case hex digits; "" for null.
     */
    public static String getMd5(String text) {
        if (text == null) {
            return "";
        }
        try {
            // UTF-8 is named so the digest does not depend on the platform's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a byte, %02x prints its unsigned value as two digits, so 16 digest bytes
                // become 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
