/*
 * Finishes a fill after PassController.fillPassForm's authentication prompt. onSuccess reloads the
 * chosen pass from the store on an io thread, then on the main thread rechecks that the tab, epoch
 * and URL snapshot still hold, and runs a fill script built by ScriptBuilder. The script goes to
 * the tracked frame with a PassScriptCallback, or to the tab itself, where a result of "0" hands
 * the stored pass to the strip's setPassDetail.
 */
package mark.via.browser;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import app.auth.AuthListenerBase;

import com.valmeno.support.utils.StringUtils;

import app.di.AppAccessor;

import helper.ScriptBuilder;

import java.lang.ref.WeakReference;

import app.lifecycle.LifecycleProvider;

import logging.Logger;

import app.pass.Pass;

public class PassFillTask extends AuthListenerBase
{
    /**
     * Snapshot taken by fillPassForm before the prompt: tab URL, form frame, form id and epoch;
     * frame is null when no form frame was tracked.
     */
    public final String url;
    public final FrameScriptHost.Frame frame;
    public final Pass pass;
    public final WeakReference webViewRef;
    public final long formId;
    public final long epoch;
    public final PassController passController;
    
    public PassFillTask(final PassController passController, final Context context, final long epoch, final Pass pass, final WeakReference webViewRef, final String url, final long formId, final FrameScriptHost.Frame frame) {
        super(context);
        this.passController = passController;
        this.epoch = epoch;
        this.pass = pass;
        this.webViewRef = webViewRef;
        this.url = url;
        this.formId = formId;
        this.frame = frame;
    }
    
    @Override
    public void onSuccess() {
        // Stops if the fragment's getView() is null or the form changed during the prompt.
        if (PassController.getFragment(this.passController).getView() == null || this.epoch != PassController.getEpoch(this.passController)) {
            return;
        }
        ((autodispose2.MaybeSubscribeProxy) io.reactivex.rxjava3.core.Maybe.fromCallable(() -> {
            // The pass is reloaded by id so stored values are used; a missing pass, or one with
            // neither username nor password, makes the Maybe complete empty and no script runs.
            final Pass stored = AppAccessor.getContentBlocker().loadPass(this.pass.getId());
            if (stored != null && (stored.getUsername() != null || stored.getPassword() != null)) {
                return stored;
            }
            return null;
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.bindLifecycle(PassController.getFragment(this.passController).getViewLifecycleOwner())))
                .subscribe(given -> {
                    final Pass stored = (Pass) given;
                    final WebView webView = (WebView) this.webViewRef.get();
                    // Skips if the tab was collected, is no longer the controller's tab, a reset
                    // happened, or the tab's URL differs from the one at request time.
                    if (webView == null || webView != PassController.getWebViewRef(this.passController).get() || this.epoch != PassController.getEpoch(this.passController) || !TextUtils.equals(this.url, webView.getUrl())) {
                        return;
                    }
                    // A null username or password goes through defaultEmptyString; the snapshot's
                    // formId is passed to the script builder.
                    final String fillScript = ScriptBuilder.INSTANCE.buildFillScript(StringUtils.defaultEmptyString(stored.getUsername()), StringUtils.defaultEmptyString(stored.getPassword()), this.formId);
                    if (this.frame != null) {
                        // A frame fill reports back to PassScriptCallback, which resets the
                        // controller on an error or a "0" result.
                        this.frame.evaluateWith(fillScript, new PassScriptCallback(this, this.epoch));
                        return;
                    }
                    webView.evaluateJavascript(fillScript, result -> {
                        if ("0".equals(result) && PassController.getPassView(this.passController) != null) {
                            PassController.getPassView(this.passController).setPassDetail(stored);
                        }
                    });
                }, throwable -> Logger.error((Throwable) throwable));
    }
}
