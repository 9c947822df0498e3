package com.zalletia.saas.scratchscreens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalletia.saas.R;
import com.zalletia.saas.activity.*;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.remote.dtos.LoginMobileResponseDto;
import com.zalletia.saas.stub.BackendServer;
import com.zalletia.saas.util.PublicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ScratchScreensTest {
    BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
        LoginMobileResponseDto r = new Gson().fromJson(server.login("zhangwei"), LoginMobileResponseDto.class);
        SaaSApplication.getInstance().getSp().setObject("CurrentUser", r.getUsers()[0]);
    }

    void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
    }

    String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void webAndPay() throws Exception {
        Activity a = Robolectric.buildActivity(WebContainerActivity.class, new Intent().putExtra("title", "支付").putExtra("url", server.url() + "/pay?applyid=2")).setup().get();
        System.out.println("WEB " + texts(a.getWindow().getDecorView()) + " " + shadowOf((android.webkit.WebView) a.findViewById(R.id.webcontainer_webview)).getLastLoadedUrl());
        Activity p = Robolectric.buildActivity(ToPayActivity.class, new Intent().putExtra("title", "支付").putExtra("url", server.url() + "/pay?applyid=2")).setup().get();
        System.out.println("PAY " + texts(p.getWindow().getDecorView()));
    }

    @Test
    public void forgetPassword() throws Exception {
        com.zalletia.saas.remote.dtos.GetMobileCodeRequestDto req = new com.zalletia.saas.remote.dtos.GetMobileCodeRequestDto();
        final String[] serial = new String[1];
        req.setMobile("13800000002"); req.setAction(12); req.setName("李娜");
        com.zalletia.saas.remote.SaaSClient.GetMobileCode(SaaSApplication.getInstance(), req, new com.zalletia.saas.remote.HttpResponseHandler<com.zalletia.saas.remote.dtos.MobileCodeResponseDto>() {
            public void onSuccess(com.zalletia.saas.remote.dtos.MobileCodeResponseDto r) { serial[0] = r.getSerialnumber(); }
        });
        settle(1500);
        assertNotNull(serial[0]);
        Activity a = Robolectric.buildActivity(ForgetPasswordCodeValActivity.class, new Intent().putExtra("serialnumber", serial[0]).putExtra("username", "李娜").putExtra("mobile", "13800000002")).setup().get();
        System.out.println("FPW " + texts(a.getWindow().getDecorView()));
        ((EditText) a.findViewById(R.id.forgetpasswordcodeval_code)).setText(server.lastCode("13800000002"));
        ((EditText) a.findViewById(R.id.forgetpasswordcodeval_newpassword)).setText("Qx#7391mkP");
        ((EditText) a.findViewById(R.id.forgetpasswordcodeval_renewpassword)).setText("Qx#7391mkP");
        a.findViewById(R.id.forgetpasswordcodeval_next).performClick();
        settle(1500);
        System.out.println("FPW toast " + ShadowToast.getTextOfLatestToast() + " finishing " + a.isFinishing() + " result " + shadowOf(a).getResultCode());
        System.out.println("FPW login " + server.login("lina"));
        for (com.google.gson.JsonObject u : server.rows("users")) if (u.get("userid").getAsInt() == 2) System.out.println("stored " + u.get("password") + " sha " + PublicUtils.sha256("Qx#7391mkP"));
    }

    @Test
    public void orderDetail() throws Exception {
        Activity a = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("action", "all").putExtra("applyid", 2).putExtra("appid", 2)).setup().get();
        settle(2000);
        System.out.println("ORDER " + texts(a.getWindow().getDecorView()));
        Button pay = (Button) a.findViewById(R.id.orderdetail_btnPay);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        settle(1500);
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("ORDER pay -> " + next.getComponent().getShortClassName() + " " + next.getStringExtra("url"));
        a.findViewById(R.id.orderdetail_btnCancel).performClick();
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(2500);
        System.out.println("ORDER after cancel " + texts(a.getWindow().getDecorView()) + " toast " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userAndPickers() throws Exception {
        org.robolectric.android.controller.ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class).setup();
        Activity a = c.get();
        System.out.println("USER " + texts(a.getWindow().getDecorView()));
        a.findViewById(R.id.rl_user_name).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("USER name -> " + next.getComponent().getShortClassName() + " " + next.getStringExtra("rename"));
        com.zalletia.saas.db.DbHelper<com.zalletia.saas.db.bean.UserDbBean> h = new com.zalletia.saas.db.DbHelper<>();
        com.zalletia.saas.db.bean.UserDbBean u = h.queryOne(a, com.zalletia.saas.db.bean.UserDbBean.class, "userid", 1);
        System.out.println("USER dbuser " + u);
        c.pause().resume();
        System.out.println("USER result " + shadowOf(a).getResultCode());

        Activity f = Robolectric.buildActivity(FrequencyActivity.class, new Intent().putExtra("fre", -1).putExtra("count", 3)).setup().get();
        ((NumberPicker) f.findViewById(R.id.frequency_picker)).setValue(5);
        f.findViewById(R.id.head_TitleActionBtn).performClick();
        System.out.println("FREQ " + texts(f.getWindow().getDecorView()) + " -> " + shadowOf(f).getResultIntent().getIntExtra("count", -9) + " " + shadowOf(f).getResultCode());
        Activity d = Robolectric.buildActivity(ChooseDateActivity.class).setup().get();
        d.findViewById(R.id.head_TitleActionBtn).performClick();
        System.out.println("DATE -> " + shadowOf(d).getResultIntent().getStringExtra("time"));
    }

    @Test
    public void images() throws Exception {
        Activity a = Robolectric.buildActivity(ShownImageActivity.class, new Intent().putExtra("appid", 1).putExtra("currentnumber", 1).putExtra("imagearray", new String[]{server.url() + "/a.png", server.url() + "/b.png"})).setup().get();
        settle(500);
        System.out.println("SHOWN current " + ((android.support.v4.view.ViewPager) a.findViewById(R.id.shownimage_viewpager)).getCurrentItem());
        Activity t = Robolectric.buildActivity(TestPicActivity.class).setup().get();
        System.out.println("PIC " + texts(t.getWindow().getDecorView()) + " count " + ((GridView) t.findViewById(R.id.image_bucket_grid)).getAdapter().getCount());
        t.findViewById(R.id.head_TitleActionBtn).performClick();
        System.out.println("PIC result " + shadowOf(t).getResultCode());
    }

    @Test
    public void capture() throws Exception {
        org.robolectric.android.controller.ActivityController<MipcaActivityCapture> c = Robolectric.buildActivity(MipcaActivityCapture.class).setup();
        MipcaActivityCapture a = c.get();
        SurfaceView sv = (SurfaceView) a.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        // the camera the screen opened
        java.lang.reflect.Field f = MipcaActivityCapture.class.getDeclaredField("camera"); f.setAccessible(true);
        Camera cam = (Camera) f.get(a);
        ShadowCamera sc = shadowOf(cam);
        System.out.println("CAM previewing " + sc.isPreviewing());
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 200);
        sc.invokePreviewCallback(frame);
        assertFalse(a.isFinishing());
        BitMatrix m = new QRCodeWriter().encode("http://127.0.0.1/qrlogin?uuid=abc", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) frame[(y + 90) * 640 + x + 170] = m.get(x, y) ? (byte) 0 : (byte) 255;
        sc.invokePreviewCallback(frame);
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("CAM -> " + next.getComponent().getShortClassName() + " " + next.getStringExtra("url") + " finishing " + a.isFinishing() + " released " + sc.isReleased());
    }
}
