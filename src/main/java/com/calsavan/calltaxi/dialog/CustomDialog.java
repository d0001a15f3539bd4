/*
 * Dialog built by Builder from the d_custom layout. The title and message are set as text, and
 * each of the two buttons is shown only when it is given a label. A click calls the button's
 * listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; with no listener the click just
 * dismisses the dialog. create returns the dialog unshown, so the caller must show it.
 */
package com.calsavan.calltaxi.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 带标题、内容和确认/取消两个按钮的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		@SuppressLint("InflateParams")
		public CustomDialog create() {
			// Each create call builds a new dialog from the stored fields, so one Builder can
			// produce several dialogs.
			final CustomDialog dialog = new CustomDialog(context, R.style.common_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.d_custom, null);
			((TextView) layout.findViewById(R.id.tv_custom_title)).setText(title);
			((TextView) layout.findViewById(R.id.tv_custom_message)).setText(message);
			bindButton(dialog, (Button) layout.findViewById(R.id.btn_custom_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.btn_custom_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void bindButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				// A null label hides the button with GONE so it takes no space; an empty string
				// still shows an empty button.
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is given, the dialog stays open unless that listener
					// dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
