/*
 * Downloads a file from a URL on a background AsyncTask into the update directory, shows progress
 * in a status-bar notification and hands the saved path to a TIDownFinish callback. The
 * constructor stores the file name and callback and gets the notification manager. executeDownLoad
 * then builds a DownLoadApkTask, whose constructor prepares the notification, and starts it. The
 * worker thread writes the shared fields fileSize, sFileSize and apkPathString, which
 * onProgressUpdate and onPostExecute later read on the UI thread.
 */
package com.calsavan.calltaxi.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.CallTaxiActivity;
import com.brasania.xtxbtaxiapp.dc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;

public class TDownLoadTask {
	private String apkPathString = "";
	private String apkNameString = "";
	private NotificationManager manager = null;
	private Notification updNotify = null;
	private int fileSize = 0;
	private String sFileSize = "";
	private RemoteViews rv = null;
	private TIDownFinish downFinish = null;
	
	public TDownLoadTask(String apkName,TIDownFinish finish){
		apkNameString = apkName;
		downFinish = finish;
		
		// TGlobalData.context must already be set when this object is built, because the manager
		// is fetched here.
		manager = (NotificationManager) TGlobalData.context.getSystemService(Context.NOTIFICATION_SERVICE);	
	}
	
	public void executeDownLoad(Context c,String DownLoadUrl){

		DownLoadApkTask dlTask = new DownLoadApkTask(c);
		dlTask.execute(new String[] { DownLoadUrl });

	}
	
	public interface TIDownFinish{
		public void onDownLoadFinished(String absoluteFileName); 
	}

	private class DownLoadApkTask extends
			AsyncTask<String, Integer, Integer> {
		double lastProess = 0d;
		
		/**
		 * The notification and its RemoteViews go into the outer fields, so a newer task replaces
		 * those of an earlier one; the progress bar stays indeterminate until the first visible
		 * progress update.
		 */
		public DownLoadApkTask(Context c) {
			updNotify = new Notification();
			updNotify.icon = R.mipmap.taxi_poi;
			updNotify.when = System.currentTimeMillis();
			updNotify.flags = Notification.FLAG_NO_CLEAR;
			
			Intent intent = new Intent(TSysGlobalData.context,
					CallTaxiActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent contentIntent = PendingIntent.getActivity(
					TSysGlobalData.context, 0, intent, 0);
			updNotify.contentIntent = contentIntent;
			
			rv = new RemoteViews(TGlobalData.context.getPackageName(),
					R.layout.n_update);
			rv.setTextViewText(R.id.tvNu_process,"start");
			rv.setProgressBar(R.id.pbNu_process, 100, 50, true);
			updNotify.contentView = rv;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Result codes are 0 for success, 1 when the server reports no positive content
			// length, 2 for a null input stream and 3 for any exception; onPostExecute treats
			// every nonzero code as failure.
			int res = 0;

			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.connect();
				InputStream in = conn.getInputStream();
				fileSize = conn.getContentLength();
				// getContentLength returns -1 when the length is unknown, so a download without a
				// usable Content-Length ends with code 1 and writes no file.
				if (fileSize <= 0) {
					res = 1;
				} else if (in != null) {
					// Example: 5,242,880 bytes gives 5242880 / 1024 / 1024 = 5.00, shown as
					// "5.00M".
					sFileSize = String.format("%.2fM",fileSize/1024f/1024f);
					
					File dir = new File(TGlobalData.SD_UPD_PATH);
					if (!dir.exists()) {
						dir.mkdir();
					}
					File apkFile = new File(TGlobalData.SD_UPD_PATH, apkNameString);
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] bytes = new byte[1024];
					int load = 0;
					int bagcount = 0;
					while( (bagcount = in.read(bytes)) != -1 ){
						fos.write(bytes, 0, bagcount);
						load += bagcount;
						// Publishes the running byte total after each chunk of up to 1024 bytes;
						// onProgressUpdate decides how often this reaches the notification.
						publishProgress(load);
						Thread.sleep(1);
					}
					apkPathString = TGlobalData.SD_UPD_PATH+"/"+apkNameString;
					
					in.close();
					fos.close();
				} else {
					res = 2;
				}
			} catch (Exception e) {
				TTools.javaErr(e);

				res = 3;
			}

			return res;
		}

		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != 0) {
				ToastUtils.getInstance().showToast("安装包下载失败");
			} else if (downFinish != null) {
				ToastUtils.getInstance().showToast("安装包下载完毕，在"+apkPathString);
				downFinish.onDownLoadFinished(apkPathString);
			}
			// Uses the app_name resource id as the notification id, the same id that
			// onProgressUpdate posts under, so the progress notification is removed after both
			// success and failure.
			manager.cancel(R.string.app_name);	/* 取消通知 */
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (fileSize != 0) {
				double process = (values[0]+0d)/fileSize;
				// Skips updates until the fraction grows by more than 0.005; for example, with
				// lastProess at 0.10, 0.104 is dropped and 0.106 is shown as "10.60%".
				if(process <= 0.005+lastProess){//控制更新通知栏的频率不能太频繁
					return;
				}
				lastProess = process;
				NumberFormat nt = NumberFormat.getPercentInstance();
				nt.setMinimumFractionDigits(2);
				String tip = "已下载"+nt.format(process)+"，共"+sFileSize;
				
				updNotify.contentView.setTextViewText(R.id.tvNu_process, tip);
				updNotify.contentView.setProgressBar(R.id.pbNu_process, 100, (int)(process*100), false);
				
				manager.notify(R.string.app_name, updNotify);
			}
		}
	}
}
