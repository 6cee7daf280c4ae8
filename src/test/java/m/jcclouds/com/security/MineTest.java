/*
 * Checks the account screens and the session rules against the app's server. The helpers click
 * rows and read which activity started next, or fill two fields, submit and return the toast. post
 * talks to the server directly, as a second device would, so a test can take over the account or
 * check a password change without the app.
 */
package m.jcclouds.com.security;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.*;
import java.util.Scanner;

import m.jcclouds.com.security.activity.*;
import m.jcclouds.com.security.utils.UserInfo;

import static m.jcclouds.com.security.R.id.*;
import static m.jcclouds.com.security.utils.JcUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.*;

public class MineTest extends AppTest {
    // A POST as from another device; returns the reply.
    static String post(String path, String form) throws Exception {
        URLConnection c = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // reply as one token; an empty reply throws NoSuchElementException.
        return new Scanner(c.getInputStream()).useDelimiter("\\A").next();
    }

    static String next(Activity a) {
        // Robolectric removes the intent it returns, so each call sees the following start. With
        // none queued it gives null and this throws; a typical result is
        // ".activity.LoginActivity".
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    // Rows open their screens; the last logs out at once, no toast.
    private static void rows(Activity a, int... ids) {
        // Names line up with the end of ids. With 6 ids, i=0 reads s[0+7-6]=s[1], "OrderList", and
        // the last id always maps to "Login".
        String[] s = "Infomation OrderList Account Problem PwdModify About Login".split(" ");
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(".activity." + s[i + 7 - ids.length] + "Activity", next(a));
        }
        assertTrue(!UserInfo.bLogined() && a.isFinishing() && getLatestToast() == null);
    }

    // Returns the toast; after a missing-field one nothing was sent.
    private static String submit(Activity a, String one, String two) throws Exception {
        type(a.getWindow().getDecorView(), et_1, one);
        type(a.getWindow().getDecorView(), et_2, two);
        a.findViewById(tv_submit).performClick();
        String toast = toast();
        // "Please" toasts come from the screen's own empty-field check. The pause and the await
        // give any request that went out time to answer, and its toast would fail the null check.
        if (toast.startsWith("Please")) {
            Thread.sleep(300);
            await(() -> true);
            assertNull(getLatestToast());
        }
        return toast;
    }

    @Test
    public void mineRowsOpenScreensAndLogOut() throws Exception {
        Activity main = follow(login("servicer", "123456")), mine = launch(MineActivity.class);
        assertEquals("User servicer", text(main, tv_username));
        assertEquals("User \nservicer", text(mine, tv_username));
        // All seven rows, starting with the information block; the main screen's call below leaves
        // that one out.
        rows(mine, fl_information, tv_myOrder, tv_myAccount, tv_problem, tv_passwordModify, tv_about, tv_logout);
        assertTrue(main.isFinishing());
        main = follow(login("servicer", "123456"));
        rows(main, tv_myOrder, tv_myAccount, tv_problem, tv_passwordModify, tv_about, tv_logout);
    }

    @Test
    public void accountScreensShowAndSend() throws Exception {
        login("servicer", "123456");
        Activity acc = launch(AccountActivity.class), info = launch(InfomationActivity.class);
        await(() -> text(acc, tv_content).equals("User servicer\nState Approved"));
        await(() -> text(info, tv_content).contains("Company name: Safe Home\n"));
        assertEquals("Security Servicer\nVersion 1.0", text(launch(AboutActivity.class), tv_content));
        Activity a = launch(ProblemActivity.class);
        assertEquals("Please enter Fault feedback", submit(a, "", ""));
        // Only the first field is required: an empty second field still submits.
        assertEquals("Fault feedback succeeded", submit(a, "No siren", ""));
        a = launch(PwdModifyActivity.class);
        assertEquals("Please enter old password", submit(a, "", "654321"));
        assertEquals("Please enter new password", submit(a, "123456", ""));
        assertEquals("Wrong old password.", submit(a, "111111", "654321"));
        assertTrue(UserInfo.bLogined()); // only 1006/1007 log out
        assertEquals("Change password succeeded", submit(a, "123456", "654321"));
        // An outside login with the old password now fails with 1001, and a failed login leaves
        // the app's token in place.
        assertTrue(post("login", "username=servicer&password=123456").contains("1001"));
        UserInfo.logout();
        // In the check below, the last four calls (two missing keys and two too-short times) add
        // nothing, so the expected text ends with a comma.
        login("servicer", "654321");
        // key:label lookups, misses give ""; time formats
        assertEquals("Paid,Waiting for acceptance,Refused, apply again,2024-05-01  09:30,05-01  09:30,",
                getLogType(a, "8") + "," + getOrderState(a, "20") + "," + getServiceState(a, "2") + ","
                        + toTimeYMDHM("20240501093000") + "," + toTimeMDHM("202405010930") + ","
                        + getOrderState(a, "2") + getServiceState(a, null) + toTimeYMDHM("20240501093") + toTimeMDHM("1"));
    }

    @Test
    public void replacedOrUnknownTokenLogsOut() throws Exception {
        Activity login = login("servicer", "123456");
        // A second device signs in between the login screen and main, replacing the app's token,
        // so main's first requests get 1007.
        post("login", "username=servicer&password=123456");
        Activity main = follow(login);
        // 1007 on home and message pages: logout toast + one per page
        await(() -> shownToastCount() == 3);
        assertEquals("Your account signed in on another device.", getTextOfLatestToast());
        assertTrue(!UserInfo.bLogined() && main.isFinishing());
        assertEquals(".activity.LoginActivity", next(main));
        login("servicer", "123456");
        UserInfo.token = "0"; // unknown to the server: 1006
        Activity acc = launch(AccountActivity.class);
        await(() -> !UserInfo.bLogined());
        assertTrue(acc.isFinishing());
    }
}
