/*
 * Shows a screen of three swipeable pages (bookmarks, history, page list) under tabs in the title
 * bar, all sharing one TabsViewModel. createContentView builds the ViewPager2 and
 * onHeaderActionCreated builds the TabLayout, and onViewCreated depends on both fields already
 * being set when it wires the adapter, tab titles and view-model observers. From attach to detach
 * the window's soft-input mode is replaced and then restored. Back presses are first offered to a
 * resumed child implementing BackHandler, and on destroy the view model's tabs are sent as a
 * fragment result under the key result.
 */
package app.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.bookmark2.BookmarkFragment;
import app.fragment.BaseListFragment;
import db.HistoryFragment;
import app.pages.PageListFragment;
import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.selection.FolderSelectionBundle;
import app.skin.SkinDrawables;
import app.di.AppAccessor;
import app.ui6.DebouncedClickListener;
import app.util.InternalUrls;
import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.EdgeSwipeLayout;
import com.valmeno.support.widget.TabLayout;
import com.valmeno.support.widget.TitleBar;

import java.util.List;

import mark.via.browser.ClosedTabsFragment;

import ui.TextViewUtils;
import ui.ThemeDrawables;

public class TabsFragment extends BaseListFragment {
    /**
     * Page type codes in tab order: 1 bookmarks, 2 history, 3 page list, as mapped by
     * createFragment and titleForPage.
     */
    public static final int[] pageTypes = new int[]{1, 2, 3};
    /**
     * Mode saved in onAttach and written back in onDetach; -1 means there is nothing to restore.
     */
    public int savedSoftInputMode;
    public TabsViewModel viewModel;
    public EdgeSwipeLayout slidingLayout;
    public ViewPager2 pager;
    public TabLayout tabLayout;

    /**
     * Implemented by child pages: handleBackPressed returns true when the page used the back
     * press, and canLeave feeds canHandleBack.
     */
    public interface BackHandler {
        boolean handleBackPressed();

        boolean canLeave();
    }

    public static class TabPagerAdapter extends FragmentStateAdapter {
        public final int[] pageTypes;

        public TabPagerAdapter(FragmentManager fm, Lifecycle lifecycle, int[] pageTypes) {
            super(fm, lifecycle);
            this.pageTypes = pageTypes;
        }

        @Override
        public Fragment createFragment(int position) {
            int[] iArr = this.pageTypes;
            // Positions run from 0 to getItemCount() - 1, so the modulo leaves a valid position
            // unchanged.
            int pageType = iArr[position % iArr.length];
            if (pageType != 1) {
                if (pageType != 2) {
                    if (pageType == 3) {
                        return new PageListFragment();
                    }
                    // Only codes 1, 2 and 3 have a page; any other code throws.
                    throw new NullPointerException(
                            "DataPagerAdapater can not find a fragment for " + this.pageTypes[position]);
                }
                return new HistoryFragment();
            }
            return new BookmarkFragment();
        }

        @Override
        public int getItemCount() {
            return this.pageTypes.length;
        }
    }

    /**
     * Static accessor the page-change callback in onViewCreated uses to reach slidingLayout.
     */
    public static EdgeSwipeLayout getSlidingLayout(TabsFragment fragment) {
        return fragment.slidingLayout;
    }

    /**
     * page is a page type code, not a pager index: newArguments(true, 2) opens on history, which
     * indexOfPage puts at index 1.
     */
    public static Bundle newArguments(boolean draggable, int page) {
        Bundle args = new Bundle();
        args.putBoolean("draggable", draggable);
        args.putInt("page", page);
        return args;
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, even with no tabs collected, and posts to the activity's fragment
        // manager rather than the parent's.
        getActivity().getSupportFragmentManager().setFragmentResult("result", FolderSelectionBundle.toBundle(viewModel.getTabs()));
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Window window = getActivity().getWindow();
        // A saved -1 (no window at attach time) is never written back; a real mode of 0 is, through
        // the attributes, since Window.setSoftInputMode ignores 0.
        int i = this.savedSoftInputMode;
        if (!(i == -1 || window == null)) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.softInputMode = i;
            window.setAttributes(attrs);
        }
        super.onDetach();
    }

    @Override
    public void goBack() {
        // Falls back to the base behaviour when no resumed child handles back or the child returns
        // false.
        BackHandler callback = findCallbackChild();
        if (callback == null || !callback.handleBackPressed()) {
            super.goBack();
        }
    }

    @Override
    public boolean shouldPadTop() {
        // True when getArguments() gives no bundle, or its "draggable" entry is missing or true.
        return getArguments() == null || getArguments().getBoolean("draggable", true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Window window = getActivity().getWindow();
        // With no window, -1 marks that there is nothing to restore.
        if (window == null) {
            this.savedSoftInputMode = -1;
            return;
        }
        this.savedSoftInputMode = window.getAttributes().softInputMode;
        // Keep the window from resizing for the keyboard; the old mode is restored in onDetach().
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Scoped to this fragment, so the pages read the same instance only if they obtain it
        // through this fragment.
        viewModel = new ViewModelProvider(this, AppAccessor.getViewModelFactory())
                .get(TabsViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int index;
        super.onViewCreated(view, savedInstanceState);
        slidingLayout = (EdgeSwipeLayout) view.findViewById(ViewUtils.containerId);
        ViewUtils.increaseCacheSize(pager);
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // The adapter uses the child fragment manager and the view's lifecycle, so page fragments
        // live no longer than this view.
        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), getViewLifecycleOwner().getLifecycle(), pageTypes));
        // When draggable, the edge-swipe gesture is enabled only while index 0 is shown, so it is
        // off on the other pages.
        if (shouldPadTop()) {
            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    getSlidingLayout(TabsFragment.this).setGestureEnabled(position == 0);
                }
            });
        }
        // Titles follow pageTypes order so each tab lines up with its page; an unknown code gets a
        // null title.
        String[] pageTitles = new String[pageTypes.length];
        for (index = 0; index < pageTypes.length; index++) {
            pageTitles[index] = titleForPage(pageTypes[index]);
        }
        tabLayout.setupWithViewPager(pager, pageTitles);
        if (getArguments() != null) {
            // The argument is a page type; with no page entry the default 0 matches no type,
            // indexOfPage gives -1, and the pager stays on index 0. A page of 3 selects index 2
            // without animation.
            index = indexOfPage(getArguments().getInt("page", 0));
            if (index >= 0) {
                pager.setCurrentItem(index, false);
            }
        }
        // Same type-to-index lookup as the page argument, but animated; unknown types are ignored.
        viewModel.selectPageEvents.observe(getViewLifecycleOwner(), page -> {
            int pageIndex = indexOfPage((Integer) page);
            if (pageIndex >= 0) {
                pager.setCurrentItem(pageIndex, true);
            }
        });
        // Any tab change closes this screen by popping the activity's back stack.
        viewModel.tabsChanged.observe(getViewLifecycleOwner(), none -> {
            getActivity().getSupportFragmentManager().popBackStack();
        });
        viewModel.restored.observe(getViewLifecycleOwner(), none ->
                UiUtils.showMessageRes(requireContext(), ResourceIds.tabsAddedMessage));
        // The restore_tabs listener is registered before ClosedTabsFragment is shown so its result
        // is caught. A non-empty tabs array becomes one restore URL added with type 0, and since
        // that type is not 2 the view model fires tabsChanged, which pops this screen.
        viewModel.clear.observe(getViewLifecycleOwner(), none -> {
            getParentFragmentManager().setFragmentResultListener("restore_tabs", this, (restoreKey, result) -> {
                String[] restoreTabs = result.getStringArray("tabs");
                String restoreTabsExtra = result.getString("selected");
                if (restoreTabs != null && restoreTabs.length > 0) {
                    String tabsUrl = InternalUrls.makeTabsRestoreUrl(restoreTabs, restoreTabsExtra);
                    viewModel.addTab(tabsUrl, 0);
                }
            });
            FragmentUtils.show(this, ClosedTabsFragment.class);
        });
        // Editable state toggles pager swiping; when draggable, edge swipe also needs editable
        // true and index 0 shown.
        viewModel.editable.observe(getViewLifecycleOwner(), editable -> {
            pager.setUserInputEnabled((Boolean) editable);
            if (shouldPadTop()) {
                slidingLayout.setGestureEnabled((Boolean) editable && pager.getCurrentItem() == 0);
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Assigns pager as it builds the full-size content view; onViewCreated relies on this
        // field.
        return pager = (ViewPager2) new ViewBuilder(new ViewPager2(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).build();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        // The navigation button leaves the screen the same way a tab change does, by popping the
        // activity's back stack.
        titleBar.setNavigation(SkinDrawables.getDrawable(requireContext(), DrawableRes.navigationIcon, ResourceIds.navigationIconLabel),
                getString(ResourceIds.navigationDescription), view ->
                        getActivity().getSupportFragmentManager().popBackStack());
        // Indicator colour 0 is fully transparent.
        tabLayout = new ViewBuilder<TabLayout>(new TabLayout(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)).apply(layout -> {
            layout.setIndicatorColor(0);
            int titleColor = ColorUtils.resolveColor(requireContext(), ColorRes.tabTextColor);
            layout.setTextColor(ActivityUtils.toTextColor(requireContext(), titleColor));
            layout.setTextSize(ThemeDrawables.getLargeSize(requireContext()));
            layout.setAllCaps(false);
            layout.setTypeface(TextViewUtils.getDefaultTypeface(), Typeface.NORMAL);
        }).build();
        // Debounced, so repeated taps act once. Only the first non-null child with isResumed() true is
        // scrolled.
        titleBar.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                List<Fragment> fragments =
                        getChildFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isResumed()) {
                        ViewUtils.scrollToTop(fragment.getView());
                        return;
                    }
                }
            }
        });
        // The tabs sit inside the title bar, and onViewCreated later ties them to the pager.
        titleBar.addItemView(tabLayout);
    }

    /**
     * Returns the first non-null child with isResumed() true that implements BackHandler, or null.
     */
    public final BackHandler findCallbackChild() {
        List<Fragment> fragments =
                getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isResumed() && (fragment instanceof BackHandler)) {
                return (BackHandler) fragment;
            }
        }
        return null;
    }

    @Override
    public boolean canHandleBack() {
        // Leaving is allowed when no resumed child handles back, or when that child's canLeave()
        // returns true.
        BackHandler callback = findCallbackChild();
        return callback == null || callback.canLeave();
    }

    /**
     * Returns null for any code other than 1, 2 or 3.
     */
    public final String titleForPage(int i) {
        if (i == 1) {
            return getString(ResourceIds.bookmarksTitle);
        }
        if (i == 2) {
            return getString(ResourceIds.historyTitle);
        }
        if (i != 3) {
            return null;
        }
        return getString(ResourceIds.pagesTitle);
    }

    /**
     * Linear search of pageTypes; -1 when the type is absent, which every caller treats as no
     * change.
     */
    public final int indexOfPage(int page) {
        for (int i = 0; i < pageTypes.length; i++) {
            if (pageTypes[i] == page) {
                return i;
            }
        }
        return -1;
    }

}
