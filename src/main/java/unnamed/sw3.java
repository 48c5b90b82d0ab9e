/*
 * Static entry points that forward WebView operations to an adapter built from the provider
 * boundary interface returned by h(). Most methods first call d() on a uw3 constant and throw the
 * exception from uw3.a() when it returns false, then call through the adapter from j. When uw3.B0
 * passes, j reuses one adapter per WebView; otherwise each call builds a new one. f reads the
 * loaded WebView package, through u5 from Android O upward and through reflection below that.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public abstract class sw3 {

    public static interface a {
        abstract void a(WebView view, vv3 data, Uri uri,
                boolean isMainFrame, nn1 reply);
    }

    public static final Uri a = Uri.parse("*");
    public static final Uri b = Uri.parse("");

    // Provider adapters are reused per WebView when the feature allows it
    public static final WeakHashMap<WebView, zw3> c =
            new WeakHashMap<>();


    public static PackageInfo f() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return u5.a();
        }

        try {
            return i();
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException
                | NoSuchMethodException e) {
            // Below O any reflection failure gives null rather than an exception.
            return null;
        }
    }


    public static mn1 g(WebView webview, String origin) {
        uw3 bootlegFeature = uw3.P0;
        if (!bootlegFeature.d()) {
            throw uw3.a();
        }
        j(webview).e(origin);
        return new mn1(origin, webview);
    }

    public static void m(WebView webview, String origin) {
        uw3 bootlegFeature = uw3.V;
        if (bootlegFeature.d()) {
            j(webview).f(origin);
        } else {
            throw uw3.a();
        }
    }

    public static wt2 b(WebView webview, String origin, int flagValue,
            Set colors, mn1 allowListEntry) {
        uw3 bootlegFeature = uw3.P0;

        if (!bootlegFeature.d()) {
            throw uw3.a();
        }

        // allowListEntry.a receives the WebView before its b() value is passed on; c and l keep
        // the same order.
        allowListEntry.a(webview);

        // The Set is copied into a String array, so a non-String element makes toArray throw
        // ArrayStoreException.
        return j(webview).b(
                origin,
                flagValue,
                (String[]) colors.toArray(new String[0]),
                allowListEntry.b());
    }

    public static zw3 j(WebView webview) {
        if (uw3.B0.d()) {
            zw3 provider = c.get(webview);
            if (provider == null) {
                // Keys are weak, so a WebView no longer referenced elsewhere drops its adapter;
                // the map is not synchronized.
                provider = new zw3(e(webview));
                c.put(webview, provider);
            }
            return provider;
        }
        return new zw3(e(webview));
    }

    public static WebViewProviderBoundaryInterface e(WebView webview) {
        // Each call asks the provider for a new boundary object for this WebView.
        return h().createWebView(webview);
    }

    // Reads the loaded WebView package through the hidden WebViewFactory API
    public static PackageInfo i() throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> provider = Class.forName("android.webkit.WebViewFactory");
        Method m = provider.getMethod("getLoadedPackageInfo");
        // getLoadedPackageInfo is static, hence the null receiver; reflection errors propagate to
        // f.
        return (PackageInfo) m.invoke(null);
    }

    public static void c(WebView webview, String origin,
                                              Set colors, mn1 allowListEntry, a callback) {
        uw3 bootlegFeature = uw3.P0;

        if (bootlegFeature.d()) {
            allowListEntry.a(webview);

            j(webview).d(
                    origin,
                    (String[]) colors.toArray(new String[0]),
                    allowListEntry.b(),
                    callback);
            return;
        }
        throw uw3.a();
    }

    public static void d(WebView webview, String origin,
            Set colors, a callback) {
        uw3 bootlegFeature = uw3.V;

        if (bootlegFeature.d()) {
            j(webview).c(
                    origin, (String[]) colors.toArray(new String[0]), callback);
            return;
        }
        throw uw3.a();
    }

    public static wt2 a(WebView webview, String origin, Set flags) {
        uw3 bootlegFeature = uw3.W;

        if (bootlegFeature.d()) {
            return j(webview).a(origin, (String[]) flags.toArray(new String[0]));
        } else {
            throw uw3.a();
        }
    }

    public static void l(WebView webview, mn1 allowListEntry, String flag) {
        uw3 bootlegFeature = uw3.P0;
        if (!bootlegFeature.d()) {
            throw uw3.a();
        }
        allowListEntry.a(webview);
        j(webview).g(flag, allowListEntry.b());
    }

    public static ax3 h() {
        return vw3.d();
    }

    public static boolean k() {
        uw3 bootlegFeature = uw3.S;
        if (bootlegFeature.d()) {
            // Throws instead of returning false when the check fails, so callers cannot tell
            // unsupported from disabled by the result.
            return h().getStatics()
                    .isMultiProcessEnabled();
        }
        throw uw3.a();
    }

}
