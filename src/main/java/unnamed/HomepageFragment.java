/*
 * Homepage settings screen: a shrunken, non-interactive WebView previews the homepage over the
 * saved background, and a radio group slides a panel of sub-settings up from the bottom. The open
 * section id lives in `section`, where -1 means no panel; it is saved under "custom_section" and
 * read back before the view is built. HomepageViewModel events drive reloading the preview,
 * reloading the background, clearing the cache and closing the panel. The preview's homepage.css
 * request is answered from a file in the app files directory. Bar colors are captured by
 * loadSectionIds when the view is built and handed back by saveSectionIds from D1.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import app.resources.ids.DimenRes;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;
import logging.Logger;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import app.storage.DarkModeFlags;

public class HomepageFragment extends BaseFormFragment {

    /**
     * Opaque dark grey (alpha ff) used for the toolbar, the status bar and the content root behind
     * the preview.
     */
    public final int backgroundColor = 0xff222222;

    public WebView webView;
    public FrameLayout container;
    public FrameLayout sectionContainer;
    public RadioGroup sectionGroup;
    /**
     * Id of the checked section radio button, or -1 while the panel is closed.
     */
    public int section = -1;
    /**
     * Bar colors captured by loadSectionIds and handed back by saveSectionIds.
     */
    public int[] sectionIds;
    public WebViewSettings prefs;
    /**
     * Current homepage background, either a decoded image drawable or a ColorDrawable; while it is
     * null, updateScrim falls back to the theme background color.
     */
    public Drawable background = null;
    /**
     * Alpha of the black scrim last applied by updateScrim; -1 forces the next updateScrim to
     * rebuild the layered background, which is why it is reset every time background changes.
     */
    public int scrimAlpha = -1;
    public HomepageViewModel viewModel;

    public HomepageFragment() {
    }

    @Override
    public View onCreateContentView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(LayoutRes.fragmentHomepage, container, false);
    }

    @Override
    public void onSetupToolbar(final TitleBar toolbar) {
        super.onSetupToolbar(toolbar);
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds.homepageSettings);
        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setContentColor(Color.WHITE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a restored state carries a section; a fresh start keeps -1, so the panel starts
        // closed.
        if (savedInstanceState != null) {
            section = savedInstanceState.getInt("custom_section", -1);
        }
        viewModel = new ViewModelProvider(this).get(HomepageViewModel.class);
        prefs = AppAccessor.getSettings();
        DarkModeFlags.getInstance().setHomepageChanged(true).setHomepageVisited(true);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Same key that is read back when the saved state is restored.
        outState.putInt("custom_section", section);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captures the bar colors before the two calls below overwrite them, so saveSectionIds can
        // put them back.
        loadSectionIds();

        SystemBarUtils.setStatusBarColor(requireContext(), backgroundColor);
        final int sectionColor = ColorUtils2.getAttrColor(requireContext(), ThemeAttrs.panelColor);
        SystemBarUtils.setNavigationBarColor(requireContext(), sectionColor);

        ViewUtils.setBackgroundCompat(contentLayout, new ColorDrawable(backgroundColor));
        container = view.findViewById(IdRes.previewContainer);
        sectionContainer = view.findViewById(IdRes.sectionContainer);
        sectionGroup = view.findViewById(IdRes.sectionGroup);
        // Checks the restored section's button; RadioGroup.check(-1) clears the selection, which
        // matches the closed state.
        sectionGroup.check(section);
        sectionGroup.setClipToPadding(true);
        SystemBarUtils.applyInsets(contentLayout, null, sectionGroup);

        // Each view gets its own scrim instance rather than sharing one drawable.
        ViewUtils.setBackgroundCompat(sectionGroup, createScrim());
        ViewUtils.setBackgroundCompat(sectionContainer, createScrim());

        // Every child of the group is cast to RadioButton, so the layout must hold only radio
        // buttons here.
        for (int i = 0; i < sectionGroup.getChildCount(); ++i) {
            final RadioButton button = (RadioButton) sectionGroup.getChildAt(i);
            TextViewUtils.applyTypefaceStyle(button);
            button.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(final View view) {
                    // Tapping the open section again closes it
                    if (getSection(HomepageFragment.this) == view.getId()) {
                        setSection(HomepageFragment.this, -1);
                        getSectionGroup(HomepageFragment.this).clearCheck();
                    } else {
                        setSection(HomepageFragment.this, view.getId());
                        getSectionGroup(HomepageFragment.this).check(view.getId());
                    }
                }
            });
        }

        // The WebView must exist before the subscriptions below, since their callbacks use
        // webView.
        setupWebView();

        // Builds the homepage content and, on the main thread, loads the emitted value into the
        // preview as a URL; errors are only logged.
        Subscribe progress = (Subscribe) HomepageAssets.createHomepageObservable(requireContext())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()));
        progress.subscribe(content -> webView.loadUrl((String) content), throwable -> Logger.e((Throwable) throwable));

        viewModel.reloadEvent.observe(getViewLifecycleOwner(), value -> {
            reloadPage();
        });

        viewModel.backgroundEvent.observe(getViewLifecycleOwner(), value -> {
            loadBackground();
        });

        viewModel.clearCacheEvent.observe(getViewLifecycleOwner(), value -> {
            // Passing false clears only the in-memory cache and leaves the cache files on disk.
            webView.clearCache(false);
        });

        viewModel.closeSectionEvent.observe(getViewLifecycleOwner(), value -> {
            showSection(-1);
        });

        // Deferred through the WebView's message queue instead of running inline.
        webView.post(() -> {
            loadBackground();
        });

        final Bundle arguments = getArguments();

        // A settings-search jump overrides a restored section, but only on a fresh start; after
        // recreation the saved section is used instead.
        if (SettingsSearchLocator.hasSearchTarget(arguments) && savedInstanceState == null) {
            // Prefers "settings_search_section" and falls back to "settings_search_target"; if
            // neither key is present, getInt yields 0.
            final int target = arguments.getInt("settings_search_section", arguments.getInt("settings_search_target"));

            // A plain target is consumed so it is not replayed, while a section key stays because
            // getSectionArguments compares against it.
            if (!arguments.containsKey("settings_search_section")) {
                arguments.remove("settings_search_target");
            }

            sectionGroup.check(target);
            showSection(target);
        } else if (section != -1) {
            sectionContainer.setVisibility(View.VISIBLE);
        }

        // The hint shows only when the homepage URL is something other than about:home, and its
        // action resets the URL to about:home.
        if ("about:home".equals(prefs.getHomeUrl())) {
            view.findViewById(IdRes.homeUrlHint).setVisibility(View.GONE);
        } else {
            view.findViewById(IdRes.homeUrlHint).setVisibility(View.VISIBLE);
            view.findViewById(IdRes.homeUrlHintAction).setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(final View v) {
                    // The view can be gone by the time of the click; the animation is then
                    // skipped, but the setting is still reset.
                    final View view = HomepageFragment.this.getView();
                    if (view != null) {
                        final View optional = view.findViewById(IdRes.homeUrlHint);
                        ViewAnimator.animate(optional)
                                .alpha(0f)
                                .translationY(-100f)
                                .setDuration(240)
                                .withEndAction(() -> {
                                    optional.setVisibility(View.GONE);
                                })
                                .start();
                    }
                    getPrefs(HomepageFragment.this).setHomeUrl("about:home");
                    DarkModeFlags.getInstance().setHomeUrlChanged(true);
                }
            });
        }
    }

    /**
     * Static accessors used by the anonymous click listeners; setSection goes through showSection,
     * so it animates and swaps the fragment rather than only storing the id.
     */
    private static int getSection(final HomepageFragment fragment) {
        return fragment.section;
    }

    private static void setSection(final HomepageFragment fragment, final int section) {
        fragment.showSection(section);
    }

    private static RadioGroup getSectionGroup(final HomepageFragment fragment) {
        return fragment.sectionGroup;
    }

    private static WebViewSettings getPrefs(final HomepageFragment fragment) {
        return fragment.prefs;
    }

    /**
     * Opens or closes the bottom section panel. With id -1 the container slides down by its own
     * height, is hidden, and the group gets its rounded scrim back. Any other id slides the
     * container up if it is hidden, turns the group to a flat panel color once the slide ends, and
     * replaces the container's fragment with the one mapped to the id.
     */
    public final void showSection(final int id) {
        if (id == -1) {
            if (sectionContainer.getVisibility() == View.VISIBLE) {
                ViewAnimator.animate(sectionContainer)
                        .translationY(sectionContainer.getHeight())
                        .withEndAction(() -> {
                            ViewUtils.setBackgroundCompat(sectionGroup, createScrim());
                            sectionContainer.setVisibility(View.GONE);
                        })
                        .setDuration(200)
                        .setInterpolator(ThemeDrawables.defaultInterpolator())
                        .start();
            }
            // Set even when the panel was already hidden, so section is always -1 after a close.
            section = id;
            return;
        }

        if (sectionContainer.getVisibility() == View.GONE) {
            ViewAnimator.animate(sectionContainer)
                    .translationY(0f)
                    .withStartAction(() -> {
                        sectionContainer.setVisibility(View.VISIBLE);
                    })
                    .withEndAction(() -> {
                        // Once the panel is up, the group's rounded scrim is swapped for a flat
                        // panel color so the group joins the panel; closing restores the scrim.
                        sectionGroup.setBackgroundColor(ColorUtils2.getAttrColor(requireContext(), ThemeAttrs.panelColor));
                    })
                    .setDuration(200)
                    .setInterpolator(ThemeDrawables.defaultInterpolator())
                    .start();
        }

        Class fragmentClass = null;

        if (id == IdRes.sectionLogo) {
            fragmentClass = LogoSettingsFragment.class;
        } else if (id == IdRes.sectionBackground) {
            fragmentClass = BackgroundPickerFragment.class;
        } else if (id == IdRes.sectionReset) {
            fragmentClass = HomepageResetFragment.class;
        } else if (id == IdRes.sectionSearchBar) {
            fragmentClass = SearchBarSettingsFragment.class;
        } else if (id == IdRes.sectionAdvanced) {
            fragmentClass = HomepageAdvancedFragment.class;
        }

        // Ids with no mapped fragment leave section and the container's fragment unchanged.
        if (fragmentClass == null) {
            return;
        }

        section = id;
        // getSectionArguments hands the search arguments over only when they target this id.
        getChildFragmentManager().beginTransaction()
                .replace(IdRes.sectionContainer, fragmentClass, getSectionArguments(id), null)
                .commit();
    }

    /**
     * Rounded rectangle in the theme panel color with the theme corner radius; each call returns a
     * new instance.
     */
    public final Drawable createScrim() {
        final Drawable scrim = new RoundedRectDrawable(
                ColorUtils2.getAttrColor(requireContext(), ThemeAttrs.panelColor),
                ThemeDrawables.getCornerRadius(requireContext()), 0f);
        return scrim;
    }

    private void loadSectionIds() {
        sectionIds = SystemBarUtils.captureBarColors(requireContext());
    }

    /**
     * When the saved image path names an existing file, decodes either the cached copy or a
     * screen-sized scaled decode off the main thread and applies it on the main thread. Otherwise
     * it uses the saved color, where -1 means the theme background color. Both paths reset
     * scrimAlpha so that updateScrim rebuilds.
     */
    private void loadBackground() {
        // Returns early once the WebView has been nulled or detached from its parent.
        if (webView == null || webView.getParent() == null) {
            return;
        }

        final String path = prefs.getHomepageBackgroundImage();

        File userBackground = null;

        if (path != null && !path.isEmpty()) {
            userBackground = new File(path);
        }

        if (userBackground != null && userBackground.exists()) {
            final String cachePath = BackgroundUtils.getCachedBackgroundPath(requireContext());
            // Checked once, before the worker runs, so the decode path and the caching step below
            // agree.
            final boolean shouldUseCached = new File(cachePath).exists();
            // The real screen size bounds the scaled decode.
            final int width = ViewUtils.getRealWidth(requireContext());
            final int height = ViewUtils.getRealHeight(requireContext());

            ((SingleSubscription) SingleTask.fromCallable(() -> {
                        final Bitmap resized;
                        if (shouldUseCached) {
                            resized = BitmapFactory.decodeFile(cachePath);
                        } else {
                            resized = BitmapUtils.decodeScaled(path, width, height);
                        }
                        // A failed decode yields null rather than a drawable.
                        if (resized != null) {
                            return new ScaledBitmapDrawable(getResources(), resized);
                        } else {
                            return null;
                        }
                    })
                    .subscribeOn(AppSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                    .subscribe(drawable -> {
                        background = (ScaledBitmapDrawable) drawable;
                        scrimAlpha = -1;
                        updateScrim();
                    }, throwable -> Logger.e((Throwable) throwable));

            // Without a cached copy, one is written on another executor alongside the decode, so
            // later loads can take the cached path.
            if (!shouldUseCached) {
                BackgroundExecutor2.execute(() -> {
                    BackgroundUtils.cacheBackground(requireContext(), path);
                });
            }
        } else {
            int color = prefs.getHomepageBackgroundColor();
            // -1 stands for no saved color.
            if (color == -1) {
                color = ColorUtils2.getAttrColor(requireContext(), ThemeAttrs.backgroundColor);
            }
            background = new ColorDrawable(color);
            scrimAlpha = -1;
            updateScrim();
        }
    }

    /**
     * Serves homepage.css from the app files directory as an uncached text/css response with an
     * allow-all CORS header. When the file is missing it prints the trace and returns null, which
     * lets the WebView load the request normally.
     */
    public final WebResourceResponse interceptCss() {
        WebResourceResponse response = null;
        try {
            // The stream is handed to the WebView to read and is not closed here.
            InputStream stream = new BufferedInputStream(new FileInputStream(new File(requireContext().getFilesDir(), "homepage.css").getAbsolutePath()));

            response = new WebResourceResponse("text/css", "UTF-8", stream);
            HashMap<String, String> map = new HashMap<>();
            // no-cache makes edits to the file appear on the next reload.
            map.put("Cache-Control", "no-cache");
            map.put("Access-Control-Allow-Origin", "*");
            map.put("Content-Type", "text/css");
            response.setResponseHeaders(map);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Puts back the bar colors captured by loadSectionIds.
     */
    private void saveSectionIds() {
        SystemBarUtils.restoreBarColors(requireContext(), sectionIds);
    }

    @Override
    public void onLoadItems() {

    }

    @Override
    public void onPause() {
        // webView is null after B1 has run, so pausing is skipped then; R1 has the same guard.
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

    /**
     * Marks the homepage as changed, then detaches, destroys and nulls the preview WebView, so
     * later callbacks such as loadBackground and updateScrim skip it.
     */
    @Override
    public void onDestroy() {
        DarkModeFlags.getInstance().setHomepageChanged(true);
        container.removeAllViews();
        WebViewUtils.destroyWebView(webView);
        webView = null;
        super.onDestroy();
    }

    /**
     * Returns a copy of the fragment arguments only when "settings_search_section" equals the
     * given id, otherwise null. For example, with that key set to sectionLogo, opening the logo
     * section gets the copy and every other section gets null.
     */
    public final Bundle getSectionArguments(final int section) {
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.getInt("settings_search_section", -1) == section) {
            return new Bundle(arguments);
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveSectionIds();
    }

    /**
     * Sets the WebView background to background with a black scrim on top. The alpha is the larger
     * of the dim preset and the view model's dim level scaled to 255. The preset is 128 for a
     * light saved color, 64 for a dark one, or 0 when dimming is off. Example: dimming on, dark
     * color and level 40 give max(64, 102) = 102.
     */
    public final void updateScrim() {
        if (webView != null) {
            if (background == null) {
                final int color = ColorUtils2.getAttrColor(requireContext(), ThemeAttrs.backgroundColor);
                ViewAnimator.setBackground(webView, new ColorDrawable(color));
            } else {
                // Darken the background image so the preview stays readable
                final int alpha = ViewUtils.isLightColor(prefs.getHomepageBackgroundColor()) ? 128 : 64;
                final int overlay = Math.max(prefs.isHomepageBackgroundDimmed() ? alpha : 0, (int) (255 * (viewModel.getDimLevel().getValue() / 100f)));

                // Rebuilds only when the alpha changes; callers set scrimAlpha to -1 to force a
                // rebuild after swapping background.
                if (scrimAlpha != overlay) {
                    scrimAlpha = overlay;
                    final Drawable scrim = new ColorDrawable(Color.argb(scrimAlpha, 0, 0, 0));
                    ViewAnimator.setBackground(webView, new LayerDrawable(new Drawable[]{background, scrim}));
                }
            }
        }
    }

    /**
     * Builds the preview WebView inside container at 95% scale with a transparent background.
     * JavaScript and file access are enabled, caching is off, and any request ending in
     * homepage.css is answered by interceptCss.
     */
    public final void setupWebView() {
        if (webView != null) {
            WebViewUtils.destroyWebView(webView);
        }
        webView = new WebView(requireContext());
        container.addView(webView);
        // Returning true consumes every touch, so the preview can be neither scrolled nor clicked.
        webView.setOnTouchListener((view, event) -> true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScaleX(0.95f);
        webView.setScaleY(0.95f);
        webView.setClickable(false);
        webView.setFocusable(false);
        WebSettings settings = webView.getSettings();
        IntentUtils.applyWebSettings(settings);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);

        webView.setWebViewClient(new WebViewClient() {

            // Both overloads are handled: the request form used by newer platform versions and the
            // older string form.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (request.getUrl().toString().endsWith("homepage.css")) {
                    return HomepageFragment.this.interceptCss();
                }
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A null URL passes through to a normal load.
                if (url == null) {
                    return null;
                }
                if (url.endsWith("homepage.css")) {
                    return HomepageFragment.this.interceptCss();
                }
                return null;
            }
        });

        webView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Clips the preview to a rounded rectangle using the preview corner radius
                // dimension.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ResourceUtils.getDimension(requireContext(), DimenRes.previewCornerRadius));
            }
        });
        // Without this the outline would not clip the content.
        webView.setClipToOutline(true);
    }

    /**
     * Refreshes the scrim immediately, then rebuilds the homepage content and reloads the current
     * page once it arrives, unlike the first load, which loads the emitted value as a URL.
     */
    public final void reloadPage() {
        updateScrim();
        Subscribe progress = (Subscribe) HomepageAssets.createHomepageObservable(requireContext())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()));
        progress.subscribe(content -> webView.reload(), throwable -> Logger.e((Throwable) throwable));
    }

    /**
     * Settings-search entries, one per section radio id under the homepage settings title,
     * matching the ids that showSection maps to fragments.
     */
    public static List buildSearchItems(final Context context) {
        final int[] titleIds = {ResourceIds.homepageSettings};
        final SearchIndexBuilder indexBuilder = new SearchIndexBuilder(context, HomepageFragment.class, titleIds);

        int id = IdRes.sectionLogo;

        indexBuilder.addItem(id, ResourceIds.logoSettings);

        id = IdRes.sectionSearchBar;

        indexBuilder.addItem(id, ResourceIds.searchBarSettings);

        id = IdRes.sectionBackground;

        indexBuilder.addItem(id, ResourceIds.backgroundSettings);

        id = IdRes.sectionReset;

        indexBuilder.addItem(id, ResourceIds.resetHomepage);

        id = IdRes.sectionAdvanced;

        indexBuilder.addItem(id, ResourceIds.advancedSettings);

        return indexBuilder.build();
    }

}
