// Stand-in for the fingerprint library com.jsyh.fingerpirnt (base.BaseFingerprint), which no registry
// knows: the listener types of a fingerprint check.
package com.jsyh.fingerpirnt.base;

/**
 * Listener types of {@link com.jsyh.fingerpirnt.FingerprintChecker}.
 */
public abstract class BaseFingerprint {

    /** Told when the fingerprint service throws. */
    public interface ExceptionListener {
        void onException(Throwable exception);
    }

    /** Outcome of one identification. */
    public interface IdentifyListener {
        void onSucceed();

        /** A finger that does not match; {@code availableTimes} tries are left. */
        void onNotMatch(int availableTimes);

        /** No match within the allowed tries, or the sensor gave up. */
        void onFailed();
    }
}
