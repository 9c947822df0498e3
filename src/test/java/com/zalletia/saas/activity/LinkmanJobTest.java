/*
 * Robolectric tests of the main screen's contacts tab as the admin: the pinyin-sorted list, search
 * by pinyin, a colleague's detail, the phone's address book matched to colleagues, and deleting at
 * the server. setUp registers two address book rows in the contacts provider. names() reads
 * whatever adapter the list holds now, because the tab swaps adapters on rebuild. The batch-delete
 * tests first step the main looper with listAfterTheTabsSyncs until the tab's third build, so that
 * no later rebuild ends the selection, and then check the server's user status and the local
 * deleted-user table.
 */
package com.zalletia.saas.activity;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.DelectedUserDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.stub.BackendServer;
import com.zalletia.saas.view.SortModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The admin's 联系人 tab: the colleagues listed by pinyin, a search, a colleague's detail, the
 * phone's contacts matched to colleagues by mobile, and deleting a colleague at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkmanJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
        // The phone's address book: two numbers, one of them a colleague's.
        JobTests.provide(ContactsContract.AUTHORITY, new Object[]{"赵六", "139-1234-5678"}, new Object[]{"李娜", "138 0000 0002"});
    }

    /**
     * Reads the adapter afresh on each call, so after a rebuild it reports the new adapter's rows.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SortModel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void colleaguesAreListedSearchedMatchedToThePhoneBookAndDeleted() throws Exception {
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = controller.get();
        main.findViewById(R.id.rl_linkman).performClick();
        // Runs the work the tab switch posted before the list view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.country_lvcountry);
        // The adapter can be null until the tab first builds, so both conditions are polled.
        JobTests.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Sorted by pinyin: L before W before Z, with the admin included.
        assertEquals(List.of("李娜", "王强", "张伟"), names(list));

        ((EditText) main.findViewById(R.id.filter_edit)).setText("wang");
        assertEquals(List.of("王强"), names(list));
        // Drops activities started earlier, so next returns the detail screen this click opens.
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(null, 0, 0);
        LinkManDetailActivity detail = JobTests.next(main, LinkManDetailActivity.class);
        assertEquals("王强", text(detail, R.id.linkman_user_name));
        assertEquals("职位：市场专员", text(detail, R.id.linkman_user_job));
        assertEquals("组织架构:市场部", text(detail, R.id.linkman_user_departmentname));
        // The mobile is shown as digits only.
        assertEquals("13800000003", text(detail, R.id.linkman_user_mobile));
        assertEquals("wangqiang@example.com", text(detail, R.id.linkman_user_email));

        main.findViewById(R.id.main_addressbook_ll_phone).performClick();
        MobilephoneActivity phone = JobTests.next(main, MobilephoneActivity.class);
        ListAdapter book = ((ListView) phone.findViewById(R.id.lv_mobile_phone)).getAdapter();
        // Both address book numbers are listed, not only the one belonging to a colleague.
        assertEquals(2, book.getCount());
        book.getView(0, null, null).performClick();
        // Row 0 opens userid 2, so the spaced number in the address book was matched to that
        // colleague's mobile.
        assertEquals(2, JobTests.started(phone, LinkManDetailActivity.class).getIntExtra("userid", 0));

        // The detail screen opened earlier is still live, so its delete button can be used here.
        detail.findViewById(R.id.activity_linkmandetail_btnDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTests.await(detail::isFinishing);
        assertTrue("the detail stayed after deleting", detail.isFinishing());
        // The detail finishes with this result code for the list screen.
        assertEquals(208, shadowOf(detail).getResultCode());
        // The server keeps the user row and sets its status to 1 instead of removing it.
        assertEquals(1, BackendServer.start().rows("users").stream()
                .filter(u -> u.get("userid").getAsInt() == 3).findFirst().get().get("status").getAsInt());
        // A local record keeps the deleted colleague's alias, which the last test relies on to
        // name the sender in a chat.
        List<DelectedUserDbBean> deleted = new DbHelper<DelectedUserDbBean>()
                .queryForEq(main, DelectedUserDbBean.class, "userid", 3);
        assertEquals(1, deleted.size());
        assertEquals("王强", deleted.get(0).getUseralias());

        ((EditText) main.findViewById(R.id.filter_edit)).setText("");
        // The search must be cleared before the pause and resume, or the refreshed list would stay
        // filtered.
        controller.pause().resume();
        JobTests.await(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("李娜", "张伟"), names(list));
    }

    /**
     * Runs the main looper one task at a time until the tab has built its list three times: from
     * the local table, then after each of the two syncs it starts. A later rebuild would end a
     * batch delete.
     */
    private static ListView listAfterTheTabsSyncs(Main2Activity main) throws InterruptedException {
        // Each distinct adapter seen counts as one build of the list.
        List<Object> built = new ArrayList<>();
        // A ten-second deadline ends the loop even if fewer than three builds happen.
        long end = System.currentTimeMillis() + 10000;
        while (built.size() < 3 && System.currentTimeMillis() < end) {
            ListView list = main.findViewById(R.id.country_lvcountry);
            if (list != null && list.getAdapter() != null && !built.contains(list.getAdapter())) {
                built.add(list.getAdapter());
            } else if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                // Runs one task at a time rather than idling, so the loop can stop right after the
                // third build.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Returns the list even when the deadline passed, leaving the caller's asserts to fail.
        return main.findViewById(R.id.country_lvcountry);
    }

    /**
     * findFirst().get() throws if the server has no row with this userid.
     */
    private static int status(int userid) {
        return BackendServer.start().rows("users").stream()
                .filter(u -> u.get("userid").getAsInt() == userid).findFirst().get().get("status").getAsInt();
    }

    @Test
    public void theColleagueTickedInASearchIsTheOneDeleted() throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.rl_linkman).performClick();
        ListView list = listAfterTheTabsSyncs(main);
        main.findViewById(R.id.main_title_right_edit).performClick();
        // The edit button's dialog offers the select entry, which puts the list into tick mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select).performClick();
        EditText search = main.findViewById(R.id.filter_edit);
        search.setText("wang");
        // Row 0 of the filtered list is userid 3, while row 0 of the full list is userid 2; the
        // asserts check that the tick follows the colleague, not the position.
        list.getAdapter().getView(0, null, list).performClick();
        search.setText("");
        main.findViewById(R.id.linkman_Sure).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tab syncs after the delete and lists who is left.
        JobTests.await(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("李娜", "张伟"), names(list));
        assertEquals(1, status(3));
        assertEquals(0, status(2));
    }

    @Test
    public void colleaguesTickedBeforeAndInASearchAreBothDeleted() throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.rl_linkman).performClick();
        ListView list = listAfterTheTabsSyncs(main);
        main.findViewById(R.id.main_title_right_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select).performClick();
        // Ticks row 0 of the full list (userid 2), then the search's row 0 (userid 3), leaving
        // only the admin.
        list.getAdapter().getView(0, null, list).performClick();
        ((EditText) main.findViewById(R.id.filter_edit)).setText("wang");
        list.getAdapter().getView(0, null, list).performClick();
        main.findViewById(R.id.linkman_Sure).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTests.await(() -> names(list).equals(List.of("张伟")));
        assertEquals(List.of("张伟"), names(list));
    }

    /** The main screen on its 消息 tab, once the admin has made a group with both colleagues there. */
    private static Main2Activity withAGroupOfAll() throws InterruptedException {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The group needs both colleagues synced before it can be made.
        JobTests.awaitWithClock(() -> new DbHelper<UserDbBean>().queryForAll(main, UserDbBean.class).size() >= 3);
        JobTests.messageTab(main).performClick();
        JobTests.makeGroupOfBoth(main);
        return main;
    }

    @Test
    public void theAdminRefusedInABatchDeleteStaysInHisGroup() throws Exception {
        Main2Activity main = withAGroupOfAll();

        main.findViewById(R.id.rl_linkman).performClick();
        ListView list = listAfterTheTabsSyncs(main);
        main.findViewById(R.id.main_title_right_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select).performClick();
        // Select all also ticks the admin, who must be refused while the others are deleted.
        main.findViewById(R.id.ll_all).performClick();
        main.findViewById(R.id.linkman_Sure).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTests.awaitToast("以下管理员不能删除:\n张伟\n");
        assertTrue(new DbHelper<DelectedUserDbBean>().queryForEq(main, DelectedUserDbBean.class, "userid", 1).isEmpty());
        // Only the refused admin stays listed.
        JobTests.await(() -> list.getAdapter().getCount() == 1);
        // Commas around the list let the check match the whole id 1 rather than a digit in some
        // other id.
        assertTrue(("," + BackendServer.start().rows("groups").get(0).get("userids").getAsString() + ",").contains(",1,"));
    }

    @Test
    public void aGroupChatStillNamesAColleagueDeletedInABatch() throws Exception {
        Main2Activity main = withAGroupOfAll();
        // A group text from user 3, pushed to the client the way the server delivers it.
        JsonObject said = new JsonObject();
        said.addProperty("gid", BackendServer.start().rows("groups").get(0).get("groupid").getAsInt());
        said.addProperty("sid", 3);
        said.addProperty("rid", 1);
        said.addProperty("type", 1);
        said.addProperty("message", "收到");
        said.addProperty("time", "2024-05-10 09:30:00");
        JobTests.push(2, said);
        // The text must be stored locally before the sender is deleted.
        JobTests.await(() -> !new DbHelper<MessageDbBean>().queryForEq(main, MessageDbBean.class, "sendid", "3").isEmpty());

        main.findViewById(R.id.rl_linkman).performClick();
        ListView list = listAfterTheTabsSyncs(main);
        main.findViewById(R.id.main_title_right_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select).performClick();
        // In the sorted list, row 1 is userid 3, the sender of the pushed text.
        list.getAdapter().getView(1, null, list).performClick();
        main.findViewById(R.id.linkman_Sure).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTests.await(() -> list.getAdapter().getCount() == 2);
        main.findViewById(R.id.main_addressbook_ll_group).performClick();
        ShownGroupsActivity groups = JobTests.next(main, ShownGroupsActivity.class);
        shadowOf((ListView) groups.findViewById(R.id.us_group_listView)).performItemClick(0);
        ChatActivity chat = JobTests.next(groups, ChatActivity.class);
        // The chat still shows the deleted sender's name, taken from the deleted-user record.
        assertEquals("王强", text(chat, R.id.chat_msg_sendusername));
    }
}
