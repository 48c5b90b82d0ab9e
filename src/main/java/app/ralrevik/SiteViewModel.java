/*
 * Keeps the state that the host rule list and the rule detail page share: the page URL, the rules
 * stored for it, the selected rule and its enabled flag, a tab id, a pending ListItem and a map of
 * script lists. Each MutableLiveData is also stored in a read-only LiveData field that the
 * fragments observe. setUrl records the URL and loads its rules from the script repository, while
 * loadHostScripts parses a JSON map off the main thread. Enable changes and exclude patterns are
 * written back through the same repository.
 */
package app.ralrevik;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import autodispose2.SingleSubscribeProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.hash.UserscriptJson;

import app.list.ListItem;

import app.ui2.SingleEventLiveData;

import logging.Logger;

import mark.via.browser.SharedHolder;
import mark.via.common.rx.AutoDisposeViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Single;

import app.lifecycle.LifecycleProvider;

import app.script.SyncManager;

import app.bookmarks2.UrlHelper;

import app.script2.ScriptMeta;
import app.script2.UserscriptRules;

public class SiteViewModel extends AutoDisposeViewModel {
    public final MutableLiveData<HashMap<String, List<String>>> hostScriptsData;
    public final SyncManager repository;
    public final MutableLiveData<List<ScriptMeta>> hostRulesData;
    public LiveData hostRulesLive;
    public final MutableLiveData<ScriptMeta> selectedRuleData;
    public LiveData enabledLive;
    public final SingleEventLiveData<ListItem> pendingItemData;
    public LiveData<ListItem> pendingItemLive;
    public final MutableLiveData<Boolean> enabledData;
    public LiveData selectedRuleLive;
    public LiveData<Integer> tabIdLive;
    public String currentUrl = null;
    public final MutableLiveData<Integer> tabIdData;

    public SiteViewModel() {
        MutableLiveData<Integer> tabIdData = new MutableLiveData<>();
        this.tabIdData = tabIdData;
        tabIdLive = tabIdData;

        MutableLiveData<List<ScriptMeta>> hostRulesData = new MutableLiveData<>();
        this.hostRulesData = hostRulesData;

        hostRulesLive = hostRulesData;
        MutableLiveData<ScriptMeta> selectedData = new MutableLiveData<>();
        this.selectedRuleData = selectedData;
        selectedRuleLive = selectedData;
        SingleEventLiveData<ListItem> pendingData = new SingleEventLiveData<>();
        this.pendingItemData = pendingData;
        pendingItemLive = pendingData;
        MutableLiveData<Boolean> enabledData = new MutableLiveData<>();
        this.enabledData = enabledData;
        enabledLive = enabledData;
        this.hostScriptsData = new MutableLiveData<>();
        // The repository is fetched from the shared settings holder once, at construction.
        this.repository = SharedHolder.getSettings().getScriptDao();
    }

    /**
     * Parses content shaped as a JSON object of string arrays into sorted lists: for example {"k":
     * ["b", "a"], "m": []} becomes {k=[a, b]}, since empty arrays are dropped. Parsing runs on the
     * io scheduler and the result is posted on the main thread, replacing the whole map. Malformed
     * JSON or a non-array value is only logged as a warning, and the previous map is kept.
     */
    public void loadHostScripts(final String content) {
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
            final HashMap<String, List<String>> userscriptGroups = new HashMap<>();
            final JSONObject root = new JSONObject(content);
            final Iterator<String> keys = root.keys();

            while (keys.hasNext()) {
                final String key = keys.next();
                final List<String> userscripts = new ArrayList<>();
                final JSONArray scripts = root.getJSONArray(key);

                int scriptCount = scripts.length();
                for (int i = 0; i < scriptCount; i++) {
                    final String script = scripts.getString(i);
                    userscripts.add(script);
                }
                if (userscripts.isEmpty()) {
                    continue;
                }

                Collections.sort(userscripts);
                userscriptGroups.put(key, userscripts);
            }
            return userscriptGroups;
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDispose(this))).subscribe(hashMap -> hostScriptsData.setValue((HashMap<String, List<String>>) hashMap), exception -> Logger.warn((Throwable) exception));
    }

    public void loadHostRules(final String url) {
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
            // With no subscribeOn, the lookup and the later setValue run on the caller's thread,
            // which LiveData.setValue requires to be the main thread. A null result becomes an
            // empty list, so observers never receive null from here.
            List<ScriptMeta> rules = this.repository.listFiles(url);
            if (rules == null) {
                return new ArrayList();
            }
            return rules;
        }).to(LifecycleProvider.autoDispose(this))).subscribe(results -> this.hostRulesData.setValue((List<ScriptMeta>) results), exception -> Logger.error((Throwable) exception));
    }

    public void setTabId(int id) {
        tabIdData.setValue(id);
    }

    public void setSelectedRule(ScriptMeta rule) {
        selectedRuleData.setValue(rule);
    }

    /**
     * A null rule is ignored. Unlike toggleSelectedRule, this method does not post to enabledData.
     */
    public void setRuleEnabled(ScriptMeta rule, boolean enabled) {
        if (rule == null) {
            return;
        }
        rule.setEnabled(enabled);
        this.repository.setFlag(rule.getId(), rule.isEnabled());
    }

    public LiveData getHostScriptsLive() {
        return this.hostScriptsData;
    }

    /**
     * Returns the selected rule's id rather than tabIdData's value, and 0 when nothing is
     * selected.
     */
    public int getTabId() {
        if (selectedRuleLive.getValue() == null) {
            return 0;
        }
        return ((ScriptMeta) selectedRuleLive.getValue()).getId();
    }

    public ScriptMeta getSelectedRule() {
        return (ScriptMeta) selectedRuleLive.getValue();
    }

    public void toggleSelectedRule() {
        ScriptMeta selected = (ScriptMeta) selectedRuleLive.getValue();
        if (selected == null) {
            return;
        }
        // The flag is flipped, then posted to enabledData so both pages' observers run at once,
        // and only then written to the repository.
        selected.setEnabled(!selected.isEnabled());
        enabledData.setValue(selected.isEnabled());
        this.repository.setFlag(selected.getId(), selected.isEnabled());
    }

    public String getUrl() {
        return this.currentUrl;
    }

    public void setPendingItem(ListItem item) {
        pendingItemData.setValue(item);
    }

    public void setUrl(String url) {
        this.currentUrl = url;
        // Each call reloads the rules for the new URL.
        loadHostRules(url);
    }

    public String getHost() {
        return this.repository.describeStatus(getTabId());
    }

    /**
     * Looks up the script list by the key that describeStatus gives for the selected rule. It
     * returns null when there is no key, when the map is not loaded, or when the map has no entry
     * for that key.
     */
    public List<String> getScripts() {
        String host = this.repository.describeStatus(getTabId());
        if (host == null) {
            return null;
        }
        HashMap<String, List<String>> scripts = this.hostScriptsData.getValue();
        if (scripts == null) {
            return null;
        }
        return scripts.get(host);
    }

    // Adds the current host as an exclude pattern of the selected script.
    public boolean allowCurrentHost() {
        int id = getTabId();
        // Id 0 means no rule is selected, and negative ids are rejected as well.
        if (id <= 0) {
            return false;
        }
        if (!UrlHelper.INSTANCE.isHttpScheme(this.currentUrl)) {
            return false;
        }
        Uri uri = Uri.parse(this.currentUrl);
        String authority = uri.getEncodedAuthority();
        if (authority == null || authority.isEmpty()) {
            return false;
        }
        int at = authority.lastIndexOf('@');
        String host = authority.substring(at + 1);
        if (host.isEmpty()) {
            return false;
        }
        String exclude = uri.getScheme() + "://" + host + "/*";

        UserscriptRules rules = repository.getStorage(id);
        if (rules == null) {
            rules = new UserscriptRules();
        }
        // Both stored lists are merged and the new pattern is saved as excludes; a pattern that is
        // already present returns true without writing.
        List<String> excludes = UserscriptJson.mergeStringLists(rules.getExcludeMatches(), rules.getExcludes());
        if (excludes.contains(exclude)) {
            return true;
        }
        excludes.add(exclude);
        rules.setExcludes(UserscriptJson.toJsonArray(excludes));
        // The result is whatever the repository reports for the save.
        return repository.setStorageConfig(id, rules);
    }

}
