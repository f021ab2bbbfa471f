package D8;

import java.util.RandomAccess;

public final class Options extends kotlin.collections.f_2 implements RandomAccess {
    public static final int ZERO = 0;
    public final ByteString[] byteStrings;
    public final int[] trie;

    /**
     * The arrays are stored as given, so later changes made through the caller's references show
     * up here.
     */
    public Options(ByteString[] byteStrings, int[] trie) {
        super(0);
        this.byteStrings = byteStrings;
        this.trie = trie;
    }

    /**
     * Non-ByteString arguments return false before reaching the superclass search, so it only ever
     * compares ByteStrings.
     */
    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof ByteString)) {
            return false;
        }
        return super.contains((ByteString) obj);
    }

    @Override
    public final Object get(int i) {
        return this.byteStrings[i];
    }

    // Number of byte strings in this list.
    @Override
    public final int i() {
        return this.byteStrings.length;
    }

    /**
     * Returns -1 for anything that is not a ByteString instead of searching.
     */
    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof ByteString)) {
            return -1;
        }
        return super.indexOf((ByteString) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof ByteString)) {
            return -1;
        }
        return super.lastIndexOf((ByteString) obj);
    }
}
