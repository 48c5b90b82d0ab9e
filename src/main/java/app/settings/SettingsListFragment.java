/*
 * Base for horizontal settings pages: inflates the list layout, shows the subclass's createItems
 * rows five per page, and edits a selected slider with one shared SeekBar. Row clicks are
 * dispatched by item type: sliders toggle the SeekBar, switches flip, and buttons report directly,
 * with each change reaching the subclass through onItemChanged. viewModel is scoped to the parent
 * fragment, so sibling pages share one HomeViewModel. refreshList rebuilds the rows from
 * createItems.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.DetailAdapter;
import app.home.HomeViewModel;
import app.di.AppAccessor;
import app.fragment.AccessibleHideFragment;
import app.storage.WebViewSettings;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.util.ViewStyles;
import app.item.ButtonItem;
import app.item.DetailItem;
import app.item.SliderItem;
import app.item.SwitchItem;
import java.util.List;
import mark.via.common.widget.LinearLayoutPagerManager;
import mark.via.settings.search.SettingsSearchLocator;
import com.drakeet.multitype.MultiTypeAdapter;

public abstract class SettingsListFragment extends AccessibleHideFragment {

    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;
    /**
     * Tracks which slider row is expanded, with -1 meaning none.
     */
    public DetailAdapter expandAdapter;

    public HomeViewModel viewModel;
    public WebViewSettings prefs;
    public SeekBar seekBar;

    public abstract List createItems();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_settings_list, container, false);
    }

    /**
     * Hook for subclasses; a slider change arrives only when a drag ends.
     */
    public void onItemChanged(final DetailItem item, final int pos) {
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(IdRes.recycler_view);
        // With no item animator, the frequent notifyItemChanged calls during a drag don't animate.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutPagerManager(requireContext(), RecyclerView.HORIZONTAL, 5, false));
        // createItems runs here, during onViewCreated, so subclasses must cope with state that
        // their own onViewCreated sets later.
        adapter = new MultiTypeAdapter(createItems());
        expandAdapter = new DetailAdapter();
        expandAdapter.setOnItemClickListener((itemView, position, item) -> {
            if (item instanceof SliderItem) {
                onSliderItemClick((SliderItem) item, position);
            } else if (item instanceof SwitchItem) {
                onSwitchItemClick((SwitchItem) item, position);
            } else if (item instanceof ButtonItem) {
                onButtonItemClick((ButtonItem) item, position);
            }
        });
        adapter.register(DetailItem.class, expandAdapter);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);

        seekBar = view.findViewById(IdRes.seek_bar);
        ViewStyles.applySeekBarStyle(seekBar);
        recyclerView.requestFocus();
    }

    public void onSliderItemClick(final SliderItem item, final int pos) {
        // Tapping the expanded slider again collapses it.
        if (expandAdapter.getSelectedPosition() == pos) {
            seekBar.setVisibility(View.GONE);
            expandAdapter.setSelectedPosition(adapter, -1);
        } else {
            expandAdapter.setSelectedPosition(adapter, pos);
            seekBar.setVisibility(View.VISIBLE);

            // The old listener is detached first so setMax and setProgress below don't fire an
            // earlier row's callbacks or write into the item.
            seekBar.setOnSeekBarChangeListener(null);
            // The SeekBar starts at 0, so the range is shifted by min: for 24..80 with value 40,
            // max is 56 and progress is 16.
            seekBar.setMax(item.getMax() - item.getMin());
            seekBar.setProgress(item.getValue() - item.getMin());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Updates the row text live while dragging, without applying the setting.
                    item.setValue(progress + item.getMin());
                    adapter.notifyItemChanged(pos);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Applies the value once per drag.
                    onItemChanged(item, pos);
                }
            });
            seekBar.requestFocus();
        }
    }

    public void onButtonItemClick(final ButtonItem item, final int pos) {
        // Any open slider is collapsed first so the SeekBar doesn't stay attached to another row.
        if(expandAdapter.getSelectedPosition() >= 0){
            seekBar.setVisibility(View.GONE);
            expandAdapter.setSelectedPosition(adapter, -1);
        }
        onItemChanged(item, pos);
    }

    public void onSwitchItemClick(final SwitchItem item, final int pos) {
        if(expandAdapter.getSelectedPosition() >= 0){
            seekBar.setVisibility(View.GONE);
            expandAdapter.setSelectedPosition(adapter, -1);
        }
        // Toggled before notifying so onItemChanged reads the new state.
        item.setChecked(!item.isChecked());
        adapter.notifyItemChanged(pos);
        onItemChanged(item, pos);
    }
    
    public void refreshList() {
        adapter.setItems(createItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireParentFragment throws if this fragment has no parent fragment.
        viewModel = new ViewModelProvider(requireParentFragment()).get(HomeViewModel.class);
        prefs = AppAccessor.getPreferences();
    }
}
