/*
 * Main screen hosting three tab fragments (home, message, mine). It registers push in onCreate and
 * unregisters it in onDestroy, runs one version check when the window first gains focus, and
 * starts an update when VersionUpdate.check approves the response. Failures of other requests show
 * an error toast, but version-check failures stay silent. Back must be pressed twice within two
 * seconds to exit.
 */
package m.jcclouds.com.security.activity;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.TabhostMain;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.fragment.FragmentHome;
import m.jcclouds.com.security.fragment.FragmentMessage;
import m.jcclouds.com.security.fragment.FragmentMine;
import m.jcclouds.com.security.push.PushHelp;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.RestApi;
import m.jcclouds.com.security.utils.VersionUpdate;

@TabhostMain(
    tab_paddingid = R.dimen.tabpadding,
    tv_sizeid = R.dimen.smallfont_2,
    tv_textcolorids = {R.color.main, R.color.black_a},
    tab_colorid = R.color.white,
    iv_tv_intervalid = R.dimen.interval
)
public class MainActivity extends RestActivity implements View.OnClickListener{
    // Time of the last back press that showed the exit hint; starting at 0 makes the first press
    // always show the hint.
    private long firstTime = 0;
    // onWindowFocusChanged fires on every focus change, and this flag limits the version check to
    // the first one.
    private boolean bFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushHelp.register();
        ArrayList<AppManager.TabhostFragment> fragments = new ArrayList<>();
        fragments.add(new AppManager.TabhostFragment(new FragmentHome(),
                R.mipmap.home,R.mipmap.home_1,getString(R.string.home),null));
        fragments.add(new AppManager.TabhostFragment(new FragmentMessage(),
                R.mipmap.message_tab,R.mipmap.message_1,getString(R.string.message),null));
        fragments.add(new AppManager.TabhostFragment(new FragmentMine(),
                R.mipmap.mine,R.mipmap.mine_1,getString(R.string.mine),null));
        setFragments(fragments,0);
        checkPadding();
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        if(restNotify.result == 1){
            try {
                if(13 == restNotify.reqType){//版本检查
                    HashMap param = (HashMap)((HashMap)restNotify.extraData).get("data");
                    if(VersionUpdate.check(param))
                        VersionUpdate.startUpdate(this,param);
                }
            }catch (Exception e){
                e.printStackTrace();
                restNotify.result = 0;
                restNotify.extraData = null;
            }
        }
        // Version-check failures, including parse errors turned into result 0 above, produce no
        // toast.
        if(13 != restNotify.reqType
                && restNotify.result == 0){
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(bFirst){
            bFirst = false;
            addFlag(RestApi.checkVersion(),0);
        }
    }

    @Override
    public void onBackPressed() {
        // A press at 10000 ms shows the hint and records the time; a press at 11500 ms is within
        // 2000 ms and finishes; a press at 12500 ms instead shows the hint again.
        if((System.currentTimeMillis()-firstTime)>2000){
            JcToastUtils.show(getResources().getString(R.string.pressexit));
            firstTime=System.currentTimeMillis();
        }
        else{
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // No view registers this listener, so the switch has no cases.
        switch (v.getId()){
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with PushHelp.register in onCreate.
        PushHelp.unregister();
    }
}
