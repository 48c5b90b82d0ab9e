/*
 * Builds the video gesture settings screen as a master switch, a header and one checkable row per
 * VideoGesture, all backed by SettingsStore. buildGestureOptions gives the settings search index
 * the same rows, keyed by 0 for the master switch and by each gesture's flag. onViewCreated reads
 * the enabled state and the gesture bitmask once and builds the list. One shared toggle callback
 * then writes back either the enabled state or the changed bitmask, telling the two cases apart by
 * the row's flag.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import mark.via.data.preference.VideoGesture;
import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class VideoGestureFragment extends RecyclerListFragment {
    /**
     * Produces the search entries for this screen. The allowed key ids name the titles along the
     * path to it, and every entry is keyed by the same flag that the on-screen row uses.
     */
    public static List buildGestureOptions(final Context context) {
        final int[] allowedKeyIds = {
            ResourceIds7.settingsRootTitle,
            ResourceIds7.videoGestureParentTitle,
            ResourceIds7.videoGestureTitle
        };

        SearchIndexBuilder searchIndexBuilder = new SearchIndexBuilder(context, VideoGestureFragment.class, allowedKeyIds);

        // Key 0 is reserved for the master switch, which is the same value the toggle callback
        // checks to route a click to setGesturesEnabled.
        searchIndexBuilder.add(0, ResourceIds7.videoGestureEnableTitle);

        for (VideoGesture gesture : VideoGesture.values()) {
            searchIndexBuilder.add(gesture.flag, gesture.label);
        }

        return searchIndexBuilder.build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SettingsStore settings = AppServices.getSettingsStore();
        boolean enabled = settings.isGesturesEnabled();
        int flags = settings.getGestureFlags();

        final List items = new ArrayList();

        // Enable
        items.add(new CheckableItem(0,
                getString(ResourceIds7.videoGestureEnableTitle),
                getString(ResourceIds7.videoGestureEnableSummary),
                enabled));

        items.add(new MessageException(
                getString(ResourceIds7.videoGestureHeader)));

        // A gesture is shown checked when its bit is clear, so the stored flags hold the
        // switched-off gestures. For example, with flags 0b0100, the gesture whose flag is 0b0100
        // appears unchecked and all others appear checked.
        for (VideoGesture gesture : VideoGesture.values()) {
            items.add(new CheckableItem(gesture.flag,
                    getString(gesture.label),
                    null,
                    (gesture.flag & flags) == 0,
                    !enabled));
        }

        final MultiTypeAdapter adapter = new MultiTypeAdapter(items);
        adapter.register(MessageException.class, new HeaderBinder());
        // The item is flipped first, so value is the state before the click and nextValue is the
        // state after it.
        adapter.register(CheckableItem.class, new ToggleItemAdapter((v, position, item) -> {
            CheckableItem checkableItem = (CheckableItem) item;
            boolean value = checkableItem.isChecked();
            boolean nextValue = !value;
            checkableItem.setChecked(nextValue);

            // Set enabled state only on the top level switch "entry/0"
            if (checkableItem.getFlag() == 0) {
                settings.setGesturesEnabled(nextValue);

                // Enable or disable all entries
                for (Object menuItem : items) {
                    // Headers and the master switch itself are skipped. Each gesture row receives
                    // value, the old checked state, which equals the new !enabled, the same thing
                    // their constructor's last argument got.
                    if (!(menuItem instanceof CheckableItem) || menuItem == checkableItem) {
                        continue;
                    }

                    ((CheckableItem) menuItem).setEnabled(value);
                }

                // Update all views to reflect new state
                adapter.notifyItemRangeChanged(0, items.size());
                return;
            }

            // The bitmask is reread from settings rather than taken from the captured flags,
            // because earlier clicks may have changed it. Checking a row clears its bit and
            // unchecking sets it: with 0b0110 and flag 0b0010, checking gives 0b0100.
            int flagSet = settings.getGestureFlags();
            int value2 = flagSet | checkableItem.getFlag();
            if (!value) {
                value2 = flagSet & ~checkableItem.getFlag();
            }

            // Store the new list of flags
            settings.setGestureFlags(value2);

            // Only this row is rebound, since a gesture toggle changes no other row, unlike the
            // master switch, which refreshes the whole range.
            adapter.notifyItemChanged(position);
        }));

        // Finally, store our adapter in the view
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // Let settings search locate items in this list
        SettingsSearchLocator.b(this, recyclerView);
    }

    @Override
    public void setupSearchItems(TitleBar toolbar) {
        // Sets only the toolbar title for this screen.
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.videoGestureTitle);
    }
}
