/*
 * Exercises ordering in the app market for a logged-in user. The detail screen is built for two
 * apps, and only the app not yet ordered gets a visible 订购 button. The order screen's all tab is
 * polled until it lists as many orders as the backend holds; its rows show number, name, cost,
 * type and status, and an unpaid row opens the detail with its ids. The detail's 去支付 opens a web
 * container on the backend's pay page, after which the order and the enterprise's apps are checked
 * unchanged.
 */
package com.zalletia.saas.activity;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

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


/**
 * The app market's order path for a logged-in admin: the app detail offers ordering only for an
 * app the enterprise has not ordered, and the order list shows the enterprise's orders from the
 * server with their type and status, opens an unpaid order's detail, and its 去支付 loads the
 * server's billing page for the order, which changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOrderJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
    }

    /**
     * Builds an AppDetailActivity for an AppStoreItem passed as the data extra, and returns its
     * order button once the title shows.
     */
    private static Button orderButton(int appid, String code, String title) {
        AppStoreItem item = new AppStoreItem();
        item.setId(appid);
        item.setCode(code);
        item.setTitle(title);
        item.setImg("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("data", item);
        AppDetailActivity screen = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        assertEquals(title, text(screen, R.id.detail_app_title));
        return (Button) screen.findViewById(R.id.detail_app_btn);
    }

    @Test
    public void theDetailOffersOrderingOnlyForAnAppTheEnterpriseHasNotOrdered() throws Exception {
        Button ordered = orderButton(1, "attendance", "移动考勤");
        Button notOrdered = orderButton(3, "publicplatform", "企业服务号");
        // The ordered app's check went out first; the other's answer shows the button.
        JobTests.awaitWithClock(() -> notOrdered.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ordered.getVisibility());
        assertEquals(View.VISIBLE, notOrdered.getVisibility());
        assertEquals("订购", notOrdered.getText().toString());
    }

    /** The list of a tab's page, once the pager shows it (0 all, 1 pay). */
    private static ListView list(OrderManageActivity screen, int tab) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_ordermanage_viewPager);
        // Returns null until the pager has an adapter and two laid-out pages and the fragment has
        // a view, so the wait below can keep polling it.
        if (pager.getAdapter() == null || pager.getChildCount() < 2) return null;
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.lv_ordermanage_apply);
    }

    @Test
    public void theOrderListShowsTheServersOrdersAndTheUnpaidOneGoesToTheUnpaidPayPage() throws Exception {
        OrderManageActivity screen = Robolectric.buildActivity(OrderManageActivity.class).setup().get();
        // The expected row count comes from the backend's applys rows rather than a fixed number.
        int orders = BackendServer.start().rows("applys").size();
        JobTests.awaitWithClock(() -> list(screen, 0) != null && list(screen, 0).getAdapter() != null
                && list(screen, 0).getAdapter().getCount() == orders);

        ListView all = list(screen, 0);
        ListAdapter rows = all.getAdapter();
        assertNotNull("the all tab shows no orders", rows);
        assertEquals(orders, rows.getCount());
        View first = rows.getView(0, null, all);
        // The expected order number ends in ..., so the row shows a shortened one.
        assertEquals("A20240101000...", text(first, R.id.list_item_ordermanage_applyOderNo));
        assertEquals("移动考勤", text(first, R.id.list_item_ordermanage_name));
        assertEquals("¥0", text(first, R.id.list_item_ordermanage_cost));
        assertEquals("应用订购", text(first, R.id.list_item_ordermanage_ApplyType));
        assertEquals("已完成", text(first, R.id.list_item_ordermanage_PayStatus));
        // A finished order has no pay button; the unpaid one below does.
        assertEquals(View.GONE, first.findViewById(R.id.list_item_ordermanage_btnPay).getVisibility());
        View second = rows.getView(1, null, all);
        assertEquals("日程预约", text(second, R.id.list_item_ordermanage_name));
        assertEquals("¥199", text(second, R.id.list_item_ordermanage_cost));
        assertEquals("待支付", text(second, R.id.list_item_ordermanage_PayStatus));
        assertEquals(View.VISIBLE, second.findViewById(R.id.list_item_ordermanage_btnPay).getVisibility());

        second.performClick();
        Intent next = JobTests.started(screen, OrderDetailActivity.class);
        // The row passes the order as applyid and its app as appid, both 2 here; a 0 would mean
        // the extra is missing.
        assertEquals(2, next.getIntExtra("applyid", 0));
        assertEquals(2, next.getIntExtra("appid", 0));

        // The detail's 去支付 loads the server's billing page for this order; nothing is paid or installed.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        // Waits until the detail's status text is non-empty before it and the type are checked.
        JobTests.await(() -> text(detail, R.id.orderdetail_ApplyStatus).length() > 0);
        assertEquals("应用订购", text(detail, R.id.orderdetail_ApplyType));
        assertEquals("待支付", text(detail, R.id.orderdetail_ApplyStatus));
        detail.findViewById(R.id.orderdetail_btnPay).performClick();
        WebContainerActivity pay = JobTests.next(detail, WebContainerActivity.class);
        // The pay page URL is the backend's address plus /pages/pay with the order id.
        assertEquals(BackendServer.start().url() + "/pages/pay?applyid=2",
                shadowOf((WebView) pay.findViewById(R.id.webcontainer_webview)).getLastLoadedUrl());
        // Read after the page load, so these checks see the backend's state once the billing page
        // was requested: row 1 keeps PayStatus 1 and ApplyStatus 1, and no enterprise app with
        // appid 2 exists.
        JsonObject order = BackendServer.start().rows("applys").get(1);
        assertEquals(1, order.get("PayStatus").getAsInt());
        assertEquals(1, order.get("ApplyStatus").getAsInt());
        assertTrue(BackendServer.start().rows("enterpriseapps").stream().noneMatch(e -> e.get("appid").getAsInt() == 2));
    }
}
