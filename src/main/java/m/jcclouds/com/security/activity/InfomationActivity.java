/*
 * Loads the servicer record with join_get and, when the reqType 3 reply arrives, fills one text
 * view with a labelled line per join field and a final state line. A failed reply, or a missing
 * data map or wrong-typed state while reading, becomes a toast. A no-record reply is shown as its
 * error message, not as a state.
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

/**
 * My servicer data as sent at join, one labelled line per field.
 */
@StatusPadding(value = R.id.ll_title, dark = false)
public class InfomationActivity extends RestActivity implements View.OnClickListener {

    private TextView title_center, tv_content;
    private ImageView title_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.infomation));

        tv_content = (TextView) findViewById(R.id.tv_content);
        // The content stays empty until the reply fills it.
        addFlag(RestApi.join_get());
    }

    /**
     * Formats label, colon and value plus a newline; the value goes through string concatenation,
     * so a missing field shows as the word null, for example line(R.string.lawer, null) ends in ":
     * null" and a newline.
     */
    private String line(int label, Object value) {
        return getString(label) + ": " + value + "\n";
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == 1) {
            try {
                if (3 == restNotify.reqType) {
                    HashMap hm = (HashMap) ((HashMap) restNotify.extraData).get("data");
                    // The state line has no colon separator and no trailing newline, so it always
                    // closes the text.
                    tv_content.setText(line(R.string.companyName, hm.get("servicer_name"))
                            + line(R.string.companyFullName, hm.get("servicer_fullname"))
                            + line(R.string.lawer, hm.get("lawer"))
                            + line(R.string.linkman, hm.get("linkman"))
                            + line(R.string.linktel, hm.get("linktel"))
                            + line(R.string.companyAddr, hm.get("address"))
                            + line(R.string.companyDscr, hm.get("servicer_dscr"))
                            + getString(R.string.state) + JcUtils.getServiceState(this, (String) hm.get("state")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing extraData makes the toast below use the network error text.
                restNotify.result = 0;
                restNotify.extraData = null;
            }
        }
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
