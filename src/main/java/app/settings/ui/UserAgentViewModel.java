/*
 * Holds the global user agent selection and the list of sites that have their own user agent.
 * refresh must run first: it picks the entry matching the saved id from presets plus stored
 * entries, and builds the site list from store records. saveUa and removeUa then edit that list in
 * place, republish it and write the matching record. Both do nothing while the list is still null.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.settings3.SettingsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.urlstore.UrlItem;
import app.urlstore.UrlNormalizer;

import mark.via.common.rx.AutoDisposeViewModel;

import app.storage.WebViewSettings;

import app.store.DataStore;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;

import app.store2.ItemStore;

public class UserAgentViewModel extends AutoDisposeViewModel {
    public final DataStore uaRepo;
    public final ItemStore settings;
    public final WebViewSettings prefs;

    public final MutableLiveData<SettingsData> selectedLive = new MutableLiveData<>();
    public final MutableLiveData<List<UrlItem>> itemsLive = new MutableLiveData<>();

    public UserAgentViewModel(DataStore uaRepo, ItemStore settings, WebViewSettings prefs) {
        this.uaRepo = uaRepo;
        this.settings = settings;
        this.prefs = prefs;
    }

    public void saveUa(String site, SettingsData ua) {
        site = UrlNormalizer.normalize(site);
        List<UrlItem> list = getItems();
        // A null list means refresh has not run yet.
        if (list == null || site == null || site.isEmpty() || ua == null) return;

        EditableGalvoBex result = settings.getResult(site);
        // Every saved override also sets the JavaScript flag on the record.
        result.setJavascriptEnabled(true);
        result.setUserAgentChoice(ua.getId());
        // -999 marks a custom user agent whose text is stored with the site
        if (ua.getId() == -999) {
            result.setCustomUserAgent(ua.getContent());
        }
        UrlItem item = UrlItem.fromRecord(site, ua);
        item.setFilePath(result.effectiveUserAgent(null));
        // Removing then adding replaces an entry equal to the new item instead of duplicating it.
        // The list is then sorted by UrlItem's natural order.
        list.remove(item);
        list.add(item);
        Collections.sort(list);
        // The same list object is posted again, so observers see an in-place edit.
        itemsLive.setValue(list);
        settings.put(site, result);
    }

    public List<SettingsData> getDefaultUas() {
        // Only entries of type 1 are offered, the same set that refresh combines with the presets.
        return uaRepo.getDataSource().listByType(1);
    }

    public SettingsData getSelected() {
        return selectedLive.getValue();
    }

    public List<UrlItem> getItems() {
        return itemsLive.getValue();
    }

    public LiveData<List<UrlItem>> getItemsLive() {
        return itemsLive;
    }

    public SettingsData findUa(String site) {
        return findUaOr(site, getSelected());
    }

    public SettingsData findUaOr(String site, SettingsData def) {
        if (site == null || site.isEmpty()) return def;
        // Lower-cased with Locale.ROOT so the match ignores case without locale-specific rules.
        // Stored URLs are compared as they are.
        site = site.toLowerCase(Locale.ROOT);
        List<UrlItem> list = getItems();
        if (list == null || list.isEmpty()) return def;
        for (UrlItem item : list) {
            if (site.equals(item.getUrl()))
                return item.toRecord();
        }
        return def;
    }

    public LiveData<SettingsData> getSelectedLive() {
        return selectedLive;
    }

    public void refresh(List<SettingsData> presets) {
        List<SettingsData> list = new ArrayList<>(presets);
        list.addAll(uaRepo.getDataSource().listByType(1));
        int uaCode = prefs.getUserAgentId();
        for (SettingsData ro : list) {
            // The first entry with the saved id wins. With no match, selectedLive keeps its
            // previous value.
            if (ro.getId() == uaCode) {
                selectedLive.setValue(ro);
                break;
            }
        }
        List<UrlItem> uaList = new ArrayList<>();
        for (String site : (List<String>) settings.keys()) {
            GalvoBex result = settings.get(site);
            // -1000 means the site has no own user agent
            if (result == null || !result.isJavascriptEnabled()
                    || result.getUserAgentChoice() == -1000)
                continue;
            String ua = result.effectiveUserAgent(null);
            // A custom entry is built from the record alone, with the effective user agent passed
            // for both of the last two values.
            if (result.getUserAgentChoice() == -999) {
                uaList.add(new UrlItem(site, -999, ua, ua));
                continue;
            }
            // A site whose saved id matches no preset or stored entry, such as a deleted one, is
            // left out of the list.
            for (SettingsData ro : list) {
                if (ro.getId() == result.getUserAgentChoice()) {
                    UrlItem item = UrlItem.fromRecord(site, ro);
                    item.setFilePath(ua);
                    uaList.add(item);
                    break;
                }
            }
        }
        // A new list replaces the old one, so sites removed from the store disappear.
        itemsLive.setValue(uaList);
    }

    public void removeUa(String site) {
        site = UrlNormalizer.normalize(site);
        List<UrlItem> list = getItems();
        if (list == null || site == null || site.isEmpty()) return;

        // A UrlItem built from the site alone is what list.remove looks for. If no item equals it,
        // nothing is stored or posted.
        UrlItem lookup = new UrlItem(site);
        if (list.remove(lookup)) {
            itemsLive.setValue(list);
            EditableGalvoBex result = settings.getResult(site);
            // -1000 clears the override, the same value refresh skips. A record left otherwise
            // blank is deleted.
            result.setUserAgentChoice(-1000);
            if (result.isBlank()) {
                settings.remove(site);
            } else settings.put(site, result);
        }
    }


}
