package downloader;

/**
 * The cause a download error carries: its message names the error, and it wraps what went wrong.
 */
public class DownloaderException extends Exception {
    public DownloaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
