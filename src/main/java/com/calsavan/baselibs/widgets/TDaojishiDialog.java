/*
 * Dialog that shows a running clock, counting up or down in steps of one tenth of a second. show
 * starts a daemon Timer that fires every 100 ms and posts a message. The handler then moves
 * mlCount by one, writes the time text, rotates the hand images and reports the tick to the
 * listener. In countdown mode, reaching zero calls onCancel and dismisses the dialog. dismiss
 * stops the timer. getInstance keeps one instance tied to TGlobalData.context.
 */
package com.calsavan.baselibs.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.Timer;
import java.util.TimerTask;

public class TDaojishiDialog extends Dialog {
	private static TDaojishiDialog daojishiDialog = null;
	// 单例所在的界面
	private static Context dialogContext = null;
	
	private ImageView min_progress;
	private ImageView min_progress_hand;
	private TextView tvTime;
	private Button btCancel;
	/**
	 * Count in 100 ms ticks. startTime resets it to 0 in count-up mode; in countdown mode it keeps
	 * whatever setMlCount stored before show.
	 */
	private int mlCount = Integer.MAX_VALUE;
	private boolean isAdd = true;
	private TIOnCancel onCancel;
	private Timer timer;
	private TimerTask task;
	
	Animation rotateAnimation,secondrotateAnimation,hourrotateAnimation;
	private float predegree = 0;
	private float secondpredegree = 0;
	private float hourpredegree = 0;
	private OnChronometerTickListener mOnChronometerTickListener;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // handle message
			// The minutes and seconds come from the count before this tick's step. Example: 754
			// gives lSecond 75, so lMin is 1 and lSecond is 15, and the text reads "1:15".
			int lSecond = mlCount / 10;
			int lMin = lSecond / 60;
			lSecond = lSecond % 60;
			try{
				if(true == isAdd){			//	正向计时
					mlCount++;
				}else{
					mlCount--;
					// At zero no text is written. The callback runs first and the dialog is then
					// dismissed, which also stops the timer.
					if(mlCount <= 0){
						if(onCancel != null)
							onCancel.onTCancel(TDaojishiDialog.this);
						dismiss();
						return;
					}
				}
				String showInfo = "";
				if(lMin > 0){
					showInfo += lMin + ":";
					showInfo += lSecond;
				}else{
					// Under a minute the text shows seconds and tenths, with the tenths taken
					// after the step. Example: 123 steps up to 124 and shows "12.4".
					showInfo += lSecond + "." + mlCount % 10;
				}
				tvTime.setText(showInfo);
				// 0.6 degrees per tick makes one full turn per 600 ticks, which is 60 s. Each
				// animation runs from the last saved angle over 100 ms, one timer period.
				rotateAnimation = new RotateAnimation(predegree, (float) (0.6*(mlCount)), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				secondrotateAnimation = new RotateAnimation(secondpredegree, (float) (36.0*(mlCount)), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				hourrotateAnimation = new RotateAnimation(hourpredegree, mlCount/100, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

				rotateAnimation.setDuration(100);//设置动画持续时间
				secondrotateAnimation.setDuration(100);//设置动画持续时间
				// fillAfter keeps the image at the end angle after the 100 ms animation, until the
				// next tick starts a new one.
				rotateAnimation.setFillAfter(true);

				hourrotateAnimation.setDuration(100);//设置动画持续时间
				hourrotateAnimation.setFillAfter(true);
				secondrotateAnimation.setFillAfter(true);
				min_progress_hand.startAnimation(rotateAnimation); //开始动画
				min_progress.startAnimation(rotateAnimation); //开始动画
				
				// Saves the end angles so the next tick's animation starts where this one stopped.
				predegree = (float) (0.6*(mlCount));
				secondpredegree = (float) (36.0*(mlCount));
				hourpredegree = mlCount/100;
			}catch(Exception e){
				TTools.javaErr(e);
			}
			if (mOnChronometerTickListener != null) {
				// Ticks times 100 gives milliseconds, e.g. 25 ticks become 2500.
				mOnChronometerTickListener.onChronometerTick(mlCount*100);
			}
			super.handleMessage(msg);
		}
	};

	public boolean isAdd() {
		return isAdd;
	}
	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public static interface TIOnCancel{
		public void onTCancel(Dialog dialog);
	}
	/**
	 * The single instance is built with TGlobalData.context, the screen in front. When another
	 * screen has come to the front, the old instance is closed and a new one is built on it.
	 */
	public static synchronized TDaojishiDialog getInstance(){
		if(daojishiDialog != null && dialogContext != TGlobalData.context){
			daojishiDialog.dismiss();
			daojishiDialog = null;
		}
		if(daojishiDialog == null){
			dialogContext = TGlobalData.context;
			daojishiDialog = new TDaojishiDialog(TGlobalData.context);
		}
		
		return daojishiDialog;
	}
	public int getMlCount() {
		return mlCount;
	}
	public void setMlCount(int mlCount) {
		this.mlCount = mlCount;
	}
	public TDaojishiDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public TDaojishiDialog(Context context) {
		super(context);
		init();
	}

	protected TDaojishiDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	private void init() {
		setContentView(R.layout.d_daojishi);
		// The layout must be set before findViewById, because the views are looked up in it.
		setTitle("请稍等");
		
		min_progress = (ImageView) findViewById(R.id.ivDDjs_progress);
		min_progress_hand = (ImageView) findViewById(R.id.ivDDjs_hand);
		tvTime = (TextView) findViewById(R.id.tvDdjs_time);
		btCancel = (Button) findViewById(R.id.btDdjs_cancel);
		
		// The button only calls onCancel. Closing the dialog is left to the listener.
		btCancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onCancel != null){
					onCancel.onTCancel(TDaojishiDialog.this);
				}
			}
		});
	}

	public TIOnCancel getOnCancel() {
		return onCancel;
	}
	public void setOnCancel(TIOnCancel onCancel) {
		this.onCancel = onCancel;
	}
	/**
	 * A cancelled Timer cannot be scheduled again, so it is dropped here and startTime creates a
	 * new one.
	 */
	private void stopTime() {
		if (task != null) {
			task = null;
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timer = null;
	}

	private void startTime() {
		// A show without dismiss in between must not leave the old timer running.
		stopTime();
		task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		};
		if(true == isAdd)
			mlCount = 0;
		// Daemon timer, so it does not keep the JVM alive. The first tick comes after 100 ms, then
		// one every 100 ms, each posted to the handler so the views are touched on its thread.
		timer = new Timer(true);
		timer.schedule(task, 100, 100);
	}

	@Override
	public void show() {
		// The dialog is shown first and the count starts afterwards, so the first tick finds the
		// window open.
		super.show();
		startTime();
	}

	@Override
	public void dismiss() {
		// Stopping the timer here keeps ticks from reaching the views of a closed dialog.
		super.dismiss();
		stopTime();
	}

	public static interface OnChronometerTickListener {
		/**
		 * Notification that the counter has been updated
		 * 
		 * @param mlCount
		 *            The current count in milliseconds.
		 */
		void onChronometerTick(long mlCount);
	}

	public void setOnChronometerTickListener(OnChronometerTickListener listener) {
		mOnChronometerTickListener = listener;
	}
}
