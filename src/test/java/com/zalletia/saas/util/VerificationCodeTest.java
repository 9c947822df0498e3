/*
 * Fills the forgot-password form on a started ForgetPasswordActivity and tries two codes. A stale
 * captcha goes first, then the current one upper-cased. Each attempt is checked on the screen and
 * in BackendServer's record of SMS codes per mobile. The answer to the second click arrives later,
 * so the test polls the main looper until the next activity starts.
 */
package com.zalletia.saas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.ForgetPasswordActivity;
import com.zalletia.saas.activity.ForgetPasswordCodeValActivity;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The captcha on "forgot password": only the code shown (in any case) lets the SMS code be asked for. */
@RunWith(RobolectricTestRunner.class)
public class VerificationCodeTest {

    private static final String MOBILE = "13800000002";

    @Test
    public void acceptsItsOwnCodeAndRefusesAnother() throws Exception {
        BackendServer server = BackendServer.start();
        server.reset();
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.forgetpassword_username)).setText("李娜");
        ((EditText) activity.findViewById(R.id.forgetpassword_mobile)).setText(MOBILE);
        EditText code = (EditText) activity.findViewById(R.id.forgetpassword_code);

        // Tapping the image draws a new code, so the one read before no longer passes.
        String shown = VerificationCode.getInstance().getCode();
        // Keeps clicking until the code differs, ignoring case, because a new draw could repeat
        // the old code. The do-while forces at least one redraw.
        do {
            activity.findViewById(R.id.forgetpassword_imgcode).performClick();
        } while (VerificationCode.getInstance().getCode().equalsIgnoreCase(shown));
        code.setText(shown);
        activity.findViewById(R.id.forgetpassword_next).performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // No SMS code is stored for the mobile, so the wrong captcha stopped the flow before any
        // server request.
        assertNull(server.lastCode(MOBILE));

        // Upper-casing checks that the comparison ignores case.
        code.setText(VerificationCode.getInstance().getCode().toUpperCase());
        activity.findViewById(R.id.forgetpassword_next).performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, idling the main looper so the server's answer can start the
        // next screen.
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ForgetPasswordCodeValActivity.class.getName(), next.getComponent().getClassName());
        // The server now holds an SMS code for this mobile.
        assertNotNull(server.lastCode(MOBILE));
    }
}
