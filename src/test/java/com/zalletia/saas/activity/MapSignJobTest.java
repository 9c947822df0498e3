package com.zalletia.saas.activity;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.remote.dtos.Appsign;
import com.zalletia.saas.stub.BackendServer;
import com.zalletia.saas.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A logged-in user signs in on the map attendance screen: the server stores the sign-in with the
 * fix and the place the reverse geocode found, and the screen shows it as today's sign-in. A tap
 * on the map opens the fine-tuning screen with the places around the fix.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSignJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
        JobTests.logIn("zhangwei");

        // These values are what the screen's location and reverse geocode are expected to return,
        // and what the stored row must echo.
        BDLocation fix = new BDLocation();
        fix.setLatitude(39.9087);
        fix.setLongitude(116.4605);
        fix.setAddrStr("北京市朝阳区建国门外大街");
        LocationClient.location = fix;
        PoiInfo poi = new PoiInfo();
        poi.uid = "poi-1";
        poi.name = "国贸大厦";
        poi.address = "北京市朝阳区建国门外大街1号";
        GeoCoder.pois = Collections.singletonList(poi);
    }

    @After
    public void tearDown() {
        // The fields are static, so clearing them keeps one test's fix from reaching the next.
        LocationClient.location = null;
        GeoCoder.pois = null;
    }

    private static List<JsonObject> signins() {
        // Only user 1's rows are kept, so the counts ignore sign-ins of other users in the table.
        return BackendServer.start().rows("signins").stream()
                .filter(r -> r.get("userid").getAsInt() == 1).collect(Collectors.toList());
    }

    /** The sign-in screen, as the attendance app's link opens it through UrlAuthActivity. */
    private static MapSiginActivity openSignIn() throws InterruptedException {
        // Goes through UrlAuthActivity with activity=mapsigin, the way the attendance app's link
        // does.
        return JobTests.openLink("saas://urlauth?activity=mapsigin&appId=attendance", MapSiginActivity.class);
    }

    @Test
    public void signingInStoresThePlaceAndShowsTodaysRecord() throws Exception {
        // The 工作 tab stores the apps' signs under their appcodes, where the screen reads them.
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication());
        // The Work tab's click is what stores the attendance sign under its appcode; the sign-in
        // below needs it.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.rl_work).performClick();
        JobTests.await(() -> prefs.getObject("attendance", Appsign.class) != null);
        assertFalse(prefs.getObject("attendance", Appsign.class).getSign().isEmpty());

        MapSiginActivity screen = openSignIn();
        // Both texts are awaited together, because the prompt and the geocoded address arrive
        // separately.
        JobTests.await(() -> text(screen, R.id.tv_forsigin).equals("你今天还没有签到")
                && text(screen, R.id.tv_local).equals("北京市朝阳区建国门外大街1号"));
        assertEquals("你今天还没有签到", text(screen, R.id.tv_forsigin));
        assertEquals("北京市朝阳区建国门外大街1号", text(screen, R.id.tv_local));
        assertEquals("签到", text(screen, R.id.tv_sigin));

        // A tap on the sign area sends the sign-in with the fix and the geocoded place.
        screen.findViewById(R.id.rl_sign).performClick();
        // The label ends with " 已签到" only once the server has answered.
        JobTests.await(() -> text(screen, R.id.sign).endsWith(" 已签到"));
        List<JsonObject> stored = signins();
        assertEquals(1, stored.size());
        JsonObject row = stored.get(0);
        // Kind 1 is what a sign-in, as opposed to a sign-out, is expected to store.
        assertEquals(1, row.get("kind").getAsInt());
        assertEquals("poi-1", row.get("poiid").getAsString());
        assertEquals("国贸大厦", row.get("poiname").getAsString());
        assertEquals("北京市朝阳区建国门外大街1号", row.get("address").getAsString());
        assertEquals(39.9087, row.get("latitude").getAsDouble(), 1e-9);
        assertEquals(116.4605, row.get("longitude").getAsDouble(), 1e-9);

        // substring(11) drops the first eleven characters of the stored time, so "2024-01-01
        // 08:30:00" would leave "08:30:00".
        assertEquals(row.get("time").getAsString().substring(11) + " 已签到", text(screen, R.id.sign));
        assertEquals("北京市朝阳区建国门外大街1号", text(screen, R.id.sign_area));
        // signtype 0 shows as 正常; any other value shows as 迟到.
        assertEquals(row.get("signtype").getAsInt() == 0 ? "正常" : "迟到", text(screen, R.id.sign_status));
        // After signing in, the button offers 签退 and the prompt reminds the user to sign out.
        assertEquals("签退", text(screen, R.id.tv_sigin));
        assertEquals("下班记得签退", text(screen, R.id.tv_forsigin));
        assertTrue(screen.findViewById(R.id.ll_sign).isShown());
    }

    @Test
    public void aTapOnTheMapOpensTheFineTuningWithThePlacesAround() throws Exception {
        MapSiginActivity screen = openSignIn();
        JobTests.await(() -> text(screen, R.id.tv_local).equals("北京市朝阳区建国门外大街1号"));
        // A tap on the map view starts TuneMapActivity.
        screen.findViewById(R.id.bmapView).performClick();
        TuneMapActivity tune = JobTests.next(screen, TuneMapActivity.class);
        ListView places = tune.findViewById(R.id.polist_item);
        JobTests.await(() -> places.getAdapter() != null);
        // Its list holds the one place the geocode returned.
        assertEquals(1, places.getAdapter().getCount());
        assertEquals("国贸大厦", text(places.getAdapter().getView(0, null, places), R.id.name));
    }

    @Test
    public void beforeTheWorkTabStoredTheSignATapSendsNothingAndTheLogOpens() throws Exception {
        MapSiginActivity screen = openSignIn();
        JobTests.await(() -> text(screen, R.id.tv_local).equals("北京市朝阳区建国门外大街1号"));
        // The Work tab never ran here, so no attendance sign is stored and the tap sends no
        // sign-in.
        screen.findViewById(R.id.rl_sign).performClick();
        assertTrue(signins().isEmpty());
        // The title's right text still opens the sign-in log.
        screen.findViewById(R.id.head_title_right_tv).performClick();
        assertFalse(JobTests.next(screen, MapsignlogsActivity.class).isFinishing());
    }
}
