/*
 * Base fragment with a tag taken from its runtime class name and two hooks for subclasses.
 * onTResume runs only on the first onResume of an instance, while onTPause runs on every onPause.
 * Subclasses also get isNull, which checks that a text field is not empty, and notLogin, a static
 * check of stored login values.
 */
package com.calsavan.baselibs.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priratix.zhclient.utils.SpUtils;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.utils.TGlobalData;

/**
 * 本系统Fragment的基类
 * 
 */
public abstract class TBaseFragment extends Fragment {
	/**			如果使用此框架，则所有相关布局完成之后，均需给此对象赋值		*/
	protected View view = null;
	/**
	 * Set from getClass().getName() in the constructor and again in onCreate, so a subclass's own
	 * name is used unless setSfTag replaces it later.
	 */
	private String sfTag = "";
	private boolean isFirstTResume = true;	
	
	public String getSfTag() {
		return sfTag;
	}
	public void setSfTag(String sfTag) {
		this.sfTag = sfTag;
	}

	/**
	 * 构造函数，必须，自动获取本Fragment的类名，作为标识
	 */
	public TBaseFragment() {
		setSfTag(getClass().getName()); 
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TTools.javaErr("onCreate TBaseFragment ---- " + this);
		setSfTag(getClass().getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**	判断布局中的控件不为空，帮助用户简化代码	*/
	protected boolean isNull(TextView tview, String info){
		
		// Counts as empty when the view is null, its text is null, or the text is "". In those
		// cases it toasts info followed by "不能为空" and returns true.
		if(tview == null || tview.getText() == null || "".equals(tview.getText().toString())){
			ToastUtils.getInstance().showToast(info + "不能为空");
			return true;
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TTools.javaDeb("-----onResume : " + this);
		
		// The flag is cleared only after onTResume returns, so the hook runs once per fragment
		// instance, not once per return to the screen.
		if (true == isFirstTResume) {
			onTResume();
			
			isFirstTResume = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TTools.javaDeb("-----onPause : " + this);
	
		onTPause();	
	}

	/**
	 * 初始化方法，仅在第一次onResume时执行，onCreateView中不执行的语句，放到此方法中执行
	 */
	public void onTResume() {
	}
	/**
	 * 每次onPause时执行
	 */
	public void onTPause() {
		
	}
	/**
	 * 用户返回按键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Default returns true. Subclasses override it to handle the key themselves.
		return true;
	}
	public static boolean notLogin() {
		// Not logged in if any one of these is empty: TGlobalData.sim, the stored "token" or the
		// stored "backup_data".
		if (TextUtils.isEmpty(TGlobalData.sim)
				|| TextUtils.isEmpty(SpUtils.getSp().read("token", ""))
				|| TextUtils.isEmpty(SpUtils.getSp().read("backup_data", ""))) {
			return true;
		}
		return false;
	}
}
