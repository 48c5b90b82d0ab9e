/*
 * A LayerDrawable of three transparent ColorDrawables: layer 0 can be swapped for a custom
 * drawable, while layers 1 and 2 keep settable colors. The constructor gives layer 0 the id 1, so
 * every setDrawableByLayerId(1, …) here replaces layer 0, not layer 1.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ColorLayerDrawable extends LayerDrawable {

    public ColorLayerDrawable() {
        super(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.TRANSPARENT)});
        this.setId(0, 1);
    }

    public void setLayer1Color(final int color) {
        ((ColorDrawable) getDrawable(1)).setColor(color);
        // Only a change to layer 1 is followed by an invalidate; setLayer2Color does not
        // invalidate.
        this.invalidateDrawable(getDrawable(1));
    }

    public void setLayer2Color(final int color) {
        ((ColorDrawable) getDrawable(2)).setColor(color);
    }

    public int getLayer2Color() {
        return ((ColorDrawable) getDrawable(2)).getColor();
    }

    public boolean hasCustomDrawable() {
        return !(getDrawable(0) instanceof ColorDrawable);
    }

    public void setCustomDrawable(Drawable drawable) {
        if (drawable == null) {
            resetDrawable();
            this.invalidateDrawable(getDrawable(0));
        } else {
            setDrawableByLayerId(1, drawable);
            this.invalidateDrawable(getDrawable(0));
        }
    }

    public final void resetDrawable() {
        Drawable customDrawable = getDrawable(0);

        // A ColorDrawable still in layer 0 is just cleared. A custom drawable is swapped out for a
        // fresh transparent one, after which hasCustomDrawable returns false.
        if (customDrawable instanceof ColorDrawable) {
            ((ColorDrawable) customDrawable).setColor(Color.TRANSPARENT);
        } else {
            setDrawableByLayerId(1, new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public ColorLayerDrawable copyWithColor(final int color) {
        final ColorLayerDrawable instance = new ColorLayerDrawable();
        final Drawable.ConstantState constantState = getDrawable(0).getConstantState();

        // Without a constant state, the copy gets only layer 1 set to color. Otherwise it takes a
        // new drawable from layer 0's state and copies both layer colors from this instance, and
        // color is not used.
        if (constantState == null) {
            instance.setLayer1Color(color);
        } else {
            instance.setCustomDrawable(constantState.newDrawable());
            instance.setLayer2Color(getLayer2Color());
            instance.setLayer1Color(((ColorDrawable) getDrawable(1)).getColor());
        }
        return instance;
    }
}
