/*
 * Decides each SSL certificate error for a tab in order. Errors wholly covered by the
 * allowed-errors setting proceed. A remembered per-host choice from SslPolicy then proceeds or
 * cancels. A mismatch between the error's host and the page's host cancels unless the primary
 * error is an untrusted certificate. A host already waiting on a dialog is handed to SslPolicy.
 * Anything left shows a dialog listing the errors; its buttons can remember the choice and resolve
 * the handlers SslPolicy holds for the host. When a certificate is present, tapping the error list
 * swaps in its details.
 */
package app.webview;

import android.content.Context;
import android.net.http.SslError;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.widget.ScrollView;
import android.widget.TextView;

import app.bookmarks2.UrlHelper;
import app.resources.ids.ResourceIds;
import app.storage.WebViewSettings;
import app.ui.choice.DialogBuilder;
import app.util.ClearHelper;
import app.webview2.TabWebView;

import com.valmeno.support.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sitedata.SslPolicy;

import ui.ThemeDrawables;

import webclient.ChromeEventHandler;

/**
 * Shows the SSL certificate error warning dialog, consults the per-site policy
 * ({@link SslPolicy}), and resolves pending requests when the user clicks OK / Cancel.
 */
public class SslErrorInterceptor extends ChromeEventHandler {

    public final WebViewSettings settings;
    public final SslPolicy sslPolicy;

    public SslErrorInterceptor(WebViewSettings settings) {
        this.settings = settings;
        this.sslPolicy = SslPolicy.getInstance();
    }

    /** Packs the SslError bits into a bitmask matched against the allowed errors setting. */
    public final int errorFlags(SslError error) {
        int flags = 0;
        if (error.hasError(SslError.SSL_UNTRUSTED))
            flags |= 1;
        if (error.hasError(SslError.SSL_DATE_INVALID))
            flags |= 2;
        if (error.hasError(SslError.SSL_EXPIRED))
            flags |= 4;
        if (error.hasError(SslError.SSL_IDMISMATCH))
            flags |= 8;
        if (error.hasError(SslError.SSL_NOTYETVALID))
            flags |= 0x10;
        if (error.hasError(SslError.SSL_INVALID))
            flags |= 0x20;
        return flags;
    }

    /** Build human-readable error items for the dialog. */
    public final List<String> errorMessages(Context context, SslError error) {
        // Uses the same order as errorFlags, giving one localized line per error kind present; the
        // list is empty when none of the six kinds is set.
        List<String> messages = new ArrayList<>();
        if (error.hasError(SslError.SSL_UNTRUSTED))
            messages.add(context.getString(ResourceIds.UNTRUSTED_CERT));
        if (error.hasError(SslError.SSL_DATE_INVALID))
            messages.add(context.getString(ResourceIds.DATE_INVALID));
        if (error.hasError(SslError.SSL_EXPIRED))
            messages.add(context.getString(ResourceIds.EXPIRED));
        if (error.hasError(SslError.SSL_IDMISMATCH))
            messages.add(context.getString(ResourceIds.HOST_MISMATCH));
        if (error.hasError(SslError.SSL_NOTYETVALID))
            messages.add(context.getString(ResourceIds.NOT_YET_VALID));
        if (error.hasError(SslError.SSL_INVALID))
            messages.add(context.getString(ResourceIds.INVALID_CERT));
        return messages;
    }

    @Override
    public boolean onReceivedSslError(TabWebView view, SslErrorHandler handler, SslError error) {
        // 1. Check errors the user allowed in settings
        int allowed = settings.getAllowedSslErrors();
        if (allowed != 0) {
            int packed = errorFlags(error);
            // Proceeds only when every packed bit is allowed. With allowed 9 (untrusted and host
            // mismatch), an untrusted-only error packs to 1, and 9 & 1 == 1, so it proceeds.
            // Untrusted plus expired packs to 5, and 9 & 5 == 1, so it falls through. A zero
            // setting skips this check.
            if ((allowed & packed) == packed) {
                handler.proceed();
                return true;
            }
        }

        Context context = view.getContext();
        String currentUrl = view.getUrl();
        String errorUrlStr = error.getUrl();
        String currentDomain = UrlHelper.INSTANCE.getHostname(errorUrlStr);
        String viewDomain = UrlHelper.INSTANCE.getHostname(currentUrl);

        // Domain for the policy: prefer error url domain, fall back to page domain
        String host = TextUtils.isEmpty(currentDomain) ? viewDomain : currentDomain;

        // 2. Remembered decision for the domain
        int cached = sslPolicy.decide(host);
        // decide returns 1 for a remembered proceed and 2 for a remembered cancel, the same codes
        // the dialog buttons pass to remember; any other value means no stored decision.
        if (cached == 1) {
            handler.proceed();
            return true;
        } else if (cached == 2) {
            handler.cancel();
            return true;
        }

        // 3. Cross-domain subresource error other than an untrusted certificate: cancel silently
        if (!currentDomain.isEmpty() && !viewDomain.isEmpty()) {
            // Reached only when both hostnames are non-empty. Same-host errors, and cross-host
            // errors whose primary error is an untrusted certificate, go on to the dialog.
            if (!currentDomain.equals(viewDomain)) {
                int primaryErr = error.getPrimaryError();
                if (primaryErr != SslError.SSL_UNTRUSTED) {
                    handler.cancel();
                    return true;
                }
            }
        }

        // 4. A dialog for the same domain is already pending
        if (sslPolicy.tryHandle(host, error, handler)) {
            // When tryHandle returns true, this request is left to SslPolicy and no second dialog
            // opens for the host.
            return true;
        }

        Iterable<String> errors = errorMessages(context, error);
        // Builds one "- item" line per error. errorStr is searched for again below to place the
        // clickable span, so it has to appear unchanged in the message.
        StringBuilder errorList = new StringBuilder();
        for (String item : errors) {
            errorList.append("- ");
            errorList.append(item);
            errorList.append('\n');
        }
        String errorStr = errorList.toString();
        // Lower-cased with Locale.ROOT, so the fallback label does not depend on the device
        // locale's casing rules.
        String host2 = TextUtils.isEmpty(host) ? context.getString(ResourceIds.UNKNOWN_SITE).toLowerCase(Locale.ROOT) : host;
        String message = context.getString(ResourceIds.SSL_WARNING_MESSAGE, host2, errorStr);

        // Cancelable and outside-touch dismissal are both off, so the dialog is meant to close
        // through its two buttons, which are what resolve the handler.
        DialogBuilder dialog = DialogBuilder.create(context)
                .setTitleRes(ResourceIds.SSL_WARNING_TITLE)
                .setCheckBoxRes(ResourceIds.REMEMBER_CHOICE, false)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButtonRes(android.R.string.ok, (d, which) -> {
                    // The OK button proceeds. With the box checked, code 1 is remembered for host,
                    // so later errors there proceed at step 2 without a dialog. When takePending
                    // yields a list, those handlers are proceeded instead of this one; handler is
                    // used only when it yields null.
                    if (which.checked)
                        sslPolicy.remember(host, 1);
                    List<SslErrorHandler> pendingHandlers = sslPolicy.takePending(host, error);
                    if (pendingHandlers != null) {
                        for (SslErrorHandler h : pendingHandlers)
                            h.proceed();
                    } else {
                        handler.proceed();
                    }
                })
                .setCancelButtonRes(android.R.string.cancel, (d, which) -> {
                    // Mirrors OK: code 2 makes later errors for host cancel at step 2, and the
                    // pending handlers or this one are cancelled.
                    if (which.checked)
                        sslPolicy.remember(host, 2);
                    List<SslErrorHandler> pendingHandlers = sslPolicy.takePending(host, error);
                    if (pendingHandlers != null) {
                        for (SslErrorHandler h : pendingHandlers)
                            h.cancel();
                    } else {
                        handler.cancel();
                    }
                });

        if (error.getCertificate() != null) {
            final CharSequence cert = ClearHelper.formatCertificate(context, error.getCertificate());
            final SpannableString text = new SpannableString(message);
            // Tapping the error list replaces the whole message text with the formatted
            // certificate.
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ViewGroup viewGroup = (ViewGroup) widget.getParent();
                    if (viewGroup instanceof ScrollView) {
                        ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
                        // Grows the scroll view to at least two fifths of the shorter screen side
                        // so the longer certificate text has room; a shorter side of 1080 gives
                        // 432.
                        params.height = Math.max(widget.getMeasuredHeight(), ViewUtils.getMinScreenSize(context) * 2 / 5);
                        viewGroup.setLayoutParams(params);
                    }
                    if (!(widget instanceof TextView))
                        return;
                    ((TextView) widget).setText(cert);
                }
            };
            // start and end bound the error list inside the formatted message; that range is made
            // both clickable and tinted with the surface colour.
            int start = message.indexOf(errorStr);
            int end = start + errorStr.length();
            text.setSpan(clickable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(ThemeDrawables.getSurfaceColor(context)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.setMessageText(text);
        } else {
            dialog.setMessageText(message);
        }

        // Returns true on this path as well; the handler stays pending until a button is pressed.
        dialog.show();
        return true;
    }
}
