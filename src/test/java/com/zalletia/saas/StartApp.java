package com.zalletia.saas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalletia.saas.keystore.AndroidKeyStoreProvider;
import com.zalletia.saas.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric with the backend stand-in, from the manifest's
 * launcher activity on. Each screen it shows is saved as target/screens/NN-Name.png and its texts
 * are printed. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Relative to the working directory of the test run.
     */
    private final File dir = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        // Started before any screen opens, so the first screen's requests reach it.
        BackendServer.start();
        // The device's key store, which fingerprint login needs and Robolectric lacks.
        AndroidKeyStoreProvider.install();
        // Robolectric's media player plays any sound (the message beep) as half a second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        dir.mkdirs();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        // First run: the four-page intro; its last page's button opens the app store.
        Activity splash = open(launcher);
        // The intro is assumed to have four pages.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) splash.findViewById(R.id.viewPager);
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            settle(200);
            show(splash, "page " + (page + 1));
        }
        pager.findViewById(R.id.bt_welcome).performClick();
        // Only the last screen the intro started is opened; earlier ones are dropped.
        Activity store = follow(splash);

        // Later runs: the splash, then the app store after one second.
        Activity again = open(launcher);
        show(again, "later run");
        // Longer than the splash's one-second delay, so the store has been started when follow
        // looks.
        settle(1200);
        store = follow(again);

        // The messages tab of the store asks for a login; a seeded user logs in to the main screen.
        store.findViewById(R.id.rl_message).performClick();
        Activity login = follow(store);
        ((EditText) login.findViewById(R.id.activity_login_username)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.activity_login_password)).setText("Zw#2024saas");
        login.findViewById(R.id.activity_login_loginAction).performClick();
        // Time for the login answer to come back and the main screen to be started.
        settle(3000);
        Activity main = follow(login);
        // The market tab's page holds a tab bar of its own, so the main screen's tabs are taken
        // from its fields.
        for (String tab : new String[]{"rl_call", "rl_yunshichang", "rl_work", "rl_linkman", "rl_message"}) {
            // getDeclaredField only sees fields declared on the main screen's own class, and each
            // field name must match its tab.
            Field field = main.getClass().getDeclaredField(tab);
            field.setAccessible(true);
            ((View) field.get(main)).performClick();
            settle(2000);
            show(main, tab);
        }

        System.out.println("screens saved in " + dir.getAbsolutePath());
    }

    /** Starts the activity that the intent names and shows it. */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(1500);
        show(activity, "");
        return activity;
    }

    /** Opens the screen that the given one started last. */
    private Activity follow(Activity from) throws Exception {
        Intent next = null;
        // Drains every started intent and keeps the last; JobTests.started instead takes the first
        // of a given type.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            next = i;
        }
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return open(next);
    }

    /** Lets the main looper run, with the server's answers, for about the given time. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            // The looper's clock moves 20 ms for each 20 ms of sleep, so delayed posts come due at
            // about real-time pace.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** Saves a screenshot of the activity's window and prints the texts shown on it. */
    private void show(Activity activity, String note) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The shot number gives the file order: the third shot of LoginActivity is
        // "03-LoginActivity".
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        // A window that has not been laid out has zero size, and createBitmap rejects a zero width
        // or height. Such screens still get their texts printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("== " + name + (note.isEmpty() ? "" : " (" + note + ")") + ": " + String.join(" | ", texts));
    }

    private static void texts(View view, List<String> out) {
        // Views that are not visible are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank and whitespace-only texts are left out; the rest are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
