package m.jcclouds.com.security.utils;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.security.R;

public class JcHttpErrorCode {
    /**
     * The reply's "message", or the network error text when there was no reply or no message.
     */
    public static String getErrorStr(Object extraData) {
        if (extraData instanceof HashMap && ((HashMap) extraData).get("message") != null) {
            return ((HashMap) extraData).get("message").toString();
        }
        return AppManager.getTop().getString(R.string.neterror);
    }
}
