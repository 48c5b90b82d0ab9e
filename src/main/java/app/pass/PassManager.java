package app.pass;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bookmarks2.UrlHelper;

import app.scheduler.AppSchedulers;

import app.storage.WebViewSettings;

import app.util.CryptoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import logging.Logger;

import unnamed.KeyStoreHelper;

/**
 * Password operations wait on `ready` before touching the key. All key and store access that
 * encrypts or decrypts is serialized on `lock`. Plain reads such as search, listAll, getRaw,
 * getValue and isEmpty go to the DAO without the lock.
 */
public class PassManager implements PassService {
    
    public final KeyStoreHelper context;       // Context used for crypto operations
    public final WebViewSettings prefs;              // Owner of shared preferences storage
    public final PassDao dao;           // Data access object for persistence
    public final FileSetCache fileCache; // File-backed set of marked domains
    /**
     * Counted down exactly once, in the finally of initAsync, so waiters are released even when
     * loading the secret failed.
     */
    public final CountDownLatch ready = new CountDownLatch(1); // Signal that secret storage is ready
    public final Object lock = new Object();   // Monitor for synchronized access
    /**
     * Base64 of the RSA-wrapped AES key, as kept in preferences. It is written under `lock` by
     * initAsync and restoreSecret.
     */
    public String passwordSecret;              // Stored password secret retained in memory
    
    /**
     * Creates the manager. Starts background secret initialization and loading
     * of the marked-domain file.
     */
    public PassManager(@NonNull KeyStoreHelper context,
                       @NonNull WebViewSettings prefs,
                       @NonNull PassDao dao,
                       @NonNull FileSetCache fileCache) {
        this.context = context;
        this.prefs = prefs;
        this.dao = dao;
        this.fileCache = fileCache;
        // Both tasks run on the io scheduler, so the constructor returns before either finishes.
        // Key users block in awaitReady, but the marked set stays empty until loadFromFile
        // completes.
        initAsync();
        startFileLoad();
    }
    
    /**
     * Deletes the pass with the given id from storage; true when one was deleted.
     */
    @Override
    public boolean hasEntry(@NonNull String id) {
        synchronized (lock) {
            return dao.exists(id);
        }
    }
    
    /**
     * Encrypts password and saves the pass into the store.
     */
    @Override
    public boolean savePass(@Nullable Pass pass) {
        if (pass == null || pass.getId() == null || pass.getId().isEmpty() || pass.getPassword() == null) {
            return false;
        }
        // Wait before taking `lock`, because the init task itself needs `lock`. Awaiting while
        // holding it would deadlock.
        if (!awaitReady()) {
            return false;
        }
        synchronized (lock) {
            // Reuses the existing key and generates one only when none can be unwrapped. Any
            // failure leaves encryptPass to decide.
            final byte[] secret = createSecret();
            final Pass encrypted = encryptPass(pass, secret);
            boolean success = false;
            if (encrypted != null) {
                success = dao.insert(encrypted);  // Persist the encrypted pass
            }
            return success;
        }
    }
    
    /**
     * Updates membership of the domain of the given URL in the marked set and
     * schedules a save when it changed.
     */
    @Override
    public void setMarked(@NonNull String id, boolean allowOverwrite) {
        // Toggle membership in ids set and schedule async save
        if (fileCache.setFlag(id, allowOverwrite)) {
            fileCache.scheduleSave();
        }
    }
    
    /**
     * Searches passes by name/text. Returns matching metadata.
     */
    @Override
    @NonNull
    public List<Pass> search(@Nullable String query) {
        return dao.searchByName(query);
    }
    
    /**
     * Finds candidate passes best matching the provided domain/host name.
     */
    @Override
    @NonNull
    public List<Pass> findMatches(@Nullable String domain) {
        final String authority = UrlHelper.INSTANCE.getAuthority(domain);
        if (authority.isEmpty()) {
            return new ArrayList<>();
        }
        
        final String registrable = UrlHelper.INSTANCE.getRegistrableDomain(domain);
        String dotted = "." + authority;
        String dottedName = "." + registrable;
        // Query by names for exact, parent, and dotted variants
        final List<Pass> passes;
        // If the authority already is the registrable domain, query it and its dotted form.
        // Otherwise query the host, the registrable domain and the dotted registrable domain. For
        // host a.b.com with registrable b.com the names are "a.b.com", "b.com" and ".b.com".
        if (registrable.equals(authority)) {
            passes = dao.queryByNames(authority, dotted);
        } else {
            passes = dao.queryByNames(authority, registrable, dottedName);
        }
        
        // Sorted in place, so the DAO must return a mutable list. Higher rank comes first, and
        // within equal rank the earlier createdAt comes first.
        java.util.Collections.sort(passes, (o1, o2) -> {
            int c1 = rank(o1, authority, registrable);
            int c2 = rank(o2, authority, registrable);
            // Order by rank desc, then createdAt asc
            if (c1 != c2) {
                return c2 > c1 ? 1 : -1;
            }
            return o1.getCreatedAt() > o2.getCreatedAt() ? 1 : (o1.getCreatedAt() < o2.getCreatedAt() ? -1 : 0);
        });
        
        return passes;
    }
    
    /**
     * Loads a pass by id and decrypts its password for usage.
     */
    @Override
    @Nullable
    public Pass loadPass(@Nullable String id) {
        // Unlike the write paths, an interrupted wait does not abort here. The record is still
        // read and decryption runs with a null key.
        final boolean ok = awaitReady();
        synchronized (lock) {
            // The returned object's password is overwritten with the decrypted value.
            final Pass pass = dao.getById(id);  // The pass is encrypted
            if (pass != null && pass.getPassword() != null) {
                final byte[] secret = ok ? getSecretBytes() : null;
                pass.setPassword(CryptoUtils.decryptAesPacked(secret, pass.getPassword()));
            }
            return pass;
        }
    }
    
    /**
     * Lists all passes with metadata only (passwords remain encrypted).
     */
    @Override
    @NonNull
    public List<Pass> listAll() {
        return dao.getAll();
    }
    
    /**
     * Returns the raw pass record (encrypted password as stored).
     */
    @Override
    @Nullable
    public Pass getRaw(@Nullable String id) {
        return dao.getById(id);
    }
    
    /**
     * Saves all passes after encrypting their passwords.
     */
    @Override
    public boolean saveAll(@Nullable List<Pass> passes) {
        // The whole batch is validated before waiting for the key, so one bad entry rejects
        // everything and nothing is inserted.
        if (passes == null || passes.isEmpty()) {
            return false;
        }
        for (Pass p : passes) {
            if (p == null || p.getId() == null || p.getId().isEmpty() || p.getPassword() == null) {
                return false;
            }
        }
        if (!awaitReady()) {
            return false;
        }
        synchronized (lock) {
            // One key is used for every entry in the batch.
            final byte[] secret = createSecret();
            final List<Pass> list = new ArrayList<>(passes.size());
            for (Pass pass : passes) {
                Pass encrypted = encryptPass(pass, secret);
                      // Encrypt each pass before insert
                if (encrypted == null) {
                    // failed to encrypt, abort the whole batch
                    return false;
                }
                list.add(encrypted);
            }
            return dao.insertAll(list);      // Insert all encrypted passes
        }
    }
    
    /**
     * Returns true when the store has no entries.
     */
    @Override
    public boolean isEmpty() {
        // Any non-positive count counts as empty.
        return dao.count() <= 0;
    }
    
    /**
     * Updates an existing pass by id. If password is provided it will be
     * re-encrypted before storing.
     */
    @Override
    public boolean updatePass(@Nullable String id, @Nullable Pass pass) {
        if (id == null || id.isEmpty() || pass == null) {
            return false;
        }
        if (!awaitReady()) {
            return false;
        }
        synchronized (lock) {
            // A null password means a metadata-only update, which stores the pass unencrypted as
            // given. A non-null password is encrypted first.
            if (pass.getPassword() != null) {
                // Encrypt new password before updating the record
                byte[] secret = createSecret();
                final Pass encrypted = encryptPass(pass, secret);
                boolean success = false;
                if (encrypted != null) {
                    success = dao.update(id, encrypted);
                }
                return success;
            }
            return dao.update(id, pass);       // Metadata-only update path
        }
    }
    
    /**
     * Returns a snapshot of all marked domains.
     */
    @Override
    @NonNull
    public List<String> getMarkedIds() {
        return fileCache.snapshot();
    }
    
    /**
     * Gets the raw value for a metadata field using the pass id and column key.
     */
    @Override
    @Nullable
    public String getValue(@Nullable String id, @Nullable String key) {
        return dao.getValue(id, key);
    }
    
    /**
     * Returns all passes with passwords decrypted in-memory.
     */
    @Override
    @NonNull
    public List<Pass> listDecrypted() {
        final boolean ok = awaitReady();
        synchronized (lock) {
            final List<Pass> passList = dao.getAll();           // Decrypt each password in memory prior to returning
            // An empty result is returned without unwrapping the key.
            if (passList == null || passList.isEmpty()) {
                return passList;
            }
            byte[] secret = ok ? getSecretBytes() : null;
            for (Pass pass : passList) {
                if (pass.getPassword() != null) {
                    pass.setPassword(CryptoUtils.decryptAesPacked(secret, pass.getPassword()));
                }
            }
            return passList;
        }
    }
    
    /**
     * Returns false when the domain of the given URL is marked, otherwise the
     * default value from the settings.
     */
    @Override
    public boolean shouldSync(@Nullable String id) {
        // The default is read from settings on every call.
        boolean defValue = prefs.getPassSettings().isEnabled();
        // A marked domain always yields false
        return fileCache.checkFlag(id, defValue);
    }
    
    /**
     * Blocks until secret initialization completes; false if interrupted or unavailable.
     */
    public final boolean awaitReady() {
        try {
            ready.await();
            return true;
        } catch (InterruptedException e) {
            // Re-set the interrupt flag so callers further up can still see it.
            Thread.currentThread().interrupt();
            Logger.error(e);
            return false;
        }
    }
    
    /**
     * Returns a copy of the pass with its password encrypted using the given key.
     */
    @Nullable
    public final Pass encryptPass(@NonNull Pass pass, @Nullable byte[] secretKey) {
        // Works on a copy, so the caller's Pass keeps its plaintext password.
        final String encrypted = CryptoUtils.encryptAesPacked(secretKey, pass.getPassword());
        final Pass copy;
        if (encrypted != null) {
            // Clone the pass object with encrypted password
            copy = new Pass(pass);
            copy.setPassword(encrypted);
        } else {
            // Encryption failed; fallback to no copy
            copy = null;
        }
        return copy;
    }
    
    /**
     * Retrieves an existing secret or creates a new one using AES+RSA.
     */
    @Nullable
    public final byte[] createSecret() {
        // The order is: existing key, else new passphrase, derive, RSA wrap, verify unwrap,
        // persist. Any failed step returns null and leaves passwordSecret unchanged.
        byte[] secret = getSecretBytes();
        if (secret != null) {
            return secret;
        }
        try {
            // Ensure RSA key pair is available from secure storage
            CryptoUtils.ensureKeyPair(context);
            // A random UUID without dashes gives 32 hex characters.
            final String pass = UUID.randomUUID().toString().replace("-", "");
            final byte[] salt = prefs.getKeySalt();
            // Derive an AES key from the randomly-generated passphrase and stored salt
            secret = CryptoUtils.deriveKey(pass, salt);
            // Encrypt the derived AES key using RSA so it can be persisted securely
            final byte[] encrypted = CryptoUtils.encryptRsa(this.context, secret);
            boolean enc = secret != null && encrypted != null;
            if (enc) {
                // Ensure the RSA round-trip works; abort if decryption doesn't return original
                final byte[] decrypted = CryptoUtils.decryptRsa(this.context, encrypted);
                // Persist only a blob proven to unwrap back to the same key bytes, or later reads
                // could never recover it.
                enc = Arrays.equals(secret, decrypted);
            }
            final String base64 = enc ? CryptoUtils.encodeBase64(encrypted) : null;
            // The key is kept only if it was persisted. A key that cannot be restored later would
            // make stored passwords unreadable.
            enc = base64 != null && restoreSecret(base64);
            if (!enc) {
                secret = null;
            }
        } catch (Exception e) {
            Logger.error(e);
            secret = null;
        }
        return secret;
    }
    
    /**
     * Ranks a pass against the best domain candidate.
     */
    public final int rank(@NonNull Pass p, @NonNull String domain, @NonNull String name) {
        // Case-insensitive. 3 is an exact host match, 2 the registrable domain, and 1 anything
        // else, such as the dotted names.
        if (domain.equalsIgnoreCase(p.getName())) {
            return 3;
        } else if (name.equalsIgnoreCase(p.getName())) {
            return 2;
        } else {
            return 1;
        }
    }
    
    /**
     * Kicks off asynchronous loading of the marked-domain file.
     */
    public final void startFileLoad() {
        AppSchedulers.io().scheduleDirect(fileCache::loadFromFile);
    }
    
    /**
     * Initializes secret material asynchronously so operations can await readiness.
     */
    public final void initAsync() {
        AppSchedulers.io().scheduleDirect(() -> {
            try {
                // Holding `lock` keeps saves and loads from seeing a half-loaded secret.
                synchronized (lock) {
                    passwordSecret = prefs.getPasswordSecret();
                    getSecretBytes(); // Attempt early to ensure secret is available in memory
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                // In finally so awaitReady cannot block forever if loading throws.
                ready.countDown();
            }
        });
    }
    
    /**
     * Decrypts and returns the in-memory secret bytes, or null if unavailable.
     */
    @Nullable
    public final byte[] getSecretBytes() {
        byte[] out;
        // A null or empty blob counts as no key.
        if (passwordSecret != null && !passwordSecret.isEmpty()) {
            final String passwordSecret = this.passwordSecret;
            final byte[] data = CryptoUtils.decodeBase64(passwordSecret);
            final byte[] decrypted = CryptoUtils.decryptRsa(context, data);
            // Results shorter than 32 bytes are treated as no key. createSecret then generates a
            // new one and overwrites the blob.
            if (decrypted != null && decrypted.length >= 32) {
                out = decrypted;
            } else {
                out = null;
            }
        } else {
            out = null;
        }
        return out;
    }
    
    /**
     * Persists the secret blob to preferences and mirrors it in memory.
     */
    public final boolean restoreSecret(String encryptedBase64) {
        // On failure, write back the previous blob so the preference keeps matching the in-memory
        // copy. The in-memory value stays unchanged.
        boolean saved = this.prefs.savePasswordSecret(encryptedBase64);
        if (saved) {
            this.passwordSecret = encryptedBase64;
        } else if (!this.prefs.savePasswordSecret(this.passwordSecret)) {
            Logger.warn("Failed to restore password secret preference");
        }
        return saved;
    }
}
