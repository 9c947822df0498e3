/*
 * Sends an SMS and an MMS from their list screens, each through the shared pick helper, which
 * drives SelectMemberActivity and hands its result back to the sending screen by hand. After
 * sending, the stub BackendServer's sms or mms table is checked. The list activity is then paused
 * and resumed so it shows the new entry, and the detail screen opened from its first row is
 * checked. Before each test, state is reset, "zhangwei" logs in and contacts are synced, so the
 * picker lists 李娜 then 王强. The MMS reaches the server as a hex-encoded zip, which the test unpacks
 * into named files.
 */
package com.zalletia.saas.activity;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.mms.MmsDetailsActivity;
import com.zalletia.saas.mms.MmsListActivity;
import com.zalletia.saas.mms.MmsSendActivity;
import com.zalletia.saas.sms.SmsDetailsActivity;
import com.zalletia.saas.sms.SmsListActivity;
import com.zalletia.saas.sms.SmsSendActivity;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * From the SMS and MMS lists a user writes to colleagues picked in the member picker: the server
 * gets their mobiles and the text, and the list and detail screens show what was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsMmsJobTest {

    /**
     * Application context used to build the launch intents for the list activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
        JobTests.syncContacts();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading the ListView's children, so it
     * works whether or not the list has laid its rows out.
     */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the resource id the checkbox background was made from, so checked and unchecked rows
     * are told apart by drawable; it fails first if the checkbox is hidden.
     */
    private static int checkbox(View row) {
        View cb = row.findViewById(R.id.list_item_memberauth_cb);
        assertEquals("the picker hides its checkbox", View.VISIBLE, cb.getVisibility());
        return shadowOf(cb.getBackground()).getCreatedFromResId();
    }

    /** Ticks one of the two colleagues the picker lists (李娜, 王强), checks the rows show it, confirms. */
    private static void pick(Activity sender, int position) throws InterruptedException {
        // Takes the picker the sending screen started when the member field was opened.
        SelectMemberActivity picker = JobTests.next(sender, SelectMemberActivity.class);
        ListView members = picker.findViewById(R.id.lv_addmember);
        // The first row being 李娜 fixes the order, so position 0 picks 李娜 and position 1 picks 王强.
        assertEquals("李娜", text(members.getChildAt(0), R.id.list_item_memberauth_name));
        members.getChildAt(position).performClick();
        assertEquals(R.drawable.icon_chebox_checked, checkbox(members.getChildAt(position)));
        // 1 - position is the other of the two rows: picking 0 checks that row 1 stays unchecked,
        // and picking 1 checks row 0.
        assertEquals(R.drawable.no_checked, checkbox(members.getChildAt(1 - position)));
        picker.findViewById(R.id.head_TitleActionBtn).performClick();
        // Robolectric does not deliver the picker's result on its own, so its result code and
        // intent are handed to the sender along with the intent that started the picker.
        shadowOf(sender).receiveResult(shadowOf(sender).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void anSmsToAPickedColleagueIsSentListedAndShown() throws Exception {
        ActivityController<SmsListActivity> controller = Robolectric.buildActivity(SmsListActivity.class,
                new Intent(app, SmsListActivity.class)).setup();
        SmsListActivity list = controller.get();
        list.findViewById(R.id.head_TitleActionBtn).performClick();
        SmsSendActivity send = JobTests.next(list, SmsSendActivity.class);
        pick(send, 0);
        // With one colleague picked, the member count reads (1).
        assertEquals("全部成员 (1)", text(send, R.id.allmam));

        send.findViewById(R.id.head_TitleActionBtn).performClick();
        // Sending with no text is refused at once with a toast, and the screen stays open.
        assertEquals("短信内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.sms_send_content)).setText("周五下午三点开会");
        send.findViewById(R.id.head_TitleActionBtn).performClick();
        JobTests.await(send::isFinishing);
        // Gives a readable failure if the send screen is still open after the wait.
        assertTrue("the send screen stayed open", send.isFinishing());
        List<JsonObject> sent = BackendServer.start().rows("sms");
        // Exactly one row: sender userid 1, the text, and the mobiles as a JSON array holding only
        // 13800000002, the picked colleague's number.
        assertEquals(1, sent.size());
        assertEquals(1, sent.get(0).get("userid").getAsInt());
        assertEquals("周五下午三点开会", sent.get(0).get("content").getAsString());
        assertEquals("[\"13800000002\"]", sent.get(0).get("mobiles").toString());

        // Pausing and resuming the list makes it show the message just sent.
        controller.pause().resume();
        ListView log = list.findViewById(R.id.listView_sms);
        assertEquals(1, log.getAdapter().getCount());
        assertEquals("周五下午三点开会", text(row(log, 0), R.id.smslist_item_context));
        log.performItemClick(row(log, 0), 0, 0);
        SmsDetailsActivity detail = JobTests.next(list, SmsDetailsActivity.class);
        assertEquals("周五下午三点开会", text(detail, R.id.sms_details_content));
        // The detail's recipient list shows the picked colleague by name.
        assertEquals("李娜", text(row(detail.findViewById(R.id.sms_details_users), 0), R.id.ItemText));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the list measures text to cut the content to the screen
    public void anMmsToAPickedColleagueCarriesItsTitleAndText() throws Exception {
        ActivityController<MmsListActivity> controller = Robolectric.buildActivity(MmsListActivity.class,
                new Intent(app, MmsListActivity.class)).setup();
        MmsListActivity list = controller.get();
        list.findViewById(R.id.head_TitleActionBtn).performClick();
        MmsSendActivity send = JobTests.next(list, MmsSendActivity.class);
        // Picks 王强, whose mobile reaches the server as a plain string rather than the SMS's JSON
        // array.
        pick(send, 1);
        ((EditText) send.findViewById(R.id.mms_send_title)).setText("季度总结");
        ((EditText) send.findViewById(R.id.mms_send_content)).setText("请查收本季度总结");
        send.findViewById(R.id.head_TitleActionBtn).performClick();
        JobTests.await(send::isFinishing);
        assertTrue("the send screen stayed open", send.isFinishing());
        List<JsonObject> sent = BackendServer.start().rows("mms");
        assertEquals(1, sent.size());
        assertEquals("13800000003", sent.get(0).get("mobiles").getAsString());
        Map<String, String> files = new HashMap<>();
        // The mms field holds the zip as hex, which HexFormat turns back into bytes.
        byte[] zip = HexFormat.of().parseHex(sent.get(0).get("mms").getAsString());
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Each entry is read in full as UTF-8 and stored by name; a repeated name would keep
            // the last entry.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                files.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals("季度总结", files.get("title.txt"));
        assertEquals("请查收本季度总结", files.get("att01.txt"));
        // The SMIL layout must point its text region at att01.txt, the file holding the body.
        assertTrue(files.get("mms.smil").contains("<text region=\"Text\" src=\"att01.txt\"/>"));

        controller.pause().resume();
        ListView log = list.findViewById(R.id.listView_mms);
        assertEquals(1, log.getAdapter().getCount());
        // The MMS list row shows the recipient's name.
        assertEquals("王强", text(row(log, 0), R.id.list_item_mms_user));
        log.performItemClick(row(log, 0), 0, 0);
        MmsDetailsActivity detail = JobTests.next(list, MmsDetailsActivity.class);
        assertEquals("季度总结", text(detail, R.id.mms_details_title));
        assertEquals("请查收本季度总结", text(detail, R.id.mms_details_content));
    }
}
