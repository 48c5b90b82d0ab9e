/*
 * Shows the appearance settings as a list: a preview row and then rows for theme, highlight color,
 * automatic dark mode, font size and colorize. Every change is written straight to the settings
 * store, and then the whole list is rebuilt from the store, with DiffUtil turning the difference
 * into row updates. Rows are told apart by the ids 1 to 5, which the click handlers and the search
 * index must keep in step.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import app.resources.ids.ArrayIds;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.valmeno.support.dialog.DialogBuilder;
import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import ui.ThemeDrawables;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class SettingsFragment2 extends RecyclerListFragment {

    public WebViewSettings settings;
    public MultiTypeAdapter adapter;
    public HighlightPickerView colorPicker = null;

    private List buildSettingsItems() {
        List items = new ArrayList<>();
        int theme = settings.getMode();
        // Auto-dark counts as on only in theme modes 1 and 2 with the preference enabled; in mode
        // 0 it shows as off even if the preference is still enabled.
        boolean autoDarkEnabled = (theme == 2 || theme == 1) && (settings.getDarkPreference().isEnabled());
        int fontSize = settings.getSizeIndex();
        items.add(new PreviewItem(theme, autoDarkEnabled, fontSize));
        items.add(new ActionItem3(1, getString(ResourceIds7.themeTitle), ColorUtils2.getArrayItem(requireContext(), ArrayIds.themeModes, theme)));
        items.add(new ActionItem3(2, getString(ResourceIds7.highlightTitle), ColorUtils2.getArrayItem(requireContext(), ArrayIds.highlightColors, settings.getColorIndex())));
        items.add(new CheckableItem(3, getString(ResourceIds7.autoDarkTitle), autoDarkEnabled));
        items.add(new ActionItem3(4, getString(ResourceIds7.fontSizeTitle), ColorUtils2.getArrayItem(requireContext(), ArrayIds.fontSizes, fontSize)));
        items.add(new CheckableItem(5, getString(ResourceIds7.colorizeTitle), getString(ResourceIds7.colorizeSummary), settings.isTitleEnabled()));
        return items;
    }

    /**
     * Indexes the same ids as buildSettingsItems so a search hit maps to the right row; the two
     * strings on item 5 are extra search keywords.
     */
    public static List createSettingsItems(Context context) {
        int[] fragmentArgs = {ResourceIds7.settingsTitle, ResourceIds7.appearanceTitle};
        SearchIndexBuilder builder = new SearchIndexBuilder(context, SettingsFragment2.class, fragmentArgs);
        builder.addItem(1, ResourceIds7.themeTitle);
        builder.addChoiceItem(2, ResourceIds7.highlightTitle, ArrayIds.highlightColors);
        builder.addItem(3, ResourceIds7.autoDarkTitle);
        builder.addItem(4, ResourceIds7.fontSizeTitle);

        builder.addItem(5, ResourceIds7.colorizeTitle, "变色", "上色");
        return builder.build();
    }

    private void refreshItems() {
        List updatedItems = buildSettingsItems();
        submitItems(updatedItems);
    }

    private void submitItems(List items) {
        MultiTypeAdapter adapter = this.adapter;
        if (adapter == null) return;

        // The diff is computed against the adapter's current list before that list is replaced,
        // and the new list is set before the updates are dispatched, so the notified positions
        // match what is then bound. If onViewCreated has not yet built the adapter, the update is
        // dropped.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diff.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup store and layout
        settings = AppAccessor.getSettings();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty and is filled by the final refreshItems call, after every item
        // class has a binder; the preview row has no click listener.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        FaviconAdapter optionBinder = new FaviconAdapter();
        optionBinder.setClickListener((view1, position, item) -> handleOptionClick((ActionItem3) item, position));
        adapter.register(ActionItem3.class, optionBinder);

        ToggleItemAdapter toggleBinder = new ToggleItemAdapter();
        toggleBinder.setClickListener((view1, position, item) -> handleToggleClick((CheckableItem) item, position));
        adapter.register(CheckableItem.class, toggleBinder);
        adapter.register(PreviewItem.class, new PreviewItemBinder());

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);
        refreshItems();
    }

    @Override
    public void onToolbarCreated(TitleBar toolbar) {
        super.onToolbarCreated(toolbar);
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.appearanceTitle);
    }

    public final void showThemeDialog() {
        DialogBuilder.create(requireContext()).setTitleRes(ResourceIds7.themeTitle)
                .setSingleChoiceRes(ArrayIds.themeModes, settings.getMode(), (view, which, item) -> {
                    settings.setMode(which);
                    Preference pref = settings.getDarkPreference();
                    // Leaving modes 1 and 2 turns the auto-dark preference off. For example,
                    // switching from mode 2 to mode 0 clears it.
                    boolean autoDark = (which == 2 || which == 1);
                    if (pref.isEnabled() && !autoDark) {
                        pref.setEnabled(false);
                        settings.setDarkPreference(pref);
                    }
                    refreshItems();
                })
                .show();
    }

    public final void showAutoDarkDialog() {
        int theme = settings.getMode();
        boolean autoDark = (theme == 2 || theme == 1);
        Preference pref = settings.getDarkPreference();
        boolean isShowConfirmation = !pref.isEnabled();
        // isShowConfirmation is true when auto-dark is being turned on. Turning it off, or turning
        // it on while already in mode 1 or 2, just flips the flag. Turning it on from any other
        // mode first asks for one of two modes.
        if (!isShowConfirmation || autoDark) {
            pref.setEnabled(isShowConfirmation);
            settings.setDarkPreference(pref);
            refreshItems();
            return;
        }
        DialogBuilder.create(requireContext()).setTitleRes(ResourceIds7.themeTitle).setMessageRes(ResourceIds7.autoDarkMessage)
                .setSingleChoiceItems(new String[]{
                                getString(ResourceIds7.themeModeOptionOne),
                                getString(ResourceIds7.themeModeOptionTwo)},
                        -1,
                        (view, which, item) -> {
                            // Option positions 0 and 1 map to theme modes 1 and 2. The -1 above
                            // means nothing is preselected.
                            settings.setMode(which + 1);
                            settings.getDarkPreference().setEnabled(true);
                            settings.setDarkPreference(pref);
                            refreshItems();
                        })
                .show();
    }

    public final void showHighlightPicker() {
        // Detach a reused picker from its previous parent
        if (null != colorPicker) {
            ViewGroup parent = (ViewGroup) colorPicker.getParent();
            parent.removeAllViews();
        } else {
            colorPicker = new HighlightPickerView(requireContext());
            int[] colorOptions = {
                    ResourceIds10.highlightIconOne,
                    ResourceIds10.highlightIconTwo,
                    ResourceIds10.highlightIconThree
            };

            // Configure styling
            colorPicker.setItemTextColor(ThemeDrawables.getTextColor(requireContext()));
            colorPicker.setItemHighlightColor(ThemeDrawables.getForegroundColor(requireContext()));
            colorPicker.setItemDrawableTint(ThemeDrawables.getDividerColor(requireContext()));
            colorPicker.setItemDrawaleHeight(ViewUtils.dpToPx(requireContext(), 90.0F));
            colorPicker.setItemDrawableWidth(ViewUtils.dpToPx(requireContext(), 50.0F));
            colorPicker.setItemTextSize(ThemeDrawables.getInnerPadding(requireContext()));
            colorPicker.setItemBackground(ResourceUtils.getDrawable(requireContext(), ResourceIds10.itemBackground));
            // Use current highlight color from settings
            colorPicker.setOptions(ArrayIds.highlightColors, colorOptions, settings.getColorIndex());
        }
        DialogBuilder builder = DialogBuilder.create(requireContext()).setTitleRes(ResourceIds7.highlightTitle).setCustomView(colorPicker);
        builder.show();
        // The listener is replaced each time so it dismisses the dialog made by this call and not
        // an earlier one.
        colorPicker.setHighlightChangedListener(highlight -> {
            settings.setColorIndex(highlight);
            refreshItems();
            builder.dismiss();
        });
    }

    public final void handleToggleClick(CheckableItem ee, int position) {
        int id = ee.getId();
        if (id == 3) {
            showAutoDarkDialog();
        } else if (id == 5) {
            // The new value is the inverse of the row's shown state, which mirrors the store
            // because the list is rebuilt after every change.
            settings.setTitleEnabled(!ee.isChecked());
            refreshItems();
        }
    }

    public final void handleOptionClick(ActionItem3 xi, int position) {
        int id = xi.getId();
        if (id == 1) {
            showThemeDialog();
        } else if (id == 2) {
            showHighlightPicker();
        } else if (id == 4) {
            showFontSizeDialog();
        }
    }

    public final void showFontSizeDialog() {
        DialogBuilder.create(requireContext()).setTitleRes(ResourceIds7.fontSizeTitle)
                .setSingleChoiceRes(ArrayIds.fontSizes, settings.getSizeIndex(), (view, which, item) -> {
                    // The chosen list position is stored as the font size itself and is read back
                    // as the index in buildSettingsItems.
                    settings.setSizeIndex(which);
                    refreshItems();
                })
                .show();
    }
}
