package app.restore;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;

import logging.Logger;
import app.tabs.TabEntry;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TabSerializer {

	/**
	 * Returns null for empty input, malformed JSON, or an object without an "id".
	 */
	public static TabRecord fromJson(String json) {
		if (json == null || json.isEmpty())
			return null;
		TabRecord tab;
		try {
			tab = fromJsonObject(new JSONObject(json));
		} catch (JSONException e) {
			Logger.logError(e);
			tab = null;
		}
		return tab;
	}
	
	public static TabRecord fromJsonObject(JSONObject json) {
		if (json == null)
			return null;
		// Only "id" is mandatory. Absent strings become "" and absent numbers become 0.
		String id = json.optString("id");
		if (id.isEmpty())
			return null;
		TabRecord tab = new TabRecord(id);
		tab.setUrl(json.optString("url"));
		tab.setTitle(json.optString("title"));
		tab.setFilePath(json.optString("filePath"));
		tab.setFlags(json.optInt("flags"));
		tab.setLastVisitedAt(json.optLong("lastVisitedAt"));
		return tab;
	}

	/**
	 * Reads a Bundle from the specified file path.
	 * @param path The file path to read from
	 * @return The Bundle object, or null if the path is empty or an error occurs
	 */
	public static Bundle readBundle(String path) {
		// Corrupt or unparcelable data is logged and reported as null rather than thrown.
		if (path == null || path.isEmpty())
			return null;
		Parcel obtain = Parcel.obtain();
		try (FileInputStream fileInputStream = new FileInputStream(path)) {
			Bundle bundle;
			// Read all bytes from the file
			int available = (int) fileInputStream.getChannel().size();
			byte[] possiblyUpgradedData = new byte[available];
			fileInputStream.read(possiblyUpgradedData, 0, available);
			// Unmarshall the data into a Parcel
			obtain.unmarshall(possiblyUpgradedData, 0, available);
			obtain.setDataPosition(0);
			// Read the Bundle from the Parcel
			bundle = obtain.readBundle(ClassLoader.getSystemClassLoader());
			if (bundle != null) {
				bundle.putAll(bundle);
			}
			return bundle;
		} catch (IOException | NullPointerException | IllegalStateException |
						 BadParcelableException e) {
			Logger.logError(e);
			return null;
		} finally {
			obtain.recycle();
		}
	}

	/**
	 * Writes a Bundle to the specified file path.
	 * @param bundle The Bundle to write
	 * @param path The file path to write to
	 * @return true if successful, false otherwise
	 */
	public static boolean writeBundle(Bundle bundle, String path) {
		// Overwrites any existing file with the raw marshalled Parcel, the format readBundle
		// expects.
		if (path == null || path.isEmpty())
			return false;
		try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
			Parcel obtain = Parcel.obtain();
			obtain.writeBundle(bundle);
			fileOutputStream.write(obtain.marshall());
			fileOutputStream.flush();
			obtain.recycle();
			return true;
		} catch (IOException e) {
			Logger.logError(e);
			return false;
		}
	}

	/**
	 * Prefers the saved Bundle file. With no path, or an unreadable file, it rebuilds a tab from
	 * the URL and title alone.
	 */
	public static TabEntry toBundleEntry(TabRecord entry) {
		if (entry == null)
			throw new NullPointerException("entry cannot be null");
		String filePath = entry.getFilePath();
		Bundle b = null;
		if (filePath != null && !filePath.isEmpty()) {
			b = readBundle(filePath);
		}
		if (b != null) {
			return PersistedTab.fromBundle(entry.getId(), b);
		}
		return PersistedTab.create(entry.getId(), entry.getUrl(), entry.getTitle());
	}

	
}
