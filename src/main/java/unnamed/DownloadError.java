/*
 * Pairs an integer error code with a DownloaderException. Its message comes from the caller, from
 * a fixed table of code names, or from an HTTP status and body. Download codes and HTTP statuses
 * share the same code field, and isRetryable relies on that.
 */
package unnamed;

import downloader.DownloaderException;

public class DownloadError {
    public final int code;
    public final Throwable throwable;

    public DownloadError(int code, Throwable throwable) {
        this.code = code;
        this.throwable = throwable;
    }
    public static String messageForCode(int errorType) {
        // Returns null for any code not listed, including HTTP statuses.
        switch (errorType) {

            case 1:
                return "User Cancel";

            case 2:
                return "Unsupported Protocol";


            case 11:
                return "Can Not Create File";


            case 30:
                return "Task Submit Failed";


            case 32:
                return "No Network Connection";

            case 20:
                return "Http Data Error";

            case 21:
                return "Http Bad Request";

            case 22:
                return "Certificate Error";

            case 23:
                return "Network Timeout";

            case 24:
                return "Non Resumable";

            case 25:
                return "Too Many Redirects";

            case 40:
                return "Decode Error";

            case 31:
                return "Chunk Verify Failed";

            case 12:
                return "Can Not Write File";
        }
        return null;
    }

    public static DownloadError fromCode(int errorType) {
        return create(errorType, null, null);
    }
    public static DownloadError create(int errorType, String message, Throwable cause) {
        // A null message is replaced by the table name; for codes outside the table the exception
        // still gets a null message.
        if (message == null) {
            message = DownloadError.messageForCode(errorType);
        }
        DownloaderException exception =new DownloaderException(message, cause);
        DownloadError error = new DownloadError(errorType, exception);
        return error;

    }
    public static DownloadError fromThrowable(int errorType, Throwable cause) {
        return create(errorType, null, cause);
    }
    public static DownloadError fromHttpStatus(int statusCode, String body) {
        // The HTTP status itself becomes the code, e.g. 503 with body "busy" gives code 503 and
        // message "HTTP Error: 503 busy".
        String message = "HTTP Error: " + statusCode + " " + body;
        return create(statusCode, message, null);

    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        // Null when there is no throwable or it has no message.
        if (throwable != null && throwable.getMessage() != null) {
            return throwable.getMessage();
        } else {
            return null;
        }
    }

    public Throwable getThrowable() {
        return throwable;
    }


    public boolean isRetryable() {
        // True for HTTP 500 and 503 from fromHttpStatus and for download codes 20, 23 and 31; a
        // 404 or code 1 gives false.
        return code == 503
                || code == 500
                || code == 20
                || code == 23
                || code == 31;
    }

    @Override
    public String toString() {
        return "DownloadError{" +
                "code=" + code +
                ", throwable=" + throwable +
                '}';
    }
}
