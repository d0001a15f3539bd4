/*
 * Provides one shared loading dialog with a spinning icon and a message, rebuilt whenever
 * TGlobalData.activity changes. Each show() starts a timer, and when the latest timer expires
 * while the dialog is up, it is dismissed and a network-failure toast appears.
 */
package com.calsavan.calltaxi.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.brasania.xtxbtaxiapp.dc.R;

public class THudProgressDialog extends Dialog
{
	/**
	 * Built when the class is first loaded, using TGlobalData.activity as it is at that moment, so
	 * it must already be set. getInstance builds it again once TGlobalData.activity has changed.
	 */
	private static THudProgressDialog hudProgressDialog = new THudProgressDialog(TGlobalData.activity,
			R.style.common_dialog);
	/**
	 * Context the dialog was built with; getInstance compares it with TGlobalData.activity to
	 * decide whether to rebuild.
	 */
	private Context context = null;
	private ImageView ivLoading = null;
	private TextView tvMsg = null;
	private RotateAnimation rotateAnimation = null;
	private THudProgressDialog.TIProcessDialogTimeOut dialogTimeOut;
	/**
	 * Shared by all instances; each show() increments it, so a pending timer can tell whether it
	 * still belongs to the latest show.
	 */
	private static int showCount = 0;

	@SuppressLint("InflateParams")
	private THudProgressDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.d_loading, null);
		ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
		tvMsg = (TextView) view.findViewById(R.id.tv_hud_message);
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotate_refresh_drawable_default);
		ivLoading.setAnimation(rotateAnimation);
		this.setContentView(view);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(true);
		// Every instance gets this default timeout; setDialogTimeOut can replace it, and null
		// turns the timer off.
		THudProgressDialog.this.setDialogTimeOut(new THudProgressDialog.TIProcessDialogTimeOut() {
			@Override
			public void onTimeout()
			{
				// Acts on whatever getInstance returns when the timer fires, which may be a newer
				// instance if the activity changed.
				if (THudProgressDialog.getInstance().isShowing())
				{
					THudProgressDialog.getInstance().dismiss();
					ToastUtils.getInstance().showToast("网络连接失败，请检查您的网络");
				}
			}

			@Override
			public long getTimeoutTime()
			{
				// 15 seconds, in milliseconds, as postDelayed expects.
				return 15 * 1000;
			}
		});
	}

	public THudProgressDialog.TIProcessDialogTimeOut getDialogTimeOut()
	{
		return dialogTimeOut;
	}

	public void setDialogTimeOut(THudProgressDialog.TIProcessDialogTimeOut dialogTimeOut)
	{
		this.dialogTimeOut = dialogTimeOut;
	}

	public static THudProgressDialog getInstance()
	{
		// Rebuilds when there is no dialog yet or when it was created for a different activity
		// than the current TGlobalData.activity.
		if (null == hudProgressDialog || hudProgressDialog.context != TGlobalData.activity)
		{
			hudProgressDialog = new THudProgressDialog(TGlobalData.activity, R.style.common_dialog);
		}
		return hudProgressDialog;
	}

	public void setMessage(String msg)
	{
		if (tvMsg != null)
		{
			tvMsg.setText(msg);
		}
	}

	public void setMessage(int resId)
	{
		// tvMsg is assigned in the constructor from the inflated layout; the check guards against
		// that lookup having returned null.
		if (tvMsg != null)
		{
			tvMsg.setText(context.getString(resId));
		}
	}

	@Override
	public void show()
	{
		super.show();
		if (dialogTimeOut != null)
		{
			// new Handler() binds to the calling thread's Looper, so show() must run on a thread
			// that has one. Every call to show() starts its own timer; only the latest one counts.
			final int showNo = ++showCount;
			// Example: show() at 0 s gets showNo 1 and show() at 5 s gets showNo 2; at 15 s the
			// first timer sees showCount 2 and does nothing, and at 20 s the second fires.
			// Dismissing does not change showCount, so onTimeout checks isShowing itself.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (showNo == showCount) {
						THudProgressDialog.this.dialogTimeOut.onTimeout();
					}
				}
			}, dialogTimeOut.getTimeoutTime());
		}
	}

	/**
	 * Supplies both the delay before the timer fires and the action to take when it does.
	 */
	public interface TIProcessDialogTimeOut
	{
		void onTimeout();

		long getTimeoutTime();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed here, so it never reaches Dialog's default handling and does
		// not close the dialog.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
