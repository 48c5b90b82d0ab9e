/*
 * Static helpers for WebView. They find which WebView package is in use and sample a view's
 * colour. They also pause, resume, destroy and configure a WebView, and they save pages and run
 * scripts. Most helpers return quietly on null input and swallow exceptions, so failures show up
 * only as false, null or transparent results.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class WebViewUtils {

	/**
	 * On API 26 and later the public API answers. Older releases try the hidden WebViewFactory
	 * loaded package first and then fall back to a lookup by package name. This method returns
	 * null when every route fails.
	 */
	public static PackageInfo getCurrentWebViewPackage(Context context) {
		if (Build.VERSION.SDK_INT >= 26) {
			return WebView.getCurrentWebViewPackage();
		}
		try {
			PackageInfo webViewPackageInfo = getLoadedPackageInfo();
			if (webViewPackageInfo != null) {
				return webViewPackageInfo;
			}
			webViewPackageInfo = getWebViewPackageInfoByName(context);
			if (null != webViewPackageInfo) {
				return webViewPackageInfo;
			}
			return null;
		} catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
		}
		return null;
	}

	public static PackageInfo getLoadedPackageInfo() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
		Method method = webViewFactoryClass.getMethod("getLoadedPackageInfo");
		return (PackageInfo) method.invoke(null);
	}


	public static PackageInfo getWebViewPackageInfoByName(Context context) {
		PackageManager packageManager;
		try {
			String s;
			// The hidden class holding the package name depends on the release: WebViewFactory up
			// to API 23 and WebViewUpdateService after that.
			if (Build.VERSION.SDK_INT <= 23) {
				s = (String) Class.forName("android.webkit.WebViewFactory").getMethod("getWebViewPackageName").invoke(null);
			} else {
				s = (String) Class.forName("android.webkit.WebViewUpdateService").getMethod("getCurrentWebViewPackageName").invoke(null);
			}
			if (null == s) {
				return null;
			}
			packageManager = context.getPackageManager();
			return packageManager.getPackageInfo(s, 0);
		} catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | PackageManager.NameNotFoundException ignored) {
		}
		return null;
	}

	/**
	 * Draws the view onto a 1×1 ARGB bitmap and returns that single pixel, which is the colour at
	 * the view's top-left corner. It returns transparent for a null view or when drawing fails.
	 */
	public static int sampleViewPixel(View view) {
		if (view == null) {
			return Color.TRANSPARENT;
		}
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			int pixel = bitmap.getPixel(0, 0);
			return pixel;
		} catch (Exception throwable) {
			throwable.printStackTrace();
			return Color.TRANSPARENT;
		} finally {
			// The bitmap is recycled in every case, including after a successful return, and the
			// view is invalidated to prompt a redraw.
			if (bitmap != null) {
				bitmap.recycle();
				view.invalidate();
			}
		}
	}

	/**
	 * Tear-down runs in a fixed order. JavaScript is turned off and the clients are replaced so no
	 * callbacks fire, history and cache are cleared, and the view is paused before destroy. Any
	 * exception part-way stops the rest without reporting anything.
	 */
	public static void destroyWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		try {
			webView.getSettings().setJavaScriptEnabled(false);
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(null);
			webView.setTag(null);
			webView.clearHistory();
			webView.clearCache(false);
			webView.onPause();
			webView.removeAllViews();
			webView.destroyDrawingCache();
			webView.destroy();
		} catch (Exception ignored) {
		}
	}

	public static void pauseWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		webView.onPause();
	}

	public static void resumeWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		webView.onResume();
	}

	/**
	 * Returns true once the save call has been issued without throwing. The archive is written
	 * asynchronously, so true does not confirm the file exists.
	 */
	public static boolean saveArchive(WebView webView, String path) {
		if (webView == null) {
			return false;
		}
		if (path != null && path.length() > 0) {
			try {
				webView.saveWebArchive(path);
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * An empty or null script and a null view are both ignored. The result callback is null, so
	 * the script's return value is discarded.
	 */
	public static void evaluateScript(WebView webView, String script) {
		if (script == null || script.isEmpty()) {
			return;
		}
		if (webView == null) {
			return;
		}
		try {
			webView.evaluateJavascript(script, null);
			return;
		} catch (Exception e) {
		}
	}

	/**
	 * Gives the WebView a transparent background and zoom without on-screen controls. It also
	 * enables storage, forms and cookies, allows file and content access, and keeps file URLs from
	 * reaching other files or origins.
	 */
	public static void configureWebSettings(WebView webView) {
		if (webView == null) {
			return;
		}
		Context context = webView.getContext();

		webView.setDrawingCacheBackgroundColor(0);
		webView.setFocusable(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			webView.setAnimationCacheEnabled(false);
		}
		webView.setBackgroundColor(0);
		webView.setScrollbarFadingEnabled(true);
		webView.setSaveEnabled(true);
		webView.setScrollBarSize(10);

		WebSettings settings = webView.getSettings();

		settings.setEnableSmoothTransition(true);

		// Wrapped so that a failure here does not stop the rest of the settings from being
		// applied.
		try {
			settings.setMediaPlaybackRequiresUserGesture(true);
		} catch (Exception ignored) {
		}


		settings.setDomStorageEnabled(true);

		settings.setGeolocationDatabasePath(context.getFilesDir().toString());
		settings.setAllowFileAccess(true);

		settings.setDatabaseEnabled(true);


		settings.setSaveFormData(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setDefaultTextEncodingName("UTF-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);

		settings.setAllowContentAccess(true);


		settings.setMinimumFontSize(1);

		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);

		try {
			// Also wrapped, so the cookie setting below always runs.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		} catch (Exception ignored) {
		}
		CookieManager.getInstance().setAcceptCookie(true);
	}
}
