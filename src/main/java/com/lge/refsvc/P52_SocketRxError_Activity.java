/*
 * Shows a socket receive error and, on leaving, returns the device to the Wi-Fi network whose id
 * arrived as "pre_wifi". onCreate builds the warning from "error_msg" and registers wifi_receiver
 * for network state changes. Back or the return button finishes at once if that network is already
 * current. Otherwise it clears is_backward_changed and enables the network, and wifi_receiver
 * finishes once the network reports CONNECTED. The receiver is unregistered on each finishing path
 * and again in onDestroy, and failures there are only logged.
 */
package com.lge.refsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CNetwork;

public class P52_SocketRxError_Activity extends BaseActivity {
	
	private WifiManager wifi_manager;
	
	private String err_msg = null;
	private TextView tv_warning = null;
	/**
	 * -1 when the extra is absent; it is set back to -1 once the receiver sees the restore
	 * complete.
	 */
	private int pre_wifi; 
	/**
	 * Stays true until onBackPressed starts a switch, so state changes before that never finish
	 * the screen.
	 */
	private boolean is_backward_changed = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
			setContentView(R.layout.activity_p52_socketrxerror);
			DebugLog.i("refsvc", "P52");
			pre_wifi = getIntent().getIntExtra("pre_wifi", -1);
			err_msg = getIntent().getStringExtra("error_msg");
			
			tv_warning = (TextView) findViewById(R.id.tvWarning);
			tv_warning.setText(read_warning());
			
			Button btn_exit = (Button) findViewById(R.id.btnAgree);
			btn_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DebugLog.i("refsvc", "P52  btnAgree");
					// The button reuses the back logic, so both exits restore the previous network
					// the same way.
					onBackPressed();
				}
			});
			
			TextView tv_title = (TextView) findViewById(R.id.list_title);
			tv_title.setText(getString("txt_service_jig_connection"));
			TextView txt_warning = (TextView) findViewById(R.id.txt_warning);
			txt_warning.setText(getString("txt_warning"));
			btn_exit.setText(getString("txt_return"));
			
			wifi_manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			IntentFilter intf = new IntentFilter();
			intf.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiver(wifi_receiver, intf);
			CNetwork.initNetwork(this);
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}

	@Override
	protected void onResume() {
		DebugLog.v("onResume");		
		super.onResume();
	}

	@Override
	protected void onPause() {
		DebugLog.v("onPause");		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(wifi_receiver);
		} catch (Exception e) {
			// Android throws when the receiver is already unregistered, as after the receiver's
			// own finish path. That case is only logged.
			DebugLog.w(e.getMessage());
		}
		super.onDestroy();
	}
	
	// Finishes once the previous network is connected again after going back
	private BroadcastReceiver wifi_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
				{	
					WifiInfo info = wifi_manager.getConnectionInfo();
					NetworkInfo network_info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					DebugLog.i("refsvc", "P52  is_backward_changed" + is_backward_changed + " pre_wifi : " + pre_wifi + "info.getNetworkId()" + info.getNetworkId());			
					// Finishes only after onBackPressed cleared the flag and the network with id
					// pre_wifi is connected.
					if(!is_backward_changed && pre_wifi== info.getNetworkId() && network_info.getState() == NetworkInfo.State.CONNECTED)
					{
						// The id is reset so that no later broadcast can match it again.
						pre_wifi = -1;
						try
						{
							unregisterReceiver(wifi_receiver);
						}
						catch(Exception e)
						{
							DebugLog.w(e.getMessage());
						}
						finish();
					}
				}
			}
			catch(Exception e)
			{
				DebugLog.e(e);
			}
		}
	};	
	
	private String read_warning() {
		String warning_str = null;
		try {
			if (err_msg != null) {
				DebugLog.i("refsvc", "P52 err_msg " + err_msg);
			}
			// A null err_msg throws here, and the catch returns an empty warning.
			if(err_msg.contains("EHOSTUNREACH")){
				warning_str = getString("err_EHOSTUNREACH");
			}else{
				// Any other error shows the generic text with the raw message on the next line.
				warning_str = getString("socket_rx_error") + "\n" + err_msg;			
				DebugLog.i("refsvc", "P52 err_msg " + warning_str);				
			}
		} catch (Exception e) {
			DebugLog.e(e);
			return "";
		}
		return warning_str;
	}

	@Override
	public void onBackPressed() {
		try
		{
			WifiInfo winfo = wifi_manager.getConnectionInfo();
			DebugLog.i("refsvc", "P52  pre_wifi :  " + pre_wifi +  "winfo.getNetworkId() : " + winfo.getNetworkId());
			
			// getNetworkId is -1 when not associated, so a missing pre_wifi also finishes at once
			// while disconnected. Example: pre_wifi 5 and current id 5 finish immediately.
			if (pre_wifi == winfo.getNetworkId()) {
				try {
					unregisterReceiver(wifi_receiver);
				} catch (Exception e) {
					DebugLog.w(e.getMessage());
				}		
				finish();
			}else{		
				is_backward_changed = false;
				// The receiver finishes once the previous network reports connected. It finishes
				// here only when that network can't be enabled: none was given, or it is no longer
				// saved.
				if (!wifi_manager.enableNetwork(pre_wifi, true)) {
					finish();
				}
			}
		}catch(Exception e)
		{
			DebugLog.e(e);
		}
	}	
}
