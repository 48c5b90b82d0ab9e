/*
 * Caches the bytes from computeBytes behind a weak reference, so getCertificateBytes recomputes
 * them only after the garbage collector clears the previous array. All callers share the returned
 * array itself. Locking on this keeps concurrent callers from computing twice while the cache is
 * empty.
 */
package unnamed;

import java.lang.ref.WeakReference;

public abstract class LazyByteArray extends GoogleCertificateHash {
    public static final WeakReference EMPTY_REF = new WeakReference(null);

    public WeakReference cached;

    public LazyByteArray(byte[] bytes) {
        super(bytes);
        cached = EMPTY_REF;
    }

    @Override
    public final byte[] getCertificateBytes() {
        byte[] result;
        synchronized (this) {
            result = (byte[]) cached.get();
            if (result == null) {
                result = computeBytes();
                cached = new WeakReference(result);
            }
        }
        return result;
    }

    public abstract byte[] computeBytes();
}
