/*
 * Drives profile edits from ShezhiActivity through UserActivity. A new photo is picked through a
 * faked gallery result and must reach the stub server as a decodable image. A rename must then
 * reach the server and show on the user screen. The class runs with native graphics so that Bitmap
 * encoding and decoding produce real pixels. Before each test, state is reset, "zhangwei" logs in
 * and contacts are synced, and the server's first users row is read as that user.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * A user opens 个人信息 from the settings, picks a new profile photo, which the server stores as a
 * real image, and renames themself, which the server, the local contacts and the screen take up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileJobTest {

    /**
     * Application whose content resolver is given the picked photo's stream.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
        JobTests.syncContacts();
    }

    /**
     * Reads the first users row afresh on each call, so it reflects the latest server write.
     */
    private static JsonObject zhangwei() {
        return BackendServer.start().rows("users").get(0);
    }

    @Test
    public void aPickedPhotoIsUploadedAndARenameIsStoredAndShown() throws Exception {
        ShezhiActivity settings = Robolectric.buildActivity(ShezhiActivity.class).setup().get();
        settings.findViewById(R.id.rl_person).performClick();
        // UserActivity is built from the intent the settings screen started, keeping its extras.
        // It is held as a controller so it can be paused and resumed later.
        ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class,
                JobTests.started(settings, UserActivity.class)).setup();
        assertEquals("张伟", JobTests.text(user.get(), R.id.user_name));

        user.get().findViewById(R.id.rl_user_image).performClick();
        ModifyUserActivity modify = JobTests.next(user.get(), ModifyUserActivity.class);
        modify.findViewById(R.id.activity_modifyuser_btnupload).performClick();
        // The upload button asks for content with ACTION_GET_CONTENT, and that same intent is used
        // when the result is delivered.
        Intent pick = shadowOf(modify).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery hands back a 300x200 photo.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A solid fill gives the bitmap defined pixels before it is PNG-encoded.
        photo.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The uri only serves as the key under which the stream is registered.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Each open gets a fresh stream, as a device's provider gives.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // The gallery result is delivered by hand; the upload counts as done once the server's img
        // field is non-empty.
        shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        JobTests.await(() -> !zhangwei().get("img").getAsString().isEmpty());

        String img = zhangwei().get("img").getAsString();
        // The stored url starts with the stub server's base url and the headphotos path, and the
        // files row is found by the url ending in its path.
        assertTrue(img, img.startsWith(BackendServer.start().url() + "/files/headphotos/"));
        JsonObject file = BackendServer.start().rows("files").stream()
                .filter(f -> img.endsWith(f.get("path").getAsString())).findFirst().get();
        byte[] stored = Base64.getDecoder().decode(file.get("data").getAsString());
        assertTrue("the server got an empty photo", stored.length > 0);
        // The server holds a 169 by 169 image, so the 300x200 pick was resized to a square before
        // upload.
        Bitmap uploaded = android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(169, uploaded.getWidth());
        assertEquals(169, uploaded.getHeight());

        // Resuming the user screen before the rename starts it from the state after the upload.
        user.pause().resume();
        user.get().findViewById(R.id.rl_user_name).performClick();
        RenameActivity rename = JobTests.next(user.get(), RenameActivity.class);
        ((EditText) rename.findViewById(R.id.et_name)).setText("张伟明");
        // Saving from the title bar finishes the rename screen once the server accepts the alias.
        rename.findViewById(R.id.head_TitleActionBtn).performClick();
        JobTests.await(rename::isFinishing);
        assertEquals("张伟明", zhangwei().get("useralias").getAsString());

        // After another resume the screen shows the new name, and UserActivity has set RESULT_OK
        // with ischanggename true for the screen that started it.
        user.pause().resume();
        assertEquals("张伟明", JobTests.text(user.get(), R.id.user_name));
        assertEquals(Activity.RESULT_OK, shadowOf(user.get()).getResultCode());
        assertTrue(shadowOf(user.get()).getResultIntent().getBooleanExtra("ischanggename", false));
    }
}
