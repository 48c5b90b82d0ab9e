/*
 * Shows and edits the site settings of one domain as a list whose rows are rebuilt from
 * domainSetting after every change. V1 reads the domain and flags from the arguments, gets the
 * domain's entry from store and calls loadItems. loadItems runs buildItems off the main thread,
 * and showItems diffs the result into adapter. A row click is routed by its item id to a
 * show*Dialog method, which writes one field of domainSetting and calls loadItems again. Edits
 * stay in domainSetting until saveResult, run from B1, compares them with the stored entry, writes
 * or removes it, and sends a result bundle of change bits.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import app.resources.ids.R;
import builder.ViewBuilder;

import logging.Logger;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import app.util.BuildConfig;
import ui.ThemeDrawables;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import app.storage.WebSettingsFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class DomainSettingsFragment extends RecyclerListFragment {

    /**
     * Argument keys shared by newArgs, newArgsWithFlags and V1; renaming one side breaks the
     * handoff between them.
     */
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_FLAGS = "flags";

    /**
     * Domain being edited, filled in V1 from the arguments.
     */
    public String domain;
    /**
     * Caller's bits: FLAG_EDITED forces bit 1 into the result, FLAG_NEED_RELOAD makes the text
     * zoom row leave the screen instead of opening a dialog, and the 4 bit sets setUsingDefaults
     * on an empty entry.
     */
    public int flags;
    public WebViewSettings settings;
    public DataRepository store;
    /**
     * Working copy for this domain; every dialog mutates it in place, and it is compared with the
     * stored entry only in saveResult.
     */
    public ForwardingFragment domainSetting;
    public MultiTypeAdapter adapter;
    /**
     * Bits raised during this visit and merged into the result by saveResult; only showDelayDialog
     * sets one, FLAG_NEED_RELOAD.
     */
    public int pendingFlags;
    /**
     * Number of the latest loadItems call; only the list built by that call is shown.
     */
    private int loadGeneration;

    /**
     * Setup order matters: the adapter and its binders exist before loadItems posts its first
     * list, and domainSetting is loaded before loadItems reads it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = AppAccessor.getSettings();
        store = AppServices.getWebViewFactory();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with an empty list, so the first showItems call diffs against no rows.
        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        // Each item class gets its own binder; the ids on CheckableItem and ActionItem3 rows are
        // what onSwitchClicked and onItemClicked switch on, so they must match the ids given in
        // buildItems.
        adapter.register(CheckableItem.class, new ToggleItemAdapter((view1, position, item) -> onSwitchClicked(view1, position, (CheckableItem) item)));
        adapter.register(ActionItem3.class, new FaviconAdapter((view1, position, item) -> onItemClicked(view1, position, (ActionItem3) item)));
        adapter.register(MessageException.class, new HeaderBinder());
        recyclerView.setAdapter(adapter);
        domain = getArguments() != null ? getArguments().getString(KEY_DOMAIN, "www.example.com") : "www.example.com";
        flags = getArguments() != null ? getArguments().getInt(KEY_FLAGS, 0) : 0;

        // Read once here; after this, code reads and writes only this object, not store, until
        // saveResult.
        domainSetting = store.getOrCreate(domain);
        // An empty entry starts with setUsingDefaults(true) only when the caller set the 4 bit in
        // flags; a non-empty entry keeps its own value.
        if (domainSetting.isEmpty() && (flags & 4) != 0) {
            domainSetting.setUsingDefaults(true);
        }
        loadItems();
    }

    /**
     * Result bits: 1 reports an edit and 2 asks the receiver to reload; flags and pendingFlags are
     * read with the same bit values.
     */
    private static final int FLAG_EDITED = 1;
    private static final int FLAG_NEED_RELOAD = 2;

    /**
     * Maps an ActionItem3 id to its dialog, using the ids set in buildItems; for example 14 is the
     * text zoom row and 2 the user agent row. Any id without a case, 8 included, does nothing.
     */
    private void onItemClicked(View view, int position, ActionItem3 item) {
        switch (item.getId()) {
            case 2:
                showProxyDialog();
                break;
            case 3:
                showTrackDialog();
                break;
            case 4:
                showCookieDialog();
                break;
            case 5:
                showSyncDialog();
                break;
            case 6:
                showScriptDialog();
                break;
            case 7:
                showRedirectDialog();
                break;
            case 9:
                showStatsDialog();
                break;
            case 10:
                showNotifyDialog();
                break;
            case 11:
                showPopupDialog();
                break;
            case 12:
                showBlockDialog();
                break;
            case 13:
                showAdDialog();
                break;
            case 14:
                showDelayDialog();
                break;
            case 15:
                showHttpsDialog();
        }
    }

    /**
     * Only the CheckableItem with id 1 is handled. It sets setUsingDefaults to the opposite of the
     * item's checked state and rebuilds the list, so every row's last ActionItem3 argument, the
     * negation of isUsingDefaults, follows the switch.
     */
    private void onSwitchClicked(View view, int position, CheckableItem item) {
        if (item.getId() == 1) {
            domainSetting.setUsingDefaults(!item.isChecked());
            loadItems();
        }
    }

    /**
     * Builds the result bits and always sends a Bundle under the key result through getParentFragmentManager().y1, even
     * when it is empty; changed is put into it only when some bit is set.
     */
    private void saveResult() {
        Bundle resultArgs = new Bundle();
        int result = 0;
        // Fresh lookup of the stored entry, with true as the second argument, to compare against
        // the working copy.
        SiteItem domain2 = store.findSite(domain, true);
        // Persist only when the edited settings differ from the stored ones
        if (domain2 == null && !domainSetting.isEmpty() || domain2 != null && !domain2.equals(domainSetting)) {
            // An empty working copy removes the stored entry instead of storing an empty one.
            // Example: an entry is stored, the user resets everything and equals reports a
            // difference, so remove runs and result becomes 1.
            if (domainSetting.isEmpty()) {
                store.remove(domain);
            } else {
                store.put(domain, domainSetting);
            }
            result |= FLAG_EDITED;
        }

        // The caller's own FLAG_EDITED bit is passed through even when nothing changed here.
        if ((flags & FLAG_EDITED) != 0) {
            result |= FLAG_EDITED;
        }

        // Example: flags 2 plus a tap on the text zoom row sets pendingFlags to 2, so changed is
        // 2, or 3 if the entry was also written.
        if ((pendingFlags & FLAG_NEED_RELOAD) != 0) {
            result |= FLAG_NEED_RELOAD;
        }

        if (result != 0) {
            resultArgs.putInt("changed", result);
        }

        getParentFragmentManager()
                .setFragmentResult("result", resultArgs);
    }

    /**
     * Adds a highlighted reset item whose confirm dialog, shown below the tapped view, calls
     * notifySettingsChanged, resets domainSetting and rebuilds the list; the reset entry is only
     * written or removed later by saveResult.
     */
    @Override
    public void onCreateOptionsMenu(TitleBar menu) {
        super.onCreateOptionsMenu(menu);
        ToolbarTitle.bindTitleRes(menu, R.string.site_settings);
        menu.addMenuItem(new TitleBar.MenuItem2(0, 0, null,
                getString(R.string.reset))
                .setHighlighted(true),
                view -> ConfirmDialog.create(view.getContext(), getString(R.string.reset_confirm, domain),
                        R.string.reset, () -> {
                            IntentUtils.notifySettingsChanged();
                            domainSetting.reset();
                            loadItems();
                        }).showAtViewBottom(view));
    }

    /**
     * This is the only caller of saveResult in the class, so edits are stored and reported only on
     * this path.
     */
    @Override
    public void onDestroy() {
        saveResult();
        super.onDestroy();
    }

    /**
     * Builds the rows on the io scheduler and delivers them on the main scheduler, with the
     * subscription bound through LifecycleFlowAdapters to getViewLifecycleOwner(). An error is only logged and
     * showItems is not called, so the previous list stays on screen.
     */
    private void loadItems() {
        final int generation = ++loadGeneration;
        ((SubscribeProxy) AsyncRunner.fromCallable(() -> buildItems(domainSetting, domain))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(items -> {
                    if (generation == loadGeneration) {
                        showItems((List) items);
                    }
                }, error -> Logger.logError((Throwable) error));
    }

    /**
     * Arguments for a plain edit; flags is left out, so V1 reads 0.
     */
    public static Bundle newArgs(String domain) {
        Bundle args = new Bundle();
        args.putString(KEY_DOMAIN, domain);
        return args;
    }

    /**
     * flags takes the bits described on the flags field.
     */
    public static Bundle newArgsWithFlags(String domain, int flags) {
        Bundle args = new Bundle();
        args.putString(KEY_DOMAIN, domain);
        args.putInt(KEY_FLAGS, flags);
        return args;
    }

    /**
     * Four-row choice for the block mode: row 0 follows the global setting, rows 1 and 2 are the
     * enabled and disabled labels, and row 3 is the special mode, with the stored mode equal to
     * the chosen row. The global row shows the special label when the global block special mode is
     * on; otherwise result2 is APPLY_VALUE, describeAllowed gets false and the row shows the
     * blocked text.
     */
    public final void showBlockDialog() {
        WebSettingsFlags defaultForwarding = settings.getGlobalSiteSettings();
        int result;
        if (defaultForwarding.isBlockSpecialMode()) {
            result = SPECIAL_VALUE;
        } else {
            result = APPLY_VALUE;
        }
        final int result2 = result;
        String defaultFlag = describeAllowed(result2 != APPLY_VALUE, false);
        if (result2 == SPECIAL_VALUE) {
            defaultFlag = getString(R.string.option_special);
        }
        String[] options = {
                wrapHint(defaultFlag),
                describeEnabled(true, false),
                describeEnabled(false, false),
                getString(R.string.option_special)
        };
        // getBlockMode is used as the checked index, so stored modes are expected in the range 0
        // to 3. There is no OK handler, because each tap writes into domainSetting and refreshes
        // the list at once.
        DialogBuilder.create(requireContext())
                .setTitleRes(R.string.block)
                .setSingleChoiceItems(options, domainSetting.getBlockMode(), (view, which, checked) -> {
                    if (which == DEFAULT_VALUE) {
                        domainSetting.setBlockMode(0);
                    } else {
                        if (which == SPECIAL_VALUE) {
                            domainSetting.setBlockMode(3);
                        } else {
                            // Here which is 1 or 2; the ternary keeps 1 as 1 and turns 2 into
                            // ENABLED_VALUE, also 2, so the stored mode matches the row.
                            domainSetting.setBlockMode(which != APPLY_VALUE ? ENABLED_VALUE : APPLY_VALUE);
                        }
                    }
                    loadItems();
                })
                .setCheckButtonRes(android.R.string.ok, null)
                .show();
    }

    /**
     * Row indices shared by all choice dialogs: DEFAULT_VALUE 0 is the global row, APPLY_VALUE 1
     * the on, enabled or allowed row, ENABLED_VALUE 2 the off, disabled or blocked row, and
     * SPECIAL_VALUE 3 the special row.
     */
    private static final int APPLY_VALUE = 1;

    /**
     * Same row layout and global label rule as showBlockDialog, applied to the ad mode; unlike
     * that dialog it also calls IntentUtils.notifySettingsChanged on every pick, before the list
     * is rebuilt.
     */
    public final void showAdDialog() {
        WebSettingsFlags defaultForwarding = settings.getGlobalSiteSettings();
        int result;
        if (defaultForwarding.isAdSpecialMode()) {
            result = SPECIAL_VALUE;
        } else {
            result = APPLY_VALUE;
        }
        final int result2 = result;
        String defaultFlag = describeAllowed(result2 != APPLY_VALUE, false);
        if (result2 == SPECIAL_VALUE) {
            defaultFlag = getString(R.string.option_special);
        }
        String[] options = {
                wrapHint(defaultFlag),
                describeEnabled(true, false),
                describeEnabled(false, false),
                getString(R.string.option_special)
        };
        DialogBuilder.create(requireContext())
                .setTitleRes(R.string.ads)
                .setSingleChoiceItems(options, domainSetting.getAdMode(), (view, which, checked) -> {
                    if (which == DEFAULT_VALUE) {
                        domainSetting.setAdMode(0);
                    } else {
                        if (which == SPECIAL_VALUE) {
                            domainSetting.setAdMode(3);
                        } else {
                            domainSetting.setAdMode(which != APPLY_VALUE ? ENABLED_VALUE : APPLY_VALUE);
                        }
                    }
                    IntentUtils.notifySettingsChanged();
                    loadItems();
                })
                .setCheckButtonRes(android.R.string.ok, null)
                .show();
    }

    /**
     * With hint set, the label comes from describeAllowed instead, so it reads allowed or blocked
     * rather than enabled or disabled, wrapped by wrapHint; without hint the enabled or disabled
     * text is returned.
     */
    public final String describeEnabled(boolean flag, boolean hint) {
        if (hint) {
            return wrapHint(describeAllowed(flag, false));
        } else {
            if (flag) {
                return getString(R.string.enabled);
            }
            return getString(R.string.disabled);
        }
    }

    /**
     * hint passes the same label through wrapHint; the inner call passes false, so the recursion
     * is one level deep.
     */
    public final String describeAllowed(boolean allowed, boolean hint) {
        if (hint) {
            return wrapHint(describeAllowed(allowed, false));
        }
        if (allowed) {
            return getString(R.string.allowed);
        }
        return getString(R.string.blocked);
    }

    /**
     * Three-row choice with no special row. The checked row is 0 when the domain has no cookie
     * value, 1 when it is allowed and 2 when it is blocked, with false as the fallback for
     * isCookieAllowed. Picking row 0 clears the domain's value.
     */
    public final void showCookieDialog() {
        final int isCustom = domainSetting.hasCookie() ? domainSetting.isCookieAllowed(false) ? APPLY_VALUE : ENABLED_VALUE :
                DEFAULT_VALUE;
        WebSettingsFlags globalSetting = settings.getGlobalSiteSettings();
        String globalSettingStr = describeAllowed(globalSetting.isCookieAllowed(), false);
        // Under the global cookie special mode, the global row shows the cookies_special text
        // instead of allowed or blocked.
        if (globalSetting.isCookieSpecialMode()) {
            globalSettingStr = getString(R.string.cookies_special);
        }
        String[] options = {
                wrapHint(globalSettingStr),
                describeEnabled(true, false),
                describeEnabled(false, false)
        };
        DialogBuilder.create(requireContext()).setTitleRes(R.string.cookies).setSingleChoiceItems(options, isCustom, (view, which, checked) -> {
            if (which == DEFAULT_VALUE) {
                domainSetting.clearCookie();
            } else {
                domainSetting.setCookieAllowed(which == APPLY_VALUE);
            }
            loadItems();
        }).setCheckButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Same pattern as describeEnabled with on and off labels, but hint wraps this method's own
     * plain label.
     */
    public final String describeOn(boolean flag, boolean hint) {
        if (hint) {
            return wrapHint(describeOn(flag, false));
        } else {
            if (flag) {
                return getString(R.string.on);
            }
            return getString(R.string.off);
        }
    }

    /**
     * On/off choice for sync: row 0 clears the domain value, row 1 sets it on and row 2 off. The
     * checked row uses the literals 1 and 2, which match APPLY_VALUE and ENABLED_VALUE.
     */
    public final void showSyncDialog() {
        WebSettingsFlags defaultForwarding = settings.getGlobalSiteSettings();
        int sync = domainSetting.hasSync() ? domainSetting.isSyncOn(false) ? 1 : 2 : 0;
        // The global label is already wrapped through describeOn's hint argument, so it is not
        // passed to wrapHint again.
        String global = describeOn(defaultForwarding.isSyncOn(), true);
        String[] items = {
                global,
                describeOn(true, false),
                describeOn(false, false)
        };
        DialogBuilder.create(requireContext()).setTitleRes(R.string.sync).setSingleChoiceItems(items, sync, (view, which, checked) -> {
            if (which == DEFAULT_VALUE) {
                domainSetting.clearSync();
            } else {
                domainSetting.setSyncOn(which == APPLY_VALUE);
            }
            loadItems();
        }).setCheckButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Same four-row layout and global label rule as showBlockDialog, applied to the popup mode.
     */
    public final void showPopupDialog() {
        WebSettingsFlags defaultForwarding = settings.getGlobalSiteSettings();
        int result;
        if (defaultForwarding.isPopupSpecialMode()) {
            result = SPECIAL_VALUE;
        } else {
            result = APPLY_VALUE;
        }
        final int result2 = result;
        String defaultFlag = describeAllowed(result2 != APPLY_VALUE, false);
        if (result2 == SPECIAL_VALUE) {
            defaultFlag = getString(R.string.option_special);
        }
        String[] options = {
                wrapHint(defaultFlag),
                describeEnabled(true, false),
                describeEnabled(false, false),
                getString(R.string.option_special)
        };
        DialogBuilder.create(requireContext())
                .setTitleRes(R.string.popups)
                .setSingleChoiceItems(options, domainSetting.getPopupMode(), (view, which, checked) -> {
                    if (which == DEFAULT_VALUE) {
                        domainSetting.setPopupMode(0);
                    } else {
                        if (which == SPECIAL_VALUE) {
                            domainSetting.setPopupMode(3);
                        } else {
                            domainSetting.setPopupMode(which != APPLY_VALUE ? ENABLED_VALUE : APPLY_VALUE);
                        }
                    }
                    loadItems();
                })
                .setCheckButtonRes(android.R.string.ok, null)
                .show();
    }

    /**
     * Text zoom editor. When the caller set FLAG_NEED_RELOAD in flags, no dialog opens: the bit is
     * copied into pendingFlags and onBackPressed is called on getActivity(), so saveResult reports bit 2.
     * Otherwise a preview text and a seek bar are built inside a vertical LinearLayout.
     */
    public final void showDelayDialog() {
        if ((flags & FLAG_NEED_RELOAD) != 0) {
            pendingFlags |= FLAG_NEED_RELOAD;
            getActivity().onBackPressed();
            return;
        }
        // result is the global zoom and result2 the domain zoom with the global one as fallback;
        // both are percentages.
        final int result = settings.getTextZoom();
        final int result2 = domainSetting.getTextZoom(result);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and orientation 1 is vertical.
        ViewGroup container = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(-1, -2))
                .applyTo(wrapped -> ((LinearLayout) wrapped).setOrientation(1))
                .getView();
        // Preview text, centered by gravity 17, which ProgressChangeListener resizes as the bar
        // moves.
        TextView example = (TextView) new ViewBuilder(new TextView(requireContext()), new LinearLayout.LayoutParams(-1, -2))
                .setMargins(1, 12, 16, 12, 16)
                .setHeightDp(1, 76)
                .applyTo(wrapped -> {
                    TextView textView = (TextView) wrapped;
                    textView.setText(BuildConfig.getSampleText());
                    textView.setGravity(17);
                    // Unit 0 means the size is in pixels.
                    textView.setTextSize(0, ThemeDrawables.getTouchTargetSize(requireContext()));
                    textView.setTextColor(ColorUtils2.resolveColor(requireContext(), ThemeAttrs.previewTextColor));
                })
                .getView();
        SeekBarView seekBar = (SeekBarView) new ViewBuilder(new SeekBarView(new ContextThemeWrapper(getActivity(), ResourceIds8.seekBarTheme)),
                new LinearLayout.LayoutParams(-1, -2))
                .setPaddingRelativeDp(1, 16, 0, 16, 0)
                .setBottomMarginDp(1, 16)
                .applyTo(wrapped -> {
                    SeekBarView seek = (SeekBarView) wrapped;
                    // Each step is 5%, starting at 50%
                    seek.setMax(30);
                    ViewStyles.styleSeekBar(seek);
                    // Marks the global zoom on the track; for example a global 100% gives (100 -
                    // 50) / 5 = 10. A zoom that is not a multiple of 5 loses the remainder in this
                    // integer division.
                    seek.setHighlightProgress((result - 50) / 5);
                    seek.setMinimumHeight(ViewUtils.dpToPx(requireContext(), 2.0f));
                    // The listener is attached before setProgress, so when moving to the domain
                    // zoom changes the progress, the listener sizes the preview.
                    seek.setOnSeekBarChangeListener(new ProgressChangeListener(this, example));
                    seek.setProgress((result2 - 50) / 5);
                })
                .getView();
        container.addView(example);
        container.addView(seekBar);
        DialogBuilder dialog = DialogBuilder.create(requireContext())
                .setCustomView(container)
                .setCheckButtonRes(android.R.string.ok, (view, checked) -> {
                    // Inverse of the mapping above: progress 14 gives 14 * 5 + 50 = 120, and the
                    // maximum of 30 gives 200.
                    int index2 = (seekBar.getProgress() * 5) + 50;
                    domainSetting.setTextZoom(index2);
                    loadItems();
                })
                .setPositiveButtonRes(android.R.string.cancel, null);
        // The reset button appears only when result2 equals the zoom resolved with 0 as the
        // fallback; reset stores 0 as the domain zoom.
        if (result2 == domainSetting.getTextZoom(0)) {
            dialog.setNeutralButtonRes(R.string.reset, view -> {
                domainSetting.setTextZoom(0);
                loadItems();
            });
        }
        dialog.show();
    }

    /**
     * On/off choice for https with the same three rows as showSyncDialog, written through
     * clearHttps and setHttpsOn.
     */
    public final void showHttpsDialog() {
        WebSettingsFlags defaultForwarding = settings.getGlobalSiteSettings();
        final int state = domainSetting.hasHttps() ? domainSetting.isHttpsOn(false) ? APPLY_VALUE : ENABLED_VALUE :
                DEFAULT_VALUE;
        String globalSetting = describeOn(defaultForwarding.isHttpsOn(), true);
        String[] options = {
                globalSetting,
                describeOn(true, false),
                describeOn(false, false)
        };
        DialogBuilder.create(requireContext())
                .setTitleRes(R.string.https)
                .setSingleChoiceItems(options, state, (view, which, checked) -> {
                    if (which == DEFAULT_VALUE) {
                        domainSetting.clearHttps();
                    } else {
                        domainSetting.setHttpsOn(which == APPLY_VALUE);
                    }
                    loadItems();
                })
                .setCheckButtonRes(android.R.string.ok, null)
                .show();
    }

    /**
     * User agent picker. Its list is the UserAgents presets plus a first row with id -1000 that
     * shows the globally selected preset's name through wrapHint, and a last row with id -999 for
     * the custom string. If no preset matches the global id, the first row wraps an empty name.
     */
    public final void showProxyDialog() {
        List<SettingEntry> options = UserAgents.getAllPresets(requireContext());
        int rawUa = settings.getUserAgentId();
        String userAgent = "";
        Iterator it = options.iterator();
        // Looks up the name of the preset whose id equals the global user agent id, stopping at
        // the first match.
        while (true) {
            if (it.hasNext()) {
                SettingEntry entry = (SettingEntry) it.next();
                if (entry.getId() == rawUa) {
                    userAgent = entry.getName();
                    break;
                }
            } else {
                break;
            }
        }
        SettingEntry defaultEntry = SettingEntry.create(-1000, wrapHint(userAgent), null);
        options.add(0, defaultEntry);
        // The custom row carries the domain's custom string as its third argument, which is null
        // when none is set.
        options.add(SettingEntry.create(-999, getString(R.string.custom_user_agent), domainSetting.getCustomUserAgent(null)));
        String[] userAgents = new String[options.size()];
        int index = 0;
        // The checked row is the last entry whose id equals the domain's user agent id, or row 0
        // when none matches.
        for (int i = 0; i < userAgents.length; i++) {
            userAgents[i] = ((SettingEntry) options.get(i)).getName();
            if (((SettingEntry) options.get(i)).getId() == domainSetting.getUserAgentId()) {
                index = i;
            }
        }
        // There is no OK button; a pick is applied as soon as its row is tapped.
        DialogBuilder.create(requireContext()).setTitleRes(R.string.user_agent).setSingleChoiceItems(userAgents, index, (dialog, which, unused) -> {
            SettingEntry entry = (SettingEntry) options.get(which);
            // The custom row does not change the id here; showCustomDomainDialog sets -999 only
            // after a non-empty string is entered.
            if (entry.getId() == -999) {
                showCustomDomainDialog();
            } else if (entry.getId() == domainSetting.getUserAgentId()) {
                // Already selected
            } else {
                // The -1000 branch and the branch below store the id in the same way.
                if (entry.getId() == -1000) {
                    domainSetting.setUserAgentId(-1000);
                    loadItems();
                    return;
                }
                domainSetting.setUserAgentId(entry.getId());
                loadItems();
            }
        }).show();
    }

    /**
     * Four-row choice for the stats mode. Unlike the block, ad and popup dialogs, the global label
     * comes from the global getStatsMode number: 2 shows the blocked text, 3 the special label,
     * and any other value the allowed text.
     */
    public final void showStatsDialog() {
        WebSettingsFlags defaultForwarding = settings.getGlobalSiteSettings();
        int result = defaultForwarding.getStatsMode();
        String defaultFlag = describeAllowed(result != ENABLED_VALUE, false);
        if (result == SPECIAL_VALUE) {
            defaultFlag = getString(R.string.option_special);
        }
        String[] options = {
                wrapHint(defaultFlag),
                describeEnabled(true, false),
                describeEnabled(false, false),
                getString(R.string.option_special)
        };
        DialogBuilder.create(requireContext())
                .setTitleRes(R.string.stats)
                .setSingleChoiceItems(options, domainSetting.getStatsMode(), (view, which, checked) -> {
                    if (which == DEFAULT_VALUE) {
                        domainSetting.setStatsMode(0);
                    } else {
                        if (which == SPECIAL_VALUE) {
                            domainSetting.setStatsMode(3);
                        } else {
                            domainSetting.setStatsMode(which != APPLY_VALUE ? ENABLED_VALUE : APPLY_VALUE);
                        }
                    }
                    loadItems();
                })
                .setCheckButtonRes(android.R.string.ok, null)
                .show();
    }

    /**
     * On/off choice for tracking, with the same rows as showSyncDialog.
     */
    public final void showTrackDialog() {
        WebSettingsFlags defaultForwarding = settings.getGlobalSiteSettings();
        final int state = domainSetting.hasTrack() ? domainSetting.isTrackOn(false) ? 1 : 2 : 0;
        String global = describeOn(defaultForwarding.isTrackOn(), true);
        String[] items = {
                global,
                describeOn(true, false),
                describeOn(false, false)
        };
        DialogBuilder.create(requireContext()).setTitleRes(R.string.track).setSingleChoiceItems(items, state, (dialog, which, unused) -> {
            if (which == DEFAULT_VALUE) {
                domainSetting.clearTrack();
            } else {
                domainSetting.setTrackOn(which == APPLY_VALUE);
            }
            loadItems();
        }).setCheckButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Three-row choice for scripts; the global row uses describeEnabled with hint, which yields
     * the wrapped allowed or blocked label, while rows 1 and 2 use the enabled and disabled
     * labels.
     */
    public final void showScriptDialog() {
        final int state = domainSetting.hasScript() ? domainSetting.isScriptEnabled(false) ? APPLY_VALUE : ENABLED_VALUE :
                DEFAULT_VALUE;
        WebSettingsFlags globalSetting = settings.getGlobalSiteSettings();
        String globalSetting2 = describeEnabled(globalSetting.isScriptEnabled(), true);
        String[] items = {
                globalSetting2,
                describeEnabled(true, false),
                describeEnabled(false, false)
        };
        DialogBuilder.create(requireContext()).setTitleRes(R.string.scripts).setSingleChoiceItems(items, state, (dialog, which, unused) -> {
            if (which == DEFAULT_VALUE) {
                domainSetting.clearScript();
            } else {
                domainSetting.setScriptEnabled(which == APPLY_VALUE);
            }
            loadItems();
        }).setCheckButtonRes(android.R.string.ok, null).show();
    }

    /**
     * Same as showStatsDialog, but reads the global getRedirectMode value and writes the domain's
     * redirect mode.
     */
    public final void showRedirectDialog() {
        WebSettingsFlags defaultForwarding = settings.getGlobalSiteSettings();
        int result = defaultForwarding.getRedirectMode();
        String defaultFlag = describeAllowed(result != ENABLED_VALUE, false);
        if (result == SPECIAL_VALUE) {
            defaultFlag = getString(R.string.option_special);
        }
        String[] options = {
                wrapHint(defaultFlag),
                describeEnabled(true, false),
                describeEnabled(false, false),
                getString(R.string.option_special)
        };
        DialogBuilder.create(requireContext())
                .setTitleRes(R.string.redirect)
                .setSingleChoiceItems(options, domainSetting.getRedirectMode(), (view, which, checked) -> {
                    if (which == DEFAULT_VALUE) {
                        domainSetting.setRedirectMode(0);
                    } else {
                        if (which == SPECIAL_VALUE) {
                            domainSetting.setRedirectMode(3);
                        } else {
                            domainSetting.setRedirectMode(which != APPLY_VALUE ? ENABLED_VALUE : APPLY_VALUE);
                        }
                    }
                    loadItems();
                })
                .setCheckButtonRes(android.R.string.ok, null)
                .show();
    }

    /**
     * Three-row choice for notifications; the checked row uses true as the fallback for
     * isNotifyAllowed, and the off row shows the notifications_off text instead of the blocked
     * label.
     */
    public final void showNotifyDialog() {
        int state = domainSetting.hasNotify() ? domainSetting.isNotifyAllowed(true) ? 1 : 2 : 0;
        WebSettingsFlags globalSetting = settings.getGlobalSiteSettings();
        String globalSetting2 = globalSetting.isNotifyAllowed() ? describeAllowed(true, false) : getString(R.string.notifications_off);
        String[] items = {
                wrapHint(globalSetting2),
                describeAllowed(true, false),
                getString(R.string.notifications_off)
        };
        DialogBuilder.create(requireContext())
                .setTitleRes(R.string.notifications)
                .setSingleChoiceItems(items, state, (dialog, which, unused) -> {
                    if (which == DEFAULT_VALUE) {
                        domainSetting.clearNotify();
                    } else {
                        domainSetting.setNotifyAllowed(which == APPLY_VALUE);
                    }
                    loadItems();
                })
                .setCheckButtonRes(android.R.string.ok, null)
                .show();
    }

    /**
     * Row 0, the one that follows the global setting; also used as the index of the single text
     * field in showCustomDomainDialog.
     */
    private static final int DEFAULT_VALUE = 0;

    /**
     * Asks for a custom user agent string, prefilled with the current one, in a dialog that a
     * touch outside does not dismiss. On OK the trimmed text is stored and the id is set to -999,
     * so buildItems and showProxyDialog pick the custom row.
     */
    public final void showCustomDomainDialog() {
        String domain = domainSetting.getCustomUserAgent(null);
        DialogBuilder.create(requireContext())
                .setTitleRes(R.string.custom_user_agent)
                .setCanceledOnTouchOutside(false)
                .addEditTextHint(domain, getString(R.string.user_agent), 3)
                .setCheckButtonRes(android.R.string.ok, (view, checked) -> {
                    // When isAnyEmpty reports the entered text empty, the handler returns and
                    // nothing changes.
                    if (ColorUtils2.isAnyEmpty(checked.texts, 1)) {
                        return;
                    }
                    domainSetting.setCustomUserAgent(checked.texts[DEFAULT_VALUE].trim());
                    domainSetting.setUserAgentId(-999);
                    loadItems();
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * The diff is computed against the adapter's current list before setItems replaces it, then
     * dispatched, so the adapter gets row-level changes; loadItems calls this on the main
     * scheduler.
     */
    private void showItems(List items) {
        final List old = adapter.getItems();
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(old, items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Builds every row: the id 1 toggle, section headers as MessageException items, and one
     * ActionItem3 per setting whose id matches a case in onItemClicked. Each summary shows the
     * domain's own value, or the global value passed through wrapHint when the domain has none.
     * Every ActionItem3 gets the negation of isUsingDefaults as its last argument.
     */
    public final List buildItems(SiteItem domainItem, String domain2) {
        WebSettingsFlags globalSetting = settings.getGlobalSiteSettings();
        List items = new ArrayList<>();
        boolean isCustom = domainItem.isUsingDefaults();
        items.add(new CheckableItem(1, getString(R.string.site_toggle, domain2), isCustom));
        items.add(new MessageException(getString(R.string.section_general)));
        // Zoom summary, for example 120 formats as 120%; it is wrapped when the value resolved
        // against the global zoom differs from the one resolved against 0.
        int delay = domainItem.getTextZoom(settings.getTextZoom());
        String userAgent = String.format(Locale.ROOT, "%d%%", delay);
        if (delay != domainItem.getTextZoom(0)) {
            userAgent = wrapHint(userAgent);
        }
        items.add(new ActionItem3(14, getString(R.string.text_zoom), userAgent, !isCustom));
        List<SettingEntry> options = UserAgents.getAllPresets(requireContext());
        // The custom entry's name is the domain's custom string, so an id of -999 resolves to that
        // text.
        options.add(SettingEntry.create(-999, domainItem.getCustomUserAgent(null), null));
        String userAgent2 = null;
        int rawUa = domainItem.getUserAgentId();
        // -1000 marks a domain that follows the global user agent, so the global id is used for
        // the name lookup.
        if (rawUa == -1000) {
            rawUa = settings.getUserAgentId();
        }
        Iterator it = options.iterator();
        while (true) {
            if (it.hasNext()) {
                SettingEntry entry = (SettingEntry) it.next();
                if (entry.getId() == rawUa) {
                    userAgent2 = entry.getName();
                    break;
                }
            } else {
                break;
            }
        }
        String summary = userAgent2;
        // summary stays null when no entry matches.
        if (domainItem.getUserAgentId() == -1000 && userAgent2 != null) {
            summary = wrapHint(userAgent2);
        }
        items.add(new ActionItem3(2, getString(R.string.user_agent), summary, !isCustom));
        // The track, sync, script and https summaries resolve the domain value with the global one
        // as fallback, and are wrapped when the domain has no value of its own.
        items.add(new ActionItem3(3, getString(R.string.track), describeOn(domainItem.isTrackOn(globalSetting.isTrackOn()), !domainItem.hasTrack()), !isCustom));
        // The cookie summary mirrors the global row of showCookieDialog: cookies_special replaces
        // allowed or blocked under the global special mode.
        if (domainItem.hasCookie()) {
            summary = describeAllowed(domainItem.isCookieAllowed(false), false);
        } else {
            summary = describeAllowed(globalSetting.isCookieAllowed(), false);
            if (globalSetting.isCookieSpecialMode()) {
                summary = getString(R.string.cookies_special);
            }
            summary = wrapHint(summary);
        }
        items.add(new ActionItem3(4, getString(R.string.cookies), summary, !isCustom));
        items.add(new MessageException(getString(R.string.section_sync)));
        items.add(new ActionItem3(5, getString(R.string.sync), describeOn(domainItem.isSyncOn(globalSetting.isSyncOn()), !domainItem.hasSync()), !isCustom));
        items.add(new MessageException(getString(R.string.section_permissions)));
        // Mode 0 means the domain has no value, so the global label is built as in showPopupDialog
        // and wrapped; mode 3 shows the special label, 1 allowed and 2 blocked.
        int popupSetting = domainItem.getPopupMode();
        if (popupSetting == 0) {
            int globalPopupSetting = globalSetting.isPopupSpecialMode() ? SPECIAL_VALUE : APPLY_VALUE;
            summary = describeAllowed(globalPopupSetting != APPLY_VALUE, false);
            if (globalPopupSetting == SPECIAL_VALUE) {
                summary = getString(R.string.option_special);
            }
            summary = wrapHint(summary);
        } else {
            if (popupSetting == 3) {
                summary = getString(R.string.option_special);
            } else {
                summary = describeAllowed(popupSetting == APPLY_VALUE, false);
            }
        }
        items.add(new ActionItem3(11, getString(R.string.popups), summary, !isCustom));
        // The block summary uses the same mode mapping as popups, keyed on the global block
        // special mode.
        int notifySetting = domainItem.getBlockMode();
        if (notifySetting == 0) {
            int globalNotifySetting = globalSetting.isBlockSpecialMode() ? SPECIAL_VALUE : APPLY_VALUE;
            summary = describeAllowed(globalNotifySetting != APPLY_VALUE, false);
            if (globalNotifySetting == SPECIAL_VALUE) {
                summary = getString(R.string.option_special);
            }
            summary = wrapHint(summary);
        } else {
            if (notifySetting == 3) {
                summary = getString(R.string.option_special);
            } else {
                summary = describeAllowed(notifySetting == APPLY_VALUE, false);
            }
        }
        items.add(new ActionItem3(12, getString(R.string.block), summary, !isCustom));
        // The global redirect and stats modes are read as numbers: 2 shows the blocked text and 3
        // the special label.
        final int jsSetting = domainItem.getRedirectMode();
        if (jsSetting == 0) {
            int globalJsSetting = globalSetting.getRedirectMode();
            summary = describeAllowed(globalJsSetting != ENABLED_VALUE, false);
            if (globalJsSetting == SPECIAL_VALUE) {
                summary = getString(R.string.option_special);
            }
            summary = wrapHint(summary);
        } else {
            if (jsSetting == 3) {
                summary = getString(R.string.option_special);
            } else {
                summary = describeAllowed(jsSetting == APPLY_VALUE, false);
            }
        }
        items.add(new ActionItem3(7, getString(R.string.redirect), summary, !isCustom));
        final int analyticsSetting = domainItem.getStatsMode();
        if (analyticsSetting == 0) {
            int globalAnalyticsSetting = globalSetting.getStatsMode();
            summary = describeAllowed(globalAnalyticsSetting != ENABLED_VALUE, false);
            if (globalAnalyticsSetting == SPECIAL_VALUE) {
                summary = getString(R.string.option_special);
            }
            summary = wrapHint(summary);
        } else {
            if (analyticsSetting == 3) {
                summary = getString(R.string.option_special);
            } else {
                // Tests != ENABLED_VALUE instead of == APPLY_VALUE; with 0 and 3 handled above,
                // both give allowed for 1 and blocked for 2.
                summary = describeAllowed(analyticsSetting != ENABLED_VALUE, false);
            }
        }
        items.add(new ActionItem3(9, getString(R.string.stats), summary, !isCustom));
        boolean hasNotify = domainItem.hasNotify();
        // Notifications resolve with the global value as fallback, show allowed or
        // notifications_off, and are wrapped when the domain has no value.
        if (domainItem.isNotifyAllowed(globalSetting.isNotifyAllowed())) {
            summary = describeAllowed(true, false);
        } else {
            summary = getString(R.string.notifications_off);
        }
        if (!hasNotify) {
            summary = wrapHint(summary);
        }
        items.add(new ActionItem3(10, getString(R.string.notifications), summary, !isCustom));
        // The ad summary follows the popup rules, keyed on the global ad special mode.
        int imageSetting = domainItem.getAdMode();
        if (imageSetting == 0) {
            int globalImageSetting = globalSetting.isAdSpecialMode() ? SPECIAL_VALUE : APPLY_VALUE;
            summary = describeAllowed(globalImageSetting != APPLY_VALUE, false);
            if (globalImageSetting == SPECIAL_VALUE) {
                summary = getString(R.string.option_special);
            }
            summary = wrapHint(summary);
        } else {
            if (imageSetting == 3) {
                summary = getString(R.string.option_special);
            } else {
                summary = describeAllowed(imageSetting == APPLY_VALUE, false);
            }
        }
        items.add(new ActionItem3(13, getString(R.string.ads), summary, !isCustom));
        items.add(new MessageException(getString(R.string.section_security)));
        items.add(new ActionItem3(6, getString(R.string.scripts), describeAllowed(domainItem.isScriptEnabled(globalSetting.isScriptEnabled()), !domainItem.hasScript()), !isCustom));
        items.add(new ActionItem3(15, getString(R.string.https), describeOn(domainItem.isHttpsOn(globalSetting.isHttpsOn()), !domainItem.hasHttps()), !isCustom));
        return items;
    }

    /**
     * Marks a label as coming from the global setting by passing it with R.string.default_hint to
     * Y0; every default row and every inherited summary goes through here.
     */
    public final String wrapHint(String text) {
        return getString(R.string.default_hint, text);
    }

    /**
     * Row 2, the off, disabled or blocked row, and stored mode 2.
     */
    private static final int ENABLED_VALUE = 2;
    /**
     * Row 3 and stored mode 3, the special mode; only the four-row dialogs offer it.
     */
    private static final int SPECIAL_VALUE = 3;

}
