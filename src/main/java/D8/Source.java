package D8;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
    /**
     * Reads up to byteCount bytes into sink and returns the count actually read.
     */
    long read(Buffer sink, long byteCount);

    Timeout timeout();
}
