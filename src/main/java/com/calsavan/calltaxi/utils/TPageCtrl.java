/*
 * Keeps its own list of TBaseFragment pages alongside the support FragmentManager back stack of
 * TGlobalData.activity, so the top page can be paused, hidden, resumed and shown as pages are
 * pushed and popped. addFragment hides the current top page and adds the new one to the main
 * layout and back stack. backFragment pops one page, and replaceFragment does both. On the last
 * page, going back either opens DrawerActivity or asks for a second press within 3000 ms before
 * quitting.
 */
package com.calsavan.calltaxi.utils;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.priratix.zhclient.activity.DrawerActivity;
import com.priratix.zhclient.utils.SpUtils;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;

/**
 * 页面管理类
 */
public class TPageCtrl {
	private static final String TAG = "TPageCtrl";
	/**
	 * Every page is added into this container view of the activity layout.
	 */
	private static int MAIN_LAYOUT_ID = R.id.flAm_mainLayout;
	
	/**
	 * Mirrors the back stack order, with the last element as the visible page; backFragment
	 * decides what to do from this list's size alone, so it must stay in step with the
	 * FragmentManager.
	 */
	private static ArrayList<TBaseFragment> arrFragments = new ArrayList<TBaseFragment>();
	private static long lastBack = 0;
	
	public static void init(){
		arrFragments.clear();
	}
	
	public static TBaseFragment getLastFragment() {
		TBaseFragment res = null;
		int size = arrFragments.size();
		if(size >= 1){
			res = arrFragments.get(size-1);
		}
		return res;
	}

	public static synchronized void addFragment(final TBaseFragment fragment) {
	    addFragment(fragment, true);
	}
	
	/**
	 * 
	 * 增加页面
	 * @param fragment
	 * @param haveAnim 是否有动画效果
	 * 待添加的Fragment必须是TBaseFragment，TBaseFragment必须要getSfTag
	 * 方法
	 */
	public static synchronized void addFragment(final TBaseFragment fragment, boolean haveAnim) {
	    
		if (fragment == null) {
			TTools.javaErr();
			return;
		}
		
		FragmentManager fm = TGlobalData.activity.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		TBaseFragment lastFragment = getLastFragment();

		//动画显示
		if(true == haveAnim){
			//设置切换动画
			transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out,
					R.anim.slide_right_in, R.anim.slide_right_out);
		}
		
        if(lastFragment != null){
			Log.v(TAG,"have lastFragment");
			//隐藏当前的fragment
			lastFragment.onTPause();
			transaction.hide(lastFragment);
		}
		
		//把Fragment add至mainLayout中
		transaction.add(MAIN_LAYOUT_ID, fragment,fragment.getSfTag());
		//将Fragment设为back stack中的元素
		transaction.addToBackStack(fragment.getSfTag());

		//提交更改
		transaction.commitAllowingStateLoss();
		// The page joins the list only after the commit is queued, so getLastFragment above still
		// returned the previous page.
		arrFragments.add(fragment);
	}
	
	/**
	 * 替换Fragment
	 * @param fragment 待显示的新Fragment
	 */
	public static synchronized void replaceFragment(final TBaseFragment fragment) {
		// With one page or none, the current page is popped directly instead of through
		// backFragment, which skips the exit prompt, and the list is reset before the new page is
		// added.
		if (arrFragments.size() <= 1) {
			// 只有一个页面时直接出栈，不走退出程序的提示
			TGlobalData.activity.getSupportFragmentManager().popBackStack();
			arrFragments.clear();
		} else {
			backFragment();
		}
		addFragment(fragment);
	}
	
	/**
     * 弹出上一个Fragment
     */
    public static synchronized void backFragment() {
    	backFragment(true);
    }

    /**
     *
     * 弹出上一个Fragment
     * @param havaAnim
     */
    public static synchronized void backFragment(boolean havaAnim) {
    	try {
    		if (arrFragments.size() <= 1) {
                // These flags redirect a back press on the last page to DrawerActivity, passing
                // the saved "backup_data" value from SpUtils; both flags are then cleared and the
                // current activity finishes.
                if (TGlobalData.isShowPersonInfo || TGlobalData.isShowYanche) {
                    Intent intent = new Intent(getLastFragment().getActivity(), DrawerActivity.class);
                    intent.putExtra("data", SpUtils.getSp().read("backup_data", ""));
                    getLastFragment().startActivity(intent);
                    TGlobalData.isShowYanche = false;
                    TGlobalData.isShowPersonInfo = false;
                    getLastFragment().getActivity().finish();
                } else {
                    long now = System.currentTimeMillis();
                    // Example: after a press at 8,000 ms, a press at 10,000 ms is within 3000 ms
                    // and quits, while one at 12,000 ms shows the toast again and restarts the
                    // window; since lastBack starts at 0, the first press always shows the toast.
                    if (now - lastBack > 3000) {
                        ToastUtils.getInstance().showToast("再按一次退出");
                        lastBack = now;
                    } else {
                        //退出程序
                        TGlobalData.activity.finish();
                        TTools.quitPro();
                    }
                }
    		} else {
    			//返回上一级页面
    			FragmentManager fm = TGlobalData.activity.getSupportFragmentManager();
    			FragmentTransaction transaction = fm.beginTransaction();
    			
    			if(true == havaAnim){
    				//设置切换动画
    				transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out,
    						R.anim.slide_right_in, R.anim.slide_right_out);
    			}
    			
    			// Popping reverses the last add-and-hide transaction in the FragmentManager,
    			// removing the top page and unhiding the one beneath.
    			fm.popBackStack();
    			transaction.commitAllowingStateLoss();
    			
    			// 获取即将出栈的那个fragment
    			TBaseFragment lastFragment = getLastFragment();
    			// 关闭即将出栈的那个fragment
    			if (lastFragment != null) {
                    // Dropping the popped page from the list makes the next getLastFragment return
                    // the page beneath it, which then gets onTResume.
                    arrFragments.remove(lastFragment);
    			}
    			
    			// 显示新的，当前栈顶的那个fragment
    			lastFragment = getLastFragment();
    			if (lastFragment != null) {
                    // 显示当前的fragment
    				lastFragment.onTResume();
    				transaction.show(lastFragment);
    			}
    		}
		} catch (Exception e) {
		    // Any exception is logged, and the back press is otherwise ignored.
		    TTools.javaErr(e);
		}
    }
}
