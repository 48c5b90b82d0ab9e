/*
 * Keeps password entries in a repository with their passwords encrypted under a key that is
 * wrapped by a key store and saved, encoded, as a settings string. The constructor starts a
 * background task that reads that string into passwordSecret and then releases initLatch. Every
 * method that needs the key first waits on the latch through awaitInit and then works under lock.
 * Writes encrypt a copy of each entry with loadOrCreateKey, which makes and stores a key on first
 * use, while reads unwrap the stored key with loadPasswordKey and decrypt in place. Pinning,
 * history and account removal go to historyStore, loaded by a second task.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.storage.WebViewSettings;
import logging.Logger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import app.util.ThreadUtils;

public class PasswordSecretStore implements DataManager {
    public final KeyStoreWrapper keyStore;
    public final WebViewSettings settings;
    public final Repository bookmarkDatabase;
    public final HistoryStore historyStore;
    /**
     * Counted down exactly once by the task from startRestore, whether it succeeds or fails, so
     * awaitInit never blocks past that task.
     */
    public final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Guards passwordSecret and the repository work that depends on the key; the restore task
     * takes it too, so readers see the restored value.
     */
    public final Object lock = new Object();
    /**
     * Encoded wrapped key as read from or written to settings; null or empty means no key exists
     * yet.
     */
    public String passwordSecret;

    public PasswordSecretStore(KeyStoreWrapper keyStoreWrapper, WebViewSettings appSettings,
                               Repository database, HistoryStore store) {
        keyStore = keyStoreWrapper;
        settings = appSettings;
        bookmarkDatabase = database;
        historyStore = store;
        // Restore is scheduled before preload; both run on SchedulerProvider, so the constructor
        // returns before either finishes.
        startRestore();
        startPreload();
    }

    /**
     * Sets the field only after the setting is written; on failure it writes the previous value
     * back so settings and passwordSecret stay matched, and logs if even that fails.
     */
    public final boolean savePasswordSecret(String secret) {
        if (settings.savePasswordSecret(secret)) {
            passwordSecret = secret;
            return true;
        }
        if (!settings.savePasswordSecret(passwordSecret)) {
            Logger.warn("Failed to restore password secret preference");
        }
        return false;
    }

    @Override
    public boolean removeBookmark(String id) {
        synchronized (lock) {
            return bookmarkDatabase.exists(id);
        }
    }

    @Override
    public boolean updateBookmark(String id, PassEntry entry) {
        // Rejects a null or empty id and a null entry, and returns false if waiting for the
        // restore task is interrupted.
        if (id == null || id.isEmpty() || entry == null || !awaitInit()) {
            return false;
        }
        synchronized (lock) {
            // Entries without a password are stored unchanged; otherwise an encrypted copy is
            // stored and the caller's entry is left as is.
            if (entry.getPassword() == null) {
                return bookmarkDatabase.update(id, entry);
            }
            PassEntry encrypted = decryptBookmark(entry, loadOrCreateKey());
            return encrypted != null && bookmarkDatabase.update(id, encrypted);
        }
    }

    @Override
    public void setBookmarkPinned(String url, boolean pinned) {
        // Persists only when setPinned reports a change.
        if (historyStore.setPinned(url, pinned)) {
            historyStore.persist();
        }
    }

    @Override
    public List<PassEntry> getBookmarksByUrl(String url) {
        return bookmarkDatabase.listByPrefix(url);
    }

    @Override
    public List<PassEntry> getSuggestions(String url) {
        UrlHelper helper = UrlHelper.INSTANCE;
        String host = helper.getAuthority(url);
        // An empty authority yields an empty list, not null.
        if (host.isEmpty()) {
            return new ArrayList<>();
        }

        String baseDomain = helper.getRegistrableDomain(url);
        List<PassEntry> results;
        // For a url whose host example.com is its own base domain, the ids are example.com and
        // .example.com; for mail.example.com they are mail.example.com, example.com and
        // .example.com.
        if (baseDomain.equals(host)) {
            results = bookmarkDatabase.listByIds(new String[]{host, "." + host});
        } else {
            results = bookmarkDatabase.listByIds(new String[]{host, baseDomain, "." + baseDomain});
        }

        // Best match first; entries with the same match are ordered by ascending creation time
        Collections.sort(results, (left, right) -> {
            // Scores come from matchScore: for host mail.example.com an entry named
            // mail.example.com scores 3 and sorts before one named example.com, which scores 2.
            int leftScore = matchScore(left, host, baseDomain);
            int rightScore = matchScore(right, host, baseDomain);
            if (rightScore > leftScore) {
                return 1;
            }
            if (rightScore < leftScore) {
                return -1;
            }
            if (left.getCreatedAt() > right.getCreatedAt()) {
                return 1;
            }
            if (left.getCreatedAt() < right.getCreatedAt()) {
                return -1;
            }
            return 0;
        });
        return results;
    }

    @Override
    public PassEntry getBookmarkDecrypted(String id) {
        // The wait result is kept rather than checked: if interrupted, the entry is still read and
        // decryptString gets a null key.
        boolean ready = awaitInit();
        synchronized (lock) {
            PassEntry entry = bookmarkDatabase.find(id);
            // The password on the entry returned by find is replaced with its decrypted text.
            if (entry != null && entry.getPassword() != null) {
                byte[] key = ready ? loadPasswordKey() : null;
                entry.setPassword(CryptoUtils.decryptString(key, entry.getPassword()));
            }
            return entry;
        }
    }

    @Override
    public List<PassEntry> getAllBookmarks() {
        return bookmarkDatabase.listAll();
    }

    @Override
    public PassEntry getBookmarkRaw(String id) {
        return bookmarkDatabase.find(id);
    }

    @Override
    public boolean saveBookmarks(List entries) {
        if (entries == null || entries.isEmpty()) {
            return false;
        }

        // Every entry is checked before any waiting or encryption, so one entry with a missing id
        // or password rejects the whole list.
        for (PassEntry entry : (List<PassEntry>) entries) {
            if (entry == null || entry.getId() == null || entry.getId().isEmpty() || entry.getPassword() == null) {
                return false;
            }
        }

        if (!awaitInit()) {
            return false;
        }
        synchronized (lock) {
            byte[] key = loadOrCreateKey();
            List<PassEntry> encryptedEntries = new ArrayList<>(entries.size());
            // All copies are encrypted with one key before anything is written; if any encryption
            // fails the method returns before saveAll, so nothing is saved.
            for (PassEntry entry : (List<PassEntry>) entries) {
                PassEntry encrypted = decryptBookmark(entry, key);
                if (encrypted == null) {
                    return false;
                }
                encryptedEntries.add(encrypted);
            }
            return bookmarkDatabase.saveAll(encryptedEntries);
        }
    }

    @Override
    public boolean isEmpty2() {
        // Treats a zero or negative count as empty.
        return bookmarkDatabase.count() <= 0;
    }

    @Override
    public void deleteBookmarks(List entries) {
        // Persists only when removeEntries reports a change.
        if (historyStore.removeEntries(entries)) {
            historyStore.persist();
        }
    }

    @Override
    public List getHistory() {
        return historyStore.getEntries();
    }

    @Override
    public String getEncryptedValue(String id, String field) {
        return bookmarkDatabase.getValue(id, field);
    }

    @Override
    public List<PassEntry> getAllDecrypted() {
        boolean ready = awaitInit();
        synchronized (lock) {
            List<PassEntry> entries = bookmarkDatabase.listAll();
            // A null or empty list is returned as is, without loading the key.
            if (entries == null || entries.isEmpty()) {
                return entries;
            }

            // The key is loaded once for all entries; entries without a password are skipped.
            byte[] key = ready ? loadPasswordKey() : null;
            for (PassEntry entry : entries) {
                if (entry.getPassword() == null) {
                    continue;
                }
                entry.setPassword(CryptoUtils.decryptString(key, entry.getPassword()));
            }
            return entries;
        }
    }

    @Override
    public boolean saveBookmark(PassEntry entry) {
        if (entry == null || entry.getId() == null || entry.getId().isEmpty() || entry.getPassword() == null || !awaitInit()) {
            return false;
        }
        synchronized (lock) {
            PassEntry encrypted = decryptBookmark(entry, loadOrCreateKey());
            return encrypted != null && bookmarkDatabase.saveAll(Collections.singletonList(encrypted));
        }
    }

    @Override
    public boolean deleteAccount(String path) {
        // Removes by the given path together with the id of the current account from settings.
        return historyStore.removeEntry(path, settings.getAccount().getId());
    }

    /**
     * Blocks until initLatch is released; on interrupt it restores the thread's interrupt flag,
     * logs and returns false so callers can give up.
     */
    public final boolean awaitInit() {
        try {
            initLatch.await();
            return true;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            Logger.error(ex);
            return false;
        }
    }

    /**
     * Encrypts the entry's password with key through encryptString and returns a new PassEntry
     * holding that result; returns null when encryption yields null, and the given entry is not
     * modified.
     */
    public final PassEntry decryptBookmark(PassEntry entry, byte[] key) {
        String decrypted = CryptoUtils.encryptString(key, entry.getPassword());
        if (decrypted == null) {
            return null;
        }
        PassEntry copy = new PassEntry(entry);
        copy.setPassword(decrypted);
        return copy;
    }

    // Creates, wraps and stores a new key when no usable one is stored yet
    public final byte[] loadOrCreateKey() {
        // A stored key that unwraps to at least 32 bytes wins, so a new key is created only when
        // passwordSecret is missing or unusable.
        byte[] loaded = loadPasswordKey();
        if (loaded != null) {
            return loaded;
        }

        try {
            CryptoUtils.ensureKey(keyStore);
            // Key material is derived from a random UUID with its dashes removed, 32 hex
            // characters, plus the salt from settings.
            byte[] plainKey = CryptoUtils.deriveKey(UUID.randomUUID().toString().replace("-", ""), settings.getKeySalt());
            byte[] wrapped = CryptoUtils.wrapKey(keyStore, plainKey);
            // Round-trip check: the wrapped key must unwrap back to the same bytes, otherwise
            // nothing is saved and null is returned.
            if (plainKey == null || wrapped == null || !Arrays.equals(plainKey, CryptoUtils.unwrapKey(keyStore, wrapped))) {
                return null;
            }

            String encoded = CryptoUtils.encode(wrapped);
            // savePasswordSecret also sets passwordSecret, so later loadPasswordKey calls find
            // this key instead of creating another.
            if (encoded == null || !savePasswordSecret(encoded)) {
                return null;
            }
            return plainKey;
        } catch (Exception ex) {
            // Any failure in the key store or crypto calls is logged and turns into a null key.
            Logger.error(ex);
            return null;
        }
    }

    public final int matchScore(PassEntry entry, String host, String baseDomain) {
        // Names compare case-insensitively; host is tested first, so when host and base domain are
        // equal a match scores 3.
        if (host.equalsIgnoreCase(entry.getName())) {
            return 3;
        }
        if (baseDomain.equalsIgnoreCase(entry.getName())) {
            return 2;
        }
        return 1;
    }

    public final void startPreload() {
        PasswordSecretStore store = this;
        // Runs historyStore.load off the calling thread; no latch tracks it.
        ThreadUtils.execute(() -> store.historyStore.load());
    }

    public final void startRestore() {
        PasswordSecretStore store = this;
        ThreadUtils.execute(() -> {
            try {
                // Reads the secret under lock so no other method sees it half-set; the countDown
                // in finally runs even when reading throws.
                synchronized (store.lock) {
                    store.passwordSecret = store.settings.getPasswordSecret();
                    store.loadPasswordKey();
                }
            } catch (Exception ex) {
                Logger.error(ex);
            } finally {
                store.initLatch.countDown();
            }
        });
    }

    public final byte[] loadPasswordKey() {
        if (passwordSecret == null || passwordSecret.isEmpty()) {
            return null;
        }
        byte[] wrapped = CryptoUtils.decode(passwordSecret);
        byte[] key = CryptoUtils.unwrapKey(keyStore, wrapped);
        // A key that fails to unwrap or is shorter than 32 bytes counts as no key.
        if (key == null || key.length < 32) {
            return null;
        }
        return key;
    }
}
