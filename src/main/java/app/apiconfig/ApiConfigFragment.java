/*
 * Shows a form for adding or editing one chat provider config: name, base URL, API key and a list
 * of model names. createContentView builds the views in code. onViewCreated wires the model list
 * to the shared models list and loads an existing config when an id argument is given, and
 * loadConfig then fills the form and records a signature of the loaded values. Leaving the screen
 * goes through saveConfig, which compares the form against that signature and the modelsChanged
 * flag to decide whether to close, ask, or validate and store. The Test menu item builds a
 * throwaway config and streams one chat request through the repository, with requestCounter and
 * TestCallback making sure only the latest test's result is shown.
 */
package app.apiconfig;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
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

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.fragment.BaseListFragment;

import mark.via.common.widget.EditScrollView;

import app.chat.AssistantUtils;
import app.chat.ChatMessage;
import app.chat.ChatSessionInfo;
import app.chat.ChatStreamResponse;
import app.chat.CopilotStore;

import app.ui6.ViewDebouncedClickListener;

import io.reactivex.rxjava3.core.Single;

import app.lifecycle.LifecycleProvider;

import com.drakeet.multitype.MultiTypeAdapter;

import logging.Logger;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.util.BuildConfig;
import app.util.CodecUtils;
import app.util.ToolbarTitle;
import app.util.ClearHelper;
import app.util.ViewStyles;

import app.di.AppAccessor;
import app.skin.SkinDrawables;

import app.ui.choice.DialogBuilder;

import app.feed.LinkBinder;

import builder.ViewBuilder;

public class ApiConfigFragment extends BaseListFragment {

    /**
     * Form inputs, all assigned in createContentView; the name, URL and add-model fields are the
     * inner EditTexts of EditScrollView wrappers, while apiKeyInput is a plain EditText.
     */
    public EditText nameInput;
    public EditText urlInput;
    public EditText apiKeyInput;
    public EditText addModelInput;
    public MultiTypeAdapter modelAdapter;
    /**
     * Config being edited, or null while adding. saveConfig sets it to the new object before
     * storing so the success handler can read its id, and clears it again if storing a new config
     * fails.
     */
    public ChatSessionInfo currentConfig;
    /**
     * Set while a save is in flight so repeated Save taps or back presses return early; cleared on
     * success, on failure and on error.
     */
    public boolean saving = false;
    /**
     * Backing list handed to the adapter in onViewCreated. Each add or remove here is followed by an adapter
     * call with the same position.
     */
    public final List models = new ArrayList();
    /**
     * Set by any add or remove in the model list, and isUnchanged treats true as an unsaved change
     * even when the text fields match; only loadConfig resets it.
     */
    public boolean modelsChanged = false;
    /**
     * Signature of the last loaded name, URL, key and an empty add-model field; stays null until
     * loadConfig runs, so in add mode isUnchanged depends on the computed signature alone.
     */
    public String savedSignature;
    /**
     * Kept from onHeaderActionCreated so loadConfig can switch the title to the edit title.
     */
    public TitleBar toolbar;
    /**
     * Id of the latest test request; addNewConfig increments it and TestCallback drops any result
     * whose id no longer matches.
     */
    public int requestCounter;
    /**
     * Assigned in onViewCreated and used for loading, saving, test streaming and stream
     * cancellation.
     */
    public CopilotStore repository;
    /**
     * Hidden when built; only loadConfig shows it, and only when AssistantUtils returns a key URL
     * for the loaded base URL.
     */
    public TextView helpLinkView;
    public RecyclerView modelList;

    /**
     * Returns null for a null or empty id, so the screen opens in add mode. onViewCreated loads a config only
     * when a non-empty "id" is present.
     */
    public static Bundle createArguments(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        return bundle;
    }

    /**
     * Appends the trimmed name at the end of models and notifies the adapter at that same index;
     * with models [a, b], typing " c " inserts "c" at position 2. Empty input does nothing, and a
     * duplicate name clears the field without adding anything or marking the list changed.
     */
    public final void addModel() {
        String trim = addModelInput.getText().toString().trim();
        if (trim.isEmpty()) {
            return;
        }
        addModelInput.setText("");
        if (!models.contains(trim)) {
            modelsChanged = true;
            int iItemCount = models.size();
            models.add(iItemCount, trim);
            modelAdapter.notifyItemInserted(iItemCount);
        }
    }

    /**
     * Returns true only when the form matches the last loaded state and no model was added or
     * removed.
     */
    @Override
    public boolean canHandleBack() {
        return isUnchanged();
    }

    /**
     * Calls the base goBack directly, bypassing the override below, which would route back through
     * saveConfig and could prompt again.
     */
    private void closeWithoutConfirm() {
        super.goBack();
    }

    /**
     * Every back navigation goes through saveConfig with confirmation, so edits trigger a
     * save-or-discard dialog while an unchanged form closes straight away.
     */
    @Override
    public void goBack() {
        saveConfig(true);
    }

    /**
     * Resolves the key page from the URL text as currently typed, and does nothing when
     * AssistantUtils has no URL for it.
     */
    public final void openHelpUrl() {
        String apiKeyUrl = AssistantUtils.getApiKeyUrl(urlInput.getText().toString());
        if (apiKeyUrl == null || apiKeyUrl.isEmpty()) {
            return;
        }
        ClearHelper.openLink(requireContext(), apiKeyUrl);
    }

    /**
     * Hashes the four trimmed inputs in the order loadConfig used for savedSignature; since the
     * saved signature used an empty string for the add-model field, any text left there counts as
     * a change. Model list edits are tracked separately through modelsChanged.
     */
    private boolean isUnchanged() {
        String[] values = {nameInput.getText().toString().trim(), urlInput.getText().toString().trim(), apiKeyInput.getText().toString().trim(), addModelInput.getText().toString().trim()};
        String signature = CodecUtils.hashKey(values[0], values[1], values[2], values[3]);
        return ((savedSignature == null && signature.isEmpty()) || signature.equals(savedSignature)) && !modelsChanged;
    }

    /**
     * Looks the id up through AssistantUtils first and falls back to the repository on an IO
     * thread, then fills the form on the main thread in a subscription scoped to the view
     * lifecycle owner. If both lookups return null, Single.fromCallable signals a
     * NullPointerException, which is only logged and leaves the form empty.
     */
    public final void loadConfig(String id) {
        Single.fromCallable(() -> {
            ChatSessionInfo chatSessionInfo = AssistantUtils.getProviderConfig(id);
            if (chatSessionInfo == null) {
                return repository.getProvider(id);
            }
            return chatSessionInfo;
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(getViewLifecycleOwner())).subscribe(chatSessionInfo -> {
            currentConfig = chatSessionInfo;
            // A config with a null id keeps the add title, and saveConfig also treats it as new.
            if (chatSessionInfo.getId() != null) {
                toolbar.setTitle(getString(ResourceIds.editTitle));
            }
            nameInput.setText(chatSessionInfo.getName());
            // The base URL is kept in the title field and the API key in the description, matching
            // how saveConfig writes them.
            urlInput.setText(chatSessionInfo.getTitle());
            String apiKeyUrl = AssistantUtils.getApiKeyUrl(urlInput.getText().toString());
            // 8 and 0 are View.GONE and View.VISIBLE.
            helpLinkView.setVisibility((apiKeyUrl == null || apiKeyUrl.isEmpty()) ? 8 : 0);
            apiKeyInput.setText(chatSessionInfo.getDescription());
            // Replaces the contents in place rather than assigning a new list, because the adapter
            // holds this same list object.
            models.clear();
            models.addAll(chatSessionInfo.getModels());
            modelAdapter.notifyDataSetChanged();
            // The fourth part is empty because a freshly loaded form has nothing in the add-model
            // input, which keeps this in step with isUnchanged.
            savedSignature = CodecUtils.hashKey(chatSessionInfo.getName(), chatSessionInfo.getTitle(), StringUtils.defaultEmptyString(chatSessionInfo.getDescription()), "");
            // The loaded state becomes the new baseline, so earlier model edits no longer count as
            // changes.
            modelsChanged = false;
        }, Logger::error);
    }

    /**
     * With confirm true a changed form gets a save-or-discard dialog; with false it is validated
     * and stored at once. The saving flag lets only one save run at a time.
     */
    public final void saveConfig(boolean confirm) {
        if (saving) {
            return;
        }
        // Trimmed values in input order: name, URL, key, pending model; the validation loop below
        // indexes both arrays the same way.
        String[] values = {nameInput.getText().toString().trim(), urlInput.getText().toString().trim(), apiKeyInput.getText().toString().trim(), addModelInput.getText().toString().trim()};
        if (isUnchanged()) {
            closeWithoutConfirm();
            return;
        }
        // Choosing Save in the dialog re-enters with confirm false, while Discard closes without
        // storing.
        if (confirm) {
            DialogBuilder.create(requireContext()).setTitleRes(ResourceIds.unsavedChangesTitle).setMessageRes(ResourceIds.unsavedChangesMessage).setNegativeButtonRes(ResourceIds.saveChanges, (dialogInterface, i) -> saveConfig(false)).setPositiveButtonRes(ResourceIds.discardChanges, view -> closeWithoutConfirm()).show();
            return;
        }
        EditText[] inputs = {nameInput, urlInput, apiKeyInput, addModelInput};
        // Stops at the first invalid field, shaking it and passing it to UiUtils.copyEditText;
        // name, URL and key must all be non-empty.
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                // The model input may stay empty when models were already added
                if (values[i].isEmpty() && modelAdapter.getItemCount() == 0) {
                    ViewUtils.shakeHorizontally(inputs[i]);
                    UiUtils.copyEditText(addModelInput);
                    return;
                }
            } else if (values[i].isEmpty()) {
                ViewUtils.shakeHorizontally(inputs[i]);
                UiUtils.copyEditText(inputs[i]);
                return;
            }
        }
        saving = true;
        // A config loaded with a null id is also treated as new and gets a fresh UUID.
        boolean isNew = currentConfig == null || currentConfig.getId() == null;
        ChatSessionInfo chatSessionInfo = new ChatSessionInfo();
        if (isNew) {
            chatSessionInfo.setId(UUID.randomUUID().toString());
            chatSessionInfo.setCreatedAt(System.currentTimeMillis());
            // Assigned before the background save so the success handler can put the new id into
            // the result bundle.
            currentConfig = chatSessionInfo;
        } else {
            // The copy for an existing config keeps its count and creation time but gets no id of
            // its own; the id is passed separately to saveProvider.
            chatSessionInfo.setCount(currentConfig.getCount());
            chatSessionInfo.setCreatedAt(currentConfig.getCreatedAt());
        }
        chatSessionInfo.setName(values[0]);
        String url = values[1];
        // Keep only the base URL, without the completions endpoint
        chatSessionInfo.setTitle(url.endsWith("/chat/completions") ? url.substring(0, url.length() - 17) : url);
        chatSessionInfo.setDescription(values[2]);
        // Copies the adapter's items so that adding the pending model below leaves the displayed
        // list untouched.
        List modelNames = new ArrayList(modelAdapter.getItems());
        String pendingModel = addModelInput.getText().toString().trim();
        // Text still in the add-model input is saved as a model too, unless already listed; this
        // is why validation accepts an empty list when that field has text.
        if (!pendingModel.isEmpty() && !modelNames.contains(pendingModel)) {
            modelNames.add(pendingModel);
        }
        chatSessionInfo.setModels(modelNames);
        // Set to the current time on every save, new or existing.
        chatSessionInfo.setExpiresAt(System.currentTimeMillis());
        Single.fromCallable(() -> {
            // New configs go to updateProvider and existing ones to saveProvider with their
            // current id; either call runs on an IO thread and its boolean decides success.
            if (isNew) {
                return repository.updateProvider(chatSessionInfo);
            }
            return repository.saveProvider(currentConfig.getId(), chatSessionInfo);
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(getViewLifecycleOwner())).subscribe(bool -> {
            // On success the id is published under fragment result key "result" with bundle key
            // "id" before the screen closes.
            if (bool) {
                Bundle bundle = new Bundle();
                bundle.putString("id", currentConfig.getId());
                getParentFragmentManager().setFragmentResult("result", bundle);
                closeWithoutConfirm();
            } else if (isNew) {
                currentConfig = null;
            }
            saving = false;
        }, error -> {
            Logger.error(error);
            saving = false;
        });
    }

    /**
     * Returns early when FragmentUtils reports the fragment unavailable, since both dialogs need
     * requireContext. A pending response is shown as a failure with AssistantUtils' error text,
     * and any other response as success.
     */
    public final void showTestResult(ChatStreamResponse chatStreamResponse) {
        if (FragmentUtils.isUnavailable(this)) {
            return;
        }
        if (chatStreamResponse.isPending()) {
            DialogBuilder.create(requireContext()).setTitleRes(ResourceIds.testFailed).setMessageText(AssistantUtils.getErrorMessage(requireContext(), chatStreamResponse)).setNegativeButtonRes(android.R.string.ok, null).show();
        } else {
            DialogBuilder.create(requireContext()).setTitleRes(ResourceIds.test).setMessageRes(ResourceIds.testSucceeded).setNegativeButtonRes(android.R.string.ok, null).show();
        }
    }

    /**
     * Runs a connection test with the form values without storing them. Name, URL and key must be
     * non-empty, with the first empty one shaken, and at least one model must be listed; unlike
     * saveConfig, text still in the add-model input is not included.
     */
    public final void addNewConfig() {
        String[] values = new String[3];
        EditText[] inputs = {nameInput, urlInput, apiKeyInput};
        for (int i = 0; i < 3; i++) {
            String value = inputs[i].getText().toString().trim();
            if (value.isEmpty()) {
                ViewUtils.shakeHorizontally(inputs[i]);
                UiUtils.copyEditText(inputs[i]);
                return;
            }
            values[i] = value;
        }
        if (modelAdapter.getItemCount() == 0) {
            UiUtils.copyEditText(addModelInput);
            return;
        }
        ChatSessionInfo chatSessionInfo = new ChatSessionInfo();
        chatSessionInfo.setId(UUID.randomUUID().toString());
        chatSessionInfo.setName(values[0]);
        // The URL is used as typed, without the /chat/completions stripping that saveConfig
        // applies.
        chatSessionInfo.setTitle(values[1]);
        chatSessionInfo.setDescription(values[2]);
        // Passes the live models list itself, not a copy.
        chatSessionInfo.setModels(models);
        chatSessionInfo.setCreatedAt(System.currentTimeMillis());
        chatSessionInfo.setExpiresAt(System.currentTimeMillis());
        // The test request uses the first listed model.
        String modelId = models.isEmpty() ? null : (String) models.get(0);
        UiUtils.showMessageRes(requireContext(), ResourceIds.testing);
        ArrayList messages = new ArrayList();
        messages.add(ChatMessage.userMessage("Say 'test'"));
        // Each test gets the next id: tapping Test twice issues ids 1 and 2, and the callback for
        // 1 then discards its result.
        int requestId = requestCounter + 1;
        requestCounter = requestId;
        repository.streamChat(messages, chatSessionInfo, modelId, new TestCallback(this, requestId));
    }

    @Override
    public void onPause() {
        BuildConfig.hideKeyboard(nameInput);
        super.onPause();
    }

    /**
     * modelList is only assigned in createContentView, so that must have run before this.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        repository = AppAccessor.getAppState();
        // Starts in add mode; only a successful loadConfig sets an existing config.
        currentConfig = null;
        TextViewUtils.applyFontToViews(view);
        modelList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        modelList.setLayoutManager(linearLayoutManager);
        // The adapter is built over the models field itself, so every change to models must be
        // followed by a matching notify call.
        modelAdapter = new MultiTypeAdapter(models);
        LinkBinder linkBinder = new LinkBinder();
        // Tapping a model entry removes it at the tapped position and marks the list changed.
        linkBinder.setListener(new LinkBinder.LinkClickListener() {
            @Override
            public void onLinkClick(View view2, String link, int position) {
                modelsChanged = true;
                models.remove(position);
                modelAdapter.notifyItemRemoved(position);
            }
        });
        modelAdapter.register(String.class, linkBinder);
        modelList.setAdapter(modelAdapter);
        // Without an id argument the form stays empty and the toolbar keeps the add title.
        String string = getArguments() != null ? getArguments().getString("id") : null;
        if (string != null && !string.isEmpty()) {
            loadConfig(string);
        }
    }

    /**
     * Builds, top to bottom: name, base URL, API key, the hidden key link, a model section title,
     * a row holding the model input and add button, and the model list. Theme-dependent colours
     * and the password toggle are applied afterwards through setPendingAction rather than while
     * building.
     */
    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        LinearLayout linearLayout = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).marginTop(ViewUtils.dpToPx(requireContext(), 12.0f)).apply(view -> {
            ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
        }).build();
        EditScrollView editScrollView = (EditScrollView) new ViewBuilder(new EditScrollView(requireContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).marginBottom(ViewUtils.dpToPx(requireContext(), 10.0f)).paddingHorizontal(ViewUtils.dpToPx(requireContext(), 16.0f)).paddingVertical(ViewUtils.dpToPx(requireContext(), 12.0f)).background(DrawableRes.inputBackground).apply(view2 -> {
            EditScrollView editScrollView2 = (EditScrollView) view2;
            EditText editText = editScrollView2.getEditText();
            TextViewUtils.disableLineHeightPadding(editText);
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setHint(ResourceIds.nameHint);
            editText.setGravity(Gravity.CENTER_VERTICAL);
            TextViewUtils.setTextSizePx(editText, ThemeDrawables.getTitleSize(requireContext()));
        }).build();
        nameInput = editScrollView.getEditText();
        EditScrollView editScrollView2 = (EditScrollView) new ViewBuilder(new EditScrollView(requireContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).marginBottom(ViewUtils.dpToPx(requireContext(), 10.0f)).paddingHorizontal(ViewUtils.dpToPx(requireContext(), 16.0f)).paddingVertical(ViewUtils.dpToPx(requireContext(), 12.0f)).background(DrawableRes.inputBackground).apply(view3 -> {
            EditScrollView editScrollView3 = (EditScrollView) view3;
            EditText editText = editScrollView3.getEditText();
            TextViewUtils.disableLineHeightPadding(editText);
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            editText.setHint(ResourceIds.apiUrlHint);
            editText.setGravity(Gravity.CENTER_VERTICAL);
            TextViewUtils.setTextSizePx(editText, ThemeDrawables.getTitleSize(requireContext()));
        }).build();
        urlInput = editScrollView2.getEditText();
        // Unlike the other inputs this is a plain EditText, limited to a single line.
        apiKeyInput = (EditText) new ViewBuilder(new EditText(requireContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).marginBottom(ViewUtils.dpToPx(requireContext(), 10.0f)).paddingHorizontal(ViewUtils.dpToPx(requireContext(), 16.0f)).paddingVertical(ViewUtils.dpToPx(requireContext(), 12.0f)).background(DrawableRes.inputBackground).apply(view4 -> {
            EditText editText2 = (EditText) view4;
            TextViewUtils.disableLineHeightPadding(editText2);
            editText2.setLines(1);
            editText2.setMinLines(1);
            editText2.setMaxLines(1);
            editText2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // The key is masked.
            editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // setAutofillHints exists only from API 26 (O), hence the version check.
                editText2.setAutofillHints("password");
            }
            editText2.setHint(ResourceIds.apiKeyHint);
            editText2.setGravity(Gravity.CENTER_VERTICAL);
            TextViewUtils.setTextSizePx(editText2, ThemeDrawables.getTitleSize(requireContext()));
        }).build();
        helpLinkView = (TextView) new ViewBuilder(new TextView(requireContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).paddingHorizontal(ViewUtils.dpToPx(requireContext(), 16.0f)).paddingVertical(ViewUtils.dpToPx(requireContext(), 12.0f)).apply(view5 -> {
            TextView textView2 = (TextView) view5;
            textView2.setVisibility(View.GONE);
            SpannableString spannableString = new SpannableString(getString(ResourceIds.apiKeyLink));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            textView2.setText(spannableString);
            TextViewUtils.setTextSizePx(textView2, ThemeDrawables.getSmallSize(requireContext()));
            textView2.setOnClickListener(new HelpLinkClickListener(this));
        }).build();
        // Section title above the model row; it reuses the model hint string as its text.
        TextView textView2 = (TextView) new ViewBuilder(new TextView(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).marginStart(ViewUtils.dpToPx(requireContext(), 16.0f)).marginTop(ViewUtils.dpToPx(requireContext(), 12.0f)).marginEnd(ViewUtils.dpToPx(requireContext(), 4.0f)).apply(new ViewBuilder.ViewInitializer() {
            @Override
            public void initialize(Object obj) {
                style((TextView) obj);
            }

            public void style(TextView textView3) {
                textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(requireContext(), DimenRes.sectionTitleSize));
                textView3.setTypeface(Typeface.DEFAULT_BOLD);
                ViewStyles.setRtlTextDirection(textView3);
                textView3.setText(ResourceIds.modelHint);
            }
        }).build();
        LinearLayout linearLayout2 = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).apply(view6 -> {
            ((LinearLayout) view6).setOrientation(LinearLayout.HORIZONTAL);
        }).paddingVertical(ViewUtils.dpToPx(requireContext(), 6.0f)).build();
        // Zero width with weight 1 lets the input fill the row beside the fixed 48dp add button.
        EditScrollView editScrollView3 = (EditScrollView) new ViewBuilder(new EditScrollView(requireContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)).marginBottom(ViewUtils.dpToPx(requireContext(), 10.0f)).textSize(TypedValue.COMPLEX_UNIT_DIP, 16).background(DrawableRes.inputBackground).weight(1.0f).apply(view7 -> {
            EditScrollView editScrollView4 = (EditScrollView) view7;
            EditText editText2 = editScrollView4.getEditText();
            TextViewUtils.disableLineHeightPadding(editText2);
            editText2.setImeOptions(EditorInfo.IME_ACTION_GO);
            editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText2.setHint(ResourceIds.modelHint);
            editText2.setGravity(Gravity.CENTER_VERTICAL);
            TextViewUtils.setTextSizePx(editText2, ThemeDrawables.getTitleSize(requireContext()));
            // Enter adds the typed model on key release and consumes both key events
            editText2.setOnKeyListener((view8, keyCode, keyEvent) -> {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        addModel();
                    }
                    return true;
                }
                return false;
            });
        }).build();
        ImageView imageView = (ImageView) new ViewBuilder(new ImageView(requireContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).width(TypedValue.COMPLEX_UNIT_DIP, 48).height(TypedValue.COMPLEX_UNIT_DIP, 40).padding(TypedValue.COMPLEX_UNIT_DIP, 13).margin(TypedValue.COMPLEX_UNIT_DIP, 6).gravity(Gravity.CENTER_VERTICAL).contentDescription(ResourceIds.addModel).background(DrawableRes.iconButtonBackground).apply(view8 -> {
            ImageView imageView2 = (ImageView) view8;
            imageView2.setImageDrawable(SkinDrawables.getDrawable(imageView2.getContext(), DrawableRes.addIcon, ResourceIds.addModelIcon));
            imageView2.setOnClickListener(new AddModelClickListener(this));
        }).build();
        modelList = (RecyclerView) new ViewBuilder(new RecyclerView(requireContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).apply(view9 -> {
            ViewStyles.disableOverScrollGlow((RecyclerView) view9);
        }).build();
        // Assigned only after all views are built; the Enter key listener and the add button reach
        // it through addModel at click time.
        addModelInput = editScrollView3.getEditText();
        linearLayout.addView(editScrollView);
        linearLayout.addView(editScrollView2);
        linearLayout.addView(apiKeyInput);
        linearLayout.addView(helpLinkView);
        linearLayout2.addView(editScrollView3);
        linearLayout2.addView(imageView);
        linearLayout.addView(textView2);
        linearLayout.addView(linearLayout2);
        linearLayout.addView(modelList);
        // The deferred action styles all four inputs, adds a show-password toggle to the key
        // field, tints the add icon and refreshes the list's view pool.
        setPendingAction(() -> {
            ViewStyles.applyEditTextStyle(nameInput);
            ViewStyles.applyEditTextStyle(urlInput);
            ViewStyles.applyEditTextStyle(apiKeyInput);
            ViewStyles.applyEditTextStyle(addModelInput);
            ViewUtils.addPasswordToggle(apiKeyInput);
            helpLinkView.setTextColor(ThemeDrawables.getHintTextColor(requireContext()));
            textView2.setTextColor(ThemeDrawables.getSurfaceColor(requireContext()));
            ViewStyles.applyIconTint(imageView);
            ViewStyles.refreshRecyclerViewPool(modelList);
        });
        return linearLayout;
    }

    /**
     * Sets the add title, which loadConfig may later replace, and adds Test and Save items; Save
     * calls saveConfig without confirmation, so a changed form is validated and stored
     * immediately.
     */
    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.addTitle);
        titleBar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(), 0, null, getString(ResourceIds.test)), new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                addNewConfig();
            }
        });
        titleBar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(), 0, null, getString(ResourceIds.save)), new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                saveConfig(false);
            }
        });
        toolbar = titleBar;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
