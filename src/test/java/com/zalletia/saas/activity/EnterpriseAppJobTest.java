/*
 * Drives the admin's app-management screens under Robolectric and checks both what they show and
 * the rows BackendServer holds afterwards. Each test starts from freshState with zhangwei logged
 * in, and appList builds AppManageActivity and hands back its list once an adapter is set. The
 * first test opens the one installed app's detail, reads its package and purchase tabs through
 * page, then cancels the app through the confirm dialog. The second marks order 2 paid so a second
 * app is listed. It then authorises members past, and within, that app's licence.
 */
package com.zalletia.saas.activity;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The admin's 应用管理 (the drawer opens AppManageActivity): an installed app's detail with its
 * package and purchase record, cancelling the app, and authorising members for a bought app, where
 * passing the package's licence leaves an unpaid order instead of an authorisation.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseAppJobTest {

    @Before
    public void setUp() throws Exception {
        // The row counts below rely on this starting state: two apply rows exist before the cancel
        // adds the third.
        JobTests.freshState();
        JobTests.logIn("zhangwei");
    }

    /** The app management screen once it lists the enterprise's apps. */
    private static ListView appList() throws InterruptedException {
        AppManageActivity screen = Robolectric.buildActivity(AppManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppManageActivity.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_appmanage);
        // Only a non-null adapter is awaited, so callers read getCount straight away and assume
        // the list is complete once an adapter is set.
        JobTests.await(() -> list.getAdapter() != null);
        return list;
    }

    private static List<JsonObject> rows(String table) {
        // Rows come back in the order the tests index them by position, for example get(0) for the
        // app and get(2) for the newest apply.
        return BackendServer.start().rows(table);
    }

    private static View page(Activity screen, int tab) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager1);
        // instantiateItem gives the tab's Fragment without a swipe, and its view is read directly:
        // tab 0 holds the package list and tab 1 the order log.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
    }

    @Test
    public void theInstalledAppShowsItsPackageAndPurchaseAndCanBeCancelled() throws Exception {
        ListView list = appList();
        // Before markPaid only one app is listed, so row 0 is the attendance app.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("移动考勤", text(row, R.id.list_item_appmanage_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_appmanage_btnCancel).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_appmanage_btnAutn).getVisibility());

        list.performItemClick(row, 0, 0);
        Activity detail = JobTests.next((Activity) list.getContext(), EnterpriseAppDetailActivity.class);
        // The authorised count is the field awaited; the other fields are read only after it is
        // filled.
        JobTests.await(() -> text(detail.getWindow().getDecorView(), R.id.enterpriseappdetail_authnum).length() > 0);
        View d = detail.getWindow().getDecorView();
        assertEquals("正常", text(d, R.id.enterpriseappdetail_appstatus));
        assertEquals("50", text(d, R.id.enterpriseappdetail_license));
        assertEquals("2人", text(d, R.id.enterpriseappdetail_authnum));
        ListView packages = (ListView) page(detail, 0).findViewById(R.id.lv_tab_enterpriseappdetail_package);
        View pack = packages.getAdapter().getView(0, null, packages);
        // The package period shows as begin and end date joined by a double dash.
        assertEquals("2024-01-01--2036-12-31", text(pack, R.id.list_item_enterpriseappdetail_bengintime));
        assertEquals("已生效", text(pack, R.id.list_item_enterpriseappdetail_status));
        ListView purchases = (ListView) page(detail, 1).findViewById(R.id.lv_tab_enterpriseappdetail_orderlog);
        // Each purchase entry is its number with "、", then the date, the kind of order and the
        // package name.
        assertEquals("1、2024-01-01   应用订购  考勤基础版",
                text(purchases.getAdapter().getView(0, null, purchases), R.id.tv_list_item_enterpriseappdetail_log));

        row.findViewById(R.id.list_item_appmanage_btnCancel).performClick();
        // The latest dialog is the cancel confirmation, and its positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel request adds one apply row, so waiting for three makes index 2 the new row.
        JobTests.await(() -> rows("applys").size() == 3);
        JobTests.await(() -> "注销申请已提交！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("注销申请已提交！", ShadowToast.getTextOfLatestToast());
        // After the request, the app's own row is expected to carry status 1, and the apply row
        // type 1 with the app's product code.
        assertEquals(1, rows("enterpriseapps").get(0).get("status").getAsInt());
        JsonObject cancel = rows("applys").get(2);
        assertEquals(1, cancel.get("ApplyType").getAsInt());
        assertEquals("EC-KQ-0001", cancel.get("EcPrdCode").getAsString());
    }

    @Test
    public void authorisingPastTheLicenceLeavesAnUnpaidOrderAndWithinItAuthorises() throws Exception {
        // The calendar app is bought: its package (日程标准版) licenses two members, the payer one.
        BackendServer.start().markPaid(2);
        ListView list = appList();
        // Marking order 2 paid adds the calendar app, so it is listed second, at index 1.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("日程预约", text(row, R.id.list_item_appmanage_name));
        row.findViewById(R.id.list_item_appmanage_btnAutn).performClick();
        Activity auth = JobTests.next((Activity) list.getContext(), MemberAuthActivity.class);
        auth.findViewById(R.id.memberauth_btnAddMember).performClick();
        Intent add = JobTests.started(auth, AddMemberActivity.class);
        // eaid defaults to 0 if the extra is missing; it ties memberauths rows to this app.
        int eaid = add.getIntExtra("eaid", 0);
        Activity screen = Robolectric.buildActivity(AddMemberActivity.class, add).setup().get();
        ListView members = (ListView) screen.findViewById(R.id.lv_addmember);
        // Two colleagues can be picked; the payer is not in this list.
        JobTests.await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
        assertEquals(2, members.getAdapter().getCount());

        // Both colleagues and the payer would be three: an unpaid order, and its detail to pay.
        screen.findViewById(R.id.addmember_tvAll).performClick();
        // Two colleagues plus the payer make three, one over the licence of two, so the click
        // starts OrderDetailActivity instead of authorising.
        screen.findViewById(R.id.addmember_btnMemberAuth).performClick();
        Intent pay = JobTests.started(screen, OrderDetailActivity.class);
        JsonObject order = BackendServer.start().rows("applys").get(2);
        assertEquals(order.get("ApplyId").getAsInt(), pay.getIntExtra("applyid", 0));
        // Type 3 is the licence order; PayStatus 1 and a cost of 99.5 mark it as unpaid and
        // priced.
        assertEquals(3, order.get("ApplyType").getAsInt());
        assertEquals(1, order.get("PayStatus").getAsInt());
        assertEquals(99.5, order.get("Cost").getAsDouble(), 0.001);
        // Only the payer's authorisation exists for this app, so passing the licence authorised
        // nobody.
        assertEquals(1, rows("memberauths").stream().filter(a -> a.get("eaid").getAsInt() == eaid).count());

        // One colleague fits the licence and is authorised.
        screen.findViewById(R.id.addmember_tvAll).performClick();
        // The test relies on the second tvAll click clearing the selection, so only this first
        // colleague is picked.
        members.getAdapter().getView(0, null, members).performClick();
        screen.findViewById(R.id.addmember_btnMemberAuth).performClick();
        // Four counts every app's authorisations, this new one included.
        JobTests.await(() -> rows("memberauths").size() == 4);
        // The key is eaid, underscore, user id: with eaid 5, user 2 gives "5_2".
        assertTrue(rows("memberauths").stream().anyMatch(a -> a.get("key").getAsString().equals(eaid + "_2")));
        // The new member also gets a userapps row for app 2 with status 0.
        assertTrue(rows("userapps").stream().anyMatch(u -> u.get("userid").getAsInt() == 2 && u.get("appid").getAsInt() == 2
                && u.get("status").getAsInt() == 0));
    }
}
