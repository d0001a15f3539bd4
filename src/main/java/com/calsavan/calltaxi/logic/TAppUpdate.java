/*
 * Checks for and installs app updates. getAppVersion sends a query to the version site, and a page
 * passes the decoded answer to checkAppVersion. A higher versionCode shows a dialog; accepting it
 * downloads the package file, named after the URL's last path segment, and opens the installer.
 */
package com.calsavan.calltaxi.logic;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.dialog.CustomDialog;
import com.calsavan.calltaxi.model.http.client.THGetUpd;
import com.calsavan.calltaxi.model.http.server.TSoftVersion;
import com.calsavan.calltaxi.utils.TDownLoadTask;
import com.calsavan.calltaxi.utils.TGlobalData;

import java.io.File;

/**
 * 检查更新：向版本查询站点请求最新版本，有新版本时提示下载安装
 */
public class TAppUpdate {
	private static TAppUpdate ins = new TAppUpdate();

	public static TAppUpdate getInstance() {
		return ins;
	}

	/**
	 * 应答 THGetUpdRes 由页面解码为 TSoftVersion 后交给 checkAppVersion
	 */
	public void getAppVersion() {
		THttpUtils.getInstance().sendData(THttpUtils.QUERY_RSITE_HTTP, new THGetUpd());
	}

	/**
	 * @return true 有新版本（已提示），false 已是最新
	 */
	public boolean checkAppVersion(final TSoftVersion version) {
		// A null version counts as up to date, as does an equal or lower version code.
		if (null == version || version.getVersionCode() <= TTools.getVersionCode()) {
			return false;
		}

		new CustomDialog.Builder(TGlobalData.activity)
				.setTitle("发现新版本" + version.getVersionName())
				.setMessage(version.getVersionDesc())
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(version);
					}
				})
				.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
		return true;
	}

	private void download(TSoftVersion version) {
		String url = version.getDownload();
		// For example, a URL ending in /apps/taxi.apk gives taxi.apk; a URL without a slash gives
		// the whole string, since lastIndexOf returns -1 and the substring starts at 0.
		String apkName = url.substring(url.lastIndexOf('/') + 1);
		new TDownLoadTask(apkName, new TDownLoadTask.TIDownFinish() {
			@Override
			public void onDownLoadFinished(String absoluteFileName) {
				// A file name that TTools.isNull rejects ends here without opening the installer.
				if (TTools.isNull(absoluteFileName)) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(absoluteFileName)),
						"application/vnd.android.package-archive");
				// The activity is started from TGlobalData.context rather than from an activity,
				// and Android requires a new task flag when that context is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				TGlobalData.context.startActivity(intent);
			}
		}).executeDownLoad(TGlobalData.context, url);
	}
}
