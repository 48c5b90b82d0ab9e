/*
 * Builds and shows an Android dialog from chained setters. Each setter only records values in one
 * DialogParams. The first call to show(), or to showAt, showAtAnchor or showAtOffset (which place
 * it beside a point), turns those values into a Dialog through createDialog, which inflates one
 * layout and reveals the title, message, list, custom view, checkbox and buttons that were set.
 * Click handlers read state back through buildDialogResult, which gathers selected positions,
 * edit-text contents and the checkbox flag into a DialogResult. While the dialog is up, an
 * edge-swipe container's gesture is turned off and restored through a weak reference, so setters
 * must run before the first show call.
 */
package app.ui.choice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.StyleIds;

import app.util.BlurHelper;
import app.util.DialogKeyNavigation;
import app.util.LayoutUtils;
import app.util.ViewStyles;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.EdgeSwipeLayout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mark.via.common.widget.MaxHeightLayout;

import ui.TextViewUtils;
import ui.ThemeDrawables;

/**
 * Holds one DialogParams that the chain methods fill and return this for, plus screen measurements
 * fixed at construction; the Dialog and its content view are created by the first show call and
 * reused afterwards.
 */
public class DialogBuilder {

    /**
     * Mutable configuration; createDialog reads it once to build the layout, while the click
     * handlers read several fields again at click time, such as the item listener, checked and
     * confirmRequired.
     */
    public DialogParams params;
    /**
     * Width and height of the activity's content view, or of the screen when that view is absent;
     * captured once and used for all sizing and placement math.
     */
    public final int screenWidth;
    public final int screenHeight;
    /**
     * Screen y of the content area's top, or the status bar inset; showAt adds or subtracts it to
     * turn screen coordinates into offsets within the content area.
     */
    public final int contentTop;
    /**
     * Null until the first show call; once set, later show calls skip building and redisplay this
     * same instance.
     */
    public Dialog dialog;
    /**
     * Root of the inflated dialog layout, set by createDialog and read through contentViewOf by
     * the positive-button handler to find the checkbox views.
     */
    public View contentView;
    /**
     * Weak reference to the edge-swipe layout whose gesture bindDismissListener turned off, kept
     * so it can be turned back on at dismiss or in showDialog without holding the layout strongly;
     * null when no gesture was changed.
     */
    public WeakReference dismissRef = null;

    public DialogBuilder(Context context) {
        params = new DialogParams();
        params.context = context;

        // Size and screen position come from the activity's android.R.id.content view when it
        // exists; otherwise ViewUtils screen metrics are used, with the status bar inset as the
        // top offset.
        View content = ActivityUtils.getActivity(context).findViewById(android.R.id.content);
        if (content != null) {
            screenHeight = content.getHeight();
            screenWidth = content.getWidth();

            int[] loc = new int[2];
            // getLocationOnScreen fills [x, y]; only y is kept, as contentTop.
            content.getLocationOnScreen(loc);
            contentTop = loc[1];
        } else {
            screenHeight = ViewUtils.getScreenHeight(context);
            screenWidth = ViewUtils.getScreenWidth(context);
            contentTop = ViewUtils.getStatusBarInset(context);
        }
    }


    // ------------------------------------------------------
    // ------------- 以下方法为链式调用 ----------------------
    // ------------------------------------------------------

    public static DialogBuilder create(Context context) {
        return new DialogBuilder(context);
    }

    /**
     * Wraps the context in a ContextThemeWrapper, so every later inflate, string and theme lookup
     * made through params.context resolves against styleRes.
     */
    public static DialogBuilder createThemed(Context context, int styleRes) {
        return new DialogBuilder(new ContextThemeWrapper(context, styleRes));
    }

    // 设置对话框标题
    public DialogBuilder setTitle(String title) {
        params.title = title;
        return this;
    }

    public DialogBuilder setNavigationMode(int mode) {
        // The value lands in params.gravity, which is not window gravity: applyNavigationBar hands
        // it to BlurHelper.applyWindowBlur, and the default -1 lets the placement pick the value
        // instead.
        params.gravity = mode;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        // Only show() reads this; showAt always makes the dialog cancelable.
        params.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // show() enables outside-touch cancel only when both this flag and cancelable are true,
        // e.g. cancelable false with this true still ignores outside touches; showAt forces it on.
        params.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogBuilder setCenterText(boolean result) {
        // Centers the title, the message and the TextItemAdapter rows in createDialog.
        params.centerText = result;
        return this;
    }

    // 设置消息内容/提示内容
    public DialogBuilder setMessageText(CharSequence message) {
        // A null message keeps the message view hidden; a SpannableString also gets
        // LinkMovementMethod in createDialog, so its clickable spans respond to taps.
        params.message = message;
        return this;
    }

    // 设置外部自行生成的视图
    public DialogBuilder setCustomView(View customView) {
        // Added into the custom container at build time. A ViewGroup set here becomes the
        // container that addEditText appends to; a non-ViewGroup is replaced by addEditText's own
        // LinearLayout, and setProgress replaces any view.
        params.customView = customView;
        return this;
    }

    // 设置复选框文本
    public DialogBuilder setCheckBox(String checkBoxText, boolean checked) {
        // A non-null checked value makes createDialog show the real CheckBox next to the label;
        // setCheckBoxTextRes alone leaves checked null and shows only the label.
        params.checkBoxText = checkBoxText;
        params.checked = checked;
        return this;
    }

    // 设置中间按钮标题和监听器
    public DialogBuilder setPositiveButton(String positiveText, View.OnClickListener listener) {
        // Fills the neutral-button fields, so this text and listener appear on
        // IdRes.neutralButton, where a click runs the listener and then dismisses;
        // setPositiveCallback and setPositiveButtonRes route through here.
        params.neutralText = positiveText;
        params.neutralListener = listener;
        return this;
    }

    // 设置确认按钮标题和回调
    public DialogBuilder setNegativeButton(String negativeText, OnConfirmListener listener) {
        // Fills the positive-button fields, so the text appears on IdRes.positiveButton, the only
        // button whose click checks confirmRequired and hands the callback a DialogResult.
        params.positiveText = negativeText;
        params.positiveCallback = listener;
        return this;
    }

    // 设置另一个按钮标题和监听器
    public DialogBuilder setNeutralButton(String optionalText, View.OnClickListener listener) {
        // Fills the negative-button fields, shown on IdRes.negativeButton; with a null listener
        // the button still dismisses the dialog.
        params.negativeText = optionalText;
        params.negativeListener = listener;
        return this;
    }

    // 设置对话框取消监听器
    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Attached by both show and showAt; Dialog fires it on back press or outside touch, not
        // when a button calls dismiss.
        params.cancelListener = listener;
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // bindDismissListener reads this either when the dismiss happens (edge-swipe branch) or
        // once at show time (other branch), so set it before calling show.
        params.dismissListener = listener;
        return this;
    }

    // ------------------------------------------------------
    // ------------- 以下方法为列表使用方法 ------------------
    // ------------------------------------------------------

    // 设置列表项监听器
    public DialogBuilder setItems(String[] items, AdapterView.OnItemClickListener listener) {
        // Wraps the strings as ListItem rows indexed from 0 and passes true to the adapter's
        // setAltTextColor; setPlainItems does the same with false.
        return setItemsInternal(items, true, listener, null);
    }

    public DialogBuilder setPlainItems(String[] items, AdapterView.OnItemClickListener listener) {
        return setPlainItems(items, listener, null);
    }

    /**
     * The long-click listener's return value decides whether the press is consumed; with none set,
     * createDialog's handler returns false.
     */
    public DialogBuilder setPlainItems(String[] items, AdapterView.OnItemClickListener listener, AdapterView.OnItemLongClickListener longListener) {
        return setItemsInternal(items, false, listener, longListener);
    }

    public DialogBuilder setItems(List<ListItem> items, AdapterView.OnItemClickListener listener) {
        return setItems(items, listener, null);
    }

    public DialogBuilder setItems(List<ListItem> items, AdapterView.OnItemClickListener listener, AdapterView.OnItemLongClickListener longListener) {
        return setItems(items, false, listener, longListener);
    }

    /**
     * Replaces any earlier adapter, including a choice adapter. isPadding goes straight to
     * setAltTextColor, and createDialog still forces the alternate color on when a non-empty
     * message is set.
     */
    public DialogBuilder setItems(List<ListItem> items, boolean isPadding, AdapterView.OnItemClickListener listener, AdapterView.OnItemLongClickListener longListener) {
        TextItemAdapter adapter = new TextItemAdapter(params.context, items);
        adapter.setAltTextColor(isPadding);
        params.adapter = adapter;
        params.itemClickListener = listener;
        params.itemLongClickListener = longListener;
        return this;
    }

    // -------------------------------------------------------
    // --------------- 单选列表对话框相关 ------------------------
    // -------------------------------------------------------

    // 单选列表对话框列表项监听器（无样式）
    public DialogBuilder setSingleChoiceItems(String[] items, int checkedItem, AdapterView.OnItemClickListener listener) {
        // The one-element checked array marks the starting position, which createDialog scrolls
        // to. Because the adapter is single-select, createDialog dismisses after the listener
        // runs, but only when a listener was given.
        params.adapter = new CheckableListAdapter(Arrays.asList(items), new int[]{checkedItem}, false);
        params.itemClickListener = listener;
        return this;
    }

    // 单选列表对话框列表项监听器 列表项带上样式
    public DialogBuilder setSingleChoiceItemsAdapter(String[] items, int checkedItem, AdapterView.OnItemClickListener listener) {
        // ChoiceListAdapter takes the plain ListView path in createDialog: every click runs the
        // listener and then dismisses, and buildDialogResult reports no selected positions for
        // this adapter.
        ChoiceListAdapter adapter = new ChoiceListAdapter(Arrays.asList(items), new int[]{checkedItem}, false);
        params.adapter = adapter;
        params.itemClickListener = listener;
        return this;
    }

    // 屏蔽监听器 用于展示
    public DialogBuilder setSingleChoice(String[] items, int checkedItem) {
        // Leaves params.itemClickListener as it was; with none set earlier, attachTo receives null
        // and no dismissing wrapper is installed.
        CheckableListAdapter adapter = new CheckableListAdapter(Arrays.asList(items), new int[]{checkedItem}, false);
        params.adapter = adapter;
        return this;
    }

    // -------------------------------------------------------
    // --------------- 多选列表对话框相关 ------------------------
    // -------------------------------------------------------

    // 多选列表对话框列表项监听器
    public DialogBuilder setMultiChoiceItems(String[] items, int[] checkedItem) {
        // checkedItem lists every preselected position; createDialog scrolls only when it holds
        // exactly one entry.
        return setMultiChoiceItemsListener(items, checkedItem, null);
    }

    // 多选列表对话框多选监听器
    public DialogBuilder setMultiChoiceItemsListener(String[] items, int[] checkedItem, AdapterView.OnItemClickListener listener) {
        // The wrapper in createDialog never dismisses a multi-select list, so the dialog stays
        // open until a button or cancel closes it; selections come back in DialogResult.selected.
        CheckableListAdapter adapter = new CheckableListAdapter(Arrays.asList(items), checkedItem, true);
        params.adapter = adapter;
        params.itemClickListener = listener;
        return this;
    }

    // -------------------------------------------------------
    // --------------- 输入对话框相关 ----------------------------
    // -------------------------------------------------------

    // 添加 EditText 以支持多个EditText的输入对话框
    // hint 为 null 则无提示
    public DialogBuilder addEditText(int id, String text, String hint, int lines) {
        // 标记成自定义视图
        params.customMode = true;
        // 使用现有的布局为容器，否则新建纵向线性布局
        ViewGroup layout;
        if (params.customView instanceof ViewGroup) {
            layout = (ViewGroup) params.customView;
        } else {
            LinearLayout linearLayout = new LinearLayout(params.context);
            layout = linearLayout;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            params.customView = layout;
        }

        // A single-line field gets WRAP_CONTENT width and no padding because the
        // HorizontalScrollView built below supplies both padding and background. Multi-line fields
        // fill the width, with 8dp sides and 12dp top and bottom.
        final EditText editText = (EditText) new ViewBuilder(
                new EditText(params.context),
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(id)
                .setWidth(lines == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT)
                .setBackgroundResource(DrawableRes.editBackground)
                .setHorizontalPadding(TypedValue.COMPLEX_UNIT_DIP, lines == 1 ? 0 : 8)
                .setTopPadding(TypedValue.COMPLEX_UNIT_DIP, lines == 1 ? 0 : 12)
                .setBottomPadding(TypedValue.COMPLEX_UNIT_DIP, lines == 1 ? 0 : 12)
                .apply(view -> {
                    EditText instance = (EditText) view;
                    instance.setText(text);
                    instance.setHint(hint);
                    instance.setMaxLines(lines);
                    instance.setMinLines(lines);
                    instance.setLines(lines);
                    instance.setEllipsize(TextUtils.TruncateAt.END);
                    // Multi-line input keeps Enter as a newline, with IME action none; single-line
                    // input gets IME action next, so the keyboard moves focus on to the following
                    // field.
                    if (lines > 1) {
                        instance.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        instance.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    } else {
                        instance.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        instance.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    }
                    instance.setTextColor(ThemeDrawables.getPrimaryTextColor(params.context));
                    instance.setHintTextColor(ThemeDrawables.getHintTextColor(params.context));

                    TextViewUtils.setTextSizePx(instance, ThemeDrawables.getTitleSize(params.context));
                    instance.setGravity(Gravity.TOP);
                    instance.setSelectAllOnFocus(lines <= 3);

                    TextViewUtils.disableLineHeightPadding(instance);
                })
                .build();

        // fillViewport lets a short single-line field stretch to the container width, while long
        // text scrolls sideways instead of wrapping.
        if (lines == 1) {
            HorizontalScrollView scrollContainer = (HorizontalScrollView) new ViewBuilder(
                    new HorizontalScrollView(params.context),
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT))
                    .setBackgroundResource(DrawableRes.editBackground)
                    .setTopPadding(TypedValue.COMPLEX_UNIT_DIP, 16)
                    .setBottomPadding(TypedValue.COMPLEX_UNIT_DIP, 12)
                    .setHorizontalPadding(TypedValue.COMPLEX_UNIT_DIP, 8)
                    .apply(view -> {
                        HorizontalScrollView instance = (HorizontalScrollView) view;
                        instance.setFillViewport(true);
                        instance.setHorizontalScrollBarEnabled(false);
                        instance.setVerticalScrollBarEnabled(false);

                        ViewStyles.disableOverScroll(instance);
                    })
                    .build();

            // Clearing the field's own background leaves only the container's edit background
            // visible around the text.
            editText.setBackgroundColor(Color.TRANSPARENT);
            scrollContainer.addView(editText);

            // buildDialogResult reaches a single-line field by taking the first child of this
            // container.
            layout.addView(scrollContainer);
        } else {
            layout.addView(editText);
        }
        return this;
    }

    public DialogBuilder addEditText(int id, String text, int hintResId, int lines) {
        return addEditText(id, text, params.context.getString(hintResId), lines);
    }

    /**
     * Searches the whole custom view tree, so it also finds fields nested in scroll containers;
     * returns null while no custom view is set.
     */
    public EditText findEditText(int id) {
        if (params.customView == null) return null;
        return params.customView.findViewById(id);
    }

    public DialogBuilder addEditTextWithHint(String text, String hint, int lines) {
        // Uses -1 as the id; the text still reaches DialogResult.edits, which collects every field
        // in insertion order regardless of id.
        return addEditText(-1, text, hint, lines);
    }

    public DialogBuilder addEditTextWithHintRes(String text, int hintResId, int lines) {
        return addEditText(-1, text, params.context.getString(hintResId), lines);
    }

    // -------------------------------------------------------
    // --------------- 确认对话框相关 ----------------------------
    // -------------------------------------------------------

    // 确认前要求勾选复选框
    public DialogBuilder setConfirmRequired(boolean checkBox) {
        // When true, a positive-button click with the checkbox unchecked shakes the checkbox and
        // its label and returns without calling the callback or dismissing; the CheckBox itself
        // only appears when setCheckBox supplied a checked value.
        params.confirmRequired = checkBox;
        return this;
    }

    // 居中显示对话框
    public void show() {
        // Builds only once, and only while params exists; later calls go straight to showDialog
        // with the existing Dialog.
        if (dialog == null && params != null) {
            final boolean isPad = ViewUtils.isTablet(params.context);
            // maxWidthDp counts 60dp units: 8 for custom views and 6 otherwise, and the clamp
            // below uses one unit less.
            int maxWidthDp = params.customMode ? 8 : 6;
            // Starts from the shorter side minus 72dp of margins, e.g. 1080px at density 3 gives
            // 1080 - 216 = 864px.
            int maxWidth = Math.min(screenWidth, screenHeight) - ViewUtils.dpToPx(params.context, 72);
            // On tablets or in landscape, a width above maxWidthDp*60dp is cut to
            // (maxWidthDp-1)*60dp, e.g. a tablet with a 1600px shorter side at density 2 gives
            // 1456px, above 720px, so it becomes 300dp = 600px.
            if ((isPad || screenWidth > screenHeight) && maxWidth > ViewUtils.dpToPx(params.context, maxWidthDp * 60))
                maxWidth = ViewUtils.dpToPx(params.context, (maxWidthDp - 1) * 60);
            // A positive params.maxWidth can only narrow the result; 0 keeps the computed width.
            if (params.maxWidth > 0) maxWidth = Math.min(maxWidth, params.maxWidth);
            // Divides before multiplying, e.g. a 2000px content height gives 2000/7 = 285, times 4
            // = 1140px.
            int maxHeight = screenHeight / 7 * 4;
            if (params.maxHeight > 0) maxHeight = Math.min(maxHeight, params.maxHeight);
            // createDialog gets the final caps, so the message and list heights are fitted while
            // the layout is built.
            dialog = createDialog(maxWidth, maxHeight, false);
            dialog.setCancelable(params.cancelable); // 点击外部空白区域、点击返回键时可取消
            dialog.setCanceledOnTouchOutside(params.cancelable && params.canceledOnTouchOutside); // 点击外部空白区域时仍可以取消
            // Installs the dismiss listener and may turn off the edge-swipe gesture, setting the
            // dismissRef that showDialog reads next.
            bindDismissListener(dialog);
            dialog.setOnCancelListener(params.cancelListener);
            if (dialog.getWindow() != null) {
                // Forces the window width to the computed cap and centers it; the height stays as
                // wrap, bounded by the caps applied inside createDialog.
                final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = maxWidth;
                lp.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(lp);
                if (DialogKeyNavigation.canUseFeature(params.context)) {
                    LayoutUtils.applyWindowLayout(dialog.getWindow(), true);
                }
                // false selects the centered default in applyNavigationBar when no mode was set.
                applyNavigationBar(dialog.getWindow(), false);
            }
        }
        // Also runs when the Dialog already existed, so repeated calls redisplay the same instance
        // without rebuilding it.
        showDialog();
    }

    // 在锚点视图旁显示
    public void showAtAnchor(View anchorView) {
        // A null anchor falls back to centered show(); otherwise the target is the anchor's right
        // edge at half its height, e.g. a 100x40 view at (20,300) sends (120,320) to showAt.
        if (anchorView == null) {
            show();
            return;
        }
        int offsetX = anchorView.getWidth();
        int offsetY = anchorView.getHeight() / 2;
        showAtOffset(anchorView, offsetX, offsetY);
    }

    /**
     * x and y are screen coordinates; only the first call positions the window, and later calls
     * show it where it was first placed.
     */
    public void showAt(int x, int y) {
        if (dialog == null && params != null) {
            // Width is min(240dp, shorter side/7*count), with count 5 for custom views and 4
            // otherwise, e.g. 1080px at density 3 gives min(720, 154*4 = 616) = 616px.
            int minCount = params.customMode ? 5 : 4;
            int width = Math.min(ViewUtils.dpToPx(params.context, 240), Math.min(screenHeight, screenWidth) / 7 * minCount);
            if (params.maxWidth > 0) width = Math.min(params.maxWidth, width);
            // The height cap is 3/5 of the content height, e.g. 2340px gives 1404px; a positive
            // params.maxHeight can only lower it.
            int maxHeight = screenHeight * 3 / 5;
            if (params.maxHeight > 0) maxHeight = Math.min(maxHeight, params.maxHeight);
            dialog = createDialog(width, maxHeight, true);
            final Window window = dialog.getWindow();
            if (window != null) {
                // Measures the decor view with width at most the cap and unbounded height, before
                // the window attributes are changed below.
                int specWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
                int specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                window.getDecorView().measure(specWidth, specHeight);
                // 软键盘显示时调整窗口大小
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // 获取窗口属性
                WindowManager.LayoutParams lp = window.getAttributes();

                // 屏幕半部判断，避免弹窗超出屏幕边界
                if (x > (screenWidth >> 1)) x -= width;

                // 安全边距调整，防止贴边
                final int safeMargin = 10;
                // safeMargin is in raw pixels while the replacement offset is 12dp, e.g. screen
                // 1080, width 616 and x 900 shift to 284, which passes both checks unchanged; x 5
                // becomes 36px at density 3.
                if (x <= safeMargin) {
                    x = ViewUtils.dpToPx(params.context, 12);
                } else if (x + width >= (screenWidth - safeMargin)) {
                    x = screenWidth - width - ViewUtils.dpToPx(params.context, 12);
                }

                // A point in the lower half anchors from the bottom, and y becomes its distance to
                // the bottom edge, e.g. height 2000 and y 1800 give 200.
                int gravity = Gravity.TOP;
                if (y > (screenHeight >> 1)) {
                    gravity = Gravity.BOTTOM;
                    y = screenHeight - y;
                }

                // Converts to offsets within the content area, e.g. contentTop 100 and a 2000px
                // area spanning screen y 100 to 2100: a bottom-anchored 200 becomes 300, the gap
                // from 1800 to 2100, and a top-anchored y of 500 becomes 400.
                if (contentTop > 0) {
                    if (gravity == Gravity.BOTTOM) {
                        y += contentTop;
                    } else {
                        y -= contentTop;
                    }
                }

                // With LayoutUtils.enabled on API 30+, system-bar insets are also subtracted: the
                // side matching the gravity while status bars are visible; otherwise only the top
                // inset for top gravity on API 35+, or only the bottom inset for bottom gravity
                // below API 35.
                if (LayoutUtils.enabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowManager wm = params.context.getSystemService(WindowManager.class);
                        if (wm != null) {
                            WindowMetrics metrics = wm.getCurrentWindowMetrics();
                            WindowInsets windowInsets = metrics.getWindowInsets();
                            boolean statusBarsVisible = windowInsets.isVisible(WindowInsets.Type.statusBars());
                            // getInsetsIgnoringVisibility reports bar sizes even while the bars
                            // are hidden, so the hidden-bar branches still subtract real sizes.
                            Insets safeInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                            if (statusBarsVisible) {
                                // 状态栏显示
                                y -= gravity == Gravity.BOTTOM ? (safeInsets.bottom) : (safeInsets.top);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                                // 状态栏隐藏时，顶部对齐则减去顶部高度
                                if (gravity != Gravity.BOTTOM)
                                    y -= safeInsets.top;
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // 底部对齐则减去底部高度
                                if (gravity == Gravity.BOTTOM)
                                    y -= safeInsets.bottom;
                            }
                        }
                    }
                }

                // 设置窗口的位置
                lp.gravity = gravity | Gravity.LEFT;
                // Because the gravity includes LEFT, lp.x counts from the left edge, and lp.y
                // counts from the top or bottom edge according to the gravity chosen above.
                lp.x = x;
                lp.y = y;
                lp.width = width;

                // 取消背景变暗
                lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                // 更新窗口属性
                window.setAttributes(lp);
            }
            // The anchored dialog ignores params.cancelable and canceledOnTouchOutside and always
            // closes on back press or outside touch.
            dialog.setCancelable(true); // 点击外部空白区域、点击返回键时可取消
            dialog.setCanceledOnTouchOutside(true); // 点击外部空白区域时仍可以取消
            bindDismissListener(dialog);
            dialog.setOnCancelListener(params.cancelListener);
            if (DialogKeyNavigation.canUseFeature(params.context)) {
                LayoutUtils.applyWindowLayout(dialog.getWindow(), true);
            }
            // true selects the anchored default in applyNavigationBar when no mode was set.
            applyNavigationBar(dialog.getWindow(), true);
        }
        showDialog();
    }

    public final void applyNavigationBar(Window window, boolean anchored) {
        // With params.gravity still at -1, passes 2 for anchored windows and 1 for centered ones;
        // a value from setNavigationMode or setStyle is passed unchanged for both placements.
        if (params.gravity == -1) {
            BlurHelper.applyWindowBlur(window, anchored ? 2 : 1);
        } else {
            BlurHelper.applyWindowBlur(window, params.gravity);
        }
    }

    /**
     * Adds the offset to the anchor's top-left screen position, e.g. an anchor at (20,300) with
     * offset (50,10) shows at (70,310); a null anchor shows centered.
     */
    public void showAtOffset(View anchorView, int x, int y) {
        if (anchorView == null) {
            show();
            return;
        }
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        location[0] += x;
        location[1] += y;
        showAt(location[0], location[1]);
    }

    // 当前 Fragment 不可用时不显示
    public final void showDialog() {
        // Does nothing before a show call has built the Dialog.
        if (dialog != null) {
            Fragment fragment = FragmentUtils.getCurrentFragment(params.context);
            // The dialog is shown when there is no current fragment or the current one is
            // available. Otherwise it is not shown and the edge swipe gesture is turned back on.
            boolean available = fragment == null || !FragmentUtils.isUnavailable(fragment);
            // dismissRef is set only when bindDismissListener disabled a gesture, so only a layout
            // this builder changed is touched here.
            EdgeSwipeLayout layout = (dismissRef == null) ? null :
                    (EdgeSwipeLayout) ((Reference) dismissRef).get();
            if (layout != null) layout.setGestureEnabled(!available);
            if (available) dialog.show();
        }
    }

    /**
     * Swaps rows only for the TextItemAdapter made by setItems and setPlainItems; for choice
     * adapters, or with no adapter, nothing changes and false is returned.
     */
    public boolean updateItems(List items) {
        if (params.adapter instanceof TextItemAdapter) {
            ((TextItemAdapter) params.adapter).replaceItems(items);
            return true;
        }

        return false;
    }

    /**
     * Hands over an existing view; withEditText and configureInput use it to adjust a field
     * created by addEditText.
     */
    public interface OnViewClickListener {
        void onView(View v);
    }

    /**
     * Must follow the addEditText that created id; if no field has that id, or listener is null,
     * nothing runs and the chain continues.
     */
    public DialogBuilder withEditText(int id, OnViewClickListener listener) {
        EditText editText = null;
        if (((editText = findEditText(id)) != null) && (listener != null)) {
            listener.onView(editText);
        }
        return this;
    }

    // 创建对话框
    public final Dialog createDialog(int width, int height, boolean showArrow) {
        // Uses the fixed dialog theme from StyleIds; width and height are the caps computed by
        // show or showAt.
        Dialog dialog = new Dialog(params.context, StyleIds.dialogTheme);
        LayoutInflater inflater = LayoutInflater.from(params.context);

        // Inflating against the content view with attachToRoot false resolves the root's
        // LayoutParams without adding it there; setContentView attaches it to the Dialog at the
        // end.
        contentView = inflater.inflate(LayoutRes.dialog, ActivityUtils.getActivity(params.context).findViewById(android.R.id.content), false);

        // 弹出式且有列表时缩小字号
        boolean shouldReduceFontSize = showArrow && (params.adapter != null && params.adapter.getCount() > 0);
        // 设置标题栏
        if (params.title != null) {
            // Each section below looks up a view that starts hidden in the layout and makes it
            // visible only when its params value is set.
            TextView title = contentView.findViewById(IdRes.title);
            title.setVisibility(View.VISIBLE);
            title.setText(params.title);

            if (shouldReduceFontSize)
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(params.context, DimenRes.titleTextSizeSmall));

            title.setTypeface(Typeface.DEFAULT_BOLD);
            if (params.centerText)
                title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // setLines(1) followed by setMaxLines(2) leaves a one-line minimum with room for a
            // second line of a long title.
            title.setLines(1);
            title.setMaxLines(2);
        }
        if (params.message != null) {
            TextView message = contentView.findViewById(IdRes.message);
            message.setVisibility(View.VISIBLE);
            message.setText(params.message);

            // The message's parent is its scrolling container; only its vertical fading edge is
            // turned on, 12dp long, so text cut off at the top or bottom fades out.
            ViewGroup view = (ViewGroup) message.getParent();
            view.setHorizontalFadingEdgeEnabled(false);
            view.setVerticalFadingEdgeEnabled(true);
            message.setFadingEdgeLength(ViewUtils.dpToPx(params.context, 12));

            if (shouldReduceFontSize)
                message.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(params.context, DimenRes.messageTextSizeSmall));


            // Measures the message at the dialog width; with a non-empty list it may use only a
            // third of the height, e.g. a 1140px cap gives 380, otherwise the full 1140.
            int contentHeight = ViewUtils.measureHeight(message, width);
            int messageMaxHeight = params.adapter == null || params.adapter.getCount() == 0 ? height : height / 3;
            // Taller text fixes the container to that cap so it scrolls; a short message in a
            // dialog with neither list nor custom view gets a 76dp minimum height instead.
            if (messageMaxHeight > 0 && contentHeight > messageMaxHeight) {
                contentView.findViewById(IdRes.messageContainer).getLayoutParams().height = messageMaxHeight;
            } else if (params.adapter == null && params.customView == null) {
                message.setMinHeight(ViewUtils.dpToPx(params.context, 76));
            }

            // Only a SpannableString instance gets LinkMovementMethod; other Spanned types are
            // shown without link handling.
            if (params.message instanceof SpannableString)
                message.setMovementMethod(LinkMovementMethod.getInstance());

            if (params.centerText)
                message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        // An empty adapter is skipped entirely, which leaves the ListView hidden.
        if (params.adapter != null && params.adapter.getCount() > 0) {
            ListView listView = contentView.findViewById(IdRes.list);
            listView.setHorizontalScrollBarEnabled(false);
            listView.setVerticalScrollBarEnabled(false);
            MaxHeightLayout mhLayout = (MaxHeightLayout) listView.getParent();
            // The list's MaxHeightLayout allows the full height on its own, or two thirds when a
            // message shares the dialog, e.g. 1140 becomes 760.
            mhLayout.setMaxHeight(params.message != null ? height * 2 / 3 : height);

            listView.setVisibility(View.VISIBLE);
            listView.setSelector(DrawableRes.listSelector);
            if (params.adapter instanceof CheckableListAdapter) {
                CheckableListAdapter checkable = (CheckableListAdapter) params.adapter;
                int[] checkedItems = checkable.getSelectedPositions();
                // A single selected position is scrolled to the top inside post, which runs the
                // scroll after the list's pending layout.
                if (checkedItems.length == 1) {
                    int position = checkedItems[0];
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPositionFromTop(position, 0);
                        }
                    });
                }
                // With no item listener, attachTo gets null and no wrapper; otherwise the wrapper
                // runs the caller's listener first, then dismisses only in single-select mode.
                checkable.attachTo(listView, params.itemClickListener == null ? null : new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        params.itemClickListener.onItemClick(parent, view, position, id);
                        // 单选 触发完成后就关闭弹窗
                        if (!checkable.isMultiSelect()) dismiss();
                    }
                }, params.itemLongClickListener);
            } else {
                // For plain adapters, the alternate text color is forced on whenever a non-empty
                // message is shown, and centering follows centerText; both change the adapter
                // after setAdapter.
                listView.setAdapter(params.adapter);
                if (params.adapter instanceof TextItemAdapter) {
                    if (!TextUtils.isEmpty(params.message)) {
                        ((TextItemAdapter) params.adapter).setAltTextColor(true);
                    }
                    if (params.centerText) {
                        ((TextItemAdapter) params.adapter).setCenterText(true);
                    }
                }
                if (params.adapter instanceof ChoiceListAdapter) {
                    int[] checkedItems = ((ChoiceListAdapter) params.adapter).getSelectedPositions();
                    if (checkedItems.length == 1) {
                        int position = checkedItems[0];
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.smoothScrollToPositionFromTop(position, 0);
                            }
                        });
                    }
                }

                // A click on these rows always dismisses the dialog, whether or not a listener was
                // set.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (params.itemClickListener != null) {
                            params.itemClickListener.onItemClick(parent, view, position, id);
                        }
                        dismiss();
                    }
                });
                // 长按事件
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Returns false without a long-click listener, so the press is not
                        // consumed.
                        return params.itemLongClickListener != null && params.itemLongClickListener.onItemLongClick(parent, view, position, id);
                    }
                });
            }

            // 计算listView的高度设置
            View item = params.adapter.getView(0, null, listView);
            // Estimates the list height from the first row alone, which assumes rows of equal
            // height; getView(0, null, listView) creates a fresh row for this.
            int itemSize = params.adapter.getCount();
            int itemHeight;
            // 高度最大值为该对话框的高度
            final int max = height;
            // 未测量时先测量列表项
            if ((itemHeight = item.getMeasuredHeight()) == 0) {
                // A row that was never laid out reports a height of 0, so it is measured with no
                // bounds first.
                item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                itemHeight = item.getMeasuredHeight();
            }
            // 列表项的总高度超过规定的高度，则设置固定高度
            if (itemHeight * itemSize > max) {
                // Fixes the list to the cap only when rows times count exceed it, e.g. 10 rows of
                // 144px = 1440 > 1140 gives 1140, while 5 rows keep their natural height.
                listView.getLayoutParams().height = max;
            }
        }

        // 设置自定义视图
        if (params.customView != null) {
            FrameLayout customViewContainer = contentView.findViewById(IdRes.customContainer);
            customViewContainer.setVisibility(View.VISIBLE);
            // addView requires params.customView to have no parent; createDialog runs once per
            // builder, because show calls build only while dialog is null.
            customViewContainer.addView(params.customView);
        }

        // 设置复选框
        if (params.checkBoxText != null) {
            TextView checkBox = contentView.findViewById(IdRes.checkBoxLabel);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(params.checkBoxText);
            // 外部需要勾选框时动态根据外部初始状态展示
            if (params.checked != null) {
                // The CheckBox appears only when checked was given; a label alone shows no box,
                // and the result then reads as unchecked.
                CheckBox checkBoxView = contentView.findViewById(IdRes.checkBox);
                checkBoxView.setVisibility(View.VISIBLE);
                // Boxing a boolean yields Boolean.TRUE, so this reference comparison matches a
                // stored true, while false or null read as unchecked.
                checkBoxView.setChecked(params.checked == Boolean.TRUE);
                checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Keeps params.checked in step with the box, so buildDialogResult reads
                        // the current state at click time.
                        params.checked = isChecked;
                    }
                });

                // The whole row toggles the box, which in turn fires the change listener above.
                View record = contentView.findViewById(IdRes.checkBoxRow);
                record.setClickable(true);
                record.setFocusable(true);
                record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBoxView.setChecked(!checkBoxView.isChecked());
                    }
                });
            }
        }

        // 设置确认按钮
        if (params.positiveText != null) {
            TextView confirm = contentView.findViewById(IdRes.positiveButton);
            confirm.setVisibility(View.VISIBLE);
            confirm.setText(params.positiveText);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built at click time, so the result reflects the current edits, selections
                    // and checkbox.
                    DialogResult result = resultOf(DialogBuilder.this);
                    // With confirmRequired set and the box unchecked, both views shake and the
                    // dialog stays open with no callback.
                    if (params.confirmRequired && !result.checked) {
                        View view = contentViewOf(DialogBuilder.this).findViewById(IdRes.checkBox);
                        View label = contentViewOf(DialogBuilder.this).findViewById(IdRes.checkBoxLabel);
                        ViewUtils.shakeHorizontally(view);
                        ViewUtils.shakeHorizontally(label);
                        return;
                    }

                    if (params.positiveCallback != null)
                        params.positiveCallback.onConfirm(v, result);
                    dismiss();
                }
            });
        }

        // 设置可选按钮
        if (params.neutralText != null) {
            TextView neutral = contentView.findViewById(IdRes.neutralButton);
            neutral.setVisibility(View.VISIBLE);
            neutral.setText(params.neutralText);
            neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss; when it came from setPositiveCallback, it
                    // receives a DialogResult built at that moment.
                    if (params.neutralListener != null) {
                        params.neutralListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }

        // 设置取消按钮
        if (params.negativeText != null) {
            TextView negative = contentView.findViewById(IdRes.negativeButton);
            negative.setVisibility(View.VISIBLE);
            negative.setText(params.negativeText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setNeutralButtonRes with an OnConfirmListener ends up here, so this listener
                    // can hand over a DialogResult built at click time.
                    if (params.negativeListener != null) {
                        params.negativeListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }

        // Fonts are applied after all texts and visibilities are set, across the whole content
        // tree including the custom view.
        TextViewUtils.applyFontToViews(contentView);

        dialog.setContentView(contentView);
        return dialog;
    }

    // 关闭对话框
    public void dismiss() {
        // Does nothing before the first show; a real dismiss fires the listener installed by
        // bindDismissListener.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Only a layout whose gesture is currently enabled is changed: it is disabled and remembered,
     * and the wrapping listener calls the caller's listener and then re-enables it. Without such a
     * layout, the caller's listener is installed directly, as it stands at this moment.
     */
    public final void bindDismissListener(Dialog dialog) {
        final EdgeSwipeLayout swipeLayout = ViewUtils.findContainer(params.context);
        if (swipeLayout != null && swipeLayout.isGestureEnabled()) {
            swipeLayout.setGestureEnabled(false);
            dismissRef = new WeakReference(swipeLayout);
            // This branch reads params.dismissListener when the dismiss happens, so it also sees a
            // listener set after show.
            dialog.setOnDismissListener((di) -> {
                DialogInterface.OnDismissListener listener = params.dismissListener;
                if (listener != null) {
                    listener.onDismiss(di);
                }

                EdgeSwipeLayout layout = (dismissRef == null) ? null :
                        (EdgeSwipeLayout) ((Reference) dismissRef).get();
                if (layout != null) {
                    layout.setGestureEnabled(true);
                }
            });
        } else {
            dismissRef = null;
            dialog.setOnDismissListener(params.dismissListener);
        }
    }

    // 获取对话框构建结果
    public final DialogResult buildDialogResult() {
        // Each call builds a fresh result from the live views and params.
        DialogResult result = DialogResult.create();
        // Only CheckableListAdapter contributes selected positions; with other adapters, selected
        // stays null.
        if (params.adapter instanceof CheckableListAdapter) {
            final CheckableListAdapter adapter = (CheckableListAdapter) params.adapter;
            result.selected = adapter.getSelectedPositions();
        }

        // Edits are collected only when addEditText turned on customMode; setCustomView or
        // setProgress alone leave edits null.
        if (params.customMode) {
            if (params.customView instanceof ViewGroup) {
                ViewGroup layout = (ViewGroup) params.customView;
                // Sized by the child count and later trimmed to the fields found, e.g. three
                // children of which two are fields give a two-element array in child order.
                String[] editArray = new String[layout.getChildCount()];
                int index = 0;
                for (int i = 0; i < editArray.length; i++) {
                    View child = layout.getChildAt(i);
                    // Unwraps one level by taking the first child of a nested ViewGroup, which is
                    // how a single-line field inside its HorizontalScrollView is reached.
                    if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                        child = ((ViewGroup) child).getChildAt(0);
                    }

                    if (child instanceof EditText) {
                        EditText edit = (EditText) child;
                        Editable text = edit.getText();

                        // Removes metric-affecting spans from the field's own Editable, so size
                        // and typeface spans leave the displayed text as well as the returned
                        // string.
                        CharacterStyle[] spans = text.getSpans(0, text.length(), MetricAffectingSpan.class);
                        for (CharacterStyle span : spans) {
                            text.removeSpan(span);
                        }

                        editArray[index++] = text.toString();
                    }
                }

                result.edits = Arrays.copyOf(editArray, index);
            }
        }

        // The checkbox state is reported even without a visible CheckBox, and null counts as
        // false.
        result.checked = (params.checked == Boolean.TRUE);
        return result;
    }

    // 对话框回调接口
    public interface OnConfirmListener {
        void onConfirm(View view, DialogResult result);
    }

    // 对话框参数
    public static class DialogParams {
        public Context context;
        public String title;
        public CharSequence message;
        public String checkBoxText;
        /**
         * Null means no CheckBox widget, only the label if checkBoxText is set.
         */
        public Boolean checked;
        /**
         * Shown on IdRes.positiveButton; setNegativeButton fills it.
         */
        public String positiveText;
        /**
         * Shown on IdRes.neutralButton; setPositiveButton fills it.
         */
        public String neutralText;
        /**
         * Shown on IdRes.negativeButton; setNeutralButton fills it.
         */
        public String negativeText;
        public OnConfirmListener positiveCallback;
        public View.OnClickListener neutralListener;

        public View.OnClickListener negativeListener;
        public ListAdapter adapter;
        public AdapterView.OnItemClickListener itemClickListener;

        public AdapterView.OnItemLongClickListener itemLongClickListener;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public View customView;
        /**
         * Zero or less means no extra cap, since show and showAt apply only positive values.
         */
        public int maxWidth = 0;
        public int maxHeight = 0;
        /**
         * Set only by addEditText; it turns on edit collection in buildDialogResult and raises the
         * width units in both show methods.
         */
        public boolean customMode;

        public boolean confirmRequired = false;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;

        /**
         * -1 lets applyNavigationBar choose by placement; any other value goes to
         * BlurHelper.applyWindowBlur unchanged.
         */
        public int gravity = -1;
        public boolean centerText = false;

        public DialogParams() {}
    }

    /**
     * In pixels; it can only narrow the widths computed by show and showAt.
     */
    public DialogBuilder setMaxWidth(int maxWidth) {
        params.maxWidth = maxWidth;
        return this;
    }

    /**
     * Snapshot per call of buildDialogResult: selected from a CheckableListAdapter, edits from
     * customMode fields, and checked from params.checked.
     */
    public static class DialogResult {
        public int[] selected;
        public String[] edits;
        public boolean checked;

        public static DialogResult create() {
            return new DialogResult();
        }

        @Override
        public String toString() {
            // edits is printed under the label edit.
            return "Result{" +
                    "selected=" + Arrays.toString(selected) +
                    ", checked=" + checked +
                    ", edit=" + Arrays.toString(edits) +
                    '}';
        }
    }

    /**
     * When built by setItemsInternal, index is the row's position in the source array.
     */
    public static class ListItem {
        public int index;
        public String text;

        public ListItem(int index, String text) {
            this.index = index;
            this.text = text;
        }

        public int getIndex() {
            return index;
        }

        public String getText() {
            return text;
        }
    }

    public DialogBuilder setPositiveCallbackRes(int titleResId, OnConfirmListener listener) {
        return setPositiveCallback(params.context.getString(titleResId), listener);
    }

    /**
     * Goes through setPositiveButton, so it lands on the neutral button, which does not check
     * confirmRequired; a null listener leaves a button that only dismisses.
     */
    public DialogBuilder setPositiveCallback(String title, OnConfirmListener listener) {
        return setPositiveButton(title, (listener != null) ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(v, resultOf(DialogBuilder.this));
            }
        } : null);
    }

    /**
     * Static helpers that the inner click handlers use to reach the enclosing builder's result and
     * content view.
     */
    public static DialogResult resultOf(DialogBuilder dialogBuilder) {
        return dialogBuilder.buildDialogResult();
    }

    public static View contentViewOf(DialogBuilder dialogBuilder) {
        return dialogBuilder.contentView;
    }

    public DialogBuilder setMessageRes(int resId) {
        params.message = params.context.getString(resId);
        return this;
    }

    /**
     * Positions become ListItem indexes 0..n-1, e.g. {"Copy","Share"} gives (0,"Copy") and
     * (1,"Share"); isDark goes on to setAltTextColor.
     */
    public DialogBuilder setItemsInternal(String[] items, boolean isDark, AdapterView.OnItemClickListener listener, AdapterView.OnItemLongClickListener longClickListener) {
        List<ListItem> listItems = new ArrayList<>();
        for (int i = 0, len = items.length; i < len; i++) {
            listItems.add(new ListItem(i, items[i]));
        }

        return setItems(listItems, isDark, listener, longClickListener);
    }

    public DialogBuilder setSingleChoiceItemsRes(int resId, int checkedItem, AdapterView.OnItemClickListener listener) {
        // Resolves the string array resource, then builds a single-select CheckableListAdapter.
        return setSingleChoiceItems(params.context.getResources().getStringArray(resId), checkedItem, listener);
    }

    public DialogBuilder setMultiChoiceRes(int resId, int[] checkedItems) {
        return setMultiChoiceItems(params.context.getResources().getStringArray(resId), checkedItems);
    }

    public DialogBuilder setTitleRes(int resId) {
        params.title = params.context.getString(resId);
        return this;
    }

    public DialogBuilder setPositiveButtonRes(int resId, View.OnClickListener clickListener) {
        // Resolves the text, then fills the neutral-button fields through setPositiveButton.
        return setPositiveButton(params.context.getString(resId), clickListener);
    }

    public DialogBuilder setNeutralButtonRes(int resId, View.OnClickListener clickListener) {
        // Resolves the text, then fills the negative-button fields through setNeutralButton.
        return setNeutralButton(params.context.getString(resId), clickListener);
    }

    /** The neutral button with the dialog's result (checkbox, edits) at click time. */
    public DialogBuilder setNeutralButtonRes(int resId, OnConfirmListener listener) {
        return setNeutralButton(params.context.getString(resId), (listener != null) ? v -> listener.onConfirm(v, resultOf(DialogBuilder.this)) : null);
    }

    /**
     * Delegates to setNegativeButton, which fills the positive-button fields, so this text sits on
     * the button that honors confirmRequired.
     */
    public DialogBuilder setNegativeButtonRes(int resId, OnConfirmListener cloListener) {
        return setNegativeButton(params.context.getString(resId), cloListener);
    }

    public DialogBuilder setCheckBoxRes(int resId, boolean checked) {
        params.checkBoxText = params.context.getString(resId);
        params.checked = checked;
        return this;
    }

    /**
     * Leaves params.checked untouched; without an earlier checked value the label shows with no
     * CheckBox.
     */
    public DialogBuilder setCheckBoxTextRes(int resId) {
        params.checkBoxText = params.context.getString(resId);
        return this;
    }

    public DialogBuilder setProgressRes(int titleResId) {
        return setProgress(params.context.getString(titleResId));
    }

    /**
     * Replaces params.customView with a horizontal spinner-and-text row without setting
     * customMode, so fields added earlier are dropped and buildDialogResult reports no edits; a
     * null or empty title leaves the builder unchanged.
     */
    public DialogBuilder setProgress(String title) {
        if (title == null || title.isEmpty()) return this;

        LinearLayout layout = new LinearLayout(params.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar progressBar = new ProgressBar(params.context);
        progressBar.setIndeterminate(false);
        progressBar.setIndeterminateDrawable(ActivityUtils.getDrawable(params.context, DrawableRes.progressIndeterminate));
        TextView message = new TextView(params.context);

        int verticalPadding = ViewUtils.dpToPx(params.context, 4);
        int horizontalPadding = ViewUtils.dpToPx(params.context, 16);
        ViewUtils.setPaddingCompat(layout, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        ViewUtils.setPaddingCompat(progressBar, 0, 0, 0, 0);
        ViewUtils.setPaddingCompat(message, horizontalPadding, 0, 0, 0);
        TextViewCompat.setTextAppearance(message, StyleIds.progressTextAppearance);

        layout.addView(progressBar);
        layout.addView(message);

        // addView gave the message LinearLayout.LayoutParams, so the cast holds; the gravity
        // centers the text vertically against the spinner.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) message.getLayoutParams();
        lp.gravity = Gravity.CENTER_VERTICAL;
        message.setLayoutParams(lp);

        message.setText(title);
        params.customView = layout;
        return this;
    }

    // ------------------------------------------------------
    // ------------- The names other callers use -------------
    // ------------------------------------------------------

    public static DialogBuilder with(Context context) {
        // Other names for the same calls, each delegating without extra logic.
        return create(context);
    }

    public DialogBuilder setTitle(int resId) {
        return setTitleRes(resId);
    }

    public DialogBuilder setMessage(CharSequence message) {
        return setMessageText(message);
    }

    public DialogBuilder setMessage(int resId) {
        return setMessageRes(resId);
    }

    /**
     * Same as setMessage(int): fills the message text area.
     */
    public DialogBuilder setDescription(int resId) {
        return setMessageRes(resId);
    }

    public DialogBuilder setSingleChoiceItems(int arrayResId, int checkedItem, AdapterView.OnItemClickListener listener) {
        return setSingleChoiceItemsRes(arrayResId, checkedItem, listener);
    }

    public DialogBuilder setStyle(int mode) {
        // Alias of setNavigationMode; the value ends up in params.gravity for applyNavigationBar.
        return setNavigationMode(mode);
    }

    public DialogBuilder setWidth(int maxWidth) {
        // Caps the width only, in pixels.
        return setMaxWidth(maxWidth);
    }

    public DialogBuilder setView(View customView) {
        return setCustomView(customView);
    }

    public DialogBuilder setCheckbox(String checkBoxText, boolean checked) {
        return setCheckBox(checkBoxText, checked);
    }

    public DialogBuilder setSimpleItems(String[] items, AdapterView.OnItemClickListener listener) {
        return setItems(items, listener);
    }

    public DialogBuilder setListItems(List<ListItem> items, AdapterView.OnItemClickListener listener) {
        return setItems(items, listener);
    }

    public DialogBuilder setMenuItems(List<ListItem> items, AdapterView.OnItemClickListener listener) {
        return setItems(items, listener);
    }

    public DialogBuilder items(List<ListItem> items, AdapterView.OnItemClickListener listener) {
        return setItems(items, listener);
    }

    public DialogBuilder addInput(int id, String text, String hint, int lines) {
        return addEditText(id, text, hint, lines);
    }

    public DialogBuilder addInput(String text, int hintResId, int lines) {
        // Uses id -1, like addEditTextWithHintRes, so the field is read back only through
        // DialogResult.edits.
        return addEditTextWithHintRes(text, hintResId, lines);
    }

    public DialogBuilder addInputWithHint(int id, String text, int hintResId, int lines) {
        return addEditText(id, text, hintResId, lines);
    }

    public DialogBuilder addEditTextRes(int id, String text, int hintResId, int lines) {
        return addEditText(id, text, hintResId, lines);
    }

    public DialogBuilder setCancelButtonRes(int resId, OnConfirmListener listener) {
        // The other button beside the confirming one (which setNegativeButtonRes fills), with the
        // dialog's result, so a dialog keeps both.
        return setNeutralButtonRes(resId, listener);
    }

    public void showAt(View anchorView) {
        // Overload taking a view; same as showAtAnchor, including the centered fallback for null.
        showAtAnchor(anchorView);
    }

    public DialogBuilder configureInput(int id, OnViewClickListener listener) {
        // Same as withEditText: runs the listener on the field with this id, if one exists.
        return withEditText(id, listener);
    }
}
