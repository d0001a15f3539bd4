/*
 * Lists the order currently running for this phone number. Each resume registers for responses and
 * sends a current-order query with TGlobalData.sim, and pausing unregisters. A successful reply
 * becomes the single row and is kept in currOrder, whose call type decides which order page a
 * click opens. Until the reply arrives, the empty view says loading.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.logic.TIRecvData;
import com.calsavan.calltaxi.model.http.TaxiEnums;
import com.calsavan.calltaxi.model.http.client.THGetCurrOrder;
import com.calsavan.calltaxi.model.http.server.THGetCurrOrderRes;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 我的行程：列出服务器上本机号码正在执行的订单，点击进入当前订单页面
 * （本系统的请求中只有当前订单查询，没有历史列表查询）
 */
@SuppressLint("InflateParams")
public class TXcFragment extends TBaseFragment implements View.OnClickListener, TIRecvData,
		AdapterView.OnItemClickListener {

	private ArrayAdapter<String> adapter;
	private TextView tvEmpty;
	/**
	 * Null until a successful reply; holds the one order that the list row stands for.
	 */
	private THGetCurrOrderRes currOrder = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_list, null);
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);
		((TextView) view.findViewById(R.id.txt_info_title)).setText("我的行程");
		tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		tvEmpty.setText("正在加载...");
		tvEmpty.setVisibility(View.VISIBLE);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView lv = (ListView) view.findViewById(R.id.lv_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onTResume() {
		super.onTResume();
		// Registered before the request goes out so that its reply can reach this page.
		TDataRecvManager.getInstance().addRecver(this);
		THttpUtils.getInstance().sendData(new THGetCurrOrder(TGlobalData.sim));
	}

	@Override
	public void onTPause() {
		super.onTPause();
		// After a pause, replies are no longer delivered here, so a late answer does not touch the
		// list.
		TDataRecvManager.getInstance().removeRecver(this);
	}

	@Override
	public void recvData(Object obj) {
		if (obj instanceof THGetCurrOrderRes) {
			THGetCurrOrderRes res = (THGetCurrOrderRes) obj;
			// Each reply replaces the list, so there is at most one row.
			adapter.clear();
			currOrder = null;
			if (res.isSuccess()) {
				currOrder = res;
				// A call type with no entry in the map shows no type label.
				String type = TaxiEnums.mapOrderType.get(res.getCalltype());
				adapter.add("进行中  " + (type == null ? "" : type) + "  订单号：" + res.getOrderid());
			}
			adapter.notifyDataSetChanged();
			tvEmpty.setText("暂无进行中的行程");
			// A failed reply leaves the list empty and shows the no-trip text.
			tvEmpty.setVisibility(currOrder == null ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// 与首页“进入订单”相同：0/1 出租车，6/7 网约车
		TBaseFragment fragment;
		// A row exists only while currOrder is set, so it is non-null here. Both net order types
		// open the net order page; any other call type opens the taxi order page.
		if (currOrder.getCalltype() == TaxiEnums.ORDER_TYPE.NET_ORDER_REAL || currOrder.getCalltype() == TaxiEnums.ORDER_TYPE.NET_ORDER_BOOKING) {
			fragment = new TNetCurrOrderFragment();
		} else {
			fragment = new TCurrOrderFragment();
		}
		Bundle bundle = new Bundle();
		// The order page gets only the order id and loads the rest itself.
		bundle.putInt("orderId", currOrder.getOrderid());
		fragment.setArguments(bundle);
		TPageCtrl.addFragment(fragment);
	}

	@Override
	public void onClick(View v) {
		TPageCtrl.backFragment();
	}
}
