/*
 * Shows a full-screen notice built in code: a fixed bold heading, a hint, an action button and a
 * close button inside a RelativeLayout. onCreateView creates the views and keeps three of them in
 * fields. onViewCreated then reads the "code" argument and hands it to updateContent, which sets
 * the hint and action texts and the click handlers. Code 1 makes the action call
 * AppLauncher.openMarketPage for com.google.android.webview, any other code calls
 * AppLauncher.openWebViewHelp, and the close button finishes the activity and ends the process.
 */
package app.calvirix;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableBuilder;
import com.valmeno.support.utils.ViewUtils;

import app.fragment.AccessibleHideFragment;

import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.util.AppLauncher;

import builder.ViewBuilder;

import ui.TextViewUtils;
import ui.ThemeDrawables;

public class CalviRixFragment extends AccessibleHideFragment {

    /**
     * These three are set in onCreateView and filled in by updateContent, so updateContent works
     * only after the view has been created; before that they are still null.
     */
    public TextView titleView;
    public TextView actionView;
    public TextView closeView;

    /**
     * Builds the arguments that onViewCreated reads back. Only code 1 selects the update texts; every other
     * value selects the error texts.
     */
    public static Bundle createArguments(int code) {
        Bundle args = new Bundle();
        args.putInt("code", code);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // titleView is built first because its generated id is the anchor that the header, action
        // and close views are positioned against below.
        titleView = new ViewBuilder<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(ViewUtils.generateId())
                .addRule(144)
                .addRule(9)
                .setMarginBottom(TypedValue.COMPLEX_UNIT_DIP, 32)
                .setMarginTop(TypedValue.COMPLEX_UNIT_DIP, 12)
                .setMarginHorizontal(TypedValue.COMPLEX_UNIT_DIP, 24)
                .apply(view -> {
                    // The width stays between 120 and 300 dp, converted to pixels for the current
                    // density, so a long hint wraps instead of growing past that width.
                    view.setMaxWidth(ViewUtils.dpToPx(requireContext(), 300.0F));
                    view.setMinWidth(ViewUtils.dpToPx(requireContext(), 120.0F));
                    // The size is passed as COMPLEX_UNIT_PX, so the value from ThemeDrawables is
                    // used as pixels with no further scaling.
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getLargeSize(requireContext()));
                    view.setTextColor(ColorUtils.getColor(requireContext(), ColorRes.primaryText));
                    view.setGravity(Gravity.CENTER);
                }).build();

        // The heading text is fixed here; only the title and action texts change with the code.
        TextView headerView = new ViewBuilder<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(ViewUtils.generateId())
                .addAnchoredRule(64, titleView.getId())
                .addAnchoredRule(9, titleView.getId())
                .setMarginBottom(TypedValue.COMPLEX_UNIT_DIP, 16)
                .apply(view -> {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getXLargeSize(requireContext()));
                    view.setTextColor(ColorUtils.getColor(requireContext(), ColorRes.primaryText));
                    view.setText(ResourceIds.webViewErrorTitle);
                    view.setTypeface(Typeface.DEFAULT_BOLD);
                    view.setGravity(Gravity.CENTER);
                }).build();

        // The rounded shape uses the theme surface fill and border stroke, with its radius from
        // the buttonRadius dimension. Text and click handler are left unset here and come from
        // updateContent.
        actionView = new ViewBuilder<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(ViewUtils.generateId())
                .addAnchoredRule(32, titleView.getId())
                .addAnchoredRule(9, titleView.getId())
                .setBackground(new DrawableBuilder()
                        .setRadius(ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.buttonRadius))
                        .setFillColor(ThemeDrawables.getSurfaceColor(requireContext()))
                        .setStrokeColor(ThemeDrawables.getBorderColor(requireContext()))
                        .build())
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 12)
                .apply(view -> {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getLargeSize(requireContext()));
                    view.setTextColor(ColorUtils.getColor(requireContext(), ColorRes.accentText));
                    view.setGravity(Gravity.CENTER);
                }).build();

        // Anchored below actionView rather than the title, with a fixed exit text; its click
        // handler is also set in updateContent.
        closeView = new ViewBuilder<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(ViewUtils.generateId())
                .addAnchoredRule(32, actionView.getId())
                .addAnchoredRule(9, titleView.getId())
                .setBackgroundResource(DrawableRes.buttonBackground)
                .setMarginTop(TypedValue.COMPLEX_UNIT_DIP, 8)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 12)
                .apply(view -> {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getLargeSize(requireContext()));
                    view.setTextColor(ColorUtils.getColor(requireContext(), ColorRes.primaryText));
                    view.setText(ResourceIds.exit);
                    view.setGravity(Gravity.CENTER);
                }).build();

        RelativeLayout contentLayout = new ViewBuilder<>(new RelativeLayout(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .build();

        // Positions come from the anchor rules, so the add order only decides the drawing order of
        // views that overlap.
        contentLayout.addView(headerView);
        contentLayout.addView(titleView);
        contentLayout.addView(actionView);
        contentLayout.addView(closeView);

        // This runs after all four views are children, so the font reaches each of them.
        TextViewUtils.applyFontToViews(contentLayout);
        return contentLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the code falls back to 0, which takes the error branch of
        // updateContent.
        updateContent(getArguments() == null ? 0 : getArguments().getInt("code"));
    }

    /**
     * Both texts and both click handlers are set on every call, so a second call with another code
     * replaces the earlier listeners rather than adding to them.
     */
    public final void updateContent(int code) {
        if (code == 1) {
            titleView.setText(ResourceIds.webViewUpdateHint);
            actionView.setText(ResourceIds.webViewUpdateAction);
            actionView.setOnClickListener(v -> AppLauncher.openMarketPage(getActivity(), "com.google.android.webview"));
        } else {
            titleView.setText(ResourceIds.webViewErrorHint);
            actionView.setText(ResourceIds.webViewErrorAction);
            actionView.setOnClickListener(v -> AppLauncher.openWebViewHelp(requireContext()));
        }
        closeView.setOnClickListener(v -> exitApp());
    }

    /**
     * finish() runs first, and System.exit(0) then ends the whole process.
     */
    public final void exitApp() {
        getActivity().finish();
        System.exit(0);
    }
}
