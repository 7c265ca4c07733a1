package com.lge.refsvc.app;

import android.os.Environment;

/**
 * Every path is built once, when this class is first loaded. The fields are static and not final,
 * so any caller can reassign them at runtime.
 */
public class AppConfig {
    // Server base urls
	public static String URL_BASE_KR_ST = "https://api-a.example:46030/api/svc";											// Korea Staging ( HTTPS)
	public static String URL_BASE_US = "https://api-b.example:46030/api/v2";												// US Live ( HTTPS)		
	public static String URL_BASE_US_ST = "https://api-c.example:46030/api/svc";											// US Staging ( HTTPS)
	
	/**
	 * Paths have no trailing slash, so file names must be joined with "/".
	 */
	public static String SAVE_PATH = Environment.getExternalStorageDirectory()+"/refsvc";				// Main App Data Save Location Path
	public static String SAVE_PATH_FLOW = Environment.getExternalStorageDirectory()+"/refsvc_flow";		// Flow Save Location Path
	public static String SAVE_PATH_APK = Environment.getExternalStorageDirectory()+"/refsvc_apk";		// apk Save Location Path
	public static String SAVE_PATH_USAGE = Environment.getExternalStorageDirectory()+"/refsvc_usage";	// usage Save Location Path
	public static String SAVE_PATH_LOG_DIR = Environment.getExternalStorageDirectory()+"/refsvn_log";	// Log Location Path	
	/**
	 * GeneralLog and CrashReport sit under the refsvn_log folder of SAVE_PATH_LOG_DIR. Renaming
	 * that folder means editing both of these lines as well.
	 */
	public static String SAVE_PATH_GEN_LOG = Environment.getExternalStorageDirectory()+"/refsvn_log/GeneralLog";	// General Log Location Path
	public static String SAVE_PATH_CRASH_LOG = Environment.getExternalStorageDirectory()+"/refsvn_log/CrashReport";// Crash Report Location Path
	public static String SAVE_PATH_NOTICE = Environment.getExternalStorageDirectory()+"/refsvn_notice"; // notice folder 
	public static String SAVE_PATH_MONITORING = Environment.getExternalStorageDirectory()+"/refsvc_monitoring";// monitoring save folder         
    // admin id
	public static String ADDMIN_ID = "sample_admin";
	
    // Debug log location and file name prefix
    public static String SAVE_PATH_DEBUG_LOG = Environment.getExternalStorageDirectory()+"/refsvc_debug_log";							// log Save Location Path
    /**
     * File name prefix for logs written into SAVE_PATH_DEBUG_LOG.
     */
    public static String DEBUG_LOG_FILE_PREPIX = "refsvc_debug_log_";
    
    // Debug Enable
    public static boolean DEBUG_LOG_ENABLE = true;
    
    // License File
    public static String LOAD_LICENSE_FILE = "file:///android_asset/license.html";
}
