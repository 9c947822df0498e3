// Stand-in for the support library's android.support.v4.hardware.fingerprint.FingerprintManagerCompat
// (not in support-v4 r7): hands on to the framework's FingerprintManager.
package android.support.v4.hardware.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.support.v4.os.CancellationSignal;

import javax.crypto.Cipher;

public class FingerprintManagerCompat {
    private final Context context;

    private FingerprintManagerCompat(Context context) {
        this.context = context;
    }

    public static FingerprintManagerCompat from(Context context) {
        return new FingerprintManagerCompat(context);
    }

    private FingerprintManager manager() {
        return context.getSystemService(FingerprintManager.class);
    }

    public boolean isHardwareDetected() {
        FingerprintManager fm = manager();
        return fm != null && fm.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        FingerprintManager fm = manager();
        return fm != null && fm.hasEnrolledFingerprints();
    }

    public void authenticate(final CryptoObject crypto, int flags, CancellationSignal cancel,
            final AuthenticationCallback callback, Handler handler) {
        FingerprintManager fm = manager();
        if (fm == null) {
            return;
        }
        fm.authenticate(crypto == null ? null : new FingerprintManager.CryptoObject(crypto.getCipher()),
                cancel == null ? null : (android.os.CancellationSignal) cancel.getCancellationSignalObject(),
                flags, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        callback.onAuthenticationHelp(helpCode, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        // This stub passes on an empty result and drops the framework result with
                        // its crypto object. The support library's AuthenticationResult carries
                        // the CryptoObject back through getCryptoObject.
                        callback.onAuthenticationSucceeded(new AuthenticationResult());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }
                }, handler);
    }

    /**
     * This stub can wrap only a Cipher. The support library's CryptoObject also accepts a
     * Signature or a Mac.
     */
    public static class CryptoObject {
        private final Cipher cipher;

        public CryptoObject(Cipher cipher) {
            this.cipher = cipher;
        }

        public Cipher getCipher() {
            return cipher;
        }
    }

    public static final class AuthenticationResult {
    }

    public static abstract class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }
}
