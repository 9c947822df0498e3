/*
 * Checks the about screen's version check against the backend: a newer published version is
 * announced on the screen and again in a dialog with its message, and ticking the dialog's check
 * box before pressing its button stores that version under Not_Tip_Version.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.stub.BackendServer;
import com.zalletia.saas.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 关于 (the drawer opens AboutActivity): the version check offers the newer version the server
 * publishes, and 不再提醒 stores that version so it is not offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Before
    public void setUp() throws Exception {
        // Reseeds the backend and drops statics left by earlier tests, so a user is logged in on a
        // clean start.
        JobTests.freshState();
        JobTests.logIn("zhangwei");
    }

    @Test
    public void theVersionCheckOffersTheServersNewerVersionAndCanSkipIt() throws Exception {
        // The first row of the backend's versions gets version 1.1 and a message before the screen
        // is built, so its check can see them.
        JsonObject published = BackendServer.start().rows("versions").get(0);
        published.addProperty("version", "1.1");
        published.addProperty("message", "修复已知问题");

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
        assertEquals("版本：V1.0", JobTests.text(about, R.id.activity_about_updata_version));
        TextView hint = (TextView) about.findViewById(R.id.tv_banben);
        // await gives up after ten seconds without failing, so the assertion below is what fails
        // if the hint never appears.
        JobTests.await(() -> hint.getText().toString().equals("有新版本可用"));
        assertEquals("有新版本可用", hint.getText().toString());

        about.findViewById(R.id.activity_about_version_check).performClick();
        JobTests.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Window window = dialog.getWindow();
        // The dialog's own tv_banben shows the server version after 版本 and two spaces, unlike the
        // screen's V-prefixed label.
        assertEquals("版本:  1.1", JobTests.text(window.getDecorView(), R.id.tv_banben));
        assertEquals("修复已知问题", JobTests.text(window.getDecorView(), R.id.tv_message));

        ((CheckBox) window.findViewById(R.id.cb_shaohou)).setChecked(true);
        window.findViewById(R.id.shaohou).performClick();
        assertEquals("1.1", new SharedPreferencesUtils(about).getValue("Not_Tip_Version", ""));
    }
}
