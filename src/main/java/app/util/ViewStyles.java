/*
 * Static helpers that give lists, text fields, seek bars and icons the theme's look, with colors
 * and drawables taken from ThemeDrawables, ColorUtils and ActivityUtils. The fast-scroll path runs
 * from applyFastScroll to applyFastScrollStyle to createSelectorBackground, which builds the thumb
 * drawable. The placeholder path runs from createStyledTextView to setEmptyPlaceholder. Every
 * helper that takes a view returns without effect on null, except refreshRecyclerViewPool, and the
 * methods after the main helpers only forward to them under other names.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.ViewUtils;

import decoration.DividerDecoration;

import fastscroll.FastScroller;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.ResourceIds;

import unnamed.SpringEdgeEffectFactory;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * 视图样式工具类
 * 
 * 职责：
 * - 快速滚动条滑块背景创建
 * - 文本标签样式统一
 * - 分割线装饰器
 * - RecyclerView 刷新
 * - 空占位符
 * - 过度滚动、快速滚动效果
 */
public abstract class ViewStyles {

    public static void addDividerDecoration(RecyclerView rv) {
        if (rv == null) {
            return;
        }

        // The color is resolved against the list's own context, so it follows that screen's theme.
        int color = ActivityUtils.resolveColor(rv.getContext(), ColorRes2.divider);
        rv.addItemDecoration(new DividerDecoration(color));
    }

    public static TextView createStyledTextView(Context ctx) {
        TextView tv = new TextView(ctx);
        tv.setTextColor(ColorUtils.getColor(ctx, ColorRes.placeholderText));
        // The size from ThemeDrawables is taken as raw pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getXLargeSize(ctx));
        // The id -1 is View.NO_ID.
        tv.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        tv.setGravity(Gravity.CENTER);
        // The padding is given in dp and converted to pixels for this context.
        ViewUtils.setSymmetricPadding(tv, 0, ViewUtils.dpToPx(ctx, 20.0f));
        tv.setId(-1);
        setEmptyPlaceholder(tv);
        return tv;
    }

    // 一侧为半圆角的背景，按下时用表面色，常态用传入颜色
    public static StateListDrawable createSelectorBackground(Context ctx, boolean roundRight, int navMargin, int overScrollColor) {
        int surfaceColor = ThemeDrawables.getSurfaceColor(ctx);
        // The two insets differ by 1dp, so the pressed shape reaches 1dp further than the normal
        // one. With navMargin 24, as applyFastScrollStyle passes, the inset is 18dp when pressed
        // and 19dp otherwise.
        int fastScrollerNavMarginPx = ViewUtils.dpToPx(ctx, navMargin - 6);
        int adjustment = ViewUtils.dpToPx(ctx, navMargin - 5);
        // The 999dp radius is far larger than the thumb, so the corners on the rounded side form
        // one continuous curve.
        int radius = ViewUtils.dpToPx(ctx, 999.0f);

        float[] radii;
        // Radii go in x/y pairs for top-left, top-right, bottom-right and bottom-left. roundRight
        // therefore rounds the two right corners and leaves the left ones square.
        if (roundRight) {
            float r = radius;
            radii = new float[]{0.0f, 0.0f, r, r, r, r, 0.0f, 0.0f};
        } else {
            float r = radius;
            radii = new float[]{r, r, 0.0f, 0.0f, 0.0f, 0.0f, r, r};
        }

        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        selectedDrawable.setCornerRadii(radii);
        selectedDrawable.setColor(surfaceColor);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(radii);
        drawable.setColor(overScrollColor);
        LayerDrawable selected = new LayerDrawable(new GradientDrawable[]{selectedDrawable});
        LayerDrawable normal = new LayerDrawable(new GradientDrawable[]{drawable});
        // The inset is taken on the rounded side, pulling the shape in from that edge.
        if (roundRight) {
            selected.setLayerInset(0, 0, 0, fastScrollerNavMarginPx, 0);
            normal.setLayerInset(0, 0, 0, adjustment, 0);
        } else {
            selected.setLayerInset(0, fastScrollerNavMarginPx, 0, 0, 0);
            normal.setLayerInset(0, adjustment, 0, 0, 0);
        }
        StateListDrawable states = new StateListDrawable();
        // The pressed state must be added before the empty state set. The first matching entry is
        // used, and the empty set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, selected);
        states.addState(new int[0], normal);
        return states;
    }

    /**
     * rv must not be null. The layout manager state is saved first. The adapter is then swapped
     * with itself so existing views are removed and recycled, and the pool is cleared so they are
     * created anew. Restoring the saved state brings back the scroll position.
     */
    public static void refreshRecyclerViewPool(RecyclerView rv) {
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (rv.getAdapter() == null || layoutManager == null) {
            return;
        }

        Parcelable savedInstanceState = layoutManager.onSaveInstanceState();
        rv.swapAdapter(rv.getAdapter(), true);
        rv.getRecycledViewPool().clear();
        layoutManager.onRestoreInstanceState(savedInstanceState);
    }

    public static void disableOverScrollGlow(RecyclerView rv) {
        if (rv == null) {
            return;
        }
        // The edge effect comes from SpringEdgeEffectFactory.
        rv.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        rv.setEdgeEffectFactory(new SpringEdgeEffectFactory());
    }

    public static void setEmptyPlaceholder(TextView tv) {
        if (tv == null) {
            return;
        }
        tv.setText("¯\\_(ツ)_/¯");
        // The content description comes from a string resource, so accessibility services announce
        // it instead of reading the symbols.
        tv.setContentDescription(tv.getContext().getString(ResourceIds.emptyPlaceholderDescription));
    }

    public static void disableOverScroll(View v) {
        if (v == null) {
            return;
        }
        
        if (v instanceof RecyclerView) {
            // RecyclerView switches to never only below API 21; other views do so below API 32.
            v.setOverScrollMode(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        } else {
            v.setOverScrollMode(Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2 ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        }
    }

    public static void applySeekBarStyle(SeekBar sb) {
        if (sb == null) {
            return;
        }
        sb.setProgressDrawable(ThemeDrawables.createProgressDrawable(sb.getContext()));
        sb.setThumb(ThemeDrawables.createRoundedDrawable(sb.getContext()));
    }

    public static void applyFastScroll(View rv) {
        // The fixed int is passed on as the color of the thumb's normal state.
        applyFastScrollStyle(rv, -2139062144);
    }

    public static void applyFastScrollStyle(View rv, int overScrollColor) {
        if (rv == null) {
            return;
        } else if (rv instanceof FastScroller.FastScrollHost) {
            FastScroller fastScroller = ((FastScroller.FastScrollHost) rv).getFastScrollDelegate();
            fastScroller.setEnabled(true);
            fastScroller.setThumbSize(24, 64);
            boolean isRtl = LayoutUtils.isRtl(rv.getContext());
            fastScroller.setRtl(isRtl);
            fastScroller.setThumbMargin(ViewUtils.dpToPx(rv.getContext(), 4.0f));
            // The layout direction is passed as roundRight with a navMargin of 24. In
            // right-to-left layouts the thumb is rounded and inset on its right side, otherwise on
            // its left.
            fastScroller.setThumbDrawable(createSelectorBackground(rv.getContext(), isRtl, 24, overScrollColor));
        }
    }

    public static void applyEditTextStyle(EditText et) {
        if (et == null || et.getContext() == null) {
            return;
        }

        TextViewUtils.setPrimaryTextColor(et);
        Context context = et.getContext();
        int color = ThemeDrawables.getHintTextColor(context);
        et.setHintTextColor(color);
        // The TypedArray indices below follow this array's order, so the two must change together.
        int[] attrs = {android.R.attr.textColorHighlight, android.R.attr.textSelectHandleLeft, android.R.attr.textSelectHandleRight, android.R.attr.textSelectHandle, android.R.attr.textCursorDrawable};
        TypedArray ta = context.obtainStyledAttributes(null, attrs, android.R.attr.editTextStyle, 0);
        try {
            int highlightColor = ta.getColor(0, et.getHighlightColor());
            et.setHighlightColor(highlightColor);
            // Below API 29 only the highlight color is applied. Returning here still runs the
            // finally block, so the array is recycled on every path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return;
            }
            // Each drawable is replaced only when the theme defines it; otherwise the field keeps
            // its own.
            if (ta.hasValue(1)) {
                et.setTextSelectHandleLeft(ta.getDrawable(1));
            }
            if (ta.hasValue(2)) {
                et.setTextSelectHandleRight(ta.getDrawable(2));
            }
            if (ta.hasValue(3)) {
                et.setTextSelectHandle(ta.getDrawable(3));
            }
            if (ta.hasValue(4)) {
                et.setTextCursorDrawable(ta.getDrawable(4));
            }
        } finally {
            ta.recycle();
        }
    }

    public static void setEnabledWithAlpha(View v, boolean enabled) {
        if (v == null) {
            return;
        }
        v.setEnabled(enabled);
        // Disabled views are drawn at half opacity.
        v.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public static void setImageTint(ImageView iv, int color) {
        if (iv == null) {
            return;
        }
        // SRC_IN keeps the image's alpha and replaces its colors with the given one.
        iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void applyIconTint(ImageView iv) {
        if (iv == null) {
            return;
        }
        setImageTint(iv, ColorUtils.getColor(iv.getContext(), ColorRes.iconTint));
    }

    public static void setRtlTextDirection(TextView view) {
        setTextDirection(view, true);
    }

    public static void setTextDirection(TextView view, boolean rtl) {
        if (view == null || view.getContext() == null) {
            return;
        }
        // true uses the locale's direction rather than forcing right-to-left; false forces
        // left-to-right.
        if (rtl) {
            view.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        } else {
            view.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }

    public static void setSingleLineFading(TextView title) {
        if (title == null) {
            return;
        }
        // Clearing ellipsize lets the 24dp horizontal fade mark cut-off text instead of an
        // ellipsis; setSingleLineEllipsis makes the opposite choice.
        title.setEllipsize(null);
        title.setSingleLine(true);
        title.setFadingEdgeLength(ViewUtils.dpToPx(title.getContext(), 24.0f));
        title.setHorizontalFadingEdgeEnabled(true);
    }

    public static void setSingleLineEllipsis(TextView title) {
        if (title == null) {
            return;
        }
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine(true);
        // Fading is switched off so only the trailing ellipsis shows.
        title.setHorizontalFadingEdgeEnabled(false);
    }

    // The names the screens of package unnamed use (their copy unnamed.ViewStyles)

    public static void disableOverscroll(RecyclerView recyclerView) {
        // This and the next two names route to disableOverScrollGlow. That method keeps overscroll
        // for scrollable content with the spring edge effect rather than turning overscroll off.
        disableOverScrollGlow(recyclerView);
    }

    public static void applyListStyle(RecyclerView recyclerView) {
        disableOverScrollGlow(recyclerView);
    }

    public static void styleList(RecyclerView recyclerView) {
        disableOverScrollGlow(recyclerView);
    }

    public static void applyFastScrollDefault(View view) {
        applyFastScroll(view);
    }

    public static void styleListScrollbar(View view) {
        applyFastScroll(view);
    }

    /**
     * This overload takes the thumb color explicitly, while the one-argument applyFastScroll uses
     * a fixed color.
     */
    public static void applyFastScroll(View view, int color) {
        applyFastScrollStyle(view, color);
    }

    public static void addDivider(RecyclerView view) {
        addDividerDecoration(view);
    }

    public static void refreshAdapter(RecyclerView recyclerView) {
        refreshRecyclerViewPool(recyclerView);
    }

    public static TextView createPlaceholderView(Context context) {
        return createStyledTextView(context);
    }

    public static void setPlaceholderText(TextView view) {
        setEmptyPlaceholder(view);
    }

    public static void setOverscrollMode(View view) {
        // Forwards to disableOverScroll, whose mode depends on the view type and the API level.
        disableOverScroll(view);
    }

    public static void styleSeekBar(SeekBar slider) {
        applySeekBarStyle(slider);
    }

    public static void styleEditText(EditText editor) {
        applyEditTextStyle(editor);
    }

    public static void setTint(ImageView view, int color) {
        setImageTint(view, color);
    }

    public static void setDefaultTint(ImageView view) {
        // setDefaultTint, applyIconStyle and applyButtonStyle all apply the same theme icon tint.
        applyIconTint(view);
    }

    public static void applyIconStyle(ImageView view) {
        applyIconTint(view);
    }

    public static void applyButtonStyle(ImageView view) {
        applyIconTint(view);
    }

    public static void setRtlDirection(TextView view) {
        setRtlTextDirection(view);
    }

    public static void applyTextStyle(TextView view) {
        // applyTextStyle and styleText only set the locale-based text direction; they change no
        // other text styling.
        setRtlTextDirection(view);
    }

    public static void styleText(TextView view) {
        setRtlTextDirection(view);
    }

    public static void enableFadingEdge(TextView textView) {
        setSingleLineFading(textView);
    }

    public static void applyLabelStyle(TextView textView) {
        setSingleLineFading(textView);
    }

    public static void enableEllipsisEnd(TextView textView) {
        setSingleLineEllipsis(textView);
    }
}
