/*
 * Downloads one byte range, or a whole file, over HTTP into a seekable destination file, and
 * reports the outcome as a ChunkResult. call() either uses a preset connection or builds an
 * HttpFetcher, whose listener sets the request headers, checks the status code and Content-Range,
 * and passes the body to processResponse. processResponse checks Content-Length, then copyStream
 * writes from startPosition plus downloadedBytes while reportProgress samples speed and calls the
 * listener. cancel() may run on another thread: it sets a volatile flag and cancels the published
 * fetcher, and the copy loop checks that flag before every read.
 */
package download2;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.Executor;

import logging.Log2;
import model.DownloadChunk;
import model.DownloadInfo;
import listener.DownloadListener;
import http.HttpFetcher;
import platform.DestinationStream;
import platform.FileSinkFactory;
import platform.NetworkChecker;

/**
 * Each instance works on one DownloadChunk and changes its downloaded byte count and speed as it
 * runs; processResponse may also set its content length.
 */
class HttpDownloadTask implements ChunkTask {
    private static final String TAG = "d";

    private final Executor executor;
    private final DownloadInfo request;
    private final DownloadChunk downloadState;

    private final FileSinkFactory fileFactory;
    private final NetworkChecker networkChecker;
    private final DownloadListener progressListener;

    /**
     * Volatile because cancel() may be called from a thread other than the one running call().
     */
    private volatile boolean cancelled = false;
    /**
     * Published only while fetcher.run() is executing, so that cancel() can reach the fetcher in
     * use.
     */
    private volatile HttpFetcher activeFetcher;

    /**
     * Throttle state for listener callbacks and sync(); call() resets it so the first report
     * measures only the current run.
     */
    private long lastProgressBytes = 0;
    private long lastProgressTime = 0;

    /**
     * Start of the current speed-sampling window, kept apart from the progress throttle so speed
     * can update every half second.
     */
    private long lastSampleTime;
    private long lastSampleBytes;

    HttpDownloadTask(
            Executor executor,
            DownloadInfo request,
            DownloadChunk downloadState,
            FileSinkFactory fileFactory,
            NetworkChecker networkChecker,
            DownloadListener progressListener) {
        this.executor = executor;
        this.request = request;
        this.downloadState = downloadState;
        this.fileFactory = fileFactory;
        this.networkChecker = networkChecker;
        this.progressListener = progressListener;
    }

    @Override
    public void cancel() {
        cancelled = true;
        HttpFetcher fetcher = activeFetcher;
        if (fetcher != null) {
            fetcher.cancel();
        }
    }

    /**
     * When non-null, call() reads this response directly instead of connecting, then clears it so
     * a later call() connects afresh.
     */
    private HttpURLConnection connection = null;

    /**
     * An ETag entry in the request headers is never sent as-is. On a resume it becomes If-Match,
     * so a server whose copy has changed can refuse the ranged request. A Referer entry replaces
     * any earlier value, while every other entry is appended.
     */
    private void setRequestHeaders(HttpURLConnection connection, boolean isResume) {
        String etag = null;
        Map<String, String> map = request.getHeaders();
        if (null != map && request.getHeaders().size() > 0) {
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                if ("ETag".equalsIgnoreCase(entry.getKey())) {
                    etag = entry.getValue();
                } else if ("Referer".equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) {
                    connection.setRequestProperty("Referer", entry.getValue());
                } else {
                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        // Identity encoding keeps the body bytes equal to the file bytes, so Content-Length,
        // Content-Range and the write offsets all count the same units.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Connection", "close");
        if (isResume) {
            if (etag != null) {
                connection.addRequestProperty("If-Match", etag);
            }
        }
        // Example: rangeStart 1000 and rangeEnd 1999 send "bytes=1000-1999". With an unknown
        // length no Range is sent, even on a resume, so the server answers 200 and onResponse
        // rejects it.
        if (downloadState.getLength() > 0) {
            connection.addRequestProperty("Range", "bytes=" + downloadState.getRangeStart() + "-" + downloadState.getRangeEnd());
        }
    }

    @Override
    public ChunkResult call() {
        // A chunk that is already full succeeds without any network access.
        if (downloadState.getLength() > 0 && downloadState.getDownloadedBytes() == downloadState.getLength()) {
            return ChunkResult.success(downloadState);
        }

        downloadState.setSpeed(0);
        // A request that cannot be resumed restarts its chunk from zero, so copyStream seeks back
        // to startPosition.
        if (!request.isResumable()) {
            downloadState.setDownloadedBytes(0);
        }
        lastProgressTime = SystemClock.elapsedRealtime();
        lastProgressBytes = downloadState.getDownloadedBytes();

        lastSampleTime = SystemClock.elapsedRealtime();
        lastSampleBytes = downloadState.getDownloadedBytes();

        final DownloadError err;
        if (null != connection) {
            err = processResponse(connection);
            connection = null;
        } else {
            err = connectAndDownload();
        }
        if (null != err) {
            return ChunkResult.failure(downloadState, err);
        }
        return ChunkResult.success(downloadState);
    }

    private DownloadError connectAndDownload() {
        if (!networkChecker.isNetworkAvailable()) {
            return DownloadError.fromCode(32);
        }

        final HttpFetcher fetcher;
        try {
            fetcher = new HttpFetcher(request.getUrl(), executor);
        } catch (MalformedURLException e) {
            return DownloadError.fromCause(21, e);
        } catch (GeneralSecurityException e) {
            return DownloadError.fromCause(22, e);
        }

        // Decided from bytes already written to this chunk. It drives both the If-Match header and
        // the rejection of a 200 reply.
        final boolean isResume = downloadState.getDownloadedBytes() > 0;
        // A one-slot array because the anonymous listener can only capture effectively final
        // locals. It is read after run() returns, and a slot left null makes call() report
        // success.
        final DownloadError[] result = new DownloadError[1];

        fetcher.setListener(new HttpFetcher.ConnectionListener() {
            @Override
            public void onPrepare(HttpURLConnection connection) {
                setRequestHeaders(connection, isResume);
            }

            @Override
            public void onTooManyRedirects() {
                result[0] = DownloadError.fromCode(25);
            }

            @Override
            public void onResponse(HttpURLConnection connection, int responseCode, String errorMessage) {
                if (responseCode == 200) {
                    // A 200 on a resume, or for a ranged chunk past position 0, means the server
                    // ignored Range. Writing the full body at that offset would corrupt the file.
                    if (isResume || (downloadState.getLength() > 0 && downloadState.getStartPosition() > 0)) {
                        Log2.warn(TAG, "Can not resume");
                        result[0] = DownloadError.fromCode(24);
                    } else {
                        result[0] = processResponse(connection);
                    }
                } else if (responseCode == 206) {
                    String contentRange = connection.getHeaderField("Content-Range");
                    if (!isValidContentRange(contentRange)) {
                        result[0] = DownloadError.fromCode(24);
                    } else {
                        result[0] = processResponse(connection);
                    }
                } else {
                    result[0] = DownloadError.fromHttpStatus(responseCode, errorMessage);
                }
            }

            @Override
            public void onRedirect(String location, boolean permanent) {

            }

            @Override
            public void onError(IOException e) {
                Log2.error(TAG, e.getMessage(), e);
                if (isCancelled()) {
                    result[0] = DownloadError.fromCause(1, e);
                } else if (e instanceof SocketTimeoutException) {
                    result[0] = DownloadError.fromCause(23, e);
                } else if (e instanceof InterruptedIOException) {
                    result[0] = DownloadError.fromCause(1, e);
                } else if (e instanceof UnknownHostException) {
                    result[0] = DownloadError.fromCause(21, e);
                } else {
                    result[0] = DownloadError.fromCause(20, e);
                }
            }
        });

        // Published before the cancellation check. If cancel() ran before this assignment it saw
        // null, and the check below cancels the fetcher instead.
        activeFetcher = fetcher;
        try {
            if (isCancelled()) {
                fetcher.cancel();
            }
            fetcher.run();
        } finally {
            // Cleared so a cancel() arriving after the transfer does not touch a finished fetcher.
            activeFetcher = null;
        }

        return result[0];
    }

    /**
     * Same order as onError for the same reason: the cancel flag or thread interrupt wins, and the
     * timeout subclass must be tested before InterruptedIOException.
     */
    private DownloadError handleIOException(IOException e) {
        Log2.error(TAG, e.getMessage(), e);
        if (isCancelled()) {
            return DownloadError.fromCause(1, e);
        }
        if (e instanceof SocketTimeoutException) {
            return DownloadError.fromCause(23, e);
        }
        if (e instanceof InterruptedIOException) {
            return DownloadError.fromCause(1, e);
        }
        return DownloadError.fromCause(20, e);
    }

    // Expects "bytes <start>-<end>/<total|*>" matching the requested range.
    private boolean isValidContentRange(String contentRange) {
        if (contentRange == null) {
            return false;
        }
        if (!contentRange.regionMatches(true, 0, "bytes ", 0, 6)) {
            return false;
        }
        int firstDash = contentRange.indexOf('-', 6);
        int firstSlash = contentRange.indexOf('/', firstDash + 1);
        // These bounds reject an empty start, an empty end and an empty total. Example "bytes
        // 0-499/1234": firstDash is 7 and firstSlash is 11, so every bound passes.
        if (firstDash <= 6 || firstSlash <= firstDash + 1 || firstSlash == contentRange.length() - 1) {
            return false;
        }

        // The digit scan skips the two separators and a lone "*" total, so spaces, signs or extra
        // dashes fail.
        boolean hasUnknownTotal = "*".equals(contentRange.substring(firstSlash + 1));
        for (int i = 6; i < contentRange.length(); i++) {
            if (i == firstDash || i == firstSlash || (hasUnknownTotal && i == firstSlash + 1)) {
                continue;
            }
            char c = contentRange.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }

        // A NumberFormatException here can only come from a digit run too long for a long.
        try {
            long start = Long.parseLong(contentRange.substring(6, firstDash));
            long end = Long.parseLong(contentRange.substring(firstDash + 1, firstSlash));
            if (start != downloadState.getRangeStart()) {
                return false;
            } else if (end < start) {
                return false;
            } else if (downloadState.getLength() > 0 && end > downloadState.getRangeEnd()) {
                return false;
            } else {
                // The end is a zero-based inclusive index, so a known total must be greater than
                // it. "bytes 0-499/500" passes and "bytes 0-499/499" fails.
                return hasUnknownTotal || Long.parseLong(contentRange.substring(firstSlash + 1)) > end;
            }
        } catch (NumberFormatException ignore) {
            return false;
        }
    }

    private boolean isCancelled() {
        // isInterrupted() does not clear the interrupt flag, so later checks and blocking calls
        // still see the interrupt.
        return cancelled || Thread.currentThread().isInterrupted();
    }

    private DownloadError copyStream(InputStream data, DestinationStream destinationStream) {
        DownloadError innerError = null;
        byte[] buf = new byte[4096];
        int len;
        try {
            // Resumes right after the bytes already written. For example, startPosition 1000 with
            // 300 bytes downloaded seeks to 1300.
            destinationStream.seek(downloadState.getStartPosition() + downloadState.getDownloadedBytes());
        } catch (IOException e) {
            Log2.error(TAG, e.getMessage(), e);
            return DownloadError.fromCode(12);
        }
        boolean reachedEnd = false;
        while (!isCancelled()) {
            try {
                len = data.read(buf, 0, buf.length);
            } catch (IOException ex) {
                return handleIOException(ex);
            }
            if (len == -1) {
                reachedEnd = true;
                break;
            }
            if (downloadState.getLength() > 0) {
                // Bytes the server sends beyond the chunk are dropped. With length 1000 and 900
                // downloaded, a 4096-byte read writes only 100.
                len = (int) Math.min(len, downloadState.getLength() - downloadState.getDownloadedBytes());
            }
            try {
                destinationStream.write(buf, 0, len);
                // The counter advances only after write() returns, so it never counts bytes that
                // failed to reach the file.
                downloadState.setDownloadedBytes(downloadState.getDownloadedBytes() + len);
                innerError = reportProgress(destinationStream, false);
            } catch (IOException ex) {
                Log2.error(TAG, ex.getMessage(), ex);
                return DownloadError.fromCause(12, ex);
            }
            if (null != innerError) {
                return innerError;
            }
            if (downloadState.getLength() > 0) {
                if (downloadState.getDownloadedBytes() >= downloadState.getLength()) {
                    reachedEnd = true;
                    break;
                }
            }
        }

        // The loop ends without reachedEnd only when isCancelled() turned true, so this is
        // reported as a cancel.
        if (!reachedEnd) {
            return DownloadError.fromCode(1);
        }

        try {
            // A final forced report so the listener sees the last byte count and the file is
            // synced.
            reportProgress(destinationStream, true);
        } catch (IOException ex) {
            Log2.error(TAG, ex.getMessage(), ex);
            return DownloadError.fromCause(12, ex);
        }

        // A known length may differ from the bytes received by at most one. With length 1000, 999
        // bytes pass and 998 fail.
        if (downloadState.getLength() > 0 && Math.abs(downloadState.getDownloadedBytes() - downloadState.getLength()) > 1) {
            return DownloadError.fromCode(31);
        }

        return null;
    }

    private DownloadError processResponse(HttpURLConnection remoteFile) {
        if (isCancelled()) {
            return DownloadError.fromCode(1);
        }
        // Content-Length is required only when the chunk length is unknown. It is waived when the
        // connection closes or the body is chunked, since the end of the stream then marks the end
        // of the body.
        boolean needContentLength = downloadState.getLength() <= 0;
        final boolean connectionClose = "close".equalsIgnoreCase(remoteFile.getHeaderField("Connection"));
        final boolean isChunked = "chunked".equalsIgnoreCase(remoteFile.getHeaderField("Transfer-Encoding"));
        if (needContentLength && (connectionClose || isChunked)) {
            needContentLength = false;
        }
        try {
            // A missing header reaches Long.parseLong as null and throws NumberFormatException.
            // That is an error only if the length is still needed.
            long contentLength = Long.parseLong(remoteFile.getHeaderField("Content-Length"));
            if (downloadState.getLength() > 0 && contentLength > downloadState.getLength()) {
                return DownloadError.fromCode(24);
            }
            // The reported length is adopted only for a chunk starting at offset 0.
            if (needContentLength && contentLength > 0 && downloadState.getStartPosition() == 0) {
                downloadState.setContentLength(contentLength);
            } else if (needContentLength) {
                Log2.warn(TAG, "Can not get content length");
                return DownloadError.fromCode(24);
            }
        } catch (NumberFormatException ex) {
            if (needContentLength) {
                Log2.error(TAG, ex.getMessage(), ex);
                return DownloadError.fromCode(24);
            }
        }

        InputStream in = null;
        DestinationStream destinationStream = null;
        // If the body stream cannot be opened, the method returns before any destination file is
        // created.
        try {
            in = remoteFile.getInputStream();
        } catch (IOException ex) {
            return handleIOException(ex);
        }
        try {
            try {
                destinationStream = fileFactory.create(request.getFilePath());
            } catch (IOException | IllegalArgumentException ex) {
                Log2.error(TAG, ex.getMessage(), ex);
                return DownloadError.fromCause(12, ex);
            }
            return copyStream(in, destinationStream);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Log2.error(TAG, ex.getMessage(), ex);
                }
            }
            if (null != destinationStream) {
                try {
                    destinationStream.close();
                } catch (IOException ex) {
                    Log2.error(TAG, ex.getMessage(), ex);
                }
            }
        }
    }

    private DownloadError reportProgress(DestinationStream destinationStream, boolean flushAll) throws IOException {
        long now = SystemClock.elapsedRealtime();
        long currentBytes = downloadState.getDownloadedBytes();

        // Update instantaneous network speed sample.
        long sampleDeltaTime = now - lastSampleTime;
        // Speed is bytes per second over windows longer than 500 ms. For example, 250000 bytes in
        // 625 ms gives 400000.
        if (sampleDeltaTime > 500L) {
            long sampleBytes = currentBytes - lastSampleBytes;
            long instantSpeed = sampleBytes * 1000L / sampleDeltaTime;
            // A speed of 0, as set at the start of call(), takes the first sample directly. After
            // that, an old value of 200000 and a new sample of 400000 give (600000+400000)/4 =
            // 250000.
            if (downloadState.getSpeed() == 0L) {
                downloadState.setSpeed(instantSpeed);
            } else {
                // Apply a simple exponential moving average for smoother output.
                downloadState.setSpeed((downloadState.getSpeed() * 3L + instantSpeed) / 4L);
            }
            lastSampleTime = now;
            lastSampleBytes = currentBytes;
        }

        long deltaTime = now - lastProgressTime;
        // Listener calls and syncs happen at most about once a second, unless flushAll forces
        // them. sync() is skipped when no bytes arrived since the last report.
        if (deltaTime > 1000 || flushAll) {
            if (currentBytes != lastProgressBytes) {
                destinationStream.sync();
            }
            lastProgressBytes = currentBytes;
            lastProgressTime = now;
            progressListener.onProgress(request, downloadState, downloadState.getDownloadedBytes(), downloadState.getLength());
        }
        // Every path returns null, so failures surface only as an IOException from sync(), which
        // copyStream maps to an error.
        return null;
    }
}
