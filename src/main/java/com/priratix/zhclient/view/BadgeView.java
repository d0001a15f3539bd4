/*
 * Inflates a layout holding an image and a TextView whose background serves as the badge; the
 * badge starts hidden, show sizes it as an 8dp dot or a 24dp number bubble and reveals the
 * background, and dismiss hides it.
 */
package com.priratix.zhclient.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priratix.zhclient.utils.DensityUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brasania.xtxbtaxiapp.dc.R;

/**功能描述:徽章控件
 */

public class BadgeView extends FrameLayout {

    private SimpleDraweeView simpleDraweeView;
    private TextView textView;

    public BadgeView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The views must be found before dismiss runs, because dismiss reads textView.
        inflate(getContext(), R.layout.view_badge, this);
        simpleDraweeView = ((SimpleDraweeView) findViewById(R.id.simpleDraweeView));
        textView = ((TextView) findViewById(R.id.textView));
        dismiss();
    }

    public SimpleDraweeView getSimpleDraweeView() {
        return simpleDraweeView;
    }

    public TextView show() {
        return show(null);
    }

    public void dismiss() {
        // Only the background drawable's visibility changes; the TextView and any text set by show
        // stay in place.
        textView.getBackground().setVisible(false, true);
    }

    public TextView show(String num) {
        if (num == null || num.length() <= 0) {
            //只显示小红点
            textView.setWidth(DensityUtils.dp2px(getContext(), 8));
            textView.setHeight(DensityUtils.dp2px(getContext(), 8));
        } else {
            //显示数字
            textView.setWidth(DensityUtils.dp2px(getContext(), 24));
            textView.setHeight(DensityUtils.dp2px(getContext(), 24));
            textView.setText(num);

        }
        textView.getBackground().setVisible(true, true);
        return textView;
    }
}
