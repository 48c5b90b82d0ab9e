package mark.via.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.view.View;

import app.resources.ids.R;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The app's dark theme in night mode, its light theme otherwise; call before setContentView.
     */
    public static void applyTheme(Activity activity) {
        int night = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        activity.setTheme(night == Configuration.UI_MODE_NIGHT_YES ? R.style.DARK : R.style.LIGHT);
    }

    /**
     * Gives the view the background colour of the activity's theme.
     */
    public static void themeView(View view) {
        if (view == null) {
            return;
        }
        TypedArray array = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        view.setBackgroundColor(array.getColor(0, 0));
        array.recycle();
    }
}
