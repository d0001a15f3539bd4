/*
 * Shows a single two-button confirm dialog, built in code on TSysGlobalData.activity, and keeps it
 * in one shared instance. showAlert stores the title, button texts and listeners in fields, then
 * builds the dialog at once when called on TSysGlobalData.uiThread, or otherwise posts an empty
 * message so the handler builds it. Each new dialog dismisses the one before, so at most one is
 * held in the dialog field.
 */
package com.calsavan.baselibs.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.baselibs.tools.TTools;
import com.brasania.xtxbtaxiapp.dc.R;

public class TAlertDialog {
	private static TAlertDialog ins = new TAlertDialog();

	private TAlertDialog() {
	}
	/**
	 * 获取TAlertDialog实例
	 * @return TAlertDialog单例
	 */
	public static TAlertDialog getInstance(){
		if(ins == null){
			ins = new TAlertDialog();
		}
		return ins;
	}
	private Dialog dialog = null;
	private String title;
	private String sure;
	private String cancel;
	private OnClickListener onSure;
	private OnClickListener onCancel;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				showAlertNoThread();
				
			}catch(Exception e){
				TTools.javaErr(e);
			}
		}
	};  
	
	/**
	 * 显示警告框，内容为用户自行设置
	 */
	public void showAlert(String title, String sure, String cancel, OnClickListener onSure, OnClickListener onCancel){
		// Closes the dialog already on screen before the fields are overwritten, so its buttons
		// cannot fire with the new listeners.
		if(dialog != null)
			dialog.dismiss();
	
		this.title = title;
		this.sure = sure;
		this.cancel = cancel;
		this.onSure = onSure;
		this.onCancel = onCancel;
		// Views may only be built on the UI thread; on any other thread the build is handed to the
		// handler.
		if(Thread.currentThread().equals(TSysGlobalData.uiThread)){
			showAlertNoThread();
		}else{
			Message msg = new Message();
			handler.sendMessage(msg);
		}
	}
	/**
	 * 在UI线程中运行
	 */
	private void showAlertNoThread(){
		// Needed again here because a dialog may have been shown between showAlert and the handled
		// message.
		if(dialog != null)
			dialog.dismiss();
		LinearLayout llBack = new LinearLayout(TSysGlobalData.activity);
		llBack.setOrientation(LinearLayout.HORIZONTAL);
		// Sizes scale with screen width; with screenWidth 1080 each button is 432 x 259 px and the
		// title row is 162 px tall.
		LinearLayout.LayoutParams lpBt = new LinearLayout.LayoutParams(
				(int) (TSysGlobalData.ScreenInfo.screenWidth * 0.4),
				(int) (TSysGlobalData.ScreenInfo.screenWidth * 0.24)
				);
		LinearLayout.LayoutParams lpTv = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (TSysGlobalData.ScreenInfo.screenWidth * 0.15)
				);
		Button btPos = new Button(TSysGlobalData.activity);
		btPos.setLayoutParams(lpBt);
		btPos.setText(this.sure);
		btPos.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller's listener runs first and this dialog closes afterwards, not one
				// the listener opened. A null listener just closes the dialog.
				Dialog shown = dialog;
				if(onSure != null)
					onSure.onClick(v);
				shown.dismiss();
			}
		});
		btPos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f);
		llBack.addView(btPos);
		Button btNeg = new Button(TSysGlobalData.activity);
		btNeg.setLayoutParams(lpBt);
		btNeg.setText(this.cancel);
		btNeg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog shown = dialog;
				if(onCancel != null)
					onCancel.onClick(v);
				shown.dismiss();
			}
		});
		btNeg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f);
		llBack.addView(btNeg);
		TextView tvTitle = new TextView(TSysGlobalData.activity);
		tvTitle.setText(this.title);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setLayoutParams(lpTv);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f);
		ImageView ivFgx = new ImageView(TSysGlobalData.activity);
		ivFgx.setBackgroundColor(0xff0000aa);
		// A full-width 3 px line with small margins separates the title from the button row.
		LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				3
				);
		lpIv.setMargins(2, 5, 2, 5);
		ivFgx.setLayoutParams(lpIv);
		LinearLayout llDialog = new LinearLayout(TSysGlobalData.activity);
		llDialog.setOrientation(LinearLayout.VERTICAL);
		llDialog.setGravity(Gravity.CENTER);
		llDialog.setBackgroundResource(R.drawable.dialog_back);
		llDialog.setPadding(5, 8, 5, 8);
		llDialog.addView(tvTitle);
		llDialog.addView(ivFgx);
		llDialog.addView(llBack);
		
		// Kept in the field so dismiss() and the button listeners can reach it. The listeners copy
		// it into a local before calling out.
		dialog = new Dialog(TSysGlobalData.activity, R.style.dialog_no_title);
		TTools.javaDeb("--------------" + TSysGlobalData.activity);
		dialog.setTitle(title);
		dialog.setContentView(llDialog);
		
		dialog.show();
	}
	
	/**
	 * Closes the last dialog shown, if any. Before the first show it does nothing.
	 */
	public void dismiss(){
		if(dialog != null)
			dialog.dismiss();
	}
}
