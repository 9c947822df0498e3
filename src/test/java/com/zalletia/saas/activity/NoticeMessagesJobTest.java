/*
 * Drives Main2Activity under Robolectric after setUp has reset state and logged in. Each test
 * waits until the app increment has stored the mail and OA reminder apps, switches to the message
 * tab, and injects push messages as JSON through JobTests.push. It idles the main looper after
 * each step so the list rows are built before they are read. The first test clicks each row by
 * title through open and checks the screen that JobTests.next returns. The second reads a
 * conversation row's description through shownText after two pushes to the same conversation.
 */
package com.zalletia.saas.activity;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.bean.MessageItem;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.AppDbBean;
import com.zalletia.saas.db.bean.UserDbBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A system notice, a mail reminder and an OA reminder arrive by push: each gets its row in the
 * 消息 tab, and each row opens its screen showing the stored message.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeMessagesJobTest {

    /**
     * Appcodes of the two reminder apps: each is matched against stored AppDbBean rows and sent as
     * the appcode of a type 3 push, and the second test builds the conversation id from app_1_
     * plus MAIL.
     */
    private static final String MAIL = "1117620000001";
    private static final String OA = "1117400000001";

    /**
     * Runs before each test, so each test starts from JobTests.freshState with the zhangwei login
     * made on that reset state.
     */
    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
    }

    /** Whether the main screen's app increment has stored the seeded app with this code. */
    private static boolean stored(String appcode) {
        // A null row means the increment has not stored the app yet, which is why the tests poll
        // this through JobTests.await instead of checking it once.
        return new DbHelper<AppDbBean>().queryOne(RuntimeEnvironment.getApplication(), AppDbBean.class, "appcode", appcode) != null;
    }

    private static void push(int type, String content) {
        // Gson's JsonParser parses leniently, which lets the tests write unquoted keys and
        // single-quoted strings; content that is not a JSON object makes getAsJsonObject throw.
        JobTests.push(type, JsonParser.parseString(content).getAsJsonObject());
    }

    /** Opens the screen that the message row with this title starts. */
    private static <T extends BaseActivity> T open(Main2Activity main, ListView rows, String title, Class<T> type)
            throws InterruptedException {
        // Clicks the first row whose MessageItem title equals the given one, passing a null view
        // and the position as both position and id; if no row matches, the AssertionError names
        // the missing title.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(((MessageItem) rows.getAdapter().getItem(i)).getTitle())) {
                rows.performItemClick(null, i, i);
                return JobTests.next(main, type);
            }
        }
        throw new AssertionError("no message row " + title);
    }

    @Test
    public void systemMailAndOaRowsOpenTheirScreensWithTheStoredMessages() throws Exception {
        // setup takes the activity through create, start and resume, so the main screen is running
        // before the test waits on the app increment.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The mail and OA reminder apps reach the device with the app increment.
        JobTests.await(() -> stored(MAIL) && stored(OA));
        JobTests.messageTab(main).performClick();
        // Runs the tasks posted to the main thread, so the tab switch has taken effect before the
        // pushes arrive.
        shadowOf(Looper.getMainLooper()).idle();
        // Type 4 carries the system notice; type 3 carries app reminders tagged with an appcode,
        // whose data key-value pairs the reminder screens render.
        push(4, "{rid: 1, type: 1, message: '系统将于今晚22点维护', time: '2026-03-02 09:00:00'}");
        push(3, "{appcode: '" + MAIL + "', rid: 1, type: 1, message: '李娜:季度报表', time: '2026-03-02 09:05:00',"
                + " data: [{key: 'name', value: '李娜'}, {key: 'title', value: '季度报表'}, {key: 'mail', value: 'lina@example.com'}]}");
        push(3, "{appcode: '" + OA + "', rid: 1, type: 1, message: '请假申请', time: '2026-03-02 09:10:00',"
                + " data: [{key: 'type', value: '请假申请'}, {key: 'status', value: '待审批'}, {key: 'name', value: '王强'},"
                + " {key: 'reason', value: '家中有事'}]}");
        ListView rows = main.findViewById(R.id.listMessage);
        shadowOf(Looper.getMainLooper()).idle();
        // Forgets the activities started so far, so the screen each open call finds comes from its
        // own row click rather than from an earlier start.
        shadowOf(main).clearNextStartedActivities();

        SystemMessageActivity system = open(main, rows, "系统消息", SystemMessageActivity.class);
        ListView notices = system.findViewById(R.id.lv_message_system);
        // The system screen lists just the one notice pushed, with its message as content and its
        // time shown unchanged.
        assertEquals(1, notices.getAdapter().getCount());
        View notice = notices.getAdapter().getView(0, null, notices);
        assertEquals("系统将于今晚22点维护", text(notice, R.id.tv_content));
        assertEquals("2026-03-02 09:00:00", text(notice, R.id.tv_time));

        MailChatMessageActivity mail = open(main, rows, "移动云邮提醒", MailChatMessageActivity.class);
        LinearLayout mails = mail.findViewById(R.id.mailchat_message);
        // The layout is polled until it holds one child, because it is not filled by the time the
        // screen starts.
        JobTests.await(() -> mails.getChildCount() == 1);
        assertEquals(1, mails.getChildCount());
        assertEquals("李娜", text(mails.getChildAt(0), R.id.tv_name));
        assertEquals("季度报表", text(mails.getChildAt(0), R.id.tv_title));

        PashoAMessageActivity oa = open(main, rows, "移动云签提醒", PashoAMessageActivity.class);
        LinearLayout affairs = oa.findViewById(R.id.pushoa_message);
        JobTests.await(() -> affairs.getChildCount() == 1);
        assertEquals(1, affairs.getChildCount());
        View affair = affairs.getChildAt(0);
        assertEquals("请假申请", text(affair, R.id.tv_title));
        // The OA row prefixes the reason with 事由： and the initiator with 发起人:, taking both from
        // the reason and name data pairs, while the type and status values fill title and state as
        // given.
        assertEquals("事由：家中有事", text(affair, R.id.tv_content));
        assertEquals("发起人:王强", text(affair, R.id.tv_name));
        assertEquals("待审批", text(affair, R.id.tv_state));
    }

    /** The text the message row of this conversation shows under its title. */
    private static String shownText(ListView rows, String groupid) {
        // Finds the row by its MessageItem group id rather than by title and returns its
        // description; as in open, a missing row fails with an AssertionError.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            MessageItem item = (MessageItem) rows.getAdapter().getItem(i);
            if (groupid.equals(item.getGroupId())) return item.getDesc();
        }
        throw new AssertionError("no message row for " + groupid);
    }

    @Test
    public void aMailReminderShowsItsWholeSubjectUnderTheSender() throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The reminder names the sender by the colleague's name once the contacts have reached the device.
        JobTests.await(() -> stored(MAIL) && new DbHelper<UserDbBean>().queryOne(RuntimeEnvironment.getApplication(),
                UserDbBean.class, "email", "lina@example.com") != null);
        JobTests.messageTab(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = main.findViewById(R.id.listMessage);
        String data = ", data: [{key: 'name', value: '李娜'}, {key: 'mail', value: 'lina@example.com'}]}";

        // The test expects the part before the first colon to be replaced by the contact's name
        // while later colons stay: 'lina:会议纪要:第三季度' must show as '李娜:会议纪要:第三季度'.
        push(3, "{appcode: '" + MAIL + "', rid: 1, type: 1, message: 'lina:会议纪要:第三季度', time: '2026-03-02 09:05:00'" + data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李娜:会议纪要:第三季度", shownText(rows, "app_1_" + MAIL));

        // A message with no colon is expected to gain the name prefix, so '季度报表' must show as
        // '李娜:季度报表' in the same conversation's row.
        push(3, "{appcode: '" + MAIL + "', rid: 1, type: 1, message: '季度报表', time: '2026-03-02 09:06:00'" + data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李娜:季度报表", shownText(rows, "app_1_" + MAIL));
    }
}
