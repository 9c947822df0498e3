package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.bean.MessageItem;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.stub.BackendServer;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.view.RefreshableView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The enterprise's public account (its row on the 消息 tab opens PublicNewsActivity): its
 * menu's page and keyword reply, the push setting, the history and a message's detail; its
 * conversation after a reply, a sent message, a reopen and a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
    }

    /** The texts a view shows, its send time left out. */
    private static String texts(View view) {
        // Checked before the TextView case, so a send time that is itself a TextView still yields
        // nothing; this keeps whole-conversation comparisons independent of when messages were
        // shown.
        if (view.getId() == R.id.chat_msg_sendtime) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    private static boolean shows(View view, String text) {
        return texts(view).contains(text);
    }

    @Test
    public void theMenuPageKeywordReplyPushSettingAndHistoryWork() throws Exception {
        PublicNewsActivity news = openRow(messagesTab(Robolectric.buildActivity(Main2Activity.class).setup()));
        GridView menu = (GridView) news.findViewById(R.id.gv);
        // The menu comes from the server after the screen opens, so its three items are awaited
        // before any tap.
        JobTests.await(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
        assertEquals(3, menu.getAdapter().getCount());

        // 最新消息 (type 1) loads the page its menu names.
        menu.performItemClick(null, 0, 0);
        WebViewUrlActivity web = JobTests.next(news, WebViewUrlActivity.class);
        assertEquals(BackendServer.start().url() + "/pages/public?subscriptionid=1",
                shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadedUrl());

        // 办事指南 (type 2) asks for its keyword's reply, which shows in the conversation.
        menu.performItemClick(null, 1, 0);
        View conversation = news.findViewById(R.id.public_message);
        // The keyword reply arrives asynchronously, so it is awaited before the assert.
        JobTests.await(() -> shows(conversation, "办事指南：请假"));
        assertTrue(shows(conversation, "办事指南：请假"));

        // The title's right image opens the settings; turning push off is stored at the server.
        news.findViewById(R.id.head_title_right).performClick();
        PublicShezhiActivity settings = JobTests.next(news, PublicShezhiActivity.class);
        // The switch must first show push as on, so the tap below turns it off rather than on.
        JobTests.await(() -> new SharedPreferencesUtils(settings).getValue(SharedPreferencesConstant.reciveMessge, false));
        settings.findViewById(R.id.btn1).performClick();
        // The table stays empty until the request lands, so the assert reads the first stored row.
        JobTests.await(() -> !BackendServer.start().rows("allowpush").isEmpty());
        assertFalse(BackendServer.start().rows("allowpush").get(0).get("allowpush").getAsBoolean());

        // The history lists the account's messages; an article opens its detail.
        settings.findViewById(R.id.rl_history).performClick();
        HistoyMessageActivity history = JobTests.next(settings, HistoyMessageActivity.class);
        ViewGroup messages = (ViewGroup) history.findViewById(R.id.public_message);
        JobTests.await(() -> shows(messages, "新版考勤规则发布"));
        assertTrue(shows(messages, "欢迎关注云帆服务号"));
        // If no row shows the title, article stays null and the click below throws; if several do,
        // the last one wins.
        View article = null;
        for (int i = 0; i < messages.getChildCount(); i++)
            if (shows(messages.getChildAt(i), "新版考勤规则发布")) article = messages.getChildAt(i);
        article.performClick();
        MessageDetailActivity detail = JobTests.next(history, MessageDetailActivity.class);
        assertEquals(BackendServer.start().url() + "/store/ViewMaterial?id=1",
                shadowOf((WebView) detail.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }

    /** The account's conversation as shown, one entry a message. */
    private static List<String> conversation(PublicNewsActivity news) {
        ViewGroup log = news.findViewById(R.id.public_message);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < log.getChildCount(); i++) shown.add(texts(log.getChildAt(i)));
        return shown;
    }

    /** The position of each text in the conversation, which must show it once. */
    private static List<Integer> once(List<String> shown, String... texts) {
        List<Integer> at = new ArrayList<>();
        for (String text : texts) {
            List<Integer> found = new ArrayList<>();
            for (int i = 0; i < shown.size(); i++) if (shown.get(i).contains(text)) found.add(i);
            // Fails on zero matches as well as on duplicates; the message carries the whole
            // conversation for diagnosis.
            assertEquals(text + " in " + shown, 1, found.size());
            at.add(found.get(0));
        }
        return at;
    }

    /** The position of the account's row on the 消息 tab. */
    private static int row(ListView list) {
        int at = 0;
        while (!"云帆服务号".equals(((MessageItem) list.getAdapter().getItem(at)).getTitle())) at++;
        return at;
    }

    /** The account's row tapped; the account's screen it opens. */
    private static PublicNewsActivity openRow(Main2Activity main) throws InterruptedException {
        ListView list = main.findViewById(R.id.listMessage);
        // The position is passed as the id as well.
        list.performItemClick(null, row(list), row(list));
        return JobTests.next(main, PublicNewsActivity.class);
    }

    /** The unread count on the account's row. */
    private static int unread(Main2Activity main) {
        ListView list = main.findViewById(R.id.listMessage);
        return ((MessageItem) list.getAdapter().getItem(row(list))).getCount();
    }

    /** How often the app's log says it asked for, or had the answer of, the account's new messages. */
    private static long synced(String what) {
        // Counts only log lines that begin with the given word and "HTTP[" and name the sync
        // endpoint.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith(what + "HTTP[")
                && l.msg.contains("PublicSubscription/synchronizemessage")).count();
    }

    /** Opens the 消息 tab of a main screen as a login leaves it, once its sync of the account is answered. */
    private static Main2Activity messagesTab(ActivityController<Main2Activity> started) throws InterruptedException {
        // Taken before the tap, so a sync from an earlier screen or the login is not mistaken for
        // this one.
        long asked = synced("发起");
        JobTests.messageTab(started.get()).performClick();
        // Waits for a new request and for every request to have its success line; a failed answer
        // keeps the counts unequal.
        JobTests.await(() -> synced("发起") > asked && synced("响应成功") == synced("发起"));
        assertEquals(synced("发起"), synced("响应成功"));
        return started.get();
    }

    @Test
    public void aReplyASentMessageAReopenAndARestartShowEachMessageOnce() throws Exception {
        ActivityController<Main2Activity> started = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = messagesTab(started);
        // The two account messages (the welcome and the article) are unread until the row is
        // opened.
        assertEquals(2, unread(main));
        PublicNewsActivity news = openRow(main);
        JobTests.await(() -> conversation(news).size() == 2);
        GridView menu = (GridView) news.findViewById(R.id.gv);
        JobTests.await(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
        menu.performItemClick(null, 1, 0);
        // The keyword reply adds a third entry to the conversation.
        JobTests.await(() -> conversation(news).size() == 3);
        news.findViewById(R.id.iv).performClick();
        ((EditText) news.findViewById(R.id.et_sendmessage)).setText("下周的培训在哪里？");
        news.findViewById(R.id.btn_send).performClick();
        // The local store is paged; page 0 of size 10 covers all four messages.
        JobTests.await(() -> new MessageDbHelper().queryForPageSize(news, "public_11", 0, 10).size() == 4);
        String[] messages = {"欢迎关注云帆服务号", "新版考勤规则发布", "办事指南：请假", "下周的培训在哪里？"};
        once(conversation(news), messages);
        news.onBackPressed();

        // Pausing and resuming the main screen refreshes its list before the row is tapped again.
        started.pause().resume();
        PublicNewsActivity reopened = openRow(main);
        JobTests.await(() -> conversation(reopened).size() >= 4);
        List<Integer> kept = once(conversation(reopened), messages);
        assertEquals(4, conversation(reopened).size());
        // The account's messages and the sent one keep their order (the reply, by its id below
        // theirs, shows first).
        assertTrue(kept.toString(), kept.get(0) < kept.get(1) && kept.get(1) < kept.get(3));
        reopened.onBackPressed();

        // The first main screen is destroyed before a new one is built, as on a restart.
        started.pause().stop().destroy();
        Main2Activity restarted = messagesTab(Robolectric.buildActivity(Main2Activity.class).setup());
        // Everything was read before the restart, so the count is zero and the badge is hidden.
        assertEquals(0, unread(restarted));
        assertEquals(View.GONE, restarted.findViewById(R.id.message_count).getVisibility());
        PublicNewsActivity afterRestart = openRow(restarted);
        JobTests.await(() -> conversation(afterRestart).size() >= 4);
        // Entry by entry equal; send times are excluded by texts().
        assertEquals(conversation(reopened), conversation(afterRestart));
    }

    @Test
    public void aPullShowsTheOlderMessagesOnce() throws Exception {
        Main2Activity main = messagesTab(Robolectric.buildActivity(Main2Activity.class).setup());
        PublicNewsActivity news = openRow(main);
        JobTests.await(() -> conversation(news).size() == 2);
        news.findViewById(R.id.iv).performClick();
        // Two pages of ten show at first; the account's first message is left for the pull.
        for (int i = 1; i <= 19; i++) {
            ((EditText) news.findViewById(R.id.et_sendmessage)).setText("第" + i + "条");
            news.findViewById(R.id.btn_send).performClick();
        }
        // A page of 30 covers all 21 stored messages.
        JobTests.await(() -> new MessageDbHelper().queryForPageSize(news, "public_11", 0, 30).size() == 21);
        news.onBackPressed();

        PublicNewsActivity reopened = openRow(main);
        JobTests.await(() -> conversation(reopened).size() == 20);
        ((ScrollView) reopened.findViewById(R.id.activity_main_chatlog_scrollview)).scrollTo(0, 0);
        RefreshableView pull = reopened.findViewById(R.id.activity_message_app_refresh_root);
        long now = SystemClock.uptimeMillis();
        // A press at y 0 dragged to 100 and then 1000, released at 1000: a 1000 px pull down.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}};
        for (int[] step : steps) pull.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 10, step[1], 0));
        JobTests.awaitWithClock(() -> conversation(reopened).size() >= 21);
        // The oldest message now shows, and nothing already shown is repeated.
        once(conversation(reopened), "欢迎关注云帆服务号", "新版考勤规则发布", "第1条", "第19条");
        assertEquals(21, conversation(reopened).size());
    }
}
