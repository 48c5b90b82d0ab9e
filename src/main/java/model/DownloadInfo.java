package model;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * One download task, a row of the downloader's tasks table: the file's name, source URL, request
 * headers (the page it came from is the Referer header), MIME type, download folder, file Uri,
 * sizes, connection count, priority, state (see DownloadStatus), error, the flag bits below and
 * the seconds it was created and last updated. The error cause and speed live only while the app
 * runs.
 */
public class DownloadInfo {
    /** The URL has been probed: type, name, length and range support are known. */
    public static final int FLAG_RESOLVED = 1;
    public static final int FLAG_RANGE_SUPPORTED = 1 << 1;
    /** The file name's extension follows the type the server answers. */
    public static final int FLAG_DETECT_FILE_NAME = 1 << 2;
    /** The MIME type is taken from the server's answer. */
    public static final int FLAG_DETECT_MIME = 1 << 3;
    /** Redirects do not replace the URL. */
    public static final int FLAG_URL_LOCKED = 1 << 4;
    public static final int FLAG_USER_CREATED = 1 << 5;
    public static final int FLAG_INTERRUPTED = 1 << 6;

    private long id;
    private String name;
    private String url;
    private Map<String, String> headers;
    private String mimeType;
    private String path;
    private Uri fileUri;
    private String fileUriString;
    private long downloadedSize;
    private long totalSize;
    private int chunks;
    private int priority;
    private int state;
    private String errorMessage;
    private Throwable error;
    private int flags;
    private long createdAt;
    private long updatedAt;
    private long speed = -1;
    private int redirectCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return name;
    }

    public void setFileName(String name) {
        setName(name);
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String name) {
        setName(name);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSourceUrl() {
        return url;
    }

    public void setSourceUrl(String url) {
        setUrl(url);
    }

    /** The host of the URL, shown while the task waits. */
    public String getSourceName() {
        return url == null ? null : Uri.parse(url).getHost();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /** A null value removes the header. */
    public void setHeader(String name, String value) {
        if (value == null) {
            if (headers != null) {
                headers.remove(name);
            }
            return;
        }
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(name, value);
    }

    public void putHeader(String name, String value) {
        setHeader(name, value);
    }

    /** The page the download came from, sent as its Referer. */
    public String getReferrer() {
        return headers == null ? null : headers.get("Referer");
    }

    public void setReferrer(String referrer) {
        setHeader("Referer", referrer);
    }

    public String getBackupUrl() {
        return getReferrer();
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The download folder (a path or a document tree Uri). */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDirectory() {
        return path;
    }

    public void setDirectory(String path) {
        setPath(path);
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
        this.fileUriString = fileUri == null ? null : fileUri.toString();
    }

    public String getFileUriString() {
        return fileUriString;
    }

    public void setFileUriString(String fileUriString) {
        this.fileUriString = fileUriString;
    }

    public Uri getUri() {
        return fileUri;
    }

    public void setUri(Uri fileUri) {
        setFileUri(fileUri);
    }

    public Uri getContentUri() {
        return fileUri;
    }

    public void setDestination(Uri fileUri) {
        setFileUri(fileUri);
    }

    /** The file Uri as text, as the file sinks open it. */
    public String getDestination() {
        return fileUri == null ? fileUriString : fileUri.toString();
    }

    public String getFilePath() {
        return getDestination();
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getDownloadedBytes() {
        return downloadedSize;
    }

    public void setDownloadedBytes(long downloadedSize) {
        setDownloadedSize(downloadedSize);
    }

    public long getCurrentBytes() {
        return downloadedSize;
    }

    /** 0 or -1 while the length is unknown. */
    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getTotalBytes() {
        return totalSize;
    }

    public long getTotalLength() {
        return totalSize;
    }

    public void setTotalLength(long totalSize) {
        setTotalSize(totalSize);
    }

    public long getSize() {
        return totalSize;
    }

    /** How many connections (and so chunks) the download may use. */
    public int getChunks() {
        return chunks;
    }

    public void setChunks(int chunks) {
        this.chunks = chunks;
    }

    public int getConnectionCount() {
        return chunks;
    }

    public void setConnectionCount(int chunks) {
        setChunks(chunks);
    }

    public void setSegments(int chunks) {
        setChunks(chunks);
    }

    public void setMaxAttempts(int chunks) {
        setChunks(chunks);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return state;
    }

    public void setStatus(int state) {
        setState(state);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Throwable getThrowable() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public void setErrorCause(Throwable error) {
        setError(error);
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    private boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    private void setFlag(int flag, boolean on) {
        flags = on ? flags | flag : flags & ~flag;
    }

    public boolean isResolved() {
        return hasFlag(FLAG_RESOLVED);
    }

    public void setResolved(boolean resolved) {
        setFlag(FLAG_RESOLVED, resolved);
    }

    /** A resolved task keeps its length and chunks; an unresolved one is probed again. */
    public boolean isResumable() {
        return isResolved();
    }

    public void setResumable(boolean resolved) {
        setResolved(resolved);
    }

    public boolean isSizeKnown() {
        return isResolved();
    }

    public boolean isRangeSupported() {
        return hasFlag(FLAG_RANGE_SUPPORTED);
    }

    public void setRangeSupported(boolean rangeSupported) {
        setFlag(FLAG_RANGE_SUPPORTED, rangeSupported);
    }

    public boolean isDetectFileName() {
        return hasFlag(FLAG_DETECT_FILE_NAME);
    }

    public boolean isDetectMime() {
        return hasFlag(FLAG_DETECT_MIME);
    }

    /** A type the server will not be asked for again. */
    public boolean hasFixedMimeType() {
        return !isDetectMime();
    }

    /** A name without extension takes both its extension and its type from the server. */
    public void setExtensionMissing(boolean missing) {
        setFlag(FLAG_DETECT_FILE_NAME, missing);
        setFlag(FLAG_DETECT_MIME, missing);
    }

    public boolean isUrlLocked() {
        return hasFlag(FLAG_URL_LOCKED);
    }

    /** A direct link, kept over the redirects it answers with. */
    public void setRawLink(boolean rawLink) {
        setFlag(FLAG_URL_LOCKED, rawLink);
    }

    public void setUserCreated(boolean userCreated) {
        setFlag(FLAG_USER_CREATED, userCreated);
    }

    public void setInterrupted(boolean interrupted) {
        setFlag(FLAG_INTERRUPTED, interrupted);
    }

    public void setRedirectCount(int redirectCount) {
        this.redirectCount = redirectCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getTimestamp() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getLastModified() {
        return updatedAt;
    }

    /** Bytes per second while the task runs, -1 when unknown. */
    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "DownloadInfo{id=" + id + ", name=" + name + ", url=" + url + ", state=" + state
                + ", downloaded=" + downloadedSize + "/" + totalSize + ", chunks=" + chunks + ", flags=" + flags + "}";
    }
}
