/*
 * Buffered byte sink whose write methods return the sink itself so calls can be chained; it also
 * serves as an NIO writable channel.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;

public interface BufferSink extends ByteSink, WritableByteChannel {
  okio.Buffer buffer();

  BufferSink write(byte[] source);

  BufferSink write(byte[] source, int offset, int byteCount);

  long writeAll(Source source);

  BufferSink writeUtf8(String string);

  BufferSink writeDecimalLong(long v);

  @Override void flush();

  BufferSink writeByte(int b);

  BufferSink writeShort(int s);

  BufferSink writeInt(int i);
}
