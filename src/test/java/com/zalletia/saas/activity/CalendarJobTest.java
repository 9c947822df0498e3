package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.EditCalendarReponse;
import com.zalletia.saas.remote.dtos.EditcalendarRequest;
import com.zalletia.saas.remote.dtos.MemberAuthRequestDto;
import com.zalletia.saas.remote.dtos.MemberAuthResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The calendar app, a paid app: from its link the day view opens; a new affair without a repeat
 * rule reaches the server only once the enterprise's order is paid (an empty title is refused
 * first), and an invitation from a colleague is listed under 我的预约 and accepted from its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    /**
     * The application context is used for direct SaaSClient calls that make server-side state
     * without going through a screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
    }

    /** The day view, as the calendar app's link saas://urlauth?activity=theday opens it. */
    private WorkDayActivity openDayView() throws InterruptedException {
        // The link is routed with zhangwei already stored as the current user.
        JobTests.logIn("zhangwei");
        return JobTests.openLink("saas://urlauth?activity=theday", WorkDayActivity.class);
    }

    /** The one appointment the user has made, opened under 我的预约 → 我发起的 from the day view. */
    private ReviseAppointActivity launchedAppointment() throws InterruptedException {
        WorkDayActivity day = openDayView();
        day.findViewById(R.id.rl_yuyue).performClick();
        AppointmentActivity appointments = JobTests.next(day, AppointmentActivity.class);
        appointments.findViewById(R.id.launch_appint).performClick();
        ListView launched = appointments.findViewById(R.id.lv_launch_appoint);
        // The adapter is set only once the appointment list has come back from the server.
        JobTests.await(() -> launched.getAdapter() != null);
        // Exactly one row is required, so row 0 is known to be the appointment made by invite.
        assertEquals(1, launched.getAdapter().getCount());
        launched.performItemClick(launched.getAdapter().getView(0, null, launched), 0, 0);
        return JobTests.next(appointments, ReviseAppointActivity.class);
    }

    /** The user, logged in, invites one colleague to a meeting today without a repeat rule. */
    private void invite(String username, String title, int invitee) throws InterruptedException {
        UserDto user = JobTests.logIn(username);
        // Begin, end and repeat end are all set to the current moment in the same yyyy-MM-dd
        // HH:mm:ss form used by the agendas rows. A repeat type of -1 marks the meeting as having
        // no repeat rule.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        EditcalendarRequest invite = new EditcalendarRequest();
        invite.setTitle(title);
        invite.setBegin(now);
        invite.setEnd(now);
        invite.setRepeattype(-1);
        invite.setRepeatend(now);
        invite.setUserid(user.getUserid());
        // Invitees go as a string of user ids; a single id gives one invitee.
        invite.setUserids(String.valueOf(invitee));
        boolean[] sent = new boolean[1];
        SaaSClient.editCalendar(app, invite, new HttpResponseHandler<EditCalendarReponse>() {
            @Override
            public void onSuccess(EditCalendarReponse result) {
                // sent turns true only on a successful answer, so a failure lets await run out its
                // ten seconds and the assertion below report it.
                sent[0] = result.getSuccess();
            }
        });
        JobTests.await(() -> sent[0]);
        assertTrue("invitation not stored", sent[0]);
    }

    /** Hands back the answer of a screen that the given one opened for a result, as the system does. */
    private static void answered(Activity from, Activity screen) {
        // receiveResult calls the opener's onActivityResult with the result code and intent the
        // screen set. The screen must therefore have set its result, through the click that
        // precedes this call, before this runs.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** On the list screen of the given type that the given one opened, the user taps a row, which answers it. */
    private static void pickRow(Activity from, Class<? extends Activity> type, int list, int row) throws InterruptedException {
        Activity picker = JobTests.next(from, type);
        ListView rows = picker.findViewById(list);
        // The row click is what makes the picker set its result, which answered then delivers.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        answered(from, picker);
    }

    /**
     * From the given screen the user opens the repeat rule, picks a unit (0 day, 1 week, 2 month,
     * 3 year) and an end after so many times, and confirms it.
     */
    private static void repeat(Activity from, int unit, int times) throws InterruptedException {
        // The unit is picked first, then off2 chooses an end after a number of times, and only
        // then does ll_number open the count. Each sub-screen is answered to rate before bt_sure,
        // so the rule rate hands back contains them.
        from.findViewById(R.id.rate).performClick();
        RateActivity rate = JobTests.next(from, RateActivity.class);
        rate.findViewById(R.id.rate).performClick();
        pickRow(rate, RepeatActivity.class, R.id.list_rate, unit);
        rate.findViewById(R.id.off2).performClick();
        rate.findViewById(R.id.ll_number).performClick();
        FrequencyActivity count = JobTests.next(rate, FrequencyActivity.class);
        ((NumberPicker) count.findViewById(R.id.frequency_picker)).setValue(times);
        count.findViewById(R.id.head_TitleActionBtn).performClick();
        answered(rate, count);
        rate.findViewById(R.id.bt_sure).performClick();
        answered(from, rate);
    }

    @Test
    public void anAffairWithoutRepeatRuleIsStoredOnceTheOrderIsPaidAndAnEmptyTitleRefused() throws Exception {
        // The link opens the day view before the calendar app's seeded order is paid.
        WorkDayActivity day = openDayView();
        day.findViewById(R.id.head_title_right).performClick();
        CreateAffairActivity create = JobTests.next(day, CreateAffairActivity.class);

        // The check is made right after the tap without waiting, so the refusal happens
        // synchronously and before any server call.
        create.findViewById(R.id.bt_sure).performClick();
        assertEquals("事件名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.start().rows("agendas").isEmpty());

        ((EditText) create.findViewById(R.id.title)).setText("季度复盘会");
        create.findViewById(R.id.bt_sure).performClick();
        // With a title set, the save shows a dialog while it asks the server. Because the order is
        // unpaid, the dialog closes, the screen stays open and nothing is stored.
        JobTests.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(create.isFinishing());
        assertTrue(BackendServer.start().rows("agendas").isEmpty());

        // The purchase: the order is paid, which installs the app for the orderer.
        BackendServer.start().markPaid(2);
        // The same screen is tapped again without reopening it, so the paid state is checked on
        // each save.
        create.findViewById(R.id.bt_sure).performClick();
        JobTests.await(create::isFinishing);
        List<JsonObject> agendas = BackendServer.start().rows("agendas");
        assertEquals(1, agendas.size());
        JsonObject agenda = agendas.get(0);
        assertEquals("季度复盘会", agenda.get("title").getAsString());
        // User id 1 is zhangwei, the user logged in by openDayView.
        assertEquals(1, agenda.get("userid").getAsInt());
        assertEquals(-1, agenda.get("repeattype").getAsInt());
        // Without a repeat rule the agenda keeps repeattype -1, a repeat count of 0 and repeat
        // false.
        assertEquals(0, agenda.get("repeattime").getAsInt());
        assertEquals(false, agenda.get("repeat").getAsBoolean());
        assertTrue(create.isFinishing());
    }

    @Test
    public void anInvitationIsListedAndAcceptedFromItsDetail() throws Exception {
        // The calendar app is bought, and zhangwei authorises 李娜 for it (within its licence of two).
        BackendServer.start().markPaid(2);
        UserDto admin = JobTests.logIn("zhangwei");
        MemberAuthRequestDto auth = new MemberAuthRequestDto();
        // The id comes from the eaid of the second seeded applys row; uid 2 is 李娜.
        auth.setId(BackendServer.start().rows("applys").get(1).get("eaid").getAsInt());
        auth.setUids("2");
        auth.setEnterpriseid(admin.getEid());
        auth.setUserid(admin.getUserid());
        boolean[] authorised = new boolean[1];
        SaaSClient.memberAuth(app, auth, new HttpResponseHandler<MemberAuthResponseDto>() {
            @Override
            public void onSuccess(MemberAuthResponseDto result) {
                authorised[0] = result.isSuccess();
            }
        });
        JobTests.await(() -> authorised[0]);
        assertTrue("李娜 not authorised", authorised[0]);

        // 李娜 invites zhangwei to a meeting today.
        invite("lina", "需求评审", 1);

        WorkDayActivity day = openDayView();
        TextView badge = day.findViewById(R.id.messcount);
        // The badge is filled from a server answer after the day view opens, so the test waits for
        // it to become visible. Its text 1 counts the single invitation.
        JobTests.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        day.findViewById(R.id.rl_yuyue).performClick();
        AppointmentActivity appointments = JobTests.next(day, AppointmentActivity.class);
        ListView received = appointments.findViewById(R.id.lv_recei_appoint);
        JobTests.await(() -> received.getAdapter() != null);
        assertEquals(1, received.getAdapter().getCount());
        View row = received.getAdapter().getView(0, null, received);
        assertEquals("需求评审", JobTests.text(row, R.id.title));
        assertEquals("待接受", JobTests.text(row, R.id.state));
        assertEquals("发起人：李娜", JobTests.text(row, R.id.createname));

        received.performItemClick(row, 0, 0);
        AppointDetailActivity detail = JobTests.next(appointments, AppointDetailActivity.class);
        TextView state = detail.findViewById(R.id.state);
        assertEquals("待接受", state.getText().toString());
        detail.findViewById(R.id.accept).performClick();
        // The state text changes only after the accept has come back from the server, so the test
        // waits on the text itself.
        JobTests.await(() -> state.getText().toString().equals("已接受"));
        assertEquals("已接受", state.getText().toString());
        // The accept is recorded in the first agenda's users array as an entry for userId 1 with
        // userStatus 2.
        JsonObject answer = BackendServer.start().rows("agendas").get(0).getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals(1, answer.get("userId").getAsInt());
        assertEquals(2, answer.get("userStatus").getAsInt());
    }

    @Test
    public void theRepeatRuleOfAnAppointmentWithoutRepeatOpensOnDaily() throws Exception {
        // zhangwei, whose calendar app is bought, invites 李娜 to a meeting today without a repeat rule.
        BackendServer.start().markPaid(2);
        invite("zhangwei", "周例会", 2);

        // Under 我的预约 → 我发起的 he opens it, then its repeat rule, and picks 从不.
        ReviseAppointActivity revise = launchedAppointment();
        revise.findViewById(R.id.rate).performClick();
        RateActivity rate = JobTests.next(revise, RateActivity.class);
        // The appointment was made with repeattype -1. Choosing 从不 must still leave the summary
        // showing 每天, the daily default, rather than text derived from -1.
        rate.findViewById(R.id.off1).performClick();
        assertEquals("每天", JobTests.text(rate, R.id.summary).trim());
    }

    @Test
    public void anEndConfirmedUnchangedAfterALaterBeginIsSavedAsShown() throws Exception {
        BackendServer.start().markPaid(2);
        WorkDayActivity day = openDayView();
        day.findViewById(R.id.head_title_right).performClick();
        CreateAffairActivity create = JobTests.next(day, CreateAffairActivity.class);
        ((EditText) create.findViewById(R.id.title)).setText("年度规划");

        // The begin's year wheel is turned one on; the end picker, opened next, is confirmed as it shows.
        create.findViewById(R.id.begin_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The year wheel is the first child of the pickTime container in the dialog the begin
        // field just opened.
        NumberPicker year = (NumberPicker) ((ViewGroup) picker.findViewById(R.id.pickTime)).getChildAt(0);
        year.setValue(year.getValue() + 1);
        // setValue does not fire the listener, so the change a user's scroll would report is
        // delivered by hand, old value then new.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue() - 1, year.getValue());
        picker.findViewById(R.id.sure).performClick();
        create.findViewById(R.id.end_time).performClick();
        // sure is clicked on the same dialog object, so the end field has to reuse and reshow the
        // begin's dialog for this to confirm the end.
        picker.findViewById(R.id.sure).performClick();

        create.findViewById(R.id.bt_sure).performClick();
        JobTests.await(create::isFinishing);
        assertTrue(create.isFinishing());
        JsonObject agenda = BackendServer.start().rows("agendas").get(0);
        // The end picker opened after the later begin shows that begin. Confirming it unchanged
        // must save exactly that begin, not the end's earlier value.
        assertEquals(agenda.get("begin").getAsString(), agenda.get("end").getAsString());
    }

    @Test
    public void anAffairRepeatedMonthlyThreeTimesEndsInItsThirdMonth() throws Exception {
        BackendServer.start().markPaid(2);
        WorkDayActivity day = openDayView();
        day.findViewById(R.id.head_title_right).performClick();
        CreateAffairActivity create = JobTests.next(day, CreateAffairActivity.class);
        ((EditText) create.findViewById(R.id.title)).setText("月度例会");
        // Unit 2 is month and the count is 3, so the occurrences fall in the begin month, the next
        // month and the month after that.
        repeat(create, 2, 3);

        create.findViewById(R.id.bt_sure).performClick();
        JobTests.await(create::isFinishing);
        JsonObject agenda = BackendServer.start().rows("agendas").get(0);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        Calendar third = Calendar.getInstance();
        // The third occurrence is two months after the begin. repeatend must be on or after that
        // date and before the date three months on.
        third.setTime(date.parse(agenda.get("begin").getAsString()));
        third.add(Calendar.MONTH, 2);
        String repeatend = agenda.get("repeatend").getAsString();
        // yyyy-MM-dd strings have fixed width, so comparing them as strings orders them by date.
        assertTrue(repeatend, repeatend.compareTo(date.format(third.getTime())) >= 0);
        third.add(Calendar.MONTH, 1);
        assertTrue(repeatend, repeatend.compareTo(date.format(third.getTime())) < 0);
    }

    @Test
    public void anAppointmentRepeatedDailyThreeTimesEndsOnItsThirdDay() throws Exception {
        BackendServer.start().markPaid(2);
        invite("zhangwei", "晨会", 2);
        ReviseAppointActivity revise = launchedAppointment();
        repeat(revise, 0, 3);

        revise.findViewById(R.id.btsure).performClick();
        JobTests.await(revise::isFinishing);
        JsonObject agenda = BackendServer.start().rows("agendas").get(0);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms moves the end two days on to the third daily
        // occurrence. Only that day's date is compared with repeatend.
        Date third = new Date(time.parse(agenda.get("end").getAsString()).getTime() + 2 * 24 * 60 * 60 * 1000L);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(third), agenda.get("repeatend").getAsString());
    }

    @Test
    public void aMonthlyAffairMovedBackFromTheLastDayToItsOwnDayIsSavedSo() throws Exception {
        BackendServer.start().markPaid(2);
        WorkDayActivity day = openDayView();
        day.findViewById(R.id.head_title_right).performClick();
        CreateAffairActivity create = JobTests.next(day, CreateAffairActivity.class);
        ((EditText) create.findViewById(R.id.title)).setText("月结");
        create.findViewById(R.id.rate).performClick();
        RateActivity rate = JobTests.next(create, RateActivity.class);
        rate.findViewById(R.id.rate).performClick();
        // Unit 2 is month; row 1 of the month choices is 最后一天, as the comment below contrasts it
        // with row 0.
        pickRow(rate, RepeatActivity.class, R.id.list_rate, 2);
        rate.findViewById(R.id.mouth).performClick();
        pickRow(rate, SelectMouthActivity.class, R.id.list_mouth, 1);
        rate.findViewById(R.id.bt_sure).performClick();
        answered(create, rate);

        // The user opens the repeat rule again and picks 某一天 instead of 最后一天.
        create.findViewById(R.id.rate).performClick();
        RateActivity again = JobTests.next(create, RateActivity.class);
        // The unit is not picked again, so the reopened rule keeps monthly and only switches the
        // day choice to row 0.
        again.findViewById(R.id.mouth).performClick();
        pickRow(again, SelectMouthActivity.class, R.id.list_mouth, 0);
        again.findViewById(R.id.bt_sure).performClick();
        answered(create, again);

        create.findViewById(R.id.bt_sure).performClick();
        JobTests.await(create::isFinishing);
        // After the switch back to the begin's own day, the saved repeatdate must be 0, with no
        // value left over from the last-day choice.
        assertEquals(0, BackendServer.start().rows("agendas").get(0).get("repeatdate").getAsInt());
    }

    @Test
    public void aColleagueTickedBeforeASearchThatHidesHimStaysPicked() throws Exception {
        WorkDayActivity day = openDayView();
        // The colleague picker reads the local user table, so it is filled first through the same
        // increment sync the main screen runs.
        JobTests.syncContacts();
        day.findViewById(R.id.head_title_right).performClick();
        CreateAffairActivity create = JobTests.next(day, CreateAffairActivity.class);
        create.findViewById(R.id.image).performClick();
        SelectLinkmanActivity picker = JobTests.next(create, SelectLinkmanActivity.class);
        ListView colleagues = picker.findViewById(R.id.country_lvcountry);
        assertEquals("李娜", JobTests.text(colleagues.getAdapter().getView(0, null, colleagues), R.id.title));
        // 李娜 is ticked first, before the search removes her row from the adapter.
        colleagues.getAdapter().getView(0, null, colleagues).performClick();

        // A search for 王 shows only 王强, who is ticked too.
        ((EditText) picker.findViewById(R.id.filter_edit)).setText("王");
        // The filter applies synchronously on the text change, leaving one row.
        assertEquals(1, colleagues.getAdapter().getCount());
        // After filtering, position 0 is 王强, so this ticks him as well.
        colleagues.getAdapter().getView(0, null, colleagues).performClick();
        picker.findViewById(R.id.finish).performClick();
        answered(create, picker);

        ViewGroup picked = create.findViewById(R.id.flowlayout);
        // The picked names appear at children 1 and 2 of the flow layout, in the order they were
        // ticked. 李娜 being there shows a tick made before the search survives it.
        assertEquals("李娜", ((TextView) picked.getChildAt(1)).getText().toString());
        assertEquals("王强", ((TextView) picked.getChildAt(2)).getText().toString());
    }
}
