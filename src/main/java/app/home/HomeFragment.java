/*
 * Builds a live preview of the customizable homepage and a panel of settings sections that edit
 * it. A scaled, touch-blocking WebView loads the page from HomepageBuilder, and a radio group
 * swaps a child settings fragment into a sliding panel below it. HomeViewModel carries the edit
 * signals. Settings changes reload the page and the scrim, a reset reloads the background, a
 * reload request clears the WebView cache, and a theme change closes the panel. onCreate must
 * supply viewModel and settings before onViewCreated runs, and createWebView must run before any
 * observer or posted task touches webView.
 */
package app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProvider;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableBuilder;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import app.fragment.BaseListFragment;

import mark.via.common.widget.ScaledBitmapDrawable;
import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

import app.ui6.ViewDebouncedClickListener;

import app.homepage.HomepageBuilder;

import io.reactivex.rxjava3.core.Single;

import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;

import resources.R;

import unnamed.BitmapUtils;
import app.util.LayoutUtils;
import app.util.ThreadUtils;
import app.util.ToolbarTitle;

import androidx.core.view.ViewCompat;

import app.scheduler.AppSchedulers;
import app.rx.android.MainThreadSchedulers;
import app.di.AppAccessor;

import app.settings.BackgroundFragment;
import app.settings.FavoriteFragment;
import app.settings.GeneralSettingsFragment;
import app.settings.LogoSettingsFragment;
import app.settings.SearchBarSettingsFragment;

import webview.WebViewUtils;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import background.BackgroundFiles;

import logging.Logger;

import app.lifecycle.LifecycleProvider;

public class HomeFragment extends BaseListFragment {
    /**
     * Opaque dark gray shared by the window, the root layout and the title bar.
     */
    public final int BACKGROUND_COLOR = 0xFF222222;

    /**
     * Loaded from LayoutUtils in onViewCreated and written back in onDestroyView; this fragment
     * only passes the array through.
     */
    public int[] sections;

    public WebViewSettings settings;
    public HomeViewModel viewModel;

    public FrameLayout container;
    public FrameLayout sectionPanel;
    public RadioGroup sectionGroup;
    /**
     * Replaced by createWebView and set to null in onDestroy.
     */
    public WebView webView;

    /**
     * -1 means no section is open. It is saved under "custom_section" and read back in onCreate.
     */
    public int selectedSection = -1;
    /**
     * Decoded image or solid color; when null, updateBackground falls back to the
     * homepage_background color with no scrim.
     */
    public Drawable background = null;
    /**
     * Alpha of the scrim layer last applied. updateBackground always computes a value of at least
     * 0, so -1 forces the next call to rebuild the layer.
     */
    public int scrimAlpha = -1;

    /**
     * Picks the preview background from settings. A missing, empty or nonexistent path gives a
     * solid color. Otherwise the image is decoded on the IO scheduler and delivered on the main
     * thread while the view lifecycle lasts. Decoding uses the app-private copy if one exists; if
     * not, it decodes the original file sampled to screen size and starts a copy for later loads.
     */
    private void loadBackground() {
        // Reached through webView.post and the reset observer, so the WebView may already be
        // detached or destroyed.
        if (webView == null || webView.getParent() == null) {
            return;
        }

        String path = settings.getBackgroundPath();
        File file = path == null || path.isEmpty() ? null : new File(path);

        if (file == null || !file.exists()) {
            int fillColor = settings.getBackgroundColor();
            // A stored white is swapped for the homepage_background resource color; resetAll
            // stores white, so a reset ends here.
            if (fillColor == Color.WHITE) {
                fillColor = ColorUtils.getColor(requireContext(), R.color.homepage_background);
            }
            background = new ColorDrawable(fillColor);
            // The drawable changed, so the scrim must be rebuilt even if its alpha stays the same.
            scrimAlpha = -1;
            updateBackground();
        } else {
            String destPath = BackgroundFiles.getPath(requireContext());
            // Checked once on the main thread; the decode branch and the lazy copy below both
            // depend on this one result.
            boolean copied = new File(destPath).exists();
            // Screen size is read before moving off the main thread and used as the sampling
            // target, e.g. a large photo is decoded down toward the display size.
            int width = ViewUtils.getRealWidth(requireContext());
            int height = ViewUtils.getRealHeight(requireContext());

            Single
                    .fromCallable(() -> {
                        Bitmap bitmap;
                        if (copied) {
                            bitmap = BitmapFactory.decodeFile(destPath);
                        } else {
                            bitmap = BitmapUtils.decodeSampledFile(path,
                                    width, height);
                        }
                        if (bitmap != null) {
                            return new ScaledBitmapDrawable(getResources(), bitmap);
                        }
                        // In RxJava 3 a null from fromCallable is delivered as an error, so a
                        // failed decode goes to Logger::error and the previous background stays.
                        return null;
                    })
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(MainThreadSchedulers.getMainScheduler())
                    .to(LifecycleProvider.bindUntil(getViewLifecycleOwner()))
                    .subscribe(result -> {
                        background = result;
                        // Forces updateBackground to layer the new image even when the computed
                        // alpha matches the old one.
                        scrimAlpha = -1;
                        updateBackground();
                    }, Logger::error);

            // The copy runs separately from the decode. This load still reads the original path;
            // the next load sees the copy and decodes it at full size.
            if (!copied) { // lazy copy
                ThreadUtils.execute(() -> BackgroundFiles.copyFile(requireContext(), path));
            }
        }
    }

    /**
     * Opens, switches or closes the settings panel. -1 slides the panel down by its own height,
     * then restores the rounded group background and hides the panel. Any other id opens the panel
     * if it is hidden and replaces the child fragment with the class mapped to that id, e.g.
     * R.id.section_logo gives LogoSettingsFragment. An id with no mapping returns before
     * selectedSection changes.
     */
    public final void showSection(int sectionId) {
        if (sectionId == -1) {
            // The close animation runs only from a visible panel, but selectedSection is reset in
            // either case.
            if (sectionPanel.getVisibility() == View.VISIBLE) {
                ViewCompat.animate(sectionPanel)
                        .translationY(sectionPanel.getHeight())
                        .withEndAction(() -> {
                            // Opening gives the group a background built without radii, so closing
                            // rebuilds the same rounded drawable that onViewCreated uses.
                            ViewUtils.setBackgroundDrawable(sectionGroup,
                                    new DrawableBuilder().setColor(ColorUtils.getColor(requireContext(), R.color.homepage_panel))
                                            .radii(ThemeDrawables.getCornerRadiusPx(requireContext()), 0.0F)
                                            .build());
                            sectionPanel.setVisibility(View.GONE);
                        })
                        .setDuration(200L)
                        .setInterpolator(ThemeDrawables.createInterpolator())
                        .start();
            }
            selectedSection = sectionId;
            return;
        }

        // An already visible panel skips the animation and only has its content replaced below.
        if (sectionPanel.getVisibility() == View.GONE) {
            ViewCompat.animate(sectionPanel)
                    .translationY(0)
                    .withStartAction(() -> {
                        sectionPanel.setVisibility(View.VISIBLE);
                    })
                    .withEndAction(() -> {
                        final Drawable drawable = new DrawableBuilder()
                                .setColor(ColorUtils.getColor(requireContext(), R.color.homepage_panel))
                                .build();
                        ViewUtils.setBackgroundDrawable(this.sectionGroup, drawable);
                    })
                    .setDuration(200L)
                    .setInterpolator(ThemeDrawables.createInterpolator())
                    .start();
        }

        Class<? extends androidx.fragment.app.Fragment> cls = null;

        if (sectionId == R.id.section_logo) {
            cls = LogoSettingsFragment.class;
        } else if (sectionId == R.id.section_background) {
            cls = BackgroundFragment.class;
        } else if (sectionId == R.id.section_favorites) {
            cls = FavoriteFragment.class;
        } else if (sectionId == R.id.section_search) {
            cls = SearchBarSettingsFragment.class;
        } else if (sectionId == R.id.section_general) {
            cls = GeneralSettingsFragment.class;
        }

        if (cls == null) {
            return;
        }

        // section_container is both the animated panel and the host of the child fragment, so
        // replace swaps what the panel shows.
        selectedSection = sectionId;
        getChildFragmentManager().beginTransaction()
                .replace(R.id.section_container, cls, getSearchArgs(sectionId), null)
                .commit();
    }

    /**
     * Gives the child fragment the search details only when the pending search hit targets this
     * exact section; every other section gets null arguments. showSection never passes -1, so the
     * NO_ID default cannot match by accident.
     */
    public final Bundle getSearchArgs(int sectionId) {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getInt("settings_search_section", View.NO_ID) == sectionId) {
            // Bundle's copy constructor makes a shallow copy, so the child's argument bundle is
            // separate from this fragment's.
            return new Bundle(bundle);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Restores algorithmic dark mode after onCreate also set force-dark.
        DarkModeFlags.getInstance().setAlgorithmic(true);

        // webView is nulled here, so the null checks in updateBackground, onPause and onResume skip work once
        // the view is gone.
        container.removeAllViews();
        WebViewUtils.destroy(webView);
        webView = null;

        super.onDestroy();
    }

    /**
     * Applies the background to the WebView with a black scrim layered on top. The scrim alpha is
     * the larger of a floor and the opacity option scaled to 0–255. With the scrim enabled, the
     * floor is 0x80 for a light stored color and 0x40 for a dark one; with it disabled, the floor
     * is 0. Example: opacity 30 with the scrim on and a dark color gives 30/100*255=76.5, cast to
     * 76, then max(64, 76)=76. With a light color the result is max(128, 76)=128.
     */
    public final void updateBackground() {
        if (webView == null) {
            return;
        }

        if (background != null) {
            int color = ViewUtils.isLightColor(settings.getBackgroundColor()) ? 0x80 : 0x40;
            // -1 is only a placeholder, replaced by the light/dark floor just below; 0 lets the
            // opacity option alone decide.
            int threshold = settings.isScrimEnabled() ?
                    -1 : 0;
            if (threshold == -1) {
                threshold = color;
            }
            float alpha = viewModel.getAlphaOption().getOpacity();
            int alpha8 = Math.max(threshold, (int) (alpha / 100f * 0xFF));
            // The LayerDrawable is rebuilt only when the alpha or, through the -1 reset, the
            // background drawable has changed.
            if (scrimAlpha != alpha8) {
                this.scrimAlpha = alpha8;
                LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                        this.background,
                        new ColorDrawable(Color.argb(alpha8, 0, 0, 0)),
                });
                ViewCompat.setBackground(webView, drawable);
            }
        } else {
            ViewCompat.setBackground(webView, new ColorDrawable(ColorUtils.getColor(requireContext(), R.color.homepage_background)));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super, and requireContext still works because the fragment stays attached
        // while its view is destroyed.
        saveHiddenSections();
    }

    @Override
    public void onPause() {
        // Forwards the lifecycle to the preview WebView, if one still exists, so its own
        // processing pauses and resumes with the fragment.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("custom_section", selectedSection);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setupContent() {

    }

    private void saveHiddenSections() {
        LayoutUtils.saveSections(requireContext(), sections);
    }

    private void loadHiddenSections() {
        sections = LayoutUtils.loadSections(requireContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before onDestroyView, which writes the array back.
        loadHiddenSections();

        LayoutUtils.setWindowBackground(requireContext(), BACKGROUND_COLOR);
        int statusColor = ColorUtils.getColor(requireContext(), R.color.homepage_panel);
        LayoutUtils.setStatusBarColor(requireContext(), statusColor);

        ViewUtils.setBackgroundDrawable(rootLayout, new ColorDrawable(BACKGROUND_COLOR));

        container = view.findViewById(R.id.preview_container);
        sectionPanel = view.findViewById(R.id.section_container);

        sectionGroup = view.findViewById(R.id.section_group);
        // Re-checks the section restored in onCreate; RadioGroup.check(-1) clears the selection,
        // so a fresh start shows nothing checked.
        sectionGroup.check(selectedSection);
        sectionGroup.setClipToPadding(true);
        LayoutUtils.attachSections(rootLayout, null, sectionGroup);

        final DrawableBuilder builder = new DrawableBuilder()
                .setColor(ColorUtils.getColor(requireContext(), R.color.homepage_panel))
                .radii(ThemeDrawables.getCornerRadiusPx(requireContext()), 0.0F);
        ViewUtils.setBackgroundDrawable(sectionGroup, builder.build());
        // Both views start with the rounded panel background; showSection later replaces the
        // group's background as the panel opens and closes.
        ViewUtils.setBackgroundDrawable(sectionPanel, builder.build());

        for (int i = 0, count = sectionGroup.getChildCount(); i < count; i++) {
            // Every child of the group is cast to RadioButton, so the layout may hold only
            // RadioButtons there.
            RadioButton button = (RadioButton) sectionGroup.getChildAt(i);
            TextViewUtils.applyDefaultTypeface(button);
            button.setOnClickListener(new ViewDebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Tapping the section that is already open closes the panel and clears the
                    // check; tapping another one switches to it.
                    if (selectedSection == v.getId()) {
                        showSection(-1);
                        sectionGroup.clearCheck();
                    } else {
                        showSection(v.getId());
                        sectionGroup.check(v.getId());
                    }
                }
            });
        }

        // Must come before the homepage subscription, the observers and the post below, all of
        // which dereference webView.
        createWebView();

        ((io.reactivex.rxjava3.core.Observable<String>) HomepageBuilder.buildHomepage(requireContext()))
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindUntil(getViewLifecycleOwner()))
                .subscribe(url -> webView.loadUrl(url), Logger::error);

        // Each signal maps to one action. A settings change reloads the page with a fresh scrim, a
        // reset reloads the background, and a reload clears only the in-memory cache because
        // clearCache gets false. A theme change closes the panel.
        viewModel.settingsChangedData.observe(getViewLifecycleOwner(), ignored -> reloadPage());
        viewModel.resetRequestedData.observe(getViewLifecycleOwner(), ignored -> loadBackground());
        viewModel.reloadRequestedData.observe(getViewLifecycleOwner(), ignored -> webView.clearCache(false));
        viewModel.themeChangedData.observe(getViewLifecycleOwner(), ignored -> showSection(-1));

        // Deferred to the WebView's message queue instead of running inline; the parent check in
        // loadBackground covers a view torn down before then.
        webView.post(this::loadBackground);

        Bundle bundle = getArguments();
        // A search jump applies only on a fresh start; after recreation the restored
        // selectedSection wins. The target is settings_search_section if present, else
        // settings_search_target. When only the target key exists it is removed so it is not
        // applied again.
        if (SettingsSearchLocator.hasPendingTarget(bundle) && savedInstanceState == null) {
            int targetId = bundle.getInt("settings_search_section",
                    bundle.getInt("settings_search_target"));
            if (!bundle.containsKey("settings_search_section")) {
                bundle.remove("settings_search_target");
            }
            sectionGroup.check(targetId);
            showSection(targetId);
        } else if (selectedSection != -1) {
            // A restored open section shows the panel directly, with no animation and no new
            // transaction here.
            sectionPanel.setVisibility(View.VISIBLE);
        }

        String homepage = settings.getHomeUrl();
        // The hint banner appears only while the home URL is something other than about:home. Its
        // apply button stores about:home and fades the banner out while sliding it up by 100 px
        // over 240 ms.
        if ("about:home".equals(homepage)) {
            view.findViewById(R.id.home_hint).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.home_hint).setVisibility(View.VISIBLE);
            view.findViewById(R.id.home_hint_apply).setOnClickListener(new ViewDebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // getView() is null if the view was already destroyed; the settings are still
                    // written in that case.
                    final View decorView = getView();
                    if (decorView != null) {
                        final View bannerView = decorView.findViewById(R.id.home_hint);
                        ViewCompat.animate(bannerView)
                                .alpha(0)
                                .translationY(-100)
                                .setDuration(240L)
                                .withEndAction(() -> {
                                    bannerView.setVisibility(View.GONE);
                                }).start();
                    }
                    settings.setHomeUrl("about:home");
                    DarkModeFlags.getInstance().setHomeHidden(true);
                }
            });
        }
    }

    @Override
    public boolean shouldPadBottom() {
        return false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_homepage, container, false);
    }

    @Override
    public void onHeaderActionCreated(TitleBar headerAction) {
        super.onHeaderActionCreated(headerAction);
        ToolbarTitle.bindTitleRes(headerAction, R.string.custom_homepage);
        // Matches the title bar to the dark window color, with white content on top.
        headerAction.setBackgroundColor(BACKGROUND_COLOR);
        headerAction.setContentColor(Color.WHITE);
    }

    /**
     * Serves homepage.css from the app's files directory to the WebView. If the file is missing,
     * the result is null and the WebView loads the request itself. On API 21 and up, headers turn
     * off caching and allow any origin so each reload reads the current file.
     */
    public final WebResourceResponse buildCssResponse() {
        WebResourceResponse response = null;
        try {
            response = new WebResourceResponse(
                    "text/css",
                    "UTF-8",
                    new BufferedInputStream(new FileInputStream(
                            new File(requireContext().getFilesDir(), "homepage.css").getAbsolutePath())));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Content-Type", "text/css");
                response.setResponseHeaders(headers);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Creates the preview WebView, destroying any previous one first. It swallows all touches,
     * hides scrollbars, shrinks to 95% about its center and clips to rounded corners on API 21 and
     * up. Caching is off and requests ending in homepage.css are answered from the local file, so
     * style edits show on the next reload.
     */
    public final void createWebView() {
        if (webView != null) {
            WebViewUtils.destroy(webView);
        }
        webView = new WebView(requireContext());
        container.addView(webView);
        // Returning true consumes every touch event, so the preview cannot be scrolled or tapped.
        webView.setOnTouchListener((v, event) -> true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setScaleX(0.95f);
            webView.setScaleY(0.95f);
        webView.setClickable(false);
        webView.setFocusable(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (request.getUrl().toString().endsWith("homepage.css")) {
                    return buildCssResponse();
                }
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url == null) return null;
                if (url.endsWith("homepage.css")) {
                    return buildCssResponse();
                }
                return null;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The radius is read on every outline query, using the WebView's current size.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                            ActivityUtils.getDimensionPx(requireContext(), R.dimen.preview_radius));
                }
            });
            webView.setClipToOutline(true);
        }
    }

    /**
     * Restores the open section and obtains the view model and preferences before onViewCreated
     * needs them. ViewModelProvider(this) scopes the view model to this fragment, so it survives
     * configuration changes along with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedSection = savedInstanceState.getInt("custom_section", -1);
        }

        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        settings = AppAccessor.getPreferences();
        DarkModeFlags.getInstance().setAlgorithmic(true).setForceDark(true);
    }

    /**
     * Refreshes the scrim, then reloads the page for each URL the source emits. Each call adds
     * another subscription, bound to getViewLifecycleOwner().
     */
    public final void reloadPage() {
        // The scrim is updated first so a new opacity shows before the page reloads; the emitted
        // URL is ignored because onViewCreated already loaded it.
        updateBackground();

        ((io.reactivex.rxjava3.core.Observable<String>) HomepageBuilder.buildHomepage(requireContext()))
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindUntil(getViewLifecycleOwner()))
                .subscribe(n -> webView.reload(), Logger::error);
    }

    /**
     * Registers this screen in settings search under the custom homepage title, with one keyword
     * entry for each of the five section ids that showSection maps to a fragment.
     */
    public static List buildSearchIndex(Context context) {
        int[] titles = {R.string.custom_homepage};
        SearchItemBuilder builder = new SearchItemBuilder(context, HomeFragment.class, titles);
        builder.addWithKeywords(R.id.section_logo, R.string.logo);
        builder.addWithKeywords(R.id.section_search, R.string.search_bar);
        builder.addWithKeywords(R.id.section_background, R.string.background);
        builder.addWithKeywords(R.id.section_favorites, R.string.favorites);
        builder.addWithKeywords(R.id.section_general, R.string.general);
        return builder.getItems();
    }
}
