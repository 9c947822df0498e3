package com.zalletia.saas.activity;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * 张伟, with accounts in two enterprises on one mobile, switches from the drawer's 切换账号: the push key moves
 * from the old account to the new one and the main screen opens again as the new account.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
    }

    /** Clicks the list's row whose view shows the text in the given view id. */
    private static void click(ListView list, int id, String text) {
        // Rows are rendered fresh from the adapter. A missing text fails the test instead of
        // clicking nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, id).equals(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void switchingMovesThePushKeyAndReopensTheMainScreen() throws Exception {
        // The login uses the mobile number, which both accounts share.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class,
                JobTests.logInOnScreen("13800000001", "Zw#2024saas")).setup().get();
        // The local push key is read only once the server holds it for account 1.
        JobTests.await(() -> !JobTests.pushKeys(1).isEmpty());
        String pushkey = SaaSApplication.getInstance().getSp().getValue("Pushkey", "");

        click((ListView) main.findViewById(R.id.main_left_menulist), R.id.list_item_menu_title, "切换账号");
        ChangeAccountActivity accounts = JobTests.next(main, ChangeAccountActivity.class);
        // The target account is picked by the user id its row shows.
        click((ListView) accounts.findViewById(R.id.activity_changeaccount_enterprises), R.id.list_item_account_userid, "4");
        // Both the new registration and the closing of the old main screen are awaited.
        JobTests.await(() -> !JobTests.pushKeys(4).isEmpty() && main.isFinishing());

        // Exactly the old account's key moves to the new account.
        assertEquals(Collections.singletonList(pushkey), JobTests.pushKeys(4));
        assertTrue(JobTests.pushKeys(1).isEmpty());
        assertEquals(4, SaaSApplication.getInstance().getCurrent().getUserid());
        assertNotEquals("切换账号失败，请重新登录", ShadowToast.getTextOfLatestToast());
        // started fails unless a new main screen was launched.
        JobTests.started(main, Main2Activity.class);
        assertTrue(main.isFinishing());
    }
}
