/*
 * Shows a bottom sheet over a scrim, with a two-page ViewPager2 switched by SheetViewModel.
 * onCreate gets the view model and switches the window to adjust-pan, saving the previous
 * soft-input mode for onDestroy to restore. onCreateView builds the full-screen scrim, which pops
 * the back stack on click, with the pager at the bottom. onViewCreated stores the "count"
 * argument, sizes the pager with updatePagerHeight, and observes pageIndex to change pages and
 * flag to post "favoriteChanged" and go back. onDestroy posts "favoriteChanged" again.
 */
package app.ui4;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.fragment.AccessibleHideFragment;
import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.DimenRes;
import app.util.BuildConfig;
import app.util.LayoutUtils;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableBuilder;
import com.valmeno.support.utils.ViewUtils;

import ui.ThemeDrawables;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class SheetFragment extends AccessibleHideFragment {

	public SheetViewModel viewModel;
	public int savedSoftInputMode = -1;
	public ViewPager2 pager;

	/**
	 * Builds only the argument bundle, which the caller must attach to the fragment; a height of 0
	 * makes updatePagerHeight derive one from the screen.
	 */
	public static Bundle newInstance(int count, int height) {
		var args = new Bundle();
		args.putInt("count", count);
		args.putInt("height", height);
		return args;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup parent,
			Bundle state) {
		var root = new ViewBuilder<>(new FrameLayout(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
				.backgroundColor(ActivityUtils.getColor(requireContext(), ColorRes2.scrim))
				.apply(root2 -> {
					root2.setOnClickListener(v -> getParentFragmentManager().popBackStackImmediate());
				})
				.build();
		root.addView(pager = new ViewBuilder<>(new ViewPager2(requireContext()),
				new FrameLayout.LayoutParams(MATCH_PARENT, ViewUtils.dpToPx(requireContext(), 300))).gravity(Gravity.BOTTOM).build());
		return root;
	}

	@Override
	public void onDestroy() {
		getActivity().getSupportFragmentManager().setFragmentResult("favoriteChanged", new Bundle());
		// The mode saved in onCreate is restored here, including a mode of 0, through the
		// attributes, since Window.setSoftInputMode ignores 0.
		if (savedSoftInputMode != -1) {
			var window = getActivity().getWindow();
			if (window != null) {
				var attrs = window.getAttributes();
				attrs.softInputMode = savedSoftInputMode;
				window.setAttributes(attrs);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		BuildConfig.clear(pager);
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle state) {
		super.onViewCreated(view, state);
		if (getArguments() != null) {
			// The count is stored as viewModel.page; this alone does not change the shown page,
			// which follows pageIndex.
			viewModel.setPage(getArguments().getInt("count", 0));
		}
		updatePagerHeight(getResources().getConfiguration());
		pager.setOnClickListener(v -> {
		}); // keep clicks on the sheet from reaching the background
		// Swiping is disabled, so pages change only through the pageIndex observer.
		pager.setUserInputEnabled(false);
		pager.setAdapter(new SheetPagerAdapter(getChildFragmentManager(), getLifecycle()));
		pager.setCurrentItem(1, false);
		// After these two calls the pager shows page 0, having been moved to page 1 first without
		// animation.
		pager.setCurrentItem(0, false);
		ViewUtils.setBackgroundDrawable(pager, new DrawableBuilder()
				.color(ColorUtils.getColor(requireContext(), ColorRes.sheetBackground))
				.radius(ThemeDrawables.getCornerRadiusPx(requireContext()), 0)
				.build());
		viewModel.pageIndex.observe(getViewLifecycleOwner(), index -> {
			// The cast is needed because pageIndex is a raw LiveData.
			pager.setCurrentItem((Integer) index, true);
		});
		viewModel.flag.observe(getViewLifecycleOwner(), v -> {
			getActivity().getSupportFragmentManager().setFragmentResult("favoriteChanged", new Bundle());
			getActivity().onBackPressed();
		});
		ViewCompat.setOnApplyWindowInsetsListener(pager, (v, inset) -> {
			if (LayoutUtils.edgeToEdge) {
				var insets = inset.getInsets(WindowInsetsCompat.Type.systemBars());
				// Only the left, right and bottom insets pad the pager, because the sheet sits at
				// the bottom; the insets are returned so other listeners still receive them.
				pager.setPadding(insets.left, 0, insets.right, insets.bottom);
			}
			return inset;
		});
	}

	public final void updatePagerHeight(Configuration config) {
		var params = pager.getLayoutParams();
		var height = getArguments() != null ? getArguments().getInt("height", 0) :
				0;
		// Example at density 2 with an 800dp screen, taking the offset as 32px: max = 1600. A
		// height of 0 becomes 832, the cap is 960 + 32 = 992, and the floor is 32 + 336 = 368.
		var max = ViewUtils.dpToPx(requireContext(), config.screenHeightDp);
		if (height == 0) {
			height = max / 2 + ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.sheetBottomOffset);
		}
		var maxHeight = max * 3 / 5 + ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.sheetBottomOffset);
		var min = Math.min(Math.max(height,
				ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.sheetBottomOffset) + ViewUtils.dpToPx(requireContext(), 168)), maxHeight);
		// A requested height of 1050 clamps to 992; the 58px gap is within 96dp (192px), so it
		// animates. Gaps over 96dp, or no gap, take the else branch and jump straight to the
		// clamped height.
		if (min != height && Math.abs(min - height) <= ViewUtils.dpToPx(requireContext(), 96)) {
			params.height = height;
			pager.setLayoutParams(params);
			var start = height;
			// Animate from the requested height to the clamped one after a short delay.
			pager.postDelayed(() -> {
				var exactParams = pager.getLayoutParams();
				var animator = ValueAnimator.ofInt(start, min);
				// The duration grows with distance: 80 + 58 / 512 × 100 gives 91ms for the example
				// above.
				animator.setDuration((long) (80 + Math.abs(start - min) / 512f * 100));
				animator.setInterpolator(ThemeDrawables.createInterpolator());
				animator.addUpdateListener(v -> {
					exactParams.height = (int) v.getAnimatedValue();
					pager.setLayoutParams(exactParams);
				});
				animator.start();
			}, 100);
		} else {
			params.height = min;
			pager.setLayoutParams(params);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getArguments() != null) {
			// Clearing the arguments drops the stored height, so from now on the sheet is sized
			// from the new screen height.
			getArguments().clear();
		}
		super.onConfigurationChanged(newConfig);
		// pager is still null if the configuration changes before onCreateView runs.
		if (pager != null) {
			updatePagerHeight(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		viewModel = new ViewModelProvider(this).get(SheetViewModel.class);
		var window = getActivity().getWindow();
		if (window != null) {
			savedSoftInputMode = window.getAttributes().softInputMode;
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	public static class SheetPagerAdapter extends FragmentStateAdapter {
		/**
		 * Page 0 holds the item grid and page 1 the edit page, which matches the indexes that
		 * SheetViewModel posts to pageIndex.
		 */
		public final int[] pageTypes = new int[]{0, 1};

		public SheetPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
			super(fragmentManager, lifecycle);
		}

		@Override
		public Fragment createFragment(int position) {
			if (pageTypes[position] == 0) {
				return new ItemGridFragment();
			} else {
				return new ItemEditFragment();
			}
		}

		@Override
		public int getItemCount() {
			return pageTypes.length;
		}
	}
}
