/*
 * Checks that the home tab's list follows the user's join state. A user who has not joined sees
 * one enabled row that opens JoinActivity. A servicer sees order rows that open
 * OrderDetailActivity. A pull-to-refresh after the server has stopped ends in the network error
 * toast.
 */
package m.jcclouds.com.security;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import m.jcclouds.com.security.activity.*;
import m.jcclouds.com.security.utils.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class HomeTest extends AppTest {
    @Test
    public void homeTabFollowsJoinState() throws Exception {
        MainActivity main = (MainActivity) follow(login("newuser", "123456"));
        View root = main.getWindow().getDecorView();
        RecyclerView list = find(root, RecyclerView.class);
        await(() -> list.getAdapter().getItemCount() == 1); // 10091 -> "-1": a join row
        View b = row(list, 0).findViewById(R.id.tv_1);
        assertEquals("Apply to join\n", texts(b));
        assertTrue(b.isEnabled());
        b.performClick();
        assertEquals(JoinActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The user is switched while main stays open; the list reloads only on the order-change
        // event posted below.
        UserInfo.logout();
        login("servicer", "123456");
        // This drops the JoinActivity intent left by the earlier click, so the next lookup returns
        // the order detail intent.
        shadowOf(main).clearNextStartedActivities();
        EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE));
        await(() -> list.getAdapter().getItemCount() == 3);
        View r = row(list, 0);
        assertEquals("Home alarm kit\n2024-05-15  16:00\nWaiting for acceptance\n5 River Lane, Haidian\n", texts(r));
        r.performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        // Joining class name and orders_id lets one assert check both; the first row is order
        // 1004.
        assertEquals(OrderDetailActivity.class.getName() + "1004", i.getComponent().getClassName() + i.getStringExtra("orders_id"));

        // This reads AppTest's private server field and stops it so the refresh gets no reply;
        // stopAll stops it again afterwards.
        Object s = getField(this, "server");
        s.getClass().getMethod("stop").invoke(s);
        ((SwipeRefreshLayout.OnRefreshListener) getField(find(root, SwipeRefreshLayout.class), "mListener")).onRefresh();
        assertEquals(main.getString(R.string.neterror), toast()); // pulled: no reply
    }
}
