/*
 * Builds one equally weighted TextView per entry in TAGS and routes every tap through chooseId.
 * That method records the index in currId, restyles all buttons so only the chosen one has the
 * selected state and highlight colours, and then notifies the TChooseTag listener. Calling
 * chooseId from code takes the same path as a tap.
 */
package com.calsavan.calltaxi.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 标签选择按钮组：标签 0 为“现在”，1 为“预约”，同一时间只选中一个
 */
public class TTagChooseButtons extends LinearLayout implements View.OnClickListener {

	private static final String[] TAGS = { "现在", "预约" };

	private TextView[] buttons = new TextView[TAGS.length];
	/**
	 * Stays -1 until chooseId first succeeds; the constructor selects nothing, so no button is
	 * highlighted until a caller or a tap chooses one.
	 */
	private int currId = -1;
	private TChooseTag onChooseTag = null;

	public interface TChooseTag {
		void onTTagChoose(View v, int tag);
	}

	public TTagChooseButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < TAGS.length; i++) {
			TextView tv = new TextView(context);
			tv.setText(TAGS[i]);
			// The index is stored as the view tag, and onClick reads it back as an Integer to know
			// which button was tapped.
			tv.setTag(i);
			tv.setGravity(Gravity.CENTER);
			// Padding values are raw pixels, not density-independent units.
			tv.setPadding(0, 16, 0, 16);
			tv.setOnClickListener(this);
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			buttons[i] = tv;
		}
	}

	public void setOnChooseTag(TChooseTag onChooseTag) {
		this.onChooseTag = onChooseTag;
	}

	public TChooseTag getOnChooseTag() {
		return onChooseTag;
	}

	public int getCurrId() {
		return currId;
	}

	/**
	 * 选中标签并通知监听者
	 */
	public void chooseId(int id) {
		// Out-of-range ids return without changing the selection or calling the listener.
		if (id < 0 || id >= buttons.length) {
			return;
		}
		currId = id;
		for (int i = 0; i < buttons.length; i++) {
			boolean sel = i == id;
			buttons[i].setSelected(sel);
			buttons[i].setBackgroundResource(sel ? R.color.main_color : R.color.white);
			buttons[i].setTextColor(getResources().getColor(sel ? R.color.white : R.color.dark_grey));
		}
		// Called on every valid choice, including a repeat tap on the tag that is already
		// selected.
		if (onChooseTag != null) {
			onChooseTag.onTTagChoose(this, id);
		}
	}

	@Override
	public void onClick(View v) {
		chooseId((Integer) v.getTag());
	}
}
