/*
 * Pages the user's orders into a TemplateLv list. The list asks for data through refreshData with
 * the count already held, which becomes a page number for orderList_get, and the reqType 6 reply
 * is merged into datas by comparing the requested, returned and held page numbers. onCallback
 * binds rows from datas and opens OrderDetailActivity for a tapped row, and an order-change event
 * reloads from the start. datas is the one store shared by the adapter callbacks, the reply
 * handler and clearData.
 */
package m.jcclouds.com.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;
import m.jcclouds.com.mg_utillibrary.customview.TemplateLv;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.CommonNotify;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.RestApi;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All of my orders, newest first, paged like the message log.
 */
@StatusPadding(value = R.id.ll_title, dark = false)
public class OrderListActivity extends RestActivity implements View.OnClickListener, TemplateLv.CallbackData, JcRecyclerview.CallbackRcy {

    private TextView title_center;
    private ImageView title_left;
    private TemplateLv templateLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lv);

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.myOrder));

        templateLv = (TemplateLv) findViewById(R.id.templateLv);
        templateLv.setNoContentResource(R.layout.nocontent_common);
        int[][] lays = {{R.layout.item_orderlist, 1}};
        templateLv.setViewLayout(this, lays, 1, 0, 0, true, ITEM_COUNT, this);
        templateLv.load();
    }

    /**
     * Page size: sent as pageSize and also used to turn item counts into page numbers, so both
     * uses must stay the same value.
     */
    private final int ITEM_COUNT = 20;

    // Page that holds the next item: 0 items gives 1, 20 gives 2.
    private int itemIndexToPage(int itemIndex) {
        return itemIndex / ITEM_COUNT + 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(CommonNotify evt) {
        // Any order change reloads from the start.
        if (valid && evt.cmType == CommonNotify.CN_ORDER_CHANGE) {
            templateLv.load();
        }
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == 1) {
            try {
                if (6 == restNotify.reqType) {
                    // The page this request asked for, kept as an Integer in params by
                    // RestApi.page.
                    int pageIndex = (int) ((HashMap) restNotify.params).get("pageIndex");
                    int pageIndexReal = (int) ((HashMap) ((HashMap) restNotify.extraData).get("data")).get("pageIndex");
                    // The page the next item would fall on; with 45 items held this is 3.
                    int pageIndexExist = itemIndexToPage(datas.size());
                    ArrayList<HashMap> datahttp = (ArrayList<HashMap>) ((HashMap) ((HashMap) restNotify.extraData).get("data")).get("page");
                    // Same rules as the message log: page 1 over several pages replaces the list,
                    // the last page held is replaced when it changed, anything else is dropped.
                    if (pageIndex == pageIndexReal) {
                        // With 45 items held, a page 1 reply replaces all 45 with its rows. With
                        // an empty list pageIndexExist is also 1, so a first load skips this
                        // branch and takes the next one, where the empty tail differs from the
                        // reply and the rows are added.
                        if (pageIndex == 1 && pageIndexExist != 1) {
                            datas.clear();
                            datas.addAll(datahttp);
                            templateLv.notifyDataSetChanged();
                        } else if (pageIndex == pageIndexExist) {
                            // The held rows of the last page: with 45 items and pageIndex 3 this
                            // is items 40 to 44. When the reply holds equal rows in the same
                            // order, nothing is redrawn.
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
                restNotify.result = 0;
                restNotify.extraData = null;
            }
        }
        if (restNotify.result == 0) {
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
        // Runs for every reply, so the list is told each outcome: null on success, otherwise the
        // same error text as the toast.
        templateLv.refreshState(restNotify.result == 1 ? null : JcHttpErrorCode.getErrorStr(restNotify.extraData));
    }

    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        // Type 0 hooks the row's click to the recycler view, and type 1 fills a row and stores its
        // position as the tag that type 3 reads to pick the order to open. Type 5 reports the row
        // count, and type 4 asks for more data from the count held.
        if (type == 0) {
            holder.itemView.setOnClickListener(rcy);
        } else if (type == 5) {
            return datas.size();
        } else if (type == 1) {
            holder.itemView.setTag(position);
            holder.tv[0].setText((String) datas.get(position).get("product_name"));
            holder.tv[1].setText(JcUtils.toTimeYMDHM((String) datas.get(position).get("service_require_time")));
            holder.tv[2].setText(JcUtils.getOrderState(this, (String) datas.get(position).get("state")));
            holder.tv[3].setText((String) datas.get(position).get("service_addr"));
        } else if (type == 4) {
            templateLv.refreshData(datas.size());
        } else if (type == 3) {
            int position2 = (int) view.getTag();
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("orders_id", (String) datas.get(position2).get("orders_id"));
            startActivity(intent);
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    public void refreshData(int index) {
        // addFlag gets 0 as its second argument, the same value bRefreshing below checks; with 20
        // items held this asks for page 2.
        addFlag(RestApi.orderList_get(itemIndexToPage(index), ITEM_COUNT), 0);
    }

    @Override
    public void clearData() {
        datas.clear();
    }

    @Override
    public boolean bHideLv() {
        return (datas.size() == 0);
    }

    @Override
    public boolean bRefreshing() {
        return bRefreshing(0);
    }

    private ArrayList<HashMap> datas = new ArrayList<>();
}
