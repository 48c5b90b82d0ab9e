/*
 * Scrolls a settings list to the row a search result points at and flashes a highlight over it. A
 * fragment's arguments carry the target row id under settings_search_target and a
 * settings_search_consumed flag; highlightPending starts a Pending only when a target exists, is
 * not consumed and the list uses a MultiTypeAdapter. Pending posts a scroll after every adapter
 * change and, on each pre-draw, waits until the row is laid out and every enclosing fragment is
 * resumed, then marks the target consumed and draws a fading rounded rectangle. It drops all its
 * listeners when the animation ends or a tracked view lifecycle is destroyed.
 */
package mark.via.settings.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.MultiTypeAdapter;
import app.settings2.ColorItem;
import app.item.DetailItem;
import app.list.CheckItem;
import app.list.ListItem;
import app.list.TextItem;
import app.browser.menu.BrowserMenuWrapper;
import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.ui.UserAgentListFragment;

import com.valmeno.support.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import mark.via.settings.helper.FabPreferenceViewDelegate;

public abstract class SettingsSearchLocator {
    public static void highlightPending(Fragment fragment, RecyclerView recyclerView) {
        Bundle args = fragment.getArguments();
        if (!hasPendingTarget(args)) {
            return;
        }
        if (!(recyclerView.getAdapter() instanceof MultiTypeAdapter)) {
            return;
        }
        new Pending(fragment, recyclerView, args).register();
    }

    /**
     * Null arguments or a missing target mean there is nothing to do; because the consumed flag is
     * written into the same Bundle, coming back with those arguments does not highlight again.
     */
    public static boolean hasPendingTarget(Bundle args) {
        return args != null
                && args.containsKey("settings_search_target")
                && !args.getBoolean("settings_search_consumed");
    }

    public static int getItemId(Object item) {
        return findItemId(item);
    }

    /**
     * Maps a row model to the id compared with the target; the first matching instanceof check
     * wins. Rows without an id of their own map to fixed negative constants, so such a target
     * selects the first row of that kind, and any other object gives Integer.MIN_VALUE.
     */
    public static int findItemId(Object item) {
        if (item instanceof ListItem) {
            return ((ListItem) item).getId();
        }

        if (item instanceof TextItem) {
            return ((TextItem) item).getItemId();
        }

        if (item instanceof BrowserMenuWrapper) {
            return ((BrowserMenuWrapper) item).getId();
        }

        if (item instanceof DetailItem) {
            return ((DetailItem) item).getId();
        }

        if (item instanceof FabPreferenceViewDelegate.Item) {
            return -10002;
        }

        if (item instanceof ColorItem) {
            return -10003;
        }

        if (item instanceof String) {
            return -10001;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Scrolls the target row into view and flashes a rounded highlight over it.
     */
    public static final class Pending extends RecyclerView.AdapterDataObserver implements LifecycleEventObserver {
        public final Fragment fragment;
        public final RecyclerView recyclerView;
        public final Bundle arguments;
        public final MultiTypeAdapter adapter;
        /**
         * View lifecycles of the fragment and each ancestor, in that order; the highlight waits
         * for all of them to be resumed.
         */
        public final List<Lifecycle> lifecycleList = new ArrayList<>();
        /**
         * Returning true lets each frame draw, so the check in highlightMatch repeats every frame
         * until the row is ready.
         */
        public final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
            highlightMatch();
            return true;
        };

        /**
         * Adapter position of the first matching row, or -1 while none has been found.
         */
        public int matchPosition = -1;
        public boolean registered;
        public boolean released;
        public ViewTreeObserver observer;
        public ValueAnimator highlightAnimator;
        public RecyclerView.ItemDecoration decoration;
        /**
         * Kept as one instance so removeCallbacks in scheduleScroll and release can cancel a post
         * that is still pending.
         */
        public final Runnable scrollTask = this::scrollToMatch;

        public Pending(Fragment fragment, RecyclerView recyclerView, Bundle arguments) {
            this.fragment = fragment;
            this.recyclerView = recyclerView;
            this.arguments = arguments;
            this.adapter = (MultiTypeAdapter) recyclerView.getAdapter();
        }

        /**
         * Must run once the fragment's view exists, since getViewLifecycleOwner throws otherwise;
         * the same holds for each parent walked by the loop.
         */
        public void register() {
            adapter.registerAdapterDataObserver(this);
            registered = true;
            observer = recyclerView.getViewTreeObserver();
            observer.addOnPreDrawListener(preDrawListener);
            Fragment current = fragment;
            while (current != null) {
                Lifecycle lifecycle = current.getViewLifecycleOwner().getLifecycle();
                lifecycleList.add(lifecycle);
                lifecycle.addObserver(this);
                current = current.getParentFragment();
            }
            // Posted rather than run now, so items the adapter receives before the next frame are
            // already searched.
            scheduleScroll();
        }

        private void scheduleScroll() {
            // Removing first collapses a burst of change notifications into a single pending
            // scroll.
            recyclerView.removeCallbacks(scrollTask);
            recyclerView.post(scrollTask);
        }

        public final void scrollToMatch() {
            if (released || arguments.getBoolean("settings_search_consumed")) {
                return;
            }
            // Searched again on each call because inserts, moves or removals may have shifted the
            // row.
            matchPosition = -1;
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (matchesTarget(adapter.getItems().get(i))) {
                    matchPosition = i;
                    break;
                }
            }
            if (matchPosition < 0) {
                return;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // A zero offset places the row at the top of a linear list; other layout managers only
            // bring it into view.
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(matchPosition, 0);
            } else {
                recyclerView.scrollToPosition(matchPosition);
            }
            // Forces a draw pass so the pre-draw listener checks the row again after the scroll.
            recyclerView.invalidate();
        }

        public final void detachPreDraw() {
            if (observer == null) {
                return;
            }
            // An attached view can replace its ViewTreeObserver, and a dead observer throws on
            // use, so the listener is removed from the view's current observer instead.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListener);
            } else {
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
            observer = null;
        }

        public final void highlightMatch() {
            if (released || matchPosition < 0) {
                return;
            }
            if (recyclerView.getAdapter() != adapter) {
                return;
            }
            if (arguments.getBoolean("settings_search_consumed")) {
                return;
            }
            // Rejects a stale position whose row has since changed or disappeared; the next scroll
            // will find it again.
            if (matchPosition >= adapter.getItems().size() || !matchesTarget(adapter.getItems().get(matchPosition))) {
                return;
            }
            // Wait until the fragment and all of its parents are resumed.
            for (Lifecycle lifecycle : lifecycleList) {
                if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return;
                }
            }
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(matchPosition);
            // Waits until the row is bound, laid out and no layout pass is pending, so its bounds
            // are final.
            if (holder == null || recyclerView.isComputingLayout() || recyclerView.isLayoutRequested() || !holder.itemView.isLaidOut() || holder.itemView.isLayoutRequested()) {
                return;
            }

            // Set before anything else so later scrolls, pre-draws and other locators on these
            // arguments stop here.
            arguments.putBoolean("settings_search_consumed", true);
            Fragment parent = fragment.getParentFragment();
            if (parent != null) {
                // For a nested screen opened from a section or sync mode, a parent pending on the
                // same target id is also marked consumed, so the parent's list does not flash the
                // same id.
                if (arguments.containsKey("settings_search_section") ||
                        arguments.containsKey("settings_search_sync_mode")) {
                    Bundle parentArgs = parent.getArguments();
                    if (SettingsSearchLocator.hasPendingTarget(parentArgs) &&
                            parentArgs.getInt("settings_search_target") ==
                                    arguments.getInt("settings_search_target")) {
                        parentArgs.putBoolean("settings_search_consumed", true);
                    }
                }
            }
            // The highlight no longer reacts to data changes and frames; from here the decoration
            // and animator alone run it.
            unregister();
            detachPreDraw();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ColorUtils.getColor(fragment.requireContext(), ColorRes.searchHighlight));
            // Alpha 85 of 255 is the starting strength, which the animator then drives.
            paint.setAlpha(85);
            float radius = recyclerView.getResources().getDimension(DimenRes.highlightCornerRadius);
            RectF rect = new RectF();
            // Redrawn on every frame at the row's current bounds plus translation, so it follows
            // item animations; it draws nothing while the row is off screen or no longer the
            // target.
            decoration = new RecyclerView.ItemDecoration() {
                @Override
                public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(matchPosition);
                    if (holder == null || matchPosition >= adapter.getItems().size() ||
                            !matchesTarget(adapter.getItems().get(matchPosition))) {
                        return;
                    }
                    View target = holder.itemView;
                    rect.set(
                            target.getLeft() + target.getTranslationX(),
                            target.getTop() + target.getTranslationY(),
                            target.getRight() + target.getTranslationX(),
                            target.getBottom() + target.getTranslationY()
                    );
                    c.drawRoundRect(rect, radius, radius, paint);
                }
            };
            recyclerView.addItemDecoration(decoration);

            // The alpha dims to 25, returns to 85, then fades to 0 over 1800 ms, redrawing the
            // list on each step.
            highlightAnimator = ValueAnimator.ofInt(85, 25, 85, 0);
            highlightAnimator.setDuration(1800);
            highlightAnimator.addUpdateListener(animation -> {
                paint.setAlpha((Integer) animation.getAnimatedValue());
                recyclerView.invalidate();
            });
            highlightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // ValueAnimator.cancel also reports onAnimationEnd, so this runs again when
                    // release cancels the animator; the released guard makes that second call
                    // return at once.
                    release();
                }
            });
            highlightAnimator.start();
        }

        /**
         * Every kind of data change reschedules the scroll, since the target row may have moved or
         * only now been added.
         */
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            scheduleScroll();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            scheduleScroll();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            scheduleScroll();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            scheduleScroll();
        }

        @Override
        public void onChanged() {
            scheduleScroll();
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            // Destruction of any tracked view, the fragment's or an ancestor's, ends the search
            // highlight for good.
            if (event == Lifecycle.Event.ON_DESTROY) {
                release();
                return;
            }
            // A draw after resume lets the pre-draw check run once every lifecycle may have
            // reached RESUMED.
            if (event == Lifecycle.Event.ON_RESUME) {
                recyclerView.invalidate();
            }
        }

        /**
         * Safe to call repeatedly; the flag is set first so callbacks fired during teardown return
         * early.
         */
        public final void release() {
            if (released) {
                return;
            }
            released = true;
            for (Lifecycle lifecycle : lifecycleList) {
                lifecycle.removeObserver(this);
            }
            lifecycleList.clear();
            recyclerView.removeCallbacks(scrollTask);
            detachPreDraw();
            unregister();
            if (highlightAnimator != null) {
                highlightAnimator.cancel();
            }
            if (decoration != null) {
                recyclerView.removeItemDecoration(decoration);
            }
        }

        public final boolean matchesTarget(Object item) {
            // CheckItem rows never count as a target on UserAgentListFragment.
            if (fragment instanceof UserAgentListFragment && item instanceof CheckItem) {
                return false;
            }
            // A missing target would read as 0, but hasPendingTarget ensured the key was present
            // before Pending was created.
            return getItemId(item) == arguments.getInt("settings_search_target");
        }

        public final void unregister() {
            // The adapter throws when asked to unregister an observer that is not registered, so
            // the flag guards repeated calls.
            if (!registered) {
                return;
            }
            adapter.unregisterAdapterDataObserver(this);
            registered = false;
        }
    }
}
