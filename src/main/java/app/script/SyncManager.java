/*
 * Declares a manager contract that repeats most of the SyncEntryStore signatures. It adds
 * directory listing, moving files, URL and resource lookup, connection and network state, pausing,
 * config removal and script registration. It does not extend SyncEntryStore, so an object of one
 * type can be passed as the other only when its class declares both.
 */
package app.script;

import java.util.List;

import app.script2.Script;
import app.script2.ScriptMeta;
import app.script2.ScriptPattern;
import app.script2.UserscriptRules;

import javax.inject.Provider;

public interface SyncManager {
    boolean hasConfig(String profile, int type);

    String describeStatus(int status);

    boolean hasMatchingScript(String url);

    List listChildren(String path, int type, boolean includeDir);

    String resolveUrl(String profile, String path);

    String getResourceText(String key, String requestedFile);

    String getEntryName(ScriptPattern pattern);

    List listFiles(String pattern);

    boolean isConnected();

    boolean isDirectory(String pattern);

    int getSyncFlags(Script script);

    void moveFile(String src, String dest);

    void copyFile(String src, String dest, String name);

    String getRootPath();

    String resolveName(String base, String entry);

    String getStatusName(int status);

    ScriptPattern getEntry(int id);

    ScriptMeta getEntryByName(String profile, String name);

    String[] splitPath(String input);

    ScriptMeta getEntryById(int id);

    boolean setFlag(int target, boolean enabled);

    boolean setStorageConfig(int id, UserscriptRules config);

    UserscriptRules getStorageConfig(int id);

    UserscriptRules getStorage(int id);

    boolean updateConfig(int target, Script script);

    List listConfigs();

    ScriptMeta getEntryForPath(String path);

    boolean isPaused(int target);

    boolean isSyncing(int target);

    boolean isNetworkAvailable();

    /**
     * codeSource is a raw javax.inject.Provider, so its type does not say what get() supplies.
     * Taking a Provider lets an implementation put off obtaining that value until it needs it.
     */
    void registerScript(Script script, int flags, Provider codeSource);

    boolean setPaused(int target, boolean paused);

    boolean removeConfig(int target);

    boolean hasEntry(String name);

    String getEntryUrl(String entry);
}
