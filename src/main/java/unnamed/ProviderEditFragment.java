/*
 * Builds and runs a form for creating or editing an AI chat provider: name, base URL, API key and
 * a list of model names. The views are built in code, and V1 then wires the model list. When the
 * arguments carry an "id", V1 loads that provider through a deferred chain with success and error
 * callbacks, fills the form and records a signature of the loaded values. Saving checks the
 * fields, builds a new ProviderConfig, writes it through the repository and passes the id on under
 * "result" before closing. Test sends one chat message built from the form, and closing with
 * changes offers save or discard.
 */
package unnamed;

import app.resources.ids.ResourceIds;
import res.Dimens;
import res.Drawables;
import builder.ViewBuilder;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import logging.Logger;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

public class ProviderEditFragment extends BaseFormFragment {
    /**
     * Receives the outcome of one test chat. requestId is the value requestSeq had when that test
     * was sent.
     */
    public static class TestChatCallback implements TestCallback {
        public final ProviderEditFragment fragment;
        public final int requestId;

        /**
         * Guards against a second onResult call, so release runs at most once for each callback.
         */
        public boolean done;

        public TestChatCallback(ProviderEditFragment fragment, int requestId) {
            this.fragment = fragment;
            this.requestId = requestId;
            done = false;
        }

        @Override
        public void onResult(TestResult result) {
            if (done) {
                return;
            }

            done = true;
            // The repository is released for every delivered result, including a stale one, before
            // the request id is checked.
            fragment.repository.release();

            // Only the latest test request shows its result
            if (requestId != fragment.requestSeq) {
                return;
            }

            // Shown through UiExecutor. showTestResult itself returns early if the fragment is
            // already destroyed by then.
            UiExecutor.runOnUi(fragment, () -> fragment.showTestResult(result));
        }
    }

    public class OpenUrlListener extends SimpleClickListener {
        @Override
        public void onClicked(View view) {
            openUrl();
        }
    }

    public class AddModelListener extends SimpleClickListener {
        @Override
        public void onClicked(View view) {
            addModel();
        }
    }

    /**
     * Hash of the loaded name, base URL, normalized key and an empty fourth part. It stays null
     * for a new provider, and isUnchanged handles that case separately.
     */
    public String originalSignature;
    /**
     * The provider being edited, or null. saveProvider treats null or a null id as a create,
     * stores the new config here and resets it to null if that create fails.
     */
    public ProviderConfig editingProvider;

    public EditText nameInput;
    public EditText urlInput;
    public EditText apiKeyInput;
    public TextView docLinkView;
    public EditText modelInput;
    public RecyclerView modelList;

    public ProviderRepository repository;
    public ItemAdapter modelAdapter;
    /**
     * Incremented by each runTestChat call. A callback whose requestId no longer matches drops its
     * result.
     */
    public int requestSeq;
    public TitleBar toolbar;
    /**
     * True while a write is pending; both callbacks of the write clear it.
     */
    public boolean saving = false;

    /**
     * The same list is handed to ItemAdapter, so every change to it is followed by the matching
     * notify call.
     */
    public final List<String> models = new ArrayList<String>();
    /**
     * Set by model adds and swipe deletes, because the text signature does not cover the model
     * list. A successful load clears it.
     */
    public boolean dirty = false;

    /**
     * Returns null for a null or empty id, so a new provider opens with no arguments. The "id" key
     * is the one V1 reads back.
     */
    public static Bundle buildArgs(String providerId) {
        if (providerId == null || providerId.isEmpty()) {
            return null;
        }

        Bundle args = new Bundle();
        args.putString("id", providerId);
        return args;
    }

    @Override
    public boolean canExit() {
        return isUnchanged();
    }

    @Override
    public void close() {
        saveProvider(true);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Main layout for the ProviderEditFragment
        LinearLayout mainLayout = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .setPaddingTop(ViewUtils.dpToPx(requireContext(), 12.0F))
                .applyTo(v -> {
                    ((LinearLayout) v).setOrientation(LinearLayout.VERTICAL);
                })
                .getView();

        // Name
        LabeledEditLayout nameLayout = (LabeledEditLayout) new ViewBuilder(new LabeledEditLayout(requireContext()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10.0F))
                .setHorizontalMargin(ViewUtils.dpToPx(requireContext(), 16.0F))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12.0F))
                .setBackgroundResource(Drawables.inputBackground)
                .applyTo(v -> {
                    EditText nameInput = ((LabeledEditLayout) v).getEditText();
                    TextViewUtils.disableLocalePreferredLineHeight(nameInput);
                    nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    // No suggestions on the name field.
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    nameInput.setHint(ResourceIds.providerNameHint);
                    nameInput.setGravity(Gravity.CENTER_VERTICAL);
                    TextViewUtils.setTextSizePx(nameInput, ThemeDrawables.getIconSize(requireContext()));
                })
                .getView();
        // The lambda's local variable of the same name shadows this field, so the field is
        // assigned here, after the layout is built.
        nameInput = nameLayout.getEditText();

        // Base URL
        LabeledEditLayout urlLayout = (LabeledEditLayout) new ViewBuilder(new LabeledEditLayout(requireContext()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10.0F))
                .setHorizontalMargin(ViewUtils.dpToPx(requireContext(), 16.0F))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12.0F))
                .setBackgroundResource(Drawables.inputBackground)
                .applyTo(v -> {
                    EditText urlInput = ((LabeledEditLayout) v).getEditText();
                    TextViewUtils.disableLocalePreferredLineHeight(urlInput);
                    urlInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    // The text class with the URI variation.
                    urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    urlInput.setHint(ResourceIds.baseUrlHint);
                    urlInput.setGravity(Gravity.CENTER_VERTICAL);
                    TextViewUtils.setTextSizePx(urlInput, ThemeDrawables.getIconSize(requireContext()));
                })
                .getView();
        urlInput = urlLayout.getEditText();

        // API Key
        apiKeyInput = (EditText) new ViewBuilder(new EditText(requireContext()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10.0F))
                .setHorizontalMargin(ViewUtils.dpToPx(requireContext(), 16.0F))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12.0F))
                .setBackgroundResource(Drawables.inputBackground)
                .applyTo(view -> {
                    EditText v = (EditText) view;
                    TextViewUtils.disableLocalePreferredLineHeight(v);
                    // Lines, minimum and maximum are all set to 1 so the key field stays a single
                    // row.
                    v.setLines(1);
                    v.setMinLines(1);
                    v.setMaxLines(1);
                    v.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    v.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // setAutofillHints exists only from API 26 (O), hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
                    }
                    v.setHint(ResourceIds.apiKeyHint);
                    v.setGravity(Gravity.CENTER_VERTICAL);
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getIconSize(requireContext()));
                })
                .getView();

        // Document link
        docLinkView = (TextView) new ViewBuilder(new TextView(requireContext()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                .setHorizontalMargin(ViewUtils.dpToPx(requireContext(), 16.0F))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12.0F))
                .applyTo(view -> {
                    TextView v = (TextView) view;
                    // Hidden until loadProvider finds an API key link for the loaded base URL. The
                    // whole label is underlined so it reads as a link.
                    v.setVisibility(View.GONE);
                    SpannableString spannable = new SpannableString(getString(ResourceIds.getApiKeyLink));
                    spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
                    v.setText(spannable);
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getItemPadding(requireContext()));
                    // A click derives the link from the current URL text, not from the text that
                    // was loaded.
                    v.setOnClickListener(new OpenUrlListener());
                })
                .getView();

        // Model container title
        TextView modelTitle = (TextView) new ViewBuilder(new TextView(requireContext()), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                .setPaddingHorizontal(ViewUtils.dpToPx(requireContext(), 16.0F))
                .setPaddingTop(ViewUtils.dpToPx(requireContext(), 12.0F))
                .setPaddingBottom(ViewUtils.dpToPx(requireContext(), 4.0F))
                .applyTo(new ViewBuilder.ViewConsumer() {
                    @Override
                    public void accept(Object v) {
                        bind((TextView) v);
                    }

                    public void bind(TextView v) {
                        v.setTextSize(0, ResourceUtils.getDimension(ProviderEditFragment.this.requireContext(), Dimens.titleTextSize));
                        v.setTypeface(Typeface.DEFAULT_BOLD);
                        ViewStyles.setRtlDirection(v);
                        v.setText(ResourceIds.models);
                    }
                })
                .getView();

        // Model input container
        LinearLayout inputRow = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                .applyTo(v -> {
                    ((LinearLayout) v).setOrientation(LinearLayout.HORIZONTAL);
                })
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 6.0F))
                .getView();

        // Model input
        LabeledEditLayout modelLayout = (LabeledEditLayout) new ViewBuilder(new LabeledEditLayout(requireContext()), new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10.0F))
                .setMarginStartDp(1, 16)
                .setBackgroundResource(Drawables.inputBackground)
                .setLayoutWeight(1.0F)
                .applyTo(v -> {
                    EditText modelInput = ((LabeledEditLayout) v).getEditText();
                    TextViewUtils.disableLocalePreferredLineHeight(modelInput);
                    modelInput.setImeOptions(EditorInfo.IME_ACTION_GO);
                    modelInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    modelInput.setHint(ResourceIds.models);
                    modelInput.setGravity(Gravity.CENTER_VERTICAL);
                    TextViewUtils.setTextSizePx(modelInput, ThemeDrawables.getIconSize(requireContext()));
                    // Enter is consumed on both key down and key up, but addModel runs only on
                    // ACTION_UP, so one press adds one model.
                    modelInput.setOnKeyListener((v1, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                addModel();
                            }
                            return true;
                        }
                        return false;
                    });
                })
                .getView();
        // Field assigned from the built layout, as with nameInput.
        modelInput = modelLayout.getEditText();

        // Model add button
        ImageView addModelButton = (ImageView) new ViewBuilder(new ImageView(requireContext()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                .setWidthDp(1, 48)
                .setHeightDp(1, 40)
                .setHorizontalMarginDp(1, 13)
                .setMarginEndDp(1, 6)
                .setGravity(Gravity.CENTER_VERTICAL)
                .setContentDescriptionRes(ResourceIds.addModel)
                .setBackgroundResource(Drawables.iconButtonBackground)
                .applyTo(view -> {
                    ImageView v = (ImageView) view;
                    v.setImageDrawable(IconUtils.createIcon(v.getContext(), Drawables.addIcon, ResourceIds.addModelIcon));
                    v.setOnClickListener(new AddModelListener());
                })
                .getView();

        // Model list
        modelList = (RecyclerView) new ViewBuilder(new RecyclerView(requireContext()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .applyTo(v -> {
                    ViewStyles.disableOverscroll((RecyclerView) v);
                })
                .getView();

        // Add views to parent layout
        mainLayout.addView(nameLayout);
        mainLayout.addView(urlLayout);
        mainLayout.addView(apiKeyInput);
        mainLayout.addView(docLinkView);
        // The model field and the add button share one row. The field has zero width and weight 1,
        // so it takes whatever width the button leaves.
        inputRow.addView(modelLayout);
        inputRow.addView(addModelButton);
        mainLayout.addView(modelTitle);
        mainLayout.addView(inputRow);
        mainLayout.addView(modelList);

        // Colors, tints, the password toggle and the adapter refresh are set in this callback
        // rather than while the views are built.
        setPendingAction(() -> {
            ViewStyles.styleEditText(nameInput);
            ViewStyles.styleEditText(urlInput);
            ViewStyles.styleEditText(apiKeyInput);
            ViewStyles.styleEditText(modelInput);

            ViewUtils.addPasswordToggle(apiKeyInput);

            docLinkView.setTextColor(ThemeDrawables.getErrorColor(requireContext()));
            modelTitle.setTextColor(ThemeDrawables.getForegroundColor(requireContext()));

            ViewStyles.setDefaultTint(addModelButton);
            ViewStyles.refreshAdapter(modelList);
        });

        return mainLayout;
    }

    @Override
    public void onCreateToolbar(TitleBar toolbar) {
        // The title starts as the add title. loadProvider switches it to the edit title when the
        // loaded provider has an id.
        ToolbarSetup.apply(toolbar, ResourceIds.addProvider);
        toolbar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateViewId(), 0, null, getString(ResourceIds.test)), new SimpleClickListener() {
            @Override
            public void onClicked(View view) {
                runTestChat();
            }
        });
        toolbar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateViewId(), 0, null, getString(ResourceIds.saveMenu)), new SimpleClickListener() {
            @Override
            public void onClicked(View view) {
                saveProvider(false);
            }
        });

        // Kept so loadProvider can change the title later.
        this.toolbar = toolbar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        repository = AppContext.getProviderRepository();
        // Starts in create mode until a load succeeds.
        editingProvider = null;

        TextViewUtils.applyTypefaceRecursively(view);

        modelList.setItemAnimator(new DefaultItemAnimator());
        modelList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter wraps models itself, so removing or inserting by position and then notifying
        // keeps the list and the rows in step.
        modelAdapter = new ItemAdapter(models);

        ItemSwipeHelper model_swipe_helper = new ItemSwipeHelper();
        // A swipe delete removes the item at the adapter position and marks the form dirty,
        // because model changes never enter the signature.
        model_swipe_helper.setOnDeleteListener(new ItemSwipeHelper.OnDeleteListener() {
            @Override
            public void onDelete(View view, String model, int pos) {
                dirty = true;
                models.remove(pos);
                modelAdapter.notifyItemRemoved(pos);
            }
        });
        modelAdapter.register(String.class, model_swipe_helper);
        modelList.setAdapter(modelAdapter);

        String providerId = null;
        // Without an id the form stays empty and acts as a new provider.
        if (getArguments() != null) {
            providerId = getArguments().getString("id");
        }

        if (providerId != null && !providerId.isEmpty()) {
            loadProvider(providerId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the superclass hook runs.
        KeyboardHelper.hideKeyboard(nameInput);
        super.onPause();
    }

    public final void loadProvider(String providerId) {
        ((autodispose2.SingleSubscribeProxy) io.reactivex.rxjava3.core.Single.fromCallable(() -> {
            ProviderConfig provider = AiPromptUtils.getProviderConfig(providerId);
            return provider == null ? repository.getProvider(providerId) : provider;
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(fo2.a(getViewLifecycleOwner())))
                .subscribe((loaded) -> {
                    ProviderConfig provider = (ProviderConfig) loaded;
                    editingProvider = provider;
                    // Only an existing id switches the title to the edit text.
                    if (provider.getId() != null) {
                        toolbar.setTitle(getString(ResourceIds.editProvider));
                    }
                    nameInput.setText(provider.getName());
                    urlInput.setText(provider.getBaseUrl());
                    String docLink = AiPromptUtils.getApiKeyUrl(urlInput.getText().toString());
                    // The link line shows only when getApiKeyUrl gives a non-empty link for the
                    // loaded URL.
                    docLinkView.setVisibility(docLink != null && !docLink.isEmpty() ? View.VISIBLE : View.GONE);
                    apiKeyInput.setText(provider.getApiKey());
                    // Cleared and refilled in place because the adapter holds this same list.
                    models.clear();
                    models.addAll(provider.getModels());
                    modelAdapter.notifyDataSetChanged();
                    // The fourth part is empty, which matches an empty model field in isUnchanged.
                    // dirty is reset so a freshly loaded form counts as clean.
                    originalSignature = TextCodec.hashOf(provider.getName(), provider.getBaseUrl(), StringUtils.normalize(provider.getApiKey()), "");
                    dirty = false;
                }, (throwable) -> {
                    // Load errors are only logged, and the form keeps whatever it already shows.
                    Logger.log((Throwable) throwable);
                });
    }

    /**
     * Hashes the trimmed text of the four fields, in order, and compares the result to
     * originalSignature. With no original signature, the form counts as unchanged only when that
     * hash comes back empty. A set dirty flag always means changed.
     */
    private boolean isUnchanged() {
        EditText[] views = new EditText[]{
                nameInput, urlInput, apiKeyInput, modelInput
        };
        String[] inputs = new String[views.length];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = views[i].getText().toString().trim();
        }

        String signature = TextCodec.hashOf(inputs[0], inputs[1], inputs[2], inputs[3]);
        return ((this.originalSignature == null && signature.isEmpty())
                || signature.equals(this.originalSignature))
                && !this.dirty;
    }

    private void closeDialog() {
        // Calls the superclass close directly, skipping this class's close override, which would
        // start saveProvider(true) again.
        super.close();
    }

    /**
     * With promptOnChange true a changed form only gets a dialog. With false it is checked and
     * written.
     */
    public final void saveProvider(boolean promptOnChange) {
        // Ignores repeated clicks while a write is pending.
        if (saving) {
            return;
        }

        EditText[] views = new EditText[]{
                nameInput, urlInput, apiKeyInput, modelInput
        };
        String[] inputs = new String[views.length];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = views[i].getText().toString().trim();
        }

        // Nothing changed, so the form closes without writing.
        if (isUnchanged()) {
            closeDialog();
            return;
        }

        // Save re-enters with false, so the same checks and write run. Discard closes without
        // writing.
        if (promptOnChange) {
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.unsavedChanges)
                    .setMessageRes(ResourceIds.unsavedChangesMessage)
                    .setCheckButtonRes(ResourceIds.save, (dialog, which) -> {
                        saveProvider(false);
                    })
                    .setPositiveButtonRes(ResourceIds.discard, v -> {
                        closeDialog();
                    })
                    .show();
            return;
        }

        // Name, URL and key must not be empty. The model field may be empty only if the list
        // already holds a model. The first failing field is shaken and focused; for example an
        // empty URL stops at i = 1.
        for (int i = 0; i < inputs.length; i++) {
            if (i == inputs.length - 1) {
                if (inputs[i].isEmpty() && modelAdapter.getItemCount() == 0) {
                    ViewUtils.shakeView(views[i]);
                    InputFocus.requestFocus(modelInput);
                    return;
                }
            } else {
                if (inputs[i].isEmpty()) {
                    ViewUtils.shakeView(views[i]);
                    InputFocus.requestFocus(views[i]);
                    return;
                }
            }
        }

        saving = true;

        // A create happens when nothing was loaded or the loaded config had no id. The new config
        // becomes editingProvider so the success callback can read its id.
        boolean isCreate = editingProvider == null
                || editingProvider.getId() == null;
        ProviderConfig provider = new ProviderConfig();
        if (isCreate) {
            provider.setId(UUID.randomUUID().toString());
            provider.setCreatedAt(System.currentTimeMillis());
            editingProvider = provider;
        } else {
            // An update keeps the loaded local id and creation time. The id itself goes separately
            // to updateProvider.
            provider.setLocalId(editingProvider.getLocalId());
            provider.setCreatedAt(editingProvider.getCreatedAt());
        }

        provider.setName(inputs[0]);
        String baseUrl = inputs[1];
        if (baseUrl.endsWith("/chat/completions")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - "/chat/completions".length());
        }
        provider.setBaseUrl(baseUrl);
        provider.setApiKey(inputs[2]);
        List<String> models = modelAdapter.getItems();
        String inputModel = modelInput.getText().toString().trim();
        // A model that was typed but not yet added is included, unless it is already listed.
        if (!inputModel.isEmpty() && !models.contains(inputModel)) {
            models.add(inputModel);
        }
        provider.setModels(models);
        provider.setUpdatedAt(System.currentTimeMillis());

        ((autodispose2.SingleSubscribeProxy) io.reactivex.rxjava3.core.Single.fromCallable(() -> {
            // Either call returns a Boolean, which the success callback checks.
            return isCreate ? repository.addProvider(provider)
                    : repository.updateProvider(editingProvider.getId(), provider);
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(fo2.a(getViewLifecycleOwner())))
                .subscribe((ok) -> {
                    if ((Boolean) ok) {
                        Bundle result = new Bundle();
                        result.putString("id", editingProvider.getId());
                        // The id of the created or edited provider is passed on under "result",
                        // then the form closes.
                        getParentFragmentManager().setFragmentResult("result", result);
                        closeDialog();
                    } else if (isCreate) {
                        // A failed create clears editingProvider, so the next try creates again
                        // with a fresh UUID.
                        editingProvider = null;
                    }

                    // Cleared on every outcome so another save can run.
                    saving = false;
                }, (throwable) -> {
                    Logger.log((Throwable) throwable);
                    saving = false;
                });
    }

    /**
     * Empty text is ignored. The field is cleared even for a duplicate, which is dropped without
     * marking the form dirty. A new model goes at the end, and only that one insertion is
     * notified.
     */
    public final void addModel() {
        String newModel = modelInput.getText().toString().trim();
        if (!newModel.isEmpty()) {
            modelInput.setText("");

            if (!this.models.contains(newModel)) {
                dirty = true;

                int position = this.models.size();
                this.models.add(position, newModel);
                modelAdapter.notifyItemInserted(position);
            }
        }
    }

    public final void openUrl() {
        // The link is derived from the current URL text; a null or empty result does nothing.
        String docLink = AiPromptUtils.getApiKeyUrl(urlInput.getText().toString());
        if (docLink != null && !docLink.isEmpty()) {
            IntentUtils.openUrl(requireContext(), docLink);
        }
    }

    public final void showTestResult(TestResult result) {
        // A result can arrive after the fragment is gone, so a destroyed fragment shows no dialog.
        if (FragmentUtils.isDestroyed(this)) {
            return;
        }

        if (result.hasError()) {
            // Failures show the text from getErrorMessage. A success shows a fixed message.
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.testFailed)
                    .setMessage(AiPromptUtils.getErrorMessage(requireContext(), result))
                    .setCheckButtonRes(android.R.string.ok, null)
                    .show();
            return;
        }

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.test)
                .setMessageRes(ResourceIds.testSucceeded)
                .setCheckButtonRes(android.R.string.ok, null)
                .show();
    }

    /**
     * Checks name, URL and key and stops at the first empty one. At least one model must already
     * be listed; a typed model that was not added does not count. The test config gets a random id
     * and the raw URL, without the endpoint trimming that saveProvider does.
     */
    public final void runTestChat() {
        EditText[] views = new EditText[]{
                nameInput, urlInput, apiKeyInput
        };
        String[] inputs = new String[views.length];
        for (int i = 0; i < inputs.length; i++) {
            String value = views[i].getText().toString().trim();
            if (value.isEmpty()) {
                ViewUtils.shakeView(views[i]);
                InputFocus.requestFocus(views[i]);
                return;
            }
            inputs[i] = value;
        }

        if (modelAdapter.getItemCount() == 0) {
            InputFocus.requestFocus(modelInput);
            return;
        }

        ProviderConfig provider = new ProviderConfig();
        provider.setId(UUID.randomUUID().toString());
        provider.setName(inputs[0]);
        provider.setBaseUrl(inputs[1]);
        provider.setApiKey(inputs[2]);
        provider.setModels(models);
        provider.setCreatedAt(System.currentTimeMillis());
        provider.setUpdatedAt(System.currentTimeMillis());

        // The first listed model is the one tested.
        String model = models.isEmpty() ? null : models.get(0);
        InputFocus.showToast(requireContext(), ResourceIds.testing, Drawables.testIcon);

        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        messages.add(ChatMessage.userMessage("Say 'test'"));

        // Pre-increment gives each test a new number, so a newer test makes older callbacks drop
        // their results.
        int currentRequest = ++requestSeq;
        repository.testChat(messages, provider, model,
                new TestChatCallback(this, currentRequest));
    }
}
