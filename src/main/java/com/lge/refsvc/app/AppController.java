/*
 * Acts as the process-wide holder for shared services. At startup it sets up logging and ACRA
 * crash reporting with a CrashReport sender. It also builds a single Volley request queue on first
 * use, keeps the latest location and holds a screen-dim wake lock. Other code reaches it through
 * getInstance, which stays null until onCreate has finished logging setup and reaches the
 * assignment. DebugLog is switched to LEVEL_APPLICATION around application-level work and back to
 * LEVEL_ACTIVITY afterwards.
 */
package com.lge.refsvc.app;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lge.refsvc.R;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CLocation;
import com.lge.refsvc.item.CrashReport;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.apache.log4j.Logger;

/**
 * Crash reports carry only the listed fields and show the msg_crash_error toast. They also attach
 * the last 500 logcat lines with timestamps.
 */
@ReportsCrashes(
	    formKey = "", 
	    customReportContent = {
	            ReportField.APP_VERSION_CODE,
	            ReportField.APP_VERSION_NAME,
	            ReportField.ANDROID_VERSION,
	            ReportField.PHONE_MODEL,
	            ReportField.CUSTOM_DATA,
	            ReportField.STACK_TRACE,
	            ReportField.LOGCAT },
	    mode = ReportingInteractionMode.TOAST,
	    resToastText = R.string.msg_crash_error,
	    logcatArguments = { "-t", "500", "-v", "time" })

public class AppController extends Application{
	public interface OnCompleteSendListener {
		void onCompleted();
	}
	
	public static final String TAG = "AppController";
	
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private static AppController mInstance;
	public CrashReport crashReport;
	
	// Location Info Variable
	public Location currentLocation = null;
	public CLocation cLocation = null;
	
	// ApSse_id
	public String currentApSsId = "";
	
	// Power Lock Management
	public PowerManager.WakeLock mWakeLock;
	
	// Returns null if called before onCreate, or if onCreate threw before assigning mInstance.
	public static synchronized AppController getInstance(){
		return mInstance;
	}

	@Override
    public void onCreate() {
		
		try{
			// logcat
			DebugLog.init();
			DebugLog.setLogLevel(DebugLog.LEVEL_APPLICATION);
			
			super.onCreate(); 
			
			// CrashReport Init
			ACRA.init(this);
			
			// ACRA.init has to run first so that getErrorReporter exists; crashReport then becomes
			// the sender that delivers reports.
			crashReport = new CrashReport(this);
			ACRA.getErrorReporter().setReportSender(crashReport);
			
			// Log4j
			ConfigureLog4J.configure(getApplicationContext());
			// ConfigureLog4J has just attached the file appender, so this start marker reaches the
			// log file whenever logging is enabled.
			Logger log = Logger.getLogger("Debug");
			log.info("========== start log file ==========");
			
			DebugLog.v("onCreate");
			
			mInstance = this;
			
			// logcat
			DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
			
		} catch (Exception e) {
			// Any setup failure is only shown as a toast and printed, so fields assigned later,
			// such as mInstance, may stay unset.
			Toast.makeText(AppController.this, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	// Location Info Loading 
	public void getLocation(){
		
		cLocation = new CLocation();
    	
		// currentLocation stays null until the callback runs, and each call replaces cLocation
		// with a new instance.
		cLocation.getLocation(this, new CLocation.LocationResultLinstenr(){

			@Override
			public void gotLocation(Location location) {
				DebugLog.v("gotLocation : " + location.getLatitude() + ", " + location.getLongitude());
				currentLocation = location;
			}
			
		});
	}
	
	public void removeLocation(){
		
		currentLocation = null;
		cLocation = null;
		
	}
	
	public RequestQueue getRequestQueue(){
		try{
			DebugLog.setLogLevel(DebugLog.LEVEL_APPLICATION);
			
			if(mRequestQueue == null){
				// Created on first use; if creation throws, the error is logged and null is
				// returned to the caller.
				mRequestQueue = Volley.newRequestQueue(getApplicationContext());
			}
			
			DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
		}catch(Exception e){
			DebugLog.e(e);
		}
		
		return mRequestQueue;
	}
	
	public <T> void addToRequestQueue(Request<T> req, String tag){
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
		// requests.
		req.setTag(TextUtils.isEmpty(tag)? TAG : tag);
		getRequestQueue().add(req);
	}
	
	public <T> void addToRequestQueue(Request<T> req){
		req.setTag(TAG);
		getRequestQueue().add(req);
	}
	
	public void cancelPendingRequests(Object tag){
		// Does nothing if no request was ever queued, since the queue is only created on first
		// use.
		if(mRequestQueue != null){
			mRequestQueue.cancelAll(tag);
		}
	}
	
	// Start the Wake Lock 
	public void wakeLock(){	
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Each call creates and acquires a new lock and overwrites mWakeLock, and onTerminate
		// releases only the lock held in that field.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyWakeLockTag");
		mWakeLock.acquire();
	}
	
	@Override
	public void onTerminate() {
	    // Wake Lock Remove
	    if(mWakeLock != null && mWakeLock.isHeld()){
	    	mWakeLock.release();	
	    }
	
	    // Application exit
	    DebugLog.setLogLevel(DebugLog.LEVEL_APPLICATION);
		DebugLog.v("onTerminate");
		
	    super.onTerminate();
	}
}
