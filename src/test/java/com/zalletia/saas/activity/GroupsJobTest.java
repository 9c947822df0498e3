/*
 * Robolectric tests of the group lifecycle through the UI: creating a group from the picker,
 * renaming it, quitting it, and the group list refreshing afterwards. Each step is checked against
 * the stub server's groups table, whose first row is the one group a test makes, and against the
 * local group and membership tables. messagesTab logs in, opens the main screen and waits until
 * the user and both colleagues are synced, so the picker has its two rows. Activities are reached
 * with JobTests.next from the screen that started them, and results and restarts are delivered by
 * hand through Robolectric shadows.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * A user creates a group with two colleagues from the 消息 tab's "+", renames it from the group
 * settings, and quits it: the server's group row follows each step, and the local group list
 * drops the group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears the server, so that row 0 of groups is the group this test creates.
        JobTests.freshState();
    }

    /**
     * Reads row 0 only; this is sound because every test here makes a single group, which the
     * first test checks at creation.
     */
    private static JsonObject serverGroup() {
        return BackendServer.start().rows("groups").get(0);
    }

    /** zhangwei's main screen on its 消息 tab, once it has synced the colleagues the picker lists. */
    private Main2Activity messagesTab() throws InterruptedException {
        JobTests.logIn("zhangwei");
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, new Intent(app, Main2Activity.class)).setup().get();
        // At least three users means the logged-in user plus the two colleagues the picker lists.
        JobTests.awaitWithClock(() -> new DbHelper<UserDbBean>().queryForAll(app, UserDbBean.class).size() >= 3);
        JobTests.messageTab(main).performClick();
        return main;
    }

    @Test
    public void aGroupIsCreatedRenamedAndQuit() throws Exception {
        Main2Activity main = messagesTab();
        main.findViewById(R.id.main_title_right).performClick();
        CreateGroupsActivity create = JobTests.next(main, CreateGroupsActivity.class);

        ListView colleagues = create.findViewById(R.id.lv_addmember);
        // Three users are synced but two rows are shown, so the picker leaves out the logged-in
        // user.
        assertEquals(2, colleagues.getAdapter().getCount());
        // Each row view is built fresh (null convertView) and clicked, which ticks that colleague.
        colleagues.getAdapter().getView(0, null, colleagues).performClick();
        colleagues.getAdapter().getView(1, null, colleagues).performClick();
        create.findViewById(R.id.head_TitleActionBtn).performClick();
        JobTests.await(create::isFinishing);
        assertEquals(1, BackendServer.start().rows("groups").size());
        JsonObject group = serverGroup();
        int gid = group.get("groupid").getAsInt();
        // The creator is added to the ticked colleagues, giving userids 1,2,3, and the default
        // name joins the members' names in that order.
        assertEquals("1,2,3", group.get("userids").getAsString());
        assertEquals("张伟,李娜,王强", group.get("name").getAsString());

        ChatActivity chat = JobTests.next(create, ChatActivity.class);
        // The chat id is built from user 1 and the gid the server assigned.
        assertEquals("group_1_" + gid, chat.getIntent().getStringExtra("groupid"));
        chat.findViewById(R.id.head_title_right).performClick();
        GroupEditActivity settings = JobTests.next(chat, GroupEditActivity.class);

        settings.findViewById(R.id.groupname_ly).performClick();
        // The request intent is taken before next consumes it, because receiveResult needs it to
        // route the rename result back to settings.
        Intent renameIntent = shadowOf(settings).peekNextStartedActivityForResult().intent;
        EditGroupNameActivity rename = JobTests.next(settings, EditGroupNameActivity.class);
        ((EditText) rename.findViewById(R.id.editText_gname)).setText("周会小组");
        rename.findViewById(R.id.head_TitleActionBtn).performClick();
        JobTests.await(rename::isFinishing);
        assertEquals("周会小组", serverGroup().get("name").getAsString());
        // Hands the rename's result intent to the settings screen as the framework would on
        // return, with the code this app uses.
        shadowOf(settings).receiveResult(renameIntent, 206, shadowOf(rename).getResultIntent());

        settings.findViewById(R.id.activity_linkmandetail_btnDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTests.await(settings::isFinishing);
        // Quitting removes user 1 but keeps the group for the other two members.
        assertEquals("2,3", serverGroup().get("userids").getAsString());
        assertNull(new DbHelper<GroupDbBean>().queryOne(app, GroupDbBean.class, "groupid", "group_1_" + gid));
        // Both the conversation row and user 1's membership rows must be gone locally.
        assertTrue(new DbHelper<UserGroupDbBean>().queryForEq(app, UserGroupDbBean.class, "userid", 1).isEmpty());

        ShownGroupsActivity groups = JobTests.next(settings, ShownGroupsActivity.class);
        // With no group left, the list screen shows its ll_qunzhun view; the second test checks
        // the same view after a restart.
        assertEquals(View.VISIBLE, groups.findViewById(R.id.ll_qunzhun).getVisibility());
    }

    @Test
    public void theOpenGroupListDropsAQuitGroup() throws Exception {
        Main2Activity main = messagesTab();
        // Gives the user one group with both colleagues, the single row the list shows below.
        JobTests.makeGroupOfBoth(main);

        main.findViewById(R.id.main_title_right).performClick();
        CreateGroupsActivity picker = JobTests.next(main, CreateGroupsActivity.class);
        picker.findViewById(R.id.choosegroup_layout).performClick();
        // Built through a controller from the started intent, so the list can be paused, stopped
        // and later restarted in place.
        ActivityController<ShownGroupsActivity> list = Robolectric.buildActivity(ShownGroupsActivity.class,
                JobTests.started(picker, ShownGroupsActivity.class)).setup();
        ListView groups = list.get().findViewById(R.id.us_group_listView);
        assertEquals(1, groups.getAdapter().getCount());
        shadowOf(groups).performItemClick(0);
        // Moves the list to the background, as opening the chat over it would.
        list.pause().stop();
        ChatActivity chat = JobTests.next(list.get(), ChatActivity.class);
        chat.findViewById(R.id.head_title_right).performClick();
        GroupEditActivity settings = JobTests.next(chat, GroupEditActivity.class);
        settings.findViewById(R.id.activity_linkmandetail_btnDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTests.await(settings::isFinishing);

        // Bringing the list back to the front must reload it; idling the main looper lets that
        // reload run before the asserts.
        list.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.ll_qunzhun).getVisibility());
        // No children means the list view renders no row for the quit group.
        assertEquals(0, groups.getChildCount());
    }

    @Test
    public void aColleagueTickedBeforeASearchJoinsTheGroup() throws Exception {
        Main2Activity main = messagesTab();
        main.findViewById(R.id.main_title_right).performClick();
        CreateGroupsActivity create = JobTests.next(main, CreateGroupsActivity.class);
        ListView colleagues = create.findViewById(R.id.lv_addmember);
        // Ticks the first colleague in the full list, then the search leaves only the other
        // colleague at row 0 and ticks that one; both ticks must survive the filter, giving three
        // userids.
        colleagues.getAdapter().getView(0, null, colleagues).performClick();
        ((EditText) create.findViewById(R.id.addmembe_search)).setText("王");
        colleagues.getAdapter().getView(0, null, colleagues).performClick();
        create.findViewById(R.id.head_TitleActionBtn).performClick();
        JobTests.await(create::isFinishing);
        assertEquals(1, BackendServer.start().rows("groups").size());
        assertEquals(3, serverGroup().get("userids").getAsString().split(",").length);
    }
}
