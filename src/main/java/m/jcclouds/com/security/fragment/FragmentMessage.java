/*
 * Shows the server's log entries as a paged list of 20 per page, where tapping an entry opens its
 * order's detail. refreshData turns the number of items already held into a page number and
 * requests that page. dataCallBack merges type 8 replies into datas, either replacing everything
 * for a fresh first page or replacing the tail that belongs to the last page. onCallback binds
 * rows from datas, handles clicks and asks for more when the list needs it, and order change
 * events call load() again.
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
import java.util.List;

import m.jcclouds.com.mg_utillibrary.common.RestFragment;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;
import m.jcclouds.com.mg_utillibrary.customview.TemplateLv;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.OrderDetailActivity;
import m.jcclouds.com.security.utils.CommonNotify;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.RestApi;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息页面
 */
@StatusPadding({R.id.ll_title})
public class FragmentMessage extends RestFragment implements TemplateLv.CallbackData, JcRecyclerview.CallbackRcy {
    // Page size, used both in requests and to map item counts to pages.
    private final int ITEM_COUNT = 20;
    private ImageView title_left;
    private TextView title_center;
    private ImageView title_right;
    private TemplateLv templateLv;
    private TextView tv_right;
    private ArrayList<HashMap> datas = new ArrayList<>();//服务器的数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_lv, container, false);
        super.onCreateView(v);
        title_left = (ImageView) v.findViewById(R.id.title_left);
        title_center = (TextView) v.findViewById(R.id.title_center);
        title_right = (ImageView) v.findViewById(R.id.title_right);
        title_left.setVisibility(View.INVISIBLE);
        title_center.setText(getString(R.string.message));

        templateLv = (TemplateLv) v.findViewById(R.id.templateLv);
        templateLv.setNoContentResource(R.layout.nocontent_message);
        int[][] lays = {
                {R.layout.item_messagelist, 1},
        };
        templateLv.setViewLayout(this, lays, 1, 0, 0, true, 10, this);
        templateLv.load();
        return v;
    }

    // Converts an item count to the 1-based page holding the next item: 0 gives 1, 19 gives 1, 20
    // gives 2 and 45 gives 3.
    private int itemIndexToPage(int itemIndex) {
        return itemIndex / ITEM_COUNT + 1;
    }

    //region 事件接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(CommonNotify evt) {
        if (valid && evt.cmType == CommonNotify.CN_ORDER_CHANGE) {
            templateLv.load();
        }
    }
    //endregion 事件接收

    //region 序列追加和处理
    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == 1) {
            try {
                if (8 == restNotify.reqType) {
                    int pageIndex = (int) ((HashMap) restNotify.params).get("pageIndex");
                    int pageIndexReal = (int) ((HashMap) ((HashMap) restNotify.extraData).get("data")).get("pageIndex");
                    int pageIndexExist = itemIndexToPage(datas.size());
                    ArrayList<HashMap> datahttp = (ArrayList<HashMap>) ((HashMap) ((HashMap) restNotify.extraData).get("data")).get("page");

                    // A reply whose page number differs from the one requested is ignored, though
                    // refreshState below still runs.
                    if (pageIndex == pageIndexReal) {
                        // A first-page reply while at least 20 items are cached means a refresh
                        // from the top, so the whole list is replaced.
                        if (pageIndex == 1 && pageIndexExist != 1) {
                            datas.clear();
                            datas.addAll(datahttp);
                            templateLv.notifyDataSetChanged();
                        } else if (pageIndex == pageIndexExist) {
                            List<HashMap> tmp = datas.subList((pageIndex - 1) * ITEM_COUNT, datas.size());
                            if (!tmp.equals(datahttp)) {
                                datas.removeAll(tmp);
                                datas.addAll(datahttp);
                                templateLv.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A malformed reply is downgraded to a failure with null extra data, which the
                // toast and refreshState below report.
                restNotify.result = 0;
                restNotify.extraData = null;
            }
        }
        if (restNotify.result == 0) {
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
        templateLv.refreshState(restNotify.result == 1 ? null : JcHttpErrorCode.getErrorStr(restNotify.extraData));
    }
    //endregion 序列追加和处理

    //region TemplateLv 文件
    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        switch (type) {
            case 0:
                holder.itemView.setOnClickListener(rcy);
                break;
            case 1:
                // The position tag is read back in case 3 to find the tapped entry's orders_id.
                holder.itemView.setTag(position);
                holder.tv[0].setText((String) datas.get(position).get("log_content"));
                holder.tv[1].setText(JcUtils.getLogType(getActivity(), (String) datas.get(position).get("log_type")));
                holder.tv[2].setText(JcUtils.toTimeMDHM((String) datas.get(position).get("create_time")));
                break;
            case 3:
                int p = (int) view.getTag();
                Intent it = new Intent(getActivity(), OrderDetailActivity.class);
                it.putExtra("orders_id", (String) datas.get(p).get("orders_id"));
                startActivity(it);
                break;
            case 4:
                //加载新的数据
                templateLv.refreshData(datas.size());
                break;
            case 5:
                return datas.size();
        }
        return 0;
    }

    @Override
    public void refreshData(int itemTotal) {
        // An itemTotal of 0 requests page 1, and a count partway through a page re-requests that
        // page so its missing entries are filled in.
        addFlag(RestApi.log_get(itemIndexToPage(itemTotal), ITEM_COUNT), 0);
    }

    @Override
    public void clearData() {
        datas.clear();
    }

    @Override
    public boolean bHideLv() {
        return 0 == datas.size();
    }

    @Override
    public boolean bRefreshing() {
        return bRefreshing(0);
    }
    //endregion TemplateLv 文件
}
