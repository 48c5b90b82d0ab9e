/*
 * Shows and edits per-domain browser settings as a list in which the option rows show the domain's
 * own value, or the global value wrapped as inherited when the domain has none. onViewCreated
 * loads the domain's editable entry from the item store. The enable row flips in place, and the
 * other rows open dialogs that change that entry. Every change calls refresh, which rebuilds the
 * rows with buildItems and diffs them into the adapter through applyItems. Edits stay in the entry
 * until onDestroy, where publishResult writes or removes the stored record and sends a result int
 * of flag bits to the parent fragment manager. The four-way modes use 0 for follow global, 1 for
 * on, 2 for off and 3 for compat.
 */
package app.settings.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.lifecycle.LifecycleProvider;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.resources.ids.ColorRes;
import app.resources.ids.ResourceIds;
import app.resources.ids.StyleIds;
import app.settings3.SettingsData;
import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.store2.ItemStore;
import app.ui.choice.DialogBuilder;
import app.util.BuildConfig;
import app.util.ClearHelper;
import app.util.ToolbarTitle;
import app.util.UserAgentUtils;
import app.util.ViewStyles;
import builder.ViewBuilder;
import ui.ThemeDrawables;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mark.via.common.widget.HighlightSeekBar;

import io.reactivex.rxjava3.core.Single;

import com.drakeet.multitype.MultiTypeAdapter;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DomainSettingsFragment extends ListPageFragment {

    private static final String ARG_DOMAIN = "domain";
    private static final String ARG_FLAGS = "flags";
    /**
     * The result bundle is always sent under RESULT_KEY, but RESULT_DOMAIN_CHANGED is only put
     * when at least one result bit is set, so a reader finds no value when nothing applies.
     */
    private static final String RESULT_KEY = "result";
    private static final String RESULT_DOMAIN_CHANGED = "changed";

    /**
     * Bits shared by the argument flags and the result int: publishResult echoes 0x1 and 0x2 into
     * the result, while 0x4 only makes an empty entry start enabled.
     */
    private static final int FLAG_FORCE_DESKTOP = 0x1;
    private static final int FLAG_FORCE_DESKTOP_FORCE = 0x2;
    private static final int FLAG_ADBLOCK = 0x4;

    /**
     * Row ids; the click switches pick the action by id, so each must stay unique.
     */
    private static final int ITEM_DOMAIN_ENABLED = 1;
    private static final int ITEM_USER_AGENT = 2;
    private static final int ITEM_AUTOPLAY = 3;
    private static final int ITEM_LOAD_IMAGES = 4;
    private static final int ITEM_JAVASCRIPT = 5;
    private static final int ITEM_COOKIES = 6;
    private static final int ITEM_THIRD_PARTY_COOKIES = 7;
    private static final int ITEM_CACHE = 8;
    private static final int ITEM_LOCAL_STORAGE = 9;
    private static final int ITEM_AD_BLOCK = 10;
    private static final int ITEM_MIXED_CONTENT = 11;
    private static final int ITEM_CAMERA = 12;
    private static final int ITEM_GEOLOCATION = 13;
    private static final int ITEM_TEXT_SIZE = 14;
    private static final int ITEM_NAVBAR_SHADER = 15;

    /**
     * Starts with an empty list; applyItems swaps in each rebuilt list.
     */
    public MultiTypeAdapter adapter;
    public ItemStore domainStore;
    public WebViewSettings globalSettings;
    public String domain;
    /**
     * Read from the arguments once in onViewCreated and not changed afterwards.
     */
    public int argFlags;
    /**
     * Bits gathered while the page is open and merged into the result by publishResult; only
     * showFontSizeDialog sets one.
     */
    public int resultFlags;
    /**
     * Entry that every dialog mutates; it is compared with the stored record and persisted only in
     * publishResult.
     */
    public EditableGalvoBex entry;

    /**
     * Builds arguments without flags, so argFlags reads 0 for pages opened this way.
     */
    public static Bundle createArguments(String domain) {
        Bundle args = new Bundle();
        args.putString(ARG_DOMAIN, domain);
        return args;
    }

    public static Bundle createArgumentsWithFlags(String domain, int flags) {
        Bundle args = new Bundle();
        args.putString(ARG_DOMAIN, domain);
        args.putInt(ARG_FLAGS, flags);
        return args;
    }

    /**
     * Saves the edited entry and publishes the result
     */
    private void publishResult() {
        Bundle result = new Bundle();
        boolean domainChanged = false;
        // Reads the stored record to decide whether the edits changed anything.
        GalvoBex originalEntry = domainStore.get(domain, true);
        // A change is a non-empty entry where nothing was stored, or any difference from the
        // stored record. An entry that is empty after editing is removed, not stored. Example:
        // nothing stored and an untouched empty entry gives no write and no changed bit.
        if (originalEntry == null && !entry.isEmpty()
                || (originalEntry != null && !originalEntry.equals(entry))) {
            domainChanged = true;
            if (entry.isEmpty()) {
                domainStore.remove(domain);
            } else {
                domainStore.put(domain, entry);
            }
        }
        // Argument bit 0x1 forces the changed bit into the result even when nothing was edited.
        if ((argFlags & FLAG_FORCE_DESKTOP) != 0) {
            domainChanged = true;
        }
        // Example: edits saved and the font dialog redirected gives 0x1 | 0x2 = 3. No change, no
        // argument bit 0x1 and no redirect gives 0, and the key is left out.
        int resultFlag = 0;
        if (domainChanged) {
            resultFlag |= FLAG_FORCE_DESKTOP;
        }
        if ((resultFlags & FLAG_FORCE_DESKTOP_FORCE) != 0) {
            resultFlag |= FLAG_FORCE_DESKTOP_FORCE;
        }
        if (resultFlag != 0) {
            result.putInt(RESULT_DOMAIN_CHANGED, resultFlag);
        }
        // The bundle is sent even when empty, so a listener registered for RESULT_KEY gets a
        // result each time the page is destroyed.
        getParentFragmentManager().setFragmentResult(RESULT_KEY, result);
    }

    private void onToggleItemClicked(View v, int position, CheckableItem item) {
        switch (item.getId()) {
            case ITEM_DOMAIN_ENABLED:
                // Flips from the row's displayed state, not from the entry, then rebuilds so every
                // option row's greyed state follows the new value.
                entry.setDomainEnabled(!item.isChecked2());
                refresh();
                break;
        }
    }

    /**
     * Routes option rows to their dialogs by id. The numbered dialog names do not follow the row
     * order: JavaScript opens showFirstOptionDialog and load images opens showSixthOptionDialog.
     * The enable row goes to onToggleItemClicked instead, and header rows register no click
     * callback.
     */
    private void onItemClicked(View view, int position, ListItem item) {
        switch (item.getId()) {
            case ITEM_USER_AGENT:
                showEntryPicker();
                break;
            case ITEM_TEXT_SIZE:
                showFontSizeDialog();
                break;
            case ITEM_JAVASCRIPT:
                showFirstOptionDialog();
                break;
            case ITEM_AUTOPLAY:
                showSecondOptionDialog();
                break;
            case ITEM_LOAD_IMAGES:
                showSixthOptionDialog();
                break;
            case ITEM_CACHE:
                showFourthOptionDialog();
                break;
            case ITEM_COOKIES:
                showFifthOptionDialog();
                break;
            case ITEM_THIRD_PARTY_COOKIES:
                showThirdPartyCookiesDialog();
                break;
            case ITEM_LOCAL_STORAGE:
                showLocalStorageDialog();
                break;
            case ITEM_MIXED_CONTENT:
                showMixedContentDialog();
                break;
            case ITEM_CAMERA:
                showCameraDialog();
                break;
            case ITEM_AD_BLOCK:
                showAdBlockDialog();
                break;
            case ITEM_GEOLOCATION:
                showGeolocationDialog();
                break;
            case ITEM_NAVBAR_SHADER:
                showThirdOptionDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Turns an entry into the ordered row list: the enable toggle first, then headed sections. For
     * each option it takes the entry's own value when present, otherwise the value from
     * globalSettings, and wraps inherited values with wrapLabel. Every option row is greyed when
     * the domain is not enabled. The domain argument is only used in the toggle's title.
     */
    public final List buildItems(GalvoBex galvoBex, String domain) {
        WebSettingsFlags gFlags = globalSettings.getFlags();
        List<Object> items = new ArrayList<>();
        items.add(new CheckableItem(ITEM_DOMAIN_ENABLED, getString(ResourceIds.domain_enabled, domain),
                galvoBex.isDomainEnabled()));
        items.add(new HeaderItem(getString(ResourceIds.section_basic)));
        boolean disabled = !galvoBex.isDomainEnabled();
        // The label is marked as inherited only when the result with the global fallback differs
        // from the result with fallback 0. For example, if getTextSize(100) yields 100 and
        // getTextSize(0) yields 0, the row shows the wrapped 100%.
        int textSize = galvoBex.getTextSize(globalSettings.getTextSize());
        String textSizeText = String.format(Locale.ROOT, "%d%%", textSize);
        if (textSize != galvoBex.getTextSize(0)) {
            textSizeText = wrapLabel(textSizeText);
        }
        items.add(new ListItem(ITEM_TEXT_SIZE, getString(ResourceIds.text_size), textSizeText, disabled));
        List<SettingsData> uaEntries = UserAgentUtils.getAllUserAgents(requireContext());
        // Adds the custom agent as id -999, keyed by the entry's custom string, so a chosen custom
        // agent shows its own text as the label.
        uaEntries.add(SettingsData.createTyped(-999, galvoBex.getCustomUserAgent(null), null));
        String userAgent = null;
        // -1000 means the global user agent is used
        int id = galvoBex.getUserAgentId() == -1000
                ? globalSettings.getUserAgentId()
                : galvoBex.getUserAgentId();
        // Inside this loop entry is the list element, not the field. The first match wins, and if
        // no id matches, userAgent stays null and is passed on as null.
        for (SettingsData entry : uaEntries) {
            if (entry.getId() == id) {
                userAgent = entry.getKey();
                break;
            }
        }
        // Only an inherited agent is wrapped; a domain-specific choice shows its plain name.
        if (galvoBex.getUserAgentId() == -1000 && userAgent != null) {
            userAgent = wrapLabel(userAgent);
        }
        items.add(new ListItem(ITEM_USER_AGENT, getString(ResourceIds.user_agent), userAgent, disabled));
        items.add(new ListItem(ITEM_AUTOPLAY, getString(ResourceIds.autoplay),
                enabledLabel(galvoBex.getAutoplay(gFlags.isAutoplayEnabled()), !galvoBex.hasAutoplay()), disabled));
        String loadImageText;
        // When the global setting is limited, its limited text replaces the on/off text, and an
        // inherited value is always wrapped.
        if (galvoBex.hasLoadImages()) {
            loadImageText = onOffLabel(galvoBex.getLoadImages(false), false);
        } else {
            loadImageText = onOffLabel(gFlags.isLoadImagesEnabled(), false);
            if (gFlags.isLoadImagesLimited()) {
                loadImageText = getString(ResourceIds.load_images_limited);
            }
            loadImageText = wrapLabel(loadImageText);
        }
        items.add(new ListItem(ITEM_LOAD_IMAGES, getString(ResourceIds.load_images), loadImageText, disabled));
        // Cookies are read through the location methods: locationOr falls back to the global
        // cookie flag, and hasLocation decides the wrapping.
        items.add(new ListItem(ITEM_COOKIES, getString(ResourceIds.cookies),
                onOffLabel(galvoBex.locationOr(gFlags.isCookiesEnabled()), !galvoBex.hasLocation()), disabled));
        items.add(new HeaderItem(getString(ResourceIds.section_content)));
        items.add(new ListItem(ITEM_JAVASCRIPT, getString(ResourceIds.javascript),
                enabledLabel(galvoBex.getJavaScript(gFlags.isJavaScriptEnabled()), !galvoBex.hasJavaScript()),
                disabled));
        items.add(new ListItem(ITEM_CACHE, getString(ResourceIds.cache),
                enabledLabel(galvoBex.getCache(gFlags.isCacheEnabled()), !galvoBex.hasCache()), disabled));
        items.add(new HeaderItem(getString(ResourceIds.section_permissions)));
        String mixedLabel;
        // Mode 0 maps the global compat flag to 3 or 2, so an inherited value reads as compat or
        // off and never as on. Mode 3 shows compat; 1 shows on, and 2 or any other value shows
        // off.
        int mode = galvoBex.getMixedContentMode();
        switch (mode) {
            case 0:
                int setting = gFlags.isMixedContentCompat() ? 3 : 2;
                mixedLabel = onOffLabel(setting != 2, false);
                if (setting == 3) {
                    mixedLabel = getString(ResourceIds.compat);
                }
                mixedLabel = wrapLabel(mixedLabel);
                break;
            case 3:
                mixedLabel = getString(ResourceIds.compat);
                break;
            default:
                mixedLabel = onOffLabel(mode == 1, false);
                break;
        }
        items.add(new ListItem(ITEM_MIXED_CONTENT, getString(ResourceIds.mixed_content), mixedLabel, disabled));
        // Starts from the entry's own mode; only for 0 are both the mode and the label recomputed
        // from the global compat flag and then wrapped.
        int cameraSetting = galvoBex.getCameraMode();
        String cameraLabel = onOffLabel(cameraSetting == 1, false);
        if (cameraSetting == 3) {
            cameraLabel = getString(ResourceIds.compat);
        }
        if (cameraSetting == 0) {
            cameraSetting = gFlags.isCameraCompat() ? 3 : 2;
            cameraLabel = onOffLabel(cameraSetting != 2, false);
            if (cameraSetting == 3) {
                cameraLabel = getString(ResourceIds.compat);
            }
            cameraLabel = wrapLabel(cameraLabel);
        }
        items.add(new ListItem(ITEM_CAMERA, getString(ResourceIds.camera), cameraLabel, disabled));
        String thirdPartyLabel;
        // Third-party cookies inherit the global mode itself, which may be 1. Camera and mixed
        // content instead map a compat flag to 3 or 2.
        int thirdPartySetting = galvoBex.getThirdPartyCookiesMode();
        if (thirdPartySetting == 0) {
            thirdPartySetting = gFlags.getThirdPartyCookiesMode();
            thirdPartyLabel = onOffLabel(thirdPartySetting != 2, false);
            if (thirdPartySetting == 3) {
                thirdPartyLabel = getString(ResourceIds.compat);
            }
            thirdPartyLabel = wrapLabel(thirdPartyLabel);
        } else {
            thirdPartyLabel = onOffLabel(thirdPartySetting == 1, false);
            if (thirdPartySetting == 3) {
                thirdPartyLabel = getString(ResourceIds.compat);
            }
        }
        items.add(new ListItem(ITEM_THIRD_PARTY_COOKIES, getString(ResourceIds.third_party_cookies), thirdPartyLabel,
                disabled));
        int localStorageSetting = galvoBex.getLocalStorageMode();
        // The wrap decision is kept in isDefaultLocal because localStorageSetting is overwritten
        // with the global mode.
        boolean isDefaultLocal = localStorageSetting == 0;
        if (isDefaultLocal) {
            localStorageSetting = gFlags.getLocalStorageMode();
        }
        String localStorageLabel = onOffLabel(localStorageSetting != 2, false);
        if (localStorageSetting == 3) {
            localStorageLabel = getString(ResourceIds.compat);
        }
        if (isDefaultLocal) {
            localStorageLabel = wrapLabel(localStorageLabel);
        }
        items.add(new ListItem(ITEM_LOCAL_STORAGE, getString(ResourceIds.local_storage), localStorageLabel, disabled));
        boolean adBlockEnabled = galvoBex.hasAdBlock();
        // The enabled case reads On, but the disabled case uses the ad-block-specific off text.
        // The value falls back to the global flag and is wrapped when the entry has no own value.
        String adBlockLabel = galvoBex.getAdBlock(gFlags.isAdBlockEnabled())
                ? onOffLabel(true, false)
                : getString(ResourceIds.ad_block_off);
        if (!adBlockEnabled) {
            adBlockLabel = wrapLabel(adBlockLabel);
        }
        items.add(new ListItem(ITEM_AD_BLOCK, getString(ResourceIds.ad_block), adBlockLabel, disabled));
        String geoLabel;
        int geoSetting = galvoBex.getGeolocationMode();
        // Same resolution as camera: mode 0 maps the global compat flag to 3 or 2 and wraps the
        // result.
        if (geoSetting == 0) {
            geoSetting = gFlags.isGeolocationCompat() ? 3 : 2;
            geoLabel = onOffLabel(geoSetting != 2, false);
            if (geoSetting == 3) {
                geoLabel = getString(ResourceIds.compat);
            }
            geoLabel = wrapLabel(geoLabel);
        } else {
            geoLabel = onOffLabel(geoSetting == 1, false);
            if (geoSetting == 3) {
                geoLabel = getString(ResourceIds.compat);
            }
        }
        items.add(new ListItem(ITEM_GEOLOCATION, getString(ResourceIds.geolocation), geoLabel, disabled));

        items.add(new HeaderItem(getString(ResourceIds.section_other)));
        items.add(new ListItem(ITEM_NAVBAR_SHADER, getString(ResourceIds.navbar_shader),
                enabledLabel(galvoBex.getNavbarShader(gFlags.isNavbarShaderEnabled()), !galvoBex.hasNavbarShader()),
                disabled));
        return items;
    }

    /**
     * JavaScript picker with rows for global, enabled and disabled. The preselected row is 0 when
     * the entry has no own value, else 1 for true and 2 for false. Row 0 clears the override, the
     * other rows set it, and the list is rebuilt at once on the tap; OK only dismisses.
     */
    public final void showFirstOptionDialog() {
        int checked = 0;
        if (entry.hasJavaScript()) {
            checked = entry.getJavaScript(false) ? 1 : 2;
        }
        String gValue = enabledLabel(globalSettings.getFlags().isJavaScriptEnabled(), true);

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.javascript)
                .setSingleChoiceItems(new String[]{
                        gValue,
                        enabledLabel(true, false),
                        enabledLabel(false, false)
                }, checked, (dialog, view, which, id) -> {
                    if (which == 0) {
                        entry.resetJavaScript();
                    } else {
                        entry.setJavaScript(which == 1);
                    }
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Same three-row pattern as the JavaScript dialog, applied to autoplay.
     */
    public final void showSecondOptionDialog() {
        int checked = 0;
        if (entry.hasAutoplay()) {
            checked = entry.getAutoplay(false) ? 1 : 2;
        }
        String gValue = enabledLabel(globalSettings.getFlags().isAutoplayEnabled(), true);

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.autoplay)
                .setSingleChoiceItems(new String[]{
                        gValue,
                        enabledLabel(true, false),
                        enabledLabel(false, false)
                }, checked, (dialog, view, which, id) -> {
                    if (which == 0) {
                        entry.resetAutoplay();
                    } else {
                        entry.setAutoplay(which == 1);
                    }
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Same three-row pattern, applied to the navbar shader setting.
     */
    public final void showThirdOptionDialog() {
        int checked = 0;
        if (entry.hasNavbarShader()) {
            checked = entry.getNavbarShader(false) ? 1 : 2;
        }
        String gValue = enabledLabel(globalSettings.getFlags().isNavbarShaderEnabled(), true);

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.navbar_shader)
                .setSingleChoiceItems(new String[]{
                        gValue,
                        enabledLabel(true, false),
                        enabledLabel(false, false)
                }, checked, (dialog, view, which, id) -> {
                    if (which == 0) {
                        entry.resetNavbarShader();
                    } else {
                        entry.setNavbarShader(which == 1);
                    }
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Same three-row pattern, applied to the cache setting.
     */
    public final void showFourthOptionDialog() {
        int checked = 0;
        if (entry.hasCache()) {
            checked = entry.getCache(false) ? 1 : 2;
        }
        String gValue = enabledLabel(globalSettings.getFlags().isCacheEnabled(), true);

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.cache)
                .setSingleChoiceItems(new String[]{
                        gValue,
                        enabledLabel(true, false),
                        enabledLabel(false, false)
                }, checked, (dialog, view, which, id) -> {
                    if (which == 0) {
                        entry.resetCache();
                    } else {
                        entry.setCache(which == 1);
                    }
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Cookie picker; row 0 removes the stored value with clearLocation, and rows 1 and 2 store yes
     * or no.
     */
    public final void showFifthOptionDialog() {
        int checked = 0;
        if (entry.hasLocation()) {
            checked = entry.locationOr(false) ? 1 : 2;
        }
        String gValue = yesNoLabel(globalSettings.getFlags().isCookiesEnabled(), true);

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.cookies)
                .setSingleChoiceItems(new String[]{
                        gValue,
                        yesNoLabel(true, false),
                        yesNoLabel(false, false)
                }, checked, (dialog, view, which, id) -> {
                    if (which == 0) {
                        entry.clearLocation();
                    } else {
                        entry.setLocation(which == 1);
                    }
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Load-images picker. The global row shows the limited text when the global setting is
     * limited, and which != 2 stores true for row 1 and false for row 2.
     */
    public final void showSixthOptionDialog() {
        int checked = 0;
        if (entry.hasLoadImages()) {
            checked = entry.getLoadImages(false) ? 1 : 2;
        }
        WebSettingsFlags gFlags = globalSettings.getFlags();
        String gValue = onOffLabel(gFlags.isLoadImagesEnabled(), false);
        if (gFlags.isLoadImagesLimited()) {
            gValue = getString(ResourceIds.load_images_limited);
        }
        gValue = wrapLabel(gValue);
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.load_images)
                .setSingleChoiceItems(new String[]{
                        gValue,
                        yesNoLabel(true, false),
                        yesNoLabel(false, false)
                }, checked, (dialog, view, which, id) -> {
                    if (which == 0) {
                        entry.resetLoadImages();
                    } else {
                        entry.setLoadImages(which != 2);
                    }
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Four-row picker whose preselected row is the entry's mode itself, so modes 0 to 3 line up
     * with the rows global, yes, no and compat. The chosen row is written back as the same number;
     * for example, row 2 stores 2.
     */
    public final void showThirdPartyCookiesDialog() {
        int gValue = globalSettings.getFlags().getThirdPartyCookiesMode();
        String gLabel = onOffLabel(gValue != 2, false);
        if (gValue == 3) {
            gLabel = getString(ResourceIds.compat);
        }
        gLabel = wrapLabel(gLabel);

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.third_party_cookies)
                .setSingleChoiceItems(new String[]{
                        gLabel,
                        yesNoLabel(true, false),
                        yesNoLabel(false, false),
                        getString(ResourceIds.compat)
                }, entry.getThirdPartyCookiesMode(), (dialog, view, which, id) -> {
                    if (which == 0) {
                        entry.setThirdPartyCookiesMode(0);
                    } else if (which == 3) {
                        entry.setThirdPartyCookiesMode(3);
                    } else {
                        entry.setThirdPartyCookiesMode(which != 2 ? 1 : 2);
                    }
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Same four-row mode mapping as third-party cookies, applied to local storage.
     */
    public final void showLocalStorageDialog() {
        int gValue = globalSettings.getFlags().getLocalStorageMode();
        String gLabel = onOffLabel(gValue != 2, false);
        if (gValue == 3) {
            gLabel = getString(ResourceIds.compat);
        }
        gLabel = wrapLabel(gLabel);

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.local_storage)
                .setSingleChoiceItems(new String[]{
                        gLabel,
                        yesNoLabel(true, false),
                        yesNoLabel(false, false),
                        getString(ResourceIds.compat)
                }, entry.getLocalStorageMode(), (dialog, view, which, id) -> {
                    if (which == 0) {
                        entry.setLocalStorageMode(0);
                    } else if (which == 3) {
                        entry.setLocalStorageMode(3);
                    } else {
                        entry.setLocalStorageMode(which != 2 ? 1 : 2);
                    }
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    /**
     * The global row can only read as compat or off, because the global flag is mapped to 3 or 2.
     * Each choice also calls ClearHelper.clear() before the rebuild, even when the chosen row
     * equals the current mode.
     */
    public final void showGeolocationDialog() {
        int gValue = globalSettings.getFlags().isGeolocationCompat()
                ? 3
                : 2;
        String gLabel = onOffLabel(gValue != 2, false);
        if (gValue == 3) {
            gLabel = getString(ResourceIds.compat);
        }
        gLabel = wrapLabel(gLabel);

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.geolocation)
                .setSingleChoiceItems(new String[]{
                        gLabel,
                        yesNoLabel(true, false),
                        yesNoLabel(false, false),
                        getString(ResourceIds.compat)
                }, entry.getGeolocationMode(), (dialog, view, which, id) -> {
                    if (which == 0) {
                        entry.setGeolocationMode(0);
                    } else if (which == 3) {
                        entry.setGeolocationMode(3);
                    } else {
                        entry.setGeolocationMode(which != 2 ? 1 : 2);
                    }
                    ClearHelper.clear();
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Same four-row mapping, applied to mixed content; the global row is compat or off as in
     * buildItems.
     */
    public final void showMixedContentDialog() {
        int gValue = globalSettings.getFlags().isMixedContentCompat()
                ? 3
                : 2;
        String gLabel = onOffLabel(gValue != 2, false);
        if (gValue == 3) {
            gLabel = getString(ResourceIds.compat);
        }
        gLabel = wrapLabel(gLabel);

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.mixed_content)
                .setSingleChoiceItems(new String[]{
                        gLabel,
                        yesNoLabel(true, false),
                        yesNoLabel(false, false),
                        getString(ResourceIds.compat)
                }, entry.getMixedContentMode(), (dialog, view, which, id) -> {
                    if (which == 0) {
                        entry.setMixedContentMode(0);
                    } else if (which == 3) {
                        entry.setMixedContentMode(3);
                    } else {
                        entry.setMixedContentMode(which != 2 ? 1 : 2);
                    }
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Same four-row mapping, applied to the camera; here the global label is wrapped when the
     * items array is built.
     */
    public final void showCameraDialog() {
        int cameraSetting = globalSettings.getFlags().isCameraCompat()
                ? 3
                : 2;
        String cameraLabel = onOffLabel(cameraSetting != 2, false);
        if (cameraSetting == 3) {
            cameraLabel = getString(ResourceIds.compat);
        }

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.camera)
                .setSingleChoiceItems(new String[]{
                        wrapLabel(cameraLabel),
                        yesNoLabel(true, false),
                        yesNoLabel(false, false),
                        getString(ResourceIds.compat)
                }, entry.getCameraMode(), (dialog, view, which, id) -> {
                    if (which == 0) {
                        entry.setCameraMode(0);
                    } else if (which == 3) {
                        entry.setCameraMode(3);
                    } else {
                        entry.setCameraMode(which != 2 ? 1 : 2);
                    }
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    public final void showEntryPicker() {
        // obtain the entries and extract the keys
        List<SettingsData> entries = UserAgentUtils.getAllUserAgents(requireContext());
        String globalValue = "";
        int globalKey = globalSettings.getUserAgentId();
        // Within this loop entry is the list element, shadowing the field; after the loop, and in
        // the click lambda, entry is the field again.
        for (SettingsData entry : entries) {
            if (entry.getId() == globalKey) {
                globalValue = entry.getKey();
                break;
            }
        }
        globalValue = wrapLabel(globalValue);
        entries.add(0, SettingsData.createTyped(-1000, globalValue, null));
        entries.add(SettingsData.createTyped(-999, getString(ResourceIds.custom_user_agent),
                entry.getCustomUserAgent(null)));
        int entrySize = entries.size();
        String[] values = new String[entrySize];
        int checked = 0;
        for (int i = 0; i < entrySize; i++) {
            values[i] = entries.get(i).getKey();
            // There is no break, so the last matching row wins; with no match, row 0 (the global
            // row) stays checked.
            if (entries.get(i).getId() == entry.getUserAgentId()) { checked = i; }
        }

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.user_agent)
                .setSingleChoiceItems(values, checked, (listDialog, view, position, id) -> {
                    SettingsData data = entries.get(position);
                    // The custom row opens a text dialog instead of changing the id; the id only
                    // becomes -999 once a non-blank agent is entered there.
                    if (data.getId() == -999) {
                        showCustomNameDialog();
                    } else if (data.getId() != entry.getUserAgentId()) {
                        if (data.getId() == -1000) {
                            entry.setUserAgentId(-1000);
                            refresh();
                        } else {
                            entry.setUserAgentId(data.getId());
                            refresh();
                        }
                    }
                }).show();
    }

    /**
     * Edits the custom agent string in a field prefilled with the current one. On OK, blank input
     * returns without any change; otherwise the trimmed text is stored and the id set to -999, so
     * the custom row becomes the active agent. Touching outside does not dismiss.
     */
    public final void showCustomNameDialog() {
        String currentName = entry.getCustomUserAgent(null);

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.custom_user_agent)
                .setCanceledOnTouchOutside(false)
                .addEditTextWithHint(currentName, getString(ResourceIds.user_agent), 3)
                .setPositiveCallbackRes(android.R.string.ok, (v, settings) -> {
                    if (ColorUtils.isAnyEmpty(settings.edits, 1) || settings.edits[0].trim().isEmpty()) { return; }
                    entry.setCustomUserAgent(settings.edits[0].trim());
                    entry.setUserAgentId(-999);
                    refresh();
                }).setNegativeButtonRes(android.R.string.cancel, null).show();
    }

    public final void showFontSizeDialog() {
        // With argument bit 0x2 set, no dialog is shown: the bit is recorded for publishResult and
        // the page is closed through the activity's back handling, which leads to onDestroy.
        if ((argFlags & FLAG_FORCE_DESKTOP_FORCE) != 0) {
            resultFlags |= FLAG_FORCE_DESKTOP_FORCE;
            getActivity().onBackPressed();
            return;
        }
        // The slider steps by 5 from 50, with progress = (size - 50) / 5, so max 30 covers 50 to
        // 200. For example, 120 sits at 14, while 103 rounds down to 10 and is saved as 100 on OK.
        final int gSize = globalSettings.getTextSize();
        final int value = entry.getTextSize(gSize);
        LinearLayout layout = new ViewBuilder<>(new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .apply(view -> view.setOrientation(LinearLayout.VERTICAL))
                .build();

        // add label
        TextView textView = new ViewBuilder<>(new TextView(requireContext()), new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 12, 16, 12, 16)
                .setMinHeight(TypedValue.COMPLEX_UNIT_DIP, 0x4C)
                .apply(view -> {
                    // Sample text whose size TextSizeListener scales as the slider moves.
                    view.setText(BuildConfig.getAppName());
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getLargeSize(requireContext()));
                    view.setTextColor(ColorUtils.resolveColor(requireContext(),
                            ColorRes.previewTextColor));
                }).build();

        // set custom seek bar listener and add to custom view
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(),
                StyleIds.SeekBarTheme);
        HighlightSeekBar seekBar = new ViewBuilder<>(new HighlightSeekBar(context),
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .setMargins(TypedValue.COMPLEX_UNIT_DIP, 16, 0, 16, 0)
                .setBottomMargin(TypedValue.COMPLEX_UNIT_DIP, 16)
                .apply(view -> {
                    view.setMax(30);
                    ViewStyles.applySeekBarStyle(view);
                    // Marks the global size on the track for comparison.
                    view.setHighlightProgress((gSize - 50) / 5);
                    view.setMinimumHeight(ViewUtils.dpToPx(requireContext(), 2f));
                    // The listener is attached before setProgress, so setting the starting
                    // position can already resize the preview label.
                    view.setOnSeekBarChangeListener(new TextSizeListener(this, textView));
                    view.setProgress((value - 50) / 5);
                }).build();

        layout.addView(textView);
        layout.addView(seekBar);

        DialogBuilder dialogBuilder = DialogBuilder.create(requireContext())
                .setCustomView(layout)
                .setPositiveCallbackRes(android.R.string.ok, (v, settings) -> {
                    // Inverse of the mapping above: progress 14 gives 14 * 5 + 50 = 120.
                    int textSize = seekBar.getProgress() * 5 + 50;
                    entry.setTextSize(textSize);
                    refresh();
                }).setNegativeButtonRes(android.R.string.cancel, null);
        // Reset is offered only when the shown value equals the result with fallback 0; it stores
        // 0 and rebuilds.
        if (value == entry.getTextSize(0)) {
            dialogBuilder.setNeutralButtonRes(ResourceIds.reset, v -> {
                entry.setTextSize(0);
                refresh();
            });
        }
        dialogBuilder.show();
    }

    /**
     * Ad-block picker; hasAdBlock guards the read, so the fallback true does not affect the
     * preselection. Row 0 clears the override, row 1 stores on and row 2 stores off, shown with
     * the ad-block-specific off text.
     */
    public final void showAdBlockDialog() {
        int checked = 0;
        if (entry.hasAdBlock()) {
            checked = entry.getAdBlock(true) ? 1 : 2;
        }
        String gValue = globalSettings.getFlags().isAdBlockEnabled()
                ? onOffLabel(true, false)
                : getString(ResourceIds.ad_block_off);
        String[] entries = new String[] {
                wrapLabel(gValue),
                onOffLabel(true, false),
                getString(ResourceIds.ad_block_off)
        };

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.ad_block)
                .setSingleChoiceItems(entries, checked, (parent, v, position, id) -> {
                    if (position == 0) {
                        entry.resetAdBlock();
                    } else {
                        entry.setAdBlock(position == 1);
                    }
                    refresh();
                }).setPositiveButtonRes(android.R.string.ok, null).show();
    }

    /**
     * @return label with global setting wrapper
     */
    public final String wrapLabel(String label) {
        // Formats the label into the global_value string resource, marking it as inherited.
        return getString(ResourceIds.global_value, label);
    }

    /**
     * @return enabled/disabled label, wrapped as global setting when parenthesize is set
     */
    public final String enabledLabel(boolean enabled, boolean parenthesize) {
        if (parenthesize) { return wrapLabel(enabledLabel(enabled, false)); }
        if (enabled) { return getString(ResourceIds.enabled); }
        return getString(ResourceIds.disabled);
    }

    /**
     * @return on/off label, wrapped as global setting when parenthesize is set
     */
    public final String onOffLabel(boolean enabled, boolean parenthesize) {
        if (parenthesize) { return wrapLabel(onOffLabel(enabled, false)); }
        if (enabled) { return getString(ResourceIds.on); }
        return getString(ResourceIds.off);
    }

    /**
     * @return yes/no label; when parenthesize is set, the wrapped on/off label
     */
    public final String yesNoLabel(boolean isYes, boolean parenthesize) {
        if (parenthesize) { return wrapLabel(onOffLabel(isYes, false)); }
        if (isYes) { return getString(ResourceIds.yes); }
        return getString(ResourceIds.no);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, so the edits are compared, persisted and reported whenever
        // the fragment is destroyed.
        publishResult();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both settings sources must be set before refresh, because buildItems and every dialog
        // read them.
        globalSettings = AppAccessor.getPreferences();
        domainStore = AppAccessor.getProfileRepository();

        // RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is registered and attached before refresh so the first built list has
        // somewhere to land. Each item class gets its own binder, and only the toggle and list
        // rows receive click callbacks.
        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        adapter.register(CheckableItem.class, new CheckableItemAdapter((v, position, item) -> onToggleItemClicked(v, position, (CheckableItem) item)));
        adapter.register(ListItem.class, new ListItemAdapter((v, position, item) -> onItemClicked(v, position, (ListItem) item)));
        adapter.register(HeaderItem.class, new HeaderItemAdapter());
        recyclerView.setAdapter(adapter);

        // pull arguments from args bundle
        domain = getArguments() != null ? getArguments().getString(ARG_DOMAIN, "www.example.com")
                : "www.example.com";
        argFlags = getArguments() != null ? getArguments().getInt(ARG_FLAGS, 0) : 0;

        // An empty entry opened with bit 0x4 starts enabled; if that makes it non-empty,
        // publishResult can store it even when nothing else is edited.
        entry = domainStore.getResult(domain);
        if (entry.isEmpty() && (argFlags & FLAG_ADBLOCK) != 0) {
            entry.setDomainEnabled(true);
        }
        refresh();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.site_settings);
        // Adds a reset action that asks for confirmation and then clears the entry and rebuilds.
        // The store is only updated later, when publishResult sees the cleared entry.
        titleBar.addMenuItem(
                new TitleBar.MenuItem2(0, 0, null, getString(ResourceIds.reset)),
                v -> DialogBuilder.create(requireContext())
                        .setTitleRes(ResourceIds.reset_title)
                        .setMessageText(getString(ResourceIds.reset_message, domain))
                        .setPositiveCallbackRes(ResourceIds.reset, (dlg, settings) -> {
                            ClearHelper.clear();
                            entry.clear();
                            refresh();
                        })
                        .setNegativeButtonRes(android.R.string.cancel, null)
                        .show()
        );
    }

    private void refresh() {
        // buildItems runs at once on the calling thread, because Single.just takes the already
        // built list. Delivery to applyItems is moved to the main thread, and the subscription is
        // tied to the view lifecycle owner.
        Single.just(buildItems(entry, domain))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(getViewLifecycleOwner()))
                .subscribe(this::applyItems, logging.Logger::printError);
    }

    private void applyItems(List items) {
        // The diff must be computed against adapter.getItems() before setItems replaces it;
        // dispatching after setItems then applies the changes as row updates.
        DiffUtil.DiffResult diffs = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diffs.dispatchUpdatesTo(adapter);
    }
}
