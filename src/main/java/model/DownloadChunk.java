package model;

/**
 * One byte range of a download task, stored in the downloader's chunks table: where it starts in
 * the file, how long it is (0 when the length is unknown) and how many of its bytes are written.
 * The speed is kept only while the chunk runs.
 */
public class DownloadChunk {
    private long id;
    private long taskId;
    private long start;
    private long length;
    private long downloaded;
    private long speed;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getStartPosition() {
        return start;
    }

    public void setStartOffset(long start) {
        setStart(start);
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /** The generators pass the chunk's length as its end. */
    public void setEnd(long length) {
        setLength(length);
    }

    public long getEnd() {
        return getLength();
    }

    public void setContentLength(long length) {
        setLength(length);
    }

    public long getTotalSize() {
        return length;
    }

    public void setTotalSize(long length) {
        setLength(length);
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public long getDownloadedBytes() {
        return downloaded;
    }

    public void setDownloadedBytes(long downloaded) {
        setDownloaded(downloaded);
    }

    public long getDownloadedSize() {
        return downloaded;
    }

    public void setDownloadedSize(long downloaded) {
        setDownloaded(downloaded);
    }

    public void setProgress(long downloaded) {
        setDownloaded(downloaded);
    }

    /** The first byte still to fetch: a resumed request starts after the bytes already written. */
    public long getRangeStart() {
        return start + downloaded;
    }

    /** The chunk's last byte, inclusive, as an HTTP Range names it. */
    public long getRangeEnd() {
        return start + length - 1;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }
}
