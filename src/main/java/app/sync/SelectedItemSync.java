/*
 * Serves as the Syncable under key "kvdata" for the DataStore's SettingsData rows, together with
 * which rows prefs marks as selected. export writes each row's JSON, adds "selected": true to the
 * matching type-1 and type-2 rows, and Base64-encodes the array. importData inserts the decoded
 * rows and then resolves the default and selected rows again by content and type, not by the
 * exported ids.
 */
package app.sync;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import app.settings3.SettingsData;
import app.storage.WebViewSettings;
import app.store.DataStore;
import app.store.StringCache;
import app.util.StringUtils;
import app.web.BrowserConstants;

public class SelectedItemSync implements Syncable {

    public final DataStore store;
    public final WebViewSettings prefs;

    public SelectedItemSync(DataStore dataStore, WebViewSettings prefs) {
        this.store = dataStore;
        this.prefs = prefs;
    }

    @Override
    public String getKey() {
        return "kvdata";
    }

    @Override
    public String export() {
        try {
            // Both ids are read once, before the loop. Type-1 rows are compared with dnsId and
            // type-2 rows with proxyId.
            int dnsId = prefs.getSelectedItemId();
            int proxyId = prefs.getSelectedTypeTwoId();
            List<SettingsData> list = store.getDataSource().listAll();
            JSONArray array = new JSONArray();
            for (SettingsData data : list) {
                // A row whose JSON conversion throws is logged and skipped, and the other rows are
                // still exported.
                try {
                    JSONObject obj = data.toJson();
                    // Mark the entries that are currently selected
                    if ((data.getType() == 1 && dnsId == data.getId()) ||
                        (data.getType() == 2 && proxyId == data.getId()))
                    {
                        obj.put("selected", true);
                    }
                    array.put(obj);
                } catch (JSONException e) { Logger.log(e); }
            }
            String jsonStr = array.toString().trim();
            byte[] bytes = Base64.encode(jsonStr.getBytes(BrowserConstants.utf8Charset), Base64.DEFAULT);
            return new String(bytes, BrowserConstants.utf8Charset);
        } catch (Exception e) {
            Logger.log(e);
            // Any other failure yields an empty string.
            return "";
        }
    }

    @Override
    public boolean importData(String data) {
        if (StringUtils.isBlank(data)) return false;
        try {
            String decodedStr = new String(Base64.decode(data, Base64.DEFAULT), BrowserConstants.utf8Name);
            JSONArray array = new JSONArray(decodedStr);
            List<SettingsData> settingsData = new ArrayList<>();
            List<SettingsData> selectedList = new ArrayList<>();
            // Set to the content of the type-1 row whose exported id equals the current default
            // item id.
            String speedDialIdIcon = null;

            // This id is compared with the ids in the exported data, before anything is inserted.
            int speedDialId = prefs.getDefaultItemId();

            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject obj = array.getJSONObject(i);
                SettingsData item = SettingsData.fromJson(obj);
                // Rows that fromJson cannot parse are skipped and are neither inserted nor
                // selected.
                if (item == null) continue;

                settingsData.add(item);

                // Remember the content of the item that matches the default id
                if (item.getType() == 1 && item.getId() == speedDialId) {
                    // If several rows match, the last one wins.
                    speedDialIdIcon = item.getContent();
                }
                // Items flagged as selected in the exported data
                if ((obj.optBoolean("selected", false))) {
                    selectedList.add(item);
                }
            }
            boolean success = false;
            // When no row parsed, nothing is inserted and success stays false, but the preference
            // steps below still run.
            if (!settingsData.isEmpty() ) {
                success = store.getDataSource().insertAll(settingsData);
            }
            // The cache is cleared after the insert attempt, whatever its outcome.
            StringCache.getInstance().clear();

            if ( speedDialIdIcon != null) {
                // Looked up by content with type 1, so the preference points at the row as stored
                // now. Example: a row exported with id 7 and stored with id 12 sets the default id
                // to 12.
                SettingsData sSelectedSpeedDial = store.getDataSource().getByContentAndType(speedDialIdIcon, 1);
                if (sSelectedSpeedDial != null)
                    prefs.setDefaultItemId(sSelectedSpeedDial.getId());
            }
            if (!selectedList.isEmpty()) {
                // A later selected row of the same type overrides an earlier one. Rows of any type
                // other than 1 or 2 set nothing.
                for (SettingsData sel : selectedList) {
                    SettingsData res = store.getDataSource().getByContentAndType(sel.getContent(), sel.getType());
                    if (res != null) {
                        if (res.getType() == 1) {
                            prefs.setSelectedTypeOneId(res.getId());
                        } else if (res.getType() == 2) {
                            prefs.setSelectedTypeTwoId(res.getId());
                        }
                    }
                }
            }
            // The result reflects only insertAll; the preference updates do not affect it.
            return success;
        } catch (Exception e) {
            Logger.log(e);
        }
        return false;
    }
}
