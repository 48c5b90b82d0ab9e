/*
 * List page whose content is a RecyclerView inside a FrameLayout, with a placeholder view added
 * lazily to that same FrameLayout. setPlaceholderShown swaps which of the two is visible and
 * reports each real change through onPlaceholderShownChanged.
 */
package app.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import builder.ViewBuilder;

import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import app.util.LayoutUtils;
import app.util.ViewStyles;

import mark.via.common.widget.ThemedContext;

public class ListPageFragment extends BaseListFragment {
    public RecyclerView recyclerView;
    public View placeholderView;
    public boolean placeholderShown = false;

    @Override
    public void setupContent() {
        // Clip-to-padding is off so list items draw through the padding. The title bar is looked
        // up by class and can be null when the header is disabled.
        recyclerView.setClipToPadding(false);
        LayoutUtils.setupListLayout(rootLayout, (View) ViewUtils.findViewByClass(rootLayout, TitleBar.class), recyclerView);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        recyclerView = new ViewBuilder<>(new ThemedContext(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .initWith(view -> {
                    //列表：禁止越过边缘水波纹，滚动条
                    ViewStyles.disableOverScrollGlow(view);
                    ViewStyles.applyFastScroll(view);
                }).build();
        // The frame gives the placeholder a sibling slot beside the list.
        FrameLayout container2 = new FrameLayout(requireContext());
        container2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container2.addView(recyclerView);
        return container2;
    }


    public View createPlaceholderView() {
        return ViewStyles.createStyledTextView(requireContext());
    }

    public final View getPlaceholderView(){
        // Created and attached on first use only, so hiding before it exists relies on the null
        // check in setPlaceholderShown.
        if(placeholderView == null){
            placeholderView = createPlaceholderView();
            ((ViewGroup)recyclerView.getParent()).addView(placeholderView);
        }
        return placeholderView;
    }

    public void setPlaceholderShown(boolean shown) {
        // Repeating the current state does nothing, so the hook fires only on real changes.
        if (shown == placeholderShown) {
            return;
        }

        if (shown) {
            getPlaceholderView().setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if(placeholderView != null)placeholderView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        placeholderShown = shown;
        onPlaceholderShownChanged(shown);
    }

    public void onPlaceholderShownChanged(boolean shown){

    }

}
