/*
 * Shows one order, chosen by the orders_id intent extra, as a list: a header row built from the
 * order map, one row per log entry, then action-button rows that depend on the order's state.
 * Loading is a chain: refreshData sends order_get, a reply of reqType 15 sends ordersLog_get with
 * that reply's data map, and a reply of reqType 16 sets order and datas and refreshes the list.
 * Tapping a button opens a MyAlert dialog whose OK sends the action request. Replies 20 to 25 post
 * CN_ORDER_CHANGE for this id, which onDataChange turns into a full reload.
 */
package m.jcclouds.com.security.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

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
import m.jcclouds.com.security.utils.MyAlert;
import m.jcclouds.com.security.utils.RestApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@StatusPadding(value = R.id.ll_title, dark = false)
public class OrderDetailActivity extends RestActivity implements View.OnClickListener, TemplateLv.CallbackData, JcRecyclerview.CallbackRcy {

    private TextView title_center, tv_right;
    private ImageView title_left, title_right;
    private TemplateLv templateLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lv);

        // Every request and the event filter use orders_id, so it is set before load() runs.
        orders_id = getIntent().getStringExtra("orders_id");

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (ImageView) findViewById(R.id.title_right);

        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.orderDetail));

        templateLv = (TemplateLv) findViewById(R.id.templateLv);
        templateLv.setNoContentResource(R.layout.nocontent_common);
        // The index in lays matches the view type that type 2 of onCallback returns: 0 is the
        // header, 1 a log row, 2 a button row.
        int[][] lays = {{R.layout.item_orderlist, 1}, {R.layout.item_order_logs, 1}, {R.layout.item_order_logs_button, 1}};
        templateLv.setViewLayout(this, lays, 1, 0, 0, false, -1, this);
        templateLv.load();
    }

    private int[] getTypesByState(String state) {
        // Maps a state code to the button rows shown after the logs: "20" gives one TYPE_ORDER
        // row, "30" one TYPE_SERVICE row, "50" two rows (instruction, then finish), and any other
        // state none. The result is rebuilt on each call from the state passed in.
        int[] types = {};
        if (state.equals("20")) {
            types = new int[]{TYPE_ORDER};
        } else if (state.equals("30")) {
            types = new int[]{TYPE_SERVICE};
        } else if (state.equals("50")) {
            types = new int[]{TYPE_SERVICE_INSTRUCTION, TYPE_SERVICE_FINISH};
        }
        return types;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(CommonNotify evt) {
        // Only events that carry this screen's orders_id reload it; CN_ORDER_CHANGE for other
        // orders is ignored here.
        if (valid && evt.cmType == CommonNotify.CN_ORDER_CHANGE && orders_id.equals(evt.extraData)) {
            templateLv.load();
        }
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == 1) {
            try {
                if (15 == restNotify.reqType) {
                    // First step of the reload: this reply's data map goes to ordersLog_get under
                    // flag 0, the same flag that refreshData uses.
                    HashMap param = (HashMap) ((HashMap) restNotify.extraData).get("data");
                    addFlag(RestApi.ordersLog_get(orders_id, param), 0);
                } else if (16 == restNotify.reqType) {
                    // order comes from this reply's params, not its body, while the body's data
                    // list replaces datas. Both are set before notifyDataSetChanged, because the
                    // row count and the header read them.
                    order = (HashMap) restNotify.params;
                    datas.clear();
                    datas.addAll((ArrayList<HashMap>) ((HashMap) restNotify.extraData).get("data"));
                    templateLv.notifyDataSetChanged();
                } else if (20 == restNotify.reqType) {
                    JcToastUtils.show(getString(R.string.orderOk) + getString(R.string.success));
                    // Posting CN_ORDER_CHANGE with this order id reloads this screen through
                    // onDataChange, and it also reloads MessageActivity.
                    EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE, orders_id));
                } else if (21 == restNotify.reqType) {
                    JcToastUtils.show(getString(R.string.orderCancel) + getString(R.string.success));
                    EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE, orders_id));
                } else if (22 == restNotify.reqType) {
                    JcToastUtils.show(getString(R.string.serviceOk) + getString(R.string.success));
                    EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE, orders_id));
                } else if (23 == restNotify.reqType) {
                    JcToastUtils.show(getString(R.string.serviceCancel) + getString(R.string.success));
                    EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE, orders_id));
                } else if (24 == restNotify.reqType) {
                    JcToastUtils.show(getString(R.string.markService) + getString(R.string.success));
                    EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE, orders_id));
                } else if (25 == restNotify.reqType) {
                    EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE, orders_id));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure becomes a failed result so the error toast below is shown;
                // extraData is nulled so no partial reply is passed to getErrorStr.
                restNotify.result = 0;
                restNotify.extraData = null;
            }
        }
        if (restNotify.result == 0) {
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
        if (15 == restNotify.reqType
                || 16 == restNotify.reqType) {//只有刷新才需要改变activity状态
            templateLv.refreshState(restNotify.result == 1 ? null : JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
    }

    /**
     * Indexes into the array that getTypesByState returns. They pick button texts and actions and
     * are separate from view types 0 to 2, even though the numbers overlap.
     */
    private final int TYPE_ORDER = 0, TYPE_SERVICE = 1, TYPE_SERVICE_INSTRUCTION = 2, TYPE_SERVICE_FINISH = 3;

    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        if (type == 0) {
            // Index 2 in lays is the button layout; only that holder's two text views send clicks
            // back through rcy, so header and log rows do not react to taps.
            if (position == 2) {
                holder.tv[0].setOnClickListener(rcy);
                holder.tv[1].setOnClickListener(rcy);
            }
        } else if (type == 5) {
            if (order != null) {
                // The row count is header plus logs plus buttons, so state "50" with 3 logs gives
                // 1 + 3 + 2 = 6. While order is null this falls through to return 0 and no rows
                // are shown.
                return 1 + datas.size() + getTypesByState((String) order.get("state")).length;
            }
        } else if (type == 2) {
            // View type by position: 0 is the header, 1 to datas.size() are logs, and anything
            // after is a button row. With 3 logs, positions 1 to 3 are logs and 4 and 5 are
            // buttons.
            if (position > datas.size()) {
                return 2;
            } else if (position > 0) {
                return 1;
            } else {
                return 0;
            }
        } else if (type == 1) {
            int itemViewType = holder.getItemViewType();
            if (itemViewType == 0) {
                holder.tv[0].setText((String) order.get("product_name"));
                holder.tv[1].setText(JcUtils.toTimeYMDHM((String) order.get("service_require_time")));
                holder.tv[2].setText(JcUtils.getOrderState(this, (String) order.get("state")));
                holder.tv[3].setText((String) order.get("service_addr"));
            } else if (itemViewType == 1) {
                // Steps past the header, so row 1 shows datas[0].
                position--;
                holder.tv[0].setText(JcUtils.toTimeMDHM((String) datas.get(position).get("create_time")));
                holder.tv[1].setText((String) datas.get(position).get("log_content"));
            } else if (itemViewType == 2) {
                // Both buttons carry the adapter position so the click handler can tell which
                // button row was tapped.
                holder.tv[0].setTag(position);
                holder.tv[1].setTag(position);

                int[] types = getTypesByState((String) order.get("state"));
                // Button rows are counted from the first position after the logs: with 3 logs,
                // position 4 reads types[0] and position 5 reads types[1].
                switch (types[position - (1 + datas.size())]) {
                    case TYPE_ORDER:
                        holder.tv[0].setText(getString(R.string.orderOk));
                        // Visibility is set in every case because holders are reused, and a holder
                        // that hid tv[1] may be bound again as a two-button row.
                        holder.tv[1].setVisibility(View.VISIBLE);
                        holder.tv[1].setText(getString(R.string.orderCancel));
                        break;
                    case TYPE_SERVICE:
                        holder.tv[0].setText(getString(R.string.serviceOk));
                        holder.tv[1].setVisibility(View.VISIBLE);
                        holder.tv[1].setText(getString(R.string.serviceCancel));
                        break;
                    case TYPE_SERVICE_INSTRUCTION:
                        holder.tv[0].setText(getString(R.string.serviceInstruction));
                        holder.tv[1].setVisibility(View.GONE);
                        break;
                    case TYPE_SERVICE_FINISH:
                        holder.tv[0].setText(getString(R.string.serviceFinish));
                        holder.tv[1].setVisibility(View.GONE);
                        break;
                }
            }
        } else if (type == 3) {
            int position2 = (int) view.getTag();
            // The view type is looked up again from the tagged position, so only clicks on button
            // rows act.
            int itemViewType = rcy.getAdapter().getItemViewType(position2);
            if (itemViewType == 2) {
                int[] types = getTypesByState((String) order.get("state"));
                switch (types[position2 - (1 + datas.size())]) {
                    case TYPE_ORDER:
                        // tv_1 and tv_2 choose between the row's two actions. Each path shows a
                        // dialog first and sends the request only from onOk.
                        if (view.getId() == R.id.tv_1) {
                            MyAlert.confirm(this, getString(R.string.orderOk), new MyAlert.AlertCallback() {
                                @Override
                                public void onOk(Object param) {
                                    // Action requests use the one-argument addFlag, unlike the
                                    // flag-0 loads, and their replies never reach refreshState.
                                    addFlag(RestApi.order_ok(orders_id));
                                }
                            });
                        } else if (view.getId() == R.id.tv_2) {
                            MyAlert.rejectOrder(this, new MyAlert.AlertCallback() {
                                @Override
                                public void onOk(Object param) {
                                    // The dialog result is passed as the text argument of the
                                    // cancel request.
                                    addFlag(RestApi.order_cancel(orders_id, (String) param));
                                }
                            });
                        }
                        break;
                    case TYPE_SERVICE:
                        if (view.getId() == R.id.tv_1) {
                            MyAlert.confirm(this, getString(R.string.serviceOk), new MyAlert.AlertCallback() {
                                @Override
                                public void onOk(Object param) {
                                    addFlag(RestApi.service_ok(orders_id));
                                }
                            });
                        } else if (view.getId() == R.id.tv_2) {
                            MyAlert.rejectService(this, new MyAlert.AlertCallback() {
                                @Override
                                public void onOk(Object param) {
                                    addFlag(RestApi.service_cancel(orders_id, (String) param));
                                }
                            });
                        }
                        break;
                    case TYPE_SERVICE_INSTRUCTION:
                        if (view.getId() == R.id.tv_1) {
                            MyAlert.service_instruction(this, new MyAlert.AlertCallback() {
                                @Override
                                public void onOk(Object param) {
                                    addFlag(RestApi.service_instruction(orders_id, (String) param));
                                }
                            });
                        }
                        break;
                    case TYPE_SERVICE_FINISH:
                        if (view.getId() == R.id.tv_1) {
                            // The finish row reuses the instruction dialog; only the request sent
                            // from onOk differs.
                            MyAlert.service_instruction(this, new MyAlert.AlertCallback() {
                                @Override
                                public void onOk(Object param) {
                                    addFlag(RestApi.service_finish(orders_id, (String) param));
                                }
                            });
                        }
                        break;
                }
            }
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
        // Each refresh starts the two-step chain with the order request; dataCallBack sends the
        // log request after it.
        addFlag(RestApi.order_get(orders_id), 0);
    }

    @Override
    public void clearData() {
        // Clearing order makes bHideLv true and drops the row count to 0 until a new reply sets
        // order again.
        order = null;
        datas.clear();
    }

    @Override
    public boolean bHideLv() {
        return (order == null);
    }

    @Override
    public boolean bRefreshing() {
        // Checks flag 0, the flag that both load requests are sent with.
        return bRefreshing(0);
    }

    private ArrayList<HashMap> datas = new ArrayList<>();
    /**
     * The header map; its state also decides which button rows follow the logs.
     */
    private HashMap order;
    private String orders_id;
}
