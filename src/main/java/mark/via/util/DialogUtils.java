package mark.via.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Offers title and text to the apps that take shared text.
     */
    public static void share(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Asks to confirm; onConfirm runs (with no view) when the user agrees.
     */
    public static void showConfirmDialog(Context context, String title, String message, View.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm.onClick(null))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
