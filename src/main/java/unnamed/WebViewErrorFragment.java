/*
 * Builds in code a full-screen error page when the web view cannot be used: a title, a bold
 * header, an action button and a close button inside a RelativeLayout. The error code travels in
 * the arguments bundle made by newCodeArgs. onViewCreated reads it and passes it to updateMessage,
 * which picks the texts and the action. Code 1 opens the app page of the
 * com.google.android.webview package; any other code opens the app settings. Close finishes the
 * activity and ends the process.
 */
package unnamed;

import app.resources.ids.DimenRes;
import builder.ViewBuilder;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.util.BuildConfig;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;

public class WebViewErrorFragment extends BaseFragment
{
    private static final String CODE_KEY = "code";
    public TextView tvTitle;
    public TextView tvBtnAction;
    public TextView tvBtnClose;
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // The title is built first because the header and action button are placed relative to its
        // generated id; -2 is WRAP_CONTENT and text sizes use unit 0, which is pixels.
        this.tvTitle = (TextView)new ViewBuilder(new TextView(this.requireContext()), new RelativeLayout.LayoutParams(-2, -2)).id(ViewUtils.generateViewId()).align(144).align(9).marginHorizontal(1, 32).marginTop(1, 12).marginBottom(1, 24).apply(target -> {
            final TextView textView = (TextView)target;
            // Width is clamped between 120 and 300 dp, converted to pixels.
            textView.setMaxWidth(ViewUtils.dpToPx(this.requireContext(), 300.0f));
            textView.setMinWidth(ViewUtils.dpToPx(this.requireContext(), 120.0f));
            textView.setTextSize(0, ThemeDrawables.getTouchTargetSize(this.requireContext()));
            textView.setTextColor(ColorUtils2.resolveColor(this.requireContext(), ThemeAttrs.themeAttr13));
            // Gravity 17 is Gravity.CENTER.
            textView.setGravity(17);
        }).build();
        final TextView tvHeader = (TextView)new ViewBuilder(new TextView(this.requireContext()), new RelativeLayout.LayoutParams(-2, -2)).id(ViewUtils.generateViewId()).alignTo(64, this.tvTitle.getId()).alignTo(9, this.tvTitle.getId()).marginHorizontal(1, 16).apply(target -> {
            final TextView textView = (TextView)target;
            textView.setTextSize(0, ThemeDrawables.getHeaderHeight(this.requireContext()));
            textView.setTextColor(ColorUtils2.resolveColor(this.requireContext(), ThemeAttrs.themeAttr13));
            textView.setText(ResourceIds7.errorHeader);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setGravity(17);
        }).build();
        // The action button gets a rounded shape background filled with the foreground color and
        // stroked with the secondary color; its text and click action come later from
        // updateMessage.
        this.tvBtnAction = (TextView)new ViewBuilder(new TextView(this.requireContext()), new RelativeLayout.LayoutParams(-2, -2)).id(ViewUtils.generateViewId()).alignTo(32, this.tvTitle.getId()).alignTo(9, this.tvTitle.getId()).background(new ShapeBuilder().cornerRadius(ResourceUtils.getDimension(this.requireContext(), DimenRes.buttonCornerRadius)).solidColor(ThemeDrawables.getForegroundColor(this.requireContext())).strokeColor(ThemeDrawables.getSecondaryColor(this.requireContext())).build()).padding(1, 12).apply(target -> {
            final TextView textView = (TextView)target;
            textView.setTextSize(0, ThemeDrawables.getTouchTargetSize(this.requireContext()));
            textView.setTextColor(ColorUtils2.resolveColor(this.requireContext(), ThemeAttrs.themeAttr11));
            textView.setGravity(17);
        }).build();
        // Placed relative to the action button's id, so the action button must be built before it.
        this.tvBtnClose = (TextView)new ViewBuilder(new TextView(this.requireContext()), new RelativeLayout.LayoutParams(-2, -2)).id(ViewUtils.generateViewId()).alignTo(32, this.tvBtnAction.getId()).alignTo(9, this.tvTitle.getId()).backgroundResource(ResourceIds10.closeButtonBackground).marginTop(1, 8).padding(1, 12).apply(target -> {
            final TextView textView = (TextView)target;
            textView.setTextSize(0, ThemeDrawables.getTouchTargetSize(this.requireContext()));
            textView.setTextColor(ColorUtils2.resolveColor(this.requireContext(), ThemeAttrs.themeAttr13));
            textView.setText(ResourceIds7.exitApp);
            textView.setGravity(17);
        }).build();
        // The root matches its parent in both directions.
        final ViewGroup relativeLayout = (RelativeLayout)new ViewBuilder(new RelativeLayout(this.requireContext()), new FrameLayout.LayoutParams(-1, -1)).build();
        relativeLayout.addView(tvHeader);
        relativeLayout.addView(this.tvTitle);
        relativeLayout.addView(this.tvBtnAction);
        relativeLayout.addView(this.tvBtnClose);
        // Runs after all four children are added so the typeface pass reaches every one of them.
        TextViewUtils.applyTypefaceRecursively(relativeLayout);
        return relativeLayout;
    }
    
    public final void exitApp() {
        this.requireActivity().finish();
        // System.exit ends the whole process, not just the activity that finish closed.
        System.exit(0);
    }
    
    public static Bundle newCodeArgs(final int code) {
        final Bundle bundle = new Bundle();
        bundle.putInt(CODE_KEY, code);
        return bundle;
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        int code;
        // Missing arguments give code 0, which takes the generic load-error branch.
        if (this.getArguments() == null) {
            code = 0;
        }
        else {
            code = this.getArguments().getInt(CODE_KEY);
        }
        this.updateMessage(code);
    }
    
    public final void updateMessage(final int code) {
        final TextView tvTitle = this.tvTitle;
        if (code == 1) {
            tvTitle.setText(ResourceIds7.webviewMissingTitle);
            this.tvBtnAction.setText(ResourceIds7.webviewUpdate);
            // Listeners are set here rather than at build time, so calling updateMessage again
            // with another code rebinds the action.
            this.tvBtnAction.setOnClickListener(view -> BuildConfig.openAppPage(this.requireActivity(), "com.google.android.webview"));
        }
        else {
            tvTitle.setText(ResourceIds7.loadErrorTitle);
            this.tvBtnAction.setText(ResourceIds7.loadErrorAction);
            this.tvBtnAction.setOnClickListener(view -> BuildConfig.openAppSettings(this.requireContext()));
        }
        this.tvBtnClose.setOnClickListener(view -> this.exitApp());
    }
}
