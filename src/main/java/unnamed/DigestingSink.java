/*
 * Passes written bytes on to the wrapped Sink and feeds the bytes the write reported into a
 * MessageDigest, so finishHash can return the digest of everything written so far.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;

import okio.ByteString;

/** Digests the bytes that pass through it. */
public final class DigestingSink extends ForwardingSink {
    public final MessageDigest digest;
    public final Mac mac;

    public DigestingSink(Sink sink, String algorithm) {
        super(sink);

        try {
            this.digest = MessageDigest.getInstance(algorithm);
            this.mac = null;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError();
        }
    }

    /**
     * Returns an instance that computes a SHA-256 digest of the data that passes through.
     */
    public static DigestingSink sha256(Sink sink) {
        return new DigestingSink(sink, "SHA-256");
    }

    @Override
    public long write(okio.Buffer source, long byteCount) {
        long result = super.write(source, byteCount);
        if (result != -1L) {
            long offset = source.size();
            long start = offset - result;
            BufferSegment segment = source.c;
            // Walk back from the end of the buffer to the segment holding the first new byte.
            for (; offset > start; offset -= (long) (segment.limit - segment.pos)) {
                segment = segment.prev;
            }
            // Digest everything from the first new byte to the end of the buffer.
            for (; offset < source.size(); offset = start) {
                int pos = (int) (segment.pos + start - offset);
                if (digest != null) {
                    digest.update(segment.data, pos, segment.limit - pos);
                } else {
                    mac.update(segment.data, pos, segment.limit - pos);
                }
                start = segment.limit - segment.pos + offset;
                segment = segment.next;
            }
        }
        return result;
    }

    public final ByteString finishHash() {
        // digest() also resets the MessageDigest, so a second call covers only bytes written after
        // the first.
        return ByteString.of(digest != null ? digest.digest() : mac.doFinal());
    }
}
