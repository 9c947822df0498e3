package com.zalletia.saas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login captcha: the code shown is accepted in any case, and a refreshed image retires it. */
@RunWith(RobolectricTestRunner.class)
public class VerificationCodeTest {

    /** The check LoginActivity and ForgetPasswordActivity make on the typed code. */
    private static boolean accepted(String typed) {
        return typed.toLowerCase().equals(VerificationCode.getInstance().getCode().toLowerCase());
    }

    @Test
    public void acceptsItsOwnCodeAndRefusesAnother() {
        VerificationCode captcha = VerificationCode.getInstance();
        assertNotNull(captcha.createBitmap());
        String shown = captcha.getCode();
        assertEquals(4, shown.length());
        assertTrue(accepted(shown.toUpperCase()));
        assertFalse(accepted(shown.substring(1) + (shown.charAt(0) == '2' ? '3' : '2')));

        // Tapping the image draws a new code; the old one no longer passes.
        do {
            captcha.createBitmap();
        } while (captcha.getCode().equalsIgnoreCase(shown));
        assertFalse(accepted(shown));
        assertTrue(accepted(captcha.getCode()));
    }
}
