/*
 * Keeps per-site on/off rules layered over one global switch and publishes both through LiveData.
 * Until rebuildFilter runs, mFilter is null, so setItemFlag and removeItem do nothing and
 * isItemEnabled just returns the global switch. Every change updates the in-memory SiteRuleSet
 * first, then writes the matching item to DataRepository and republishes the rule set.
 */
package unnamed;

import app.storage.WebViewSettings;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;
import app.storage.WebSettingsFlags;
import app.storage.DarkModeFlags;

public class ContentFilterViewModel extends AutoDisposeViewModel {

    public final DataRepository mRepository;
    public final WebViewSettings mSettings;

    public SiteRuleSet mFilter = null;

    public final SettableLiveData mEnabledLive = new SettableLiveData();
    public final SettableLiveData mFilterLive = new SettableLiveData(null);

    public ContentFilterViewModel(DataRepository repository, WebViewSettings settings) {
        mRepository = repository;
        mSettings = settings;
    }

    public void setItemFlag(String item, boolean flag) {
        // The repository is written only when setRule reports a change, so repeating the current
        // flag causes no write and no LiveData update.
        if (mFilter != null && mFilter.setRule(item, flag)) {
            ForwardingFragment domainItem = mRepository.getOrCreateItem(item);
            domainItem.setCustomized(true);
            domainItem.setEnabledValue(flag);
            mRepository.saveItem(item, domainItem);
            // mFilter has changed
            mFilterLive.update(mFilter);
        }
    }

    public LiveData getEnabledLiveData() {
        return mEnabledLive;
    }

    public SiteRuleSet getFilter() {
        return mFilter;
    }

    public LiveData getFilterLiveData() {
        return mFilterLive;
    }

    public boolean isGlobalEnabled() {
        return mSettings.getLayoutFlags().isMargined();
    }

    public boolean isItemEnabled(final String item) {
        if (mFilter == null) {
            return isGlobalEnabled();
        }
        return mFilter.isEnabled(item, isGlobalEnabled());
    }

    public void rebuildFilter() {
        mEnabledLive.update(isGlobalEnabled());

        List<String> greenList = new ArrayList<>();
        List<String> redList = new ArrayList<>();
        for (String name : (List<String>) mRepository.getKeys()) {
            SiteItem domain = mRepository.findItem(name);
            if (domain != null && domain.isCustomized()) {
                // An item enters a list only when isEnabled gives the same answer for both
                // arguments. For example, false and false puts it in greenList, true and true puts
                // it in redList, and mixed answers leave it out of the rule set.
                boolean globalDecision = domain.isEnabled(true);
                boolean configuredDecision = domain.isEnabled(false);
                if (globalDecision == configuredDecision) {
                    if (configuredDecision) {
                        redList.add(name);
                    } else {
                        greenList.add(name);
                    }
                }
            }
        }
        mFilter = new SiteRuleSet(greenList, redList);
        mFilterLive.update(mFilter);
    }

    public void removeItem(String item) {
        // When removeRule returns false the repository is left alone. An item that is default
        // after resetEnabled is deleted rather than saved.
        if (mFilter != null && mFilter.removeRule(item)) {
            mFilterLive.update(mFilter);

            ForwardingFragment domainItem = mRepository.getOrCreateItem(item);
            domainItem.resetEnabled();
            if (domainItem.isDefault()) {
                mRepository.deleteItem(item);
            } else {
                mRepository.saveItem(item, domainItem);
            }
        }
    }

    public void setGlobalEnabled(boolean globalEnabled) {
        WebSettingsFlags layoutFlags = mSettings.getLayoutFlags();
        layoutFlags.setMargined(globalEnabled);
        mSettings.saveLayoutFlags(layoutFlags);
        // Changing the global switch also sets DarkModeFlags bit 1 << 7, which this class never
        // clears.
        DarkModeFlags.getInstance().setOptionOneTwentyEight(true);

        mEnabledLive.update(globalEnabled);
    }
}
