/*
 * Sends one chat text from a colleague's detail screen under Robolectric, then checks three places
 * it must reach. These are the stub server's "messages" and "offline" rows, the chat screen's
 * bubble list and the local MessageDbHelper history. The chat's group id is read from the intent
 * that the detail screen starts, so history lookups use whatever id the app chose. The local
 * history is the signal that the send has finished, so the server and view checks come after that
 * wait.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A signed-in user opens the chat with a colleague from the contact's detail screen and sends a
 * text: the server queues it for the colleague, the bubble shows, and the local history keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    /**
     * Serves as the context for the database reads and for building the detail intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
    }

    private List<MessageDbBean> history(String groupid) {
        // Reads a page of stored messages for the chat's group id; the test expects one message,
        // well within the page size passed.
        return new MessageDbHelper().queryForPageSize(app, groupid, 0, 15);
    }

    @Test
    public void aTextSentToAColleagueReachesTheServerShowsAndIsKept() throws Exception {
        // Logging in and syncing contacts come first, so the detail screen for userid 2 has a
        // colleague to show.
        JobTests.logIn("zhangwei");
        JobTests.syncContacts();

        Intent detail = new Intent(app, LinkManDetailActivity.class).putExtra("userid", 2);
        LinkManDetailActivity contact = Robolectric.buildActivity(LinkManDetailActivity.class, detail).setup().get();
        contact.findViewById(R.id.btn_Im).performClick();
        // The group id is taken from the started intent rather than worked out in the test.
        Intent open = JobTests.started(contact, ChatActivity.class);
        String groupid = open.getStringExtra("groupid");

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天十点开会");
        chat.findViewById(R.id.btn_send).performClick();
        // Sending is asynchronous; once the local history holds the message, the server rows and
        // the view are checked.
        JobTests.await(() -> !history(groupid).isEmpty());

        List<JsonObject> sent = BackendServer.start().rows("messages");
        assertEquals(1, sent.size());
        // The row's "content" is itself a JSON string, so it is parsed a second time to read the
        // sender id (sid, 1), the receiver id (rid, 2) and the text.
        JsonObject content = JsonParser.parseString(sent.get(0).get("content").getAsString()).getAsJsonObject();
        assertEquals(1, content.get("sid").getAsInt());
        assertEquals(2, content.get("rid").getAsInt());
        assertEquals("明天十点开会", content.get("message").getAsString());
        // The message is also queued offline for the receiver, id 2.
        List<JsonObject> queued = BackendServer.start().rows("offline");
        assertEquals(1, queued.size());
        assertEquals(2, queued.get(0).get("rid").getAsInt());

        LinearLayout log = chat.findViewById(R.id.activity_main_chatlog);
        assertEquals(1, log.getChildCount());
        TextView bubble = log.getChildAt(0).findViewById(R.id.chat_msg_text);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("明天十点开会", bubble.getText().toString());
        // The input field is cleared after a send.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

        List<MessageDbBean> kept = history(groupid);
        assertEquals(1, kept.size());
        assertEquals("明天十点开会", kept.get(0).getContent());
        // The sender id is stored as the string "1", not as a number.
        assertEquals("1", kept.get(0).getSendid());
        assertEquals(1, kept.get(0).getContenttype());
    }
}
