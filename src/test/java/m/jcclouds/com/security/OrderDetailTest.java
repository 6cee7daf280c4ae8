/*
 * Takes one order through the detail screen's action rows: accept, confirm, add an instruction,
 * finish, and the refusals for a missing reason or a wrong state. The list holds a header row,
 * then the order's log rows newest first, then up to two action rows. Each step is checked by
 * waiting for the row count and text the new state gives.
 */
package m.jcclouds.com.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import m.jcclouds.com.security.activity.OrderDetailActivity;
import static org.junit.Assert.*;

public class OrderDetailTest extends AppTest {
    /** The shown list, laid out (binding its last row asks for more). */
    static RecyclerView rows(Activity a) {
        RecyclerView l = find(a.getWindow().getDecorView(), RecyclerView.class);
        // Measuring and laying out at 480x800 makes the list create its child views, so getChildAt
        // finds rows.
        l.measure(0, 0);
        l.layout(0, 0, 480, 800);
        return l;
    }

    /** -1 while the no-content view shows. */
    static int count(Activity a) {
        RecyclerView l = find(a.getWindow().getDecorView(), RecyclerView.class);
        return l == null ? -1 : l.getAdapter().getItemCount();
    }

    private Activity open(String id, int n) throws Exception {
        Activity d = launch(OrderDetailActivity.class, new Intent().putExtra("orders_id", id));
        await(() -> count(d) == n);
        return d;
    }

    private static String row(Activity d, int i) {
        return texts(rows(d).getChildAt(i));
    }

    /** Taps button id on the back-th row from the end. */
    private static Dialog tap(Activity d, int back, int id) {
        RecyclerView l = rows(d);
        // back counts from the end: 1 is the last action row, 2 the one before it.
        l.getChildAt(l.getChildCount() - back).findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog g, String text) {
        // With null text the dialog's field is left as it is.
        if (text != null) type(g.getWindow().getDecorView(), R.id.tv_content, text);
        g.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void actionsMoveOrderAlong() throws Exception {
        login("servicer", "123456");
        // 4 rows: the header, two log entries and the accept/reject row.
        Activity d = open("1004", 4);
        assertEquals("Home alarm kit\n2024-05-15  16:00\nWaiting for acceptance\n5 River Lane, Haidian\n", row(d, 0));
        assertEquals("Accept order\nReject order\n", row(d, 3));
        ok(tap(d, 1, R.id.tv_1), null);
        assertEquals("Accept order succeeded", toast());
        // Accepting adds a log entry and swaps in the confirm/cancel row, making 5 rows.
        await(() -> count(d) == 5 && row(d, 4).equals("Confirm service\nCancel service\n"));
        ok(tap(d, 1, R.id.tv_1), null);
        assertEquals("Confirm service succeeded", toast());
        // 7 rows: the header, four logs, then the instruction and finish rows, so the instruction
        // button is second from the end.
        await(() -> count(d) == 7 && (row(d, 5) + row(d, 6)).equals("Service instruction\nFinish service\n"));
        Dialog g = tap(d, 2, R.id.tv_1);
        ok(g, null);
        assertEquals("Please enter Service instruction", toast());
        // An empty instruction is refused on the screen, and the dialog stays open for another
        // try.
        assertTrue(g.isShowing());
        ok(g, "Cable laid");
        assertEquals("Service instruction succeeded", toast());
        // The new instruction log is newest, so it sits right under the header.
        await(() -> count(d) == 8 && row(d, 1).endsWith("Service instruction: Cable laid\n"));
        ok(tap(d, 1, R.id.tv_1), "Done");
        // Finishing drops the action rows, leaving the header plus six logs.
        await(() -> count(d) == 7 && row(d, 0).contains("Finished"));
    }

    @Test
    public void reasonRequiredAndWrongStateRefused() throws Exception {
        login("servicer", "123456");
        Activity d = open("1004", 4);
        Dialog g = tap(d, 1, R.id.tv_2);
        ok(g, null);
        assertEquals("Please enter reason for rejecting", toast());
        assertTrue(g.isShowing());
        g.findViewById(R.id.btn_cancel).performClick();
        assertTrue(!g.isShowing());
        // Two accepts before a reply: the server refuses one.
        ok(tap(d, 1, R.id.tv_1), null);
        ok(tap(d, 1, R.id.tv_1), null);
        await(() -> ShadowToast.showedToast("Accept order succeeded")
                && ShadowToast.showedToast("This action is not allowed in the order's state."));
        // Order 1003 waits for service confirmation: the header, three logs and the confirm/cancel
        // row.
        Activity s = open("1003", 5);
        g = tap(s, 1, R.id.tv_2);
        ok(g, null);
        assertEquals("Please enter reason for cancelling", toast());
        ok(g, "Busy");
        assertEquals("Cancel service succeeded", toast());
        // State 10: header, 4 logs, no action rows.
        await(() -> count(s) == 5 && row(s, 0).contains("Returned to platform"));
    }
}
