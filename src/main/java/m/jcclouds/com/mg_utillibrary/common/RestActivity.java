package m.jcclouds.com.mg_utillibrary.common;

import android.os.Bundle;

/**
 * Activity that sends RestNotify requests and gets the replies in dataCallBack on the main
 * thread while it is valid. Registered on EventBus while it lives if it has @Subscribe methods.
 */
public class RestActivity extends AppManager {
    /** Sees every reply before dataCallBack. */
    public interface EventIntercept {
        void onResponse(RestNotify notify);
    }

    static EventIntercept eventIntercept;

    private final RestSender sender = new RestSender() {
        @Override
        void deliver(RestNotify notify) {
            if (valid) {
                dataCallBack(notify);
            }
        }
    };

    public static void setEventIntercept(EventIntercept intercept) {
        eventIntercept = intercept;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RestSender.register(this);
    }

    @Override
    protected void onDestroy() {
        RestSender.unregister(this);
        super.onDestroy();
    }

    /** Sends the request without a flag. */
    public void addFlag(RestNotify req) {
        sender.send(req, null);
    }

    /** Sends the request; bRefreshing(flag) is true until its reply is handled. */
    public void addFlag(RestNotify req, int flag) {
        sender.send(req, flag);
    }

    public boolean bRefreshing(int flag) {
        return sender.bRefreshing(flag);
    }

    public void dataCallBack(RestNotify restNotify) {
    }
}
