/*
 * Reads back a saved tab session from the app's files directory and can also report on or delete
 * it. Two formats are tried in order: a marshalled Parcel bundle in "RESTORED_TABS", then a
 * JSON-lines file in "RESTORED_TABS.json". The JSON file is used only when the bundle file is
 * missing, unreadable or yields no tabs. Either path fills one TabSnapshot with the tabs in order
 * and a selected index that is clamped to the list.
 */
package app.restore;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import logging.Logger;
import app.tabs.BundleTab;
import app.tabs.TabEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionFiles {

	/**
	 * A missing file is skipped, and the result of delete is ignored, so a file that cannot be
	 * removed is left in place without any error.
	 */
	public static void deleteRestoredFiles(Context context) {
		File file = new File(context.getFilesDir(), "RESTORED_TABS");
		File file2 = new File(context.getFilesDir(), "RESTORED_TABS.json");
		if (file.exists()) {
			file.delete();
		}
		if (file2.exists()) {
			file2.delete();
		}
	}

	/**
	 * A missing URL key gives an empty string from optString, so an entry is rejected both when
	 * URL is absent and when it is empty; TITLE is stored only when it is non-empty.
	 */
	public static TabEntry parseTabEntry(JSONObject jSONObject) {
		if (jSONObject == null) {
			return null;
		}
		String optString = jSONObject.optString("URL");
		if (optString.isEmpty()) {
			return null;
		}
		String optString2 = jSONObject.optString("TITLE");
		Bundle bundle = new Bundle();
		bundle.putString("URL", optString);
		if (!optString2.isEmpty()) {
			bundle.putString("TITLE", optString2);
		}
		return new BundleTab(bundle);
	}

	public static TabSnapshot readRestoredTabs(Context context) {
		List arrayList;
		Bundle readBundleFile;
		int optInt;
		TabSnapshot tabSnapshot = new TabSnapshot();
		File file = new File(context.getFilesDir(), "RESTORED_TABS");
		File file2 = new File(context.getFilesDir(), "RESTORED_TABS.json");
		if (file.isFile() && (readBundleFile = readBundleFile(file)) != null && !readBundleFile.isEmpty()) {
			int i = readBundleFile.getInt("cur", 0);
			// cur keeps the saved index for comparisons while i is lowered for each dropped tab
			// ahead of it.
			final int cur = i;
			Iterator keys = readBundleFile.keySet().iterator();
			// The array is sized for every key because only some keys are tab keys; copyOf trims
			// it to the i2 entries actually found.
			int[] iArr = new int[readBundleFile.size()];
			int i2 = 0;
			while (keys.hasNext()) {
				String str = (String) keys.next();
				if (str.startsWith("tab_")) {
					String substring = str.substring(4);
					if (TextUtils.isDigitsOnly(substring)) {
						iArr[i2] = Integer.parseInt(substring);
						i2++;
					}
				}
			}
			int[] copyOf = Arrays.copyOf(iArr, i2);
			// The sort is numeric, so keys tab_10, tab_2 and tab_0 are read in the order 0, 2, 10
			// and not in string order.
			Arrays.sort(copyOf);
			arrayList = new ArrayList();
			for (int i3 = 0; i3 < i2; i3++) {
				Bundle bundle = readBundleFile.getBundle("tab_" + copyOf[i3]);
				// A tab key that holds no Bundle is dropped. cur counts positions in the sorted
				// order, so with cur=3, dropping position 1 makes i=2, which still selects the
				// same tab.
				if (bundle == null) {
					if (i3 < cur) {
						i--;
					}
				} else {
					arrayList.add(new BundleTab(bundle));
				}
			}
			if (!arrayList.isEmpty()) {
				tabSnapshot.setTabs(arrayList);
				// The clamp keeps the index in range: with 2 tabs, i=5 becomes 1 and i=-1 becomes
				// 0.
				tabSnapshot.setSelectedIndex(Math.min(arrayList.size() - 1, Math.max(i, 0)));
				return tabSnapshot;
			}
		}
		if (file2.isFile()) {
			List readJsonLines = readJsonLines(file2);
			if (readJsonLines != null && !readJsonLines.isEmpty()) {
				arrayList = new ArrayList();
				int size = readJsonLines.size();
				// An INDEX key in the last line marks it as the selection record rather than a
				// tab, so it is left out of the loop.
				JSONObject jSONObject = (JSONObject) readJsonLines.get(size - 1);
				if (jSONObject.has("INDEX")) {
					optInt = jSONObject.optInt("INDEX", -1);
					size--;
				} else {
					// With no INDEX key, -1 clamps to 0 below, so the first tab is selected.
					optInt = -1;
				}
				final int index = optInt;
				for (int i4 = 0; i4 < size; i4++) {
					TabEntry parseTabEntry = parseTabEntry((JSONObject) readJsonLines.get(i4));
					if (parseTabEntry == null) {
						if (i4 < index) {
							optInt--;
						}
					} else {
						arrayList.add(parseTabEntry);
					}
				}
				// If no line parses, tabs stays null and isEmpty reports true.
				if (!arrayList.isEmpty()) {
					tabSnapshot.setTabs(arrayList);
					tabSnapshot.setSelectedIndex(Math.min(arrayList.size() - 1, Math.max(optInt, 0)));
				}
			}
		}
		// The result is never null, so callers test isEmpty instead.
		return tabSnapshot;
	}

	/**
	 * Only checks that a regular file exists, so this can be true while readRestoredTabs still
	 * returns an empty snapshot.
	 */
	public static boolean hasRestoredTabs(Context context) {
		if (new File(context.getFilesDir(), "RESTORED_TABS").isFile()) {
			return true;
		}
		return new File(context.getFilesDir(), "RESTORED_TABS.json").isFile();
	}

	/**
	 * Reads the whole file into one byte array, unmarshalls it into a pooled Parcel and reads the
	 * Bundle with the system class loader. The Parcel is recycled in finally on every path.
	 */
	public static Bundle readBundleFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		Parcel obtain = Parcel.obtain();
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			int size = (int) fileInputStream.getChannel().size();
			byte[] bArr = new byte[size];
			fileInputStream.read(bArr, 0, size);
			obtain.unmarshall(bArr, 0, size);
			obtain.setDataPosition(0);
			Bundle readBundle = obtain.readBundle(ClassLoader.getSystemClassLoader());
			if (readBundle != null) {
				readBundle.putAll(readBundle);
			}
			return readBundle;
		} catch (IOException | NullPointerException e) {
			Logger.logError(e);
			return null;
		} finally {
			obtain.recycle();
		}
	}

	/**
	 * Each non-empty line must be one JSON object. A single bad line makes the whole result null,
	 * while an empty file gives an empty list.
	 */
	public static List readJsonLines(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
			ArrayList arrayList = new ArrayList();
			while (true) {
				String readLine = bufferedReader.readLine();
				if (readLine != null) {
					if (!readLine.isEmpty()) {
						arrayList.add(new JSONObject(readLine));
					}
				} else {
					return arrayList;
				}
			}
		} catch (IOException | NullPointerException | JSONException e) {
			Logger.logError(e);
			return null;
		}
	}
}
