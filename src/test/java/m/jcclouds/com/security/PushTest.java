/*
 * Feeds push broadcasts to the app's receiver and checks the results: a notification, an event on
 * the default EventBus, and the push account bound at login and dropped when the screens are
 * destroyed. A message for the order whose detail screen is open posts the event without a
 * notification. Unknown methods and bad JSON give neither.
 */
package m.jcclouds.com.security;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import java.util.ArrayList;
import java.util.Arrays;
import m.jcclouds.com.security.activity.OrderDetailActivity;
import m.jcclouds.com.security.utils.CommonNotify;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
    private final ArrayList<Object> changed = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notes = shadowOf(app.getSystemService(android.app.NotificationManager.class));

    {
        // JUnit makes a new instance for each test, so each test registers its own subscriber.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onChange(CommonNotify e) {
        changed.add(e.extraData);
    }

    /** id null: m is the whole custom content. */
    private void push(String m, String id) {
        // With an id the content becomes {"method":"orders.pay","orders_id":"1003","alert":"New
        // 1003"}, and the alert becomes the notification text.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("custom_content", id == null
                ? m : "{\"method\":\"" + m + "\",\"orders_id\":\"" + id + "\",\"alert\":\"New " + id + "\"}"));
        // Idling the main looper runs the receiver before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String account() {
        // The push manager keeps the bound account in these preferences.
        return app.getSharedPreferences("xg_push", 0).getString("account", null);
    }

    @Test
    public void registerAndNotify() throws Exception {
        follow(login("servicer", "123456"));
        assertEquals("servicer", account());
        push("orders.assign", "1004");
        Notification n = notes.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals("New 1004", shadowOf(n).getContentText());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OrderDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1004", tap.getStringExtra("orders_id"));
        assertEquals(Arrays.asList("1004"), changed);
        // The finished login screen goes first, main last.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        controllers.clear();
        assertEquals(null, account());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void skipWhenOpenAndIgnoreOthers() throws Exception {
        login("servicer", "123456");
        launch(OrderDetailActivity.class, new Intent().putExtra("orders_id", "1004"));
        push("orders.pay", "1004");
        // No notification while that order's detail screen is open, though the event is still
        // posted.
        assertEquals(0, notes.size());
        push("orders.pay", "1003");
        push("orders.other", "1002");
        push("{bad", null);
        // Only the 1003 message notifies; the unknown method and the malformed JSON are dropped
        // without an event.
        assertEquals(1, notes.size());
        assertEquals(Arrays.asList("1004", "1003"), changed);
        EventBus.getDefault().unregister(this);
    }
}
