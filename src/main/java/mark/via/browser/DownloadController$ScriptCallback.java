/*
 * Receives the outcome of a JavaScript evaluation. Success is ignored. On error, the stored script
 * is passed with argument 1 to the controller's downloader.
 */
package mark.via.browser;

import androidx.webkit.JavaScriptExecutionException;

import androidx.webkit.WebViewOutcomeReceiver;

import app.scheduler.AppSchedulers;

public class DownloadController$ScriptCallback implements WebViewOutcomeReceiver<String, JavaScriptExecutionException> {
    public final DownloadController controller;
    public final String script;

    public DownloadController$ScriptCallback(DownloadController controller, String script) {
        this.controller = controller;
        this.script = script;
    }

    @Override
    public void onResult(String result) {
        // Ignore
    }

    @Override
    public void onError(JavaScriptExecutionException exception) {
        // The retry is scheduled on the IO scheduler, so it does not run on the thread that
        // delivered the error.
        AppSchedulers.io().scheduleDirect(() -> DownloadController.getDownloader(controller).download(script, 1));
    }
}
