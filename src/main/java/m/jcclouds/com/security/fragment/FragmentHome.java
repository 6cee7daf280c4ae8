/*
 * Shows either the user's pending orders or their join status in one TemplateLv list, depending on
 * the join state last received. refreshData asks for join info, and dataCallBack reads the type 3
 * reply. When its state is "1", a follow-up order request is queued, and its type 4 reply fills
 * datas. Any other state is kept in joinInfo and shown as a single status row. onCallback answers
 * the list's questions about row type, count, binding and clicks from that state through bOrders,
 * and clearData resets it.
 */
package m.jcclouds.com.security.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.RestFragment;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;
import m.jcclouds.com.mg_utillibrary.customview.TemplateLv;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.JoinActivity;
import m.jcclouds.com.security.activity.OrderDetailActivity;
import m.jcclouds.com.security.utils.CommonNotify;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.RestApi;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页代办
 */
@StatusPadding({R.id.ll_title})
public class FragmentHome extends RestFragment implements TemplateLv.CallbackData, JcRecyclerview.CallbackRcy {
    private ImageView title_left;
    private TextView title_center;
    private ImageView title_right;
    private TemplateLv templateLv;
    private TextView tv_right;
    // Last join-status map; a "state" of "1" puts the page in order mode. It is null until a type
    // 3 or type 4 reply arrives, and again after clearData.
    private HashMap joinInfo;
    // Pending orders shown in order mode, replaced wholesale by each type 4 reply.
    private ArrayList<HashMap> datas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_lv, container, false);
        super.onCreateView(v);
        title_left = (ImageView) v.findViewById(R.id.title_left);
        title_center = (TextView) v.findViewById(R.id.title_center);
        title_right = (ImageView) v.findViewById(R.id.title_right);
        title_left.setVisibility(View.INVISIBLE);
        title_center.setText(getString(R.string.home));

        templateLv = (TemplateLv) v.findViewById(R.id.templateLv);
        templateLv.setNoContentResource(R.layout.nocontent_message);
        // Row layout index 0 is an order row bound from datas, and index 1 is the join-status row
        // bound from joinInfo; onCallback type 2 picks between them.
        int[][] lays = {
                {R.layout.item_orderlist, 1},
                {R.layout.item_check, 1},
        };
        templateLv.setViewLayout(this, lays, 1, 0, 0, false, 10, this);
        templateLv.load();
        return v;
    }

    // True only in order mode; a null joinInfo or any other state means the status row, or
    // nothing, is shown.
    private boolean bOrders() {
        return joinInfo != null && joinInfo.get("state").equals("1");
    }

    //region 事件接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(CommonNotify evt) {
        // Only order and join changes reload this page, and only while valid.
        if (valid && (evt.cmType == CommonNotify.CN_ORDER_CHANGE || evt.cmType == CommonNotify.CN_JOIN_CHANGE)) {
            templateLv.load();
        }
    }
    //endregion 事件接收

    //region 序列追加和处理
    @Override
    public void dataCallBack(RestNotify restNotify) {
        try {
            if (3 == restNotify.reqType) {
                //过滤这个错误
                if ((int) ((HashMap) restNotify.extraData).get("code") == 10091) {
                    HashMap tmp = new HashMap();
                    HashMap data = new HashMap();
                    data.put("state", "-1");
                    tmp.put("data", data);
                    restNotify.extraData = tmp;
                    restNotify.result = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (restNotify.result == 1) {
            try {
                if (3 == restNotify.reqType) {
                    HashMap hm = (HashMap) ((HashMap) restNotify.extraData).get("data");
                    // State "1" needs the order list, so a second request is queued and joinInfo
                    // is left for the type 4 reply to set. Any other state is shown directly as
                    // the status row.
                    if (hm.get("state").equals("1")) {
                        addFlag(RestApi.orderWait_get(hm), 0);
                    } else {
                        joinInfo = hm;
                        templateLv.notifyDataSetChanged();
                    }
                } else if (4 == restNotify.reqType) {
                    // joinInfo is taken from the params sent with this request, not from the reply
                    // body.
                    joinInfo = (HashMap) restNotify.params;
                    datas.clear();
                    datas.addAll((ArrayList<HashMap>) ((HashMap) restNotify.extraData).get("data"));
                    templateLv.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A malformed reply is downgraded to a failure with null extra data, so the toast
                // and refreshState below report it as an error.
                restNotify.result = 0;
                restNotify.extraData = null;
            }
        }
        if (restNotify.result == 0) {
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
        // null tells the list the refresh succeeded; a failure passes the error text instead.
        templateLv.refreshState(restNotify.result == 1 ? null : JcHttpErrorCode.getErrorStr(restNotify.extraData));
    }
    //endregion 序列追加和处理

    //region TemplateLv 文件
    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        int idx = 0;
        // Type 0 sets click listeners, 1 binds a row, 2 returns the row layout, 3 handles a click
        // and 5 returns the row count; any other type returns 0.
        switch (type) {
            case 0:
                if (position == 0) {
                    holder.itemView.setOnClickListener(rcy);
                } else if (position == 1) {
                    holder.tv[0].setOnClickListener(rcy);
                }
                break;
            case 1:
                idx = holder.getItemViewType();
                if (idx == 0) {
                    holder.itemView.setTag(position);

                    holder.tv[0].setText((String) datas.get(position).get("product_name"));
                    holder.tv[1].setText(JcUtils.toTimeYMDHM((String) datas.get(position).get("service_require_time")));
                    holder.tv[2].setText(JcUtils.getOrderState(getActivity(), (String) datas.get(position).get("state")));
                    holder.tv[3].setText((String) datas.get(position).get("service_addr"));
                } else if (idx == 1) {
                    String state = (String) joinInfo.get("state");
                    // State "0" disables the status text, so it does not fire the click that case
                    // 3 turns into opening JoinActivity.
                    holder.tv[0].setEnabled(!state.equals("0"));
                    holder.tv[0].setText(JcUtils.getServiceState(getActivity(), state));
                }
                break;
            case 2:
                // Example: after a 10091 reply, joinInfo holds state "-1", so bOrders is false
                // while joinInfo is set, and the row uses layout 1.
                return (bOrders()) ? 0 : (joinInfo == null) ? 0 : 1;
            case 3:
                if (bOrders()) {
                    // The tag is the position stored when the order row was bound in case 1.
                    int p = (int) view.getTag();
                    Intent it = new Intent(getActivity(), OrderDetailActivity.class);
                    it.putExtra("orders_id", (String) datas.get(p).get("orders_id"));
                    startActivity(it);
                } else {
                    startActivity(new Intent(getActivity(), JoinActivity.class));
                }
                break;
            case 5:
                // Order mode shows one row per order; otherwise there is one status row when
                // joinInfo exists, and none when it does not.
                return (bOrders()) ? datas.size() : (joinInfo == null) ? 0 : 1;
        }
        return 0;
    }

    @Override
    public void refreshData(int itemTotal) {
        // Always starts from the join info; itemTotal is unused because this list does not page.
        addFlag(RestApi.join_get(), 0);
    }

    @Override
    public void clearData() {
        datas.clear();
        joinInfo = null;
    }

    @Override
    public boolean bHideLv() {
        // In status mode the list is hidden only while no join info has arrived.
        return bOrders() ? 0 == datas.size() : joinInfo == null;
    }

    @Override
    public boolean bRefreshing() {
        return bRefreshing(0);
    }
    //endregion TemplateLv 文件
}
