/*
 * Covers both ends of the login form. With valid credentials, the login screen finishes itself and
 * MainActivity shows the three tabs and the servicer's three waiting orders. With the username
 * left empty, a toast names the missing field, no request is made and the user stays logged out.
 */
package m.jcclouds.com.security;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import m.jcclouds.com.security.activity.LoginActivity;
import m.jcclouds.com.security.activity.MainActivity;
import m.jcclouds.com.security.utils.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    @Test
    public void loginReachesMainWithTabsAndWaitingOrders() throws Exception {
        // login returns once UserInfo holds a token.
        LoginActivity login = login("servicer", "123456");
        assertEquals("servicer", UserInfo.username);
        MainActivity main = (MainActivity) follow(login);
        // Starting main has already finished the login screen.
        assertTrue(login.isFinishing());
        View root = main.getWindow().getDecorView();
        assertEquals(main.getString(R.string.home), text(main, R.id.title_center));
        // The list may not exist until the home fragment is attached, so the wait first checks for
        // null.
        await(() -> find(root, RecyclerView.class) != null && find(root, RecyclerView.class).getAdapter().getItemCount() == 3);
        assertEquals("Waiting for acceptance", ((TextView) row(find(root, RecyclerView.class), 0).findViewById(R.id.tv_3)).getText().toString());
        String shown = texts(root);
        // Every tab label appears among the visible texts.
        for (int id : new int[]{R.string.home, R.string.message, R.string.mine}) {
            assertTrue(shown.contains(main.getString(id)));
        }
    }

    @Test
    public void emptyFieldToastsAndSendsNothing() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.et_password, "123456");
        login.findViewById(R.id.tv_login).performClick();
        // The toast is pleaseWrite followed by the field's name.
        assertEquals(login.getString(R.string.pleaseWrite) + login.getString(R.string.username), toast());
        // toast() reset the shadow, so a toast still missing after this pause and idle means no
        // reply arrived and nothing was sent.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        assertFalse(UserInfo.bLogined());
    }
}
