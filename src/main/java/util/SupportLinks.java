package util;

import android.content.Context;
import android.content.Intent;

import app.resources.ids.ResourceIds;
import app.util.IntentUtils;

/**
 * Ways to reach the app's support.
 */
public abstract class SupportLinks {

    /**
     * Opens a mail to the contact address through a chooser, as the about page does.
     */
    public static void openContact(Context context) {
        Intent intent = IntentUtils.createMailtoIntent("contact@mail.example", "", "", "");
        Intent chooser = Intent.createChooser(intent, context.getString(ResourceIds.email));
        IntentUtils.startActivitySafely(context, chooser);
    }
}
