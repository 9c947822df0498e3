/*
 * Exercises the work tab's rows for two companion apps that are not installed. Each row opens a
 * download screen, taken from the activities the main screen starts. The OA screen's file is
 * compared byte for byte with the base64 data the stub server serves at its path, and its install
 * intent is inspected. The mail screen is shown to finish once a matching package appears in
 * Robolectric's package manager and the screen resumes. The row helper finds the rows by app name,
 * so the test does not depend on their order.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.remote.dtos.WorkDataResponseDto;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The work tab's rows of the companion apps, not installed, open their download screens: the OA
 * screen downloads the package from the server and hands it to the installer, and the mail
 * screen closes once its app is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionAppsJobTest {

    /**
     * Every test starts from the state set up here and with the user already logged in, so
     * Main2Activity can be built with no intent.
     */
    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        // The seeded users have both companion apps among their work apps.
        JobTests.logIn("zhangwei");
    }

    /**
     * Returns the adapter index of the row whose WorkDataResponseDto has this app name, or -1. The
     * await below polls until the work list has loaded.
     */
    private static int row(ListView rows, String appname) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (appname.equals(((WorkDataResponseDto) rows.getAdapter().getItem(i)).getAppname())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void workRowsOpenTheDownloadScreensWhichDownloadAndInstall() throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.rl_work).performClick();
        ListView rows = main.findViewById(R.id.lv_work);
        JobTests.await(() -> row(rows, "移动云邮") >= 0);
        // Drops activities the main screen started while opening, so that next() finds the
        // download screen started by the row click.
        shadowOf(main).clearNextStartedActivities();

        // The clicked row is chosen by position, looked up by name.
        rows.performItemClick(null, row(rows, "移动云签"), 0);
        DownloadOaActivity oa = JobTests.next(main, DownloadOaActivity.class);
        oa.findViewById(R.id.download).performClick();
        // The package is written under the screen's external "apks" directory with this file name.
        File apk = new File(oa.getExternalFilesDir("apks"), "com.saas.c35.mtd.oa_2.1.apk");
        JobTests.await(apk::exists);
        // The stub server stores each file's bytes as base64 under "data"; the row for the OA
        // package's path is decoded and compared with the file on disk.
        String served = BackendServer.start().rows("files").stream().filter(f -> f.get("path").getAsString().equals("/files/apks/oa.apk"))
                .findFirst().get().get("data").getAsString();
        assertArrayEquals(Base64.getDecoder().decode(served), Files.readAllBytes(apk.toPath()));
        // After the download the screen starts the installer: ACTION_VIEW with the Android
        // package-archive MIME type, pointing at the downloaded file's path.
        Intent install = shadowOf(oa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());

        rows.performItemClick(null, row(rows, "移动云邮"), 0);
        // The mail screen is built from the intent the main screen started, so it gets the same
        // extras.
        ActivityController<DownloadMailchatActivity> mail =
                Robolectric.buildActivity(DownloadMailchatActivity.class, JobTests.started(main, DownloadMailchatActivity.class)).setup();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "cn.saas.mailchat";
        // Registers the mail app's package name with the shadow package manager, as if it had just
        // been installed.
        shadowOf(mail.get().getPackageManager()).installPackage(installed);
        // The pause and resume bring the screen back to the foreground after the install, and the
        // assertion expects it to be finishing after that.
        mail.pause().resume();
        assertTrue("the mail download screen stayed after its app was installed", mail.get().isFinishing());
    }
}
