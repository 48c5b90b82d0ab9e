/*
 * Runs device authentication for a Fragment and reports one outcome to an AuthListener.
 * authenticate first consults the shared AuthSession; if that is still valid the caller succeeds
 * at once, otherwise the listener is stored and the check goes to BiometricPrompt on Android 10
 * and up, to a fingerprint dialog on older versions with enrolled prints, or else to the system
 * credential screen. Every platform callback ends in completeSuccess, completeCancel or
 * completeError, which notify the stored listener and clear it. Only a real biometric or
 * credential confirmation extends the session.
 */
package app.auth;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import java.util.concurrent.Executor;

import app.resources.ids.ResourceIds;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;

public class BiometricAuthenticator implements Authenticator {
    /**
     * Built in the constructor and null below Lollipop, where authenticate succeeds without
     * showing anything.
     */
    public final ActivityResultLauncher credentialLauncher;
    public final Fragment fragment;
    public Executor executor = null;
    /**
     * Caller of the check in progress; authenticate sets it and each complete method clears it, so
     * it is non-null only while a check is pending.
     */
    public AuthListener listener;
    /**
     * Shared singleton, so a success through any authenticator lets every other one skip checks
     * until the expiry passes.
     */
    public final AuthSession timeoutSession = AuthSession.getInstance();

    public BiometricAuthenticator(Fragment fragment) {
        this.fragment = fragment;
        // The ActivityResult API needs registration early in the fragment's lifecycle, so build
        // this object while the fragment is being created.
        this.credentialLauncher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // -1 is Activity.RESULT_OK: a confirmed credential succeeds and extends the session,
            // while any other result becomes an error with a null message.
            if (result.getResultCode() == -1) {
                completeSuccess(true);
            } else {
                completeError(null);
            }
        }) : null;
    }

    public static void forwardSuccess(BiometricAuthenticator authenticator, boolean updateSession) {
        authenticator.completeSuccess(updateSession);
    }

    public static void forwardCancel(BiometricAuthenticator authenticator) {
        authenticator.completeCancel();
    }

    public static void fallbackToCredential(BiometricAuthenticator authenticator, String title, String description) {
        authenticator.startCredentialAuth(title, description);
    }

    public static void forwardError(BiometricAuthenticator authenticator, String error) {
        authenticator.completeError(error);
    }

    @Override
    public void authenticate(String title, String description, AuthListener listener) {
        if (listener == null) {
            return;
        }

        // Below Lollipop or inside a valid session the caller succeeds immediately; no listener is
        // stored and no UI appears.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || this.timeoutSession.isValid()) {
            listener.onSuccess();
            return;
        }

        this.listener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startBiometricPrompt(title, description);
        } else {
            startFingerprintAuth(title, description);
        }
    }

    public final void startFingerprintAuth(String title, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) this.fragment.requireContext().getSystemService(Context.FINGERPRINT_SERVICE);
            // The fingerprint dialog needs Android 6, detected hardware and at least one enrolled
            // print; if any of these is missing, the credential screen is used instead.
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                showFingerprintDialog(fingerprintManager, title);
                return;
            }
        }
        startCredentialAuth(title, description);
    }

    public final void startBiometricPrompt(String title, String description) {
        Context context = this.fragment.requireContext();

        // Created once and reused; the main executor delivers the prompt callbacks on the main
        // thread.
        if (this.executor == null) {
            this.executor = ContextCompat.getMainExecutor(context);
        }

        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(context)
                .setTitle(title)
                .setSubtitle(description);

        // Android 11 and up names the allowed authenticators explicitly, while Android 10 only has
        // the older device-credential switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG
                    | BiometricManager.Authenticators.BIOMETRIC_WEAK
                    | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        } else {
            builder.setDeviceCredentialAllowed(true);
        }

        BiometricPrompt prompt = builder.build();
        CancellationSignal signal = new CancellationSignal();

        prompt.authenticate(signal, this.executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // 11/14: nothing enrolled to check against, 10/13: dismissed by the user,
                // 12: no biometric hardware, so fall back to the device credential
                if (errorCode == 11 || errorCode == 14) {
                    // Passing false leaves the session unextended, so the next authenticate call
                    // checks again.
                    forwardSuccess(BiometricAuthenticator.this, false);
                } else if (errorCode == 10 || errorCode == 13) {
                    forwardCancel(BiometricAuthenticator.this);
                } else if (errorCode == 12) {
                    fallbackToCredential(BiometricAuthenticator.this, title, description);
                } else {
                    forwardError(BiometricAuthenticator.this, errString.toString());
                }
            }

            @Override
            public void onAuthenticationFailed() {
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                forwardSuccess(BiometricAuthenticator.this, true);
            }
        });
    }

    /**
     * Each complete method returns early once the listener has been cleared, so a flow delivers
     * only its first outcome; on success the session is extended after onSuccess returns.
     */
    public final void completeSuccess(boolean updateSession) {
        if (this.listener == null) return;
        this.listener.onSuccess();
        if (updateSession) {
            this.timeoutSession.extend();
        }
        this.listener = null;
    }

    public final void completeCancel() {
        if (this.listener == null) return;
        this.listener.onCancel();
        this.listener = null;
    }

    public final void completeError(String error) {
        if (this.listener == null) return;
        this.listener.onError(error);
        this.listener = null;
    }

    public final void showFingerprintDialog(FingerprintManager fingerprintManager, String title) {
        Context context = this.fragment.requireContext();
        CancellationSignal signal = new CancellationSignal();

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(ResourceIds.fingerprintMessage)
                .setNegativeButton(context.getString(android.R.string.cancel), (dialogInterface, i) -> {
                    signal.cancel();
                    completeCancel();
                })
                .create();

        // The sensor starts listening only once the dialog is on screen.
        dialog.setOnShowListener(dialogInterface -> {
            fingerprintManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // The dialog is dismissed before reporting; codes 10 and 13 count as cancel,
                    // as in the prompt callback, and every other code passes the system text on as
                    // an error.
                    dialog.dismiss();
                    if (errorCode == 10 || errorCode == 13) {
                        forwardCancel(BiometricAuthenticator.this);
                    } else {
                        forwardError(BiometricAuthenticator.this, errString.toString());
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    dialog.dismiss();
                    forwardSuccess(BiometricAuthenticator.this, true);
                }
            }, null);
        });
        dialog.show();
    }

    public final void startCredentialAuth(String title, String description) {
        // Without a registered launcher the flow ends as an error carrying this text.
        if (this.credentialLauncher == null) {
            completeError("Credential launcher not set");
            return;
        }

        KeyguardManager km = (KeyguardManager) this.fragment.requireContext().getSystemService(Context.KEYGUARD_SERVICE);
        // With no secure lock screen there is nothing to confirm, so the caller succeeds without
        // the session being extended.
        if (km == null || !km.isKeyguardSecure()) {
            completeSuccess(false);
            return;
        }

        // The result arrives in the constructor's callback; a null intent also counts as success
        // without extending the session.
        Intent intent = km.createConfirmDeviceCredentialIntent(title, description);
        if (intent != null) {
            this.credentialLauncher.launch(intent);
        } else {
            completeSuccess(false);
        }
    }
}
