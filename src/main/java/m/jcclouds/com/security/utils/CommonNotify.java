/*
 * Defines the event object sent on the app's event bus, an int type from the CN_ constants plus an
 * optional extra payload, and a response hook that logs the user out on two specific server codes.
 */
package m.jcclouds.com.security.utils;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;

public class CommonNotify {
    //一般用于整个用户数据改变的通知

    public static final int CN_ORDER_CHANGE	=0; //报警动作 extra:orders_id
    /**
     * extraData is only set by the two-argument constructor; after the one-argument one it stays
     * null.
     */
    public static final int CN_ORDER_READ_CHECK	=1; //整体订单状态 extra:new order
    public static final int CN_JOIN_CHANGE	=2; //加盟商状态信息

    public int cmType;
    public Object extraData;

    public CommonNotify(int _cmType){
        cmType=_cmType;
    }

    public CommonNotify(int _cmType,Object _extra){
        cmType=_cmType;
        extraData=_extra;
    }

    /**
     * Checks each REST response: when result is 0 and the response map's "code" is 1006 or 1007,
     * it calls JcUtils.logout with the map's "message".
     */
    static class EventIntercept implements RestActivity.EventIntercept {
        @Override
        public void onResponse(RestNotify notify) {
            try {
                if (notify.result == 0) {
                    // Assumes extraData is a HashMap holding an Integer "code"; any other shape
                    // throws, is caught below and the response is left alone.
                    if (((Integer) (((HashMap) notify.extraData).get("code"))).intValue() == 1006 ||
                            ((Integer) (((HashMap) notify.extraData).get("code"))).intValue() == 1007) {
                        JcUtils.logout((String)((HashMap) notify.extraData).get("message"));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
