package com.zalletia.saas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalletia.saas.activity.ChatActivity;
import com.zalletia.saas.activity.CreateGroupsActivity;
import com.zalletia.saas.activity.LoginActivity;
import com.zalletia.saas.activity.Main2Activity;
import com.zalletia.saas.activity.UrlAuthActivity;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import cn.jpush.android.api.JPushInterface;

/** What the job tests share: a fresh start, a logged-in user, the next screen, and waiting for the server. */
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

    /** Builds the screen of the given type that the given one opened, once it has. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The intent of the screen of the given type that the given one opened, once it has; earlier ones are passed over. */
    public static Intent started(Activity from, Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) found[0] = intent;
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " did not open " + type.getSimpleName());
        }
        return found[0];
    }

    /** Opens a saas://urlauth link as the system hands it to UrlAuthActivity; the screen of the given type it routes to. */
    public static <T extends Activity> T openLink(String link, Class<T> type) throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return next(Robolectric.buildActivity(UrlAuthActivity.class, view).setup().get(), type);
    }

    /** Logs in on a fresh login screen as a user does; the intent of the main screen it opens. */
    public static Intent logInOnScreen(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_username)).setText(username);
        ((EditText) login.findViewById(R.id.activity_login_password)).setText(password);
        login.findViewById(R.id.activity_login_loginAction).performClick();
        return started(login, Main2Activity.class);
    }

    /** The main screen's own 消息 tab (the market page in its tab content has a tab bar with the same ids). */
    public static View messageTab(Activity main) {
        View content = main.findViewById(R.id.tab_content);
        ViewGroup column = (ViewGroup) content.getParent();
        for (int i = column.indexOfChild(content) + 1; i < column.getChildCount(); i++) {
            View tab = column.getChildAt(i).findViewById(R.id.rl_message);
            if (tab != null) return tab;
        }
        throw new AssertionError("no 消息 tab");
    }

    /** From the main screen's 消息 tab the user makes a group of both colleagues the picker lists. */
    public static void makeGroupOfBoth(Activity main) throws InterruptedException {
        main.findViewById(R.id.main_title_right).performClick();
        CreateGroupsActivity create = next(main, CreateGroupsActivity.class);
        ListView colleagues = create.findViewById(R.id.lv_addmember);
        colleagues.getAdapter().getView(0, null, colleagues).performClick();
        colleagues.getAdapter().getView(1, null, colleagues).performClick();
        create.findViewById(R.id.head_TitleActionBtn).performClick();
        await(create::isFinishing);
    }

    /** Pushes a message to this install as the push service does: a broadcast of its JSON. */
    public static void push(int type, JsonObject content) {
        JsonObject push = new JsonObject();
        push.addProperty("type", type);
        push.addProperty("content", content.toString());
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, push.toString()));
    }

    /** Puts a content provider under the authority that answers every query with these rows, in the asked columns. */
    public static void provide(String authority, Object[]... rows) {
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (Object[] row : rows) cursor.addRow(row);
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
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

    /** Waits for the toast with this text, and checks it is the latest. */
    public static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        if (!text.equals(ShadowToast.getTextOfLatestToast())) {
            throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast() + ", not " + text);
        }
    }

    /** Runs the main looper with its clock moving on, for the screens' delayed fetches, until done or 15 s have passed. */
    public static void awaitWithClock(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
