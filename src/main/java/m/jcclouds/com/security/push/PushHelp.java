package m.jcclouds.com.security.push;

import com.tencent.android.tpush.XGPushManager;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.security.utils.UserInfo;

/**
 * Binds this device's push messages to the logged-in user.
 */
public class PushHelp {
    public static void register() {
        XGPushManager.registerPush(AppManager.getTop(), UserInfo.username);
    }

    /**
     * Uses the application context: MainActivity calls this from onDestroy, often as the last screen.
     */
    public static void unregister() {
        XGPushManager.unregisterPush(AppManager.appContext);
    }
}
