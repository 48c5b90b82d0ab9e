/*
 * Hosts a full-screen WebView for a single URL passed in arguments, and the agreement links use it
 * to show their pages. createContentView builds a FrameLayout holding the WebView, a thin progress
 * bar over its top edge and an OK footer, and stores the WebView and a ProgressBarAnimator in
 * fields; onHeaderActionCreated stores the title bar. onViewCreated then wires the clients and
 * settings and loads the URL, so it depends on those fields already being set. Back navigation
 * walks the WebView's history before leaving the fragment, and onDestroyView destroys the WebView
 * and clears the field so later back calls fall through.
 */
package agreement;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.fragment.BaseListFragment;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.ProgressBarAnimator;
import com.valmeno.support.widget.TitleBar;

import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import ui.ThemeDrawables;

import app.bookmarks2.UrlHelper;

import app.util.ToolbarTitle;
import app.util.ViewStyles;

import webview.WebViewUtils;

public class WebFragment extends BaseListFragment {

    public TitleBar titleHost;
    public WebView webView;
    public ProgressBarAnimator progressController;

    /**
     * The keys "url" and "title" must match the ones read in onViewCreated; a null or empty url
     * makes the fragment pop itself right away.
     */
    public static Bundle newArguments(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        return bundle;
    }

    @Override
    public void onDestroyView() {
        // Nulling the field after destroy makes goBack and canHandleBack fall back to the
        // fragment's own back handling once the view is gone.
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
    }

    @Override
    public void goBack() {
        // Steps back through page history first. For example, after following two links, two back
        // presses return to the first page and a third leaves the fragment.
        if (this.webView == null || !this.webView.canGoBack()) {
            super.goBack();
        } else {
            this.webView.goBack();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String url = getArguments() == null ? null : getArguments().getString("url");
        if (url == null || url.isEmpty()) {
            // Popping immediately and returning skips all WebView setup, so a missing URL never
            // reaches loadUrl.
            getParentFragmentManager().popBackStackImmediate();
            return;
        }
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebChromeClient reports progress from 0 to 100, which matches the bar's max of
                // 100 set in createContentView.
                WebFragment.this.progressController.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Once the page's own title arrives, it replaces the argument title bound at the
                // end of onViewCreated.
                WebFragment.this.titleHost.setTitle(title);
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // onPageStarted resets the bar to 0 and this forces it to 100, so the bar
                // completes even if the last progress callback fell short.
                WebFragment.this.progressController.setProgress(100);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                WebFragment.this.progressController.setProgress(0);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UrlHelper urlProcessor = UrlHelper.INSTANCE;
                // Returning true cancels the navigation, so only URLs that UrlHelper accepts as
                // HTTP-scheme or file URLs load in this WebView, and any other scheme is dropped.
                // The base WebViewClient returns false, which lets the WebView load the accepted
                // URL itself.
                if (urlProcessor.isHttpScheme(url) || urlProcessor.isFileUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                String url = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || request != null) {
                    if (request.getUrl() != null) {
                        url = request.getUrl().toString();
                    }
                }
                // With no URL in the request, the default client decides, and it lets the load
                // continue.
                if (null != url) {
                    UrlHelper urlProcessor = UrlHelper.INSTANCE;
                    if (urlProcessor.isHttpScheme(url) || urlProcessor.isFileUrl(url)) {
                        return super.shouldOverrideUrlLoading(webView, request);
                    } else {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(webView, request);
            }
        });
        WebViewUtils.configureWebView(this.webView);
        WebSettings setting = this.webView.getSettings();
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setLoadWithOverviewMode(false);
        setting.setJavaScriptEnabled(true);
        // Pages may run JavaScript but cannot open new windows on their own.
        setting.setJavaScriptCanOpenWindowsAutomatically(false);
        ViewStyles.disableOverScroll(this.webView);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.loadUrl(url);
        String title = (getArguments() == null ? getString(ResourceIds.default_page_title) : getArguments().getString("title"));
        ToolbarTitle.bindTitle(titleHost, title);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // The bottom margin equals the footer height, so the footer pinned to the bottom of the
        // same FrameLayout does not cover the end of the page.
        this.webView = new ViewBuilder<>(new WebView(requireContext()),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .setBottomMargin(ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.footer_height))
                .build();

        // 增加进度条
        ProgressBar progressBar = new ViewBuilder<>(new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(requireContext(), 2.0F)))
                .setVisibility(View.VISIBLE)
                .apply(progressBar1 -> {
                    progressBar1.setProgress(0);
                    progressBar1.setMax(100);
                    progressBar1.setIndeterminate(false);
                    Drawable progressDrawable = ThemeDrawables.createSeekBarDrawable(progressBar1.getContext());
                    progressBar1.setProgressDrawable(progressDrawable);
                }).build();

        TextView footer = new ViewBuilder<>(new TextView(requireContext()),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.footer_height), Gravity.BOTTOM))
                .setBackgroundResource(DrawableRes.footer_background)
                .apply(textView -> {
                    textView.setText(android.R.string.ok);
                    textView.setTextColor(ThemeDrawables.getSurfaceColor(requireContext()));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(requireContext()));
                    // navigateBack calls the base goBack directly, so OK leaves the fragment even
                    // when the WebView has history.
                    textView.setOnClickListener(v -> {
                        navigateBack();
                    });
                }).build();

        FrameLayout contentView = new ViewBuilder<>(new FrameLayout(requireContext()),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .build();
        // Children added later draw on top, so the progress bar overlays the WebView's top edge
        // and the footer sits over the reserved bottom margin.
        contentView.addView(this.webView);
        contentView.addView(progressBar);
        contentView.addView(footer);
        this.progressController = new ProgressBarAnimator(progressBar);
        return contentView;
    }

    private void navigateBack() {
        super.goBack();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleHost) {
        super.onHeaderActionCreated(titleHost);
        this.titleHost = titleHost;
    }

    @Override
    public boolean canHandleBack() {
        // True exactly when goBack would defer to the base class: the WebView is gone or has no
        // page to return to.
        return this.webView == null || !this.webView.canGoBack();
    }

}
