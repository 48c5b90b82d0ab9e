/*
 * Builds the top-level site settings page: a list of headed rows whose summaries come from the
 * stored site flags and preferences, each opening a detail page when tapped. The row ids chosen in
 * buildItems are the same ids that onItemClick switches on and buildSearchIndex registers, so all
 * three must be kept in step. Rows are built off the main thread and applied through a DiffUtil
 * diff. This happens when the view is created and again whenever the fragment is shown after being
 * hidden. Small helpers turn flag values into the allow, block, ask, on and off summary strings.
 */
package app.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.widget.TitleBar;

import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.lifecycle.LifecycleProvider;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import logging.Logger;
import app.rx.android.MainThreadSchedulers;
import app.settings3.SettingsData;
import app.ui.WordListFragment;
import io.reactivex.rxjava3.core.Single;
import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.resources.ids.ResourceIds;
import app.scheduler.AppSchedulers;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.util.ToolbarTitle;
import app.util.UserAgentUtils;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SiteSettingsFragment extends ListPageFragment {
  /**
   * Created empty in onViewCreated; showItems replaces its item list and dispatches the diff to
   * it.
   */
  public MultiTypeAdapter adapter;
  /**
   * Assigned in onViewCreated before the first loadItems, since buildItems reads every summary
   * from it.
   */
  public WebViewSettings config;

  /**
   * The flags are read once at the start, so every flag-based row in one build reflects the same
   * snapshot.
   */
  private List buildItems() {
    WebSettingsFlags flags = config.getSiteFlags();

    List items = new ArrayList<>();
    items.add(new ListItem(1, getString(ResourceIds.word_list)));

    items.add(new HeaderItem(getString(ResourceIds.section_content)));
    // Shown as a percentage formatted with Locale.ROOT, so the digits do not vary with the device
    // locale; for example 120 becomes "120%".
    items.add(
        new ListItem(
            14,
            getString(ResourceIds.text_size),
            String.format(Locale.ROOT, "%d%%", config.getTextSize())));

    // The selected user agent id is matched against the full list by a linear search. The first
    // match supplies the summary; if no id matches, the row is added with a null summary.
    List<SettingsData> agents = UserAgentUtils.getAllUserAgents(requireContext());
    int selectedAgent = config.getUserAgentId();
    String agentKey = null;
    for (SettingsData setting : agents) {
      if (setting.getId() == selectedAgent) {
        agentKey = setting.getKey();
        break;
      }
    }
    items.add(
        new ListItem(3, getString(ResourceIds.user_agent), agentKey));
    items.add(
        new ListItem(
            17,
            getString(ResourceIds.desktop_mode),
            getString(flags.isDesktopMode() ? ResourceIds.value_on : ResourceIds.value_off)));
    // Limited mode takes precedence over the plain allow or block text.
    String imagesValue = getAllowText(flags.isImagesEnabled());
    if (flags.isImagesLimited()) {
      imagesValue = getString(ResourceIds.images_limited);
    }
    items.add(new ListItem(2, getString(ResourceIds.images), imagesValue));
    items.add(
        new ListItem(
            8,
            getString(ResourceIds.javascript),
            getAllowText(flags.isJavaScriptEnabled())));
    String cookiesValue;
    // Cookies on with third-party cookies off shows the partial text. Any other combination shows
    // allow or block by the first-party flag alone, so third-party on with cookies off still reads
    // as block.
    if (flags.isCookiesEnabled() && !flags.isThirdPartyCookiesEnabled()) {
      cookiesValue = getString(ResourceIds.cookies_partial);
    } else {
      cookiesValue = getAllowText(flags.isCookiesEnabled());
    }
    items.add(new ListItem(9, getString(ResourceIds.cookies), cookiesValue));
    items.add(
        new ListItem(
            10,
            getString(ResourceIds.popups),
            getString(flags.askForPopups() ? ResourceIds.value_ask : ResourceIds.value_allow)));

    items.add(new HeaderItem(getString(ResourceIds.section_ad_block)));
    items.add(
        new ListItem(
            12,
            getString(ResourceIds.ad_block),
            getString(flags.isAdBlockEnabled() ? ResourceIds.value_on : ResourceIds.value_off)));

    items.add(new HeaderItem(getString(ResourceIds.section_permissions)));
    items.add(
        new ListItem(
            4,
            getString(ResourceIds.clipboard),
            getStateText(flags.getClipboardMode())));
    items.add(
        new ListItem(
            11,
            getString(ResourceIds.open_app),
            getStateText(flags.getOpenAppMode())));
    items.add(
        new ListItem(
            5,
            getString(ResourceIds.location),
            getEnabledText(flags.isLocationEnabled())));
    items.add(
        new ListItem(
            6,
            getString(ResourceIds.camera),
            getEnabledText(flags.isCameraEnabled())));
    items.add(
        new ListItem(
            7,
            getString(ResourceIds.microphone),
            getEnabledText(flags.isMicrophoneEnabled())));
    // Only the allowed state uses the shared allow text; the other state has its own restricted
    // string rather than block.
    items.add(
        new ListItem(
            13,
            getString(ResourceIds.page_redirection),
            flags.isPageRedirectionAllowed()
                ? getAllowText(true)
                : getString(ResourceIds.page_redirection_restricted)));
    items.add(
        new ListItem(
            15,
            getString(ResourceIds.vibrate),
            getAllowText(flags.isVibrateAllowed())));

    items.add(new HeaderItem(getString(ResourceIds.section_navigation)));
    items.add(
        new ListItem(
            16,
            getString(ResourceIds.go_back_without_reloading),
            getString(flags.isGoBackWithoutReloading() ? ResourceIds.value_on : ResourceIds.value_off)));
    return items;
  }

  /**
   * Registers one search entry per row with the same ids as buildItems, under a breadcrumb of
   * settings then site settings, so a search hit can point at the matching row. Only the word list
   * row is added by keywords; each of the others pairs a string key with its id and title.
   */
  public static List buildSearchIndex(Context context) {
    SearchItemBuilder builder = new SearchItemBuilder(
        context,
        SiteSettingsFragment.class,
        new int[] {ResourceIds.settings, ResourceIds.site_settings});
    builder.addWithKeywords(1, ResourceIds.word_list);
    builder.addWithTitleRes("mark.via.settings.site.TextSizeSettingsFragment.1", 14, ResourceIds.text_size);
    builder.addWithTitleRes("mark.via.settings.site.UserAgentSettingsFragment.1", 3, ResourceIds.user_agent);
    builder.addWithTitleRes("mark.via.settings.site.DesktopModeSettingsFragment.1", 17, ResourceIds.desktop_mode);
    builder.addWithTitleRes("mark.via.settings.site.ImagesSettingsFragment.1", 2, ResourceIds.images);
    builder.addWithTitleRes("mark.via.settings.site.JavaScriptSettingsFragment.1", 8, ResourceIds.javascript);
    builder.addWithTitleRes("mark.via.settings.site.CookiesSettingsFragment.1", 9, ResourceIds.cookies);
    builder.addWithTitleRes("mark.via.settings.site.PopupsSettingsFragment.1", 10, ResourceIds.popups);
    builder.addWithTitleRes("mark.via.blocker.AdBlockFragment.1", 12, ResourceIds.ad_block);
    builder.addWithTitleRes("mark.via.settings.site.ClipboardSettingsFragment.1", 4, ResourceIds.clipboard);
    builder.addWithTitleRes("mark.via.settings.site.OpenAppSettingsFragment.1", 11, ResourceIds.open_app);
    builder.addWithTitleRes("mark.via.settings.site.LocationSettingsFragment.1", 5, ResourceIds.location);
    builder.addWithTitleRes("mark.via.settings.site.CameraSettingsFragment.1", 6, ResourceIds.camera);
    builder.addWithTitleRes("mark.via.settings.site.MicrophoneSettingsFragment.1", 7, ResourceIds.microphone);
    builder.addWithTitleRes("mark.via.settings.site.PageRedirectionSettingsFragment.1", 13, ResourceIds.page_redirection);
    builder.addWithTitleRes("mark.via.settings.site.VibrateSettingsFragment.1", 15, ResourceIds.vibrate);
    builder.addWithTitleRes("mark.via.settings.site.GoBackWithoutReloadingSettingsFragment.1", 16, ResourceIds.go_back_without_reloading);
    return builder.getItems();
  }

  /**
   * Builds off the main thread and delivers to the main scheduler, scoped through
   * LifecycleProvider with getViewLifecycleOwner(). A failure is only logged, and the list keeps the items it already
   * shows.
   */
  private void loadItems() {
    Single
        .fromCallable(this::buildItems)
        .subscribeOn(AppSchedulers.io())
        .observeOn(MainThreadSchedulers.getMainScheduler())
        .to(LifecycleProvider.scope(getViewLifecycleOwner()))
        .subscribe(
            items -> showItems(items),
            error -> Logger.error(error));
  }

  /**
   * Each row id opens its own detail fragment; an id not listed here does nothing.
   */
  private void onItemClick(View v, int pos, ListItem item) {
    switch (item.getId()) {
      case 1: FragmentUtils.open(this, WordListFragment.class); break;
      case 2: FragmentUtils.open(this, ListSettingsFragment.class); break;
      case 3: FragmentUtils.open(this, UserAgentFragment.class); break;
      case 4: FragmentUtils.open(this, ModeSettingsFragment.class); break;
      case 5: FragmentUtils.open(this, SitePermissionFragment.class); break;
      case 6: FragmentUtils.open(this, DomainRulesFragment.class); break;
      case 7: FragmentUtils.open(this, ScriptRulesFragment.class); break;
      case 8: FragmentUtils.open(this, ToggleSettingsFragment2.class); break;
      case 9: FragmentUtils.open(this, SwitchSettingsFragment.class); break;
      case 10: FragmentUtils.open(this, SwitchSettingFragment.class); break;
      case 11: FragmentUtils.open(this, UrlRuleFragment.class); break;
      case 12: FragmentUtils.open(this, AdBlockFragment.class); break;
      case 13: FragmentUtils.open(this, ToggleSettingsFragment.class); break;
      case 14: FragmentUtils.open(this, FontSizeSettingsFragment.class); break;
      case 15: FragmentUtils.open(this, ToggleSettingsFragment3.class); break;
      case 16: FragmentUtils.open(this, BoolSettingsFragment.class); break;
      case 17: FragmentUtils.open(this, OptionSettingsFragment.class); break;
    }
  }

  /**
   * The diff must be computed against the adapter's current list before setItems replaces it.
   * Dispatching afterwards lets the RecyclerView animate the changes between the old and new
   * lists.
   */
  private void showItems(List items) {
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
        new ItemDiffCallback(adapter.getItems(), items));
    adapter.setItems(items);
    diffResult.dispatchUpdatesTo(adapter);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Reloading when shown again picks up values changed in a detail page opened from this list,
    // since the rows hold text built from an earlier read of the settings.
    if (!hidden) {
      loadItems();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must be set before loadItems at the end of this method.
    config = AppAccessor.getPreferences();
    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // Starts empty, so the first showItems diff turns into inserts for every row.
    adapter = new MultiTypeAdapter(Collections.emptyList());
    ItemBinder delegate = new ListItemAdapter();
    // Clicks are forwarded with the item cast to ListItem, which holds because this binder is
    // registered only for ListItem.
    delegate.setOnItemClickListener((v, pos, item) -> onItemClick(v, pos, (ListItem) item));
    adapter.register(ListItem.class, delegate);
    adapter.register(HeaderItem.class, new HeaderItemAdapter());
    recyclerView.setAdapter(adapter);

    SettingsSearchLocator.highlightPending(this, recyclerView);

    loadItems();
  }

  @Override
  public void onHeaderActionCreated(TitleBar header) {
    super.onHeaderActionCreated(header);
    ToolbarTitle.bindTitle(header, getString(ResourceIds.site_settings));
  }

  // --- Helper Methods ---

  public final String getEnabledText(boolean enabled) {
    // Returns ask rather than allow for true; used for the location, camera and microphone rows.
    return getString(enabled ? ResourceIds.value_ask : ResourceIds.value_block);
  }

  public final String getAllowText(boolean allowed) {
    return getString(allowed ? ResourceIds.value_allow : ResourceIds.value_block);
  }

  /**
   * Maps the mode codes 1, 2 and 3 to allow, block and ask; any other value yields an empty
   * summary.
   */
  public final String getStateText(int state) {
    switch (state) {
      case 1: return getAllowText(true);
      case 2: return getAllowText(false);
      case 3: return getString(ResourceIds.value_ask);
      default: return "";
    }
  }
}
