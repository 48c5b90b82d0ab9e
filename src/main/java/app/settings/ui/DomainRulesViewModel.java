/*
 * Holds the per-site rule groups and the global mode for the domain rules page. Site entries are
 * read from and written to an ItemStore, and the global flag to WebViewSettings. load fills a
 * UrlIndex from stored entries and publishes it. setMode and remove edit both the index and the
 * store, then republish the index, and setStrict writes the global flag and republishes the mode.
 * The index stays null until load runs, and setMode and remove do nothing before then.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.store2.ItemStore;
import app.urlstore.UrlIndex;
import app.urlstore.UrlNormalizer;

import mark.via.common.rx.AutoDisposeViewModel;

public class DomainRulesViewModel extends AutoDisposeViewModel {

    public final ItemStore repository;
    public final WebViewSettings settings;
    /**
     * The mode value is an Integer, 2 or 3; rules data carries the same UrlIndex object each time,
     * republished after every edit.
     */
    public final MutableLiveData modeData = new MutableLiveData();
    public final MutableLiveData rulesData = new MutableLiveData();

    public UrlIndex rules = null;

    public DomainRulesViewModel(ItemStore repository, WebViewSettings settings) {
        this.repository = repository;
        this.settings = settings;
    }

    public void setMode(String url, int modeLevel) {
        String host = UrlNormalizer.normalize(url);

        // add returning false means nothing changed, so the store is left untouched.
        if (rules == null || !rules.add(host, modeLevel)) {
            return;
        }

        EditableGalvoBex site = repository.getResult(host);
        // load reads only entries with this flag set, so setting it keeps the new rule visible
        // after a reload.
        site.setJavascriptEnabled(true);
        site.setCameraLevel(modeLevel);

        repository.put(host, site);
        rulesData.setValue(rules);
    }

    public int getMode() {
        // When nothing has been published yet, the mode is computed from the global flag first, so
        // the result is always 2 or 3.
        if (modeData.getValue() != null) {
            return (Integer) modeData.getValue();
        }
        updateMode();
        return (Integer) modeData.getValue();
    }

    public LiveData getModeData() {
        return modeData;
    }

    public UrlIndex getRules() {
        return rules;
    }

    public MutableLiveData getRulesData() {
        return rulesData;
    }

    public void load() {
        updateMode();

        List host1 = new ArrayList<>();
        List host2 = new ArrayList<>();
        List host3 = new ArrayList<>();

        for (String host : (List<String>) repository.keys()) {
            GalvoBex site = repository.get(host);
            int cameraLevel = site == null ? 0 : site.getCameraLevel();

            if (site != null && site.isJavascriptEnabled()) {
                // Level 0 entries are skipped. Level 3 and level 2 go to their own groups, and
                // every other nonzero level, negatives included, goes to group 1; for example,
                // level 5 lands in group 1.
                if (cameraLevel != 0) {
                    if (cameraLevel == 3) {
                        host3.add(host);
                    } else if (cameraLevel == 2) {
                        host2.add(host);
                    } else {
                        host1.add(host);
                    }
                }
            }
        }

        // A fresh index replaces the old one, so hosts no longer in the store drop out.
        rules = new UrlIndex();
        rules.addAll(host1, 1);
        rules.addAll(host2, 2);
        rules.addAll(host3, 3);
        rulesData.setValue(rules);
    }

    public int getModeFor(String url) {
        // A null url returns the global mode. Otherwise the index lookup gets the global mode as
        // its second argument, which needs load to have set rules.
        return url == null ? getMode() : rules.findGroup(url, getMode());
    }

    public void remove(String url) {
        String host = UrlNormalizer.normalize(url);

        if (rules == null || !rules.remove(host)) {
            return;
        }

        rulesData.setValue(rules);
        EditableGalvoBex site = repository.getResult(host);
        // Level 0 takes the host out of this page; the entry is deleted only when nothing else is
        // left in it.
        site.setCameraLevel(0);

        if (site.isBlank()) {
            repository.remove(host);
        } else {
            repository.put(host, site);
        }
    }

    public void setStrict(int mode) {
        WebSettingsFlags webSettings = this.settings.current();
        // Only the value 3 turns the flag on; 2 or any other value turns it off.
        webSettings.setCameraEnabled(mode == 3);
        this.settings.save(webSettings);
        updateMode();
    }

    public final void updateMode() {
        int mode = this.settings.current().isCameraEnabled() ? DomainRulesFragment.MODE_STRICT
                : DomainRulesFragment.MODE_LAZY;
        // Must run on the main thread, as LiveData.setValue requires.
        modeData.setValue(mode);
    }
}
