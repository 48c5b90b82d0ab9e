package platform;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A download's target file opened for random-access writing: chunks seek to their own offset and
 * write there.
 */
public class DestinationStream implements Closeable {
    private final FileChannel channel;
    private final Closeable owner;

    public DestinationStream(FileChannel channel, Closeable owner) {
        this.channel = channel;
        this.owner = owner;
    }

    public long getLength() throws IOException {
        return channel.size();
    }

    /**
     * Later writes start at position; a position past the end makes the file that long once
     * written, and flush() after a seek below the end cuts the file there.
     */
    public void seek(long position) throws IOException {
        channel.position(position);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        ByteBuffer data = ByteBuffer.wrap(buffer, offset, length);
        while (data.hasRemaining()) {
            channel.write(data);
        }
    }

    /**
     * Makes the file end where the writer stands: a shorter file grows to it, a longer one is cut.
     */
    public void flush() throws IOException {
        long position = channel.position();
        if (channel.size() > position) {
            channel.truncate(position);
        } else if (channel.size() < position) {
            channel.write(ByteBuffer.allocate(1), position - 1);
        }
    }

    public void sync() throws IOException {
        channel.force(false);
    }

    /** The last write of a finished copy: everything written reaches the disk. */
    public void commit() throws IOException {
        channel.force(true);
    }

    @Override
    public void close() throws IOException {
        try {
            channel.close();
        } finally {
            owner.close();
        }
    }
}
