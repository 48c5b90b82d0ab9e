/*
 * Carries a failed sync step's code, optional message and cause, and builds a readable description
 * from them.
 */
package app.sync2;

public class SyncingError {
    public static final int PUSH_FAILED = 201;
    public static final int PULL_MERGE_FAILED = 101;
    public static final int PULL_OVERRIDE_FAILED = 301;

    // PUSH_FAILED, PULL_MERGE_FAILED, or PULL_OVERRIDE_FAILED
    public int code;
    public String message;
    public Throwable cause;

    public SyncingError(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Puts the action for the code before the message. For example, code 201 with no message and a
     * cause saying "timeout" gives "Cannot push: timeout". An unknown code adds no prefix, and
     * missing text becomes "No message".
     */
    public String getDescription() {
        String action = "";
        String cause = getErrorMessage();
        if (cause == null) {
            cause = "No message";
        }
        switch (code) {
            case SyncingError.PUSH_FAILED:
                action = "Cannot push: ";
                break;
            case SyncingError.PULL_MERGE_FAILED:
                action = "Cannot merge: ";
                break;
            case SyncingError.PULL_OVERRIDE_FAILED:
                action = "Cannot pull: ";
                break;
        }
        return action + cause;
    }

    /**
     * The explicit message wins over the cause's message; the result is null when both are absent.
     */
    public String getErrorMessage() {
        return message != null ? message : cause != null ? cause.getMessage() : null;
    }

    @Override
    public String toString() {
        return "SyncingError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", exception=" + cause +
                '}';
    }
}
