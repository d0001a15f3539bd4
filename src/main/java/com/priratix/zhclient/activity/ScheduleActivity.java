/*
 * Shows the passenger's orders in a paged, pull-to-refresh list and routes a tapped order by its
 * state code. getData sends a "travelQuery" request with the saved token, userType 0, a page index
 * and pageSize 10. checkResult parses the reply into ScheduleInfo rows, advances page, and
 * switches the footer to "no more" once a page returns fewer than ten rows. The type argument (0
 * first load, 1 load more, 2 refresh) decides which progress indicator is shown and later cleared.
 * A tap either offers cancellation (state 0), fetches the order's detail and opens
 * ScheduleStateActivity (states 1 to 5), opens AssessOrDetailActivity (state 6) or only shows a
 * message. A successful cancel and onActivityResult change a row's state in list in place instead
 * of reloading.
 */
package com.priratix.zhclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priratix.zhclient.adapter.ScheduleAdapter;
import com.priratix.zhclient.bean.DriverInfo;
import com.priratix.zhclient.bean.ScheduleDetailInfo;
import com.priratix.zhclient.bean.ScheduleInfo;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 控制乘客端订单列表界面
 */
public class ScheduleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = "ScheduleActivity";
    private SwipeRefreshLayout srl_schedule;
    private ListView lv_schedule;
    /**
     * The same list instance is handed to ScheduleAdapter and is changed in place by checkResult,
     * checkCancelResult and onActivityResult.
     */
    private List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
    private ScheduleAdapter adapter;
    /**
     * Read from SpUtils in initData with "" as the default, and sent with every request made here.
     */
    private String token;
    private LinearLayout ll_loading;
    private ProgressBar pb_loading;
    private TextView tv_loading;
    private TextView tv_empty;
    /**
     * A reply with fewer rows than this is taken as the last page.
     */
    private final int pageSize = 10;
    /**
     * Index of the next page for load-more. It starts at 0 and goes up by one after each
     * successful reply.
     */
    private int page;
    /**
     * Cleared when a short page arrives; only a successful refresh sets it again.
     */
    private boolean enableLoadMore = true;
    private String[] reasons;
    /**
     * Index of the chosen cancel reason. It is kept across dialogs, so the reason picker opens
     * with the last choice checked.
     */
    private int select = 0;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_schedule);
        initToolBar();
        srl_schedule = $(R.id.srl_schedule);
        //设置刷新显示的颜色
        srl_schedule.setColorSchemeResources(R.color.colorTitleBar);
        lv_schedule = $(R.id.lv_schedule);
        // 底部加载中布局文件
        View footerView = LayoutInflater.from(this).inflate(R.layout.lv_footer, null);
        ll_loading = (LinearLayout) footerView.findViewById(R.id.ll_loading);
        pb_loading = (ProgressBar) footerView.findViewById(R.id.pb_loading);
        tv_loading = (TextView) footerView.findViewById(R.id.tv_loading);
        // The footer is added as not selectable, so tapping it does not reach the item click
        // listener and its list lookup.
        lv_schedule.addFooterView(footerView, null, false);
        // Stays hidden until a load-more starts or the last page is reached.
        ll_loading.setVisibility(View.GONE);
        tv_empty = $(R.id.tv_empty);

    }

    private void initToolBar() {
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView iv_pre = $(R.id.iv_pre);
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {
        srl_schedule.setOnRefreshListener(this);
        lv_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly because no header view is added before the rows.
                int state = list.get(position).getState();
                enterActivityFromState(state, position);
            }
        });
        lv_schedule.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires when the footer row is visible and
                // scrolling has stopped; loadMore then decides whether to request.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 跳转到不同的订单状态界面
     *
     * @param state 订单状态
     * @param pos   列表中的位置
     */
    private void enterActivityFromState(int state, int pos) {
        // States 1 to 5 all need the detail query, state 6 opens by order number alone, and states
        // 7 to 11 only show a message. Any other code does nothing.
        switch (state) {
            case 0://待接单
                queryIfCancel(pos);
                break;
            case 1://司机迟到
                queryDetail(pos);
                break;
            case 2://已接单
                queryDetail(pos);
                break;
            case 3://到达上车点,(等待乘客上车)
                queryDetail(pos);
                break;
            case 4://开始行程,(等待卸客)
                queryDetail(pos);
                break;
            case 5://完成行程,(等待支付)
                queryDetail(pos);
                break;
            case 6://乘客已支付,(等待司机确认)
                AssessOrDetailActivity.actionStart(this,list.get(pos).getOrderNumber());
                break;
            case 7://乘客已取消
                tips("订单已取消");
                break;
            case 8://司机已撤销
                tips("订单已撤销");
                break;
            case 9://乘客违约(未上车)
                tips("订单被违约");
                break;
            case 10://已评价
                tips("到达目的地,等待司机确认账单");
                break;
            case 11://订单超时
                tips("很抱歉,订单超时");
                break;
            default:
                break;
        }
    }

    /**
     * 订单状态为待支付和正在行程中去详情中取详细数据信息
     * 需要司机头像,乘客端悬赏金额等数据
     */
    private void queryDetail(final int position) {
        // Kept final so the callback can pass the order number and position on to
        // checkDetailResult.
        final String orderNum = list.get(position).getOrderNumber();
        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("orderNumber", orderNum);
        SoapComm soapComm = new SoapComm();
        JSONObject object = soapComm.toInputData("pTraveldetailQuery", "getdata", map);
        soapComm.soapQuest(object, new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                checkDetailResult(jsonObject, orderNum, position);
            }
        });
    }

    /**
     * 订单详情(pTraveldetailQuery 返回的 data[0])转为 ScheduleDetailInfo
     */
    public static ScheduleDetailInfo toDetailInfo(JSONObject obj, String orderNum) {
        // opt getters never throw on a missing key: strings become "", ints 0 and doubles NaN, so
        // a sparse reply still yields a complete object.
        ScheduleDetailInfo info = new ScheduleDetailInfo();
        info.setOrderNumber(orderNum);
        info.setReceivableMoney(obj.optString("receivableMoney"));
        info.setActualMoney(obj.optString("actualMoney"));
        info.setOrderGrade(obj.optDouble("orderGrade"));
        info.setContent(obj.optString("content"));
        info.setState(obj.optInt("state"));
        DriverInfo driverInfo = new DriverInfo();
        driverInfo.setDriverName(obj.optString("driverName"));
        driverInfo.setHeadUrl(obj.optString("headUrl"));
        driverInfo.setLicensePlate(obj.optString("licensePlate"));
        driverInfo.setVehicleModel(obj.optString("vehicleModel"));
        driverInfo.setVehicleColor(obj.optInt("vehicleColor"));
        driverInfo.setVehicleBrand(obj.optString("vehicleBrand"));
        driverInfo.setDriverPhone(obj.optString("driverPhone"));
        driverInfo.setDriverGrade(obj.optDouble("driverGrade"));
        driverInfo.setOrderCount(obj.optInt("orderCount"));
        driverInfo.setLatitude(obj.optDouble("driverLat"));
        driverInfo.setLongitude(obj.optDouble("driverLong"));
        info.setDriverInfo(driverInfo);
        return info;
    }

    private void checkDetailResult(JSONObject jsonObject, String orderNum, int position) {
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                String data = jsonObject.getString("data");
                // data is a JSON array held as a string. Only its first element is used, and an
                // empty array throws into the catch after the dialog is already dismissed.
                JSONObject obj = new JSONArray(data).getJSONObject(0);
                ScheduleDetailInfo info = toDetailInfo(obj, orderNum);
                analysisSchedule(info, position);
            } else {
                Log.e(TAG, "first" + jsonObject.getString("desc"));
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 跳转到订单状态详情界面
     *
     * @param info     订单详情
     * @param position 列表中的位置
     */
    private void analysisSchedule(ScheduleDetailInfo info, int position) {
        Intent intent = new Intent(this, ScheduleStateActivity.class);
        Bundle bundle = new Bundle();
        // The list position travels with the detail so onActivityResult can find the row to
        // update; request code 0 is the one that onActivityResult accepts.
        bundle.putSerializable("schedule_detail_info", info);
        bundle.putInt("position", position);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 待接单可以撤销订单
     */
    private void queryIfCancel(final int position) {
        // Only the negative button leads to cancellation, by way of the reason picker.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("正在努力为您派单中,请耐心等待...")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("撤销订单", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chooseReason(position);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void chooseReason(final int pos) {
        // Reloaded on each call so reasons[select] indexes the same array the dialog shows.
        reasons = getResources().getStringArray(R.array.cancel_schedule_reason);
        final String orderNum = list.get(pos).getOrderNumber();
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("选择撤销订单原因")
                .setSingleChoiceItems(reasons, select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select = which;
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses select rather than which, because which here identifies the pressed
                        // button, not the checked item.
                        sureToCancel(reasons[select], orderNum, pos);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    private void sureToCancel(String reason, String orderNum, final int position) {
        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("orderNumber", orderNum);
        // userType 0 is the same value getData sends for the passenger's list.
        map.put("userType", 0);
        map.put("reason", reason);
        SoapComm soapComm = new SoapComm();
        JSONObject object = soapComm.toInputData("cancelOrder", "setdata", map);
        soapComm.soapQuest(object, new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                checkCancelResult(jsonObject, position);
            }
        });
    }

    private void checkCancelResult(JSONObject jsonObject, int pos) {
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                tips("取消订单成功");
                // Sets the row to state 7, which enterActivityFromState treats as
                // passenger-cancelled, without fetching the list again.
                ScheduleInfo scheduleInfo = list.get(pos);
                scheduleInfo.setState(7);
                list.set(pos, scheduleInfo);
                adapter.notifyDataSetChanged();
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // The adapter is attached before the first load so checkResult has it to refresh.
        adapter = new ScheduleAdapter(this, list, R.layout.item_schedule);
        lv_schedule.setAdapter(adapter);
        SpUtils.SpDecorator spUtils = SpUtils.getSp();
        token = spUtils.read("token","");
        Log.v(TAG, "token:" + token);
        // The first load uses type 0, which shows the blocking dialog and requests page 0.
        getData(0);
    }

    /**
     * @param type 0代表加载,第一次加载需要显示dialog;1表示加载更多,表尾显示加载更多;2表示下拉刷新
     */
    private void getData(final int type) {
        // Refresh (type 2) shows nothing here, because SwipeRefreshLayout already shows its own
        // spinner.
        if (type == 0) {
            getDialog().show();
        } else if (type == 1) {
            ll_loading.setVisibility(View.VISIBLE);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("userType", 0);
        // 下拉刷新取第0页，成功后才重置页码
        map.put("page", type == 2 ? 0 : page);
        map.put("pageSize", pageSize);
        SoapComm soapComm = new SoapComm();
        JSONObject object = soapComm.toInputData("travelQuery", "transformdata", map);
        soapComm.soapQuest(object, new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                checkResult(jsonObject, type);
            }
        });
    }

    /**
     * @param jsonObject json数据
     * @param type       0代表加载,第一次加载需要显示dialog;1表示加载更多,表尾显示加载更多;2表示下拉刷新
     */
    private void checkResult(JSONObject jsonObject, int type) {
        // Indicators are cleared before parsing, so they go away even when the reply reports a
        // failure or throws.
        if (type == 0) {
            getDialog().dismiss();
        } else if (type == 1) {
            ll_loading.setVisibility(View.GONE);
        } else if (type == 2) {
            srl_schedule.setRefreshing(false);
        }
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                // After the first load page is 1, and a refresh resets it to 1 right after this
                // step, so the next load-more asks for page 1. For example, 23 orders arrive as
                // pages 0, 1 and 2 with 10, 10 and 3 rows, and the short third page ends paging
                // with list holding all 23.
                page++;
                tips("查询成功");
                // A refresh clears the old rows only after a successful response, so a failed
                // refresh keeps them and their page index. The footer is also reset from "no more"
                // back to its loading look.
                if (type == 2) {
                    page = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    enableLoadMore = true;
                    ll_loading.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.VISIBLE);
                    tv_loading.setText(R.string.loading);
                }
                String data = jsonObject.getString("data");
                try {
                    List<ScheduleInfo> mList = new ArrayList<ScheduleInfo>();
                    JSONArray jsonArray = new JSONArray(data);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject obj = jsonArray.getJSONObject(j);
                        ScheduleInfo info = new ScheduleInfo();
                        info.setOrderNumber(obj.optString("orderNumber"));
                        info.setDate(obj.optString("orderTime"));
                        info.setDep(obj.optString("dep"));
                        info.setDes(obj.optString("des"));
                        info.setActualMoney(obj.optString("actualMoney"));
                        info.setReceivableMoney(obj.optString("receivableMoney"));
                        info.setState(obj.optInt("state"));
                        mList.add(info);
                    }
                    // Zero rows also count as short, so an empty first reply turns off load-more
                    // at once.
                    if (mList.size() < pageSize) {
                        ll_loading.setVisibility(View.VISIBLE);
                        pb_loading.setVisibility(View.GONE);
                        tv_loading.setText(R.string.no_more);
                        enableLoadMore = false;
                    }
                    list.addAll(mList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.v(TAG, "second" + jsonObject.get("desc"));
                tips(jsonObject.getString("desc"));
            }
            // Also runs after a failed reply. An empty list hides the footer and shows tv_empty;
            // otherwise the rows are passed to adapter.refresh.
            if (list.isEmpty()) {
                ll_loading.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
            } else {
                tv_empty.setVisibility(View.GONE);
                adapter.refresh(list);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from the scroll listener each time the list settles at its end.
     */
    private void loadMore() {
        // 表尾显示加载中时上一次加载更多还未返回，不重复请求同一页
        if (enableLoadMore && ll_loading.getVisibility() != View.VISIBLE) {
            // 加载更多
            getData(1);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh fetches page 0; the page index is reset only when it succeeds.
        getData(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Extras missing from the result read as -1, and a missing position skips the update.
            int pos = data.getIntExtra("position", -1);
            int state = data.getIntExtra("state", -1);
            if (-1 != pos) {
                ScheduleInfo scheduleInfo = list.get(pos);
                scheduleInfo.setState(state);
                list.set(pos, scheduleInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
