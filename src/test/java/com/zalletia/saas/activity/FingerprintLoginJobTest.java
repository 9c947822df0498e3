/*
 * Checks fingerprint login on LoginActivity under Robolectric, with the shadow FingerprintManager
 * reporting hardware and one enrolled finger. The test writes the login answer and chosen user
 * into shared preferences, builds the screen, then drives a failed and a successful scan, checking
 * the toast and SaaSApplication's current user after each.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.keystore.AndroidKeyStoreProvider;
import com.zalletia.saas.remote.dtos.LoginMobileResponseDto;
import com.zalletia.saas.stub.BackendServer;
import com.zalletia.saas.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * Fingerprint login on the login screen, with one finger enrolled on the device: a finger not
 * recognised is asked for again, a recognised one logs the kept user in.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        // Installed in setUp so it is in place before the test builds LoginActivity.
        AndroidKeyStoreProvider.install();
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
    }

    @Test
    public void aRecognisedFingerLogsInAndAnotherIsAskedAgain() throws Exception {
        // What an earlier password login kept for the finger, with 指纹登录 turned on in 设置.
        LoginMobileResponseDto users = new Gson().fromJson(BackendServer.start().login("zhangwei"), LoginMobileResponseDto.class);
        // The answer and its first user are written under exactly these keys, with fingerlogin set
        // to true.
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(app);
        prefs.setObject("FingerUser", users);
        prefs.setObject("FingerCurrentUserr", users.getUsers()[0]);
        prefs.setValue("fingerlogin", true);

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen names the kept user before any scan.
        assertEquals("账号 张伟", JobTests.text(screen, R.id.name));
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.authenticationFails();
        // Idling the main looper runs the failure callback and its toast before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请重新输入指纹", ShadowToast.getTextOfLatestToast());
        // A failed scan leaves no user logged in.
        assertNull(SaaSApplication.getInstance().getCurrent());

        finger.authenticationSucceeds();
        // Success starts Main2Activity and makes user 1 current.
        JobTests.started(screen, Main2Activity.class);
        assertEquals(1, SaaSApplication.getInstance().getCurrent().getUserid());
    }
}
