/*
 * Drives the login screen's other paths end to end: a code login by mobile, a registration through
 * the pre-register, agreement and register screens, and a password reset over two screens. SMS
 * codes are read back from the backend by phone number, and each path is checked against the
 * stored current user or the backend's user rows, ending in a password login where one applies.
 */
package com.zalletia.saas.activity;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.stub.BackendServer;
import com.zalletia.saas.util.VerificationCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The jobs the login screen opens besides the password login: a login with an SMS code, a new
 * registration, and a forgotten password; each ends in a login the server accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    /**
     * A new login screen for each test, built after the reset in setUp.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the button showing this text (the buttons bound by android:onClick have no id). */
    private static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // When several views match, the last one in the window's traversal order is clicked; no
        // match throws IndexOutOfBoundsException.
        found.get(found.size() - 1).performClick();
    }

    /** Logs in on a fresh login screen: the main screen opens for the named user. */
    private static void logsIn(String username, String password, String name) throws InterruptedException {
        // Returns only once the main screen has been started, so the current user is set by the
        // time it is read.
        JobTests.logInOnScreen(username, password);
        assertEquals(name, SaaSApplication.getInstance().getCurrent().getName());
    }

    @Test
    public void theCodeSentToAMobileLogsItsUserIn() throws Exception {
        login.findViewById(R.id.activity_login_mobile).performClick();
        MobileLoginActivity screen = JobTests.next(login, MobileLoginActivity.class);
        ((TextView) screen.findViewById(R.id.activity_login_mobiles)).setText("13800000002");
        screen.findViewById(R.id.activity_login_getcode).performClick();
        // The toast confirms the backend accepted the send; the get-code button is then expected
        // to stay disabled.
        JobTests.awaitToast("短信发送成功！");
        assertFalse(screen.findViewById(R.id.activity_login_getcode).isEnabled());

        // The code is the last one the backend issued for this number, so no SMS has to be read.
        type(screen, R.id.activity_login_code, BackendServer.start().lastCode("13800000002"));
        click(screen, "登录");
        JobTests.started(screen, Main2Activity.class);
        // A code login is expected to store user 2 with login type 2.
        assertEquals(2, SaaSApplication.getInstance().getCurrent().getUserid());
        assertEquals("李娜", SaaSApplication.getInstance().getCurrent().getName());
        assertEquals(2, SaaSApplication.getInstance().getCurrent().getLogintype());
    }

    @Test
    public void aRegisteredUserIsStoredAndLogsIn() throws Exception {
        login.findViewById(R.id.activity_login_register).performClick();
        PreRegisterActivity pre = JobTests.next(login, PreRegisterActivity.class);
        type(pre, R.id.activity_resgister_ename, "赵敏工作室");
        type(pre, R.id.activity_resgister_email, "zhaomin@example.com");
        pre.findViewById(R.id.rl_chooseprovince).performClick();
        JobTests.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog provinces = ShadowDialog.getLatestDialog();
        ListView list = provinces.findViewById(R.id.list_province);
        // Clicks the second row, position 1 with id 1, which the next line expects to fill in 上海.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("上海", text(pre, R.id.activity_resgister_province));
        click(pre, "下一步");

        RegisterActivity register = JobTests.next(pre, RegisterActivity.class);
        register.findViewById(R.id.tv_agree).performClick();
        // Opening the agreement only checks that it is started; the register screen stays the one
        // that is typed into.
        JobTests.next(register, AgreeActivity.class);
        type(register, R.id.activity_resgister_mobile, "13900000009");
        register.findViewById(R.id.activity_login_getcode).performClick();
        JobTests.awaitToast("短信发送成功！");
        type(register, R.id.activity_resgister_code, BackendServer.start().lastCode("13900000009"));
        type(register, R.id.activity_resgister_password, "Hz#7pMv2k");
        register.findViewById(R.id.activity_register_registerAction).performClick();
        // Registration ends by finishing the screen with RESULT_OK, which the two lines below
        // check.
        JobTests.await(register::isFinishing);
        assertEquals("注册成功，请使用用户名或手机号登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Finds the stored user by the new mobile; get() throws NoSuchElementException if
        // registration stored none.
        JsonObject user = BackendServer.start().rows("users").stream()
                .filter(u -> u.get("mobile").getAsString().equals("13900000009")).findFirst().get();
        assertEquals("赵敏工作室", user.get("useralias").getAsString());
        assertEquals("zhaomin@example.com", user.get("email").getAsString());
        // The mobile serves as the login name, and the enterprise name typed on the first screen
        // becomes the user's name.
        logsIn("13900000009", "Hz#7pMv2k", "赵敏工作室");
    }

    @Test
    public void aForgottenPasswordIsReplacedByTheNewOne() throws Exception {
        login.findViewById(R.id.activity_login_forgetPassword).performClick();
        ForgetPasswordActivity first = JobTests.next(login, ForgetPasswordActivity.class);
        type(first, R.id.forgetpassword_username, "王强");
        type(first, R.id.forgetpassword_mobile, "13800000003");
        // The picture code is read from VerificationCode.getInstance() rather than from the
        // screen.
        type(first, R.id.forgetpassword_code, VerificationCode.getInstance().getCode());
        first.findViewById(R.id.forgetpassword_next).performClick();

        ForgetPasswordCodeValActivity second = JobTests.next(first, ForgetPasswordCodeValActivity.class);
        // The second screen receives the mobile entered on the first.
        assertEquals("13800000003", text(second, R.id.forgetpasswordcodeval_mobile));
        type(second, R.id.forgetpasswordcodeval_code, BackendServer.start().lastCode("13800000003"));
        type(second, R.id.forgetpasswordcodeval_newpassword, "Rb@4nXs8e");
        type(second, R.id.forgetpasswordcodeval_renewpassword, "Rb@4nXs8e");
        second.findViewById(R.id.forgetpasswordcodeval_next).performClick();
        JobTests.await(second::isFinishing);
        assertEquals("密码重置成功，请使用新密码登录", ShadowToast.getTextOfLatestToast());

        // The reset is proven by a password login with the new password under the user's login
        // name.
        logsIn("wangqiang", "Rb@4nXs8e", "王强");
    }
}
