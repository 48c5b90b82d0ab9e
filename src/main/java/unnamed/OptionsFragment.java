/*
 * Shows six checkable options in a list, each tied to one bit of an integer flag mask kept in
 * settings. t1 injects settings, and that must happen before V1 reads the mask. V1 then builds one
 * SelectableItem per bit and registers a click handler. A click flips the bit through
 * toggleOption, which saves the whole mask, then flips the item's checked state and redraws only
 * that row. The toolbar gets a title and a help item that opens a message dialog.
 */
package unnamed;

import app.storage.WebViewSettings;
import res.Drawables;
import res.Strings;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.List;
import app.util.ToolbarTitle;
import app.skin.SkinDrawables;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class OptionsFragment extends RecyclerListFragment {
    public WebViewSettings settings;
    public MultiTypeAdapter adapter;
    public int selectedMask = 0;

    @Override
    public void onViewCreated(final View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.selectedMask = this.settings.getOptionFlags();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        List optionList = new ArrayList();
        optionList.add(createOption(0, Strings.optionBit0Label));
        optionList.add(createOption(1, Strings.optionBit1Label));
        optionList.add(createOption(2, Strings.optionBit2Label));
        optionList.add(createOption(3, Strings.optionBit3Label));
        optionList.add(createOption(4, Strings.optionBit4Label));
        optionList.add(createOption(5, Strings.optionBit5Label));
        this.adapter = new MultiTypeAdapter(optionList);
        ClickableAdapter clickAdapter = new ItemAdapter();
        clickAdapter.setClickListener((itemView, position, item) -> {
            SelectableItem option = (SelectableItem) item;
            OptionsFragment.this.toggleOption(option.getFlag());
            // The item's checked flag is flipped apart from the mask. Both start from the same
            // mask bit, so they stay in step as long as only this handler changes them.
            option.setChecked(!option.isChecked());
            OptionsFragment.this.adapter.notifyItemChanged(position);
        });
        this.adapter.register(SelectableItem.class, clickAdapter);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onSetupToolbar(TitleBar menuToolbar) {
        super.onSetupToolbar(menuToolbar);
        ToolbarTitle.bindTitle(menuToolbar, getString(Strings.optionsTitle));
        final OptionsFragment fragment = this;
        TitleBar.MenuItem2 help = TitleBar.MenuItem2.create(
                SkinDrawables.getDrawable(requireContext(), Drawables.helpIcon, Strings.helpIconDescription), getString(Strings.helpLabel));
        menuToolbar.addMenuItem(help, view -> DialogBuilder.create(fragment.requireContext()).setTitleRes(Strings.optionsTitle).setMessageRes(Strings.optionsHelpMessage).setCheckButtonRes(android.R.string.ok, null).show());
    }

    // each option owns one bit of the stored mask
    public final SelectableItem createOption(int index, int labelRes) {
        // Example: index 3 gives flag 8, and the item starts checked when selectedMask has that
        // bit set, as with mask 9.
        int flag = 1 << index;
        return new SelectableItem(flag, getString(labelRes), (this.selectedMask & flag) != 0);
    }

    public final void toggleOption(int flag) {
        // Clears the bit if it is set and sets it otherwise. With mask 5, flag 4 gives 1 and flag
        // 2 gives 7. Settings receive the new mask on every toggle.
        if ((this.selectedMask & flag) == flag) {
            this.selectedMask &= ~flag;
        } else {
            this.selectedMask |= flag;
        }
        this.settings.setOptionFlags(this.selectedMask);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppServices.getComponent(context).inject(this);
    }
}
