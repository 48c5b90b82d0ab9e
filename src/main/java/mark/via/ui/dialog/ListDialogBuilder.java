package mark.via.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing options; choosing one closes it and runs its listener.
 */
public class ListDialogBuilder {
    public final Context context;
    public final List<String> labels = new ArrayList<>();
    public final List<OptionListener> listeners = new ArrayList<>();
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    public ListDialogBuilder(Context context) {
        this.context = context;
    }

    public ListDialogBuilder create() {
        return this;
    }

    public ListDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ListDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public ListDialogBuilder addItem(String label, OptionListener listener) {
        labels.add(label);
        listeners.add(listener);
        return this;
    }

    /**
     * Shows the options for the given view (the row they act on).
     */
    public AlertDialog show(View anchor) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setItems(labels.toArray(new String[0]), (d, which) -> listeners.get(which).onSelected())
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public interface OptionListener {
        void onSelected();
    }
}
