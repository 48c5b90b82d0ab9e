/*
 * Backs up passwords by writing the decrypted credentials to a temporary CSV and encrypting that
 * into the file it reports. Restore decrypts the encrypted file back into the CSV and imports it.
 * Each finally block deletes the CSV, and a failed delete only logs a warning. Restore turns every
 * failure into an IllegalStateException rather than logging it.
 */
package app.backup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.List;

import app.account.PasswordCsvCodec;
import logging.Logger;
import app.pass.PassService;
import app.util.CryptoUtils;

public class PasswordBackup implements BackupHandler {

    private static final String encName = "pass.enc";
    private static final String csvName = "pass.csv";
    public final PassService passwordStore;
    public final byte[] encryptionKey;

    /**
     * A null or zero-length key is rejected at construction.
     */
    public PasswordBackup(PassService passwordStore, byte[] encryptionKey) {
        if (encryptionKey == null || encryptionKey.length == 0) {
            throw new IllegalArgumentException("key cannot be empty");
        }
        this.passwordStore = passwordStore;
        this.encryptionKey = encryptionKey;
    }

    @Override
    public List<BackupFile> backup(BackupStorage backupStorage) {
        File csvFile = backupStorage.resolveFile(csvName);
        File encFile = backupStorage.resolveFile(encName);

        // Both names must resolve, since the CSV is only an intermediate for the encrypted file.
        if (csvFile == null || encFile == null) {
            return Collections.emptyList();
        }

        List credentials = passwordStore.listDecrypted();

        try {
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvFile)))) {
                PasswordCsvCodec.write(bw, credentials);
            }
            // Only the encrypted file is reported. A false result from encryptFile falls through
            // to an empty list.
            if (CryptoUtils.encryptFile(encryptionKey, csvFile, encFile)) {
                return Collections.singletonList(new BackupFile(encFile));
            }
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            // This runs on every path, including success, an IOException and a runtime exception.
            if (csvFile.exists() && !csvFile.delete()) {
                Logger.warn("Watch out");
            }
        }
        return Collections.emptyList();
    }

    /**
     * restoreType is ignored. A false result and an IOException both become IllegalStateException.
     */
    @Override
    public void restore(BackupStorage backupStorage, int restoreType) {
        try {
            if (!decryptAndImport(backupStorage)) {
                throw new IllegalStateException("Failed to restore passwords");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to restore passwords", e);
        }
    }

    /**
     * Returns true when there is no encrypted file to restore, or after a successful import.
     * Returns false when decryption fails. Throws IOException for an unreadable CSV, a failed
     * save, or any runtime error during import.
     */
    public boolean decryptAndImport(BackupStorage backupStorage) throws IOException {
        File csvFile = backupStorage.resolveFile(csvName);
        File encFile = backupStorage.resolveFile(encName);

        if (csvFile != null && encFile != null && encFile.exists()) {
            // Decryption writes the plaintext into the CSV path, which the finally below removes
            // whatever the outcome.
            if (CryptoUtils.decryptFile(encryptionKey, encFile, csvFile)) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(csvFile)))) {
                    List credentials = PasswordCsvCodec.read(br);
                    if (credentials == null) {
                        throw new IOException("Invalid password CSV");
                    }
                    // An empty credential list counts as success without calling saveAll.
                    if (!credentials.isEmpty()) {
                        if (!passwordStore.saveAll(credentials)) {
                            throw new IOException("Failed to save restored passwords");
                        }
                    }
                    return true;
                } catch (RuntimeException e) {
                    throw new IOException("Failed to restore passwords", e);
                } finally {
                    // The CSV was just decrypted, so it is deleted without checking that it
                    // exists.
                    if (!csvFile.delete()) {
                        Logger.warn("Watch out");
                    }
                }
            } else {
                // A failed decryption may leave a partial CSV, so it is removed when present.
                if (csvFile.exists() && !csvFile.delete()) {
                    Logger.warn("Watch out");
                }
            }
            return false;

        }
        return true;
    }
}
