/*
 * Horizontal bar of text tabs split into a left group and a right group around a flexible Space,
 * with a 2px divider painted along its top. Callers build Tab objects and pass them to addLeftTab
 * or addRightTab. Each tab becomes a TextView whose view id equals the tab id, so ordering,
 * updates and colour refreshes all find the view again through findViewById. Tab state reaches the
 * screen only when bindTab, updateTab or refreshTabs runs; editing a Tab alone changes nothing.
 * Clicks go to a single TabActionListener that is read at click time, and setStyle switches
 * between wrap-content tabs and equal-width tabs.
 */
package com.valmeno.support.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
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

import ui.ThemeDrawables;
import ui.TextViewUtils;

public class TabBar extends LinearLayout {

    /**
     * Tabs in the order they were added, not in display order. The list stays null until the first
     * addLeftTab call, which is why refreshTabs checks for null.
     */
    public List leftTabs;
    public List rightTabs;

    /**
     * Left tabs are inserted before it and right tabs after it. In adaptive mode its weight of 1
     * takes all spare width, so the right group is pushed to the far end.
     */
    public Space spacer;
    /** 0: 自适应（默认） 1: 填充（均分） */
    public int mode = 0;

    /**
     * Holds the state of one tab. The id doubles as the TextView id, and order is read only while
     * the tab is being added, so changing it later does not move the view.
     */
    public static class Tab {
        public final int id;
        public int order;
        public String text;
        public boolean selected;
        public boolean highlighted;
        public boolean disabled;
        public boolean hidden;

        public Tab(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public int getOrder() {
            return order;
        }

        public String getText() {
            return text;
        }

        public boolean getSelected() {
            return selected;
        }

        public boolean getHighlighted() {
            return highlighted;
        }

        public boolean getDisabled() {
            return disabled;
        }

        public boolean getHidden() {
            return hidden;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Reused for every divider draw; its colour is set again on each onDraw.
     */
    public Paint dividerPaint;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from the constructor while mode still holds its initial 0, so the spacer always starts
     * with weight 1.
     */
    public final void init() {
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setOrientation(HORIZONTAL);

        // 占位视图，自适应模式下通过 weight 占满剩余空间
        spacer = new Space(getContext());

        // Width 0 plus a weight lets LinearLayout give the spacer only leftover width; its height
        // comes from the tab bar height dimension.
        LayoutParams params = new LayoutParams(0, ActivityUtils.getDimension(getContext(), DimenRes.tabBarHeight));
        if (mode == 0) {
            params.weight = 1;
        }
        spacer.setLayoutParams(params);
        addView(spacer);

        // ViewGroups are marked will-not-draw by default, which skips onDraw; clearing the flag is
        // what lets the divider be painted.
        setWillNotDraw(false);
    }

    //////////////////////////////////////////////////////////////

    public void addLeftTab(Tab tab) {
        if (tab == null)
            return;

        if (leftTabs == null)
            leftTabs = new ArrayList();

        TextView button = new TextView(getContext());
        bindTab(button, tab);

        // Looks for the first tab in leftTabs, in insertion order, whose order is strictly larger,
        // and puts the new button in front of that tab's view. Example: with left tabs of order 1
        // and 5 already added, a tab of order 3 goes before the order-5 view.
        int id = -1;
        for (Tab t : (List<Tab>) leftTabs) {
            if (tab.getOrder() < t.getOrder()) {
                id = t.getId();
                break;
            }
        }
        // When no larger-order tab is found, the button goes directly before the spacer, at the
        // end of the left group.
        int index = id == -1 ? indexOfChild(spacer) : indexOfChild(findViewById(id));
        addView(button, index);

        // Recorded only after the view is inserted, so the search above never compares the tab
        // with itself.
        leftTabs.add(tab);
    }

    public void addRightTab(Tab tab) {
        if (tab == null)
            return;

        if (rightTabs == null)
            rightTabs = new ArrayList();

        TextView button = new TextView(getContext());
        bindTab(button, tab);

        // Same rule as on the left, but searched among right tabs only, so the two groups are
        // ordered independently.
        int id = -1;
        for (Tab t : (List<Tab>) rightTabs) {
            if (tab.getOrder() < t.getOrder()) {
                id = t.getId();
                break;
            }
        }
        // With no greater order, the button goes last, after right tabs already there.
        int index = id == -1 ? getChildCount() : indexOfChild(findViewById(id));
        addView(button, index);

        rightTabs.add(tab);
    }

    /**
     * Normal text uses the theme text colour. The selected colour is the accent for a highlighted
     * tab and the surface colour otherwise.
     */
    public final void applyTabColor(TextView button, Tab tab) {
        button.setTextColor(createTextColorList(
                ColorUtils.getColor(getContext(), ColorRes.textColor),
                tab.getHighlighted() ? ActivityUtils.getColor(getContext(), ColorRes2.accent) : ThemeDrawables.getSurfaceColor(getContext())));
    }

    /**
     * 创建文本颜色状态列表
     *
     * @param normalColor   正常状态文本颜色
     * @param selectedColor 选中状态文本颜色
     * @return 颜色状态列表
     */
    public final ColorStateList createTextColorList(int normalColor, int selectedColor) {
        // ColorStateList uses the first state set that matches. Disabled is tested first, then
        // enabled and selected, and the empty set last catches every other state; moving the empty
        // set earlier would hide the others.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled },
                new int[] { android.R.attr.state_enabled, android.R.attr.state_selected },
                new int[] {} // 正常状态
        };

        // The disabled colour keeps the RGB of normalColor and forces alpha to 0x80, so 0xFF336699
        // becomes 0x80336699.
        int[] colors = new int[] {
                (normalColor & 0x00FFFFFF) | 0x80000000, // 禁用状态：半透明
                selectedColor, // 选中状态
                normalColor // 正常状态
        };

        return new ColorStateList(states, colors);
    }

    public TextView findTab(int id) {
        return findViewById(id);
    }

    /**
     * Copies text, enabled, selected and visibility into the matching view, but not colours, so
     * call refreshTabs after changing highlighted.
     */
    public void updateTab(Tab tab) {
        if (tab == null)
            return;

        TextView button = findViewById(tab.getId());
        updateTabView(button, tab);
    }

    public void updateTabs(Tab... tabs) {
        // Each tab is updated in turn, and null entries are skipped by updateTab.
        for (Tab tab : tabs) {
            updateTab(tab);
        }
    }

    /**
     * Reapplies only the text colours, for both groups. This is the step that picks up changes to
     * highlighted.
     */
    public void refreshTabs() {
        if (leftTabs != null) {
            for (Tab tab : (List<Tab>) leftTabs) {
                TextView button = findTab(tab.getId());
                applyTabColor(button, tab);
            }
        }

        if (rightTabs != null) {
            for (Tab tab : (List<Tab>) rightTabs) {
                TextView button = findTab(tab.getId());
                applyTabColor(button, tab);
            }
        }
    }

    //////////////////////////////////////////////////////////////

    public final void bindTab(TextView item, Tab tab) {
        if (item == null)
            return;

        if (tab == null)
            return;

        // Only mode 1 means fill: the button gets width 0 and weight 1 so all tabs share the width
        // equally, and any other mode wraps the text. A tab added later picks up the current mode
        // here.
        boolean isFill = (mode == 1);
        LayoutParams params = new LayoutParams(isFill ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (isFill) {
            params.weight = 1;
        }

        item.setLayoutParams(params);

        // The view id must equal the tab id, because adding, updating and refreshing all locate
        // the view by it.
        item.setId(tab.getId());
        item.setBackgroundResource(DrawableRes.itemBackground);
        item.setText(tab.getText());

        item.setEnabled(!tab.getDisabled());
        item.setSelected(tab.getSelected());

        applyTabColor(item, tab);

        // GONE rather than INVISIBLE, so a hidden tab takes no width.
        item.setVisibility(tab.getHidden() ? GONE : VISIBLE);

        // 16dp side padding and a 48dp minimum height, converted to pixels for the screen density.
        int h = ViewUtils.dpToPx(getContext(), 16);
        item.setPadding(h, 0, h, 0);
        item.setMinHeight(ViewUtils.dpToPx(getContext(), 48));

        item.setGravity(Gravity.CENTER);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is looked up when the click happens, so one set after the tabs were
                // added still receives it. With no listener set, the click is dropped.
                if (getActionListener(TabBar.this) != null) {
                    getActionListener(TabBar.this).onAction(view, tab);
                }
            }
        });

        TextViewUtils.applyDefaultTypeface(item);
    }

    /**
     * Leaves layout params, id, background, colours and the click handler untouched, unlike
     * bindTab.
     */
    public final void updateTabView(TextView item, Tab tab) {
        if (item == null)
            return;

        if (tab == null)
            return;

        item.setText(tab.getText());

        item.setEnabled(!tab.getDisabled());
        item.setSelected(tab.getSelected());

        item.setVisibility(tab.getHidden() ? GONE : VISIBLE);
    }

    @Override
    public void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);

        // 绘制 2px 顶部分隔线
        dividerPaint.setColor(ActivityUtils.getColor(getContext(), ColorRes2.divider));
        // The divider colour is resolved from resources on every draw rather than cached.
        dividerPaint.setStyle(Paint.Style.FILL);

        float dividerHeight = 2;
        float top = 0;
        canvas.drawRect(0, top, getMeasuredWidth(), dividerHeight, dividerPaint);
    }

    //////////////////////////////////////////////////////////////

    public interface TabActionListener {
        public void onAction(View view, Tab tab);
    }

    public void setOnActionClickListener(TabActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Re-lays existing children. Style 1 gives every tab width 0 and weight 1 and the spacer
     * weight 0; any other value restores wrap-content tabs and a weight-1 spacer. The value is
     * stored in mode so later bindTab calls follow it, and passing the current value returns at
     * once.
     */
    public void setStyle(int style) {
        if (style == mode)
            return;

        boolean isFill = style == 1;

        this.mode = style;

        LayoutParams spacerParams = (LayoutParams) spacer.getLayoutParams();
        spacerParams.weight = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Children are told apart by type: any Space is treated as the spacer and every other
            // view as a tab.
            if (isFill) {
                if (child instanceof Space) {
                    ((LayoutParams) child.getLayoutParams()).weight = 0;
                } else {
                    child.getLayoutParams().width = 0;
                    ((LayoutParams) child.getLayoutParams()).weight = 1;
                }
            } else {
                if (child instanceof Space) {
                    ((LayoutParams) child.getLayoutParams()).weight = 1;
                } else {
                    ((LayoutParams) child.getLayoutParams()).weight = 0;
                    child.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                }
            }
        }
    }

    /**
     * Used by the click handler in bindTab; it reads the field of the given bar.
     */
    public static TabActionListener getActionListener(TabBar view) {
        return view.actionListener;
    }

    /**
     * Holds at most one listener. setOnActionClickListener replaces it, and null turns click
     * callbacks off.
     */
    public TabActionListener actionListener;
}
