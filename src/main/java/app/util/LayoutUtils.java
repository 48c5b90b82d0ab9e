package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.PrefsStore;

/**
 * How the screens lay out against the window: edge to edge with the system bars' insets as
 * padding, the bar colours, tablet and right-to-left checks.
 */
public abstract class LayoutUtils {

    /**
     * Screens draw behind the system bars from Android 10 on and pad themselves by the insets.
     */
    public static final boolean edgeToEdge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /**
     * Set by setupLayout: the activity lays out edge to edge.
     */
    public static boolean enabled;

    /**
     * Set by setupLayout: the screen is at least 600 dp on its shorter side.
     */
    public static boolean isTablet;

    public static void setupLayout(Activity activity) {
        isTablet = isTabletLayout(activity);
        enabled = edgeToEdge;
        if (edgeToEdge) {
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        }
    }

    public static boolean isTabletLayout(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isLayoutRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static Window windowOf(Context context) {
        return context instanceof Activity ? ((Activity) context).getWindow() : null;
    }

    public static void setStatusBarColor(Context context, int color) {
        Window window = windowOf(context);
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    public static void setNavigationBarColor(Context context, int color) {
        Window window = windowOf(context);
        if (window != null) {
            window.setNavigationBarColor(color);
        }
    }

    public static void setWindowBackground(Context context, int color) {
        Window window = windowOf(context);
        if (window != null) {
            window.getDecorView().setBackgroundColor(color);
        }
    }

    /**
     * A dialog window as wide as the screen, or as wide as its content.
     */
    public static void applyWindowLayout(Window window, boolean fullWidth) {
        window.setLayout(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Pads the view by the system bars on the sides given (left, top, right, bottom), on top of
     * its own padding.
     */
    public static void padBySystemBars(View view, boolean left, boolean top, boolean right, boolean bottom) {
        final int l = view.getPaddingLeft();
        final int t = view.getPaddingTop();
        final int r = view.getPaddingRight();
        final int b = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(l + (left ? bars.left : 0), t + (top ? bars.top : 0),
                    r + (right ? bars.right : 0), b + (bottom ? bars.bottom : 0));
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    public static void applyInsets(View view) {
        padBySystemBars(view, true, true, true, true);
    }

    public static void applyBottomInset(View view) {
        padBySystemBars(view, false, false, false, true);
    }

    public static void setupRoot(LinearLayout rootLayout) {
        padBySystemBars(rootLayout, true, true, true, false);
    }

    /**
     * The title bar takes the top inset and the list the bottom one, so the list scrolls under the
     * navigation bar.
     */
    public static void setupListLayout(LinearLayout rootLayout, View titleBar, RecyclerView list) {
        padBySystemBars(rootLayout, true, false, true, false);
        if (titleBar != null) {
            padBySystemBars(titleBar, false, true, false, false);
        }
        padBySystemBars(list, false, false, false, true);
    }

    public static void attachSections(LinearLayout rootLayout, View header, RadioGroup sectionGroup) {
        padBySystemBars(rootLayout, true, false, true, false);
        if (header != null) {
            padBySystemBars(header, false, true, false, false);
        }
        padBySystemBars(sectionGroup, false, false, false, true);
    }

    /**
     * The home page sections the user hid, kept with the settings.
     */
    public static int[] loadSections(Context context) {
        String text = new PrefsStore(context, "settings").getString("hidden_sections", "");
        if (text == null || text.isEmpty()) {
            return new int[0];
        }
        String[] parts = text.split(",");
        int[] sections = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            sections[i] = Integer.parseInt(parts[i]);
        }
        return sections;
    }

    public static void saveSections(Context context, int[] sections) {
        StringBuilder sb = new StringBuilder();
        if (sections != null) {
            for (int section : sections) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(section);
            }
        }
        new PrefsStore(context, "settings").putString("hidden_sections", sb.toString());
    }
}
