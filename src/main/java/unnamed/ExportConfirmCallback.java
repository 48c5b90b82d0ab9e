/*
 * Runs once the export is confirmed: it names the CSV file, hands the name to the fragment's
 * exporter, and forwards the chosen location to writeExportFile.
 */
package unnamed;

import android.content.Context;

public class ExportConfirmCallback extends BaseTask {
    private final SettingsBackupFragment fragment;

    public ExportConfirmCallback(SettingsBackupFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        // The name parts are joined by underscores; for example, prefix P, title T and time 20
        // give P_T_20.csv.
        String fileName = fragment.getString(ResourceIds7.exportFilePrefix) + "_" + fragment.getString(ResourceIds7.listTitle) + "_" + DateUtils2.currentTimestamp() + ".csv";
        fragment.csvExporter.download(fileName, (uri, name) -> {
            fragment.writeExportFile(uri, name);
        });
    }
}
