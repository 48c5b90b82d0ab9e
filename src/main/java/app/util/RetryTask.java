/*
 * Watchdog that WebPageLoader posts once a second. It reschedules itself while the loader runs and
 * its dialog shows. Once retryCount reaches timeoutSeconds (8 ticks, about 8 s, by default), it
 * disconnects the request and reports code 113 on the UI thread.
 */
package app.util;

public class RetryTask implements Runnable {
    public final WebPageLoader loader;

    public RetryTask(WebPageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (loader.running && loader.progressDialog.isShowing()) {
            loader.retryCount++;
            if (loader.retryCount < loader.timeoutSeconds) {
                loader.handler.postDelayed(this, 1000);
            } else {
                if (loader.connection != null) {
                    loader.connection.disconnect();
                }
                ThreadUtils.runOnUiThread(loader.activity, () -> loader.handleResult(113));
            }
        }
    }
}
