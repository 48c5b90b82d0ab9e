/*
 * Forwards each result point to the current delegate's collect method, and drops points while no
 * delegate is set.
 */
package unnamed;

import com.google.zxing.ResultPoint;

public class DelegatingVisitor implements ResultPointCallback {
    public EventCollectingParser delegate;

    @Override
    public void onResultPoint(ResultPoint point) {
        if(delegate != null) {
            delegate.collect(point);
        }
    }

    public void setDelegate(EventCollectingParser delegate) {
        this.delegate = delegate;
    }
}
