package com.zalletia.saas.fingerprintdemo;

import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Passes the outcome of a fingerprint check to the login screen's handler: what 100 on success,
 * 101 when the finger was not recognised (the user may try again), 102 on an error and 103 with a
 * hint, the last two with the system's code in arg1.
 */
public class MyAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

    private static final int MSG_AUTH_SUCCESS = 100;
    private static final int MSG_AUTH_FAILED = 101;
    private static final int MSG_AUTH_ERROR = 102;
    private static final int MSG_AUTH_HELP = 103;

    private final Handler handler;

    public MyAuthCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // The error text is dropped; only errMsgId reaches the handler, in arg1. After an error
        // the system stops listening until authenticate is called again.
        handler.obtainMessage(MSG_AUTH_ERROR, errMsgId, 0).sendToTarget();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        handler.obtainMessage(MSG_AUTH_HELP, helpMsgId, 0).sendToTarget();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // The result and its crypto object are not passed on; the handler learns only that the
        // check passed.
        handler.obtainMessage(MSG_AUTH_SUCCESS).sendToTarget();
    }

    @Override
    public void onAuthenticationFailed() {
        handler.obtainMessage(MSG_AUTH_FAILED).sendToTarget();
    }
}
