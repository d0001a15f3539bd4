/*
 * Singleton that shows a non-cancelable, spinning loading dialog with a message on
 * TSysGlobalData.activity, and dismisses it. The dialog is built once per owning activity and
 * reused while that activity stays current. Failures in showing or dismissing are logged rather
 * than thrown.
 */
package com.calsavan.baselibs.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.baselibs.tools.TTools;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 加载中对话框，附着在当前前台的界面上
 */
public class TLoadingDialog {

	private static TLoadingDialog instance = null;
	private Dialog dialog = null;
	private TextView tvMsg = null;

	public static synchronized TLoadingDialog getInstance() {
		if (instance == null) {
			instance = new TLoadingDialog();
		}
		return instance;
	}

	@SuppressLint("InflateParams")
	public void showLoading(String msg) {
		try {
			// 界面切换后重新创建，避免附着在已关闭的界面上
			if (dialog == null || dialog.getOwnerActivity() != TSysGlobalData.activity) {
				dialog = new Dialog(TSysGlobalData.activity, R.style.common_dialog);
				dialog.setOwnerActivity(TSysGlobalData.activity);
				View view = TSysGlobalData.activity.getLayoutInflater().inflate(R.layout.d_loading, null);
				view.findViewById(R.id.iv_loading).startAnimation(
						AnimationUtils.loadAnimation(TSysGlobalData.activity, R.anim.rotate_refresh_drawable_default));
				tvMsg = (TextView) view.findViewById(R.id.tv_hud_message);
				dialog.setContentView(view);
				dialog.setCancelable(false);
			}
			// Runs on every call, so a dialog that is already visible just gets its text replaced.
			// tvMsg always belongs to the dialog held in the field.
			tvMsg.setText(msg);
			dialog.show();
		} catch (Exception e) {
			TTools.javaErr(e);
		}
	}

	public void dismiss() {
		try {
			// The isShowing check makes dismiss do nothing when no dialog is shown or none was
			// ever created.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			TTools.javaErr(e);
		}
	}
}
