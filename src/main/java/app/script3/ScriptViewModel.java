package app.script3;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.hash.UserscriptJson;
import app.scheduler.AppSchedulers;
import app.script.SyncManager;
import app.script2.ScriptMeta;
import app.script2.ScriptPattern;
import app.script2.UserscriptRules;
import userscripts.UserScriptManager;

/**
 * The script detail screen's model, made by the app component's view model factory
 * (ScriptViewModelProvider) over the user scripts. It holds one script: its header's own rules
 * and the user's overrides (run-at, added includes and excludes), as the script manager merges
 * them (a user include cancels a script exclude, a user exclude drops a script include). Loads
 * and changes run on the io scheduler; each one ends with a refresh event.
 */
public class ScriptViewModel extends ViewModel {
    public final UserScriptManager scripts;
    public final MutableLiveData<Object> refreshEvent = new MutableLiveData<>();

    public volatile int scriptId;
    public volatile ScriptMeta script;
    /** The header's rules (getStorage) and the user's overrides (getStorageConfig). */
    public volatile UserscriptRules own, overrides;
    public volatile List<String> requires = Collections.emptyList();
    public volatile Map<String, String> resources = Collections.emptyMap();
    public volatile int size;
    private final Object overridesLock = new Object();

    public ScriptViewModel(UserScriptManager scripts) {
        this.scripts = scripts;
    }

    private SyncManager dao() {
        return scripts.getScriptDao();
    }

    public LiveData<Object> getRefreshEvent() {
        return refreshEvent;
    }

    public void load(int id) {
        AppSchedulers.io().scheduleDirect(() -> read(id));
    }

    /** Loads the script whose id string (namespace and name) this is. */
    public void loadScript(String scriptIdString) {
        AppSchedulers.io().scheduleDirect(() -> {
            ScriptMeta meta = dao().getEntryByName(scriptIdString, null);
            read(meta == null ? -1 : meta.getId());
        });
    }

    private void read(int id) {
        scriptId = id;
        script = id > 0 ? dao().getEntryById(id) : null;
        own = id > 0 ? dao().getStorage(id) : null;
        overrides = id > 0 ? dao().getStorageConfig(id) : null;
        ScriptPattern entry = id > 0 ? dao().getEntry(id) : null;
        List<String> required = new ArrayList<>();
        if (entry != null && entry.getRequires() != null) {
            Collections.addAll(required, entry.getRequires());
        }
        requires = required;
        resources = entry == null ? Collections.emptyMap() : (Map<String, String>) entry.getResources();
        size = entry == null ? 0 : entry.getContentSize();
        refreshEvent.postValue(new Object());
    }

    public ScriptMeta getScript() {
        return script;
    }

    /** The user's run-at; 0 runs the script when its header says (getDefaultRunAt). */
    public int getRunAt() {
        return overrides == null ? 0 : overrides.getRunAt();
    }

    public int getDefaultRunAt() {
        return own == null ? 0 : own.getRunAt();
    }

    public int getSize() {
        return size;
    }

    private static List<String> list(String json) {
        List<String> list = UserscriptJson.parseStringList(json);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private List<String> ownList(boolean include) {
        if (own == null) return new ArrayList<>();
        return include ? UserscriptJson.mergeStringLists(own.getMatches(), own.getIncludes())
                : UserscriptJson.mergeStringLists(own.getExcludeMatches(), own.getExcludes());
    }

    private List<String> userList(boolean include) {
        return overrides == null ? new ArrayList<>() : list(include ? overrides.getIncludes() : overrides.getExcludes());
    }

    /** The user's patterns first (editable), then the header's that still apply. */
    private List<HttpCall> patterns(boolean include) {
        List<HttpCall> rows = new ArrayList<>();
        List<String> user = userList(include);
        List<String> cancelled = userList(!include);
        for (String pattern : user) {
            rows.add(new HttpCall(pattern, include, true));
        }
        for (String pattern : ownList(include)) {
            if (!cancelled.contains(pattern) && !user.contains(pattern)) {
                rows.add(new HttpCall(pattern, include, false));
            }
        }
        return rows;
    }

    public List getIncludes() {
        return patterns(true);
    }

    public List getExcludes() {
        return patterns(false);
    }

    private CancellableTask file(String url) {
        String path = dao().getEntryUrl(url);
        return new CancellableTask(url, path, path == null || new File(path).exists());
    }

    public List getDependencies() {
        List<CancellableTask> rows = new ArrayList<>();
        for (String url : requires) {
            rows.add(file(url));
        }
        return rows;
    }

    public List getResources() {
        List<CancellableTask> rows = new ArrayList<>();
        for (String url : resources.values()) {
            rows.add(file(url));
        }
        return rows;
    }

    /**
     * Saves the user's overrides after a change to their copy, then reads the script again.
     */
    private void saveOverrides(java.util.function.Consumer<UserscriptRules> change) {
        final int id = scriptId;
        if (id <= 0) return;
        AppSchedulers.io().scheduleDirect(() -> {
            synchronized (overridesLock) {
                UserscriptRules rules = dao().getStorageConfig(id);
                if (rules == null) rules = new UserscriptRules();
                change.accept(rules);
                dao().setStorageConfig(id, rules);
            }
            read(id);
        });
    }

    private static void edit(UserscriptRules rules, boolean include, java.util.function.Consumer<List<String>> change) {
        List<String> patterns = list(include ? rules.getIncludes() : rules.getExcludes());
        change.accept(patterns);
        String json = UserscriptJson.toJsonArray(patterns);
        if (include) rules.setIncludes(json);
        else rules.setExcludes(json);
    }

    public void setRunAt(int runAt) {
        saveOverrides(rules -> rules.setRunAt(runAt));
    }

    public void addUrlPattern(String pattern, boolean include) {
        if (pattern == null || pattern.trim().isEmpty()) return;
        String value = pattern.trim();
        saveOverrides(rules -> edit(rules, include, list -> {
            if (!list.contains(value)) list.add(value);
        }));
    }

    /** Replaces one of the user's patterns with the edited text. */
    public void setPattern(HttpCall item, String pattern) {
        if (!item.isEditable() || pattern == null || pattern.trim().isEmpty()) return;
        String value = pattern.trim();
        saveOverrides(rules -> edit(rules, item.isNew(), list -> {
            int index = list.indexOf(item.getTitle());
            if (index >= 0) list.set(index, value);
        }));
    }

    /**
     * Removes the user's own pattern; a pattern from the script's header is cancelled by the
     * opposite user list instead (an include by a user exclude and the other way round).
     */
    public void deleteItem(HttpCall item) {
        saveOverrides(rules -> {
            if (item.isEditable()) {
                edit(rules, item.isNew(), list -> list.remove(item.getTitle()));
            } else {
                edit(rules, !item.isNew(), list -> {
                    if (!list.contains(item.getTitle())) list.add(item.getTitle());
                });
            }
        });
    }

    /** Fetches a @require or @resource file again; false when that failed. */
    public boolean deleteSiteScripts(String url) {
        boolean fetched = dao().hasEntry(url);
        read(scriptId);
        return fetched;
    }

    public void deleteScript() {
        final int id = scriptId;
        if (id <= 0) return;
        AppSchedulers.io().scheduleDirect(() -> {
            dao().isPaused(id);
            dao().isNetworkAvailable();
            read(-1);
        });
    }
}
