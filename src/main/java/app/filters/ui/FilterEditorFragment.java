/*
 * Edits a text file of custom filter rules whose path comes from presenter.getCustomRules. The
 * file is read off the main thread into the EditText, and savedText keeps a hash of the loaded
 * text so isUnchanged can compare it with a hash of the current text. Leaving the screen and
 * opening the help link both go through confirmThen, which runs the action at once when nothing
 * changed and otherwise offers to save or discard. Saving hands the text to presenter.removeRule,
 * lists lines that DomainUtil.parseRule rejects, updates savedText and then runs the pending
 * action. onAttach must inject presenter before onViewCreated reads it.
 */
package app.filters.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import b5.DomainUtil;
import unnamed.FastScrollScrollView;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.ui.choice.DialogBuilder;
import builder.ViewBuilder;
import app.resources.ids.ResourceIds;
import app.util.BuildConfig;
import app.util.CodecUtils;
import app.util.ClearHelper;
import app.util.FileUtils;
import app.util.ToolbarTitle;
import app.util.ViewStyles;
import app.di.AppAccessor;
import app.fragment.BaseListFragment;
import io.reactivex.rxjava3.core.Single;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import logging.Logger;
import app.lifecycle.LifecycleProvider;
import contentfilter.ContentFilter;
import unnamed.Pair2;
import contract.Optional;

import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterEditorFragment extends BaseListFragment {
    /**
     * Path of the rules file. It is filled in onViewCreated from presenter and read by
     * loadFileText.
     */
    public String filePath;
    public EditText inputEditText;
    public ContentFilter presenter;
    /**
     * Holds CodecUtils.hashKey of the loaded text, not the text itself. It holds the hash of ""
     * when the file read gives nothing.
     */
    public String savedText = "";

    @Override
    public void onPause() {
        // The null check covers a pause that comes while the field is still unset.
        if (null != inputEditText) {
            BuildConfig.hideSoftInput(inputEditText);
        }
        super.onPause();
    }

    @Override
    public void goBack() {
        // closeScreen runs only after the unsaved-changes check, so edits are not dropped without
        // a prompt.
        confirmThen(() -> closeScreen());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // presenter is already set here because onAttach injects it before the view exists.
        filePath = presenter.getCustomRules();
        loadFileText();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        FastScrollScrollView scrollContainer = new ViewBuilder<FastScrollScrollView>(new FastScrollScrollView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .apply(v -> {
                    FastScrollScrollView scrollView = v;
                    // With fillViewport on, the EditText is stretched to the visible height, so it
                    // fills the screen even when the text is short.
                    scrollView.setFillViewport(true);
                    ViewStyles.disableOverScroll(scrollView);
                })
                .build();

        inputEditText = new ViewBuilder<EditText>(new EditText(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16)
                .setHintSize(TypedValue.COMPLEX_UNIT_DIP, 12)
                .setGravity(Gravity.NO_GRAVITY)
                .apply(c -> {
                    TextViewUtils.disableLineHeightPadding(c);
                    c.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    c.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(requireContext()));
                    c.setGravity(Gravity.TOP);
                    // The monospace face lines up rule characters column by column, and the field
                    // starts typing at the top.
                    c.setTypeface(Typeface.MONOSPACE);
                    c.setHint(ResourceIds.filter_editor_hint);
                    ViewStyles.setTextDirection(c, false);
                })
                .build();
        scrollContainer.addView(inputEditText);

        setPendingAction(() -> {
            ViewStyles.applyEditTextStyle(inputEditText);
            ViewStyles.applyFastScroll(scrollContainer);
        });
        return scrollContainer;
    }

    @Override
    public void onHeaderActionCreated(TitleBar header) {
        super.onHeaderActionCreated(header);
        ToolbarTitle.bindTitleRes(header, ResourceIds.filter_editor_title);
        // The help item opens the syntax help dialog. The save item either saves and then closes,
        // or just closes when nothing changed.
        header.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(),
                        0, null, getString(ResourceIds.help)),
                v -> showHelpDialog());
        header.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(),
                        0, null, getString(ResourceIds.save)),
                v -> saveOrFinish());
    }

    @Override
    public boolean canHandleBack() {
        return isUnchanged();
    }

    public final void closeScreen() {
        // Calls the superclass goBack directly, because this class's goBack goes through
        // confirmThen and would ask again.
        super.goBack();
    }

    public final boolean isUnchanged() {
        // The raw text is hashed with no trimming or normalization, so any edit, including added
        // whitespace, counts as a change.
        String currentText = inputEditText.getText()
                .toString();
        String encodedText = CodecUtils.hashKey(currentText);
        return encodedText.equals(savedText);
    }

    public final void showHelpDialog() {
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.help)
                .setMessageRes(ResourceIds.filter_help_message)
                .setNegativeButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds.learn_more,
                        v -> confirmThen(() -> ClearHelper.openLink(requireContext(),
                                "https://help.eyeo.com/en/adblockplus/how-to-write-filters")))
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills presenter through the app component; onViewCreated relies on it being set.
        AppAccessor.getAppFromContext(context).inject(this);
    }

    public final void confirmThen(Runnable action) {
        // A null action does nothing, not even the prompt.
        if (action == null) return;
        if (isUnchanged()) {
            action.run();
            return;
        }
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.unsaved_changes)
                .setMessageRes(ResourceIds.unsaved_changes_message)
                .setNegativeButtonRes(ResourceIds.save_changes,
                        (v, p) -> saveRules(action))
                .setPositiveButtonRes(ResourceIds.discard,
                        v -> action.run())
                .show();
    }

    /**
     * Passes the whole text to presenter.removeRule off the main thread, then lists the lines that
     * DomainUtil.parseRule rejects. The action runs after any report is dismissed, and not when
     * the text could not be written.
     */
    public final void saveRules(Runnable action) {
        // The text is read here, on the main thread, so the same string is written, checked and
        // hashed into savedText even if typing continues during the save.
        String text = inputEditText.getText()
                .toString();

        Single.fromCallable(() -> {
                    if (presenter.removeRule(text)) {
                        // Non-empty, non-comment lines that cannot be parsed are reported to the user
                        List<String> unsupportedRules = new ArrayList<>();
                        // String.split drops trailing empty strings. Both "\n" and "\r\n" endings
                        // are split off.
                        for (String line : text.split("\\r?\\n")) {
                            // Empty lines and lines starting with '!' are skipped as comments. For
                            // example, "a\n!note\n\nb" checks only "a" and "b".
                            if (line.isEmpty() || line.charAt(0) == '!') {
                                continue;
                            }
                            if (DomainUtil.parseRule(line) != null) {
                                continue;
                            }
                            unsupportedRules.add(line);
                        }
                        if (!unsupportedRules.isEmpty()) {
                            // The header goes first only when at least one line was rejected. A
                            // save where every line parses leaves the list empty, and no dialog
                            // appears.
                            unsupportedRules.add(0, requireContext().getString(ResourceIds.unsupported_rules_header));
                        }
                        return new Pair2<>(true, unsupportedRules);
                    }
                    // removeRule is also false when the file already holds this very text.
                    return new Pair2<>(text.equals(presenter.engine.getVersion()), null);
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                .subscribe(result -> {
                    // A failed write stops here: savedText keeps its old value and the action does
                    // not run, so the editor stays open with the edits.
                    if (!Boolean.TRUE.equals(result.first)) {
                        return;
                    }
                    // After a successful write savedText matches the current text, so isUnchanged
                    // turns true and a later back press needs no prompt.
                    savedText = CodecUtils.hashKey(text);
                    List<String> unsupported = (List<String>) result.second;
                    if (unsupported != null && !unsupported.isEmpty()) {
                        DialogBuilder.create(requireContext())
                                .setTitleRes(ResourceIds.unsupported_rules)
                                .setMessageText(TextUtils.join("\n", unsupported))
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setNegativeButtonRes(android.R.string.ok,
                                        (v, p) -> {
                                            if (action != null) {
                                                action.run();
                                            }
                                        })
                                .show();
                        return;
                    }
                    if (action != null) {
                        action.run();
                    }
                }, Logger::logError);
    }

    public final void saveOrFinish() {
        if (isUnchanged()) {
            closeScreen();
            return;
        }
        saveRules(() -> closeScreen());
    }

    private void loadFileText() {
        Single.fromCallable(() -> {
                    // readTextFile may return null; Optional carries that to the branch that sets
                    // savedText to the hash of "".
                    String content = FileUtils.readTextFile(new File(filePath));
                    return Optional.ofNullable(content);
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                .subscribe(optional -> {
                    if (optional.isPresent()) {
                        String content = optional.get();
                        // The hash is stored before setText, so the loaded text counts as
                        // unchanged as soon as it appears.
                        savedText = CodecUtils.hashKey(content);
                        inputEditText.setText(content);
                    } else {
                        // A null read leaves the field untouched and stores the hash of empty
                        // text, so the screen counts as unchanged while the field stays empty.
                        savedText = CodecUtils.hashKey("");
                    }
                }, Logger::logError);
    }
}
