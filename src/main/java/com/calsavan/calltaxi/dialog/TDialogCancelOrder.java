/*
 * Shows a cancel-order dialog with three reason rows, of which exactly one is highlighted and
 * ticked at a time. The reason text is held in strReason and handed to the subclass through
 * funCancelOrderOk when OK is tapped.
 */
package com.calsavan.calltaxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasania.xtxbtaxiapp.dc.R;

public abstract class TDialogCancelOrder extends Dialog implements View.OnClickListener
{
	// 确定
	protected Button btnOk = null;
	// 取消
	protected Button btnCancel = null;
	/**
	 * The three selectable reason rows; the text of whichever one is selected becomes strReason.
	 */
	protected TextView dialog_cancel_yy1;
	protected TextView dialog_cancel_yy2;
	protected TextView dialog_cancel_yy3;
	// 当前选中的取消原因
	protected String strReason = "";

	/**
	 * Sets no content view, so the buttons and reason rows stay null; only the themed constructor
	 * builds and wires them.
	 */
	public TDialogCancelOrder(Context context)
	{
		super(context);
	}

	public TDialogCancelOrder(Context context, int theme)
	{
		super(context, theme);
		this.setContentView(R.layout.dialog_cancel_order);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;

		btnOk = (Button) findViewById(R.id.btn_dialog_ok);
		btnOk.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
		btnCancel.setOnClickListener(this);

		dialog_cancel_yy1 = (TextView) findViewById(R.id.dialog_cancel_yy1);
		dialog_cancel_yy1.setOnClickListener(this);
		dialog_cancel_yy2 = (TextView) findViewById(R.id.dialog_cancel_yy2);
		dialog_cancel_yy2.setOnClickListener(this);
		dialog_cancel_yy3 = (TextView) findViewById(R.id.dialog_cancel_yy3);
		dialog_cancel_yy3.setOnClickListener(this);

		// Preselects the first reason, so strReason holds that row's text even if the user never
		// taps a row.
		funDealClickTextView(dialog_cancel_yy1);
	}

	public abstract void funCancelOrderOk(String reason);

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_dialog_ok:
			// OK stays disabled after the first tap so repeated taps cannot call funCancelOrderOk
			// again; show() turns it back on.
			btnOk.setEnabled(false);
			funCancelOrderOk(strReason);
			break;
		case R.id.btn_dialog_cancel:
			this.dismiss();
			break;
		case R.id.dialog_cancel_yy1:
		case R.id.dialog_cancel_yy2:
		case R.id.dialog_cancel_yy3:
			funDealClickTextView((TextView) view);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all three rows to white with no icon, then marks only the tapped one, keeping a
	 * single selection.
	 */
	private void funDealClickTextView(TextView txtView)
	{
		dialog_cancel_yy1.setBackgroundResource(R.color.white);
		dialog_cancel_yy1.setCompoundDrawables(null, null, null, null);

		dialog_cancel_yy2.setBackgroundResource(R.color.white);
		dialog_cancel_yy2.setCompoundDrawables(null, null, null, null);

		dialog_cancel_yy3.setBackgroundResource(R.color.white);
		dialog_cancel_yy3.setCompoundDrawables(null, null, null, null);

		Drawable drawable = getContext().getResources().getDrawable(R.mipmap.icon_ok);
		// setCompoundDrawables draws using the drawable's bounds, so they must be set first or the
		// tick icon has no size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		txtView.setBackgroundResource(R.color.border_line);
		txtView.setCompoundDrawables(null, null, drawable, null);
		strReason = txtView.getText().toString();
	}

	@Override
	public void show()
	{
		super.show();
		btnOk.setEnabled(true);
	}
}
