/*
 * Static helpers for text views: applying the app font from preferences, or Typeface.DEFAULT,
 * while keeping each view's bold or italic style, to one view or a whole layout; setTextAsync,
 * which shows long text in stages; and small styling shortcuts. setTextAsync shares the lazily
 * made single-thread executor and the pendingTokens map, which lets only the newest request per
 * view finish. The trailing methods only forward to the helpers above.
 */
package ui;

import android.graphics.Typeface;
import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.widget.FilterGroup;
import com.valmeno.support.widget.TabBar;
import com.valmeno.support.widget.TitleBar;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.di.AppAccessor;
import app.resources.ids.ColorRes;

public abstract class TextViewUtils {

    /**
     * Null until getExecutor first runs; volatile so its unlocked check sees a pool made on
     * another thread.
     */
    public static volatile Executor executor;

    /**
     * The latest setTextAsync call per view, touched only on the UI thread.
     */
    private static final Map<TextView, Object> pendingTokens = new WeakHashMap<>();


    public static void applyDefaultTypeface(TextView textView) {
        if (textView == null) {
            return;
        }
        Typeface original = textView.getTypeface();
        // Only the style is kept from the current typeface, so a bold view stays bold in the app
        // font; a view with no typeface gets the normal style.
        int style = original == null ? Typeface.NORMAL : original.getStyle();

        setTypefaceStyle(textView, style);
    }

    /**
     * Apply the default font to a TextView with the given style.
     */
    public static void setTypefaceStyle(TextView textView, int style) {
        if (textView == null) {
            return;
        }
        textView.setTypeface(getDefaultTypeface(), style);
    }


    /**
     * Walks a layout depth first, styling each TextView; list views, RecyclerViews and the listed
     * bar and group widgets are skipped with everything they contain, whether they are the root or
     * nested.
     */
    public static void  applyFontToViews(View view) {
        if (view instanceof RecyclerView || view instanceof ListView
                || view instanceof TitleBar
                || view instanceof TabBar
                || view instanceof FilterGroup) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof TextView) {
                    applyDefaultTypeface((TextView) child);
                }
                if (child instanceof ViewGroup) {
                    applyFontToViews(child);
                }
            }
        } else if (view instanceof TextView) {
            applyDefaultTypeface((TextView) view);
        }


    }


    /**
     * Call on the UI thread, as pendingTokens and the view are touched here. Below Android P, for
     * null text, or under 16384 characters, the text is set and runnable run at once; longer text
     * shows its first 16384 characters now while the executor measures the whole string as
     * PrecomputedText, which the UI thread then sets, running runnable after a delay.
     */
    public static void setTextAsync(final TextView textView, final String text, final Runnable runnable) {
        if (textView == null) {
            return;
        }
        // A later call for the same view replaces this token, so this call's posted steps then
        // stop without touching the view.
        final Object token = new Object();
        pendingTokens.put(textView, token);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || text == null || text.length() < 16384) {
            textView.setText(text);
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        textView.setText(text.substring(0, 16384));

        final PrecomputedText.Params params = textView.getTextMetricsParams();
        // Held weakly across threads, so a view dropped in the meantime is not kept alive and the
        // work ends early.
        final Reference<TextView> textViewRef = new WeakReference<>(textView);
        // 10 ms per whole 16384 characters, at most 500 ms: 100000 characters give 100000 / 16384
        // = 6, so 60 ms.
        final long showAnimationDelayMillis = Math.min(50, text.length() / 16384) * 10L;

        getExecutor().execute(() -> {
            final TextView textView1 = textViewRef.get();
            if (textView1 == null) {
                return;
            }
            final PrecomputedText precomputed = PrecomputedText.create(text, params);
            textView1.post(() -> {
                final TextView textView2 = textViewRef.get();
                if (textView2 == null || pendingTokens.get(textView2) != token) {
                    return;
                }
                textView2.setText(precomputed);
                textView2.postDelayed(() -> {
                    // Checked again since another call may replace the token during the delay.
                    if (textViewRef.get() == null || pendingTokens.get(textViewRef.get()) != token) {
                        return;
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                }, showAnimationDelayMillis);
            });
        });
    }

    public static void disableLineHeightPadding(EditText editText) {
        if (editText == null) {
            return;
        }
        // The setter exists only from VANILLA_ICE_CREAM on; earlier releases are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            editText.setLocalePreferredLineHeightForMinimumUsed(false);
        }
    }


    /**
     * Get the configured typeface, or the default Android typeface if none is set.
     */
    public static Typeface getDefaultTypeface() {
        // Read on every call, so a changed font reaches only views styled afterwards.
        Typeface typeface = AppAccessor.getPreferences().getTypeface();
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }


    public static Executor getExecutor() {
        // Double-checked locking makes one single-thread pool on first use, so precompute jobs run
        // one at a time in submission order; a pool assigned to the public field beforehand is
        // used instead.
        if (executor == null) {
            synchronized (TextViewUtils.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(1);
                }
            }
        }
        return executor;
    }

    public static void setSingleLineEllipsis(TextView view) {
        if (view == null) {
            return;
        }
        view.setSingleLine();
        view.setMaxLines(1);
        view.setLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
    }

    public static void setPrimaryTextColor(TextView view) {
        if (view == null) {
            return;
        }
        view.setTextColor(ColorUtils.resolveColor(view.getContext(), ColorRes.primaryText));
    }

    public static void setTextSizePx(TextView view, int textSize) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // The names the screens of package unnamed use (their copy unnamed.TextViewUtils)

    public static void applyTypefaceStyle(TextView textView) {
        applyDefaultTypeface(textView);
    }

    public static void applyTypeface(TextView textView) {
        applyDefaultTypeface(textView);
    }

    public static void applyDefaults(TextView textView) {
        applyDefaultTypeface(textView);
    }

    /** The app font on a text view, or on every text view under a layout. */
    public static void applyStyle(View view) {
        applyFontToViews(view);
    }

    public static void applyTypefaceRecursively(View root) {
        applyFontToViews(root);
    }

    public static void disableLocalePreferredLineHeight(EditText editText) {
        disableLineHeightPadding(editText);
    }

    public static Typeface getAppTypeface() {
        return getDefaultTypeface();
    }

    public static void setSingleLineEllipsized(TextView view) {
        setSingleLineEllipsis(view);
    }

    public static void setSingleLineEllipsize(TextView view) {
        setSingleLineEllipsis(view);
    }
}
