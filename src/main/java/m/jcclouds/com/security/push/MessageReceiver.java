/*
 * Handles messages from the push library: every callback except onTextMessage only writes a log
 * line. onTextMessage parses the message's custom content into a map and acts only when its
 * "method" is "orders.assign" or "orders.pay". In that case it shows a system notification that
 * opens OrderDetailActivity for the order, unless an open OrderDetailActivity already shows that
 * order. It then posts an order-change event through NotifyHelp in either case. Both the
 * notification id and the PendingIntent request code come from
 * NotifyHelp.getOrderNotifyID(orders_id), so a second push for the same order replaces the first
 * notification instead of adding one.
 */
package m.jcclouds.com.security.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.ArrayList;
import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.JsHelper;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.OrderDetailActivity;

public class MessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        Log.i("", "[jpush]onNotifactionShowedResult");
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        Log.i("", "[jpush]onUnregisterResult");
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        Log.i("", "[jpush]onSetTagResult");
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        Log.i("", "[jpush]onDeleteTagResult");
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        Log.i("", "[jpush]onNotifactionClickedResult");
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        Log.i("", "[jpush]onRegisterResult");
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // 获取自定义key-value
        Log.i("", "onTextMessage=" + message);
        // A parse failure, a failed cast or a missing "method" key ends handling here; the stack
        // trace is printed and the push is dropped with no notification and no event.
        try {
            // The custom content is a JSON text; JsHelper.parse turns it into a map whose values
            // are read below by key ("method", "orders_id", "alert").
            HashMap customContent = (HashMap) JsHelper.parse(message.getCustomContent());

            String orders_id;
            String method = (String)customContent.get("method");
            // Any other method value is ignored completely: no notification and no NotifyHelp
            // event.
            if(method.equals("orders.assign") || method.equals("orders.pay")){
                //确认订单
                //判断是否应该显示notify
                boolean bNotify=true;
                // The notification is suppressed only when an open OrderDetailActivity already
                // shows this same order; screens for other orders do not count.
                ArrayList<Activity> activitys = AppManager.getActivitys(OrderDetailActivity.class);
                orders_id = (String)customContent.get("orders_id");
                for (Activity activity:activitys
                     ) {
                   String orders_id_tmp = activity.getIntent().getStringExtra("orders_id");
                    // Each open detail screen is matched by the "orders_id" extra of the Intent
                    // that started it, the same extra key this method writes below.
                    if(orders_id_tmp.equals(orders_id)){
                        bNotify=false;
                        break;
                    }
                }

                if(bNotify){
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orders_id",orders_id);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if an OrderDetailActivity is already in the
                    // task, the activities above it are cleared when the notification is tapped.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setContentTitle(context.getString(R.string.app_name))
                            .setContentText((String)customContent.get("alert"))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(context,NotifyHelp.getOrderNotifyID(orders_id) , intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                    // The same hash-based id as the request code above; a repeat push for order
                    // "A" replaces its old notification, and FLAG_UPDATE_CURRENT refreshes the
                    // extras of the matching PendingIntent.
                    manager.notify(NotifyHelp.getOrderNotifyID(orders_id), builder.build());
                }

                //通知各个关注的页面，有确认订单了
                NotifyHelp.notifyOrder(orders_id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



}
