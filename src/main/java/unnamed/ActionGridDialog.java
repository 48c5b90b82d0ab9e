/*
 * Shows a menu as a sideways-paged grid of items, five columns wide, above or below a bar that
 * holds an action button and a close button. onCreate reads the arguments, and onCreateView builds
 * the views and stores list, indicator and the two buttons. onViewCreated then loads items from
 * settings, adjusts them for the current url, pads them into pages and wires up clicks. A click or
 * long click records an id and flag bits in selectedId and selectedFlags and cancels the dialog;
 * onDestroy posts them as the "menu_result" fragment result. onStart sizes and places the window.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import app.storage.WebViewSettings;
import app.resources.ids.DimenRes;
import app.resources.ids.PluralsRes;
import builder.ViewBuilder;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.wormhole.UserAgentPreset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import app.skin.SkinDrawables;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import app.storage.WebSettingsFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class ActionGridDialog extends AdaptiveDialogFragment {

    // items per row of a page
    private static final int ITEM_COUNT = 5;

   /**
    * Window width applied in onStart. -1 is the platform's MATCH_PARENT value, so by default the
    * window fills the available width.
    */
   public int dialogWidth = -1;
   /**
    * 80 is Gravity.BOTTOM. Only the TOP bit is tested elsewhere, and it picks both the enter
    * animation and which end the button bar goes at; e.g. 80 & 48 = 16, not 48, so the bottom
    * layout is used.
    */
   public int gravity = 80;

    public String url = null;
    public String title = null;

    /**
     * Reported by sendResult, and both stay 0 when the dialog closes with no selection. Flag bits:
     * 1 is a click, 2 a long click, 4 means the item was disabled, and 8 means item 36 was chosen
     * in private mode.
     */
    public int selectedId = 0;
    public int selectedFlags = 0;

    public RecyclerView list;
    public PageIndicatorView indicator;
    public View actionButton, closeButton;

    public WebViewSettings settings;
    public MultiTypeAdapter adapter;

    /**
     * Rows per page, either 1 or 2. With the horizontal GridLayoutManager, each span is a row.
     */
    public int spanCount;
    public boolean privateMode;

    /**
     * After regroupItems this also holds default filler items, so its size is a multiple of 5 ×
     * spanCount.
     */
    public final List<MenuItem2> items = new ArrayList<>();
    /**
     * Packs the arguments that onCreate reads back. Width and gravity become window attributes in
     * onStart.
     */
    public static ActionGridDialog newInstance(String url, String title, int width, int gravity) {
        Bundle args = new Bundle();
        ActionGridDialog fragment = new ActionGridDialog();
        args.putString("title", title);
        args.putString("url", url);
        args.putInt("width", width);
        args.putInt("gravity", gravity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        // With no arguments, or with a missing key, the fields keep their initial values.
        if (getArguments() != null) {
            dialogWidth = getArguments().getInt("width", dialogWidth);
            gravity = getArguments().getInt("gravity", gravity);
            url = getArguments().getString("url", url);
            title = getArguments().getString("title", title);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireDialog throws if the fragment has no dialog, so this must run while the dialog
        // exists. Both button listeners capture this dialog instance.
        final Dialog dialog = requireDialog();
        closeButton.setOnClickListener(v -> dialog.cancel());
        // The action button reports id 21 as a plain click, with flag 1.
        actionButton.setOnClickListener(v -> dismissWithResult(dialog, 21, 1));

        // Must be set before populateItems, which reads menu ids and modes from it.
        settings = AppAccessor.getSettings();

        populateItems(list.getContext());

        // More than five items use two rows. For example, 7 items give spanCount 2, and
        // regroupItems pads them to one page of 10 with 3 default items.
        spanCount = items.size() > 5 ? 2 : 1;
        regroupItems(5, spanCount);


        // Orientation 0 is horizontal, so pages scroll sideways and spanCount is the number of
        // rows.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount, 0, false);
        list.setLayoutManager(manager);
        list.setItemAnimator(null);
        list.setHasFixedSize(true);
        ViewStyles.applyListStyle(list);
        list.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // End padding takes the width remainder modulo 5, so the content width divides evenly
            // into five columns; e.g. a width of 1082 gives padding 2 and leaves 1080 px of
            // content. The check skips setting padding that is already correct, since setting it
            // would request another layout pass.
            final int W = v.getWidth(), ITEM_COUNT = 5, gapW = W % ITEM_COUNT;
            if (v.getPaddingEnd() != gapW) {
                v.setPaddingRelative(v.getPaddingStart(), v.getPaddingTop(), gapW, v.getPaddingBottom());
            }
        });

        adapter = new MultiTypeAdapter(items);
        final ClickableAdapter clickHandler = new EllipsizedTextAdapter();
        clickHandler.setOnItemClickListener((itemView, position, entry) -> {
            final MenuItem2 item = (MenuItem2) entry;
            // Item 9 turns the page instead of closing the dialog. It does nothing when no
            // position is available or everything fits on one page. Otherwise it jumps one page of
            // positions ahead and wraps to the start past the end; e.g. with two rows, position 10
            // of 20 items gives 10 + 10 = 20 ≥ 20, so position and page both become 0.
            if (item.getId() == 9) {
                final int currentPos = list.getLayoutManager() instanceof GridLayoutManager
                        ? ((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() : -1;
                if (currentPos == -1 || (adapter.getItemCount() <= spanCount * ITEM_COUNT)) {
                    return;
                }
                // The target page comes from the indicator, not from the position, so the two must
                // stay in step.
                int currentPage = indicator.getCurrentIndex() + 1;
                int nextPos = currentPos + spanCount * ITEM_COUNT;
                if (nextPos >= adapter.getItemCount()) {
                    nextPos = currentPage = 0;
                }
                list.scrollToPosition(nextPos);
                indicator.setCurrentIndex(currentPage);
                // System bars are refreshed after the jump, passing whether the dialog is aligned
                // to the bottom.
                if (getDialog() != null && getDialog().getWindow() != null) {
                    SystemBarUtils.updateSystemBars(getDialog().getWindow().getDecorView(),
                            (gravity & Gravity.BOTTOM) == Gravity.BOTTOM);
                }
            } else {
                // Every other item closes the dialog with the click flag. Disabled items still
                // close it, but add bit 4.
                dismissWithResult(dialog, item.getId(), 1 | (item.isEnabled() ? 0 : 4));
            }
        });
        clickHandler.setOnItemLongClickListener((itemView, position, entry) -> {
            final MenuItem2 item = (MenuItem2) entry;
            // A long click reports flag 2, plus 4 when the item is disabled, and returns true to
            // consume the event.
            dismissWithResult(dialog, item.getId(), 2 | (item.isEnabled() ? 0 : 4));
            return true;
        });
        // The click handler is registered for MenuItem2 entries before the adapter is attached to
        // the list.
        adapter.register(MenuItem2.class, clickHandler);
        list.setAdapter(adapter);

        // items is already padded, so this division is exact; e.g. 20 items with two rows give 2
        // pages.
        final int pageCount = (int) Math.ceil((double) items.size() / (spanCount * ITEM_COUNT));
        indicator.setIndicatorItemCount(pageCount);
        indicator.setCurrentIndex(0);
        // Snapping and indicator tracking are set up only when there is more than one page.
        if (pageCount > 1) {
            final PageSnapHelper helper = new PageSnapHelper(1);
            helper.attachToRecyclerView(list);
            helper.setSnapListener(new PageSnapHelper.SnapListener() {
                @Override
                public void onPageSelected(int pos) {
                    // The page index from the snap position rounds up. With a page size of 10,
                    // position 10 gives 1 and position 0 gives 0, while position 5 would also give
                    // 1.
                    int pageCount = (int) Math.ceil((double) pos / (spanCount * ITEM_COUNT));
                    indicator.setCurrentIndex(pageCount);
                }
                @Override
                public void onPageSettled(int pos) {
                    int pageCount = (int) Math.ceil((double) pos / (spanCount * ITEM_COUNT));
                    indicator.setCurrentIndex(pageCount);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // Applied on every start, so width, gravity and animation follow the arguments. The height
        // always wraps the content.
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = dialogWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        // With TOP set, the from-top animation is used. Any other gravity, including the default
        // 80, gets the from-bottom animation.
        params.windowAnimations = (gravity & Gravity.TOP) == Gravity.TOP
                ? ResourceIds8.animationFromTop
                : ResourceIds8.animationFromBottom;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // above reverses the vertical order to bar, indicator, then list, and flips the close icon
        // by 180 degrees.
        final boolean above = (gravity & Gravity.TOP) == Gravity.TOP;

        final ViewGroup container_ = (LinearLayout) new ViewBuilder(new LinearLayout(getContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .applyTo(container_0 -> ((LinearLayout) container_0).setOrientation(LinearLayout.VERTICAL))
                .getView();

        final Context ctx = getContext();
        // Only the RecyclerView gets the themed context; the other views use the plain one.
        final Context optCtx = new android.view.ContextThemeWrapper(ctx, ResourceIds8.recyclerTheme);
        list = (RecyclerView) new ViewBuilder(new RecyclerView(optCtx),
                new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .setTopMarginDp(1, 12)
                .getView();

        // The indicator margins swap with above, so the larger margin (4) always sits on the side
        // facing the button bar.
        indicator = (PageIndicatorView) new ViewBuilder(new PageIndicatorView(ctx),
                new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .setTopMarginDp(1, above ? 4 : 2)
                .setBottomMarginDp(1, above ? 2 : 4)
                .getView();

        final int BTN_MARGIN = ResourceUtils.getDimensionPixelSize(ctx, DimenRes.buttonPadding),
                controlHeight = ResourceUtils.getDimensionPixelSize(ctx, DimenRes.controlBarHeight);

        final ViewGroup ctrl = (LinearLayout) new ViewBuilder(new LinearLayout(ctx),
                new FrameLayout.LayoutParams(MATCH_PARENT, controlHeight))
                .setGravity(Gravity.BOTTOM)
                .applyTo(ctrl_0 -> ((LinearLayout) ctrl_0).setOrientation(LinearLayout.HORIZONTAL))
                .getView();

        // Weights of 3, 1 and 1 give each button a fifth of the bar width, which matches the five
        // item columns.
        final Space spacer = (Space) new ViewBuilder(new Space(ctx),
                new LinearLayout.LayoutParams(0, WRAP_CONTENT))
                .setLayoutWeight(3)
                .getView();

        actionButton = new ViewBuilder(new ImageView(ctx),
                new LinearLayout.LayoutParams(0, MATCH_PARENT))
                .setLayoutWeight(1f)
                .setPaddingAll(BTN_MARGIN)
                .setBackgroundResource(ResourceIds10.buttonBackground)
                .applyTo(actionButton -> {
                    final ImageView button = (ImageView) actionButton;
                    button.setImageDrawable(SkinDrawables.getDrawable(getContext(),  ResourceIds10.iconAction,
                            ResourceIds7.actionGlyph));
                    button.setContentDescription(getString(ResourceIds7.actionDescription));
                    ViewStyles.applyButtonStyle(button);
                }).getView();

        closeButton = new ViewBuilder(new ImageView(ctx),
                new LinearLayout.LayoutParams(0, MATCH_PARENT))
                .setLayoutWeight(1f)
                .setPaddingAll(BTN_MARGIN)
                .setBackgroundResource(ResourceIds10.buttonBackground)
                .applyTo(closeButton -> {
                    final ImageView button = (ImageView) closeButton;
                    button.setImageDrawable(SkinDrawables.getDrawable(getContext(), ResourceIds10.iconClose,
                            ResourceIds7.closeGlyph));
                    button.setContentDescription(getString(android.R.string.cancel));
                    ViewStyles.applyButtonStyle(button);
                }).getView();

        ctrl.addView(spacer);
        ctrl.addView(actionButton);
        ctrl.addView(closeButton);
        if (above) {
            container_.addView(ctrl);
            container_.addView(indicator);
            container_.addView(list);
            closeButton.setRotation(180);
        } else {
            container_.addView(list);
            container_.addView(indicator);
            container_.addView(ctrl);
        }

        return container_;
    }

    /**
     * Replaces the contents of items in place with paginate's padded page order. The same list
     * object is later passed to the adapter.
     */
    public final void regroupItems(int regroupColumns, int regroupRows) {
        final List<MenuItem2> regrouped = paginate(items, regroupColumns, regroupRows);
        items.clear();
        items.addAll(regrouped);
    }

    /**
     * Distribute items from original list into pages of same size.
     * Missing elements will be filled with {@link MenuItem2#getDefault()}
     * and will always be in the last page.
     * <p>Each page will contain {@code columns * rows} elements;
     * column-aligned</p>
     * @param list Original sequence to regroup
     * @param columns Number of columns (elements per row)
     * @param rows Number of rows (page size per column)
     * @return Regrouped items, page after page
     */
    public final List<MenuItem2> paginate(List<MenuItem2> list, int columns, int rows) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        final int itemCount = list.size();
        final int pageSize = columns * rows;
        // The page count rounds up; e.g. 7 items with a page size of 10 give one page, and its
        // last 3 slots are filled with defaults.
        final int pageCount = (int) Math.ceil((double) itemCount / pageSize);

        final List<MenuItem2> regrouped = new ArrayList<>();
        for (int p = 0; p < pageCount; p++) {
            int pos;
            for (int c = 0; c < columns; c++) {
                for (int r = 0; r < rows; r++) {
                    // Rows vary fastest, so source index p·pageSize + r·columns + c is emitted
                    // column by column. For 5 columns and 2 rows, one page comes out as
                    // 0,5,1,6,2,7,3,8,4,9. A horizontal grid that fills each column top to bottom
                    // therefore shows the source items row by row.
                    pos = p * pageSize + c + r * columns;
                    regrouped.add(pos >= itemCount
                            ? MenuItem2.getDefault()
                            : list.get(pos));
                }
            }
        }
        return regrouped;
    }

    /**
     * Posted under "menu_result". Without a selection, both values are 0.
     */
    public final void sendResult() {
        Bundle result = new Bundle();
        result.putInt("id", selectedId);
        result.putInt("flags", selectedFlags);
        getParentFragmentManager().setFragmentResult("menu_result", result);
    }

    @Override
    public void onDestroy() {
        // Sending here posts a result on every destruction, including close-button cancels and
        // dismissals from outside.
        sendResult();
        super.onDestroy();
    }

    public final void dismissWithResult(Dialog dialog, int id, int flags) {
        // Calls are ignored once the dialog is no longer showing, so a second tap cannot overwrite
        // the first result.
        if (!dialog.isShowing()) {
            return;
        }
        selectedId = id;
        // Item 36 also gets bit 8 when private mode is on; e.g. a click on it in private mode
        // yields 1 | 8 = 9.
        selectedFlags = flags | (id == 36 && privateMode ? 8 : 0);
        dialog.cancel();
    }

    /**
     * Linear search that returns the first item with this id, or null. Filler items are searched
     * too.
     */
    public final MenuItem2 findItemById(int itemId) {
        for (MenuItem2 item : items) {
            if (item.getId() == itemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same search as findItemById, but it returns the index, or -1.
     */
    public final int indexOfItemId(int itemId) {
        final int SIZE = items.size();
        for (int i = 0; i < SIZE; i++) {
            if (items.get(i).getId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    public final void populateItems(Context ctx) {
        // Starts from an empty list, so repeated calls do not accumulate items.
        items.clear();

        final int[] menuIds = settings.getMenuItemIds();
        final Set<Integer> existingItems = new HashSet<>();

        // try to populate menu
        MenuItem2 item;
        for (final int id : menuIds) {
            // skip a duplicate entry
            if (existingItems.contains(id)) {
                // Only the repeated id is skipped, so the adjustments below still run.
                continue;
            }
            existingItems.add(id);
            items.add(MenuRegistry.createItem(ctx, id));
        }

        // From here on, each block looks up one id and, if the item is present, either swaps icon
        // and title for the active state or sets the enabled state from the url.
        item = findItemById(1);
        if (item != null && settings.isFullscreen()) {
            item.setIcon(SkinDrawables.getDrawable(ctx, ResourceIds10.iconFullscreen,
                    ResourceIds7.fullscreenGlyph));
            item.setTitle(getString(ResourceIds7.fullscreenTitle));
        }
        item = findItemById(5);
        if (item != null && settings.getLayoutFlags().isPadded()) {
            item.setIcon(SkinDrawables.getDrawable(ctx, ResourceIds10.iconDesktopMode,
                    ResourceIds7.desktopModeGlyph));
            item.setTitle(getString(ResourceIds7.desktopModeTitle));
        }
        item = findItemById(7);
        // Item 7 switches to its alternate look when the cookie manager returns any cookie string
        // for the url.
        if (item != null && AppServices.getCookieManager().getCookie(url) != null) {
            item.setIcon(SkinDrawables.getDrawable(ctx, ResourceIds10.iconCookies,
                    ResourceIds7.cookiesGlyph));
            item.setTitle(getString(ResourceIds7.cookiesTitle));
        }
        item = findItemById(40);
        if (item != null && AppServices.getHistoryManager().findEntry(url) != null) {
            item.setIcon(SkinDrawables.getDrawable(ctx, ResourceIds10.iconHistory,
                    ResourceIds7.historyGlyph));
            item.setTitle(getString(ResourceIds7.historyTitle));
        }
        item = findItemById(8);
        if (item != null && settings.getLayoutFlags().isTransparent()) {
            item.setIcon(SkinDrawables.getDrawable(ctx, ResourceIds10.iconTransparentMode,
                    ResourceIds7.transparentModeGlyph));
            item.setTitle(getString(ResourceIds7.transparentModeTitle));
        }
        item = findItemById(12);
        if (item != null) {
            // Items 12, 14 and 15 are enabled by url scheme. Item 12 is enabled for anything but
            // file urls, 14 only for an HTTP scheme, and 15 for an HTTP scheme or a file url.
            item.setEnabled(!UrlHelper.INSTANCE.isFileUrl(url));
        }
        item = findItemById(14);
        if (item != null) {
            item.setEnabled(UrlHelper.INSTANCE.isHttpScheme(url));
        }
        item = findItemById(15);
        if (item != null) {
            item.setEnabled(UrlHelper.INSTANCE.isHttpScheme(url)
                    || UrlHelper.INSTANCE.isFileUrl(url));
        }
        item = findItemById(16);
        if (item != null && settings.isJavascriptEnabled()) {
            item.setIcon(SkinDrawables.getDrawable(ctx, ResourceIds10.iconJavascript,
                    ResourceIds7.javascriptGlyph));
            item.setTitle(getString(ResourceIds7.javascriptTitle));
        }
        item = findItemById(17);
        if (item != null) {
            WebSettingsFlags flags = settings.getLayoutFlags();
            // Stretched takes priority over centered. Otherwise the default title is used unless
            // the layout is centered.
            item.setTitle(getString(flags.isStretched()
                    ? ResourceIds7.siteLayoutStretched
                    : !flags.isCentered()
                    ? ResourceIds7.siteLayoutDefault
                    : ResourceIds7.siteLayoutCentered));
        }

        final String authority = UrlHelper.INSTANCE.getAuthority(url);
        final boolean specialUrl = ViewUtils.isInternalPage(getContext(), url);
        // Internal pages skip the site lookup, so hasOverrides is false for them and the global
        // settings apply below.
        final SiteItem site = !specialUrl
                ? AppServices.getWebViewFactory().getSite(authority, true)
                : null;
        final boolean hasOverrides = site != null && site.isCustomized();

        item = findItemById(19);
        if (item != null) {
            // The site preset is used only when the site is customized, the url has an HTTP scheme
            // and the preset is not -1000. Otherwise the global preset applies.
            final int presetId = hasOverrides && UrlHelper.INSTANCE.isHttpScheme(url)
                    && site.getUserAgentPresetId() != -1000
                    ? site.getUserAgentPresetId()
                    : settings.getUserAgentPresetId();
            // The default preset leaves the item unchanged. Any other preset puts the old title in
            // the label and shows the preset name as the title, or a generic custom name when the
            // preset name is empty.
            if (presetId != UserAgentPreset.DEFAULT.getPresetId()) {
                String label = UserAgents.getPresetName(getContext(), presetId);
                if (label.isEmpty()) {
                    label = getString(ResourceIds7.customUserAgent);
                }
                item.setLabel(formatString(ResourceIds7.labelWithValue,
                        item.getTitle(), label));
                item.setTitle(label);
            }
        }
        item = findItemById(26);
        if (item != null) {
            item.setLabel(formatString(hasOverrides
                            ? ResourceIds7.labelCustomized
                            : ResourceIds7.labelDefault,
                    getString(ResourceIds7.popupsName)));
        }
        item = findItemById(27);
        if (item != null) {
            // Requires an HTTP url, the not-focusable layout flag, no exclusion by the config
            // service and a match in the content rules. Only the label changes.
            final boolean darkMode = UrlHelper.INSTANCE.isHttpScheme(url)
                    && settings.getLayoutFlags().isNotFocusable()
                    && !RemoteFeatureLoader.getConfigService().isExcluded(url)
                    && ContentRulesManager.getInstance().getRules().matches(url);
            item.setLabel(formatString(darkMode
                            ? ResourceIds7.labelCustomized
                            : ResourceIds7.labelDefault,
                    getString(ResourceIds7.formDataName)));
        }

        item = findItemById(29);
        if (item != null) {
            item.setEnabled(!UrlHelper.INSTANCE.isFileUrl(url));
            // A customized site's scale replaces the global one. When the item is enabled, 100
            // leaves it as is, while e.g. 125 becomes the title "125%" and the label pairs it with
            // the old title.
            int customScale = settings.getScale();
            if (hasOverrides) {
                customScale = site.getScale(customScale);
            }
            if (item.isEnabled() && customScale != 100) {
                final String label = customScale + "%";
                item.setLabel(formatString(ResourceIds7.labelWithValue,
                        item.getTitle(), label));
                item.setTitle(label);
            }
        }
        item = findItemById(30);
        if (item != null) {
            final boolean hasTabs = TabOverview.isAvailable(getContext());
            // count is one less than the tab count, or 0 when tabs are unavailable, and 0 keeps
            // the original title; e.g. a tab count of 3 shows the plural text for 2.
            final int count = hasTabs ? settings.getTabCount() - 1 : 0;
            item.setEnabled(hasTabs);
            if (count != 0) {
                item.setTitle(ColorUtils2.getQuantityString(getContext(),
                        PluralsRes.tabCount, count));
            }
        }
        item = findItemById(28);
        if (item != null && settings.getLayoutFlags().isLocked()) {
            item.setIcon(SkinDrawables.getDrawable(ctx,
                    ResourceIds10.iconSecurity, ResourceIds7.securityGlyph));
            item.setTitle(getString(ResourceIds7.securityTitle));
        }
        item = findItemById(32);
        if (item != null) {
            item.setEnabled(!ViewUtils.isInternalPage(getContext(), url));
        }
        item = findItemById(23);
        if (item != null) {
            // Needs both the locked and margined layout flags, plus an HTTP url.
            item.setEnabled(settings.getLayoutFlags().isLocked()
                    && settings.getLayoutFlags().isMargined() && UrlHelper.INSTANCE.isHttpScheme(url));
        }

        item = findItemById(33);
        if (item != null) {
            item.setEnabled(!ViewUtils.isInternalPage(getContext(), url));
        }
        item = findItemById(36);
        if (item != null) {
            item.setEnabled(!ViewUtils.isInternalPage(getContext(), url));
            // Uses privateMode as it stands at this moment. setPrivateMode rewrites this title
            // when the mode changes.
            if (privateMode && item.isEnabled()) {
                item.setTitle(getString(ResourceIds7.privacyModeOn));
            }
        }

        item = findItemById(37);
        if (item != null) {
            item.setEnabled(!ViewUtils.isInternalPage(getContext(), url));
        }

        item = findItemById(38);
        if (item != null) {
            item.setEnabled(!ViewUtils.isInternalPage(getContext(), url));
        }

        item = findItemById(41);
        if (item != null) {
            item.setEnabled(UrlHelper.INSTANCE.isHttpScheme(url));
        }
    }

    public void setPrivateMode(int mode) {
        // Only mode 3 counts as private. The flag is stored even when item 36 is absent, so
        // dismissWithResult still sees it.
        privateMode = mode == 3;
        MenuItem2 item;
        final int itemIndex = indexOfItemId(36);
        if (itemIndex >= 0) {
            item = items.get(itemIndex);
            // A disabled item 36 keeps its title. Otherwise the title follows the mode, and only
            // that item's position is passed to the adapter.
            if (item.isEnabled()) {
                item.setTitle(getString(privateMode ? ResourceIds7.privacyModeOn : ResourceIds7.privacyModeOff));
                adapter.notifyItemChanged(itemIndex);
            }
        }
    }

}
