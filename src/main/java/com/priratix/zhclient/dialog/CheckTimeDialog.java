/*
 * Bottom-sheet picker for a booking time, with three NumberPickers for day, hour and ten-minute
 * step. The constructor builds the label arrays first, binds each picker through picker(), and
 * then preselects one hour from now. On OK, the selected indices are turned back into strings and
 * passed to the single OnOkClickListener before the dialog closes; cancel only closes it.
 */
package com.priratix.zhclient.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.NumberPicker;

import com.brasania.xtxbtaxiapp.dc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 预约时间选择（底部弹出）：日期（今天起三天）、小时、分钟（每 10 分钟一档）
 * 确定时回调 日期 yy-MM-dd、小时 HH、分钟 mm
 */
public class CheckTimeDialog extends BottomSheetDialog {

    private static final int DAYS = 3;
    /**
     * Indexes match dates: DAY_NAMES[i] is the label shown and dates[i] is the value returned for
     * the same picker index.
     */
    private static final String[] DAY_NAMES = {"今天", "明天", "后天"};

    /**
     * Filled once, at construction, so a dialog left open past midnight still returns the dates
     * computed when it was built.
     */
    private final String[] dates = new String[DAYS];
    private final String[] hours = new String[24];
    /**
     * Six entries of "00", "10" up to "50"; the picker index times ten is the minute.
     */
    private final String[] minutes = new String[6];
    private NumberPicker np_date, np_hour, np_minute;
    private OnOkClickListener onOkClickListener;

    public CheckTimeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_check_time);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);
        for (int i = 0; i < DAYS; i++) {
            dates[i] = format.format(c.getTime());
            // Advancing the calendar after formatting makes the first entry today's date, then
            // tomorrow's, then the day after.
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 0; i < hours.length; i++) {
            // Zero-padded so that hours[i] is the two-digit form of i; for example, index 7 gives
            // "07".
            hours[i] = String.format(Locale.CHINA, "%02d", i);
        }
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.CHINA, "%02d", i * 10);
        }
        np_date = picker(R.id.np_date, DAY_NAMES);
        np_hour = picker(R.id.np_hour, hours);
        np_minute = picker(R.id.np_minute, minutes);
        // 默认一小时后
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 1);
        // Index 0 is chosen when the time one hour from now is still today, otherwise index 1. For
        // example, at 23:30, one hour later is 00:30 on the next day, so the date picker is set to
        // 1 and the hour picker to 0.
        np_date.setValue(later.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? 0 : 1);
        // Because hours[i] equals hour i, the hour value itself serves as the picker index.
        np_hour.setValue(later.get(Calendar.HOUR_OF_DAY));

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, OK simply closes the dialog.
                if (onOkClickListener != null) {
                    onOkClickListener.onClick(dates[np_date.getValue()], hours[np_hour.getValue()],
                            minutes[np_minute.getValue()]);
                }
                dismiss();
            }
        });
    }

    /**
     * The picker value stays a 0-based index, while the user sees the strings from values.
     */
    private NumberPicker picker(int id, String[] values) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(0);
        // The range is set before the labels because NumberPicker requires the displayed-values
        // array to cover the whole min..max range.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Disabling wrap stops the wheel at both ends, so scrolling past the last day does not
        // jump back to the first.
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    public void setOnOKClickListener(OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

    public interface OnOkClickListener {
        void onClick(String date, String hour, String minute);
    }
}
