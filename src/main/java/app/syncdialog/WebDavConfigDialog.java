package app.syncdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import app.resources.ids.R;
import sync.webdav.WebDavConfig;
import sync.webdav.WebDavConfigBundles;

/**
 * Edits the WebDAV account of sync: server URL, user, password, digest authentication and the
 * folder on the server. OK hands the entered config to the activity's fragment manager as the
 * "syncingDialogResult" result (a WebDavConfigBundles bundle), where the sync settings screen
 * listens; cancel hands nothing.
 */
public class WebDavConfigDialog extends DialogFragment {

    public static WebDavConfigDialog newInstance(WebDavConfig config) {
        WebDavConfigDialog dialog = new WebDavConfigDialog();
        dialog.setArguments(config == null ? new Bundle() : WebDavConfigBundles.toBundle(config));
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebDavConfig config = WebDavConfigBundles.fromBundle(getArguments());
        if (config == null) {
            config = new WebDavConfig();
        }
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText url = addInput(layout, config.getExcludes(), R.string.webdavUrlHint, InputType.TYPE_TEXT_VARIATION_URI);
        EditText user = addInput(layout, config.getRunAt(), R.string.webdavUserHint, InputType.TYPE_CLASS_TEXT);
        EditText pass = addInput(layout, config.getIncludes(), R.string.webdavPasswordHint, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        EditText path = addInput(layout, config.getMatches(), R.string.webdavPathHint, InputType.TYPE_CLASS_TEXT);
        CheckBox digest = new CheckBox(requireContext());
        digest.setText(R.string.webdavDigestAuth);
        digest.setChecked(config.isDigestAuth());
        layout.addView(digest);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.syncAccount)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    WebDavConfig entered = new WebDavConfig(url.getText().toString().trim(), user.getText().toString().trim(),
                            pass.getText().toString(), digest.isChecked(), path.getText().toString().trim());
                    requireActivity().getSupportFragmentManager().setFragmentResult("syncingDialogResult", WebDavConfigBundles.toBundle(entered));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private EditText addInput(LinearLayout layout, String text, int hintResId, int inputType) {
        EditText input = new EditText(requireContext());
        input.setSingleLine(true);
        input.setInputType(inputType == InputType.TYPE_CLASS_TEXT ? inputType : InputType.TYPE_CLASS_TEXT | inputType);
        input.setHint(hintResId);
        input.setText(text);
        layout.addView(input);
        return input;
    }
}
