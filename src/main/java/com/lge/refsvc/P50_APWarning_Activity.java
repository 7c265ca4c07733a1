/*
 * Shows a jig-connection warning for the adaptor type passed in the intent. The agree button then
 * does one of two things: with the auto-service setting flag on, it forwards the same extras to
 * the AP list screen; otherwise it checks the Wi-Fi AP and verifies the service jig through the
 * shared CMonitor instance. connectJig registers this screen's three listeners, arms a 10 s
 * timeout (handler message 1) and opens the monitor. A received frame cancels the timeout and
 * moves on to the service-logic screen, while an error or the timeout closes the monitor and shows
 * a dialog. Confirming the wrong-connection dialog calls showWifiSettingActivity, and a result
 * with request code 1000 retries connectJig after 5 s.
 */
package com.lge.refsvc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.item.CustomDialog;
import com.lge.refsvc.svcmonitor.CMonitor;
import com.lge.refsvc.svcmonitor.CWifi;

import java.util.ArrayList;

public class P50_APWarning_Activity extends BaseActivity {
	private TextView textView_adaptor_type;
	private ScrollView sv;
	private LinearLayout lo_bottom;
	private TextView tv_adaptor_change;
	private TextView tv_warning;

	private int scroll_old_y;
	private String chn_id;
	private String model_id;
	private String rnn_no;
	private String adaptor_type;
	private CProtocol protocol;
	private CUser user;
	private final int MAX_RETRY_COUNT = 3; // 최대 재시도 횟수

	/**
	 * Never reassigned in this class, so the service-logic screen always receives -1 as pre_wifi.
	 */
	private int pre_wifi = -1;
	private int change_netid;
	private String cur_jig_bssid = null;		//현재 jig 라우터 AP BSSID
	private String cur_jig_ssid = null;
	private WifiManager wifi_manager = null;		//wifi manager
	
	private ArrayList<CWifi> list_filtered_wifi = null;		//필터링된 ap list
	
	/**
	 * Obtained lazily in connectJig from CMonitor.GetInstance(); it stays null until the first jig
	 * check, which is why stop_monitoring and onDestroy test it.
	 */
	private CMonitor monitor = null;

	/**
	 * Message 1 is the jig timeout, sent 10 s after connectJig and again after each "connected"
	 * progress event; if no frame removes it first, the monitor is closed and the wrong-connection
	 * dialog is offered.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// 1: 수신 타임아웃
				if (msg.what == 1) {
					stop_monitoring();
					dismissProgressDialog();
					customDialog.setConfig(getString("msg_wrong_jig_connection"), null, true);
					customDialog.setPosOnlyButtonText(getString("txt_go_setting"));
					customDialog.show();
				} 
			} catch (Exception ex) {
				DebugLog.e(ex);
			}
		}
	};
	
	private boolean is_wifi_scaned = false;
	private boolean is_forward_changed = true;		//포트리스에서 서비스기기로 AP가 변경 되었는지의 여부 (미변경:false, 변경:true)
	private boolean is_backward_changed = true;			//서비스기기에서 포트리스로 AP가 변경 되었는지의 여부 (미변경:false, 변경:true)
	private boolean is_wifi_enable = true;				//wifi enable 상태인지 disable 상태인지의 여부 (꺼져있으면:false, 켜져있으면:true)
	private int retry_ap_connect = 0;						//AP 재접속 시도 횟수
	private int current_netid = -1;						//현재 접속한 AP Net ID (미접속중, 설정 되기전:-1)
	private boolean isTypeGraph = false;
	
	private CustomDialog.CutomDialogButtonListener cutomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {
		
		@Override
		public void onConfirmListener() {
			try {
				customDialog.dismiss();
				// The dialog's main message text tells which dialog was confirmed: the checksum
				// dialog only closes, while the wrong-connection dialog goes on to the Wi-Fi
				// settings.
				if (customDialog.getMainMsgResId().equals(getString("msg_wrong_checksum"))) {
					DebugLog.i("refsvc", " P51 msg_wrong_checksum_fail");
					return;
				}else if (customDialog.getMainMsgResId().equals(getString("msg_wrong_jig_connection"))) {
					showWifiSettingActivity();
				} 
			} catch (Exception ex) {
				DebugLog.e(ex);
			}
		}
		
		@Override
		public void onCancelListener() {
			customDialog.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
			setContentView(R.layout.activity_p50_apwarning);
			
			customDialog.setListener(cutomDialogButtonListener);
			
			DebugLog.i("refsvc", "P50");

			chn_id = getIntent().getStringExtra("chn_id");
			model_id = getIntent().getStringExtra("model_sno");
			rnn_no = getIntent().getStringExtra("rnn_no");
			adaptor_type = getIntent().getStringExtra("adaptor_type");
			protocol = getIntent().getParcelableExtra("protocol");
			user = getIntent().getParcelableExtra("user");

			isTypeGraph = getIntent().getBooleanExtra("graph", false);
			
			sv = (ScrollView) findViewById(R.id.scroll_view);
			lo_bottom = (LinearLayout) findViewById(R.id.bottom_layout);
			textView_adaptor_type = (TextView) findViewById(R.id.adaptor_type);
			
			textView_adaptor_type.setText(adaptor_type);
			tv_adaptor_change = (TextView) findViewById(R.id.adapter_change);

			tv_warning = (TextView) findViewById(R.id.tvWarning);
			tv_warning.setText(read_warning());

			// Maps the adaptor name to 0–3; any other name leaves -1, so neither the badge style
			// nor the visibility of the change hint is set by the next switch.
			int adaptorType = -1;
			
			switch(adaptor_type){
			case "TYPE_A":
				adaptorType = 0;
				break;
			case "TYPE_B":
				adaptorType = 1;
				break;
			case "TYPE_C":
				adaptorType = 2;
				break;
			case "TYPE_D":
				adaptorType = 3;
				break;
			}
						
			// Only TYPE_A shows the adaptor-change hint; the other types hide it and differ only
			// in badge colour and text colour.
			switch(adaptorType){
				case 0:
					textView_adaptor_type.setBackgroundResource(R.drawable.round_color_red);
					textView_adaptor_type.setTextColor(Color.WHITE);
					tv_adaptor_change.setVisibility(View.VISIBLE);
					break;
				case 1:
					textView_adaptor_type.setBackgroundResource(R.drawable.round_color_blue);
					textView_adaptor_type.setTextColor(Color.WHITE);
					tv_adaptor_change.setVisibility(View.GONE);
					break;
				case 2:
					textView_adaptor_type.setBackgroundResource(R.drawable.round_color_white);
					textView_adaptor_type.setTextColor(Color.BLACK);
					tv_adaptor_change.setVisibility(View.GONE);
					break;
				case 3:
					textView_adaptor_type.setBackgroundResource(R.drawable.round_color_green);
					textView_adaptor_type.setTextColor(Color.WHITE);
					tv_adaptor_change.setVisibility(View.GONE);
					break;
			}
			
			Button btnAgree = (Button) findViewById(R.id.btnAgree);
			btnAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vw) {
					// With the auto-service flag set, the jig check is skipped here and the same
					// extras go to the AP list screen, which replaces this one.
					if (P70_Setting_Activity.isCheckAutoService) {
						DebugLog.i("refsvc", "P50 btnAgree");
						
						Intent intent = new Intent(getApplicationContext(), P51_APList_Activity.class);
						intent.putExtra("chn_id", chn_id);
						intent.putExtra("model_sno", model_id);
						intent.putExtra("rnn_no", rnn_no);
						intent.putExtra("protocol", protocol);
						intent.putExtra("user", user);
						intent.putExtra("graph", isTypeGraph);
						
						startActivity(intent);
						finish();
					} else {
						// Stored in the field because move_next_activity later reads the connected
						// AP's BSSID and SSID from it.
						wifi_manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						if (checkApConnection(wifi_manager) == false) {
							customDialog.setConfig(getString("msg_wrong_jig_connection"), null, true);
							customDialog.setPosOnlyButtonText(getString("txt_go_setting"));
							customDialog.show();
						} else {
							connectJig();
						}
					}
				}
			});
			
			sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@SuppressLint("NewApi")
				@Override
				public void onScrollChanged() {
					int scrollY = sv.getScrollY();
					// Hides the bottom bar while scrolling down, away from the top, unless the
					// scrolled bottom edge equals the warning text's height. Example: old 100, new
					// 150 slides the bar down by its own height; new 80 or 0 brings it back.
					if ((scrollY >= scroll_old_y) && (scrollY != 0) 
							&& (sv.getHeight() + scrollY != tv_warning.getHeight())) {
						lo_bottom.animate().translationY(lo_bottom.getHeight()).setDuration(200).alpha(1);
					} else {
						lo_bottom.animate().translationY(0).setDuration(200).alpha(1);
					}
					scroll_old_y = scrollY;
				}
			});
			// Baseline for the first scroll event, so the first comparison is against the initial
			// position.
			scroll_old_y = sv.getScrollY();
			
			((TextView)findViewById(R.id.list_title)).setText(getString("txt_service_jig_connection"));
			((TextView)findViewById(R.id.txt_warning)).setText(getString("txt_warning"));
			tv_adaptor_change.setText(getString("msg_type_warning"));
			
			btnAgree.setText(getString("txt_next"));
			
		} catch (Exception ex) {
			DebugLog.e(ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.v("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.v("onPause");

	}

	@Override
	protected void onDestroy() {
		// A jig check still waiting for its first frame (timeout armed) ends with the screen, so no
		// later frame, error or timeout acts on it. The 5 s reconnect goes with the handler's other
		// messages.
		if (monitor != null && mHandler.hasMessages(1)) {
			monitor.setReceiveDataListener(null);
			monitor.setOccurErrorListener(null);
			monitor.setProcessListener(null);
			monitor.Close();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// 1000: wifi 설정 화면 요청 코드
			if (requestCode == 1000) {
				showProgressDialog(getString("msg_check_ap"));
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						connectJig();
					}
				}, 5000);
			}
		} catch (Exception ex) {
			DebugLog.e(ex);
		} 
	}

	private String read_warning() {
		return getString("ap_warning");
	}
	
	/**
	 * 
	 * Procedure 결과 수신 리스너<br>
	 *
	 */
	private CMonitor.IReceiveDataListener get_recv_data_listener() {
		return new CMonitor.IReceiveDataListener() {
			@Override
			public void onReceiveData(byte[] data) {
				try {
					DebugLog.i("refsvc", "P51");
					
					// A null frame is ignored, and the pending timeout keeps running.
					if (data == null) return;
			
					// Removed before leaving so the timeout cannot show a dialog after the screen
					// moves on.
					mHandler.removeMessages(1);
					move_next_activity();
				} catch (Exception ex) {
					DebugLog.e(ex);
				}
			}
		};
	}

	/**
	 * 
	 * 에러 처리 응답 리스너<br>
	 *
	 */
	private CMonitor.IOccurErrorListener get_error_listener() {
		return new CMonitor.IOccurErrorListener() {
			@Override
			public void onOccurError(String strerr, int sorket_state) {
				try {
					DebugLog.e("refsvc" ," P51 err : "+strerr);
					// The toast appears for every error, including the socket errors skipped
					// below.
					Toast.makeText(P50_APWarning_Activity.this, "sorket state : "+sorket_state, Toast.LENGTH_SHORT).show();
					
					// Timeout and closed-socket errors return without cancelling message 1, so if
					// no frame follows, the handler's timeout still ends the check.
					if(strerr.contains("ETIMEDOUT")){
						return;
					}
					if(strerr.contains("Socket closed")){
						return;	
					}
					if(strerr.contains("Socket is closed")){
						return;	
					}
					
					mHandler.removeMessages(1);
					stop_monitoring();
					dismissProgressDialog();
					
					// A verify_error gets the checksum dialog with an OK button; any other error
					// gets the wrong-connection dialog with the go-to-settings button.
					if(strerr.contains("verify_error")){
						customDialog.setConfig(getString("msg_wrong_checksum"), null, false);
						customDialog.setPosOnlyButtonText(getString("txt_ok"));
						customDialog.show();
					} else {
						customDialog.setConfig(getString("msg_wrong_jig_connection"), null, true);
						customDialog.setPosOnlyButtonText(getString("txt_go_setting"));
						customDialog.show();
					}			
				} catch (Exception ex) {
					DebugLog.e(ex);
				}
			}
		};
	}
	
	/**
	 * 
	 * Procedure 진행현황 수신 리스너<br>
	 *
	 */
	private CMonitor.IProcessListener get_proc_listener() {
		return new CMonitor.IProcessListener() {
			@Override
			public void onProcess(String proc_msg) {
				try {
					DebugLog.i("refsvc", "P51  :  "+proc_msg);
					
					switch(proc_msg) {
						case "connected":		//통신시작 
							changeProgressMessage(getString("msg_verify_service_jig"));
							//타임아웃 설정
							mHandler.sendEmptyMessageDelayed(1, 10000);
							break;
						case "disconnected":	//연결 종료 
							break;
						case "restart":			//재요청처리
							// Reopens the monitor after the 1 s pause in start_monitoring, without
							// resetting the pending timeout.
							start_monitoring();
							break;
					}
				} catch (Exception ex) {
					DebugLog.e(ex);
				}
			}
		};
	}

	private void move_next_activity(){
		try {
			DebugLog.i("refsvc", "P51 move_next_activity ====");
			DebugLog.i("refsvc", "chn_id : "+chn_id);
			DebugLog.i("refsvc", "pre_wifi : "+pre_wifi);
			// wifi_manager is assigned only in the agree button's non-auto branch; these reads
			// take the connection as it is when the frame arrives.
			DebugLog.i("refsvc", "cur_jig_bssid : "+wifi_manager.getConnectionInfo().getBSSID());
			DebugLog.i("refsvc", "cur_jig_ssid : "+wifi_manager.getConnectionInfo().getSSID());
			DebugLog.i("refsvc", "is_wifi_enable : "+is_wifi_enable);
			DebugLog.i("refsvc", "P51 move_next_activity ====");
			
			Intent intent = new Intent(getApplicationContext(), P60_SvcLogic_Activity.class);
			
			intent.putExtra("chn_id", chn_id);
			// The currently connected AP, read at this moment, is passed on as the jig's BSSID and
			// SSID.
			intent.putExtra("cur_jig_bssid", wifi_manager.getConnectionInfo().getBSSID());
			intent.putExtra("cur_jig_ssid", wifi_manager.getConnectionInfo().getSSID());
			intent.putExtra("pre_wifi", pre_wifi);
			intent.putExtra("wifi_enable", is_wifi_enable);
			intent.putExtra("model_sno", model_id);
			intent.putExtra("rnn_no", rnn_no);
			intent.putExtra("protocol", protocol);
			intent.putExtra("user", user);
			intent.putExtra("graph", isTypeGraph);
			
			startActivity(intent);
			
			// The progress dialog shown during the check is dismissed only after the next screen
			// is started.
			dismissProgressDialog();
			finish();
		} catch (Exception ex) {
			DebugLog.e(ex);
		}
	}
	
	private void start_monitoring() {
		DebugLog.i("refsvc", "P51 start_monitoring");
		
		try {
			// Pauses the calling thread for 1 s before opening; from connectJig and the progress
			// listener, that thread is the one handling this activity's events.
			Thread.sleep(1000);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			// protocol_length is a string parsed to int; if it is not numeric, the exception is
			// logged, the monitor stays closed, and only the timeout ends the wait.
			monitor.Open(true, Integer.parseInt(protocol.protocol_length));
		} catch (Exception ex) {
			DebugLog.e(ex);
		}
	}

	private void stop_monitoring() {
		DebugLog.i("refsvc", "P51 stop_monitoring");
		
		try {
			if (monitor != null) {
				// Close is followed by a 1 s pause on the calling thread, even when there is no
				// monitor to close.
				monitor.Close();
			}
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			DebugLog.e(ex);
		}
	}

	/**
	 * Jig 접속
	 */
	public void connectJig() {
		try {
			// Clears pending timeouts, so a retry starts with a single fresh 10 s window instead
			// of inheriting an older one.
			mHandler.removeMessages(2);
			mHandler.removeMessages(1);
			// Listeners are bound once per activity instance; later retries reuse the same monitor
			// and listeners.
			if (monitor == null) {
				monitor = CMonitor.GetInstance();
				monitor.setReceiveDataListener(get_recv_data_listener());
				monitor.setOccurErrorListener(get_error_listener());
				monitor.setProcessListener(get_proc_listener());
			}
			changeProgressMessage(getString("msg_verify_service_jig"));
			mHandler.sendEmptyMessageDelayed(1, 10000);
			is_forward_changed = true;
			// Forwarded to the service-logic screen as wifi_enable, so it is false whenever a jig
			// check led there.
			is_wifi_enable = false;
			start_monitoring();
		} catch (Exception ex) {
			DebugLog.e(ex);
		}
	}
}
