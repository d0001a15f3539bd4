/*
 * Lets the user pick a place. Typing a keyword starts an asynchronous AMap POI search in the
 * current city, and an empty box lists the places kept as search history in the local database.
 * Both sources become TDBMapSearchWords and pass through showItems, which fills the items list and
 * the adapter's titles in the same order, so a clicked row position indexes items directly. The
 * isHistory flag records which source is on screen. A chosen search result is stored as history,
 * the page is left, and the callback gets the entry.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.db.TDatabaseTools;
import com.calsavan.calltaxi.db.model.TDBMapSearchWords;
import com.calsavan.calltaxi.db.model.TJPlaceData;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索页面：按关键字在当前城市搜索地点（高德），未输入时列出搜索历史；
 * 选中的地点记入历史，通过回调交给调用者，然后返回
 */
@SuppressLint("InflateParams")
public class TSearhPoiFragement extends TBaseFragment implements View.OnClickListener,
		PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener {

	/** 本地库中搜索历史的类型（0 家，1 公司） */
	public static final int TYPE_HISTORY = 2;

	/**
	 * Optional receiver of the chosen place; when null, a click still closes the page but nobody
	 * is told.
	 */
	private TISearchPoiCallBack onSearchPoi = null;
	/**
	 * Backing data for the list; entry i matches adapter row i because showItems fills both in one
	 * loop.
	 */
	private final List<TDBMapSearchWords> items = new ArrayList<TDBMapSearchWords>();
	private ArrayAdapter<String> adapter;
	private TextView tvEmpty;
	/**
	 * True while stored history is shown, so onItemClick does not insert an already stored entry a
	 * second time.
	 */
	private boolean isHistory = true;

	public interface TISearchPoiCallBack {
		void onChoosePoi(TDBMapSearchWords mapSearchWords);
	}

	public void setOnSearchPoi(TISearchPoiCallBack onSearchPoi) {
		this.onSearchPoi = onSearchPoi;
	}

	/** 页面标题 */
	protected String getTitle() {
		return "选择地址";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_search_poi, null);
		view.findViewById(R.id.btn_head_back).setOnClickListener(this);
		((TextView) view.findViewById(R.id.txt_info_title)).setText(getTitle());
		tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView lv = (ListView) view.findViewById(R.id.lv_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		((EditText) view.findViewById(R.id.et_poi_key)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a box holding only spaces shows history instead of searching.
				String key = s.toString().trim();
				if (key.length() == 0) {
					showHistory();
				} else {
					// The category is empty and the city code limits results to the current city.
					// Each edit starts a new search, and whichever answer arrives last fills the
					// list.
					PoiSearch.Query query = new PoiSearch.Query(key, "", TMapUtil.getInstance().getCityCode());
					PoiSearch poiSearch = new PoiSearch(TGlobalData.context, query);
					poiSearch.setOnPoiSearchListener(TSearhPoiFragement.this);
					poiSearch.searchPOIAsyn();
				}
			}
		});
		// The box starts empty, so the page opens on the history list.
		showHistory();
		return view;
	}

	private void showHistory() {
		List<TDBMapSearchWords> history = null;
		try {
			// A failed query leaves history null, which showItems treats as an empty list.
			history = TDatabaseTools.getInstance().selData("select * from "
					+ TDatabaseTools.getInstance().getTableName(TDBMapSearchWords.class)
					+ " where type = " + TYPE_HISTORY, TDBMapSearchWords.class);
		} catch (Exception e) {
			TTools.javaErr(e);
		}
		isHistory = true;
		showItems(history, "暂无搜索历史");
	}

	private void showItems(List<TDBMapSearchWords> list, String emptyText) {
		// Both collections are rebuilt together to keep positions aligned.
		items.clear();
		adapter.clear();
		if (list != null) {
			for (TDBMapSearchWords w : list) {
				items.add(w);
				adapter.add(w.getRealData().getTitle());
			}
		}
		adapter.notifyDataSetChanged();
		tvEmpty.setText(emptyText);
		// The empty text is set every time but shown only when no rows were added.
		tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// On an error code or a null result, the list on screen stays as it was and only a toast
		// with the code appears.
		if (rCode != TMapUtil.RES_SUCCESS || result == null) {
			ToastUtils.getInstance().showToast("查询地址错误：" + rCode);
			return;
		}
		List<TDBMapSearchWords> list = new ArrayList<TDBMapSearchWords>();
		for (PoiItem item : result.getPois()) {
			TJPlaceData place = new TJPlaceData();
			place.setTitle(item.getTitle());
			place.setLat(item.getLatLonPoint().getLatitude());
			place.setLon(item.getLatLonPoint().getLongitude());
			TDBMapSearchWords words = new TDBMapSearchWords();
			words.setRealData(place);
			list.add(words);
		}
		// Set before showItems, so the rows now shown count as fresh results that a click will
		// store.
		isHistory = false;
		showItems(list, "没有找到相关地址");
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Valid as an index into items because items and the adapter were filled in the same
		// order.
		TDBMapSearchWords words = items.get(position);
		// Only search results are stored; picking a history entry again does not add a duplicate.
		if (!isHistory) {
			try {
				// 记入搜索历史
				words.setType(TYPE_HISTORY);
				TDatabaseTools.getInstance().insData(words);
			} catch (Exception e) {
				TTools.javaErr(e);
			}
		}
		// The callback still gets the entry when storing it failed, since the insert error is only
		// logged.
		TPageCtrl.backFragment();
		if (onSearchPoi != null) {
			onSearchPoi.onChoosePoi(words);
		}
	}

	@Override
	public void onClick(View v) {
		TPageCtrl.backFragment();
	}
}
