/*
 * Shows a settings screen of switch rows plus one action row in a RecyclerView, and
 * buildSearchIndex mirrors those rows for settings search. The store and its WebSettingsFlags and
 * Preference objects are fetched once in the constructor and shared by every handler. MultiTypeAdapter
 * picks a view adapter by row class. CheckableItem rows send clicks to handleItemClick, which
 * flips the row, writes the new value back and persists it. The ActionItem3 row opens
 * showConfirmDialog.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;
import app.storage.Preference;
import app.ui.OptionsFragment;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import app.util.ViewStyles;
import com.valmeno.support.widget.TitleBar;
import app.storage.WebSettingsFlags;
import app.storage.DarkModeFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class ToggleListFragment extends RecyclerListFragment {

    public final WebViewSettings settings;
    public final WebSettingsFlags userConfig;
    public final Preference privacyConfig;
    public MultiTypeAdapter adapter;

    /**
     * Edits to userConfig and privacyConfig are written back in this class by passing them to
     * saveLayoutFlags or savePreference.
     */
    public ToggleListFragment() {
        settings = AppAccessor.getSettings();
        userConfig = settings.getLayoutFlags();
        privacyConfig = settings.getPreference();
    }

    /**
     * Registers the same ids and titles, with the same platform check, as the rows built in
     * onViewCreated, so each search hit matches a visible row; keep both lists in step when a
     * toggle is added or removed.
     */
    public static List buildSearchIndex(Context context) {
        SearchItemBuilder builder = new SearchItemBuilder(context,
                ToggleListFragment.class,
                new int[]{ResourceIds7.toggleSettingsTitle});
        builder.addWithKeywords(9, ResourceIds7.elevationOptionTitle);
        builder.addWithKeywords(1, ResourceIds7.storeToggleTitle);
        builder.addWithKeywords(3, ResourceIds7.scrollOptionTitle);
        if (PlatformSupport.isSupported(context)) {
            builder.addWithKeywords(8, ResourceIds7.privacyToggleTitle);
        }
        builder.addWithKeywords(7, ResourceIds7.hideConfigTitle);
        builder.addWithKeywords(6, ResourceIds7.confirmActionTitle);
        return builder.getItems();
    }

    @Override
    public void onViewCreated(View view, Bundle isRecreating) {
        super.onViewCreated(view, isRecreating);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ViewStyles.disableOverscroll(recyclerView);

        // Row ids 9, 1, 3, 8, 7 and 6 are the keys handleItemClick switches on, so a row's id and
        // its branch there must agree.
        List<Object> contentList = new ArrayList<>();
        contentList.add(new CheckableItem(9, getString(ResourceIds7.elevationOptionTitle), userConfig.isElevated()));
        contentList.add(new CheckableItem(1, getString(ResourceIds7.storeToggleTitle), settings.isStoreToggleEnabled()));
        contentList.add(new CheckableItem(3, getString(ResourceIds7.scrollOptionTitle),
                userConfig.isScrollable()));
        if (PlatformSupport.isSupported(requireContext())) {
            // Shown inverted: the row is checked when the stored privacy toggle is not off.
            contentList.add(new CheckableItem(8, getString(ResourceIds7.privacyToggleTitle),
                    !privacyConfig.isPrivacyToggleOff()));
        }
        // Checked state is the inverse of isConfigHidden, and the id 7 branch writes the inverse
        // back through applyPrivacy, so row and store stay opposite.
        contentList.add(new CheckableItem(7, getString(ResourceIds7.hideConfigTitle),
                getString(ResourceIds7.hideConfigSummary), !privacyConfig.isConfigHidden()));
        contentList.add(new ActionItem3(6, getString(ResourceIds7.confirmActionTitle),
                getString(ResourceIds7.confirmActionSummary)));
        adapter = new MultiTypeAdapter(contentList);

        ClickableAdapter actionAdapter = new FaviconAdapter();
        actionAdapter.setClickListener((v, position, item) -> {
            ActionItem3 actionItem = (ActionItem3) item;
            if (actionItem.getId() == 6) {
                showConfirmDialog();
            }
        });
        // Adapters are chosen per item class, so each new row type needs its own register call.
        adapter.register(ActionItem3.class, actionAdapter);

        app.list.CheckableItemAdapter contentAdapter = new app.list.CheckableItemAdapter();
        contentAdapter.setOnItemClickListener((v, position, item) -> handleItemClick(v, position, (CheckableItem) item));
        adapter.register(CheckableItem.class, contentAdapter);

        recyclerView.setAdapter(adapter);

        SettingsSearchLocator.highlightPending(this, recyclerView);
    }

    @Override
    public void configureToolbar(TitleBar toolbar) {
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.toggleSettingsTitle);
    }

    /**
     * Each toggle branch flips the row's checked state first and then stores that new value, so
     * row and setting agree. Id 6 opens the dialog without flipping anything, and ids with no
     * branch change no state.
     */
    public final void handleItemClick(View v, int position, CheckableItem item) {
        int id = item.getId();
        if (id == 9) {
            item.setChecked2(!item.isChecked2());
            userConfig.setChecked(item.isChecked2());
            settings.saveLayoutFlags(userConfig);
        } else if (id == 1) {
            item.setChecked2(!item.isChecked2());
            settings.setStoreToggleEnabled(item.isChecked2());
        } else if (id == 2) {
            item.setChecked2(!item.isChecked2());
            userConfig.setVisibleState(item.isChecked2());
            settings.saveLayoutFlags(userConfig);
            // Ids 2 and 3 both raise the same DarkModeFlags option after saving the layout flags.
            DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
        } else if (id == 3) {
            item.setChecked2(!item.isChecked2());
            userConfig.setNoFilter(item.isChecked2());
            settings.saveLayoutFlags(userConfig);
            DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
            // The explanatory message appears only when the option is switched on, not when it is
            // switched off.
            if (item.isChecked2()) {
                MessageUtils.showMessage(requireContext(), ResourceIds7.scrollOptionTitle, ResourceIds7.scrollOptionMessage);
            }
        } else if (id == 6) {
            showConfirmDialog();
        } else if (id == 7) {
            item.setChecked2(!item.isChecked2());
            applyPrivacy(!item.isChecked2());
        } else if (id == 8) {
            item.setChecked2(!item.isChecked2());
            // Stored inverted: a checked row means the privacy toggle is not off.
            privacyConfig.setPrivacyToggleOff(!item.isChecked2());
            settings.savePreference(privacyConfig);
        }
        // Runs after every branch, including id 6 and unmatched ids.
        adapter.notifyItemChanged(position);
    }

    public final void showConfirmDialog() {
        // A non-zero confirm state skips the warning and opens OptionsFragment at once. With state
        // 0 the dialog shows first, and OptionsFragment opens only from its OK button, which needs
        // the checkbox ticked.
        if (settings.getConfirmState() != 0) {
            FragmentUtils.startFragment(this, OptionsFragment.class);
            return;
        }

        DialogBuilder.create(requireContext()).setTitleRes(ResourceIds7.confirmActionTitle)
                .setMessageRes(ResourceIds7.confirmActionMessage)
                .setCheckboxRes(ResourceIds7.confirmActionCheckbox, false)
                .setRequireChecked(true)
                .setCheckButtonRes(android.R.string.ok, (dialog, which) -> {
                    FragmentUtils.startFragment(this, OptionsFragment.class);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Sets the hidden flag and persists the whole Preference object in one call.
     */
    public final void applyPrivacy(boolean hideConfig) {
        privacyConfig.setConfigHidden(hideConfig);
        settings.savePreference(privacyConfig);
    }
}
