package com.zalletia.saas.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.remote.dtos.LoginMobileResponseDto;
import com.zalletia.saas.remote.dtos.LoginRequestDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.remote.dtos.UserInfoResponseDto;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Login through SaaSClient against the backend stand-in: the stored password decides, the token
 * it hands out is what the later calls must carry.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private Context context;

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
    public void setUp() {
        BackendServer.start().reset();
        context = RuntimeEnvironment.getApplication();
    }

    private static <T> Outcome<T> await(Outcome<T> outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (outcome.dto == null && outcome.status == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    private LoginMobileResponseDto login(String username, String password) throws InterruptedException {
        LoginRequestDto dto = new LoginRequestDto();
        dto.setUsername(username);
        dto.setPassword(password);
        Outcome<LoginMobileResponseDto> outcome = new Outcome<>();
        SaaSClient.login(context, dto, outcome);
        await(outcome);
        assertNull(outcome.error, outcome.status);
        return outcome.dto;
    }

    @Test
    public void loginChecksThePasswordAndItsTokenOpensTheOtherCalls() throws Exception {
        LoginMobileResponseDto wrong = login("zhangwei", "not-the-password");
        assertFalse(wrong.isSuccess());
        assertEquals("用户名或者密码错误", wrong.getError());

        Outcome<UserInfoResponseDto> anonymous = new Outcome<>();
        SaaSClient.GetUserInfo(context, 1, "headphoto", anonymous);
        assertEquals(Integer.valueOf(401), await(anonymous).status);

        LoginMobileResponseDto right = login("zhangwei", "Zw#2024saas");
        assertTrue(right.isSuccess());
        UserDto user = right.getUsers()[0];
        assertEquals(1, user.getUserid());
        assertEquals("张伟", user.getName());
        assertNotNull(user.getToken());
        assertFalse(user.getToken().isEmpty());

        SaaSApplication.getInstance().getSp().setObject("CurrentUser", user);
        Outcome<UserInfoResponseDto> info = new Outcome<>();
        SaaSClient.GetUserInfo(context, 1, "headphoto", info);
        await(info);
        assertNull(info.error, info.status);
        assertEquals("zhangwei", info.dto.getUsername());
        assertEquals("13800000001", info.dto.getMobile());
    }
}
