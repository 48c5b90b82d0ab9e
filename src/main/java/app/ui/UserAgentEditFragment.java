/*
 * Creates or edits one custom user-agent entry, using a single-line name field and a five-line
 * value field. The id passed through createArgs picks the mode. A positive id makes onViewCreated
 * load the stored entry on the io scheduler, fill the fields and record a hash of its name and
 * value as originalValue. Zero leaves a blank entry. The back action, the Enter key and the save
 * menu item all call save. save compares a hash of the current normalized text with originalValue
 * to decide whether to close at once, ask about discarding, or validate and store. After a store,
 * the entry id is published under "ua_result" for the list screen, and then the screen closes.
 */
package app.ui;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.di.AppAccessor;
import app.fragment.BaseListFragment;
import app.lifecycle.LifecycleProvider;
import app.settings3.SettingsData;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.store.DataStore;
import app.store.StringCache;
import app.ui.choice.DialogBuilder;
import app.util.BuildConfig;
import app.util.CodecUtils;
import app.util.ToolbarTitle;
import app.util.UserAgentUtils;
import app.util.ViewStyles;
import builder.ViewBuilder;

import autodispose2.MaybeSubscribeProxy;
import autodispose2.SingleSubscribeProxy;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import mark.via.common.widget.EditScrollView;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class UserAgentEditFragment extends BaseListFragment {

    public EditText nameEdit;
    public EditText uaEdit;
    public DataStore repository;
    /**
     * Hash of the loaded name and value. It stays null in create mode, and isUnchanged handles
     * that case separately.
     */
    public String originalValue;
    public SettingsData entry;
    /**
     * Zero means create mode. onCreate sets it from the "id" argument.
     */
    public int uaId = 0;

    public static Bundle createArgs(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        return args;
    }

    @Override
    public boolean canHandleBack() {
        // A changed form returns false here, and goBack below then calls save with confirmDiscard
        // set, which raises the discard dialog.
        return this.isUnchanged();
    }

    @Override
    public void goBack() {
        this.save(true);
    }

    private void finishEdit() {
        // Calls the base goBack directly, skipping the override above, so closing after a save or
        // a discard never re-enters save.
        super.goBack();
    }

    private boolean isUnchanged() {
        // The fields are normalized exactly as save normalizes them, so this check and save agree
        // on what counts as unchanged.
        String normalized = StringUtils.normalizeWhitespace(this.nameEdit.getText().toString()).trim();
        String normalizedUa = UserAgentUtils.normalizeWhitespace(this.uaEdit.getText().toString());
        String hash = CodecUtils.hashKey(normalized, normalizedUa);
        // With no loaded entry there is nothing to compare against, so the form counts as
        // unchanged only when hashKey returns an empty string for the current input.
        if (this.originalValue == null && hash.isEmpty()) {
            return true;
        }
        return hash.equals(this.originalValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, uaId keeps its default of 0 and the screen opens in create mode.
        if (getArguments() == null) {
            return;
        }
        this.uaId = getArguments().getInt("id", 0);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout container2 = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .setPaddingHorizontal(ViewUtils.dpToPx(requireContext(), 12.0f))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 16.0f))
                .configure(v2 -> ((LinearLayout) v2).setOrientation(LinearLayout.VERTICAL))
                .build();
        EditScrollView editHolder = (EditScrollView) new ViewBuilder(new EditScrollView(requireContext()),
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .setMarginHorizontal(ViewUtils.dpToPx(requireContext(), 12.0f))
                .setMarginVertical(ViewUtils.dpToPx(requireContext(), 8.0f))
                .setBackgroundColor(ActivityUtils.resolveColor(requireContext(), DrawableRes.g))
                .configure(holder -> {
                    TextView label = ((EditScrollView) holder).getEditText();
                    label.setInputType(InputType.TYPE_CLASS_TEXT);
                    label.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(requireContext()));
                    label.setHint(ResourceIds.resx6);
                    TextViewUtils.applyDefaultTypeface(label);
                })
                .build();
        this.nameEdit = editHolder.getEditText();
        // The value field keeps exactly five lines with horizontal scrolling off, so long
        // user-agent strings wrap inside the box instead of scrolling sideways.
        this.uaEdit = (EditText) new ViewBuilder(new EditText(requireContext()),
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .setMarginVertical(ViewUtils.dpToPx(requireContext(), 8.0f))
                .setPaddingVertical(0)
                .setBackgroundColor(ActivityUtils.resolveColor(requireContext(), DrawableRes.g))
                .configure(field -> {
                    EditText editText = (EditText) field;
                    TextViewUtils.disableLineHeightPadding(editText);
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    editText.setLines(5);
                    editText.setMaxLines(5);
                    editText.setMinLines(5);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(requireContext()));
                    editText.setHint(ResourceIds.resF0);
                    editText.setHorizontallyScrolling(false);
                    editText.setGravity(Gravity.TOP);
                    ViewStyles.setTextDirection(editText, false);
                    TextViewUtils.applyDefaultTypeface(editText);
                })
                .build();
        container2.addView(editHolder);
        container2.addView(this.uaEdit);
        this.setPendingAction(() -> {
            ViewStyles.applyEditTextStyle(this.nameEdit);
            ViewStyles.applyEditTextStyle(this.uaEdit);
        });
        return container2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.repository = AppAccessor.getRepository();
        // A blank entry is set up front, so save always has an object to fill, even when no stored
        // entry is loaded (create mode).
        this.entry = new SettingsData();
        // Enter in the value field saves instead of adding a newline. Both key down and key up are
        // consumed, and save runs only on key up, so one press saves once.
        this.uaEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    this.save(false);
                }
                return true;
            }
            return false;
        });
        // Load the existing entry when editing rather than creating
        ((MaybeSubscribeProxy) io.reactivex.rxjava3.core.Maybe.just(this.uaId)
                .filter(existingId -> existingId > 0)
                .map(existingId -> this.repository.getDataSource().getById(existingId))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.forLifecycle(this.getViewLifecycleOwner())))
                .subscribe(loaded -> {
                    // Reached only for a positive uaId, because the filter above leaves the Maybe
                    // empty otherwise.
                    SettingsData loadedEntry = (SettingsData) loaded;
                    this.entry = loadedEntry;
                    this.nameEdit.setText(loadedEntry.getKey());
                    this.uaEdit.setText(loadedEntry.getContent());
                    // This hashes the stored key and content as loaded, while isUnchanged hashes
                    // normalized text. The two match only when the stored values are already in
                    // normalized form.
                    this.originalValue = CodecUtils.hashKey(loadedEntry.getKey(), loadedEntry.getContent());
                }, error -> logging.Logger.e((Throwable) error));
    }

    /**
     * confirmDiscard is true only from goBack. The menu item, the Enter key and the dialog's
     * negative button pass false. The steps run in a fixed order: an unchanged form closes at
     * once; a confirm request shows the dialog and stops; an empty name or value shows a message
     * and keeps the screen open; anything else is stored.
     */
    private void save(boolean confirmDiscard) {
        String name = StringUtils.normalizeWhitespace(this.nameEdit.getText().toString()).trim();
        String ua = UserAgentUtils.normalizeWhitespace(this.uaEdit.getText().toString());
        CodecUtils.hashKey(name, ua);
        if (this.isUnchanged()) {
            this.finishEdit();
            return;
        }
        if (confirmDiscard) {
            // The negative button re-enters save with false, so it goes on to validation and
            // storing. The positive button closes without storing.
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.resI3)
                    .setMessageRes(ResourceIds.resG8)
                    .setNegativeButtonRes(ResourceIds.resIb, (dialog, which) -> this.save(false))
                    .setPositiveButtonRes(ResourceIds.resa5, popup -> this.finishEdit())
                    .show();
            return;
        }
        // The name is checked before the value, so when both are empty only the name message
        // appears.
        if (name.isEmpty()) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.reseg);
            return;
        }
        if (ua.isEmpty()) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.resQh);
            return;
        }
        // Both fields are set on the main thread before the callable reads the entry on the io
        // scheduler.
        this.entry.setKey(name);
        this.entry.setContent(ua);
        ((SingleSubscribeProxy) io.reactivex.rxjava3.core.Single.fromCallable(() -> {
            // A non-positive id means the entry has not been stored yet
            if (this.entry.getId() <= 0) {
                // For a new entry both timestamps get the same instant and the type is set to 1,
                // the type the list screen loads with listByType(1). The returned id is written
                // back, so a second save of the same entry takes the update path instead of
                // inserting again.
                long now = System.currentTimeMillis();
                this.entry.setUpdatedAt(now);
                this.entry.setCreatedAt(now);
                this.entry.setType(1);
                int id = this.repository.getDataSource().insert(this.entry);
                this.entry.setId(id);
                return id > 0;
            }
            // For an existing entry, the cached string for this id is removed before the update,
            // and the Single emits whatever updateById returns.
            StringCache.getInstance().removeKey(this.entry.getId());
            this.entry.setUpdatedAt(System.currentTimeMillis());
            return this.repository.getDataSource().updateById(this.entry.getId(), this.entry);
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.forLifecycle(this.getViewLifecycleOwner())))
                .subscribe(saved -> {
                    // The emitted flag is not read here. The list screen's result listener acts
                    // only on positive ids.
                    Bundle result = new Bundle();
                    result.putInt("ua_result", this.entry.getId());
                    getParentFragmentManager().setFragmentResult("ua_result", result);
                    this.finishEdit();
                }, error -> logging.Logger.e((Throwable) error));
    }

    @Override
    public void onPause() {
        // Hides the keyboard attached to the value field before the fragment pauses.
        BuildConfig.hideKeyboard(this.uaEdit);
        super.onPause();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        // The title follows the mode: edit when uaId is positive, otherwise add. The save menu
        // item passes false, so it skips the discard dialog and goes straight to validation.
        int titleRes = this.uaId > 0 ? ResourceIds.resE : ResourceIds.resO;
        ToolbarTitle.bindTitleRes(titleBar, titleRes);
        TitleBar.MenuItem2 saveItem = new TitleBar.MenuItem2(1, 1, null, this.getString(ResourceIds.resa0));
        titleBar.addMenuItem(saveItem, anchor -> this.save(false));
    }
}
