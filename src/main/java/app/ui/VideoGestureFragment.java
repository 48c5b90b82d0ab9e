/*
 * Builds a checkable list of video gestures from WebViewSettings: a master switch with flag 0, a
 * header, then one row per VideoGesture value. Tapping the master switch stores the enabled state
 * and enables or disables every other checkable row. Tapping a gesture row flips that gesture's
 * bit in the gesture flags, where a set bit means the gesture is off. buildGestureEntries
 * registers search entries whose ids reuse the same flags, with 0 for the switch.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import app.di.AppAccessor;

import app.fragment.ListPageFragment;

import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;

import com.drakeet.multitype.MultiTypeAdapter;

import app.resources.ids.ResourceIds;

import app.storage.WebViewSettings;

import app.util.ToolbarTitle;

import mark.via.data.preference.VideoGesture;
import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

public class VideoGestureFragment extends ListPageFragment {


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebViewSettings settings = AppAccessor.getPreferences();
        boolean enable = settings.isGestureEnabled();
        int flag = settings.getGestureFlags();
        List items = new ArrayList<>();
        // Flag 0 marks the master switch; the click handler relies on this to tell it apart from
        // gesture rows.
        items.add(new CheckableItem(0, getString(ResourceIds.gestureSwitchTitle), getString(ResourceIds.gestureSwitchSummary), enable));
        items.add(new HeaderItem(getString(ResourceIds.gestureListHeader)));
        // a set bit in the gesture flags turns that gesture off
        for (VideoGesture gesture : VideoGesture.values()) {
            // The last argument is !enable, so gesture rows start in the opposite state to the
            // switch, matching the setEnabled(newChecked) the handler applies later.
            items.add(new CheckableItem(gesture.flag, getString(gesture.label), null, (gesture.flag & flag) == 0, !enable));
        }
        MultiTypeAdapter adapter = new MultiTypeAdapter(items);
        adapter.register(HeaderItem.class, new HeaderItemAdapter());
        adapter.register(CheckableItem.class, new CheckableItemAdapter((view1, position, item) -> {
            CheckableItem checkableItem = (CheckableItem) item;
            // The item is mutated in place and then only redrawn, because the adapter holds this
            // same items list.
            boolean newChecked = !checkableItem.isChecked();
            checkableItem.setChecked(newChecked);
            if (checkableItem.getFlag() == 0) {
                settings.setGestureEnabled(newChecked);
                // enable or disable the other items
                for (Object it : items) {
                    if (it instanceof CheckableItem) {
                        // Skips the switch itself so that only the gesture rows follow the new
                        // state.
                        if (it != checkableItem) {
                            ((CheckableItem)it).setEnabled(newChecked);
                        }
                    }
                }
                // Refreshes every position, because every gesture row's enabled state may have
                // changed.
                adapter.notifyItemRangeChanged(0, items.size());
            } else {
                int oldFlag = settings.getGestureFlags();
                // Checking a row clears its bit and unchecking sets it. With oldFlag 6 (binary
                // 110) and a gesture flag of 2, checking gives 4 and unchecking keeps 6.
                settings.setGestureFlags(newChecked ? oldFlag & ~checkableItem.getFlag() : oldFlag | checkableItem.getFlag());
                adapter.notifyItemChanged(position);
            }
        }));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.videoGestureTitle);
    }


    /**
     * Tags make every entry match the settings keyword, the gesture keyword and the screen title,
     * and each entry id is the flag of its row.
     */
    public static List buildGestureEntries(Context context) {
        int[] tags = new int[] {ResourceIds.settingsKeyword, ResourceIds.gestureKeyword, ResourceIds.videoGestureTitle};
        SearchItemBuilder builder = new SearchItemBuilder(context, VideoGestureFragment.class, tags);
        builder.addWithKeywords(0, ResourceIds.gestureSwitchTitle);
        for (VideoGesture gesture : VideoGesture.values()) {
            builder.addWithKeywords(gesture.flag, gesture.label);
        }
        return builder.getItems();
    }
}
