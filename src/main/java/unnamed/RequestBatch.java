/*
 * Holds a list of BatchRequest objects and builds each one, passing the list through Observable.fromIterable and flatMap.
 */
package unnamed;

import java.util.List;

public class RequestBatch {

    public final List requests;

    public RequestBatch(List list) {
        this.requests = list;
    }

    public io.reactivex.rxjava3.core.Observable buildBatch() {
        return io.reactivex.rxjava3.core.Observable.fromIterable(this.requests).flatMap(o -> ((BatchRequest) o).build());
    }
}
