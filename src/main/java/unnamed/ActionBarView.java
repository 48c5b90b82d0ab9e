/*
 * Horizontal bar with an optional content slot on the left, followed by five equal-weight action
 * cells, the fourth of which is a tab counter badge. init builds the children once, and
 * setContentView and clearContent swap the slot. On every resize, updateLayoutWeights decides how
 * much width the slot gets and whether the first two actions still fit. All cells share one click
 * forwarder and one long-click forwarder that read the listener fields at event time, so listeners
 * can be set after construction.
 */
package unnamed;

import app.resources.ids.DimenRes;
import app.resources.ids.PluralsRes;
import builder.ViewBuilder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class ActionBarView extends LinearLayout {
    /**
     * Ids are generated once per class load and shared by every instance; they let findViewById
     * and click receivers tell the cells apart.
     */
    public static final int idContainer = ViewUtils.generateViewId();
    public static final int idFirstAction = ViewUtils.generateViewId();
    public static final int idSecondAction = ViewUtils.generateViewId();
    public static final int idThirdAction = ViewUtils.generateViewId();
    public static final int idBadge = ViewUtils.generateViewId();
    public static final int idFifthAction = ViewUtils.generateViewId();

    /**
     * Starts at weight 0, so it takes no width until content is set and weights are recomputed.
     */
    public FrameLayout contentContainer;

    public FrameLayout badgeContainer;
    public TextView tabSizeLabel;
    public ImageView iconView;

    /**
     * Null until set. The forwarders in init check for null, so clicks before then are ignored and
     * long clicks report not handled.
     */
    public View.OnClickListener itemClickListener;
    public View.OnLongClickListener itemLongClickListener;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        itemClickListener = null;
        itemLongClickListener = null;

        init();
    }

    /**
     * These static accessors read the field at call time, which is what lets the anonymous
     * forwarders see later listener changes.
     */
    public static View.OnClickListener getItemClickListener(ActionBarView view) {
        return view.itemClickListener;
    }

    public static View.OnLongClickListener getItemLongClickListener(ActionBarView view) {
        return view.itemLongClickListener;
    }

    public void setContentView(View view) {
        // Null is ignored and re-setting the current view is a no-op; any other view replaces the
        // current one, so the slot holds at most one child.
        if (view == null) {
            return;
        }

        if (contentContainer.getChildCount() == 0) {
            contentContainer.addView(view);
        } else if (contentContainer.getChildAt(0) == view) {
            return;
        } else {
            contentContainer.removeAllViews();
            contentContainer.addView(view);
        }

        // Before the first measure the width is 0, and onSizeChanged applies the weights later.
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth > 0) {
            updateLayoutWeights(measuredWidth);
        }
    }

    public final ImageView createActionButton(int id, int iconRes, int titleRes,
                                         final int colorAttr,
                                         View.OnClickListener clickListener,
                                         View.OnLongClickListener longClickListener) {
        // Zero width with weight 1 gives every action cell an equal share of the space left after
        // the slot's weight.
        LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);

        ViewBuilder<ImageView> builder = new ViewBuilder<>(new ImageView(getContext()), params)
                .setId(id)
                .setLayoutWeight(1.0f)
                .setContentDescriptionRes(titleRes)
                .setPaddingAll(ResourceUtils.getDimensionPixelSize(getContext(), DimenRes.actionPadding))
                .setBackgroundResource(ResourceIds10.actionBackground)
                .applyTo((target) -> {
                    target.setImageDrawable(SkinDrawables.getDrawable(getContext(), iconRes, colorAttr));
                    target.setOnClickListener(clickListener);
                    target.setOnLongClickListener(longClickListener);
                    ViewStyles.setDefaultTint(target);
                });

        return builder.getView();
    }

    public final View createBadgeLayout(View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);

        badgeContainer = (FrameLayout) new ViewBuilder<>(new FrameLayout(getContext()), params)
                .setLayoutWeight(1.0f)
                .getView();

        // The icon and the count label are stacked in one FrameLayout. The label is added last, so
        // it sits on top and carries the clicks, id and background. The icon is hidden from
        // accessibility so the cell is announced only once.
        iconView = new ViewBuilder<>(new ImageView(getContext()),
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                .setPaddingAll(ResourceUtils.getDimensionPixelSize(getContext(), DimenRes.actionPadding))
                .applyTo((target) -> {
                    target.setImageDrawable(SkinDrawables.getDrawable(getContext(),
                            ResourceIds10.tabsIcon, ResourceIds7.tabsColor));
                    target.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    ViewStyles.setDefaultTint(target);
                })
                .getView();

        tabSizeLabel = (TextView) new ViewBuilder<>(new TextView(getContext()),
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                .setId(idBadge)
                .setBackgroundResource(ResourceIds10.actionBackground)
                .setPaddingBottomDp(1,1)
                .applyTo((target) -> {
                    target.setOnClickListener(clickListener);
                    target.setOnLongClickListener(longClickListener);
                    target.setGravity(Gravity.CENTER);
                    target.setTextColor(ColorUtils2.getColor(getContext(), ThemeAttrs.tabCountColor));
                    target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    target.setTypeface(Typeface.DEFAULT_BOLD);
                    // Shows 1 until setTabSize supplies the real count.
                    target.setText("1");
                })
                .getView();

        badgeContainer.addView(iconView);
        badgeContainer.addView(tabSizeLabel);

        return badgeContainer;
    }

    public final void init() {
        setOrientation(HORIZONTAL);

        LinearLayout.LayoutParams contentColumnParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        contentContainer = (FrameLayout) new ViewBuilder<>(new FrameLayout(getContext()), contentColumnParams)
                .setId(idContainer)
                .setLayoutWeight(0.0f)
                .setPaddingStartDp(1, 12)
                .setPaddingEndDp(1, 0)
                .getView();
        addView(contentContainer);

        // One forwarder pair serves all five cells; the receiver tells them apart by view id.
        BaseClickListener clickListener = new BaseClickListener() {
            @Override
            public void onClicked(View v) {
                if (getItemClickListener(ActionBarView.this) != null) {
                    getItemClickListener(ActionBarView.this).onClick(v);
                }
            }
        };
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return getItemLongClickListener(ActionBarView.this) != null &&
                        getItemLongClickListener(ActionBarView.this).onLongClick(v);
            }
        };

        // Child order fixes the bar layout: slot, first, second, third, badge, fifth.
        addView(createActionButton(idFirstAction, ResourceIds10.firstActionIcon,
                ResourceIds7.firstActionTitle, ResourceIds7.firstActionColor, clickListener, longClickListener));
        addView(createActionButton(idSecondAction, ResourceIds10.secondActionIcon,
                ResourceIds7.secondActionTitle, ResourceIds7.secondActionColor, clickListener, longClickListener));
        addView(createActionButton(idThirdAction, ResourceIds10.thirdActionIcon,
                ResourceIds7.thirdActionTitle, ResourceIds7.thirdActionColor, clickListener, longClickListener));
        addView(createBadgeLayout(clickListener, longClickListener));
        addView(createActionButton(idFifthAction, ResourceIds10.fifthActionIcon,
                ResourceIds7.fifthActionTitle, ResourceIds7.fifthActionColor, clickListener, longClickListener));

        postInvalidate();
    }

    public void animateIn() {
        Animator animator = ObjectAnimator.ofFloat(badgeContainer, "translationY",
                0.f, -0.3f * badgeContainer.getHeight(), 0.f).setDuration(280);
        animator.setInterpolator(ThemeDrawables.createEaseInterpolator());
        animator.start();
    }

    public void clearContent() {
        // With an empty slot there is nothing to undo. Otherwise the two actions a narrow layout
        // may have hidden are shown again and the slot collapses to weight 0.
        if (contentContainer.getChildCount() == 0) {
            return;
        }

        findViewById(idFirstAction).setVisibility(View.VISIBLE);
        findViewById(idSecondAction).setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        params.weight = 0.0f;

        contentContainer.removeAllViews();
    }

    public final void updateLayoutWeights(int measuredWidth) {
        if (contentContainer.getChildCount() == 0) {
            return;
        }

        // At 360 dp, itemSize is 51 and numItems is 7, which is not wide: the first two actions
        // are hidden and the slot gets weight 4 against three cells of 1. At 600 dp, itemSize 60
        // gives 10 items, which is wide: all five cells show and the slot gets 10-3-2 = 5.
        int dpWidth = ViewUtils.pxToDp(getContext(), measuredWidth);

        int itemSize;
        if (dpWidth < 420) {
            itemSize = dpWidth / 7;
        } else if (dpWidth > 900) {
            itemSize = 72;
        } else {
            itemSize = 60;
        }
        // itemSize is 0 only below 7 dp, where the division would fail. Falling back to 6 items
        // gives the slot weight 3.
        int numItems = itemSize <= 0 ? 6 : (dpWidth / itemSize);
        boolean isWide = numItems > 8;

        int contentWeight = numItems - 3 - (isWide ? 2 : 0);

        findViewById(idFirstAction).setVisibility(
                isWide ? View.VISIBLE : View.GONE);
        findViewById(idSecondAction).setVisibility(
                isWide ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        params.weight = contentWeight;

        // The request is posted rather than made directly because this method also runs inside
        // onSizeChanged during a layout pass.
        post(this::requestLayout);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on every size change and returns at once when the slot is empty.
        updateLayoutWeights(w);
    }

    /**
     * Applies the accent to the four plain action icons and the tab icon, and uses it as the badge
     * text color.
     */
    public void setAccentColor(int color) {
        ViewUtils.tintImages(color,
                (ImageView) findViewById(idFirstAction),
                (ImageView) findViewById(idSecondAction),
                (ImageView) findViewById(idThirdAction),
                (ImageView) findViewById(idFifthAction),
                iconView);

        tabSizeLabel.setTextColor(color);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setTabSize(int count) {
        // Counts over 99 show a smiley to fit the badge, while the content description still
        // speaks the exact count through the plural resource.
        tabSizeLabel.setText(count <= 99 ? String.valueOf(count) : ":)");
        tabSizeLabel.setContentDescription(getResources().getQuantityString(PluralsRes.tabCount, count, count));
    }
}
