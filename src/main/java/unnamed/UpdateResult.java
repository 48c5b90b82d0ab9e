/*
 * Result value with a code, a message and an optional error; success uses code 1 and failure uses
 * code 0, neither with an error.
 */
package unnamed;

public class UpdateResult {
    /**
     * Fields are public and mutable, so changing one after the object is placed in a hash set
     * changes its hash.
     */
    public int code;
    public String message;
    public Throwable error;

    public UpdateResult(int code, String message, Throwable error) {
        this.code = code;
        this.message = message;
        this.error = error;
    }

    public UpdateResult(int code, String message) {
        this(code, message,null);
    }

    public static UpdateResult success(String message) {
        return new UpdateResult(1, message, null);
    }

    public static UpdateResult failure(String message) {
        return new UpdateResult(0, message);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance never equals an UpdateResult.
        if (o == null || getClass() != o.getClass()) return false;
        UpdateResult that = (UpdateResult) o;
        // All three fields take part, and hashCode hashes the same three, so equal results share a
        // hash.
        return code == that.code &&
                ObjectUtils.equalsSafe(message, that.message) &&
                ObjectUtils.equalsSafe(error, that.error);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(code, message, error);
    }

    @Override
    public String toString() {
        return "UpdateResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", error=" + error +
                '}';
    }
}
