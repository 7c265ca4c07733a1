/*
 * Shows a live chart and a value list for data frames streamed from a bound SocketService, and
 * drives the connection, reconnect and shutdown dialogs of a monitoring session. onCreate builds
 * one CGraphElement per protocol element from the intent's protocol, gives them with the rx
 * history lists to the CGraphManager instance, and binds the service; onServiceConnected installs
 * the listeners and starts monitoring. Each received frame is added to list_rx_date and
 * list_rx_data, fed to the chart and resets the signal dot, while delayed mHandler messages turn
 * silence into reconnect or error dialogs. customDialog's confirm and cancel callbacks choose an
 * action by the dialog's message, and FinishActivityAsyncTask tears the session down before
 * finishing.
 */
package com.lge.refsvc;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CGraphElement;
import com.lge.refsvc.item.CGraphManager;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CProtocolElement;
import com.lge.refsvc.item.CustomDialog;
import com.lge.refsvc.pages.Page_Common;
import com.lge.refsvc.service.SocketService;
import com.lge.refsvc.svcmonitor.CMonitor;
import com.lge.refsvc.svcmonitor.Config;
import com.lge.refsvc.svcmonitor.SVCLogicMonitorManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONObject;

public class P61_SvcGraph_Activity extends BaseActivity {

    // MONITORING , AP CHANGE TIMEOUT
    private final int MAX_RETRY_COUNT = 3;
    /**
     * Used here only to resolve display names through getName(session), both when building the
     * chart elements in onCreate and when the menu button serialises elements.
     */
    public SessionManager session = null;

    private Button menu_btn;
    private Button orient_btn;
    private ImageView btnBack;
    private TextView tvNavi;
    private ListView list_view;
    private LinearLayout lo_graph;
    private ImageView signalImage;

    /**
     * Latest frame given to onReceiveData; every list row computes its value from this one buffer,
     * so before the first frame arrives each row's GetValue is passed null.
     */
    byte[] mrx_data = null;
    /**
     * Elements currently charted and listed: onCreate fills it with every protocol element, and
     * onActivityResult clears and refills it with only the items the menu returns as selected.
     * ListAdapter reads this field for its count and rows.
     */
    private List<CGraphElement> graph_elements = null;
    private CGraphManager graph_manager = null;
    private CProtocol protocol = null;
    /**
     * Counts AP_CHANGE_TIME_OUT retries against MAX_RETRY_COUNT; only the termination answers in
     * the dialog listener set it back to 0.
     */
    private int retry_ap_connect = 0;

    private String chn_id = null;
    private String model_sno = null;
    private String rnn_no = null;
    private LinearLayout pnlTitle;

    /**
     * Stays -1 until onConfigurationChanged first runs; orient_btn and onBackPressed treat every
     * value other than ORIENTATION_LANDSCAPE, including -1, as portrait.
     */
    private int currentOrientation = -1;
    private ListAdapter listAdapter;

    /**
     * Both collections are keyed by element_id: any id in selectedIdList must also map to an
     * element in selectedGraphElementList, because the menu button reads the map entry's fields
     * directly and a missing entry throws, is caught, and opens no menu.
     */
    private ArrayList<String> selectedIdList = new ArrayList<String>();
    private HashMap<String, CGraphElement> selectedGraphElementList = new HashMap<String, CGraphElement>();

    // TIME_OUT
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The handler is created with the activity, so it runs on the UI thread and may touch
        // views and dialogs directly. The signal watchdog is a chain: each frame posts
        // MONITORING_SIG_TIME_OUT after 300 ms, which turns the dot black and posts
        // MONITORING_NO_RESPONSE after 10 s. Example: a last frame at t=0 gives black at 0.3 s and
        // the no-response dialog at 10.3 s, unless another frame arrives first and removes both.
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Posted 30 s after the user confirms a reconnect and removed by any received
                    // frame, so reaching this case means the reconnect produced no data in that
                    // time.
                    case Config.MONITORING_TIME_OUT:
                        DebugLog.w("refsvc", "P60 MONITORING_TIME_OUT");
                        // Without auto service no reconnect is offered; the dialog points to
                        // settings, and confirming msg_wrong_jig_connection opens the Wi-Fi
                        // settings screen.
                        if (P70_Setting_Activity.isCheckAutoService == false) {
                            customDialog.setConfig(getString("msg_wrong_jig_connection"), null, false);
                            customDialog.setPosOnlyButtonText(getString("txt_go_setting"));
                            customDialog.show();
                        } else {
                            try {
                                // Drops the Wi-Fi receiver of the failed reconnect before offering
                                // a new one; confirming msg_socket_error_reconnect registers it
                                // again. Failure to unregister is only logged.
                                svcLogicMonitorManager.unregisterReceiver();
                            } catch (Exception e) {
                                DebugLog.w(e.getMessage());
                            }
                            dismissProgressDialog();

                            // Skipped while any dialog is up, so an open question to the user is
                            // never replaced by this one.
                            if (customDialog.isShowing() == false) {
                                stopMonitoring();

                                customDialog.setConfig(getString("msg_socket_error_reconnect"), null, true);
                                customDialog.show();
                            }
                        }
                        break;
                    case Config.AP_CHANGE_TIME_OUT:
                        DebugLog.w("refsvc", "P60 AP_CHANGE_TIME_OUT");
                        // Example: retry_ap_connect goes 0, 1, 2, 3 over successive messages, each
                        // re-registering the Wi-Fi receiver and reposting this message 3 s later;
                        // at 3 the chain stops, so at most three retries span about 9 s.
                        if (retry_ap_connect < MAX_RETRY_COUNT) {
                            retry_ap_connect++;

                            svcLogicMonitorManager.register_wifi_receiver();
                            mHandler.sendEmptyMessageDelayed(Config.AP_CHANGE_TIME_OUT, 3000);
                        }
                        break;
                    case Config.MONITORING_SIG_TIME_OUT:
                        signalImage.setBackgroundResource(R.drawable.bullet_black);
                        DebugLog.w("refsvc", "P60 MONITORING_SIG_TIME_OUT");
                        // Removed before reposting so only one no-response deadline is pending; it
                        // is scheduled only when onCreate loaded a protocol.
                        mHandler.removeMessages(Config.MONITORING_NO_RESPONSE);
                        if (protocol != null) {
                            mHandler.sendEmptyMessageDelayed(Config.MONITORING_NO_RESPONSE, 10000);
                        }
                        break;
                    case Config.MONITORING_NO_RESPONSE:
                        DebugLog.w("refsvc", "P60 MONITORING_NO_RESPONSE monitorReconnect : " + svcLogicMonitorManager.monitorReconnect);
                        if (P70_Setting_Activity.isCheckAutoService == false) {
                            customDialog.setConfig(getString("msg_wrong_jig_connection"), null, false);
                            customDialog.setPosOnlyButtonText(getString("txt_go_setting"));
                            customDialog.show();
                        } else {
                            // monitorReconnect true means a user-confirmed reconnect is running
                            // under its own 30 s MONITORING_TIME_OUT, so silence does not raise a
                            // second dialog then.
                            if (!customDialog.isShowing() && svcLogicMonitorManager.monitorReconnect == false) {
                                DebugLog.w("refsvc", "P60 MONITORING_NO_RESPONSE");
                                stopMonitoring();

                                customDialog.setConfig(getString("msg_socket_reconnect"), null, true);
                                customDialog.show();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
            setContentView(R.layout.activity_p61_graph);

            session = new SessionManager(this);

            signalImage = (ImageView) findViewById(R.id.signalImage);
            tvNavi = (TextView) findViewById(R.id.txt_position);
            tvNavi.setText("Monitor");
            btnBack = (ImageView) findViewById(R.id.btnBack);
            menu_btn = (Button) findViewById(R.id.menu_btn);

            list_view = (ListView) findViewById(R.id.list_view);

            // Sends every protocol element, charted or not, as one JSON array string so
            // P62_SvcGraph_Menu can list them all; its answer returns to onActivityResult with
            // request code 1000.
            menu_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(P61_SvcGraph_Activity.this, P62_SvcGraph_Menu.class);

                        JSONArray items = new JSONArray();
                        for (int i = 0; i < protocol.protocol_elements.size(); i++) {
                            CProtocolElement element = protocol.protocol_elements.get(i);

                            JSONObject obj = new JSONObject();
                            obj.put("ElementID", element.element_id);
                            obj.put("ElementName", element.getName(session));
                            obj.put("ElementType", element.element_type);
                            obj.put("ElementPosition", element.element_position);
                            obj.put("ElementDecoration", element.element_decoration);

                            // Colour, weight, distance and selection are only sent for ids currently
                            // in the selection. Other elements reach the menu without these keys.
                            if (selectedIdList.contains(element.element_id)) {
                                CGraphElement ele = selectedGraphElementList.get(element.element_id);
                                obj.put("ElementColor", ele.ElementColor);
                                obj.put("ElementWeight", ele.ElementWeight);
                                obj.put("ElementDistance", ele.ElementDistance);
                                obj.put("ElementSelected", ele.ElementSelected);
                            }

                            items.put(obj);
                        }
                        // onActivityResult parses the reply's items extra with the same keys using
                        // getString, so every item marked selected in the reply must carry
                        // ElementColor, ElementWeight and ElementDistance.
                        intent.putExtra("items", items.toString());

                        startActivityForResult(intent, 1000);
                    } catch (Exception e) {
                        DebugLog.e(e);
                    }
                }
            });

            orient_btn = (Button) findViewById(R.id.orient_btn);
            // The toggle reads currentOrientation, which only onConfigurationChanged sets; while
            // it is still -1 the first tap requests landscape. setDisplayMode is applied at once
            // instead of waiting for the configuration callback.
            orient_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setDisplayMode(0);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        setDisplayMode(1);
                    }
                }
            });

            // Swaps the overlay buttons for the value list; back closes the list again and a tap
            // on the chart brings the buttons back.
            findViewById(R.id.detail_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.detail_btn).setVisibility(View.GONE);
                    menu_btn.setVisibility(View.GONE);
                    orient_btn.setVisibility(View.GONE);
                    list_view.setVisibility(View.VISIBLE);
                }
            });

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            pnlTitle = (LinearLayout) findViewById(R.id.pnlTitle);

            // The intent must carry the protocol parcelable: without it the next line throws, the
            // catch at the end logs it, and the monitor manager and service binding are never set
            // up.
            protocol = getIntent().getParcelableExtra("protocol");
            // protocol_elements is rebuilt from protocol_element here; both the loop below and the
            // menu button iterate this list.
            protocol.protocol_elements = CProtocol.GetElementList(protocol.protocol_element);

            graph_elements = new ArrayList<CGraphElement>();

            CProtocolElement element;
            // Every element starts charted and selected with ElementSelected "1"; this loop sets
            // no colour, weight or distance.
            for (int i = 0; i < protocol.protocol_elements.size(); i++) {
                element = protocol.protocol_elements.get(i);
                CGraphElement ele = new CGraphElement();

                ele.ElementID = element.element_id;
                ele.ElementName = element.getName(session);
                ele.ElementType = element.element_type;
                ele.ElementPosition = element.element_position;
                ele.ElementDecoration = element.element_decoration;
                ele.ElementSelected = "1";

                graph_elements.add(ele);

                // Filling both collections here keeps the id list and the map in step, so the
                // first menu click finds an entry for every id.
                selectedIdList.add(element.element_id);
                selectedGraphElementList.put(element.element_id, ele);
            }

            listAdapter = new ListAdapter(this);

            list_view.setAdapter(listAdapter);

            lo_graph = (LinearLayout) findViewById(R.id.chart_container);

            // The manager is initialised with this screen's elements and with the same lists
            // updateData appends to; setRenderer receives these lists again after a menu change.
            graph_manager = CGraphManager.getInstance(this);
            graph_manager.initialize(graph_elements, list_rx_date, list_rx_data);
            GraphicalView view = graph_manager.getGraphicalView();
            lo_graph.addView(view);

            // A completed tap (ACTION_UP) on the chart toggles the three overlay buttons together;
            // returning false leaves the event unconsumed so the chart view still handles the
            // gesture itself.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (menu_btn.getVisibility() == View.VISIBLE) {
                                menu_btn.setVisibility(View.GONE);
                                orient_btn.setVisibility(View.GONE);
                                findViewById(R.id.detail_btn).setVisibility(View.GONE);
                            } else {
                                menu_btn.setVisibility(View.VISIBLE);
                                orient_btn.setVisibility(View.VISIBLE);
                                findViewById(R.id.detail_btn).setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.e(e);
                    }
                    return false;
                }
            });

            svcLogicMonitorManager = new SVCLogicMonitorManager(this, mHandler, protocol.protocol_length);
            // onReadyFinish runs the full FinishActivityAsyncTask teardown, while
            // onReconnectComplete restarts monitoring on the bound service after a reconnect.
            svcLogicMonitorManager.setOnSVCLogicMonitorListener(new SVCLogicMonitorManager.SVCLogicMonitorListener() {
                @Override
                public void onReadySend() {
                    DebugLog.w("onReadySend");
                    finish();
                }

                @Override
                public void onReadyFinish() {
                    new FinishActivityAsyncTask().execute(P61_SvcGraph_Activity.this);
                }

                @Override
                public void onReconnectComplete() {
                    startMonitoring();
                }
            });

            chn_id = getIntent().getStringExtra("chn_id");
            model_sno = getIntent().getStringExtra("model_sno");
            rnn_no = getIntent().getStringExtra("rnn_no");

            // Network state captured before this screen opened: pre_wifi above -1 marks a previous
            // network to restore on exit, and is_wifi_enable false makes FinishActivityAsyncTask
            // set the Wi-Fi network preference. The -1 and true defaults apply when the extras are
            // absent.
            svcLogicMonitorManager.pre_wifi = getIntent().getIntExtra("pre_wifi", -1);
            svcLogicMonitorManager.cur_jig_bssid = getIntent().getStringExtra("cur_jig_bssid");
            svcLogicMonitorManager.cur_jig_ssid = getIntent().getStringExtra("cur_jig_ssid");
            svcLogicMonitorManager.is_wifi_enable = getIntent().getBooleanExtra("wifi_enable", true);

            bindSocketService();

            customDialog.setListener(mCumtomDialogButtonListener);
            // Hides the overlay buttons 3 s after start; it is posted on its own Handler, so
            // clearing mHandler's queue does not remove it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.detail_btn).setVisibility(View.GONE);
                    menu_btn.setVisibility(View.GONE);
                    orient_btn.setVisibility(View.GONE);
                }
            }, 3000);
            // Stays up until the first frame arrives in onReceiveData, a timeout handler dismisses
            // it, or the screen finishes.
            showProgressDialog(getString("msg_gathing_graph_data"));
            // Opening in portrait matches currentOrientation's -1 start, which every orientation
            // check treats as portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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

    /**
     * Releases what FinishActivityAsyncTask releases when the screen ends another way, e.g.
     * onReadySend's finish; steps the task already took are only logged.
     */
    @Override
    protected void onDestroy() {
        // Cleared first so no watchdog message is handled after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        try {
            unBindSocketService();
        } catch (Exception e) {
            DebugLog.w(e.getMessage());
        }
        // Null once FinishActivityAsyncTask has run, and that task already unregistered the
        // receiver.
        if (svcLogicMonitorManager != null) {
            svcLogicMonitorManager.unregisterReceiver();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code the menu button uses; a cancelled menu leaves the current
        // selection untouched.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            try {
                // The old selection is cleared before parsing; if parsing fails midway, the lists
                // keep only the items read so far and setRenderer is skipped, so the chart keeps
                // its previous renderer.
                graph_elements.clear();
                selectedIdList.clear();
                selectedGraphElementList.clear();

                JSONArray items = new JSONArray(data.getStringExtra("items"));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);

                    CGraphElement element = new CGraphElement();
                    // Items not marked "1" are left out of graph_elements and the selection, so
                    // they vanish from the chart, the value list and the styling sent on the next
                    // menu open. getString throws if any key is missing, ending the loop through
                    // the catch below.
                    if (item.getString("ElementSelected").equals("1")) {
                        selectedIdList.add(item.getString("ElementID"));

                        element.ElementID = item.getString("ElementID");
                        element.ElementName = item.getString("ElementName");
                        element.ElementType = item.getString("ElementType");
                        element.ElementPosition = item.getString("ElementPosition");
                        element.ElementDecoration = item.getString("ElementDecoration");
                        element.ElementColor = item.getString("ElementColor");
                        element.ElementWeight = item.getString("ElementWeight");
                        element.ElementDistance = item.getString("ElementDistance");
                        element.ElementSelected = item.getString("ElementSelected");

                        graph_elements.add(element);

                        selectedIdList.add(item.getString("ElementID"));
                        selectedGraphElementList.put(item.getString("ElementID"), element);
                    }
                }
                // Redraws with the selected elements over the whole rx history gathered so far,
                // not only over later frames.
                graph_manager.setRenderer(graph_elements, list_rx_date, list_rx_data);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    /**
     * Each frame is stored as latest, added to the history, and then resets the watchdog; the
     * history is saved before the Initialized check, so frames that arrive before the chart is
     * ready are still in the lists setRenderer later receives.
     */
    private CMonitor.IReceiveDataListener get_recv_data_listener() {
        return new CMonitor.IReceiveDataListener() {
            @Override
            public void onReceiveData(byte[] rx_data) {
                if (rx_data == null) {
                    return;
                }

                try {

                    // Stored before any refresh so the rows computed next read this frame.
                    mrx_data = rx_data;
                    updateData(rx_data);

                    if (list_view.getVisibility() == View.VISIBLE) {
                        listAdapter.notifyDataSetChanged();
                    }

                    DebugLog.i("refsvc", "P60 rx data : " + CMonitor.PrintBytes(rx_data));
                    DebugLog.i("refsvc", "P60 rx data");

                    // A frame shows the link works, so a user-started reconnect counts as done;
                    // this re-enables the no-response and error dialogs, which check
                    // monitorReconnect.
                    svcLogicMonitorManager.monitorReconnect = false;
                    dismissProgressDialog();

                    // Watchdog reset: all three pending deadlines are removed and the dot turns
                    // red, then the 300 ms signal timeout starts over, so frames closer than 300
                    // ms apart keep the dot red.
                    mHandler.removeMessages(Config.MONITORING_TIME_OUT);
                    mHandler.removeMessages(Config.MONITORING_NO_RESPONSE);
                    mHandler.removeMessages(Config.MONITORING_SIG_TIME_OUT);
                    signalImage.setBackgroundResource(R.drawable.bullet_red);
                    mHandler.sendEmptyMessageDelayed(Config.MONITORING_SIG_TIME_OUT, 300);

                    // Frames that arrive before the chart is initialised go only into the history
                    // lists.
                    if (graph_manager == null || graph_manager.Initialized == false) {
                        return;
                    }
                    DebugLog.i("refsvc", "P60 rx data");
                    graph_manager.updateRxData(rx_data, null);
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        };
    }

    /**
     * With auto service on, a dialog appears only for an ETIMEDOUT error while no dialog is up and
     * no reconnect runs. During a reconnect with the progress dialog showing, any non-null error
     * other than "Socket closed" stops monitoring, re-registers the Wi-Fi receiver and starts a
     * new scan.
     */
    private CMonitor.IOccurErrorListener get_error_listener() {
        return new CMonitor.IOccurErrorListener() {
            @Override
            public void onOccurError(String errMessage, int state) {
                try {
                    Toast.makeText(P61_SvcGraph_Activity.this, "sorket state : " + state, Toast.LENGTH_SHORT).show();

                    if (P70_Setting_Activity.isCheckAutoService == false) {
                        customDialog.setConfig(getString("msg_wrong_jig_connection"), null, false);
                        customDialog.setPosOnlyButtonText(getString("txt_go_setting"));
                        customDialog.show();
                    } else {
                        DebugLog.i("revsvc", "P60 monitorReconnect : " + svcLogicMonitorManager.monitorReconnect);
                        if (errMessage != null) {
                            DebugLog.i("revsvc", "P60 error : " + errMessage);
                        }
                        if (customDialog.isShowing() == false && svcLogicMonitorManager.monitorReconnect == false) {
                            // A null message or any error other than ETIMEDOUT is only logged
                            // here.
                            if (errMessage != null && errMessage.contains("ETIMEDOUT")) {
                                DebugLog.i("refsvc", "P60 ETIMEDOUT");
                                stopMonitoring();

                                customDialog.setConfig(getString("msg_socket_reconnect"), null, true);
                                customDialog.show();
                            }
                        } else {
                            if (svcLogicMonitorManager.monitorReconnect == true && progressDialog.isShowing() == true && errMessage != null && errMessage.contains("Socket closed") == false) {
                                DebugLog.i("refsvc", "P60 retry connect");
                                stopMonitoring();
                                svcLogicMonitorManager.register_wifi_receiver();
                                svcLogicMonitorManager.wifi_manager.startScan();
                            }

                        }
                    }
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        };
    }

    /**
     * Only logs the reported state; the three branches take no action, and a null state throws in
     * equals and is caught.
     */
    private CMonitor.IProcessListener get_proc_listener() {
        return new CMonitor.IProcessListener() {
            @Override
            public void onProcess(String state) {
                try {
                    DebugLog.i("revsvc", "P60 proc : " + state);
                    if (state.equals("connected")) {
                    } else if (state.equals("restart")) {
                    } else if (state.equals("disconnected")) {
                    }
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        };
    }

    /**
     * customDialog serves every prompt on this screen, so both callbacks find which question was
     * answered by comparing getMainMsgResId() with getString of each message key; a message that
     * matches no branch is only dismissed.
     */
    private CustomDialog.CutomDialogButtonListener mCumtomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {
        @Override
        public void onConfirmListener() {
            try {
                customDialog.dismiss();

                // Termination answers: monitoring stops; without auto service the task finishes
                // when online, or network settings open; with auto service a saved previous
                // network (pre_wifi above -1) is restored first, or the task finishes.
                if (customDialog.getMainMsgResId().equals(getString("msg_ask_svc_termination")) || customDialog.getMainMsgResId().equals(getString("msg_svc_stop")) || customDialog.getMainMsgResId().equals(getString("msg_receive_data_resend"))) {
                    DebugLog.i("refsvc", "P60 msg_ask_svc_termination");

                    retry_ap_connect = 0;

                    stopMonitoring();
                    mHandler.removeMessages(Config.MONITORING_NO_RESPONSE);

                    if (P70_Setting_Activity.isCheckAutoService == false) {
                        if (isNetworkOnline()) {
                            new FinishActivityAsyncTask().execute(P61_SvcGraph_Activity.this);
                        } else {
                            showNetworkSettingActivity();
                        }
                    } else {
                        if (svcLogicMonitorManager.pre_wifi > -1) {
                            showProgressDialog(getString("msg_connectiong_prev_network"));
                            // false means the network switch could not start, so the progress is
                            // closed here; on true the progress stays up and this handler does
                            // nothing more.
                            if (svcLogicMonitorManager.restore_network(getString("msg_change_network_fail")) == false) {
                                dismissProgressDialog();
                            }
                        } else {
                            new FinishActivityAsyncTask().execute(P61_SvcGraph_Activity.this);
                        }
                    }
                } else if (customDialog.getMainMsgResId().equals(getString("msg_socket_reconnect")) || customDialog.getMainMsgResId().equals(getString("msg_socket_error_reconnect"))) {
                    DebugLog.i("refsvc", "P60 msg_socket_reconnect");

                    // Starts a user-driven reconnect: monitorReconnect true mutes the other
                    // failure dialogs, a 30 s MONITORING_TIME_OUT bounds the attempt, and a Wi-Fi
                    // scan begins; a received frame cancels that timeout.
                    svcLogicMonitorManager.register_wifi_receiver();
                    svcLogicMonitorManager.monitorReconnect = true;

                    showProgressDialog(getString("msg_reconnecting"));
                    mHandler.sendEmptyMessageDelayed(Config.MONITORING_TIME_OUT, 30000);
                    svcLogicMonitorManager.wifi_manager.startScan();
                } else if (customDialog.getMainMsgResId().equals(getString("txt_condition_error"))) {
                    // Page_Common.rx_listener is static, so it is cleared here before this screen
                    // finishes.
                    Page_Common.rx_listener = null;
                    new FinishActivityAsyncTask().execute(P61_SvcGraph_Activity.this);
                } else if (customDialog.getMainMsgResId().equals(getString("msg_close_service"))) {
                    // Reached through onBackPressed in portrait; monitoring is stopped only if the
                    // service and its monitor exist, then the previous network is restored or the
                    // screen finishes, as in the termination branch.
                    if (socketService != null && socketService.monitor != null) {
                        DebugLog.i("refsvc", "P60 call stop_monitoring");

                        stopMonitoring();

                        mHandler.removeMessages(Config.MONITORING_NO_RESPONSE);
                    }

                    if (svcLogicMonitorManager.pre_wifi > -1) {
                        DebugLog.i("refsvc", "P60 call restore_network()");
                        showProgressDialog(getString("msg_connectiong_prev_network"));
                        if (svcLogicMonitorManager.restore_network(getString("msg_change_network_fail")) == false) {
                            dismissProgressDialog();
                        }
                    } else {
                        DebugLog.i("refsvc", "P60 finish()");
                        new FinishActivityAsyncTask().execute(P61_SvcGraph_Activity.this);
                    }
                } else if (customDialog.getMainMsgResId().equals(getString("msg_wrong_jig_connection"))) {
                    // Opens Wi-Fi settings and leaves monitoring and this screen as they are.
                    showWifiSettingActivity();
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }

        @Override
        public void onCancelListener() {
            try {
                customDialog.dismiss();
                // Runs for every cancel, whatever the message.
                Page_Common.button_enable(true);

                if (customDialog.getMainMsgResId().equals(getString("msg_ask_svc_termination")) || customDialog.getMainMsgResId().equals(getString("msg_svc_stop"))) {
                    DebugLog.i("refsvc", "P60 msg_ask_svc_termination");

                    retry_ap_connect = 0;
                    // Only msg_ask_svc_termination goes back; in portrait with the list hidden
                    // that opens the msg_close_service dialog. Cancelling msg_svc_stop just closes
                    // the dialog.
                    if (customDialog.getMainMsgResId().equals(getString("msg_ask_svc_termination"))) {
                        onBackPressed();
                    }
                } else if (customDialog.getMainMsgResId().equals(getString("msg_socket_reconnect")) || customDialog.getMainMsgResId().equals(getString("msg_socket_error_reconnect"))) {
                    DebugLog.i("refsvc", "P60 msg_socket_reconnect");

                    // Declining a reconnect clears monitorReconnect and the pending no-response
                    // deadline, then ends the session the way a confirmed termination does.
                    svcLogicMonitorManager.monitorReconnect = false;
                    mHandler.removeMessages(Config.MONITORING_NO_RESPONSE);

                    if (P70_Setting_Activity.isCheckAutoService == false) {
                        if (isNetworkOnline()) {
                            new FinishActivityAsyncTask().execute(P61_SvcGraph_Activity.this);
                        } else {
                            showNetworkSettingActivity();
                        }
                    } else {
                        if (svcLogicMonitorManager.pre_wifi > -1) {
                            showProgressDialog(getString("msg_connectiong_prev_network"));
                            if (svcLogicMonitorManager.restore_network(getString("msg_change_network_fail")) == false) {
                                dismissProgressDialog();
                            }
                        } else {
                            new FinishActivityAsyncTask().execute(P61_SvcGraph_Activity.this);
                        }
                    }

                } else if (customDialog.getMainMsgResId().equals(getString("msg_receive_data_resend"))) {
                    // Cancelling the resend question finishes the screen directly, without the
                    // network restore the confirm path can take.
                    DebugLog.i("refsvc", "P60 msg_receive_data_resend");

                    new FinishActivityAsyncTask().execute(P61_SvcGraph_Activity.this);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Called only for configuration changes the activity handles itself; it is the sole
            // place currentOrientation is set, and the layout mode follows the reported
            // orientation.
            currentOrientation = newConfig.orientation;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setDisplayMode(1);
            } else {
                setDisplayMode(0);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back unwinds one layer at a time: an open value list closes first; in landscape
            // setDisplayMode(1) is applied again and nothing else happens; only in portrait, or
            // before any orientation is known, does it ask to close the service.
            if (list_view.getVisibility() == View.VISIBLE) {
                list_view.setVisibility(View.GONE);
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setDisplayMode(1);
            } else {
                customDialog.setConfig(getString("msg_close_service"), null, true);
                customDialog.show();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    // mode 1: landscape full screen, otherwise portrait with title bar
    protected void setDisplayMode(int mode) {
        try {
            if (mode == 1) {
                Page_Common.callOrientation(true);
                pnlTitle.setVisibility(View.GONE);
                // setSystemUiVisibility exists only from HONEYCOMB on, so older devices skip the
                // navigation bar change and only the title and action bar toggle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
                getSupportActionBar().hide();
            } else {
                Page_Common.callOrientation(false);
                pnlTitle.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                getSupportActionBar().show();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Parallel history lists: entry i of list_rx_date is when frame i of list_rx_data was stored,
     * and updateData grows both by one per frame.
     */
    private List<byte[]> list_rx_data = new ArrayList<byte[]>();
    private List<Date> list_rx_date = new ArrayList<Date>();

    public void updateData(byte[] rx_data) {
        try {
            list_rx_date.add(new Date(System.currentTimeMillis()));
            // The frame is cloned so the stored copy stays fixed if the caller reuses its buffer;
            // the date is when it was stored, not when it was sent.
            list_rx_data.add(rx_data.clone());
            DebugLog.v("refsvc", " >> SvcGraph_activity recv data saved");
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later frames and any change they make
     * alters the history the chart is built from.
     */
    public List<byte[]> GetRxDataList() {
        return list_rx_data;
    }

    public List<Date> GetRxDateList() {
        return list_rx_date;
    }

    public SVCLogicMonitorManager svcLogicMonitorManager;

    private SocketService socketService;
    private SocketService.LocalBinder binder;

    /**
     * Listeners and the notification target are set before start_monitoring, so the first frames
     * and errors already reach this activity.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (SocketService.LocalBinder) service;
            socketService = binder.getService();
            socketService.setMonitorListener(get_recv_data_listener(), get_error_listener(), get_proc_listener());
            socketService.registNotification(P61_SvcGraph_Activity.class);

            startMonitoring();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // socketService is kept rather than set to null, so later startMonitoring and
            // stopMonitoring calls still see it and rely on isServiceRunning to tell whether the
            // service is alive.
            socketService.setMonitorListener(null, null, null);
        }
    };

    private void bindSocketService() {
        Intent serviceIntent = new Intent(this, SocketService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection result arrives later in
        // mConnection.
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound; both
     * callers catch it.
     */
    private void unBindSocketService() {
        unbindService(mConnection);
    }

    /**
     * Called from onServiceConnected and onReconnectComplete. It unregisters the manager's Wi-Fi
     * receiver, then starts monitoring with protocalLength parsed as an int, e.g. "20" gives 20; a
     * non-numeric value throws NumberFormatException to the caller.
     */
    private void startMonitoring() {
        if (socketService == null || !isServiceRunning()) {
            bindSocketService();
        }
        svcLogicMonitorManager.unregisterReceiver();
        socketService.start_monitoring(Integer.parseInt(svcLogicMonitorManager.protocalLength));
    }

    private void stopMonitoring() {
        // Does nothing when the service never connected or no longer appears among the running
        // services.
        if (socketService != null && isServiceRunning()) {
            socketService.stop_monitoring();
        }
    }

    /**
     * Matches by class name in ActivityManager.getRunningServices; on newer Android versions that
     * list holds only the calling app's own services, which is enough to find SocketService.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SocketService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rows mirror graph_elements, so the list shows only charted elements, each value computed
     * from the one latest frame in mrx_data.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public ListAdapter(Context context) {
            super();
            this.context = context;
            mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (graph_elements == null)
                return 0;

            return graph_elements.size();
        }

        @Override
        public Object getItem(int position) {
            try {
                return graph_elements.get(position);
            } catch (Exception e) {
                DebugLog.e(e);
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                if (view == null) {
                    view = mInflater.inflate(R.layout.list_item_graph_value, parent, false);
                }
                CGraphElement data = (CGraphElement) getItem(position);

                TextView name = (TextView) view.findViewById(R.id.name);
                // A missing or empty colour gives black text.
                if (data.ElementColor == null || data.ElementColor.equals("")) {
                    name.setTextColor(Color.parseColor("#000000"));
                } else {
                    // ElementColor holds a decimal int colour; masking keeps the low 24 RGB bits
                    // and drops alpha, e.g. "-16776961" (0xFF0000FF) becomes 255 and formats as
                    // "#0000FF".
                    int color = 0xFFFFFF & Integer.parseInt(data.ElementColor);
                    String hexColor = String.format("#%06X", color);
                    name.setTextColor(Color.parseColor(hexColor));
                }
                TextView type = (TextView) view.findViewById(R.id.type);
                TextView value = (TextView) view.findViewById(R.id.value);

                name.setText(data.ElementName);
                type.setText(data.ElementType);

                // GetValue's text is parsed as a double and shown in Java's default form, e.g.
                // "12" appears as "12.0".
                value.setText(Double.parseDouble(data.GetValue(mrx_data, P61_SvcGraph_Activity.this)) + "");
            } catch (Exception e) {
                DebugLog.e(e);
            }

            return view;
        }
    }

    /**
     * Shared teardown before finishing: onPreExecute shows progress on the UI thread,
     * doInBackground releases the service, handler, receiver and network state on a worker thread,
     * and onPostExecute restores the portrait layout and finishes.
     */
    class FinishActivityAsyncTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString("msg_activity_finish"));
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                // Every execute call in this class passes this activity as the only argument.
                Context context = (Context) params[0];

                // The intent default for wifi_enable is true, so this runs only when the caller
                // passed false.
                if (svcLogicMonitorManager.is_wifi_enable == false) {
                    svcLogicMonitorManager.connect_manager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
                }

                unBindSocketService();

                try {
                    mHandler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    DebugLog.e(e);
                }

                try {
                    svcLogicMonitorManager.unregisterReceiver();
                } catch (Exception e) {
                    DebugLog.w(e.getMessage());
                }

                // After this, onDestroy sees null and skips its own receiver release.
                if (svcLogicMonitorManager != null) {
                    svcLogicMonitorManager = null;
                }

                // init data
                CNetwork.initNetwork(context);
            } catch (Exception e) {
                DebugLog.e(e);
                // The result is the exception message or an empty string; onPostExecute ignores it
                // and finishes in both cases.
                return e.getMessage();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dismissProgressDialog();
                // Returns to portrait mode with the title and action bars before finishing.
                setDisplayMode(0);
                DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
                finish();
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

}
