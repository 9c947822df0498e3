/*
 * Logs in, opens Main2Activity and waits until the push key is registered for userid 1 on the stub
 * server and the contact with userid 2 is stored locally. The app's process is then marked cached,
 * so it counts as being in the background. A text message from userid 2 to userid 1 is pushed, and
 * it must appear both in the message list, found by sender name, and as exactly one notification.
 */
package com.zalletia.saas.app;

import static com.zalletia.saas.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalletia.saas.JobTests;
import com.zalletia.saas.R;
import com.zalletia.saas.activity.Main2Activity;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The push SDK's registration id is kept as the push key and registered for the user after login;
 * a message pushed to the user shows in the message list and, with the app in the background, as
 * a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Application context used for the activity and notification managers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobTests.freshState();
    }

    /** The description of the message list's row with this title, or null. */
    private static String desc(ListView list, String title) {
        // A null adapter ends the loop at once, and the first row with a matching title wins.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.list_item_message_title).equals(title)) {
                return text(row, R.id.list_item_message_desc);
            }
        }
        return null;
    }

    @Test
    public void theRegistrationIsKeptAndAPushedMessageShows() throws Exception {
        JobTests.logIn("zhangwei");
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Waits both for the push key on the server and for the sender's contact row, userid 2, in
        // the local database.
        JobTests.await(() -> !JobTests.pushKeys(1).isEmpty()
                && !new DbHelper<UserDbBean>().queryForEq(app, UserDbBean.class, "userid", 2).isEmpty());
        // The key stored under "Pushkey" must be non-empty and be the only key the server holds
        // for userid 1.
        String pushkey = SaaSApplication.getInstance().getSp().getValue("Pushkey", "");
        assertFalse(pushkey.isEmpty());
        assertEquals(Collections.singletonList(pushkey), JobTests.pushKeys(1));

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        // IMPORTANCE_CACHED puts the app's only listed process in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        JsonObject text = new JsonObject();
        // sid 2 is the sender, rid 1 the logged-in receiver, and type 1 a text message.
        text.addProperty("sid", 2);
        text.addProperty("rid", 1);
        text.addProperty("type", 1);
        text.addProperty("message", "周五例会改到下午三点");
        text.addProperty("time", "2024-05-10 09:30:00");
        JobTests.push(1, text);
        ListView list = (ListView) main.findViewById(R.id.listMessage);
        JobTests.await(() -> desc(list, "李娜") != null);

        assertEquals("周五例会改到下午三点", desc(list, "李娜"));
        // Exactly one notification, titled with the sender's name and carrying the message text.
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("李娜", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("周五例会改到下午三点", shadowOf(shown.get(0)).getContentText());
    }
}
