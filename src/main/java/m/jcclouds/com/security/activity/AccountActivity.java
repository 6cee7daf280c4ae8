/*
 * Shows the logged-in user name at once, then asks for the servicer record with join_get and, when
 * the reqType 3 reply arrives, rewrites the text to add the servicer state. dataCallBack first
 * turns the no-record reply into a success, then renders it. Any failure, including one raised
 * while rendering, ends in a toast of the reply's message or the network error text.
 */
package m.jcclouds.com.security.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.RestApi;
import m.jcclouds.com.security.utils.UserInfo;

/**
 * My account: the user name, and the servicer state once join_get replies.
 */
@StatusPadding(value = R.id.ll_title, dark = false)
public class AccountActivity extends RestActivity implements View.OnClickListener {

    private TextView title_center, tv_content;
    private ImageView title_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.myAccount));

        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(getString(R.string.user) + UserInfo.username);
        addFlag(RestApi.join_get());
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        // If extraData is not a map or has no code, the cast or the unboxing throws here and is
        // swallowed, so the reply goes on unchanged.
        try {
            // No servicer record yet (10091) is shown as state "-1", as on the home page.
            if (3 == restNotify.reqType && (int) ((HashMap) restNotify.extraData).get("code") == 10091) {
                HashMap tmp = new HashMap();
                HashMap data = new HashMap();
                data.put("state", "-1");
                tmp.put("data", data);
                restNotify.extraData = tmp;
                // Marking it a success sends the made-up record through the normal render path
                // below.
                restNotify.result = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (restNotify.result == 1) {
            try {
                if (3 == restNotify.reqType) {
                    HashMap hm = (HashMap) ((HashMap) restNotify.extraData).get("data");
                    tv_content.setText(getString(R.string.user) + UserInfo.username + "\n"
                            + getString(R.string.state) + JcUtils.getServiceState(this, (String) hm.get("state")));
                }
            } catch (Exception e) {
                // A reply that lacks data or state, or holds the wrong types, lands here; clearing
                // extraData makes the toast below show the network error text instead of a server
                // message.
                e.printStackTrace();
                restNotify.result = 0;
                restNotify.extraData = null;
            }
        }
        // Checked after the render block, so a render failure reset above still reaches the toast.
        if (restNotify.result == 0) {
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }
}
