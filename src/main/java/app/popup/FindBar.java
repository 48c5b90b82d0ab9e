/*
 * Lays out a one-row search bar entirely in code: a text input that takes the spare width, a small
 * status text, then three icon buttons. Every constructor ends in buildLayout, which creates and
 * styles the children and adds them in display order. The static ids are the handles the class
 * exposes, so callers find the input and buttons with findViewById and those ids.
 */
package app.popup;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import builder.ViewBuilder;

import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;

import mark.via.common.widget.EditScrollView;

import ui.ThemeDrawables;

public class FindBar extends LinearLayout {
    /**
     * Generated once per process and reused by every instance, so the same ids work on any bar.
     */
    public static final int editId = ViewUtils.generateId();
    public static final int textId = ViewUtils.generateId();
    public static final int nextId = ViewUtils.generateId();
    public static final int prevId = ViewUtils.generateId();
    public static final int closeId = ViewUtils.generateId();

    public FindBar(Context context) {
        this(context, null);
    }

    public FindBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so each instance builds its children once.
     */
    public FindBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        buildLayout();
    }

    /**
     * Expects an empty layout: each call appends five children.
     */
    public final void buildLayout() {
        var context = getContext();
        // 16 dp side padding, no vertical padding; CENTER_VERTICAL centers every child within the
        // bar's height.
        setPadding(ViewUtils.dpToPx(context, 16f), 0, ViewUtils.dpToPx(context, 16f), 0);
        setGravity(Gravity.CENTER_VERTICAL);

        // Width 0 with weight 1 makes the input fill whatever width the text and three icons
        // leave.
        var edit = (EditScrollView) new ViewBuilder(
                new EditScrollView(context),
                new LayoutParams(0, LayoutParams.WRAP_CONTENT)
        )
                .setWeight(1f)
                .setBackground(ActivityUtils.getDrawable(context, DrawableRes.g))
                .setMarginStart(ViewUtils.dpToPx(context, 8f))
                .setMarginEnd(ViewUtils.dpToPx(context, 4f))
                .apply(it -> {
                    var v = (EditScrollView) it;
                    var editText = v.getEditText();
                    editText.setHint(app.resources.ids.ResourceIds.resG);
                    // setImportantForAutofill exists only from API 26 (O), hence the version
                    // check; autofill is turned off for this field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Focusing the field again selects its current text, so typing replaces it.
                    editText.setSelectAllOnFocus(true);

                    editText.setTextColor(ColorUtils.getColor(context, ColorRes.l));
                    editText.setHintTextColor(ColorUtils.getColor(context, ColorRes.m));
                    // COMPLEX_UNIT_PX makes the theme value count as raw pixels, so no further
                    // density scaling applies.
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(context));
                })
                .build();
        // The id goes on the inner EditText, not the scroll wrapper, so findViewById(editId)
        // yields the text field itself.
        edit.getEditText().setId(editId);

        // Created with no text; it matches the bar's height and centers its text vertically.
        var text = (TextView) new ViewBuilder(
                new TextView(context),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        )
                .setId(textId)
                .setPadding(ViewUtils.dpToPx(context, 4f))
                .apply(it -> {
                    var v = (TextView) it;
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getSmallSize(context));
                    v.setTextColor(ColorUtils.getColor(context, ColorRes.m));
                    v.setGravity(Gravity.CENTER_VERTICAL);
                })
                .build();

        // Every icon button below is a square of this size with this inner padding.
        var iconSize = ActivityUtils.getDimensionPixelSize(context, DimenRes.d);
        var padding = ActivityUtils.getDimensionPixelSize(context, DimenRes.c);

        // Previous, next and close share one setup: clickable, focusable, the same background, a
        // content description and an icon tinted with one color.
        var prev = (ImageView) new ViewBuilder(
                new ImageView(context),
                new LayoutParams(iconSize, iconSize)
        )
                .setId(prevId)
                .setBackground(ActivityUtils.getDrawable(context, DrawableRes.d))
                .setPadding(padding)
                .apply(it -> {
                    var v = (ImageView) it;
                    v.setClickable(true);
                    v.setFocusable(true);
                    v.setContentDescription(context.getString(app.resources.ids.ResourceIds.resS5));
                    v.setImageDrawable(SkinDrawables.getDrawable(context, DrawableRes.N0, app.resources.ids.ResourceIds.resBf));
                    v.setColorFilter(ColorUtils.getColor(context, ColorRes.i));
                })
                .build();

        var next = (ImageView) new ViewBuilder(
                new ImageView(context),
                new LayoutParams(iconSize, iconSize)
        )
                .setId(nextId)
                .setBackground(ActivityUtils.getDrawable(context, DrawableRes.d))
                .setPadding(padding)
                .apply(it -> {
                    var v = (ImageView) it;
                    v.setClickable(true);
                    v.setFocusable(true);
                    v.setContentDescription(context.getString(app.resources.ids.ResourceIds.resR5));
                    v.setImageDrawable(SkinDrawables.getDrawable(context, DrawableRes.E0, app.resources.ids.ResourceIds.ressf));
                    v.setColorFilter(ColorUtils.getColor(context, ColorRes.i));
                })
                .build();

        var close = (ImageView) new ViewBuilder(
                new ImageView(context),
                new LayoutParams(iconSize, iconSize)
        )
                .setId(closeId)
                .setBackground(ActivityUtils.getDrawable(context, DrawableRes.d))
                .setPadding(padding)
                .apply(it -> {
                    var v = (ImageView) it;
                    v.setClickable(true);
                    v.setFocusable(true);
                    // Uses the platform's cancel string as its description.
                    v.setContentDescription(context.getString(android.R.string.cancel));
                    v.setImageDrawable(SkinDrawables.getDrawable(context, DrawableRes.y, app.resources.ids.ResourceIds.resje));
                    v.setColorFilter(ColorUtils.getColor(context, ColorRes.i));
                })
                .build();

        // Add order is the on-screen order from start to end: input, text, previous, next, close.
        addView(edit);
        addView(text);
        addView(prev);
        addView(next);
        addView(close);
    }
}
