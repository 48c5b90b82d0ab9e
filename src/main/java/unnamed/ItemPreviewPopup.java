/*
 * Shows a floating bubble near the bottom of the content root with a tab card (favicon and title)
 * and an "n/total" counter while the user swipes between tabs. The bubble holds two stacked card
 * slots: slot 0 shows the current tab and slot 1 the tab being swiped toward. slideTo moves and
 * fades both slots from a progress value and attaches the bubble on its first call; show settles
 * the cards once the gesture ends and arms the auto-dismiss timer. Four animator fields are shared
 * state, and dismiss cancels them all before detaching. Each card's tag holds its tab id, so
 * binding the same tab again is skipped.
 */
package unnamed;

import app.resources.ids.DrawableIds;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;

public final class ItemPreviewPopup {
    /**
     * Milliseconds, used with postDelayed: the bubble starts fading out this long after the last
     * show or slideTo call.
     */
    private static final int AUTO_DISMISS_DELAY = 500;
    private static final int COUNTER_GAP_DP = 12;
    /**
     * Milliseconds for the settle animation in show.
     */
    private static final int FLIP_ANIM_DURATION = 120;
    private static final int LABEL_ICON_GAP_DP = 8;
    private static final int LABEL_ICON_SIZE_DP = 20;
    /**
     * Dead zone for the progress value: the target card stays hidden until |progress| passes 0.15,
     * then its visibility rises linearly to 1 at |progress| 1.
     */
    private static final float OFFSET_DIFF_THRESHOLD = 0.15f;
    private static final int OFFSET_X_DP = 24;
    /**
     * Its value 0 is the hidden alpha, and below it is also the zero used for translations,
     * insets, the clamp on the top margin and the unspecified height spec.
     */
    private static final int PEEK_HIDDEN_ALPHA = 0;
    /**
     * Space taken off the smaller of the root width and the visible frame width when slideTo caps
     * the bubble width.
     */
    private static final int WINDOW_MARGIN_DP = 96;
    private static final int WINDOW_WIDTH_DP = 300;

    public final TextView counterText;
    public final FrameLayout cardContainer;
    public final FrameLayout contentRoot;
    public final LinearLayout popupView;

    /**
     * Posted on popupView. Every show or slideTo call removes it before posting it again, so it
     * fires only after 500 ms with no further calls.
     */
    public final Runnable autoDismissTask = () -> scheduleAutoDismiss();

    /**
     * The four animators are null while idle. showAnimator is the entry animation, peekAnimator
     * the wrap-around transition, swipeAnimator the settle in show, and autoDismissAnimator the
     * exit.
     */
    public AnimatorSet showAnimator;
    public AnimatorSet autoDismissAnimator;
    public AnimatorSet swipeAnimator;
    public AnimatorSet peekAnimator;

    /**
     * Lays out popupView as the card container, which takes the remaining width, followed by the
     * counter on the right. The bubble is not attached here; slideTo attaches it to contentRoot.
     */
    public ItemPreviewPopup(View view) {
        Context context = view.getContext();
        contentRoot = (FrameLayout) view.getRootView().findViewById(android.R.id.content);

        popupView = TipPopup.createBubbleLayout(context);
        popupView.setGravity(Gravity.CENTER_VERTICAL);
        // The bubble is forced left-to-right so the counter always sits on the right. The card
        // container, set below, follows the device RTL setting.
        popupView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        int padding = dpToPx(20);
        int paddingV = dpToPx(14);
        popupView.setPadding(padding, paddingV, padding, paddingV);
        // Keeps the bubble and all its children out of the accessibility tree.
        popupView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        counterText = createTextView(context);
        // Keeps a counter such as "3/10" from being reordered in RTL text.
        counterText.setTextDirection(View.TEXT_DIRECTION_LTR);

        cardContainer = new FrameLayout(context);
        cardContainer.setLayoutDirection(
            DeviceUtils2.isRtl(context) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR
        );
        // A width of 0 with weight 1 lets the cards fill whatever space the counter leaves, with a
        // 12 dp gap before it.
        LinearLayout.LayoutParams cardParams =
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        cardParams.rightMargin = dpToPx(COUNTER_GAP_DP);
        popupView.addView(cardContainer, cardParams);

        LinearLayout.LayoutParams counterParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupView.addView(counterText, counterParams);
    }

    /**
     * Fills card slot index with the tab's favicon and title, creating the slot on first use.
     * slideTo always binds slot 0 and then slot 1, so a new index equals the child count. Inside a
     * slot, the icon is child 0 and the label is child 1, and both slots share the FrameLayout,
     * centered vertically.
     */
    public final void bindCard(int index, Tab tab) {
        Context context = popupView.getContext();
        LinearLayout item;
        if (index < cardContainer.getChildCount()) {
            item = (LinearLayout) cardContainer.getChildAt(index);
        } else {
            item = new LinearLayout(context);
            item.setBaselineAligned(false);
            item.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(context);
            LinearLayout.LayoutParams iconParams =
                    new LinearLayout.LayoutParams(dpToPx(LABEL_ICON_SIZE_DP), dpToPx(LABEL_ICON_SIZE_DP));
            item.addView(icon, iconParams);

            TextView label = createTextView(context);
            LinearLayout.LayoutParams labelParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            labelParams.setMarginStart(dpToPx(LABEL_ICON_GAP_DP));
            item.addView(label, labelParams);

            FrameLayout.LayoutParams itemParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER_VERTICAL);
            cardContainer.addView(item, itemParams);
        }

        // The tag holds the id of the bound tab, so an unchanged tab returns early. dismiss clears
        // the tags so the next session binds again.
        Object oldTag = item.getTag();
        if (Objects.equals(tab.getId(), oldTag)) {
            return;
        }
        item.setTag(tab.getId());

        ImageView icon = (ImageView) item.getChildAt(0);
        // Uses the tab's own bitmap first, then a bitmap cached for its URL. The default icon,
        // tinted with the theme text color, is passed to setFavicon as well.
        Bitmap favicon = tab.getFavicon();
        if (favicon == null) {
            favicon = BitmapMemoryCache.getInstance().getBitmap(context, tab.getUrl());
        }
        Drawable fav = SkinDrawables.getDrawable(context, DrawableIds.defaultIcon, ResourceIds7.defaultIconLabel);
        int iconColor = ColorUtils2.resolveColor(context, ThemeAttrs.themeAttr15);
        FaviconUtils.setFavicon(icon, favicon, ColorUtils2.applyTint(fav, iconColor));

        TextView label = (TextView) item.getChildAt(1);
        // Title fallback order: the resolved title, then the URL, then the untitled string
        // resource.
        String title = IntentUtils.resolveTitle(tab.getTitle(), tab.getUrl());
        if (TextUtils.isEmpty(title)) {
            title = tab.getUrl();
        }
        if (TextUtils.isEmpty(title)) {
            title = context.getString(ResourceIds7.untitled);
        }
        label.setText(title);
    }

    /**
     * Listeners are removed before cancel. Cancelling an AnimatorSet still delivers
     * onAnimationEnd, which would otherwise hide slot 1 and fire haptic feedback from the settle
     * animation.
     */
    public final void cancelSwipeAnimations() {
        if (autoDismissAnimator != null) {
            autoDismissAnimator.removeAllListeners();
            autoDismissAnimator.cancel();
            autoDismissAnimator = null;
        }
        if (swipeAnimator != null) {
            swipeAnimator.removeAllListeners();
            swipeAnimator.cancel();
            swipeAnimator = null;
        }
    }

    /**
     * Acts only while a peek animation exists. It leaves translations alone; callers set those
     * afterwards.
     */
    public final void resetPeek() {
        if (peekAnimator != null) {
            peekAnimator.cancel();
            peekAnimator = null;

            // Both slots exist here, because a peek is only started after slideTo has bound slots
            // 0 and 1.
            cardContainer.getChildAt(0).setAlpha(1f);
            cardContainer.getChildAt(1).setAlpha(1f);
            cardContainer.getChildAt(1).setVisibility(View.INVISIBLE);
        }
    }

    public final int dpToPx(int dp) {
        return ViewUtils.dpToPx(popupView.getContext(), dp);
    }

    /**
     * Order matters: the pending timer and all animators are stopped before the view is detached,
     * so none of them runs against a detached bubble.
     */
    public void dismiss() {
        popupView.removeCallbacks(autoDismissTask);
        cancelSwipeAnimations();
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator = null;
        }
        resetPeek();
        contentRoot.removeView(popupView);

        for (int i = 0; i < cardContainer.getChildCount(); i++) {
            cardContainer.getChildAt(i).setTag(null);
        }
    }

    /**
     * Attached means showing; slideTo attaches the bubble and dismiss removes it.
     */
    public boolean isShowing() {
        return popupView.getParent() != null;
    }

    /**
     * Settles the cards for the final tab index once a gesture ends. It does nothing unless the
     * bubble is already attached, and a list with fewer than two tabs or an out-of-range index
     * dismisses the bubble.
     */
    public void show(View anchor, List<Tab> tabs, int index) {
        if (!isShowing()) {
            return;
        }

        if (tabs.size() < 2 || index < 0 || index >= tabs.size()) {
            dismiss();
            return;
        }

        Tab currentTab = tabs.get(index);
        View secondaryCard = cardContainer.getChildAt(1);
        // A peek already heading to this tab (slot 1 holds it) is left to finish; only the dismiss
        // timer is restarted.
        if (peekAnimator != null
                && Objects.equals(currentTab.getId(), secondaryCard.getTag())) {
            popupView.removeCallbacks(autoDismissTask);
            popupView.postDelayed(autoDismissTask, AUTO_DISMISS_DELAY);
            return;
        }

        resetPeek();

        // Slot 0 still holds this tab but is shifted, so it is animated back to center and fully
        // opaque.
        View primaryCard = cardContainer.getChildAt(0);
        if (Objects.equals(currentTab.getId(), primaryCard.getTag())
                && primaryCard.getTranslationX() != 0f) {
            cancelSwipeAnimations();

            counterText.setText((index + 1) + "/" + tabs.size());

            // Slot 1 leaves on the side opposite slot 0's offset. For example, slot 0 at +50 px
            // gives signum 1, so slot 1 goes to -(container width + 24 dp) while fading out.
            float signum = Math.signum(primaryCard.getTranslationX());
            float moveOut = -signum * (cardContainer.getWidth() + dpToPx(OFFSET_X_DP));

            swipeAnimator = new AnimatorSet();
            swipeAnimator.playTogether(
                ObjectAnimator.ofFloat(primaryCard, "translationX", 0f),
                ObjectAnimator.ofFloat(primaryCard, "alpha", 1f),
                ObjectAnimator.ofFloat(secondaryCard, "translationX", moveOut),
                ObjectAnimator.ofFloat(secondaryCard, "alpha", 0f)
            );
            swipeAnimator.setDuration(FLIP_ANIM_DURATION);
            swipeAnimator.setInterpolator(new DecelerateInterpolator());
            // At the end, slot 1 is hidden again and a key-tap haptic confirms the settle.
            // Listeners are stripped before any cancel, so this runs only on natural completion.
            swipeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    cardContainer.getChildAt(1).setVisibility(View.INVISIBLE);
                    anchor.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
            });
            swipeAnimator.start();
        } else {
            // Offset 0 and progress 0 put slot 0 at the center and hide slot 1.
            slideTo(anchor, tabs, index, PEEK_HIDDEN_ALPHA, 0f);
        }

        popupView.removeCallbacks(autoDismissTask);
        popupView.postDelayed(autoDismissTask, AUTO_DISMISS_DELAY);
    }

    /**
     * Places both cards for a drag from tab index toward index + targetOffset at the given
     * progress, attaching the bubble if needed. It returns true when the counter commits to a new
     * tab number, or when a shifted card drops back to fully hidden.
     */
    public boolean slideTo(View anchor, List<Tab> tabs, int index, int targetOffset, float progress) {
        popupView.removeCallbacks(autoDismissTask);

        // A drag stops any settle or exit animation. If the exit had begun fading the bubble,
        // alpha and translationY are restored, unless the entry animation is still running.
        if (swipeAnimator != null || autoDismissAnimator != null) {
            cancelSwipeAnimations();
            if (showAnimator == null || !showAnimator.isRunning()) {
                popupView.setAlpha(1f);
                popupView.setTranslationY(0f);
            }
        }

        boolean indexChanged = false;
        if (tabs.size() < 2 || index < 0 || index >= tabs.size()) {
            dismiss();
        } else {
            // Wraps the target index around the list. With 5 tabs, index 4 and offset +1 give raw
            // 5 and target (5 + 5) % 5 = 0; index 0 and offset -1 give raw -1 and target 4. The
            // offset must not be below -size.
            int rawIndex = index + targetOffset;
            int targetIndex = (tabs.size() + rawIndex) % tabs.size();
            // The change stage begins once the drag passes one full card (|progress| > 1).
            boolean isChangeStage = targetOffset != 0 && Math.abs(progress) > 1f;

            // In the change stage the counter already shows the target's number, one-based.
            int primaryNum = isChangeStage ? (targetIndex + 1) : (index + 1);
            String indexText = primaryNum + "/" + tabs.size();
            // The change counts only when the displayed text actually changes, or when the bubble
            // is not yet showing.
            indexChanged |= isChangeStage
                && (!isShowing() || !indexText.contentEquals(counterText.getText()));
            if (!indexText.contentEquals(counterText.getText())) {
                counterText.setText(indexText);
            }

            // If slot 0 already shows this tab, its current translation carries over so the drag
            // continues smoothly.
            boolean reuse = isShowing() && Objects.equals(tabs.get(index).getId(), cardContainer.getChildAt(0).getTag());
            float prevTranslationX = reuse ? cardContainer.getChildAt(0).getTranslationX() : 0f;
            // A different tab with a peek in progress cancels the peek and recenters slot 0.
            if (!reuse && peekAnimator != null) {
                resetPeek();
                cardContainer.getChildAt(0).setTranslationX(PEEK_HIDDEN_ALPHA);
            }

            bindCard(0, tabs.get(index));
            bindCard(1, tabs.get(targetIndex));

            Rect anchorRect = new Rect();
            contentRoot.getWindowVisibleDisplayFrame(anchorRect);
            // Example: root and visible frame both 1080 px at density 3. This gives min(900, 1080
            // - 288) = 792 px.
            int maxWidth = Math.min(
                dpToPx(WINDOW_WIDTH_DP),
                Math.min(contentRoot.getWidth(), anchorRect.width()) - dpToPx(WINDOW_MARGIN_DP)
            );
            // The bubble is measured and laid out by hand so its height is known before attaching,
            // because the top margin depends on that height.
            if (popupView.isLayoutRequested() || popupView.getWidth() != maxWidth) {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(PEEK_HIDDEN_ALPHA, View.MeasureSpec.UNSPECIFIED);
                popupView.measure(widthSpec, heightSpec);
                popupView.layout(popupView.getLeft(), popupView.getTop(), popupView.getLeft() + maxWidth, popupView.getTop() + popupView.getMeasuredHeight());
            }
            int popupHeight = popupView.getMeasuredHeight();

            // Sign of the drag, flipped for RTL devices, so cards move with the finger.
            float offsetDirection = Math.signum(progress)
                    * (DeviceUtils2.isRtl(anchor.getContext()) ? -1 : 1);
            float targetAlpha;
            // The target becomes visible only when there is a target and either the drag is in the
            // change stage or slot 0 is not shifted against the drag. Example: progress 0.575
            // gives (0.575 - 0.15) / 0.85 = 0.5; progress 0.1 clamps to 0; anything above 1 clamps
            // to 1.
            if (targetOffset != 0
                    && (isChangeStage || !(prevTranslationX * offsetDirection < PEEK_HIDDEN_ALPHA))) {
                targetAlpha = Math.min(1f, Math.max(PEEK_HIDDEN_ALPHA, (Math.abs(progress) - OFFSET_DIFF_THRESHOLD) / (1f - OFFSET_DIFF_THRESHOLD)));
            } else {
                targetAlpha = PEEK_HIDDEN_ALPHA;
            }

            // Also reports a change when a shifted slot 0 comes back with the target fully hidden.
            indexChanged |= prevTranslationX != PEEK_HIDDEN_ALPHA && targetAlpha == PEEK_HIDDEN_ALPHA;

            View primaryCard = cardContainer.getChildAt(0);
            View secondaryCard = cardContainer.getChildAt(1);
            // Moving past either end of the list wraps around to the other end.
            boolean wrapsAround = rawIndex < 0 || rawIndex >= tabs.size();
            // Passing the end of the list in the change stage plays a fixed two-step peek instead
            // of following the finger. Slot 0 slides out 40 dp and fades in 90 ms, then slot 1
            // enters from 24 dp on the other side in 150 ms. It starts only on a new change or
            // when no peek is running, so repeated calls do not restart it.
            if (wrapsAround && isChangeStage) {
                if (indexChanged || peekAnimator == null) {
                    resetPeek();
                    // On first display slot 0 starts 24 dp along the drag, fully opaque, before it
                    // animates out.
                    if (!isShowing()) {
                        primaryCard.setTranslationX(offsetDirection * dpToPx(OFFSET_X_DP));
                        primaryCard.setAlpha(1f);
                    }

                    secondaryCard.setVisibility(View.VISIBLE);
                    secondaryCard.setAlpha(PEEK_HIDDEN_ALPHA);
                    secondaryCard.setTranslationX(-offsetDirection * dpToPx(OFFSET_X_DP));

                    AnimatorSet hideAnim = new AnimatorSet();
                    hideAnim.playTogether(
                        ObjectAnimator.ofFloat(primaryCard, "translationX", offsetDirection * dpToPx(40)),
                        ObjectAnimator.ofFloat(primaryCard, "alpha", PEEK_HIDDEN_ALPHA)
                    );
                    hideAnim.setDuration(90);

                    AnimatorSet showAnim = new AnimatorSet();
                    showAnim.playTogether(
                        ObjectAnimator.ofFloat(secondaryCard, "translationX", PEEK_HIDDEN_ALPHA),
                        ObjectAnimator.ofFloat(secondaryCard, "alpha", 1f)
                    );
                    showAnim.setDuration(150);

                    peekAnimator = new AnimatorSet();
                    peekAnimator.playSequentially(hideAnim, showAnim);
                    peekAnimator.setInterpolator(new DecelerateInterpolator());
                    peekAnimator.start();
                }
            } else {
                // Otherwise the cards follow progress directly. Example: target alpha 0.5,
                // container 600 px and 24 dp = 72 px give cardWidth 672. Slot 0 then sits at ±336
                // px with alpha 0.5, and slot 1 at ∓336 px with alpha 0.5. When wrapping before
                // the change stage, slot 0 only nudges up to 24 dp and stays opaque, and slot 1
                // stays invisible.
                resetPeek();
                int cardWidth = cardContainer.getWidth() + dpToPx(OFFSET_X_DP);
                primaryCard.setTranslationX(offsetDirection * targetAlpha * (wrapsAround ? dpToPx(OFFSET_X_DP) : cardWidth));
                primaryCard.setAlpha(wrapsAround ? 1f : 1f - targetAlpha);
                secondaryCard.setAlpha(targetAlpha);
                secondaryCard.setTranslationX(offsetDirection * (targetAlpha - 1f) * cardWidth);
                secondaryCard.setVisibility(!wrapsAround && targetAlpha != PEEK_HIDDEN_ALPHA ? View.VISIBLE : View.INVISIBLE);
            }

            // The bubble sits above the bars' bottom inset plus 32 dp, or 120 dp up when there is
            // no inset. Example: root 2000 px, inset 100 px, 32 dp = 96 px and popup 150 px give a
            // top margin of 2000 - 196 - 150 = 1654. Negative results clamp to 0.
            WindowInsetsInfo insets = ViewAnimator.getRootInsets(contentRoot);
            int bottomInset = insets == null ? PEEK_HIDDEN_ALPHA : insets.getInsets(WindowInsetsInfo.Type.bars()).bottom;
            int bottomOffset = bottomInset > PEEK_HIDDEN_ALPHA
                    ? bottomInset + dpToPx(32)
                    : dpToPx(120);
            int topOffset = Math.max(PEEK_HIDDEN_ALPHA, contentRoot.getHeight() - bottomOffset - popupHeight);
            FrameLayout.LayoutParams popupParams = (FrameLayout.LayoutParams) popupView.getLayoutParams();
            // The first call attaches the bubble centered horizontally and starts the entry
            // animation. Later calls touch the layout params only when the width or margin
            // changed, which avoids needless layout passes.
            if (!isShowing()) {
                popupParams = new FrameLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                popupParams.topMargin = topOffset;
                contentRoot.addView(popupView, popupParams);
                popupView.setAlpha(1f);
                popupView.setTranslationY(0f);
                showAnimator = PopupAnimations.animateIn(popupView);
            } else if (popupParams.width != maxWidth || popupParams.topMargin != topOffset) {
                popupParams.width = maxWidth;
                popupParams.topMargin = topOffset;
                popupView.setLayoutParams(popupParams);
            }
        }
        return indexChanged;
    }

    /**
     * Runs from autoDismissTask. It stops the entry animation and starts the exit animation, with
     * dismiss as its callback.
     */
    public final void scheduleAutoDismiss() {
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        autoDismissAnimator = PopupAnimations.animateOut(popupView, this::dismiss);
    }

    /**
     * Single-line labels that are cut with an ellipsis at the end, in the theme text color and app
     * typeface.
     */
    public final TextView createTextView(Context context) {
        TextView view = new TextView(context);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        TextViewUtils.setTextSizePx(view, ThemeDrawables.getIconSize(context));
        view.setTypeface(TextViewUtils.getAppTypeface());
        int textColor = ColorUtils2.resolveColor(context, ThemeAttrs.themeAttr15);
        view.setTextColor(textColor);
        return view;
    }
}
