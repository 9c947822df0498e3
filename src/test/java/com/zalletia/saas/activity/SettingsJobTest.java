/*
 * Drives one logged-in user through the settings screen in a single test, where each stage builds
 * on what the previous one left. The password is changed on the stub server, and the user logs in
 * again with it. The SMS reminder flag is then switched off both on the server and on the
 * application's current user, and fingerprint login is toggled in shared preferences. Server
 * effects are read from the BackendServer users table. Toasts, logs and fingerprint hardware come
 * from Robolectric shadows. Before each test, state is reset, "lina" is logged in and fingerprint
 * hardware is reported present.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.stub.BackendServer;
import com.zalletia.saas.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the drawer's 设置 a colleague changes the password (a wrong old one is refused, the new one
 * logs in), turns the SMS reminder off at the server, and switches fingerprint login on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Differs from the seeded "Ln#2024saas", so the later read of the server row proves the
     * password really changed.
     */
    private static final String NEW_PASSWORD = "Lq#2026Mvz";

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("lina");
        // Only hardware presence is set here; the test enrolls a fingerprint itself later, after
        // checking the case with none enrolled.
        fingerprints().setIsHardwareDetected(true);
    }

    /**
     * Returns the Robolectric shadow behind the application's FingerprintManager, letting the test
     * decide what hardware and enrolled fingerprints the app sees.
     */
    private static ShadowFingerprintManager fingerprints() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /**
     * Puts the same value into both new-password fields, so a refusal can only come from the old
     * password.
     */
    private static void fill(AlertPasswordActivity screen, String old, String password) {
        ((EditText) screen.findViewById(R.id.oldpassword)).setText(old);
        ((EditText) screen.findViewById(R.id.newpassword)).setText(password);
        ((EditText) screen.findViewById(R.id.repassword)).setText(password);
        // The submit control is reached as the last child of show_xiugai rather than by id, so
        // adding a view after it in the layout would make this click something else.
        ViewGroup form = screen.findViewById(R.id.show_xiugai);
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    /**
     * Reads the users table afresh on each call, so it reflects the latest server write; get()
     * throws if no row has userid 2.
     */
    private static JsonObject lina() {
        return BackendServer.start().rows("users").stream().filter(u -> u.get("userid").getAsInt() == 2).findFirst().get();
    }

    @Test
    public void passwordSmsReminderAndFingerprintAreChangedFromTheSettings() throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.ll_shezhi).performClick();
        ShezhiActivity settings = JobTests.next(main, ShezhiActivity.class);
        // The screen asks the server whether the user has a password and logs the answer.
        JobTests.await(() -> ShadowLog.getLogsForTag("test").stream().anyMatch(l -> l.msg.endsWith("存在密码")));

        settings.findViewById(R.id.rl_mima).performClick();
        AlertPasswordActivity password = JobTests.next(settings, AlertPasswordActivity.class);
        // The mobile number is filled in asynchronously, so the test waits for text in the tel
        // field before comparing it.
        JobTests.await(() -> ((TextView) password.findViewById(R.id.tel)).getText().length() > 0);
        assertEquals("13800000002", JobTests.text(password, R.id.tel));
        // An empty old password is rejected straight after the click, so the toast is asserted
        // without waiting.
        fill(password, "", NEW_PASSWORD);
        assertEquals("原始密码不能为空", ShadowToast.getTextOfLatestToast());
        // A wrong old password is only refused after the server answers, so the toast is awaited,
        // and the stored password must still be the old one.
        fill(password, "Ln#2024wrong", NEW_PASSWORD);
        JobTests.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("Ln#2024saas", lina().get("password").getAsString());
        // With the right old password, the screen finishing marks success, after which the server
        // holds NEW_PASSWORD.
        fill(password, "Ln#2024saas", NEW_PASSWORD);
        JobTests.await(password::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(NEW_PASSWORD, lina().get("password").getAsString());

        // Logging in on screen with the new password shows the server accepts it, not only that it
        // was stored.
        JobTests.logInOnScreen("lina", NEW_PASSWORD);

        settings.findViewById(R.id.rl_xiaoxin).performClick();
        XiaoxinTixingActivity reminders = JobTests.next(settings, XiaoxinTixingActivity.class);
        reminders.findViewById(R.id.btn_mess).performClick();
        // The server row and the application's current user are awaited separately, as one may
        // update before the other.
        JobTests.await(() -> lina().get("isSMS").getAsInt() == 0);
        assertEquals(0, lina().get("isSMS").getAsInt());
        JobTests.await(() -> SaaSApplication.getInstance().getCurrent().getIsSMS() == 0);
        assertEquals(0, SaaSApplication.getInstance().getCurrent().getIsSMS());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_safy).getVisibility());
        settings.findViewById(R.id.rl_safy).performClick();
        FingerActivity finger = JobTests.next(settings, FingerActivity.class);
        // Reads the same "fingerlogin" key the screen writes, with false as the default when it is
        // unset.
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(finger);
        // With no fingerprint enrolled, the tap only shows the toast and leaves fingerlogin false.
        finger.findViewById(R.id.button).performClick();
        assertEquals("请到手机系统“设置”界面进行指纹设置", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getValue("fingerlogin", false));
        // Once one fingerprint is enrolled, taps toggle the flag: the first sets it true, the
        // second sets it false again.
        fingerprints().setDefaultFingerprints(1);
        finger.findViewById(R.id.button).performClick();
        assertTrue(prefs.getValue("fingerlogin", false));
        finger.findViewById(R.id.button).performClick();
        assertFalse(prefs.getValue("fingerlogin", false));
    }
}
