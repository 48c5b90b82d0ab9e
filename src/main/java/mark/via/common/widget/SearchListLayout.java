/*
 * Builds a vertical screen with a search field, a list area and a bottom tab bar; the list area
 * stacks a RecyclerView under an empty-state label in one weighted FrameLayout. initViews creates
 * and adds the views in top-to-bottom order, then applyTheme colours them. applyTheme depends on
 * searchDrawable, which is set while the search field is configured. setEmpty swaps the list for
 * the label, and setSearchVisible hides the field.
 */
package mark.via.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.util.BuildConfig;
import app.util.ViewStyles;

import builder.ViewBuilder;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TabBar;

import ui.TextViewUtils;
import ui.ThemeDrawables;

public class SearchListLayout extends LinearLayout {

    public RecyclerView recyclerView;
    public EditText searchInput;
    public TextView emptyView;
    public ViewGroup listContainer;
    public TabBar bottomBar;
    public Drawable searchDrawable;

    /**
     * Mirrors whether the empty label is showing; it starts false to match the label's initial
     * GONE state.
     */
    public boolean empty;

    public SearchListLayout(Context context) {
        this(context, null);
    }

    public SearchListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        this.setOrientation(VERTICAL);
        Context context = getContext();

        // Its layout manager, item animator and overscroll-glow removal are set in the configure
        // block during building.
        recyclerView = new ViewBuilder<>(new ThemedContext(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                .configure(view -> {
                    view.setLayoutManager(new LinearLayoutManager(view.getContext()));
                    view.setItemAnimator(new DefaultItemAnimator());
                    ViewStyles.disableOverScrollGlow(view);
                })
                .build();
        // Height 0 with weight 1 lets the list area take all space between the search field and
        // the bottom bar.
        listContainer = new ViewBuilder<>(new FrameLayout(context), new LayoutParams(LayoutParams.MATCH_PARENT, 0))
                .weight(1f)
                .build();
        listContainer.addView(recyclerView);

        searchInput = new ViewBuilder<>(new EditText(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                .paddingLeft(ViewUtils.dpToPx(context, 14f))
                .paddingTop(ViewUtils.dpToPx(context, 10f))
                .paddingRight(ViewUtils.dpToPx(context, 16f))
                .paddingBottom(ViewUtils.dpToPx(context, 10f))
                .configure(view -> {
                    TextViewUtils.disableLineHeightPadding(view);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(context));
                    view.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 12f));
                    view.setHint(ResourceIds.searchHint);
                    view.setInputType(InputType.TYPE_CLASS_TEXT);
                    view.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    // Kept in a field so applyTheme can re-tint it; the same drawable is handed to
                    // addClearIcon.
                    searchDrawable = SkinDrawables.getDrawable(context, DrawableRes.search, ResourceIds.searchIconLabel);
                    ViewUtils.addClearIcon(view, searchDrawable);
                    ViewStyles.setRtlTextDirection(view);
                    TextViewUtils.applyDefaultTypeface(view);
                })
                .build();

        emptyView = ViewStyles.createStyledTextView(context);
        FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(emptyParams);
        emptyView.setVisibility(GONE);
        // Added after the RecyclerView, so the label is drawn above it in the shared FrameLayout.
        listContainer.addView(emptyView);

        bottomBar = new ViewBuilder<>(new TabBar(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                .gravity(Gravity.BOTTOM)
                .build();

        addView(searchInput);
        addView(listContainer);
        addView(bottomBar);

        // Runs last, since it styles every view created above.
        applyTheme();
    }

    /**
     * Re-applies the input background, hint and icon colours, label colour and list styling from
     * the current theme. It needs searchDrawable and all child views, so it only works after
     * initViews.
     */
    public void applyTheme() {
        Context context = getContext();
        searchInput.setBackgroundResource(ColorUtils.getBackgroundRes(context, ColorRes.inputBackground));
        ViewStyles.applyEditTextStyle(searchInput);
        searchInput.setHintTextColor(ThemeDrawables.getSecondaryColor(context));
        DrawableUtils.tint(searchDrawable, ThemeDrawables.getHintColor(context));

        emptyView.setTextColor(ThemeDrawables.getHintTextColor(context));
        bottomBar.refreshTabs();
        ViewStyles.applyFastScroll(recyclerView);
        ViewStyles.refreshRecyclerViewPool(recyclerView);
    }

    public void setEmpty(boolean isEmpty) {
        // Returns early when unchanged, which relies on empty always matching the visibilities set
        // below.
        if (isEmpty == empty) return;
        empty = isEmpty;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the list laid out under the label.
        recyclerView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    public void setSearchVisible(boolean visible) {
        // Before hiding, a focused field loses focus and the soft keyboard is closed, so the
        // keyboard is not left open for a field that is gone.
        if (!visible && searchInput.hasFocus()) {
            BuildConfig.hideKeyboard(searchInput);
            searchInput.clearFocus();
        }
        searchInput.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
