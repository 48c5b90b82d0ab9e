/*
 * Edits one prompt suggestion: a name, a template body, and a list of template variables whose
 * keys are copied to the clipboard when tapped. onCreateContentView builds the inputs and the
 * list. onViewCreated wires the adapter, then either starts a blank draft from the "type" argument
 * or loads the stored one by its "id" on a background thread. save validates the fields, fills the
 * draft and inserts or updates it in the repository. Every close passes through save(true), so
 * changed fields bring up a save-or-discard prompt, and a finished write reports the draft id to
 * the parent as the "sug_result" fragment result.
 */
package unnamed;

import app.resources.ids.ResourceIds;
import app.resources.ids.DrawableIds;
import com.drakeet.multitype.MultiTypeAdapter;

import builder.ViewBuilder;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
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

public class SuggestionEditFragment extends BaseFormFragment {
    /**
     * Signature of the stored name and content, set only after an existing suggestion loads. It
     * stays null for a new one, which is how isUnchanged tells the two cases apart.
     */
    public String originalSignature;
    /**
     * The suggestion being edited. Its id is null until a first insert succeeds, and save uses
     * that null to choose insert over update.
     */
    public CopilotSuggestion draft;
    public EditText nameInput, contentInput;
    public SuggestionRepository repository;
    public RecyclerView listView;
    public MultiTypeAdapter adapter;
    public TitleBar toolbar;

    /**
     * Builds the signature from the fields cleaned the same way save cleans them. For a new
     * suggestion the screen counts as unchanged only when that signature is empty; otherwise it
     * must equal the loaded signature.
     */
    private boolean isUnchanged() {
        final var signature = TextCodec.hashOf(StringUtils.sanitize(nameInput.getText().toString()).trim(),
                UserAgents.normalizeUserAgent(contentInput.getText().toString()));
        return originalSignature == null && signature.isEmpty()
                || signature.equals(originalSignature);
    }

    /**
     * Closes through the base class directly. Calling the overridden close here would re-enter
     * save(true) and prompt again.
     */
    private void closeScreen() {
        super.close();
    }

    /**
     * Arguments for a new suggestion. onViewCreated treats type 1 as the web-page kind and any
     * other value as the input kind.
     */
    public static Bundle createTypeArgs(int type) {
        final var args = new Bundle();
        args.putInt("type", type);
        return args;
    }

    public static Bundle createIdArgs(String id) {
        // A null or empty id yields no arguments at all, so the screen opens as a new type 1
        // suggestion. For example, createIdArgs("") gives null, getArguments() is then null, and
        // the type falls back to 1.
        if (TextUtils.isEmpty(id)) return null;
        final var args = new Bundle();
        args.putString("id", id);
        return args;
    }

    /**
     * check selects whether unsaved edits first get a save-or-discard prompt. The toolbar save
     * item and the dialog's save choice both pass false to skip it.
     */
    private void save(boolean check) {
        final var name = StringUtils.sanitize(nameInput.getText().toString()).trim();
        final var content = UserAgents.normalizeUserAgent(contentInput.getText().toString());
        // Nothing differs from the loaded or blank state, so the screen closes without writing.
        if (isUnchanged()) {
            closeScreen();
            return;
        }

        if (check) {
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.unsavedChangesTitle)
                    .setMessageRes(ResourceIds.unsavedChangesMessage)
                    .setCheckButtonRes(ResourceIds.saveChanges,
                            (view, isChecked) -> save(false))
                    .setPositiveButtonRes(ResourceIds.discardChanges,
                            view -> closeScreen()).show();
            return;
        }

        // The name is checked before the content, so when both are empty only the name field
        // shakes and takes focus.
        if (name.isEmpty()) {
            ViewUtils.shakeView(nameInput);
            MessageUtils.focusInput(nameInput);
            return;
        }

        if (content.isEmpty()) {
            ViewUtils.shakeView(contentInput);
            MessageUtils.focusInput(contentInput);
            return;
        }

        draft.setName(name);
        draft.setContent(content);
        // Variables are re-extracted from the final content on every save, and the flags are
        // derived from that list, so both follow the current text rather than earlier values.
        draft.setRequired(AiPromptUtils.extractVariables(content, draft.getType()));
        draft.setFlags(AiPromptUtils.webpageVariableMode(draft.getRequired()));

        AsyncRunner.fromCallable(() -> {
            // A null id marks a draft that was never stored. It gets matching created and updated
            // times and a fresh random id before the insert.
            if (draft.getId() == null) {
                final long now = System.currentTimeMillis();
                draft.setUpdatedAt(now);
                draft.setCreatedAt(now);
                draft.setId(UUID.randomUUID().toString());
                try {
                    if (repository.insert(draft)) {
                        return true;
                    }
                } catch (Exception e) {
                    draft.setId(null);
                    throw e;
                }
                // Clearing the id after a failed insert keeps the draft new, so the next save
                // tries an insert again instead of updating a row that does not exist.
                draft.setId(null);
                return false;
            } else {
                draft.setUpdatedAt(System.currentTimeMillis());
                return repository.update(draft.getId(), draft);
            }
        }).subscribeOn(AppSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleFlowAdapters
                        .fromLifecycleOwner(getViewLifecycleOwner()))
                .combine(result -> {
                    // A write that reports failure keeps the screen open with the user's text.
                    if (!result) {
                        return;
                    }
                    // Runs on the main thread after the write. The parent reads the draft id from
                    // this bundle under the same key as the result request.
                    final var bundle = new Bundle();
                    bundle.putString("sug_result", draft.getId());
                    getParentFragmentManager().setFragmentResult("sug_result", bundle);
                    closeScreen();
                }, throwable -> {
                    // On an error the screen stays open with the user's text, so the save can be
                    // tried again.
                    Logger.report(throwable);
                });
    }

    @Override
    public void onPause() {
        // Hides the keyboard while the view is still attached, before the base pause runs.
        BuildConfig.hideKeyboard(contentInput);
        super.onPause();
    }

    @Override
    public void close() {
        // Routes every close request through the unsaved-changes check.
        save(true);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Layout sizes -1 and -2 here and below are MATCH_PARENT and WRAP_CONTENT.
        final var content = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(-1, -1))
                .setPaddingTop(ViewUtils.dpToPx(requireContext(), 12.0f))
                .applyTo(layout ->
                        ((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL))
                .getView();

        final EditTextField nameTIL = (EditTextField) new ViewBuilder(new EditTextField(requireContext()),
                new LinearLayout.LayoutParams(-1, -2))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12.0f))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 8.0f))
                .setHorizontalMargin(ViewUtils.dpToPx(requireContext(), 16.0f))
                .setBackgroundDrawable(ResourceUtils.getDrawable(requireContext(), DrawableIds.inputBackground))
                .applyTo(viewField -> {
                    final var view = ((EditTextField) viewField).getEditText();
                    view.setInputType(InputType.TYPE_CLASS_TEXT);
                    view.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getIconSize(requireContext()));
                    view.setHint(ResourceIds.nameHint);
                }).getView();
        nameInput = nameTIL.getEditText();

        // The content field is a fixed seven-line box (lines, min and max all set to 7). It is
        // multi-line without suggestions, top-aligned, and wraps instead of scrolling sideways.
        contentInput = (EditText) new ViewBuilder(new EditText(requireContext()), new LinearLayout.LayoutParams(-1, -2))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 8.0f))
                .setHorizontalMargin(ViewUtils.dpToPx(requireContext(), 16.0f))
                .setBackgroundDrawable(ResourceUtils.getDrawable(requireContext(), DrawableIds.inputBackground))
                .applyTo(editText -> {
                    final var view = (EditText) editText;
                    TextViewUtils.disableLocalePreferredLineHeight(view);
                    view.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    view.setLines(7);
                    view.setMaxLines(7);
                    view.setMinLines(7);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getIconSize(requireContext()));
                    view.setHint(ResourceIds.contentHint);
                    view.setHorizontallyScrolling(false);
                    view.setGravity(Gravity.TOP);
                    ViewStyles.setTextDirection(view, false);
                }).getView();

        listView = (RecyclerView) new ViewBuilder(new RecyclerView(requireContext()),
                new LinearLayout.LayoutParams(-1, -2))
                .setTopMarginDp(1, 18)
                .applyTo(recyclerView -> ViewStyles.disableOverscroll((RecyclerView) recyclerView))
                .getView();

        content.addView(nameTIL);
        content.addView(contentInput);
        content.addView(listView);

        // Re-applied when the styling changes, so both inputs and the variable list pick up the
        // current look.
        setPendingAction(() -> {
            ViewStyles.styleEditText(nameInput);
            ViewStyles.styleEditText(contentInput);
            ViewStyles.refreshAdapter(listView);
        });

        return content;
    }

    @Override
    public void onSetupToolbar(TitleBar toolbar) {
        super.onSetupToolbar(toolbar);
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds.newSuggestionTitle);

        // This save skips the unsaved-changes prompt and goes straight to validation.
        toolbar.addMenuItem(new TitleBar.MenuItem2(1, 1, null, getString(ResourceIds.save)),
                item -> save(false));
        // Kept so the load callback in onViewCreated can switch the title to the edit title.
        this.toolbar = toolbar;
    }

    @Override
    public boolean canClose() {
        // Closing without a prompt is allowed only when nothing has changed.
        return isUnchanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        repository = AppServices.getDownloadManager();
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Starts empty; populateItems fills it once the draft type is known.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        final ClickableAdapter delegate = new InfoItemDelegate();
        // Tapping a variable row copies its key, such as {{time}}, so it can be pasted into the
        // content.
        delegate.setOnItemClickListener((view1, position, item) -> {
            final String variable = ((VariableItem) item).getKey();
            MessageUtils.copyText(requireContext(), variable, ResourceIds.textCopied);
        });

        adapter.register(VariableItem.class, delegate);
        // MessageException items serve as the header row, drawn by HeaderBinder.
        adapter.register(MessageException.class, new HeaderBinder());
        listView.setAdapter(adapter);

        final String suggestionId = getArguments() == null ? null : getArguments().getString("id");
        if (suggestionId == null) {
            // Missing arguments or a missing type both default to 1, which gets createWithFlags;
            // any other type gets create.
            final int type = getArguments() == null ? 1 : getArguments().getInt("type", 1);
            draft = type == 1 ? CopilotSuggestion.createWithFlags("", "") :
                    CopilotSuggestion.create("", "");
            draft.setId(null);
            populateItems(draft.getType());
            return;
        }

        // The lookup runs in the background and is wrapped with ofNullable, so a missing row
        // arrives as an empty result instead of a null.
        AsyncRunner.fromCallable(() -> OptionalValue.ofNullable(repository.findById(suggestionId)))
                .subscribeOn(AppSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleFlowAdapters
                        .fromLifecycleOwner(getViewLifecycleOwner()))
                .combine(result -> {
                    if (result.isPresent()) {
                        draft = result.get();
                        nameInput.setText(result.get().getName());
                        contentInput.setText(result.get().getContent());
                        // Hashed from the stored values, which become the baseline that
                        // isUnchanged compares against.
                        originalSignature = TextCodec.hashOf(result.get().getName(), result.get().getContent());
                        toolbar.setTitle(getString(ResourceIds.editSuggestionTitle));
                    } else {
                        // An id that finds nothing falls back to a new type 1 draft, as if no id
                        // had been passed.
                        draft = CopilotSuggestion.createWithFlags("", "");
                        draft.setId(null);
                    }
                    populateItems(draft.getType());
                }, throwable -> {
                    Logger.log(throwable);
                    draft = CopilotSuggestion.createWithFlags("", "");
                    draft.setId(null);
                    populateItems(draft.getType());
                });
    }

    /**
     * Rebuilds the variable list for a draft type: a header, then either the three web-page
     * variables (type 1) or the input variable, and always time last. Type 1 therefore shows five
     * rows and any other type shows three.
     */
    public final void populateItems(int type) {
        final List<Object> items = new ArrayList<>();
        items.add(new MessageException(getString(ResourceIds.variablesHeader)));
        if (type == 1) {
            items.add(new VariableItem("{{webpage_url}}", getString(ResourceIds.webpageUrlVariable)));
            items.add(new VariableItem("{{webpage_title}}", getString(ResourceIds.webpageTitleVariable)));
            items.add(new VariableItem("{{webpage_content}}", getString(ResourceIds.webpageContentVariable)));
        } else {
            items.add(new VariableItem("{{input}}", getString(ResourceIds.inputVariable)));
        }
        items.add(new VariableItem("{{time}}", getString(ResourceIds.timeVariable)));
        adapter.setItems(items);
        // The whole list is replaced, so a full refresh is needed.
        adapter.notifyDataSetChanged();
    }
}
