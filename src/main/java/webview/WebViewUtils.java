/*
 * Static helpers for a WebView's lifecycle: pausing and resuming, one-time configuration of the
 * view and its settings, running scripts, saving archives, sampling a drawn pixel, and tearing the
 * view down. Helpers given a null view do nothing (saveArchive returns false, sampleViewPixel
 * returns 0), and most swallow exceptions. The active WebView package is found through the public
 * API from Android O, and through hidden framework classes by reflection on API 21 to 25.
 */
package webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;

public abstract class WebViewUtils {

    public static void pauseWebView(WebView webView) {
        if (webView == null) return;
        webView.onPause();
    }

    public static void resumeWebView(WebView webView) {
        if (webView == null) return;
        webView.onResume();
    }

    public static void configureWebView(WebView webView) {
        if(webView == null) return;
        Context context = webView.getContext();
        // Whatever lies behind the WebView shows through until page content draws.
        webView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        webView.setFocusable(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            webView.setAnimationCacheEnabled(false);
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScrollbarFadingEnabled(true);
        webView.setSaveEnabled(true);
        webView.setScrollBarSize(10);

        WebSettings websettings = webView.getSettings();
        websettings.setEnableSmoothTransition(true);

        try {
            websettings.setMediaPlaybackRequiresUserGesture(true);
        } catch (Exception e) { }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // On KitKat and older, database storage goes under the cache dir, as
            // <cacheDir>/databases.
            websettings.setDatabasePath(context.getCacheDir()+"/databases");
        }

        websettings.setDomStorageEnabled(true);
        websettings.setGeolocationDatabasePath(context.getFilesDir().toString());
        websettings.setAllowFileAccess(true);
        websettings.setDatabaseEnabled(true);
        websettings.setSaveFormData(true);
        websettings.setSupportZoom(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setDefaultTextEncodingName("UTF-8");
        websettings.setUseWideViewPort(true);
        websettings.setLoadWithOverviewMode(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setDisplayZoomControls(false);
        websettings.setAllowContentAccess(true);
        websettings.setMinimumFontSize(1);

        // File URLs may not read other file URLs or any other origin, even though file access
        // itself is enabled above.
        websettings.setAllowFileAccessFromFileURLs(false);
        websettings.setAllowUniversalAccessFromFileURLs(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Mixed content is handled in compatibility mode rather than always allowed or
                // always blocked; a failure here is ignored.
                websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            } catch (Exception e) { }
        }

        CookieManager cookieMan = CookieManager.getInstance();
        cookieMan.setAcceptCookie(true);

        // Before Lollipop, CookieSyncManager must be created before it can be fetched; the
        // application context keeps it from holding the view's context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context.getApplicationContext());
        }
    }

    public static void evaluateScript(WebView webView, String script) {
        // A null or empty script and a null view are ignored, the null callback discards the
        // script's result, and failures are swallowed.
        if (script == null) return;
        if (script.isEmpty()) return;
        if (webView == null) return;
        try {
            webView.evaluateJavascript(script,null);
        } catch (Exception e) { }
    }

    public static boolean saveArchive(WebView webView, String filePath) {
        if (webView == null) return false;
        if (filePath == null) return false;
        if (filePath.length() <= 0) return false;
        try {
            // True only means the call returned without throwing.
            webView.saveWebArchive(filePath);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static PackageInfo getCurrentWebViewPackageInfo(Context context) {
        // Below API 21 no lookup is tried. From O the public API answers. On 21 to 25 the hidden
        // factory's loaded package is used first, and the name-based fallback only when that is
        // null; any reflection failure gives null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WebView.getCurrentWebViewPackage();
        }
        try {
            PackageInfo loadedPackageInfo = findLoadedPackageInfo();
            return (loadedPackageInfo != null) ? loadedPackageInfo : getWebViewPackageInfoFallback(context);
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
            return null;
        }
    }

    // Hidden framework API, reached by reflection before Android O.
    public static PackageInfo findLoadedPackageInfo() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The receiver is null because the method is static, and the empty parameter list selects
        // the no-argument overload.
        return (PackageInfo)Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo", new Class[0]).invoke((Object)null, (Object[])null);
    }

    public static PackageInfo getWebViewPackageInfoFallback(Context context) {
        try {
            String packageName;
            // Only reached on API 21 to 25, so this branch covers 21 to 23 and the else covers 24
            // and 25. For example, on API 24 WebViewUpdateService is asked for the name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                packageName = (String)Class.forName("android.webkit.WebViewFactory").getMethod("getWebViewPackageName", new Class[0]).invoke((Object)null, (Object[])null);
            }
            else {
                packageName = (String)Class.forName("android.webkit.WebViewUpdateService").getMethod("getCurrentWebViewPackageName", new Class[0]).invoke((Object)null, (Object[])null);
            }
            if (packageName == null) {
                return null;
            }
            // An unknown package name throws NameNotFoundException, which is caught below and
            // gives null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    /**
     * Draws the view at its own origin into a 1x1 bitmap and returns that pixel as an ARGB int,
     * which is the view's top-left color. A null view or any failure returns 0 (transparent); the
     * bitmap is recycled only after the pixel has been read.
     */
    public static int sampleViewPixel(View view) {
        Bitmap bitmap = null;
        try {
            if (view == null) return 0x00000000;
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap.getPixel(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0x00000000;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public static void destroy(WebView webView) {
        try {
            if (webView == null) return;
            WebSettings webSettings = webView.getSettings();
            // Scripts are disabled, and the clients and tag replaced, so the view drops its
            // references to app objects before teardown.
            webSettings.setJavaScriptEnabled(false);

            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(null);
            webView.setTag(null);

            webView.clearHistory();
            // False clears only the in-memory cache and keeps disk cache files.
            webView.clearCache(false);

            webView.onPause();

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                webView.freeMemory();
            }
            webView.removeAllViews();
            webView.destroyDrawingCache();
            // Destroy comes last because the view cannot be used after it; children and the
            // drawing cache are released first, and any failure is swallowed.
            webView.destroy();
        } catch (Exception e) {

        }
    }

}
