/*
 * Checks two helpers on their own: StringUtil.isPhoneNum, including when it toasts, and
 * DatePickWheelDialog's earliest booking time and its refusal of an earlier pick. setUp sets
 * TSysGlobalData.context to the application before each test. Each check idles the main looper
 * before reading the latest toast, so a posted toast has shown.
 */
package com.calsavan.calltaxi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.brasania.xtxbtaxiapp.dc.R;
import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.calltaxi.utils.StringUtil;
import com.calsavan.calltaxi.widgets.DatePickWheelDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the taxi pages rest on: the phone-number check and the booking time's earliest minute. */
@RunWith(RobolectricTestRunner.class)
public class TaxiUiRulesTest {

	@Before
	public void setUp() {
		TSysGlobalData.context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void phoneNumberIsElevenDigitsAndOnlyAWrongOneIsToasted() {
		// Surrounding spaces are accepted around an eleven-digit number.
		assertTrue(StringUtil.isPhoneNum(" 13800000000 "));
		assertFalse(StringUtil.isPhoneNum(""));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getTextOfLatestToast());
		// Passing false as the second argument suppresses the toast for a bad character.
		assertFalse(StringUtil.isPhoneNum("1380000000a", false));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getTextOfLatestToast());
		// Twelve digits fail, and the one-argument form toasts.
		assertFalse(StringUtil.isPhoneNum("138000000000"));
		ShadowLooper.idleMainLooper();
		assertEquals("手机号码格式不正确！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookingTimeStartsAtTheLeadTimeAndRefusesEarlierOnes() throws Exception {
		final List<String> picked = new ArrayList<String>();
		DatePickWheelDialog dialog = new DatePickWheelDialog(RuntimeEnvironment.getApplication(), R.style.common_dialog,
				new DatePickWheelDialog.DatePickWheelDialogListener() {
					@Override
					public void onDateSelectWithOK(String dateSelected) {
						picked.add(dateSelected);
					}
				}, 35);
		// onClick(null) confirms the wheels as the dialog set them up.
		dialog.onClick(null);
		ShadowLooper.idleMainLooper();
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(picked.get(0)).getTime();
		// The format drops seconds and integer division truncates, so a default of 35 minutes
		// ahead can measure 34, for example after 20 s have passed it is 34 minutes 40 seconds.
		long lead = (at - System.currentTimeMillis()) / 60000;
		assertTrue(lead >= 34 && lead <= 35);

		// 选到比最早时间早一小时：提示并且不回调
		List<NumberPicker> wheels = new ArrayList<NumberPicker>();
		// Pickers are collected depth-first; the test treats the second as hours and the first as
		// the wheel above it.
		collect(dialog.getWindow().getDecorView(), wheels);
		NumberPicker hour = wheels.get(1);
		// Stepping back one hour, or rolling the first wheel back to hour 23, gives a time earlier
		// than the earliest allowed; only when both are at 0 does the third wheel go to 0.
		if (hour.getValue() > 0) {
			hour.setValue(hour.getValue() - 1);
		} else if (wheels.get(0).getValue() > 0) {
			wheels.get(0).setValue(wheels.get(0).getValue() - 1);
			hour.setValue(23);
		} else {
			wheels.get(2).setValue(0);
		}
		dialog.onClick(null);
		ShadowLooper.idleMainLooper();
		// The list still holds only the first pick, so the early time produced no callback.
		assertEquals(1, picked.size());
		assertEquals("预约时间至少提前35分钟", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Walks the view tree depth-first and adds each NumberPicker in child order, without looking
	 * inside a picker.
	 */
	private static void collect(View v, List<NumberPicker> out) {
		if (v instanceof NumberPicker) {
			out.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
