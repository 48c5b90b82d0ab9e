/*
 * Edits proxy settings: an on/off switch, the proxy URL, whether bypass rules are reversed, and a
 * sorted list of rules that can be added, edited or deleted. Each change goes straight into the
 * ProxySettings held by the injected ProxyManager. reloadItems then rebuilds the whole list from
 * those settings, and DiffUtil applies only the differences. Nothing is saved while the page is
 * open. When the view is destroyed and the settings report dirty, they are saved on a background
 * thread and the proxy is restarted or stopped to match.
 */
package app.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.fragment.ListPageFragment;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.list.TextItem;
import app.list.TextItemAdapter;
import app.di.AppAccessor;
import app.proxy.ProxyManager;
import app.proxy.ProxySettings;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.ui.choice.DialogBuilder;
import app.util.ThreadUtils;
import app.util.ToolbarTitle;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import mark.via.settings.search.SettingsSearchLocator;

public class ProxyFragment extends ListPageFragment {
    public MultiTypeAdapter adapter;
    /**
     * Injected in onCreate through the app component, and every method here reads settings through
     * it.
     */
    public ProxyManager proxyManager;

    /**
     * This is the single path for refreshing the screen after an edit, so the list always mirrors
     * the current settings.
     */
    private void reloadItems() {
        updateItems(buildProxyItems(proxyManager.getSettings()));
    }

    private void updateItems(List items) {
        // The callback compares the adapter's current items with the new list, so it must run
        // before setItems replaces them.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new ItemDiffCallback(adapter.getItems(), items));

        // The new items are set before the updates are dispatched, so the adapter already reports
        // the new contents when those updates reach it.
        adapter.setItems(items);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onDestroyView() {
        // Edits are applied once, when the page is left, rather than after each change.
        if (proxyManager.getSettings().isDirty()) {
            ThreadUtils.runInBackground(() -> proxyManager.getSettings().save());

            // Stopping and then starting makes the proxy pick up a changed URL or changed rules
            // while it stays enabled.
            if (proxyManager.getSettings().isEnabled()) {
                proxyManager.stopProxy();
                proxyManager.startProxy();
            } else {
                proxyManager.stopProxy();
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        ItemBinder listItemBinder = new ListItemAdapter();
        // Id 4 is the URL row. Every other ListItem is treated as a rule row, whose title is the
        // rule text.
        listItemBinder.setOnItemClickListener((v, position, item) -> {
            ListItem listItem = (ListItem) item;
            if (listItem.getId() == 0x4) {
                showEditUrlDialog(listItem.getSummary());
            } else {
                showEditRuleDialog(listItem.getTitle());
            }
        });
        adapter.register(ListItem.class, listItemBinder);

        ItemBinder textItemBinder = new TextItemAdapter();
        textItemBinder.setOnItemClickListener((v, position, item) -> showAddRuleDialog());
        adapter.register(TextItem.class, textItemBinder);
        adapter.register(HeaderItem.class, new HeaderItemAdapter());

        ItemBinder checkableItemBinder = new CheckableItemAdapter();
        checkableItemBinder.setOnItemClickListener((v, position, item) -> {
            CheckableItem checkableItem = (CheckableItem) item;
            // Each switch passes the opposite of its shown state, and the reload then redraws it
            // from the stored value.
            if (checkableItem.getId() == 0x1) {
                setProxyEnabled(!checkableItem.isChecked2());
            } else if (checkableItem.getId() == 0x2) {
                setReverseBypass(!checkableItem.isChecked2());
            }
        });
        adapter.register(CheckableItem.class, checkableItemBinder);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        // The first fill happens here, starting from an empty list, so every row is dispatched as
        // an insertion.
        reloadItems();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, "Proxy");
    }

    public final void showAddRuleDialog() {
        DialogBuilder dialog = DialogBuilder.create(requireContext());
        // The label follows the reverse-bypass mode, matching the add row built in
        // buildProxyItems.
        String title = proxyManager.getSettings().isReverseBypass() ? "Add proxy rule" : "Add bypass rule";
        dialog.setTitle(title)
                .addEditTextWithHint("", "*example.com", InputType.TYPE_CLASS_TEXT)
                .setNegativeButtonRes(android.R.string.ok, (v, resultArr) -> {
                    // The text of the first edit field is trimmed before it is added as a rule.
                    String input = resultArr.edits[0].trim();
                    proxyManager.getSettings().addBypassRule(input);
                    reloadItems();
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Builds the rows in a fixed order: the enable switch, the URL, the reverse switch and the add
     * row. A header and the rules follow only when at least one rule exists.
     */
    public final List buildProxyItems(ProxySettings settings) {
        List items = new ArrayList<>();

        // Without proxy override support, the list is a single explanatory row and nothing else.
        if (!ProxyManager.isProxyOverrideSupported()) {
            items.add(new ListItem(0, "Enable Proxy", "Proxy is not supported.", true));
            return items;
        }

        items.add(new CheckableItem(1, "Enable proxy", null, settings.isEnabled()));
        items.add(new ListItem(4, "Proxy url", settings.getProxyUrl()));
        items.add(new CheckableItem(2, "Reverse bypass rules", null,
                settings.isReverseBypass(), !ProxyManager.isReverseBypassSupported()));
        items.add(new TextItem(3, settings.isReverseBypass() ? "Add proxy rule" : "Add bypass rule",
                SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_add, ResourceIds.add_rule)));

        Set rules = settings.getBypassRules();
        if (rules == null || rules.isEmpty()) {
            return items;
        }

        if (settings.isReverseBypass()) {
            items.add(new HeaderItem("Proxy rules"));
        } else {
            items.add(new HeaderItem("Bypass rules"));
        }

        List list = new ArrayList();
        list.addAll(rules);
        // Sorting gives a stable order, so reloads do not shuffle the rule rows.
        Collections.sort(list);
        int id;

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            String rule = (String) iterator.next();
            // A rule's hash becomes its id, so the same rule keeps the same id across reloads when
            // the lists are diffed.
            id = rule.hashCode();
            items.add(new ListItem(id, rule));
        }

        return items;
    }

    public final void showEditRuleDialog(String rule) {
        DialogBuilder dialog = DialogBuilder.create(requireContext());
        String title = proxyManager.getSettings().isReverseBypass() ? "Edit proxy rule" : "Edit bypass rule";
        dialog.setTitle(title)
                .addEditTextWithHint(rule, "*example.com", InputType.TYPE_CLASS_TEXT)
                .setNegativeButtonRes(android.R.string.ok, (v, resultArr) -> {
                    String input = resultArr.edits[0].trim();
                    // Editing removes the old rule and then adds the new text. If the text is
                    // unchanged, the same rule is removed and added back.
                    proxyManager.getSettings().removeBypassRule(rule);
                    proxyManager.getSettings().addBypassRule(input);
                    reloadItems();
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .setNeutralButtonRes(ResourceIds.delete, v2 -> {
                    // Delete removes the rule as shown in the row, and no new text is added.
                    proxyManager.getSettings().removeBypassRule(rule);
                    reloadItems();
                })
                .show();
    }

    public final void showEditUrlDialog(String url) {
        DialogBuilder.create(requireContext())
                .setTitle("Proxy url")
                .addEditTextWithHint(url, "socks://127.0.0.1:1080", InputType.TYPE_CLASS_TEXT)
                .setNegativeButtonRes(android.R.string.ok, (v, resultArr) -> {
                    String input = resultArr.edits[0].trim();
                    // The trimmed value is stored, and after the reload the URL row shows it as
                    // its summary.
                    proxyManager.getSettings().setProxyUrl(input);
                    reloadItems();
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    public final void setProxyEnabled(boolean enabled) {
        proxyManager.getSettings().setEnabled(enabled);
        reloadItems();
    }

    public final void setReverseBypass(boolean reverse) {
        proxyManager.getSettings().setReverseBypass(reverse);
        reloadItems();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection runs in onCreate, before onViewCreated first uses proxyManager.
        AppAccessor.getAppFromContext(requireContext()).injectReceiver(this);
    }
}
