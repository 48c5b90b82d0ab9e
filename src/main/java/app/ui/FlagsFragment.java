/*
 * Shows six check rows, one per bit of a WebView settings flag word, and writes the word back
 * whenever a row is tapped. The settings object is injected in onAttach, and onViewCreated reads
 * the current bits into flags. Each row's id is the bit mask for its position. A tap calls
 * toggleFlag with that mask, then flips the row's check mark and refreshes the row, so the screen
 * and the stored word change together.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.CheckItem;
import app.list.CheckItemAdapter;
import app.resources.ids.ResourceIds;
import app.storage.WebViewSettings;
import app.ui.choice.DialogBuilder;
import app.util.ToolbarTitle;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class FlagsFragment extends ListPageFragment {
    public WebViewSettings settings;
    public MultiTypeAdapter adapter;
    /**
     * Working copy of the stored bit word; it is loaded in onViewCreated and saved after every
     * toggle.
     */
    public int flags = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must be read before the rows are built, because createFlagItem takes each row's
        // checked state from it.
        flags = settings.getFlagBits();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        List items = new ArrayList<>();
        items.add(createFlagItem(0, ResourceIds.flag_bit0));
        items.add(createFlagItem(1, ResourceIds.flag_bit1));
        items.add(createFlagItem(2, ResourceIds.flag_bit2));
        items.add(createFlagItem(3, ResourceIds.flag_bit3));
        items.add(createFlagItem(4, ResourceIds.flag_bit4));
        items.add(createFlagItem(5, ResourceIds.flag_bit5));

        adapter = new MultiTypeAdapter(items);

        ItemBinder binder = new CheckItemAdapter();
        binder.setOnItemClickListener((i, position, item) -> {
            CheckItem checkableItem = (CheckItem) item;
            toggleFlag(checkableItem.getId());
            checkableItem.setChecked2(!checkableItem.isChecked2());
            adapter.notifyItemChanged(position);
        });

        adapter.register(CheckItem.class, binder);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.flags));

        titleBar.addMenuItem(new TitleBar.MenuItem2(0, 0, null, getString(ResourceIds.flags_help)), v -> {
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.flags)
                    .setMessageRes(ResourceIds.flags_help_message)
                    .setNegativeButtonRes(android.R.string.ok, null)
                    .show();
        });
    }

    // Each item's id is the bit mask of its flag.
    public final CheckItem createFlagItem(int id, int titleRes) {
        // Turns a bit position into a mask: position 3 gives 1 << 3 = 8, and the row is checked
        // when bit 8 is set in flags.
        int flag = 1 << id;
        return new CheckItem(flag, getString(titleRes), (flags & flag) != 0);
    }

    public final void toggleFlag(int id) {
        // Clears the bit if it is set and sets it if it is clear. With flags 5 (binary 101) and
        // mask 4 the bit is set, so flags becomes 1.
        if ((flags & id) == id) {
            flags = flags & ~id;
        } else {
            flags = flags | id;
        }

        settings.setFlagBits(flags);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection happens here, before onViewCreated, which needs settings to be present.
        AppAccessor.getAppFromContext(context).injectFlagsFragment(this);
    }
}
