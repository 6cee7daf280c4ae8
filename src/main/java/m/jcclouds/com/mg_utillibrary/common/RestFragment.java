/*
 * Gives a fragment the same request flow as RestActivity through its own RestSender, so the shared
 * EventIntercept also sees these replies before dataCallBack.
 */
package m.jcclouds.com.mg_utillibrary.common;

import android.os.Bundle;

/**
 * Fragment counterpart of RestActivity.
 */
public class RestFragment extends BaseFragment {
    private final RestSender sender = new RestSender() {
        @Override
        void deliver(RestNotify notify) {
            // Replies that arrive after onDestroy has cleared valid are dropped instead of
            // reaching dataCallBack.
            if (valid) {
                dataCallBack(notify);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RestSender.register(this);
    }

    @Override
    public void onDestroy() {
        RestSender.unregister(this);
        super.onDestroy();
    }

    public void addFlag(RestNotify req) {
        sender.send(req, null);
    }

    public void addFlag(RestNotify req, int flag) {
        sender.send(req, flag);
    }

    public boolean bRefreshing(int flag) {
        return sender.bRefreshing(flag);
    }

    public void dataCallBack(RestNotify restNotify) {
    }
}
