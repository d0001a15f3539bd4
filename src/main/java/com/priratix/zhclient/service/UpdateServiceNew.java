/*
 * Checks an FTP server for a newer app version and downloads the package with resume support,
 * driving each step through dialogs. checkUpdate starts a worker thread that fetches the version
 * XML; workers report back through notifyHandler to mHandler, which routes SUCCESS and FAILURE by
 * the current runnable's isCheckUpdate flag. A parsed newer version leads to getApkFileStart,
 * which runs a second worker for the file named in the XML, and DOWNLOADING messages move the
 * shared percent and progress bar. Pause and cancel set the worker's isSuspend flag; a later start
 * appends from the local file's current length.
 */
package com.priratix.zhclient.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Xml;

import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.bean.VersionInfo;
import com.priratix.zhclient.utils.LogUtils;
import com.priratix.zhclient.utils.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateServiceNew {

    private static final String TAG = "UpdateServiceNew";

    // 更新服务器的地址和端口取自设置(SpUtils),默认为本机
    public static final String SP_FTP_ADDRESS = "UpdateFtpAddress";
    public static final String SP_FTP_PORT = "UpdateFtpPort";
    private static final String IP = "127.0.0.1";
    private static final int PORT = 2121;
    private static final String USERNAME = "<FTP_USERNAME>";
    private static final String PASSWORD = "<FTP_PASSWORD>";
    /**
     * Server directory where both the version XML and the package are looked up; the worker
     * changes into it before listing.
     */
    private static final String REMOTE_PATH = "/update";
    /**
     * Name of the version XML on the server; the same name is used for the local copy under
     * Downloads/zhclient.
     */
    private static final String VERSION_FILENAME = "version_passenger.xml";

    /**
     * Last percent received from a DOWNLOADING message, 0 to 100; it is not reset between
     * downloads and seeds the bar in the pause, restart and failure dialogs.
     */
    private long percent;

    private Context context;

    /**
     * Spinner shown only while the version XML is fetched; isNeedUpdate and getVersionFileFailure
     * close it.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt for every download state (running, paused, done, failed); the previous one is
     * dismissed first.
     */
    private ProgressDialog downloadDialog;

    /**
     * Filled by analysisXML; its name is the remote file that start, continue and retry download.
     */
    private VersionInfo versionInfo;

    /**
     * mHandler reads isCheckUpdate from whichever runnable was created last, so that instance
     * decides whether a result is treated as version or package.
     */
    private UpdateRunnable updateRunnable;

    private UpdateServiceNew() {
    }

    public UpdateServiceNew(Context context) {
        this.context = context;
    }

    /**
     * SUCCESS carries the local File, FAILURE an ErrorType string and DOWNLOADING a Long percent
     * in Message.obj.
     */
    public static class RequestType {

        public final static int SUCCESS = 1;
        public final static int FAILURE = 2;
        public final static int DOWNLOADING = 3;
    }

    /**
     * User-facing texts sent as the obj of FAILURE messages and shown in the failure dialogs.
     */
    public static class ErrorType {

        public final static String CONNECT_FAIL = "连接失败";
        public final static String LOGIN_FAIL = "登录失败";
        public final static String FILE_NOT_EXISTS = "服务器没有文件";
        public final static String FILE_NOT_MATCH = "找不到匹配的文件";
        public final static String DOWNLOAD_FAIL = "下载失败";
        public final static String UNKNOWN_ERROR = "未知错误";
    }

    /**
     * A Handler built with no Looper binds to the constructing thread's looper, so this object
     * must be created on the UI thread for the dialog calls below to run there.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            // Routing uses the runnable current when the message is handled, not the one that sent
            // it.
            boolean isCheckUpdate = updateRunnable.isCheckUpdate();

            switch (msg.what) {
                case RequestType.SUCCESS:
                    if (isCheckUpdate) {
                        getVersionFileSuccess(msg);
                    } else {
                        getApkFileSuccess(msg);
                    }
                    break;

                case RequestType.FAILURE:
                    if (isCheckUpdate) {
                        getVersionFileFailure(msg);
                    } else {
                        getApkFileFailure(msg);
                    }
                    break;

                case RequestType.DOWNLOADING:
                    updateNotification(msg);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Fetches the version XML on a new thread; the result arrives at getVersionFileSuccess or
     * getVersionFileFailure.
     */
    public void checkUpdate() {

        updateRunnable = new UpdateRunnable(VERSION_FILENAME);
        updateRunnable.setCheckUpdate(true);

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在获取版本信息...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling only flags the worker; its later results are then dropped instead of
                // opening dialogs.
                updateRunnable.cancel();
                dialog.dismiss();
            }
        });
        progressDialog.show();
        updateRunnable.start();
    }

    /**
     * One FTP session per instance. cancel sets isSuspend from the UI thread; once set, the worker
     * skips every notifyHandler call and leaves the copy loop at the next chunk.
     */
    private class UpdateRunnable implements Runnable {
        private String fileName;
        private boolean isSuspend = false;
        private boolean isCheckUpdate = false;

        public void start() {
            new Thread(this).start();
        }

        private UpdateRunnable() {

        }

        public UpdateRunnable(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void run() {

            LogUtils.i(TAG, "download: " + fileName + ", thread start");
            FTPClient ftp = new FTPClient();
            try {

                ftp.connect(SpUtils.getSp().read(SP_FTP_ADDRESS, IP), SpUtils.getSp().read(SP_FTP_PORT, PORT));
                int reply = ftp.getReplyCode();
                // A positive completion is a 2xx reply; anything else closes the connection and
                // reports CONNECT_FAIL.
                if (!FTPReply.isPositiveCompletion(reply)) {

                    ftp.disconnect();
                    if (!isSuspend) {
                        notifyHandler(RequestType.FAILURE, ErrorType.CONNECT_FAIL);
                    }
                    return;
                }

                ftp.login(USERNAME, PASSWORD);

                reply = ftp.getReplyCode();
                if (!FTPReply.isPositiveCompletion(reply)) {

                    ftp.disconnect();
                    if (!isSuspend) {
                        notifyHandler(RequestType.FAILURE, ErrorType.LOGIN_FAIL);
                    }
                    return;
                }

                ftp.changeWorkingDirectory(REMOTE_PATH);
                // 被动模式：由客户端发起数据连接，NAT 后的手机也能列目录和下载
                ftp.enterLocalPassiveMode();
                ftp.setControlEncoding("utf-8");
                ftp.setFileType(FTPClient.BINARY_FILE_TYPE);

                // An empty listing aborts with FILE_NOT_EXISTS before any local directory or file
                // is touched.
                FTPFile[] fs = ftp.listFiles();
                if (fs.length == 0) {

                    ftp.logout();
                    ftp.disconnect();
                    if (!isSuspend) {
                        notifyHandler(RequestType.FAILURE, ErrorType.FILE_NOT_EXISTS);
                    }
                    return;
                }

                File mkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "zhclient");
                if (!mkFile.exists()) {
                    mkFile.mkdirs();
                }

                // 本地只取文件名，保存位置不出下载目录
                String localPath = mkFile.getAbsolutePath() + File.separator + new File(fileName).getName();

                boolean isMatch = false;
                FTPFile rf = null;

                // Names must match exactly; if several entries match, the last one is used.
                for (FTPFile ff : fs) {
                    if (ff.getName().equals(fileName)) {
                        isMatch = true;
                        rf = ff;
                    }
                }

                if (isMatch) {

                    long serverFileSize = rf.getSize();

                    File localFile = new File(localPath);
                    long localFileSize = 0;

                    // A leftover version XML is deleted so the new copy is not appended onto it.
                    // For the package, an equal size counts as already downloaded, a larger one is
                    // deleted and fetched again, a smaller one is resumed.
                    if (localFile.exists()) {

                        if (isCheckUpdate) {
                            localFile.delete();
                        } else {
                            localFileSize = localFile.length();

                            if (localFileSize == serverFileSize && !isSuspend) {
                                notifyHandler(RequestType.SUCCESS, new File(localPath));
                                // Setting isSuspend here skips the transfer block below, so no
                                // second SUCCESS is sent.
                                isSuspend = true;
                            }

                            if (localFileSize > serverFileSize) {
                                localFile.delete();
                                localFileSize = 0;
                            }
                        }
                    }

                    if (!isSuspend) {

                        // Starts progress at the resumed share: 400 of 1000 bytes already on disk
                        // gives 40.
                        long downloadPercent = 100 * localFileSize / serverFileSize;
                        // Progress is reported in steps of 3 points to limit messages to the UI
                        // thread.
                        int downloadStep = 3;

                        // 从本地已有的长度处继续下载
                        OutputStream out = new FileOutputStream(localFile, true);
                        // The restart offset makes the server send from that byte, so the appended
                        // bytes continue the file; after a delete it is 0.
                        ftp.setRestartOffset(localFileSize);
                        InputStream input = ftp.retrieveFileStream(rf.getName());
                        byte[] b = new byte[1024];
                        int length = 0;

                        // The loop ends at end of stream or as soon as isSuspend is set; a null
                        // stream skips it entirely.
                        while (input != null) {
                            length = input.read(b);
                            if ((length != -1) && (!isSuspend)) {

                                out.write(b, 0, length);
                                if (!isCheckUpdate) {
                                    localFileSize += length;
                                    // With a 1000-byte file and downloadPercent 40, reaching 430
                                    // bytes gives 43 - 3 >= 40, so 43 is sent; only one step is
                                    // added per chunk.
                                    if ((100 * localFileSize / serverFileSize - downloadStep) >= downloadPercent) {

                                        downloadPercent += downloadStep;
                                        // Caps the reported value at 100.
                                        if (downloadPercent >= 100)
                                            downloadPercent = 100;

                                        if (!isSuspend) {
                                            notifyHandler(RequestType.DOWNLOADING, downloadPercent);
                                        }
                                    }
                                }
                            } else {
                                break;
                            }
                        }

                        out.flush();
                        out.close();
                        if (input != null) {
                            input.close();
                        }

                        // completePendingCommand reads the server's end-of-transfer reply, which
                        // must be consumed after retrieveFileStream before logout; a false result
                        // after a pause is not reported because isSuspend is set.
                        if (ftp.completePendingCommand()) {

                            if (!isSuspend) {
                                notifyHandler(RequestType.SUCCESS, new File(localPath));
                            }
                        } else {
                            if (!isSuspend) {
                                notifyHandler(RequestType.FAILURE, ErrorType.DOWNLOAD_FAIL);
                            }
                        }
                    }
                } else {

                    if (!isSuspend) {
                        notifyHandler(RequestType.FAILURE, ErrorType.FILE_NOT_MATCH);
                    }
                }

                ftp.logout();
                ftp.disconnect();
            } catch (IOException e) {
                LogUtils.e(TAG, "download: " + e.getMessage());
                if (!isSuspend) {
                    notifyHandler(RequestType.FAILURE, ErrorType.UNKNOWN_ERROR);
                }
            }

            LogUtils.i(TAG, "download: thread end, isSuspend:" + isSuspend);

        }

        public void setCheckUpdate(boolean isCheckUpdate) {
            this.isCheckUpdate = isCheckUpdate;
        }

        public boolean isCheckUpdate() {
            return isCheckUpdate;
        }

        public void cancel() {
            isSuspend = true;
        }
    }

    /**
     * msg.obj is the local copy of the version XML written by the worker.
     */
    private void getVersionFileSuccess(Message msg) {
        File versionFile = (File) msg.obj;
        analysisXML(versionFile);
    }

    /**
     * Reads version (an integer), name and log from matching start tags anywhere in the document;
     * a repeated tag overwrites the earlier value. isNeedUpdate runs only after the whole document
     * parses; on an XML or I/O error only the stack trace is printed.
     */
    private void analysisXML(File xmlFile) {

        versionInfo = new VersionInfo();

        try (InputStream is = new FileInputStream(xmlFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("version")) {
                            versionInfo.setVersion(Integer.parseInt(parser.nextText()));
                        } else if (parser.getName().equals("name")) {
                            versionInfo.setName(parser.nextText());
                        } else if (parser.getName().equals("log")) {
                            versionInfo.setLog(parser.nextText());
                        }
                        break;

                    default:
                        break;
                }
                type = parser.next();
            }
            isNeedUpdate();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the spinner, then compares the installed version code with the server's and shows
     * either an update prompt or an up-to-date notice.
     */
    private void isNeedUpdate() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        int currentVersionCode = MyApplication.getVersionCode(context);
        int serverVersionCode = versionInfo.getVersion();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

        // Only a strictly greater code offers an update: installed 12 and server 13 prompts, equal
        // codes show the up-to-date message.
        if (serverVersionCode > currentVersionCode) {

            alertDialog.setMessage("检测到更新版本,是否立即更新?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The name from the XML is used as the remote file name and as the
                            // local file name.
                            getApkFileStart(versionInfo.getName());
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {

            alertDialog.setMessage("当前为最新版本,无需更新")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Closes the spinner and shows the ErrorType text; retry calls checkUpdate, which creates a
     * new runnable and spinner.
     */
    private void getVersionFileFailure(Message msg) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        String failMsg = String.valueOf(msg.obj);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("获取版本信息失败:" + failMsg)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkUpdate();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds a new runnable for every start, so continuing after a pause opens a new FTP session
     * that resumes from the local file's length.
     */
    private void getApkFileStart(String apkFileName) {

        updateRunnable = new UpdateRunnable(apkFileName);
        updateRunnable.setCheckUpdate(false);

        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }

        downloadDialog = new ProgressDialog(context);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(true);
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling keeps the partial file, so a later start resumes from it.
                updateRunnable.cancel();
                dialog.dismiss();
            }
        });
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setIndeterminate(false);
        downloadDialog.setMax(100);
        downloadDialog.setTitle("正在下载");
        downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, "暂停", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The worker is flagged before the paused dialog replaces this one.
                updateRunnable.cancel();
                getApkFilePause();
            }
        });
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateRunnable.cancel();
                dialog.dismiss();
            }
        });
        downloadDialog.show();
        // Shows the last known percent immediately, so a resumed download does not start the bar
        // at 0.
        downloadDialog.setProgress((int) percent);

        updateRunnable.start();
    }

    /**
     * Shows the paused state with the last percent; continue calls getApkFileStart, which resumes
     * the file.
     */
    private void getApkFilePause() {

        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        downloadDialog = new ProgressDialog(context);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(true);
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setIndeterminate(false);
        downloadDialog.setMax(100);
        downloadDialog.setTitle("暂停下载");
        downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, "继续", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getApkFileStart(versionInfo.getName());
            }
        });
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        downloadDialog.show();
        downloadDialog.setProgress((int) percent);
    }

    private void updateNotification(Message msg) {

        // The worker boxes its long percent, so obj unboxes as Long.
        percent = (Long) msg.obj;
        downloadDialog.setProgress((int) percent);
    }

    /**
     * Replaces the progress dialog with a finished one whose install button opens the downloaded
     * file.
     */
    private void getApkFileSuccess(Message msg) {

        final File apkFile = (File) msg.obj;

        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }

        downloadDialog = new ProgressDialog(context);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(true);
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setIndeterminate(false);
        downloadDialog.setMax(100);
        downloadDialog.setTitle("下载完成");
        downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, "立即安装", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK lets the installer start even when context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // The package-archive MIME type sends the file Uri to the system package
                // installer.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        downloadDialog.show();
        downloadDialog.setProgress(100);
    }

    /**
     * Shows the ErrorType text with the last percent; retry downloads again and resumes from
     * whatever is on disk.
     */
    private void getApkFileFailure(Message msg) {

        String failMsg = String.valueOf(msg.obj);

        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }

        downloadDialog = new ProgressDialog(context);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(true);
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setIndeterminate(false);
        downloadDialog.setMax(100);
        downloadDialog.setTitle("下载失败");
        downloadDialog.setMessage(failMsg);
        downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, "重新下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getApkFileStart(versionInfo.getName());
            }
        });
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        downloadDialog.show();
        downloadDialog.setProgress((int) percent);
    }

    /**
     * Called on the worker thread; the message is queued to mHandler's thread, where the dialogs
     * are touched.
     */
    private void notifyHandler(int requestType, Object obj) {

        Message msg = mHandler.obtainMessage();
        msg.what = requestType;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
}
