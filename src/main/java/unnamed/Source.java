/*
 * Closeable byte source that reads into an okio Buffer and exposes a Timeout; close is redeclared
 * without a checked exception.
 */
package unnamed;

import java.io.Closeable;

import okio.Buffer;

public interface Source extends Closeable {
    long read(Buffer sink, long byteCount);

    Timeout timeout();

    @Override
    void close();
}
