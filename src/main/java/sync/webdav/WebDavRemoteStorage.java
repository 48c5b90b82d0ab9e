/*
 * Syncs named files with a WebDAV server through Sardine over OkHttp, keeping a local cache and a
 * per-name time index. Each name maps to flat cache files in tempDirectory, named by the md5 hex
 * of the name plus "-1" or "-0". The "-1" copy is what upload compares against and what
 * openInputStream downloads into. The index map is loaded from timestamp.txt during construction
 * and changed by getLastSynced, upload and fetchModified. It is written back only when saveIndex
 * is called. The map is a plain HashMap, and nothing here locks it.
 */
package sync.webdav;

import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;
import com.thegrizzlylabs.sardineandroid.impl.SardineException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import app.util.CodecUtils;
import app.util.FileUtils;

public class WebDavRemoteStorage implements RemoteStorage {

    public final String storeId;
    public final String tempDirectory;
    /**
     * Index keyed by file name relative to remoteUrl. Entries with a zero time stay in memory but
     * are not saved.
     */
    public final Map entries;
    public final Sardine client;
    public final String remoteUrl;
    public final String basePath;

    /**
     * loadIndex runs before the client exists and needs only tempDirectory, which is assigned just
     * before it. With digest auth, the authenticator is wrapped in a caching decorator with its
     * own map so later requests can reuse the cached authentication. Otherwise Basic auth is sent
     * with the same credentials.
     */
    public WebDavRemoteStorage(String storeId, WebDavConfig config, String tempDirectory) {
        if (storeId == null)
            throw new NullPointerException("id == null");
        if (config == null)
            throw new NullPointerException("webDavConfig == null");
        if (tempDirectory == null)
            throw new NullPointerException("tempDirectory == null");
        this.storeId = storeId;
        this.tempDirectory = tempDirectory;
        this.entries = new HashMap();

        this.loadIndex();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        com.burgstaller.okhttp.digest.Credentials credentials = new com.burgstaller.okhttp.digest.Credentials(config.getRunAt(), config.getIncludes());
        if (config.isDigestAuth()) {
            final ConcurrentHashMap authCache = new ConcurrentHashMap();
            DigestAuthenticator authenticator = new DigestAuthenticator(credentials);
            builder.authenticator(new com.burgstaller.okhttp.CachingAuthenticatorDecorator(authenticator, authCache));
        } else {
            builder.authenticator(new com.burgstaller.okhttp.basic.BasicAuthenticator(credentials));
        }

        this.client = new OkHttpSardine(builder.build());
        this.remoteUrl = config.getExcludes();
        // basePath normalization: an empty path gives "Via/", "/a/b" gives "a/b/" and "/" gives an
        // empty string. basePath is only returned by getPath; URLs built here use remoteUrl alone.
        String path = config.getMatches();
        if (path == null || path.isEmpty()) {
            path = "/Via";
        }
        if (path.charAt(0) == '/')
            path = path.substring(1);
        if (path.length() > 0 && path.charAt(path.length() - 1) != '/')
            path += '/';
        this.basePath = path;
    }

    /**
     * Removes only the local cache file for this name and flag. The remote file and the index
     * entry are left as they are, and a missing file is ignored.
     */
    public void delete(String name, boolean type) throws IOException {
        File file = this.getLocalFile(name, type);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * An unknown name gets a new entry and returns 0. saveIndex does not write that entry until
     * both of its times are set.
     */
    public long getLastSynced(String name) {
        this.checkName(name);
        SyncingFileIndex entry = this.getOrCreateEntry(name);
        return entry.getLastSynced();
    }

    /**
     * Uploads unless flag is false, a cached "-1" copy exists and FileUtils.compareFiles returns
     * -1 for it against file. In that case nothing is sent and the index is unchanged.
     */
    public void upload(String name, File file, String mime, boolean flag) throws IOException {
        this.checkName(name);
        if (file == null)
            throw new NullPointerException("file == null");
        if (!file.exists())
            throw new FileNotFoundException("File not found at " + file.getAbsolutePath());
        File copy = this.getLocalFile(name, true);
        if (flag || !copy.isFile() || FileUtils.compareFiles(copy, file) != -1L) {
            // Parents come before client.put, so for "a/b.js" the folder "a/" is handled first.
            this.createParents(name);
            String url = this.joinPath(this.remoteUrl, name);
            if (mime == null) {
                mime = "application/octet-stream";
            }

            this.client.put(url, file, mime);
            // After client.put, the cache copy and index are refreshed. markSynced with the fetched
            // time makes both times equal, and a fetched 0 keeps the entry out of saveIndex.
            FileUtils.copyFile(file, this.getLocalFile(name, true));
            SyncingFileIndex entry = this.getOrCreateEntry(name);
            entry.setRemoteModified(this.fetchModified(name));
            entry.markSynced(entry.getRemoteModified());
        } else {
            Logger.debug("no diff for %s", name);
        }
    }

    /**
     * Names map to flat files by hash, so "a/b.js" needs no subfolder. Its cache file is the md5
     * hex of "a/b.js" plus "-1" when type is true, or "-0" when false. Throws IOException if
     * tempDirectory cannot be prepared.
     */
    public File getLocalFile(String name, boolean type) throws IOException {
        this.checkName(name);
        String id = CodecUtils.md5Hex(name);
        File file = new File(this.tempDirectory, id + (type ? "-1" : "-0"));
        if (!FileUtils.prepareDirectory(file.getParentFile())) {
            throw new IOException("Cannot create temp directory");
        } else {
            return file;
        }
    }

    /**
     * Lists the name on the server and looks for a resource whose prefix-stripped path equals name
     * exactly. A match updates the index's remote time and is returned. Anything else returns 0
     * without touching lastSynced.
     */
    public long fetchModified(String name) throws IOException {
        this.checkName(name);
        List list = this.listEntries(name);
        for (int i = 0; i < list.size(); ++i) {
            RemoteFileInfo info = (RemoteFileInfo) list.get(i);
            if (name.equals(info.getName())) {
                SyncingFileIndex entry = this.getOrCreateEntry(info.getName());
                entry.setRemoteModified(info.getModified());
                return info.getModified();
            }
        }
        return 0;
    }

    /**
     * Deletes tempDirectory recursively and returns whether that succeeded, which clears every
     * cache file. timestamp.txt lives in the parent directory, so the saved index survives, as
     * does the in-memory map.
     */
    public boolean isStorageAvailable() {
        File file = new File(this.tempDirectory);
        return FileUtils.deleteRecursively(file);
    }

    /**
     * Rewrites timestamp.txt from scratch with one JSON object per line, skipping entries whose
     * toJson is null. An IOException is logged, and the file may be left partly written.
     */
    public void saveIndex() {
        File file = this.getTimestampFile();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            Iterator<SyncingFileIndex> iterator = entries.values().iterator();
            while (iterator.hasNext()) {
                SyncingFileIndex entry = iterator.next();
                JSONObject object = entry.toJson();
                if (object != null) {
                    writer.write(object.toString());
                    writer.newLine();
                }
            }
        } catch (IOException e) {
            Logger.warn(e);
        }
    }

    public String getPath() {
        return basePath;
    }

    /**
     * Checks with client.exists directly, so the 405 rule in exists does not apply here. The body
     * replaces the "-1" cache file that upload compares against. The returned stream reads that
     * file, the caller must close it, and the index is not updated.
     */
    public InputStream openInputStream(String name) throws IOException {
        this.checkName(name);
        String remote = this.joinPath(remoteUrl, name);
        // When client.exists gives false, the cache file is not touched.
        if (!this.client.exists(remote)) {
            throw new FileNotFoundException("File not found at " + name);
        } else {
            File file = this.getLocalFile(name, true);
            try (BufferedInputStream stream = new BufferedInputStream(this.client.get(this.joinPath(remoteUrl, name)));
                 BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
                byte[] buffer = new byte[4096];
                int line;
                while ((line = stream.read(buffer)) != -1) {
                    output.write(buffer, 0, line);
                }
                output.flush();
            }
            return new FileInputStream(file);
        }
    }

    public final void checkName(String name) {
        if (name == null || name.isEmpty()) {
            throw new NullPointerException("text == null || text.isEmpty()");
        }
    }

    public void createDirectory(String name) throws IOException {
        this.checkName(name);
        // With a trailing slash appended, "a" and "a/" reach client.createDirectory as the same URL.
        if (name.charAt(name.length() - 1) != '/') {
            name += '/';
        }
        String remote = this.joinPath(remoteUrl, name);
        this.client.createDirectory(remote);
    }

    public final SyncingFileIndex getOrCreateEntry(String name) {
        SyncingFileIndex entry = (SyncingFileIndex) this.entries.get(name);
        if (entry == null) {
            entry = new SyncingFileIndex(name);
            this.entries.put(name, entry);
        }
        return entry;
    }

    /**
     * Creates tempDirectory if needed, then places timestamp.txt beside it in its parent, so
     * tempDirectory x/cache/webdav gives x/cache/timestamp.txt. This keeps the index outside what
     * isStorageAvailable deletes.
     */
    public final File getTimestampFile() {
        File file = new File(this.tempDirectory);
        FileUtils.prepareDirectory(file);
        return new File(file.getParentFile(), "timestamp.txt");
    }

    /**
     * createParents checks folder names such as "a/" here. Any SardineException other than 405 is
     * rethrown.
     */
    public boolean exists(String name) throws IOException {
        this.checkName(name);
        try {
            return this.client.exists(this.joinPath(remoteUrl, name));
        } catch (SardineException e) {
            // a 405 answer counts as existing
            if (e.getStatusCode() == 405) {
                return true;
            }
            throw e;
        }
    }

    /**
     * Drops one leading slash and concatenates, relying on remote ending in a slash, which the
     * WebDavConfig constructor ensures. For example, "x/dav/" with "/a.js" gives "x/dav/a.js". A
     * null or empty path returns remote unchanged.
     */
    public final String joinPath(String remote, String path) {
        if (path == null || path.isEmpty()) {
            return remote;
        }
        if (path.charAt(0) == '/') {
            path = path.substring(1);
        }
        return remote + path;
    }

    public List listEntries(String name) throws IOException {
        List list = new ArrayList();
        name = this.joinPath(remoteUrl, name);
        List resources = this.client.list(name);
        int offset = remoteUrl.indexOf('/', remoteUrl.indexOf("://") + 3);
        String prefix = offset > 0 ? remoteUrl.substring(offset) : null;
        for (int i = 0; i < resources.size(); ++i) {
            DavResource resource = (DavResource) resources.get(i);
            String entryName = resource.getPath();
            if (prefix != null && entryName.startsWith(prefix)) {
                entryName = entryName.substring(prefix.length());
            }
            // Net effect of the branches: the first RemoteFileInfo time is getModified() when
            // present, else getCreation(). The second is getCreation() when present, else
            // getModified(). With neither, both are 0.
            Date time = resource.getCreation();
            Date date = resource.getModified();
            if (time == null) {
                time = date;
            } else if (date == null) {
                date = time;
            } else {
                // both dates present: they are swapped
                Date swap = time;
                time = date;
                date = swap;
            }
            long lastModified = (time == null) ? 0 : time.getTime();
            long created = (date == null) ? 0 : date.getTime();
            list.add(new RemoteFileInfo(entryName, lastModified, created));
        }
        return list;
    }

    /**
     * Walks each slash in name, so "a/b/c.js" checks and creates "a/" then "a/b/", never the file
     * itself. A name with no slash, or one starting with a slash, creates nothing.
     */
    public final void createParents(String name) throws IOException {
        if (name == null || name.isEmpty()) {
            return;
        }
        int index = name.indexOf('/');
        if (index >= 0) {
            while (index > 0 && index <= name.length()) {
                String parent = name.substring(0, index + 1);
                if (!this.exists(parent)) {
                    this.createDirectory(parent);
                }
                index = name.indexOf('/', index + 1);
            }
        }
    }

    /**
     * Reads one JSON object per nonblank line. A bad line is logged and skipped, and a later line
     * for the same name replaces the earlier entry. A missing file leaves the map empty.
     */
    public final void loadIndex() {
        File file = this.getTimestampFile();
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty())
                        continue;
                    try {
                        JSONObject object = new JSONObject(line);
                        SyncingFileIndex entry = SyncingFileIndex.fromJson(object);
                        entries.put(entry.getName(), entry);
                    } catch (JSONException e) {
                        Logger.warn(e);
                    }
                }
            } catch (IOException e) {
                Logger.warn(e);
            }
        }
    }
}
