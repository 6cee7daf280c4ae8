/*
 * Holds static order-notification helpers: it derives a notification id from an order id,
 * broadcasts order changes as CommonNotify events on the default EventBus, and keeps a shared
 * static list of order ids that can be read, cleared or pruned.
 */
package m.jcclouds.com.security.push;

import java.util.ArrayList;
import java.util.Iterator;

import m.jcclouds.com.security.utils.CommonNotify;

import org.greenrobot.eventbus.EventBus;

public class NotifyHelp {
    private static ArrayList<String> noReadOrders = new ArrayList<>();

    public static int getOrderNotifyID(String flag){
        // Equal order ids always give the same id, which lets a later notification replace an
        // earlier one; the value can be negative, and different ids can collide.
        return flag.hashCode();
    }

    public static void notifyOrder(String orders_id){
        // Every subscriber to CommonNotify on the default bus receives this, with the order id as
        // extraData.
        EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE,orders_id));
    }

    /**
     * Returns the live static list itself, so changes made by the caller are seen everywhere.
     */
    public static ArrayList<String> getNoReadOrders(){return noReadOrders;}
    public static void clearNoReadOrders(){
        noReadOrders.clear();
    }
    /**
     * Removes every copy of the id, not just the first; removing through the iterator avoids a
     * ConcurrentModificationException during the walk.
     */
    public static void rmNoReadOrders(String orders_id){
        Iterator<String> it = noReadOrders.iterator();
        while (it.hasNext()){
            if(it.next().equals(orders_id)){
                it.remove();
            }
        }
    }
}
