/*
 * Horizontal toolbar: an optional detail slot at the start, then four image buttons and a counter
 * that overlays a number on an icon. The buttons and the counter share one debounced click
 * listener and one long-click listener, which forward to listeners set later, and the buttons are
 * told apart by static ids. While a detail view is present, adjustWeights sizes its slot from the
 * bar's width in dp and hides the first two buttons on narrower bars; resetDetail empties the slot
 * and restores them. setTabSize writes the count, and animateBounce makes the counter hop.
 */
package mark.via.common.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import resources.PluralRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.ui6.ViewDebouncedClickListener;
import app.util.ViewStyles;

import builder.ViewBuilder;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DimenUtils;
import com.valmeno.support.utils.ViewUtils;

import ui.ThemeDrawables;

public class TabCounterBar extends LinearLayout {
    /**
     * These ids are generated once when the class loads and are shared by every instance;
     * findViewById resolves them within this bar.
     */
    public static final int detailFrameId = ViewUtils.generateId();
    public static final int firstButtonId = ViewUtils.generateId();
    public static final int secondButtonId = ViewUtils.generateId();
    public static final int thirdButtonId = ViewUtils.generateId();
    public static final int countTextId = ViewUtils.generateId();

    public static final int lastButtonId = ViewUtils.generateId();
    public TextView countView;
    public ImageView iconView;
    public FrameLayout countFrame;
    /**
     * Start slot for a detail view. Weight 0 keeps it collapsed until adjustWeights gives it a
     * share.
     */
    public FrameLayout detailFrame;

    /**
     * The shared child listeners read these fields on each event, so they can be replaced at any
     * time.
     */
    public OnClickListener itemClickListener = null;
    public OnLongClickListener itemLongClickListener = null;

    public TabCounterBar(Context context) {
        this(context, null);
    }

    public TabCounterBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabCounterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * A null view is ignored and does not clear the slot; only resetDetail empties it.
     */
    public void setDetailView(View detail) {
        if (detail != null) {
            if (detailFrame.getChildCount() == 0) {
                detailFrame.addView(detail);
            } else {
                // Already showing this view.
                if (detailFrame.getChildAt(0) == detail) return;
                detailFrame.removeAllViews();
                detailFrame.addView(detail);
            }
            // Before the first measure the width is 0, so the weights wait for onSizeChanged.
            int w = getMeasuredWidth();
            if (w > 0) adjustWeights(w);
        }
    }

    /**
     * Every button gets weight 1, so each takes one share of the width next to the detail slot's
     * weight; entryId is passed to SkinDrawables together with drawableId.
     */
    public final ImageView createButton(int id, int drawableId, int descRes, int entryId,
                                   OnClickListener clickListener,
                                   OnLongClickListener longClickListener) {
        return new ViewBuilder<>(new ImageView(getContext()),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT))
                .setId(id)
                .setWeight(1.0f)
                .setContentDescriptionRes(descRes)
                .setPaddingPx(DimenUtils.getPixelSize(getContext(), DimenRes.buttonPadding))
                .setBackgroundRes(DrawableRes.selectableBackground)
                .apply(imageView -> {
                    imageView.setImageDrawable(
                            SkinDrawables.getDrawable(getContext(), drawableId, entryId));
                    imageView.setOnClickListener(clickListener);
                    imageView.setOnLongClickListener(longClickListener);
                    ViewStyles.applyIconTint(imageView);
                }).build();
    }

    /**
     * Builds the counter: an icon and a text view stacked in one weight-1 frame. The text view,
     * not the frame, gets the listeners and the ripple, and the icon is hidden from accessibility.
     */
    public final View createCountFrame(OnClickListener clickListener,
                                  OnLongClickListener longClickListener) {
        countFrame = new ViewBuilder<>(new FrameLayout(getContext()),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT))
                .setWeight(1.0f).build();
        iconView = new ViewBuilder<>(new ImageView(getContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .setPaddingPx(DimenUtils.getPixelSize(getContext(), DimenRes.buttonPadding))
                .apply(view -> {
                    view.setImageDrawable(
                            SkinDrawables.getDrawable(getContext(), DrawableRes.tabCount, ResourceIds.tabCountIconKey));
                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    ViewStyles.applyIconTint(view);
                }).build();
        // countTextId is the id that the shared listeners see when the counter is tapped.
        countView = new ViewBuilder<>(new TextView(getContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .setId(countTextId)
                .setBackgroundRes(DrawableRes.selectableBackground)
                .padding(TypedValue.COMPLEX_UNIT_DIP, 1)
                .apply(view -> {
                    view.setOnClickListener(clickListener);
                    view.setOnLongClickListener(longClickListener);
                    view.setGravity(Gravity.CENTER);
                    view.setTextColor(ColorUtils.getColor(getContext(), ColorRes.accentColor));
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
                    view.setTypeface(Typeface.DEFAULT_BOLD);
                    // Shows 1 until setTabSize is called.
                    view.setText("1");
                })
                .build();
        countFrame.addView(iconView);
        countFrame.addView(countView);
        return countFrame;
    }

    public final void initViews() {
        setOrientation(HORIZONTAL);
        detailFrame = new ViewBuilder<>(new FrameLayout(getContext()),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT))
                .setId(detailFrameId).setWeight(0.0f).setMarginEnd(TypedValue.COMPLEX_UNIT_DIP, 12).setMinWidth(TypedValue.COMPLEX_UNIT_DIP, 0)
                .build();
        addView(detailFrame);

        // Each button and the counter share this one instance, which forwards to itemClickListener
        // when one is set.
        OnClickListener clickListener = new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (itemClickListener != null) itemClickListener.onClick(v);
            }
        };
        OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false, leaving the event unconsumed, when no long-click listener is set.
                return itemLongClickListener != null && itemLongClickListener.onLongClick(v);
            }
        };
        addView(createButton(firstButtonId, DrawableRes.firstButton, ResourceIds.firstButtonDescription,
                ResourceIds.firstButtonIconKey, clickListener, longClickListener));
        addView(createButton(secondButtonId, DrawableRes.secondButton, ResourceIds.secondButtonDescription,
                ResourceIds.secondButtonIconKey, clickListener, longClickListener));
        addView(createButton(thirdButtonId, DrawableRes.thirdButton, ResourceIds.thirdButtonDescription,
                ResourceIds.thirdButtonIconKey, clickListener, longClickListener));
        addView(createCountFrame(clickListener, longClickListener));
        addView(createButton(lastButtonId, DrawableRes.lastButton, ResourceIds.lastButtonDescription,
                ResourceIds.lastButtonIconKey, clickListener, longClickListener));

        postInvalidate();
    }

    /**
     * Moves the counter up by 30% of its height and back down in 280ms; for example, at 40px tall
     * it rises 12px. Before layout the height is 0, so nothing visibly moves.
     */
    public void animateBounce() {
        Animator animator = ObjectAnimator
                .ofFloat(countFrame, "translationY", 0, -0.3f * countFrame.getHeight(), 0)
                .setDuration(280);
        animator.setInterpolator(ThemeDrawables.createInterpolator());
        animator.start();
    }

    /**
     * Does nothing while no detail is set. Otherwise it shows the first two buttons again and
     * collapses the slot to weight 0 before removing the view.
     */
    public void resetDetail() {
        if (detailFrame.getChildCount() == 0) return;
        findViewById(firstButtonId).setVisibility(View.VISIBLE);
        findViewById(secondButtonId).setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) detailFrame.getLayoutParams()).weight = 0.0f;
        detailFrame.removeAllViews();
    }


    public final void adjustWeights(int width) {
        // 没有详情视图时不调整权重
        if (detailFrame.getChildCount() == 0) return;
        int widthDp = ViewUtils.pxToDp(getContext(), width);

        // At 400dp the factor is 57 and slotCount is 7, so the first two buttons hide and the slot
        // gets weight 7-3=4 against three weight-1 children. At 1000dp the factor is 72 and there
        // are 13 slots, so the buttons stay and the weight is 13-3-2=8. Widths under 7dp make the
        // factor 0, which falls back to 6 slots.
        int factorDp = widthDp < 420 ? widthDp / 7 : (widthDp > 900 ? 72 : 60);
        int slotCount = factorDp <= 0 ? 6 : widthDp / factorDp;
        // More than 8 slots keeps the first two buttons; for example, 600dp uses a 60dp factor and
        // gets 10 slots.
        boolean enableMoreButtons = slotCount > 8;
        slotCount -= 3; // 始终显示的三个按钮
        slotCount -= enableMoreButtons ? 2 : 0;

        int widthVisibility = enableMoreButtons ? View.VISIBLE : View.GONE;
        findViewById(firstButtonId).setVisibility(widthVisibility);
        widthVisibility = enableMoreButtons ? View.VISIBLE : View.GONE;
        findViewById(secondButtonId).setVisibility(widthVisibility);
        // 宽度足够时显示前两个按钮，详情视图占用剩余的位置
        float factor = slotCount;
        ((LinearLayout.LayoutParams) detailFrame.getLayoutParams()).weight = factor;
        // Posted because adjustWeights can run from onSizeChanged during layout; the new weight
        // takes effect on the next layout pass.
        post(this::requestLayout);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change recomputes the weights; adjustWeights returns at once when the slot is
        // empty.
        adjustWeights(w);
    }

    public void setAccentColor(int accentColor) {
        // Tints the four buttons and the counter icon, replacing the tint applied when they were
        // created.
        ViewUtils.tintImages(accentColor,
                (ImageView) findViewById(firstButtonId),
                (ImageView) findViewById(secondButtonId),
                (ImageView) findViewById(thirdButtonId),
                (ImageView) findViewById(lastButtonId),
                iconView
        );
        countView.setTextColor(accentColor);
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnLongClickListener longClickListener) {
        this.itemLongClickListener = longClickListener;
    }

    public void setTabSize(int tabSize) {
        // Counts above 99 show ":)", but the content description still uses the real count; for
        // example, 150 is described with the plural form for 150.
        countView.setText(tabSize <= 99 ? String.valueOf(tabSize) : ":)");
        countView.setContentDescription(
                getResources().getQuantityString(PluralRes.tabCount, tabSize, tabSize));
    }
}
