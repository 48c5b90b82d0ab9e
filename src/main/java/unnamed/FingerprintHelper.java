/*
 * Wraps the platform FingerprintManager so callers can check hardware and enrolment and start an
 * authentication; below API 23, or when no manager is available, checks return false and
 * authenticate does nothing. CryptoWrapper holds one Signature, Cipher or Mac, and FingerprintApi
 * converts it to and from FingerprintManager.CryptoObject. authenticate fetches the manager, casts
 * the result of cancellation.getCancellationSignalObject() to a CancellationSignal and converts crypto and callback. It then
 * hands everything to FingerprintApi.authenticate.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class FingerprintHelper {

    /**
     * Each constructor sets one field and nulls the other two, so at most one getter returns
     * non-null.
     */
    public static class CryptoWrapper {

        public final Signature signature;
        public final Cipher cipher;
        public final Mac mac;

        /**
         * Creates a crypto wrapper object associated with the given signature.
         */
        public CryptoWrapper(Signature signature) {
            this.signature = signature;
            this.cipher = null;
            this.mac = null;
        }

        /**
         * Creates a crypto wrapper object associated with the given cipher.
         */
        public CryptoWrapper(Cipher cipher) {
            this.cipher = cipher;
            this.signature = null;
            this.mac = null;
        }

        /**
         * Creates a crypto wrapper object associated with the given MAC.
         */
        public CryptoWrapper(Mac mac) {
            this.mac = mac;
            this.cipher = null;
            this.signature = null;
        }

        public Signature getSignature() {
            return signature;
        }

        public Cipher getCipher() {
            return cipher;
        }

        public Mac getMac() {
            return mac;
        }
    }

    public abstract static class AuthCallback {

        public AuthCallback() {

        }
    }

    public final Context context;

    public static FingerprintManager.AuthenticationCallback toAuthenticationCallback(
        final AuthCallback cb) {
        return new FingerprintManager.AuthenticationCallback() {

        };
    }

    public static FingerprintManager.CryptoObject toCryptoObject(
        CryptoWrapper wrapper) {
        return FingerprintApi.toCryptoObject(wrapper);
    }

    /**
     * Equivalent to the constructor; each call makes a new helper.
     */
    public static FingerprintHelper create (Context context) {
        return new FingerprintHelper(context);
    }

    public FingerprintHelper(Context context) {
        this.context = context;
    }

    public boolean hasEnrolledFingerprints() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fm = getFingerprintManager(context);
            // getFingerprintManager may return null, which is reported as no enrolled
            // fingerprints.
            return fm != null && fm.hasEnrolledFingerprints();
        } else {
            return false;
        }
    }

    public boolean isHardwareDetected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fm = getFingerprintManager(context);
            // A null manager counts as no hardware.
            return fm != null && fm.isHardwareDetected();
        } else {
            return false;
        }
    }

    public void authenticate(CryptoWrapper crypto, int flags, androidx.core.os.CancellationSignal cancellation,
        AuthCallback callback, Handler handler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fm = getFingerprintManager(context);
            if (fm != null) {
                // A null cancellation passes a null signal to the platform.
                CancellationSignal cs = cancellation != null ? (CancellationSignal) cancellation.getCancellationSignalObject() : null;
                // A null wrapper, or one holding nothing, becomes a null CryptoObject.
                FingerprintManager.CryptoObject wrappedCrypto = toCryptoObject(crypto);
                FingerprintManager.AuthenticationCallback wrappedCallback = toAuthenticationCallback(callback);
                FingerprintApi.authenticate(fm, wrappedCrypto, cs, flags, wrappedCallback, handler);
            }
        }
    }

    public static FingerprintManager getFingerprintManager(Context context) {
        return FingerprintApi.getFingerprintManager(context);
    }

    public abstract static class FingerprintApi {

        public static FingerprintManager getFingerprintManager(Context context) {
            // && binds tighter than ||, so on API 23 exactly the manager is returned without a
            // feature check, above 23 only when FEATURE_FINGERPRINT is declared, and below 23
            // never.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                    || Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                    && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                return context.getSystemService(FingerprintManager.class);
            }

            return null;
        }

        /**
         * Cipher wins over Signature, and Signature over Mac; a null object, or one holding none
         * of the three, gives null.
         */
        public static CryptoWrapper toCryptoWrapper(Object crypto) {
            FingerprintManager.CryptoObject fingerprintCrypto =
                (FingerprintManager.CryptoObject) crypto;
            if (fingerprintCrypto == null) {
                return null;
            } else if (fingerprintCrypto.getCipher() != null) {
                return new CryptoWrapper(fingerprintCrypto.getCipher());
            } else if (fingerprintCrypto.getSignature() != null) {
                return new CryptoWrapper(fingerprintCrypto.getSignature());
            } else if (fingerprintCrypto.getMac() != null) {
                return new CryptoWrapper(fingerprintCrypto.getMac());
            } else {
                return null;
            }
        }

        /**
         * Same priority as toCryptoWrapper: a cipher is used first, then a signature, then a MAC,
         * else null.
         */
        public static FingerprintManager.CryptoObject toCryptoObject(
            CryptoWrapper crypto) {
            if (crypto == null) {
                return null;
            } else if (crypto.getCipher() != null) {
                return new FingerprintManager.CryptoObject(crypto.getCipher());
            } else if (crypto.getSignature() != null) {
                return new FingerprintManager.CryptoObject(crypto.getSignature());
            } else if (crypto.getMac() != null) {
                return new FingerprintManager.CryptoObject(crypto.getMac());
            } else {
                return null;
            }
        }

        /**
         * These helpers take Object and cast, so passing anything but the matching platform type
         * throws ClassCastException.
         */
        public static boolean isHardwareDetected(Object fingerprintManager) {
            return ((FingerprintManager) fingerprintManager).isHardwareDetected();
        }

        public static boolean hasEnrolledFingerprints(Object fingerprintManager) {
            return ((FingerprintManager) fingerprintManager).hasEnrolledFingerprints();
        }

        public static FingerprintManager.CryptoObject getCryptoObject(
            Object authResult) {
            return ((FingerprintManager.AuthenticationResult) authResult).getCryptoObject();
        }

        public static void authenticate(Object fingerprintManager, Object wrappedCrypto,
            CancellationSignal cs, int flags, Object wrappedCallback, Handler handler) {
            FingerprintManager fm = (FingerprintManager) fingerprintManager;
            // Both Object arguments are cast back to platform types here; a null crypto reaches
            // the platform unchanged.
            fm.authenticate((FingerprintManager.CryptoObject) wrappedCrypto, cs, flags,
                (FingerprintManager.AuthenticationCallback) wrappedCallback, handler);
        }
    };
}
