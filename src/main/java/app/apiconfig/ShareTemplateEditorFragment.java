/*
 * Edits one share template, a CopilotSuggestion with a name and content, and stores it through
 * CopilotStore. The arguments decide the start: an "id" opens a stored suggestion, and without one
 * a new suggestion is made whose kind comes from "type". Loading runs on the io scheduler, fills
 * both text fields, records a hash of the loaded name and content in originalValue, and fills the
 * variables list. The back action and the save menu item both go through save. save compares the
 * fields with originalValue, asks before dropping edits, checks for empty fields and writes off
 * the main thread. It then publishes the id as the "sug_result" fragment result and closes.
 */
package app.apiconfig;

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

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.chat.AssistantUtils;
import app.chat.CopilotStore;
import app.chat.CopilotSuggestion;
import app.di.AppAccessor;
import app.feed.KeyValueBinder;
import app.feed.KeyValueItem;
import app.fragment.BaseListFragment;
import app.lifecycle.LifecycleProvider;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import logging.Logger;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import io.reactivex.rxjava3.core.Single;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.BuildConfig;
import app.util.CodecUtils;
import app.util.UserAgentUtils;
import app.util.ViewStyles;
import app.util.ToolbarTitle;
import app.ui.choice.DialogBuilder;
import builder.ViewBuilder;
import contract.Optional;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import mark.via.common.widget.EditScrollView;

public class ShareTemplateEditorFragment extends BaseListFragment {
    /**
     * The suggestion being edited. It is set in onViewCreated, either loaded or newly created, and
     * save changes it in place before writing it.
     */
    public CopilotSuggestion suggestion;
    public CopilotStore repository;
    public EditText nameInput;
    public EditText contentInput;
    public MultiTypeAdapter variablesAdapter;
    public RecyclerView variablesList;
    /**
     * Holds the CodecUtils.hashKey of the loaded name and content. It stays null for a new
     * template, which isUnchanged handles as its own case.
     */
    public String originalValue;
    /**
     * Kept from onHeaderActionCreated so that a successful load can switch the title to the edit
     * wording.
     */
    public TitleBar toolbar;

    @Override
    public void onPause() {
        // Only the content field's keyboard is hidden when the fragment pauses.
        BuildConfig.hideSoftInput(contentInput);
        super.onPause();
    }

    @Override
    public void goBack() {
        // Back navigation goes through save with confirmation on, so unsaved edits bring up a
        // save-or-discard dialog instead of closing the screen silently.
        save(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        repository = AppAccessor.getAppState();
        // variablesList already exists here because createContentView builds it. The adapter
        // starts empty, and populateVariables fills it once the suggestion's type is known.
        variablesList.setItemAnimator(new DefaultItemAnimator());
        variablesList.setLayoutManager(new LinearLayoutManager(requireContext()));
        variablesAdapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        ItemBinder<KeyValueItem, ?> keyValueItemItemBinder = new KeyValueBinder();
        // Tapping a variable row copies its key, the placeholder text such as {{time}}, so it can
        // be pasted into the content.
        keyValueItemItemBinder.setOnItemClick((itemView, position, item) -> UiUtils.copyTextWithResId(requireContext(),
                ((KeyValueItem) item).getKey(), ResourceIds.copied));
        variablesAdapter.register(KeyValueItem.class, keyValueItemItemBinder);
        variablesAdapter.register(HeaderItem.class, new HeaderItemAdapter());
        variablesList.setAdapter(variablesAdapter);
        // Without an "id" argument a new suggestion is made (idArgs returns null for an empty id).
        // "type" defaults to 1; 1 selects an inline suggestion and any other value a plain one.
        String id = getArguments() == null ? null : getArguments().getString("id");
        if (id == null) {
            int type = getArguments() == null ? 1 :
                    getArguments().getInt("type", 1);
            if (type == 1) {
                suggestion = CopilotSuggestion.createInlineSuggestion("", "");
            } else {
                suggestion = CopilotSuggestion.createSuggestion("", "");
            }
            // A null id marks the suggestion as new, which later sends save down the insert path
            // with a fresh UUID.
            suggestion.setId(null);
            populateVariables(suggestion.getType());
            return;
        }
        // The lookup result is wrapped in Optional because an RxJava Single cannot emit null, so a
        // missing row reaches the else branch. The subscription is bound to the view lifecycle.
        Single.fromCallable(() -> Optional.ofNullable(repository.getSuggestion(id)))
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                .subscribe(suggestionOptional -> {
                    if (suggestionOptional.isPresent()) {
                        suggestion = suggestionOptional.get();
                        nameInput.setText(suggestionOptional.get().getName());
                        contentInput.setText(suggestionOptional.get().getContent());
                        // isUnchanged compares against this hash, so this is the state the editor
                        // treats as saved.
                        originalValue = CodecUtils.hashKey(suggestionOptional.get().getName(),
                                suggestionOptional.get().getContent());
                        toolbar.setTitle(getString(ResourceIds.edit_template));
                    } else {
                        // An id that matches no stored suggestion falls back to a new inline
                        // suggestion. The text fields stay empty and originalValue stays null.
                        suggestion = CopilotSuggestion.createInlineSuggestion("", "");
                        suggestion.setId(null);
                    }
                    populateVariables(suggestion.getType());
                }, problem -> {
                    Logger.logException(problem);
                    // A failed lookup falls back to a new inline suggestion, like a missing id.
                    suggestion = CopilotSuggestion.createInlineSuggestion("", "");
                    suggestion.setId(null);
                    populateVariables(suggestion.getType());
                });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout rootLayout = new ViewBuilder<LinearLayout>(new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .setPaddingTop(ViewUtils.dpToPx(requireContext(), 12.0F))
                .apply(v -> {
                    v.setOrientation(LinearLayout.VERTICAL);
                })
                .build();

        EditScrollView nameLayout = new ViewBuilder<EditScrollView>(new EditScrollView(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setMarginTop(ViewUtils.dpToPx(requireContext(), 12.0F))
                .setMarginBottom(ViewUtils.dpToPx(requireContext(), 8.0F))
                .setMarginHorizontal(ViewUtils.dpToPx(requireContext(), 16.0F))
                .setBackgroundColor(ActivityUtils.resolve(requireContext(), DrawableRes.edit_background))
                .apply(v -> {
                    EditText editText = v.getEditText();
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(requireContext()));
                    editText.setHint(ResourceIds.template_name_hint);
                })
                .build();
        nameInput = nameLayout.getEditText();
        contentInput = new ViewBuilder<EditText>(new EditText(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setMarginBottom(ViewUtils.dpToPx(requireContext(), 8.0F))
                .setMarginHorizontal(ViewUtils.dpToPx(requireContext(), 16.0F))
                .setBackgroundColor(ActivityUtils.resolve(requireContext(), DrawableRes.edit_background))
                .apply(v -> {
                    TextViewUtils.disableLineHeightPadding(v);
                    v.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    // Setting lines, max lines and min lines to 7 fixes the content box at seven
                    // lines tall. With horizontal scrolling off, the text wraps and starts at the
                    // top.
                    v.setLines(7);
                    v.setMaxLines(7);
                    v.setMinLines(7);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(requireContext()));
                    v.setHint(ResourceIds.template_content_hint);
                    v.setHorizontallyScrolling(false);
                    v.setGravity(Gravity.TOP);
                    ViewStyles.setTextDirection(v, false);
                })
                .build();

        variablesList = new ViewBuilder<RecyclerView>(new RecyclerView(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .padding(TypedValue.COMPLEX_UNIT_DIP, 18)
                .apply(v -> ViewStyles.disableOverScrollGlow(v))
                .build();

        rootLayout.addView(nameLayout);
        rootLayout.addView(contentInput);
        rootLayout.addView(variablesList);

        setPendingAction(() -> {
            ViewStyles.applyEditTextStyle(nameInput);
            ViewStyles.applyEditTextStyle(contentInput);
            ViewStyles.refreshRecyclerViewPool(variablesList);
        });

        return rootLayout;
    }

    @Override
    public void onHeaderActionCreated(TitleBar header) {
        super.onHeaderActionCreated(header);
        // The title starts with the new-template wording. The load in onViewCreated replaces it
        // when a stored suggestion is found.
        ToolbarTitle.bindTitleRes(header, ResourceIds.new_template);
        // The save item calls save without confirmation. It writes when the fields are changed and
        // filled, and closes at once when nothing changed.
        header.addMenuItem(new TitleBar.MenuItem2(1, 1,
                        null, getString(ResourceIds.save)),
                v -> save(false));
        toolbar = header;
    }

    @Override
    public boolean canHandleBack() {
        // Returns true only while the fields match the loaded state, as isUnchanged measures it.
        return isUnchanged();
    }

    private void finishEditing() {
        // Calls the superclass goBack directly, because this class's goBack routes back into save
        // and would ask again.
        super.goBack();
    }

    private boolean isUnchanged() {
        // The name is whitespace-normalized and trimmed, while the content is only normalized.
        // This is the same preparation save applies, so the comparison sees the values save would
        // write.
        String currentValue = CodecUtils.hashKey(StringUtils.normalizeWhitespace(nameInput.getText().toString()).trim(),
                UserAgentUtils.normalizeWhitespace(contentInput.getText().toString()));
        // For a new template originalValue is null, and the screen counts as unchanged only when
        // hashKey returns an empty string for the current fields. Otherwise the two hashes must
        // match.
        return (originalValue == null && currentValue.isEmpty()) ||
                currentValue.equals(originalValue);
    }

    public static Bundle typeArgs(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        return bundle;
    }

    /**
     * An empty or null id gives null arguments, which onViewCreated treats as a new template of
     * type 1.
     */
    public static Bundle idArgs(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        return bundle;
    }

    /**
     * confirm is true for back navigation and false for the save item and for the dialog's save
     * button.
     */
    private void save(boolean confirm) {
        String title = StringUtils.normalizeWhitespace(nameInput.getText()
                .toString())
                .trim();
        String content = UserAgentUtils.normalizeWhitespace(contentInput.getText()
                .toString());
        // Unchanged fields close the screen at once, whether or not confirm is set, and nothing is
        // written.
        if (isUnchanged()) {
            finishEditing();
        } else if (confirm) {
            // The negative button re-enters save with confirm off, so it goes on to the
            // empty-field checks. The positive button closes without saving.
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.unsaved_changes)
                    .setMessageRes(ResourceIds.unsaved_changes_message)
                    .setNegativeButtonRes(ResourceIds.save_changes,
                            (v, p) -> save(false))
                    .setPositiveButtonRes(ResourceIds.discard,
                            v -> finishEditing())
                    .show();
        } else if (title.isEmpty()) {
            // An empty name after trimming stops the save with nothing stored. The content is
            // checked only once the name passes.
            ViewUtils.shakeHorizontally(nameInput);
            UiUtils.copyEditText(nameInput);
        } else if (content.isEmpty()) {
            ViewUtils.shakeHorizontally(contentInput);
            UiUtils.copyEditText(contentInput);
        } else {
            // Placeholders are read from the content on every save, and the flags are derived from
            // them, so both follow the text being saved.
            suggestion.setName(title);
            suggestion.setContent(content);
            suggestion.setRequired(AssistantUtils.extractPlaceholders(content, suggestion.getType()));
            suggestion.setFlags(AssistantUtils.getWebpageMode(suggestion.getRequired()));
            Single.fromCallable(() -> {
                        // New suggestions get an id and timestamps; the id is cleared again if storing fails
                        if (suggestion.getId() == null) {
                            // A new suggestion gets one timestamp for both createdAt and
                            // updatedAt. Later edits move only updatedAt.
                            long now = System.currentTimeMillis();
                            suggestion.setUpdatedAt(now);
                            suggestion.setCreatedAt(now);
                            String newId = UUID.randomUUID().toString();
                            suggestion.setId(newId);
                            // If saveSuggestion throws or returns false, the id is set back to
                            // null. A later attempt then takes this insert path again with a new
                            // UUID instead of calling updateSuggestion on a row that was never
                            // stored.
                            try {
                                if (repository.saveSuggestion(suggestion)) {
                                    return true;
                                }
                            } catch (Exception e) {
                                suggestion.setId(null);
                                throw e;
                            }
                            suggestion.setId(null);
                            return false;
                        }
                        suggestion.setUpdatedAt(System.currentTimeMillis());
                        return repository.updateSuggestion(suggestion.getId(),
                                suggestion);
                    })
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(MainThreadSchedulers.getMainScheduler())
                    .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                    .subscribe(result -> {
                        // A false result keeps the editor open with the edits intact; errors are
                        // only logged.
                        if (!result) {
                            return;
                        }
                        Bundle result2 = new Bundle();
                        // The stored id is sent under "sug_result", used as both the request key
                        // and the bundle key, so the fragment that opened the editor can react to
                        // the saved suggestion.
                        result2.putString("sug_result", suggestion.getId());
                        getParentFragmentManager().setFragmentResult("sug_result", result2);
                        finishEditing();
                    }, problem -> {
                        Logger.logError(problem);
                    });
        }
    }

    /**
     * Rebuilds the whole list: a header, then either the three webpage placeholders for type 1 or
     * the {{input}} placeholder otherwise, then {{time}} for both. For example, type 1 gives five
     * rows and any other type gives three.
     */
    public final void populateVariables(int type) {
        List<Object> items = new ArrayList<>();
        items.add(new HeaderItem(getString(ResourceIds.variables)));
        if (type == 1) {
            items.add(new KeyValueItem("{{webpage_url}}", getString(ResourceIds.variable_webpage_url)));
            items.add(new KeyValueItem("{{webpage_title}}", getString(ResourceIds.variable_webpage_title)));
            items.add(new KeyValueItem("{{webpage_content}}", getString(ResourceIds.variable_webpage_content)));
        } else {
            items.add(new KeyValueItem("{{input}}", getString(ResourceIds.variable_input)));
        }
        items.add(new KeyValueItem("{{time}}", getString(ResourceIds.variable_time)));
        variablesAdapter.setItems(items);
        // The items are replaced as a whole, so every row is redrawn.
        variablesAdapter.notifyDataSetChanged();
    }
}
