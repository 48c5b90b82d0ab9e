/*
 * Stacks three layers in drawing order: index 0 is the image (id 1), index 1 a fill color, index 2
 * a border color. All three start as transparent color drawables. The fill is drawn over the image
 * and the border over both. Only the image layer is ever replaced, by layer id; fill and border
 * keep their ColorDrawable objects and only change color. hasImage tells the image states apart by
 * class, so a ColorDrawable passed to setImage counts as no image.
 */
package mark.via.browser;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.Color;

public class ThreeLayerColorDrawable extends LayerDrawable {
    public ThreeLayerColorDrawable() {
        super(new Drawable[]{new ColorDrawable(0), new ColorDrawable(0), new ColorDrawable(0)});
        // The first layer is replaced through its layer id 1.
        setId(0, 1);
    }

    /**
     * Without a constant state the image can't be cloned, so the copy gets only the given fill.
     * Otherwise it copies this drawable's image and border, with the given fill.
     */
    public ThreeLayerColorDrawable copyWithFillColor(int color) {
        ThreeLayerColorDrawable copy = new ThreeLayerColorDrawable();
        Drawable image = getDrawable(0);
        Drawable.ConstantState constantState = image.getConstantState();
        if (constantState == null) {
            copy.setFillColor(color);
        } else {
            copy.setImage(constantState.newDrawable());
            copy.setBorderColor(getBorderColor());
            copy.setFillColor(color);
        }
        return copy;
    }

    public int getBorderColor() {
        // The cast relies on layer 2 staying a ColorDrawable, which holds because only layer id 1
        // is ever replaced.
        return ((ColorDrawable) getDrawable(2)).getColor();
    }

    public boolean hasImage() {
        return !(getDrawable(0) instanceof ColorDrawable);
    }

    public final void clearImage() {
        Drawable image = getDrawable(0);
        // A color placeholder is just made transparent; a real image is swapped out for a new
        // transparent color.
        if (image instanceof ColorDrawable) {
            ((ColorDrawable) image).setColor(Color.TRANSPARENT);
        } else {
            setDrawableByLayerId(1, new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setImage(Drawable drawable) {
        if (drawable == null) {
            clearImage();
            // Invalidates whatever now sits in the image layer.
            invalidateDrawable(getDrawable(0));
        } else {
            setDrawableByLayerId(1, drawable);
            invalidateDrawable(getDrawable(0));
        }
    }

    public void setBorderColor(int color) {
        ((ColorDrawable) getDrawable(2)).setColor(color);
    }

    public void setFillColor(int color) {
        ((ColorDrawable) getDrawable(1)).setColor(color);
        invalidateDrawable(getDrawable(1));
    }
}
