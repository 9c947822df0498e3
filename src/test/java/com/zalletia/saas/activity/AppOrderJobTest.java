package com.zalletia.saas.activity;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.bean.AppStoreItem;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app market's order path for a logged-in admin: the app detail offers ordering only for an
 * app the enterprise has not ordered, and the order list shows the enterprise's orders from the
 * server with their type and status, opens an unpaid order's detail, and its 去支付 reaches the
 * billing page, which answers unpaid and changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOrderJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
    }

    /** Lets late replies (the screens send some requests twice) arrive. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Button orderButton(int appid, String code, String title) throws InterruptedException {
        AppStoreItem item = new AppStoreItem();
        item.setId(appid);
        item.setCode(code);
        item.setTitle(title);
        item.setImg("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("data", item);
        AppDetailActivity screen = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) screen.findViewById(R.id.detail_app_title)).getText().toString());
        settle();
        return (Button) screen.findViewById(R.id.detail_app_btn);
    }

    @Test
    public void theDetailOffersOrderingOnlyForAnAppTheEnterpriseHasNotOrdered() throws Exception {
        Button ordered = orderButton(1, "attendance", "移动考勤");
        assertEquals(View.GONE, ordered.getVisibility());

        Button notOrdered = orderButton(3, "publicplatform", "企业服务号");
        assertEquals(View.VISIBLE, notOrdered.getVisibility());
        assertEquals("订购", notOrdered.getText().toString());
    }

    /** The list of a tab's page, once the pager shows it (0 all, 1 pay). */
    private static ListView list(OrderManageActivity screen, int tab) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_ordermanage_viewPager);
        if (pager.getAdapter() == null || pager.getChildCount() < 2) return null;
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.lv_ordermanage_apply);
    }

    @Test
    public void theOrderListShowsTheServersOrdersAndTheUnpaidOneGoesToTheUnpaidPayPage() throws Exception {
        OrderManageActivity screen = Robolectric.buildActivity(OrderManageActivity.class).setup().get();
        JobTests.await(() -> list(screen, 0) != null && list(screen, 0).getAdapter() != null);
        settle();

        ListView all = list(screen, 0);
        ListAdapter rows = all.getAdapter();
        assertNotNull("the all tab shows no orders", rows);
        assertEquals(BackendServer.start().rows("applys").size(), rows.getCount());
        View first = rows.getView(0, null, all);
        assertEquals("A20240101000...", text(first, R.id.list_item_ordermanage_applyOderNo));
        assertEquals("移动考勤", text(first, R.id.list_item_ordermanage_name));
        assertEquals("¥0", text(first, R.id.list_item_ordermanage_cost));
        assertEquals("应用订购", text(first, R.id.list_item_ordermanage_ApplyType));
        assertEquals("已完成", text(first, R.id.list_item_ordermanage_PayStatus));
        assertEquals(View.GONE, first.findViewById(R.id.list_item_ordermanage_btnPay).getVisibility());
        View second = rows.getView(1, null, all);
        assertEquals("日程预约", text(second, R.id.list_item_ordermanage_name));
        assertEquals("¥199", text(second, R.id.list_item_ordermanage_cost));
        assertEquals("待支付", text(second, R.id.list_item_ordermanage_PayStatus));
        assertEquals(View.VISIBLE, second.findViewById(R.id.list_item_ordermanage_btnPay).getVisibility());

        second.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("applyid", 0));
        assertEquals(2, next.getIntExtra("appid", 0));

        // The detail's 去支付 opens the billing page, which says unpaid; nothing is marked paid.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        JobTests.await(() -> text(detail.getWindow().getDecorView(), R.id.orderdetail_ApplyStatus).length() > 0);
        assertEquals("应用订购", text(detail.getWindow().getDecorView(), R.id.orderdetail_ApplyType));
        assertEquals("待支付", text(detail.getWindow().getDecorView(), R.id.orderdetail_ApplyStatus));
        detail.findViewById(R.id.orderdetail_btnPay).performClick();
        JobTests.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebContainerActivity.class.getName(), pay.getComponent().getClassName());
        HttpURLConnection page = (HttpURLConnection) new URL(pay.getStringExtra("url")).openConnection();
        assertEquals(200, page.getResponseCode());
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("日程预约") && html.contains("¥199") && html.contains("未支付"));
        JsonObject order = BackendServer.start().rows("applys").get(1);
        assertEquals(1, order.get("PayStatus").getAsInt());
        assertEquals(1, order.get("ApplyStatus").getAsInt());
        assertTrue(BackendServer.start().rows("enterpriseapps").stream().noneMatch(e -> e.get("appid").getAsInt() == 2));
    }
}
