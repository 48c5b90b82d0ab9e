/*
 * Shows and edits proxy settings as a RecyclerView list. The list holds an enable toggle, the
 * proxy url, a toggle that reverses what the rules mean, an add-rule entry, and the sorted host
 * rules under a header. Every edit changes proxySettings.getConfig() and then calls rebuildList,
 * which builds a fresh item list from the config and diffs it against the adapter's current items.
 * The D1 override persists a modified config and notifies the service, and it calls applyProxy
 * only when the proxy is enabled. proxySettings is filled by injection in w1.
 */
package unnamed;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.valmeno.support.dialog.DialogBuilder;
import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import androidx.webkit.ProxyConfig;
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class ProxySettingsFragment extends RecyclerListFragment {
    public AppService proxySettings;
    public MultiTypeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills proxySettings, which every other method here dereferences.
        AppServices.getAppComponentFromContext(requireContext()).inject(this);
    }

    @Override
    public void onDestroyView() {
        // When the config is unmodified, nothing is saved or notified.
        if (proxySettings.getConfig().isModified()) {
            // Saving is handed to Executors.runInBackground; the notification calls below do not
            // use its result.
            Executors.runInBackground(() -> proxySettings.getConfig().save());
            // Both branches notify the change; only an enabled config also calls applyProxy.
            if (proxySettings.getConfig().isEnabled()) {
                proxySettings.notifyConfigChanged();
                proxySettings.applyProxy();
            } else {
                proxySettings.notifyConfigChanged();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty; rebuildList at the end of this method fills it through a diff.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        {
            FaviconAdapter2 itemBinder = new FaviconAdapter();
            itemBinder.setOnItemClickListener((view1, position, item) -> {
                ActionItem3 actionItem = (ActionItem3) item;
                // The ids match buildItems: 4 is the proxy url item and 3 is the add-rule item.
                // Any other id, such as the negative rule ids, opens the rule editor with the
                // item's title as the rule.
                if (actionItem.getId() == 4) {
                    showProxyUrlDialog(actionItem.getSummary());
                } else if (actionItem.getId() == 3) {
                    showAddRuleDialog();
                } else {
                    showEditRuleDialog(actionItem.getTitle());
                }
            });
            adapter.register(ActionItem3.class, itemBinder);
        }
        {
            HeaderBinder itemBinder = new HeaderBinder();
            // Section headers are built as MessageException items that carry the header text.
            adapter.register(MessageException.class, itemBinder);
        }
        {
            FaviconAdapter2 itemBinder = new ToggleItemAdapter();
            itemBinder.setOnItemClickListener((view12, position, item) -> {
                CheckableItem checkableItem = (CheckableItem) item;
                // Id 1 is the enable toggle and id 2 is the reverse-bypass toggle; each click
                // stores the inverse of the item's current checked state.
                if (checkableItem.getId() == 1) {
                    setProxyEnabled(!checkableItem.isChecked());
                } else if (checkableItem.getId() == 2) {
                    setReverseBypass(!checkableItem.isChecked());
                }
            });
            adapter.register(CheckableItem.class, itemBinder);
        }

        recyclerView.setAdapter(adapter);

        SettingsSearchLocator.bind(this, recyclerView);

        rebuildList();
    }

    @Override
    public void onPrepare(TitleBar menuToolbar) {
        super.onPrepare(menuToolbar);
        ToolbarTitle.bindTitle(menuToolbar, "Proxy");
    }

    public final void showAddRuleDialog() {
        // The title wording follows isReverseBypass, the same flag that buildItems uses for the
        // header and the add-rule label.
        DialogBuilder.create(requireContext())
                .setTitle(proxySettings.getConfig().isReverseBypass()
                        ? "Add proxy rule" : "Add bypass rule")
                .addEditTextHint("", "*example.com", InputType.TYPE_CLASS_TEXT)
                .setCheckButtonRes(android.R.string.ok, (dialog, value) -> {
                    // The input is only trimmed, so an empty entry still reaches addRule.
                    String hosttRule = value.inputs[0].trim();
                    proxySettings.getConfig().addRule(hosttRule);
                    rebuildList();
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    public final void showEditRuleDialog(String hosttRule) {
        DialogBuilder.create(requireContext())
                .setTitle(proxySettings.getConfig().isReverseBypass()
                        ? "Edit proxy rule" : "Edit bypass rule")
                .addEditTextHint(hosttRule, "*example.com", InputType.TYPE_CLASS_TEXT)
                .setCheckButtonRes(android.R.string.ok, (dialog, value) -> {
                    String host = value.inputs[0].trim();
                    // The old rule is removed before the new text is added, so an edited rule
                    // replaces the old one instead of sitting beside it.
                    proxySettings.getConfig().removeRule(hosttRule);
                    proxySettings.getConfig().addRule(host);
                    rebuildList();
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .setNeutralButtonRes(ResourceIds7.remove, view -> {
                    // The neutral button deletes the rule without adding anything.
                    proxySettings.getConfig().removeRule(hosttRule);
                    rebuildList();
                })
                .show();
    }

    public final void showProxyUrlDialog(String url) {
        DialogBuilder.create(requireContext())
                .setTitle("Proxy url")
                .addEditTextHint(url, "socks://127.0.0.1:1080", InputType.TYPE_CLASS_TEXT)
                .setCheckButtonRes(android.R.string.ok, (dialog, value) -> {
                    String url1 = value.inputs[0].trim();
                    proxySettings.getConfig().setProxyUrl(url1);
                    rebuildList();
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    public final void setProxyEnabled(boolean enabled) {
        proxySettings.getConfig().setEnabled(enabled);
        rebuildList();
    }

    public final void setReverseBypass(boolean bypass) {
        proxySettings.getConfig().setReverseBypass(bypass);
        rebuildList();
    }

    /**
     * Runs after every change so the list mirrors the current config.
     */
    private void rebuildList() {
        List items = buildItems(proxySettings.getConfig());
        submitList(items);
    }

    public final List buildItems(ProxyConfig proxySettings) {
        List items = new ArrayList<>();
        // When the service is not supported, the list holds only one informational item, with id
        // 0.
        if (AppService.isSupported()) {
            items.add(new CheckableItem(1, "Enable proxy", null, proxySettings.isEnabled()));
            items.add(new ActionItem3(4, "Proxy url", proxySettings.getProxyUrl()));
            items.add(new CheckableItem(2, "Reverse bypass rules", null,
                    proxySettings.isReverseBypass(), !AppService.isReverseBypassSupported()));
            items.add(new ActionItem3(3, ResourceIds10.addRuleIcon, ResourceIds7.addRuleDescription,
                    proxySettings.isReverseBypass() ? "Add proxy rule" : "Add bypass rule"));

            Set hostRules = proxySettings.getRules();
            if (hostRules != null && !hostRules.isEmpty()) {
                if (proxySettings.isReverseBypass()) {
                    items.add(new MessageException("Proxy rules"));
                } else {
                    items.add(new MessageException("Bypass rules"));
                }
                List hostRulesList = new ArrayList<>(hostRules);
                // The rules come from a Set, so sorting gives the same order on every rebuild and
                // the diff only sees changes that are real.
                Collections.sort(hostRulesList);

                for (Object hostRulesListItem : hostRulesList) {
                    String rule = (String) hostRulesListItem;
                    // Rule items get negative ids so they never collide with the fixed item ids.
                    int id = rule.hashCode() | 0x80000000;
                    // For example, a rule whose hashCode is 5 gets id 0x80000005, which is
                    // -2147483643.
                    items.add(new ActionItem3(id, rule));
                }
            }
        } else {
            // This is the only item built when proxying is unsupported.
            items.add(new ActionItem3(0, "Enable Proxy", "Proxy is not supported.", true));
        }
        return items;
    }

    private void submitList(List modelList) {
        // The diff must be computed against the old items before setItems replaces them; swapping
        // these steps would diff the new list against itself.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), modelList));
        adapter.setItems(modelList);
        // Dispatching after setItems lets the notified positions bind to the new items.
        diffResult.dispatchUpdatesTo(adapter);
    }
}
