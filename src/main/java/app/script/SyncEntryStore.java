/*
 * Declares, with no implementation in this file, a store contract over script entries. It covers
 * listing and reading entries by path or id, copying and deleting files, checking writability and
 * remote existence, and reading or setting per-id flags, pause state and UserscriptRules storage
 * config. The List and Set parameters are raw types, so only implementations fix their element
 * types.
 */
package app.script;

import java.util.List;
import java.util.Set;

import app.script2.Script;
import app.script2.ScriptMeta;
import app.script2.ScriptPattern;
import app.script2.UserscriptRules;

public interface SyncEntryStore {
    List listAll();

    boolean isWritable(String path);

    int getSyncFlags(Script script);

    boolean isSameContent(String scriptA, String scriptB);

    void copyFile(String src, String dest, String attachment);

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

    byte[] readBytes(String path);

    boolean deleteAll(Set paths);

    boolean existsRemote(String path);

    String readText(String input);

    String getMimeType(String path);
}
