/*
 * Robolectric tests that drive the forward and share screens end to end against the in-process
 * BackendServer stub. setUp resets all state, logs in, syncs colleagues and writes a real PNG
 * whose path becomes the media store's row, so a gallery content URI resolves to a file. The main
 * test forwards a stored chat message, then shares that picture, and reads each sent message back
 * from the server's messages rows, whose content column is itself JSON that content() parses. The
 * two failure tests register an authority with no file behind it and expect the failure toast, for
 * a single share and for a multiple share.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.saasutil.LoadGroupUtil;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A message from 王强 is forwarded from the chat to 李娜, and a picture shared from the gallery
 * is sent to 李娜: both reach her at the server, the picture as an uploaded image.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardShareJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Must come first, so that rows and local tables from an earlier test don't count toward
        // the sizes asserted below.
        JobTests.freshState();
        JobTests.logIn("zhangwei");
        // Fills the local colleague table that the forward screen searches; without it sendToLina
        // finds no row.
        JobTests.syncContacts();
        File picture = new File(app.getCacheDir(), "IMG_0001.png");
        // A small solid-filled bitmap is enough to make a PNG with non-empty bytes, which the
        // upload check at the end of the main test requires.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so Android ignores the quality argument here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's media store: one picture and the file it lies in.
        JobTests.provide(MediaStore.AUTHORITY, new Object[]{picture.getPath()});
    }

    /** Picks 李娜 on the forward screen by a search and confirms. */
    private static void sendToLina(MessageForwardedActivity forward) {
        ((EditText) forward.findViewById(R.id.message_group_search)).setText("李");
        // The search letter must leave exactly one row, so that position 0 is surely the intended
        // colleague (rid 2 in the asserts).
        ListView linkmen = forward.findViewById(R.id.lv_group_linkmen);
        assertEquals(1, linkmen.getAdapter().getCount());
        // The item click opens a confirmation dialog, and the confirm click that follows reads it
        // through getLatestDialog, so the two steps must stay in this order.
        linkmen.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_assign).performClick();
    }

    /**
     * Queries the stub server afresh on each call, so awaits that poll it see rows as they arrive.
     */
    private static List<JsonObject> sent() {
        return BackendServer.start().rows("messages");
    }

    /**
     * The content column holds JSON text, so it is parsed again to reach sid, rid, type and
     * message; index 0 is the forward and index 1 the shared picture.
     */
    private static JsonObject content(int index) {
        return JsonParser.parseString(sent().get(index).get("content").getAsString()).getAsJsonObject();
    }

    @Test
    public void aMessageIsForwardedAndASharedPictureSentToAColleague() throws Exception {
        // Creates the local one-to-one conversation of users 1 and 3 that the stored message below
        // belongs to.
        LoadGroupUtil.getPersonalGroup(app, 1, 3, "王强", "", true);
        // Stored straight into the local database as a text from user 3 (sendid "3") to user 1, so
        // the chat screen has one message to show.
        MessageDbBean received = new MessageDbBean();
        received.setGroupid("person_1_3");
        received.setType(1);
        received.setContenttype(1);
        received.setSendid("3");
        received.setRid(1);
        received.setContent("周五下午三点评审");
        received.setSendtime("2026-03-02 10:00:00");
        new DbHelper<MessageDbBean>().create(app, received);

        Intent open = new Intent(app, ChatActivity.class).putExtra("groupid", "person_1_3");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        LinearLayout log = chat.findViewById(R.id.activity_main_chatlog);
        // Child 0 can only be used once the log has rendered the single stored message.
        JobTests.await(() -> log.getChildCount() == 1);
        // A long click on the text opens the message menu; item 1 is the entry that leads to the
        // forward screen.
        log.getChildAt(0).findViewById(R.id.chat_msg_text).performLongClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_list);
        menu.performItemClick(null, 1, 1);
        MessageForwardedActivity forward = JobTests.next(chat, MessageForwardedActivity.class);
        sendToLina(forward);
        JobTests.await(() -> sent().size() == 1 && forward.isFinishing());
        assertEquals(1, sent().size());
        // The forward goes out with the forwarder as sender (sid 1), not the original sender 3,
        // and with the chosen colleague as receiver.
        assertEquals(1, content(0).get("sid").getAsInt());
        assertEquals(2, content(0).get("rid").getAsInt());
        assertEquals("周五下午三点评审", content(0).get("message").getAsString());
        assertTrue("the forward screen stayed", forward.isFinishing());

        // Built the way a gallery shares a picture; the URI is row 1 of the media authority, which
        // setUp mapped to the PNG.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
        // Limits resolution to this app, so handlers.get(0) must be the manifest's share entry.
        share.setPackage(app.getPackageName());
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(share, 0);
        assertEquals(SharePicActivity.class.getName(), handlers.get(0).activityInfo.name);
        // The share screen finishes at once and hands on to the forward screen, which the next two
        // lines check.
        SharePicActivity receiver = Robolectric.buildActivity(SharePicActivity.class, share).setup().get();
        assertTrue(receiver.isFinishing());
        MessageForwardedActivity target = JobTests.next(receiver, MessageForwardedActivity.class);
        sendToLina(target);
        JobTests.await(() -> sent().size() == 2);
        assertEquals(2, sent().size());
        assertEquals(2, content(1).get("rid").getAsInt());
        // Type 2 with a URL as message marks the picture; the URL must point at the stub's image
        // folder.
        assertEquals(2, content(1).get("type").getAsInt());
        String url = content(1).get("message").getAsString();
        assertTrue(url, url.startsWith(BackendServer.start().url() + "/files/imgs/"));
        // Some uploaded file's path must be the URL's tail and its data non-empty, which proves
        // the bytes reached the server.
        assertTrue(BackendServer.start().rows("files").stream()
                .anyMatch(f -> url.endsWith(f.get("path").getAsString()) && !f.get("data").getAsString().isEmpty()));
    }

    @Test
    public void aPictureSharedFromAProviderWithoutItsFileSaysTheShareFailed() throws Exception {
        // The provider answers for this authority but holds no file for the shared URI.
        JobTests.provide("com.example.files");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.files/IMG_0002.png"));
        SharePicActivity receiver = Robolectric.buildActivity(SharePicActivity.class, share).setup().get();
        assertTrue(receiver.isFinishing());
        JobTests.awaitToast("图片分享失败");
    }

    @Test
    public void picturesSharedFromAProviderWithoutTheirFilesSayTheShareFailed() throws Exception {
        JobTests.provide("com.example.files");
        // putParcelableArrayListExtra needs an ArrayList, hence the copy of the two-URI list.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                        Uri.parse("content://com.example.files/IMG_0002.png"), Uri.parse("content://com.example.files/IMG_0003.png"))));
        SharePicActivity receiver = Robolectric.buildActivity(SharePicActivity.class, share).setup().get();
        assertTrue(receiver.isFinishing());
        JobTests.awaitToast("图片分享失败");
    }
}
