/*
 * Drawable that draws a bitmap inside a rounded rectangle. The bitmap is set as a shader on an
 * anti-aliased paint, and draw fills a rounded rect of the bitmap's size with that paint. Alpha
 * and colour filter go to the same paint, and the intrinsic size is the bitmap size read in the
 * constructor.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {
    public Bitmap bitmap;
    public Paint paint;
    public int bitmapWidth;
    public int bitmapHeight;
	public int cornerRadius;

    public RoundedBitmapDrawable(Bitmap bitmap, int cornerRadius) {
        this.bitmap = bitmap;
        // CLAMP stretches edge pixels past the bitmap, but the drawn rect matches the bitmap size,
        // so no stretched area shows.
        BitmapShader shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws at the origin at the bitmap's size, not at getBounds, using the same pixel radius
        // on both axes. A 100x100 bitmap with radius 50 comes out as a circle.
        canvas.drawRoundRect(new RectF(0, 0, bitmapWidth, bitmapHeight), cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
