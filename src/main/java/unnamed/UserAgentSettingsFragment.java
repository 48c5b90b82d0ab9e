/*
 * Settings screen that lists the user-agent entry, an info row, and user agents saved per site.
 * The view model has two live data sources, the current selection and the saved list. When either
 * changes, the whole item list is rebuilt using the other's latest value and diffed into the
 * adapter. The info row asks for a host, and then a single-choice dialog of presets, history and a
 * custom entry saves a choice for that host. onViewCreated relies on viewModel having already been
 * set by w1.
 */
package unnamed;

import res.Strings;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

/**
 * User agent settings fragment.
 */
public class UserAgentSettingsFragment extends RecyclerListFragment {
    public HomeShortcutViewModel viewModel;
    public MultiTypeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = (new ViewModelProvider(this, AppServices.getViewModelFactory())).get(HomeShortcutViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MultiTypeAdapter(Collections.emptyList());
        // Row 1 opens the UserAgentFragment screen; only row 2 starts the per-site flow.
        adapter.register(ActionItem3.class, new FaviconAdapter(((view1, p, item) -> {
            // 2 为按网站设置的入口，其余打开标识列表
            if (((ActionItem3) item).getId() == 2) {
                showUserAgentDialog();
                return;
            }
            FragmentUtils.open(this, UserAgentFragment.class);
        })));
        // Saved-site rows pass their host string, which opens the picker for that site.
        adapter.register(PresetItem.class, new ImageAdapter(value -> showSiteUserAgentDialog((String) value)));
        adapter.register(MessageException.class, new HeaderBinder());

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);

        observeViewModel();
        // The observers are attached before the refresh so the refreshed presets reach them.
        loadUserAgents();
    }

    private void observeViewModel() {
        // Each observer pairs its new value with the view model's current other value, so either
        // update produces the complete list.
        viewModel.getCurrentLiveData().observe(getViewLifecycleOwner(), item -> updateAdapter(buildItems((SettingEntry) item, viewModel.getShortcutList())));
        viewModel.getListLiveData().observe(getViewLifecycleOwner(), listItems -> updateAdapter(buildItems(viewModel.getCurrentShortcut(), (List) listItems)));
    }

    private void loadUserAgents() {
        viewModel.refreshShortcuts(UserAgents.buildPresets(requireContext()));
    }

    private void updateAdapter(List<?> newItems) {
        // The diff must be computed before setItems replaces the adapter's list; after that, the
        // old items are gone.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), newItems));
        adapter.setItems(newItems);
        result.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Presets are reloaded each time the hidden flag turns false.
        if (!hidden) {
            loadUserAgents();
        }
    }

    @Override
    public void setupToolbar(TitleBar actionBar) {
        super.setupToolbar(actionBar);
        ToolbarUtils.setTitle(actionBar, getString(Strings.home_shortcut_user_agent));
    }

    private void showSiteUserAgentDialog(String host) {
        if (host == null || host.isEmpty()) {
            return;
        }

        final SettingEntry entry = viewModel.findShortcutOrCurrent(host);
        List<SettingEntry> userAgentList = new ArrayList<>();
        userAgentList.addAll(UserAgents.buildPresets(requireContext()));
        userAgentList.addAll(viewModel.loadHistory());
        // -999 表示自定义项
        userAgentList.add(SettingEntry.create(-999, getString(Strings.edit_item_title), null));

        int checkedItem = -1;
        String[] array = new String[userAgentList.size()];
        for (int i = 0; i < userAgentList.size(); i++) {
            array[i] = userAgentList.get(i).getName();
            // checkedItem stays −1 when no id matches. With duplicate ids the last match wins, so
            // a saved custom value (id −999) checks the trailing edit row, which is added last.
            if (entry.getId() == userAgentList.get(i).getId()) {
                checkedItem = i;
            }
        }

        com.valmeno.support.dialog.a.l(requireContext())
                .f0(HostUtils.formatHost(host))
                .d0(array, checkedItem, (dialog, which, values) -> {
                            // The −999 row opens a free-text editor instead of saving a preset.
                            if (userAgentList.get(which).getId() == -999) {
                                showEditSiteDialog(host);
                                return;
                            }
                            viewModel.updateShortcut(host, userAgentList.get(which));
                        }
                )
                .X(android.R.string.ok, null)
                .T(Strings.delete_clear, v -> viewModel.removeShortcut(host))
                .g0();
    }

    private void showUserAgentDialog() {
        com.valmeno.support.dialog.a.l(requireContext())
                .e0(Strings.user_agent_desc)
                .J(Strings.user_agent_site_desc)
                .j("", "www.example.com", 1)
                .X(android.R.string.ok, (dialog, values) -> showSiteUserAgentDialog(HostUtils.parseHost(values.texts[0])))
                .P(android.R.string.cancel, null)
                .g0();
    }

    /**
     * Always starts with two action rows: id 1, whose summary is the current name (possibly null),
     * and id 2 with the info text. A header and one row per shortcut follow only when the list is
     * non-empty; two shortcuts give five items.
     */
    public final List<?> buildItems(SettingEntry entry, List<ShortcutEntry> shortcutList) {
        List<Object> newItems = new ArrayList<>();
        newItems.add(new ActionItem3(1, getString(Strings.home_shortcut_user_agent),
                entry == null ? null : entry.getName()));
        newItems.add(new ActionItem3(2, Styles.summary_item, Strings.e_info, getString(Strings.user_agent_desc)));
        if (shortcutList != null && !shortcutList.isEmpty()) {
            newItems.add(new MessageException(getString(Strings.user_agent_saved_set)));
            for (ShortcutEntry info : shortcutList) {
                newItems.add(new PresetItem(info.getHost(), info.getTitle()));
            }
        }
        return newItems;
    }

    public final void showEditSiteDialog(String host) {
        // An existing saved value for the host pre-fills the field; otherwise it starts empty.
        SettingEntry item = viewModel.findShortcut(host, null);
        String title = item == null ? null : item.getValue();
        com.valmeno.support.dialog.a.l(requireContext())
                .e0(Strings.edit_item_title)
                .u(false)
                .j(title, getString(Strings.home_shortcut_user_agent), 3)
                .X(android.R.string.ok, (dialog, result) -> {
                    // The input is dropped when ColorUtils2.hasEmpty flags the texts.
                    if (ColorUtils2.hasEmpty(result.texts, 1)) {
                        return;
                    }
                    String str = result.texts[0];
                    // The custom entry uses the same string as both name and value, with id −999
                    // to match the picker's edit row.
                    viewModel.updateShortcut(host, SettingEntry.create(-999, str, str));
                })
                .P(android.R.string.cancel, null)
                .g0();
    }

    /**
     * The search entries use keys 1 and 2, the same ids as the action rows built in buildItems,
     * and the first entry adds extra keywords.
     */
    public static List<SearchIndexItem> buildUserAgentOptions(Context context) {
        int[] titles = {Strings.settings_popular, Strings.settings_search, Strings.home_shortcut_user_agent};
        SearchIndexBuilder builder = new SearchIndexBuilder(context, UserAgentSettingsFragment.class, titles);
        builder.add(1, Strings.home_shortcut_user_agent, "UA", "user agent", "浏览器标识");
        builder.add(2, Strings.user_agent_desc);
        return builder.build();
    }
}
