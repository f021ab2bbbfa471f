package com.syvinor.shake.internal;

import com.google.gson.Gson;

import java.io.EOFException;

import okio.Buffer;

public abstract class ContentUtils {

    /**
     * Uses the platform default charset; a null body throws.
     */
    public static boolean isPlainText(String ticketBody) {
        byte[] bytes = ticketBody.getBytes();
        Buffer buffer = new Buffer();
        buffer.write(bytes);

        return isPlainTextBuffer(buffer);
    }

    public static boolean isPlainTextBuffer(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Looks at no more than the first 64 bytes, or fewer if the buffer is shorter.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);

            // Check at most 16 code points from the first 64 bytes; UTF-8 uses
            // no more than 4 bytes per code point.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }

                int codePoint = prefix.readUtf8CodePoint();
                // Tabs and newlines count as text; other control characters mark the content as
                // binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }

            return true;
        } catch (EOFException ignored) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    public static long jsonSize(Object o) {
        Gson gson = new Gson();
        // Size is in bytes of the JSON string in the default charset, not in characters.
        return gson.toJson(o).getBytes().length;
    }

}
