/*
 * The work that waits for the user to authenticate (ResultCallback4, answered by
 * BiometricAuthHelper): subclasses do it in onSuccess. A failure shows its message, when there is
 * one; a cancellation does nothing.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public abstract class BaseTask implements ResultCallback4 {
    public final Context context;

    public BaseTask(Context context) {
        this.context = context;
    }

    @Override
    public void onError(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel() {
    }
}
