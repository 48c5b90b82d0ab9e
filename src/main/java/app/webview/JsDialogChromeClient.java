/*
 * Answers page dialogs (form resubmission, alert, beforeunload, confirm and prompt) with a modal
 * DialogBuilder dialog whose buttons and cancel listener settle the WebView's pending Message or
 * JsResult. Each handler first checks whether the view is shown and, if not, settles the result at
 * once without any UI. Alerts and confirms ask the shared dialogSettings for a per-host decision
 * before showing anything and pass the user's choice back to it afterwards, so later dialogs from
 * the same host can be suppressed or offered a block checkbox. Every handler returns true.
 */
package app.webview;

import android.content.Context;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import app.bookmarks2.UrlHelper;
import app.ui.choice.DialogBuilder;
import webclient.ChromeEventHandler;
import app.resources.ids.ResourceIds;
import settings.DialogSettings;
import app.webview2.TabWebView;

public class JsDialogChromeClient extends ChromeEventHandler {

    /**
     * Per-host dialog policy shared by alerts and confirms: decide() runs before a dialog is
     * built, and record() receives the outcome when a button is pressed.
     */
    public final DialogSettings dialogSettings;

    public JsDialogChromeClient() {
        dialogSettings = DialogSettings.create();
    }

    @Override
    public boolean onFormResubmission(final TabWebView view, final Message dontResend, final Message resend) {
        // A view that is not on screen cannot host a dialog, so the form is not resubmitted.
        if (!view.isShown()) {
            dontResend.sendToTarget();
            return true;
        }
        // The cancel listener also sends dontResend, so backing out never resends, and
        // setCanceledOnTouchOutside(false) keeps a stray outside tap from dismissing the dialog.
        DialogBuilder.create(view.getContext())
                .setTitleRes(ResourceIds.formResubmissionTitle)
                .setMessageRes(ResourceIds.formResubmissionMessage)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setOnCancelListener(di -> dontResend.sendToTarget())
                .setNegativeButtonRes(android.R.string.ok, (w, p) -> resend.sendToTarget())
                .setPositiveButtonRes(android.R.string.cancel, w -> dontResend.sendToTarget())
                .show();
        return true;
    }

    @Override
    public boolean onJsAlert(final TabWebView view, final String url, final String message, final JsResult result) {
        // On a hidden view the alert is cancelled instead of shown.
        if (!view.isShown()) {
            result.cancel();
            return true;
        }
        final String hostName = UrlHelper.INSTANCE.getHostname(url);
        // Every URL that yields an empty host name shares the single policy key "default".
        final String domain = TextUtils.isEmpty(hostName) ? "default" : hostName;
        // decide() returning 2 suppresses the dialog, and 1 shows it with the block checkbox. Any
        // other value shows it without the checkbox. The false argument marks an alert;
        // onJsConfirm passes true.
        final int state = dialogSettings.decide(domain, false);
        if (state == 2) {
            result.cancel();
            return true;
        }
        final boolean showBlockDialogCheckBox = (state == 1);
        final Context context = view.getContext();
        final String title = TextUtils.isEmpty(hostName) ?
                context.getString(ResourceIds.pageDialogTitle)
                : context.getString(ResourceIds.pageDialogTitleWithHost, hostName);
        final DialogBuilder builder = DialogBuilder.create(context)
                .setTitle(title)
                .setMessageText(message)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setOnCancelListener(di -> result.cancel())
                .setNegativeButtonRes(android.R.string.ok, (w, p) -> {
                    result.confirm();
                    // The checkbox counts only when it was added, so with state 0 the recorded
                    // flag is always false, even though p.checked is read.
                    dialogSettings.record(domain, false, showBlockDialogCheckBox && p.checked);
                });
        if (showBlockDialogCheckBox) {
            builder.setCheckBoxRes(ResourceIds.blockDialogsCheckBox, false);
        }
        builder.show();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(final TabWebView view, final String url, final String message,
                                    final JsResult result) {
        // A hidden view confirms beforeunload, so the page unloads without asking.
        if (!view.isShown()) {
            result.confirm();
            return true;
        }
        DialogBuilder.create(view.getContext())
                .setTitleRes(ResourceIds.leavePageTitle)
                .setMessageText(message)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setOnCancelListener(dialogInterface -> result.cancel())
                .setNegativeButtonRes(ResourceIds.leavePage, (w, p) -> result.confirm())
                .setPositiveButtonRes(ResourceIds.stayOnPage, w -> result.cancel())
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(final TabWebView view, final String url, final String message, final JsResult result) {
        if (!view.isShown()) {
            result.cancel();
            return true;
        }
        final String hostName = UrlHelper.INSTANCE.getHostname(url);
        final String domain = TextUtils.isEmpty(hostName) ? "default" : hostName;
        // Same policy lookup as onJsAlert, keyed as a confirm; state 2 answers the script's
        // confirm() as cancelled.
        final int state = dialogSettings.decide(domain, true);
        if (state == 2) {
            result.cancel();
            return true;
        }
        final boolean showBlockDialogCheckBox = (state == 1);
        final Context context = view.getContext();
        final String title = TextUtils.isEmpty(hostName) ?
                context.getString(ResourceIds.pageDialogTitle)
                : context.getString(ResourceIds.pageDialogTitleWithHost, hostName);
        final DialogBuilder builder = DialogBuilder.create(context)
                .setTitle(title)
                .setMessageText(message)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setOnCancelListener(di -> result.cancel())
                .setNegativeButtonRes(android.R.string.ok, (w, p) -> {
                    result.confirm();
                    dialogSettings.record(domain, true, showBlockDialogCheckBox && p.checked);
                })
                .setNeutralButtonRes(android.R.string.cancel, (w, p) -> {
                    result.cancel();
                    dialogSettings.record(domain, true, showBlockDialogCheckBox && p.checked);
                });
        if (showBlockDialogCheckBox) {
            builder.setCheckBoxRes(ResourceIds.blockDialogsCheckBox, false);
        }
        builder.show();
        return true;
    }

    /**
     * Prompt messages beginning with this prefix are confirmed with an empty string and never
     * shown.
     */
    private static final String JS_OBJ_TOKEN = "BdboxApp:{\"obj\":\"";

    @Override
    public boolean onJsPrompt(final TabWebView view, final String url, final String message,
                              final String defaultValue, final JsPromptResult result) {
        if (!view.isShown()) {
            result.cancel();
            return true;
        }
        if (message != null && message.startsWith(JS_OBJ_TOKEN)) {
            result.confirm("");
            return true;
        }
        final String hostName = UrlHelper.INSTANCE.getHostname(url);
        final Context context = view.getContext();
        final String title = TextUtils.isEmpty(hostName) ?
                context.getString(ResourceIds.pageDialogTitle)
                : context.getString(ResourceIds.pageDialogTitleWithHost, hostName);
        final DialogBuilder builder = DialogBuilder.create(context)
                .setTitle(title)
                .addEditTextWithHint(defaultValue, defaultValue, InputType.TYPE_CLASS_TEXT)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setOnCancelListener(di -> result.cancel())
                .setNegativeButtonRes(android.R.string.ok, (w, p) -> {
                    final String[] text = p.edits;
                    // Uses the first edit field's text. A null or empty edits array confirms with
                    // "", so the script never receives null.
                    final String value = text != null && text.length >= 1 ? text[0] : null;
                    result.confirm(value == null ? "" : value);
                })
                .setPositiveButtonRes(android.R.string.cancel, w -> result.cancel());
        // With an empty or null message the dialog shows only the title and the text field.
        if (message != null && !message.isEmpty()) {
            builder.setMessageText(message);
        }
        builder.show();
        return true;
    }

}
