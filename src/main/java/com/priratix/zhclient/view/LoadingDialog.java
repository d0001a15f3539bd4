/*
 * Shows the loading layout in a dialog that can't be closed by the back key or an outside touch,
 * so the code that shows it must also dismiss it.
 */
package com.priratix.zhclient.view;

import android.app.Dialog;
import android.content.Context;

import com.brasania.xtxbtaxiapp.dc.R;

/**
 * 网络请求时的加载框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
