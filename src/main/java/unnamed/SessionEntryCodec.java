/*
 * Converts stored tab entries between JSON, files and tab objects. parseEntry turns a JSON object
 * into a StoredItem. readBundleFile and writeBundleFile keep a Bundle in a file as marshalled
 * Parcel bytes. toTabItem rebuilds a tab from an entry, preferring the Bundle saved at the entry's
 * filePath and otherwise using its id, title and url. The handled failures return null or false
 * instead of throwing.
 */
package unnamed;

import logging.Logger;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionEntryCodec {

    public static StoredItem readEntryFromJson(final String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }

        try {
            final JSONObject obj = new JSONObject(name);
            return parseEntry(obj);
        } catch (JSONException e) {
            Logger.logError(e);
        }

        return null;
    }

    public static StoredItem parseEntry(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        // optString gives "" for a missing key, so an entry without an id is rejected; the other
        // fields fall back to "", 0 and 0L.
        final String id = obj.optString("id");
        if (id.isEmpty()) {
            return null;
        }

        final StoredItem entry = new StoredItem(id);
        entry.setUrl(obj.optString("url"));
        entry.setTitle(obj.optString("title"));
        entry.setFilePath(obj.optString("filePath"));
        entry.setFlags(obj.optInt("flags"));
        entry.setLastVisitedAt(obj.optLong("lastVisitedAt"));
        return entry;
    }

    public static Bundle readBundleFile(final String path) {
        Bundle bundle = null;
        if (path == null || path.isEmpty()) {
            return null;
        }

        Parcel parcel = Parcel.obtain();
        try (FileInputStream input = new FileInputStream(path)) {
            // The whole file is read into one buffer sized from the channel and unmarshalled into
            // the Parcel. The position is then reset to 0 so that readBundle starts at the first
            // byte rather than after the data just loaded.
            int size = (int) input.getChannel().size();
            byte[] buffer = new byte[size];
            input.read(buffer, 0, size);
            parcel.unmarshall(buffer, 0, size);
            parcel.setDataPosition(0);

            Bundle out = parcel.readBundle(ClassLoader.getSystemClassLoader());
            if (out != null) {
                out.putAll(out);
            }
            bundle = out;
        } catch (IOException | NullPointerException | IllegalStateException |
            BadParcelableException e) {
            Logger.logError(e);
            return null;
        } finally {
            parcel.recycle();
        }

        return bundle;
    }

    public static boolean writeBundleFile(Bundle bundle, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }

        // FileOutputStream truncates an existing file, so each write replaces the previously saved
        // state.
        try (FileOutputStream out = new FileOutputStream(path)) {
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(bundle);

            out.write(parcel.marshall());
            out.flush();

            parcel.recycle();
        } catch (IOException e) {
            Logger.logError(e);
            return false;
        }

        return true;
    }

    public static UrlProvider toTabItem(StoredItem storedItem) {
        if (storedItem == null) {
            MissingValue.report("entry cannot be null");
            return null;
        }
        final String filePath = storedItem.getFilePath();

        // An entry with no file, or with a file that cannot be read, still produces a tab built
        // from its id, title and url.
        if (filePath != null && !filePath.isEmpty()) {
            final Bundle savedState = readBundleFile(filePath);

            if (savedState != null) {
                return TabItemFactory.fromBundle(storedItem.getId(), savedState);
            }
        }

        return TabItemFactory.fromFields(
                storedItem.getId(), storedItem.getTitle(), storedItem.getUrl());
    }
}
