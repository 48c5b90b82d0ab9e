/*
 * Describes why a download step failed, as an integer code plus a Throwable cause. Codes are
 * either the small internal constants declared here or raw HTTP status codes passed through
 * fromHttpStatus. Every internal constant is below 100, so the two ranges never overlap and
 * callers can test HTTP statuses by numeric range. The static factories all go through create,
 * which wraps the message and any original exception in a DownloaderException, so errors built
 * that way always have a non-null cause.
 */
package download2;

import downloader.DownloaderException;

public class DownloadError {
    public static final int UNSUPPORTED_PROTOCOL = 2;
    public static final int BAD_REQUEST = 21;
    public static final int NETWORK_UNAVAILABLE = 32;
    public static final int TASK_SUBMIT_FAILED = 30;
    public static final int CREATE_FILE_FAILED = 11;
    public static final int WRITE_FILE_FAILED = 12;
    public static final int CERTIFICATE_ERROR = 22;
    public static final int TIMEOUT = 23;
    public static final int NON_RESUMABLE = 24;
    public static final int TOO_MANY_REDIRECT = 25;
    public static final int CHUNK_VERIFY_FAILED = 31;
    public static final int CANCELED = 1;
    public static final int DECODE_ERROR = 40;

    public static final int HTTP_DATA_ERROR = 20;

    public final int code;
    public final Throwable cause;

    public DownloadError(int code, Throwable cause) {
        this.code = code;
        this.cause = cause;
    }

    public static DownloadError fromCode(int code) {
        return create(code, null, null);
    }

    /**
     * A null message falls back to defaultMessage. That can itself be null for codes it does not
     * list, such as HTTP statuses.
     */
    public static DownloadError create(int code, String message, Throwable throwable) {
        String msg = message != null ? message : defaultMessage(code);
        return new DownloadError(code, new DownloaderException(msg, throwable));
    }

    public static DownloadError fromCause(int code, Throwable cause) {
        return create(code, null, cause);
    }

    public static DownloadError fromHttpStatus(int code, String statusMessage) {
        // The status code becomes the error code: a 404 with message Not Found yields code 404 and
        // the text HTTP Error: 404 Not Found.
        return create(code, "HTTP Error: " + code + " " + statusMessage, null);
    }

    public int getCode() {
        return code;
    }

    /**
     * The message lives on the cause, so an error built through the public constructor with a null
     * cause has no message.
     */
    public String getMessage() {
        if (cause != null && cause.getMessage() != null) {
            return cause.getMessage();
        }
        return null;
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * Covers HTTP 500 and 503 plus data, timeout and chunk-verification failures. downloadChunks
     * requeues only chunks whose error passes this test and aborts on any other.
     */
    public boolean isRetryable() {
        return code == 503 || code == 500 || code == DownloadError.HTTP_DATA_ERROR
                || code == DownloadError.TIMEOUT || code == DownloadError.CHUNK_VERIFY_FAILED;
    }

    @Override
    public String toString() {
        return "DownloadError{" +
                "code=" + code +
                ", throwable=" + cause +
                '}';
    }

    public static String defaultMessage(int code) {
        switch (code) {
            case CANCELED:
                return "User Cancel";
            case CREATE_FILE_FAILED:
                return "Can Not Create File";
            case WRITE_FILE_FAILED:
                return "Can Not Write File";
            case UNSUPPORTED_PROTOCOL:
                return "Unsupported Protocol";
            case BAD_REQUEST:
                return "Http Bad Request";
            case CERTIFICATE_ERROR:
                return "Certificate Error";
            case TOO_MANY_REDIRECT:
                return "Too Many Redirects";
            case NON_RESUMABLE:
                return "Non Resumable";
            case HTTP_DATA_ERROR:
                return "Http Data Error";
            case TIMEOUT:
                return "Network Timeout";
            case TASK_SUBMIT_FAILED:
                return "Task Submit Failed";
            case CHUNK_VERIFY_FAILED:
                return "Chunk Verify Failed";
            case NETWORK_UNAVAILABLE:
                return "No Network Connection";
            case DECODE_ERROR:
                return "Decode Error";
            default:
                return null;
        }
    }
}
