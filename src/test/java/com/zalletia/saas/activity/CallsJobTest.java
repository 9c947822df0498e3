package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * From the 电话 tab's "+" a user dials a colleague and holds a phone conference; the tab's log
 * lists both, and redialling the conference calls the same members again. A number of the phone
 * book is called from its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
        // As LoginActivity keeps it; the main screen checks it before calls may be redialled.
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setValue("password", "Zw#2024saas");
    }

    private static List<JsonObject> calls() {
        return BackendServer.start().rows("calls");
    }

    /** The call log the app keeps for zhangwei; null before his first call. */
    private static CallLogBean log() {
        return new SharedPreferencesUtils(RuntimeEnvironment.getApplication())
                .getObject(SharedPreferencesConstant.CallLog + "_1", CallLogBean.class);
    }

    private static int logged() {
        return log() == null ? 0 : log().getInfos().size();
    }

    private static String row(ListView list, int position, int id) {
        return JobTests.text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void dialAConferenceAndRedialItFromTheLog() throws Exception {
        // The main screen as a login leaves it; it syncs the colleagues into the local table.
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = controller.get();
        JobTests.await(() -> new DbHelper<UserDbBean>().queryForEq(main, UserDbBean.class, "userid", 3).size() == 1);
        main.findViewById(R.id.rl_call).performClick();
        JobTests.await(() -> main.findViewById(R.id.callLog_listView) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_call_image_emty).getVisibility());

        main.findViewById(R.id.main_title_right).performClick();
        UCActivity uc = JobTests.next(main, UCActivity.class);
        SelectMemberActivity picker = JobTests.next(uc, SelectMemberActivity.class);
        ListView members = picker.findViewById(R.id.lv_addmember);
        MemberAdapter adapter = (MemberAdapter) members.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("李娜", adapter.getList().get(0).getName());
        // In the call picker a tap on a colleague dials at once.
        members.performItemClick(members.getChildAt(0), 0, 0);
        JobTests.await(() -> calls().size() == 1 && logged() == 1);
        assertEquals(1, calls().size());
        assertEquals("13800000001", calls().get(0).get("initiator").getAsString());
        assertEquals("13800000002", calls().get(0).get("receiver").getAsString());

        // The call picker shows no ticks; UCActivity's conference takes what the picker returns
        // for two ticked colleagues (ticked here as its select-all ticks them).
        adapter.getIsSelected().put(0, true);
        adapter.getIsSelected().put(1, true);
        picker.findViewById(R.id.head_TitleActionBtn).performClick();
        shadowOf(uc).receiveResult(shadowOf(uc).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        uc.findViewById(R.id.btn_call).performClick();
        JobTests.await(() -> calls().size() == 2 && logged() == 2);
        JsonObject conference = calls().get(1);
        assertEquals("李娜,王强", conference.get("title").getAsString());
        assertEquals("[\"13800000002\",\"13800000003\"]", conference.get("receiver").toString());

        controller.pause().resume();
        ListView log = main.findViewById(R.id.callLog_listView);
        assertEquals(2, log.getAdapter().getCount());
        assertEquals("李娜,王强", row(log, 0, R.id.txt_call_title));
        assertEquals("电话会议", row(log, 0, R.id.txt_call_info));
        assertEquals("李娜", row(log, 1, R.id.txt_call_title));
        assertEquals("点击拨号", row(log, 1, R.id.txt_call_info));

        log.performItemClick(log.getAdapter().getView(0, null, log), 0, 0);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alert_dialog_assign).performClick();
        JobTests.await(() -> calls().size() == 3 && logged() == 3);
        assertEquals(3, calls().size());
        JsonObject redial = calls().get(2);
        assertEquals("13800000001", redial.get("initiator").getAsString());
        assertEquals(conference.get("receiver"), redial.get("receiver"));
        assertEquals("李娜,王强", redial.get("title").getAsString());
        assertEquals(3, log.getAdapter().getCount());
        assertEquals("电话会议", row(log, 0, R.id.txt_call_info));
    }

    @Test
    public void aPhoneContactIsCalledFromItsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobTests.syncContacts();
        // The phone book holds one number that no colleague has.
        shadowOf(app.getContentResolver()).setCursor(new BaseCursor() {
            int at = -1;

            @Override
            public boolean moveToNext() {
                return ++at < 1;
            }

            @Override
            public String getString(int column) {
                return column == 0 ? "赵敏" : "139 0000-0009";
            }

            @Override
            public void close() {
            }
        });
        // As the 联系人 tab's 手机通讯录 opens it.
        MobilephoneActivity phoneBook = Robolectric.buildActivity(MobilephoneActivity.class,
                new Intent(app, MobilephoneActivity.class)).setup().get();
        ListView contacts = phoneBook.findViewById(R.id.lv_mobile_phone);
        contacts.getAdapter().getView(0, null, contacts).performClick();
        TelPhoneDetailActivity detail = JobTests.next(phoneBook, TelPhoneDetailActivity.class);
        assertEquals("13900000009", JobTests.text(detail, R.id.linkman_user_mobile));

        detail.findViewById(R.id.linkman_user_callmobile).performClick();
        JobTests.await(() -> calls().size() == 1 && logged() == 1);
        assertEquals(1, calls().size());
        assertEquals("13800000001", calls().get(0).get("initiator").getAsString());
        assertEquals("13900000009", calls().get(0).get("receiver").getAsString());
        assertEquals("赵敏", log().getNames().get(0)[0]);
        assertEquals(4, (int) log().getTypes().get(0));
    }
}
