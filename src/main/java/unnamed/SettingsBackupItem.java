/*
 * Backup entry under the key "settings". Export turns the settings store into JSON and encodes it
 * through LegacyBackupFormat; import decodes that text back into a JSON object. Before the
 * settings store sees the imported data, custom search and user-agent choices are mapped onto ids
 * in the choices store, and shared flag values are merged into the current ones. Failures are
 * logged and reported as an empty export or a false import rather than thrown.
 */
package unnamed;

import app.storage.WebViewSettings;
import logging.Logger;
import com.valmeno.wormhole.LegacyBackupFormat;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import app.storage.DarkModeFlags;

public class SettingsBackupItem implements BackupEntry
{
    public final WebViewSettings settings;
    public final boolean isLegacy;
    public final SettingsStore choices;

    public SettingsBackupItem(WebViewSettings settings, boolean isLegacy, SettingsStore choices)
    {
        this.settings = settings;
        this.isLegacy = isLegacy;
        this.choices = choices;
    }

    @Override
    public String exportBackup()
    {
        try
        {
            JSONObject obj = settings.exportSettings(isLegacy);
            return LegacyBackupFormat.INSTANCE.encode(obj.toString());
        }
        catch (Exception e)
        {
            Logger.e(e);
            return "";
        }
    }

    @Override
    public boolean importBackup(String content)
    {
        if (TextChecks.isEmpty(content))
        {
            return false;
        }
        
        try
        {
            // A null result means the text could not be decoded, and it is handled like empty
            // input.
            Map backup = LegacyBackupFormat.INSTANCE.decode(content);
            if (backup == null)
            {
                return false;
            }
            
            // This local shadows the settings field, which is why the store is reached as
            // this.settings below.
            JSONObject settings = new JSONObject(backup);
            // Without a choices store the choice ids are imported as they are, with no mapping
            // onto local entries.
            if (choices != null)
            {
                // The last argument selects the kind of entry restoreChoice creates: 2 for a
                // search entry, any other value for a user-agent entry.
                restoreChoice(settings, "search2", "searchurl", 2);
                restoreChoice(settings, "uachoice", "uastring", 1);
                restoreChoice(settings, "duachoice", "duastring", 1);
            }

            applySharedSettings(this.settings, settings);
            DarkModeFlags.getInstance().setOptionOneAndFour(true).setOptionOneTwentyEightAndTwoFiftySix(true);
            return true;
        }
        catch (Exception e)
        {
            Logger.e(e);
            return false;
        }
    }


    /**
     * Each shared value that is a Number is combined with the current value through maskBits under
     * its fixed mask and written back under the key importSettings reads; values of other types
     * are skipped. A JSONException is logged, and importSettings still runs with the keys written
     * so far.
     */
    public static void applySharedSettings(final WebViewSettings settings, JSONObject items)
    {
        try
        {
            // Merge shared flag values into the current ones under a fixed mask
            if (items.opt("sharedWebFlags") instanceof Number)
            {
                int masked = RecordCodec.INSTANCE.maskBits(settings.getLayoutFlags().getValue(), items.getInt("sharedWebFlags"), 25208955);
                items.put("webflag", masked);
            }

            if (items.opt("sharedAppFlags") instanceof Number)
            {
                int masked = RecordCodec.INSTANCE.maskBits(settings.getAppFlags().getValue(), items.getInt("sharedAppFlags"), 42082);
                items.put("appflag", masked);
            }

            if (items.opt("sharedSuggestions") instanceof Number)
            {
                int mask = settings.getSuggestionFlags();
                int masked = RecordCodec.INSTANCE.maskBits(mask, items.getInt("sharedSuggestions"), 63);
                items.put("searchsuggestion", masked);
            }
        }
        catch (JSONException e)
        {
            Logger.warn(e);
        }
        settings.importSettings(items);
    }

    @Override
    public String getKey()
    {
        return "settings";
    }

    /**
     * Example: with uachoice 5 and uastring "X", an existing "X" user-agent entry with id 9 turns
     * uachoice into 9; with no match, a new entry is added and its returned id is used. A missing
     * id or one of 0 or less (optInt gives 0) leaves both keys alone, and a positive id with no
     * usable text removes both. A resolved id of 0 or less throws, so importBackup returns false
     * before any setting is applied; entries already added are not removed.
     */
    public final void restoreChoice(JSONObject settings, String keyId, String keyName, int key) throws JSONException
    {
        int id = settings.optInt(keyId);
        if (id <= 0)
        {
            return;
        }
            
            // Only allow custom content if it's a valid string
        Object value = settings.opt(keyName);
        if (!(value instanceof String) || ((String) value).isEmpty())
        {
            settings.remove(keyId);
            settings.remove(keyName);
            return;
        }

        String text = (String) value;
        SettingEntry existing = choices.find(text, key);
        int resolved;
        if (existing != null)
        {
            resolved = existing.getId();
        }
        else
        {
            SettingEntry entry = key == 2 ? SettingEntry.createSearch(text, text) : SettingEntry.createUserAgent(text, text);
            resolved = choices.add(entry);
        }

        if (resolved <= 0)
        {
            throw new JSONException("Could not restore custom choice");
        }
        
        settings.put(keyId, resolved);
    }
}
