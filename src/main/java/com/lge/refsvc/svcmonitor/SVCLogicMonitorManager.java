/*
 * Returns the device to its previous Wi-Fi network after jig monitoring, or rejoins the jig access
 * point, and reports progress to the caller through listener callbacks. `restore_network`
 * registers `wifi_receiver`, enables `pre_wifi`, and can schedule a timeout on the caller's
 * handler. On a network-state broadcast, the receiver checks whether the previous network is back,
 * or whether Wi-Fi is off as requested. It then unregisters itself and calls `onReadySend` or
 * `onReadyFinish`. With `monitorReconnect` set, scan results drive `reconnect_ap`, and a
 * connection to `cur_jig_bssid` fires `onReconnectComplete`. The caller sets the public fields
 * before starting.
 */
package com.lge.refsvc.svcmonitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import com.lge.refsvc.debuger.DebugLog;

import java.util.List;

public class SVCLogicMonitorManager 
{
	public Context context;
	public Handler handler;
	public String protocalLength;
	public boolean is_sendable = false;
	public int pre_wifi = -1;
	public String cur_jig_bssid = null;
	public String cur_jig_ssid = null;
	public boolean is_wifi_enable = true;
	public WifiManager wifi_manager = null;
	public ConnectivityManager connect_manager = null;
	public NetworkInfo network_info = null;
	
	public boolean monitorReconnect = false;
	private SVCLogicMonitorListener svcLogicMonitorListener;
	
	public interface SVCLogicMonitorListener
	{
		public void onReconnectComplete();
		public void onReadySend();
		public void onReadyFinish();
	}
	
	/**
	 * `context` must be an `Activity`, because receiver registration and the unregister in
	 * `restore_network` cast it; a failed cast is caught and logged.
	 */
	public SVCLogicMonitorManager(Context context, Handler handler, String protocalLength)
	{
		try
		{
			this.context = context;
			this.handler = handler;
			this.protocalLength = protocalLength;
			this.wifi_manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			this.connect_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		catch(Exception e)
		{
			DebugLog.e(e);
		}
	}
	
	public void setOnSVCLogicMonitorListener(SVCLogicMonitorListener listener)
	{
		svcLogicMonitorListener = listener;
	}
	
	/**
	 * Returns the result of `enableNetwork`. When it is false, a toast is shown and the receiver
	 * just registered is removed again.
	 */
	public boolean restore_network(String toast_message)
	{
		boolean result = false;
		try
		{
			DebugLog.i("refsvc", "restore_network");
			DebugLog.i("refsvc", "P60 pre_wifi : " + pre_wifi);
			register_wifi_receiver();
			result = wifi_manager.enableNetwork(pre_wifi, true);
			
			if(is_sendable)
			{
				// The `AP_CHANGE_TIME_OUT` message is removed by the receiver just before
				// `onReadySend`, so if it reaches the handler the switch did not finish within 3
				// s.
				handler.sendEmptyMessageDelayed(Config.AP_CHANGE_TIME_OUT, 3000L);
			}
			DebugLog.i("refsvc", "P60 result:  " + result);
			
			if(!result)
			{
				Toast.makeText(context, toast_message, Toast.LENGTH_LONG).show();
				try
				{
					((Activity)context).unregisterReceiver(wifi_receiver);
					
				}
				catch(Exception e)
				{
					DebugLog.w(e.getMessage());
				}
				
			}
		}
		catch(Exception e)
		{
			DebugLog.e(e);
			return false;
		}
		return result;
	}

	public void register_wifi_receiver()
	{
		try
		{
			DebugLog.i("refsvc", "register_wifi_receiver");
			IntentFilter ifilter = new IntentFilter();
			ifilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			ifilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			((Activity)context).registerReceiver(wifi_receiver, ifilter);
		}
		catch(Exception e)
		{
			DebugLog.e(e);
		}
	}
	
	/**
	 * If the jig's BSSID is in the latest scan results, the saved network with the jig's SSID is
	 * enabled. Otherwise a new scan is started, whose results broadcast runs this check again.
	 */
	private void reconnect_ap()
	{
		try
		{
			DebugLog.i("refsvc", "reconnect_ap");
			List<ScanResult> scanlist = wifi_manager.getScanResults();
			boolean is_available = false;
			
			if(scanlist != null)
			{
				for(ScanResult sc : scanlist)
				{
					if(cur_jig_bssid.equals(sc.BSSID))
					{
						is_available = true;
					}
				}
			}
			DebugLog.i("refsvc", "P60" + is_available);
			if(is_available)
			{
				List<WifiConfiguration> list = wifi_manager.getConfiguredNetworks();
				for(WifiConfiguration wi : list)
				{
					// Saved network SSIDs are stored in quotes, so a jig SSID of ABC matches the
					// stored value "ABC" with its quotes.
					if(("\"" + cur_jig_ssid + "\"").equals(wi.SSID))
					{
						wifi_manager.enableNetwork(wi.networkId, true);
						DebugLog.i("refsvc", "P60 enableNetwork");
						break;
					}
				}
			}
			else
			{			
				wifi_manager.startScan();
			}
		}
		catch(Exception e)
		{
			DebugLog.e(e);
		}
	}
		
	/**
	 * Uses `context` directly; if the receiver is not registered, the exception is only logged as
	 * a warning.
	 */
	public void unregisterReceiver()
	{
		try
		{
			context.unregisterReceiver(wifi_receiver);
		}
		catch(Exception e)
		{
			DebugLog.w(e.getMessage());
		}
	}
	
	private BroadcastReceiver wifi_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
				{
					DebugLog.i("refsvc", "action : SCAN_RESULTS_AVAILABLE_ACTION, monitorReconnect :" + monitorReconnect);
					
					if(monitorReconnect)
					{
						reconnect_ap();
					}
					
				}
				else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
				{
					DebugLog.i("refsvc", "action : NETWORK_STATE_CHANGED_ACTION");
					WifiInfo wifiInfo = wifi_manager.getConnectionInfo();
					network_info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					
					int pre_wifi_id = pre_wifi;
				
					DebugLog.i("revsvc", "[ Memory ]\n*pre_wifi_id : " + pre_wifi_id + "\n*cur_jig_ssid : " + cur_jig_ssid);
					DebugLog.i("revsvc", "[ WifiInfo ]\n*current_networkid : " + wifiInfo.getNetworkId() + "\n*current_ssid : " + wifiInfo.getSSID());
					DebugLog.i("revsvc", "[ NetworkInfo ]\n*NetworkInfo.state : " + network_info.getState() + "\n*NetworkInfo.State.CONNECTED : " + NetworkInfo.State.CONNECTED);
					
					if(monitorReconnect)
					{
						// Reconnection counts as complete only when the device is on a network,
						// that network's BSSID is the jig's, and the broadcast state is CONNECTED.
						if(wifiInfo.getNetworkId() != -1 && cur_jig_bssid != null && cur_jig_bssid.equals(wifiInfo.getBSSID())
						&& network_info.getState() == NetworkInfo.State.CONNECTED)
						{
							if(svcLogicMonitorListener != null)
							{
								svcLogicMonitorListener.onReconnectComplete();
							}
						}
					}
					
					// Applies when not reconnecting and either the previous network id is current
					// again, or Wi-Fi is off and the caller asked for it to stay off.
					if(!monitorReconnect && (pre_wifi == wifiInfo.getNetworkId() || (!wifi_manager.isWifiEnabled() && !is_wifi_enable)))
					{
						if(!is_wifi_enable)
						{
							DebugLog.i("resvc", "P60 wifi disable!!");
							// Turning Wi-Fi off triggers a later state broadcast, which then meets
							// the Wi-Fi-off half of the condition above.
							wifi_manager.setWifiEnabled(false);
						}
						
						if(is_sendable)
						{
							// Send is ready only when connected with Wi-Fi on as requested, or
							// with Wi-Fi off as requested. Unregistering and clearing the timeout
							// come before the callback.
							if((wifi_manager.isWifiEnabled() && is_wifi_enable && network_info.getState() == NetworkInfo.State.CONNECTED)
									|| !wifi_manager.isWifiEnabled() && !is_wifi_enable)

							{
								DebugLog.i("refsvc", "P60 call send_service_data");	
								pre_wifi = -1;
								handler.removeMessages(Config.AP_CHANGE_TIME_OUT);
								
								try
								{
									context.unregisterReceiver(wifi_receiver);
								}
								catch(Exception e)
								{
									DebugLog.e(e);
								}
								
								if(svcLogicMonitorListener != null)
									svcLogicMonitorListener.onReadySend();
							}
						}
						else
						{
							// Used when nothing is to be sent; with no listener set, the hosting
							// `Activity` is finished instead.
							DebugLog.i("refsvc", "finish()");
							pre_wifi = -1;
							
							try
							{
								context.unregisterReceiver(wifi_receiver);
							}
							catch(IllegalArgumentException e)
							{
								DebugLog.e(e);
							}
							
							if(svcLogicMonitorListener != null)
							{
								svcLogicMonitorListener.onReadyFinish();
							}
							else
							{
								((Activity)context).finish();
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				DebugLog.e(e);
			}
		}
	};	
}
