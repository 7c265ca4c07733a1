/*
 * Lists the access points found by APListMonitorManager, switches the device onto the one the user
 * taps, and then opens the service logic screen or the graph screen. onResume and the refresh
 * button start a scan under a progress dialog, and onScanResult fills the list. A tap arms a
 * time-out message, records the chosen network id and jig BSSID/SSID, and then either moves on at
 * once, turns Wi-Fi on and rescans, or calls enableNetwork. The manager's onChangeComplete
 * callback leads to move_next_activity. Time-outs retry through mHandler and end in a failure
 * dialog whose buttons retry or restore the previous AP.
 */
package com.lge.refsvc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.refsvc.adapter.WifiListAdapter;
import com.lge.refsvc.app.NetworkUtil;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.item.CustomDialog;
import com.lge.refsvc.svcmonitor.APListMonitorManager;
import com.lge.refsvc.svcmonitor.CWifi;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class P51_APList_Activity extends BaseActivity{
	
	
	private final int MAX_RETRY_COUNT = 3;
	private String chn_id = null;
	private String model_id = null;
	private String rnn_no = null;
	private CUser user = null;
	private CProtocol protocol = null;
	private String cur_jig_bssid = null;
	private String cur_jig_ssid = null;	
	
	private ImageView btn_refresh = null;
	private ListView lv_wifi_ap_list = null;
	private APListMonitorManager aPListMonitorManager;
	/**
	 * Counts time-out retries for the current tap and is compared with MAX_RETRY_COUNT in
	 * mHandler; only an item tap resets it to 0.
	 */
	private int retry_ap_connect = 0;
	
	// Message 2: AP change time-out, 1: AP manager wifi time-out
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try
			{
				// Only code 2 is handled here; code 1 is removed in the tap handler but never
				// acted on.
				if(msg.what == 2)
				{
					DebugLog.i("refsvc", "P51 AppConfig.AP_CHANGE_TIME_OUT ");
					
					// With MAX_RETRY_COUNT 3, the time-outs arriving with the counter at 0, 1 and
					// 2 each re-post a 3 s retry. The one at 3 shows the failure dialog, about
					// 10+3+3+3 = 19 s after the tap.
					if(retry_ap_connect < MAX_RETRY_COUNT){
						DebugLog.i("refsvc", "P51 AP_CHANGE_TIME_OUT retry " + retry_ap_connect);					
						mHandler.sendEmptyMessageDelayed(2,3000);					
						retry_ap_connect++;
						// Asks the manager to register its receiver again so it keeps watching for
						// the switch during the retry.
						aPListMonitorManager.register_wifi_receiver();
					}else{
						DebugLog.i("refsvc", "P51 AP_CHANGE_TIME_OUT retry fail ");
						// Giving up stops the manager's receiver, so a late connection no longer
						// triggers onChangeComplete while the dialog is open.
						dismissProgressDialog();
						aPListMonitorManager.unregisterReceiver();
						// The text set here is matched again in cutomDialogButtonListener to pick
						// the retry or restore path.
						customDialog.setConfig(getString("msg_ap_connection_fail"), null, true);
						customDialog.show();
					}
				}
			}catch(Exception e) {
				DebugLog.e(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
			setContentView(R.layout.activity_p51_aplist);		
			DebugLog.i("refsvc", " P51");
			// These extras are not used on this screen except protocol; move_next_activity passes
			// them on to the next activity.
			chn_id = getIntent().getStringExtra("chn_id");
			model_id = getIntent().getStringExtra("model_sno");
			rnn_no = getIntent().getStringExtra("rnn_no");
			protocol = getIntent().getParcelableExtra("protocol");
			user = getIntent().getParcelableExtra("user");
						
			// Confirm and cancel on the inherited dialog are dispatched by the dialog's message
			// text in cutomDialogButtonListener.
			customDialog.setListener(cutomDialogButtonListener);
			lv_wifi_ap_list = (ListView)findViewById(R.id.list_wifi);
			btn_refresh = (ImageView)findViewById(R.id.btnRefresh);
			btn_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DebugLog.i("refsvc", " P51 btn_refresh");
					showProgressDialog(getString("msg_wifi_scanning"));
					aPListMonitorManager.start_wifi_scan();
				}
			});			
			
			// The manager must exist before onResume calls start_wifi_scan. It needs the protocol
			// extra, because protocol_length is read from it here.
			aPListMonitorManager = new APListMonitorManager(this, protocol.protocol_length);
			aPListMonitorManager.setOnAPLinstMonitorListener(new APListMonitorManager.APLinstMonitorListener() {
				
				@Override
				public void onScanResult(ArrayList<CWifi> list) {
					dismissProgressDialog();
					
					// Each result replaces the adapter. Taps read list_filtered_wifi by position,
					// so that list must keep the same order as the one shown.
					lv_wifi_ap_list.setAdapter(new WifiListAdapter(getApplicationContext() ,list));
				}
				
				@Override
				public void onChangeComplete() {
					// The manager reports that the switch to the chosen AP is done.
					move_next_activity();
				}
			});

			lv_wifi_ap_list.setOnItemClickListener(select_ap_listener);

			TextView tv_title = (TextView) findViewById(R.id.list_title);
			tv_title.setText(getString("sub_title_select_jig"));
			TextView tv_sub_title = (TextView) findViewById(R.id.sub_title_ap_list);
			tv_sub_title.setText(getString("sub_title_ap_list"));			
			
			NetworkUtil.checkStatus(getApplicationContext());
			
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}
	
	@Override
	protected void onResume() {
		DebugLog.v("onResume");		
		super.onResume();
		try {
			// A scan starts on every resume, so coming back to this screen refreshes the list.
			// onScanResult closes the dialog.
			showProgressDialog(getString("msg_wifi_scanning"));
			aPListMonitorManager.start_wifi_scan();
		} catch (Exception e) {
			DebugLog.e(e);
		}
		
	}	
	
	@Override
	protected void onPause() {
		DebugLog.v("onPause");		
		dismissProgressDialog();
		super.onPause();
	}
		
	AdapterView.OnItemClickListener select_ap_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// Each tap starts a fresh retry budget and a 10 s time-out before any switching is
				// tried.
				retry_ap_connect = 0;
				showProgressDialog(getString("msg_ap_connecting"));
				mHandler.sendEmptyMessageDelayed(2,10000);

				aPListMonitorManager.is_forward_changed = false;
				aPListMonitorManager.change_netid = aPListMonitorManager.list_filtered_wifi.get(position).network_id;
				int current_netid = aPListMonitorManager.wifi_manager.getConnectionInfo().getNetworkId();
				cur_jig_bssid = aPListMonitorManager.list_filtered_wifi.get(position).getBSSID();
				cur_jig_ssid = aPListMonitorManager.list_filtered_wifi.get(position).getSSID();
				
				DebugLog.i("refsvc", "P51 BSSID :  " + aPListMonitorManager.list_filtered_wifi.get(position).getBSSID() + "SSID" +  aPListMonitorManager.list_filtered_wifi.get(position).getSSID());
				DebugLog.i("refsvc", "P51 change_netid :  " + aPListMonitorManager.change_netid + "current_netid : " + current_netid);
				DebugLog.i("revsvc","P51 cur_jig_bssid : " + cur_jig_bssid + " cur_jig_ssid : " + cur_jig_ssid);
				
				// If the device is already on the chosen network, both time-outs are cancelled and
				// the next screen opens without waiting for a connection change.
				if(aPListMonitorManager.change_netid == current_netid){
					DebugLog.i("refsvc", "P51 call start monitor");
					mHandler.removeMessages(2);
					mHandler.removeMessages(1);
					aPListMonitorManager.is_forward_changed = true;
					aPListMonitorManager.is_wifi_enable = false;
					move_next_activity();
				}else{
					boolean is_wifiEnable = aPListMonitorManager.wifi_manager.isWifiEnabled();
					
					// If Wi-Fi is off, the time-out is cancelled, Wi-Fi is switched on and a new
					// scan runs. No connection to the chosen network is attempted in this branch.
					if(!is_wifiEnable){
						DebugLog.i("refsvc", "P51 iswifiEnable false");
						changeProgressMessage(getString("msg_wifi_enable"));
						aPListMonitorManager.is_wifi_enable = false;
						aPListMonitorManager.is_forward_changed = true;
						
						mHandler.removeMessages(2);
						aPListMonitorManager.wifi_manager.setWifiEnabled(true);
						showProgressDialog(getString("msg_wifi_scanning"));
						aPListMonitorManager.start_wifi_scan();
					}else{
						// The second argument disables other networks. The 10 s time-out stays
						// armed until onChangeComplete leads to finish and onDestroy clears the
						// handler.
						boolean result = aPListMonitorManager.wifi_manager.enableNetwork(aPListMonitorManager.change_netid, true);
						if(!result){
							Toast.makeText(getApplicationContext(), getString("msg_connect_fail"), Toast.LENGTH_LONG).show();
						}
						DebugLog.i("refsvc", "P51 enableNetwork result : " + result);
					}
				}

		
			}catch(Exception e) {
				DebugLog.e(e);
	
			}
		}
		
	};
	
	private void move_next_activity(){
		try {
			// The receiver is unregistered first so that no further connection events reach this
			// screen while it is leaving.
			aPListMonitorManager.unregisterReceiver();
			Intent intent = null;
			DebugLog.i("refsvc", "P51 move_next_activity ====");
			DebugLog.i("refsvc", "chn_id : " + chn_id);
			DebugLog.i("refsvc", "pre_wifi : " + aPListMonitorManager.pre_wifi);
			DebugLog.i("refsvc", "cur_jig_bssid : " + cur_jig_bssid);
			DebugLog.i("refsvc", "cur_jig_ssid : " + cur_jig_ssid);
			DebugLog.i("refsvc", "is_wifi_enable : " + aPListMonitorManager.is_wifi_enable);
			DebugLog.i("refsvc", "P51 move_next_activity ====");
			
			// The graph extra comes from this screen's own launching intent. Both targets receive
			// the same extras.
			boolean isGraph = getIntent().getBooleanExtra("graph", false);
			
			if (isGraph == false) {
				intent = new Intent(getApplicationContext(), P60_SvcLogic_Activity.class);
				intent.putExtra("chn_id", chn_id);
				intent.putExtra("cur_jig_bssid", cur_jig_bssid);
				intent.putExtra("cur_jig_ssid", cur_jig_ssid);
				intent.putExtra("pre_wifi", aPListMonitorManager.pre_wifi);
				intent.putExtra("wifi_enable", aPListMonitorManager.is_wifi_enable);				
				intent.putExtra("model_sno", model_id);
				intent.putExtra("rnn_no", rnn_no);
				intent.putExtra("protocol", protocol);
				intent.putExtra("user", user);
				startActivity(intent);
			} else {
				intent = new Intent(getApplicationContext(), P61_SvcGraph_Activity.class);
				intent.putExtra("chn_id", chn_id);
				intent.putExtra("cur_jig_bssid", cur_jig_bssid);
				intent.putExtra("cur_jig_ssid", cur_jig_ssid);
				intent.putExtra("pre_wifi", aPListMonitorManager.pre_wifi);
				intent.putExtra("wifi_enable", aPListMonitorManager.is_wifi_enable);				
				intent.putExtra("model_sno", model_id);
				intent.putExtra("rnn_no", rnn_no);
				intent.putExtra("protocol", protocol);
				intent.putExtra("user", user);
				startActivity(intent);
			}
			dismissProgressDialog();
			// This screen is finished so that back from the next screen does not return here.
			finish();
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}


	@Override
	public void onBackPressed() {
		DebugLog.i("refsvc", "P51");

		// super is not called, so back only asks the manager to restore the previous AP and does
		// not close this screen itself.
		aPListMonitorManager.restore_prev_ap();
	}

	@Override
	protected void onDestroy() {
		DebugLog.i("refsvc", "P51");
		try {
			// Pending time-outs are dropped so the handler never shows a dialog after the activity
			// is destroyed.
			mHandler.removeCallbacksAndMessages(null);
			if (customDialog != null && customDialog.isShowing()) {
				customDialog.dismiss();
				customDialog = null;
			}
			
		} catch (Exception e) {
			DebugLog.e(e);
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onStop() {
		aPListMonitorManager.unregisterReceiver();
		super.onStop();
	}

	private CustomDialog.CutomDialogButtonListener cutomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {

		@Override
		public void onConfirmListener() {
			try {
				customDialog.dismiss();
				
				// Retry after a failed connection posts a 5 s time-out but leaves retry_ap_connect
				// at its limit. Its next time-out therefore goes straight back to the failure
				// dialog.
				if(customDialog.getMainMsgResId().equals(getString("msg_ap_connection_fail"))){
					DebugLog.i("refsvc", " P51 msg_ap_connection_fail");
					showProgressDialog(getString("msg_ap_connecting"));
					mHandler.sendEmptyMessageDelayed(2, 5000);
					aPListMonitorManager.register_wifi_receiver();
				}else if(customDialog.getMainMsgResId().equals(getString("msg_socket_connection_fail"))){									
					DebugLog.i("refsvc", " P51 msg_socket_connection_fail");
					showProgressDialog(getString("msg_verify_service_jig"));
					// After a socket failure, confirming moves on to the next screen anyway.
					move_next_activity();
				}else if(customDialog.getMainMsgResId().equals(getString("msg_wrong_checksum"))){
					DebugLog.i("refsvc", " P51 msg_wrong_checksum_fail");
					aPListMonitorManager.restore_prev_ap();
				}
			} catch (Exception e) {
				DebugLog.e(e);
			}
		}
		
		@Override
		public void onCancelListener() {
			try {
				customDialog.dismiss();
				
				// Cancel after a failed connection re-registers the receiver before asking for the
				// previous AP to be restored.
				if(customDialog.getMainMsgResId().equals(getString("msg_ap_connection_fail"))){
					DebugLog.i("refsvc", "P51 msg_ap_connection_fail");
					aPListMonitorManager.register_wifi_receiver();
					aPListMonitorManager.restore_prev_ap();
				}
				else if(customDialog.getMainMsgResId().equals(getString("msg_socket_connection_fail"))){
					DebugLog.i("refsvc", "P51 msg_socket_connection_fail");
					aPListMonitorManager.restore_prev_ap();
				}
			} catch (Exception e) {
				DebugLog.e(e);	
			}
		}
		
	};
}
