package m.jcclouds.com.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import m.jcclouds.com.security.activity.LoginActivity;
import m.jcclouds.com.security.utils.UserInfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: a fresh backend stand-in on the app's server_url per test, and the activities it started. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private Object server;
    protected final ArrayList<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // StubServer sits in the default package, out of reach of an import.
        server = Class.forName("StubServer").getMethod("start", int.class).invoke(null,
                android.net.Uri.parse(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    @After
    public void stopAll() throws Exception {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        UserInfo.logout();
        server.getClass().getMethod("stop").invoke(server);
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, null);
    }

    /** Starts the activity that from asked for last, with its intent. */
    protected Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Runs the main looper until cond holds (replies come from the HTTP threads). */
    protected static void await(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the next toast and returns its text. */
    protected static String toast() throws Exception {
        await(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first shown view of that class under root. */
    protected static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root) && root.isShown()) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The texts of all shown TextViews under root, one a line. */
    protected static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView && root.isShown()) sb.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The list's row i, after a layout. */
    protected static View row(android.support.v7.widget.RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen and returns it (MainActivity is its next started activity). */
    protected LoginActivity login(String user, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.et_username, user);
        type(login.getWindow().getDecorView(), R.id.et_password, password);
        login.findViewById(R.id.tv_login).performClick();
        await(UserInfo::bLogined);
        return login;
    }
}
