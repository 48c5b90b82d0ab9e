/*
 * Carries a success flag, a numeric code, a message and an optional cause for one result.
 * Factories cover the common cases, and logDetails writes failures to the debug log under the
 * GoogleCertificatesRslt tag.
 */
package unnamed;

import android.util.Log;

public class ResultStatus {
    /**
     * A single shared success instance with code 3, returned by getSuccess.
     */
    public static final ResultStatus SUCCESS = new ResultStatus(true, 3, 1, null, null);
    public final boolean success;
    public final int code;
    public final String message;
    public final Throwable throwable;

    public ResultStatus(boolean success, int code, int severity, String message, Throwable throwable) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }

    public static ResultStatus getSuccess() {
        return SUCCESS;
    }

    public static ResultStatus failure(String message) {
        return new ResultStatus(false, 1, 5, message, null);
    }

    public static ResultStatus failureWithCause(String message, Throwable throwable) {
        return new ResultStatus(false, 1, 5, message, throwable);
    }

    /**
     * Unlike create, fromCode always marks the result as a success.
     */
    public static ResultStatus fromCode(int code) {
        return new ResultStatus(true, code, 1, null, null);
    }

    public static ResultStatus create(int code, int severity, String message, Throwable throwable) {
        return new ResultStatus(false, code, severity, message, throwable);
    }

    public final void logDetails() {
        // Successful results never log. Failures log only when the tag is loggable at level 3
        // (Log.DEBUG), and include the throwable's stack trace when there is one.
        if (!success && Log.isLoggable("GoogleCertificatesRslt", 3)) {
            if (throwable != null)
                Log.d("GoogleCertificatesRslt", getMessage(), throwable);
            else
                Log.d("GoogleCertificatesRslt", getMessage());
        }
    }

    public String getMessage() {
        return message;
    }

    // Ignores its arguments and builds a generic failure
    public ResultStatus(boolean success, int code, int severity, String message, Throwable throwable, StatusMarker marker) {
        this(false, 1, 5, null, null);
    }
}
