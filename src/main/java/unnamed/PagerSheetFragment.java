/*
 * Hosts a two-page ViewPager2 inside a dialog, where page 0 is a SelectionFragment and page 1 is a
 * ChatFragment. The factory methods pack an optional session id, an optional webpage attachment
 * and a gravity into the arguments. onViewCreated reads these back, jumps to the chat page when
 * needed and forwards the values to the ChatViewModel. The fragment observes the view model's
 * LiveData to move the pager, lock swiping, dismiss with a result or show error tips. It also
 * sizes its dialog window by orientation. viewModel is assigned only in w1, so that call must come
 * before onViewCreated and the observers use it.
 */
package unnamed;

import app.resources.ids.R;
import builder.ViewBuilder;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;
import com.valmeno.support.utils.ViewUtils;

public class PagerSheetFragment extends AdaptiveDialogFragment {
    public ViewPager2 pager;
    public ChatViewModel viewModel;
    /**
     * Starts as BOTTOM and is replaced from the "gravity" argument in onViewCreated.
     * updateWindowSize applies it to the window and picks the enter animation from it.
     */
    public int gravity = Gravity.BOTTOM;

    public static ViewPager2 getPager(PagerSheetFragment fragment) {
        return fragment.pager;
    }

    public static ChatViewModel getViewModel(PagerSheetFragment fragment) {
        return fragment.viewModel;
    }

    @NonNull
    public static PagerSheetFragment newInstance(String sessionId, int gravity) {
        return newInstanceWithAttachment(sessionId, null, gravity);
    }

    @NonNull
    public static PagerSheetFragment newInstanceWithAttachment(String sessionId, ItemKey webpage,
            int gravity) {
        PagerSheetFragment fragment = new PagerSheetFragment();
        Bundle args = new Bundle();
        // A null session id leaves the "id" key out, so onViewCreated's getString returns null and
        // openSession is skipped.
        if (sessionId != null) {
            args.putString("id", sessionId);
        }
        Bundle bundle = WebShortcutCodec.toBundle(webpage);
        // The attachment is stored only when the codec yields a bundle. These keys are the same
        // ones onViewCreated reads back from getArguments().
        if (bundle != null) {
            args.putBundle("attachment", bundle);
        }
        args.putInt("gravity", gravity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager is created here and kept in the field for onViewCreated. The -1 by -1
        // (MATCH_PARENT) params make it fill its parent.
        return pager = new ViewBuilder(new ViewPager2(requireContext()),
                new FrameLayout.LayoutParams(-1, -1))
                .getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the window from the orientation in the current resources configuration.
        updateWindowSize(requireContext().getResources().getConfiguration().orientation);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((BackHandlingDialog) requireDialog())
                .getBackDispatcher()
                .addCallback(getViewLifecycleOwner(), new BackPressCallback(true) {
                    @Override
                    public void handleBackPressed() {
                        // On back, the page currently shown is stored in the view model through
                        // setTabIndex.
                        viewModel.setTabIndex(pager.getCurrentItem());
                    }
                });

        ViewUtils.increaseFlingVelocity(pager);

        pager.setAdapter(new SheetPagerAdapter(getChildFragmentManager(), getLifecycle()));

        // Registers a callback with getChildFragmentManager().m that reruns updateBackStackState, so setSearchEnabled
        // is recomputed whenever that callback fires.
        getChildFragmentManager().addOnBackStackChangedListener(() -> updateBackStackState(this));

        viewModel.getTemplateLiveData().observe(getViewLifecycleOwner(), value -> {
            Integer index = (Integer) value;
            // A null index is ignored. Otherwise the pager scrolls to that page with animation.
            if (index == null) {
                return;
            }
            pager.setCurrentItem(index, true);
        });

        viewModel.getSearchEnabledLiveData().observe(getViewLifecycleOwner(),
                value -> pager.setUserInputEnabled((Boolean) value));

        viewModel.getProgressLiveData().observe(getViewLifecycleOwner(),
                value -> dismissWithResult((Integer) value));

        // Any value on this stream calls W2, and the value itself is unused.
        viewModel.getScrollLiveData().observe(getViewLifecycleOwner(),
                value -> dismiss());

        viewModel.getErrorLiveData().g(getViewLifecycleOwner(),
                value -> {
                    // The pair carries the message text as first and an icon resource id as
                    // second. The popup is attached to the parent of requireView().
                    TaggedPair pair = (TaggedPair) value;
                    new TipPopup.Builder(requireContext())
                            .setContainer((ViewGroup) requireView().getParent())
                            .setMessage((String) pair.first)
                            .setIconRes((Integer) pair.second)
                            .build()
                            .show();
                });

        viewModel.loadCurrentModel();

        // Arguments are read only after the observers and loadCurrentModel are set up. If both an
        // attachment and a session id are present, both move to page 1, and openSession runs after
        // setWebpage.
        if (getArguments() != null) {
            gravity = getArguments().getInt("gravity", Gravity.BOTTOM);

            Bundle attachBundle = getArguments().getBundle("attachment");
            if (attachBundle != null) {
                ItemKey webpage = WebShortcutCodec.fromBundle(attachBundle);
                if (webpage != null) {
                    pager.setCurrentItem(1, false);
                    viewModel.setWebpage(webpage);
                }
            }
            String sessionId = getArguments().getString("id");
            if (sessionId != null) {
                pager.setCurrentItem(1, false);
                viewModel.openSession(sessionId);
            }
        }

        viewModel.loadPrompts();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowSize(newConfig.orientation);
    }

    public static void updateBackStackState(PagerSheetFragment fragment) {
        int depth = fragment.getChildFragmentManager().getBackStackEntryCount();
        // Search is enabled only when u0() returns zero.
        fragment.viewModel.setSearchEnabled(depth == 0);
    }

    /**
     * Puts result under "action" and passes the bundle to getParentFragmentManager().y1 with the key "result", then
     * calls W2.
     */
    public final void dismissWithResult(int result) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", result);
        getParentFragmentManager().setFragmentResult("result", bundle);
        dismiss();
    }

    /**
     * Returns early while there is no dialog or window. Portrait example on 1080x2400: height =
     * (2400/9)*5 = 266*5 = 1330, and width stays -1. Landscape example: width = min(440dp in px,
     * 2400/2 = 1200), which is 1155 if 440dp converts to 1155 px, and height stays -1.
     */
    public final void updateWindowSize(int orientation) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        int screenHeight = ViewUtils.getRealHeight(requireContext());
        int screenWidth = ViewUtils.getRealWidth(requireContext());
        int width = -1;
        int height = -1;
        // ORIENTATION_UNDEFINED falls back to the system resources' orientation.
        boolean landscape = (orientation == Configuration.ORIENTATION_UNDEFINED)
                ? (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                : (orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (landscape) {
            int l = ViewUtils.dpToPx(requireContext(), 440.0F);
            int w = Math.min(l, Math.max(screenWidth, screenHeight) / 2);
            width = w;
        } else {
            int h = Math.max(screenWidth, screenHeight);
            height = (h / 9) * 5;
        }
        // Attributes are written only when the size differs, so a gravity change at an unchanged
        // size is not applied.
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            params.gravity = gravity;
            // TOP is 0x30 and BOTTOM is 0x50, so BOTTOM & TOP gives 0x10. Only a gravity that
            // contains every TOP bit uses the from-top animation.
            params.windowAnimations = ((params.gravity & Gravity.TOP) == Gravity.TOP) ?
                    R.style.WindowAnimationFromTop :
                    R.style.WindowAnimationFromBottom;
            window.setAttributes(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the only assignment of viewModel. It is scoped to this fragment and built with
        // AppServices' factory.
        viewModel = new ViewModelProvider(this, AppServices.getViewModelFactory())
                .get(ChatViewModel.class);
    }

    public static class SheetPagerAdapter extends FragmentStateAdapter {
        /**
         * Position 0 maps to SelectionFragment and position 1 to ChatFragment. The default branch
         * runs only for a type not in this array.
         */
        public final int[] pageTypes = new int[]{0, 1};

        public SheetPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (pageTypes[position]) {
                case 0:
                    return new SelectionFragment();
                case 1:
                    return new ChatFragment();
                default:
                    return new Fragment();
            }
        }

        @Override
        public int getItemCount() {
            return pageTypes.length;
        }
    }

}
