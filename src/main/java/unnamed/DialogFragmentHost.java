/*
 * A dialog fragment whose content is a two-page ViewPager2: page 0 is a ReorderableListFragment,
 * page 1 a ProfileEditFragment, and the page shown follows a ConversionViewModel LiveData rather
 * than swipes. updateDialogSize sizes the window from the screen and from the measured heights of
 * both pages. A pre-draw listener keeps cancelling draws until that size has settled, then hands
 * over to a global layout listener that keeps resizing on later layouts. Configuration changes and
 * R1 also trigger a resize, and D1 removes both listeners.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Iterator;
import com.valmeno.support.utils.ViewUtils;

public class DialogFragmentHost extends AdaptiveDialogFragment {
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> updateDialogSize();
    public final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Returning false cancels this draw pass, so nothing is drawn at a transient size.
            if (!DialogFragmentHost.this.updateDialogSize()) {
                return false;
            }
            ViewTreeObserver viewTreeObserver = DialogFragmentHost.this.requireView().getViewTreeObserver();
            // Once settled, the one-shot pre-draw check is swapped for a layout listener that
            // keeps resizing without blocking draws.
            viewTreeObserver.removeOnPreDrawListener(this);
            viewTreeObserver.addOnGlobalLayoutListener(DialogFragmentHost.this.globalLayoutListener);
            return true;
        }
    };

    // Returns true once both pages are measured and the window already has the final size.
    public final boolean updateDialogSize() {
        int measured;
        Window window;
        if (getDialog() == null) {
            window = null;
        } else {
            window = getDialog().getWindow();
        }
        if (window == null) {
            return false;
        }
        int screenWidth = ViewUtils.getScreenWidth(requireContext());
        int screenHeight = ViewUtils.getScreenHeight(requireContext());
        // Example: screen width 1000 px with 600dp at 1800 px gives a width of min(950, 1800) =
        // 950.
        int width = Math.min(Math.round(((float) screenWidth) * 0.95f), ViewUtils.dpToPx(requireContext(), 600.0f));
        int maxHeight = Math.min(Math.round(((float) screenHeight) * 0.6f), ViewUtils.dpToPx(requireContext(), 640.0f));
        // The floor is capped by the ceiling, so minHeight never exceeds maxHeight.
        int minHeight = Math.min(ViewUtils.dpToPx(requireContext(), 360.0f), maxHeight);
        Iterator<Fragment> it = getChildFragmentManager().getFragments().iterator();
        int scrollHeight = 0;
        int listHeight = 0;
        while (it.hasNext()) {
            Fragment next = it.next();
            if (next.getView() != null) {
                if (next instanceof ReorderableListFragment) {
                    // The list page reports its height through getScrollOffset; a page without a
                    // view contributes nothing and leaves its height at 0.
                    listHeight = ((ReorderableListFragment) next).getScrollOffset();
                } else if (next instanceof ProfileEditFragment) {
                    // The edit page's view is cast to ScrollView, and the height is that of its
                    // first child.
                    scrollHeight = ((ScrollView) next.getView()).getChildAt(0).getMeasuredHeight();
                }
            }
        }
        if (listHeight <= 0 || scrollHeight <= 0) {
            measured = 0;
        } else {
            measured = 1;
        }
        // Both pages measured: the taller one is clamped to [minHeight, maxHeight], so list 300
        // and edit 500 with bounds 720 and 1200 give 720. Otherwise the window's current height is
        // kept.
        int height = measured != 0 ? Math.min(Math.max(Math.max(listHeight, scrollHeight), minHeight), maxHeight) : window.getAttributes().height;
        if (height > 0) {
            // maxHeight is reused as the target height; a non-positive result leaves it at the
            // ceiling.
            maxHeight = height;
        }
        if (window.getAttributes().width == width && window.getAttributes().height == maxHeight) {
            // Size already matches: report success only if both pages were measured and no layout
            // is pending.
            return measured != 0 && !window.getDecorView().isLayoutRequested();
        }
        // Changing the size starts a new layout, so the caller must wait for the next pass before
        // treating the size as final.
        window.setLayout(width, maxHeight);
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return new ViewPager2(requireContext());
    }

    @Override
    public void onDestroyView() {
        ViewTreeObserver viewTreeObserver = requireView().getViewTreeObserver();
        viewTreeObserver.removeOnPreDrawListener(this.preDrawListener);
        viewTreeObserver.removeOnGlobalLayoutListener(this.globalLayoutListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDialogSize();
        PopupMenus.attach(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ViewPager2 viewPager2 = (ViewPager2) view;
        Window window = requireDialog().getWindow();
        // On API 30+ the window fits system bars and display cutout; below that a window flag is
        // set. The IME inset is then applied as bottom padding by the listener set just below.
        window.setSoftInputMode(48);
        if (Build.VERSION.SDK_INT >= 30) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.setFitInsetsTypes(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            window.setAttributes(attributes);
        } else {
            window.addFlags(256);
        }
        InsetsHelper.setOnApplyInsetsListener(viewPager2, (insetsView, insets) -> {
            insetsView.setPadding(0, 0, 0, insets.getInsets(InsetsSnapshot.Type.ime()).bottom);
            return insets;
        });
        // With two pages, an offscreen limit of 1 keeps both pages created, so both heights can be
        // measured whichever page is shown.
        viewPager2.setOffscreenPageLimit(1);
        viewPager2.setUserInputEnabled(false);
        // Registered before the adapter is set, so the first draw is already held back until
        // sizing settles.
        viewPager2.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
        viewPager2.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int i) {
                if (i == 0) {
                    return new ReorderableListFragment();
                }
                return new ProfileEditFragment();
            }

            @Override
            public int getItemCount() {
                // Page count is fixed at 2; createFragment maps 0 to the list and any other index
                // to the edit page.
                return 2;
            }
        });
        ConversionViewModel conversionViewModel = (ConversionViewModel) new ViewModelProvider(this).get(ConversionViewModel.class);
        // Each posted Integer selects the page; switching to page 0 first passes the pager to
        // ViewPagerHelper.prepareFirstPage.
        conversionViewModel.stateLiveData.observe(getViewLifecycleOwner(), value -> {
            Integer page = (Integer) value;
            if (page.intValue() == 0) {
                ViewPagerHelper.prepareFirstPage(viewPager2);
            }
            viewPager2.setCurrentItem(page, true);
        });
        conversionViewModel.flagLiveData.observe(getViewLifecycleOwner(), value -> dismiss());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateDialogSize();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // After dismissal an empty Bundle is passed under the key "favoriteChanged".
        getParentFragmentManager().setFragmentResult("favoriteChanged", new Bundle());
    }
}
