/*
 * Backup provider that writes one text file, "data-for-older-versions.txt", holding the data
 * gathered by BackupBuilder and serialized by LegacyBackupFormat. The constructor only stores the
 * sources, and createBackupFiles does all the work. includeSecrets is passed to BackupBuilder
 * unchanged.
 */
package unnamed;

import app.storage.WebViewSettings;
import logging.Logger;
import com.valmeno.wormhole.LegacyBackupFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LegacyBackupExporter implements BackupProvider {
    public final FileRepository crypto;
    public final DataRepository settings;
    public final WebViewSettings source;
    public final ScriptManagerApi preferences;
    public final ItemRepository repository;
    public final FilterManager encryptor;
    public final boolean includeSecrets;

    public LegacyBackupExporter(
        WebViewSettings source,
        ItemRepository repository,
        DataRepository settings,
        FilterManager encryptor,
        ScriptManagerApi preferences,
        FileRepository crypto,
        boolean includeSecrets
    ) {
        this.source = source;
        this.repository = repository;
        this.settings = settings;
        this.encryptor = encryptor;
        this.preferences = preferences;
        this.crypto = crypto;
        this.includeSecrets = includeSecrets;
    }

    @Override
    public List createBackupFiles(FileResolver fileResolver) {
        File backupFile = fileResolver.resolveFile("data-for-older-versions.txt");
        if (backupFile == null) {
            // No file location means no backup entry, not an error.
            return Collections.EMPTY_LIST;
        }

        List<BackupFile> backupFiles = new ArrayList<>();

        // try-with-resources closes the writer and the file after both success and failure; the
        // text is encoded with TextEncodings.CHARSET.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(backupFile), TextEncodings.CHARSET))) {
            Map data = BackupBuilder.build(source, repository, settings, encryptor, preferences, crypto, includeSecrets);
            String json = LegacyBackupFormat.INSTANCE.serialize(data);
            writer.write(json);
            writer.flush();

            // Added only after the whole text is written and flushed, so a failure anywhere above
            // leaves the list empty and is only logged as a warning.
            backupFiles.add(new BackupFile(backupFile));
        } catch (Exception error) {
            Logger.logWarning(error);
        }

        return backupFiles;
    }

    /**
     * Nothing happens after the backup, and successCount is not read.
     */
    @Override
    public void onBackupCompleted(FileResolver fileResolver, int successCount) {
    }
}
