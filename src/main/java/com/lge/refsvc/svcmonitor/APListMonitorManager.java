/*
 * Scans Wi-Fi, keeps results whose SSID contains a fixed substring, gives each one a saved network
 * id, and passes the list to a listener. It then tracks a switch to a chosen network and the
 * return to the network that was connected at construction. The constructor records that network
 * in pre_wifi and asks for Wi-Fi to be enabled. start_wifi_scan registers wifiReceiver and then
 * starts the scan, and the receiver handles the first result broadcast and every network-state
 * change. restore_prev_ap either asks to reconnect to pre_wifi and leaves the receiver to finish,
 * or finishes at once. The finish steps cast context to Activity.
 */
package com.lge.refsvc.svcmonitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lge.refsvc.debuger.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class APListMonitorManager {

    /**
     * -1 means no network id is known. The receiver adopts the current id when this is still -1.
     */
    public int pre_wifi = -1;
    public WifiManager wifi_manager = null;
    public ArrayList<CWifi> list_filtered_wifi = null;
    public boolean is_wifi_scaned = false;
    public boolean is_forward_changed = true;
    /**
     * Goes false while a return to pre_wifi is pending and true once it is done.
     */
    public boolean is_backward_changed = true;
    public boolean is_wifi_enable = true;

    private Context context;
    private String protocalLength;

    public APListMonitorManager(Context ctx, String protocalLength) {

        try {

            context = ctx;
            this.protocalLength = protocalLength;

            wifi_manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getNetworkId gives -1 when no network is connected.
            pre_wifi = wifi_manager.getConnectionInfo().getNetworkId();

            DebugLog.v("refsvc", "P51 pre_wifi net ID: " + pre_wifi);
            DebugLog.v("refsvc", "P51 pre_wifi SSID : " + wifi_manager.getConnectionInfo().getSSID());

            DebugLog.i("refsvc", "wifi enable : " + wifi_manager.isWifiEnabled());

            if (!wifi_manager.isWifiEnabled()) {
                // Records that Wi-Fi was off at construction before enabling is requested.
                is_wifi_enable = false;
                wifi_manager.setWifiEnabled(true);
            }

        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private APLinstMonitorListener aPLinstMonitorListener;

    public interface APLinstMonitorListener {
        public void onScanResult(ArrayList<CWifi> results);
        public void onChangeComplete();
    }

    public void setOnAPLinstMonitorListener(APLinstMonitorListener l) {
        aPLinstMonitorListener = l;
    }

    public void start_wifi_scan() {

        try {
            DebugLog.v("refsvc", "start_wifi_scan");
            // Clearing the flag lets the next scan-result broadcast be processed.
            is_wifi_scaned = false;
            // Registering before startScan means the result broadcast cannot arrive before the
            // receiver is in place.
            register_wifi_receiver();
            wifi_manager.startScan();

        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    public void register_wifi_receiver() {

        try {
            DebugLog.v("refsvc", "register_wifi_receiver");

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(wifiReceiver, intentFilter);

        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    public void get_wifi_scan_result() {

        try {
            DebugLog.v("refsvc", "get_wifi_scan_result");

            list_filtered_wifi = new ArrayList<CWifi>();
            List<ScanResult> scanResults = wifi_manager.getScanResults();
            List<WifiConfiguration> conf_list = wifi_manager.getConfiguredNetworks();

            if (scanResults != null) {
                for (ScanResult sr : scanResults) {

                    // With 101 levels the raw dBm reading maps into the range 0..100.
                    int rssi = WifiManager.calculateSignalLevel(sr.level, 101);

                    // The match is a case-sensitive substring test, so other SSIDs are skipped.
                    if ((sr.SSID.contains("LGE_MV")) ){
                        CWifi wifi = new CWifi();
                        wifi.setSSID(sr.SSID);
                        wifi.setBSSID(sr.BSSID);
                        wifi.setPower(rssi);
                        list_filtered_wifi.add(wifi);
                    }
                }
            }

            // If the configured list is null, the filtered entries get no network id here.
            if (conf_list != null) {
                for (CWifi wifi : list_filtered_wifi) {
                    int network = -1;
                    for (WifiConfiguration configuration : conf_list) {
                        // Saved configurations store SSIDs in quotes, so a scanned MyAP is
                        // compared as "MyAP" with the quotes. The first match wins.
                        if (('"' + wifi.getSSID() + '"').equals(configuration.SSID)) {
                            network = configuration.networkId;
                            break;
                        }
                    }

                    if (network != -1) {
                        wifi.network_id = network;
                    } else {
                        // When no saved entry exists, an open network (key management NONE) is
                        // added for that SSID and BSSID. addNetwork returns -1 on failure, and
                        // that value is stored as it is.
                        WifiConfiguration configuration = new WifiConfiguration();

                        configuration.SSID = '"' + wifi.getSSID() + '"'; //must include "
                        configuration.BSSID = wifi.getBSSID();
                        configuration.status = WifiConfiguration.Status.DISABLED;
                        configuration.priority = 40;

                        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        configuration.allowedAuthAlgorithms.clear();
                        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                        wifi.network_id = wifi_manager.addNetwork(configuration);
                    }
                    // Logs the whole configured list once for each filtered entry.
                    wifi_ssid_log();
                }
            }

            // The listener is called even when no SSID matched and the list is empty.
            if (aPLinstMonitorListener != null)
                aPLinstMonitorListener.onScanResult(list_filtered_wifi);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /////////////
    public void restore_prev_ap() {
        try {

            DebugLog.i("refsvc", "restore_prev_ap");
            WifiInfo now_info = wifi_manager.getConnectionInfo();

            // Reconnects only when both ids are known and differ. For example, pre_wifi 3 and
            // current 7 call enableNetwork(3, true), and the receiver completes the return later.
            // If pre_wifi is -1, nothing is connected, or the ids are equal, the screen finishes
            // at once.
            if (pre_wifi != -1 && now_info.getNetworkId() != -1 && pre_wifi != now_info.getNetworkId()) {

                DebugLog.i("refsvc", "pre_wifi " + pre_wifi + "winfo.getNetworkId() : " + now_info.getNetworkId());
                is_backward_changed = false;
                wifi_manager.enableNetwork(pre_wifi, true);

            } else {

                DebugLog.i("refsvc", "pre_wifi " + pre_wifi + "winfo.getNetworkId() : " + now_info.getNetworkId());
                is_backward_changed = true;
                try {
                    context.unregisterReceiver(wifiReceiver);
                } catch (Exception e) {
                    DebugLog.w(e.getMessage());
                }

                // If context is not an Activity, the cast throws and the outer catch logs it after
                // the receiver is already unregistered.
                Activity activity = (Activity) context;
                activity.finish();
            }

        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private void wifi_ssid_log() {//for debuglogging
        try{
            List<WifiConfiguration> conf_list = wifi_manager.getConfiguredNetworks();
            String ssid = "";
            for (WifiConfiguration configuration : conf_list) {
                ssid += "\n* SSID : " + configuration.SSID + "  network_id : " + configuration.networkId;
            }
            DebugLog.i("revsvc", "[ ap list ]\n" + ssid);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Compared with the current network id to detect the end of a forward switch.
     */
    public int change_netid;

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The manager's own context, the screen, is the one unregistered and finished below.

            try {

                if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                    DebugLog.v("refsvc", "action : SCAN_RESULTS_AVAILABLE_ACTION is_wifi_scaned : " + is_wifi_scaned);

                    // Later scan-result broadcasts are ignored until start_wifi_scan clears the
                    // flag.
                    if(is_wifi_scaned) {
                        //scan only once
                        return;
                    }

                    is_wifi_scaned = true;
                    get_wifi_scan_result();
                } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                    DebugLog.v("refsvc", "action : NETWORK_STATE_CHANGED_ACTION");

                    WifiInfo winfo = wifi_manager.getConnectionInfo();
                    NetworkInfo network_info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                    DebugLog.i("revsvc", "[ Memory ]\n"
                            + "*pre_wifi_id : " + pre_wifi
                            + "\n*change_netid : " + change_netid
                            + "\n*is_backward_changed : " + is_backward_changed);

                    DebugLog.i("revsvc", "[ WifiInfo ]\n"
                            + "*current_networkid : " + winfo.getNetworkId()
                            + "\n*current_ssid : " + winfo.getSSID());

                    DebugLog.i("revsvc", "[ NetworkInfo ]\n"
                            + "*NetworkInfo.state : " + network_info.getState()
                            + "\n*NetworkInfo.State.CONNECTED : " + NetworkInfo.State.CONNECTED);

                    // Adopts the current id if none was known at construction, which can still be
                    // -1 when not connected.
                    if(pre_wifi == -1)
                        pre_wifi = winfo.getNetworkId();

                    // Forward completion needs is_forward_changed to be false, the connected id to
                    // equal change_netid, and the broadcast state to be CONNECTED. Setting the
                    // flag back makes onChangeComplete fire once per switch.
                    if (!is_forward_changed && change_netid == winfo.getNetworkId() && network_info.getState() == NetworkInfo.State.CONNECTED) {
                        is_forward_changed = true;
                        if (aPLinstMonitorListener != null)
                            aPLinstMonitorListener.onChangeComplete();
                    }

                    // Unlike the forward check, this matches the id without checking for CONNECTED
                    // state.
                    if (!is_backward_changed && pre_wifi == winfo.getNetworkId()) {
                        is_backward_changed = true;
                        try {
                            context.unregisterReceiver(wifiReceiver);
                        } catch (Exception e) {
                            DebugLog.w(e.getMessage());
                        }
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                }

            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    };

    public void unregisterReceiver() {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so it
            // is logged as a warning here.
            context.unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            DebugLog.w(e.getMessage());
        }
    }

    /**
     * The SSID comes back in quotes for named networks. null means the lookup threw.
     */
    protected String getConnectedWiFiSSID() {
        try {
            WifiManager wifi_manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifi_manager.getConnectionInfo().getSSID();

        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }
}
