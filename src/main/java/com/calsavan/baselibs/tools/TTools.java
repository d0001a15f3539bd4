/*
 * Static helpers that fill and then read the shared state in TSysGlobalData. init must run first,
 * because process-name lookup, preferences and version queries dereference the context or
 * preference fields, which start as null. Log calls always write to Logcat and, unless recording
 * is turned off, also send a broadcast carrying the line prefixed with process name, pid and a
 * millisecond timestamp, so a receiving component can store it. The remaining helpers cover
 * unsigned conversion of negative numbers, an MD5-derived 16-character code, a superuser shell
 * runner, and version and Wi-Fi queries.
 */
package com.calsavan.baselibs.tools;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calsavan.baselibs.proto.utils.TByteUtil;
import com.brasania.xtxbtaxiapp.dc.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class TTools {

	final static String LOG_FLAG = "tDebug";

	// A single Intent is reused for every log broadcast, with its action and extra overwritten
	// each time. It is only reached from the synchronized log methods, so those uses are
	// serialized on the class lock.
	private static Intent ltLog = new Intent();

	/**
	 * Class initialization
	 * 
	 * @param c
	 *            : context
	 * @param tsgd
	 *            : user defined class
	 */
	public static void init(Context c, Class<? extends TSysGlobalData> tsgd) {
		// Init uiThread
		TSysGlobalData.uiThread = Thread.currentThread();

		// Init Context
		TSysGlobalData.context = c;
		// This line is logged without recording, so init itself sends no broadcast. context must
		// already be assigned, because getProName below queries ActivityManager through it.
		javaErr(LOG_FLAG, "init : " + TSysGlobalData.context, false);

		// Get Process Infos
		TSysGlobalData.proName = TTools.getProName();
		TSysGlobalData.pid = TTools.getPid();
		javaDeb(LOG_FLAG, "init : " + TSysGlobalData.proName + " "
				+ TSysGlobalData.pid, false);

		// Get SharedPreferences
		TSysGlobalData.TSharedPreferences.sharedPreferences = TSysGlobalData.context
				.getSharedPreferences(
						TSysGlobalData.TSharedPreferences.S_PREFS_NAME, Context.MODE_PRIVATE);
		TSysGlobalData.TSharedPreferences.et = TSysGlobalData.TSharedPreferences.sharedPreferences
				.edit();

		// Create Assets instance
		TSysGlobalData.am = TSysGlobalData.context.getAssets();

		// Create project dirs
		File confFile = new File(TSysGlobalData.CONF_PATH);
		// mkdirs also creates missing parents; its result is not checked, so init continues
		// whether or not the folder exists.
		if (!confFile.isDirectory()) {
			confFile.mkdirs();
		}

		// Get resolution
		if (c instanceof FragmentActivity) {
			// Only an activity context sets activity and screen metrics; a service or application
			// context leaves ScreenInfo at its 800x480 defaults and activity unchanged.
			TSysGlobalData.activity = (FragmentActivity) c;
			DisplayMetrics dm = new DisplayMetrics();
			TSysGlobalData.activity.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			TSysGlobalData.ScreenInfo.screenWidth = dm.widthPixels;
			TSysGlobalData.ScreenInfo.screenHeight = dm.heightPixels;
			javaDeb("分辨率 : " + TSysGlobalData.ScreenInfo.screenWidth + " \t"
					+ dm.heightPixels);

			// Adding 0.0 forces floating-point division, since integer division would turn
			// 1280/800 into 1 instead of 1.6.
			TSysGlobalData.ScreenInfo.widthScale = (TSysGlobalData.ScreenInfo.screenWidth + 0.0)
					/ TSysGlobalData.ScreenInfo.BASE_SCREEN_WIDTH;
			TSysGlobalData.ScreenInfo.heightScale = (TSysGlobalData.ScreenInfo.screenHeight + 0.0)
					/ TSysGlobalData.ScreenInfo.BASE_SCREEN_HEIGHT;
		}

		// getDimension returns the resource dimension in pixels, already scaled by the display
		// density.
		TSysGlobalData.DP = TSysGlobalData.context.getResources()
				.getDimension(R.dimen.dp);
	}

	/**
	 * Quit main process
	 */
	public static void quitPro() {

		javaDeb("Pro exit !!!");

		// The activity is finished only if init received one; the process then ends regardless.
		if (TSysGlobalData.activity != null)
			TSysGlobalData.activity.finish();

		System.exit(TSysGlobalData.EXIT_FAILURE);
	}

	/**
	 * Get where the exception occur
	 * 
	 * @return
	 */
	public static String getTraceInfo() {

		StringBuffer sb = new StringBuffer();

		// Frame 0 of a fresh Throwable is getTraceInfo itself, so frame 1 names its caller.
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		int stacksLen = stacks.length;
		if (stacksLen >= 1)
			sb.append("class: ").append(stacks[1].getClassName())
					.append("; method: ").append(stacks[1].getMethodName())
					.append("; number: ").append(stacks[1].getLineNumber())
					.append(".  ");
		return sb.toString();
	}

	/**
	 * Out put java log
	 * 
	 * @param obj
	 */
	synchronized private static void javaErr(String tag, Object obj,
			boolean isRecord) {
		String sLog = "";
		StackTraceElement[] stackTraceElement;
		// For a Throwable, the output is its toString plus one line per stack frame. An
		// InvocationTargetException is first unwrapped to its target, so the reflected call's own
		// failure and frames appear rather than the wrapper's. Other objects use toString, and
		// null becomes NULL_STR.
		if (obj != null) {
			// Xcp
			if (Throwable.class.isAssignableFrom(obj.getClass())) {
				// Only for InvocationTargetException
				if (InvocationTargetException.class.isAssignableFrom(obj
						.getClass())) {
					Throwable targetEx = ((InvocationTargetException) obj)
							.getTargetException();
					stackTraceElement = targetEx.getStackTrace();
					sLog = sLog + targetEx.toString() + "\n";
					targetEx.printStackTrace();
				} else {
					sLog = sLog + ((Throwable) obj).toString() + "\n";
					// Print detail msg of error
					stackTraceElement = ((Throwable) obj).getStackTrace();
					((Throwable) obj).printStackTrace();
				}
				if (stackTraceElement != null) {
					for (int i = 0; i < stackTraceElement.length; i++) {
						String sLogTmp = "Class = "
								+ stackTraceElement[i].getClassName()
								+ " , Line="
								+ stackTraceElement[i].getLineNumber()
								+ " , Method="
								+ stackTraceElement[i].getMethodName();
						sLog = sLog + sLogTmp + "\n";
					}
				}
			} else
				sLog = obj.toString();
		} else
			sLog = TSysGlobalData.NULL_STR;

		sLog = "Java : " + sLog;
		// record log
		Log.e(tag, sLog);
		// send log to the log service
		if (isRecord)
			recordLogByService("[ERROR] " + sLog);
	}

	public static void javaErr() {
		// A new Exception is logged, so the output is the current call stack, and it is recorded
		// through the broadcast.
		javaErr(new Exception());
	}

	synchronized public static void javaErr(Object obj) {
		javaErr(LOG_FLAG, obj, true);
	}

	synchronized public static void javaErr(String tag, Object obj) {
		javaErr(tag, obj, true);
	}

	/**
	 * Get process name
	 * 
	 * @return process name
	 */
	public static String getProName() {
		// Returned unchanged when no running-process entry matches this pid.
		String res = TSysGlobalData.NULL_STR;

		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) TSysGlobalData.context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				res = appProcess.processName;
				break;
			}
		}
		return res;
	}

	/**
	 * Get process pid
	 */
	public static int getPid() {
		return android.os.Process.myPid();
	}

	public static String getLogFormt(String sLog) {
		String proInfo = TSysGlobalData.proName + "["
				+ TSysGlobalData.pid + "]";
		// A new formatter is made on each call; the output looks like name[pid] yyyy-MM-dd
		// HH:mm:ss-SSS message, with milliseconds after the hyphen and a trailing newline.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss-SSS");
		String time = sdf.format(new Date(System.currentTimeMillis()));
		return new StringBuilder().append(proInfo).append(" ").append(time)
				.append(" ").append(sLog).append("\n").toString();
	}

	/**
	 * record log by service s
	 * 
	 * @param sLog
	 */
	private static void recordLogByService(String sLog) {
		// Before init the context is null and the broadcast is skipped; the caller has already
		// written to Logcat.
		if (TSysGlobalData.context != null) {
			// Get log format
			String logFormt = getLogFormt(sLog);
			ltLog.setAction(TSysGlobalData.TBroadcast.ACTION_RECORD_LOG);
			ltLog.putExtra(TSysGlobalData.TBroadcast.FUNC_RECORD_LOG, logFormt);
			TSysGlobalData.context.sendBroadcast(ltLog);
		}
	}

	/**
	 * Out put java log
	 * 
	 * @param obj
	 */
	synchronized private static void javaDeb(String tag, Object obj,
			boolean isRecord) {
		String sLog = "";
		if (obj != null)
			sLog = obj.toString();
		else {
			sLog = TSysGlobalData.NULL_STR;
		}
		// record log
		Log.d(tag, sLog);
		// send log to the log service
		if (isRecord)
			recordLogByService("[DEBUG] " + sLog);
	}

	synchronized public static void javaDeb(Object obj) {
		javaDeb(LOG_FLAG, obj, true);
	}

	synchronized public static void javaDeb(String tag, Object obj) {
		javaDeb(tag, obj, true);
	}

	/**
	 * get info from shared preferences
	 * 
	 * @param item
	 * @return
	 */
	public static String spGetInfo(String item) {
		return spGetInfo(item,"");
	}
	
	// Returns defaultValue when the key is absent; the one-argument form uses "".
	public static String spGetInfo(String item, String defaultValue) {
		return TSysGlobalData.TSharedPreferences.sharedPreferences.getString(
				item, defaultValue);
	}

	/**
	 * save message to shared preferences
	 * 
	 * @param item
	 * @return
	 */
	public static void spSetInfo(String item, Object info) {
		// Absent keys read back as NULL_STR, and null info is saved as NULL_STR. So saving null
		// under a missing key writes nothing, and unchanged values skip the synchronous commit.
		String oldValue = TTools.spGetInfo(item,TSysGlobalData.NULL_STR);
		
		String s2Save = TSysGlobalData.NULL_STR;
		if( info != null)
			s2Save = info.toString();
		
		if( !oldValue.equals(s2Save) ){
			TSysGlobalData.TSharedPreferences.et.putString(item, s2Save);
			TSysGlobalData.TSharedPreferences.et.commit();
		}
	}

	/**
	 * 将有符号数按无符号数还原
	 * 
	 * @param in
	 * @return
	 */
	public static double sign2Unsigh(Number in) {
		// A negative value v becomes 2*MAX_VALUE + 2 - |v|, for example Byte -1 gives 256 - 1 =
		// 255 and Byte -128 gives 128. A type without a public MAX_VALUE field throws, the error
		// is printed, and 0 is returned.
		double res = 0;
		try {
			double inValue = in.doubleValue();
			if (inValue < 0) {
				Object maxValue;
				try {
					maxValue = in.getClass().getField("MAX_VALUE").get(in);
					double max = Double.parseDouble(maxValue.toString()) * 2 + 2;
					res = max - Math.abs(inValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				res = inValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 取得从SD卡中指定的字体
	 * 
	 * @param name
	 *            : TF 名称
	 */
	public static Typeface getTypefaceFromSD(String name) {
		// name is given without extension; ".ttf" is appended under SD_TF_PATH.
		return Typeface.createFromFile(TSysGlobalData.SD_TF_PATH + name + ".ttf");
	}

	private static Process createSuProcess() throws IOException {
		// Runs the file at that path if it exists, otherwise the su command.
		File rootUser = new File("/system/xbin/ru");
		return rootUser.exists() ? Runtime.getRuntime().exec(
				rootUser.getAbsolutePath()) : Runtime.getRuntime().exec("su");
	}

	/**
	 * 运行输入的命令，返回结果字符串
	 * 
	 * @param cmd
	 * @return
	 */
	public static String runExec(String cmd) {
		String res = "";
		DataOutputStream os = null;

		Process process = null;
		try {
			process = createSuProcess();
			os = new DataOutputStream(process.getOutputStream());
			// The command and an exit are written on one line, so the shell ends after the command
			// and its stdout reaches end of stream, which lets the read loop below finish.
			os.writeBytes(cmd + ";");
			os.writeBytes("exit 0 > /dev/null;\n");
			// The process input is buffered: send the lines before reading.
			os.flush();

			// Only stdout is collected, each line followed by a newline; stderr is never read.
			InputStream in = process.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String s;
			while ((s = br.readLine()) != null) {
				res += (s + "\n");
			}
		} catch (IOException e) {
			TTools.javaErr(e);
		} catch (Exception e) {
			TTools.javaErr(e);
		} finally {
			// Runs on both success and failure: the stream is closed and the process destroyed.
			// Errors are logged, and whatever output was read, possibly "", is returned.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					TTools.javaErr(e);
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return res;
	}

	public static String getVersion() {
		String version = "";
		try {
			PackageManager manager = TSysGlobalData.context
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					TSysGlobalData.context.getPackageName(), 0);
			// Any failure is logged and "" is returned.
			version = info.versionName;
		} catch (Exception e) {
			TTools.javaErr(e);
		}
		return version;
	}

	public static int getVersionCode() {
		int res = 0;
		try {
			PackageManager manager = TSysGlobalData.context
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					TSysGlobalData.context.getPackageName(), 0);
			// Any failure is logged and 0 is returned.
			res = info.versionCode;
		} catch (Exception e) {
			TTools.javaErr(e);
		}
		return res;
	}
	
	public static boolean isNull(Object data){
		// True only for null or a zero-length String; whitespace strings, empty collections and
		// all other objects give false.
		boolean res = false;
		
		if( data == null )
			res = true;
		else if( data instanceof String )
			if( ((String)data).length() <= 0 )
				res = true;
		
		return res;
	}
	
	public static int printFromC(String s){
		Log.d("tNdk", "printFromC : " + s + " \t currThread : " + Thread.currentThread());
		// Logs s with the current thread and returns its length.
		return s.length();
	}
	
	public synchronized static void getMd5(String src,byte[] b) {  
        MessageDigest md = null;  
        try {  
            try {  
                md = MessageDigest.getInstance("MD5");  
            } catch (NoSuchAlgorithmException e) {  
                javaErr(e);
                return;  
            }  
            // getBytes here uses the platform default charset, so the digest of non-ASCII text
            // depends on it.
            md.update(src.getBytes());  
            byte[] bArr = md.digest();  
            // Characters 8 to 23 of the hex string, 16 characters, are copied into the start of b.
            // A shorter b makes arraycopy throw, which is caught and logged, and no result is
            // returned through b.
            byte[] bRes = TByteUtil.hex2String(bArr).substring(8, 24).getBytes("UTF-8");
            System.arraycopy(bRes,0,b,0,bRes.length);
        } catch (Exception e) {  
            TTools.javaErr(e);
        }  
    }
	
	/** Wifi 是否连接 */  
	public static boolean isWifiConnected(Context context) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    // Devices without Wi-Fi have no network info for it
	    return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
	}

}
