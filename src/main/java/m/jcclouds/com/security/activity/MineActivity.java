/*
 * Shows the account menu, with the user name from UserInfo under a label and a set of rows that
 * each open a screen. onCreate wires the title back arrow and seven rows to onClick. onClick maps
 * each view id to one target activity, except the logout row, which calls JcUtils.logout(null) and
 * starts nothing here.
 */
package m.jcclouds.com.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.UserInfo;

@StatusPadding(value = R.id.ll_title, dark = false)
public class MineActivity extends AppManager implements View.OnClickListener {

    private TextView tv_username, title_center, tv_right;
    private ImageView title_left, title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (ImageView) findViewById(R.id.title_right);

        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.mine));

        tv_username = (TextView) findViewById(R.id.tv_username);
        // UserInfo.username is read once at creation, so a name that changes while this screen
        // stays open is not shown until the screen is created again.
        tv_username.setText(getString(R.string.user) + "\n" + UserInfo.username);

        findViewById(R.id.tv_myOrder).setOnClickListener(this);
        findViewById(R.id.tv_myAccount).setOnClickListener(this);
        findViewById(R.id.fl_information).setOnClickListener(this);
        findViewById(R.id.tv_problem).setOnClickListener(this);
        findViewById(R.id.tv_passwordModify).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        // Every view given this listener needs a matching case in onClick; an id with no case does
        // nothing when tapped.
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.tv_myOrder:
                startActivity(new Intent(this, OrderListActivity.class));
                break;
            case R.id.tv_myAccount:
                startActivity(new Intent(this, AccountActivity.class));
                break;
            case R.id.fl_information:
                startActivity(new Intent(this, InfomationActivity.class));
                break;
            case R.id.tv_problem:
                startActivity(new Intent(this, ProblemActivity.class));
                break;
            case R.id.tv_passwordModify:
                startActivity(new Intent(this, PwdModifyActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tv_logout:
                // finish() is not called on this path by the code here.
                JcUtils.logout(null);
                break;
        }
    }
}
