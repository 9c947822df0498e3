package com.zalletia.saas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalletia.saas.activity.ChatActivity;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.callback.LoadIncrementCallBack;
import com.zalletia.saas.db.DatabaseHelper;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.saasutil.LoadLinkmanIncrement;
import com.zalletia.saas.stub.BackendServer;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** What the job tests share: a fresh start, a logged-in user, and waiting for the server. */
public final class JobTests {

    private JobTests() {
    }

    /**
     * Reloads the backend's seed data and drops the statics that Robolectric's reused class loader
     * would carry over from an earlier test: the Application's preferences helper, the database
     * helper (closed, so this test opens its own fresh tables and sync marks), the chat's pending
     * group rename and T's loading dialog. Robolectric's media player gets a length for the
     * message beep, which it plays for any sound as half a second long.
     */
    public static void freshState() throws Exception {
        BackendServer.start().reset();
        Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) ((DatabaseHelper) db.get(null)).close();
        clear(db);
        clear(SaaSApplication.class.getDeclaredField("sharedPreferencesUtils"));
        clear(T.class.getDeclaredField("loadingDialog"));
        ChatActivity.rename = "";
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static void clear(Field field) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Logs the seeded user in at the backend and stores the answer as the app's current user. */
    public static UserDto logIn(String username) {
        JsonObject login = BackendServer.start().login(username);
        UserDto user = new Gson().fromJson(login.getAsJsonArray("users").get(0), UserDto.class);
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setObject("CurrentUser", user);
        return user;
    }

    /** Builds the screen that the given one started, after checking that it is of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " did not open " + type.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text shown in the TextView with this id under the given view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text shown in the TextView with this id on the screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The push keys the backend holds for a user. */
    public static List<String> pushKeys(int userid) {
        return BackendServer.start().rows("pushkeys").stream().filter(r -> r.get("userid").getAsInt() == userid)
                .map(r -> r.get("pushkey").getAsString()).collect(Collectors.toList());
    }

    /** Syncs the enterprise's colleagues into the local user table, as the main screen does. */
    public static void syncContacts() throws InterruptedException {
        boolean[] synced = new boolean[1];
        LoadLinkmanIncrement.GetEnterpriseUsersIncrement(RuntimeEnvironment.getApplication(), true, new LoadIncrementCallBack() {
            @Override
            public void onTreatedSuccess() {
                synced[0] = true;
            }
        });
        await(() -> synced[0]);
        if (!synced[0]) {
            throw new AssertionError("contacts not synced");
        }
    }

    /** Runs the main looper, with the server's answers, until done or ten seconds have passed. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
