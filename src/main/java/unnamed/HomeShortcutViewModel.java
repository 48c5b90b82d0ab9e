/*
 * Keeps two observable values for home shortcuts: the current shortcut entry, picked by the id
 * stored in preferences, and the list of per-domain shortcut entries built from the site store.
 * refreshShortcuts rebuilds both and must run first, because updateShortcut and removeShortcut
 * return early while the list is null. Those two edit the same list object, publish it again and
 * then write the change to the site store. findShortcut looks a domain up in that list and falls
 * back to a default entry.
 */
package unnamed;

import app.storage.WebViewSettings;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mark.via.common.rx.AutoDisposeViewModel;

public class HomeShortcutViewModel extends AutoDisposeViewModel {

    /**
     * Its DAO's query(1) adds extra entries to the shortcuts that refreshShortcuts matches
     * against.
     */
    public final ItemRepository history;
    public final DataRepository siteStore;
    public final WebViewSettings preferences;
    public final SettableLiveData shortcutsLive;
    public final SettableLiveData listLive;

    public HomeShortcutViewModel(ItemRepository history, DataRepository siteStore, WebViewSettings preferences) {
        this.shortcutsLive = new SettableLiveData();
        this.listLive = new SettableLiveData();

        this.history = history;
        this.siteStore = siteStore;
        this.preferences = preferences;
    }

    /**
     * Nothing happens until the list is loaded, or when the normalized domain or the shortcut is
     * missing.
     */
    public void updateShortcut(String domain, SettingEntry shortcut) {
        domain = UrlUtils.normalize(domain);
        List<ShortcutEntry> list = getShortcutList();

        if (list == null || domain == null || domain.isEmpty() || shortcut == null) {
            return;
        }

        ForwardingFragment entity = siteStore.getForwarding(domain);
        entity.setPinned(true);
        // The shortcut id is stored as the sort order; the id -999 also stores the shortcut's name
        // as the custom title.
        entity.setSortOrder(shortcut.getId());

        if (shortcut.getId() == -999) {
            entity.setCustomTitle(shortcut.getName());
        }

        ShortcutEntry item = ShortcutEntry.of(domain, shortcut);
        item.setTitle(entity.getTitle(null));
        // Removing before adding replaces any entry that ShortcutEntry's equals counts as the
        // same, so the list gets no duplicate.
        list.remove(item);
        list.add(item);
        Collections.sort(list);
        // The list is published, sorted in ShortcutEntry's natural order, before the entity is
        // saved.
        listLive.set(list);

        siteStore.save(domain, entity);
    }

    public List loadHistory() {
        return history.getDao().query(1);
    }

    public SettingEntry getCurrentShortcut() {
        return (SettingEntry) shortcutsLive.get();
    }

    public List<ShortcutEntry> getShortcutList() {
        return (List<ShortcutEntry>) listLive.get();
    }

    public LiveData getListLiveData() {
        return listLive;
    }

    public SettingEntry findShortcutOrCurrent(String domain) {
        return findShortcut(domain, getCurrentShortcut());
    }

    /**
     * Only the query is lowercased with Locale.ROOT, so "Example.COM" becomes "example.com" and is
     * compared with the stored keys as they are; a null or empty domain, or an empty list, returns
     * defaults.
     */
    public SettingEntry findShortcut(String domain, SettingEntry defaults) {
        if (domain != null && !domain.isEmpty()) {
            String key = domain.toLowerCase(Locale.ROOT);
            List<ShortcutEntry> list = getShortcutList();

            if (list != null && !list.isEmpty()) {
                for (ShortcutEntry item : list) {
                    if (key.equals(item.getKey())) {
                        return item.getEntry();
                    }
                }
            }
        }

        return defaults;
    }

    public LiveData getCurrentLiveData() {
        return shortcutsLive;
    }

    public void refreshShortcuts(List<SettingEntry> allShortcuts) {
        // Copies the input so appending history entries does not change the caller's list.
        allShortcuts = new ArrayList<>(allShortcuts);
        allShortcuts.addAll(history.getDao().query(1));

        int id = preferences.getCurrentShortcutId();
        int i = 0;
        // The first entry whose id matches the stored id becomes current; if none matches,
        // shortcutsLive keeps its previous value.
        for (int c = allShortcuts.size(); i < c; i++) {
            SettingEntry entry = allShortcuts.get(i);

            if (entry.getId() == id) {
                shortcutsLive.set(entry);
                break;
            }
        }

        List<ShortcutEntry> activeShortcuts = new ArrayList<>();

        for (String domain: siteStore.getAllKeys()) {
            SiteItem item = siteStore.getSiteItem(domain);

            // Sites that are inactive or carry -1000, the value removeShortcut sets, are skipped;
            // -999 entries are built from the title alone.
            if (item != null && item.isActive() && item.getShortcutId() != -1000) {
                String title = item.getTitle(null);

                if (item.getShortcutId() == -999) {
                    activeShortcuts.add(new ShortcutEntry(domain, -999, title, title));
                    continue;
                }

                // Other sites take the first shortcut with a matching id; a site with no match is
                // left out.
                for (SettingEntry se: allShortcuts) {
                    if (se.getId() == item.getShortcutId()) {
                        ShortcutEntry se2 = ShortcutEntry.of(domain, se);
                        se2.setTitle(title);
                        activeShortcuts.add(se2);
                        break;
                    }
                }
            }
        }

        // Unlike updateShortcut, this list is published in the store's key order without sorting.
        listLive.set(activeShortcuts);
    }

    public void removeShortcut(String domain) {
        domain = UrlUtils.normalize(domain);

        List<ShortcutEntry> list = getShortcutList();
        if (list == null || domain == null || domain.isEmpty()) {
            return;
        }

        // Returns before touching the store when no matching entry was in the list.
        if (!list.remove(new ShortcutEntry(domain))) {
            return;
        }

        listLive.set(list);
        ForwardingFragment entity = siteStore.getForwarding(domain);
        // -1000 is the value refreshShortcuts skips; the record is deleted when isRemoved reports
        // true and saved otherwise.
        entity.setSortOrder(-1000);

        if (entity.isRemoved()) {
            siteStore.delete(domain);
        } else {
            siteStore.save(domain, entity);
        }
    }
}
