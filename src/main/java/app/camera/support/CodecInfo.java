package app.camera.support;

import android.text.TextUtils;
import android.util.Log;

import io.flutter.plugins.camerax.H_2;

import java.io.IOException;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import media.DataReader;

import strings.StringBuilderUtils;

import text.MatcherState;
import text.TextFilter;

/**
 * Wraps a string used as a codec name, log prefix or separator, with profile selecting toString
 * and constructor behaviour.
 */
public final class CodecInfo implements TextFilter {
    public final int profile;
    public final String separator;

    /**
     * Reads a Dolby Vision style configuration: two skipped bytes, then a 7-bit profile and a
     * 6-bit level split across the next two bytes.
     */
    public static CodecInfo parse(DataReader dataReader) {
        dataReader.skipBytes(2);
        int x = dataReader.readUnsignedByte();
        int i = x >> 1;
        // Level takes the low bit of the first byte as its top bit and the top five bits of the
        // next byte, so 0x0B then 0x30 gives profile 5 and level 38.
        int x2 = ((x & 1) << 5) | (dataReader.readUnsignedByte() >> 3 & 0x1f);
        // Profiles 4, 5, 7 and 8 map to dvhe, 9 to dvav, 10 to dav1; any other profile yields no
        // codec.
        String str = i != 4 && i != 5 && i != 7 && i != 8 ? i != 9 ? i != 10 ? null : "dav1" : "dvav" : "dvhe";
        if (str == null) {
            return null;
        }
        // Profile and level are zero-padded to two digits, so profile 5 level 6 becomes
        // dvhe.05.06.
        return new CodecInfo(H_2.k(x2, x2 < 10 ? ".0" : ".", StringBuilderUtils.builderOf(str).append(i < 10 ? ".0" : ".").append(i)), 6, false);
    }

    /**
     * Formats with Locale.US only when arguments exist, so a message containing a bare percent
     * sign is passed through unchanged when called without arguments.
     */
    public static String formatMessage(String str, String str2, Object... objArr) {
        if (objArr.length > 0) {
            try {
                str2 = String.format(Locale.US, str2, objArr);
            } catch (IllegalFormatException e) {
                Log.e("PlayCore", "Unable to format ".concat(String.valueOf(str2)), e);
                str2 = str2 + " [" + TextUtils.join(", ", objArr) + "]";
            }
        }
        return StringBuilderUtils.concatThree(str, " : ", str2);
    }

    /**
     * Writes elements with the separator between them, none before the first or after the last;
     * null elements throw.
     */
    public final void appendJoined(StringBuilder sb, Iterator it) {
        try {
            if (it.hasNext()) {
                Object next = it.next();
                Objects.requireNonNull(next);
                ((Appendable) sb).append(next instanceof CharSequence ? (CharSequence) next : next.toString());
                while (it.hasNext()) {
                    ((Appendable) sb).append((CharSequence) separator);
                    Object next2 = it.next();
                    Objects.requireNonNull(next2);
                    ((Appendable) sb).append(next2 instanceof CharSequence ? (CharSequence) next2 : next2.toString());
                }
            }
        } catch (IOException e) {
            // StringBuilder never throws IOException through Appendable, so this path is treated
            // as impossible.
            throw new AssertionError(e);
        }
    }

    public final String join(List<?> list) {
        Iterator<?> it = list.iterator();
        StringBuilder sb = new StringBuilder();
        appendJoined(sb, it);
        return sb.toString();
    }

    public final void logInfo(String str, Object... objArr) {
        // Level 4 is INFO; the message is formatted only when that level is enabled.
        if (Log.isLoggable("PlayCore", 4)) {
            Log.i("PlayCore", formatMessage(separator, str, objArr));
        }
    }

    public final void logWarning(String str, Object... objArr) {
        // Level 5 is WARN.
        if (Log.isLoggable("PlayCore", 5)) {
            Log.w("PlayCore", formatMessage(separator, str, objArr));
        }
    }

    @Override // text.TextFilter
    public final boolean matchRange(CharSequence sequence, int start, int end, MatcherState state) {
        // A range equal to the separator sets bit 4 while keeping the low two flag bits, and stops
        // matching.
        if (TextUtils.equals(sequence.subSequence(start, end), separator)) {
            state.flags = (state.flags & 3) | 4;
            return false;
        }
        return true;
    }

    @Override // text.TextFilter
    public final Object getResult() {
        return this;
    }

    @Override // java.lang.Object
    public final String toString() {
        switch (profile) {
            case 5:
                // Profile 5 prints the separator wrapped in angle brackets.
                return StringBuilderUtils.appendClosing(new StringBuilder("<"), separator, '>');
            default:
                return super.toString();
        }
    }

    public CodecInfo(String str, int i, boolean z) {
        this.profile = i;
        this.separator = str;
    }

    public CodecInfo(String str, int i) {
        this.profile = i;
        switch (i) {
            case 3:
                str.getClass();
                this.separator = str;
                break;
            default:
                // Any profile other than 3 prefixes the text with the calling process UID and PID.
                this.separator = StringBuilderUtils.concatFive("UID: [", android.os.Process.myUid(), "]  PID: [", android.os.Process.myPid(), "] ").concat(str);
                break;
        }
    }
}
