/*
 * Hosts a two-page ViewPager2 in a dialog: page 0 is a FileListFragment and page 1 a ChatFragment,
 * with a ChatViewModel scoped to this fragment. onViewCreated wires the ViewModel's LiveData to
 * the dialog. A scroll target moves the pager, the expanded flag toggles swiping, a tab index
 * posts a fragment result and dismisses, a refresh signal dismisses, and a query shows a TipView.
 * Arguments from newInstanceWithAttachment (optional id, optional attachment bundle and the
 * gravity) are read there too, and either an id or an attachment jumps to the chat page. The
 * window is resized on every resume and configuration change: as a side panel in landscape and as
 * a full-width sheet in portrait.
 */
package app.chat2;

import app.feed.ArticleBundleCodec;
import app.feed.LinkItem;
import app.tip.TipView;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.di.AppAccessor;
import app.resources.ids.StyleIds;
import app.ui2.BaseDialogFragment;
import builder.ViewBuilder;

import com.valmeno.support.utils.ViewUtils;

public class PagerSheetFragment extends BaseDialogFragment {
    public ViewPager2 pager;
    public ChatViewModel viewModel;
    /**
     * Defaults to BOTTOM and is replaced from the arguments in onViewCreated, which runs before
     * onResume first calls updateWindowLayout.
     */
    public int gravity = Gravity.BOTTOM;

    public static PagerSheetFragment newInstance(final String id, final int gravity) {
        return newInstanceWithAttachment(id, null, gravity);
    }

    public static PagerSheetFragment newInstanceWithAttachment(final String id,
                                                               final LinkItem attachment,
                                                               final int gravity) {
        final PagerSheetFragment fragment = new PagerSheetFragment();
        final Bundle args = new Bundle();
        // A null id is left out of the bundle, so onViewCreated reads null and selects no session.
        if (id != null) {
            args.putString("id", id);
        }
        // The attachment is stored only when the codec returns a non-null bundle.
        final Bundle attachmentBundle = ArticleBundleCodec.toBundle(attachment);
        if (attachmentBundle != null) {
            args.putBundle("attachment", attachmentBundle);
        }
        args.putInt("gravity", gravity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The header counts as expanded only while the child back stack is empty; the observer set up
     * in onViewCreated turns that into pager swiping on or off. viewModel must already be set,
     * which happens in onCreate.
     */
    public static void updateHeaderState(final PagerSheetFragment fragment) {
        final int backStackCount = fragment.getChildFragmentManager().getBackStackEntryCount();
        fragment.viewModel.setExpanded(backStackCount == 0);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is scoped to this fragment, so the same ChatViewModel instance survives
        // configuration changes of this dialog.
        final ViewModelProvider provider = new ViewModelProvider(this, AppAccessor.getViewModelFactory());
        viewModel = provider.get(ChatViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        pager = new ViewBuilder<>(new ViewPager2(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .build();
        return pager;
    }

    @Override
    public void onResume() {
        super.onResume();
        final int orientation = requireContext().getResources().getConfiguration().orientation;
        updateWindowLayout(orientation);
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.increaseCacheSize(pager);
        // The adapter is tied to the child fragment manager and to this fragment's lifecycle, not
        // to the view lifecycle, so the page fragments are child fragments.
        final SheetPagerAdapter adapter = new SheetPagerAdapter(getChildFragmentManager(), getLifecycle());
        pager.setAdapter(adapter);
        getChildFragmentManager().addOnBackStackChangedListener(new BackStackListener(PagerSheetFragment.this));
        // A null target is ignored; other values scroll the pager to that page with animation.
        viewModel.getScrollTarget().observe(getViewLifecycleOwner(), action -> {
            if (action == null) {
                return;
            }
            pager.setCurrentItem(action, true);
        });
        viewModel.getExpanded().observe(getViewLifecycleOwner(), expanded -> pager.setUserInputEnabled(expanded));
        viewModel.getTabIndex().observe(getViewLifecycleOwner(), action -> sendResultAndDismiss(action));
        viewModel.getRefreshSignal().observe(getViewLifecycleOwner(), dummy -> {
            dismiss();
        });
        viewModel.getQuery().observe(getViewLifecycleOwner(),
                s -> new TipView.Builder(requireContext())
                        .setParent((ViewGroup) requireView().getParent())
                        .setMessage(s)
                        .build().show());
        // The order matters: the chat model is loaded before the arguments apply a webpage or
        // session, and prompts are reloaded last.
        viewModel.loadChatModel();
        if (getArguments() != null) {
            gravity = getArguments().getInt("gravity", Gravity.BOTTOM);
            final Bundle attachmentBundle = getArguments().getBundle("attachment");
            if (attachmentBundle != null) {
                final LinkItem attachment = ArticleBundleCodec.fromBundle(
                        attachmentBundle);
                if (attachment != null) {
                    // Jumping to page 1 without animation opens the chat page directly. When both
                    // an attachment and an id are present, both are applied and the page is set
                    // twice.
                    pager.setCurrentItem(1, false);
                    viewModel.setWebpage(attachment);
                }
            }
            final String id = getArguments().getString("id");
            if (id != null) {
                pager.setCurrentItem(1, false);
                viewModel.selectSession(id);
            }
        }
        viewModel.reloadPrompts();
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // onBackPressed is overridden without calling super, so the back key does not close the
        // dialog. It hands the current page index to the ViewModel as the selected tab, which the
        // tab-index observer then turns into sendResultAndDismiss.
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                getViewModel(PagerSheetFragment.this)
                        .setSelectedTab(getPager(PagerSheetFragment.this).getCurrentItem());
            }
        };
    }

    @Override
    public int getWindowStyle() {
        return 2;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowLayout(newConfig.orientation);
    }

    /**
     * The parent fragment manager delivers the bundle to whatever listener is registered under
     * "result", with the page under "action"; the dialog is dismissed after posting it.
     */
    public final void sendResultAndDismiss(final int action) {
        final Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        getParentFragmentManager().setFragmentResult("result", bundle);
        dismiss();
    }

    public final void updateWindowLayout(final int orientation) {
        // Nothing is resized when there is no dialog or no window yet.
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        final int hp = ViewUtils.getRealHeight(requireContext());
        final int wp = ViewUtils.getRealWidth(requireContext());
        final boolean landscape;
        // An undefined orientation falls back to the system-wide configuration.
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            final int systemOrientation = Resources.getSystem().getConfiguration().orientation;
            landscape = systemOrientation == Configuration.ORIENTATION_LANDSCAPE;
        } else {
            landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        final int w;
        final int h;
        if (landscape) {
            // For example, on a 1080 by 2400 screen where 440 dp is 1320 px, the width is
            // min(1320, 2400 / 2 = 1200) = 1200 and the height fills the screen.
            w = Math.min(ViewUtils.dpToPx(requireContext(), 440.0f), Math.max(wp, hp) / 2);
            h = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            w = WindowManager.LayoutParams.MATCH_PARENT;
            // Integer division happens before the multiplication, so a long side of 2400 gives
            // 2400 / 9 = 266, then 266 * 5 = 1330 px.
            h = Math.max(wp, hp) / 9 * 5;
        }
        // The attributes are written only when the size changes, so gravity, dim and animation are
        // applied together with a new size and not on every resume.
        if (layoutParams.width != w || layoutParams.height != h) {
            layoutParams.width = w;
            layoutParams.height = h;
            layoutParams.gravity = gravity;
            layoutParams.dimAmount = 0.2f;
            // The full mask is compared because BOTTOM (0x50) shares a bit with TOP (0x30); BOTTOM
            // & TOP gives 0x10, which is not TOP, so BOTTOM selects the bottom animation.
            layoutParams.windowAnimations = ((gravity & Gravity.TOP) ==
                    Gravity.TOP) ? StyleIds.topSheetAnimation : StyleIds.bottomSheetAnimation;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * This accessor and getViewModel below let the anonymous Dialog in onCreateDialog reach the
     * pager and the ViewModel.
     */
    public static ViewPager2 getPager(final PagerSheetFragment fragment) {
        return fragment.pager;
    }

    public static ChatViewModel getViewModel(final PagerSheetFragment fragment) {
        return fragment.viewModel;
    }

    public static class SheetPagerAdapter extends FragmentStateAdapter {
        private static final int TYPE_LISTING = 0;
        private static final int TYPE_CHATTING = 1;
        /**
         * Positions map to page types through this array, so getItemCount is its length (two) and
         * createFragment only receives index 0 or 1.
         */
        private final int[] pageTypes = new int[]{
                TYPE_LISTING,
                TYPE_CHATTING
        };

        public SheetPagerAdapter(@NonNull final FragmentManager fragmentManager,
                                 @NonNull final Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(final int position) {
            final int type = pageTypes[position];
            switch (type) {
                case TYPE_LISTING:
                    return new FileListFragment();
                case TYPE_CHATTING:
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
