/*
 * Gives app activities a shared base. Each activity adds itself to a static list of live
 * activities in onCreate and leaves it in onDestroy, and the static helpers query or trim that
 * list. The layout-id setContentView hands the window to applyPadding, which BaseFragment also
 * calls for fragment views. setFragments builds a tab bar in code and adds every tab's fragment in
 * one transaction; selectTab then shows one fragment, hides the rest and recolours the tabs.
 */
package m.jcclouds.com.mg_utillibrary.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.mg_utillibrary.util.TabhostMain;

/**
 * Base activity: keeps the stack of live activities, applies @StatusPadding and builds the
 * bottom tab bar described by @TabhostMain.
 */
public class AppManager extends Activity {
    /** Application context, set by the first activity created. */
    public static Context appContext;
    /** Screen size in pixels. */
    public static Point display;
    /**
     * Kept in creation order, so the last entry is the newest activity not yet destroyed; it is
     * static and shared by every subclass.
     */
    private static final ArrayList<Activity> activities = new ArrayList<>();
    /** True from onCreate to onDestroy. */
    public boolean valid;
    /**
     * Set by setFragments and read by selectTab, which needs setFragments to have run first
     * because it uses the views stored in each entry.
     */
    private ArrayList<TabhostFragment> tabs;
    /**
     * Index 0 is the selected text colour, index 1 the unselected one.
     */
    private int[] tabColors;

    /**
     * One tab: its fragment, icons, title and, when not null, the fragment's arguments.
     */
    public static class TabhostFragment {
        final Fragment fragment;
        final int icon, iconSelected;
        final String title;
        /**
         * Filled in by setFragments when the tab is built; null until then.
         */
        ImageView iv;
        TextView tv;

        public TabhostFragment(Fragment fragment, int icon, int iconSelected, String title, Bundle args) {
            this.fragment = fragment;
            this.icon = icon;
            this.iconSelected = iconSelected;
            this.title = title;
            // Arguments are attached here, at construction, before the fragment is added to any
            // transaction.
            if (args != null) {
                fragment.setArguments(args);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getApplicationContext gives the same application object from any activity; display is
        // measured again by each new activity, so it reflects the orientation at the latest
        // creation.
        appContext = getApplicationContext();
        display = new Point();
        getWindowManager().getDefaultDisplay().getSize(display);
        activities.add(this);
        valid = true;
    }

    @Override
    protected void onDestroy() {
        valid = false;
        // Removing here keeps getTop and the other helpers from returning destroyed activities;
        // valid drops first, so replies delivered through RestSender are ignored from now on.
        activities.remove(this);
        super.onDestroy();
    }

    /** The most recently created live activity, or null. */
    public static Activity getTop() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static ArrayList<Activity> getActivitys(Class c) {
        ArrayList<Activity> list = new ArrayList<>();
        for (Activity a : activities) {
            // Exact class match: an instance of a subclass of c is not returned.
            if (a.getClass() == c) {
                list.add(a);
            }
        }
        return list;
    }

    /** Finishes every live activity that is not of class c. */
    public static void onlyActivity(Class c) {
        // finish only asks the activity to close, and each one leaves the list later in its own
        // onDestroy; iterating a copy keeps this loop independent of those removals.
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass() != c) {
                a.finish();
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only this layout-id overload applies the padding; setContentView(View), which
        // setFragments uses, does not, so a tab activity has to call checkPadding itself.
        super.setContentView(layoutResID);
        checkPadding();
    }

    /** Makes the status bar translucent and applies this class's @StatusPadding. */
    public void checkPadding() {
        applyPadding(this, getWindow().getDecorView(), getWindow());
    }

    static void applyPadding(Object owner, View root, Window window) {
        // Below API 19 there is no translucent status bar, so nothing is changed.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        // Set for any owner on API 19 and up, even one without @StatusPadding, so content then
        // draws under the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusPadding sp = owner.getClass().getAnnotation(StatusPadding.class);
        if (sp == null) {
            return;
        }
        // The light-status-bar flag, which draws dark icons, exists only from API 23.
        if (sp.dark() && Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Resources res = root.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 0 when the platform has no such dimen, which leaves the padding unchanged.
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        for (int viewId : sp.value()) {
            View v = root.findViewById(viewId);
            // Adds to the existing top padding, so each call adds again: a view with 10 px top
            // padding and a 63 px status bar ends at 73 px, and a second call gives 136 px.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + height, v.getPaddingRight(), v.getPaddingBottom());
        }
    }

    /**
     * Content view = a fragment container above a tab bar with one tab per entry; a tap on a tab
     * shows its fragment and hides the others.
     */
    public void setFragments(ArrayList<TabhostFragment> list, int selected) {
        tabs = list;
        // The class must carry @TabhostMain; its resource ids supply the colours and sizes read
        // below.
        TabhostMain style = getClass().getAnnotation(TabhostMain.class);
        Resources res = getResources();
        tabColors = new int[]{res.getColor(style.tv_textcolorids()[0]), res.getColor(style.tv_textcolorids()[1])};
        int padding = res.getDimensionPixelSize(style.tab_paddingid());
        int interval = res.getDimensionPixelSize(style.iv_tv_intervalid());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        // A fixed id lets the fragments be added into this container by id further down.
        container.setId(android.R.id.tabcontent);
        // Height 0 with weight 1 makes the container take all the height the bar leaves.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(res.getColor(style.tab_colorid()));
        root.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < list.size(); i++) {
            TabhostFragment t = list.get(i);
            LinearLayout tab = new LinearLayout(this);
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            t.iv = new ImageView(this);
            tab.addView(t.iv);
            t.tv = new TextView(this);
            t.tv.setText(t.title);
            t.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(style.tv_sizeid()));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = interval;
            tab.addView(t.tv, lp);
            // Copied into a final local so that each click listener keeps its own tab index.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar's width.
            bar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // All fragments are added now, in one transaction; which one is visible is decided
            // afterwards by selectTab.
            ft.add(container.getId(), t.fragment);
        }
        setContentView(root);
        // This add transaction is committed before selectTab commits its show/hide transaction, so
        // the fragments are already added when they are shown or hidden.
        ft.commit();
        selectTab(selected);
    }

    private void selectTab(int selected) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            TabhostFragment t = tabs.get(i);
            // A selected index outside the list matches no tab, so every fragment is hidden and
            // every tab gets its plain icon and colour.
            boolean on = i == selected;
            if (on) {
                ft.show(t.fragment);
            } else {
                ft.hide(t.fragment);
            }
            t.iv.setImageResource(on ? t.iconSelected : t.icon);
            t.tv.setTextColor(tabColors[on ? 0 : 1]);
        }
        ft.commit();
    }
}
