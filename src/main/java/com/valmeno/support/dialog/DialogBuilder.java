/*
 * Builds and shows Android dialogs from chained settings: each setter records a title, message,
 * list, custom view, edit fields, checkbox or buttons in a shared DialogParams, and nothing is
 * inflated until a show method runs. show() centres a dialog whose width comes from the content
 * area. showAtView, showAtViewBottom and showAtPosition place an undimmed popup next to a point or
 * view, turning it towards the free side of the screen. Both paths go through createDialog, which
 * fills the inflated layout from params, and then showIfNotInFragment. The Dialog is created once
 * and kept, so setters called after the first show no longer change it. getResult later reads the
 * selected rows, the edit texts and the checkbox state back out of the live views.
 */
package com.valmeno.support.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.FragmentUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import mark.via.common.widget.MaxHeightLayout;

import app.util.DialogKeyNavigation;
import app.resources.ids.DimenRes;
import res.Drawables;
import res.Ids;
import res.Layouts;
import com.valmeno.support.widget.EdgeSwipeLayout;
import com.valmeno.support.utils.ActivityUtils;
import app.resources.ids.StyleIds;
import androidx.core.widget.TextViewCompat;
import android.graphics.Color;
import ui.TextViewUtils;
import ui.ThemeDrawables;
import builder.ViewBuilder;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import app.util.LayoutUtils;
import app.util.BlurHelper;

/**
 * The bounds of the activity content area are captured once, in the constructor, and every later
 * size and position is computed against them, so a builder kept across a resize or rotation works
 * with stale numbers.
 */
@SuppressLint("ResourceType")
public class DialogBuilder {
    /**
     * Screen position of the content area's left edge; showAnchored subtracts it so that anchor x
     * values are relative to the content area.
     */
    public final int originX;
    /**
     * Screen position of the content area's top edge; showPopupAt subtracts it from top-anchored
     * offsets and adds it to bottom-anchored ones.
     */
    public final int originY;
    public final int contentHeight;
    public final int contentWidth;

    /**
     * Weak reference to the swipe-to-close container whose gesture was turned off while the dialog
     * is up, so the dismiss callback can turn it back on without keeping that view alive.
     */
    public WeakReference sheetRef = null;

    public DialogParams params;

    /**
     * Created lazily by show() or showPopupAt() and never reset, so it also tells whether the
     * layout has already been built.
     */
    public Dialog dialog;
    /**
     * The inflated dialog layout; createDialog sets it, and the check-button handler reads the
     * checkbox views from it.
     */
    public View contentView;

    /**
     * When the activity has a content view, its measured size and screen location are used; this
     * gives zero sizes if it is called before the first layout pass.
     */
    public DialogBuilder(@NonNull Context context) {
        params = new DialogParams();
        params.context = context;
        View view = ActivityUtils.getActivity(context).findViewById(Window.ID_ANDROID_CONTENT);
        if (view != null) {
            contentHeight = view.getHeight();
            contentWidth = view.getWidth();
            int[] locate = new int[2];
            view.getLocationOnScreen(locate);
            originX = locate[0];
            originY = locate[1];
        } else { // fallback（找不到内容视图时使用屏幕尺寸）
            originX = 0;
            // Without a content view the whole screen size stands in, and the effective status bar
            // height is taken as the top origin.
            contentHeight = ViewUtils.getScreenHeight(context);
            contentWidth = ViewUtils.getScreenWidth(context);
            originY = ViewUtils.getStatusBarInset(context);
        }
    }

    public static DialogBuilder create(@NonNull Context context) {
        return new DialogBuilder(context);
    }

    /**
     * Wraps the context in the given theme, so every view the builder creates later, and the
     * dialog itself, resolve attributes through that theme.
     */
    public static DialogBuilder createWithTheme(@NonNull Context context, int theme) {
        return new DialogBuilder(new ContextThemeWrapper(context, theme));
    }

    /**
     * One row of a list dialog; the value is handed back by the caller's own lookup, since click
     * callbacks only report a position and id.
     */
    public static class ListItem {
        public final boolean enabled;
        public final int level;
        public int value;
        public String label;

        public int getValue() { return value; }

        public String getLabel() { return label; }

        /**
         * Both shorter constructors chain to the four-argument one with enabled false, and the
         * two-argument form also uses level 0.
         */
        public ListItem(int value, String label) {
            this(value, label, 0);
        }

        public ListItem(int value, String label, boolean enabled) {
            this(value, label, 0, enabled);
        }

        public ListItem(int value, String label, int level) {
            this(value, label, level, false);
        }

        public ListItem(int value, String label, int level, boolean enabled) {
            this.enabled = enabled;
            this.level = level;
            this.value = value;
            this.label = label;
        }
    }

    /**
     * Receives the clicked view together with a snapshot from getResult(), taken at the moment of
     * the click.
     */
    public interface OnResultListener {
        void onResult(View v, DialogResult result);
    }

    public DialogBuilder setCheckboxRes(int resId, boolean check) {
        params.checkboxText = params.context.getString(resId);
        params.checked = check;
        return this;
    }

    /**
     * Sets only the label; params.checked stays null unless setCheckbox or setCheckboxRes is
     * called, and createDialog then shows the text without the checkbox widget.
     */
    public DialogBuilder setCheckboxTextRes(int resId) {
        params.checkboxText = params.context.getString(resId);
        return this;
    }

    public DialogBuilder addEditTextWithHintRes(int viewId, String text, int editHintId,
                                                int maxLines) {
        return addEditText(viewId, text, params.context.getString(editHintId), maxLines);
    }

    /**
     * Passes -1, which equals View.NO_ID, so this field can't be looked up later with findEditText
     * or applyToEditText; getResult still reads it by position.
     */
    public DialogBuilder addEditTextHint(String text, String hint, int maxLines) {
        return addEditText(-1, text, hint, maxLines);
    }

    public DialogBuilder addEditTextRes(String text, int editHintId, int maxLines) {
        return addEditText(-1, text, params.context.getString(editHintId), maxLines);
    }

    /**
     * Each call appends one field to a vertical container, so several calls build a form, and
     * getResult returns their texts in the same order. Call setCustomView first if a custom
     * ViewGroup should host the fields; a custom view that is not a ViewGroup is replaced here. A
     * later setProgress or setCustomView replaces the container and the fields with it.
     */
    public DialogBuilder addEditText(int viewId, @Nullable String text, @Nullable String hint,
                                     final int maxLines) {
        params.hasEditText = true;
        ViewGroup container;
        // An existing ViewGroup custom view, including one made by an earlier addEditText call, is
        // reused so that the fields stack.
        if (params.customView instanceof ViewGroup viewGroup) {
            container = viewGroup;
        } else {
            LinearLayout layout = new LinearLayout(params.context);
            container = layout;
            layout.setOrientation(LinearLayout.VERTICAL);
            params.customView = container;
        }
        // A single-line field gets wrap-content width and no margins or padding because the
        // HorizontalScrollView built below carries them; a multi-line field carries its own
        // background, 12dp side and bottom margins and 8dp vertical padding.
        EditText editText = new ViewBuilder<>(
                new EditText(params.context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
                .setId(viewId)
                .setWidth(maxLines == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT)
                .setBackgroundResource(Drawables.editBackground)
                .setPaddingVerticalDp(TypedValue.COMPLEX_UNIT_DIP, maxLines == 1 ? 0 : 8)
                .setHorizontalMarginDp(TypedValue.COMPLEX_UNIT_DIP, maxLines == 1 ? 0 : 12)
                .setBottomMarginDp(TypedValue.COMPLEX_UNIT_DIP, maxLines == 1 ? 0 : 12)
                .applyTo(v -> {
                    v.setText(text);
                    v.setHint(hint);
                    // Setting min, max and lines to the same count fixes the field's height; for
                    // example maxLines 4 always shows four rows, however much or little text there
                    // is.
                    v.setMaxLines(maxLines);
                    v.setMinLines(maxLines);
                    v.setLines(maxLines);
                    v.setEllipsize(TextUtils.TruncateAt.END);
                    // Multi-line fields let Enter insert a newline with no IME action, while
                    // single-line fields offer Next to move the focus to the following field.
                    if (maxLines > 1) {
                        // TYPE_TEXT_FLAG_CAP_SENTENCES  TYPE_TEXT_FLAG_NO_SUGGESTIONS  TYPE_TEXT_FLAG_MULTI_LINE
                        v.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        v.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    } else {
                        // TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        v.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        v.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    }
                    v.setTextColor(ThemeDrawables.getPrimaryTextColor(params.context));
                    v.setHintTextColor(ThemeDrawables.getHintTextColor(params.context));
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getTitleSize(params.context));
                    v.setGravity(Gravity.TOP);
                    // Select-all on focus applies only to short fields of three lines or fewer,
                    // where replacing the whole value is the likely edit.
                    v.setSelectAllOnFocus(maxLines <= 3);
                    TextViewUtils.disableLineHeightPadding(v);
                })
                .getView();
        // 单行文本
        if (maxLines == 1) {
            // The single-line field sits in a horizontal scroller so long text scrolls sideways
            // instead of wrapping, and the scroller supplies the background, 16dp side margins,
            // 12dp bottom margin and 8dp padding.
            HorizontalScrollView scrollView = new ViewBuilder<>(
                    new HorizontalScrollView(params.context),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
                    .setBackgroundResource(Drawables.editBackground)
                    .setHorizontalMarginDp(TypedValue.COMPLEX_UNIT_DIP, 16)
                    .setBottomMarginDp(TypedValue.COMPLEX_UNIT_DIP, 12)
                    .setPaddingVerticalDp(TypedValue.COMPLEX_UNIT_DIP, 8)
                    .applyTo(view -> {
                        // Together with the field's wrap-content width, fill-viewport keeps short
                        // text at least as wide as the scroller, while long text can grow past it
                        // and scroll.
                        view.setFillViewport(true); // 确保内容填满可视区
                        view.setHorizontalScrollBarEnabled(false);
                        view.setVerticalScrollBarEnabled(false);
                        ViewStyles.disableOverScroll(view);
                    })
                    .getView();
            // 去除EditText的背景，由外层滚动容器提供背景
            editText.setBackgroundColor(Color.TRANSPARENT);
            // getResult depends on this nesting: it unwraps the first child of each child group to
            // find the EditText.
            scrollView.addView(editText);
            container.addView(scrollView);
        } else {
            container.addView(editText);
        }
        return this;
    }

    /**
     * The check button is a third button whose handler first enforces setRequireChecked, then
     * calls the listener with getResult(), then dismisses.
     */
    public DialogBuilder setCheckButtonRes(int resId, final OnResultListener listener) {
        return setCheckButton(params.context.getString(resId), listener);
    }

    public DialogBuilder setCheckButton(String text, final OnResultListener listener) {
        params.checkButtonText = text;
        params.checkButtonListener = listener;
        return this;
    }

    /**
     * When true, pressing the check button with the checkbox unticked shakes the checkbox and its
     * label, and the dialog stays open.
     */
    public DialogBuilder setRequireChecked(boolean requireChecked) {
        params.requireChecked = requireChecked;
        return this;
    }

    public DialogBuilder setCenterText(boolean centerText) {
        params.centerText = centerText;
        return this;
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        params.cancelListener = listener;
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        params.dismissListener = listener;
        return this;
    }

    /**
     * In CENTERED_SINGLE mode a click always dismisses the dialog after the listener runs, even
     * when the listener is null.
     */
    public DialogBuilder setCenteredSingleChoice(String[] items, int checked,
                                                 OnItemClickListener itemListener) {
        params.adapter = new DialogListAdapter(items, DialogListAdapter.Mode.CENTERED_SINGLE, checked);
        params.itemClickListener = itemListener;
        return this;
    }

    public DialogBuilder setSingleChoiceRes(int arrayRes, int checkedItem,
                                            final OnItemClickListener itemListener) {
        return setSingleChoiceItems(params.context.getResources().getStringArray(arrayRes),
                                    checkedItem, itemListener);
    }

    public DialogBuilder setSingleChoice(String[] items, int checkedItem) {
        return setSingleChoiceItems(items, checkedItem, null);
    }

    /**
     * In SINGLE mode the dialog dismisses on click only when a listener is set; with
     * setSingleChoice (null listener) it stays open, and the choice is read through getResult()
     * from a button.
     */
    public DialogBuilder setSingleChoiceItems(String[] items, int checkedItem,
                                              OnItemClickListener itemListener) {
        params.adapter = new DialogListAdapter(items, DialogListAdapter.Mode.SINGLE, checkedItem);
        params.itemClickListener = itemListener;
        return this;
    }

    public DialogBuilder setListWithLongClick(List<ListItem> items, final OnItemClickListener listener,
                                              final OnItemLongClickListener longClickListener) {
        return setListAdapter(items, false, listener, longClickListener);
    }

    public DialogBuilder setList(List<ListItem> items, final OnItemClickListener listener) {
        return setListWithLongClick(items, listener, null);
    }

    /**
     * Each list setter replaces the adapter and both listeners, so only the last list call takes
     * effect; the adapter is configured further in createDialog.
     */
    public DialogBuilder setListAdapter(List<ListItem> items, boolean checkable,
                                        final OnItemClickListener itemListener,
                                        final OnItemLongClickListener itemLongClickListener) {
        params.adapter = new DialogListAdapter(items, checkable);
        params.itemClickListener = itemListener;
        params.itemLongClickListener = itemLongClickListener;
        return this;
    }

    public DialogBuilder setCheckableItems(String[] names,
                                           final OnItemClickListener listener) {
        return setItemsChecked(names, true, listener, null);
    }

    public DialogBuilder setLongClickItems(String[] items,
                                           final OnItemClickListener listener,
                                           final OnItemLongClickListener longClickListener) {
        return setItemsChecked(items, false, listener, longClickListener);
    }

    public DialogBuilder setItems(String[] items, final OnItemClickListener listener) {
        return setLongClickItems(items, listener, null);
    }

    public DialogBuilder setItemsChecked(String[] items, boolean checkable,
                                         final OnItemClickListener listener,
                                         final OnItemLongClickListener longClickListener) {
        return setListAdapter(DialogListAdapter.buildItems(items), checkable, listener, longClickListener);
    }

    public DialogBuilder setMessageRes(int resId) {
        params.message = params.context.getString(resId);
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        params.message = message;
        return this;
    }

    public DialogBuilder setMultiChoiceRes(int arrayId, int[] checked) {
        return setMultiChoice(params.context.getResources().getStringArray(arrayId), checked);
    }

    public DialogBuilder setMultiChoice(String[] names, int[] checked) {
        return setMultiChoiceItems(names, checked, null);
    }

    /**
     * MULTIPLE mode never dismisses on an item click, so the checked positions are normally
     * collected through a button's getResult().
     */
    public DialogBuilder setMultiChoiceItems(String[] names, int[] checked,
                                             final OnItemClickListener listener) {
        params.itemClickListener = listener;
        params.adapter = new DialogListAdapter(names, DialogListAdapter.Mode.MULTIPLE, checked);
        return this;
    }

    public DialogBuilder setPositiveButtonRes(int resId, final View.OnClickListener listener) {
        return setPositiveButton(params.context.getString(resId), listener);
    }

    public DialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButtonRes(int resId, final OnResultListener listener) {
        return setNegativeButton(params.context.getString(resId), listener);
    }

    public DialogBuilder setNegativeButton(String text, final OnResultListener listener) {
        return setNeutralButton(text, listener == null ? null : v -> listener.onResult(v, getResult()));
    }

    public DialogBuilder setNeutralButtonRes(int resId, final View.OnClickListener listener) {
        return setNeutralButton(params.context.getString(resId), listener);
    }

    /**
     * Stores the text and listener in the negative slots of params, which createDialog binds to
     * the view with id Ids.negativeButton.
     */
    public DialogBuilder setNeutralButton(String text, final View.OnClickListener listener) {
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }

    /**
     * Replaces any container built by addEditText or setProgress, and the fields in it.
     */
    public DialogBuilder setCustomView(View view) {
        params.customView = view;
        return this;
    }

    /**
     * Passing a text here makes params.checked non-null, which is what makes createDialog show the
     * tickable box and not just the label.
     */
    public DialogBuilder setCheckbox(String text, boolean check) {
        params.checkboxText = text;
        params.checked = check;
        return this;
    }

    public DialogBuilder setTitleRes(int resId) {
        params.title = params.context.getString(resId);
        return this;
    }

    public DialogBuilder setTitle(String title) {
        params.title = title;
        return this;
    }

    public DialogBuilder setProgressRes(int resId) {
        return setProgress(params.context.getString(resId));
    }

    /**
     * A null or empty message returns without changing anything, so an earlier custom view stays.
     * Otherwise the progress row becomes the custom view and replaces any custom view or edit
     * fields set before.
     */
    public DialogBuilder setProgress(String msg) {
        if (msg == null || msg.isEmpty()) return this;
        LinearLayout layout = new LinearLayout(params.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar progressBar = new ProgressBar(params.context);
        progressBar.setIndeterminate(false);
        progressBar.setIndeterminateDrawable(ActivityUtils.getDrawable(params.context,
                                                                       Drawables.progress));
        TextView textView = new TextView(params.context);
        int vertical = ViewUtils.dpToPx(params.context, 4);
        int horizontal = ViewUtils.dpToPx(params.context, 16);
        ViewUtils.setPaddingCompat(layout, horizontal, vertical, horizontal, vertical);
        ViewUtils.setPaddingCompat(progressBar, 0, 0, 0, 0);
        ViewUtils.setPaddingCompat(textView, horizontal, 0, 0, 0);
        TextViewCompat.setTextAppearance(textView, StyleIds.progressText);
        layout.addView(progressBar);
        layout.addView(textView);
        // The text view's layout params already exist at this point because addView gave it
        // LinearLayout params; it is centred vertically against the spinner.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
        textView.setText(msg);
        params.customView = layout;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }

    /**
     * Applies only in show(), which uses it only when setCancelable is also true; popup placement
     * always allows cancelling and outside touches.
     */
    public DialogBuilder setCanceledOnTouchOutside(boolean cancelable) {
        params.canceledOnTouchOutside = cancelable;
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @MainThread
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public DialogBuilder setMaxWidth(int width) {
        params.maxWidth = width;
        return this;
    }

    /**
     * Picks end anchoring when x lies in the right half; for example with contentWidth 1080, x 700
     * opens the popup leftwards from x, and x 300 opens it rightwards.
     */
    public void showAtPosition(int x, int y) {
        int width = contentWidth;
        showPopupAt(x, y, x > width / 2, 0);
    }

    /**
     * Width starts as the shorter side of the content area minus 72dp. At 3px per dp a 1080x2000
     * phone gives 1080-216 = 864px. On tablets or in landscape the width is capped once it exceeds
     * 360dp (480dp with edit fields): it drops to 300dp (420dp). At 2px per dp a 1600px-wide
     * tablet goes from 1456px down to 600px.
     */
    public void show() {
        if (dialog == null && params != null) {
            boolean isTablet = ViewUtils.isTablet(params.context);
            int minSize = Integer.min(contentWidth, contentHeight);
            int target = minSize - ViewUtils.dpToPx(params.context, 72);
            int dpMarginWidth = 6;
            if (params.hasEditText) {
                dpMarginWidth = 8;
            }
            if ((isTablet || contentWidth > contentHeight) && target > ViewUtils.dpToPx(params.context, dpMarginWidth * 60)) {
                target = ViewUtils.dpToPx(params.context, (dpMarginWidth - 1) * 60);
            }
            if (params.maxWidth > 0) {
                target = Integer.min(target, params.maxWidth);
            }
            // The division runs first, so 2000 becomes 285*4 = 1140px; params.maxHeight can only
            // lower it.
            int targetHeight = contentHeight / 7 * 4;
            if (params.maxHeight > 0) {
                targetHeight = Integer.min(targetHeight, params.maxHeight);
            }
            dialog = createDialog(target, targetHeight, false);
            dialog.setCancelable(params.cancelable);
            // Outside touches cancel only when the dialog is cancelable at all, so
            // setCancelable(false) wins over setCanceledOnTouchOutside(true).
            dialog.setCanceledOnTouchOutside(params.cancelable && params.canceledOnTouchOutside);
            // Must run before the cancel listener is set; it installs the dismiss callback, either
            // the caller's alone or one that also restores the sheet gesture.
            bindDismissListener(dialog);
            dialog.setOnCancelListener(params.cancelListener);
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = target;
                lp.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(lp);
                if (DialogKeyNavigation.canUseFeature(params.context)) {
                    LayoutUtils.applyWindowLayout(dialog.getWindow(), true);
                }
                BlurHelper.applyWindowBlur(dialog.getWindow(), 1);
            }
        }
        // Runs even when the dialog already existed, so calling show() again re-shows the same
        // instance with its original contents.
        showIfNotInFragment();
    }

    public void showAtViewBottom(@Nullable View view) {
        showAnchored(view, true);
    }

    public void showAtView(@Nullable View view) {
        showAnchored(view, false);
    }

    /**
     * A null anchor falls back to the centred show(); otherwise the anchor's screen rectangle
     * decides the popup's side and edge.
     */
    private void showAnchored(@Nullable View view, boolean beneathAnchorEdge) {
        if (view == null) {
            show();
            return;
        }
        int[] viewPointer = new int[2];
        view.getLocationOnScreen(viewPointer);

        // Only x is made relative to the content area here; y stays a screen coordinate and
        // showPopupAt corrects it with originY.
        int startX = viewPointer[0] - originX;
        int endX = startX + view.getWidth();
        // This compares the view's centre with the content centre, because startX+endX >=
        // contentWidth is the same test as (startX+endX)/2 >= contentWidth/2. For example startX
        // 800 and width 200 give 1800 >= 1080, so the popup's right edge goes to 1000.
        boolean useEndAnchor = startX + endX >= contentWidth;
        int anchorX = useEndAnchor ? endX : startX;
        int heightOffset = 0;
        int anchorY;
        // Passing the anchor's top plus its height as the offset lets showPopupAt align a top
        // popup with the anchor's top and a bottom popup with its bottom edge; otherwise both
        // edges go to the anchor's vertical centre.
        if (beneathAnchorEdge) {
            anchorY = viewPointer[1]; // 目标正下沿边占位
            heightOffset = view.getHeight();
        } else {
            anchorY = viewPointer[1] + view.getHeight() / 2;
        }
        showPopupAt(anchorX, anchorY, useEndAnchor, heightOffset);
    }

    public DialogBuilder applyToEditText(int viewId, OnEditTextApplyListener listener) {
        EditText editText = findEditText(viewId);
        if (editText != null && listener != null) {
            listener.onApply(editText);
        }
        return this;
    }

    /**
     * Searches the whole custom view tree, so it also finds fields nested in the single-line
     * scrollers, and returns null before any custom view or edit field exists.
     */
    public EditText findEditText(int viewId) {
        return params.customView == null ? null : params.customView.findViewById(viewId);
    }

    /**
     * With edit fields the width is min(288dp, shorter side*5/7), otherwise min(288dp, shorter
     * side*3/5). At 3px per dp on a 1080-wide screen: min(864, 154*5 = 770) = 770 versus min(864,
     * 648) = 648. The height cap is 3/5 of the content height.
     */
    private void showPopupAt(int x, int y, boolean useEnd, int height) {
        if (dialog == null && params != null) {
            int minSize = Integer.min(contentHeight, contentWidth);
            int defaultWidth = ViewUtils.dpToPx(params.context, 288);
            int targetWidth = params.hasEditText ? Integer.min(defaultWidth, minSize / 7 * 5) : Integer.min(defaultWidth, minSize * 3 / 5);
            if (params.maxWidth > 0) {
                targetWidth = Integer.min(params.maxWidth, targetWidth);
            }
            int defaultHeight = contentHeight * 3 / 5;
            if (params.maxHeight > 0) {
                defaultHeight = Integer.min(defaultHeight, params.maxHeight);
            }
            dialog = createDialog(targetWidth, defaultHeight, true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                WindowManager.LayoutParams lp = window.getAttributes();
                // End anchoring puts the right edge at x, and the result is clamped to a 12dp
                // margin on both sides. For example x 1000, width 648 and margin 36: left is 352,
                // under the limit 1080-648-36 = 396.
                int left = useEnd ? x - targetWidth : x;
                int margin = ViewUtils.dpToPx(params.context, 12);
                left = Math.max(margin, Math.min(left, contentWidth - targetWidth - margin));
                // The side is chosen from the anchor's vertical centre: an anchor in the lower
                // half gets a popup growing upward from the bottom, one in the upper half a popup
                // growing downward from the top.
                int targetY = y + height / 2;
                boolean posBottom = targetY > contentHeight / 2;
                int gravity;
                int yPos;
                // For BOTTOM gravity the y offset is a distance from the bottom, so the anchor's
                // lower edge y+height is turned into contentHeight minus that value.
                if (posBottom) {
                    yPos = y + height;
                    yPos = contentHeight - yPos;
                    lp.windowAnimations = StyleIds.popupAnimBottom;
                    gravity = Gravity.BOTTOM;

                } else {
                    yPos = y;
                    lp.windowAnimations = StyleIds.popupAnimTop;
                    gravity = Gravity.TOP;
                }

                // y came from the screen and includes the content area's top offset, so it is
                // removed for top placement and added back for bottom placement.
                if (originY > 0) {
                    if (posBottom) {
                        yPos += originY;
                    } else {
                        yPos -= originY;
                    }
                }
                // 扣除系统栏的占位
                if (LayoutUtils.enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // On API 30 and up, when insets handling is on, the system bar on the chosen
                    // side is also taken off: the side's bar when the status bar is visible,
                    // otherwise only the top bar on API 35 and up or only the bottom bar below it.
                    WindowManager wm = params.context.getSystemService(WindowManager.class);
                    if (wm != null) {
                        WindowMetrics metrics = wm.getCurrentWindowMetrics();
                        WindowInsets insets = metrics.getWindowInsets();
                        boolean shown = insets.isVisible(WindowInsets.Type.statusBars());
                        Insets barInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                        if (shown) {
                            yPos = yPos - (posBottom ? barInsets.bottom : barInsets.top);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                            if (!posBottom) {
                                yPos = yPos - barInsets.top;
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (posBottom) {
                                yPos = yPos - barInsets.bottom;
                            }
                        }
                    }
                }
                lp.gravity = gravity | Gravity.LEFT;
                lp.x = left;
                // Whatever the inset result, the offset never goes below the 12dp margin, so a
                // negative yPos still leaves the popup inside the screen edge.
                lp.y = Math.max(margin, yPos);
                lp.width = targetWidth;
                // Popups clear the dim flag the dialog theme may set, so the content behind stays
                // fully visible.
                lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(lp);
            }
            // These are fixed for popups and ignore setCancelable and setCanceledOnTouchOutside.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            bindDismissListener(dialog);
            dialog.setOnCancelListener(params.cancelListener);
            if (DialogKeyNavigation.canUseFeature(params.context)) {
                LayoutUtils.applyWindowLayout(dialog.getWindow(), true);
            }
            BlurHelper.applyWindowBlur(dialog.getWindow(), 2);
        }
        showIfNotInFragment();
    }

    /**
     * When the current screen of the context's activity is no longer active, the dialog is built
     * but not shown; dismiss and isShowing still work on that instance.
     */
    private void showIfNotInFragment() {
        if (dialog != null) {
            androidx.fragment.app.Fragment fragment = FragmentUtils.findFragment(params.context);
            if (fragment != null && !FragmentUtils.isActive(fragment)) {
                setSheetGestureEnabled(true);
                return;
            }
            setSheetGestureEnabled(false);
            dialog.show();
        }
    }

    private void setSheetGestureEnabled(boolean enabled) {
        EdgeSwipeLayout sc = sheetRef == null ? null : (EdgeSwipeLayout) sheetRef.get();
        if (sc != null) sc.setGestureEnabled(enabled);
    }

    /**
     * hasAnchor selects the list title and message text sizes used for popups. width is used to
     * measure the message, and height splits space between message and list. The same method
     * serves both show paths.
     */
    private Dialog createDialog(int width, int height, boolean hasAnchor) {
        Dialog dialog = new Dialog(params.context, StyleIds.dialogTheme);
        LayoutInflater mInflater = LayoutInflater.from(params.context);
        // Passing the content view as parent gives the root proper layout params, and attachToRoot
        // false keeps it out of the activity so it can go into the dialog.
        contentView = mInflater.inflate(Layouts.dialog, (ViewGroup) ActivityUtils.getActivity(params.context).findViewById(Window.ID_ANDROID_CONTENT), false);
        DialogListAdapter adapter = params.adapter;
        boolean hasItemsList = hasAnchor && adapter != null && adapter.getItemCount() > 0;
        if (params.title != null) {
            TextView titleTv = contentView.findViewById(Ids.title);
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(params.title);
            if (hasItemsList) {
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    ActivityUtils.getDimension(params.context, DimenRes.listTitleTextSize));
            }
            titleTv.setTypeface(Typeface.DEFAULT_BOLD);
            if (params.centerText) {
                titleTv.setGravity(Gravity.CENTER);
            }
            titleTv.setLines(1);
            titleTv.setMaxLines(2);
        }
        if (params.message != null) {
            TextView textView = contentView.findViewById(Ids.message);
            textView.setVisibility(View.VISIBLE);
            textView.setText(params.message);
            // Reads dark as left by an earlier call; the list block below only sets it later,
            // after the message has been styled.
            if (adapter != null && adapter.dark) {
                textView.setTextColor(ThemeDrawables.getForegroundColor(params.context));
            }
            ViewGroup parent = (ViewGroup) textView.getParent();
            parent.setHorizontalFadingEdgeEnabled(false);
            parent.setVerticalFadingEdgeEnabled(true);
            textView.setFadingEdgeLength(ViewUtils.dpToPx(params.context, 12));
            if (hasItemsList) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                     ActivityUtils.getDimension(params.context, DimenRes.listMessageTextSize));
            }
            // The message is measured at the dialog width, and its scroll box is capped only if it
            // overflows. With a list the cap is a third of the height, for example 1140/3 = 380px,
            // so a 500px message scrolls inside 380px.
            int textHeight = ViewUtils.measureHeight(textView, width);
            int check = adapter == null || adapter.getItemCount() == 0 ? height : height / 3;
            if (check > 0 && textHeight > check) {
                View group = contentView.findViewById(Ids.messageScroll);
                ViewGroup.LayoutParams lp = group.getLayoutParams();
                lp.height = check;
            } else if (params.adapter == null && params.customView == null) {
                textView.setMinHeight(ViewUtils.dpToPx(params.context, 76));
            }
            // Only SpannableString messages get link handling; other Spanned types such as
            // SpannedString are shown without clickable links.
            if (params.message instanceof SpannableString) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            if (params.centerText) {
                textView.setGravity(Gravity.CENTER);
            }
        }
        // The list's container is capped at the full height, or at two thirds when a message
        // shares the space, pairing with the message's one-third cap above.
        if (params.adapter != null && params.adapter.getItemCount() > 0) {
            RecyclerView listView = contentView.findViewById(Ids.list);
            ((MaxHeightLayout) listView.getParent()).setMaxHeight(
                    params.message == null ? height : 2 * height / 3);

            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(params.context);
            listView.setLayoutManager(mLayoutManager);
            ViewStyles.disableOverScrollGlow(listView);
            ViewStyles.disableOverScroll(listView);
            listView.setWillNotDraw(false);
            listView.setItemAnimator(null);
            // A non-empty message turns on dark styling for the rows, and dark set earlier is
            // never cleared here.
            adapter.dark |= !TextUtils.isEmpty(params.message);
            adapter.centered = params.centerText;
            adapter.longClickListener = params.itemLongClickListener;
            final DialogListAdapter mAdapter = adapter;
            // The caller's listener always runs before any dismiss. MENU and CENTERED_SINGLE rows
            // then close the dialog, as do SINGLE rows only when a listener exists; MULTIPLE rows
            // never do.
            adapter.clickListener = (v, position, id) -> {
                if (params.itemClickListener != null) {
                    params.itemClickListener.onItemClick(v, position, id);
                }
                DialogListAdapter.Mode mode = mAdapter.mode;
                if (mode == DialogListAdapter.Mode.MENU || mode == DialogListAdapter.Mode.CENTERED_SINGLE ||
                        (mode == DialogListAdapter.Mode.SINGLE && params.itemClickListener != null)) {
                    dismiss();
                }
            };
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);

            // Scrolls only when exactly one row is selected and its index is inside the list, so a
            // preset choice in a long list starts in view.
            int[] selectedPositions = adapter.getSelectedPositions();
            if (selectedPositions.length == 1) {
                int firstSelected = selectedPositions[0];
                if (firstSelected >= 0 && firstSelected < adapter.getItemCount()) {
                    mLayoutManager.scrollToPositionWithOffset(selectedPositions[0], 0);
                }
            }
        }
        // The custom view is added to the container without checking for an existing parent, so
        // the same view can't be reused by a second builder while it is still attached.
        if (params.customView != null) {
            FrameLayout container = contentView.findViewById(Ids.customContainer);
            container.setVisibility(View.VISIBLE);
            container.addView(params.customView);
        }
        // The label is shown whenever text exists; the box, its listener and the tappable row
        // appear only when params.checked is non-null.
        if (params.checkboxText != null) {
            TextView cbText = contentView.findViewById(Ids.checkboxText);
            cbText.setVisibility(View.VISIBLE);
            cbText.setText(params.checkboxText);
            if (params.checked != null) {
                final CheckBox checkBox = contentView.findViewById(Ids.checkbox);
                checkBox.setVisibility(View.VISIBLE);
                // Autoboxing goes through Boolean.valueOf, which returns the Boolean.TRUE and
                // Boolean.FALSE instances, so the identity test works for both setter and listener
                // values.
                checkBox.setChecked(params.checked == Boolean.TRUE);
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> params.checked = isChecked);
                View group = contentView.findViewById(Ids.checkboxRow);
                group.setClickable(true);
                group.setFocusable(true);
                group.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
            }
        }
        // The checked test reads params.checked, which the checkbox listener keeps current, so a
        // box that was never shown counts as unchecked and requireChecked then blocks the button.
        if (params.checkButtonText != null) {
            TextView positiveButton = contentView.findViewById(Ids.checkButton);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(params.checkButtonText);
            positiveButton.setOnClickListener(v -> {
                DialogResult result = getResult();
                if (params.requireChecked && !result.checked) {
                    View checkView = contentView.findViewById(Ids.checkbox);
                    View cbText = contentView.findViewById(Ids.checkboxText);
                    ViewUtils.shakeHorizontally(checkView);
                    ViewUtils.shakeHorizontally(cbText);
                    return;
                }
                if (params.checkButtonListener != null) {
                    params.checkButtonListener.onResult(v, result);
                }
                dismiss();
            });
        }
        // Every button handler calls its listener, if any, and then dismisses; a listener can't
        // keep the dialog open.
        if (params.positiveText != null) {
            TextView positiveButton = contentView.findViewById(Ids.positiveButton);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(params.positiveText);
            positiveButton.setOnClickListener(v -> {
                if (params.positiveListener != null) {
                    params.positiveListener.onClick(v);
                }
                dismiss();
            });
        }
        if (params.negativeText != null) {
            TextView negativeButton = contentView.findViewById(Ids.negativeButton);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(params.negativeText);
            negativeButton.setOnClickListener(v -> {
                if (params.negativeListener != null) {
                    params.negativeListener.onClick(v);
                }
                dismiss();
            });
        }
        // Runs last so that titles, messages and buttons set above, and any custom views, receive
        // the typeface.
        TextViewUtils.applyFontToViews(contentView);
        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * Swaps the rows of a dialog that is already built and returns true only for a MENU adapter;
     * for any other mode or no adapter it changes nothing and returns false.
     */
    public boolean updateMenuItems(List<ListItem> items) {
        DialogListAdapter adapter = params.adapter;
        if (adapter != null && adapter.mode == DialogListAdapter.Mode.MENU) {
            adapter.setItems(items);
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh snapshot on each call, so it can be called from any button handler while the
     * dialog is up.
     */
    public DialogResult getResult() {
        DialogResult result = DialogResult.create();
        DialogListAdapter adapter = params.adapter;
        if (adapter != null && adapter.isSelectable()) {
            result.selected = adapter.getSelectedPositions();
        }
        // Only direct children of the custom view are scanned: an EditText, or a group whose first
        // child is one, as addEditText builds them. Other children take array slots but are not
        // counted.
        if (params.hasEditText && params.customView instanceof ViewGroup viewGroup) {
            String[] array = new String[viewGroup.getChildCount()];
            int count = 0;
            for (int i = 0; i < array.length; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup childGroup && ((ViewGroup) child).getChildCount() > 0) {
                    child = childGroup.getChildAt(0);
                }
                if (child instanceof EditText) {
                    Editable editable = ((EditText) child).getText();
                    // Spans that change text metrics are removed from the field's own Editable,
                    // not from a copy, so the visible text loses that styling too.
                    MetricAffectingSpan[] spans = editable.getSpans(0, editable.length(), MetricAffectingSpan.class);
                    for (MetricAffectingSpan span : spans) {
                        editable.removeSpan(span);
                    }
                    array[count++] = editable.toString();
                }
            }
            // The array is sized to the child count and trimmed to the fields found; three
            // children holding two fields give a length-2 array.
            result.edits = Arrays.copyOf(array, count);
        }
        // A null params.checked, meaning no checkbox, reports false.
        result.checked = params.checked == Boolean.TRUE;
        return result;
    }

    /**
     * Replaces any dismiss listener already set on the dialog; the caller's listener from params
     * is called from inside, first.
     */
    private void bindDismissListener(Dialog target) {
        // 找到支持手势关闭的外层容器
        EdgeSwipeLayout scroller = ViewUtils.findContainer(params.context);
        // While the dialog is shown, a swipe-closable container found for the context has its
        // gesture turned off, so a swipe on the dialog does not also close the sheet behind it.
        if (scroller != null && scroller.isGestureEnabled()) {
            scroller.setGestureEnabled(false); // 弹窗显示期间禁用手势
            sheetRef = new WeakReference<>(scroller);
            // The gesture comes back on only if the container is still reachable through the weak
            // reference; if it was collected, nothing is restored.
            target.setOnDismissListener(dialog -> {
                if (params.dismissListener != null) {
                    params.dismissListener.onDismiss(dialog);
                }
                EdgeSwipeLayout sc = sheetRef == null ? null : (EdgeSwipeLayout) sheetRef.get();
                if (sc != null) sc.setGestureEnabled(true);   // 弹窗关闭后恢复
            });
        } else {
            sheetRef = null;
            target.setOnDismissListener(params.dismissListener);
        }
    }

    /*
     * Callback interface for item click events.
     */
    public interface OnItemClickListener {
        /**
         * Called when an item is clicked.
         *
         * @param v The view of the clicked item.
         * @param position The position of the clicked item.
         * @param id The ID of the clicked item.
         */
        void onItemClick(View v, int position, long id);
    }

    /*
     * Callback interface for handling long click events on list items.
     */
    public interface OnItemLongClickListener {
        /**
         * Called when an item is long-clicked.
         *
         * @param v The view that was long-clicked.
         * @param position The position of the item in the adapter.
         * @param id The id of the item that was long-clicked.
         * @return true if the callback consumed the long click, false otherwise.
         */
        boolean onItemLongClick(View v, int position, long id);
    }

    /** Callback used to configure or update an {@link android.widget.EditText} view. */
    public interface OnEditTextApplyListener {
        /** Applies configuration or changes to the given {@link android.widget.EditText}. */
        void onApply(View v);
    }

    /**
     * Mutable settings shared between the setters and createDialog; all fields are public and read
     * when the dialog is built, not when set.
     */
    public static class DialogParams {
        public String title;
        public CharSequence message;
        public String checkboxText;
        /**
         * Three states: null means no checkbox widget, TRUE or FALSE sets the box's starting
         * state, and the checkbox listener writes it back while the dialog is open.
         */
        public Boolean checked;
        public Context context;
        public DialogListAdapter adapter;
        public OnItemClickListener itemClickListener;
        public OnItemLongClickListener itemLongClickListener;
        public View customView;
        /**
         * Zero or less means no limit, and the sizes computed in show() and showPopupAt() apply
         * unchanged; positive values can only make them smaller.
         */
        public int maxWidth = 0;
        public int maxHeight = 0;
        public String checkButtonText;
        public OnResultListener checkButtonListener;
        public String positiveText;
        public View.OnClickListener positiveListener;
        public String negativeText;
        public View.OnClickListener negativeListener;
        public boolean requireChecked = false;

        public DialogInterface.OnDismissListener dismissListener;

        /**
         * Both start true, and show() combines them so outside touches cancel only when the dialog
         * is cancelable.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public boolean hasEditText;
        public boolean centerText = false;
        public DialogInterface.OnCancelListener cancelListener;

        public DialogParams() {}
    }

    /**
     * selected stays null unless the adapter is selectable, and edits stays null unless edit
     * fields were added, so callers should check both before use.
     */
    public static class DialogResult {
        public boolean checked;
        public int[] selected;
        public String[] edits;

        public static DialogResult create() {
            return new DialogResult();
        }

        @NonNull
        @Override
        public String toString() {
            return "Result{" +
                    "selected=" + Arrays.toString(selected) +
                    ", checked=" + checked +
                    ", edit=" + Arrays.toString(edits) +
                    '}';
        }
    }
}
