/*
 * Reads a user name and password, posts them with RestApi.login and, when the reqType 1 reply
 * succeeds, stores the returned data through UserInfo.login before opening MainActivity and
 * closing itself. Empty fields are caught before any request is made. Server or parsing failures
 * end in a toast with the reply's message or the network error text.
 */
package m.jcclouds.com.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.RestApi;
import m.jcclouds.com.security.utils.UserInfo;

/**
 * Launcher screen: logs in and opens MainActivity.
 */
@StatusPadding(value = R.id.ll_title, dark = false)
public class LoginActivity extends RestActivity implements View.OnClickListener {

    private TextView title_center;
    private ImageView title_left;
    private EditText et_username, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        // Hides the back arrow on this first screen but keeps its space in the title bar.
        title_left.setVisibility(View.INVISIBLE);
        title_center.setText(getString(R.string.login));

        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.tv_login).setOnClickListener(this);
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == 1) {
            try {
                if (1 == restNotify.reqType) {
                    // Stored before MainActivity starts, so anything that screen reads from
                    // UserInfo sees the new login.
                    UserInfo.login((HashMap) ((HashMap) restNotify.extraData).get("data"));
                    startActivity(new Intent(this, MainActivity.class));
                    // Finishing removes the login screen from the back stack, so back from the
                    // main screen does not return here.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A reply without a data map lands here and is shown as a failure with the network
                // error text.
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
            case R.id.tv_login:
                // An empty field is named in a toast and nothing is sent.
                String username = et_username.getText().toString();
                String password = et_password.getText().toString();
                // TextUtils.isEmpty only rejects null or zero length, so a field holding only
                // spaces passes and is sent.
                if (TextUtils.isEmpty(username)) {
                    JcToastUtils.show(getString(R.string.pleaseWrite) + getString(R.string.username));
                } else if (TextUtils.isEmpty(password)) {
                    JcToastUtils.show(getString(R.string.pleaseWrite) + getString(R.string.password));
                } else {
                    addFlag(RestApi.login(username, password));
                }
                break;
        }
    }
}
