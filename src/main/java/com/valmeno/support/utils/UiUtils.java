/*
 * Wraps Android UI side effects: clipboard copy and read, confirm and alert dialogs through
 * DialogBuilder, short toasts, TipView messages and a share chooser. Most public methods are
 * overload layers that resolve string resources and fill in default nulls before reaching one
 * worker per feature, such as copyText, showConfirmDialogWithCancel, showAlertWithCallback or
 * showMessageOnUiThread. Tip messages resolve their Activity through ActivityUtils and are always
 * built inside runOnUiThread.
 */
package com.valmeno.support.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.choice.DialogBuilder;
import app.resources.ids.ResourceIds;
import app.tip.TipView;

public abstract class UiUtils {
    /**
     * Resolves the toast string, then copies without the sensitive flag.
     */
    public static void copyTextWithResId(Context context, String text, int toastResId) {
        copyTextWithToast(context, text, context.getString(toastResId));
    }

    public static void copyTextWithToast(Context context, String text, String toast) {
        copyText(context, text, false, toast);
    }

    /**
     * A null text skips everything, including the toast. A non-empty toast is shown as a TipView
     * message rather than a Toast.
     */
    public static void copyText(Context context, String text, boolean sensitive, String toast) {
        if (text != null) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService("clipboard");
            ClipData newPlainText = ClipData.newPlainText(null, text);
            // The sensitive extra is only attached on API 33 and later, where the system uses it
            // to hide the clip's contents in its copy preview; on older versions no extra is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && sensitive) {
                PersistableBundle persistableBundle = new PersistableBundle();
                persistableBundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
                newPlainText.getDescription().setExtras(persistableBundle);
            }
            // A missing clipboard service skips the copy but still shows the toast.
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(newPlainText);
            }
            if (toast != null && !toast.isEmpty()) {
                showMessage(context, toast);
            }
        }
    }

    /**
     * Returns text from the first clip item only. It returns "" when there is no clip, when the
     * item has no text, or when any exception occurs.
     */
    public static String getClipboardText(Context context) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService("clipboard");
            if (clipboardManager == null) {
                return "";
            }
            if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
                return clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void showConfirmDialogRes(Context context, int titleResId, int messageResId, DialogBuilder.OnConfirmListener onConfirmListener) {
        showConfirmDialogWithCancel(context, context.getString(titleResId), context.getString(messageResId), onConfirmListener, null);
    }

    public static void showConfirmDialogResTitle(Context context, int titleResId, String message, DialogBuilder.OnConfirmListener onConfirmListener) {
        showConfirmDialogWithCancel(context, context.getString(titleResId), message, onConfirmListener, null);
    }

    public static void showConfirmDialog(Context context, String title, String message, DialogBuilder.OnConfirmListener onConfirmListener) {
        showConfirmDialogWithCancel(context, title, message, onConfirmListener, null);
    }

    /**
     * The confirm listener goes on the negative-slot button labelled with the platform OK string,
     * and the cancel listener goes on the positive-slot button labelled Cancel. The Res and title
     * variants above all pass a null cancel listener.
     */
    public static void showConfirmDialogWithCancel(Context context, String title, String message, DialogBuilder.OnConfirmListener onConfirmListener, View.OnClickListener onCancelListener) {
        DialogBuilder
            .create(context)
            .setTitle(title)
            .setMessageText(message)
            .setNegativeButtonRes(android.R.string.ok, onConfirmListener)
            .setPositiveButtonRes(android.R.string.cancel, onCancelListener)
            .show();
    }

    /**
     * Passes false, so no shake animation runs.
     */
    public static void copyEditText(EditText editText) {
        copyEditTextWithToast(editText, false);
    }

    /**
     * Shows a tip whose text is the edit_text_hint_message string formatted with the field's hint,
     * on the Activity resolved from the field's context; no clipboard call happens here. A null
     * field does nothing.
     */
    public static void copyEditTextWithToast(EditText editText, boolean shake) {
        if (editText != null) {
            Context context = editText.getContext();
            showMessage(ActivityUtils.getActivity(context), context.getString(ResourceIds.edit_text_hint_message, editText.getHint()));

            if (shake) {
                ViewUtils.shakeHorizontally(editText);
            }
        }
    }

    public static void showAlertRes(Context context, int titleResId, int messageResId) {
        showAlert(context, context.getString(titleResId), context.getString(messageResId));
    }

    public static void showAlertResTitle(Context context, int titleResId, String message) {
        showAlert(context, context.getString(titleResId), message);
    }

    public static void showAlert(Context context, String title, String message) {
        showAlertWithCallback(context, title, message, null);
    }

    /**
     * Shows a single OK button; showAlert passes a null listener here.
     */
    public static void showAlertWithCallback(Context context, String title, String message, DialogBuilder.OnConfirmListener onConfirmListener) {
        DialogBuilder.create(context).setTitle(title).setMessageText(message).setNegativeButtonRes(android.R.string.ok, onConfirmListener).show();
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every message helper below funnels into showMessageOnUiThread with a null cancel listener;
     * only the action variants set button text and a click listener.
     */
    public static void showMessageRes(final Context context, int resId) {
        showMessageOnUiThread(context, context.getResources().getString(resId), null, null, null);
    }

    public static void showMessageResWithAction(final Context context, int messageResId, int actionResId, View.OnClickListener onClickListener) {
        showMessageOnUiThread(context, context.getString(messageResId), context.getString(actionResId), onClickListener, null);
    }

    public static void showMessage(final Context context, final String message) {
        showMessageOnUiThread(context, message, null, null, null);
    }

    public static void showMessageWithAction(final Context context, final String message, final String actionText, final View.OnClickListener onClickListener) {
        showMessageOnUiThread(context, message, actionText, onClickListener, null);
    }

    /**
     * Can be called off the main thread because the TipView is built and shown inside
     * runOnUiThread, which runs immediately when already on the UI thread. The long-click listener
     * is always cleared.
     */
    public static void showMessageOnUiThread(final Context context, final String message, final String actionText, final View.OnClickListener onClickListener, final TipView.CancelListener cancelListener) {
        ActivityUtils.getActivity(context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TipView.Builder(ActivityUtils.getActivity(context))
                    .setMessage(message)
                    .setActionText(actionText)
                    .setActionListener(onClickListener)
                    .setLongClickListener(null)
                    .setCancelListener(cancelListener)
                    .build()
                    .show();
            }
        });
    }

    /** Offers the text to other apps through the system share sheet, under the given title. */
    public static void share(Context context, String text, int titleResId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, context.getString(titleResId));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
