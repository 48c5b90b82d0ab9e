/*
 * Base of the form and list screens built in code: a vertical root holding a TitleBar (unless
 * shouldShowToolbar says no) above the content the subclass builds, inside an EdgeSwipeLayout that
 * pops the screen when it is swiped away. The TitleBar twin of app.fragment.BaseListFragment.
 * Subclasses name each hook in several ways; each name hands on to the next, so whichever one a
 * subclass overrides runs:
 * - content: createContentView -> onCreateContentView -> onCreateView(inflater, container);
 * - toolbar: onCreateToolbar -> setupToolbar -> onSetupToolbar -> ... -> configureSearch, whose
 *   default adds the back button;
 * - once the view exists: setupContent -> onLoadItems (default: system bar insets on the root);
 * - back: onBackPressed -> close -> onNavigateUp -> onSaveRequested -> goBack;
 * - leaving without a prompt (a swipe may start): canLeave -> hasNoUnsavedChanges -> canClose ->
 *   canNavigateBack -> hasNoChanges -> canExit -> isDraggable -> true.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.fragment.AccessibleHideFragment;
import app.util.LayoutUtils;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.widget.EdgeSwipeLayout;
import com.valmeno.support.widget.TitleBar;

public class BaseFormFragment extends AccessibleHideFragment {
    public LinearLayout contentLayout;
    public TitleBar toolbar;
    public Runnable pendingAction;
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onBackPressed();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentLayout = new LinearLayout(requireContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        if (shouldShowToolbar()) {
            toolbar = new TitleBar(requireContext());
            onCreateToolbar(toolbar);
            contentLayout.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View content = createContentView(inflater, container);
        contentLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        EdgeSwipeLayout swipeLayout = new EdgeSwipeLayout(requireContext());
        swipeLayout.attachContent(contentLayout);
        // A full swipe leaves like back does, but only where the screen can be left without a
        // prompt and is not the first one.
        swipeLayout.setSwipeListener(new EdgeSwipeLayout.SwipeListener() {
            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset) {
                if (positionOffset >= 1f && isAdded() && !isRemoving()) {
                    goBack();
                }
            }

            @Override
            public boolean canDrag(int dx) {
                return !FragmentUtils.isRootFragment(BaseFormFragment.this) && canLeave();
            }
        });
        return swipeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        setupContent();
        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    @Override
    public void onDestroyView() {
        pendingAction = null;
        super.onDestroyView();
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return onCreateContentView(inflater, container);
    }

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return new FrameLayout(requireContext());
    }

    public boolean shouldShowToolbar() {
        return true;
    }

    public void onCreateToolbar(TitleBar toolbar) {
        setupToolbar(toolbar);
    }

    public void setupToolbar(TitleBar toolbar) {
        onSetupToolbar(toolbar);
    }

    public void onSetupToolbar(TitleBar toolbar) {
        buildToolbar(toolbar);
    }

    public void buildToolbar(TitleBar toolbar) {
        setupActionBar(toolbar);
    }

    public void setupActionBar(TitleBar toolbar) {
        configureToolbar(toolbar);
    }

    public void configureToolbar(TitleBar toolbar) {
        applyToolbarTitle(toolbar);
    }

    public void applyToolbarTitle(TitleBar toolbar) {
        onBuildHeader(toolbar);
    }

    public void onBuildHeader(TitleBar toolbar) {
        buildSearchIndex(toolbar);
    }

    public void buildSearchIndex(TitleBar toolbar) {
        setupSearchItems(toolbar);
    }

    public void setupSearchItems(TitleBar toolbar) {
        addSearchItems(toolbar);
    }

    public void addSearchItems(TitleBar toolbar) {
        onToolbarCreated(toolbar);
    }

    public void onToolbarCreated(TitleBar toolbar) {
        onPrepare(toolbar);
    }

    public void onPrepare(TitleBar toolbar) {
        onDialogCreated(toolbar);
    }

    public void onDialogCreated(TitleBar toolbar) {
        onCreateOptionsMenu(toolbar);
    }

    public void onCreateOptionsMenu(TitleBar toolbar) {
        onCreateActions(toolbar);
    }

    public void onCreateActions(TitleBar toolbar) {
        onConfigure(toolbar);
    }

    public void onConfigure(TitleBar toolbar) {
        configureSearch(toolbar);
    }

    /**
     * The back button; TitleBar's own listener sends its click to the activity's back, which
     * reaches onBackPressed here.
     */
    public void configureSearch(TitleBar toolbar) {
        toolbar.setNavigationIcon(ContextCompat.getDrawable(requireContext(), ResourceIds10.backIcon),
                getString(ResourceIds7.backLabel));
    }

    public void setupContent() {
        onLoadItems();
    }

    public void onLoadItems() {
        LayoutUtils.setupRoot(contentLayout);
    }

    public void onBackPressed() {
        close();
    }

    public void close() {
        onNavigateUp();
    }

    public void onNavigateUp() {
        onSaveRequested();
    }

    public void onSaveRequested() {
        goBack();
    }

    /**
     * Pops this screen; where there is nothing to pop, back goes on to the activity.
     */
    public void goBack() {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return;
        }
        if (!fragmentManager.popBackStackImmediate()) {
            backCallback.setEnabled(false);
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
            backCallback.setEnabled(true);
        }
    }

    public boolean canLeave() {
        return hasNoUnsavedChanges();
    }

    public boolean hasNoUnsavedChanges() {
        return canClose();
    }

    public boolean canClose() {
        return canNavigateBack();
    }

    public boolean canNavigateBack() {
        return hasNoChanges();
    }

    public boolean hasNoChanges() {
        return canExit();
    }

    public boolean canExit() {
        return isDraggable();
    }

    public boolean isDraggable() {
        return true;
    }

    /**
     * Runs the action once the view exists (at once when it already does) and again each time the
     * theme is applied anew (setFragmentHidden), until the view is destroyed.
     */
    public final void setPendingAction(Runnable action) {
        pendingAction = action;
        if (getView() != null) {
            action.run();
        }
    }

    @Override
    public void setFragmentHidden(boolean hidden) {
        if (getView() == null) {
            return;
        }
        if (pendingAction == null) {
            super.setFragmentHidden(hidden);
            return;
        }
        if (toolbar != null) {
            toolbar.refreshContentColors();
        }
        pendingAction.run();
    }
}
