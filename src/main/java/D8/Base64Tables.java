package D8;

public abstract class Base64Tables {
    public static final byte[] STANDARD;

    static {
        ByteString empty = ByteString.EMPTY;
        // Keeps only the bytes of the standard alphabet, whose last two characters are plus and
        // slash.
        STANDARD = O5.Base64Codec.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        // The URL-safe alphabet, ending in minus and underscore, is encoded here but the result is
        // not stored.
        O5.Base64Codec.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
