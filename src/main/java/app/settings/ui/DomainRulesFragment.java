/*
 * Shows a settings page that lists per-site rules in a RecyclerView. From it the user can switch
 * the global mode, add a site through an edit dialog, and move or delete a site through a choice
 * dialog. The fragment gets DomainRulesViewModel, observes its mode and rules LiveData, and on
 * either change rebuilds the whole row list with buildItems, then hands it to submitItems for a
 * DiffUtil update. Taps only call view model setters, and the values those setters publish drive
 * the redraw. Global modes are 2 and 3, sites sit in groups 1, 2 and 3, and toIndex and
 * toggledMode translate between groups and the three dialog choices.
 */
package app.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.di.AppAccessor;

import app.urlstore.UrlIndex;

import app.fragment.ListPageFragment;

import app.ui.choice.DialogBuilder;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import app.util.ToolbarTitle;

import app.galvobex.GalvoBexUtils;

import app.list.CheckItem;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.list.TextItem;
import app.list.TextItemAdapter;

import com.valmeno.support.widget.TitleBar;

import mark.via.settings.search.SettingsSearchLocator;
import mark.via.settings.search.SearchItemBuilder;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

public class DomainRulesFragment extends ListPageFragment {

    /**
     * Global mode values: getMode reports MODE_STRICT when the stored camera flag is on and
     * MODE_LAZY otherwise. Group 1 and choice index 0 are computed by subtracting from MODE_LAZY,
     * here and in ScriptRulesFragment, so changing its value shifts those results too.
     */
    static final int MODE_LAZY = 2;
    static final int MODE_STRICT = 3;

    /**
     * Row ids for the master switch and the edit row.
     */
    private final int ID_MAIN_SWITCH = 1;
    private final int ID_EDIT = 2;

    public MultiTypeAdapter adapter;
    public DomainRulesViewModel viewModel;

    /**
     * Registers this page in settings search under the root, section and page-title path; the keys
     * 1 and 2 are the same numbers as ID_MAIN_SWITCH and ID_EDIT.
     */
    public static List buildTabs(Context ctx) {
        SearchItemBuilder builder = new SearchItemBuilder(ctx, DomainRulesFragment.class, new int[] {
                ResourceIds.search_path_root, ResourceIds.search_path_section, ResourceIds.domain_rules_title});
        builder.addWithKeywords(1, ResourceIds.domain_rules_title);
        builder.addWithKeywords(2, ResourceIds.edit_rules);
        return builder.getItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is the owner, so the same view model instance outlives recreation of the
        // fragment's view.
        viewModel = new ViewModelProvider(this,
                AppAccessor.getViewModelFactory()).get(DomainRulesViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with no rows; rows arrive through submitItems once the observers fire.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemBinder checkBinder = new CheckableItemAdapter();
        // Requests the opposite of the switch's current state: unchecked asks for MODE_STRICT (3),
        // checked for MODE_LAZY (2). The row is not flipped here; it changes when setStrict
        // publishes the new mode and the list is rebuilt.
        checkBinder.setClickListener((view1, pos, item) ->
                viewModel.setStrict(!((CheckableItem) item).isChecked2() ? MODE_STRICT : MODE_LAZY));
        adapter.register(CheckableItem.class, checkBinder);

        ItemBinder listBinder = new ListItemAdapter();
        listBinder.setClickListener((view1, pos, item) ->
                onItemClick(view1, pos, (ListItem) item));
        adapter.register(ListItem.class, listBinder);

        ItemBinder rowBinder = new TextItemAdapter();
        rowBinder.setClickListener((itemView, position, item) ->
                showEditDialog());
        adapter.register(TextItem.class, rowBinder);

        // Header rows get no click listener.
        adapter.register(HeaderItem.class, new HeaderItemAdapter());
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        observeData();
        // load publishes both the mode and the rules, which reach the observers registered just
        // above.
        viewModel.load();
    }

    private void observeData() {
        // Each observer combines the value that changed with the view model's current copy of the
        // other, so any change rebuilds the full list; rules can still be null before load, and
        // buildItems accepts that.
        viewModel.getModeData().observe(getViewLifecycleOwner(), newMode ->
                submitItems(buildItems((Integer) newMode, viewModel.getRules())));
        viewModel.getRulesData().observe(getViewLifecycleOwner(), newRules ->
                submitItems(buildItems(viewModel.getMode(), (UrlIndex) newRules)));
    }

    private void onItemClick(View view, int position, ListItem item) {
        // The row title is the host text, which becomes the subject of the per-site dialog.
        showSiteMenu(item.getTitle());
    }

    private void submitItems(List newItems) {
        // The diff is computed against the adapter's old list before setItems replaces it; if the
        // order were swapped, the new list would be compared with itself and no change would be
        // dispatched.
        DiffUtil.DiffResult diff =
                DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), newItems));
        adapter.setItems(newItems);
        diff.dispatchUpdatesTo(adapter);
    }

    private void showEditDialog() {
        // The hint text depends on the current global mode.
        String str = getString(viewModel.getMode() == MODE_LAZY
                ? ResourceIds.domain_rules_hint_lazy : ResourceIds.domain_rules_hint_strict);
        // The OK label sits on the negative-button slot and carries the callback that saves the
        // rule; Cancel on the positive slot has no listener.
        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds.edit_rules))
                .setMessageText(str)
                .addEditTextWithHint("", "www.example.com", 1)
                .setNegativeButtonRes(android.R.string.ok, (dialog, which) -> {
                    // Converts the first edit field's text to the stored domain form; setMode then
                    // normalizes it once more.
                    String value = GalvoBexUtils.encodeDomain(which.edits[0]);
                    // A checked box gives group 3; otherwise lazy mode gives MODE_LAZY - 1 = 1 and
                    // strict mode gives 2. For example, in mode 2 with the box unchecked, a typed
                    // host goes to group 1.
                    int target = which.checked ? MODE_STRICT
                            : viewModel.getMode() == MODE_LAZY
                            ? MODE_LAZY - 0x1 : MODE_LAZY;
                    viewModel.setMode(value, target);
                })
                .setPositiveButtonRes(android.R.string.cancel, null);
        // The strict checkbox is added only in lazy mode.
        if (viewModel.getMode() == MODE_LAZY) {
            builder.setCheckBoxRes(ResourceIds.site_mode_strict, false);
        }
        builder.show();
    }

    private void showSiteMenu(String site) {
        // A null or empty title opens nothing.
        if (site != null && !site.isEmpty()) {
            // The site's current group preselects a choice through toIndex, and a new pick is
            // saved at once through toggledMode. OK only closes the dialog, and Delete removes the
            // site's rule.
            DialogBuilder.create(requireContext())
                    .setTitle(GalvoBexUtils.formatLabel(site))
                    .setSingleChoiceItems(new String[]{getString(ResourceIds.site_mode_block),
                                    getString(ResourceIds.site_mode_allow),
                                    getString(ResourceIds.site_mode_strict)}, toIndex(viewModel.getModeFor(site)),
                            (combo, parent, choice, index) ->
                                    viewModel.setMode(site, toggledMode(choice)))
                    .setNegativeButtonRes(android.R.string.ok, null)
                    .setNeutralButtonRes(ResourceIds.delete, view ->
                            viewModel.remove(site)).show();
        }
    }
    /**
     * Builds the rows in a fixed order: master switch, edit row, group 2 under the allowed header,
     * then groups 3 and 1 under one shared header. A section is left out when its groups are
     * empty, and null rules give only the first two rows. Host rows use the host's hashCode as
     * their id.
     */
    public final List buildItems(int mode, UrlIndex rules) {
        List items = new ArrayList();

        // Both the summary and the checked state follow the mode argument: 3 gives the strict
        // summary and a checked switch, and 2 gives the default summary, unchecked.
        String str = mode == MODE_STRICT ? getString(ResourceIds.domain_rules_strict_summary) : getString(ResourceIds.default_summary);
        items.add(new CheckItem(ID_MAIN_SWITCH, getString(ResourceIds.domain_rules_title), str,
                mode == MODE_STRICT));
        items.add(new TextItem(ID_EDIT, getString(ResourceIds.edit_rules),
                SkinDrawables.getDrawable(requireContext(), DrawableRes.CHEVRON, ResourceIds.edit_item_icon)));
        if (rules != null) {
            List allowlist = rules.getGroup(2);
            if (!allowlist.isEmpty()) {
                items.add(new HeaderItem(getString(ResourceIds.allowed_sites)));
                for (Object host : allowlist) {
                    String stringHost = host + "";
                    items.add(new ListItem(host.hashCode(), stringHost));
                }
            }
            List strictlist = rules.getGroup(3);
            List lazylist = rules.getGroup(1);
            if (!strictlist.isEmpty() || !lazylist.isEmpty()) {
                // This header reads the view model's mode rather than the mode argument:
                // blocked_sites in mode 2, enabled otherwise.
                int string = viewModel.getMode() == MODE_LAZY
                        ? ResourceIds.blocked_sites : ResourceIds.enabled;
                items.add(new HeaderItem(getString(string)));
                for (Object host : strictlist) {
                    String stringHost = host + "";
                    // Group 3 rows carry the strict label as an extra text, so they stand apart
                    // from group 1 rows under the same header.
                    String label = getString(ResourceIds.site_mode_strict);
                    items.add(new ListItem(host.hashCode(), stringHost, label));
                }
                for (Object host : lazylist) {
                    String stringHost = host + "";
                    items.add(new ListItem(host.hashCode(), stringHost));
                }
            }
        }
        return items;
    }

    // Maps a site mode to its position in the choice list
    public final int toIndex(int mode) {
        // Worked values: mode 2 gives 1, mode 3 gives 2, and any other value, such as group 1,
        // gives MODE_LAZY - 2 = 0, the block choice.
        if (mode == MODE_LAZY) {
            return 1;
        } else {
            if (mode != MODE_STRICT) {
                return MODE_LAZY - 0x2;
            } else {
                return 2;
            }
        }
    }

    // Maps a position in the choice list back to a site mode
    public final int toggledMode(int index) {
        // Inverse of toIndex: index 2 gives 3, index 1 gives 2, and index 0 or any other value
        // gives MODE_LAZY - 1 = 1. So block, allow and strict map to groups 1, 2 and 3.
        if (index == MODE_LAZY) {
            return MODE_STRICT;
        } else {
            if (index == MODE_LAZY-0x1) {
                return MODE_LAZY;
            } else {
                return MODE_LAZY-0x1;
            }
        }
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        // Puts the page title in the toolbar.
        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.domain_rules_title));
    }
}
