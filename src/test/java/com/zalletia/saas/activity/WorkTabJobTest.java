package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The 工作 tab lists the user's apps; a row of an app of the app's own package opens through its
 * saas://urlauth link, which UrlAuthActivity routes to the module's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkTabJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");
    }

    @Test
    public void theAttendanceRowOpensMapSignInThroughUrlAuth() throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Drains every activity the main screen started during setup, so the later peek sees only
        // what the row tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen starts on its own
        }
        main.findViewById(R.id.rl_work).performClick();
        ListView work = (ListView) main.findViewById(R.id.lv_work);
        // The apps arrive asynchronously, so the test waits for all four rows.
        JobTests.await(() -> work.getAdapter().getCount() == 4);
        assertEquals(4, work.getAdapter().getCount());
        assertEquals("移动考勤", JobTests.text(work.getAdapter().getView(0, null, work), R.id.work_name));

        work.performItemClick(work.getAdapter().getView(0, null, work), 0, 0);
        JobTests.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent link = shadowOf(main).getNextStartedActivity();
        // The link names the target screen and the app in its query parameters.
        assertEquals("saas://urlauth?activity=mapsigin&appId=attendance", link.getDataString());
        assertEquals(UrlAuthActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The tap records exactly one use, for appid 1.
        JobTests.await(() -> BackendServer.start().rows("uses").size() == 1);
        assertEquals(1, BackendServer.start().rows("uses").get(0).get("appid").getAsInt());

        UrlAuthActivity route = Robolectric.buildActivity(UrlAuthActivity.class, link).setup().get();
        // The appcode extra carries the link's appId, "attendance".
        assertEquals("attendance", JobTests.started(route, MapSiginActivity.class).getStringExtra("appcode"));
        assertTrue(route.isFinishing());
    }
}
