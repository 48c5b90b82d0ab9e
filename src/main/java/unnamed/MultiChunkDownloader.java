/*
 * Runs one download task in two phases: it first probes the server for file info (type, length,
 * range support), trying several referer and user-agent combinations, and then splits the file
 * into byte-range chunks that run in parallel on the shared executor. call() drives the order
 * connectWithFallbacks, then download (loadOrCreateChunks, verifyLocalFile, downloadChunks), and
 * turns the final error into a task status that is reported to the listener. Chunk records live
 * either in chunkList (inMemory) or in chunkRepository. cancel() may run on another thread and
 * reaches the in-flight probe and the running chunks through the volatile currentFetcher field and
 * the lock-guarded activeChunks field.
 */
package unnamed;

import java.io.IOException;

import model.DownloadChunk;
import model.DownloadStatus;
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
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class MultiChunkDownloader implements CancellableTask {
    public static final String TAG = "ol0";
    /**
     * Set only by cancel and never cleared; loops read it through isStopped together with the
     * thread's interrupt flag.
     */
    public volatile boolean cancelled = false;
    /**
     * Non-null only while a probe fetch runs inside connectWithFallbacks, so that cancel can abort
     * it.
     */
    public volatile HttpFetcher currentFetcher;
    public final ExecutorProvider executorProvider;
    public final DownloadTask2 task;
    public final DownloadListener listener;
    /**
     * Chunk callables of the current round in downloadChunks; written under this object's lock and
     * read by cancel, which invokes each one to stop it. It is null outside downloadChunks.
     */
    public List activeChunks = null;
    /**
     * When true, chunk records stay in chunkList and chunkRepository is never used for chunks.
     */
    public final boolean inMemory;
    public final ChunkRepository chunkRepository;
    public final StreamOpener streamOpener;
    public final NetworkChecker networkChecker;
    /**
     * Used only in inMemory mode; built lazily by loadOrCreateChunks and cleared before the
     * single-thread retry so the chunks are rebuilt for the new thread count.
     */
    public List chunkList;

    public MultiChunkDownloader(ExecutorProvider executorProvider, DownloadTask2 task, ChunkRepository chunkRepository,
                                StreamOpener streamOpener, NetworkChecker networkChecker, DownloadListener listener,
                                boolean inMemory) {
        this.executorProvider = executorProvider;
        this.task = task;
        this.listener = listener;
        this.chunkRepository = chunkRepository;
        this.streamOpener = streamOpener;
        this.networkChecker = networkChecker;
        this.inMemory = inMemory;
    }

    /**
     * Defaults to repository-backed chunk storage.
     */
    public MultiChunkDownloader(ExecutorProvider executorProvider, DownloadTask2 task, ChunkRepository chunkRepository,
                                StreamOpener streamOpener, NetworkChecker networkChecker, DownloadListener listener) {
        this(executorProvider, task, chunkRepository, streamOpener, networkChecker, listener, false);
    }

    /**
     * Notifies the listener only on a real change and passes the old status; setting the current
     * status again does nothing.
     */
    private void updateStatus(int status) {
        if (task.getStatus() == status) {
            return;
        }

        int prevStatus = task.getStatus();
        task.setStatus(status);
        listener.onStatusChange(task, prevStatus, status);
    }

    @Override
    public synchronized void cancel() {
        cancelled = true;
        // Each volatile field is read once into a local because the download thread may set it to
        // null at any moment.
        HttpFetcher fetcher = currentFetcher;
        if (fetcher != null) {
            fetcher.cancel();
        }
        List chunks = activeChunks;
        if (chunks != null) {
            for (VoidCallable chunk : (List<VoidCallable>) chunks) {
                chunk.invoke();
            }
        }
    }

    /**
     * Task headers are copied except Referer and User-Agent, which come only from the arguments of
     * the current attempt; a null argument means this method sends no such header.
     */
    public final void setRequestHeaders(HttpURLConnection conn, String referer, String userAgent) {
        Map headers = task.getHeaders();
        if (headers != null && headers.size() > 0) {
            Set<Map.Entry> entries = (Set<Map.Entry>) headers.entrySet();
            for (Map.Entry entry: entries) {
                if (!"Referer".equalsIgnoreCase((String) entry.getKey())
                        && !"User-Agent".equalsIgnoreCase((String) entry.getKey())) {
                    conn.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }
        }

        if (referer != null) {
            conn.setRequestProperty("Referer", referer);
        }

        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
    }
    @Override
    public TaskResult call() {
        // A finished task returns success without network access; a task whose info was already
        // fetched skips the probe and resumes downloading.
        if (DownloadStatus.isFinished(task.getStatus())) {
            return TaskResult.success();
        }

        DownloadError err = null;
        if (!task.isInfoFetched()) {
            // Status 91 marks probing and status 92 marks downloading.
            updateStatus(91);
            err = connectWithFallbacks();
        }

        if (err == null) {
            updateStatus(92);
            err = download();
            if (err != null) {
                LogHelper.debug(TAG, "retry with 1 thread");
                // whether a single-threaded retry is attempted
                boolean retry = true;
                if ((err.getCode() == 24 || err.getCode() == 416)
                        && (task.isRangeSupported() || task.getThreadCount() != 1)) {
                    task.setRangeSupported(false);
                    task.setThreadCount(1);
                } else if (err.getCode() < 400 || err.getCode() >= 500 || task.getThreadCount() == 1) {
                    retry = false;
                } else {
                    task.setThreadCount(1);
                }

                // Old chunks are dropped so loadOrCreateChunks rebuilds them for one thread; after
                // a one-second pause comes the second and last attempt.
                if (retry) {
                    if (inMemory) {
                        chunkList = null;
                    } else {
                        chunkRepository.deleteChunks(task.getId());
                    }
                    try {
                        TimeUnit.SECONDS.sleep(1);
                        err = download();
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored so isStopped and callers still see it.
                        Thread.currentThread().interrupt();
                        err = DownloadError.fromThrowable(1, e);
                    }
                }
            }
        }

        // Code 1, used whenever the task is stopped, gives status 80; code 32, used when the
        // network is not allowed, gives 95; any other error records its message and throwable and
        // gives 200.
        if (err != null) {
            if (err.getCode() == 1) {
                updateStatus(80);
            } else if (err.getCode() == 32) {
                updateStatus(95);
            } else {
                task.setErrorMessage(err.getErrorMessage());
                task.setThrowable(err.getThrowable());
                updateStatus(200);
            }

            return TaskResult.failure(err);
        }

        updateStatus(100);
        return TaskResult.success();
    }

    public final boolean isStopped() {
        // The interrupt check lets a thread interrupt stop the same loops that the cancel flag
        // stops.
        return cancelled || Thread.currentThread().isInterrupted();
    }

    /**
     * @return if file is valid
     */
    public final boolean handleResponse(HttpURLConnection conn, String referer, String userAgent) {
        // The type is normalised by dropping parameters, trimming and lowercasing, so "Text/HTML;
        // charset=UTF-8" becomes "text/html".
        String contentType = conn.getContentType();
        int index = contentType == null ? -1 : contentType.indexOf(';');
        if (contentType != null) {
            if (index >= 0) {
                contentType = contentType.substring(0, index);
            }
            contentType = contentType.trim().toLowerCase(Locale.ROOT);
        }

        String ext = MimeTypeMap2.getExtension(contentType);
        // For a missing or generic binary type, the extension and type come from a file name
        // guessed from the URL and Content-Disposition; a name without a dot keeps the earlier
        // extension.
        if (contentType == null || contentType.equals("application/octet-stream")) {
            // try get file name from header
            String dispHeader = conn.getHeaderField("Content-Disposition");

            String url = conn.getURL().toString();
            String filename = HttpUtils.guessFileName(url, dispHeader, null);

            int idx = filename.lastIndexOf('.');
            if (idx >= 0) {
                ext = filename.substring(idx + 1);
                contentType = MimeTypeMap2.getMimeType(ext, contentType);
            }
        }

        boolean isHtml = HttpUtils.isHtml(contentType, ext);

        // When the task's type is fixed, a response whose HTML-ness differs from the task
        // expecting "text/html" is rejected; info stays unfetched, so the caller tries the next
        // combination.
        if (!task.isMimeTypeAuto() && isHtml != "text/html".equals(task.getMimeType())) {
            return false;
        }

        // On a type change with renaming allowed, the name's last extension is replaced, or added
        // if there is none. Example: "report.tmp" with ext "pdf" becomes "report.pdf"; an empty
        // extension or "bin" keeps the name.
        if (task.isRenameAllowed() && contentType != null && !contentType.equalsIgnoreCase(task.getMimeType())) {
            String filename = task.getFileName();
            if (ext != null && !ext.isEmpty() && !"bin".equals(ext)) {
                int idx = filename.lastIndexOf('.');
                if (idx >= 0) {
                    filename = filename.substring(0, idx + 1) + ext;
                } else {
                    filename += "." + ext;
                }
            }
            task.setFileName(filename);
            task.setMimeType(contentType);

        } else if (task.isMimeTypeAuto()) {
            task.setMimeType(contentType != null ? contentType : "application/octet-stream");
        }

        // A missing Content-Length makes parseLong(null) throw NumberFormatException, which gives
        // -1 just like a transfer encoding does.
        String encoding = conn.getHeaderField("Transfer-Encoding");
        // the length is unknown when a transfer encoding is used
        if (encoding == null) {
            try {
                task.setContentLength(Long.parseLong(conn.getHeaderField("Content-Length")));
            } catch (NumberFormatException e) {
                task.setContentLength(-1);
            }
        } else {
            task.setContentLength(-1);
        }

        if (task.getContentLength() == -1) {
            // With no usable length, the total is taken from Content-Range.
            long fileLength = HttpUtils.parseContentRangeLength(conn.getHeaderField("Content-Range"));
            task.setContentLength(fileLength);
        }

        // Ranges count as supported if the server advertises bytes or the response itself carried
        // a Content-Range.
        task.setRangeSupported("bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"))
                || conn.getHeaderField("Content-Range") != null);

        // HTML pages always load as one stream of unknown length.
        if (isHtml) {
            task.setContentLength(-1);
            task.setRangeSupported(false);
        }

        String etag = conn.getHeaderField("ETag");
        if (etag != null && !etag.isEmpty()) {
            task.putHeader("ETag", etag);
        }

        // The referer and agent that succeeded are kept in the task headers; setRequestHeaders
        // skips these two keys when copying them.
        task.putHeader("Referer", referer);
        task.putHeader("User-Agent", userAgent);
        // This flag is what makes connectWithFallbacks stop after this attempt.
        task.setInfoFetched(true);

        // Example: 2.5 MiB with thread count 4 gives min(4, ceil(2.5)) = 3 chunks; 300 KiB gives
        // 1; a thread count of 0 counts as 1.
        if (task.getContentLength() > 0 && task.isRangeSupported()) {
            // at most one chunk per MiB
            int numChunks = Math.min(
                    Math.max(1, task.getThreadCount()),
                    Math.max(
                            1,
                            (int) Math.ceil(task.getContentLength() / 1024f / 1024f)));

            task.setThreadCount(numChunks);
        } else {
            // Unknown length or no ranges means a single unranged stream.
            task.setThreadCount(1);
            task.setRangeSupported(false);
        }

        return true;
    }

    /**
     * @return error or null if success
     */
    public final DownloadError connectWithFallbacks() {
        // The network check runs first; code 32 becomes status 95 in call.
        if (!networkChecker.isNetworkAllowed()) {
            return DownloadError.fromCode(32);
        }

        String url = task.getUrl();
        // A one-element array lets the anonymous listener store the outcome of the latest attempt.
        final DownloadError[] err = new DownloadError[1];

        final String mirror = task.getSourcePage();
        String[] referers;
        // Both loops run from the last element, so referers are tried as: null then URL when there
        // is no source page; the page then null when it equals the URL; otherwise page, URL, null.
        if (mirror == null || mirror.isEmpty()) {
            referers = new String[]{task.getUrl(), null};
        } else if (mirror.equals(task.getUrl())) {
            referers = new String[] {null, mirror};
        } else {
            referers = new String[]{null, task.getUrl(), mirror};
        }

        String[] userAgents;
        String userAgent = task.getHeaders() == null
                ? null : (String) task.getHeaders().get("User-Agent");

        // A stored agent is tried first, then none; every referer is tried with one agent before
        // the next agent.
        if (userAgent == null) {
            userAgents = new String[]{null};
        } else {
            userAgents = new String[]{null, userAgent};
        }

        for (int i = userAgents.length - 1; i >= 0; i --) {
            for (int j = referers.length - 1; j >= 0; j --) {
                if (isStopped()) {
                    return DownloadError.fromCode(1);
                }
                final String referer = referers[j];
                final String agent = userAgents[i];
                // The URL is reset on each attempt because onRedirect may have replaced it during
                // the previous one.
                task.setUrl(url);
                final HttpFetcher fetcher;
                try {
                    fetcher = new HttpFetcher(task.getUrl(), executorProvider.getExecutor());
                } catch (MalformedURLException e) {
                    return DownloadError.fromThrowable(21, e);
                } catch (GeneralSecurityException e) {
                    return DownloadError.fromThrowable(22, e);
                }
                fetcher.setListener(new HttpFetcher.HttpFetcherListener() {
                    @Override
                    public void onRedirect(String location, boolean isFinalUrl) {
                        // Redirect targets become the task URL unless the URL is fixed.
                        if (!task.isUrlFixed()) {
                            task.setUrl(location);
                        }
                    }

                    @Override
                    public void onConnect(HttpURLConnection conn) {
                        setRequestHeaders(conn, referer, agent);
                    }

                    @Override
                    public void onTooManyRedirects() {
                        err[0] = DownloadError.fromCode(25);
                    }

                    @Override
                    public void onResponse(HttpURLConnection connection, int status, String response) {
                        if (isStopped()) {
                            err[0] = DownloadError.fromCode(1);
                        } else if (status != 200 && status != 206) {
                            err[0] = DownloadError.fromHttpStatus(status, response);
                        } else {
                            if (handleResponse(connection, referer, agent)) {
                                err[0] = null;
                            } else {
                                err[0] = DownloadError.fromCode(20);
                            }
                        }
                    }

                    @Override
                    public void onError(IOException exp) {
                        if (isStopped()) {
                            err[0] = DownloadError.fromThrowable(1, exp);
                        } else if (exp instanceof SocketTimeoutException) {
                            err[0] = DownloadError.fromThrowable(23, exp);
                        } else if (exp instanceof InterruptedIOException) {
                            err[0] = DownloadError.fromThrowable(1, exp);
                        } else if (exp instanceof UnknownHostException) {
                            err[0] = DownloadError.fromThrowable(21, exp);
                        } else {
                            err[0] = DownloadError.fromThrowable(20, exp);
                        }
                    }
                });
                // Published so cancel can abort it; the isStopped check catches a cancel that came
                // before this assignment.
                currentFetcher = fetcher;
                try {
                    if (isStopped()) {
                        fetcher.cancel();
                    }
                    fetcher.run();
                } finally {
                    currentFetcher = null;
                }
                // The first success ends the search, and so do codes 1 and 21 (stopped, bad URL,
                // unknown host), which another header combination would not change; other errors
                // move to the next combination, and after the last one its error is returned.
                if (isStopped()) {
                    return DownloadError.fromCode(1);
                } else if (task.isInfoFetched()) {
                    // response info has been fetched
                    return null;
                } else if (err[0].getCode() == 1
                        || err[0].getCode() == 21) {
                    return err[0];
                }
            }
        }

        return err[0];
    }

    public final DownloadError download() {
        if (isStopped()) {
            return DownloadError.fromCode(1);
        }

        // Chunks that cannot be loaded or stored give code 12.
        List chunks = loadOrCreateChunks(task);
        if (chunks == null) {
            return DownloadError.fromCode(12);
        }

        DownloadError err = verifyLocalFile();
        if (err != null) {
            return err;
        }

        err = downloadChunks(task, chunks);
        // In memory, each chunk must have data, a chunk of known size must be complete, and the
        // total must match a known length, otherwise code 31. Example: a 10-byte file split 3/3/4
        // but downloaded 3/3/3 fails.
        if (err == null && inMemory) {
            long calculatedSize = 0;
            for (DownloadChunk chunk : (List<DownloadChunk>) chunks) {
                if (chunk.getDownloadedSize() <= 0
                    || (chunk.getTotalSize() > 0 && chunk.getDownloadedSize() != chunk.getTotalSize())) {
                    return DownloadError.fromCode(31);
                }

                calculatedSize += chunk.getDownloadedSize();
            }

            if (task.getContentLength() > 0 && calculatedSize != task.getContentLength()) {
                return DownloadError.fromCode(31);
            }
        }

        return err;
    }

    public final DownloadError verifyLocalFile() {
        // Ranged downloads expect a file already at full length so chunks can write at their
        // offsets; otherwise the file starts at zero length.
        long existFileSize = task.isRangeSupported() ? task.getContentLength() : 0L;
        // verify local file
        ResponseStream rs = null;
        long localFileSize = -1;
        try {
            rs = this.streamOpener.open(task.getFilePath());
        } catch (IOException | IllegalArgumentException e) {
            return DownloadError.fromThrowable(12, e);
        }

        try {
            localFileSize = rs.getLength();
            // On a mismatch the file is resized; an empty local file means any stored progress is
            // void, so every chunk's count is reset first.
            if (localFileSize != existFileSize) {
                if (localFileSize <= 0) {
                    LogHelper.debug(TAG, "reset chunks downloaded");

                    // empty file: reset all chunks to un-downloaded state
                    if (inMemory) {
                        for (DownloadChunk chunk : (List<DownloadChunk>) chunkList) {
                            chunk.setDownloadedSize(0);
                        }
                    } else {
                        chunkRepository.resetChunks(task.getId());
                    }
                }
                rs.setLength(existFileSize);
                rs.flush();
            }
        } catch (IOException e) {
            LogHelper.debug(TAG, e.toString());
            // a file not larger than the expected length is tolerated
            if (localFileSize < 0
                    || localFileSize > existFileSize) {
                return DownloadError.fromThrowable(12, e);
            }
        } finally {
            if (rs != null) {
                // Close failures are ignored.
                try {
                    rs.close();
                } catch (IOException e) {
                    // empty body
                }
            }
        }


        return null;
    }

    /**
     * @return inner error code or null if success
     */
    public final DownloadError downloadChunks(DownloadTask2 task, List chunks) {
        // Works in rounds, each running up to simultaneousCount chunks and waiting for all of
        // them. Every failure lowers that limit by one (minimum 1) and uses one retry from a
        // budget of twice the chunk count. Example: 4 chunks have a budget of 8, and one failure
        // in round 1 means the next round runs at most 3.
        DownloadError lastError = null;
        List runningTasks = createChunkTasks(task, chunks);
        List failedTasks = new ArrayList<>();

        List<ChunkWorker> list = new ArrayList<>();
        int simultaneousCount = runningTasks.size();
        int maxRetries = runningTasks.size() * 2;

        try {
            while (runningTasks.size() > 0
                    && maxRetries > 0) {
                if (isStopped()) {
                    return DownloadError.fromCode(1);
                }

                failedTasks.clear();
                // Tasks beyond the current limit wait in failedTasks and are put back after this
                // round's retries.
                if (simultaneousCount < runningTasks.size()) {
                    failedTasks.addAll(
                            runningTasks.subList(simultaneousCount, runningTasks.size()));
                }
                int running = Math.min(simultaneousCount, runningTasks.size());
                LogHelper.info(TAG, "start downloading, max retry times: %d, max connection: %d, running: %d",
                        maxRetries, simultaneousCount, running);

                // save currently running chunks for cancellation
                synchronized (this) {
                    if (isStopped()) {
                        return DownloadError.fromCode(1);
                    }
                    activeChunks = new ArrayList<>(runningTasks.subList(0, running));
                }

                list.clear();
                // Each chunk is wrapped in a ChunkWorker so the finally block can cancel and await
                // it even if it never started.
                for (VoidCallable src : (List<VoidCallable>) activeChunks) {
                    ChunkWorker worker = new ChunkWorker(src);
                    list.add(worker);
                    Future future = executorProvider.getExecutor().submit(worker);
                    worker.future = future;
                }
                runningTasks.clear();

                Exception exp;
                for (ChunkWorker worker : list) {
                    ChunkResult r = null;
                    try {
                        // Results are collected in submission order; a null result or an exception
                        // ends the whole download, with code 1 on interrupt and code 30 otherwise.
                        r = (ChunkResult) worker.future.get();
                        exp = null;
                    } catch (Exception e) {
                        exp = e;
                    }

                    if (r == null) {
                        if (exp instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                            return DownloadError.fromThrowable(1, exp);
                        }

                        return DownloadError.fromThrowable(30, exp);
                    }

                    if (r.isFailed()) {
                        // retry chunk
                        maxRetries --;
                        simultaneousCount --;
                        simultaneousCount = Math.max(1, simultaneousCount);
                        lastError = r.getError();

                        LogHelper.info(TAG, "chunk download error: %s", lastError);
                        // A retryable failure is re-queued as a new downloader for the same chunk;
                        // any other failure returns at once, and finally stops the remaining
                        // workers.
                        if (r.getError() != null && r.getError().isRetryable()) {
                            LogHelper.info(TAG, "retry chunk: %d-%d", r.getChunk().getStartOffset(), r.getChunk().getEndOffset());
                            runningTasks.add(new ChunkDownloader(
                                    executorProvider.getExecutor(), task, r.getChunk(),
                                    this.streamOpener, this.networkChecker, listener));
                        } else {
                            return lastError;
                        }
                    }
                }

                runningTasks.addAll(failedTasks);
                // An empty queue ends the loop with success; work left with budget left waits 300
                // ms; work left with no budget ends with the last error, or code 30 if there is
                // none.
                if (runningTasks.isEmpty()) {
                    lastError = null;
                } else if (maxRetries > 0) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(300);
                    } catch (InterruptedException e) {
                        return DownloadError.fromCode(1);
                    }
                } else if (lastError == null) {
                    lastError = DownloadError.fromCode(30);
                }
            }

            return lastError;
        } finally {
            // Every worker of the last round is cancelled and awaited before activeChunks is
            // cleared, so no chunk still runs after this method returns.
            for (ChunkWorker worker : list) {
                worker.cancelChunk();
            }
            for (ChunkWorker worker : list) {
                worker.awaitDone();
            }
            synchronized (this) {
                activeChunks = null;
            }
        }
    }

    public final List createChunkTasks(DownloadTask2 task, List chunks) {
        // One new downloader per chunk record, in the same order, all using the shared executor.
        List results = new ArrayList<>();
        int size = chunks.size();

        for (int i = 0; i < size; i++) {
            DownloadChunk chunk = (DownloadChunk) chunks.get(i);
            results.add(new ChunkDownloader(
                    executorProvider.getExecutor(), task,
                    chunk, this.streamOpener, this.networkChecker, listener));
        }

        return results;
    }

    public final List createChunks(DownloadTask2 task) {
        LogHelper.info(TAG, "generate chunks for task: %s", task.toString());
        List chunks = new ArrayList<>();
        // An even split with the remainder in the last chunk: length 10 and 3 threads give avg 3
        // and chunks (0,3), (3,3), (6,4). Otherwise there is one chunk at offset 0 with size 0,
        // which the in-memory check treats as unknown size.
        if (task.getContentLength() > 0 && task.isRangeSupported()) {
            long chunkAvgSize = task.getContentLength() / task.getThreadCount();

            for (int i = 0; i < task.getThreadCount(); i++) {
                chunks.add(createChunk(task.getId(), i * chunkAvgSize,
                        i == task.getThreadCount() - 1 ? task.getContentLength() - i * chunkAvgSize : chunkAvgSize));
            }
        } else {
            chunks.add(createChunk(task.getId(), 0, 0));
        }

        return chunks;
    }

    public final DownloadChunk createChunk(long taskId, long startOffset, long totalSize) {
        DownloadChunk metadata = new DownloadChunk();
        metadata.setTaskId(taskId);
        metadata.setStartOffset(startOffset);
        metadata.setTotalSize(totalSize);

        return metadata;
    }

    public final List loadOrCreateChunks(DownloadTask2 task) {
        // Repository mode creates and inserts chunks only when none are stored, then re-reads them
        // so the stored records are returned; if the insert fails, the unsaved list is returned.
        if (inMemory) {
            if (chunkList == null) {
                chunkList = createChunks(task);
            }
            return chunkList;
        } else {
            List chunks = chunkRepository.getChunks(task.getId());
            // create chunk record firstly
            if (chunks == null || chunks.isEmpty()) {
                chunks = createChunks(task);
                if (chunkRepository.insertChunks(chunks)) {
                    return chunkRepository.getChunks(task.getId());
                }
            }
            return chunks;
        }
    }

    /**
     * Wraps one chunk so it can be cancelled before or during its run; doneLatch is counted down
     * exactly once, by call's finally after a run or by cancelChunk before a start, so awaitDone
     * never waits on a task that will not run.
     */
    public static final class ChunkWorker implements Callable {
        public final VoidCallable chunk;
        public boolean started;
        public boolean cancelled;
        public final CountDownLatch doneLatch = new CountDownLatch(1);
        public Future future;

        public ChunkWorker(VoidCallable chunk) {
            this.chunk = chunk;
        }

        @Override
        public ChunkResult call() throws Exception {
            // The lock makes this check atomic with cancelChunk: either the worker sees cancelled
            // and returns null, or cancelChunk sees started and leaves the countdown to the
            // finally block.
            synchronized (this) {
                if (cancelled) {
                    return null;
                }

                started = true;
            }

            try {
                return (ChunkResult) chunk.call();
            } finally {
                doneLatch.countDown();
            }
        }

        public void cancelChunk() {
            synchronized (this) {
                cancelled = true;
                if (!started) {
                    doneLatch.countDown();
                }
            }

            // The future is also cancelled with interrupt, which stops a chunk that is running or
            // keeps a queued one from starting.
            Future currentFuture = this.future;
            if (currentFuture != null) {
                currentFuture.cancel(true);
            }
        }

        public void awaitDone() {
            // Waits without giving up on interrupts, then restores the interrupt flag so the
            // caller still sees it.
            boolean interrupted = false;
            while (true) {
                try {
                    doneLatch.await();
                    break;
                } catch (InterruptedException ignored) {
                    interrupted = true;
                }
            }

            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
