/*
 * Profile menu page that shows the logged-in user's name and routes each menu row's click to its
 * screen or to logout. onCreateView registers this fragment as the click listener of six rows, and
 * onClick dispatches on the clicked view's id; any other id does nothing.
 */
package m.jcclouds.com.security.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import m.jcclouds.com.mg_utillibrary.common.BaseFragment;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.AboutActivity;
import m.jcclouds.com.security.activity.AccountActivity;
import m.jcclouds.com.security.activity.OrderListActivity;
import m.jcclouds.com.security.activity.ProblemActivity;
import m.jcclouds.com.security.activity.PwdModifyActivity;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.UserInfo;

/**
 * 个人信息
 */
@StatusPadding({R.id.ll_title})
public class FragmentMine extends BaseFragment implements View.OnClickListener {
    private ImageView title_left;
    private TextView title_center;
    private ImageView title_right;
    private TextView tv_right;
    private TextView tv_username;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine, container, false);
        super.onCreateView(v);
        title_left = (ImageView) v.findViewById(R.id.title_left);
        title_center = (TextView) v.findViewById(R.id.title_center);
        title_right = (ImageView) v.findViewById(R.id.title_right);
        title_left.setVisibility(View.INVISIBLE);
        title_center.setText(getString(R.string.mine));
        v.findViewById(R.id.ll_title).setBackground(null);

        tv_username = (TextView) v.findViewById(R.id.tv_username);
        // The name is read once from the static UserInfo.username when the view is built, so a
        // later change shows only after the view is created again.
        tv_username.setText(getString(R.string.user) + UserInfo.username);
        // All six rows share this listener and onClick tells them apart by id, so a new row needs
        // both a registration here and a case below.
        v.findViewById(R.id.tv_myOrder).setOnClickListener(this);
        v.findViewById(R.id.tv_myAccount).setOnClickListener(this);
        v.findViewById(R.id.tv_problem).setOnClickListener(this);
        v.findViewById(R.id.tv_passwordModify).setOnClickListener(this);
        v.findViewById(R.id.tv_about).setOnClickListener(this);
        v.findViewById(R.id.tv_logout).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Each case opens its screen with a plain intent and no extras, except logout, which stays
        // on this page and calls JcUtils.logout with a null argument.
        switch (v.getId()) {
            case R.id.tv_passwordModify://修改密码
                startActivity(new Intent(getActivity(), PwdModifyActivity.class));
                break;
            case R.id.tv_myOrder://我的工单
                startActivity(new Intent(getActivity(), OrderListActivity.class));
                break;
            case R.id.tv_myAccount://我的账户
                startActivity(new Intent(getActivity(),AccountActivity.class));
                break;
            case R.id.tv_problem://故障反馈
                startActivity(new Intent(getActivity(), ProblemActivity.class));
                break;
            case R.id.tv_about://关于
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.tv_logout://退出登录
                JcUtils.logout(null);
                break;
        }
    }
}
