/*
 * Edits a block of text and returns it to the parent fragment manager under "edit_text_result".
 * createContentView builds the EditText inside a scroll view, and onViewCreated fills it from the
 * arguments and records a CodecUtils.hashKey of the starting text in originalText. Change
 * detection compares that hash with the hash of the current text. Back goes through goBack to
 * handleClose(true), which asks before discarding changed text. The Done item calls
 * handleClose(false), which posts the text and leaves.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import app.fragment.BaseListFragment;
import app.resources.ids.ResourceIds;
import app.ui.choice.DialogBuilder;
import app.util.BuildConfig;
import app.util.CodecUtils;
import app.util.ToolbarTitle;
import app.util.ViewStyles;
import builder.ViewBuilder;
import unnamed.FastScrollScrollView;

import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import ui.TextViewUtils;
import ui.ThemeDrawables;

public class TextEditorFragment extends BaseListFragment {

    public TitleBar toolbar;
    public EditText editText;
    /**
     * Holds the hash of the starting text, not the text itself; isTextUnchanged compares against
     * it.
     */
    public String originalText;

    /**
     * Null or empty strings are left out, so onViewCreated reads null for them. The boolean is
     * stored under "code", and in onViewCreated it switches the editor to no-suggestions monospace
     * input.
     */
    public static Bundle newArguments(String title, String text, String placeholder, boolean showKeyboard) {
        Bundle args = new Bundle();
        if (title != null && !title.isEmpty()) {
            args.putString("title", title);
        }
        if (text != null && !text.isEmpty()) {
            args.putString("text", text);
        }
        if (placeholder != null && !placeholder.isEmpty()) {
            args.putString("placeholder", placeholder);
        }
        if (showKeyboard) {
            args.putBoolean("code", true);
        }
        return args;
    }

    /**
     * Calls the base goBack directly, bypassing this class's override so handleClose is not
     * entered again.
     */
    private void finishWithoutConfirm() {
        super.goBack();
    }

    private boolean isTextUnchanged() {
        String text = editText.getText().toString();
        String hash = CodecUtils.hashKey(text);
        return hash.equals(originalText);
    }

    /**
     * save is true for back navigation and false for Done or the dialog's positive button. With
     * unchanged text, Done still posts the text while back just leaves. With changed text, back
     * shows a dialog: its positive button reruns this with false to post and leave, and its
     * negative button leaves without posting.
     */
    private void handleClose(boolean save) {
        String text = editText.getText().toString();
        CodecUtils.hashKey(text);
        boolean noChanges = isTextUnchanged();
        if (noChanges) {
            if (!save) {
                Bundle result = new Bundle();
                result.putString("text", text);
                getParentFragmentManager().setFragmentResult("edit_text_result", result);
            }
            finishWithoutConfirm();
            return;
        }
        if (save) {
            DialogBuilder.create(requireContext())
                    .setTitle(ResourceIds.dialog_closing_settings)
                    .setMessage(ResourceIds.dialog_closing_hint)
                    .setPositiveCallbackRes(ResourceIds.action_back, (dialog, which) -> {
                        handleClose(false);
                    })
                    .setNegativeButtonRes(ResourceIds.title_no, (c, result) -> finishWithoutConfirm())
                    .show();
            return;
        }

        Bundle result = new Bundle();
        result.putString("text", text);
        getParentFragmentManager().setFragmentResult("edit_text_result", result);
        finishWithoutConfirm();
    }

    @Override
    public void onPause() {
        if (editText != null) {
            BuildConfig.release(editText);
        }
        super.onPause();
    }

    @Override
    public void goBack() {
        handleClose(true);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        boolean showKeyboard = false;
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title");
            toolbar.setTitle(title);
            String text = args.getString("text");
            String placeholder = args.getString("placeholder");
            editText.setText(text);
            editText.setHint(placeholder);
            // The hash of the supplied text becomes the baseline; without arguments, the editor's
            // initial content is hashed instead.
            originalText = CodecUtils.hashKey(text);
            showKeyboard = args.getBoolean("code", false);
        } else {
            originalText = CodecUtils.hashKey(editText.getText().toString());
        }
        ViewStyles.setTextDirection(editText, showKeyboard);
        if (showKeyboard) {
            // Adds the no-suggestions flag on top of the multi-line input type set in
            // createContentView.
            editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTypeface(Typeface.MONOSPACE);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        final Context context = requireContext();
        // 编辑内容
        editText = (EditText) new ViewBuilder(new EditText(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                .gravity(Gravity.NO_GRAVITY)
                .horizontalPadding(ViewUtils.dpToPx(context, 16F))
                .verticalPadding(ViewUtils.dpToPx(context, 16F))
                .apply((view) -> {
                    EditText editText = (EditText) view;
                    TextViewUtils.disableLineHeightPadding(editText);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(context));
                    editText.setGravity(Gravity.TOP);
                })
                .build();
        // 滚动容器
        ScrollView mNestedScrollView = (ScrollView) new ViewBuilder(new FastScrollScrollView(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .apply((view) -> {
                    FastScrollScrollView scrollView = (FastScrollScrollView) view;
                    // Fill-viewport lets the editor stretch over the whole screen even when the
                    // text is short.
                    scrollView.setFillViewport(true);
                    ViewStyles.disableOverScroll(scrollView);
                })
                .build();
        mNestedScrollView.addView(editText);
        // Defers the editor and fast-scroll styling through setPendingAction instead of applying
        // it while the views are built.
        setPendingAction(() -> {
            ViewStyles.applyEditTextStyle(editText);
            ViewStyles.applyFastScroll(mNestedScrollView);
        });
        return mNestedScrollView;
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.edit_text));
        toolbar = titleBar;
        // Done posts the current text whether or not it changed, through handleClose(false).
        toolbar.addMenuItem(new TitleBar.MenuItem2(
                1,
                1,
                null,
                getString(ResourceIds.action_done)
        ), (item) -> handleClose(false));
    }

    @Override
    public boolean canHandleBack() {
        return isTextUnchanged();
    }
}
