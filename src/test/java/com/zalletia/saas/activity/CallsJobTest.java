/*
 * Runs the call tab under Robolectric from the login screen onward and checks two records of each
 * call: the rows the stub BackendServer keeps in its "calls" table and the CallLogBean the app
 * stores in shared preferences for the signed-in user, id 2. Tests that need an earlier call write
 * that bean before logging in. They then drive the screens through the helpers: tab opens a tab
 * and waits for a view, and redial taps a log row and confirms the dialog. Because dialling
 * finishes asynchronously, each test polls calls() and logged() with JobTests.await before
 * asserting.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.CallLogBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.stub.BackendServer;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.view.MemberAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

/**
 * A member's 电话 tab: from its "+" she dials a colleague, and from its log she redials a phone
 * conference and a number of the phone book that its detail screen called.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsJobTest {

    /**
     * Runs before every test; assertions such as a single server call row after the first dial
     * rely on each test starting from the state this sets up.
     */
    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
    }

    /** lina logs in on the login screen; the main screen opens, with the colleagues synced. */
    private static Main2Activity logInAsLina() throws InterruptedException {
        // setup() drives the activity through create, start and resume, so its tabs and views
        // exist when the method returns.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, JobTests.logInOnScreen("lina", "Ln#2024saas")).setup().get();
        // The local users row for userid 3 is taken as the sign that the colleague sync has
        // finished; the picker counts below would be read too early without this wait.
        JobTests.await(() -> new DbHelper<UserDbBean>().queryForEq(main, UserDbBean.class, "userid", 3).size() == 1);
        return main;
    }

    /**
     * Each dial the app sends adds one row here with "initiator" and "receiver", plus "title" for
     * a conference.
     */
    private static List<JsonObject> calls() {
        return BackendServer.start().rows("calls");
    }

    /** The call log the app keeps for lina; null before her first call. */
    private static CallLogBean log() {
        // The "_2" suffix is the signed-in user's id, so this reads only that account's log.
        return new SharedPreferencesUtils(RuntimeEnvironment.getApplication())
                .getObject(SharedPreferencesConstant.CallLog + "_2", CallLogBean.class);
    }

    private static int logged() {
        // CallLogBean keeps one element per call in each of its parallel lists, as the seeded
        // entries show, so the size of infos is the number of logged calls.
        return log() == null ? 0 : log().getInfos().size();
    }

    /**
     * Builds a fresh row view from the adapter, with no convertView, so the text can be read
     * without the ListView having laid out its children.
     */
    private static String row(ListView list, int position, int id) {
        return JobTests.text(list.getAdapter().getView(position, null, list), id);
    }

    /** Opens a tab of the main screen and returns the view with this id on it. */
    private static <V extends View> V tab(Main2Activity main, int tab, int id) throws InterruptedException {
        // The tab's content is looked up only after the click, and the wait returns once a view
        // with that id can be found.
        main.findViewById(tab).performClick();
        JobTests.await(() -> main.findViewById(id) != null);
        return main.findViewById(id);
    }

    /** The 电话 tab's log, its row at this position tapped and the call confirmed. */
    private static ListView redial(Main2Activity main, int position) throws InterruptedException {
        ListView log = tab(main, R.id.rl_call, R.id.callLog_listView);
        // The tapped row's view is rendered from the adapter; the position is passed both as
        // position and as id.
        log.performItemClick(log.getAdapter().getView(position, null, log), position, position);
        // The tap shows a confirmation dialog, so the latest dialog's confirm button has to be
        // clicked after it for the call to start.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alert_dialog_assign).performClick();
        return log;
    }

    @Test
    public void dialAColleagueAndRedialAConferenceFromTheLog() throws Exception {
        // What a phone conference from lina's group chat with 张伟 left in her call log, as
        // ChatActivity.MeetCall writes it.
        CallLogBean conference = new CallLogBean();
        // Each of the six lists gets exactly one element, so index 0 means the same call in all of
        // them.
        conference.getInfos().add("电话会议");
        conference.getNames().add(new String[]{"张伟", "李娜"});
        // User ids line up with the names by index: 1 with the first name and 2, the signed-in
        // user, with the second.
        conference.getUserIds().add(new Integer[]{1, 2});
        conference.getTimes().add(new Date());
        conference.getTypes().add(1);
        conference.getIcons().add("");
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setObject(SharedPreferencesConstant.CallLog + "_2", conference);

        Main2Activity main = logInAsLina();
        ListView log = tab(main, R.id.rl_call, R.id.callLog_listView);
        // The title joins the stored names with a comma, so {"张伟", "李娜"} is shown as "张伟,李娜".
        assertEquals(1, log.getAdapter().getCount());
        assertEquals("张伟,李娜", row(log, 0, R.id.txt_call_title));

        // The title's right button opens UCActivity, which in turn starts the member picker.
        main.findViewById(R.id.main_title_right).performClick();
        UCActivity uc = JobTests.next(main, UCActivity.class);
        SelectMemberActivity picker = JobTests.next(uc, SelectMemberActivity.class);
        ListView members = picker.findViewById(R.id.lv_addmember);
        MemberAdapter adapter = (MemberAdapter) members.getAdapter();
        // Three users are synced, but two rows are listed. The search test below reaches user 3,
        // so the signed-in user, id 2, is the one left out.
        assertEquals(2, adapter.getCount());
        assertEquals("张伟", adapter.getList().get(0).getName());
        // In the call picker a tap on a colleague dials at once.
        members.performItemClick(members.getChildAt(0), 0, 0);
        // Waits for both effects of the dial: one server row, and the log growing from the seeded
        // entry to two.
        JobTests.await(() -> calls().size() == 1 && logged() == 2);
        assertEquals(1, calls().size());
        assertEquals("13800000002", calls().get(0).get("initiator").getAsString());
        assertEquals("13800000001", calls().get(0).get("receiver").getAsString());

        // New entries go on top, so after the direct dial the seeded conference has moved to
        // position 1; redialling position 1 repeats that conference.
        redial(main, 1);
        JobTests.awaitToast("已发起会议，请注意接听来电！");
        assertEquals(2, calls().size());
        JsonObject redial = calls().get(1);
        assertEquals("13800000002", redial.get("initiator").getAsString());
        // A conference's receiver is a JSON array rather than a string, so it is compared as
        // serialized text. Because the signed-in user is among the stored participants, the
        // initiator's own number is in it too.
        assertEquals("[\"13800000001\",\"13800000002\"]", redial.get("receiver").toString());
        assertEquals("张伟,李娜", redial.get("title").getAsString());
        // Newest first: position 0 is the redialled conference, position 1 the direct dial, and
        // position 2 the seeded entry.
        assertEquals(3, log.getAdapter().getCount());
        assertEquals("张伟,李娜", row(log, 0, R.id.txt_call_title));
        assertEquals("电话会议", row(log, 0, R.id.txt_call_info));
        assertEquals("张伟", row(log, 1, R.id.txt_call_title));
        assertEquals("点击拨号", row(log, 1, R.id.txt_call_info));
    }

    @Test
    public void theColleagueTappedInASearchIsTheOneCalled() throws Exception {
        Main2Activity main = logInAsLina();
        tab(main, R.id.rl_call, R.id.callLog_listView);
        main.findViewById(R.id.main_title_right).performClick();
        SelectMemberActivity picker = JobTests.next(JobTests.next(main, UCActivity.class), SelectMemberActivity.class);
        ((EditText) picker.findViewById(R.id.addmembe_search)).setText("王");
        ListView members = picker.findViewById(R.id.lv_addmember);
        assertEquals(1, members.getAdapter().getCount());
        // Position 0 of the filtered list belongs to user 3, not to the first colleague of the
        // unfiltered list. The receiver check shows that the filtered row is the one dialled.
        members.performItemClick(null, 0, 0);
        JobTests.await(() -> calls().size() == 1);
        assertEquals("13800000003", calls().get(0).get("receiver").getAsString());
    }

    @Test
    public void aPhoneBookNumberIsCalledFromItsDetailAndRedialledFromTheLog() throws Exception {
        // The phone's address book: two numbers, one of them a colleague's.
        JobTests.provide(ContactsContract.AUTHORITY, new Object[]{"赵六", "139-1234-5678"}, new Object[]{"李娜", "138 0000 0002"});
        Main2Activity main = logInAsLina();
        tab(main, R.id.rl_linkman, R.id.main_addressbook_ll_phone).performClick();
        MobilephoneActivity phoneBook = JobTests.next(main, MobilephoneActivity.class);
        ListView contacts = phoneBook.findViewById(R.id.lv_mobile_phone);
        // 赵六 is no colleague: his row opens the phone contact's detail.
        contacts.getAdapter().getView(1, null, contacts).performClick();
        TelPhoneDetailActivity detail = JobTests.next(phoneBook, TelPhoneDetailActivity.class);
        assertEquals("赵六", JobTests.text(detail, R.id.linkman_user_name));
        // The dashes in the stored number are stripped on the detail screen, and that bare form is
        // also what the server receives.
        assertEquals("13912345678", JobTests.text(detail, R.id.linkman_user_mobile));

        detail.findViewById(R.id.linkman_user_callmobile).performClick();
        // This is the first call of the test, so the log holds exactly one entry.
        JobTests.await(() -> calls().size() == 1 && logged() == 1);
        assertEquals("13800000002", calls().get(0).get("initiator").getAsString());
        assertEquals("13912345678", calls().get(0).get("receiver").getAsString());

        // The only log entry is at position 0, and its title is the contact's name, not the
        // number.
        ListView log = redial(main, 0);
        assertEquals("赵六", row(log, 0, R.id.txt_call_title));
        // A single-number redial shows a different toast from the conference redial in the first
        // test.
        JobTests.awaitToast("已发起呼叫，请注意接听来电！");
        assertEquals(2, calls().size());
        assertEquals("13800000002", calls().get(1).get("initiator").getAsString());
        assertEquals("13912345678", calls().get(1).get("receiver").getAsString());
    }

    @Test
    public void aConferenceWithAColleagueWhoHasLeftIsRedialledWithTheOthers() throws Exception {
        // 赵六 has left the enterprise since, so no colleague row is his.
        CallLogBean conference = new CallLogBean();
        conference.getInfos().add("电话会议");
        conference.getNames().add(new String[]{"张伟", "赵六"});
        // User 9 is not among the synced colleagues.
        conference.getUserIds().add(new Integer[]{1, 9});
        conference.getTimes().add(new Date());
        conference.getTypes().add(1);
        conference.getIcons().add("");
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setObject(SharedPreferencesConstant.CallLog + "_2", conference);

        redial(logInAsLina(), 0);
        JobTests.awaitToast("已发起会议，请注意接听来电！");
        // The receivers hold only user 1's number: user 9 has no colleague row and is dropped. The
        // signed-in user is not among the stored participants, so, unlike in the first test, the
        // initiator's number is absent.
        assertEquals("[\"13800000001\"]", calls().get(0).get("receiver").toString());
    }
}
