/*
 * Declares two operations: a returns a BackendResponse for a za, and b maps an a21.
 */
package unnamed;

import com.google.android.datatransport.runtime.backends.BackendResponse;

public interface fn3 {
    BackendResponse a(za p0);

    a21 b(a21 p0);
}
