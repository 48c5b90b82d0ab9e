/*
 * A TextView that resizes and tints its compound drawables from its drawableWidth, drawableHeight
 * and tint attributes. Both compound-drawable setters run each drawable through
 * computeScaledWidth, computeScaledHeight and applyTintAndBounds before passing it to the
 * superclass, so every drawable arrives already bounded. updateCompoundDrawables re-feeds the
 * current drawables through that path when size or tint changes.
 */
package unnamed;

import resources.Styleable;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;
import com.valmeno.support.utils.DrawableUtils;

public class DrawableSizedTextView extends TextView {

    public float drawableWidth;
    public float drawableHeight;
    public int tintColor;

    public DrawableSizedTextView(Context context) {
        this(context, null);
    }

    public DrawableSizedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableSizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Missing attributes read as 0, which the sizing code treats as unset and
        // applyTintAndBounds treats as no tint.
        final TypedArray arr = context.obtainStyledAttributes(attrs, Styleable.menuAttrs);
        this.drawableWidth = arr.getDimension(Styleable.menuAttrs_drawableWidth, 0);
        this.drawableHeight = arr.getDimension(Styleable.menuAttrs_drawableHeight, 0);
        this.tintColor = arr.getColor(Styleable.menuAttrs_tint, 0);
        arr.recycle();

        // Drawables attached before these fields were read were bounded while the sizes were still
        // 0, so at intrinsic size; they are re-applied now.
        updateCompoundDrawables();
    }

    /**
     * An explicit width wins; otherwise a set height scales the intrinsic width to keep the aspect
     * ratio, e.g. height 48 on a 24x12 drawable gives 48/12*24 = 96. Without an intrinsic height
     * the width equals the height; with neither set the intrinsic width is kept. Results are
     * truncated to int.
     */
    public final int computeScaledWidth(Drawable drawable) {
        if (drawable == null) {
            return 0;
        } else if (this.drawableWidth > 0) {
            return (int) this.drawableWidth;
        } else if (this.drawableHeight > 0) {
            if (drawable.getIntrinsicHeight() > 0) {
                float widthScale = this.drawableHeight / drawable.getIntrinsicHeight();
                return (int) (drawable.getIntrinsicWidth() * widthScale);
            } else {
                return (int) this.drawableHeight;
            }
        }
        return drawable.getIntrinsicWidth();
    }

    /**
     * Mirror of computeScaledWidth with the roles of width and height swapped.
     */
    public final int computeScaledHeight(Drawable drawable) {
        if (drawable == null) {
            return 0;
        } else if (this.drawableHeight > 0) {
            return (int) this.drawableHeight;
        } else if (this.drawableWidth > 0) {
            if (drawable.getIntrinsicWidth() > 0) {
                float heightScale = this.drawableWidth / drawable.getIntrinsicWidth();
                return (int) (drawable.getIntrinsicHeight() * heightScale);
            } else {
                return (int) this.drawableWidth;
            }
        }
        return drawable.getIntrinsicHeight();
    }

    public final void applyTintAndBounds(Drawable drawable, int color, int width, int height) {
        if (drawable == null) return;
        // Color 0 skips tinting, leaving any earlier tint on the drawable.
        if (color != 0)
            DrawableUtils.setTint(drawable, color);
        drawable.setBounds(0, 0, width, height);
    }

    public void setDrawableSize(float width, float height) {
        this.drawableHeight = height;
        this.drawableWidth = width;
        this.updateCompoundDrawables();
    }

    public final void updateCompoundDrawables() {
        // With no size and no tint set nothing is re-applied. setCompoundDrawablesWithIntrinsicBounds
        // ends in the overridden setCompoundDrawables, which recomputes the bounds.
        if (this.drawableWidth > 0 || this.drawableHeight > 0 || this.tintColor != 0) {
            Drawable[] drawables = this.getCompoundDrawables();
            this.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        applyTintAndBounds(left, tintColor, computeScaledWidth(left), computeScaledHeight(left));
        applyTintAndBounds(right, tintColor, computeScaledWidth(right), computeScaledHeight(right));
        applyTintAndBounds(top, tintColor, computeScaledWidth(top), computeScaledHeight(top));
        applyTintAndBounds(bottom, tintColor, computeScaledWidth(bottom), computeScaledHeight(bottom));
        // Bounds are set before the superclass call because TextView lays out compound drawables
        // from their existing bounds.
        super.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Here left and right are the start and end drawables; each gets the same sizing and tint.
     */
    @Override
    public void setCompoundDrawablesRelative(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        applyTintAndBounds(left, tintColor, computeScaledWidth(left), computeScaledHeight(left));
        applyTintAndBounds(right, tintColor, computeScaledWidth(right), computeScaledHeight(right));
        applyTintAndBounds(top, tintColor, computeScaledWidth(top), computeScaledHeight(top));
        applyTintAndBounds(bottom, tintColor, computeScaledWidth(bottom), computeScaledHeight(bottom));
        super.setCompoundDrawablesRelative(left, top, right, bottom);
    }

    public void setDrawableTint(int color) {
        // An unchanged color returns early, skipping the re-application of all four drawables.
        if (tintColor == color) return;
        tintColor = color;
        updateCompoundDrawables();
    }
}
