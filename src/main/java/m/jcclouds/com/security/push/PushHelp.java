package m.jcclouds.com.security.push;

import android.app.Activity;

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
     * Skipped when no activity is left to give a context, as when the last screen closes.
     */
    public static void unregister() {
        Activity top = AppManager.getTop();
        if (top != null) {
            XGPushManager.unregisterPush(top);
        }
    }
}
