/*
 * Keeps a local cache and a timestamp index for files on a WebDAV server, behind the RemoteStorage
 * interface. The constructor loads the index file into entries and normalises the configured
 * remote path. The DavClient is built on first network use and then reused. Uploads go through a
 * staging copy that becomes the cached copy once the server accepts it, and downloads land in the
 * same cache slot. Timestamps live in memory per file name and reach disk only when saveIndex
 * runs.
 */
package unnamed;

import com.valmeno.wormhole.WebDavException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import logging.Logger;

public class WebDavCache implements RemoteStorage {

	public final String id;
	public final ServerConfig webDavConfig;
	public final String tempDirectory;
	public final String remoteRoot;
	/**
	 * Index entries keyed by remote file name; filled by loadIndex and getOrCreateEntry, written
	 * out by saveIndex.
	 */
	public final Map entries;
	public DavClient davClient;

	public WebDavCache(String identifier, ServerConfig config, String cacheDir) {
		if (identifier == null) {
			// If fail returns, throw null still raises a NullPointerException, so construction
			// never goes on with a null argument.
			NullChecks.fail("id == null");
			throw null;
		}
		if (config == null) {
			NullChecks.fail("webDavConfig == null");
			throw null;
		}
		if (cacheDir == null) {
			NullChecks.fail("tempDirectory == null");
			throw null;
		}
		id = identifier;
		webDavConfig = config;
		tempDirectory = cacheDir;
		// The map and tempDirectory must be set before loadIndex, which uses both.
		entries = new HashMap();
		loadIndex();
		String text = config.getPath();
		// Leaves no leading slash and one trailing slash: an empty path becomes "/Via" and then
		// "Via/", "docs" becomes "docs/", and "/" ends as the empty string.
		if (text == null || text.isEmpty()) {
			text = "/Via";
		}
		if (text.charAt(0) == '/') {
			text = text.substring(1);
		}
		if (text.length() <= 0 || text.charAt(text.length() - 1) == '/') {
			remoteRoot = text;
		} else {
			remoteRoot = text.concat("/");
		}
	}

	@Override
	public void deleteCacheFile(String fileName, boolean upToDate) {
		File cacheFile = getCacheFile(fileName, upToDate);
		if (cacheFile.isFile()) {
			cacheFile.delete();
		}
	}

	@Override
	public long getRemoteTimestamp(String fileName) {
		checkFileName(fileName);
		// Reads the stored value only, with no network call; an unknown name gets a fresh entry.
		return getOrCreateEntry(fileName).getRemoteTimestamp();
	}

	@Override
	public void upload(String fileName, File file, String mimeType, boolean writeWithoutDiff)
			throws IOException {
		checkFileName(fileName);
		if (file == null) {
			NullChecks.fail("file == null");
			// A null file is reported and the call returns without uploading.
			return;
		}
		if (!file.exists()) {
			throw new FileNotFoundException("File not found at " + file.getAbsolutePath());
		}
		File cacheFile = getCacheFile(fileName, true);
		if (!writeWithoutDiff && cacheFile.isFile()) {
			// A -1 from findDifference means the cached copy matches, so the upload is skipped
			// unless writeWithoutDiff forces it.
			if (FileUtils.findDifference(cacheFile, file) == -1L) {
				Logger.debug("no diff for %s", fileName);
				return;
			}
		}
		createParentDirectories(fileName);
		if (mimeType == null) {
			mimeType = "application/octet-stream";
		}
		// The staging file sits in the cache directory so it can later be renamed into the cache
		// slot.
		File stagingFile = File.createTempFile("dav-upload", ".tmp", cacheFile.getParentFile());
		try {
			if (!FileUtils.copy(file, stagingFile)) {
				throw new IOException("Cannot prepare upload");
			}
			if (cacheFile.exists()) {
				// Dropping the old cached copy first means a failed upload leaves no copy that
				// looks current.
				if (!cacheFile.delete()) {
					throw new IOException("Cannot invalidate remote file cache");
				}
			}
			getClient().upload(fileName, stagingFile.getPath(), mimeType);
			// The timestamp is read back from the server, so the index records the remote value
			// rather than local time.
			long remoteTimestamp = fetchRemoteTimestamp(fileName);
			if (!stagingFile.renameTo(cacheFile)) {
				throw new IOException("Cannot update remote file cache");
			}
			setRemoteTimestamp(fileName, remoteTimestamp);
		} finally {
			// After a successful rename the staging path no longer exists, so this only cleans up
			// after a failure.
			stagingFile.delete();
		}
	}

	@Override
	public File getCacheFile(String fileName, boolean upToDate) {
		checkFileName(fileName);
		// The slot name is the MD5 hex of fileName plus "-1" for the up-to-date copy or "-0"
		// otherwise, so one name maps to two files. Returns null if the directory cannot be
		// created.
		String fileId = TextCodec.md5Hex(fileName);
		String suffix = upToDate ? "-1" : "-0";
		File tempFile = new File(tempDirectory, fileId + suffix);
		File parent = tempFile.getParentFile();
		if (!FileUtils.ensureDirectory(parent)) {
			Logger.warn("Cannot create temp directory");
			return null;
		}
		return tempFile;
	}

	@Override
	public void setRemoteTimestamp(String fileName, long timestamp) {
		// In memory only; saveIndex must run for the value to survive a restart.
		getOrCreateEntry(fileName).setRemoteTimestamp(timestamp);
	}

	@Override
	public long fetchRemoteTimestamp(String fileName) throws WebDavException {
		checkFileName(fileName);
		DavResource resource = getClient().getResource(fileName);
		// Stays 0 when the server has no such resource; only the last-seen timestamp is updated
		// here.
		long timestamp = 0L;
		if (resource != null) {
			timestamp = resource.getLastModified();
			getOrCreateEntry(fileName).setLastSeenTimestamp(timestamp);
		}
		return timestamp;
	}

	@Override
	public String getRemoteRoot() {
		return remoteRoot;
	}

	@Override
	public InputStream openRemoteFile(String fileName) throws WebDavException, FileNotFoundException {
		checkFileName(fileName);
		DavClient client = getClient();
		if (!client.exists(fileName)) {
			throw new FileNotFoundException("File not found at " + fileName);
		}
		File cacheFile = getCacheFile(fileName, true);
		// The download overwrites the up-to-date slot and the stream reads that local copy; the
		// caller must close it.
		client.download(fileName, cacheFile.getPath());
		return new FileInputStream(cacheFile);
	}

	public File getBookmarksFile(String fileName) {
		String reference = webDavConfig.getUrl();
		reference += "\n" + webDavConfig.getUser();
		reference += "\n" + fileName;
		String hash = TextCodec.md5Hex(reference);
		// Lives beside tempDirectory, not inside it, so clearCache keeps it; hashing URL, user and
		// name keeps accounts apart.
		File parent = new File(tempDirectory).getParentFile();
		return new File(parent, "bookmarks-" + hash + ".json");
	}

	public final void checkFileName(String fileName) {
		if (fileName == null || fileName.isEmpty()) {
			// Only reports through NullChecks.fail; this method does not throw by itself.
			NullChecks.fail("text == null || text.isEmpty()");
		}
	}

	public boolean clearCache() {
		// Removes every cache slot; the in-memory entries and the timestamp file beside the
		// directory remain.
		return FileUtils.deleteRecursively(new File(tempDirectory));
	}

	public void createRemoteDirectory(String fileName) throws WebDavException {
		checkFileName(fileName);
		getClient().createDirectory(fileName);
	}

	public void saveIndex() {
		File indexFile = getTimestampFile();
		// FileWriter truncates, so each save rewrites the whole index as one JSON object per line;
		// entries whose toJson gives null are skipped and I/O errors are logged, not thrown.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(indexFile))) {
			Iterator iterator = entries.values().iterator();
			while (iterator.hasNext()) {
				SyncingFileIndex entry = (SyncingFileIndex) iterator.next();
				JSONObject json = entry.toJson();
				if (json != null) {
					writer.write(json.toString());
					writer.newLine();
				}
			}
		} catch (IOException error) {
			Logger.error(error);
		}
	}

	public synchronized DavClient getClient() throws WebDavException {
		if (davClient == null) {
			// sneakyThrow lets an IOException escape although only WebDavException is declared.
			if (webDavConfig.isEmpty()) {
				throw sneakyThrow(new IOException("Incomplete WebDAV configuration"));
			}
			davClient = WebDavUtils.createResource(webDavConfig.getUrl(),
					webDavConfig.getUser(),
					webDavConfig.getPassword(),
					webDavConfig.isDigestAuth());
		}
		return davClient;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable is thrown unchanged; the return type lets
		// callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

	public final SyncingFileIndex getOrCreateEntry(String fileName) {
		SyncingFileIndex entry = (SyncingFileIndex) entries.get(fileName);
		if (entry == null) {
			entry = new SyncingFileIndex(fileName);
			entries.put(fileName, entry);
		}
		return entry;
	}

	public final File getTimestampFile() {
		File tempDir = new File(tempDirectory);
		FileUtils.ensureDirectory(tempDir);
		// The index sits in the parent of tempDirectory, so clearing the cache keeps it.
		return new File(tempDir.getParentFile(), "timestamp.txt");
	}

	public boolean remoteExists(String fileName) throws WebDavException {
		checkFileName(fileName);
		try {
			return getClient().exists(fileName);
		} catch (WebDavException error) {
			// A 405 (Method Not Allowed) status counts as the path existing; any other error is
			// rethrown.
			if (error.getStatus() != 405)
				throw error;
			return true;
		}
	}

	public void createParentDirectories(String fileName) throws WebDavException {
		if (fileName == null || fileName.isEmpty())
			return;
		// For "a/b/c.txt" this checks "a/" then "a/b/", creating each one missing, and stops when
		// no slash remains.
		for (int slash = fileName.indexOf('/'); slash >= 0
				&& slash <= fileName.length(); slash = fileName.indexOf('/', slash)) {
			if (slash <= 0)
				return;

			String parent = fileName.substring(0, slash + 1);
			if (!remoteExists(parent))
				createRemoteDirectory(parent);
			// Steps past the current slash; without this, indexOf would find the same one forever.
			slash++;
		}
	}

	public final void loadIndex() {
		File indexFile = getTimestampFile();
		// A missing file leaves the index empty.
		if (!indexFile.exists())
			return;
		try (BufferedReader reader = new BufferedReader(new FileReader(indexFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped and a malformed line is logged and dropped, so one bad
				// record keeps the rest; a later line for the same name replaces an earlier one.
				if (line.isEmpty())
					continue;
				try {
					JSONObject json = new JSONObject(line);
					SyncingFileIndex entry = SyncingFileIndex.fromJson(json);
					entries.put(entry.getFileName(), entry);
				} catch (JSONException error) {
					Logger.error(error);
				}
			}
		} catch (IOException error) {
			Logger.error(error);
		}
	}
}
