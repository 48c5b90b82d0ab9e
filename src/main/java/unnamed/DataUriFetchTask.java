/*
 * Completes a download whose source is a data URI by writing the URI's content into a stream
 * opened from the request URL, and reports each status change to the listener. call skips finished
 * requests, checks the URI, then runs loadData. It then sets status 200 with the error details on
 * failure, or status 100 otherwise.
 */
package unnamed;

import java.io.IOException;

import model.DownloadStatus;

public class DataUriFetchTask implements CancellableTask {

    public final DownloadTask2 request;
    public final DownloadListener callback;
    public final String dataUri;
    public final StreamOpener fetcher;

    public static final String TAG = "pg0";

    public DataUriFetchTask(
            DownloadTask2 downloadTask,
            StreamOpener fetcher,
            DownloadListener callback) {
        this.request = downloadTask;
        this.dataUri = downloadTask.getDataUri();
        this.callback = callback;
        this.fetcher = fetcher;
        // The request's own listener is cleared, so status changes reach only the callback passed
        // here.
        downloadTask.setListener(null);
    }

    @Override
    public void pause() {
        // Pausing is not supported and only logs a warning.
        LogHelper.warning(TAG, "Data uri task can not be paused");
    }

    @Override
    public TaskResult call() {
        if (DownloadStatus.isFinished(request.getStatus())) {
            // A finished request returns skipped without any status change.
            return TaskResult.skipped();
        }
        DownloadError error = null;
        if (!FileNameParser.isDataUri(dataUri)) {
            error = DownloadError.fromCode(2);
        }
        if (error == null) {
            error = loadData();
        }
        if (error != null) {
            request.setErrorMessage(error.getErrorMessage());
            request.setThrowable(error.getThrowable());
            updateStatus(200);
            return TaskResult.failure(error);
        }
        updateStatus(100);
        // Success also returns skipped rather than a separate result.
        return TaskResult.skipped();
    }

    public final void updateStatus(int status) {
        // Nothing happens when the status already matches, so repeated calls fire no duplicate
        // callbacks.
        if (request.getStatus() == status) {
            return;
        }
        int old = request.getStatus();
        request.setStatus(status);
        callback.onStatusChange(request, old, status);
    }

    public final DownloadError loadData() {
        DownloadError error = null;
        ResponseStream stream;
        try {
            stream = fetcher.open(request.getUrl());
        } catch (IOException |
                 IllegalArgumentException e) {
            LogHelper.error(TAG, e.getMessage(), e);
            return DownloadError.fromThrowable(12, e);
        }
        try {
            // Writing starts at offset 0.
            stream.seek(0);
            boolean readData = FileNameParser.readDataUri(dataUri, stream);
            // finish runs only after a successful read; a false result becomes error code 40.
            if (readData) {
                stream.finish();
            } else {
                error = DownloadError.fromCode(40);
            }
        } catch (IOException e) {
            error = DownloadError.fromThrowable(12, e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // A close failure is reported only when nothing failed earlier, so the first error
                // wins.
                if (error == null) {
                    error = DownloadError.fromThrowable(12, e);
                }
            }
        }
        return error;
    }
}
