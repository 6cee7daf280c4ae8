/*
 * Shows text as a short toast, built on AppManager's application context rather than on any
 * activity passed in.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.widget.Toast;

import m.jcclouds.com.mg_utillibrary.common.AppManager;

public class JcToastUtils {
    /**
     * Short toast with the application context.
     */
    public static void show(String text) {
        Toast.makeText(AppManager.appContext, text, Toast.LENGTH_SHORT).show();
    }
}
