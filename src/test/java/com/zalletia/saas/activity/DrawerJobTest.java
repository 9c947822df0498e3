/*
 * Tests two jobs of the main screen's drawer for the logged-in user. Feedback must refuse empty
 * text and store the trimmed content on the stub server. For the QR web login, a QR code is drawn
 * into a camera preview frame and fed to the capture screen's camera through Robolectric's camera
 * shadow. The test then follows the started login screen to the URL its WebView loads, and
 * decrypts the ticket in that URL back to the user id. fromDrawer holds the order each job needs:
 * open the drawer, click the entry, then take the screen started by the main activity.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Jobs of the main screen's drawer for a logged-in user: feedback and the QR-code web login. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {

    /**
     * Built fresh in setUp for each test, after logging in, so the drawer belongs to the logged-in
     * user.
     */
    private Main2Activity main;

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
        main = Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    /** Opens the drawer from the title's left button, picks the entry and opens the screen it starts. */
    private <A extends Activity> A fromDrawer(String entry, Class<A> type) throws InterruptedException {
        // The title's left button opens the drawer; the menu list is read after that.
        main.findViewById(R.id.main_title_left).performClick();
        ListView menu = main.findViewById(R.id.main_left_menulist);
        // The adapter's items are the entry titles themselves, so the index is found by comparing
        // each item with the entry.
        int at = 0;
        while (!entry.equals(menu.getAdapter().getItem(at))) at++;
        menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, at);
        return JobTests.next(main, type);
    }

    @Test
    public void feedbackIsStoredAndEmptyTextRefused() throws Exception {
        FeedbackActivity screen = fromDrawer("意见反馈", FeedbackActivity.class);
        // An empty post is refused with a toast and the screen stays open.
        screen.findViewById(R.id.activity_feedback_post).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.activity_feedback_content)).setText("  通讯录搜索希望支持拼音首字母  ");
        screen.findViewById(R.id.activity_feedback_post).performClick();
        JobTests.await(screen::isFinishing);
        assertTrue("the feedback screen stayed open", screen.isFinishing());
        assertEquals("反馈成功！感谢您对移动云的一贯支持。", ShadowToast.getTextOfLatestToast());
        List<JsonObject> stored = BackendServer.start().rows("feedback");
        assertEquals(1, stored.size());
        assertEquals("通讯录搜索希望支持拼音首字母", stored.get(0).get("content").getAsString());
        // The stored row carries the poster's user id, 1, and client type 0.
        assertEquals(1, stored.get(0).get("userid").getAsInt());
        assertEquals(0, stored.get(0).get("clienttype").getAsInt());
    }

    /** A camera preview frame (NV21) showing the QR code of the text. */
    private static byte[] frameShowing(String text, Camera.Size size) throws Exception {
        // The code is encoded at the frame's exact width and height, so each matrix cell maps to
        // one pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame is a full-size luma plane of width × height bytes followed by interleaved
        // chroma at half that; 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is written, with dark modules 0 and light ones 255; the
                // chroma bytes stay 0.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aScannedCodeOpensTheWebLoginWithTheUsersTicket() throws Exception {
        MipcaActivityCapture capture = fromDrawer("扫一扫", MipcaActivityCapture.class);
        // The capture screen's camera is a private field, read by reflection so the test can push
        // a preview frame into it.
        Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        // A fixed address keeps the drawn code the same on every run, whatever port the server has.
        String scanned = "http://localhost/qrlogin?uuid=7c1e9a";
        shadowOf(camera).invokePreviewCallback(frameShowing(scanned, camera.getParameters().getPreviewSize()));
        // A successful decode releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        Intent started = JobTests.started(capture, QrCodeLoginActivity.class);
        // The decoded text is passed unchanged as the "url" extra.
        assertEquals(scanned, started.getStringExtra("url"));

        QrCodeLoginActivity confirm = Robolectric.buildActivity(QrCodeLoginActivity.class, started).setup().get();
        String loaded = shadowOf(confirm.<android.webkit.WebView>findViewById(R.id.webcontainer_webview)).getLastLoadedUrl();
        // The scanned address already has a query, so the ticket and client type are appended with
        // "&", and the client type is last.
        assertTrue(loaded, loaded.startsWith(scanned + "&ticket="));
        assertTrue(loaded, loaded.endsWith("&clienttype=0"));
        // The ticket is the user's id, AES-encrypted under the MD5 of the client's ticket secret.
        String ticket = URLDecoder.decode(loaded.split("&ticket=")[1].split("&")[0], StandardCharsets.UTF_8.name());
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // An MD5 digest is 16 bytes, which makes this an AES-128 key.
        byte[] key = MessageDigest.getInstance("MD5").digest("YOUR_TICKET_SECRET".getBytes(StandardCharsets.UTF_8));
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The ticket is base64 without line breaks; it decrypts to "1", the same user id that the
        // feedback row carries.
        assertEquals("1", new String(aes.doFinal(Base64.decode(ticket, Base64.NO_WRAP)), StandardCharsets.UTF_8));
    }
}
