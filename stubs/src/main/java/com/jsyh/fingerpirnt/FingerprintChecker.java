// Stand-in for the fingerprint library com.jsyh.fingerpirnt (FingerprintChecker), which no registry
// knows: a fingerprint check on Android's own FingerprintManager.
package com.jsyh.fingerpirnt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.jsyh.fingerpirnt.base.BaseFingerprint;

/**
 * Tells whether the device can identify a fingerprint and runs an identification with a limited
 * number of tries. Callbacks arrive on the main thread.
 */
@SuppressWarnings("deprecation")
public class FingerprintChecker {

    private final Activity activity;
    private final BaseFingerprint.ExceptionListener exceptionListener;
    private CancellationSignal cancellationSignal;

    public FingerprintChecker(Activity activity) {
        this(activity, null);
    }

    public FingerprintChecker(Activity activity, BaseFingerprint.ExceptionListener exceptionListener) {
        this.activity = activity;
        this.exceptionListener = exceptionListener;
    }

    /**
     * The device has a fingerprint sensor and at least one enrolled fingerprint.
     */
    public boolean isFingerprintEnable() {
        return isFingerprintAvailable();
    }

    /**
     * The device has a fingerprint sensor and at least one enrolled fingerprint.
     */
    public boolean isFingerprintAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            onException(e);
            return false;
        }
    }

    /**
     * Starts listening for a finger. A match calls {@code onSucceed}; each miss calls
     * {@code onNotMatch} with the tries left, and the {@code maxTimes}-th miss or a sensor error
     * calls {@code onFailed}. If the fingerprint service throws, the exception listener hears it
     * (or {@code onFailed} without one).
     */
    public void startIdentify(final int maxTimes, final BaseFingerprint.IdentifyListener listener) {
        cancelIdentify();
        if (!isFingerprintAvailable()) {
            listener.onFailed();
            return;
        }
        authenticate(maxTimes, listener);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void authenticate(final int maxTimes, final BaseFingerprint.IdentifyListener listener) {
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        try {
            FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
            manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                private int failedTimes;

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (finish(signal)) {
                        listener.onSucceed();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if (signal.isCanceled()) {
                        return;
                    }
                    failedTimes++;
                    if (failedTimes >= maxTimes) {
                        signal.cancel();
                        finish(signal);
                        listener.onFailed();
                    } else {
                        listener.onNotMatch(maxTimes - failedTimes);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // an error after our own cancel is only the echo of it
                    if (!signal.isCanceled() && finish(signal)) {
                        listener.onFailed();
                    }
                }
            }, null);
        } catch (RuntimeException e) {
            finish(signal);
            if (exceptionListener != null) {
                exceptionListener.onException(e);
            } else {
                listener.onFailed();
            }
        }
    }

    /** Forgets the signal of a finished identification; false if it was already replaced. */
    private boolean finish(CancellationSignal signal) {
        if (cancellationSignal != signal) {
            return false;
        }
        cancellationSignal = null;
        return true;
    }

    /**
     * Stops a running identification; its listener hears nothing more.
     */
    public void cancelIdentify() {
        CancellationSignal signal = cancellationSignal;
        cancellationSignal = null;
        if (signal != null) {
            signal.cancel();
        }
    }

    private void onException(Throwable e) {
        if (exceptionListener != null) {
            exceptionListener.onException(e);
        }
    }
}
