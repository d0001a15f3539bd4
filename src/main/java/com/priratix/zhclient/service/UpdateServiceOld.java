/*
 * Checks an FTP server for a newer app build and downloads it, as a started service with two
 * phases that share one handler and one download routine. The version phase fetches a small XML
 * file, reads version, name and log, and asks the user to update when the server version is
 * higher. The APK phase downloads the named file with a tap-to-pause, resumable progress
 * notification and ends with an install prompt. Each step is a Message handled on a background
 * HandlerThread; each transfer runs on its own thread and reports back by message, and the static
 * isUpdate flag tells which phase a message belongs to.
 */
package com.priratix.zhclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Xml;

import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.bean.VersionInfo;
import com.priratix.zhclient.utils.LogUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 1. 获取版本文件
 * 2. 比较版本号是否需要更新
 * 3. 下载APK
 */

public class UpdateServiceOld extends Service {
    private static final String TAG = "UpdateService";
    /**
     * Broadcast action carried by the notification's pause and continue PendingIntents;
     * ClickListener registers for it and forwards the REQUEST_TYPE extra to the handler.
     */
    private static final String ACTION_CLICK = "action_click";
    /**
     * Intent extra holding one of the RequestType codes, used both for service start intents and
     * for notification click broadcasts.
     */
    private static final String REQUEST_TYPE = "request_type";
    private static final String FILE_NAME = "file_name";

    /**
     * onStartCommand compares the requested name against this one to choose between the version
     * check and the APK download, so an APK with this same name would be treated as a version
     * check.
     */
    private static final String VERSION_FILENAME = "version_passenger.xml";
    private static final String IP = "203.0.113.10";
    private static final int PORT = 21;
    private static final String USERNAME = "YOUR_FTP_USERNAME";
    private static final String PASSWORD = "YOUR_FTP_PASSWORD";
    /**
     * Server directory entered before listing; both the version file and the APK are looked up in
     * it by exact name.
     */
    private static final String REMOTE_PATH = "/update";

    private ServiceHandler mServiceHandler;
    private ClickListener listener;

    private NotificationManager notificationManager;
    /**
     * Reused builder for the single notification with id 0; each state (downloading, paused, done,
     * failed) rewrites its fields and re-posts it, so the new state replaces the previous one.
     */
    private NotificationCompat.Builder notification;
    /**
     * Static so that the static update() entry point can create it and the service instance can
     * dismiss it once the version check succeeds or fails.
     */
    private static ProgressDialog progressDialog;
    /**
     * Filled by analysisXML; its name is reused as the APK file name for continue and retry, so
     * those paths depend on a version check having run in the same service instance.
     */
    private VersionInfo versionInfo;
    /**
     * True while an APK download is the current job and false for a version check; set in
     * onStartCommand and cleared after APK success or failure. update() reads it to refuse a
     * second start while a download runs.
     */
    private static boolean isUpdate;
    /**
     * Volatile because the handler thread writes it on pause and continue while the download
     * thread reads it inside its copy loop.
     */
    private volatile boolean isPause;
    
    /**
     * Entry point from the UI: shows a cancelable spinner and starts the version check, or, if an
     * APK download is already in progress, only shows a notice dialog.
     */
    public static void update(Context context) {
        if (!isUpdate) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在获取版本信息...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();

            UpdateServiceOld.actionStart(context, RequestType.START, VERSION_FILENAME);
        } else {
            AlertDialog updating = new AlertDialog.Builder(context, R.style.common_dialog_zh).setTitle("提示").setMessage("正在更新中...")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true).create();
            updating.show();
        }
    }

    /**
     * The same call serves the version file, the APK, continue and the version retry; only the
     * file name differs.
     */
    public static void actionStart(Context context, int requestType, String remoteFileName) {
        Intent intent = new Intent(context, UpdateServiceOld.class);
        intent.putExtra(REQUEST_TYPE, requestType);
        intent.putExtra(FILE_NAME, remoteFileName);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i(TAG, "onStartCommand: " + startId);
        int ret = Service.START_STICKY;
        if (intent == null) {
            LogUtils.i(TAG, "onStartCommand: intent == null");
            ret = Service.START_NOT_STICKY;
        } else {
            Message msg = mServiceHandler.obtainMessage();
            int type = intent.getIntExtra(REQUEST_TYPE, -1);
            switch (type) {
                case RequestType.START:
                    String filename = intent.getStringExtra(FILE_NAME);
                    if (!VERSION_FILENAME.equals(filename)) {
                        isUpdate = true;
                        initNotification();
                    } else {
                        isUpdate = false;
                    }
                    msg.what = type;
                    msg.obj = filename;
                    break;
            }
            mServiceHandler.sendMessage(msg);
        }
        return ret;
    }

    /**
     * Creates the manager, builder and click receiver only once; the null check keeps repeated APK
     * starts (continue, retry) from registering the receiver twice.
     */
    private void initNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new NotificationCompat.Builder(MyApplication.getContext());
            notification.setSmallIcon(R.mipmap.ic_logo);
            notification.setWhen(SystemClock.currentThreadTimeMillis());

            listener = new ClickListener();
            registerReceiver(listener, new IntentFilter(ACTION_CLICK));
        }
    }

    /**
     * Runs on the HandlerThread created in onCreate, so state changes are handled one at a time;
     * START, SUCCESS and FAILURE are routed by isUpdate to the version-file or APK variant.
     */
    public class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RequestType.START:
                    if (!isUpdate) {
                        getVersionFileStart(msg);
                    } else {
                        getApkFileStart(msg);
                    }
                    break;
                case RequestType.PAUSE:
                    getApkFilePause();
                    break;
                case RequestType.CONTINUE:
                    getApkFileContinue();
                    break;
                case RequestType.SUCCESS:
                    if (!isUpdate) {
                        getVersionFileSuccess(msg);
                    } else {
                        getApkFileSuccess(msg);
                    }
                    break;
                case RequestType.FAILURE:
                    if (!isUpdate) {
                        getVersionFileFailure(msg);
                    } else {
                        getApkFileFailure(msg);
                    }
                    break;
                case RequestType.DOWNLOADING:
                    updateNotification(msg);
                    break;
            }
        }
    }

    
    /**
     * Clears the pause flag and issues a fresh START for the APK; download then resumes from the
     * bytes already on disk.
     */
    private void getApkFileContinue() {
        isPause = false;
        UpdateServiceOld.actionStart(MyApplication.getContext(), RequestType.START, versionInfo.getName());
    }

    /**
     * Only sets the flag; the copy loop on the download thread sees it on its next chunk and
     * stops. The notification click is switched to CONTINUE.
     */
    private void getApkFilePause() {
        isPause = true;
        
        Intent clickIntent = new Intent();
        clickIntent.setAction(ACTION_CLICK);
        clickIntent.putExtra(REQUEST_TYPE, RequestType.CONTINUE);

        // Same request code and action as the pause intent, so the two PendingIntents match;
        // FLAG_CANCEL_CURRENT drops the old one so a click carries CONTINUE rather than the
        // earlier PAUSE extra.
        PendingIntent intent = PendingIntent.getBroadcast(MyApplication.getContext(), 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        notification.setTicker("暂停下载");
        notification.setDefaults(0);
        notification.setContentTitle(MyApplication.getAppName() + "暂停下载...");
        notification.setContentText("点击继续下载");
        notification.setContentIntent(intent);
        notification.setOngoing(true);
        notification.setAutoCancel(false);
        notificationManager.notify(0, notification.build());
    }

    /**
     * msg.obj is the boxed long percentage posted by download; defaults are cleared so repeated
     * progress posts update without sound or vibration.
     */
    private void updateNotification(Message msg) {
        long percent = (long) msg.obj;
        notification.setDefaults(0);
        notification.setProgress(100, (int) percent, false);
        notificationManager.notify(0, notification.build());
    }

    /**
     * Posts the downloading notification, with alert defaults this one time and a click that
     * broadcasts PAUSE, then starts the transfer thread.
     */
    private void getApkFileStart(Message msg) {
        Intent clickIntent = new Intent();
        clickIntent.setAction(ACTION_CLICK);
        clickIntent.putExtra(REQUEST_TYPE, RequestType.PAUSE);

        // FLAG_UPDATE_CURRENT rewrites the extras of a matching PendingIntent, so after a continue
        // a click sends PAUSE again.
        PendingIntent intent = PendingIntent.getBroadcast(MyApplication.getContext(), 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setTicker("准备下载...");
        notification.setDefaults(Notification.DEFAULT_ALL);
        notification.setContentTitle(MyApplication.getAppName() + "正在下载...");
        notification.setContentText("点击暂停下载");
        notification.setContentIntent(intent);
        notification.setProgress(100, 0, false);
        notification.setOngoing(true);
        notification.setAutoCancel(false);
        notificationManager.notify(0, notification.build());

        String apkFilename = String.valueOf(msg.obj);
        startDownload(apkFilename);
    }

    /**
     * The version file gets no notification; the spinner from update() stands for its progress.
     */
    private void getVersionFileStart(Message msg) {
        String filename = String.valueOf(msg.obj);
        startDownload(filename);
    }


    /**
     * Turns the finished notification into an install prompt that opens the APK with the
     * package-archive MIME type. Clearing isUpdate and stopping the service lets update() start a
     * new check later.
     */
    private void getApkFileSuccess(Message msg) {
        File apkFile = (File) msg.obj;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        notification.setTicker("下载完成");
        notification.setDefaults(Notification.DEFAULT_ALL);
        notification.setContentTitle(MyApplication.getAppName() + "下载完成");
        notification.setContentText("点击完成更新");
        notification.setContentIntent(pendingIntent);
        notification.setProgress(100, 100, false);
        notification.setOngoing(false);
        notification.setAutoCancel(true);
        notificationManager.notify(0, notification.build());

        isUpdate = false;
        stopSelf();
    }

    private void getVersionFileSuccess(Message msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        File versionFile = (File) msg.obj;
        analysisXML(versionFile);
    }

    /**
     * Walks every start tag and keeps the text of version, name and log elements wherever they
     * appear; a repeated element overwrites the earlier value. On a parse or read error the stack
     * trace is printed and isNeedUpdate is not reached, so no dialog appears.
     */
    private void analysisXML(File versionFile) {
        versionInfo = new VersionInfo();
        try {
            InputStream inputStream = new FileInputStream(versionFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");

            int tag = parser.getEventType();
            while (tag != XmlPullParser.END_DOCUMENT) {
                switch (tag) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("version")) {
                            versionInfo.setVersion(Integer.parseInt(parser.nextText()));
                        } else if (parser.getName().equals("name")) {
                            versionInfo.setName(parser.nextText());
                        } else if (parser.getName().equals("log")) {
                            versionInfo.setLog(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                tag = parser.next();
            }
            isNeedUpdate();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a strictly higher server code offers an update: with installed code 12, server 13
     * prompts, while server 12 or 11 shows the up-to-date message and stops the service when
     * confirmed.
     */
    private void isNeedUpdate() {
        int curVersionCode = MyApplication.getVersionCode(MyApplication.getContext());
        int serverVersionCode = versionInfo.getVersion();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.mActivity,R.style.common_dialog_zh).setTitle("提示").setCancelable(true);

        if (serverVersionCode > curVersionCode) {
            builder.setMessage("检测到更新版本,是否立即更新?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Starting with the APK name moves the service into the APK phase in
                    // onStartCommand.
                    UpdateServiceOld.actionStart(MyApplication.getContext(), RequestType.START, versionInfo.getName());
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining ends the service, since no download was started.
                    stopSelf();
                    dialog.dismiss();
                }
            });
        }else{
            builder.setMessage("当前为最新版本,无需更新").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopSelf();
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * The retry click starts this service directly with the APK name, which puts it back into the
     * APK phase. isUpdate is cleared but the service is not stopped here.
     */
    private void getApkFileFailure(Message msg) {
        Intent retryIntent = new Intent(MyApplication.getContext(), UpdateServiceOld.class);
        retryIntent.putExtra(REQUEST_TYPE, RequestType.START);
        retryIntent.putExtra(FILE_NAME, versionInfo.getName());

        PendingIntent intent = PendingIntent.getService(MyApplication.getContext(), 0, retryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        String failReason = String.valueOf(msg.obj);

        notification.setTicker("下载失败");
        notification.setDefaults(Notification.DEFAULT_ALL);
        notification.setContentTitle("下载失败:" + failReason);
        notification.setContentText("点击重新下载");
        notification.setContentIntent(intent);
        notification.setOngoing(false);
        notification.setAutoCancel(true);
        notificationManager.notify(0, notification.build());

        isUpdate = false;
    }

    /**
     * Dismisses the spinner and shows the ErrorType text; retry repeats the version check from the
     * start.
     */
    private void getVersionFileFailure(Message msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        String failReason = String.valueOf(msg.obj);
        AlertDialog alertDialog = new AlertDialog.Builder(MyApplication.mActivity,R.style.common_dialog_zh)
                .setTitle("提示")
                .setMessage("获取版本信息失败:" + failReason)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateServiceOld.actionStart(MyApplication.getContext(), RequestType.START, VERSION_FILENAME);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).create();
        alertDialog.show();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i(TAG, "onCreate: ");
        // One background looper handles all messages in order; transfers run on separate threads,
        // so pause clicks are still handled while a download is in progress.
        HandlerThread thread = new HandlerThread(UpdateServiceOld.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        Looper mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceHandler != null) {
            // Drops any still queued messages so none is handled after the service is destroyed.
            mServiceHandler.removeCallbacksAndMessages(null);
            mServiceHandler = null;
        }
        if (listener != null) {
            // Paired with registerReceiver in initNotification; listener is non-null only if an
            // APK download was started.
            unregisterReceiver(listener);
            listener = null;
        }
    }

    /**
     * Runs on a worker thread and returns nothing; each outcome is posted to the handler, with the
     * local File as obj on success and an ErrorType string on failure. Early returns skip logout,
     * but the finally block still disconnects an open connection.
     */
    private void download(String remoteFilename) {
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect(IP, PORT);
            int replyCode = ftp.getReplyCode();
            // A socket connect can still get a refusal reply from the server, so the reply code is
            // checked before logging in.
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                Message fail = mServiceHandler.obtainMessage();
                fail.what = RequestType.FAILURE;
                fail.obj = ErrorType.CONNECT_FAIL;
                mServiceHandler.sendMessage(fail);
                return;
            }

            ftp.login(USERNAME, PASSWORD);
            int state = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(state)) {
                ftp.disconnect();
                Message fail = mServiceHandler.obtainMessage();
                fail.what = RequestType.FAILURE;
                fail.obj = ErrorType.LOGIN_FAIL;
                mServiceHandler.sendMessage(fail);
                return;
            }

            ftp.changeWorkingDirectory(REMOTE_PATH);
            // 被动模式：由客户端发起数据连接，NAT 后的手机也能列目录和下载
            ftp.enterLocalPassiveMode();
            ftp.setControlEncoding("utf-8");
            ftp.setFileType(FTP.BINARY_FILE_TYPE);

            // An empty listing is reported apart from a listing that lacks the requested name,
            // which becomes FILE_NOT_MATCH below.
            FTPFile[] files = ftp.listFiles();
            if (files.length == 0) {
                Message fail = mServiceHandler.obtainMessage();
                fail.what = RequestType.FAILURE;
                fail.obj = ErrorType.FILE_NOT_EXISTS;
                mServiceHandler.sendMessage(fail);
                return;
            }

            // Both the version file and the APK are saved in a zhclient folder under the public
            // Downloads directory.
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "zhclient");
            if (!storageDir.exists()) storageDir.mkdirs();
            // 本地只取文件名，保存位置不出下载目录
            String localFilename = storageDir.getAbsolutePath() + File.separator + new File(remoteFilename).getName();

            boolean containFile = false;

            for (FTPFile file : files) {
                if (file.getName().equals(remoteFilename)) {
                    containFile = true;
                    long totalSize = file.getSize();
                    File localFile = new File(localFilename);
                    long localSize = 0;
                    // For an APK an existing partial file is kept so the transfer can resume from
                    // its length.
                    if (localFile.exists()) {
                        if (!isUpdate){// version file is always fetched fresh
                            localFile.delete();
                        }else {
                            localSize = localFile.length();
                            // A complete file from an earlier run is reported as success with no
                            // transfer; break leaves the listing loop.
                            if (localSize == totalSize && !isPause){
                                Message success = mServiceHandler.obtainMessage();
                                success.what = RequestType.SUCCESS;
                                success.obj = new File(localFilename);
                                mServiceHandler.sendMessage(success);
                                break;
                            }
                            // A local file longer than the remote one cannot be a prefix of it, so
                            // it is discarded and the download starts over.
                            if (localSize > totalSize){
                                localFile.delete();
                                localSize = 0;
                            }
                        }
                    }
                    // Starting percentage for a resumed download: 3,000,000 of 10,000,000 bytes
                    // already on disk gives 30.
                    long preProcess = (100 * localSize) / totalSize;
                    int updateUnit = 3;
                    // Append mode plus the restart offset make the new bytes continue the partial
                    // file instead of overwriting it.
                    OutputStream outputStream = new FileOutputStream(localFile, true);
                    ftp.setRestartOffset(localSize);
                    InputStream inputStream = ftp.retrieveFileStream(file.getName());
                    byte[] b = new byte[1024];
                    int length;
                    while ((length = inputStream.read(b)) != -1) {
                        // Checked before writing, so the chunk read at the moment of pausing is
                        // dropped and the file length stays the correct resume offset.
                        if (isPause){
                            break;
                        }
                        outputStream.write(b, 0, length);

                        // A message goes out each time the real percentage is at least 3 points
                        // past the last reported one, and the reported value then moves by exactly
                        // 3: for a fresh 10,000,000-byte file reports go 3, 6, ..., 99, about 33
                        // messages instead of one per 1 KB chunk.
                        if (isUpdate) {
                            localSize += length;
                            long curProcess = (localSize * 100) / totalSize;
                            if (curProcess - updateUnit >= preProcess) {
                                preProcess += updateUnit;
                                if (preProcess >= 100) {
                                    preProcess = 100;
                                }
                                Message downloading = mServiceHandler.obtainMessage();
                                downloading.what = RequestType.DOWNLOADING;
                                downloading.obj = preProcess;
                                mServiceHandler.sendMessage(downloading);
                            }
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    // Reads the server's closing reply for the transfer; it comes after the data
                    // stream is closed.
                    boolean isSuccess = ftp.completePendingCommand();
                    if (isSuccess) {
                        // A paused transfer sends neither success nor failure, so the paused
                        // notification stays until continue.
                        if (!isPause){
                            Message success = mServiceHandler.obtainMessage();
                            success.what = RequestType.SUCCESS;
                            success.obj = new File(localFilename);
                            mServiceHandler.sendMessage(success);
                        }
                    } else if (!isPause) {// 暂停中断的传输不算失败
                        Message fail = mServiceHandler.obtainMessage();
                        fail.what = RequestType.FAILURE;
                        fail.obj = ErrorType.DOWNLOAD_FAIL;
                        mServiceHandler.sendMessage(fail);
                    }
                }
            }
            // The requested name was absent from a non-empty listing.
            if (!containFile) {
                Message fail = mServiceHandler.obtainMessage();
                fail.what = RequestType.FAILURE;
                fail.obj = ErrorType.FILE_NOT_MATCH;
                mServiceHandler.sendMessage(fail);
            }
            ftp.logout();
        } catch (Exception e) {
            LogUtils.e(TAG, "download: " + e.getMessage());
            Message fail = mServiceHandler.obtainMessage();
            fail.what = RequestType.FAILURE;
            fail.obj = ErrorType.UNKNOWN_ERROR;
            mServiceHandler.sendMessage(fail);
        } finally {
            // Runs on every path, including the early returns above. A failing disconnect posts
            // its own FAILURE, which can follow a success or failure already sent.
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (Exception e) {
                    LogUtils.e(TAG, "download: " + e.getMessage());
                    Message fail = mServiceHandler.obtainMessage();
                    fail.what = RequestType.FAILURE;
                    fail.obj = ErrorType.DISCONNECT_FAIL;
                    mServiceHandler.sendMessage(fail);
                }
            }
        }
    }

    /**
     * Bridges notification clicks to the handler: the broadcast's REQUEST_TYPE becomes
     * Message.what, and a broadcast without it (-1) is ignored.
     */
    class ClickListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (ACTION_CLICK.equals(action)) {
                    int clickReqType = intent.getIntExtra(REQUEST_TYPE, -1);
                    if (-1 != clickReqType) {
                        Message msg = mServiceHandler.obtainMessage();
                        msg.what = clickReqType;
                        mServiceHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Codes shared by intent extras and Message.what; a click broadcast's value is used directly
     * as the message type, so these values must stay distinct.
     */
    public static class RequestType {
        public static final int START = 0;
        public static final int PAUSE = 1;
        public static final int CONTINUE = 2;
        public static final int SUCCESS = 3;
        public static final int FAILURE = 4;
        public static final int DOWNLOADING = 5;
    }

    /**
     * Each call starts a new thread that the handler neither tracks nor joins; a running transfer
     * is stopped only through isPause.
     */
    private void startDownload(String filename) {
        Thread thread = new Thread(new DownloadRunnable(filename));
        thread.start();
    }

    class DownloadRunnable implements Runnable {
        private String remoteFileName;

        public DownloadRunnable(String remoteFileName) {
            this.remoteFileName = remoteFileName;
        }

        @Override
        public void run() {
            download(remoteFileName);
        }
    }

    /**
     * Failure reasons sent as Message.obj; the handler shows them as they are in the failure
     * notification title or the version-check dialog.
     */
    public static class ErrorType {
        public static final String CONNECT_FAIL = "连接失败";
        public static final String LOGIN_FAIL = "登录失败";
        public static final String FILE_NOT_EXISTS = "服务器没有文件";
        public static final String FILE_NOT_MATCH = "找不到匹配的文件";
        public static final String DOWNLOAD_FAIL = "下载失败";
        public static final String UNKNOWN_ERROR = "未知错误";
        public static final String DISCONNECT_FAIL = "断开连接失败";
    }

}
