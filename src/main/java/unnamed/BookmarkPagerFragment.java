/*
 * A dialog with a two-page ViewPager2: an edit form on page 0 and a folder picker on page 1.
 * Swiping is disabled, so pages change only when the view model's currentPage emits. w1 creates
 * the view model and loads it from the arguments set by create. V1 then observes page, dismiss,
 * save, delete and height events. Save and delete both post the bookmark id and position to
 * getActivity().K() under "bookmarkDialogResult2".
 */
package unnamed;

import app.resources.ids.ResourceIds;
import app.resources.ids.DrawableIds;
import builder.ViewBuilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

public class BookmarkPagerFragment extends AdaptiveDialogFragment {
    public BookmarkEditViewModel viewModel;
    public ViewPager2 pager;

    public static void onSaved(BookmarkPagerFragment fragment, Void unused) {
        Bookmark bookmark = fragment.viewModel.getBookmark();
        // The toast includes the saved title, and the result carries the same id/position payload
        // as a deletion.
        Toasts.showMessage(fragment.requireContext(), fragment.getString(ResourceIds.bookmarkSaved, bookmark.getTitle()), DrawableIds.icDone);
        Bundle bundle = new Bundle();
        bundle.putString("id", bookmark.getId());
        bundle.putInt("position", fragment.viewModel.getPosition());
        fragment.getActivity().getSupportFragmentManager().setFragmentResult("bookmarkDialogResult2", bundle);
    }

    public static void onDeleted(BookmarkPagerFragment fragment, Void unused) {
        Toasts.showMessageRes(fragment.requireContext(), ResourceIds.bookmarkDeleted, DrawableIds.icDelete);
        Bookmark bookmark = fragment.viewModel.getBookmark();
        Bundle bundle = new Bundle();
        bundle.putString("id", bookmark.getId());
        bundle.putInt("position", fragment.viewModel.getPosition());
        fragment.getActivity().getSupportFragmentManager().setFragmentResult("bookmarkDialogResult2", bundle);
    }

    public static void onDismissRequested(BookmarkPagerFragment fragment, Void unused) {
        fragment.dismiss();
    }

    public static void onPagerHeightChanged(BookmarkPagerFragment fragment, int height) {
        fragment.setPagerHeight(height);
    }

    public static void onPageChanged(BookmarkPagerFragment fragment, Integer page) {
        fragment.pager.setCurrentItem(page, true);
    }

    public static BookmarkPagerFragment create(String id, String url, String title, int position) {
        Bundle bundle = new Bundle();
        BookmarkPagerFragment bookmarkPagerFragment = new BookmarkPagerFragment();
        // Null id, title or url are left out of the arguments and later read back as null;
        // position is always stored.
        if (id != null) {
            bundle.putString("id", id);
        }
        if (title != null) {
            bundle.putString("title", title);
        }
        if (url != null) {
            bundle.putString("url", url);
        }
        bundle.putInt("position", position);
        bookmarkPagerFragment.setArguments(bundle);
        return bookmarkPagerFragment;
    }

    public static BookmarkPagerFragment withId(String id) {
        // -1 is stored as the position when the caller gives none.
        return withIdAndPosition(id, -1);
    }

    public static BookmarkPagerFragment withIdAndPosition(String id, int position) {
        return create(id, null, null, position);
    }

    public static BookmarkPagerFragment withUrlAndTitle(String url, String title) {
        return create(null, url, title, -1);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return this.pager = (ViewPager2) new ViewBuilder(new ViewPager2(requireContext()), new FrameLayout.LayoutParams(-1, -1)).getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        PopupMenus.adjustWindow(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Swiping is off so that users cannot bypass the view model's page flow.
        this.pager.setUserInputEnabled(false);
        this.pager.setAdapter(new PagerAdapter(getChildFragmentManager(), getLifecycle()));
        this.viewModel.getCurrentPage().g(getViewLifecycleOwner(), page -> onPageChanged(this, (Integer) page));
        this.viewModel.getDismissEvent().g(getViewLifecycleOwner(), event -> onDismissRequested(this, (Void) event));
        this.viewModel.getDeletedEvent().g(getViewLifecycleOwner(), event -> onDeleted(this, (Void) event));
        this.viewModel.getSavedEvent().g(getViewLifecycleOwner(), event -> onSaved(this, (Void) event));
        this.viewModel.getPagerHeight().g(getViewLifecycleOwner(), height -> onPagerHeightChanged(this, (Integer) height));
    }

    public static class PagerAdapter extends FragmentStateAdapter {

        /**
         * Entry 0 maps to the edit form; any other value maps to the folder picker. The page count
         * equals this array's length.
         */
        public final int[] pageTypes;

        public PagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
            this.pageTypes = new int[]{0, 1};
        }

        @Override
        public int getItemCount() {
            return this.pageTypes.length;
        }

        @Override
        public Fragment createFragment(int position) {
            if (this.pageTypes[position] == 0) {
                return new BookmarkEditFragment2();
            }
            return new FolderPickerFragment();
        }
    }

    public final void setPagerHeight(int height) {
        View view = this.pager;
        // Non-positive heights and a missing pager are ignored. Layout params are reset only when
        // the height differs, which avoids needless relayouts.
        if (view != null && height > 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams.height != height) {
                layoutParams.height = height;
                this.pager.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The view model is scoped to this fragment and built by the app-wide factory.
        this.viewModel = (BookmarkEditViewModel) new androidx.lifecycle.ViewModelProvider(this, AppServices.getViewModelFactory()).get(BookmarkEditViewModel.class);
        // Without arguments the position becomes 0, whereas create's helpers store -1.
        this.viewModel.setPosition(getArguments() != null ? getArguments().getInt("position", 0) : 0);
        BookmarkEditViewModel bookmarkEditViewModel = this.viewModel;
        String title = null;
        String id = getArguments() == null ? null : getArguments().getString("id");
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        // Missing arguments pass null for id, url and title alike.
        bookmarkEditViewModel.load(id, url, title);
    }
}
