/*
 * Exercises MainActivity and helpers it relies on. The bottom tabs swap colour, icon and title. A
 * version check runs on the first window focus only, and the dialog's update button opens the
 * download url. Back must be pressed twice within 2 s to exit. JcLocation hands each listener the
 * latest fix on every scan. BusinessHelp's product popup fills in and closes from its top bar.
 */
package m.jcclouds.com.security;

import android.content.*;
import android.location.*;
import android.view.*;
import android.widget.*;

import com.baidu.location.BDLocation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import m.jcclouds.com.mg_utillibrary.common.*;
import m.jcclouds.com.mg_utillibrary.util.JsHelper;
import m.jcclouds.com.security.activity.*;
import m.jcclouds.com.security.utils.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {
    @Test
    public void tabsVersionDialogAndBackTwice() throws Exception {
        MainActivity main = (MainActivity) follow(login("servicer", "123456"));
        ViewGroup content = main.findViewById(android.R.id.tabcontent);
        // The tab bar is the child after the tab content in their common parent.
        ViewGroup bar = (ViewGroup) ((ViewGroup) content.getParent()).getChildAt(1);
        // colors holds unselected at index 0 and selected at index 1. icons holds one pair per
        // tab, picked by 2 * i + on; with tab 1 selected it is icons[3], message_1.
        int[] titles = {R.string.home, R.string.message, R.string.mine}, colors = {R.color.black_a, R.color.main};
        int[] icons = {R.mipmap.home, R.mipmap.home_1, R.mipmap.message_tab, R.mipmap.message_1, R.mipmap.mine, R.mipmap.mine_1};
        for (int sel : new int[]{0, 2, 1}) {
            bar.getChildAt(sel).performClick();
            // The condition is already true, so this only idles the main looper once to apply the
            // click.
            await(() -> true);
            for (int i = 0; i < 3; i++) {
                ViewGroup tab = (ViewGroup) bar.getChildAt(i);
                int on = i == sel ? 1 : 0;
                assertEquals(main.getColor(colors[on]), ((TextView) tab.getChildAt(1)).getCurrentTextColor());
                assertEquals(icons[2 * i + on], shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId());
            }
            // The first TextView in the content is the page title.
            assertEquals(main.getString(titles[sel]), find(content, TextView.class).getText().toString());
        }
        // Checked on the first focus only; server code 2 > app's 1
        main.onWindowFocusChanged(true);
        // Slot 0 is busy while the version request is pending.
        assertTrue(main.bRefreshing(0));
        await(() -> ShadowDialog.getLatestDialog() != null);
        // A second focus starts no new check.
        main.onWindowFocusChanged(true);
        assertFalse(main.bRefreshing(0));
        // check needs a strictly greater code, so an equal one gives false.
        assertFalse(VersionUpdate.check(new HashMap<>(Collections.singletonMap("version_code", 1))));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:8088/download/app.apk", view.getAction() + " " + view.getData());
        // A failed reply for request 13 shows no toast.
        main.dataCallBack(new RestNotify(13, "")); // a failed check stays silent
        assertNull(ShadowToast.getLatestToast());
        String hint = main.getString(R.string.pressexit);
        main.onBackPressed();
        assertEquals(hint, toast());
        // After more than 2 s the first press counts again, so it hints once more; the press right
        // after exits.
        Thread.sleep(2001); // later than 2 s: hints again
        main.onBackPressed();
        assertEquals(hint, toast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Sets the GPS provider's last known location that JcLocation reads.
     */
    private static void fix(ShadowLocationManager lm, double lat) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        lm.setLastKnownLocation("gps", l);
    }

    @Test
    public void locationReportsLastFixEveryScanSpan() {
        Context c = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE));
        fix(lm, 39.9);
        ArrayList<Double> early = new ArrayList<>(), late = new ArrayList<>(), once = new ArrayList<>();
        // Listeners added before init receive every reported fix.
        JcLocation.addLocationListener(l -> early.add(l.getLatitude()));
        JcLocation.addLocationListener(new JcLocation.LocationListener() {
            public void onLocation(BDLocation l) {
                once.add(l.getLatitude());
                // Removing itself inside its own callback limits it to the first fix.
                JcLocation.removeLocationListener(this);
            }
        });
        JcLocation.init(c);
        ShadowLooper.idleMainLooper();
        fix(lm, 31.2);
        // Three seconds covers a scan span, so the second fix is reported.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // A listener added after fixes have been reported gets the last one at once, without more
        // idling.
        JcLocation.addLocationListener(l -> late.add(l.getLatitude()));
        assertEquals("[39.9, 31.2][31.2][39.9]", "" + early + late + once);
    }

    @Test
    public void productDetailPopupShowsAndTopBarCloses() throws Exception {
        AppManager about = launch(AboutActivity.class);
        // The first product of region 1101 comes from the server's productList_get reply.
        HashMap p = (HashMap) ((List) ((Map) JsHelper.parse(MineTest.post("productList_get", "region_id=1101"))).get("data")).get(0);
        // thumb is pointed at an image file in the source tree.
        p.put("thumb", "src/main/res/mipmap-mdpi/ic_launcher.png");
        BusinessHelp.showDetail(p, about.getWindow().getDecorView(), about);
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = w.getContentView();
        String s = texts(v);
        assertTrue(s, s.startsWith("Smart camera\n") && s.contains("night vision.") && s.contains("199.00"));
        await(() -> ((ImageView) v.findViewById(R.id.iv_thumb)).getDrawable() != null);
        // A click on the top bar dismisses the popup.
        v.findViewById(R.id.rv_topbar).performClick();
        assertFalse(w.isShowing());
    }
}
