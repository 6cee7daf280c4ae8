/*
 * Collects one text of fault feedback in the shared edit layout, with the second field hidden, and
 * posts it with problem_post. An empty text is refused with a toast naming the field. A successful
 * reqType 5 reply shows a success toast and closes the screen, and a failure toasts the server
 * message or the network error text.
 */
package m.jcclouds.com.security.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.RestApi;

/**
 * Fault feedback: one text sent to the server.
 */
@StatusPadding(value = R.id.ll_title, dark = false)
public class ProblemActivity extends RestActivity implements View.OnClickListener {

    private TextView title_center, tv_submit;
    private ImageView title_left;
    private EditText et_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.problem));

        et_1 = (EditText) findViewById(R.id.et_1);
        et_1.setHint(getString(R.string.problemHint));
        // The edit layout has two fields and only the first is used here, so GONE removes the
        // second from view and from the layout.
        findViewById(R.id.et_2).setVisibility(View.GONE);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setText(getString(R.string.submit));
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        // Success is only acted on for reqType 5; other successful replies are ignored.
        if (restNotify.result == 1 && 5 == restNotify.reqType) {
            JcToastUtils.show(getString(R.string.problem) + getString(R.string.success));
            finish();
        }
        // On failure the screen stays open with the text still entered, so it can be sent again.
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
            case R.id.tv_submit:
                String content = et_1.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    JcToastUtils.show(getString(R.string.pleaseWrite) + getString(R.string.problem));
                } else {
                    addFlag(RestApi.problem_post(content));
                }
                break;
        }
    }
}
