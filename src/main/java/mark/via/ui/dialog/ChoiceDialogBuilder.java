package mark.via.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A dialog of options of which one is chosen; choosing one closes it and hands its index to the
 * listener as the checked id.
 */
public class ChoiceDialogBuilder {
    public final Context context;
    public String[] labels = new String[0];
    public int checked = -1;
    public RadioGroup.OnCheckedChangeListener listener;

    public ChoiceDialogBuilder(Context context) {
        this.context = context;
    }

    public ChoiceDialogBuilder create() {
        return this;
    }

    public ChoiceDialogBuilder setItems(String[] labels, int checked, RadioGroup.OnCheckedChangeListener listener) {
        this.labels = labels;
        this.checked = checked;
        this.listener = listener;
        return this;
    }

    /**
     * Shows the options for the given view (the row they act on).
     */
    public AlertDialog show(View anchor) {
        RadioGroup group = new RadioGroup(context);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i);
            button.setText(labels[i]);
            group.addView(button);
        }
        group.check(checked);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(group).create();
        group.setOnCheckedChangeListener((g, checkedId) -> {
            dialog.dismiss();
            listener.onCheckedChanged(g, checkedId);
        });
        dialog.show();
        return dialog;
    }
}
