/*
 * Runs one HTTP download end to end as a pausable Callable. call first resolves the URL if needed,
 * trying Referer and User-Agent combinations until a 200 or 206 response fills in length, MIME
 * type, range support and connection count. It then splits the file into chunks, checks the
 * destination file against the expected size, and runs one chunk task per chunk on the shared
 * executor with bounded retries. The final error code becomes a paused, waiting-for-network,
 * failed or completed status reported through the listener. In sequential mode chunks live only in
 * memory; otherwise they are read from and written to the task store.
 */
package download2;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import logging.Log2;
import executor.ExecutorProvider;
import download.db.TaskStore;
import model.DownloadChunk;
import model.DownloadInfo;
import model.DownloadStatus;
import listener.DownloadListener;
import http.HttpFetcher;
import platform.DestinationStream;
import platform.FileSinkFactory;
import platform.NetworkChecker;
import mime.MimeTypes;
import net.ResponseUtils;

public class DownloadTask implements PausableTask {
    public static final String TAG = "e";

    public final ExecutorProvider executorProvider;

    public final DownloadInfo taskInfo;
    public final DownloadListener progressListener;
    public final TaskStore chunkStore;
    /**
     * When true, chunks are kept in the chunks field instead of the task store. startDownload also
     * checks the downloaded byte counts after a clean run.
     */
    public final boolean sequential;
    /**
     * Only used in sequential mode. getChunks sets it lazily, and call clears it when a retry
     * changes the chunk layout.
     */
    public List<DownloadChunk> chunks;
    public final FileSinkFactory fileFactory;
    public final NetworkChecker networkChecker;

    /**
     * Set by pause and polled by isCancelled between steps. It is volatile so the pausing thread
     * and the running thread see it without locking.
     */
    public volatile boolean cancelled = false;
    /**
     * The resolve connection in flight, exposed so pause can cancel it. It is null outside the run
     * call in downloadFromUrls.
     */
    public volatile HttpFetcher currentConnection;
    /**
     * Chunk tasks of the current round, for pause to cancel. downloadChunks replaces it each round
     * and sets it to null when it returns.
     */
    public List<ChunkTask> runningWorkers;

    public DownloadTask(ExecutorProvider executorProvider, DownloadInfo taskInfo, TaskStore chunkStore, FileSinkFactory fileFactory, NetworkChecker networkChecker, DownloadListener progressListener) {
        this(executorProvider, taskInfo, chunkStore, fileFactory, networkChecker, progressListener, false);
    }

    public DownloadTask(ExecutorProvider executorProvider, DownloadInfo taskInfo, TaskStore chunkStore, FileSinkFactory fileFactory, NetworkChecker networkChecker, DownloadListener progressListener, boolean sequential) {
        this.executorProvider = executorProvider;
        this.taskInfo = taskInfo;
        this.progressListener = progressListener;
        this.chunkStore = chunkStore;
        this.runningWorkers = null;
        this.fileFactory = fileFactory;
        this.networkChecker = networkChecker;
        this.sequential = sequential;
    }

    /**
     * Fires onStateChanged only on a real transition, passing the old and new status. Repeating
     * the current status does nothing.
     */
    private void setStatus(int status) {
        if (taskInfo.getStatus() == status) {
            return;
        }
        int lastStatus = taskInfo.getStatus();
        taskInfo.setStatus(status);
        progressListener.onStateChanged(taskInfo, lastStatus, status);
    }

    /**
     * Sets the flag first, then cancels the resolve connection and every chunk task of the current
     * round. The lock pairs with the one in downloadChunks: a round starting at the same time
     * either sees the flag or has its workers visible here.
     */
    @Override
    public synchronized void pause() {
        cancelled = true;
        HttpFetcher connection = currentConnection;
        if (connection != null) {
            connection.cancel();
        }
        List<ChunkTask> workers = runningWorkers;
        if (workers != null) {
            for (final ChunkTask chunk : workers) {
                chunk.cancel();
            }
        }
    }

    @Override
    public DownloadResult call() {
        // A task already in a finished status is reported as successful without touching the
        // network.
        if (DownloadStatus.isFinished(taskInfo.getStatus())) {
            return DownloadResult.ofSuccess();
        }

        DownloadError error = null;
        // Resolution runs once. After a successful probe the task info is marked resolved, and
        // later calls go straight to downloading.
        if (!taskInfo.isResolved()) {
            setStatus(DownloadStatus.RESOLVING);
            error = downloadFromUrls();
        }

        if (error == null) {
            setStatus(DownloadStatus.DOWNLOADING);
            error = startDownload();
            if (error != null) {
                Log2.i(TAG, "retry with 1 thread");
                // Code 24 is NON_RESUMABLE and 416 is the HTTP range-not-satisfiable status. If
                // ranges or several connections were in play, the download is retried once as a
                // single connection without ranges. The chunk layout is discarded first so that
                // getChunks rebuilds it as one whole-file chunk.
                if (((error.getCode() == 24 || error.getCode() == 416)
                        && (taskInfo.isRangeSupported() || taskInfo.getConnectionCount() != 1))) {
                    taskInfo.setRangeSupported(false);
                    taskInfo.setConnectionCount(1);
                    if (sequential) {
                        chunks = null;
                    } else {
                        chunkStore.deleteChunks(taskInfo.getId());
                    }
                    try {
                        // A one-second pause before the single retry. An interrupt here ends as
                        // code 1 (CANCELED), which becomes PAUSED below.
                        TimeUnit.SECONDS.sleep(1);
                        error = startDownload();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        error = DownloadError.fromCause(1, e);
                    }
                } else if (error.getCode() >= HttpURLConnection.HTTP_BAD_REQUEST
                        && error.getCode() < HttpURLConnection.HTTP_INTERNAL_ERROR
                        && taskInfo.getConnectionCount() != 1) {
                    // Other HTTP client errors (400 to 499) with several connections get one more
                    // try over a single connection, keeping the range-support flag. Internal codes
                    // are all below 100, so only HTTP statuses reach this branch.
                    taskInfo.setConnectionCount(1);
                    if (sequential) {
                        chunks = null;
                    } else {
                        chunkStore.deleteChunks(taskInfo.getId());
                    }
                    try {
                        TimeUnit.SECONDS.sleep(1);
                        error = startDownload();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        error = DownloadError.fromCause(1, e);
                    }
                }
            }
        }

        if (error != null) {
            // Cancellation and lost network end in resumable states without recording an error.
            // Everything else stores the message and cause on the task and marks it FAILED.
            if (error.getCode() == DownloadError.CANCELED) {
                setStatus(DownloadStatus.PAUSED);
            } else if (error.getCode() == DownloadError.NETWORK_UNAVAILABLE) {
                setStatus(DownloadStatus.WAITING_FOR_NETWORK);
            } else {
                taskInfo.setErrorMessage(error.getMessage());
                taskInfo.setError(error.getCause());
                setStatus(DownloadStatus.FAILED);
            }
            return DownloadResult.ofError(error);
        } else {
            setStatus(DownloadStatus.COMPLETED);
            return DownloadResult.ofSuccess();
        }
    }

    /**
     * Copies the task's custom headers, skipping Referer and User-Agent in any letter case, then
     * sets those two from the arguments. A null argument leaves the connection's own value, so
     * each attempt in downloadFromUrls decides those two headers itself.
     */
    public final void setHeaders(HttpURLConnection connection, String referer, String userAgent) {
        Map<String, String> headers = taskInfo.getHeaders();
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (!"Referer".equalsIgnoreCase(entry.getKey())
                        && !"User-Agent".equalsIgnoreCase(entry.getKey())) {
                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        if (referer != null) {
            connection.setRequestProperty("Referer", referer);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
    }

    /**
     * Probes the URL with up to six Referer and User-Agent combinations, using a fresh HttpFetcher
     * each time, until a response resolves the task. The outer loop walks User-Agents from last to
     * first, so the task's own User-Agent is tried before none. Returns null once resolved and
     * stops early on CANCELED or BAD_REQUEST. Otherwise it returns the error of the last attempt.
     */
    public final DownloadError downloadFromUrls() {
        if (!networkChecker.isNetworkAvailable()) {
            return DownloadError.fromCode(DownloadError.NETWORK_UNAVAILABLE);
        }
        final String originUrl = taskInfo.getUrl();
        final DownloadError[] errorHolder = new DownloadError[1];

        // The array is walked from the last index. With no backup URL the order is no Referer,
        // then the task URL. With a backup equal to the URL it is the backup, then none. Otherwise
        // it is the backup, the task URL, then none.
        final String[] referers;
        final String backupUrl = taskInfo.getBackupUrl();
        if (backupUrl == null || backupUrl.isEmpty()) {
            referers = new String[] { taskInfo.getUrl(), null };
        } else {
            if (backupUrl.equals(taskInfo.getUrl())) {
                referers = new String[] { null, backupUrl };
            } else {
                referers = new String[] { null, taskInfo.getUrl(), backupUrl };
            }
        }

        final String[] uas;
        String taskUa = taskInfo.getHeaders() == null ? null :
                taskInfo.getHeaders().get("User-Agent");
        if (taskUa == null) {
            uas = new String[] { null };
        } else {
            uas = new String[] { null, taskUa };
        }
        for (int ua = uas.length - 1; ua >= 0; ua--) {
            for (int refId = referers.length - 1; refId >= 0; refId--) {
                if (isCancelled()) {
                    return DownloadError.fromCode(DownloadError.CANCELED);
                }
                final String referer = referers[refId];
                final String uaString = uas[ua];
                // Each attempt starts from the original URL because onRedirect may have rewritten
                // it during an earlier attempt.
                taskInfo.setUrl(originUrl);
                final HttpFetcher connectionTask;
                try {
                    connectionTask = new HttpFetcher(taskInfo.getUrl(), executorProvider.getExecutor());
                } catch (MalformedURLException e) {
                    return DownloadError.fromCause(DownloadError.BAD_REQUEST, e);
                } catch (GeneralSecurityException e) {
                    return DownloadError.fromCause(DownloadError.CERTIFICATE_ERROR, e);
                }
                connectionTask.setListener(new HttpFetcher.ConnectionListener() {
                    @Override
                    public void onRedirect(String url, boolean authorized) {
                        // A locked URL keeps its value; otherwise the redirect target replaces the
                        // task URL.
                        if (!taskInfo.isUrlLocked()) {
                            taskInfo.setUrl(url);
                        }
                    }

                    @Override
                    public void onPrepare(HttpURLConnection connection) {
                        DownloadTask.this.setHeaders(connection, referer, uaString);
                    }

                    @Override
                    public void onTooManyRedirects() {
                        errorHolder[0] = DownloadError.fromCode(DownloadError.TOO_MANY_REDIRECT);
                    }

                    @Override
                    public void onResponse(HttpURLConnection connection, int responseCode, String message) {
                        if (DownloadTask.this.isCancelled()) {
                            errorHolder[0] = DownloadError.fromCode(DownloadError.CANCELED);
                            return;
                        }
                        // Only 200 and 206 count as success, and only if handleResponseHeaders
                        // accepts the headers. Any other status is recorded with the HTTP code
                        // itself as the error code.
                        if (responseCode == HttpURLConnection.HTTP_OK
                                || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                            if (!DownloadTask.this.handleResponseHeaders(connection, referer, uaString)) {
                                errorHolder[0] = DownloadError.fromCode(DownloadError.HTTP_DATA_ERROR);
                                return;
                            }

                            errorHolder[0] = null;
                            return;
                        }

                        errorHolder[0] = DownloadError.fromHttpStatus(responseCode, message);
                    }

                    @Override
                    public void onError(IOException e) {
                        // SocketTimeoutException extends InterruptedIOException, so it is tested
                        // first; otherwise timeouts would be mapped to cancellation.
                        if (DownloadTask.this.isCancelled()) {
                            errorHolder[0] = DownloadError.fromCause(DownloadError.CANCELED, e);
                        } else if (e instanceof SocketTimeoutException) {
                            errorHolder[0] = DownloadError.fromCause(DownloadError.TIMEOUT, e);
                        } else if (e instanceof InterruptedIOException) {
                            errorHolder[0] = DownloadError.fromCause(DownloadError.CANCELED, e);
                        } else if (e instanceof UnknownHostException) {
                            // An unknown host maps to BAD_REQUEST, which makes the attempt loop
                            // give up instead of trying other headers.
                            errorHolder[0] = DownloadError.fromCause(DownloadError.BAD_REQUEST, e);
                        } else {
                            errorHolder[0] = DownloadError.fromCause(DownloadError.HTTP_DATA_ERROR, e);
                        }
                    }
                });
                // Published before the cancel check, so a pause arriving in between either finds
                // the connection to cancel or is caught by the check.
                currentConnection = connectionTask;
                try {
                    if (isCancelled()) {
                        connectionTask.cancel();
                    }
                    connectionTask.run();
                } finally {
                    currentConnection = null;
                }

                if (isCancelled()) {
                    return DownloadError.fromCode(DownloadError.CANCELED);
                }
                // handleResponseHeaders sets resolved, so this is the success exit.
                if (taskInfo.isResolved()) {
                    return null;
                }
                if (errorHolder[0].getCode() == DownloadError.CANCELED
                        || errorHolder[0].getCode() == DownloadError.BAD_REQUEST) {
                    return errorHolder[0];
                }
            }
        }
        return errorHolder[0];
    }

    /**
     * An interrupt of the running thread counts as cancellation just like the pause flag.
     */
    public final boolean isCancelled() {
        return cancelled || Thread.currentThread().isInterrupted();
    }

    /**
     * Reads a successful response into the task info: MIME type, file name, total length, range
     * support, ETag, and the Referer and User-Agent that worked. It then marks the task resolved
     * and sizes the connection count. It returns false, leaving the task unresolved, when the
     * resource's dynamic or static nature does not match what the task expects.
     */
    public final boolean handleResponseHeaders(HttpURLConnection connection, String referer, String ua) {
        String contentType = connection.getContentType();
        // Parameters after the first semicolon are dropped and the rest is trimmed and lowercased,
        // so Text/HTML; charset=UTF-8 becomes text/html.
        int mimeEndIndex = contentType == null ? -1 : contentType.indexOf(';');
        if (contentType != null) {
            contentType = mimeEndIndex < 0 ? contentType : contentType.substring(0, mimeEndIndex);
            contentType = contentType.trim().toLowerCase(Locale.ROOT);
        }

        // Response header might contain incorrect MIME type, try to acquire one from file extension.
        String extension = MimeTypes.getExtension(contentType);
        if (contentType == null || contentType.equals("application/octet-stream")) {
            String disposition = connection.getHeaderField("Content-Disposition");
            String fileName = ResponseUtils.getFileName(connection.getURL().toString(),
                    disposition, null);
            // A name without a dot keeps the extension derived from the content type.
            int lastDotPos = fileName.lastIndexOf('.');
            if (lastDotPos >= 0) {
                extension = fileName.substring(lastDotPos + 1);
                contentType = MimeTypes.getMimeType(extension, contentType);
            }
        }

        // Unless MIME detection is on, the task expects a dynamic resource exactly when its stored
        // MIME type is text/html. A mismatch rejects the response.
        boolean isDynamic = ResponseUtils.isValidType(contentType, extension);
        // If is not expected MIME type, stop continuing.
        if (!taskInfo.isDetectMime() && isDynamic != "text/html".equals(taskInfo.getMimeType())) {
            return false;
        }

        // When the detected type differs, the file name's extension is swapped for the detected
        // one unless that is empty or bin. For example, video.mp4 with extension webm becomes
        // video.webm, and a dotless name report becomes report.webm.
        if (taskInfo.isDetectFileName() && contentType != null &&
                !contentType.equalsIgnoreCase(taskInfo.getMimeType())) {
            String fileName = taskInfo.getFileName();
            if (extension != null && !extension.isEmpty()
                    && !"bin".equals(extension)) {
                int lastDotPos = fileName.lastIndexOf('.');
                if (lastDotPos >= 0) {
                    fileName = fileName.substring(0, lastDotPos + 1) + extension;
                } else {
                    fileName = fileName + '.' + extension;
                }
            }
            taskInfo.setFileName(fileName);
            taskInfo.setMimeType(contentType);
        } else if (taskInfo.isDetectMime()) {
            taskInfo.setMimeType(contentType == null ? "application/octet-stream" : contentType);
        }

        // Content-Length is ignored under Transfer-Encoding. A missing or malformed header makes
        // parseLong throw, which records -1 for unknown.
        if (connection.getHeaderField("Transfer-Encoding") == null) {
            try {
                taskInfo.setTotalLength(Long.parseLong(
                        connection.getHeaderField("Content-Length")));
            } catch (NumberFormatException e) {
                taskInfo.setTotalLength(-1);
            }
        } else {
            taskInfo.setTotalLength(-1);
        }

        // Fall back to the length in the content range.
        if (taskInfo.getTotalLength() == -1) {
            taskInfo.setTotalLength(ResponseUtils
                    .parseTotalLength(connection.getHeaderField("Content-Range")));
        }

        // Either Accept-Ranges: bytes or any Content-Range header is taken as range support.
        taskInfo.setRangeSupported(
                ("bytes").equalsIgnoreCase(connection.getHeaderField("Accept-Ranges")) ||
                        connection.getHeaderField("Content-Range") != null);
        if (isDynamic) {
            // Dynamic resource do not support range.
            taskInfo.setTotalLength(-1);
            taskInfo.setRangeSupported(false);
        }

        String etag = connection.getHeaderField("ETag");
        if (etag != null && !etag.isEmpty()) {
            taskInfo.putHeader("ETag", etag);
        }

        // Keep the Referer and UA that worked.
        taskInfo.putHeader("Referer", referer);
        taskInfo.putHeader("User-Agent", ua);

        // Task resolved!
        taskInfo.setResolved(true);

        if (taskInfo.getTotalLength() > 0 && taskInfo.isRangeSupported()) {
            // Clamps the requested count to between 1 and one connection per started MiB. For
            // example, 2621440 bytes is 2.5 MiB, rounded up to 3, so a request for 8 connections
            // becomes 3. Unknown length or no range support forces one connection.
            final int connectionCount = Math.min(Math.max(1, taskInfo.getConnectionCount()),
                    Math.max(1, (int) Math.ceil(taskInfo.getTotalLength() / 1048576f)));
            taskInfo.setConnectionCount(connectionCount);
        } else {
            taskInfo.setConnectionCount(1);
            taskInfo.setRangeSupported(false);
        }
        return true;
    }

    /**
     * getChunks runs before verifyResumeState because, in sequential mode, the latter resets the
     * chunks field it fills.
     */
    public final DownloadError startDownload() {
        if (isCancelled()) {
            return DownloadError.fromCode(DownloadError.CANCELED);
        }
        final List<DownloadChunk> chunks = getChunks(taskInfo);
        if (chunks == null) {
            // Only the task-store path can yield a null list, and that is reported as a write
            // failure.
            return DownloadError.fromCode(DownloadError.WRITE_FILE_FAILED);
        }

        DownloadError error = verifyResumeState();
        if (error != null) {
            return error;
        }

        error = downloadChunks(taskInfo, chunks);
        // In sequential mode a clean run is also checked. Every chunk must have data and match its
        // length when that is known, and the sum must equal the known file length; otherwise the
        // result is CHUNK_VERIFY_FAILED.
        if (error == null && sequential) {
            long length = 0;
            for (DownloadChunk chunk : chunks) {
                if (chunk.getDownloaded() <= 0 || (chunk.getLength() > 0 && chunk.getDownloaded() != chunk.getLength())) {
                    return DownloadError.fromCode(DownloadError.CHUNK_VERIFY_FAILED);
                } else {
                    length += chunk.getDownloaded();
                }
            }
            if (taskInfo.getTotalLength() > 0 && length != taskInfo.getTotalLength()) {
                return DownloadError.fromCode(DownloadError.CHUNK_VERIFY_FAILED);
            }
        }

        return error;
    }

    /**
     * Runs chunk tasks in rounds on the executor; each round submits at most maxConnection tasks
     * and waits for all of them. maxError starts at twice the chunk count and maxConnection at the
     * chunk count. Each failure lowers both by one, with maxConnection never below 1. For 4 chunks
     * with one retryable failure, the next round has 7 errors left and 3 connections and reruns
     * just that chunk. A non-retryable failure ends the method at once.
     */
    public final DownloadError downloadChunks(DownloadInfo taskInfo, final List<DownloadChunk> chunkList) {
        final List<ChunkWorker> chunkWorkers = new ArrayList<>();
        final List<HttpDownloadTask> tasks = createChunkTasks(taskInfo, chunkList);
        final List<HttpDownloadTask> exceedTasks = new ArrayList<>();
        DownloadError error = null;
        int maxError = tasks.size() * 2, maxConnection = tasks.size(), runningTaskCount;
        try {
            while (tasks.size() > 0 && maxError > 0) {
                if (isCancelled()) {
                    return DownloadError.fromCode(DownloadError.CANCELED);
                }
                exceedTasks.clear();
                // Tasks beyond the current connection limit sit out this round and are appended
                // after the retries.
                if (maxConnection < tasks.size()) {
                    exceedTasks.addAll(tasks.subList(maxConnection, tasks.size()));
                }
                runningTaskCount = Math.min(maxConnection, tasks.size());
                Log2.d(TAG, "start downloading, max retry times: %d, max connection: %d, running: %d",
                        maxError, maxConnection, runningTaskCount);
                // The cancel check and the publication of runningWorkers share the lock that pause
                // uses. A concurrent pause therefore either stops the round here or sees and
                // cancels its workers.
                synchronized (this) {
                    if (isCancelled()) {
                        // Cancel task at this time!
                        return DownloadError.fromCode(DownloadError.CANCELED);
                    }
                    runningWorkers = new ArrayList<>(tasks.subList(0, runningTaskCount));
                }
                chunkWorkers.clear();
                for (ChunkTask chunkTask : runningWorkers) {
                    ChunkWorker chunkWorker = new ChunkWorker(chunkTask);
                    chunkWorkers.add(chunkWorker);
                    chunkWorker.future = executorProvider.getExecutor().submit(chunkWorker);
                }
                tasks.clear();
                error = null;
                for (ChunkWorker chunkWorker : chunkWorkers) {
                    ChunkResult result = null;
                    Exception waitError = null;
                    try {
                        result = chunkWorker.future.get();
                    } catch (Exception e) {
                        waitError = e;
                    }
                    // A null result means get threw, or the worker was cancelled before it started
                    // and returned null. An interrupt of this thread becomes CANCELED with the
                    // flag restored; any other case becomes TASK_SUBMIT_FAILED.
                    if (result == null) {
                        if (waitError instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                            return DownloadError.fromCause(DownloadError.CANCELED, waitError);
                        }
                        return DownloadError.fromCause(DownloadError.TASK_SUBMIT_FAILED, waitError);
                    }
                    if (result.isFailed()) {
                        maxError--;
                        maxConnection--;
                        maxConnection = Math.max(1, maxConnection);
                        error = result.getError();
                        Log2.d(TAG, "chunk download error: %s", error);
                        // Only retryable errors are requeued, each as a new task over the same
                        // chunk. error keeps the latest failure, which is returned if retries run
                        // out.
                        if (result.getError() != null && result.getError().isRetryable()) {
                            Log2.d(TAG, "retry chunk: %d-%d", result.getChunkInfo().getStart(),
                                    result.getChunkInfo().getEnd());
                            tasks.add(new HttpDownloadTask(executorProvider.getExecutor(), taskInfo, result.getChunkInfo(),
                                    fileFactory, networkChecker, progressListener));
                        } else {
                            return error;
                        }
                    }
                }
                // Collect all exceed tasks and retry.
                tasks.addAll(exceedTasks);
                if (!tasks.isEmpty()) {
                    // With retries left, it waits 300 ms before the next round. With none left,
                    // the loop exits and returns the last chunk error, or TASK_SUBMIT_FAILED if
                    // only held-back tasks remained.
                    if (maxError > 0) {
                        // Wait some time, and retry failed download tasks.
                        try {
                            TimeUnit.MILLISECONDS.sleep(300);
                        } catch (InterruptedException e) {
                            return DownloadError.fromCode(DownloadError.CANCELED);
                        }
                    } else {
                        if (error == null) {
                            error = DownloadError.fromCode(DownloadError.TASK_SUBMIT_FAILED);
                        }
                    }
                }
            }
            return error;
        } finally {
            // Cancels every worker of the last round and waits for each one, so no chunk task is
            // still running when this returns. It then clears runningWorkers under the lock.
            for (ChunkWorker chunkWorker : chunkWorkers) {
                chunkWorker.cancel();
            }
            for (ChunkWorker chunkWorker : chunkWorkers) {
                chunkWorker.awaitDone();
            }
            synchronized (this) {
                runningWorkers = null;
            }
        }
    }

    /**
     * Prepares the output file for resuming; the expected size is the total length when ranges are
     * used, else 0. A file of another size is moved to that position and flushed. A length of 0 or
     * less also resets every chunk's downloaded count: in the chunks field in sequential mode, in
     * the store otherwise. Returns null when the file is usable.
     */
    public final DownloadError verifyResumeState() {
        long expectedPos = taskInfo.isRangeSupported() ? taskInfo.getTotalLength() : 0;
        DestinationStream output;
        long length = -1;
        try {
            output = fileFactory.create(taskInfo.getFilePath());
        } catch (IOException | IllegalArgumentException cause) {
            return DownloadError.fromCause(DownloadError.WRITE_FILE_FAILED, cause);
        }
        try {
            length = output.getLength();

            // For example, a 1000-byte total with ranges expects length 1000. A fresh 0-byte file
            // resets progress and is sought to 1000.
            if (length != expectedPos) {
                if (length <= 0) {
                    Log2.i(TAG, "reset chunks downloaded");
                    if (sequential) {
                        for (final DownloadChunk chunk : chunks) {
                            chunk.setDownloaded(0);
                        }
                    } else {
                        chunkStore.resetChunks(taskInfo.getId());
                    }
                }
                output.seek(expectedPos);
                output.flush();
            }
        } catch (IOException cause) {
            Log2.i(TAG, cause.toString());
            // A known length not beyond the expected position can still be resumed.
            if (length < 0 || length > expectedPos) {
                return DownloadError.fromCause(DownloadError.WRITE_FILE_FAILED, cause);
            }
        } finally {
            try {
                // Close errors are ignored so they cannot replace the result.
                output.close();
            } catch (IOException ignore) {
            }
        }
        return null;
    }

    /**
     * Creates one HttpDownloadTask per chunk, in list order, all sharing the task info, sink
     * factory, network checker and listener.
     */
    public final List<HttpDownloadTask> createChunkTasks(DownloadInfo taskInfo, final List<DownloadChunk> chunkList) {
        final int maxConnection = chunkList.size();
        final List<HttpDownloadTask> connections = new ArrayList<>();
        for (int connectionIndex = 0; connectionIndex < maxConnection; connectionIndex++) {
            DownloadChunk chunk = chunkList.get(connectionIndex);
            HttpDownloadTask connection = new HttpDownloadTask(executorProvider.getExecutor(),
                    taskInfo, chunk, fileFactory, networkChecker, progressListener);
            connections.add(connection);
        }
        return connections;
    }

    public final DownloadChunk createChunk(long taskId, long start, long end) {
        DownloadChunk chunk = new DownloadChunk();
        chunk.setTaskId(taskId);
        chunk.setStart(start);
        chunk.setEnd(end);
        return chunk;
    }

    /**
     * Without a known length or range support, a single chunk with start and end 0 stands for the
     * whole file. Otherwise the length is split evenly and the last chunk takes the remainder; the
     * value stored as end is the chunk's byte count, not an offset. For example, 10 bytes over 3
     * connections gives chunks (0,3), (3,3) and (6,4).
     */
    public final List<DownloadChunk> generateChunks(DownloadInfo taskInfo) {
        Log2.d(TAG, "generate chunks for task: %s", taskInfo.toString());
        final List<DownloadChunk> connections = new ArrayList<>();
        if (taskInfo.getTotalLength() <= 0 || !taskInfo.isRangeSupported()) {
            connections.add(createChunk(taskInfo.getId(), 0, 0));
        } else {
            long chunkSize = taskInfo.getTotalLength() / taskInfo.getConnectionCount();
            for (int i = 0; i < taskInfo.getConnectionCount(); i++) {
                long startPos = i * chunkSize;
                long endPos = (i == taskInfo.getConnectionCount() - 1) ?
                        taskInfo.getTotalLength() - startPos : // Make sure last chunk to the end of file.
                        chunkSize;
                DownloadChunk chunk = createChunk(taskInfo.getId(), startPos, endPos);
                connections.add(chunk);
            }
        }
        return connections;
    }

    /**
     * Sequential mode generates the list once and reuses it. Otherwise stored chunks take
     * precedence. If none exist, new ones are generated, inserted, and re-read from the store on
     * success so the caller gets the stored rows; if the insert fails, the generated list is
     * returned.
     */
    public final List<DownloadChunk> getChunks(DownloadInfo taskInfo) {
        if (sequential) {
            if (chunks == null) {
                chunks = generateChunks(taskInfo);
            }
            return chunks;
        }
        List<DownloadChunk> chunks = chunkStore.getChunks(taskInfo.getId());
        if (chunks == null || chunks.isEmpty()) {
            chunks = generateChunks(taskInfo);
            if (chunkStore.insertChunks(chunks)) {
                chunks = chunkStore.getChunks(taskInfo.getId());
            }
        }
        return chunks;
    }

    /**
     * Wraps a chunk task so its completion can be awaited even after cancellation; the worker's
     * monitor guards started and stopped. A cancel before start marks the worker stopped and
     * releases the latch itself, because call will then return null without running. After start,
     * the finally block in call releases it. Either way, awaitDone returns once the chunk task has
     * finished or can no longer run.
     */
    public static final class ChunkWorker implements Callable<ChunkResult> {
        public final ChunkTask chunk;
        public final CountDownLatch doneLatch = new CountDownLatch(1);

        /**
         * Assigned from submit; it may still be null when cancel runs if submit did not return.
         */
        public Future<ChunkResult> future;
        public boolean started;
        public boolean stopped;

        public ChunkWorker(ChunkTask chunk) {
            this.chunk = chunk;
        }

        /**
         * Waits without giving up on interrupts, remembering any and restoring the flag
         * afterwards, so the cleanup in downloadChunks always waits for the worker.
         */
        public void awaitDone() {
            boolean interrupted = false;
            for (;;) {
                try {
                    doneLatch.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public ChunkResult call() throws Exception {
            synchronized (this) {
                if (stopped) {
                    return null;
                }
                started = true;
            }
            try {
                return chunk.call();
            } finally {
                doneLatch.countDown();
            }
        }

        public void cancel() {
            synchronized (this) {
                stopped = true;
                if (!started) {
                    doneLatch.countDown();
                }
            }
            if (future != null) {
                future.cancel(true);
            }
        }
    }
}
