/*
 * Horizontal title bar whose children are kept in three zones around a weight-1 Space. A
 * navigation view sits at index 0, views added before the spacer (such as the title) come next,
 * and menu item views are appended after the spacer so they sit at the trailing end. Menu items
 * are described by MenuItem2 and tracked in menuItems. Every view is found again by id, using the
 * static titleId, navigationId and searchId or each item's menuId. The title and navigation views
 * are created on first use and reused by later calls, and a 2px divider is drawn along the bottom
 * in dividerColor.
 */
package com.valmeno.support.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;

import app.util.ViewStyles;

import ui.TextViewUtils;

/**
 * 标题栏视图，提供标题、左侧导航、菜单项等
 */
public class TitleBar extends LinearLayout {

    /**
     * These ids are static and shared by every TitleBar. findViewById searches only within this
     * bar, so separate bars do not clash.
     */
    public static final int titleId = ViewUtils.generateId();

    /** 左侧导航（按钮/图标）的 id，用于查找与替换 */
    public static final int navigationId = ViewUtils.generateId();

    /** 搜索视图 id */
    public static final int searchId = ViewUtils.generateId();

    /**
     * Resolved once in init and changed only through setDividerColor; onDraw reads this field, not
     * the resource.
     */
    public int dividerColor;
    public Paint dividerPaint;
    /**
     * MenuItem2 objects in the order they were added. Group visibility changes iterate this list,
     * and setMenuItemVisible keeps each item's visible flag in step with its view.
     */
    public final List menuItems = new ArrayList<>();

    /**
     * The title's weight of 24 competes with this spacer for leftover width. Views before it stay
     * at the start and views after it stay at the end.
     */
    public Space spacer;

    /**
     * menuId becomes the view id. A non-null icon makes the item an ImageView; otherwise title is
     * shown as text. highlighted is applied only when the item is added, and visible sets the
     * view's starting visibility.
     */
    public static class MenuItem2 {
        public final int menuId;
        public final int groupId;
        public final String title;
        public final boolean checkable;
        public final boolean dimmed;
        public final Drawable icon;
        /** 可见性，和 findViewById(...).setVisibility 是同步更新的 */
        public boolean visible = true;
        /** A highlighted item draws its icon or text in the theme's accent colour. */
        public boolean highlighted;

        /**
         * Defaults to not dimmed, not checkable and visible.
         */
        public MenuItem2(int menuId, int groupId, Drawable icon, String title) {
            this(menuId, groupId, icon, title, false, false);
        }

        /**
         * Generates a fresh id and uses group 0, so every item made this way falls in one group
         * for setMenuItemVisibilityByGroup.
         */
        public static MenuItem2 of(Drawable icon, String title) {
            return new MenuItem2(ViewUtils.generateId(), 0, icon, title);
        }

        public static MenuItem2 create(Drawable icon, String title) {
            return of(icon, title);
        }

        /**
         * Returns this for chaining, e.g. MenuItem2.of(icon, title).setHighlighted(true). Calling
         * it after addMenuItem does not recolour the view.
         */
        public MenuItem2 setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
            return this;
        }

        public MenuItem2(int menuId, int groupId, Drawable icon, String title, boolean visible) {
            this(menuId, groupId, icon, title, false, false, visible);
        }

        public MenuItem2(int menuId, int groupId, Drawable icon, String title, boolean dimmed, boolean checkable) {
            this(menuId, groupId, icon, title, dimmed, checkable, true);
        }

        public MenuItem2(int menuId, int groupId, Drawable icon, String title, boolean dimmed, boolean checkable, boolean visible) {
            this.menuId = menuId;
            this.groupId = groupId;
            this.icon = icon;
            this.title = title;
            this.checkable = checkable;
            this.dimmed = dimmed;
            this.visible = visible;
        }
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The spacer is added first, so it is the only child until other views are placed around it.
     */
    public final void init() {
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);

        // 占位视图，通过 weight 占满剩余空间
        spacer = new Space(getContext());

        LayoutParams params = new LayoutParams(0, ActivityUtils.getDimension(getContext(), DimenRes.titleBarHeight));
        params.weight = 1;
        spacer.setLayoutParams(params);
        addView(spacer);

        dividerColor = ActivityUtils.getColor(getContext(), ColorRes2.divider);
    }

    /* ========================= 工具方法 ========================= */

    public final float dpToPx(float dp) {
        // Converts using the display density: at density 2.0, 1dp is 2.0px. Callers that cast to
        // int truncate, so 1dp at density 1.5 gives 1px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 添加菜单项，菜单项 id 必须唯一
     */
    public void addMenuItem(MenuItem2 item, OnClickListener listener) {
        // findViewById also checks the bar itself and nested views, so the id must differ from the
        // title, navigation and every other view inside. A clash throws before anything is added.
        if (findViewById(item.menuId) != null) {
            throw new IllegalArgumentException("The menu item id must be unique");
        }
        menuItems.add(item);

        View view = createMenuItemView(item.icon, item.title, listener);
        view.setId(item.menuId);
        // GONE when hidden, so a hidden item takes no room.
        view.setVisibility(item.visible ? VISIBLE : GONE);
        if (item.highlighted) {
            // The accent replaces the default tint or text colour set in createMenuItemView. An
            // icon item is an ImageView and a text item is a TextView.
            int accent = ColorUtils.getColor(getContext(), ColorRes.accent);
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(accent);
            } else {
                ((TextView) view).setTextColor(accent);
            }
        }
        // Appended after the spacer, so menu items line up at the trailing end in the order they
        // were added.
        addTrailingView(view);
    }

    /**
     * Inserting at the spacer's index puts the view just before it and after anything already
     * placed there, so these views keep their call order.
     */
    public final void addBeforeSpacer(View view) {
        int index = indexOfChild(spacer);
        addView(view, index);
    }

    public final void addLeadingView(View view) {
        addView(view, 0);
    }

    public final void addTrailingView(View view) {
        addView(view);
    }

    public void addItemView(View view) {
        addBeforeSpacer(view);
    }

    /**
     * With an icon, builds an ImageView tinted with the icon colour that uses the text only as
     * content description. Otherwise builds a single-line, all-caps, end-ellipsized TextView. Both
     * get the item background, the listener, full height and 1dp margins; icons use the menu item
     * width dimension and text wraps.
     */
    public final View createMenuItemView(Drawable icon, String contentDescription, OnClickListener listener) {
        View view = icon != null ? new ImageView(getContext()) : new TextView(getContext());
        if (icon != null) {
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(icon);
            iv.setColorFilter(ColorUtils.getColor(getContext(), ColorRes.iconColor));
            iv.setContentDescription(contentDescription);
        } else {
            TextView tv = (TextView) view;
            // The size is passed as pixels, so the dimension value is applied without further
            // scaling.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(getContext(), DimenRes.menuTextSize));
            tv.setTextColor(ColorUtils.getColor(getContext(), ColorRes.textColor));
            tv.setText(contentDescription);
            tv.setSingleLine();
            tv.setMaxLines(1);
            tv.setLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER);
            tv.setAllCaps(true);
            TextViewUtils.applyDefaultTypeface(tv);
        }
        ViewUtils.setSymmetricPadding(view, ActivityUtils.getDimension(getContext(), DimenRes.menuPadding), 0);
        ViewUtils.setBackgroundDrawable(view, ActivityUtils.getDrawable(view.getContext(), DrawableRes.itemBackground));
        view.setOnClickListener(listener);
        int itemWidth = icon == null ? ViewGroup.LayoutParams.WRAP_CONTENT : ActivityUtils.getDimension(getContext(), DimenRes.menuItemWidth);
        LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        lp.leftMargin = lp.rightMargin = lp.topMargin = lp.bottomMargin = (int) dpToPx(1);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 获取搜索框当前文本的内容。
     * @return 搜索框内容；未找到搜索框时返回 null。
     */
    public String getSearchViewContent() {
        // The generic findViewById casts to EditText, so whatever view carries searchId must be an
        // EditText.
        EditText searchView = findViewById(searchId);
        return searchView != null ? searchView.getText().toString() : null;
    }

    @Override
    public void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        // 绘制 2px 底部分隔线
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);

        float dividerHeight = 2;
        // Top is the measured height minus 2, so the rectangle covers the last two pixel rows: for
        // a 112px-tall bar it spans y 110 to 112.
        float top = getMeasuredHeight() - dividerHeight;
        canvas.drawRect(0, top, getMeasuredWidth(), getMeasuredHeight(), dividerPaint);
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置底部分隔线颜色（高度 2px）
     * @param color 分隔线颜色
     */
    public void setDividerColor(int color) {
        // An equal colour returns without redrawing; any change calls invalidate so onDraw
        // repaints with the new colour.
        if (color == dividerColor) {
            return;
        }
        dividerColor = color;
        invalidate();
    }

    /**
     * 设置搜索视图是否可见。
     * 与当前可见性不一致时才调用 setVisibility。
     */
    public void setSearchViewVisible(boolean visible) {
        // Does nothing when no view with searchId is in the bar. Hiding uses GONE, and an
        // INVISIBLE view counts as not visible.
        View searchView = findViewById(searchId);
        if (searchView == null) {
            return;
        }
        boolean isCurrentlyVisible = searchView.getVisibility() == View.VISIBLE;
        // 仅在状态实际变化时调用 setVisibility
        if (isCurrentlyVisible != visible) {
            searchView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * 设置标题内容，传入 null 时隐藏标题
     */
    public void setTitle(CharSequence title) {
        // The title view is created on the first call, even when title is null, and placed before
        // the spacer; later calls reuse it by titleId.
        TextView titleText = (TextView) findViewById(titleId);
        if (titleText == null) {
            titleText = new TextView(getContext());
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ActivityUtils.getDimension(getContext(), DimenRes.titleTextSize));
            titleText.setTextColor(ColorUtils.getColor(getContext(), ColorRes.textColor));
            titleText.setSingleLine();
            titleText.setMaxLines(1);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
            // Width 0 with weight 24 against the spacer's weight 1 gives the title 24/25 of the
            // leftover width: with 250px spare, the title gets 240px and the spacer 10px.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.weight = 24;
            titleText.setLayoutParams(lp);
            titleText.setId(titleId);
            ViewStyles.setRtlTextDirection(titleText);
            TextViewUtils.applyDefaultTypeface(titleText);
            // Passing the current typeface keeps the default family applied just above while
            // adding bold.
            titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
            addBeforeSpacer(titleText);
        }
        // Null hides the title with GONE but keeps its old text; a later non-null call shows it
        // again.
        if (title == null) {
            titleText.setVisibility(GONE);
            return;
        }
        titleText.setText(title);
        titleText.setVisibility(VISIBLE);
    }

    /**
     * 设置返回按钮，点击后执行 Activity.onBackPressed()
     */
    public void setBackNavigation(Drawable icon, String contentDescription) {
        // The Activity is found from the clicked view's context at click time; if none is found,
        // the click does nothing.
        setNavigation(icon, contentDescription, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ActivityUtils.getActivity(v.getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    /**
     * 设置左侧导航（图标和点击事件）；再次调用时替换已有导航
     *
     * @param icon                可选图标，为 null 时显示文字
     * @param contentDescription  无障碍描述或显示的文字
     * @param listener            点击事件
     */
    public void setNavigation(Drawable icon, String contentDescription, OnClickListener listener) {
        // The first call fixes the view type. An ImageView stays an ImageView and has its image
        // cleared if icon is later null; a TextView ignores any new icon and takes only the new
        // text. The listener is replaced in both cases.
        View existing = findViewById(navigationId);
        if (existing == null) {
            View view = createMenuItemView(icon, contentDescription, listener);
            view.setId(navigationId);
            setNavigationView(view);
            return;
        }
        if (existing instanceof ImageView) {
            ImageView iv = (ImageView) existing;
            iv.setImageDrawable(icon);
            iv.setContentDescription(contentDescription);
        } else if (existing instanceof TextView) {
            TextView tv = (TextView) existing;
            tv.setText(contentDescription);
        }
        existing.setOnClickListener(listener);
    }

    private void setNavigationView(View view) {
        addLeadingView(view);
    }

    /**
     * 按控件类型重新应用子视图的样式
     */
    public void applyThemeToChildren() {
        // ImageView is tested first. Every other TextView, including an EditText, gets the primary
        // text colour, and the Space is left alone.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                ViewStyles.applyIconTint((ImageView) child);
            } else if (child instanceof TextView) {
                TextViewUtils.setPrimaryTextColor((TextView) child);
            }
        }
    }

    /**
     * 根据分组 ID 设置整组菜单项的可见性
     *
     * @param groupId 菜单分组 id
     * @param visible 是否可见
     */
    public void setMenuItemVisibilityByGroup(int groupId, boolean visible) {
        // Matches on groupId across items added through addMenuItem. Each match goes through
        // setMenuItemVisible, which also updates the item's flag.
        for (MenuItem2 item : (List<MenuItem2>) menuItems) {
            if (item.groupId == groupId) {
                setMenuItemVisible(item.menuId, visible);
            }
        }
    }

    /**
     * 设置菜单项的可见性
     *
     * @param menuId  菜单项 id
     * @param visible 是否可见
     */
    public void setMenuItemVisible(int menuId, boolean visible) {
        // When no view has this id, nothing changes, including the item's flag.
        View view = findViewById(menuId);
        if (view != null) {
            // Only VISIBLE counts as shown. An INVISIBLE view asked to hide therefore stays
            // INVISIBLE, and its flag is not touched.
            boolean isCurrentlyVisible = view.getVisibility() == View.VISIBLE;
            // 仅在状态实际变化时更新
            if (isCurrentlyVisible != visible) {
                view.setVisibility(visible ? VISIBLE : GONE);
                // 更新 menuItems 存储
                for (MenuItem2 item : (List<MenuItem2>) menuItems) {
                    // Only the first item with this id is updated. An id with no MenuItem2, such
                    // as navigationId, still has its view toggled.
                    if (item.menuId == menuId) {
                        item.visible = visible;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置内容（文字和图标）的颜色
     * @param color 内容颜色
     */
    public void setContentColor(int color) {
        // Walks direct children only. Text views, including an EditText, take the colour as text
        // colour, icons take it as a colour filter, and the Space is skipped.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color);
            }
        }
    }

    // The names the screens of package unnamed use (their copy unnamed.MenuToolbar)

    public void appendView(View view) {
        // Places the view before the spacer, after the title and any views appended earlier.
        addItemView(view);
    }

    public void setNavigationIcon(Drawable icon, String label) {
        // Always installs the back action; label becomes the content description or the shown
        // text.
        setBackNavigation(icon, label);
    }

    public void refreshContentColors() {
        // Behaves exactly like applyThemeToChildren.
        applyThemeToChildren();
    }

    public void setItemVisible(int itemId, boolean visible) {
        // Behaves exactly like setMenuItemVisible.
        setMenuItemVisible(itemId, visible);
    }
}
