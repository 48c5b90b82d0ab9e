/*
 * Keeps an in-memory, id-keyed view of the userscripts held by a SyncEntryStore and builds the
 * code injected into pages. Mutations go to the repository first, then refresh the matching map
 * entry and drop that id's built code from contentCache; reload rebuilds both from
 * repository.listAll. getEntryName assembles code from a script's source and its required
 * resources, read through checksum-verified reads, and caches it. Most mutations hold the
 * manager's monitor, iteration holds the map's own lock, and where both are taken the manager lock
 * comes first.
 */
package app.script;

import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.bookmarks2.JsStrings;
import app.bookmarks2.ProgramCache;

import app.hash.Checksum;

import app.script2.Script;
import app.script2.ScriptMeta;
import app.script2.ScriptPattern;
import app.script2.UserscriptRules;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.inject.Provider;

import logging.Logger;

public class ScriptManager implements SyncManager {

    public final SyncEntryStore repository;
    /**
     * Keys are boxed int ids and values ScriptPattern; single calls are synchronized, but
     * iterating must hold the map's lock, as findByName, reload and snapshotEntries do.
     */
    public final Map scriptsById = Collections.synchronizedMap(new LinkedHashMap());

    /**
     * Random per instance; returned by getRootPath and passed into every built script.
     */
    public final String instanceId = UUID.randomUUID().toString();

    /**
     * Built script code keyed by String.valueOf(id); any change to a script or to one of its
     * required http resources removes that key.
     */
    public final ProgramCache contentCache = new ProgramCache();

    public ScriptManager(SyncEntryStore repository) {
        this.repository = repository;
    }

    @Override
    public boolean isSyncing(int id) {
        ScriptPattern script = getEntry(id);
        if (script == null) return false;
        return script.isEnabled();
    }

    @Override
    public synchronized boolean setFlag(int id, boolean val) {
        // The repository write comes first and the in-memory flag follows only on success; a
        // repository success still returns true when the script is not loaded.
        if (repository.setFlag(id, val)) {
            ScriptPattern script = getEntry(id);
            if (script != null) {
                script.setEnabled(val);
            }
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean isPaused(int id) {
        if (repository.isPaused(id)) {
            // The script id is read before removal because describeStatus looks it up in the map;
            // once the map and cache entries are gone it is passed to repository.existsRemote.
            String scriptId = describeStatus(id);
            scriptsById.remove(id);
            contentCache.remove(String.valueOf(id));
            repository.existsRemote(scriptId);
            return true;
        }
        return false;
    }

    @Override
    public boolean setPaused(int id, boolean val) {
        // Changes only the in-memory enabled state, not the repository; true just means the id is
        // loaded.
        synchronized (this) {
            ScriptPattern script = getEntry(id);
            if (script != null) {
                script.setEnabled(val);
                return true;
            }
        }
        return false;
    }

    @Override
    public UserscriptRules getStorage(int id) {
        return repository.getStorage(id);
    }

    @Override
    public boolean setStorageConfig(int id, UserscriptRules config) {
        synchronized (this) {
            if (repository.setStorageConfig(id, config)) {
                // The entry is re-read after the write; if the repository no longer has it, the id
                // is dropped from the map and the call reports false despite the write.
                ScriptPattern s = repository.getEntry(id);
                if (s == null) {
                    scriptsById.remove(id);
                    return false;
                }
                scriptsById.put(id, s);
                contentCache.remove(String.valueOf(id));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean updateConfig(int id, Script config) {
        synchronized (this) {
            if (repository.updateConfig(id, config)) {
                contentCache.remove(String.valueOf(id));
                // The id is stamped onto config before serving as the map key, and the pattern is
                // rebuilt from the new content.
                config.setId(id);
                scriptsById.put(config.getId(), ScriptPattern.of(config.getContent()));
                return true;
            }
        }
        return false;
    }

    @Override
    public int getSyncFlags(Script config) {
        synchronized (this) {
            int id = repository.getSyncFlags(config);
            // A positive id means the repository stored the config; zero or negative leaves map
            // and cache untouched and is returned as is.
            if (id > 0) {
                contentCache.remove(String.valueOf(id));
                config.setId(id);
                scriptsById.put(config.getId(), ScriptPattern.of(config.getContent()));
            }
            return id;
        }
    }

    @Override
    public synchronized void registerScript(Script config, int flags, Provider listener) {
        // Replaces any pattern already under this id, so the new flags and listener win.
        scriptsById.put(config.getId(), ScriptPattern.create(config.getContent(), flags, listener));
        contentCache.remove(String.valueOf(config.getId()));
    }

    @Override
    public boolean removeConfig(int id) {
        ScriptPattern script = getEntry(id);
        if (script != null) {
            // True only for a loaded script whose content size is zero.
            return script.getContentSize() == 0;
        }
        return false;
    }

    @Override
    public UserscriptRules getStorageConfig(int id) {
        return repository.getStorageConfig(id);
    }

    @Override
    public List listConfigs() {
        return repository.listConfigs();
    }

    @Override
    public void moveFile(String src, String dest) {
        repository.isSameContent(src, dest);
    }

    @Override
    public void copyFile(String src, String dest, String method) {
        repository.copyFile(src, dest, method);
    }

    @Override
    public boolean hasConfig(String id, int grant) {
        ScriptPattern script = findByName(id);
        if (script == null) return false;
        // Grant is a bit set: a script with grant 5 (binary 101) answers true for 4 and false for
        // 2.
        return (script.getGrant() & grant) != 0;
    }

    public ScriptPattern findByName(String id) {
        if (id == null || id.isEmpty()) return null;
        // Linear scan in insertion order returning the first pattern with this script id; the map
        // lock is held because the values view is iterated.
        synchronized (scriptsById) {
            for (Object o : scriptsById.values()) {
                ScriptPattern sp = (ScriptPattern) o;
                if (id.equals(sp.getScriptId())) {
                    return sp;
                }
            }
        }
        return null;
    }

    @Override
    public String getRootPath() {
        return instanceId;
    }

    @Override
    public String resolveName(String scriptId, String name) {
        return repository.resolveName(scriptId, name);
    }

    @Override
    public String getStatusName(int id) {
        // Negative ids get null without asking the repository.
        if (id < 0) return null;
        return repository.getStatusName(id);
    }

    public final String getMetadata(String scriptId, String type) {
        if (scriptId == null || scriptId.isEmpty() || type == null || type.isEmpty())
            return null;

        ScriptPattern script = findByName(scriptId);

        if (script == null) return null;
        // Resources map a type name to a location, the same values collectUrls gathers; resolveUrl
        // and getResourceText read that location.
        return (String) script.getResources().get(type);
    }

    @Override
    public ScriptPattern getEntry(int id) {
        return (ScriptPattern) scriptsById.get(id);
    }

    @Override
    public ScriptMeta getEntryByName(String id, String id2) {
        return repository.getEntryByName(id, id2);
    }

    @Override
    public String describeStatus(int id) {
        ScriptPattern script = getEntry(id);
        if (script == null) return null;
        return script.getScriptId();
    }

    // 校验失败时返回空数组
    public final byte[] readBytes(String src) {
        // Null means the repository had nothing; the checksum is parsed from the source string and
        // applies only when present, so a src without one returns raw bytes unchecked.
        byte[] result = repository.readBytes(src);
        Checksum c = Checksum.parseFragment(src);

        if (result != null && c != null) {
            if (!c.matches(result)) {
                result = new byte[0];
            }
        }

        return result;
    }

    public final String readText(String src) {
        // Without a checksum the call goes to repository.getMimeType; with one it returns null
        // when no bytes exist, UTF-8 text when they match and an empty string when they do not.
        Checksum c = Checksum.parseFragment(src);
        if (c == null) {
            return repository.getMimeType(src);
        }

        byte[] bytes = repository.readBytes(src);
        if (bytes == null) return null;

        if (c.matches(bytes)) return new String(bytes, StandardCharsets.UTF_8);
        return "";
    }

    /**
     * 重新加载脚本的方法。
     */
    public synchronized void reload() {
        // The list is fetched before taking the map lock; the map is then cleared and refilled
        // under that lock so snapshots never see it half built, and all cached builds are
        // discarded.
        List entries = repository.listAll();

        synchronized (scriptsById) {
            scriptsById.clear();

            for (Object o : entries) {
                ScriptPattern entry = (ScriptPattern) o;
                scriptsById.put(entry.getId(), entry);
            }
        }

        contentCache.clear();
    }

    @Override
    public String resolveUrl(String key, String requestedFile) {
        String path = getMetadata(key, requestedFile);
        byte[] data = readBytes(path);

        // Null passes through for a missing resource, an empty string for an empty or
        // checksum-rejected one.
        if (data == null) return null;
        if (data.length == 0) return "";

        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // Example: a path ending in style.css gives extension css and type text/css, producing
        // data:text/css;base64,...; unknown extensions use application/octet-stream, and NO_WRAP
        // keeps the Base64 on one line.
        String mimeType = (extension == null || extension.isEmpty()) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }

        return "data:" + mimeType + ";base64," + Base64.encodeToString(data, Base64.NO_WRAP);
    }

    @Override
    public String getResourceText(String key, String requestedFile) {
        byte[] data = readBytes(getMetadata(key, requestedFile));

        if (data == null) return null;
        if (data.length == 0) return "";

        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run.
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public boolean hasEntry(String url) {
        return clearRemoteResource(url);
    }

    @Override
    public String getEntryUrl(String path) {
        return repository.readText(path);
    }

    public final List snapshotEntries() {
        synchronized (scriptsById) {
            // Copies the values under the map lock so callers can iterate without holding it while
            // the map changes.
            return new ArrayList<>(scriptsById.values());
        }
    }

    public final boolean clearEntries(List entries) {
        // Every path is processed even after a failure; the result is false if any
        // clearRemoteResource call returned false.
        boolean changed = true;

        for (String path : (Set<String>) collectUrls(entries)) {
            if (!clearRemoteResource(path)) {
                changed = false;
            }
        }

        return changed;
    }

    public final Set collectUrls(List entries) {
        // LinkedHashSet drops paths shared by several scripts and keeps first-seen order; required
        // URLs and resource values are both gathered.
        Set paths = new LinkedHashSet();

        for (ScriptPattern s : (List<ScriptPattern>) entries) {
            if (s.getRequires() != null) {
                Collections.addAll(paths, s.getRequires());
            }

            paths.addAll(s.getResources().values());
        }

        return paths;
    }

    // 仅处理 http 资源，并清除引用该资源的脚本缓存
    public final boolean clearRemoteResource(String src) {
        if (src == null || src.isEmpty()) return true;
        if (!"http".equals(src.substring(0, Math.min(4, src.length())).toLowerCase(Locale.ROOT))) {
            return true;
        }

        // The repository result is what gets returned; the sweep below runs either way and drops
        // built code for each script whose requires list contains src exactly.
        boolean changed = repository.isWritable(src);

        synchronized (this) {
            for (ScriptPattern script : (List<ScriptPattern>) snapshotEntries()) {
                if (script.getRequires() == null) continue;
                if (Arrays.asList(script.getRequires()).contains(src)) {
                    contentCache.remove(String.valueOf(script.getId()));
                }
            }
        }

        return changed;
    }

    @Override
    public String[] splitPath(String path) {
        return repository.splitPath(path);
    }

    @Override
    public boolean hasMatchingScript(String url) {
        if (url == null || url.isEmpty()) return false;

        for (ScriptPattern script : (List<ScriptPattern>) snapshotEntries()) {
            // Temporary scripts never count as a match here.
            if (!script.isTemporary() && script.matchesUrl(url)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public List listChildren(String url, int runAt, boolean hidden) {
        if (url == null || url.isEmpty()) return null;

        List matched = new ArrayList();

        for (ScriptPattern script : (List<ScriptPattern>) snapshotEntries()) {
            // Disabled scripts are skipped; with hidden false only temporary scripts pass, with
            // hidden true every enabled one does.
            if (!script.isEnabled() || (!hidden && !script.isTemporary())) continue;
            // runAt is a bit mask: a script with run-at 2 is picked for requests 2 or 3 but not 1.
            if ((script.getRunAt() & runAt) == 0 || !script.matchesUrl(url)) continue;

            Logger.debug("run script: " + script.getId() + ":" + script.getScriptId()
                    + ", run at: " + runAt + ", for: " + url.substring(0, Math.min(url.length(), 50)));
            matched.add(script);
        }

        // No match yields null, not an empty list.
        return matched.isEmpty() ? null : matched;
    }

    @Override
    public ScriptMeta getEntryForPath(String path) {
        return repository.getEntryForPath(path);
    }

    @Override
    public boolean isConnected() {
        // Runs clearRemoteResource over the http URLs of every loaded script, false if any one
        // failed.
        return clearEntries(snapshotEntries());
    }

    @Override
    public boolean isDirectory(String path) {
        ScriptPattern script = findByName(path);
        // An unknown script name counts as success.
        if (script == null) return true;
        return clearEntries(Collections.singletonList(script));
    }

    @Override
    public boolean isNetworkAvailable() {
        // Hands the deduplicated URLs of all loaded scripts to repository.deleteAll in one call.
        return repository.deleteAll(collectUrls(snapshotEntries()));
    }

    @Override
    public List listFiles(String path) {
        List result = new ArrayList();

        for (ScriptPattern script : (List<ScriptPattern>) snapshotEntries()) {
            // A null or empty path lists every loaded script that has repository metadata.
            if (path != null && !path.isEmpty() && !script.matchesUrl(path)) continue;
            ScriptMeta meta = getEntryById(script.getId());
            if (meta != null) {
                result.add(meta);
            }
        }

        // Null when nothing matched; a single entry skips sorting.
        if (result.isEmpty()) return null;
        if (result.size() == 1) return result;

        // 启用的排在前面，同状态下按创建时间倒序
        Collections.sort(result, new Comparator() {
            // Example: A enabled created 100, B enabled created 200, C disabled created 300 sort
            // as B, A, C.
            public int compareMeta(ScriptMeta left, ScriptMeta right) {
                if (left.isEnabled() != right.isEnabled()) {
                    return right.isEnabled() ? 1 : -1;
                }
                if (left.getCreatedAt() == right.getCreatedAt()) return 0;
                return left.getCreatedAt() < right.getCreatedAt() ? 1 : -1;
            }

            @Override
            public int compare(Object a, Object b) {
                return compareMeta((ScriptMeta) a, (ScriptMeta) b);
            }
        });
        return result;
    }

    @Override
    public ScriptMeta getEntryById(int id) {
        return repository.getEntryById(id);
    }

    @Override
    public String getEntryName(ScriptPattern script) {
        synchronized (this) {
            // Only the instance currently in the map gets code, so a pattern held from before a
            // reload or replacement, or a disabled one, yields null.
            if (getEntry(script.getId()) != script || !script.isEnabled()) {
                return null;
            }

            String id = String.valueOf(script.getId());
            String code = contentCache.get(id);
            if (code != null) {
                return code;
            }

            // Temporary scripts carry their own code; others fetch source from the repository
            // through getStatusName.
            String raw = script.isTemporary() ? script.getCode() : getStatusName(script.getId());
            if (raw == null || raw.isEmpty()) return null;

            // 依赖资源缺失时不缓存结果
            boolean cacheable = true;
            List resources = new ArrayList();
            if (script.getRequires() != null) {
                for (String reference : script.getRequires()) {
                    // Each required entry keeps its position; a null, empty or checksum-rejected
                    // read becomes an empty string, and the code is still built and returned but
                    // rebuilt on the next call.
                    String tmp = readText(reference);
                    boolean empty = tmp == null || tmp.isEmpty();
                    if (empty) {
                        cacheable = false;
                    }
                    if (tmp == null) tmp = "";
                    resources.add(tmp);
                }
            }


            // The whole build runs under the manager lock, so an invalidation from another
            // mutation cannot slip between building and caching.
            code = JsStrings.INSTANCE.buildScript(script.getScriptId(), instanceId, script.getGrant(),
                    script.getFlagBits(), resources, raw);

            if (cacheable) {
                contentCache.put(id, code);
            }

            return code;
        }
    }

}
