/*
 * Form screen that adds or edits one SettingEntry with a name field and a five-line value field.
 * onCreate reads the id argument, onCreateView builds the views and binds nameInput and
 * valueInput, and onViewCreated loads the stored entry for a positive id and records its combined
 * name and value as originalValue. Saving normalizes both fields, compares them with
 * originalValue, validates them, writes through the repository DAO off the main thread and reports
 * the id to the parent fragment under "ua_result" before closing.
 */
package unnamed;

import res.Drawables;
import res.Strings;
import builder.ViewBuilder;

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

import com.valmeno.support.dialog.DialogBuilder;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import logging.Logger;
import app.util.BuildConfig;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

public class EditItemFragment extends BaseFormFragment {
    public EditText nameInput;
    public EditText valueInput;
    public ItemRepository repository;
    public SettingEntry item;
    /**
     * 0 means a new entry; it is set from the arguments in onCreate and drives the toolbar title
     * and the load in onViewCreated.
     */
    public int itemId = 0;

    /**
     * Combined name and value as loaded; stays null for a new entry.
     */
    public String originalValue;

    private void closeDialog() {
        // Calls the base back handling directly and skips this class's override, which would send
        // the screen through submit with confirmation again.
        super.onBackPressed();
    }

    /**
     * Uses the same normalization as submit: the name is normalized and trimmed, the value goes
     * through normalizeUserAgent, and the two are combined.
     */
    private boolean isUnchanged() {
        String newValue = StringCombiner.combine(StringUtils.normalize(this.nameInput.getText().toString()).trim(),
                UserAgents.normalizeUserAgent(this.valueInput.getText().toString()));
        // A new entry counts as unchanged while the combined text is empty; an existing one counts
        // as unchanged while it equals originalValue.
        return (this.originalValue == null && newValue.isEmpty()) || newValue.equals(this.originalValue);
    }

    public static Bundle newArguments(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        return args;
    }

    private void submit(boolean shouldConfirm) {
        String nameValue = StringUtils.normalize(nameInput.getText().toString()).trim();
        String valueValue = UserAgents.normalizeUserAgent(valueInput.getText().toString());
        StringCombiner.combine(nameValue, valueValue);

        // Nothing to save, so the screen closes with no dialog and no write.
        if (isUnchanged()) {
            closeDialog();
            return;
        }

        // A back press arrives here with true: the dialog's save button re-enters with false, and
        // discard closes without saving.
        if (shouldConfirm) {
            DialogBuilder.create(requireContext())
                    .setTitleRes(Strings.unsavedChangesTitle)
                    .setMessageRes(Strings.unsavedChangesMessage)
                    .setCheckButtonRes(Strings.saveChanges, (dialog, which) -> submit(false))
                    .setPositiveButtonRes(Strings.discardChanges, view -> closeDialog())
                    .show();
            return;
        }

        // The name is checked before the value, so with both empty only the name message shows;
        // the screen stays open.
        if (nameValue.isEmpty()) {
            MessageUtils.showMessage(requireContext(), Strings.emptyNameMessage, Drawables.messageIcon);
            return;
        }
        if (valueValue.isEmpty()) {
            MessageUtils.showMessage(requireContext(), Strings.emptyValueMessage, Drawables.messageIcon);
            return;
        }

        item.setName(nameValue);
        item.setValue(valueValue);
        // The write runs on the io scheduler, and the result is handled on the main scheduler,
        // tied to the fragment lifecycle; an error is only logged and the screen stays open.
        AsyncRunner.run(() -> {
            // An id of 0 or less means insert: both timestamps get the same current time and the
            // version starts at 1; success is a positive new id.
            if(item.getId() <= 0) {
                long currentTime = System.currentTimeMillis();
                item.setCreatedAt(currentTime);
                item.setUpdatedAt(currentTime);
                item.setVersion(1);
                int newId = repository.getDao().insert(item);
                item.setId(newId);
                return newId > 0;
            }
            UaCache.getInstance().evict(item.getId());
            item.setUpdatedAt(System.currentTimeMillis());
            return repository.getDao().update(item.getId(), item);
        })
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(this.lifecycle()))
                .combine(result -> {
                    // Runs on the main scheduler after the write; the parent receives the entry's
                    // id, which for an insert is the id just set from the DAO.
                    Bundle result1 = new Bundle();
                    result1.putInt("ua_result", item.getId());
                    getParentFragmentManager().setFragmentResult("ua_result", result1 );
                    closeDialog();
                }, Logger::log);
    }

    @Override
    public void onPause() {
        BuildConfig.hideKeyboard(valueInput);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through submit with confirmation instead of closing at once.
        submit(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.repository = AppServices.getHistoryManager();
        // A blank entry is used until the load replaces it, so adding a new entry saves this one.
        this.item = new SettingEntry();

        valueInput.setOnKeyListener((v, keyCode, event) -> {
            // Enter is consumed on both key down and key up, but submit runs only on up, so one
            // press saves once.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    submit(false);
                }
                return true;
            }
            return false;
        });

        // The filter leaves this empty for itemId 0, so a new entry loads nothing and the fields
        // stay blank.
        Single.just(itemId)
                .filter(one -> one > 0)
                .flatMap(one -> repository.getDao().findById(one))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(this.lifecycle()))
                .subscribe(one -> {
                    this.item = one;
                    this.nameInput.setText(one.getName());
                    this.valueInput.setText(one.getValue());
                    this.originalValue = StringCombiner.combine(one.getName(), one.getValue());
                }, Logger::log);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {

        LinearLayout layout = new ViewBuilder<>(
                new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
                .setPaddingTop(ViewUtils.dpToPx(requireContext(), 12))
                .setPaddingHorizontal(ViewUtils.dpToPx(requireContext(), 16))
                .applyTo(view -> view.setOrientation(LinearLayout.VERTICAL))
                .getView();

        EditTextField titleField = new ViewBuilder<>(
                new EditTextField(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 8))
                .setBackgroundDrawable(ResourceUtils.getDrawable(requireContext(), Drawables.inputBackground))
                .applyTo(view -> {
                    EditText editText = view.getEditText();
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getIconSize(requireContext()));
                    editText.setHint(Strings.nameHint);
                    TextViewUtils.applyTypefaceStyle(editText);
                })
                .getView();
        EditText titleInput = titleField.getEditText();

        EditText linkInput = new ViewBuilder<>(
                new EditText(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 8))
                .setPaddingHorizontal(0)
                .setBackgroundDrawable(ResourceUtils.getDrawable(requireContext(), Drawables.inputBackground))
                .applyTo(EditText -> {
                    TextViewUtils.disableLocalePreferredLineHeight(EditText);
                    EditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    // Lines, min and max lines are all 5, so the value box keeps a fixed five-line
                    // height and wraps instead of scrolling sideways.
                    EditText.setLines(5);
                    EditText.setMaxLines(5);
                    EditText.setMinLines(5);
                    EditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getIconSize(requireContext()));
                    EditText.setHint(Strings.valueHint);
                    EditText.setHorizontallyScrolling(false);
                    EditText.setGravity(Gravity.TOP);
                    ViewStyles.setTextDirection(EditText, false);
                    TextViewUtils.applyTypefaceStyle(EditText);
                })
                .getView();

        layout.addView(titleField);
        layout.addView(linkInput);

        // The action reads the fields when it runs, and by then they hold the inputs assigned just
        // below.
        this.setPendingAction(() -> {
            ViewStyles.styleEditText(this.nameInput);
            ViewStyles.styleEditText(this.valueInput);
        });
        this.nameInput = titleInput;
        this.valueInput = linkInput;
        return layout;
    }

    @Override
    public void onCreateToolbar(TitleBar toolbar) {
        super.onCreateToolbar(toolbar);
        ToolbarTitle.bindTitleRes(toolbar, itemId > 0 ? Strings.editTitle : Strings.addTitle);
        toolbar.addMenuItem(new TitleBar.MenuItem2(1, 1, null, this.getString(Strings.saveMenuTitle)),
                view -> submit(false));
    }

    @Override
    public boolean hasNoUnsavedChanges() {
        return isUnchanged();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Without arguments itemId stays 0 and the screen behaves as add.
        if(this.getArguments() == null) return;

        this.itemId = this.getArguments().getInt("id", 0);
    }
}
