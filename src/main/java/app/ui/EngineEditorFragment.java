package app.ui;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Map;

import app.calc.RegionCodes;
import app.di.AppAccessor;
import app.fragment.BaseListFragment;
import app.lifecycle.LifecycleProvider;
import app.resources.ids.ResourceIds;
import app.settings3.SettingsData;
import app.storage.WebViewSettings;
import app.store.DataStore;
import app.ui.choice.DialogBuilder;
import app.util.BuildConfig;
import app.util.RegionHelper;
import app.util.ToolbarTitle;
import app.util.ViewStyles;
import builder.ViewBuilder;

import autodispose2.MaybeSubscribeProxy;
import autodispose2.SingleSubscribeProxy;

import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Creates or edits one search engine for EngineListFragment. Its id comes from the arguments: 0
 * makes a new stored engine (type 2: name as key, search URL as content), a positive id edits a
 * stored one, and a negative id is a built-in engine, of which only the keyword can change. The
 * keyword is the engine's code in RegionCodes. The saved id is posted under "engine_result".
 */
public class EngineEditorFragment extends BaseListFragment {

    public EditText nameEdit;
    public EditText urlEdit;
    public EditText codeEdit;
    public DataStore repository;
    public WebViewSettings settings;
    public Map codes;
    public SettingsData entry;
    public String originalValue;
    public int engineId = 0;

    public static Bundle createArgs(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        this.engineId = getArguments().getInt("id", 0);
    }

    public final boolean isBuiltIn() {
        return this.engineId < 0;
    }

    @Override
    public boolean canHandleBack() {
        return this.currentValue().equals(this.originalValue);
    }

    /**
     * Back goes through save with confirmation, so unsaved changes prompt instead of being lost.
     */
    @Override
    public void goBack() {
        this.save(true);
    }

    private void finishEdit() {
        super.goBack();
    }

    private String nameText() {
        return StringUtils.normalizeWhitespace(this.nameEdit.getText().toString()).trim();
    }

    private String codeText() {
        return RegionCodes.normalize(this.codeEdit.getText().toString());
    }

    /**
     * The three fields in one string, compared with the one taken when the engine loaded.
     */
    private String currentValue() {
        return this.nameText() + "\n" + this.urlEdit.getText().toString().trim() + "\n" + this.codeText();
    }

    private EditText createField(int hintRes, int inputType) {
        return (EditText) new ViewBuilder(new EditText(requireContext()),
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .setMarginVertical(ViewUtils.dpToPx(requireContext(), 8.0f))
                .configure(field -> {
                    EditText editText = (EditText) field;
                    editText.setInputType(inputType);
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    editText.setSingleLine(true);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(requireContext()));
                    editText.setHint(hintRes);
                    TextViewUtils.applyDefaultTypeface(editText);
                })
                .build();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout content = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .setPaddingHorizontal(ViewUtils.dpToPx(requireContext(), 12.0f))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 16.0f))
                .configure(v -> ((LinearLayout) v).setOrientation(LinearLayout.VERTICAL))
                .build();
        this.nameEdit = createField(ResourceIds.engine_name_hint, InputType.TYPE_CLASS_TEXT);
        this.urlEdit = createField(ResourceIds.engine_url_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        this.codeEdit = createField(ResourceIds.engine_code_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        content.addView(this.nameEdit);
        content.addView(this.urlEdit);
        content.addView(this.codeEdit);
        this.setPendingAction(() -> {
            ViewStyles.applyEditTextStyle(this.nameEdit);
            ViewStyles.applyEditTextStyle(this.urlEdit);
            ViewStyles.applyEditTextStyle(this.codeEdit);
        });
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.repository = AppAccessor.getRepository();
        this.settings = AppAccessor.getPreferences();
        this.codes = RegionCodes.loadCodes(this.settings);
        this.entry = new SettingsData();
        this.codeEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                this.save(false);
                return true;
            }
            return false;
        });
        String code = (String) this.codes.get(this.engineId);
        this.codeEdit.setText(code == null ? "" : code);
        if (this.isBuiltIn()) {
            // A built-in engine keeps its name and URL; the name is shown, the URL is not stored.
            this.nameEdit.setText(RegionHelper.getRegionLabel(requireContext(), this.engineId));
            this.nameEdit.setEnabled(false);
            this.urlEdit.setVisibility(View.GONE);
            this.originalValue = this.currentValue();
            return;
        }
        this.originalValue = this.currentValue();
        ((MaybeSubscribeProxy) io.reactivex.rxjava3.core.Maybe.just(this.engineId)
                .filter(existingId -> existingId > 0)
                .map(existingId -> this.repository.getDataSource().getById(existingId))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.forLifecycle(this.getViewLifecycleOwner())))
                .subscribe(loaded -> {
                    this.entry = (SettingsData) loaded;
                    this.nameEdit.setText(this.entry.getKey());
                    this.urlEdit.setText(this.entry.getContent());
                    this.originalValue = this.currentValue();
                }, error -> logging.Logger.e((Throwable) error));
    }

    /**
     * Unchanged input just closes the editor. With confirmDiscard, changed input asks first: one
     * button saves, the other closes without saving.
     */
    private void save(boolean confirmDiscard) {
        if (this.currentValue().equals(this.originalValue)) {
            this.finishEdit();
            return;
        }
        if (confirmDiscard) {
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.resI3)
                    .setMessageRes(ResourceIds.resG8)
                    .setNegativeButtonRes(ResourceIds.resIb, (dialog, which) -> this.save(false))
                    .setPositiveButtonRes(ResourceIds.resa5, popup -> this.finishEdit())
                    .show();
            return;
        }
        String name = this.nameText();
        String url = this.urlEdit.getText().toString().trim();
        String code = this.codeText();
        if (!this.isBuiltIn() && name.isEmpty()) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.engine_name_empty);
            return;
        }
        if (!this.isBuiltIn() && url.isEmpty()) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.engine_url_empty);
            return;
        }
        if (!RegionCodes.isValidName(code)) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.engine_code_invalid);
            return;
        }
        if (RegionCodes.isCodeTaken(this.codes, this.engineId, code)) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.engine_code_taken);
            return;
        }
        ((SingleSubscribeProxy) io.reactivex.rxjava3.core.Single.fromCallable(() -> {
            int id = this.engineId;
            if (!this.isBuiltIn()) {
                this.entry.setKey(name);
                this.entry.setContent(url);
                this.entry.setUpdatedAt(System.currentTimeMillis());
                if (this.entry.getId() <= 0) {
                    this.entry.setCreatedAt(this.entry.getUpdatedAt());
                    // Type 2 is the type the engine list loads with listByType(2).
                    this.entry.setType(2);
                    this.entry.setId(this.repository.getDataSource().insert(this.entry));
                } else {
                    this.repository.getDataSource().updateById(this.entry.getId(), this.entry);
                }
                id = this.entry.getId();
            }
            this.codes.put(id, code);
            RegionCodes.saveCodes(this.settings, this.codes);
            return id;
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.forLifecycle(this.getViewLifecycleOwner())))
                .subscribe(id -> {
                    Bundle result = new Bundle();
                    result.putInt("engine_result", (Integer) id);
                    getParentFragmentManager().setFragmentResult("engine_result", result);
                    this.finishEdit();
                }, error -> logging.Logger.e((Throwable) error));
    }

    @Override
    public void onPause() {
        BuildConfig.hideKeyboard(this.codeEdit);
        super.onPause();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        // An id other than 0 means an existing engine is being edited.
        int titleRes = this.engineId != 0 ? ResourceIds.resE : ResourceIds.resO;
        ToolbarTitle.bindTitleRes(titleBar, titleRes);
        TitleBar.MenuItem2 saveItem = new TitleBar.MenuItem2(1, 1, null, this.getString(ResourceIds.resa0));
        titleBar.addMenuItem(saveItem, anchor -> this.save(false));
    }
}
