/*
 * Keeps the current tab grouping mode and the assignment of site keys to groups 1 to 3 for the UI.
 * loadGroups reads every repository site into a TagGroups and publishes it. assignGroup and
 * clearGroup change a key's group in memory and persist it to the site's SiteRecord, publishing
 * the groups object again after a change. The mode is derived from the layout flags in
 * SettingsStore and cached in currentMode, which setMode and refreshMode keep in step with
 * settings.
 */
package unnamed;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;
import app.storage.WebSettingsFlags;

public class TabGroupViewModel extends AutoDisposeViewModel {
    public final DataRepository repository;
    public final SettingsStore settings;
    /**
     * Stays null until loadGroups runs. Until then assignGroup and clearGroup do nothing, and
     * resolveGroupFor needs it for non-null URLs.
     */
    public TagGroups groups = null;
    public final SettableLiveData currentMode = new SettableLiveData();
    public final SettableLiveData groupsLiveData = new SettableLiveData();

    public TabGroupViewModel(DataRepository repository, SettingsStore settings) {
        this.repository = repository;
        this.settings = settings;
    }

    public void assignGroup(String key, int group) {
        String normKey = UrlUtils.normalizeUrl(key);

        // The repository is written only when TagGroups reports a change, so assigning a key to
        // the group it already has leaves storage untouched.
        if (groups != null && groups.assign(normKey, group)) {
            // Save state
            SiteRecord record = repository.getRecord(normKey);
            record.setTagged(true);
            record.setGroupId(group);
            repository.putRecord(normKey, record);

            // Indicate that assignments were changed
            groupsLiveData.setValue(groups);
        }
    }

    /**
     * The mode is loaded lazily: the first call reads settings through refreshMode, and later
     * calls use the cached value until setMode or refreshMode changes it.
     */
    public int getMode() {
        if (currentMode.getValue() != null) {
            return (Integer) currentMode.getValue();
        }

        // Load the current mode directly from settings
        refreshMode();
        return (Integer) currentMode.getValue();
    }

    public LiveData getModeLiveData() {
        return currentMode;
    }

    public int resolveGroupFor(String url) {
        if (url == null) {
            return getMode();
        }

        // The current mode is passed as the fallback group for URLs that have no assignment.
        return groups.findGroup(url, getMode());
    }

    public TagGroups getGroups() {
        return groups;
    }

    public SettableLiveData getGroupsLiveData() {
        return groupsLiveData;
    }

    public void loadGroups() {
        refreshMode();

        List group1 = new ArrayList();
        List group2 = new ArrayList();
        List group3 = new ArrayList();

        for (String key : (List<String>) repository.getKeys()) {
            SiteItem item = repository.getSite(key);
            // Sites that are missing, inactive or in group 0 are skipped. Ids 2 and 3 keep their
            // group, and any other non-zero id, such as 5, is put in group 1.
            int groupId = item == null ? 0 : item.getGroup();

            if (item == null || !item.isActive() || groupId == 0) {
                continue;
            }

            if (groupId == 3) {
                group3.add(key);
            } else if (groupId == 2) {
                group2.add(key);
            } else {
                group1.add(key);
            }
        }

        groups = new TagGroups();
        groups.addTags(group1, 1);
        groups.addTags(group2, 2);
        groups.addTags(group3, 3);
        groupsLiveData.setValue(groups);
    }

    public void clearGroup(String key) {
        String normKey = UrlUtils.normalizeUrl(key);

        // Clearing resets the record's state to 0. A record left empty is removed rather than
        // stored, so cleared keys do not leave blank entries behind.
        if (groups != null && groups.removeTag(normKey)) {
            // Indicate that assignments were changed
            groupsLiveData.setValue(groups);

            // Clear state
            SiteRecord record = repository.getRecord(normKey);
            record.setState(0);

            if (record.isEmpty()) {
                repository.removeRecord(normKey);
            } else {
                repository.putRecord(normKey, record);
            }
        }
    }

    /**
     * Only mode 3 sets the wrapping flag, so any other value clears it. refreshMode then rereads the
     * flags, so currentMode reflects what settings report rather than the argument.
     */
    public void setMode(int mode) {
        WebSettingsFlags flags = settings.getLayoutFlags();

        flags.setWrapping(mode == 3);
        settings.setLayoutFlags(flags);

        refreshMode();
    }

    public final void refreshMode() {
        // Only two modes arise here: 3 when the layout flags report wrapping, and 2 otherwise.
        int mode = settings.getLayoutFlags().isWrapping() ? 3 : 2;

        currentMode.setValue(mode);
    }
}
