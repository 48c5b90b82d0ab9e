/*
 * Exposes a rectangular crop of a row-major luminance byte array, one byte per pixel, as a LuminanceSource of
 * newWidth by newHeight. The constructor checks that the crop fits and can mirror each cropped row
 * in place. b returns the whole crop and c returns one row, both copied from the shared backing
 * array with dataWidth as the row stride.
 */
package unnamed;

public final class CroppedLuminanceSource extends com.google.zxing.LuminanceSource {

    public final byte[] data;
    public final int dataWidth;
    public final int dataHeight;
    public final int left;
    public final int top;

    public CroppedLuminanceSource(byte[] luminances,
                                int dataWidth, int dataHeight,
                                int left, int top,
                                int newWidth, int newHeight, boolean xReverse) {
        super(newWidth, newHeight);

        // Rejects a crop that would run past the right or bottom edge of the data.
        if (left + newWidth > dataWidth || top + newHeight > dataHeight) {
            Exceptions.throwIllegalArgument("Crop rectangle does not fit within image data.");
            throw null;
        }

        this.data = luminances;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
        // Mirroring rewrites the caller's luminances array in place, since data holds that same
        // reference.
        if (xReverse) {
            mirrorRows(newWidth, newHeight);
        }
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        // When the crop covers the full data, the backing array itself is returned, not a copy, so
        // writes to it change this source.
        if (width == dataWidth && height == dataHeight) {
            return data;
        }

        int area = width * height;
        byte[] matrix = new byte[area];
        // Index of the crop's top-left byte: top times the stride plus left; e.g. top 2, left 3,
        // dataWidth 10 gives 23.
        int inputOffset = top * dataWidth + left;
        if (width == dataWidth) {
            // If the width matches the full width of the underlying data, perform a
            // single copy.
            System.arraycopy(data, inputOffset, matrix, 0, area);
            return matrix;
        }

        // Otherwise copy one line at a time.
        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            System.arraycopy(data, inputOffset, matrix, outputOffset, width);
            inputOffset += dataWidth;
        }
        return matrix;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // A row outside the crop is reported and gives null instead of throwing.
        if (y < 0 || y >= getHeight()) {
            ErrorReporter.report("Requested row is outside the image: ", y);
            return null;
        }
        int width = getWidth();
        // The caller's buffer is reused when it is large enough, and only its first width bytes
        // are overwritten.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        int offset = (y + top) * dataWidth + left;
        System.arraycopy(data, offset, row, 0, width);
        return row;
    }

    /**
     * Swaps bytes from both ends toward the middle of each cropped row. With width 5 it swaps 0
     * with 4 and 1 with 3 and leaves the centre byte in place.
     */
    public final void mirrorRows(int newWidth, int newHeight) {
        byte[] data = this.data;
        int rowStart = top * dataWidth + left;
        for (int row = 0; row < newHeight; row++) {
            int middle = rowStart + newWidth / 2;
            for (int x0 = rowStart, x1 = rowStart + newWidth - 1; x0 < middle; x0++, x1--) {
                byte temp = data[x0];
                data[x0] = data[x1];
                data[x1] = temp;
            }
            rowStart += dataWidth;
        }
    }

}
