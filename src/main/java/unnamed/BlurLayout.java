/*
 * A LinearLayout that draws through a BlurBackdrop on API level 31 and above; on older levels the
 * backdrop is null and drawing falls back to the normal LinearLayout path. The backdrop is given a
 * callback to super.draw, so drawWithBlur can render the layout's normal content itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BlurLayout extends LinearLayout implements BlurBackdropOwner {
    public final BlurBackdrop blurBackdrop;

    public BlurLayout(Context context) {
        super(context);
        this.blurBackdrop = Build.VERSION.SDK_INT >= 31 ? new BlurBackdrop(this, (canvas) -> super.draw(canvas)) : null;
    }

    @Override
    public void draw(Canvas canvas) {
        BlurBackdrop blurBackdrop = this.blurBackdrop;
        if (blurBackdrop != null) {
            blurBackdrop.drawWithBlur(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public BlurBackdrop getBlurBackdrop() {
        return this.blurBackdrop;
    }

    public BlurLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.blurBackdrop = Build.VERSION.SDK_INT >= 31 ? new BlurBackdrop(this, (canvas) -> super.draw(canvas)) : null;
    }

}
