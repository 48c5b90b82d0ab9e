/*
 * Partial AuthListener that keeps a Context, shows any error text as a message through UiUtils and
 * ignores cancellation, leaving onSuccess to subclasses.
 */
package app.auth;

import android.content.Context;

import com.valmeno.support.utils.UiUtils;

public abstract class AuthListenerBase implements AuthListener {
    public final Context context;

    public AuthListenerBase(Context context) {
        this.context = context;
    }

    @Override
    public void onError(String error) {
        UiUtils.showMessage(this.context, error);
    }

    @Override
    public void onCancel() {
    }
}
