/*
 * Holds the view a subclass sets. setLayoutParams applies the given params only once that view
 * exists; otherwise it does nothing.
 */
package com.calsavan.baselibs.widgets;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * 浮动对话框的视图控制器基类：子类提供视图，TFloatDialogManager 负责摆放
 */
public abstract class TBaseView {

	protected View view = null;

	public View getView() {
		return view;
	}

	public void setLayoutParams(RelativeLayout.LayoutParams params) {
		if (view != null) {
			view.setLayoutParams(params);
		}
	}
}
