/*
 * Downloads a page's HTML on a background thread while a modal progress dialog shows, then reports
 * on the UI thread through handleResult. load starts the request and a RetryTask that ticks once a
 * second. The request thread and the task share the public connection, html and retryCount fields.
 * The running flag selects a silent mode: when false, no dialog or alerts appear and the timeout
 * grows from 8 to 10 seconds.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.web.BrowserConstants;

import app.resources.ids.ResourceIds;

import app.ui.choice.DialogBuilder;

import com.valmeno.support.utils.UiUtils;

public class WebPageLoader {

    public final Context context;
    public final Activity activity;
    public boolean running;
    public DialogBuilder progressDialog;
    public HtmlCallback listener;

    public int retryCount = 0;
    public int timeoutSeconds;//超时时间(秒)

    public final Handler handler = new Handler();
    public final Runnable retryTask = new RetryTask(this);

    public HttpURLConnection connection;

    public String html;

    /**
     * The context must be an Activity, or the cast throws. The Handler binds to the constructing
     * thread's Looper, so RetryTask runs on that thread.
     */
    public WebPageLoader(Context context) {
        this.context = context;
        this.activity = (Activity) context;
        this.running = true;
        this.initDialog();
        this.timeoutSeconds = 8;
    }

    /**
     * 加载页面源码
     */
    public void load(String url) {
        int netType = ClearHelper.getNetworkType(context);
        if (netType != ClearHelper.NETWORK_NONE) {
            if (running) {
                progressDialog.show();
            }
            // The watchdog is armed before the request starts, so a stalled connection is still
            // cut off after timeoutSeconds ticks.
            handler.postDelayed(retryTask, 1000);

            fetchHtml(url);
        } else {
            // Having no network reports the same 113 as a timeout.
            ThreadUtils.runOnUiThread(activity, () -> handleResult(113));
        }
    }

    public final void initDialog() {
        progressDialog = DialogBuilder.create(context).setProgressRes(ResourceIds.loadingMessage).setCancelable(false).setCanceledOnTouchOutside(false);
    }

    public void setRunning(boolean running) {
        this.running = running;
        if (this.running) {
            this.timeoutSeconds = 8;
        } else {
            this.timeoutSeconds = 10;
        }
    }

    public void setListener(HtmlCallback listener) {
        this.listener = listener;
    }

    /**
     * Result codes are 111 for success, 112 for a non-200 status, 113 for a timeout or no network,
     * and 114 for an error toast that appears even when not running. The dialog is dismissed only
     * when running, since only then was it shown.
     */
    public final void handleResult(int code) {
        if (running) {
            progressDialog.dismiss();
        }
        switch (code) {
            case 111://ok
                if (listener != null) {
                    html = html.trim();
                    // Lines were joined without separators, so each meta tag sits on one line and
                    // the lazy pattern removes it up to its first '>'.
                    html = html.replaceAll("<meta.*?>", "").trim();
                    listener.onResult(html);
                } else {
                    if (running) {
                        UiUtils.showAlert(activity, context.getResources().getString(ResourceIds.alertTitle), context.getResources().getString(ResourceIds.noResultHandlerMessage));
                    }
                }
                break;

            case 112://non-200 response
                if (running) {
                    UiUtils.showAlert(activity,
                            context.getResources().getString(ResourceIds.alertTitle),
                            context.getResources().getString(ResourceIds.requestFailedMessage));
                }
                break;
            case 113://timeout or no network
                if (running) {
                    UiUtils.showAlert(activity, context.getResources().getString(ResourceIds.alertTitle), context.getResources().getString(ResourceIds.connectionFailedMessage));
                }
                break;
            case 114:
                UiUtils.showMessageRes(context, ResourceIds.errorToastMessage);
                break;
        }
    }

    public final void fetchHtml(String url) {
        ThreadUtils.runInBackground(() -> {
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                // The read timeout is one second shorter than the watchdog, so 8 gives 7000 ms and
                // a slow read can fail before RetryTask disconnects.
                connection.setReadTimeout((timeoutSeconds - 1) * 1000);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), BrowserConstants.utf8Charset));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    html = new String(sb.toString().getBytes(BrowserConstants.utf8Charset), BrowserConstants.utf8Name);
                    ThreadUtils.runOnUiThread(activity, () -> handleResult(111));
                } else {
                    ThreadUtils.runOnUiThread(activity, () -> handleResult(112));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Receives the trimmed HTML with meta tags removed, on the UI thread.
     */
    public interface HtmlCallback {
        void onResult(String html);
    }
}
