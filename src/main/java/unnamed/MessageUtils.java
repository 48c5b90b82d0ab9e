package unnamed;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.ids.ResourceIds;

/**
 * Short messages with an icon (a toast whose text carries the icon, shown on the main thread),
 * message and confirm dialogs, the clipboard, sharing and input focus, as the screens of this
 * package call them. Where the int after a text names a string rather than a drawable, the pair
 * is a title and a message and shows as a dialog.
 */
public final class MessageUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MessageUtils() {
    }

    public static void show(Context context, int messageRes, int iconRes) {
        showMessage(context, messageRes, iconRes);
    }

    public static void show(Context context, CharSequence message, int iconRes) {
        showMessage(context, message, iconRes);
    }

    public static void showMessage(Context context, CharSequence message) {
        showMessage(context, message, 0);
    }

    public static void showMessage(Context context, int messageRes, int iconRes) {
        if (isString(context, iconRes)) {
            showAlert(context, messageRes, context.getString(iconRes));
        } else {
            showMessage(context, context.getString(messageRes), iconRes);
        }
    }

    public static void showMessage(Context context, int titleRes, CharSequence message) {
        showAlert(context, titleRes, message);
    }

    public static void showMessage(Context context, CharSequence title, CharSequence message) {
        showAlert(context, title, message);
    }

    /** Shows the message with its icon; runs on the main thread whichever thread calls it. */
    public static void showMessage(Context context, CharSequence message, int iconRes) {
        if (isString(context, iconRes)) {
            showAlert(context, iconRes, message);
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(() -> {
            TextView text = new TextView(appContext);
            text.setText(message);
            text.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Math.round(12 * appContext.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            text.setCompoundDrawablePadding(padding);
            text.setBackgroundColor(0xE0323232);
            text.setTextColor(0xFFFFFFFF);
            if (iconRes != 0) {
                Drawable icon = appContext.getDrawable(iconRes);
                text.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            }
            Toast toast = new Toast(appContext);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(text);
            toast.show();
        });
    }

    public static void showToast(Context context, int messageRes, int iconRes) {
        showMessage(context, messageRes, iconRes);
    }

    public static void showToast(Context context, CharSequence message, int iconRes) {
        showMessage(context, message, iconRes);
    }

    public static void showToast(Context context, int titleRes, CharSequence message) {
        showAlert(context, titleRes, message);
    }

    public static void showError(Context context, int messageRes, int iconRes) {
        showMessage(context, messageRes, iconRes);
    }

    public static void showError(Context context, CharSequence message, int iconRes) {
        showMessage(context, message, iconRes);
    }

    public static void showErrorToast(Context context, int messageRes, int iconRes) {
        showMessage(context, messageRes, iconRes);
    }

    public static void showInfo(Context context, int messageRes) {
        showMessage(context, context.getString(messageRes), 0);
    }

    public static void showNotice(Context context, CharSequence message, int iconRes) {
        showMessage(context, message, iconRes);
    }

    public static void showTip(Context context, int messageRes, int iconRes) {
        showMessage(context, messageRes, iconRes);
    }

    public static void showText(Context context, CharSequence message, int iconRes) {
        showMessage(context, message, iconRes);
    }

    public static void showMessageRes(Context context, int messageRes, int iconRes) {
        showMessage(context, messageRes, iconRes);
    }

    public static void showProgress(Context context, int messageRes, int iconRes) {
        showMessage(context, messageRes, iconRes);
    }

    public static void showSnackbar(Context context, CharSequence message, int iconRes) {
        showMessage(context, message, iconRes);
    }

    /** The message with its icon and one button that runs the action. */
    public static void showMessageWithAction(Context context, CharSequence message, int iconRes, int actionRes, View.OnClickListener action) {
        runOnMain(() -> new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setMessage(message)
                .setPositiveButton(actionRes, (dialog, which) -> action.onClick(((AlertDialog) dialog).getButton(which)))
                .show());
    }

    public static void showAlert(Context context, int titleRes, CharSequence message) {
        showAlert(context, context.getString(titleRes), message);
    }

    public static void showAlert(Context context, CharSequence title, CharSequence message) {
        runOnMain(() -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    public static void showAlertDialog(Context context, CharSequence title, CharSequence message) {
        showAlert(context, title, message);
    }

    public static void showResultDialog(Context context, CharSequence title, CharSequence message) {
        showAlert(context, title, message);
    }

    public static void showWithTitle(Context context, int titleRes, CharSequence message) {
        showAlert(context, titleRes, message);
    }

    public static void showTitledMessage(Context context, int titleRes, CharSequence message) {
        showAlert(context, titleRes, message);
    }

    public static void showConfirm(Context context, int titleRes, int messageRes, DialogInterface.OnClickListener onConfirm) {
        showConfirmDialog(context, context.getString(titleRes), context.getString(messageRes), onConfirm);
    }

    public static void showConfirmDialog(Context context, int titleRes, int messageRes, DialogInterface.OnClickListener onConfirm) {
        showConfirmDialog(context, context.getString(titleRes), context.getString(messageRes), onConfirm);
    }

    /** The account name is the message, the sign-out text the title. */
    public static void showSignOutConfirm(Context context, CharSequence accountName, CharSequence title, DialogInterface.OnClickListener onConfirm) {
        showConfirmDialog(context, title, accountName, onConfirm);
    }

    private static void showConfirmDialog(Context context, CharSequence title, CharSequence message, DialogInterface.OnClickListener onConfirm) {
        runOnMain(() -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    public static void copyText(Context context, String text) {
        copySecret(context, text, false, null);
    }

    public static void copyText(Context context, String text, int messageRes) {
        copySecret(context, text, false, context.getString(messageRes));
    }

    public static void copyToClipboard(Context context, String text) {
        copyText(context, text);
    }

    public static void copyToClipboard(Context context, String text, int messageRes) {
        copyText(context, text, messageRes);
    }

    /** A null text copies nothing; a secret is marked sensitive (API 33 and later). */
    public static void copySecret(Context context, String text, boolean sensitive, String message) {
        if (text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        if (sensitive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean("android.content.extra.IS_SENSITIVE", true);
            clip.getDescription().setExtras(extras);
        }
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        if (message != null && !message.isEmpty()) {
            showMessage(context, message, 0);
        }
    }

    public static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(context, Intent.createChooser(send, null));
    }

    public static void openExternal(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Copy or share the text. */
    public static void showTextActions(Context context, String text) {
        CharSequence[] actions = {context.getString(ResourceIds.copy), context.getString(ResourceIds.share)};
        runOnMain(() -> new AlertDialog.Builder(context)
                .setTitle(text)
                .setItems(actions, (dialog, which) -> {
                    if (which == 0) {
                        copyText(context, text);
                    } else {
                        share(context, text);
                    }
                })
                .show());
    }

    public static void focusInput(View view) {
        requestFocus(view);
    }

    public static void focusView(View view) {
        requestFocus(view);
    }

    /** Focuses the field and opens the keyboard on it. */
    public static void requestFocus(View view) {
        view.requestFocus();
        InputMethodManager input = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (input != null) {
            input.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Focuses the field; with showHint its hint is shown as the field's error. */
    public static void highlightField(EditText field, boolean showHint) {
        requestFocus(field);
        if (showHint) {
            field.setError(field.getHint());
        }
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean isString(Context context, int resId) {
        return resId != 0 && "string".equals(context.getResources().getResourceTypeName(resId));
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
