/*
 * Shows the browser's main menu as a dialog: a grid of menu items that pages sideways, plus a
 * toolbar with a settings button and a close button, placed above or below the grid depending on
 * the requested gravity. newInstance packs url, title, width and gravity into arguments, and
 * onCreate reads them back. onCreateView builds the views, and onViewCreated loads the items from
 * settings, reorders them into pages, and wires the adapter, snap helper and page indicator. A tap
 * or long press stores an id and a flag set in resultId and resultFlags and dismisses; onDestroy
 * then posts them to the parent fragment manager under "menu_result". onResume sizes and places
 * the dialog window from the same width and gravity.
 */
package app.browser.menu;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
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

import app.bookmarks2.UrlHelper;
import app.browser.menu.item.BrowserMenuItem;
import app.browser.menu.item.BrowserMenuItemAdapter;
import app.di.AppAccessor;
import apps.InstalledAppChecker;
import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.PluralRes;
import app.resources.ids.ResourceIds;
import app.resources.ids.StyleIds;
import app.bookmarks2.FeatureToggleClient;
import app.galvobex.GalvoBex;
import app.skin.SkinDrawables;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import builder.ViewBuilder;
import app.ui2.BaseDialogFragment;
import app.util.ConnectivityUtils;
import app.util.ViewStyles;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.wormhole.UserAgentPreset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mark.via.browser.SharedHolder;
import mark.via.common.widget.PageIndicatorView;

public class BrowserMenuFragment extends BaseDialogFragment {
    /**
     * Created in onViewCreated; updateItemState uses it, so that method must not run before the
     * view exists.
     */
    public MultiTypeAdapter adapter;
    public View actionButton;
    public View closeButton;
    public PageIndicatorView pageIndicator;
    /**
     * Rows per page: 2 when more than five items were loaded, else 1. Every page has five columns,
     * so a page holds pageSpan * 5 cells, the figure used by the indicator, the next-page item and
     * the page count.
     */
    public int pageSpan;
    public RecyclerView recyclerView;
    /**
     * Read from AppAccessor in onViewCreated just before loadItems, which depends on it.
     */
    public WebViewSettings settings;
    /**
     * -1 and 80 are used when the arguments lack width or gravity. onResume copies both into the window,
     * so -1 gives a match-parent width and 80 gives bottom gravity.
     */
    public int width = ViewGroup.LayoutParams.MATCH_PARENT;
    public int gravity = Gravity.BOTTOM;
    /**
     * Backs the adapter; after repaginate it is in grid order and padded with empty items, so
     * positions here are adapter positions.
     */
    public final List items = new ArrayList();
    /**
     * url drives the per-item state checks in loadItems; url and title stay null when the
     * arguments lack them.
     */
    public String url = null;
    public String title = null;
    /**
     * resultId and resultFlags stay 0 unless a click sets them, and onDestroy sends them as they
     * are.
     */
    public int resultId = 0;
    public int resultFlags = 0;

    /**
     * These argument keys must match the ones read in onCreate.
     */
    public static BrowserMenuFragment newInstance(String url, String title, int width, int gravity) {
        // Width and gravity are stored as given; onCreateView and onResume only test whether
        // gravity contains the TOP bits.
        Bundle bundle = new Bundle();
        BrowserMenuFragment fragment = new BrowserMenuFragment();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putInt("width", width);
        bundle.putInt("gravity", gravity);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the whole tree in code: a vertical root holding the grid, the page indicator and a
     * 56dp toolbar. gravity already holds the argument value here because onCreate runs first. The
     * order of the children flips with atTop, so the toolbar is first for a top menu and last for
     * any other.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A menu anchored at the top shows the toolbar first and the grid below it
        boolean atTop = (this.gravity & Gravity.TOP) == Gravity.TOP;
        LinearLayout root = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .apply(obj -> ((LinearLayout) obj).setOrientation(LinearLayout.VERTICAL)).build();
        this.recyclerView = (RecyclerView) new ViewBuilder(new RecyclerView(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).marginBottom(TypedValue.COMPLEX_UNIT_DIP, 12).build();
        // The 4dp margin always faces the grid and the 2dp margin faces the toolbar, since the
        // grid is below the indicator at the top and above it otherwise.
        this.pageIndicator = (PageIndicatorView) new ViewBuilder(new PageIndicatorView(requireContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).layoutGravity(81).marginBottom(TypedValue.COMPLEX_UNIT_DIP, atTop ? 4 : 2).marginTop(TypedValue.COMPLEX_UNIT_DIP, !atTop ? 4 : 2).build();
        LinearLayout toolbar = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.dp_56))).layoutGravity(Gravity.BOTTOM)
                .apply(obj -> ((LinearLayout) obj).setOrientation(LinearLayout.HORIZONTAL)).build();
        // Weights 3, 1 and 1 give the spacer three fifths of the toolbar width and each button one
        // fifth, matching the grid's five columns.
        Space space = (Space) new ViewBuilder(new Space(requireContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)).weight(3.0f).build();
        this.actionButton = new ViewBuilder(new ImageView(requireContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)).weight(1.0f).padding(ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.dp_12)).background(DrawableRes.rd_oval_ripple)
                .apply(obj -> setupActionButton((ImageView) obj)).build();
        this.closeButton = new ViewBuilder(new ImageView(requireContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)).weight(1.0f).padding(ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.dp_12)).background(DrawableRes.rd_oval_ripple)
                .apply(obj -> setupCloseButton((ImageView) obj)).build();
        toolbar.addView(space);
        toolbar.addView(this.actionButton);
        toolbar.addView(this.closeButton);
        if (atTop) {
            root.addView(toolbar);
            root.addView(this.pageIndicator);
            root.addView(this.recyclerView);
            // Turned half a turn only when the menu hangs from the top.
            this.closeButton.setRotation(180.0f);
        } else {
            root.addView(this.recyclerView);
            root.addView(this.pageIndicator);
            root.addView(toolbar);
        }
        return root;
    }

    /**
     * setupActionButton and setupCloseButton run inside the builder's apply step, before the
     * buttons are added to the toolbar.
     */
    private void setupActionButton(ImageView imageView) {
        imageView.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_settings_24dp, ResourceIds.settings_icon_key));
        imageView.setContentDescription(getString(ResourceIds.settings));
        ViewStyles.applyIconTint(imageView);
    }

    private void setupCloseButton(ImageView imageView) {
        imageView.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_close_24dp, ResourceIds.close_icon_key));
        imageView.setContentDescription(getString(android.R.string.cancel));
        ViewStyles.applyIconTint(imageView);
    }

    /**
     * Runs on every resume, so the window's width, gravity and animation follow the current
     * fields. It does nothing when there is no dialog or window. Height is always wrap content and
     * the dim behind is 0.2.
     */
    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = this.width;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = this.gravity;
        attributes.dimAmount = 0.2f;
        // Uses the same TOP test as onCreateView: top menus get the prepend animation, all others
        // the append one.
        attributes.windowAnimations = (this.gravity & Gravity.TOP) == Gravity.TOP ? StyleIds.ViaMorePrependAnimation : StyleIds.ViaMoreAppendAnimation;
        window.setAttributes(attributes);
    }

    /**
     * Each getInt and getString falls back to the field's current value, so a missing key keeps
     * the defaults set above.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.width = getArguments().getInt("width", this.width);
            this.gravity = getArguments().getInt("gravity", this.gravity);
            this.url = getArguments().getString("url", this.url);
            this.title = getArguments().getString("title", this.title);
        }
    }

    /**
     * Order matters: settings before loadItems, loadItems before pageSpan is counted from the real
     * item count, and repaginate before the adapter wraps items. Example: 12 loaded items give
     * pageSpan 2, repaginate pads them to 20 cells, and pageCount is ceil(20 / 10) = 2, so the
     * snap helper and indicator are set up.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.closeButton.setOnClickListener(clicked -> dismiss());
        this.actionButton.setOnClickListener(clicked -> {
            // The settings button reports id 21 with flag 1, the same click flag an item tap sets.
            this.resultId = 21;
            this.resultFlags = 1;
            dismiss();
        });
        this.settings = AppAccessor.getPreferences();
        loadItems();
        this.pageSpan = this.items.size() > 5 ? 2 : 1;
        repaginate(5, this.pageSpan);
        // Orientation 0 is horizontal, so each span is a row and the grid scrolls sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), this.pageSpan, 0, false);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setHasFixedSize(true);
        ViewStyles.disableOverScrollGlow(this.recyclerView);
        this.adapter = new MultiTypeAdapter(this.items);
        ItemBinder itemBinder = new BrowserMenuItemAdapter();
        itemBinder.setOnItemClickListener((itemView, position, item) -> onItemClick(itemView, position, (BrowserMenuItem) item));
        itemBinder.setOnItemLongClickListener((itemView, position, item) -> onItemLongClick(itemView, position, (BrowserMenuItem) item));
        this.adapter.register(BrowserMenuItem.class, itemBinder);
        this.recyclerView.setAdapter(this.adapter);
        // The first lambda argument is the view being laid out, the RecyclerView itself, despite
        // its name.
        this.recyclerView.addOnLayoutChangeListener((changed, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> alignEndPadding(changed));
        int pageSize = this.pageSpan * 5;
        int pageCount = (int) Math.ceil((double) this.items.size() / pageSize);
        this.pageIndicator.setIndicatorItemCount(pageCount);
        this.pageIndicator.setCurrentIndex(0);
        // With one page there is nothing to snap between, so no snap helper or page listener is
        // attached.
        if (pageCount > 1) {
            PageSnapHelper snapHelper = new PageSnapHelper(1);
            snapHelper.attachToRecyclerView(this.recyclerView);
            snapHelper.setPageListener(new PageSnapHelper.PageListener() {
                @Override
                public void onScrolled(int position) {
                    // Maps a position to a page by dividing by the page size and rounding up; for
                    // example, position 10 with pageSpan 2 gives page 1.
                    BrowserMenuFragment.this.pageIndicator.setCurrentIndex((int) Math.ceil((double) position / (BrowserMenuFragment.this.pageSpan * 5)));
                }

                @Override
                public void onSelected(int position) {
                    BrowserMenuFragment.this.pageIndicator.setCurrentIndex((int) Math.ceil((double) position / (BrowserMenuFragment.this.pageSpan * 5)));
                }
            });
        }
    }

    /**
     * Item 9 pages through the menu and keeps it open; every other item ends the dialog with a
     * result.
     */
    private void onItemClick(View view, int position, BrowserMenuItem item) {
        int target;
        int firstPosition = -1;
        // Item 9 turns to the next page of the menu instead of returning a result
        if (item.getId() == 9) {
            if (this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                firstPosition = ((GridLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            }
            // Returns without moving when firstPosition is -1 or adapter.getItemCount() does not exceed one
            // page.
            if (firstPosition == -1 || this.adapter.getItemCount() <= this.pageSpan * 5) {
                return;
            }
            // The indicator is advanced by one from its current value rather than worked out from
            // target, so it relies on the indicator already matching the shown page.
            int currentIndex = this.pageIndicator.getCurrentIndex() + 1;
            // Moves forward by one page size. Once that would reach adapter.getItemCount(), it wraps to
            // position 0 and indicator index 0.
            if (firstPosition + (this.pageSpan * 5) < this.adapter.getItemCount()) {
                // Example with pageSpan 2 and 20 cells: a first position of 0 moves to 10 with
                // indicator 1; from 10, 20 is not below 20, so it wraps to 0.
                target = firstPosition + (this.pageSpan * 5);
            } else {
                target = 0;
                currentIndex = 0;
            }
            this.recyclerView.scrollToPosition(target);
            this.pageIndicator.setCurrentIndex(currentIndex);
            if (getDialog() == null || getDialog().getWindow() == null) {
                return;
            }
            // Shakes the whole dialog window as feedback; the boolean tells whether gravity
            // contains the BOTTOM bits.
            ViewUtils.shakeVertically(getDialog().getWindow().getDecorView(), (this.gravity & Gravity.BOTTOM) == Gravity.BOTTOM);
            return;
        }
        // Result flags: 1 click, 2 long click, 4 disabled, 8 checked
        this.resultId = item.getId();
        // Example: a disabled, checked item that is tapped gives 4 | 1 | 8 = 13; an enabled,
        // unchecked one gives 1.
        this.resultFlags = item.isEnabled() ? 0 : 4;
        this.resultFlags |= 1;
        this.resultFlags |= item.isChecked() ? 8 : 0;
        dismiss();
    }

    /**
     * Same encoding as a tap but with flag 2, so an enabled, checked item that is long-pressed
     * reports 2 | 8 = 10. Returning true marks the long press as handled.
     */
    private boolean onItemLongClick(View view, int position, BrowserMenuItem item) {
        this.resultId = item.getId();
        this.resultFlags = item.isEnabled() ? 0 : 4;
        this.resultFlags |= 2;
        this.resultFlags |= item.isChecked() ? 8 : 0;
        dismiss();
        return true;
    }

    // Pads the end so that the width splits evenly into five columns
    private static void alignEndPadding(View view) {
        // Example: a width of 1083px gives end padding 3, leaving 1080px, or 216px per column when
        // the start padding is 0.
        int endPadding = view.getWidth() % 5;
        if (view.getPaddingEnd() != endPadding) {
            view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), endPadding, view.getPaddingBottom());
        }
    }

    // Reorders the items for a horizontal grid so that every page is filled row by row,
    // padding the last page with empty items
    public final List paginate(List list, int columns, int rows) {
        // A null or empty list returns the shared immutable empty list, not a new one.
        if (list == null || list.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        int size = list.size();
        int pageSize = columns * rows;
        int pageCount = (int) Math.ceil((double) size / pageSize);
        ArrayList result = new ArrayList();
        for (int page = 0; page < pageCount; page++) {
            for (int column = 0; column < columns; column++) {
                for (int row = 0; row < rows; row++) {
                    // A horizontal grid fills each column top to bottom, so this takes column by
                    // column and row by row. Example with 5 columns, 2 rows and 12 items: page 0
                    // yields 0,5,1,6,2,7,3,8,4,9, so the top row reads 0 to 4. Page 1 yields 10,
                    // empty, 11, then seven empties.
                    int index = (page * pageSize) + column + (row * columns);
                    if (index < size) {
                        result.add(list.get(index));
                    } else {
                        result.add(BrowserMenuItem.empty());
                    }
                }
            }
        }
        // When the input is not empty, the result is a new list whose size is pageCount *
        // pageSize.
        return result;
    }

    /**
     * paginate builds a separate list before items is cleared, so clearing loses nothing. Running
     * it again would reorder an already reordered list, so it belongs right after loadItems.
     */
    public final void repaginate(int columns, int rows) {
        List paginated = paginate(this.items, columns, rows);
        this.items.clear();
        this.items.addAll(paginated);
    }

    /**
     * Returns the position of the first item with this id, or -1; after repaginate this is the
     * adapter position.
     */
    public final int indexOfItem(int id) {
        int size = this.items.size();
        for (int index = 0; index < size; index++) {
            if (((BrowserMenuItem) this.items.get(index)).getId() == id) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the first match, or null when the stored id list lacks that id; loadItems relies on
     * the null to skip such ids.
     */
    public final BrowserMenuItem findItem(int id) {
        for (BrowserMenuItem item : (List<BrowserMenuItem>) this.items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Rebuilds items from the stored id list, then sets checked, enabled, title or description on
     * each known item from settings and the current url. It needs settings set and an attached
     * context, because it calls requireContext and getString. Items it does not touch keep the
     * factory defaults: enabled and unchecked.
     */
    public final void loadItems() {
        this.items.clear();
        int[] ids = this.settings.getMenuItemIds();
        Set seen = new HashSet();
        for (int id : ids) {
            // A repeated id is skipped here
            if (seen.contains(id)) {
                // Only the repeat is skipped, so later ids still load and the state setup below
                // still runs.
                continue;
            }
            seen.add(id);
            // An id with no case in MenuItemFactory still adds an item, the blank default one.
            this.items.add(MenuItemFactory.create(requireContext(), id));
        }
        BrowserMenuItem item = findItem(1);
        if (item != null) {
            item.setChecked(this.settings.isItem1Active());
            item.setDescription(getString(item.isChecked() ? ResourceIds.format_state_on : ResourceIds.format_state_off, getString(ResourceIds.menu_title_1)));
        }
        item = findItem(5);
        if (item != null) {
            item.setChecked(this.settings.getFlags().isItem5Active());
            item.setDescription(getString(item.isChecked() ? ResourceIds.format_state_on : ResourceIds.format_state_off, getString(ResourceIds.menu_title_5)));
        }
        item = findItem(7);
        if (item != null) {
            // Checked when the repository has an entry for this url, and the title switches with
            // it.
            boolean found = AppAccessor.getRepository().getEntry(this.url) != null;
            item.setTitle(getString(found ? ResourceIds.menu_title_7_checked : ResourceIds.menu_title_7));
            item.setChecked(found);
        }
        item = findItem(40);
        if (item != null) {
            boolean found = AppAccessor.getShortcuts().findByUrl(this.url) != null;
            item.setTitle(getString(found ? ResourceIds.menu_title_40_checked : ResourceIds.menu_title_40));
            item.setChecked(found);
        }
        item = findItem(8);
        if (item != null) {
            item.setChecked(this.settings.getFlags().isItem8Active());
            item.setDescription(getString(item.isChecked() ? ResourceIds.format_state_on : ResourceIds.format_state_off, getString(ResourceIds.menu_title_8)));
        }
        item = findItem(12);
        if (item != null) {
            item.setEnabled(!UrlHelper.INSTANCE.isFileUrl(this.url));
        }
        item = findItem(14);
        if (item != null) {
            item.setEnabled(UrlHelper.INSTANCE.isHttpScheme(this.url));
        }
        item = findItem(15);
        if (item != null) {
            UrlHelper helper = UrlHelper.INSTANCE;
            // Enabled for http pages, or for file URLs from API 21 (LOLLIPOP) on; && binds tighter
            // than ||.
            item.setEnabled(helper.isHttpScheme(this.url) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && helper.isFileUrl(this.url));
        }
        item = findItem(16);
        if (item != null) {
            item.setChecked(this.settings.isItem16Active());
            item.setDescription(getString(item.isChecked() ? ResourceIds.format_state_on : ResourceIds.format_state_off, getString(ResourceIds.menu_title_16)));
        }
        item = findItem(17);
        if (item != null) {
            WebSettingsFlags flags = this.settings.getFlags();
            // Three titles: the primary one wins, then the non-default one, else the plain title.
            // The item is checked unless the flags are default and not primary.
            boolean changed = flags.isItem17Primary() || !flags.isItem17Default();
            item.setTitle(getString(flags.isItem17Primary() ? ResourceIds.menu_title_17_primary : !flags.isItem17Default() ? ResourceIds.menu_title_17_non_default : ResourceIds.menu_title_17));
            item.setChecked(changed);
        }
        UrlHelper urlHelper = UrlHelper.INSTANCE;
        String host = urlHelper.getHostname(this.url);
        GalvoBex galvoBex;
        // Site settings are looked up only for web URLs that are not app links; otherwise
        // galvoBexEnabled is false.
        if (urlHelper.isHttpScheme(this.url) && !InstalledAppChecker.isAppLink(requireContext(), this.url)) {
            galvoBex = AppAccessor.getSiteConfigs().get(host, true);
        } else {
            galvoBex = null;
        }
        // Needs both a found entry and isUsable; items 19 and 26 read this value.
        boolean galvoBexEnabled = galvoBex != null && galvoBex.isUsable();
        item = findItem(19);
        if (item != null) {
            // A site user agent of -1000 falls back to the global setting
            item.setChecked((galvoBexEnabled && galvoBex.getUserAgentId() != -1000 ? galvoBex.getUserAgentId() : this.settings.getUserAgentId()) != UserAgentPreset.DEFAULT.getPresetId());
            if (item.isChecked()) {
                item.setDescription(getString(ResourceIds.format_state_changed, getString(ResourceIds.menu_title_19)));
            }
        }
        item = findItem(26);
        if (item != null) {
            item.setChecked(galvoBexEnabled);
            item.setDescription(getString(item.isChecked() ? ResourceIds.format_state_on : ResourceIds.format_state_off, getString(ResourceIds.menu_title_26)));
        }
        item = findItem(27);
        if (item != null) {
            // Checked when the option is on, the remote config's host list does not exclude the
            // page and a user script matches it.
            item.setChecked(urlHelper.isHttpScheme(this.url) && this.settings.getFlags().isItem27Active() && !FeatureToggleClient.INSTANCE.getCurrentToggles().isInDefaultHosts(this.url) && SharedHolder.getSettings().findByUrl(this.url) != null);
            item.setDescription(getString(item.isChecked() ? ResourceIds.format_state_on : ResourceIds.format_state_off, getString(ResourceIds.menu_title_27)));
        }
        item = findItem(29);
        if (item != null) {
            // Checked whenever text zoom is not 100; the description always uses the changed
            // format.
            item.setChecked(this.settings.getTextZoom() != 100);
            item.setEnabled(!urlHelper.isFileUrl(this.url));
            item.setDescription(getString(ResourceIds.format_state_changed, getString(ResourceIds.menu_title_29)));
        }
        item = findItem(30);
        if (item != null) {
            boolean available = ConnectivityUtils.isNetworkAvailable(requireContext());
            int count;
            if (available) {
                // Example: a stored count of 3 shows the plural title for 2 and checks the item; a
                // stored count of 1 gives 0, the plain title and unchecked. Offline, the item is
                // disabled with the plain title.
                count = this.settings.getItem30Count() - 1;
            } else {
                count = 0;
            }
            item.setEnabled(available);
            if (count == 0) {
                item.setTitle(getString(ResourceIds.menu_title_30));
                item.setChecked(false);
            } else {
                item.setTitle(ColorUtils.getQuantityString(requireContext(), PluralRes.menu_title_30_count, count));
                item.setChecked(true);
            }
        }
        item = findItem(28);
        if (item != null) {
            item.setChecked(this.settings.getFlags().isItem28Active());
            item.setDescription(getString(item.isChecked() ? ResourceIds.format_state_on : ResourceIds.format_state_off, getString(ResourceIds.menu_title_28)));
        }
        item = findItem(32);
        if (item != null) {
            item.setEnabled(!InstalledAppChecker.isAppLink(requireContext(), this.url));
        }
        item = findItem(23);
        if (item != null) {
            // Needs the item 28 flag, the item 23 allowance and an http URL all at once.
            item.setEnabled(this.settings.getFlags().isItem28Active() && this.settings.getFlags().isItem23Allowed() && urlHelper.isHttpScheme(this.url));
        }
        item = findItem(33);
        if (item != null) {
            item.setEnabled(!InstalledAppChecker.isAppLink(requireContext(), this.url));
        }
        item = findItem(36);
        if (item != null) {
            item.setEnabled(!InstalledAppChecker.isAppLink(requireContext(), this.url));
        }
        item = findItem(37);
        if (item != null) {
            item.setEnabled(!InstalledAppChecker.isAppLink(requireContext(), this.url));
        }
        item = findItem(38);
        if (item != null) {
            item.setEnabled(!InstalledAppChecker.isAppLink(requireContext(), this.url));
            item.setChecked(this.settings.isItem38Active());
        }
        item = findItem(41);
        if (item != null) {
            item.setEnabled(urlHelper.isHttpScheme(this.url));
        }
    }

    /**
     * Sends whatever resultId and resultFlags hold; a listener on the parent fragment manager for
     * "menu_result" reads "id" and "flags".
     */
    public final void sendResult() {
        Bundle bundle = new Bundle();
        bundle.putInt("id", this.resultId);
        bundle.putInt("flags", this.resultFlags);
        getParentFragmentManager().setFragmentResult("menu_result", bundle);
    }

    @Override
    public void onDestroy() {
        // Posted before super.onDestroy with whatever was picked, or 0 and 0 if nothing was.
        sendResult();
        super.onDestroy();
    }

    /**
     * Checks item 36 only when state is 3, and only if the item is enabled, then redraws just that
     * cell. A missing or disabled item 36 is left as is. adapter must exist, so call this after
     * onViewCreated.
     */
    public void updateItemState(int state) {
        int index = indexOfItem(36);
        if (index >= 0) {
            BrowserMenuItem item = (BrowserMenuItem) this.items.get(index);
            if (item.isEnabled()) {
                item.setChecked(state == 3);
                this.adapter.notifyItemChanged(index);
            }
        }
    }
}
