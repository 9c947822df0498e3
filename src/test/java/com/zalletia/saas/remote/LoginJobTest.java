/*
 * Drives LoginActivity's form and SaaSClient calls, starting each test from JobTests.freshState.
 * The single test checks the full order of a login. User info asked for before any login is
 * refused with 401. A wrong password shows the failure toast and leaves no current user. The right
 * password starts Main2Activity and stores the user, and only after that does the same user info
 * call succeed.
 */
package com.zalletia.saas.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.activity.LoginActivity;
import com.zalletia.saas.activity.Main2Activity;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.remote.dtos.UserInfoResponseDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Login from the login screen against the backend stand-in: the stored password decides, and the
 * token the server hands out is what the later calls must carry.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /** What reached the handler: the DTO, or the failure code and message. */
    private static class Outcome<T> extends HttpResponseHandler<T> {
        T dto;
        Integer status;
        String error;

        @Override
        public void onSuccess(T response) {
            dto = response;
        }

        @Override
        public void onFailure(int status, String response) {
            this.status = status;
            this.error = response;
        }
    }

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
    }

    /**
     * Asks for the info of user 1 with the headphoto argument and blocks in JobTests.await until
     * either callback has fired.
     */
    private static Outcome<UserInfoResponseDto> userInfo(LoginActivity screen) throws InterruptedException {
        Outcome<UserInfoResponseDto> outcome = new Outcome<>();
        SaaSClient.GetUserInfo(screen, 1, "headphoto", outcome);
        JobTests.await(() -> outcome.dto != null || outcome.status != null);
        return outcome;
    }

    private static void logIn(LoginActivity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.activity_login_username)).setText(username);
        ((EditText) screen.findViewById(R.id.activity_login_password)).setText(password);
        // The click runs the screen's own login path, so the result can be seen only through
        // toasts, the started activity and the application's current user.
        screen.findViewById(R.id.activity_login_loginAction).performClick();
    }

    @Test
    public void theStoredPasswordDecidesAndTheTokenOpensTheOtherCalls() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This call is made before any login, so it is expected to be refused with 401.
        assertEquals(Integer.valueOf(401), userInfo(screen).status);

        logIn(screen, "zhangwei", "not-the-password");
        // The toast appears only after the server answers, so the test waits for its prefix before
        // checking the exact text.
        JobTests.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("用户登录失败"));
        assertEquals("用户登录失败：用户名或者密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(SaaSApplication.getInstance().getCurrent());

        logIn(screen, "zhangwei", "Zw#2024saas");
        // Expects Main2Activity to be started from the screen before the current user is read.
        JobTests.started(screen, Main2Activity.class);
        UserDto current = SaaSApplication.getInstance().getCurrent();
        assertEquals(1, current.getUserid());
        assertEquals("张伟", current.getName());
        assertFalse(current.getToken().isEmpty());

        Outcome<UserInfoResponseDto> info = userInfo(screen);
        // Same call as the one refused before the login. With a user now logged in, it must
        // succeed with no failure status.
        assertNull(info.error, info.status);
        assertEquals("zhangwei", info.dto.getUsername());
        assertEquals("13800000001", info.dto.getMobile());
    }
}
