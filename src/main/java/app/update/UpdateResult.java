/*
 * Carries the outcome of one update: code 0 from success or 1 from failure, a message, and an
 * error that both factories leave null.
 */
package app.update;

import app.util.ObjectUtils;

public class UpdateResult {

    public int code;
    public String message;
    public Throwable error;

    public UpdateResult(int code, String message) {
        this(code, message, null/* no errors*/);
    }

    public static UpdateResult failure(String msg) {
        return new UpdateResult(1, msg);
    }

    public static UpdateResult success(String msg) {
        return new UpdateResult(0, msg);
    }

    public UpdateResult(int code, String message, Throwable error) {
        this.code = code;
        this.message = message;
        this.error = error;
    }

    /**
     * Default equals implementation
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Requires exactly the same class, so an instance never equals an instance of a subclass.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        UpdateResult result = (UpdateResult) o;
        // Compares all three fields, the same fields hashAll uses, so equal results hash alike.
        return (result.code == code)
                && ObjectUtils.equalsSafe(message, result.message)
                && ObjectUtils.equalsSafe(error, result.error);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(code, message, error);
    }

    @Override
    public String toString() {
        // A null message or error appears as the text "null" through string concatenation.
        return "UpdateResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", error=" + error +
                '}';
    }
}
