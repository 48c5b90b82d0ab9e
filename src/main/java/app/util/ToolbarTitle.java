/*
 * Sets up a TitleBar as a screen's toolbar. It gets one id, generated once per process and shared
 * by every bound bar, plus the given title and a skin-tinted back icon with a spoken description.
 * Null bars are ignored. bindTitleRes resolves the string through the bar's own context.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import app.skin.SkinDrawables;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

public abstract class ToolbarTitle {

    public final static int toolbarId = ViewUtils.generateId();

    public static void bindTitleRes(TitleBar titleBar, int titleRes) {
        if (titleBar == null) {
            return;
        }
        bindTitle(titleBar, titleBar.getContext().getString(titleRes));
    }

    public static void bindTitle(TitleBar titleBar, String title) {
        if (titleBar == null) {
            return;
        }
        titleBar.setId(toolbarId);
        titleBar.setTitle(title);
        Context context = titleBar.getContext();
        Drawable drawable = SkinDrawables.getDrawable(context, DrawableRes.backIcon, ResourceIds.backIconTint);
        titleBar.setBackNavigation(drawable, context.getString(ResourceIds.backDescription));
    }

}
