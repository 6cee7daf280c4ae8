/*
 * Shows a paged list of log entries and opens OrderDetailActivity for the orders_id of a tapped
 * row. TemplateLv drives loading by calling refreshData with an item index, which becomes a
 * request for one page of ITEM_COUNT entries. Replies arrive in dataCallBack, which merges them
 * into datas, and onCallback reads datas to count, bind and handle rows. A CN_ORDER_CHANGE event
 * on the main thread starts the load over.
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
import m.jcclouds.com.security.push.NotifyHelp;
import m.jcclouds.com.security.utils.CommonNotify;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.RestApi;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@StatusPadding(value = R.id.ll_title, dark = false)
public class MessageActivity extends RestActivity implements View.OnClickListener, TemplateLv.CallbackData, JcRecyclerview.CallbackRcy {

    private TextView title_center, tv_right;
    private ImageView title_left, title_right;
    private TemplateLv templateLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lv);

        NotifyHelp.clearNoReadOrders();

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (ImageView) findViewById(R.id.title_right);

        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.message));

        templateLv = (TemplateLv) findViewById(R.id.templateLv);
        int[][] lays = {{R.layout.item_messagelist, 1}};
        // This activity is passed as both the data callback and the row callback, so TemplateLv
        // calls refreshData and clearData here and row events come back through onCallback.
        templateLv.setViewLayout(this, lays, 1, 0, 0, true, ITEM_COUNT, this);
        templateLv.load();
    }

    //2.数据请求区域
    private final int ITEM_COUNT = 20;

    //将index（索引）转化为page（页码）
    private int itemIndexToPage(int itemIndex) {
        // Integer division maps an index to a 1-based page: indexes 0 to 19 give page 1, index 20
        // gives page 2, index 45 gives page 3.
        return itemIndex / ITEM_COUNT + 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(CommonNotify evt) {
        // Any CN_ORDER_CHANGE reloads from the start, including the ones
        // OrderDetailActivity posts after an order action.
        if (valid && evt.cmType == CommonNotify.CN_ORDER_CHANGE) {
            templateLv.load();
        }
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        // Only a reply with reqType 8 is merged, and only when the page it was asked for (from
        // params) equals the page echoed in the reply body; otherwise datas is left as it was.
        if (restNotify.result == 1) {
            try {
                if (8 == restNotify.reqType) {
                    int pageIndex = (int) ((HashMap) restNotify.params).get("pageIndex");
                    int pageIndexReal = (int) ((HashMap) ((HashMap) restNotify.extraData).get("data")).get("pageIndex");
                    // The page the list currently ends on: 45 rows give 3, 20 rows give 2, and 0
                    // rows give 1.
                    int pageIndexExist = itemIndexToPage(datas.size());
                    ArrayList<HashMap> datahttp = (ArrayList<HashMap>) ((HashMap) ((HashMap) restNotify.extraData).get("data")).get("page");
                    if (pageIndex == pageIndexReal) {
                        // A page 1 reply while datas holds 20 or more rows replaces the whole
                        // list; with 0 to 19 rows, page 1 goes to the next branch instead.
                        if (pageIndex == 1 && pageIndexExist != 1) {
                            datas.clear();
                            datas.addAll(datahttp);
                            templateLv.notifyDataSetChanged();
                        } else if (pageIndex == pageIndexExist) {//最后的page
                            // Its rows from (pageIndex - 1) * ITEM_COUNT to the end are swapped
                            // for the reply. With 45 rows and page 3, rows 40 to 44 are compared;
                            // with 0 rows and page 1 the tail is empty and the reply is just
                            // appended. Replies for any other page are ignored.
                            List<HashMap> tmp = datas.subList((pageIndex - 1) * ITEM_COUNT, datas.size());
                            // Equal content skips both the swap and the adapter refresh.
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
                // A missing key or wrong type in the reply lands here; marking the result as
                // failed sends it through the same error toast and refresh state as a server
                // error.
                restNotify.result = 0;
                restNotify.extraData = null;
            }
        }
        if (restNotify.result == 0) {
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
        // The list state is updated for every reply, with null on success and the error text
        // otherwise.
        templateLv.refreshState(restNotify.result == 1 ? null : JcHttpErrorCode.getErrorStr(restNotify.extraData));
    }

    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        // Type 0 makes rcy the click listener of each row; type 3 reads back the position tag that
        // type 1 stores on the row view.
        if (type == 0) {
            holder.itemView.setOnClickListener(rcy);
        } else if (type == 5) {
            return datas.size();
        } else if (type == 1) {
            holder.itemView.setTag(position);
            holder.tv[0].setText((String) datas.get(position).get("log_content"));
            holder.tv[1].setText(JcUtils.getLogType(this, (String) datas.get(position).get("log_type")));
            holder.tv[2].setText(JcUtils.toTimeMDHM((String) datas.get(position).get("create_time")));
        } else if (type == 4) {
            // Asks TemplateLv for more data, starting from the current row count.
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

    //3.subLv回调区域
    @Override
    public void refreshData(int index) {
        // The index becomes a page number, so index 20 requests page 2. The request goes out under
        // flag 0, the same flag that bRefreshing checks.
        addFlag(RestApi.log_get(itemIndexToPage(index), ITEM_COUNT), 0);
    }

    @Override
    public void clearData() {
        datas.clear();
    }

    @Override
    public boolean bHideLv() {
        // An empty list hides the list view.
        return (datas.size() == 0);
    }

    @Override
    public boolean bRefreshing() {
        return bRefreshing(0);
    }

    /**
     * Rows as raw maps from the reply: filled by dataCallBack, emptied there or by clearData, and
     * read by onCallback.
     */
    private ArrayList<HashMap> datas = new ArrayList<>();
}
