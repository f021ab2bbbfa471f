package D8;

import java.nio.channels.WritableByteChannel;

import okio.Buffer;
import okio.ByteString;

public interface BufferedSink extends Sink, WritableByteChannel {
    /**
     * Unlike emitCompleteSegments, emit also pushes out a partly filled segment.
     */
    BufferedSink emit();

    BufferedSink emitCompleteSegments();

    @Override
    void flush();

    Buffer buffer();

    BufferedSink write(ByteString byteString);

    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    /**
     * Returns the total number of bytes taken from source.
     */
    long writeAll(Source source);

    BufferedSink writeByte(int b);

    BufferedSink writeDecimalLong(long v);

    BufferedSink writeHexadecimalLong(long v);

    BufferedSink writeInt(int i);

    BufferedSink writeShort(int s);

    BufferedSink writeUtf8(String string);
}
