/*
 * Shows the font size settings: a slider for the default text size, an entry for adding a site,
 * and a sorted list of sites that have their own size. The view model is obtained in onCreate.
 * onViewCreated builds the adapter and its binders, observes the per-site size map and then asks
 * the view model to load it. Each emission is turned into rows by buildItems and applied to the
 * list through a DiffUtil pass in updateItems. Sizes are percentages from 50 to 200 in steps of 5;
 * the dialogs map them to seek bar progress 0 to 30.
 */
package unnamed;

import app.resources.ids.R;
import builder.ViewBuilder;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mark.via.settings.search.SettingsSearchLocator;
import app.util.ToolbarTitle;
import app.util.BuildConfig;
import ui.ThemeDrawables;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class FontSizeFragment extends RecyclerListFragment {
    /**
     * Assigned in onCreate, so it exists before onViewCreated, the observer or any dialog reads
     * it.
     */
    public FontSizeViewModel viewModel;
    /**
     * Assigned in onViewCreated; updateItems diffs against the list it currently holds.
     */
    public MultiTypeAdapter adapter;

    public FontSizeFragment() {
    }

    private void showInputDialog() {
        DialogBuilder.create(getContext())
                .setTitle(getString(ResourceIds7.addSiteTitle))
                .setMessageRes(ResourceIds7.addSiteMessage)
                .addEditTextHint("", "www.example.com", 1)
                .setCheckButtonRes(android.R.string.ok, (dialog, state) -> {
                    // Returns without opening anything when the dialog produced no input value.
                    if (ColorUtils2.isShorterThan(state.values, 1)) {
                        return;
                    }
                    String url = state.values[0];
                    // Only the host part of what was typed becomes the key for the per-site size.
                    // The new site starts at the current default size, and there is no remove
                    // button because nothing is saved for it yet.
                    String host = ParseUtils.extractHost(url);
                    showFontSizeDialog(host, viewModel.getDefaultSize(), false);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    private void applySavedSize(String host) {
        // A host that is not in the saved map opens no dialog. A saved host opens the dialog at
        // its stored size with the remove button shown.
        Integer savedSize = (Integer) viewModel.getSiteSizes().get(host);
        if (savedSize == null) {
            return;
        }
        showFontSizeDialog(host, savedSize, true);
    }

    public static List createFontSizeItems(Context context) {
        // These three resource ids form the search path for the entries below.
        int[] searchResourceIds = {ResourceIds7.searchPathRoot, ResourceIds7.searchPathParent, ResourceIds7.fontSize};
        SearchIndexBuilder builder = new SearchIndexBuilder(context, FontSizeFragment.class, searchResourceIds);
        // Entry keys 1 and 2 match the ids of the slider row and the add-site row that buildItems
        // creates. The extra strings are search keywords for the font size entry.
        builder.addEntry(1, ResourceIds7.fontSize, "字体大小", "字号", "font size");
        builder.addEntry(2, ResourceIds7.addSiteTitle);
        return builder.build();
    }

    private void observeSizes() {
        // Every change to the site map rebuilds the whole list. The default size is read fresh
        // from the view model each time rather than taken from the emission.
        viewModel.getSiteSizesData().observe(getViewLifecycleOwner(), sizes -> {
            int baseSize = viewModel.getDefaultSize();
            List items = buildItems(baseSize, (Map) sizes);
            updateItems(items);
        });
    }

    private void updateItems(List items) {
        List oldItems = adapter.getItems();
        // The diff must be computed against the old list before the adapter is handed the new one.
        // setItems runs before dispatchUpdatesTo so that the notified positions refer to the list
        // the adapter now holds.
        androidx.recyclerview.widget.DiffUtil.DiffResult diff = androidx.recyclerview.widget.DiffUtil.calculateDiff(
                new SettingsDiffCallback(oldItems, items));
        adapter.setItems(items);
        diff.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // Starts with no rows; the first observer emission fills it through a diff.
        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);

        SeekBarItemAdapter2 seekBarAdapter = new SeekBarItemAdapter2();
        // Dragging the main slider only stores the new default in the view model; it opens no
        // dialog.
        seekBarAdapter.setListener(value -> {
            viewModel.setDefaultSize(value);
        });
        // Each row class gets its own binder: slider, add-site action, section header and one row
        // per saved site.
        adapter.register(SteppedRangeItem.class, seekBarAdapter);
        adapter.register(ActionItem3.class, new FaviconAdapter((v, position, item) -> {
            showInputDialog();
        }));
        adapter.register(MessageException.class, new HeaderBinder());
        // A site row hands its host string back; a tap reopens that site's saved size.
        adapter.register(PresetItem.class, new ImageAdapter(host -> {
            applySavedSize((String) host);
        }));

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);

        // The observer is attached before load() is requested.
        observeSizes();
        viewModel.load();
    }

    @Override
    public void buildSearchIndex(TitleBar menuToolbar) {
        super.buildSearchIndex(menuToolbar);
        ToolbarTitle.bindTitleRes(menuToolbar, ResourceIds7.fontSize);
    }

    public final List buildItems(int baseSize, Map sizes) {
        List items = new ArrayList<>();
        // The numbers 50, 200 and 5 match the range and step that showFontSizeDialog and
        // FontSizeSeekListener use for progress.
        items.add(new SteppedRangeItem(1, getString(ResourceIds7.fontSize), "%d%%", BuildConfig.getPreviewText(), baseSize, 50, 200, 5, 100));
        items.add(new ActionItem3(2, R.drawable.addSiteIcon, ResourceIds7.addSiteSummary, getString(ResourceIds7.addSiteTitle)));
        // The header and the site rows are added only when at least one site has a saved size;
        // with an empty map the list holds just the slider and the add-site row.
        if (!sizes.isEmpty()) {
            items.add(new MessageException(getString(ResourceIds7.siteListHeader)));
            List keys = new ArrayList(sizes.keySet());
            // Hosts are sorted with PackageNameComparator, so the row order does not depend on the
            // map's iteration order.
            Collections.sort(keys, new PackageNameComparator());
            for (Object key2 : keys) {
                String key = (String) key2;
                // Locale.ROOT keeps the digits the same in every locale. For example, 120 becomes
                // "120%".
                String sizeText = String.format(Locale.ROOT, "%d%%", sizes.get(key));
                items.add(new PresetItem(key, sizeText));
            }
        }
        return items;
    }

    public final void showFontSizeDialog(final String domain, int currentSize, boolean showReset) {
        int defaultSize = viewModel.getDefaultSize();
        // Converts a percentage to progress, for example (120 - 50) / 5 = 14. A size that is not
        // 50 plus a multiple of 5 is truncated to the step below.
        int initialProgress = (currentSize - 50) / 5;

        LinearLayout content = (LinearLayout) new ViewBuilder(new LinearLayout(getContext()),
                new FrameLayout.LayoutParams(-1, -2))
                .apply(view -> ((LinearLayout) view).setOrientation(1))
                .get();

        final TextView preview = (TextView) new ViewBuilder(new TextView(getContext()),
                new LinearLayout.LayoutParams(-1, -2))
                .padding(1, 12, 16, 12, 16)
                .minHeight(1, 76)
                .apply(view -> {
                    TextView textView = (TextView) view;
                    // The preview starts at the touch-target size; once the seek bar listener
                    // fires, it takes the size for the current progress.
                    textView.setText(BuildConfig.getPreviewText());
                    textView.setGravity(17);
                    textView.setTextSize(0, ThemeDrawables.getTouchTargetSize(getContext()));
                    textView.setTextColor(ColorUtils2.resolveColor(getContext(), ThemeAttrs.themeAttr13));
                })
                .get();

        final SeekBarView seekBar = (SeekBarView) new ViewBuilder(new SeekBarView(new ContextThemeWrapper(requireContext(), R.style.seekBarDialogTheme)),
                new LinearLayout.LayoutParams(-1, -2))
                .margins(1, 16, 0, 16, 0)
                .marginBottom(1, 16)
                .apply(view -> {
                    SeekBarView seekBarView = (SeekBarView) view;
                    seekBarView.setMax(30);
                    // Marks where the default size falls on the bar, for example 100% gives
                    // progress 10.
                    seekBarView.setHighlightProgress((defaultSize - 50) / 5);
                    ViewStyles.styleSeekBar(seekBarView);
                    seekBarView.setMinimumHeight(ViewUtils.dpToPx(getContext(), 2.0f));
                    // The listener is attached before setProgress, so the initial progress can
                    // reach the preview through it.
                    seekBarView.setOnSeekBarChangeListener(new FontSizeSeekListener(this, preview));
                    seekBarView.setProgress(initialProgress);
                })
                .get();

        content.addView(preview);
        content.addView(seekBar);

        DialogBuilder dialog = DialogBuilder.create(getContext())
                .setCustomView(content)
                .setCheckButtonRes(android.R.string.ok, (v, state) -> {
                    int newProgress = seekBar.getProgress();
                    // Turns progress back into a percentage, for example 14 * 5 + 50 = 120. The
                    // result is saved for this domain only.
                    int newValue = (newProgress * 5) + 50;
                    viewModel.setSiteSize(domain, newValue);
                })
                .setPositiveButtonRes(android.R.string.cancel, null);

        // Only a site that already has a saved size gets the remove button.
        if (showReset) {
            dialog.setNeutralButtonRes(ResourceIds7.removeLabel, v -> {
                viewModel.removeSite(domain);
            });
        }

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = (FontSizeViewModel) new ViewModelProvider(this, AppServices.getViewModelFactory()).get(FontSizeViewModel.class);
    }

    /**
     * The slider row always counts as the same item with the same contents. Changing the default
     * size therefore never rebinds it, while every other row falls back to the comparison in
     * DiffCallback.
     */
    public static class SettingsDiffCallback extends DiffCallback {
        public SettingsDiffCallback(List oldItems, List newItems) {
            super(oldItems, newItems);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Object oldItem = this.oldItems.get(oldItemPosition);
            Object newItem = this.newItems.get(newItemPosition);
            // Rows of different classes never match, so the slider check below only compares
            // slider rows with each other.
            if (oldItem.getClass() != newItem.getClass()) {
                return false;
            }
            if (oldItem instanceof SteppedRangeItem) {
                return true;
            }
            return super.areItemsTheSame(oldItemPosition, newItemPosition);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Object oldItem = this.oldItems.get(oldItemPosition);
            Object newItem = this.newItems.get(newItemPosition);
            if (oldItem.getClass() != newItem.getClass()) {
                return false;
            }
            if (oldItem instanceof SteppedRangeItem) {
                return true;
            }
            return super.areContentsTheSame(oldItemPosition, newItemPosition);
        }
    }
}
