/*
 * Shows the per-site settings as a grouped list. buildItems reads the shared settings store and
 * turns each option into a titled row with a summary. loadItems runs that build off the main
 * thread and hands the result to updateAdapter, which diffs it against the rows already on screen.
 * Tapping a row routes its numeric id to the matching detail screen, and createFragmentRegistry
 * gives settings search the same ids and titles. The list is rebuilt when the view is created and
 * each time the fragment is shown again, so settings must be assigned in onViewCreated before any
 * build runs.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;

import app.resources.ids.ResourceIds;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mark.via.settings.search.SettingsSearchLocator;
import com.drakeet.multitype.ItemViewBinder;
import logging.Logger;
import com.valmeno.support.widget.TitleBar;

public class SiteSettingsFragment extends RecyclerListFragment {
    /**
     * Settings store read by buildItems; it stays null until onViewCreated assigns it.
     */
    public LayoutSettings settings;
    /**
     * Holds the rows currently shown; updateAdapter replaces its list on every reload.
     */
    public ItemAdapter adapter;

    /**
     * Builds every row from one snapshot of the site settings taken at the start, so all summaries
     * agree with each other. Section headers group the rows, and each setting row carries the
     * numeric id that openItemFragment switches on.
     */
    private List buildItems() {
        SiteSettingsState siteSettingsState = settings.getSiteSettings();
        List items = new ArrayList();

        items.add(new SettingItem2(1, getString(ResourceIds.general_title)));
        items.add(new SectionHeaderItem(getString(ResourceIds.category_display)));
        // Locale.ROOT keeps the digits plain, so a zoom of 120 gives "120%".
        items.add(new SettingItem2(14, getString(ResourceIds.text_size), String.format(Locale.ROOT, "%d%%", settings.getTextZoom())));

        List userAgentPresets = OptionsProvider.getAllPresets(requireContext());
        int selectedUserAgent = settings.getUserAgentId();
        String userAgentSummary = null;
        // Linear search for the preset whose value equals the stored id; if none matches, the
        // summary stays null and the row gets a null summary.
        Iterator preset = userAgentPresets.iterator();
        while (true) {
            if (!preset.hasNext()) {
                break;
            }
            ListOption option = (ListOption) preset.next();
            if (option.getValue() == selectedUserAgent) {
                userAgentSummary = option.getTitle();
                break;
            }
        }

        items.add(new SettingItem2(3, getString(ResourceIds.user_agent), userAgentSummary));
        items.add(new SettingItem2(17, getString(ResourceIds.desktop_mode), getString(siteSettingsState.isOverlay() ? ResourceIds.state_on : ResourceIds.state_off)));
        String imagesSummary = enabledLabel(siteSettingsState.isCentered());
        // The conditional state overrides the allow/block label taken from isCentered.
        if (siteSettingsState.isStretched()) {
            imagesSummary = getString(ResourceIds.images_conditional);
        }
        items.add(new SettingItem2(2, getString(ResourceIds.images), imagesSummary));
        items.add(new SectionHeaderItem(getString(ResourceIds.category_blocking)));
        items.add(new SettingItem2(12, getString(ResourceIds.ad_block), getString(siteSettingsState.isGrantedFlag() ? ResourceIds.state_on : ResourceIds.state_off)));
        items.add(new SectionHeaderItem(getString(ResourceIds.category_permissions)));
        items.add(new SettingItem2(7, getString(ResourceIds.microphone), onOffLabel(siteSettingsState.isWrapping())));
        items.add(new SettingItem2(6, getString(ResourceIds.camera), onOffLabel(siteSettingsState.isAnimated())));
        items.add(new SettingItem2(4, getString(ResourceIds.clipboard), permissionLabel(siteSettingsState.getAlignmentMode())));
        items.add(new SettingItem2(11, getString(ResourceIds.open_app), permissionLabel(siteSettingsState.getLayoutMode())));
        items.add(new SettingItem2(13, getString(ResourceIds.page_redirection), siteSettingsState.isVisibleFlag() ? enabledLabel(true) : getString(ResourceIds.page_redirection_default)));
        items.add(new SettingItem2(5, getString(ResourceIds.location), onOffLabel(siteSettingsState.isInset())));
        items.add(new SectionHeaderItem(getString(ResourceIds.category_advanced)));
        items.add(new SettingItem2(8, getString(ResourceIds.javascript), enabledLabel(siteSettingsState.isMargined())));
        // Three outcomes: shadowed and not expanded gives the partial label, shadowed and expanded
        // gives allow, and not shadowed gives block whatever isExpanded returns.
        items.add(new SettingItem2(9, getString(ResourceIds.cookies), (siteSettingsState.isShadowed() && !siteSettingsState.isExpanded())
            ? getString(ResourceIds.cookies_partial)
            : enabledLabel(siteSettingsState.isShadowed())));
        // Here a true flag means ask and false means allow; this row has no block label.
        items.add(new SettingItem2(10, getString(ResourceIds.popups), getString(siteSettingsState.isPopupsFlag() ? ResourceIds.permission_ask : ResourceIds.permission_allow)));
        items.add(new SettingItem2(16, getString(ResourceIds.go_back_without_reloading), getString(siteSettingsState.isClipped() ? ResourceIds.state_on : ResourceIds.state_off)));

        return items;
    }

    /**
     * Describes this screen and its rows for settings search. The breadcrumb is the settings title
     * followed by the site settings title, and each linked item ties a class-name key to a row id
     * and a title. The ids are the ones buildItems assigns, and the general row is added without a
     * key.
     */
    public static List createFragmentRegistry(Context context) {
        FragmentRouter router = new FragmentRouter(context, SiteSettingsFragment.class, new int[]{ResourceIds.settings_title, ResourceIds.site_settings});

        router.addItem(1, ResourceIds.general_title);
        router.addLinkedItem("mark.via.settings.site.TextSizeSettingsFragment.1", 14, ResourceIds.text_size);
        router.addLinkedItem("mark.via.settings.site.UserAgentSettingsFragment.1", 3, ResourceIds.user_agent);
        router.addLinkedItem("mark.via.settings.site.DesktopModeSettingsFragment.1", 17, ResourceIds.desktop_mode);
        router.addLinkedItem("mark.via.settings.site.ImagesSettingsFragment.1", 2, ResourceIds.images);
        router.addLinkedItem("mark.via.blocker.AdBlockFragment.1", 12, ResourceIds.ad_block);
        router.addLinkedItem("mark.via.settings.site.MicrophoneSettingsFragment.1", 7, ResourceIds.microphone);
        router.addLinkedItem("mark.via.settings.site.CameraSettingsFragment.1", 6, ResourceIds.camera);
        router.addLinkedItem("mark.via.settings.site.ClipboardSettingsFragment.1", 4, ResourceIds.clipboard);
        router.addLinkedItem("mark.via.settings.site.OpenAppSettingsFragment.1", 11, ResourceIds.open_app);
        router.addLinkedItem("mark.via.settings.site.PageRedirectionSettingsFragment.1", 13, ResourceIds.page_redirection);
        router.addLinkedItem("mark.via.settings.site.LocationSettingsFragment.1", 5, ResourceIds.location);
        router.addLinkedItem("mark.via.settings.site.JavaScriptSettingsFragment.1", 8, ResourceIds.javascript);
        router.addLinkedItem("mark.via.settings.site.CookiesSettingsFragment.1", 9, ResourceIds.cookies);
        router.addLinkedItem("mark.via.settings.site.PopupsSettingsFragment.1", 10, ResourceIds.popups);
        router.addLinkedItem("mark.via.settings.site.GoBackWithoutReloadingSettingsFragment.1", 16, ResourceIds.go_back_without_reloading);

        return router.build();
    }

    /**
     * Builds the rows on the io scheduler and delivers them on the main thread, where
     * updateAdapter may touch the adapter. The subscription is scoped to the view lifecycle owner.
     * An error thrown while building is only logged, and the old rows stay in place.
     */
    private void loadItems() {
        ((ZipOperator) Single.fromCallable(this::buildItems)
                .subscribeOn(BackgroundSchedulers.io())
                .observeOn(MainSchedulers.mainThread())
                .to(DisposeScopes.from(getViewLifecycleOwner())))
            .subscribe(
                items -> updateAdapter((List) items),
                error -> Logger.log((Throwable) error)
            );
    }

    private void openItemFragment(View view, int position, SettingItem2 item) {
        // An id with no case here, including any id buildItems never assigns, does nothing.
        switch (item.getId()) {
            case 1:
                FragmentUtils.open(this, GeneralSettingsFragment.class);
                break;
            case 2:
                FragmentUtils.open(this, ImagesSettingsFragment.class);
                break;
            case 3:
                FragmentUtils.open(this, UserAgentSettingsFragment.class);
                break;
            case 4:
                FragmentUtils.open(this, ClipboardSettingsFragment.class);
                break;
            case 5:
                FragmentUtils.open(this, LocationSettingsFragment.class);
                break;
            case 6:
                FragmentUtils.open(this, CameraSettingsFragment.class);
                break;
            case 7:
                FragmentUtils.open(this, MicrophoneSettingsFragment.class);
                break;
            case 8:
                FragmentUtils.open(this, JavaScriptSettingsFragment.class);
                break;
            case 9:
                FragmentUtils.open(this, CookiesSettingsFragment.class);
                break;
            case 10:
                FragmentUtils.open(this, PopupsSettingsFragment.class);
                break;
            case 11:
                FragmentUtils.open(this, OpenAppSettingsFragment.class);
                break;
            case 12:
                FragmentUtils.open(this, AdBlockFragment.class);
                break;
            case 13:
                FragmentUtils.open(this, PageRedirectionSettingsFragment.class);
                break;
            case 14:
                FragmentUtils.open(this, TextSizeSettingsFragment.class);
                break;
            case 16:
                FragmentUtils.open(this, GoBackWithoutReloadingSettingsFragment.class);
                break;
            case 17:
                FragmentUtils.open(this, DesktopModeSettingsFragment.class);
                break;
        }
    }

    private void updateAdapter(List items) {
        // The diff must be taken against the old list before setItems replaces it. The adapter
        // must hold the new list before the updates are dispatched, so its item count matches what
        // the notifications describe.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new SettingsDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diff.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds only when the fragment becomes visible, so summaries pick up settings changed
        // while it was hidden.
        if (!hidden) {
            loadItems();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Assigned before the loadItems call below, because buildItems dereferences settings.
        settings = AppContext.getSettingsStore();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty, so the first diff reports every row as an insertion.
        adapter = new ItemAdapter(Collections.EMPTY_LIST);
        ItemViewBinder itemBinder = new SettingItemBinder();
        // Only setting rows get a click listener; section headers are not clickable.
        itemBinder.setClickListener((view2, position, item) -> openItemFragment(view2, position, (SettingItem2) item));
        adapter.register(SettingItem2.class, itemBinder);
        adapter.register(SectionHeaderItem.class, new SectionHeaderBinder());
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);

        // Initial load; later loads come from onHiddenChanged.
        loadItems();
    }

    @Override
    public void applyToolbarTitle(TitleBar actionBarHost) {
        super.applyToolbarTitle(actionBarHost);
        ToolbarSetup.setTitle(actionBarHost, getString(ResourceIds.site_settings));
    }

    /**
     * Maps true to the ask label and false to block.
     */
    public final String onOffLabel(boolean enabled) {
        return getString(enabled ? ResourceIds.permission_ask : ResourceIds.permission_block);
    }

    /**
     * Maps true to the allow label and false to block.
     */
    public final String enabledLabel(boolean enabled) {
        return getString(enabled ? ResourceIds.permission_allow : ResourceIds.permission_block);
    }

    /**
     * Maps a mode value to a label: 1 is allow, 2 is block, 3 is ask, and any other value gives an
     * empty summary.
     */
    public final String permissionLabel(int permission) {
        if (permission == 1 || permission == 2) {
            return enabledLabel(permission == 1);
        } else if (permission == 3) {
            return getString(ResourceIds.permission_ask);
        } else {
            return "";
        }
    }
}
