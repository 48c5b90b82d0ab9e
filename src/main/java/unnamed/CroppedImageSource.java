/*
 * Wraps a raw frame buffer and, when renderBitmap is called, rotates it by rotation and then crops
 * it by cropRect at scale to build a luminance source; mapPoint maps a point in that output back
 * to source coordinates. cropRect must be set before either of these is called.
 */
package unnamed;

import android.graphics.Rect;

public class CroppedImageSource {
    public YuvFrame source;
    public Rect cropRect;
    public boolean mirrored;
    public int rotation;
    public int dataFormat;
    public int scale = 1;

    public CroppedImageSource(byte[] data, int width, int height, int dataFormat, int rotation) {
        this.source = new YuvFrame(data, width, height);
        this.rotation = rotation;
        this.dataFormat = dataFormat;

        // The check runs after the frame has been built; it needs at least one byte per pixel, so
        // 640x480 needs 307200 bytes.
        if (width * height > data.length) {
            throw new IllegalArgumentException("Image data does not match the resolution. " +
                    width + "x" + height + " > " + data.length);
        }
    }

    public CroppedLuminanceSource renderBitmap() {
        YuvFrame frame = source.rotate(rotation).crop(cropRect, scale);
        return new CroppedLuminanceSource(
                frame.getData(), frame.getWidth(), frame.getHeight(),
                0, 0, frame.getWidth(), frame.getHeight(), false);
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    /**
     * Only mapPoint reads this flag; renderBitmap gives the same output either way.
     */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public com.google.zxing.ResultPoint mapPoint(com.google.zxing.ResultPoint point) {
        // Map the point from the cropped, scaled image back onto the source image, mirroring x if needed
        float x = point.getX() * scale + cropRect.left;
        float y = point.getY() * scale + cropRect.top;
        // With scale 2 and crop left 10, a first coordinate of 5 maps to 20, or to 80 when
        // mirrored against a source 100 pixels wide.
        float newX = this.mirrored ? source.getWidth() - x : x;

        return new com.google.zxing.ResultPoint(newX, y);
    }
}
