/*
 * Stores one byte per pixel in row-major order and makes new frames by cropping with optional
 * subsampling, or by rotating in steps of 90 degrees. crop and rotate allocate a fresh array,
 * except that rotate returns this same frame for 0 or any unrecognized angle. The static rotate
 * helpers work on raw arrays and take the source width and height.
 */
package unnamed;

import android.graphics.Rect;

/**
 * Single-channel byte image that can be cropped and rotated.
 */

public class YuvFrame {

    public byte[] data;
    public int width, height;

    public YuvFrame (byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    /**
     * Indexes using this frame's row width, so the rect must lie inside the frame. With a 100x60
     * rect and target 2 the result is 50x30, taking every second pixel of every second row from
     * the rect's top-left corner; integer division truncates any remainder.
     */
    public YuvFrame crop(final Rect rect, final int target) {
        final byte[] data = this.data;
        final int dataWidth = width;
        final int width = rect.width() / target;
        final int height = rect.height() / target;
        final int top = rect.top;

        final int inputOffset = top * dataWidth + rect.left;
        final byte[] outputData = new byte[width * height];
        if (target == 1) {
            // Fast copying of whole lines
            int inputCurrent = inputOffset;
            for (int y = 0; y < height; ++y) {
                // Each output row is a contiguous slice of the input, so one copy per row is
                // enough.
                System.arraycopy(data, inputCurrent, outputData, y * width, width);
                inputCurrent += dataWidth;
            }
        } else {
            // Take every target-th pixel of every target-th line
            int outputCurrent = 0;
            int inputY = inputOffset;

            for (int y = 0; y < height; ++y) {
                int inputCurrent = inputY;
                int cellsLeftInRow = width;
                while (cellsLeftInRow-- > 0) {
                    outputData[outputCurrent++] = data[inputCurrent];
                    inputCurrent += target;
                }
                inputY += dataWidth * target;
            }
        }
        return new YuvFrame(outputData, width, height);
    }

    public byte[] getData() {
        return data;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Output row x is input column x read from bottom to top, which turns the image clockwise: the
     * 2x2 input [a b / c d] becomes [c a / d b].
     */
    public static byte[] rotate90(byte[] data, int width, int height) {
        final byte[] rotatedData = new byte[width * height];

        int rotatedIndex = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                rotatedData[rotatedIndex] = data[y * width + x];
                rotatedIndex++;
            }
        }

        return rotatedData;
    }

    /**
     * Uses the same traversal as rotate90 but fills from the end, which turns the image
     * counterclockwise: [a b / c d] becomes [b d / a c].
     */
    public static byte[] rotate270(byte[] data, int width, int height) {
        int last = width * height - 1;
        final byte[] rotatedData = new byte[width * height];

        int rotatedIndex = last;
        for (int x = 0; x < width; x++) {
            for (int y = height  - 1; y >= 0; y--) {
                rotatedData[rotatedIndex] = data[y * width + x];
                rotatedIndex--;
            }
        }

        return rotatedData;
    }

    /**
     * Reversing the whole array turns the image 180 degrees, so width and height are unchanged.
     */
    public static byte[] rotate180(byte[] data, int width, int height) {
        int last = width * height - 1;
        final byte[] rotatedData = new byte[width * height];

        int rotatedIndex = last;
        for (int x = 0; x < width * height; x++) {
                rotatedData[rotatedIndex] = data[x];
            rotatedIndex--;
        }

        return rotatedData;
    }

    public YuvFrame rotate(int orientation) {
        byte[] rotatedData = null;
        int newWidth = width;
        int newHeight = height;
        switch (orientation) {
            case 90:
                rotatedData = rotate90(data, width, height);
                newWidth = height;
                newHeight = width;
                break;
            case 180:
                rotatedData = rotate180(data, width, height);
                break;
            case 270:
                rotatedData = rotate270(data, width, height);
                newWidth = height;
                newHeight = width;
                break;
            case 0:
            // Returns the same instance rather than a copy, so the data array stays shared.
            default:
                return this;
        }


        return new YuvFrame(rotatedData, newWidth, newHeight);
    }
}
