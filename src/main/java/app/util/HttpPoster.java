/*
 * Sends form-encoded POST requests from an Activity while a non-cancelable progress dialog is
 * shown, and reports the outcome with an alert or a callback. post checks connectivity, shows the
 * dialog, schedules retryTask and starts sendPost, which does the network work on a background
 * thread and hands its result to onPostResult on the UI thread. retryTask reschedules itself every
 * second while the dialog shows; once retryCount reaches 5 it disconnects the shared connection
 * and reports a timeout. onPostResult dismisses the dialog first, and that stops retryTask from
 * acting later. The context must be an Activity because the constructor casts it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import app.resources.ids.ResourceIds;
import app.ui.choice.DialogBuilder;
import app.web.BrowserConstants;

import com.valmeno.support.utils.UiUtils;

import logging.Logger;

public class HttpPoster {
    public final Context context;
    public DialogBuilder progressDialog;
    public final Activity activity;
    public Callback callback;
    public int retryCount = 0;
    public final Handler handler = new Handler();
    /**
     * Written by the background thread in sendPost and read by RetryRunnable to disconnect on
     * timeout.
     */
    public HttpURLConnection connection;
    public final Runnable retryTask = new RetryRunnable(this);

    public HttpPoster(Context context) {
        this.context = context;
        this.activity = (Activity) context;
        initDialog();
    }

    public final void initDialog() {
        progressDialog = DialogBuilder
            .create(context)
            .setProgressRes(ResourceIds.progressMessage)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // result: 0 on success, 2 on timeout, anything else on failure
    public final void onPostResult(int result) {
        progressDialog.dismiss();
        switch (result) {
            case 0: {
                if (callback != null) {
                    callback.onSuccess();
                } else {
                    UiUtils.showAlert(
                        activity,
                        context.getResources().getString(ResourceIds.alertTitle),
                        context.getResources().getString(ResourceIds.postSucceeded));
                }
                break;
            }
            // Only RetryRunnable passes 2; sendPost produces 0 or 1.
            case 2: {
                UiUtils.showAlert(
                    activity,
                    context.getResources().getString(ResourceIds.alertTitle),
                    context.getResources().getString(ResourceIds.postTimedOut)
                );
                break;
            }
            default: {
                UiUtils.showAlert(
                    activity,
                    context.getResources().getString(ResourceIds.alertTitle),
                    context.getResources().getString(ResourceIds.postFailed)
                );
            }
        }
    }

    public final void sendPost(String url, Map params) {
        ThreadUtils.runInBackground(() -> {
            // Stays 1 for any status other than 200, so a 302 or 500 shows the failure alert.
            int result = 1;
            final StringBuffer sb = buildQuery(params);
            final byte[] data = sb.toString().getBytes(BrowserConstants.utf8Charset);
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // The 3000 ms limit covers connecting only; no read timeout is set here, so a slow
                // response is ended by retryTask's timeout instead.
                connection.setConnectTimeout(3000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", String.valueOf(data.length));
                connection.getOutputStream().write(data);
                final int response = connection.getResponseCode();
                Logger.debug("Response: %d", response);
                if (response == HttpURLConnection.HTTP_OK) {
                    result = 0;
                }
                final int finalResult = result;
                // An IOException skips this line, so no result is posted and the dialog stays up
                // until retryTask reports a timeout.
                ThreadUtils.runOnUiThread(activity, () -> onPostResult(finalResult));
            } catch (final IOException ignore) {
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    public void post(String url, Map params) {
        // Without a network the method returns silently: no dialog, alert or callback.
        if (ClearHelper.getNetworkType(context) == ClearHelper.NETWORK_NONE) {
            return;
        }
        progressDialog.show();
        handler.postDelayed(retryTask, 1000L);
        sendPost(url, params);
    }

    /**
     * Joins URL-encoded pairs with '&' in the map's iteration order and strips the trailing one,
     * so {a=1, b=x y} gives "a=1&b=x+y". An empty map makes deleteCharAt(-1) throw, which the
     * catch absorbs, returning an empty buffer.
     */
    public static StringBuffer buildQuery(Map params) {
        final StringBuffer sb = new StringBuffer();
        try {
            for (Map.Entry<String, String> p : ((Map<String, String>) params).entrySet()) {
                sb.append(URLEncoder.encode(String.valueOf(p.getKey()), "UTF-8")).append("=")
                    .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8")).append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    public interface Callback {
        void onSuccess();
    }
}
