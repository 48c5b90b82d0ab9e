/*
 * Draws a bitmap with rounded corners by painting a round rectangle filled through a bitmap
 * shader. Size and intrinsic dimensions come from the bitmap at construction. Alpha and the color
 * filter are applied through the shared paint.
 */
package unnamed;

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
    public int width;
    public int height;
    public int radius;

    public RoundedBitmapDrawable(Bitmap bitmap, int radius) {
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels outside the bitmap, but the drawn rect never goes past the
        // bitmap's size.
        BitmapShader shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        width = this.bitmap.getWidth();
        height = this.bitmap.getHeight();
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // The rect is anchored at the origin and sized to the bitmap, not to getBounds().
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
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
        // Reported as translucent because the corners outside the curve stay unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }


}
