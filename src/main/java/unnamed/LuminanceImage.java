/*
 * Converts packed ARGB pixels into one luminance byte per pixel and serves them either as a full
 * matrix or one row at a time. left and top are always 0, so the crop offsets used by the readers
 * start at the first pixel.
 */
package unnamed;

public final class LuminanceImage extends GrayscaleSource {
    public final byte[] luminanceData;
    public final int width;
    public final int height;
    public final int left;
    public final int top;

    /**
     * pixels must hold at least width*height entries in row-major order.
     */
    public LuminanceImage(int width, int height, int[] pixels) {
		super(width, height);
        this.width = width;
        this.height = height;
        this.left = 0;
        this.top = 0;
        int size = width * height;
        this.luminanceData = new byte[size];
        for (int offset = 0; offset < size; offset++) {
            int pixel = pixels[offset];
			int r = (pixel >> 16) & 0xFF;
			// Shifting right by 7 and masking with 0x1FE gives green already doubled, so each byte
			// is (R + 2G + B) / 4; pixel 0xFF804020 gives (128 + 128 + 32) / 4 = 72.
			int g2 = (pixel >> 7) & 0x1FE;
			int b = pixel & 0xFF;
			this.luminanceData[offset] = (byte) ((r + g2 + b) / 4);
        }
    }


    @Override
	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();
		// When the reported size matches the stored size, the internal array itself is returned,
		// so a caller's writes change this image's data.
		if (width == this.width && height == this.height) {
            return this.luminanceData;
        }
        int area = width * height;
		byte[] matrix = new byte[area];
		int inputOffset = this.top * this.width + this.left;
		if (width == this.width) {
            System.arraycopy(this.luminanceData, inputOffset, matrix, 0, area);
            return matrix;
        }
        for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
            System.arraycopy(this.luminanceData, inputOffset, matrix, outputOffset, width);
            inputOffset += this.width;
        }
        return matrix;
    }

    @Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			ErrorReporter.report("Requested row is outside the image: ", y);
			return null;
		}

		int width = getWidth();
        // The caller's buffer is reused when it is long enough; otherwise a new one is allocated
        // and returned.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        int offset = (y + this.top) * this.width + this.left;
        System.arraycopy(this.luminanceData, offset, row, 0, width);
        return row;
    }
}
