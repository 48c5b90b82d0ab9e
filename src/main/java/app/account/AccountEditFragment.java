/*
 * Hosts a form for creating or editing one saved login (address, username, password, note) and
 * returns the saved entry's id to the parent fragment. onViewCreated loads the entry in the
 * background when an id argument is present, and records a signature of its fields. saveEntry
 * compares the current fields with that signature, then validates, checks for duplicates and
 * writes on an IO scheduler. Back navigation and the toolbar save button both go through
 * saveEntry. After the fragment has been paused once, each resume hides the form until biometric
 * authentication succeeds.
 */
package app.account;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.auth.AuthListenerBase;
import app.auth.Authenticator;
import app.auth.BiometricAuthenticator;
import app.bookmarks2.HtmlEscaper;
import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import app.fragment.BaseListFragment;
import app.lifecycle.LifecycleProvider;
import logging.Logger;
import app.pass.Pass;
import app.pass.PassService;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import io.reactivex.rxjava3.core.Single;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.ui.choice.DialogBuilder;
import app.ui6.ViewDebouncedClickListener;
import app.util.BuildConfig;
import app.util.CodecUtils;
import app.util.ToolbarTitle;
import app.util.ViewStyles;
import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.Locale;
import java.util.UUID;

import mark.via.common.widget.EditScrollView;

import ui.TextViewUtils;
import ui.ThemeDrawables;

/**
 * 编辑/新建 Fragment
 * 新建模式：参数 id 为空/null
 * 编辑模式：参数 id 非空 -> 加载 Pass
 * 保存成功后通过 fragment result 返回条目 id 并关闭页面
 */
public class AccountEditFragment extends BaseListFragment {

    /**
     * Obtained from AppAccessor in onViewCreated; supplies loading, duplicate lookup, inserting
     * and updating of entries.
     */
    public PassService store;
    /**
     * Never null after onViewCreated; a null id on it means the next save inserts a new record
     * instead of updating.
     */
    public Pass entry;
    /**
     * Stays null in create mode; in edit mode it is set once the load finishes and is compared by
     * matchesSavedState.
     */
    public String savedSignature; // 加载时各字段的签名，用于判断是否有修改

    public LinearLayout rootLayout;
    public EditText addressInput;
    public EditText usernameInput;
    public EditText passwordInput;
    public EditText remarksInput;

    /**
     * Drives the re-authentication prompt in onResume; its listener either reveals rootLayout or
     * closes the form.
     */
    public final Authenticator stateHandler =
            new BiometricAuthenticator(this);
    /**
     * Set on the first onPause and never reset, so every later resume asks for authentication; the
     * first resume after creation does not.
     */
    public boolean wasPaused = false;

    public TitleBar toolbar;

    private void closeForm() {
        super.goBack();
    }

    /**
     * Builds the same normalized key saveEntry uses: trimmed fields, with the address reduced to a
     * hostname when it contains "://" and then HTML-escaped. In create mode savedSignature is
     * null, so this returns true only when the key is empty.
     */
    private boolean matchesSavedState() {
        String addressText = addressInput.getText().toString().trim();
        String address = addressText.contains("://")
                ? UrlHelper.INSTANCE.getHostname(addressText)
                : addressText;
        String current = CodecUtils.hashKey(
                HtmlEscaper.INSTANCE.escapeHtml(address),
                usernameInput.getText().toString().trim(),
                passwordInput.getText().toString().trim(),
                remarksInput.getText().toString().trim()
        );
        return (savedSignature == null && current.isEmpty()) || current.equals(savedSignature);
    }

    /**
     * Runs the store lookup on the IO scheduler and applies the result on the main thread; the
     * subscription is bound to the view lifecycle so it is dropped if the view goes away first.
     */
    private void loadEntry(String id) {
        autodispose2.SingleSubscribeProxy obs = (autodispose2.SingleSubscribeProxy) Single.fromCallable(() -> {
                    Pass p = store.loadPass(id);
                    // A missing record becomes an empty Pass, which avoids handing null to the
                    // Single and leaves the form blank.
                    return p != null ? p : new Pass();
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.autoDispose(getViewLifecycleOwner()));
        obs.subscribe(
                result -> {
                    Pass p = (Pass) result;
                    entry = p;
                    // Only a record that really exists switches the title from the new-entry title
                    // to the edit title.
                    if (p.getId() != null) {
                        toolbar.setTitle(getString(ResourceIds.title_edit_entry));
                    }
                    addressInput.setText(p.getName());
                    usernameInput.setText(p.getUsername());
                    passwordInput.setText(p.getPassword());
                    remarksInput.setText(p.getNote());
                    // The baseline uses the stored values as they are, with a null note turned
                    // into an empty string, so an untouched form can match it on back.
                    savedSignature = CodecUtils.hashKey(
                            p.getName(), p.getUsername(), p.getPassword(),
                            StringUtils.nullToEmpty(p.getNote())
                    );
                },
                error -> Logger.error((Throwable) error)
        );
    }

    /**
     * needDiscard is true for back navigation, which asks before leaving with edits; the toolbar
     * button and the dialog's save choice pass false to save directly.
     */
    private void saveEntry(boolean needDiscard) {
        String addressText = addressInput.getText().toString().trim();
        String address = addressText.contains("://")
                ? UrlHelper.INSTANCE.getHostname(addressText)
                : addressText;
        String host = HtmlEscaper.INSTANCE.escapeHtml(address);
        String user = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String note = remarksInput.getText().toString().trim();
        CodecUtils.hashKey(host, user, password, note);

        // Nothing changed since loading, or a new form is still empty: leave without writing or
        // asking.
        if (matchesSavedState()) {
            closeForm();
            return;
        }

        if (needDiscard) {
            // Save re-enters with needDiscard false so the checks and the write run; discard
            // closes without saving.
            DialogBuilder.create(requireContext())
                    .setTitle(ResourceIds.unsaved_changes)
                    .setMessage(ResourceIds.unsaved_changes_message)
                    .setNegativeButtonRes(ResourceIds.save, (dlg, w) -> saveEntry(false))
                    .setNeutralButtonRes(ResourceIds.discard, v -> closeForm())
                    .show();
            return;
        }

        // Address, username and password are required; the first empty one is passed to UiUtils
        // and the save stops there, so the checks run in field order.
        if (host.isEmpty()) {
            UiUtils.copyEditTextWithToast(addressInput, true);
            return;
        }
        if (user.isEmpty()) {
            UiUtils.copyEditTextWithToast(usernameInput, true);
            return;
        }
        if (password.isEmpty()) {
            UiUtils.copyEditTextWithToast(passwordInput, true);
            return;
        }

        // 域名+用户名去重检查
        String duplicateId = store.getValue(host, user);
        // A match counts as a duplicate only when it is a different record; a new entry has a null
        // id, so any match blocks it, while editing the same record does not.
        if (duplicateId != null && !duplicateId.equals(entry.getId())) {
            DialogBuilder.create(requireContext())
                    .setTitle(ResourceIds.duplicate_entry)
                    .setMessageText(getString(ResourceIds.duplicate_entry_message, host))
                    .setNegativeButtonRes(android.R.string.ok, (dlg, w) -> {
                        // Switches the form to the existing record instead of creating a second
                        // one, then blinks the password field to point at it.
                        loadEntry(duplicateId);
                        // The five alpha keyframes give four 300 ms segments over the 1200 ms
                        // duration, which is two full fade-out and fade-in blinks.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(
                                passwordInput, "alpha",
                                1.0F, 0.0F, 1.0F, 0.0F, 1.0F
                        );
                        animator.setDuration(1200L);
                        animator.start();
                    })
                    .setNeutralButtonRes(android.R.string.cancel, (View.OnClickListener) null)
                    .show();
            return;
        }

        // The fields are copied into entry on the main thread before the background write reads
        // them.
        entry.setName(host);
        entry.setUsername(user);
        entry.setPassword(password);
        entry.setNote(note);

        autodispose2.SingleSubscribeProxy obs = (autodispose2.SingleSubscribeProxy) Single.fromCallable(() -> {
                    // A null id selects insert; any existing id selects update through the store.
                    if (entry.getId() == null) {
                        // 新建模式
                        long now = System.currentTimeMillis();
                        // A new id is a lower-cased random UUID, made with Locale.ROOT so the text
                        // does not depend on the device locale; created and updated times share
                        // one timestamp.
                        entry.setId(UUID.randomUUID().toString().toLowerCase(Locale.ROOT));
                        entry.setUpdatedAt(now);
                        entry.setCreatedAt(now);
                        boolean ok = store.savePass(entry);
                        if (!ok) {
                            // Clearing the id after a failed insert keeps the next attempt in
                            // insert mode rather than updating a record that was never written.
                            entry.setId(null);
                            return false;
                        }
                        return true;
                    } else {
                        // 编辑模式
                        entry.setUpdatedAt(System.currentTimeMillis());
                        return store.updatePass(entry.getId(), entry);
                    }
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.autoDispose(getViewLifecycleOwner()));
        obs.subscribe(
                success -> {
                    // A false result from the store leaves the form open with its text intact.
                    if (!(Boolean) success) return;
                    Bundle result = new Bundle();
                    result.putString("result", entry.getId());
                    // The parent receives the entry id under request key "result" and bundle key
                    // "result" before the form closes.
                    getParentFragmentManager().setFragmentResult("result", result);
                    closeForm();
                },
                error -> Logger.error((Throwable) error)
        );
    }

    @Override
    public void onDestroyView() {
        BuildConfig.release(remarksInput);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the window secure while the form is visible; onPause clears the flag again.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        if (!wasPaused) {
            return;
        }

        // The form is hidden before the prompt so the fields stay covered until authentication
        // succeeds.
        rootLayout.setVisibility(View.GONE);
        stateHandler.authenticate(
                getString(ResourceIds.auth_title),
                getString(ResourceIds.auth_description),
                new AuthListenerBase(requireContext()) {
                    @Override
                    public void onCancel() {
                        // Cancelling authentication closes the form directly, skipping the
                        // unsaved-changes prompt.
                        exitFormFromCallback(AccountEditFragment.this);
                    }

                    @Override
                    public void onSuccess() {
                        getRootLayout(AccountEditFragment.this).setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    @Override
    public void goBack() {
        // Routes back navigation through the change check, so unsaved edits bring up the
        // save/discard dialog.
        saveEntry(true);
    }

    @Override
    public void onPause() {
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        wasPaused = true;
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        store = AppAccessor.getContentBlocker();
        TextViewUtils.applyFontToViews(view);
        // Create mode is the default; loadEntry later replaces this object when an id is given.
        entry = new Pass();

        String editId = (getArguments() != null)
                ? getArguments().getString("id")
                : null;
        // A missing or empty "id" argument keeps create mode, matching what createArguments
        // produces for such ids.
        if (editId != null && !editId.isEmpty()) {
            loadEntry(editId);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // Vertical container for the four fields; it is also the view onResume hides during
        // authentication.
        rootLayout = (LinearLayout) new ViewBuilder(
                new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
                .padding(ViewUtils.dpToPx(requireContext(), 12.0F))
                .apply(v -> ((LinearLayout) v).setOrientation(LinearLayout.VERTICAL))
                .build();

        // Address and username sit inside EditScrollView wrappers, and the inner EditText is kept
        // in each field; password and note are plain EditTexts added directly.
        EditScrollView addressLayout = (EditScrollView) new ViewBuilder(
                new EditScrollView(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
                .verticalPadding(ViewUtils.dpToPx(requireContext(), 10.0F))
                .horizontalMargin(ViewUtils.dpToPx(requireContext(), 16.0F))
                .topMargin(ViewUtils.dpToPx(requireContext(), 12.0F))
                .backgroundResource(DrawableRes.inputBackground)
                .apply(s -> {
                    EditScrollView scroll = (EditScrollView) s;
                    EditText input = scroll.getEditText();
                    TextViewUtils.disableLineHeightPadding(input);
                    input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    // No-suggestions input keeps the keyboard from offering corrections for
                    // addresses and usernames.
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    input.setHint(ResourceIds.hint_address);
                    input.setGravity(Gravity.CENTER_VERTICAL);
                    TextViewUtils.setTextSizePx(input, ThemeDrawables.getTitleSize(requireContext()));
                })
                .build();
        addressInput = addressLayout.getEditText();

        EditScrollView usernameLayout = (EditScrollView) new ViewBuilder(
                new EditScrollView(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
                .verticalPadding(ViewUtils.dpToPx(requireContext(), 10.0F))
                .horizontalMargin(ViewUtils.dpToPx(requireContext(), 16.0F))
                .topMargin(ViewUtils.dpToPx(requireContext(), 12.0F))
                .backgroundResource(DrawableRes.inputBackground)
                .apply(r -> {
                    EditScrollView scroll = (EditScrollView) r;
                    EditText input = scroll.getEditText();
                    TextViewUtils.disableLineHeightPadding(input);
                    input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    input.setHint(ResourceIds.hint_username);
                    input.setGravity(Gravity.CENTER_VERTICAL);
                    TextViewUtils.setTextSizePx(input, ThemeDrawables.getTitleSize(requireContext()));
                })
                .build();
        usernameInput = usernameLayout.getEditText();

        passwordInput = (EditText) new ViewBuilder(
                new EditText(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
                .verticalPadding(ViewUtils.dpToPx(requireContext(), 10.0F))
                .horizontalMargin(ViewUtils.dpToPx(requireContext(), 16.0F))
                .topMargin(ViewUtils.dpToPx(requireContext(), 12.0F))
                .backgroundResource(DrawableRes.inputBackground)
                .apply(e -> {
                    EditText edit = (EditText) e;
                    TextViewUtils.disableLineHeightPadding(edit);
                    // Lines, min and max are all 1, which fixes the password field to a single
                    // line.
                    edit.setLines(1);
                    edit.setMinLines(1);
                    edit.setMaxLines(1);
                    edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    // The password variation masks the text; the autofill hint is only set on API
                    // 26 and later, where setAutofillHints exists.
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        edit.setAutofillHints("password");
                    }
                    edit.setHint(ResourceIds.hint_password);
                    edit.setGravity(Gravity.CENTER_VERTICAL);
                    TextViewUtils.setTextSizePx(edit, ThemeDrawables.getTitleSize(requireContext()));
                })
        .build();

        remarksInput = (EditText) new ViewBuilder(
                new EditText(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
                .verticalPadding(ViewUtils.dpToPx(requireContext(), 10.0F))
                .horizontalMargin(ViewUtils.dpToPx(requireContext(), 16.0F))
                .topMargin(ViewUtils.dpToPx(requireContext(), 12.0F))
                .background(ActivityUtils.getDrawable(requireContext(), DrawableRes.inputBackground))
                .apply(e -> {
                    EditText edit = (EditText) e;
                    TextViewUtils.disableLineHeightPadding(edit);
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    // Setting lines, max and min to 5 gives the note a fixed height of five lines,
                    // and turning off horizontal scrolling makes long text wrap.
                    edit.setLines(5);
                    edit.setMaxLines(5);
                    edit.setMinLines(5);
                    edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(requireContext()));
                    edit.setHint(getString(ResourceIds.hint_note));
                    edit.setHorizontallyScrolling(false);
                    // Note text starts at the first of the five lines.
                    edit.setGravity(Gravity.TOP);
                    ViewStyles.setTextDirection(edit, false);
                    TextViewUtils.applyDefaultTypeface(edit);
                })
                .build();

        // Order of addition is the on-screen order, from address at the top to note at the bottom.
        rootLayout.addView(addressLayout);
        rootLayout.addView(usernameLayout);
        rootLayout.addView(passwordInput);
        rootLayout.addView(remarksInput);

        // Styling and the password visibility toggle are deferred through setPendingAction rather
        // than applied while the views are built.
        setPendingAction(() -> {
            ViewStyles.applyEditTextStyle(addressInput);
            ViewStyles.applyEditTextStyle(usernameInput);
            ViewStyles.applyEditTextStyle(passwordInput);
            ViewStyles.applyEditTextStyle(remarksInput);
            ViewUtils.addPasswordToggle(passwordInput);
        });

        return rootLayout;
    }

    @Override
    public void onHeaderActionCreated(TitleBar toolbar) {
        // Starts with the new-entry title; loadEntry swaps it for the edit title once an existing
        // record arrives.
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds.title_new_entry);
        toolbar.addMenuItem(
                new TitleBar.MenuItem2(
                        ViewUtils.generateId(), 0, null,
                        getString(ResourceIds.action_save)
                ),
                new ViewDebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // Saves without the discard prompt, so even an unchanged form simply
                        // closes through the matchesSavedState check.
                        saveWithoutPrompt(AccountEditFragment.this, false);
                    }
                }
        );
        // Kept so loadEntry can change the title later.
        this.toolbar = toolbar;
    }

    @Override
    public boolean canHandleBack() {
        // Reports true only when the fields still match the loaded or empty state.
        return matchesSavedState();
    }

    /** 保存表单（toolbar 保存按钮调用）*/
    public static void saveWithoutPrompt(AccountEditFragment frag, boolean promptDiscard) {
        // Static entry point that lets the anonymous toolbar listener reach the private saveEntry.
        frag.saveEntry(promptDiscard);
    }

    /** 认证取消后直接关闭表单 */
    public static void exitFormFromCallback(AccountEditFragment frag) {
        // Static access to the private closeForm for the authentication listener.
        frag.closeForm();
    }

    /** 获取 rootLayout 供认证回调使用 */
    public static LinearLayout getRootLayout(AccountEditFragment frag) {
        return frag.rootLayout;
    }

    /** 创建带 id 参数的 Bundle */
    public static Bundle createArguments(String id) {
        // Null or empty ids produce no arguments at all, which the fragment reads as create mode.
        if (id == null || id.isEmpty()) {
            return null;
        }
        Bundle args = new Bundle();
        args.putString("id", id);
        return args;
    }
}
