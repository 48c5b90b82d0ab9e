/*
 * Static entry points that turn resource ids into an icon name and a default drawable, then pass
 * both to the shared SkinLoader. The get variants may return a drawable whose skin icon appears
 * later, while the cached variants decode on the calling thread. setSkin changes the skin
 * directory that all of them read from.
 */
package app.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.valmeno.support.utils.ActivityUtils;

public abstract class SkinDrawables {
    public static Drawable getDrawable(Context context, int drawableId, int iconNameId) {
        // An icon name id of 0 means no skin icon, so getDrawableByName returns the default
        // drawable unchanged.
        String name = iconNameId != 0 ? context.getString(iconNameId) : null;
        return getDrawableByName(context, drawableId, name);
    }

    public static Drawable getDrawableByName(Context context, int drawableId, String iconName) {
        Drawable drawable = (drawableId != 0) ? ActivityUtils.getDrawable(context, drawableId) : null;
        if (null == iconName || iconName.isEmpty())
            return drawable;
        return SkinLoader.getInstance().getDrawable(iconName, drawable);
    }

    @Nullable
    public static Drawable getCachedDrawable(Context context, int drawableId, int iconNameId) {
        String name = iconNameId != 0 ? context.getString(iconNameId) : null;
        return getCachedDrawableByName(context, drawableId, name);
    }

    @Nullable
    public static Drawable getCachedDrawableByName(Context context, int drawableId, String iconName) {
        // A zero drawable id gives a null fallback, which the loader hands back whenever no skin
        // icon applies.
        Drawable drawable = (drawableId != 0) ? ActivityUtils.getDrawable(context, drawableId) : null;
        return SkinLoader.getInstance().getCachedDrawable(iconName, drawable);
    }

    public static void setSkin(String skinPath) {
        SkinLoader.getInstance().setSkinPath(skinPath);
    }
}
