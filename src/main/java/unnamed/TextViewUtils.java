/*
 * Styles TextViews with the app-wide typeface from the settings store, and sets long text without
 * blocking the UI thread. Typeface calls go through setTypefaceStyle, which pairs getAppTypeface
 * with a style taken from the view's current typeface, and applyTypefaceRecursively walks a view
 * tree applying it. setTextPrecomputed sends background layout to one lazily created executor and
 * hands each result back to the view with post.
 */
package unnamed;

import app.di.AppAccessor;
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

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import com.valmeno.support.widget.TitleBar;

public abstract class TextViewUtils {

    public static volatile Executor executor;

    /**
     * The latest setTextPrecomputed call per view, touched only on the UI thread.
     */
    private static final Map<TextView, Object> pendingTokens = new WeakHashMap<>();

    /**
     * Keeps the view's current bold or italic style while swapping the family to the app typeface;
     * a view with no typeface gets style 0, which is plain.
     */
    public static void applyTypefaceStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        Typeface typeface = textView.getTypeface();
        int style = typeface == null ? 0 : typeface.getStyle();
        setTypefaceStyle(textView, style);
    }

    public static void setTypefaceStyle(TextView view, int style) {
        if (view == null) {
            return;
        }
        view.setTypeface(getAppTypeface(), style);
    }

    /**
     * Recurses only through plain ViewGroups. RecyclerView, ListView, TitleBar, ActionBarView
     * and FilterRadioGroup subtrees are left untouched, and a nested one is skipped too because
     * the recursive call returns at the top.
     */
    public static void applyTypefaceRecursively(View root) {
        if (root instanceof RecyclerView || root instanceof ListView || root instanceof TitleBar || root instanceof ActionBarView) {
            return;
        }
        if (root instanceof FilterRadioGroup) {
            return;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    applyTypefaceStyle((TextView) child);
                }
                if (child instanceof ViewGroup) {
                    applyTypefaceRecursively(child);
                }
            }
        } else if (root instanceof TextView) {
            applyTypefaceStyle((TextView) root);
        }
    }

    /**
     * Short text, and any text before API 28 where PrecomputedText is unavailable, is set at once
     * and the callback runs synchronously; longer text shows its first 16384 chars now and the
     * full text later.
     */
    public static void setTextPrecomputed(final TextView view, final String text, final Runnable callback) {
        if (view == null) {
            return;
        }
        final Object token = new Object();
        pendingTokens.put(view, token);

        // Long texts show a prefix first and are laid out in the background
        if (Build.VERSION.SDK_INT >= 28 && text != null && text.length() >= 16384) {
            String prefix = text.substring(0, 16384);
            view.setText(prefix);
            final PrecomputedText.Params params = view.getTextMetricsParams();
            // The view is held weakly so a queued job does not keep a destroyed screen alive; each
            // stage looks it up again and stops if it has been collected.
            final Reference<TextView> weakRef = new WeakReference<>(view);

            // The callback delay grows 10 ms per full 16384-char block, capped at 500 ms: a
            // 100000-char text gives 100000/16384 = 6 blocks, so 60 ms.
            long delay = 10 * Math.min(50, text.length() / 16384);
            Executor exec = getTextExecutor();
            exec.execute(() -> {
                final TextView target = weakRef.get();
                if (target == null) return;
                PrecomputedText precomputed = PrecomputedText.create(text, params);
                target.post(() -> {
                    TextView t = weakRef.get();
                    if (t == null || pendingTokens.get(t) != token) return;
                    t.setText(precomputed);
                    t.postDelayed(() -> {
                        if (weakRef.get() == null || pendingTokens.get(weakRef.get()) != token || callback == null) return;
                        callback.run();
                    }, delay);
                });
            });
        } else {
            view.setText(text);
            if (callback != null) {
                callback.run();
            }
        }
    }

    public static void disableLocalePreferredLineHeight(EditText editText) {
        if (editText == null) {
            return;
        }
        // The locale line-height setter exists only from API 35, so older platforms are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= 35) {
            editText.setLocalePreferredLineHeightForMinimumUsed(false);
        }
    }

    public static Typeface getAppTypeface() {
        Typeface typeface = AppAccessor.getSettings().getTypeface();
        return typeface == null ? Typeface.DEFAULT : typeface;
    }

    /**
     * Double-checked locking on the volatile field creates the pool once; its single thread runs
     * precomputations one at a time in submission order, and nothing here shuts it down.
     */
    public static Executor getTextExecutor() {
        if (executor == null) {
            synchronized (TextViewUtils.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(1);
                }
            }
        }
        return executor;
    }

    public static void setSingleLineEllipsized(TextView view) {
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
        view.setTextColor(ThemeColors.resolveColor(view.getContext(), ThemeAttrs.TEXT_COLOR_PRIMARY));
    }

    public static void setTextSizePx(TextView view, int px) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
