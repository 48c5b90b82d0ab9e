/*
 * Declares queries and controls over a byte source: remaining data, open state, closing,
 * emptiness, resetting and length.
 */
package app.bookmarks2;

public interface ByteSource {
    boolean hasMore();

    boolean isOpen();

    boolean close();

    boolean isEmpty();

    void reset();

    long length();
}
