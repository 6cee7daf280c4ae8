/*
 * Shows the app name and version name in the shared info layout under an About title, and the
 * title's back arrow closes the screen. The version is read from the package manager once, at
 * creation.
 */
package m.jcclouds.com.security.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;

/**
 * The app name and its version name.
 */
@StatusPadding(value = R.id.ll_title, dark = false)
public class AboutActivity extends AppManager implements View.OnClickListener {

    private TextView title_center, tv_content;
    private ImageView title_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.about));

        // Starts empty so that, if the package lookup throws, the text still shows the version
        // label with nothing after it.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(getString(R.string.app_name) + "\n" + getString(R.string.version) + versionName);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }
}
