/*
 * Shows a single web page in a dialog, with the WebView above a bottom OK bar that dismisses it.
 * newInstance stores the URL and title in the arguments, and onCreateView builds the views in
 * code. onViewCreated reads the URL, sets up back handling and loads the page, and onResume sizes
 * the dialog window. Inside the page, links whose scheme is neither http nor file are blocked. The
 * WebView is paused and resumed with the fragment and destroyed with its view, after which the
 * field is null.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.bookmarks2.UrlHelper;
import app.resources.ids.DrawableRes;
import app.ui2.BaseDialogFragment;
import app.util.ViewStyles;
import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;

import ui.ThemeDrawables;

import webview.WebViewUtils;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class WebPageFragment extends BaseDialogFragment {
    /**
     * Back first walks the page's history. Once no history is left, the callback disables itself
     * and dismisses the dialog, so later back presses go to the activity.
     */
    public final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                setEnabled(false);
                dismiss();
            }
        }
    };
    public WebView webView;

    public static WebPageFragment newInstance(String url, String title) {
        Bundle args = createArgs(url, title);
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle createArgs(String url, String title) {
        Bundle args = new Bundle();
        // The title is stored, but only the url key is read in this class.
        args.putString("title", title);
        args.putString("url", url);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The margins include 48 dip, the same as the height of the bottom-gravity OK bar added
        // after this view.
        webView = new ViewBuilder<>(new WebView(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .setMargins(TypedValue.COMPLEX_UNIT_DIP, 0, 14, 0, 48)
                .build();

        TextView dismissView = new ViewBuilder<>(new TextView(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, ViewUtils.dpToPx(requireContext(), 48), Gravity.BOTTOM))
                .setBackground(ActivityUtils.getDrawable(requireContext(), DrawableRes.button_background))
                .apply(v -> {
                    v.setText(android.R.string.ok);
                    v.setTextColor(ThemeDrawables.getPrimaryTextColor(requireContext()));
                    v.setGravity(Gravity.CENTER);
                    v.setTypeface(Typeface.DEFAULT_BOLD);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleTextSize(requireContext()));
                    v.setOnClickListener(v2 -> dismiss());
                }).build();

        FrameLayout root = new ViewBuilder<>(
                new FrameLayout(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        ).build();

        root.addView(webView);
        // The bar is added after the WebView, so it is drawn on top of it.
        root.addView(dismissView);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Destroys the WebView and clears the field; after this the back callback sees null and
        // dismisses instead of going back.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        WebViewUtils.pauseWebView(webView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewUtils.resumeWebView(webView);

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Touches outside the dialog do not close it, while back and the OK bar still do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.CENTER;
                // The width is the smaller of 95% of the shorter screen side and 400 dip. For
                // example, a 1080 px side at density 3 gives min(1026, 1200) = 1026 px.
                params.width = Math.min((int) (ViewUtils.getMinScreenSize(requireContext()) * 0.95), ViewUtils.dpToPx(requireContext(), 400));
                // -1 is MATCH_PARENT, so the dialog takes the full height.
                params.height = -1;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String url = getArguments() == null ? null : getArguments().getString("url");
        // Without a URL the dialog closes at once, and none of the setup below runs.
        if (url == null || url.isEmpty()) {
            dismiss();
            return;
        }

        // The callback is tied to the view lifecycle, so it is removed when the view is destroyed.
        getActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), backPressedCallback);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation, so only http and file URLs load in the
                // page.
                if (!UrlHelper.INSTANCE.isHttpScheme(url) && !UrlHelper.INSTANCE.isFileUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Applies the same scheme check for the request-based callback. When no URL can be
                // read, the default handling decides.
                String url = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && request == null || request.getUrl() == null) {
                    url = null;
                } else {
                    url = request.getUrl().toString();
                }

                if (url != null && !UrlHelper.INSTANCE.isHttpScheme(url) && !UrlHelper.INSTANCE.isFileUrl(url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // The shared configuration runs first, and the settings below then override cache mode,
        // overview mode and JavaScript.
        WebViewUtils.configureWebView(webView);

        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(false);
        settings.setJavaScriptEnabled(true);
        // Scripts can run but cannot open windows on their own.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        ViewStyles.disableOverScroll(webView);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl(url);
    }
}
