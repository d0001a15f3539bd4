/*
 * Holds process-wide static state and constants for the library: directory paths under
 * TFileTools.SDPath, the UI thread, the context and activity, the shared-preferences handle and
 * editor, screen metrics, and broadcast and service action strings. Most mutable fields start as
 * null or defaults and are filled in by TTools.init. Code that reads context, am or
 * TSharedPreferences must therefore run after that call. Each path is built once by string
 * concatenation when the class loads, using SDPath as a prefix exactly as it is.
 */
package com.calsavan.baselibs.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class TSysGlobalData {
	// ##################################
	// # BASE PATH
	// ##################################
	public static final String CONF_PATH = TFileTools.SDPath + "njty/";
	/**
	 * CONF_PATH and LOG_PATH are final, while the SD_* paths below can be reassigned; init creates
	 * only CONF_PATH.
	 */
	public static final String LOG_PATH = CONF_PATH + "log/";
	
	// APP UI thread
	public static Thread uiThread;

	// ProgressDialog
	public static ProgressDialog pdLoading = null;

	// Context
	public static Context context = null;

	// FragmentActivity
	public static FragmentActivity activity = null;

	// Service Bundle
	public static Bundle bundle = null;

	// Assset Class
	public static AssetManager am = null;

	// Process Info
	public static String proName = "";
	/**
	 * Both fields are set by TTools.init and prefix every recorded log line, as in name[pid];
	 * until then they stay "" and 0.
	 */
	public static int pid = 0;

	// ##################################
	// # SharedPreferences
	// ##################################
	public static class TSharedPreferences {
		public static final String S_PREFS_NAME = "NJTY";
		/**
		 * Both stay null until TTools.init runs; spGetInfo and spSetInfo dereference them
		 * directly. The single editor is reused for every write.
		 */
		public static SharedPreferences sharedPreferences = null;
		public static SharedPreferences.Editor et = null;
	}

	// ##################################
	// # DP
	// ##################################
	public static float DP = 1.0f;

	// The value of null item
	public static final String NULL_STR = "NULL_STR";
	public static int MIN_MOVE = 10;

	// ##################################
	// # SD PATH
	// ##################################
	public static String SD_PATH = TFileTools.SDPath;
	/**
	 * Derived paths are evaluated once at class initialisation, so assigning SD_PATH later does
	 * not change SD_PRO_DIRS or any folder built from it.
	 */
	public static String SD_PRO_DIRS = SD_PATH + "njty/";
	public static String SD_LIB_PATH = SD_PRO_DIRS + "libs/";
	public static String SD_RES_PATH = SD_PRO_DIRS + "res/";
	public static String SD_PIC_PATH = SD_PRO_DIRS + "pic/";
	public static String SD_PHOTO_PATH = SD_PRO_DIRS + "img/";
	public static String SD_RING_PATH = SD_PRO_DIRS + "ring/";
	public static String SD_TF_PATH = SD_PRO_DIRS + "tf/";
	public static String SD_PIC_SUFFIX = ".png";
	public static String SD_UPD_PATH = SD_PRO_DIRS + "update/";
	public static String SD_CRACH_PATH = SD_PRO_DIRS + "crash/";
	
	public static String SD_RECV_PATH = SD_PRO_DIRS + "recv/";

	// ##################################
	// # Exit Code
	// ##################################
	public static final int EXIT_SUCCESS = 0;
	/**
	 * quitPro exits with this code, so even a deliberate quit reports status 1.
	 */
	public static final int EXIT_FAILURE = 1;

	// ##################################
	// # Broadcast
	// ##################################
	public static class TBroadcast {
		// Boot completed action
		public static String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

		// Function to records log
		public static String ACTION_RECORD_LOG = "ACTION_RECORD_LOG";
		/**
		 * Extra key that carries the formatted log line on each ACTION_RECORD_LOG broadcast sent
		 * by TTools.recordLogByService.
		 */
		public static String FUNC_RECORD_LOG = "FUNC_RECORD_LOG";

		public static String ACTION_SEND_HEART = "ACTION_SEND_HEART";
		
		public static String FUNC_PACKNAME = "FUNC_PACKNAME";
	}

	// ##################################
	// # Service Path
	// ##################################
	public static class TServiceAction {
		public static String ACTION_LOG = "com.calsavan.sysService.services.LogService";
		public static String ACTION_TEST = "com.calsavan.sysService.services.AIDLService";
		public static String ACTION_DIALOG = "com.calsavan.sysService.services.DialogService";
	}

	// ##################################
	// # Screen
	// ##################################
	public static class ScreenInfo {
		/**
		 * Reference resolution for the scale factors that init computes, for example a 1280x720
		 * screen gives widthScale 1280/800 = 1.6 and heightScale 720/480 = 1.5. The current size
		 * starts equal to the base, so both scales stay 1.0 when init gets a context that is not a
		 * FragmentActivity.
		 */
		public static final int BASE_SCREEN_WIDTH = 800;
		public static final int BASE_SCREEN_HEIGHT = 480;
		public static int screenWidth = 800;
		public static int screenHeight = 480;
		public static double widthScale = 1.0;
		public static double heightScale = 1.0;
	}
}
