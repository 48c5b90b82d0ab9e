package model;

/**
 * The state codes a download task goes through, as the download queue and tasks set them and the
 * service, notification and list read them. A task waits in the queue (QUEUED, or
 * WAITING_FOR_NETWORK when the network was gone), probes its URL (RESOLVING), transfers
 * (DOWNLOADING) and ends COMPLETED or FAILED; a pause or cancel stops it as PAUSED.
 */
public final class DownloadStatus {
    public static final int PAUSED = 80;
    public static final int QUEUED = 90;
    public static final int RESOLVING = 91;
    public static final int DOWNLOADING = 92;
    public static final int WAITING_FOR_NETWORK = 95;
    public static final int COMPLETED = 100;
    public static final int FAILED = 200;

    private DownloadStatus() {
    }

    public static boolean isCompleted(int status) {
        return status == COMPLETED;
    }

    public static boolean isComplete(int status) {
        return isCompleted(status);
    }

    public static boolean isSuccessful(int status) {
        return isCompleted(status);
    }

    public static boolean isFailed(int status) {
        return status == FAILED;
    }

    public static boolean isFailure(int status) {
        return isFailed(status);
    }

    /** Completed or failed: the task will not run again unless restarted. */
    public static boolean isFinished(int status) {
        return isCompleted(status) || isFailed(status);
    }

    public static boolean isPaused(int status) {
        return status == PAUSED;
    }

    /**
     * A cancel ends a task as PAUSED and a removed task leaves the store, so no state code means
     * canceled.
     */
    public static boolean isCanceled(int status) {
        return false;
    }

    /** Stopped for want of a network; the queue runs it again later. */
    public static boolean isStopped(int status) {
        return status == WAITING_FOR_NETWORK;
    }

    /** Waiting for one of the queue's slots. */
    public static boolean isQueued(int status) {
        return status == QUEUED || status == WAITING_FOR_NETWORK;
    }

    /** Probing the URL or transferring. */
    public static boolean isRunning(int status) {
        return status == RESOLVING || status == DOWNLOADING;
    }

    /** Queued or running: a pause applies to it. */
    public static boolean isInProgress(int status) {
        return isQueued(status) || isRunning(status);
    }

    public static boolean isPausable(int status) {
        return isInProgress(status);
    }
}
