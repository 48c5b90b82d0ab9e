/*
 * Wraps the system create-document screen as an activity result contract: the input string becomes
 * the suggested file name, the MIME type fixed at construction goes on the intent, and the result
 * is the created document's Uri.
 */
package contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

public class CreateDocumentContract extends ActivityResultContract<String, Uri> {

    public final String mimeType;

    public CreateDocumentContract(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Untyped entry that casts its argument to String, so any other input type throws
     * ClassCastException.
     */
    public Intent createIntentForInput(Context context, Object input) {
        return createIntent(context, (String) input);
    }

    @Override
    public SynchronousResult<Uri> getSynchronousResult(Context context, String input) {
        return createSynchronousResult(context, input);
    }

    @Override
    public Intent createIntent(Context context, String name) {
        return new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .setType(mimeType)
                .putExtra(Intent.EXTRA_TITLE, name);
    }

    /**
     * Returning null means there is no immediate result, so launching always opens the system
     * screen.
     */
    public final SynchronousResult<Uri> createSynchronousResult(Context context, String name) {
        return null;
    }

    @Override
    public final Uri parseResult(int resultCode, Intent intent) {
        // A cancelled screen or a missing intent yields null instead of a Uri.
        if (intent == null || resultCode != Activity.RESULT_OK) return null;
        return intent.getData();
    }
}
