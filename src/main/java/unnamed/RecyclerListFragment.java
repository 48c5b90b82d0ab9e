/*
 * Supplies a full-screen list for form fragments and swaps it for a placeholder, built on first
 * use, when the list is empty. createContentView must run before setupContent or the empty-state
 * methods, because all of them use the recyclerView field it assigns. The placeholder is added to
 * the same frame as the list, and only one of the two is visible at a time. Subclasses can
 * override createEmptyView and onEmptyStateChanged.
 */
package unnamed;

import mark.via.common.widget.ThemedContext;
import app.util.LayoutUtils;
import builder.ViewBuilder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

public class RecyclerListFragment extends BaseFormFragment {

    public RecyclerView recyclerView;
    public boolean emptyShown = false;
    public View emptyView;

    @Override
    public void setupContent() {
        // With clipping to padding off, rows can scroll into the padded area instead of being cut
        // off at its edge.
        recyclerView.setClipToPadding(false);
        TitleBar toolbar = ViewUtils.findFirstOfType(contentLayout, TitleBar.class);
        LayoutUtils.setupListLayout(contentLayout, toolbar, recyclerView);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {

        ViewBuilder recyclerViewAnchor = new ViewBuilder(
                new ThemedContext(requireContext()),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT))
                .applyTo(view -> {
                    ViewStyles.disableOverscroll((ThemedContext) view);
                    ViewStyles.applyFastScrollDefault((ThemedContext) view);
                });

        recyclerView = (RecyclerView) recyclerViewAnchor.getView();
        FrameLayout frameLayout = new FrameLayout(requireContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(recyclerView);
        return frameLayout;

    }


    public View createEmptyView() {
        return ViewStyles.createPlaceholderView(requireContext());
    }

    public final View getEmptyView() {
        if (emptyView == null) {
            emptyView = createEmptyView();
            // Add to parent layout
            ((ViewGroup) (recyclerView.getParent())).addView(emptyView);
        }
        return emptyView;
    }

    public void setEmptyState(final boolean empty) {
        // Repeated values return early, so the callback fires only on real changes; a first call
        // with false does nothing.
        if (empty == emptyShown) {
            return;
        }
        if (empty) {
            getEmptyView().setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE); // Only if it was created
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
        emptyShown = empty;
        onEmptyStateChanged(empty);
    }

    public void onEmptyStateChanged(boolean showing) {
    }
}
