/*
 * Holds a byte array with a read position, a current limit and a count of bytes lying past that
 * limit. popLimit restores the saved limit and folds that count back into the position.
 */
package unnamed;

public final class ByteArrayReader extends StreamReader {

    public final byte[] buffer;
    public int bufferPos;
    /**
     * Starts at Integer.MAX_VALUE; popLimit restores the saved outer limit.
     */
    public int currentLimit = Integer.MAX_VALUE;
    public int bufferSizeAfterLimit;


    public ByteArrayReader(byte[] buffer, int startPos, int limit,
                           boolean isImmutable, ReaderConfig extensions) {
        super(null);
        this.buffer = buffer;
        this.bufferPos = startPos;
    }

    // Restores the given outer limit, folds the bytes past it back into the position and returns the previous limit.
    public final int popLimit(int oldLimit) {
        int savedLimit = currentLimit;
        currentLimit = oldLimit;
        int newBufferPos = bufferPos + bufferSizeAfterLimit;
        bufferPos = newBufferPos;
        // Example: position 3 with 5 bytes past the limit gives 8. Under a restored limit of 6
        // the 2 bytes beyond it move into bufferSizeAfterLimit and the position returns to 6; a
        // total within the limit clears the count instead.
        if (bufferPos > currentLimit) {
            bufferSizeAfterLimit = newBufferPos - currentLimit;
            bufferPos = currentLimit;
        } else {
            bufferSizeAfterLimit = 0;
        }
        return savedLimit;
    }
}
