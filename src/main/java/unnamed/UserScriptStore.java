/*
 * Backs up and restores user scripts as the backup item keyed "other", unless it was constructed
 * as disabled. Export writes one JSON object per script, one per line, and encodes the text with
 * LegacyBackupFormat.Codec. Import decodes the text back to maps and accepts three record shapes:
 * current records with "codeV2", legacy addon records with "code", and plain maps from name to
 * code. Restored scripts are saved through ScriptMigration, and the store refresh is handed to
 * BackgroundExecutor2.
 */
package unnamed;

import logging.Logger;
import com.valmeno.wormhole.LegacyBackupFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserScriptStore implements BackupItem {

    public final ScriptManagerApi store;
    public final boolean disabled;

    public UserScriptStore(ScriptManagerApi manager, boolean disabled) {
        store = manager;
        this.disabled = disabled;
    }

    @Override
    public String getKey() {
        return "other";
    }

    @Override
    public String exportScripts() {
        // A disabled item contributes an empty string to the backup.
        if (disabled) return "";
        StringBuilder sb = new StringBuilder();
        try {
            List<ScriptMeta> items = store.listScripts();
            // Scripts are written in the reverse of the listing order; on import, rising
            // timestamps are then assigned in file order.
            Collections.reverse(items);
            for (ScriptMeta item : items) {
                JSONObject obj = toJson(item);
                if (obj == null) continue;
                sb.append(obj).append("\n");
            }
            // trim drops the newline left after the last object.
            return LegacyBackupFormat.Codec.encode(sb.toString().trim());
        } catch (Exception e) {
            Logger.error(e);
        }

        return "";
    }

    @Override
    public boolean importScripts(String data) {
        // Empty input, or a disabled item, reports failure without touching the store.
        if (disabled || StringUtils.isEmpty(data)) return false;

        try {

            List<Map<String, Object>> registry = LegacyBackupFormat.Codec.decode(data);

            if (registry == null) return false;

            List<Addon> addons = new ArrayList<>();
            List<ScriptBundle> scripts = new ArrayList<>();
            boolean isLegacyFormat = false;
            for (Map<String, Object> e : registry) {
                JSONObject obj = new JSONObject(e);
                if (obj.has("codeV2")) {
                    ScriptBundle item = fromJson(obj);
                    if (item != null) {
                        scripts.add(item);
                    }
                } else {
                    // Once any record has "code", isLegacyFormat stays true, and every later
                    // record without "codeV2" is parsed as an addon. Until then, such records are
                    // read as maps from name to code.
                    if (!isLegacyFormat) {
                        isLegacyFormat = obj.has("code");
                    }
                    if (isLegacyFormat) {
                        Addon addon = Addon.fromJson(obj);
                        if (addon.isValid()) {
                            addons.add(addon);
                        }
                    } else {
                        // Each key becomes an addon name, and its value is cast to String as the
                        // code. A non-string value throws ClassCastException, which the outer
                        // catch turns into a false result.
                        Iterator<String> iterator = obj.keys();
                        while (iterator.hasNext()) {
                            Addon addon = new Addon();
                            addon.setName(iterator.next());
                            addon.setCode((String) (obj.get(addon.getName())));
                            addons.add(addon);
                        }
                    }
                }
            }
            List<ScriptBundle> items = ScriptMigration.fromAddons(addons);
            if (items != null) {
                scripts.addAll(items);
            }
            if (scripts.size() > 0) {
                // Example: three scripts imported at time T get T, T+8 and T+16 as both their
                // created and last-updated times.
                long now = System.currentTimeMillis();
                for (ScriptBundle script : scripts) {
                    script.getMeta().setCreatedAt(now);
                    script.getMeta().setLastUpdatedAt(now);
                    // distinct timestamps keep the imported order
                    now += 8L;
                }
                ScriptMigration.saveAll(store, scripts);
                BackgroundExecutor2.execute(store::refresh);
            }

        } catch (Exception e) {
            Logger.error(e);
            return false;
        }

        // Also true when the data held no usable scripts, as long as nothing threw.
        return true;
    }

    public final JSONObject toJson(ScriptMeta meta) {
        if (meta == null) return null;

        JSONObject json = new JSONObject();
        try {
            json.put("scriptId", store.getStoreId(meta.getId()));
            json.put("enabled", meta.isEnabled());
            json.put("url", meta.getDownloadUrl());
            json.put("codeV2", store.getCode(meta.getId()));
        } catch (Exception e) {
            // A failed put would leave a partial object, so the script is skipped instead.
            e.printStackTrace();
            return null;
        }

        return json;
    }

    public final ScriptBundle fromJson(JSONObject json) {
        // An empty object yields null, and import then skips it.
        if (json == null || json.length() == 0) return null;

        boolean enabled = json.optBoolean("enabled");
        String url = json.optString("url");
        String code = json.optString("codeV2");
        String storeId = json.optString("scriptId");
        ScriptBundle script = ScriptBundle.load(code, url);
        if (script != null) {
            // optString returns "" for a missing key, so the store id is set only when one was
            // exported. A missing "enabled" reads as false.
            if (storeId != null && !storeId.isEmpty()) {
                script.getContent().setStoreId(storeId);
            }
            script.setEnabled(enabled);
        }

        return script;
    }

}
