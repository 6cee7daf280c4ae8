/*
 * Collects static helpers: it reformats compact server timestamps, maps server codes to labels
 * taken from "code:label" string-array resources, and logs the user out to the login screen.
 */
package m.jcclouds.com.security.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.LoginActivity;

public class JcUtils {

    /**
     * Reads fixed character positions: 4 year, 2 month, 2 day, 2 hour, 2 minute; for
     * "abcdefghijkl" it returns "abcd-ef-gh  ij:kl" with two spaces before the time. Input shorter
     * than 12 characters gives "", and characters past 12 are ignored.
     */
    public  static String toTimeYMDHM(String httpTime){
        String s="";
        if(httpTime.length()>=12){
            s=httpTime.substring(0,4)
                    +"-"
                    +httpTime.substring(4,6)
                    +"-"
                    +httpTime.substring(6,8)
                    +"  "
                    +httpTime.substring(8,10)
                    +":"
                    +httpTime.substring(10,12);
        }
        return s;
    }
    /**
     * Same layout without the year part: "abcdefghijkl" gives "ef-gh  ij:kl"; input shorter than
     * 12 characters gives "".
     */
    public  static String toTimeMDHM(String httpTime){
        String s="";
        if(httpTime.length()>=12){
            s=httpTime.substring(4,6)
                    +"-"
                    +httpTime.substring(6,8)
                    +"  "
                    +httpTime.substring(8,10)
                    +":"
                    +httpTime.substring(10,12);
        }
        return s;
    }

    /**
     * Each array entry is "code:label"; the first entry whose code equals httpType wins, so
     * "3:Done" with httpType "3" returns "Done". Null or an unmatched code returns "".
     */
    public static String getLogType(Context context, String httpType){
        if(httpType!=null){
            String logtypelist[] = context.getResources().getStringArray(R.array.logType);
            for (String s : logtypelist){
                String[] log= s.split(":");
                if(httpType.equals(log[0])){
                    // Only the text between the first and second ':' is returned, so a label that
                    // contains ':' is cut short.
                    return log[1];
                }
            }
        }
        return "";
    }
    /**
     * Same lookup as getLogType over the orderState array.
     */
    public static String getOrderState(Context context, String httpType){
        if(httpType!=null){
            String logtypelist[] = context.getResources().getStringArray(R.array.orderState);
            for (String s : logtypelist){
                String[] log= s.split(":");
                if(httpType.equals(log[0])){
                    return log[1];
                }
            }
        }
        return "";
    }
    /**
     * Same lookup as getLogType over the SERVICER_STATE array.
     */
    public static String getServiceState(Context context, String httpType){
        if(httpType!=null){
            String logtypelist[] = context.getResources().getStringArray(R.array.SERVICER_STATE);
            for (String s : logtypelist){
                String[] log= s.split(":");
                if(httpType.equals(log[0])){
                    return log[1];
                }
            }
        }
        return "";
    }
    /**
     * Does nothing unless a user is logged in and AppManager has a top activity; otherwise it
     * clears the user, opens LoginActivity from that activity, calls AppManager.onlyActivity for
     * LoginActivity and shows reason as a toast when it is non-null.
     */
    public static void logout(String reason){
        if(UserInfo.bLogined()){
            Activity activity= AppManager.getTop();
            if(activity!=null){
                UserInfo.logout();
                // The login screen is started from the current top activity before onlyActivity
                // runs.
                activity.startActivity(new Intent(activity, LoginActivity.class));
                AppManager.onlyActivity(LoginActivity.class);
                if(reason!=null){
                    JcToastUtils.show(reason);
                }
            }
        }
    }
}
