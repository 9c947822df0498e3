/*
 * Launches SplashActivity twice through the launcher intent, first to check the first-run intro
 * and then the later timed splash. Both launches share the "login_welcome" preferences file: the
 * first writes its flag and the second reads it. The main looper is advanced by hand so the splash
 * delay can be bracketed.
 */
package com.zalletia.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalletia.saas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start job: the intro pager on the first launch, the one-second splash after it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchShowsTheIntroOnceThenTheSplashLeadsToTheStore() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher activity must be SplashActivity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SharedPreferences sp = app.getSharedPreferences("login_welcome", Context.MODE_PRIVATE);

        SplashActivity first = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ViewPager pager = (ViewPager) first.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_yuan).getVisibility());
        // On first launch the flag is absent, and two idle seconds start nothing, so the intro
        // waits for the user rather than a timer.
        assertFalse(sp.contains("login_welcome"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(first).getNextStartedActivity());

        // Page index 3 is the last of the four pages, where the welcome button sits.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.bt_welcome).performClick();
        // The button stores false under the flag, opens AppStoreActivity and finishes the splash.
        assertFalse(sp.getBoolean("login_welcome", true));
        assertEquals(AppStoreActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        SplashActivity later = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // With the flag stored, the indicator is hidden and the pager gets no adapter.
        assertEquals(View.GONE, later.findViewById(R.id.ll_yuan).getVisibility());
        assertNull(((ViewPager) later.findViewById(R.id.viewPager)).getAdapter());
        // Nothing starts after 900 ms, but AppStoreActivity starts by 1100 ms, so the delay lies
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(later).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(AppStoreActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
