/*
 * Horizontal toolbar that builds its own navigation button, title and menu item views, and draws a
 * 2 px divider along its bottom edge. initViews adds a weighted Space as the first child, and that
 * spacer splits the row. The title and views added through addViewBeforeSpacer sit to its left,
 * menu items added through addMenuItem sit after it, and navigation goes to index 0. The items
 * list of MenuEntry records drives highlight coloring and visibility by id or group. Views are
 * found again by id, so TITLE_ID, NAVIGATION_ID, SEARCH_ID and the item ids must not clash.
 */
package unnamed;

import app.resources.ids.DimenRes;
import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class MenuToolbar extends LinearLayout {
    public static final int TITLE_ID = ViewUtils.generateViewId();

    /**
     * Holds MenuEntry objects in insertion order; only addMenuItem adds to it, and nothing removes
     * entries.
     */
    public final List items;
    public Space spacer;
    public Paint dividerPaint;
    public int dividerColor;

    public static final int NAVIGATION_ID = ViewUtils.generateViewId();

    public static final int SEARCH_ID = ViewUtils.generateViewId();

    public MenuToolbar(Context context) {
        this(context, null);
    }

    public MenuToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        items = new ArrayList<>();
        initViews();
    }

    private void setNavigationView(View view) {
        insertViewAtStart(view);
    }

    /**
     * Inserting at the spacer's index pushes the spacer right, so repeated calls keep views on the
     * left side in call order.
     */
    public final void addViewBeforeSpacer(View view) {
        int target = indexOfChild(spacer);
        addView(view, target);
    }

    public void appendView(View view) {
        addViewBeforeSpacer(view);
    }

    /**
     * A duplicate id goes to ErrorUtils.throwIllegalArgument and nothing is added. Otherwise the
     * entry is recorded before coloring, so applyContentColor can see its highlighted flag.
     */
    public void addMenuItem(MenuEntry item, View.OnClickListener listener) {
        if (findViewById(item.id) != null) {
            ErrorUtils.throwIllegalArgument("The menu item id must be unique");
        } else {
            items.add(item);
            View view = createMenuView(item.icon, item.label, listener);
            view.setId(item.id);
            applyContentColor(view, null);
            view.setVisibility(item.visible ? VISIBLE : GONE);
            addViewAtEnd(view);
        }
    }

    public final void insertViewAtStart(View view) {
        addView(view, 0);
    }

    public final void addViewAtEnd(View view) {
        addView(view);
    }

    /**
     * If a highlighted entry has this view's id, the theme surface color replaces any passed
     * color. Otherwise a null color falls back to the primary text color for TextViews or the icon
     * tint for ImageViews. Views of other types, such as the spacer, are left alone.
     */
    public final void applyContentColor(View view, Integer color) {
        for (MenuEntry item : (List<MenuEntry>) items) {
            if (item.id == view.getId() && item.highlighted) {
                color = ThemeDrawables.getSurfaceColor(getContext());
                break;
            }
        }

        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color != null ? color : ThemeColors.resolveColor(getContext(), ThemeAttrs.TEXT_COLOR_PRIMARY));
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color != null ? color : ThemeColors.resolveColor(getContext(), ThemeAttrs.ICON_TINT));
        }
    }

    /**
     * With a drawable the item is an ImageView of fixed menu width, with the label as its content
     * description. Without one it is an all-caps, single-line TextView that wraps its text. Both
     * fill the toolbar height, with 1 dp margins on every side.
     */
    public final View createMenuView(Drawable drawable, String label,
                                View.OnClickListener clickListener) {
        View view;
        if (drawable != null) {
            ImageView imageView = new ImageView(getContext());
            view = imageView;
            imageView.setImageDrawable(drawable);
            imageView.setContentDescription(label);
        } else {
            TextView textView = new TextView(getContext());
            view = textView;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPx(getContext(), DimenRes.MENU_TEXT_SIZE));
            textView.setText(label);
            textView.setSingleLine();
            textView.setMaxLines(1);
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            textView.setAllCaps(true);
            TextViewUtils.applyTypefaceStyle(textView);
        }
        ViewUtils.setPadding(view, ResourceUtils.getDimensionPx(getContext(), DimenRes.MENU_ITEM_PADDING), 0);
        ViewUtils.setBackgroundCompat(view, ResourceUtils.getDrawable(view.getContext(), DrawableIds.ITEM_BACKGROUND));
        view.setOnClickListener(clickListener);
        int width = drawable == null ? LayoutParams.WRAP_CONTENT : ResourceUtils.getDimensionPx(getContext(), DimenRes.MENU_ITEM_WIDTH);
        LayoutParams layoutParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        // At density 2.0, 1 dp is 2 px; the cast truncates, so any density below 1.0 gives a 0 px
        // margin.
        int margin = (int) dpToPx(1F);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        view.setLayoutParams(layoutParams);
        return view;
    }

    public String getSearchViewContent() {
        EditText editText = findViewById(SEARCH_ID);
        return editText != null ? editText.getText().toString() : null;
    }

    public final float dpToPx(float dp) {
        Resources resources = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Paint flag 1 turns on anti-aliasing. setWillNotDraw(false) is needed because LinearLayout
     * otherwise skips onDraw and the divider would never appear. The spacer's weight of 1 takes
     * the width left over by fixed-size children.
     */
    public final void initViews() {
        dividerPaint = new Paint(1);
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        spacer = new Space(getContext());
        LayoutParams params = new LayoutParams(0, ResourceUtils.getDimensionPx(getContext(), DimenRes.TOOLBAR_HEIGHT));
        params.weight = 1F;
        spacer.setLayoutParams(params);
        addView(spacer);
        dividerColor = ResourceUtils.getColor(getContext(), ColorIds.DIVIDER);
    }

    /**
     * Passing null lets each child return to its theme default or highlight color, for example
     * after setContentColor or setHighlighted.
     */
    public void refreshContentColors() {
        for (int i = 0; i < getChildCount(); i++) {
            applyContentColor(getChildAt(i), null);
        }
    }

    public void setGroupVisible(int groupId, boolean is_visible) {
        for (MenuEntry item : (List<MenuEntry>) items) {
            if (item.group == groupId) {
                setItemVisible(item.id, is_visible);
            }
        }
    }

    /**
     * Acts only when the requested state differs from the view's current one, then copies it into
     * the first MenuEntry with that id. If no view has the id, the entry is not updated either.
     */
    public void setItemVisible(int itemId, boolean visible) {
        View item = findViewById(itemId);
        if (item != null) {
            if (visible != (item.getVisibility() == VISIBLE)) {
                item.setVisibility(visible ? VISIBLE : GONE);
                for (MenuEntry i : (List<MenuEntry>) items) {
                    if (i.id == itemId) {
                        i.visible = visible;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The default listener walks from the clicked view's context to its Activity and calls
     * onBackPressed; it does nothing when no Activity is found.
     */
    public void setNavigationIcon(Drawable icon, String label) {
        setNavigation(icon, label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity context = ResourceUtils.getActivity(view.getContext());
                if (context != null) context.onBackPressed();
            }
        });
    }

    /**
     * The first call creates the view, and whether icon was null fixes its type for good. Later
     * calls only update an ImageView's drawable and description, or a TextView's text, and replace
     * the listener.
     */
    public void setNavigation(Drawable icon, String label, View.OnClickListener listener) {
        View navigation = findViewById(NAVIGATION_ID);
        if (navigation == null) {
            navigation = createMenuView(icon, label, listener);
            navigation.setId(NAVIGATION_ID);
            applyContentColor(navigation, null);
            setNavigationView(navigation);
        } else {
            if (navigation instanceof ImageView) {
                ((ImageView) navigation).setImageDrawable(icon);
                navigation.setContentDescription(label);
            } else if (navigation instanceof TextView) {
                ((TextView) navigation).setText(label);
            }
            navigation.setOnClickListener(listener);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
        // The rectangle spans the full width and the bottom 2 px: with a measured height of 48 it
        // covers y from 46 to 48.
        float startX = 0F;
        float endX = getMeasuredWidth();
        float startY = getMeasuredHeight() - 2;
        float endY = getMeasuredHeight();
        canvas.drawRect(startX, startY, endX, endY, dividerPaint);
    }

    /**
     * Unlike refreshContentColors, this forces one color on every child; highlighted entries still
     * keep the surface color.
     */
    public void setContentColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            applyContentColor(getChildAt(i), color);
        }
    }

    /**
     * Skips invalidate when the color is unchanged, so no redundant redraw happens.
     */
    public void setDividerColor(int color) {
        if (color == dividerColor) return;
        dividerColor = color;
        invalidate();
    }

    /**
     * Does nothing when no child carries SEARCH_ID.
     */
    public void setSearchViewVisible(boolean visible) {
        View view = findViewById(SEARCH_ID);
        if (view != null && (view.getVisibility() == VISIBLE) != visible) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * The title view is created on the first call and placed before the spacer. Its weight of 24
     * against the spacer's 1 gives it 24/25 of the free width. A null title hides the view but
     * keeps its old text.
     */
    public void setTitle(CharSequence title) {
        TextView textView = findViewById(TITLE_ID);
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPx(getContext(), DimenRes.TITLE_TEXT_SIZE));
            textView.setTextColor(ThemeColors.resolveColor(getContext(), ThemeAttrs.TEXT_COLOR_PRIMARY));
            textView.setSingleLine();
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.weight = 24F;
            textView.setLayoutParams(params);
            textView.setId(TITLE_ID);
            ViewStyles.setRtlDirection(textView);
            TextViewUtils.applyTypefaceStyle(textView);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            addViewBeforeSpacer(textView);
        }
        if (title == null) {
            textView.setVisibility(GONE);
        } else {
            textView.setText(title);
            textView.setVisibility(VISIBLE);
        }
    }

    /**
     * Describes one toolbar action. The id must be unique within the toolbar, and visible and
     * highlighted are the only mutable fields.
     */
    public static class MenuEntry {
        public final int id;
        public final int group;
        public final Drawable icon;
        public final String label;
        public final boolean closeOnClick;
        public final boolean checkable;
        public boolean visible;
        public boolean highlighted;

        /**
         * Defaults are closeOnClick false, checkable false and visible true; highlighted starts
         * false in every constructor.
         */
        public MenuEntry(
                int id, int group, Drawable icon, String label) {

            this(id, group, icon, label, false, false);
        }

        /**
         * Gets a freshly generated view id and group 0.
         */
        public static MenuEntry create(Drawable icon, String label) {
            return new MenuEntry(ViewUtils.generateViewId(), 0, icon, label);
        }

        public MenuEntry(
                int id, int group, Drawable icon, String label, boolean closeOnClick, boolean checkable) {

            this(id, group, icon, label, closeOnClick, checkable, true);
        }

        public MenuEntry(
                int id, int group, Drawable icon, String label, boolean closeOnClick, boolean checkable, boolean visible) {
            this.id = id;
            this.group = group;
            this.icon = icon;
            this.label = label;
            this.checkable = checkable;
            this.closeOnClick = closeOnClick;
            this.visible = visible;
        }

        public MenuEntry(int id, int group, Drawable icon, String label, boolean visible) {
            this(id, group, icon, label, false, false, visible);
        }

        /**
         * Returns this for chaining. A change made after addMenuItem shows only once colors are
         * reapplied, for example through refreshContentColors.
         */
        public MenuEntry setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
            return this;
        }
    }
}
