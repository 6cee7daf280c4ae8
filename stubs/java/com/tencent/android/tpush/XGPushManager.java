// Stand-in for the push SDK's manager: its push service can't be reached here, so binding this
// device to an account only records the account on the device.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    private static final String PREFS = "xg_push";

    public static void registerPush(Context context, String account) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("account", account).apply();
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("account").apply();
    }
}
