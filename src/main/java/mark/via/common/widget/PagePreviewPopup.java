/*
 * Shows a non-touchable popup that tracks a tab swipe. Each updatePopup step binds the front card
 * to the current tab and the back card to its wrapped neighbour, then slides or cross-fades them
 * by the swipe distance. selectItem settles the cards on the chosen tab and schedules
 * mAutoHideTask, which fades the popup out and dismisses it after 500 ms. The AnimatorSet fields
 * are shared state, and each entry point first cancels those that would fight its own animation.
 */
package mark.via.common.widget;

import app.tip.TipManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.util.BitmapCache;
import app.util.TitleFormatter;
import app.util.FaviconUtils;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.ViewUtils;

import java.util.List;

import androidx.core.content.ContextCompat;

import app.tab.Tab;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

/**
 * Floating card that previews a tab while the user swipes between tabs, with an "n/size" counter.
 * Card container child 0 is the current item and child 1 is the incoming one. Each card's tag
 * holds the boxed item id it is bound to.
 */
public final class PagePreviewPopup {

    /**
     * Not focusable and not touchable, so the page under it keeps its input; its size is set on
     * each show or update.
     */
    public final PopupWindow mPopup;
    /**
     * The same instance is posted and removed on mContentLayout, which lets removeCallbacks cancel
     * a pending hide.
     */
    public final Runnable mAutoHideTask = this::startAutoHide;
    public final LinearLayout mContentLayout;
    public final TextView mCounterText;
    public final FrameLayout mCardContainer;

    /**
     * While this fade-in runs, updatePopup leaves the content alpha and offset to it.
     */
    public AnimatorSet mFadeAnimator;
    public AnimatorSet mSlideAnimator;
    public AnimatorSet mDismissAnimator;
    /**
     * Wrap-around cross-fade for swipes past either end; null when none is active.
     */
    public AnimatorSet mSwipeAnimator;

    public PagePreviewPopup(Context context) {
        // Assigned first because dpToPx reads this view's context.
        mContentLayout = new LinearLayout(context);
        mContentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Forced LTR so the counter stays to the right of the card area; card offsets are mirrored
        // for RTL in updatePopup instead.
        mContentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        mContentLayout.setPadding(dpToPx(20), dpToPx(14), dpToPx(20), dpToPx(14));
        mContentLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(ContextCompat.getColor(context, ColorRes2.popupBackground));
        cardBackground.setCornerRadius(dpToPx(30));
        mContentLayout.setBackground(cardBackground);

        mCounterText = createTitleView(context);
        mCounterText.setTextDirection(View.TEXT_DIRECTION_LTR);
        mCardContainer = new FrameLayout(context);
        mCardContainer.setLayoutDirection(LayoutUtils.isRtl(context)
                ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        LinearLayout.LayoutParams cardParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        cardParams.rightMargin = dpToPx(12);
        mContentLayout.addView(mCardContainer, cardParams);
        mContentLayout.addView(mCounterText,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout anchorLayout = new FrameLayout(context);
        // Room below the card that the card may draw into; popup heights add the same 20 px.
        anchorLayout.setPadding(0, 0, 0, 20);
        anchorLayout.setClipToPadding(false);
        anchorLayout.addView(mContentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mPopup = new PopupWindow(anchorLayout, 0, 0, false);
        mPopup.setTouchable(false);
        mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mPopup.setBackgroundDrawable(null);
        mPopup.setAnimationStyle(0);
    }

    public boolean updatePopup(View anchor, List<Tab> items, int currentIndex,
                               int swipeDirection, float swipeDistance) {
        // A new step cancels a pending hide. If a settle or fade-out exists, it is cancelled and
        // alpha and offset are restored, unless the fade-in owns them.
        mContentLayout.removeCallbacks(mAutoHideTask);
        if (mSlideAnimator != null || mDismissAnimator != null) {
            cancelSlideAnimations();
            if (mFadeAnimator == null || !mFadeAnimator.isRunning()) {
                mContentLayout.setAlpha(1f);
                mContentLayout.setTranslationY(0f);
            }
        }

        // Fewer than two tabs or a bad index hides the popup and reports no direction change.
        if (items.size() < 2 || currentIndex < 0 || currentIndex >= items.size()) {
            dismiss();
            return false;
        }

        int shownIndex = currentIndex + swipeDirection;
        // With 5 tabs, index 4 and direction 1 give 5, shown as 0; index 0 and direction -1 give
        // -1, shown as 4.
        int displayIndex = (shownIndex + items.size()) % items.size();
        boolean overScroll = swipeDirection != 0 && Math.abs(swipeDistance) > 1f;
        String counter = (overScroll ? displayIndex + 1 : currentIndex + 1)
                + "/" + items.size();
        // Checked before the counter text changes below, so it holds only when overscrolled and
        // either the counter is new or the popup is hidden.
        boolean entersOverscroll = overScroll && (!isShowing() || !counter.contentEquals(mCounterText.getText()));
        if (!counter.contentEquals(mCounterText.getText())) mCounterText.setText(counter);

        // If the front card already shows the current tab, its offset carries into this step;
        // otherwise any wrap sequence is dropped and the front card is re-centred before
        // rebinding.
        boolean preserveSwipe = isShowing() && Integer.valueOf(items.get(currentIndex).getId())
                .equals(mCardContainer.getChildAt(0).getTag());
        float visibleTranslation = preserveSwipe ? mCardContainer.getChildAt(0).getTranslationX() : 0f;
        if (!preserveSwipe && mSwipeAnimator != null) {
            resetSwipeState();
            mCardContainer.getChildAt(0).setTranslationX(0f);
        }
        bindCard(0, items.get(currentIndex));
        bindCard(1, items.get(displayIndex));

        View contentView = anchor.getRootView().findViewById(android.R.id.content);
        if (contentView == null) {
            contentView = anchor.getRootView();
        }
        Rect visibleFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int availableWidth = Math.min(contentView.getWidth(), visibleFrame.width());
        // At most 300dp and 48dp short of each side: a 360dp frame gives min(300, 264) = 264dp.
        int contentWidth = Math.min(dpToPx(300), availableWidth - dpToPx(96));
        // Laid out by hand so its height is known before the popup is sized; skipped if the width
        // is unchanged and no relayout is pending.
        if (mContentLayout.isLayoutRequested() || mContentLayout.getWidth() != contentWidth) {
            mContentLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mContentLayout.layout(0, 0, contentWidth, mContentLayout.getMeasuredHeight());
        }
        int contentHeight = mContentLayout.getMeasuredHeight();
        boolean rtl = LayoutUtils.isRtl(anchor.getContext());
        float direction = (rtl ? -1f : 1f) * Math.signum(swipeDistance);
        // Distances up to 0.15 give 0, 0.575 gives 0.5, and 1 or more gives 1. The value is forced
        // to 0 with no direction, or when not overscrolled and the carried offset points the other
        // way.
        float reveal = swipeDirection == 0 || (!overScroll && visibleTranslation * direction < 0f) ? 0f :
                Math.min(1f, Math.max(0f, (Math.abs(swipeDistance) - 0.15f) / 0.85f));
        // Returned to the caller: overscroll just began, or a displaced card fell back to zero
        // reveal.
        boolean directionChanged = entersOverscroll | (visibleTranslation != 0f && reveal == 0f);

        View front = mCardContainer.getChildAt(0);
        View back = mCardContainer.getChildAt(1);
        boolean atEdge = shownIndex < 0 || shownIndex >= items.size();
        // Tracking case: the front slides out by reveal times card width plus 24dp and fades,
        // while the back slides in from the other side. With cycle 300 px and reveal 0.5, both sit
        // 150 px off centre at alpha 0.5. At an edge without overscroll, the front only nudges up
        // to 24dp and the back stays hidden.
        if (!(atEdge && overScroll)) {
            resetSwipeState();
            int cycle = mCardContainer.getWidth() + dpToPx(24);
            front.setTranslationX(direction * reveal * (atEdge ? dpToPx(24) : cycle));
            front.setAlpha(atEdge ? 1f : 1f - reveal);
            back.setAlpha(reveal);
            back.setTranslationX(direction * (reveal - 1f) * cycle);
            back.setVisibility(atEdge || reveal == 0f ? View.INVISIBLE : View.VISIBLE);
        } else if (directionChanged || mSwipeAnimator == null) {
            // Swiped past either end: fade out the current card, then fade in the wrapped-around one.
            resetSwipeState();
            // This branch runs only with no sequence or a changed direction, so a running one
            // otherwise plays on; on first show the front card starts 24dp off centre.
            if (!isShowing()) {
                front.setTranslationX(direction * dpToPx(24));
                front.setAlpha(1f);
            }
            back.setVisibility(View.VISIBLE);
            back.setAlpha(0f);
            back.setTranslationX(-direction * dpToPx(24));
            AnimatorSet out = new AnimatorSet();
            out.playTogether(
                    ObjectAnimator.ofFloat(front, View.TRANSLATION_X, direction * dpToPx(40)),
                    ObjectAnimator.ofFloat(front, View.ALPHA, 0f));
            out.setDuration(90);
            AnimatorSet in = new AnimatorSet();
            in.playTogether(
                    ObjectAnimator.ofFloat(back, View.TRANSLATION_X, 0f),
                    ObjectAnimator.ofFloat(back, View.ALPHA, 1f));
            in.setDuration(150);
            mSwipeAnimator = new AnimatorSet();
            mSwipeAnimator.playSequentially(out, in);
            mSwipeAnimator.setInterpolator(new DecelerateInterpolator());
            mSwipeAnimator.start();
        }

        int[] graphLocation = new int[2];
        contentView.getLocationInWindow(graphLocation);
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(contentView);
        // Keyboard height, or 0 when it is hidden or insets are unavailable.
        int keyboardLift = insets == null ? 0 : insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        // The card bottom sits 32dp above the keyboard when it is up, else 120dp above the content
        // bottom.
        int bottomMargin = keyboardLift > 0 ? keyboardLift + dpToPx(32) : dpToPx(120);
        int popupX = graphLocation[0] + (contentView.getWidth() - contentWidth) / 2;
        // Content at y=0 and 2000 px tall, with margin 300 and card 150, gives y=1550; the max
        // stops the popup rising above the content top.
        int popupY = graphLocation[1] + Math.max(0, contentView.getHeight() - bottomMargin - contentHeight);

        // The extra 20px matches the bottom padding of the popup's wrapper layout.
        if (isShowing()) {
            mPopup.update(popupX, popupY, contentWidth, contentHeight + 20);
        } else {
            // Clears alpha or offset left by earlier animations before the window appears.
            mContentLayout.setAlpha(1f);
            mContentLayout.setTranslationY(0f);
            mPopup.setWidth(contentWidth);
            mPopup.setHeight(contentHeight + 20);
            // TOP|LEFT makes popupX and popupY offsets from the window's top-left corner.
            mPopup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, popupX, popupY);
            mFadeAnimator = TipManager.showFadeIn(mContentLayout);
        }
        return directionChanged;
    }

    public void selectItem(View anchor, List<Tab> items, int index) {
        if (!mPopup.isShowing()) {
            return;
        }
        if (items.size() < 2 || index < 0 || index >= items.size()) {
            dismiss();
            return;
        }

        // The wrap sequence has already brought in this tab on the back card, so only the hide
        // timer restarts.
        if (mSwipeAnimator != null
                && Integer.valueOf(items.get(index).getId()).equals(mCardContainer.getChildAt(1).getTag())) {
            mContentLayout.removeCallbacks(mAutoHideTask);
            mContentLayout.postDelayed(mAutoHideTask, 500L);
            return;
        }

        resetSwipeState();
        View front = mCardContainer.getChildAt(0);
        // The front card still shows the chosen tab but is displaced. It glides back to centre
        // while the back card leaves on the side opposite the front's offset, with haptic feedback
        // when this ends.
        if (Integer.valueOf(items.get(index).getId()).equals(front.getTag())
                && front.getTranslationX() != 0f) {
            cancelSlideAnimations();
            mCounterText.setText((index + 1) + "/" + items.size());
            float exit = -Math.signum(front.getTranslationX()) * (mCardContainer.getWidth() + dpToPx(24));
            mSlideAnimator = new AnimatorSet();
            mSlideAnimator.playTogether(
                    ObjectAnimator.ofFloat(front, View.TRANSLATION_X, 0f),
                    ObjectAnimator.ofFloat(front, View.ALPHA, 1f),
                    ObjectAnimator.ofFloat(mCardContainer.getChildAt(1), View.TRANSLATION_X, exit),
                    ObjectAnimator.ofFloat(mCardContainer.getChildAt(1), View.ALPHA, 0f));
            mSlideAnimator.setDuration(120);
            mSlideAnimator.setInterpolator(new DecelerateInterpolator());
            mSlideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getCardContainer(PagePreviewPopup.this).getChildAt(1).setVisibility(View.INVISIBLE);
                    anchor.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
            });
            mSlideAnimator.start();
        } else {
            // Direction 0 means reveal 0, so the chosen tab shows at rest with the back card
            // hidden.
            updatePopup(anchor, items, index, 0, 0f);
        }
        mContentLayout.removeCallbacks(mAutoHideTask);
        mContentLayout.postDelayed(mAutoHideTask, 500L);
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public void dismiss() {
        mContentLayout.removeCallbacks(mAutoHideTask);
        cancelSlideAnimations();
        if (mFadeAnimator != null) {
            mFadeAnimator.cancel();
            mFadeAnimator = null;
        }
        resetSwipeState();
        mPopup.dismiss();
        // Cleared tags make the next bindCard repopulate both cards, even for the same tabs.
        for (int i = 0; i < mCardContainer.getChildCount(); i++) {
            mCardContainer.getChildAt(i).setTag(null);
        }
    }

    public final void startAutoHide() {
        if (mFadeAnimator != null) {
            mFadeAnimator.cancel();
        }
        // Kept so a new swipe step can stop the fade-out through cancelSlideAnimations.
        mDismissAnimator = TipManager.fadeOut(mContentLayout, this::dismiss);
    }

    public static FrameLayout getCardContainer(PagePreviewPopup popup) {
        return popup.mCardContainer;
    }

    /**
     * A missing card is appended, which lands at this index only if the lower cards exist; hence
     * updatePopup binds 0 before 1.
     */
    public final void bindCard(int index, Tab item) {
        Context context = mContentLayout.getContext();
        LinearLayout card = index < mCardContainer.getChildCount()
                ? (LinearLayout) mCardContainer.getChildAt(index) : null;
        if (card == null) {
            card = new LinearLayout(context);
            card.setBaselineAligned(false);
            card.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(context);
            card.addView(icon, new LinearLayout.LayoutParams(dpToPx(20), dpToPx(20)));
            LinearLayout.LayoutParams titleParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            titleParams.setMarginStart(dpToPx(8));
            card.addView(createTitleView(context), titleParams);
            mCardContainer.addView(card, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL));
        }
        // If the card already shows this tab id, the icon and title are not reloaded.
        if (Integer.valueOf(item.getId()).equals(card.getTag())) {
            return;
        }
        card.setTag(Integer.valueOf(item.getId()));

        ImageView favicon = (ImageView) card.getChildAt(0);
        // Uses the tab's own icon first, else the cached favicon for its URL; a default icon
        // tinted in the text colour is passed as well.
        FaviconUtils.setFavicon(favicon,
                item.getIcon() != null ? item.getIcon()
                        : BitmapCache.getInstance().getFavicon(context, item.getUrl()),
                ColorUtils.tint(
                        SkinDrawables.getCachedDrawable(context, DrawableRes.defaultFavicon,
                                ResourceIds.defaultFaviconLabel),
                        ColorUtils.getColor(context, ColorRes.textColor)));

        TextView title = (TextView) card.getChildAt(1);
        String text = TitleFormatter.formatTitle(item.getTitle(), item.getUrl());
        if (TextUtils.isEmpty(text)) {
            text = item.getUrl();
        }
        // An empty formatted title falls back to the URL, then to the untitled string.
        title.setText(TextUtils.isEmpty(text) ? context.getString(ResourceIds.untitled) : text);
    }

    /**
     * Listeners are removed first so cancelling does not run end callbacks, such as hiding the
     * back card with haptic feedback.
     */
    public final void cancelSlideAnimations() {
        if (mDismissAnimator != null) {
            mDismissAnimator.removeAllListeners();
            mDismissAnimator.cancel();
            mDismissAnimator = null;
        }
        if (mSlideAnimator != null) {
            mSlideAnimator.removeAllListeners();
            mSlideAnimator.cancel();
            mSlideAnimator = null;
        }
    }

    /**
     * Restores full alpha and hides the back card; translations are left for the caller to set.
     */
    public final void resetSwipeState() {
        if (mSwipeAnimator != null) {
            mSwipeAnimator.cancel();
            mSwipeAnimator = null;
            mCardContainer.getChildAt(0).setAlpha(1f);
            mCardContainer.getChildAt(1).setAlpha(1f);
            mCardContainer.getChildAt(1).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared by the counter and both card titles: one line, ellipsized at the end.
     */
    public final TextView createTitleView(Context context) {
        TextView title = new TextView(context);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        TextViewUtils.setTextSizePx(title, ThemeDrawables.getTitleSize(context));
        title.setTypeface(TextViewUtils.getDefaultTypeface());
        title.setTextColor(ColorUtils.getColor(context, ColorRes.textColor));
        return title;
    }

    public final int dpToPx(int dp) {
        return ViewUtils.dpToPx(mContentLayout.getContext(), dp);
    }
}
