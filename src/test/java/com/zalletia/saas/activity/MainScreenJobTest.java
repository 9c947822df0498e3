/*
 * Robolectric tests of the main screen after login, with the stub server holding texts queued
 * while the user was offline. textFrom logs in as a colleague and sends through SaaSClient as the
 * chat screen does, so the server queues the text for user 1; openMain then logs in as user 1 and
 * opens the main screen, which drains that queue into local conversations. conversation and
 * shownRows read the results from the local table and from the message tab's adapter. Other tests
 * cover a link opened while signed out and a group sync that empties the group list.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSBroadcastReceiver;
import com.zalletia.saas.bean.MessageItem;
import com.zalletia.saas.bean.PersonalMessage;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.SendMessageRequestDto;
import com.zalletia.saas.remote.dtos.SendMessageResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.saasutil.LoadGroupUtil;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * The main screen after login: messages queued while the user was away arrive as conversations,
 * and the message list keeps the chats that the group sync leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
    }

    /** A text from a colleague to zhangwei, sent as ChatActivity sends it; the server queues it. */
    private void textFrom(String sender, String text) throws InterruptedException {
        // Switches the client's session to the sender; openMain must log in as user 1 again before
        // the main screen opens.
        UserDto from = JobTests.logIn(sender);
        PersonalMessage m = new PersonalMessage();
        // The text travels as JSON inside the request's content, the nested shape the server
        // stores.
        m.setType(1);
        m.setSid(from.getUserid());
        m.setRid(1);
        m.setMessage(text);
        SendMessageRequestDto dto = new SendMessageRequestDto();
        dto.setType(1);
        dto.setContent(new Gson().toJson(m));
        // A one-element array lets the anonymous callback set a flag the method can read.
        boolean[] sent = new boolean[1];
        SaaSClient.Sendmessage(app, dto, new HttpResponseHandler<SendMessageResponseDto>() {
            @Override
            public void onSuccess(SendMessageResponseDto result) {
                sent[0] = true;
            }
        });
        // Polls until onSuccess runs; the assert then fails if the send never completed.
        JobTests.await(() -> sent[0]);
        assertTrue("not sent", sent[0]);
    }

    /** zhangwei logs in and the main screen opens. */
    private Main2Activity openMain() {
        JobTests.logIn("zhangwei");
        return Robolectric.buildActivity(Main2Activity.class, new Intent(app, Main2Activity.class)).setup().get();
    }

    private static GroupDbBean conversation(String groupid) {
        // Returns null when no conversation has that id, which the tests use as "not there".
        return new DbHelper<GroupDbBean>().queryOne(RuntimeEnvironment.getApplication(), GroupDbBean.class, "groupid", groupid);
    }

    /** The message tab's rows by title, each with its unread count. */
    private static Map<String, Integer> shownRows(Main2Activity main) {
        ListView list = main.findViewById(R.id.listMessage);
        Map<String, Integer> rows = new HashMap<>();
        // The list or its adapter may not exist before the tab renders; the map is then empty, so
        // the awaits keep polling.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            MessageItem item = (MessageItem) adapter.getItem(i);
            rows.put(item.getTitle(), item.getCount());
        }
        return rows;
    }

    @Test
    public void offlineTextsFromTwoNewSendersAllArriveAsConversations() throws Exception {
        textFrom("lina", "周报已发你邮箱");
        textFrom("lina", "下午三点评审");
        textFrom("wangqiang", "客户资料在共享盘");
        Main2Activity main = openMain();
        // Both the drained queue and both conversations are awaited, since the queue can be empty
        // before the conversations are stored.
        JobTests.awaitWithClock(() -> BackendServer.start().rows("offline").isEmpty() && conversation("person_1_2") != null
                && conversation("person_1_3") != null);

        assertTrue(BackendServer.start().rows("offline").isEmpty());
        GroupDbBean lina = conversation("person_1_2");
        assertNotNull("李娜's texts were dropped", lina);
        assertEquals("李娜", lina.getName());
        // Two texts from one sender give an unread count of 2 and the later text as latest
        // content.
        assertEquals(2, lina.getUnreadnumber());
        assertEquals("下午三点评审", lina.getNewmcontent());
        // The first page of 15 holds both stored texts, so neither was dropped.
        assertEquals(2, new MessageDbHelper().queryForPageSize(app, "person_1_2", 0, 15).size());
        GroupDbBean wang = conversation("person_1_3");
        assertNotNull(wang);
        assertEquals(1, wang.getUnreadnumber());

        JobTests.messageTab(main).performClick();
        JobTests.awaitWithClock(() -> shownRows(main).containsKey("王强"));
        Map<String, Integer> rows = shownRows(main);
        assertEquals(Integer.valueOf(2), rows.get("李娜"));
        assertEquals(Integer.valueOf(1), rows.get("王强"));
    }

    @Test
    public void elevenOfflineTextsFromOneColleagueAllArrive() throws Exception {
        // More than the server hands over at once: it answers in two pages.
        for (int i = 1; i <= 11; i++) textFrom("lina", "第" + i + "条");
        openMain();
        JobTests.awaitWithClock(() -> BackendServer.start().rows("offline").isEmpty() && conversation("person_1_2") != null
                && conversation("person_1_2").getUnreadnumber() == 11);

        assertEquals(11, conversation("person_1_2").getUnreadnumber());
        // The latest content is the eleventh text, so the second page was stored after the first.
        assertEquals("第11条", conversation("person_1_2").getNewmcontent());
        assertEquals(11, new MessageDbHelper().queryForPageSize(app, "person_1_2", 0, 15).size());
    }

    @Test
    public void aMainScreenLinkFollowedWhileSignedOutClosesWithoutListeningOn() throws Exception {
        // No user is logged in here, since freshState ran and logIn did not.
        UrlAuthActivity link = Robolectric.buildActivity(UrlAuthActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("saas://urlauth?activity=main"))).setup().get();
        ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class,
                JobTests.started(link, Main2Activity.class)).setup();
        // The main screen started by the link must finish itself without a user.
        assertTrue("the main screen stayed open without a user", main.get().isFinishing());
        main.pause().stop().destroy();
        // After destroy, no receiver of this app's type may still be registered for screen-off.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF))) {
            assertFalse("the closed main screen still listens", receiver instanceof SaaSBroadcastReceiver);
        }
    }

    @Test
    public void anEmptiedGroupListRemovesOnlyTheGroupConversation() throws Exception {
        // Logs in without opening the main screen, so local rows can be seeded before any sync
        // runs.
        JobTests.logIn("zhangwei");
        // The phone still holds a chat with 李娜 and one in group 9 from an earlier login; the server no longer has the group.
        GroupDbBean chat = LoadGroupUtil.getPersonalGroup(app, 1, 2, "李娜", "", true);
        // Both seeded conversations get a latest message, as real conversations would have.
        chat.setNewmid(1);
        chat.setNewmcontent("收到");
        new DbHelper<GroupDbBean>().update(app, chat);
        GroupDbBean group = LoadGroupUtil.getGroupGroup(app, 1, 9, "项目组", "", true);
        group.setNewmid(2);
        new DbHelper<GroupDbBean>().update(app, group);
        // The local membership row that the group sync should remove along with the group.
        UserGroupDbBean member = new UserGroupDbBean();
        member.setUserid(1);
        member.setGroupid(9);
        member.setName("项目组");
        member.setAlluserids("1,2,3");
        new DbHelper<UserGroupDbBean>().create(app, member);

        Main2Activity main = openMain();
        // Also waits until the client has posted its conversation list to the server, which the
        // asserts below read.
        JobTests.awaitWithClock(() -> conversation("group_1_9") == null && !BackendServer.start().rows("lastmessagegroups").isEmpty());
        assertNull(conversation("group_1_9"));
        assertTrue(new DbHelper<UserGroupDbBean>().queryForEq(app, UserGroupDbBean.class, "userid", 1).isEmpty());
        assertNotNull("the chat with 李娜 went with the groups", conversation("person_1_2"));
        JsonObject synced = BackendServer.start().rows("lastmessagegroups").get(0);
        // The conversation list posted to the server still includes the one-to-one chat.
        assertTrue(synced.get("groupids").getAsString().contains("person_1_2"));

        JobTests.messageTab(main).performClick();
        JobTests.awaitWithClock(() -> shownRows(main).containsKey("李娜"));
        assertTrue(shownRows(main).containsKey("李娜"));
        assertFalse(shownRows(main).containsKey("项目组"));
        ListView list = main.findViewById(R.id.listMessage);
        int row = 0;
        while (!"李娜".equals(((MessageItem) list.getAdapter().getItem(row)).getTitle())) row++;
        list.performItemClick(null, row, row);
        assertEquals("person_1_2", JobTests.started(main, ChatActivity.class).getStringExtra("groupid"));
    }
}
