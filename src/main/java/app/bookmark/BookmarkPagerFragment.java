/*
 * Dialog that hosts the bookmark editor as a two-page ViewPager2 holding the edit form and the
 * folder picker. It owns the BookmarkEditViewModel, which both pages fetch through their parent,
 * and it starts loading the item from its arguments in onCreate. The view model drives it:
 * position changes flip pages, a refresh event dismisses the dialog, save and delete events post a
 * result bundle to the activity's fragment manager, and scroll events carry the edit page height
 * used to size the pager.
 */
package app.bookmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.ui2.BaseDialogFragment;

import com.valmeno.support.utils.UiUtils;

import app.bookmark3.BookmarkItem;

import app.di.AppAccessor;

import app.util.DialogKeyNavigation;

import builder.ViewBuilder;

import app.resources.ids.ResourceIds;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class BookmarkPagerFragment extends BaseDialogFragment {
    public ViewPager2 viewPager;
    public BookmarkEditViewModel viewModel;

    public BookmarkPagerFragment() {
        super();
    }

    /**
     * A position of -1 is stored when the caller gives none.
     */
    public static BookmarkPagerFragment newInstanceForId(String id) {
        return BookmarkPagerFragment.newInstanceForIdAt(id, -1);
    }

    public static BookmarkPagerFragment newInstanceForIdAt(String id, int position) {
        return BookmarkPagerFragment.newInstance(id, null, null, position);
    }

    public static BookmarkPagerFragment newInstanceForUrl(String url, String title) {
        return BookmarkPagerFragment.newInstance(null, url, title, -1);
    }

    /**
     * Null values are left out of the bundle, so onCreate reads them back as null; position is
     * stored in every case.
     */
    public static BookmarkPagerFragment newInstance(String id, String url, String name, int position) {
        Bundle bundle = new Bundle();
        BookmarkPagerFragment fragment = new BookmarkPagerFragment();
        if(id != null) {
            bundle.putString("id", id);
        }
        if(name != null) {
            bundle.putString("title", name);
        }
        if(url != null) {
            bundle.putString("url", url);
        }
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override  // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager2 pager = new ViewPager2(this.requireContext());
        // MATCH_PARENT in both directions until the edit page reports its height.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        this.viewPager = ((ViewPager2)new ViewBuilder(pager, params).build());
        return this.viewPager;
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogKeyNavigation.bindKeyNavigation(this);
    }

    @Override  // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Swiping is turned off, so pages change only through positionLiveData.
        this.viewPager.setUserInputEnabled(false);
        this.viewPager.setAdapter(new BookmarkPagerAdapter(this.getChildFragmentManager(), this.getLifecycle()));
        this.viewModel.getPositionLiveData().observe(this.getViewLifecycleOwner(), (position) -> this.viewPager.setCurrentItem(position, true));
        // Cancel, a successful save and a successful delete all send this refresh event, so each
        // of them closes the dialog.
        this.viewModel.getRefreshEvent().observe(this.getViewLifecycleOwner(), (event) -> this.dismiss());
        this.viewModel.getSaveDoneEvent().observe(this.getViewLifecycleOwner(), (event) -> {
            UiUtils.showMessageRes(this.requireContext(), ResourceIds.bookmark_saved);
            BookmarkItem item = this.viewModel.getCurrentItem();
            Bundle bundle = new Bundle();
            bundle.putString("id", item.getId());
            bundle.putInt("position", this.viewModel.getPosition());
            // The result carries the item id, which is the new UUID after a first save, and the
            // caller's position under the key bookmarkDialogResult2; it is posted before the
            // refresh event that follows closes the dialog.
            this.getActivity().getSupportFragmentManager().setFragmentResult("bookmarkDialogResult2", bundle);
        });
        this.viewModel.getDeleteDoneEvent().observe(this.getViewLifecycleOwner(), (event) -> {
            BookmarkItem item = this.viewModel.getCurrentItem();
            // The title and id come from the view model's item, which still holds the values it
            // had before the delete.
            UiUtils.showMessage(this.requireContext(), this.getString(ResourceIds.bookmark_deleted, new Object[]{item.getTitle()}));
            Bundle bundle = new Bundle();
            bundle.putString("id", item.getId());
            bundle.putInt("position", this.viewModel.getPosition());
            this.getActivity().getSupportFragmentManager().setFragmentResult("bookmarkDialogResult2", bundle);
        });
        this.viewModel.getScrollEvent().observe(this.getViewLifecycleOwner(), (height) -> this.setPagerHeight((Integer) height));
    }

    // 设置布局高度
    public final void setPagerHeight(int height) {
        if(this.viewPager == null) {
            return;
        }
        // A height of 0, as reported before the edit page is laid out, is ignored so the pager
        // does not shrink to nothing.
        if(height <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = this.viewPager.getLayoutParams();

        // Params are reassigned only on change to avoid a needless layout pass; while the height
        // is still MATCH_PARENT (-1), any positive report differs.
        if(params.height != height) {
            params.height = height;
            this.viewPager.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment; the child pages get the same instance through
        // requireParentFragment.
        this.viewModel = new androidx.lifecycle.ViewModelProvider(this, AppAccessor.getViewModelFactory()).get(BookmarkEditViewModel.class);
        // Without arguments the position defaults to 0, unlike the -1 used by the factory methods.
        int position = getArguments() != null
                ? getArguments().getInt("position", 0)
                : 0;
        this.viewModel.setPosition(position);
        String id = getArguments() == null ? null : getArguments().getString("id");
        String url = getArguments() == null ? null : getArguments().getString("url");
        String title = getArguments() != null ? getArguments().getString("title") : null;
        // Loading starts here, before any view exists, so the item and folder may already be
        // posted when the observers attach.
        this.viewModel.loadItem(id, url, title);
    }

    public static class BookmarkPagerAdapter extends FragmentStateAdapter {
        public final int[] pageTypes;

        public BookmarkPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
            // Type 0 builds the edit page and any other type the folder picker; this order puts
            // edit at page 0 and picker at page 1, which selectPosition relies on.
            this.pageTypes = new int[]{0, 1};
        }

        @Override
        public Fragment createFragment(int position) {
            return (this.pageTypes[position] != 0 ? new SearchFragment() : new BookmarkEditFragment());
        }

        @Override
        public int getItemCount() {
            return this.pageTypes.length;
        }
    }
}
