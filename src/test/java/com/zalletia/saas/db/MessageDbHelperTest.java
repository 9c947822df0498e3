/*
 * Tests MessageDbHelper on the Robolectric application's database. Messages are written through a
 * generic DbHelper, then read back in pages per conversation and deleted per conversation or per
 * message id. The message helper fills rows with fixed values so they can be checked field by
 * field. The tests rely on the ids the database hands out, not on fixed numbers.
 */
package com.zalletia.saas.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalletia.saas.db.bean.AppMessageDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.MessageExpandDbBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A chat screen's pages of stored messages, and what deleting a conversation or message removes. */
@RunWith(RobolectricTestRunner.class)
public class MessageDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Helper under test, shared by both tests.
     */
    private final MessageDbHelper messagedb = new MessageDbHelper();

    /**
     * getId is read from the returned bean after create, so create is expected to set the stored
     * id on it.
     */
    private MessageDbBean message(String groupid, String content) {
        MessageDbBean mb = new MessageDbBean();
        mb.setRid(7);
        mb.setType(1);
        mb.setContenttype(3);
        mb.setContent(content);
        mb.setGroupid(groupid);
        mb.setSendid("12");
        mb.setSendtime("2020-01-02 03:04:05");
        mb.setAudiolength(4);
        mb.setLocal("/a.amr");
        new DbHelper<MessageDbBean>().create(context, mb);
        return mb;
    }

    /**
     * Keeps the query's order, so comparisons also check sorting.
     */
    private static List<Integer> ids(List<MessageDbBean> messages) {
        List<Integer> ids = new ArrayList<>();
        for (MessageDbBean m : messages) {
            ids.add(m.getId());
        }
        return ids;
    }

    @Test
    public void pagesOneConversationNewestFirstBelowMaxid() {
        List<Integer> mine = new ArrayList<>();
        // Interleaves two conversations, so one conversation's ids are not consecutive and the
        // page must filter by groupid.
        for (int i = 0; i < 5; i++) {
            mine.add(message("person_12_34", "m" + i).getId());
            message("person_12_56", "other" + i);
        }

        // A maxid of 0 puts no upper bound: the three newest ids come back in descending order.
        List<MessageDbBean> page = messagedb.queryForPageSize(context, "person_12_34", 0, 3);
        assertEquals(List.of(mine.get(4), mine.get(3), mine.get(2)), ids(page));
        MessageDbBean newest = page.get(0);
        assertEquals("m4", newest.getContent());
        assertEquals("person_12_34", newest.getGroupid());
        assertEquals(1, newest.getType());
        assertEquals(3, newest.getContenttype());
        assertEquals("12", newest.getSendid());
        assertEquals("2020-01-02 03:04:05", newest.getSendtime());
        assertEquals(4, newest.getAudiolength());
        assertEquals("/a.amr", newest.getLocal());

        // A maxid returns only older ids, excluding itself: mine[2] gives mine[1] and mine[0], and
        // mine[0] gives nothing.
        assertEquals(List.of(mine.get(1), mine.get(0)),
                ids(messagedb.queryForPageSize(context, "person_12_34", mine.get(2), 3)));
        assertEquals(List.of(), ids(messagedb.queryForPageSize(context, "person_12_34", mine.get(0), 3)));
    }

    @Test
    public void deletesOnlyTheGivenConversationOrMessage() {
        DbHelper<AppMessageDbBean> appbean = new DbHelper<>();
        DbHelper<MessageExpandDbBean> expandbean = new DbHelper<>();
        // Two app conversations with two messages each, every message paired with an app row and
        // an expand row keyed by groupid and mid.
        for (String groupid : new String[]{"app_12_a", "app_12_b"}) {
            for (int mid = 1; mid <= 2; mid++) {
                int id = message(groupid, "x").getId();
                AppMessageDbBean am = new AppMessageDbBean();
                am.setGroupid(groupid);
                am.setMid(id);
                am.setUrl("http://app/" + id);
                appbean.create(context, am);
                MessageExpandDbBean me = new MessageExpandDbBean();
                me.setGroupid(groupid);
                me.setMid(id);
                me.setType(1);
                me.setContent("true");
                expandbean.create(context, me);
            }
        }
        // The page is newest first, so index 1 of a two-row page is app_12_b's first message.
        int firstOfB = messagedb.queryForPageSize(context, "app_12_b", 0, 2).get(1).getId();

        // Each of the three tables is cleared by groupid separately; app_12_b must remain
        // untouched.
        messagedb.deleteGroupMessage(context, "app_12_a");
        messagedb.deleteAppMessage(context, "app_12_a");
        messagedb.deleteMessageExpand(context, "app_12_a");
        assertEquals(0, messagedb.queryForPageSize(context, "app_12_a", 0, 10).size());
        assertEquals(2, messagedb.queryForPageSize(context, "app_12_b", 0, 10).size());
        assertEquals(0, appbean.queryForEq(context, AppMessageDbBean.class, "groupid", "app_12_a").size());
        assertEquals(0, expandbean.queryForEq(context, MessageExpandDbBean.class, "groupid", "app_12_a").size());

        // Deleting by mid removes only that message's rows; firstOfB + 1 is taken as app_12_b's
        // second message, whose rows must remain.
        messagedb.deleteAppMessage(context, firstOfB);
        messagedb.deleteMessageExpand(context, firstOfB);
        assertEquals(0, appbean.queryForEq(context, AppMessageDbBean.class, "mid", firstOfB).size());
        assertEquals(0, expandbean.queryForEq(context, MessageExpandDbBean.class, "mid", firstOfB).size());
        assertEquals(1, appbean.queryForEq(context, AppMessageDbBean.class, "mid", firstOfB + 1).size());
        assertEquals(1, expandbean.queryForEq(context, MessageExpandDbBean.class, "mid", firstOfB + 1).size());
    }
}
