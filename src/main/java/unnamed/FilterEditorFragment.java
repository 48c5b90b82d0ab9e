/*
 * Edits a text file of filter rules in a monospace, multi-line field and writes it back through
 * the injected store. When the view is created, the path comes from filterStore, the file is read
 * on an IO scheduler, and its text is hashed into savedHash. isUnchanged compares a fresh hash of
 * the editor text with savedHash, and canLeave, save and confirmThen all branch on that result.
 * Changed text goes through validateAndSave, which hands the text to insertRule, checks each line,
 * and lists any rejected lines before running its continuation. filterEditor must exist before
 * loadFile or any isUnchanged check runs, since both read it.
 */
package unnamed;

import app.resources.ids.ResourceIds;
import builder.ViewBuilder;

import logging.Logger;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.ScrollView;

import com.valmeno.support.dialog.DialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import app.skin.SkinDrawables;
import app.util.BuildConfig;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

public class FilterEditorFragment extends BaseFormFragment {
    /**
     * Set by injection in onAttach and used for both the file path and insertRule, so it must be
     * filled before onViewCreated runs.
     */
    public FilterManager filterStore;
    public EditText filterEditor;
    public String filePath;
    /**
     * Hash of the text last read from disk. It starts empty and is reset to empty when the read
     * yields nothing, so until a load succeeds the editor counts as changed whenever its text
     * hashes to something other than this value.
     */
    public String savedHash = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        Context context = requireContext();
        // fillViewport stretches the editor to the scroll view's height, so even a short text gets
        // a full-height editing area.
        ScrollView scrollView = new ViewBuilder<>(
                        new FastScrollScrollView(context),
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .applyTo(sv -> {
                    sv.setFillViewport(true);
                    ViewStyles.setOverscrollMode(sv);
                })
                .getView();
        // The editor is full width with wrapped height, so the surrounding scroll view does the
        // scrolling rather than the EditText.
        filterEditor = new ViewBuilder<>(
                        new EditText(context),
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setPaddingVerticalDp(1, 16)
                .setPaddingHorizontalDp(1, 12)
                .setBackgroundColor(Color.TRANSPARENT)
                .applyTo(editText -> {
                    TextViewUtils.disableLocalePreferredLineHeight(editText);
                    // Multi-line without suggestions, so each typed line stays a separate rule
                    // when validateAndSave splits on newlines.
                    editText.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    // Size is given in pixels, taken from the theme's icon size, rather than as a
                    // scaled text unit.
                    editText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getIconSize(context));
                    editText.setGravity(Gravity.TOP);
                    editText.setTypeface(Typeface.MONOSPACE);
                    editText.setHint(ResourceIds.hint);
                    ViewStyles.setTextDirection(editText, false);
                })
                .getView();
        scrollView.addView(filterEditor);
        // Styling that needs the views in place is deferred until the view exists (setPendingAction).
        setPendingAction(() -> {
            ViewStyles.styleEditText(filterEditor);
            ViewStyles.applyFastScrollDefault(scrollView);
        });
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The path must be set before loadFile, whose IO callable reads this field.
        filePath = filterStore.getSourceUrl();
        loadFile();
    }

    @Override
    public void setupToolbar(TitleBar bar) {
        super.setupToolbar(bar);
        Context context = requireContext();
        ToolbarTitle.bindTitleRes(bar, ResourceIds.toolbarTitle);
        bar.addMenuItem(
                TitleBar.MenuItem2.create(
                        SkinDrawables.getDrawable(
                                context,
                                ResourceIds10.helpIcon,
                                ResourceIds.helpDescription),
                        this.getString(ResourceIds.helpLabel)),
                v -> showHelp());
        bar.addMenuItem(
                new TitleBar.MenuItem2(
                        ViewUtils.generateViewId(),
                        0,
                        null,
                        getString(ResourceIds.saveMenuLabel)),
                v -> save());
    }

    @Override
    public boolean canLeave() {
        // Leaving without a prompt is allowed only when the editor text hashes to savedHash.
        return isUnchanged();
    }

    @Override
    public void onSaveRequested() {
        // Routes the base save through confirmThen, so pending edits bring up the save-or-discard
        // dialog first.
        confirmThen(this::saveDirect);
    }

    /**
     * Calls the base onSaveRequested directly, skipping this class's confirmation; it serves as
     * the continuation after validation or confirmation.
     */
    public final void saveDirect() {
        super.onSaveRequested();
    }

    public final boolean isUnchanged() {
        // Compares hashes rather than full text; both sides go through TextCodec.hashOf, so any
        // change to hashing affects both equally.
        return TextCodec.hashOf(filterEditor.getText().toString()).equals(savedHash);
    }

    @SuppressWarnings("CheckResult")
    private void loadFile() {
        // Reads on the IO scheduler, delivers on the main thread, and is bound to the view
        // lifecycle, so a result arriving after the view is gone is dropped; a null read becomes
        // an empty Optional.
        AsyncRunner.fromCallable(() -> Optional.ofNullable(FileUtils.read(new File(filePath))))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .combine(
                        optional -> {
                            if (optional.isPresent()) {
                                String fileContent = (String) optional.get();
                                // The hash is taken from the same string that setText receives, so
                                // a freshly loaded editor reports unchanged.
                                savedHash = TextCodec.hashOf(fileContent);
                                filterEditor.setText(fileContent);
                            } else {
                                // With no content, savedHash is cleared and the editor keeps
                                // whatever text it already had.
                                savedHash = "";
                            }
                        },
                        e -> Logger.log((Throwable) e));
    }

    @SuppressWarnings("CheckResult")
    public final void save() {
        // Unchanged text skips insertRule and validation and goes straight to the base save.
        if (isUnchanged()) {
            saveDirect();
        } else {
            validateAndSave(this::saveDirect);
        }
    }

    @SuppressWarnings("CheckResult")
    public final void validateAndSave(Runnable callback) {
        // The text is captured on the main thread before the background work starts.
        String filters = filterEditor.getText().toString();
        AsyncRunner.fromCallable(
                        () -> {
                            // insertRule runs first, and lines are checked only when it returns
                            // true; a false result produces no error list, so the callback still
                            // runs.
                            if (filterStore.insertRule(filters)) {
                                List<String> errors = null;
                                String[] allRules = filters.split("\n");
                                for (String rule : allRules) {
                                    // Blank lines and lines starting with '!' are skipped, and any
                                    // other line that FilterUtils.parse returns null for is
                                    // collected; for the text "a\n!note\n\nb", only "a" and "b"
                                    // are checked.
                                    if (!rule.isEmpty()
                                            && rule.charAt(0) != '!'
                                            && FilterUtils.parse(rule) == null) {
                                        if (errors == null) {
                                            errors = new ArrayList<>();
                                        }
                                        errors.add(rule);
                                    }
                                }
                                if (errors != null && !errors.isEmpty()) {
                                    // The header goes in at index 0 only when at least one line
                                    // failed, so the dialog shows the header followed by one bad
                                    // rule per line.
                                    errors.add(0, this.requireContext().getString(ResourceIds.errorHeader));
                                }
                                // first records insertRule's result; the subscriber reads only
                                // second.
                                return new BookmarkSnapshot(Boolean.TRUE, errors);
                            }
                            return new BookmarkSnapshot(Boolean.FALSE, null);
                        })
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .combine(
                        pair -> {
                            List<String> errors = (List<String>) pair.second;
                            if (errors != null && !errors.isEmpty()) {
                                // Errors do not stop the save: the dialog cannot be dismissed by
                                // cancelling, and its OK button runs the callback.
                                DialogBuilder.create(requireContext())
                                        .setTitleRes(ResourceIds.filterErrorsTitle)
                                        .setMessage(TextUtils.join("\n", errors))
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setCheckButtonRes(
                                                android.R.string.ok,
                                                (vw, result) -> {
                                                    if (callback != null) {
                                                        callback.run();
                                                    }
                                                })
                                        .show();
                            } else {
                                // A null callback is allowed, and validation still runs.
                                if (callback != null) {
                                    callback.run();
                                }
                            }
                        },
                        e -> Logger.log((Throwable) e));
    }

    public final void confirmThen(Runnable action) {
        // A null action does nothing, not even show the dialog.
        if (action == null) return;
        if (isUnchanged()) {
            action.run();
            return;
        }
        // With pending edits, the check button validates and saves before running the action,
        // while the positive button runs the action without saving.
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.unsavedTitle)
                .setMessageRes(ResourceIds.unsavedMessage)
                .setCheckButtonRes(
                        ResourceIds.saveLabel,
                        (v, result) -> validateAndSave(action))
                .setPositiveButtonRes(ResourceIds.discardLabel, v -> action.run())
                .show();
    }

    public final void showHelp() {
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.helpLabel)
                .setMessageRes(ResourceIds.helpMessage)
                .setCheckButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(
                        ResourceIds.learnMoreLabel,
                        v -> confirmThen(
                                () -> IntentUtils.openUrl(
                                        requireContext(),
                                        "https://help.eyeo.com/en/adblockplus/how-to-write-filters")))
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection here fills filterStore before onViewCreated reads it.
        AppServices.getAppComponentFromContext(context).inject(this);
    }

    @Override
    public void onDestroyView() {
        if (filterEditor != null) {
            // Hides the keyboard while the editor is still attached, before the base class tears
            // down the view.
            BuildConfig.hideKeyboard(filterEditor);
        }
        super.onDestroyView();
    }
}
