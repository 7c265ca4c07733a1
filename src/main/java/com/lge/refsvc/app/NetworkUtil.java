/*
 * Classifies the current connection as Wi-Fi, mobile or none, with Wi-Fi winning when both are
 * connected. checkStatusString maps that result to a localized message.
 */
package com.lge.refsvc.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lge.refsvc.BaseActivity;
import com.lge.refsvc.debuger.DebugLog;

public class NetworkUtil {  
    public static final int NETWORK_WIFI = 0;  
    public static final int NETWORK_MOBILE = 1;  
    public static final int NETWORK_NONE = 2;  
	
    public static int checkStatus(Context context) {  
        try {  
            ConnectivityManager cm = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
  
            // If either NetworkInfo lookup returns null or another call throws, the error is
            // logged and -1 is returned.
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
  
            DebugLog.i("refsc", "wifi.isConnected() : " + wifi.isConnected());  
            DebugLog.i("refsc", "mobile.isConnected() : " + mobile.isConnected());  
  
            if (wifi.isConnected()){  
                return NETWORK_WIFI;  
            }  else if (mobile.isConnected()) {  
                return NETWORK_MOBILE;  
            }else{  
                return NETWORK_NONE;  
                        }  
        } catch (Exception e) {  
           DebugLog.e(e);  
        }  
  
        return -1;  
    }  
    
    public static String checkStatusString(Context context){
    	// The cast requires the context to be a BaseActivity; -1 from checkStatus falls through to
    	// the msg_download_none text.
    	BaseActivity act = (BaseActivity)context;
    	int result = checkStatus(context);
    	if(result == NETWORK_WIFI){
    		return act.getString("msg_download_wifi");
    	}else if(result == NETWORK_MOBILE){
    		return act.getString("msg_download_mobile");
    	}    	
    	return act.getString("msg_download_none");
    }
}
