/*
 * Declares the read operations of a buffered byte source that can also be used as a
 * ReadableByteChannel. It reads raw bytes, ByteStrings, fixed-width integers (the little-endian
 * ones end in Le) and text.
 */
package unnamed;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.ByteString;

public interface ByteSource extends DataSource, ReadableByteChannel {
    /**
     * Only this method, readByteArrayOf, readFully and require declare the checked EOFException,
     * so only their callers are forced to handle it.
     */
    ByteString readByteString(long byteCount) throws EOFException;

    byte[] readByteArray();

    boolean exhausted();

    String readUtf8(long byteCount);

    long readAll(ByteSink sink);

    boolean rangeEquals(long offset, ByteString bytes);

    String readString(Charset charset);

    String readUtf8Line();

    int readIntLe();

    byte[] readByteArrayOf(long byteCount) throws EOFException;

    String readUtf8All();

    short readShortLe();

    void require(long byteCount) throws EOFException;

    long indexOf(byte b);

    long readLongLe();

    okio.Buffer buffer();

    InputStream inputStream();

    byte readByte();

    void readFully(byte[] sink) throws EOFException;

    int readInt();

    short readShort();

    void skip(long byteCount);
}
