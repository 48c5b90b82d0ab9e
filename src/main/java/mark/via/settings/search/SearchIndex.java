/*
 * Builds the full settings search index by calling each settings screen's static builder in a
 * fixed order, appending their items to one list, and then keeping only the first item for each
 * key. Because deduplication keeps first occurrences, the order of calls in collectItems decides
 * which screen's entry survives when two screens emit the same key. One group of entries depends
 * on a preference read at call time, so the index reflects the settings at the moment it is built.
 */
package mark.via.settings.search;

import android.content.Context;

import app.account.ImportExportFragment;
import app.di.AppAccessor;
import app.filters.ui.ContentBlockFragment;
import app.filters.ui.SubscriptionFragment;
import app.home.HomeFragment;
import app.settings.BackgroundFragment;
import app.settings.FavoriteFragment;
import app.settings.GeneralSettingsFragment;
import app.settings.LogoSettingsFragment;
import app.settings.SearchBarSettingsFragment;
import app.browser.menu.MenuSelectFragment;
import app.browser.menu.ShortcutSettingsFragment;
import app.apiconfig.SettingsFragment;
import app.settings.ui.AdBlockFragment;
import app.settings.ui.BoolSettingsFragment;
import app.settings.ui.DomainRulesFragment;
import app.settings.ui.FontSizeSettingsFragment;
import app.settings.ui.ListSettingsFragment;
import app.settings.ui.ModeSettingsFragment;
import app.settings.ui.OptionSettingsFragment;
import app.settings.ui.ScriptRulesFragment;
import app.settings.ui.SitePermissionFragment;
import app.settings.ui.SiteSettingsFragment;
import app.settings.ui.SwitchSettingFragment;
import app.settings.ui.SwitchSettingsFragment;
import app.settings.ui.ToggleSettingsFragment;
import app.settings.ui.ToggleSettingsFragment2;
import app.settings.ui.ToggleSettingsFragment3;
import app.settings.ui.UrlRuleFragment;
import app.settings.ui.UserAgentFragment;
import userscripts.ScriptListFragment;
import app.syncing.SyncSettingsFragment;
import app.ui.AboutFragment;
import app.ui.AccountFragment;
import app.ui.AppearanceFragment;
import app.ui.DebugLogFragment;
import unnamed.ToggleListFragment;
import ui.ExtraSettingsFragment;

import ui.MoreSettingsFragment;
import app.ui.PrivacySettingsFragment;
import app.ui.SettingsListFragment;
import app.ui.SettingsOrderFragment;
import app.ui.SettingsSearchResultsFragment;

import app.ui.UserAgentListFragment;
import app.ui.VideoGestureFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Aggregates the search items provided by the settings screens and drops entries with duplicate
 * keys.
 */
public abstract class SearchIndex {
    /**
     * Returns a new list on every call, and every builder receives the same context. Items keep
     * the order in which the builders are called, screen by screen, until duplicates are dropped
     * at the end.
     */
    public static List collectItems(Context context) {
        List target = new ArrayList<SearchItem>();
        // This is the app.ui GeneralSettingsFragment, not the imported app.settings one used
        // further down; the same split holds for the fully qualified app.ui
        // ShortcutSettingsFragment versus the imported menu one.
        target.addAll(app.ui.GeneralSettingsFragment.buildSettingsList(context));
        target.addAll(AccountFragment.buildSearchEntries(context));
        target.addAll(SyncSettingsFragment.createSearchItems(context));
        target.addAll(UserAgentListFragment.buildSearchItems(context));
        target.addAll(ContentBlockFragment.buildSearchItems(context));
        target.addAll(SubscriptionFragment.buildSearchItems(context));
        target.addAll(SiteSettingsFragment.buildSearchIndex(context));
        target.addAll(FontSizeSettingsFragment.buildSearchIndex(context));
        target.addAll(UserAgentFragment.createSearchItems(context));
        target.addAll(OptionSettingsFragment.buildSearchIndex(context));
        target.addAll(ListSettingsFragment.buildSearchIndex(context));
        target.addAll(ToggleSettingsFragment2.createSearchItems(context));
        target.addAll(SwitchSettingsFragment.buildSearchIndex(context));
        target.addAll(SwitchSettingFragment.buildTabs(context));
        target.addAll(AdBlockFragment.buildSearchIndex(context));
        target.addAll(ModeSettingsFragment.createSearchItems(context));
        target.addAll(UrlRuleFragment.buildSearchIndex(context));
        target.addAll(SitePermissionFragment.buildSearchIndex(context));
        target.addAll(DomainRulesFragment.buildTabs(context));
        target.addAll(ScriptRulesFragment.buildTabs(context));
        target.addAll(ToggleSettingsFragment.buildSearchIndex(context));
        target.addAll(ToggleSettingsFragment3.buildSearchEntries(context));
        target.addAll(BoolSettingsFragment.createSearchItems(context));
        target.addAll(ImportExportFragment.createSearchIndex(context));
        target.addAll(AppearanceFragment.buildSearchIndex(context));
        target.addAll(ExtraSettingsFragment.buildSearchEntries(context));
        target.addAll(SettingsListFragment.buildSearchEntries(context));
        target.addAll(ShortcutSettingsFragment.createSettingsItems(context));
        target.addAll(MenuSelectFragment.createCheckItems(context));
        target.addAll(MoreSettingsFragment.buildSearchEntries(context));
        target.addAll(SettingsOrderFragment.createSearchEntries(context));
        target.addAll(SettingsFragment.buildSearchIndex(context));
        target.addAll(app.ui.ShortcutSettingsFragment.buildSearchItems(context));
        target.addAll(VideoGestureFragment.buildGestureEntries(context));
        target.addAll(HomeFragment.buildSearchIndex(context));
        target.addAll(LogoSettingsFragment.buildLogoSearchEntries(context));
        target.addAll(SearchBarSettingsFragment.buildSearchBarSearchEntries(context));
        target.addAll(BackgroundFragment.buildSearchEntries(context));
        target.addAll(FavoriteFragment.buildSearchEntries(context));
        target.addAll(GeneralSettingsFragment.buildGeneralSearchEntries(context));
        target.addAll(PrivacySettingsFragment.buildSearchItems(context));
        target.addAll(ToggleListFragment.buildSearchIndex(context));
        target.addAll(ScriptListFragment.searchItems(context));
        // These entries are included only while the preference reports enabled; toggling it
        // changes the result of the next call, not a list already built.
        if (AppAccessor.getPreferences().getSettings().isEnabled()) {
            target.addAll(SettingsSearchResultsFragment.createMenuItems(context));
        }
        target.addAll(AboutFragment.buildSearchIndex(context));
        target.addAll(DebugLogFragment.buildSearchIndex(context));
        // Runs last so that duplicates across all builders, the conditional block included, are
        // dropped in one pass.
        return removeDuplicates(target);
    }

    /**
     * Keeps the first item seen for each key and preserves order: for keys a, b, a, c the result
     * is the first a, then b and c. A null key counts as one key like any other, so only the first
     * null-keyed item remains.
     */
    public static List removeDuplicates(List source) {
        Set keys = new HashSet<String>();
        List target = new ArrayList<SearchItem>();

        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            // Every element must be a SearchItem, or the cast throws ClassCastException.
            SearchItem item = (SearchItem) iterator.next();
            // HashSet.add returns false for a key already present, which is the skip test; items
            // are compared by key alone, so a later item with the same key but another title is
            // dropped.
            if (keys.add(item.getKey())) {
                target.add(item);
            }
        }

        return target;
    }
}
