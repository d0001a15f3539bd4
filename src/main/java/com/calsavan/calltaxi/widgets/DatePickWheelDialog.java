/*
 * Builds the picker entirely in code: a day wheel labelled with today and the next two dates, an
 * hour wheel 0–23 and a minute wheel 0–59, all preset to the earliest allowed time, now plus
 * minMinutes. Pressing OK rebuilds a Calendar from today plus the day offset and the chosen hour
 * and minute, compares it with a freshly computed earliest time, and either shows a toast and
 * stays open or dismisses the dialog and passes the formatted time to the listener.
 */
package com.calsavan.calltaxi.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calsavan.baselibs.widgets.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 滚轮日期时间选择框：日期（今天起三天）、时、分；最早可选当前时间加 minMinutes 分钟，
 * 确定后以 "yyyy-MM-dd HH:mm" 回调
 */
public class DatePickWheelDialog extends Dialog implements View.OnClickListener {

	/**
	 * Number of selectable days counting today; the day wheel value is an offset from 0 to DAYS -
	 * 1 added to today's date.
	 */
	private static final int DAYS = 3;
	private final DatePickWheelDialogListener listener;
	/**
	 * Minimum lead time in minutes, used both to preset the wheels and to check the choice on OK.
	 */
	private final int minMinutes;
	private NumberPicker npDay, npHour, npMinute;

	public interface DatePickWheelDialogListener {
		void onDateSelectWithOK(String dateSelected);
	}

	public DatePickWheelDialog(Context context, int themeResId, DatePickWheelDialogListener listener, int minMinutes) {
		super(context, themeResId);
		this.listener = listener;
		this.minMinutes = minMinutes;

		Calendar earliest = earliest();
		String[] days = new String[DAYS];
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MM-dd", Locale.CHINA);
		// Labels are computed once at construction; label i is today plus i days, so the wheel
		// index matches the offset added in onClick.
		for (int i = 0; i < DAYS; i++) {
			days[i] = df.format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		npDay = picker(context, 0, DAYS - 1, days);
		// Starts on day 0 when the earliest time is still today, otherwise on 1; at 23:50 with
		// minMinutes 30 the earliest is 00:20, so the wheel opens on tomorrow.
		npDay.setValue(earliest.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? 0 : 1);
		npHour = picker(context, 0, 23, null);
		npHour.setValue(earliest.get(Calendar.HOUR_OF_DAY));
		npMinute = picker(context, 0, 59, null);
		npMinute.setValue(earliest.get(Calendar.MINUTE));

		LinearLayout wheels = new LinearLayout(context);
		wheels.addView(npDay, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
		wheels.addView(npHour, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		wheels.addView(npMinute, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		TextView title = new TextView(context);
		title.setText("选择预约时间");
		title.setGravity(Gravity.CENTER);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(this);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		root.addView(title);
		root.addView(wheels);
		root.addView(ok);
		setContentView(root);
	}

	private NumberPicker picker(Context context, int min, int max, String[] names) {
		NumberPicker np = new NumberPicker(context);
		np.setMinValue(min);
		np.setMaxValue(max);
		// Null keeps plain numbers, as for the hour and minute wheels; a non-null array must hold
		// max - min + 1 labels, here three for 0..2.
		np.setDisplayedValues(names);
		// Keeps the wheel's inner text field from taking focus, so values change by scrolling
		// rather than by typing.
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		return np;
	}

	/**
	 * Recomputed on each call, so the check on OK measures from the click time, not from when the
	 * dialog opened.
	 */
	private Calendar earliest() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minMinutes);
		return c;
	}

	@Override
	public void onClick(View v) {
		Calendar sel = Calendar.getInstance();
		// Starts from the current date and time, moves by the day offset, then overwrites hour and
		// minute; seconds still come from now until the next step.
		sel.add(Calendar.DAY_OF_MONTH, npDay.getValue());
		sel.set(Calendar.HOUR_OF_DAY, npHour.getValue());
		sel.set(Calendar.MINUTE, npMinute.getValue());
		// Seconds are forced to 59 so the earliest minute itself passes: with now at 10:00:30 and
		// minMinutes 30 the earliest is 10:30:30, and choosing 10:30 gives 10:30:59, which is not
		// before it.
		sel.set(Calendar.SECOND, 59);
		if (sel.before(earliest())) {
			ToastUtils.getInstance().showToast("预约时间至少提前" + minMinutes + "分钟");
			return;
		}
		// Dismissed before the callback, so the listener runs with the dialog already closed.
		dismiss();
		if (listener != null) {
			listener.onDateSelectWithOK(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(sel.getTime()));
		}
	}
}
