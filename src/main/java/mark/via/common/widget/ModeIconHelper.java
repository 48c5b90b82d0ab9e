/*
 * Picks the icon for an action button from a mode value and puts it in the ImageView. Modes 1, 2,
 * 4 and 8 each read the user's chosen icon id from settings and keep a themed built-in drawable as
 * a fallback, used when ActionResources returns null for that id. Any other mode goes straight to
 * the generic action drawable without consulting settings.
 */
package mark.via.common.widget;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.ui.ActionResources;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.storage.WebViewSettings;
import app.skin.SkinDrawables;

import com.valmeno.support.utils.LayoutUtils;

public abstract class ModeIconHelper {

    public static void setModeIcon(ImageView imageView, int mode, WebViewSettings settings) {
        int prefIcon;
        int defaultIcon;
        int themeRes;

        switch (mode) {
            case 2:
                prefIcon = settings.getForwardIcon();
                // In right-to-left layouts mode 2 uses the back drawable, and mode 1 below does
                // the reverse, so the arrow follows the mirrored direction.
                if (LayoutUtils.isRtl(imageView.getContext())) {
                    defaultIcon = DrawableRes.ic_back;
                    themeRes = ResourceIds.icon_back;
                } else {
                    defaultIcon = DrawableRes.ic_forward;
                    themeRes = ResourceIds.icon_forward;
                }
                break;
            case 4:
                prefIcon = settings.getFavoriteIcon();
                defaultIcon = DrawableRes.ic_favorite;
                themeRes = ResourceIds.icon_favorite;
                break;
            case 8:
                prefIcon = settings.getIncognitoIcon();
                defaultIcon = DrawableRes.ic_incognito;
                themeRes = ResourceIds.icon_incognito;
                break;
            case 1:
                prefIcon = settings.getBackIcon();
                if (LayoutUtils.isRtl(imageView.getContext())) {
                    defaultIcon = DrawableRes.ic_forward;
                    themeRes = ResourceIds.icon_forward;
                } else {
                    defaultIcon = DrawableRes.ic_back;
                    themeRes = ResourceIds.icon_back;
                }
                break;
            default:
                defaultIcon = DrawableRes.ic_default_action;
                themeRes = ResourceIds.icon_default_action;
                // Returns early because this mode has no preference to look up.
                imageView.setImageDrawable(SkinDrawables.getDrawable(imageView.getContext(), defaultIcon, themeRes));
                return;
        }

        Drawable icon = ActionResources.getActionIcon(imageView.getContext(), prefIcon);
        if (icon == null) {
            icon = SkinDrawables.getDrawable(imageView.getContext(), defaultIcon, themeRes);
        }

        imageView.setImageDrawable(icon);
    }
}
