/*
 * Shows warning panels in one system overlay window, through WindowManager, that floats above
 * other screens. The manager holds the window LayoutParams. Its addDialog attaches the single
 * FloatView to the window once, then wraps each TBaseView in a TWarningDialog. A TWarningDialog
 * has a countdown label and a close button, and a background thread removes it once its seconds
 * run out. FloatView tracks its panels, hides itself when none are left, and passes drag movements
 * back to the manager.
 */
package com.calsavan.baselibs.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TFloatDialogManager {
	private static TFloatDialogManager manager = null;
	private static WindowManager winManager = null;
	private static Context context = null;
	/**
	 * Shared window params. x and y are offsets from the centred gravity, changed by move.
	 */
	private WindowManager.LayoutParams params = null;
	
	private TFloatDialogManager() {
		initParm();
	}
	/**
	 * context and winManager are set before the constructor runs, because initParm reads context
	 * through FloatView. Later calls ignore their context argument.
	 */
	public synchronized static TFloatDialogManager getInstance(Context context) {
		if (manager == null) {
			TFloatDialogManager.context = context;
			winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			manager = new TFloatDialogManager();
		}
		return manager;
	}
	/**
	 * Moves only the FloatView singleton: the deltas are added to the offsets and the window
	 * layout is updated.
	 */
	private void move(View view, int delatX, int deltaY) {
		if (view == FloatView.getInstance(context)) {
			params.x += delatX;
			params.y += deltaY;
			winManager.updateViewLayout(view, params);
		}
	}

	private void initParm() {
		if (params == null) {
			params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			params.format = PixelFormat.RGBA_8888;
			// NOT_FOCUSABLE keeps key input with the window behind, and NOT_TOUCH_MODAL lets
			// touches outside this window pass through to windows behind it.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.gravity = Gravity.CENTER;
			// The window size follows FloatView's fixed 400 x 400 px.
			params.width = FloatView.getInstance(context).mWidth;
			params.height = FloatView.getInstance(context).mHeight;
		}
	}

	/**
	 * 移除一个浮层
	 * @param dialog
	 */
	public void removeDialog(TWarningDialog dialog) {
		FloatView.getInstance(context).removeDialog(dialog);
	}
	
	public void addDialog(TBaseView dialog){
		// Defaults to 10 seconds.
		addDialog(dialog, 10);
	}

	/**
	 * 添加一个警报浮层框
	 * @param dialog 对话框控制器，继承自TBaseView
	 * @param dismissTime 该浮层自动消失的时间
	 */
	public void addDialog(TBaseView dialog, int dismissTime){
		if(dialog != null){
			// The FloatView is attached to the window only on the first add. Afterwards it stays
			// attached and is only shown or hidden.
			if(FloatView.getInstance(context).getParent() == null)
				winManager.addView(FloatView.getInstance(context), params);
			FloatView.getInstance(context).addDialog(dialog, dismissTime);
		}
	}
	
	static class TWarningDialog extends RelativeLayout {

		private TextView tvExitTime = null;
		private Button btClose = null;
		/**
		 * In seconds. currTime counts up toward it, once per second.
		 */
		private int dismissTime = 10;	//多长时间后消失
		private int currTime = 0;		//	已经过的时间
		private String showText = "";
		Context context = null;
		
		private final int ID_BT_CLOSE = 1;
		
		@SuppressLint("HandlerLeak")
		Handler handlerShowToast = new Handler() {
			@Override
			public void handleMessage(Message msg) { // handle message
				// Remaining seconds are dismissTime - currTime. The label shows them while they
				// are above zero; at zero or below, the panel removes itself.
				int showTime = dismissTime - currTime;
				if(showTime > 0)
					tvExitTime.setText(showTime + " 秒后关闭");
				else
					TFloatDialogManager.getInstance(context).removeDialog(TWarningDialog.this);
				
			}
		};  
		/**
		 * 默认构造函数
		 * @param context
		 */
		public TWarningDialog(Context context) {
			super(context);
			this.context = context;
		}
		/**
		 * Builds a full-size translucent backdrop with the caller's view centred and a row in the
		 * top-right corner holding the countdown label and a red "X" close button.
		 */
		public void init(TBaseView dialogView, int disTime){
			dismissTime = disTime;
			LayoutParams lpBack = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			setLayoutParams(lpBack);
			setBackgroundColor(0x7f000000);
			LayoutParams lpInfo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpInfo.addRule(CENTER_IN_PARENT);
			dialogView.setLayoutParams(lpInfo);
			LinearLayout llShowDialog = new LinearLayout(context);
			llShowDialog.setLayoutParams(lpInfo);
			addView(llShowDialog);
			llShowDialog.addView(dialogView.getView());
			LinearLayout llExit = new LinearLayout(context);
			LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			llExit.setLayoutParams(llp);
			llExit.setOrientation(LinearLayout.HORIZONTAL);
			llExit.setGravity(Gravity.CENTER);
			llExit.setFocusable(true);
			llExit.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			addView(llExit);
			tvExitTime = new TextView(context);
			tvExitTime.setTextColor(Color.WHITE);
			tvExitTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			llExit.addView(tvExitTime);
			btClose = new Button(context);
			btClose.setId(ID_BT_CLOSE);
			btClose.setBackgroundColor(Color.TRANSPARENT);
			btClose.setTextColor(Color.RED);
			btClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			btClose.setText("X");
			btClose.setTypeface(null, Typeface.BOLD);
			btClose.setGravity(Gravity.CENTER);
			btClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TFloatDialogManager.getInstance(context).removeDialog(TWarningDialog.this);
				}
			});
			llExit.addView(btClose);
			
			currTime = 0;
	        // One thread per panel. It sleeps one second, posts a message, then raises currTime,
	        // so for dismissTime 10 it posts 11 messages; a negative dismissTime posts none.
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                currTime = 0;
	                while (currTime <= dismissTime) {   
	                
	                    try {   
	                        Thread.sleep(1000);
	                        Message msg = new Message();
	                        handlerShowToast.sendMessage(msg);
	                    } catch (InterruptedException e) {   
	                        e.printStackTrace();
	                    }   
	                    currTime++;
	                }
	            }
	        }).start();

		}

		public String getShowText() {
			return showText;
		}

		public void setShowText(String showText) {
			this.showText = showText;
		}

	}

	static class FloatView extends RelativeLayout {
		Context context = null;
		private static FloatView fv = null;
		public int mWidth = 0;
		public int mHeight = 0;
		private int preX = 0;
		private int preY = 0;
		private int x = 0;
		private int y = 0;
		private ArrayList<TWarningDialog> arrDialogs = new ArrayList<>();

		private FloatView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			initView();
		}
		/**
		 * The context is taken from the first call only.
		 */
		static FloatView getInstance(Context context){
			if(fv == null){
				fv = new FloatView(context);
			}
			
			return fv;
		}
		private FloatView(Context context) {
			this(context, null);
			initView();
		}

		private void initView() {
			mWidth = 400;
			mHeight = 400;

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, mHeight);
			setLayoutParams(lp);
			setBackgroundColor(Color.TRANSPARENT);
		}
		
		/**
		 * When the last panel goes, the view becomes GONE but stays attached to the window.
		 */
		public void removeDialog(TWarningDialog dialog){
			removeView(dialog);
			arrDialogs.remove(dialog);
			if(arrDialogs.size() <= 0){
				setVisibility(View.GONE);
			}
		}
		
		/**
		 * init must run before addView so the panel is fully built when it is added.
		 */
		public void addDialog(TBaseView dialog, int dissmisTime){
			setVisibility(View.VISIBLE);
			TWarningDialog twd = new TWarningDialog(context);
			arrDialogs.add(twd);
			twd.init(dialog, dissmisTime);

			addView(twd);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					preX = (int)event.getRawX();
					preY = (int)event.getRawY();
					break;
		
				case MotionEvent.ACTION_MOVE:
					x = (int)event.getRawX();
					y = (int)event.getRawY();
					// Uses the static manager, which exists by now because the view only reaches
					// the screen through the manager's addDialog.
					manager.move(this, x - preX, y - preY);
					preX = x;
					preY = y;
					break;
			}
			return super.onTouchEvent(event);
		}
	}
}
