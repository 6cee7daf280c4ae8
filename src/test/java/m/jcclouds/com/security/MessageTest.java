/*
 * Tests the message lists. Pages hold 20 rows, and laying out rows binds the last one, which loads
 * the next page of 5. A pull-to-refresh goes back to the first page. An order-change event empties
 * the list and reloads it. MessageActivity clears the unread order set when it opens. The mine
 * tab's order list opens the tapped order with its id.
 */
package m.jcclouds.com.security;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import java.lang.reflect.Field;
import m.jcclouds.com.security.activity.MessageActivity;
import m.jcclouds.com.security.push.NotifyHelp;
import m.jcclouds.com.security.utils.CommonNotify;
import static m.jcclouds.com.security.OrderDetailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTest {
    private Activity main(int tab) throws Exception {
        Activity main = follow(login("servicer", "123456"));
        ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.tabcontent).getParent()).getChildAt(1)).getChildAt(tab).performClick();
        return main;
    }

    private static String opened(Activity a, int row) {
        // rows and count come from OrderDetailTest.
        rows(a).getChildAt(row).performClick();
        // Returns the orders_id of the activity the row started.
        return shadowOf(a).getNextStartedActivity().getStringExtra("orders_id");
    }

    @Test
    public void messageTab() throws Exception {
        Activity main = main(1);
        await(() -> count(main) == 20);
        // Laying out binds the last row: that asks for page 2.
        assertEquals("New order for order 1001.\nNew order\n05-06  17:00\n", texts(rows(main).getChildAt(0)));
        // Page 2 adds 5 rows to the first 20.
        await(() -> count(main) == 25);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(find(main.getWindow().getDecorView(), SwipeRefreshLayout.class))).onRefresh();
        // The refresh reloads from page 1 only.
        await(() -> count(main) == 20);
        EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE, "1001"));
        // The event empties the list right away, before the reload.
        assertEquals(0, count(main));
        await(() -> count(main) == 20);
        assertEquals("1001", opened(main, 0));
    }

    @Test
    public void messageScreen() throws Exception {
        login("servicer", "123456");
        NotifyHelp.getNoReadOrders().add("1004");
        Activity m = launch(MessageActivity.class);
        // Opening the screen empties the unread set.
        assertTrue(NotifyHelp.getNoReadOrders().isEmpty());
        await(() -> count(m) == 20);
        // This is called only for its layout, which binds the last row and asks for page 2.
        rows(m);
        await(() -> count(m) == 25);
        EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE, "1004"));
        assertEquals(0, count(m));
        await(() -> count(m) == 20);
        // Row 1 here is order 1004.
        assertEquals("1004", opened(m, 1));
    }

    @Test
    public void myOrders() throws Exception {
        Activity main = main(2);
        main.findViewById(R.id.tv_myOrder).performClick();
        Activity o = follow(main);
        await(() -> count(o) == 4);
        assertEquals("Home alarm kit\n2024-05-15  16:00\nWaiting for acceptance\n5 River Lane, Haidian\n", texts(rows(o).getChildAt(0)));
        // The last of the four orders is 1001.
        assertEquals("1001", opened(o, 3));
    }
}
