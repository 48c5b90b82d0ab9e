package download2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import listener.DownloadListener;
import model.DownloadChunk;
import model.DownloadInfo;
import model.DownloadStatus;
import platform.DestinationStream;
import platform.FileSinkFactory;

/**
 * Downloads an ftp: URL in one piece through the platform's URL connection, from the start of the
 * file each time. Returns error code 1 when paused and the code of what failed otherwise.
 */
public class FtpDownloadTask implements PausableTask {
    public final DownloadInfo info;
    public final FileSinkFactory fileFactory;
    public final DownloadListener listener;

    public volatile boolean paused;

    public FtpDownloadTask(DownloadInfo info, FileSinkFactory fileFactory, DownloadListener listener) {
        this.info = info;
        this.fileFactory = fileFactory;
        this.listener = listener;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public DownloadResult call() {
        if (DownloadStatus.isFinished(info.getState())) {
            return DownloadResult.ofSuccess();
        }
        DownloadError error = null;
        updateState(DownloadStatus.DOWNLOADING);
        try {
            URLConnection connection = new URL(info.getUrl()).openConnection();
            long length = connection.getContentLengthLong();
            info.setTotalLength(length);
            DownloadChunk chunk = new DownloadChunk();
            chunk.setTaskId(info.getId());
            chunk.setLength(Math.max(length, 0));
            try (InputStream input = connection.getInputStream();
                    DestinationStream output = fileFactory.create(info.getDestination())) {
                output.seek(0);
                output.flush();
                long copied = 0;
                final byte[] buffer = new byte[65536];
                int read;
                while (!paused && (read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    copied += read;
                    chunk.setProgress(copied);
                    listener.onProgress(info, chunk, copied, length);
                }
                info.setDownloadedBytes(copied);
                if (!paused && length > 0 && copied != length) {
                    error = DownloadError.fromCode(DownloadError.CHUNK_VERIFY_FAILED);
                }
                output.commit();
            }
        } catch (IOException | IllegalArgumentException e) {
            error = DownloadError.fromCause(DownloadError.HTTP_DATA_ERROR, e);
        }
        if (error != null) {
            info.setErrorMessage(error.getMessage());
            info.setErrorCause(error.getCause());
            updateState(DownloadStatus.FAILED);
            return DownloadResult.ofError(error);
        }
        if (paused) {
            updateState(DownloadStatus.PAUSED);
            return DownloadResult.ofError(DownloadError.fromCode(DownloadError.CANCELED));
        }
        updateState(DownloadStatus.COMPLETED);
        return DownloadResult.ofSuccess();
    }

    private void updateState(int state) {
        final int previous = info.getState();
        info.setState(state);
        listener.onStateChanged(info, previous, state);
    }
}
