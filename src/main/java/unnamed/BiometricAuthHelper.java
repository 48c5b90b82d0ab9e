/*
 * Runs a callback only after the user has authenticated, reusing a recent success held by
 * AuthStateStore. onResult stores the callback as pendingCallback and picks a path by API level.
 * On Q and later it shows a system biometric prompt that also accepts device credentials. On M
 * through P it runs a fingerprint check with a cancel dialog when hardware and enrolled prints
 * exist. Otherwise it opens the lock screen credential screen through credentialLauncher. Each
 * path ends in succeedPending, failPending or cancelPending, and each of these answers the pending
 * callback once and then clears it.
 */
package unnamed;

import app.resources.ids.R;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.concurrent.Executor;

public class BiometricAuthHelper implements ResultCallback3 {
    public final androidx.fragment.app.Fragment fragment;
    public final AuthStateStore authState;
    public final ImagePickerLauncher credentialLauncher;
    public ResultCallback4 pendingCallback;
    public Executor executor = null;

    public BiometricAuthHelper(androidx.fragment.app.Fragment fragment) {
        this.fragment = fragment;
        authState = AuthStateStore.create();
        // The credential screen's result comes back here: RESULT_OK succeeds and records the
        // authentication as valid, and any other result fails with a null message.
        credentialLauncher = fragment.registerForActivityResult(
                new IntentPassthroughContract(),
                result -> {
                    if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
                        succeedPending(true);
                    } else {
                        failPending(null);
                    }
                }
        );
    }

    @Override
    public void onResult(final String title, final String subtitle, final ResultCallback4 callback) {
        if (callback == null) {
            return;
        }

        // A still-valid earlier authentication answers at once, without any prompt and without
        // touching pendingCallback.
        if (authState.isAuthValid()) {
            callback.onSuccess();
            return;
        }

        pendingCallback = callback;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            authenticateWithBiometric(title, subtitle);
        } else {
            authenticateLegacy(title, subtitle);
        }
    }

    public final void authenticateLegacy(final String title, final String subtitle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintHelper fingerprintManager = FingerprintHelper.create(fragment.requireContext());
            boolean isFingerprintAvailable = fingerprintManager.isHardwareDetected2() &&
                        fingerprintManager.hasEnrolledFingerprints2();

            if (isFingerprintAvailable) {
                showFallbackDialog(fingerprintManager, title);
                return;
            }
        }

        authenticateWithKeyguard(title, subtitle);
    }

    public final void authenticateWithBiometric(final String title, final String subtitle) {
        final Context c = fragment.requireContext();

        if (executor == null) {
            // Obtained once and reused for every later prompt from this helper.
            executor = ServiceStarter.getMainExecutor(c);
        }

        final BiometricPrompt.Builder builder = BiometricPromptFactory.create(c)
                .setTitle(title)
                .setSubtitle(subtitle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Both branches let the device PIN, pattern or password stand in for biometrics: from
            // R through the allowed authenticator flags, and before R through the older boolean
            // setter.
            builder.setAllowedAuthenticators(
                    BiometricManager.Authenticators.BIOMETRIC_WEAK |
                            BiometricManager.Authenticators.BIOMETRIC_STRONG |
                            BiometricManager.Authenticators.DEVICE_CREDENTIAL
            );
        } else {
            builder.setDeviceCredentialAllowed(true);
        }

        final CancellationSignal cancel = new CancellationSignal();
        builder.build().authenticate(cancel, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int code, CharSequence error) {
                // 11 and 14: nothing enrolled, 10 and 13: dismissed by the user, 12: no biometric hardware
                if (code == 11 || code == 14) {
                    completeWithResult(BiometricAuthHelper.this, false);
                } else if (code == 10 || code == 13) {
                    cancelPrompt(BiometricAuthHelper.this);
                } else if (code == 12) {
                    // Without biometric hardware the request falls back to the lock screen
                    // credential screen.
                    failWithError(BiometricAuthHelper.this, title, subtitle);
                } else {
                    // Any code not listed fails with the system's own error text.
                    failWithMessage(BiometricAuthHelper.this, error.toString());
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                completeWithResult(BiometricAuthHelper.this, true);
            }
        });
    }

    public static void completeWithResult(BiometricAuthHelper self, boolean authenticated) {
        self.succeedPending(authenticated);
    }

    public static void cancelPrompt(final BiometricAuthHelper self) {
        self.cancelPending();
    }

    public static void failWithError(final BiometricAuthHelper self, final String title, final String subtitle) {
        self.authenticateWithKeyguard(title, subtitle);
    }

    public static void failWithMessage(final BiometricAuthHelper self, final String message) {
        self.failPending(message);
    }

    public final void showFallbackDialog(final FingerprintHelper fingerprintHelper,
                                    final String title) {
        // The same token goes to the fingerprint request, so the dialog's cancel button and cancel
        // listener cancel that request and also resolve the callback as cancelled.
        final CancelToken cancel = new CancelToken();
        final Runnable onCancel = () -> {
            cancel.cancel();
            cancelPending();
        };

        final DialogBuilder dialog = DialogBuilder
                .create(fragment.requireContext())
                .setTitle(title)
                .setMessageRes(R.string.app_auth_fallback_message)
                .setPositiveButtonRes(android.R.string.cancel, view -> onCancel.run())
                .setOnCancelListener(dialog1 -> onCancel.run());

        dialog.show();

        // If the dialog did not end up showing, the request is cancelled instead of starting a
        // fingerprint request with no dialog to cancel it.
        if (!dialog.isShowing()) {
            cancelPending();
            return;
        }

        fingerprintHelper.authenticate(null, 0, cancel, new FingerprintHelper.AuthCallback() {
            @Override
            public void onAuthSuccess(final FingerprintHelper.AuthenticationResult result) {
                // A fingerprint match succeeds with false, so nothing is recorded in
                // AuthStateStore and the next request prompts again.
                dialog.dismiss();
                succeedPending(false);
            }
        }, null);
    }

    public final void authenticateWithKeyguard(final String title, final String subtitle) {
        if (credentialLauncher == null) {
            // Without a launcher the request fails with a message instead of opening the
            // credential screen.
            failPending("Credential launcher not set");
            return;
        }

        final KeyguardManager km = (KeyguardManager) fragment.requireContext()
                .getSystemService(Context.KEYGUARD_SERVICE);

        if (km != null && km.isKeyguardSecure()) {
            final Intent intent = km.createConfirmDeviceCredentialIntent(title, subtitle);

            if (intent != null) {
                credentialLauncher.launch(intent);
                return;
            }
        }

        succeedPending(false);
    }

    /**
     * markSuccessful is true only after the biometric prompt succeeds or the credential screen
     * returns RESULT_OK; only then does AuthStateStore record an authentication that lets onResult
     * skip later prompts.
     */
    public final void succeedPending(boolean markSuccessful) {
        if (pendingCallback == null) {
            return;
        }

        pendingCallback.onSuccess();

        if (markSuccessful) {
            authState.markAuthValid();
        }

        // Clearing the callback after it is answered turns any later answer for the same request
        // into a no-op.
        pendingCallback = null;
    }

    public final void failPending(final String message) {
        if (pendingCallback == null) {
            return;
        }

        pendingCallback.onError(message);
        pendingCallback = null;
    }

    public final void cancelPending() {
        if (pendingCallback == null) {
            return;
        }

        pendingCallback.onCancel();
        pendingCallback = null;
    }
}
