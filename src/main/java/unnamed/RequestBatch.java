/*
 * Holds a list of BatchRequest objects and builds each one, passing the list through j12.w and q.
 */
package unnamed;

import java.util.List;

public class RequestBatch {

    public final List requests;

    public RequestBatch(List list) {
        this.requests = list;
    }

    public j12 buildBatch() {
        return j12.w(this.requests).q(o -> ((BatchRequest) o).build());
    }
}
