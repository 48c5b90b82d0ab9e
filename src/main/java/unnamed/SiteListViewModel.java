/*
 * Keeps a per-domain allow/block selection beside a global enabled flag and publishes both through
 * LiveData. loadSelection builds the selection from the repository's customized sites.
 * setPermission and resetSite then change it in memory, write the site settings back and republish
 * it. isAllowed uses the global flag alone until a selection is loaded, then passes the flag to
 * the selection.
 */
package unnamed;

import app.storage.WebViewSettings;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;
import app.storage.WebSettingsFlags;

public class SiteListViewModel extends AutoDisposeViewModel
{
    public final SettableLiveData enabledLive = new SettableLiveData();
    public final WebViewSettings settings;
    public final DataRepository repository;
    /**
     * Stays null until loadSelection runs; before that, setPermission and resetSite do nothing.
     */
    public DomainSelection selection = null;
    public final SettableLiveData selectionLive = new SettableLiveData(null);

    public SiteListViewModel(DataRepository repository, WebViewSettings settings)
    {
        this.repository = repository;
        this.settings = settings;
    }

    public boolean isGlobalEnabled()
    {
        return settings.getLayoutFlags().isEnabled();
    }
    
    public LiveData getEnabledLive()
    {
        return enabledLive;
    }

    public DomainSelection getSelection()
    {
        return selection;
    }

    public LiveData getSelectionLive()
    {
        return selectionLive;
    }

    public boolean isAllowed(String domain)
    {
        if (selection == null)
        {
            return isGlobalEnabled();
        }
        else
        {
            return selection.isAllowed(domain, isGlobalEnabled());
        }
    }

    public void loadSelection()
    {
        enabledLive.update(isGlobalEnabled());
        
        List<String> allowed = new ArrayList<>();
        List<String> blocked = new ArrayList<>();
        List<String> domains = repository.getDomains();

        for (String domain : domains)
        {
            SiteItem site = repository.getSite(domain);
            if (site == null)
            {
                continue;
            }
            
            if (!site.isCustomized())
            {
                continue;
            }
            
            // A site is sorted only when isEnabled gives the same answer for either argument; if
            // the answer follows the argument, the site is skipped.
            boolean isAllowed = site.isEnabled(true);
            boolean isBlocked = site.isEnabled(false);
            
            if (isAllowed != isBlocked)
            {
                continue;
            }
            
            if (isAllowed)
            {
                allowed.add(domain);
            }
            else
            {
                blocked.add(domain);
            }
        }
        
        // The constructor takes the blocked list first, then the allowed list.
        selection = new DomainSelection(blocked, allowed);
        selectionLive.update(selection);
    }

    /**
     * Acts only when the domain was in the selection. Its enabled value is cleared, and its
     * settings are deleted outright when nothing else remains in them, otherwise stored back.
     */
    public void resetSite(String domain)
    {
        if (selection != null && selection.remove(domain))
        {
            selectionLive.update(selection);

            ForwardingFragment site = repository.getSiteSettings(domain);
            site.clearEnabled();

            if (site.isEmpty())
            {
                repository.removeSiteSettings(domain);
            }
            else
            {
                repository.putSiteSettings(domain, site);
            }
        }
    }

    public void setGlobalEnabled(boolean enable)
    {
        // The flags object is changed and then handed back to setLayoutFlags before observers hear
        // the new value.
        WebSettingsFlags flags = settings.getLayoutFlags();
        flags.setEnabled(enable);
        settings.setLayoutFlags(flags);
        enabledLive.update(enable);
    }

    public void setPermission(String domain, boolean allow)
    {
        if (selection == null)
        {
            return;
        }
        
        // The site is marked customized and written, and the selection republished, only when set
        // reports a change.
        if (selection.set(domain, allow))
        {
            ForwardingFragment site = repository.getSiteSettings(domain);
            site.setCustomized(true);
            site.setEnabled(allow);
            
            repository.putSiteSettings(domain, site);
            selectionLive.update(selection);
        }
    }
}
