/*
 * Lets the user view and change two saved places, home and work. Each is stored as a
 * TDBMapSearchWords row whose type column is 0 for home and 1 for work. onCreateView loads both
 * titles from the database. Tapping either row opens TSetUseablePoiFragement with a callback that
 * replaces the stored row and updates the label. Database errors are logged and leave the label as
 * the layout set it.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.db.TDatabaseTools;
import com.calsavan.calltaxi.db.model.TDBMapSearchWords;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

@SuppressLint("InflateParams")
public class TCommonFragment extends TBaseFragment implements View.OnClickListener {

	private ImageButton btn_head_back;

	private RelativeLayout layout_home;
	private TextView tv_home;

	private RelativeLayout layout_work;
	private TextView tv_work;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.f_common, null);

		btn_head_back = (ImageButton) view.findViewById(R.id.btn_head_back);
		btn_head_back.setOnClickListener(this);

		layout_home = (RelativeLayout) view.findViewById(R.id.layout_home);
		layout_home.setOnClickListener(this);
		layout_work = (RelativeLayout) view.findViewById(R.id.layout_work);
		layout_work.setOnClickListener(this);

		tv_home = (TextView) view.findViewById(R.id.tv_home_desc);
		tv_work = (TextView) view.findViewById(R.id.tv_work_desc);

		// Type 0 fills the home label and type 1 fills the work label.
		loadDataInfo(0);
		loadDataInfo(1);

		return view;
	}

	private void loadDataInfo(int type) {

		try {
			String strSql = "select * from "
					+ TDatabaseTools.getInstance().getTableName(
					TDBMapSearchWords.class)
					+ " where type = "
					+ type;

			final TDBMapSearchWords mTDBMapSearchWords = (TDBMapSearchWords) TDatabaseTools
					.getInstance().getSingle(strSql, TDBMapSearchWords.class);

			// A null result means no saved place of that type, so the label keeps its layout text.
			if (mTDBMapSearchWords != null) {
				if (type == 0) {
					tv_home.setText(mTDBMapSearchWords.getRealData().getTitle());
				} else if (type == 1) {
					tv_work.setText(mTDBMapSearchWords.getRealData().getTitle());
				}
			}

		} catch (Exception e) {
			TTools.javaErr(e);
		}

	}

	@Override
	public void onClick(View opv) {
		switch (opv.getId()) {
		case R.id.btn_head_back:
			TPageCtrl.backFragment();
			break;

		case R.id.layout_home:

			TSetUseablePoiFragement tsupFragment = new TSetUseablePoiFragement();
			tsupFragment.setOnSearchPoi(new TSearhPoiFragement.TISearchPoiCallBack() {

				@Override
				public void onChoosePoi(final TDBMapSearchWords homePoi) {
					try {

						// The chosen place is tagged as home before saving, so that
						// loadDataInfo(0) finds it.
						homePoi.setType(0);

						String strSql = "delete from "
								+ TDatabaseTools.getInstance().getTableName(
								TDBMapSearchWords.class)
								+ " where type = 0";
						// Deleting the existing type-0 rows before the insert replaces the saved
						// home place instead of adding a second one.
						TDatabaseTools.getInstance().execSQL(strSql);

						TDatabaseTools.getInstance().insData(homePoi);

						tv_home.setText(homePoi.getRealData().getTitle());

					} catch (Exception e) {
						TTools.javaErr(e);
					}
				}
			});
			TPageCtrl.addFragment(tsupFragment);

			break;

		case R.id.layout_work:

			TSetUseablePoiFragement tsupFragment1 = new TSetUseablePoiFragement();
			tsupFragment1.setOnSearchPoi(new TSearhPoiFragement.TISearchPoiCallBack() {

				@Override
				public void onChoosePoi(final TDBMapSearchWords workPoi) {
					try {

						// Same replace sequence as for home, using type 1 for work.
						workPoi.setType(1);

						String strSql = "delete from "
								+ TDatabaseTools.getInstance().getTableName(
								TDBMapSearchWords.class)
								+ " where type = 1";
						TDatabaseTools.getInstance().execSQL(strSql);

						TDatabaseTools.getInstance().insData(workPoi);

						tv_work.setText(workPoi.getRealData().getTitle());

					} catch (Exception e) {
						TTools.javaErr(e);
					}
				}
			});
			// The callback is only stored here; the label changes when the pushed page invokes it.
			TPageCtrl.addFragment(tsupFragment1);

			break;

		default:
			break;
		}
	}

}
