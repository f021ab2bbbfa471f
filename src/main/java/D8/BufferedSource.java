package D8;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    boolean exhausted();

    InputStream inputStream();

    PeekSource peek();

    byte readByte();

    /**
     * Throws EOFException if the source ends before byteCount bytes arrive.
     */
    void readFully(Buffer sink, long byteCount) throws EOFException;

    void readFully(byte[] sink) throws EOFException;

    int readInt();

    long readLong() throws EOFException;

    short readShort() throws EOFException;

    ByteString readByteString(long byteCount);

    String readUtf8(long byteCount) throws EOFException;

    String readUtf8Line() throws EOFException;

    /**
     * Returns false where require would throw when fewer than byteCount bytes can be buffered.
     */
    boolean request(long byteCount);

    void skip(long byteCount);

    byte[] readByteArray();

    int readIntLe();

    short readShortLe() throws EOFException;

    ByteString readByteString();

    String readString(Charset charset);

    boolean rangeEquals(long offset, ByteString bytes);

    /**
     * Returns the index within options of the matching prefix.
     */
    int select(Options options);

    long readDecimalLong() throws EOFException;

    /**
     * Takes hex digits up to the first non-hex byte.
     */
    long readHexadecimalUnsignedLong() throws EOFException;

    long readAll(BufferedSink sink);

    void require(long byteCount);
}
