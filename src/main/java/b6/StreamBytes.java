package b6;

import M.LongMath;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

public abstract class StreamBytes {
    static {
        new ViewModelFactory();
    }

    /**
     * Joins the first i2 bytes held in the queued chunks. Every chunk must already be full except
     * possibly the last one. If the queue is empty the result is a new empty array. If the first
     * chunk is exactly i2 bytes it is returned as is, without copying. The removed chunks are
     * consumed from the queue.
     */
    public static byte[] concatChunks(ArrayDeque arrayDeque, int i2) {
        int min;
        if (arrayDeque.isEmpty()) {
            return new byte[0];
        }
        byte[] bArr = (byte[]) arrayDeque.remove();
        if (bArr.length == i2) {
            return bArr;
        }
        int length = i2 - bArr.length;
        byte[] copyOf = Arrays.copyOf(bArr, i2);
        // Remaining chunks fill the array from offset i2 minus length, and only min bytes are
        // copied from each. Example: i2 300 with chunks 128 and 512 copies the 128-byte chunk,
        // then 172 bytes of the second.
        for (; length > 0; length -= min) {
            byte[] bArr2 = (byte[]) arrayDeque.remove();
            min = Math.min(length, bArr2.length);
            System.arraycopy(bArr2, 0, copyOf, i2 - length, min);
        }
        return copyOf;
    }

    // Reads the whole stream into growing chunks, up to the largest array size.
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ArrayDeque arrayDeque = new ArrayDeque(20);
        // highestOneBit(0) is 0, so the first chunk is 128 bytes.
        int min = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int i2 = 0;
        // 2147483639 is kept as the cap for the total size so that no single array exceeds that
        // limit.
        while (i2 < 2147483639) {
            int min2 = Math.min(min, 2147483639 - i2);
            byte[] bArr = new byte[min2];
            arrayDeque.add(bArr);
            int i3 = 0;
            while (i3 < min2) {
                int read = inputStream.read(bArr, i3, min2 - i3);
                if (read == -1) {
                    return concatChunks(arrayDeque, i2);
                }
                i3 += read;
                i2 += read;
            }
            // Chunk sizes quadruple below 4096 and then double, giving 128, 512, 2048, 8192, 16384
            // and so on. The saturated cast keeps the size from overflowing.
            min = LongMath.saturatedCast((long) min * (min < 4096 ? 4 : 2));
        }
        // After exactly the cap has been read, one more read decides between returning the data
        // and failing.
        if (inputStream.read() == -1) {
            return concatChunks(arrayDeque, 2147483639);
        }
        throw new OutOfMemoryError("input is too large to fit in a byte array");
    }
}
