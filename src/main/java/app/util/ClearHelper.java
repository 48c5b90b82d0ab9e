package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import app.bookmarks2.FeatureToggleClient;
import app.di.AppAccessor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clears what the WebView keeps (cache, cookies, storage, saved logins, site permissions) and
 * the small URL and network helpers the pages share.
 */
public abstract class ClearHelper {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    /**
     * Must run on the main thread, as every WebView call does.
     */
    public static void clearCache(Context context) {
        new WebView(context.getApplicationContext()).clearCache(true);
    }

    public static void clearCacheFiles(Context context) {
        deleteChildren(context.getCacheDir());
    }

    public static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }

    /**
     * The browsing history (the app's history store) and what was typed into forms.
     */
    public static void clearHistory(Context context) {
        AppAccessor.getRepository().flushValues();
        WebViewDatabase.getInstance(context).clearFormData();
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public static void clearWebStorage() {
        WebStorage.getInstance().deleteAllData();
    }

    public static void clearPasswords(Context context) {
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
    }

    public static void clearSitePermissions(Context context) {
        clear();
    }

    /**
     * Forgets every site's location permission, so the sites ask again.
     */
    public static void clear() {
        GeolocationPermissions.getInstance().clearAll();
    }

    public static void clearAll(Context context) {
        clearCache(context);
        clearCacheFiles(context);
        clearHistory(context);
        clearCookies(context);
        clearWebStorage();
        clearPasswords(context);
        clearSitePermissions(context);
    }

    /**
     * NETWORK_NONE when there is no connection, else its kind.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return NETWORK_NONE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NETWORK_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NETWORK_MOBILE;
        }
        return NETWORK_OTHER;
    }

    /**
     * MD5 of the text, as 32 lower-case hex digits.
     */
    public static String hashHex(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the link in this app.
     */
    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            context.startActivity(intent);
        }
    }

    /**
     * Whether the remote toggles' whitelist (FeatureToggleClient) names the page's host.
     */
    public static boolean isWhitelisted(String url) {
        return url != null && FeatureToggleClient.INSTANCE.getCurrentToggles().isInHostWhitelist(url);
    }

    /**
     * A host the remote toggles' whitelist does not name.
     */
    public static boolean isAllowed(String host) {
        return host == null || host.isEmpty() || !isWhitelisted("http://" + host + "/");
    }

    // The full-screen video player's controls by the page's host, from the remote toggles' host
    // lists (FeatureToggleClient): the sites whose players fight a control keep it off.

    /** Volume and brightness swipes: no list names them, every host has them. */
    public static boolean supportsVolumeGesture(String host) {
        return true;
    }

    /** The player's title bar: off on the sites of the whitelist ("wlb"). */
    public static boolean supportsToolbar(String host) {
        return isAllowed(host);
    }

    /** The playback speed: off on the video sites ("wlr"). */
    public static boolean supportsSpeedAdjust(String host) {
        return host == null || host.isEmpty()
                || !FeatureToggleClient.INSTANCE.getCurrentToggles().isInVideoHosts("http://" + host + "/");
    }

    /** Seeking by a swipe: off on the film sites ("wls"). */
    public static boolean supportsProgressGesture(String host) {
        return host == null || host.isEmpty()
                || !FeatureToggleClient.INSTANCE.getCurrentToggles().isInFilmHosts("http://" + host + "/");
    }

    /**
     * Drops the query parameters that only track the visitor (utm_*, fbclid, gclid ...).
     */
    public static String stripTracking(String url) {
        Uri uri = Uri.parse(url);
        if (uri.isOpaque() || uri.getQuery() == null) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.startsWith("utm_") || lower.equals("fbclid") || lower.equals("gclid")
                    || lower.equals("yclid") || lower.equals("mc_eid") || lower.equals("spm")) {
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        return builder.build().toString();
    }

    /**
     * A moment (milliseconds) as the device writes a date with its year and time.
     */
    public static String formatDate(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * A size in bytes as the device writes it (for example "1.50 MB").
     */
    public static String formatFileSize(Context context, long size) {
        return android.text.format.Formatter.formatFileSize(context, size);
    }

    public static CharSequence formatCertificate(Context context, SslCertificate certificate) {
        DateFormat format = DateFormat.getDateTimeInstance();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SslCertificate.DName to = certificate.getIssuedTo();
        SslCertificate.DName by = certificate.getIssuedBy();
        sb.append("Issued to: ").append(to.getCName()).append('\n')
                .append(to.getOName()).append(' ').append(to.getUName()).append("\n\n")
                .append("Issued by: ").append(by.getCName()).append('\n')
                .append(by.getOName()).append(' ').append(by.getUName()).append("\n\n");
        Date from = certificate.getValidNotBeforeDate();
        Date until = certificate.getValidNotAfterDate();
        sb.append("Valid from: ").append(from == null ? "" : format.format(from)).append('\n')
                .append("Valid until: ").append(until == null ? "" : format.format(until));
        return sb;
    }
}
