package mark.via.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A dialog with two text fields (a title and a URL) and an optional check box; OK hands the
 * three values to the listener.
 */
public class InputDialogBuilder {
    public final Context context;
    public final EditText firstField;
    public final EditText secondField;
    public final CheckBox extraOption;
    public String title;
    public InputListener inputListener;
    public View.OnClickListener cancelListener;

    public InputDialogBuilder(Context context) {
        this.context = context;
        this.firstField = new EditText(context);
        this.secondField = new EditText(context);
        this.extraOption = new CheckBox(context);
    }

    public InputDialogBuilder create() {
        return this;
    }

    public InputDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputDialogBuilder setExtraOptionVisible(boolean visible) {
        extraOption.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public InputDialogBuilder setFirstField(String hint, String text) {
        firstField.setHint(hint);
        firstField.setText(text);
        return this;
    }

    public InputDialogBuilder setSecondField(String hint, String text) {
        secondField.setHint(hint);
        secondField.setText(text);
        return this;
    }

    public InputDialogBuilder setOnInputListener(InputListener listener) {
        this.inputListener = listener;
        return this;
    }

    public InputDialogBuilder setOnCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public AlertDialog show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(firstField);
        layout.addView(secondField);
        layout.addView(extraOption);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (inputListener != null) {
                        inputListener.onInput(firstField.getText().toString(), secondField.getText().toString(), null, extraOption.isChecked());
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (cancelListener != null) {
                        cancelListener.onClick(null);
                    }
                })
                .show();
    }

    public interface InputListener {
        void onInput(String title, String url, String id, boolean autoEnter);
    }
}
