/*
 * Fragment with a toolbar tab strip and a horizontal pager over three pages: bookmarks, search
 * history and offline pages. Each page type is an int from PAGE_TYPES, used both to build the page
 * fragment and to find its tab title and index. Setup runs in order: createContentView makes the
 * pager, buildToolbar makes the tab layout, and onViewCreated joins the two and subscribes to the
 * view model's requests. Back presses go to the shown child page when it implements
 * BackPressListener. While attached, the fragment sets the window's soft input mode to adjust
 * nothing, and E1 puts back the saved mode.
 */
package unnamed;

import app.ui6.DebouncedClickListener;
import builder.ViewBuilder;

import android.content.Context;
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

import com.valmeno.support.widget.TabLayout;

import java.util.List;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

public class TabbedPagerFragment extends BaseFormFragment {

    /**
     * Lets a page fragment take part in back handling: consumeBackPress returns true when the page
     * handled it, and onCanNavigateBack tells whether leaving is allowed.
     */
    public interface BackPressListener {

        boolean consumeBackPress();

        boolean onCanNavigateBack();
    }

    /**
     * The order here is the tab order and the pager order; indexOfPage and titleForPage both rely
     * on it.
     */
    public static final int[] PAGE_TYPES = {1, 2, 3};

    public TabLayout tabLayout;
    public ViewPager2 pager;
    public NestedScrollContainer gestureController;
    public FolderViewModel viewModel;
    /**
     * Soft input mode saved in onAttach; -1 means nothing is put back in E1, which is the case
     * when there was no window.
     */
    public int savedSoftInputMode;

    public static class TabPagerAdapter extends FragmentStateAdapter {

        public final int[] pageTypes;

        public TabPagerAdapter(
          FragmentManager fragmentManager, Lifecycle lifecycle, int[] pageTypes) {
            super(fragmentManager, lifecycle);
            this.pageTypes = pageTypes;
        }

        @Override
        public Fragment createFragment(int position) {
            // Since getItemCount equals the array length, position is always within range and the
            // modulo leaves it unchanged.
            int index = position % pageTypes.length;
            int type = pageTypes[index];
            switch (type) {
                case 1:
                    return new BookmarkFragment();
                case 2:
                    return new SearchHistoryFragment();
                case 3:
                    return new OfflinePageListFragment();
                default:
                    throw new NullPointerException(
                      "DataPagerAdapater can not find a fragment for " + pageTypes[position]);
            }
        }

        @Override
        public int getItemCount() {
            return pageTypes.length;
        }
    }

    public static NestedScrollContainer getGestureController(TabbedPagerFragment fragment) {
        return fragment.gestureController;
    }

    /**
     * Builds the arguments read by isDraggable ("draggable") and onViewCreated ("page", a page
     * type such as 2, not a pager index).
     */
    public static Bundle createArguments(boolean draggable, int defaultPage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("draggable", draggable);
        bundle.putInt("page", defaultPage);
        return bundle;
    }

    @Override
    public void onDestroy() {
        // The view model's result is turned into a Bundle and passed with the key "result" to y1
        // before the superclass B1 runs.
        getActivity().getSupportFragmentManager().y1("result",
          BundleConverter.toBundle(viewModel.getResult()));
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Window window = getActivity().getWindow();
        // A saved -1 is skipped, so a window that was missing at attach time is left untouched.
        // The mode goes back through the attributes, since Window.setSoftInputMode ignores 0.
        if (savedSoftInputMode != -1 && window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.softInputMode = savedSoftInputMode;
            window.setAttributes(attrs);
        }
        super.onDetach();
    }

    @Override
    public void onBackPressed() {
        BackPressListener pageFragment = findSelectedPage();
        // The superclass handles the press only when no page is found or the page returns false
        // from consumeBackPress.
        if (pageFragment == null || !pageFragment.consumeBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean canNavigateBack() {
        BackPressListener pageFragment = findSelectedPage();
        // With no matching page, leaving is allowed.
        return pageFragment == null || pageFragment.onCanNavigateBack();
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        Window window = getActivity().getWindow();
        if (window == null) {
            savedSoftInputMode = -1;
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window's current mode is saved before it is overwritten, so E1 can put it back.
        savedSoftInputMode = layoutParams.softInputMode;
        window.setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model comes from the shared factory in AppServices and is scoped to this
        // fragment.
        viewModel = (FolderViewModel) new ViewModelProvider(this, AppServices.getViewModelFactory())
          .get(FolderViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gestureController = (NestedScrollContainer) view.findViewById(ViewUtils.VIEW_ID);
        // pager was assigned in createContentView, which must have run before this method.
        ViewUtils.increaseFlingVelocity(pager);
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        pager.setAdapter(
          new TabPagerAdapter(getChildFragmentManager(), getViewLifecycleOwner().getLifecycle(), PAGE_TYPES));
        // Only a draggable fragment links the gesture controller to the page: gestures are enabled
        // only while position 0 is shown.
        if (isDraggable()) {
            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    TabbedPagerFragment.getGestureController(TabbedPagerFragment.this).setGestureEnabled(position == 0);
                }
            });
        }
        // Titles follow PAGE_TYPES order, so tab i matches pager item i. tabLayout comes from
        // buildToolbar, which must already have run.
        String[] titles = new String[PAGE_TYPES.length];
        for (int i = 0; i < PAGE_TYPES.length; i++) {
            titles[i] = titleForPage(PAGE_TYPES[i]);
        }

        tabLayout.setupWithPager(pager, titles);
        if (getArguments() != null) {
            int index =
              indexOfPage(getArguments().getInt("page", 0));
            if (index >= 0) {
                pager.setCurrentItem(index, false);
            }
        }
        // Later page requests carry a page type; it is turned into an index, and an unknown type
        // is ignored.
        viewModel.pageRequest.g(getViewLifecycleOwner(), pageType -> {
            int index = indexOfPage((Integer) pageType);
            if (index >= 0) {
                pager.setCurrentItem(index, true);
            }
        });
        // closeRequest and the toolbar's navigation action both call c1 on getActivity().K().
        viewModel.closeRequest.g(getViewLifecycleOwner(), v -> getActivity()
          .getSupportFragmentManager().popBackStack());
        viewModel.messageRequest.g(getViewLifecycleOwner(), v ->
            MessageUtils.showMessage(requireContext(),
            ResourceIds7.messageText, ResourceIds10.messageIcon));
        // Turning input off also turns off the gesture controller; turning it on enables gestures
        // again only when the fragment is draggable and item 0 is shown.
        viewModel.inputEnabled.g(getViewLifecycleOwner(),
          enabled -> {
              pager.setUserInputEnabled((Boolean) enabled);
              if (isDraggable()) {
                  gestureController.setGestureEnabled(
                    (Boolean) enabled && pager.getCurrentItem() == 0);
              }
          });
    }

    /**
     * Linear search of PAGE_TYPES; returns -1 when the type is absent, and callers skip the pager
     * move in that case.
     */
    public final int indexOfPage(int pageType) {
        for (int i = 0; i < PAGE_TYPES.length; i++) {
            int type = PAGE_TYPES[i];
            if (type == pageType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for an unknown page type; every type in PAGE_TYPES has a case.
     */
    public final String titleForPage(int pageType) {
        switch (pageType) {
            case 1:
                return getString(ResourceIds7.bookmarksTab);
            case 2:
                return getString(ResourceIds7.historyTab);
            case 3:
                return getString(ResourceIds7.offlineTab);
            default:
                return null;
        }
    }

    @Override
    public boolean isDraggable() {
        // Draggable by default, both when there are no arguments and when the key is missing.
        return getArguments() == null
          || getArguments().getBoolean("draggable", true);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // The pager made here is what onViewCreated later configures; it fills its parent in both
        // directions.
        pager = (ViewPager2) new ViewBuilder(new ViewPager2(requireContext()),
          new FrameLayout.LayoutParams(-1, -1))
          .getView();
        return pager;
    }

    @Override
    public void buildToolbar(TitleBar toolbar) {
        super.buildToolbar(toolbar);
        toolbar.setNavigation(
          SkinDrawables.getDrawable(requireContext(),
            ResourceIds10.backIcon, ResourceIds7.backLabel),
          getString(ResourceIds7.pageTitle), v ->
            getActivity().getSupportFragmentManager().popBackStack());
        tabLayout = (TabLayout) new ViewBuilder(new TabLayout(requireContext()),
          new FrameLayout.LayoutParams(-2, -1))
          .applyTo(v -> {
              TabLayout tabHost = (TabLayout) v;
              // The indicator color is set to 0; the variable is then reused to hold the resource
              // id of the tab text color.
              int color = 0;
              tabHost.setIndicatorColor(color);
              color = ColorUtils2.resolveResourceId(requireContext(),
                ThemeAttrs.tabTextColor);
              tabHost.setTextColor(ResourceUtils.getColorStateList(requireContext(), color));
              tabHost.setTextSize(ThemeDrawables.getTouchTargetSize(requireContext()));
              tabHost.setAllCaps(false);
              tabHost.setTypeface(TextViewUtils.getAppTypeface(), 0);
          })
          .getView();
        // On a double click, the first non-null child of getChildFragmentManager().getFragments() for which isResumed() is true has its
        // getView() view scrolled to the top, and the search stops there.
        toolbar.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                for (Fragment fragment : (List<Fragment>) TabbedPagerFragment.this.getChildFragmentManager().getFragments()) {
                    if (fragment != null && fragment.isResumed()) {
                        ViewUtils.scrollToTop(fragment.getView());
                        break;
                    }
                }
            }
        });
        toolbar.appendView(tabLayout);
    }

    /**
     * Picks the first non-null child of getChildFragmentManager().getFragments() for which isResumed() is true and that implements
     * BackPressListener; null if none matches.
     */
    public final BackPressListener findSelectedPage() {
        for (Fragment fragment : (List<Fragment>) getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isResumed() && fragment instanceof BackPressListener) {
                return (BackPressListener) fragment;
            }
        }
        return null;
    }
}
