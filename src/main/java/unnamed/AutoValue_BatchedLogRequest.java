/*
 * Value class holding a non-null list of log requests, with equality, hashing and string form
 * based only on that list. equals accepts any BatchedLogRequest and compares its getLogRequests
 * result, so equal lists always give equal hashes.
 */
package unnamed;

import java.util.List;

public final class AutoValue_BatchedLogRequest extends BatchedLogRequest {
    public final List logRequests;

    public AutoValue_BatchedLogRequest(List logRequests) {
        if (logRequests == null) {
            ErrorThrower.throwNullPointer("Null logRequests");
            // If throwNullPointer returns, throw null still raises a NullPointerException, so a
            // null list is never stored.
            throw null;
        }
        this.logRequests = logRequests;
    }

    @Override
    public List getLogRequests() {
        return logRequests;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof BatchedLogRequest) {
            BatchedLogRequest other = (BatchedLogRequest) o;
            return logRequests.equals(other.getLogRequests());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return logRequests.hashCode() ^ 0xf4243;
    }

    @Override
    public String toString() {
        return "BatchedLogRequest{logRequests=" + logRequests + "}";
    }
}
