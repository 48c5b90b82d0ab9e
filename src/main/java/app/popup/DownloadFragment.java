/*
 * Hosts the download list in a popup: createContentView builds a full-size container with a fixed
 * id, and onViewCreated places a DownloadListFragment into it through the child fragment manager.
 */
package app.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import builder.ViewBuilder;

import app.resources.ids.ResourceIds;

import com.valmeno.support.utils.ViewUtils;

import mark.via.download.DownloadListFragment;

public class DownloadFragment extends BasePopupFragment {
    /**
     * Generated once per process and shared by every instance, so the child transaction and the
     * container agree on the id.
     */
    public static final int containerId = ViewUtils.generateId();

    public FrameLayout listContainer;

    @Override
    public CharSequence getTitle() {
        return getString(ResourceIds.resD);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clickable so touches on its empty space stop here; not focusable, so the container
        // itself is not a focus target.
        listContainer.setClickable(true);
        listContainer.setFocusable(false);
        // replace swaps out any fragment already in the container, so each view creation ends with
        // one list fragment.
        getChildFragmentManager().beginTransaction()
                .replace(containerId, DownloadListFragment.class, DownloadListFragment.newArguments(false), null)
                .commit();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        listContainer = (FrameLayout) new ViewBuilder(
                new FrameLayout(requireContext()),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                )
        )
                .setId(containerId)
                .build();
        return listContainer;
    }
}
