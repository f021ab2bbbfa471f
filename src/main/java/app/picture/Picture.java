package app.picture;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import metadata.MediaInfoBuilder;
import metadata.MetadataEntry;
import metadata.MimeTypeUtil;

import parser.DataReader;

/**
 * Picture metadata record. equals and hashCode compare every field, and compare data by its bytes
 * rather than by reference.
 */
public final class Picture implements MetadataEntry {
    public final int offset;
    public final String mimeType;
    public final String description;
    public final int width;
    public final int height;
    public final int colorDepth;
    public final int colorCount;
    public final byte[] data;

    public Picture(int offset, String mimeType, String description, int width, int height,
            int colorDepth, int colorCount, byte[] data) {
        this.offset = offset;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.colorCount = colorCount;
        this.data = data;
    }

    /**
     * Fields are read in a fixed order: offset, the length-prefixed MIME type (US-ASCII), the
     * length-prefixed description (UTF-8), four ints, then the length-prefixed data. Reordering
     * these reads breaks parsing.
     */
    public static Picture read(DataReader input) {
        int offset = input.readInt();
        String mimeType = MimeTypeUtil.normalize(input.readString(input.readInt(), StandardCharsets.US_ASCII));
        String description = input.readString(input.readInt(), StandardCharsets.UTF_8);
        int width = input.readInt();
        int height = input.readInt();
        int colorDepth = input.readInt();
        int colorCount = input.readInt();
        int dataLength = input.readInt();
        byte[] data = readData(input, dataLength);
        return new Picture(offset, mimeType, description, width, height, colorDepth, colorCount, data);
    }

    /**
     * Grows the buffer by doubling from at most 4096 bytes, so a large declared length is not
     * allocated all at once. For example, 10000 fills buffers of 4096, then 8192, then 10000. Zero
     * gives an empty array, and a negative length throws NegativeArraySizeException.
     */
    private static byte[] readData(DataReader input, int length) {
        byte[] data = new byte[Math.min(length, 4096)];
        input.readBytes(data, 0, data.length);
        while (data.length < length) {
            int filled = data.length;
            // Doubling in long keeps filled * 2 from overflowing int before it is capped at
            // length.
            data = Arrays.copyOf(data, (int) Math.min(length, filled * 2L));
            input.readBytes(data, filled, data.length - filled);
        }
        return data;
    }

    /**
     * Only data and offset are passed on. The other fields are not written.
     */
    @Override
    public final void write(MediaInfoBuilder vorbisComments) {
        vorbisComments.setArtwork(data, offset);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Picture other = (Picture) obj;
        // mimeType and description must be non-null, here and in hashCode, or these calls throw
        // NullPointerException.
        return this.offset == other.offset
            && this.mimeType.equals(other.mimeType)
            && this.description.equals(other.description)
            && this.width == other.width
            && this.height == other.height
            && this.colorDepth == other.colorDepth
            && this.colorCount == other.colorCount
            && Arrays.equals(this.data, other.data);
    }

    @Override
    public final int hashCode() {
        int result = 17;
        result = 31 * result + offset;
        result = 31 * result + mimeType.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + colorDepth;
        result = 31 * result + colorCount;
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public final String toString() {
        return "Picture: mimeType=" + mimeType + ", description=" + description;
    }
}
