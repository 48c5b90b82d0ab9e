/*
 * Settings page for text size. It has a slider for the global percentage, a switch, an "add site"
 * row, and a sorted list of per-site percentages, all read from and written to a
 * SiteValueViewModel. onCreate gets the view model. onViewCreated registers one binder per row
 * type, observes the per-site map, and then asks the view model to load it. Each map emission
 * rebuilds the whole row list and applies it through a DiffUtil pass. Adding or tapping a site
 * opens a dialog with a live text preview above a seek bar whose positions cover 50 to 200 percent
 * in steps of 5; confirming saves that percentage for the host.
 */
package app.settings.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.skin.SkinDrawables;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.list.TextItem;
import app.list.TextItemAdapter;
import app.ui.choice.DialogBuilder;
import app.ui2.PackageNameComparator;
import unnamed.SteppedRangeItem;
import app.ui3.SliderItemAdapter;
import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.resources.ids.StyleIds;
import app.galvobex.GalvoBexUtils;
import app.util.BuildConfig;
import app.util.ToolbarTitle;
import app.util.ViewStyles;
import ui.ThemeDrawables;

import builder.ViewBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mark.via.common.widget.HighlightSeekBar;
import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class FontSizeSettingsFragment extends ListPageFragment {
  public SiteValueViewModel viewModel;
  public MultiTypeAdapter adapter;

  private void showAddSiteDialog() {
    DialogBuilder.create(requireContext())
        .setTitle(getString(ResourceIds.add_site))
        .setMessageRes(ResourceIds.add_site_font_size_message)
        .addEditTextWithHint(
            "",
            "www.example.com",
            1
        )
        .setNegativeButtonRes(android.R.string.ok, (v, p) -> {
          // If the dialog returns no edit field value, nothing is saved and no size dialog
          // follows.
          if (ColorUtils.hasFewerThan(p.edits, 1)) {
            return;
          }

          // The typed host is encoded before use, and a new site's dialog starts at the current
          // global limit with no delete button.
          String host = GalvoBexUtils.encodeDomain(p.edits[0]);
          showFontSizeDialog(host, viewModel.getLimit(), false);
        })
        .setPositiveButtonRes(android.R.string.cancel, null)
        .show();
  }

  private void showSiteFontSizeDialog(String host) {
    // Only hosts already in the view model's map can be edited; a tap on a host missing from it
    // does nothing.
    Integer size = viewModel.getValues().get(host);
    if (size == null) {
      return;
    }

    showFontSizeDialog(host, size, true);
  }

  public static List buildSearchIndex(Context context) {
    int[] pathIds = new int[]{ResourceIds.settings_root, ResourceIds.settings_section, ResourceIds.font_size};
    SearchItemBuilder builder = new SearchItemBuilder(context, FontSizeSettingsFragment.class, pathIds);

    // The ids 1, 3 and 2 are the same ids that buildItems gives the slider, switch and add rows.
    builder.addWithKeywords(1, ResourceIds.font_size, "字体大小", "字号", "font size");
    builder.addWithKeywords(3, ResourceIds.font_size_switch);
    builder.addWithKeywords(2, ResourceIds.add_site);
    return builder.getItems();
  }

  private void observeFontSizes() {
    // Each emission rebuilds every row, reading the global limit and the switch state from the
    // view model at that moment.
    viewModel.getValuesLive().observe(getViewLifecycleOwner(), map -> updateAdapter(buildItems(viewModel.getLimit(), map)));
  }

  private void updateAdapter(List newItems) {
    // The diff compares the adapter's old items with the new list before setItems replaces them.
    // If this order were swapped, the new list would be compared with itself and no changes would
    // be dispatched.
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
        new FontSizeDiffCallback(adapter.getItems(), newItems)
    );
    adapter.setItems(newItems);
    diffResult.dispatchUpdatesTo(adapter);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
    SliderItemAdapter sliderItemAdapter = new SliderItemAdapter();
    // Slider moves go straight to the view model as the new global limit.
    sliderItemAdapter.setOnValueChange(v -> viewModel.setLimit(v));

    adapter.register(SteppedRangeItem.class, sliderItemAdapter);
    ItemBinder itemBinder = new TextItemAdapter();
    itemBinder.setOnClickListener((view1, position, item) -> showAddSiteDialog());

    adapter.register(TextItem.class, itemBinder);
    adapter.register(HeaderItem.class, new HeaderItemAdapter());

    ItemBinder listItemBinder = new ListItemAdapter();
    listItemBinder.setOnClickListener((view1, position, item) -> showSiteFontSizeDialog(((ListItem) item).getTitle()));
    adapter.register(ListItem.class, listItemBinder);

    ItemBinder checkableItemBinder = new CheckableItemAdapter();
    checkableItemBinder.setOnClickListener((view1, position, item) -> {
      CheckableItem checkableItem = (CheckableItem) item;

      // The row object is flipped in place and redrawn at once, and only then is the new state
      // handed to the view model.
      checkableItem.setChecked2(!checkableItem.isChecked2());
      adapter.notifyItemChanged(position);
      viewModel.setEnabled(checkableItem.isChecked2());
    });

    adapter.register(CheckableItem.class, checkableItemBinder);
    recyclerView.setAdapter(adapter);

    SettingsSearchLocator.highlightPending(this, recyclerView);

    observeFontSizes();
    // The observer is registered before the load is requested.
    viewModel.loadValues();
  }

  @Override
  public void onHeaderActionCreated(TitleBar titleBar) {
    super.onHeaderActionCreated(titleBar);
    ToolbarTitle.bindTitleRes(titleBar, ResourceIds.font_size);
  }

  public final List buildItems(int limit, Map map) {
    List list = new ArrayList<>();
    String sliderTitle = getString(ResourceIds.font_size);
    String sample = BuildConfig.getAppName();
    // Slider row with id 1 uses the app name as sample text and starts at the current limit; its
    // 50, 200 and 5 match the range and step of the site dialog's seek bar.
    list.add(new SteppedRangeItem(1, sliderTitle, "%d%%", sample, limit, 50, 200, 5, 100));

    String switchTitle = getString(ResourceIds.font_size_switch);
    boolean enabled = viewModel.isEnabled();
    // The switch state comes from the view model, not from the map passed in.
    list.add(new CheckableItem(3, switchTitle, enabled));

    String addTitle = getString(ResourceIds.add_site);
    Drawable drawable = SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_add, ResourceIds.add_icon_label);
    list.add(new TextItem(2, addTitle, drawable));

    // The header and host rows appear only when at least one site has its own size.
    if (!map.isEmpty()) {
      list.add(new HeaderItem(getString(ResourceIds.exception_sites)));
      List hosts = new ArrayList<>(map.keySet());
      // Sorting gives every rebuild the same host order, so the diff sees only real additions and
      // removals.
      Collections.sort(hosts, new PackageNameComparator());
      for (String host : (List<String>) hosts) {
        // For example, a stored 120 shows as "120%"; Locale.ROOT keeps the digits the same in
        // every locale.
        String value = String.format(Locale.ROOT, "%d%%", map.get(host));
        // The host's hash is used as the row id.
        list.add(new ListItem(host.hashCode(), host, value));
      }
    }
    return list;
  }

  public final void showFontSizeDialog(String host, int currentSize, boolean showDelete) {
    // The global limit is used only to mark its position on the seek bar.
    int limit = viewModel.getLimit();

    // Placing the preview above the seek bar.
    LinearLayout container = (LinearLayout) new ViewBuilder(
        new LinearLayout(requireContext()),
        new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    ).apply(layout -> ((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL)).build();

    TextView textView = (TextView) new ViewBuilder(
        new TextView(requireContext()),
        new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    )
        .padding(TypedValue.COMPLEX_UNIT_DIP, 12, 16, 12, 16)
        .minHeight(TypedValue.COMPLEX_UNIT_DIP, 76)
        .apply(view1 -> {
          TextView textView2 = (TextView) view1;
          textView2.setText(BuildConfig.getAppName());
          textView2.setGravity(Gravity.CENTER);
          textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getLargeSize(requireContext()));
          textView2.setTextColor(ColorUtils.resolveColor(requireContext(), ColorRes.text_color));
        }).build();

    // Seek bar steps are 5 percent each, starting at 50 percent.
    HighlightSeekBar seekBar = (HighlightSeekBar) new ViewBuilder(
        new HighlightSeekBar(new ContextThemeWrapper(this.getActivity(), StyleIds.seek_bar_theme)),
        new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    )
        .margins(TypedValue.COMPLEX_UNIT_DIP, 16, 0, 16, 0)
        .marginBottom(TypedValue.COMPLEX_UNIT_DIP, 16)
        .apply(view1 -> {
          HighlightSeekBar seekBar2 = (HighlightSeekBar) view1;
          // Thirty steps of 5 cover 50 to 200 percent: 50 + 30 * 5 = 200.
          seekBar2.setMax(30);
          // For example, a limit of 100 marks position (100 - 50) / 5 = 10.
          seekBar2.setHighlightProgress((limit - 50) / 5);
          ViewStyles.applySeekBarStyle(seekBar2);
          seekBar2.setMinimumHeight(ViewUtils.dpToPx(requireContext(), 2.0F));
          // The listener is attached before setProgress and then called once directly, so the
          // preview is sized for the starting value. The framework calls back only when the
          // progress actually changes.
          FontSizeSeekListener seekListener = new FontSizeSeekListener(this, textView);
          seekBar2.setOnSeekBarChangeListener(seekListener);
          // A stored 120 starts at position 14; integer division rounds off-step values down, so
          // 123 also gives 14.
          seekBar2.setProgress((currentSize - 50) / 5);
          seekListener.onProgressChanged(seekBar2, seekBar2.getProgress(), false);
        }).build();

    container.addView(textView);
    container.addView(seekBar);

    DialogBuilder builder = DialogBuilder.create(requireContext())
        .setCustomView(container)
        .setNegativeButtonRes(android.R.string.ok, (v, p) -> {
          // Converts the position back, for example 14 to 50 + 70 = 120; the value is saved even
          // if it did not change.
          int newSize = 50 + seekBar.getProgress() * 5;
          viewModel.setSiteValue(host, newSize);
        })
        .setPositiveButtonRes(android.R.string.cancel, null);

    if (showDelete) {
      // Delete is offered only when editing a site that already has its own size.
      builder.setNeutralButtonRes(ResourceIds.delete, v -> viewModel.removeSite(host));
    }

    builder.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Obtained here so it exists before onViewCreated wires listeners and observers to it.
    viewModel = new ViewModelProvider(this, AppAccessor.getViewModelFactory())
        .get(SiteValueViewModel.class);
  }

  /**
   * Resizes the preview label as the seek bar moves, scaling a 14sp base by the chosen percentage.
   */
  private final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final FontSizeSettingsFragment fragment;
    private final TextView label;

    private FontSizeSeekListener(FontSizeSettingsFragment fragment, TextView label) {
      this.fragment = fragment;
      this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      double base = ViewUtils.spToPx(seekBar.getContext(), 14.0F);
      double factor = 50 + progress * 5;

      // Position 10 gives a factor of 100, so the label is exactly 14sp in pixels; position 0
      // gives half of that and 30 gives double. The result is truncated to whole pixels.
      int newTextSize = (int) (base * factor / 100.0);
      label.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
  }

  /**
   * Diff rules for this page: two slider rows (SteppedRangeItem) always match in both checks, items of different
   * classes never match, and everything else uses the base rules.
   */
  public static class FontSizeDiffCallback extends ItemDiffCallback {
    public FontSizeDiffCallback(List oldItems, List newItems) {
      super(oldItems, newItems);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      Object oldItem = oldItems.get(oldItemPosition);
      Object newItem = newItems.get(newItemPosition);
      // Rows of different types never count as the same item, so the base rules only ever compare
      // rows of one class.
      if (oldItem.getClass() != newItem.getClass()) {
        return false;
      }

      // The page has a single slider row, so any old slider matches any new one and keeps its
      // position.
      if (oldItem instanceof SteppedRangeItem) {
        return true;
      }

      return super.areItemsTheSame(oldItemPosition, newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      Object oldItem = oldItems.get(oldItemPosition);
      Object newItem = newItems.get(newItemPosition);
      if (oldItem.getClass() != newItem.getClass()) {
        return false;
      }

      // Reporting the slider unchanged means a new limit or title never produces a change
      // notification, so that row's view is not rebound on rebuilds.
      if (oldItem instanceof SteppedRangeItem) {
        return true;
      }

      return super.areContentsTheSame(oldItemPosition, newItemPosition);
    }
  }
}
