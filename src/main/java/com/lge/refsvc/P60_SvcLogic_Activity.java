/*
 * Runs one service session. The flowchart stored for chn_id goes to CLogicManager, which calls
 * changePage through IPageChange to build a Page_* view for each vertex. Frames from the bound
 * SocketService arrive through the CMonitor listeners and go to both the manager and the page on
 * screen. Timeouts and reconnects are coordinated by mHandler messages, by
 * SVCLogicMonitorManager's flags (monitorReconnect, is_sendable, pre_wifi), and by the dialog,
 * whose main message chooses the action on confirm or cancel. Page_Common holds static state
 * shared with the pages, which onCreate resets. Every exit ends in FinishActivityAsyncTask.
 */
package com.lge.refsvc;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.AppController;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.db.DBHelperLogic;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CFlowchart;
import com.lge.refsvc.item.CLogicManager;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CSvcLogic;
import com.lge.refsvc.item.CSvcUsage;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.item.CVertex;
import com.lge.refsvc.item.CustomDialog;
import com.lge.refsvc.item.IPageChange;
import com.lge.refsvc.pages.Page_Calc;
import com.lge.refsvc.pages.Page_Common;
import com.lge.refsvc.pages.Page_Delta;
import com.lge.refsvc.pages.Page_Delta_2;
import com.lge.refsvc.pages.Page_Delta_Calc;
import com.lge.refsvc.pages.Page_Graph;
import com.lge.refsvc.pages.Page_Input;
import com.lge.refsvc.pages.Page_Monitor;
import com.lge.refsvc.pages.Page_Normal;
import com.lge.refsvc.service.SocketService;
import com.lge.refsvc.svcmonitor.CMonitor;
import com.lge.refsvc.svcmonitor.Config;
import com.lge.refsvc.svcmonitor.SVCLogicMonitorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Runs one service logic: the flowchart of the "chn_id" logic is walked page by page by
 * CLogicManager, with the frames of the bound SocketService fed to the pages. At the End page the
 * usage is built, the previous network restored and the usage sent to /add_svc, or kept as a file
 * in AppConfig.SAVE_PATH_USAGE when that fails.
 */
public class P60_SvcLogic_Activity extends BaseActivity implements IPageChange {

    // MONITORING , AP CHANGE TIMEOUT
    private final int MAX_RETRY_COUNT = 3;

    /**
     * Set while Back passes over a calc page, so the page is shown without evaluating again.
     */
    public static boolean isCalcBack = false;
    public CLogicManager logicManager = null;
    public CProtocol protocol = null;
    public SessionManager session = null;
    /**
     * Stays -1 until the first configuration change, so onBackPressed treats the screen as
     * landscape only after onConfigurationChanged has run.
     */
    public int currentOrientation = -1;
    /**
     * Set once monitoring is stopped on purpose, so socket errors and timeouts are no longer
     * reported.
     */
    public boolean isCloseFlag = false;

    private ImageView signalImage;
    private ImageView btnBack;
    private TextView tvNavi;
    private LinearLayout pnlTitle;

    private CSvcLogic svcLogic = null;
    private CUser user = null;
    private String chn_id = null;
    private String model_sno = null;
    private String rnn_no = null;
    private CSvcUsage svcUsage = null;
    /**
     * Counts AP_CHANGE_TIME_OUT retries and is reset in end_service. With MAX_RETRY_COUNT 3, the
     * first three timeouts raise it to 1, 2 and 3 and try again, and the fourth goes to the send
     * branch.
     */
    private int retry_ap_connect = 0;

    // TIME_OUT
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Runs on the main thread, so it can touch the dialog and the signal image directly; every
        // case is scheduled by sendEmptyMessageDelayed elsewhere in this class.
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Scheduled 30 s after a reconnect is confirmed in the dialog. Every received
                    // frame removes it, so it fires only when no frame came back in that time.
                    case Config.MONITORING_TIME_OUT:
                        DebugLog.w("refsvc", "P60 MONITORING_TIME_OUT");
                        // With auto-service off in settings, each link failure points the user to
                        // Wi-Fi settings instead of offering a reconnect.
                        if (P70_Setting_Activity.isCheckAutoService == false) {
                            customDialog.setConfig(getString("msg_wrong_jig_connection"), null, false);
                            customDialog.setPosOnlyButtonText(getString("txt_go_setting"));
                            customDialog.show();
                        } else {
                            svcLogicMonitorManager.unregisterReceiver();
                            dismissProgressDialog();

                            // Only when no other dialog is up, so an open question is not
                            // replaced.
                            if (customDialog.isShowing() == false) {
                                stopMonitoring();

                                customDialog.setConfig(getString("msg_socket_error_reconnect"), null, true);
                                customDialog.show();
                            }
                        }
                        break;
                    case Config.AP_CHANGE_TIME_OUT:
                        DebugLog.w("refsvc", "P60 AP_CHANGE_TIME_OUT");
                        if (retry_ap_connect < MAX_RETRY_COUNT) {
                            retry_ap_connect++;

                            // Registers the Wi-Fi receiver again and checks once more 3 s later.
                            svcLogicMonitorManager.register_wifi_receiver();
                            mHandler.sendEmptyMessageDelayed(Config.AP_CHANGE_TIME_OUT, 3000);
                        } else if (svcLogicMonitorManager.is_sendable) {
                            // The previous network did not come back: the send fails and keeps
                            // the usage as a file.
                            svcLogicMonitorManager.unregisterReceiver();
                            send_service_data();
                        }
                        break;
                    // Scheduled 300 ms after each frame. If it fires, no frame arrived in that
                    // window: the dot turns black, and a 10 s no-response check starts unless
                    // monitoring was stopped on purpose.
                    case Config.MONITORING_SIG_TIME_OUT:
                        signalImage.setBackgroundResource(R.drawable.bullet_black);
                        mHandler.removeMessages(Config.MONITORING_NO_RESPONSE);
                        if (isCloseFlag == false) {
                            mHandler.sendEmptyMessageDelayed(Config.MONITORING_NO_RESPONSE, 10000);
                        }
                        break;
                    case Config.MONITORING_NO_RESPONSE:
                        // Fires 10 s after the dot turned black with still no frame. When
                        // monitorReconnect is true a reconnect is already running, so no second
                        // dialog is shown.
                        DebugLog.w("refsvc", "P60 MONITORING_NO_RESPONSE monitorReconnect : " + svcLogicMonitorManager.monitorReconnect);
                        if (P70_Setting_Activity.isCheckAutoService == false) {
                            customDialog.setConfig(getString("msg_wrong_jig_connection"), null, false);
                            customDialog.setPosOnlyButtonText(getString("txt_go_setting"));
                            customDialog.show();
                        } else if (!customDialog.isShowing() && svcLogicMonitorManager.monitorReconnect == false) {
                            stopMonitoring();

                            customDialog.setConfig(getString("msg_socket_reconnect"), null, true);
                            customDialog.show();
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
            setContentView(R.layout.activity_p60_svclogic);
            DebugLog.i("refsvc", "P60");

            session = new SessionManager(this);

            pnlTitle = (LinearLayout) findViewById(R.id.pnlTitle);
            signalImage = (ImageView) findViewById(R.id.signalImage);
            tvNavi = (TextView) findViewById(R.id.txt_position);
            btnBack = (ImageView) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            chn_id = getIntent().getStringExtra("chn_id");
            model_sno = getIntent().getStringExtra("model_sno");
            rnn_no = getIntent().getStringExtra("rnn_no");
            user = getIntent().getParcelableExtra("user");
            // P50 passes the protocol on as a parcel, and its element list is rebuilt on the next
            // line.
            protocol = getIntent().getParcelableExtra("protocol");
            // The parcel carries protocol_element only; the pages read the element list.
            protocol.protocol_elements = CProtocol.GetElementList(protocol.protocol_element);

            DBHelperLogic dbHelper = new DBHelperLogic(this).open();
            // The row P40 stored for this chn_id gives the title shown here and, later, the
            // logic_id of the usage.
            svcLogic = dbHelper.retriveLogic(chn_id);
            dbHelper.close();
            tvNavi.setText(svcLogic.subject);

            // The manager gets mHandler, so its timeouts arrive as the messages handled above;
            // protocol_length is kept as text and parsed in startMonitoring.
            svcLogicMonitorManager = new SVCLogicMonitorManager(this, mHandler, protocol.protocol_length);
            svcLogicMonitorManager.setOnSVCLogicMonitorListener(new SVCLogicMonitorManager.SVCLogicMonitorListener() {
                @Override
                public void onReadySend() {
                    send_service_data();
                }

                @Override
                public void onReadyFinish() {
                    new FinishActivityAsyncTask().execute(P60_SvcLogic_Activity.this);
                }

                @Override
                public void onReconnectComplete() {
                    startMonitoring();
                }
            });
            // A pre_wifi of -1 means there is no previous network: end_service and the close paths
            // then skip restore_network and go straight to sending or finishing.
            svcLogicMonitorManager.pre_wifi = getIntent().getIntExtra("pre_wifi", -1);
            svcLogicMonitorManager.cur_jig_bssid = getIntent().getStringExtra("cur_jig_bssid");
            svcLogicMonitorManager.cur_jig_ssid = getIntent().getStringExtra("cur_jig_ssid");
            svcLogicMonitorManager.is_wifi_enable = getIntent().getBooleanExtra("wifi_enable", true);

            customDialog.setListener(mCumtomDialogButtonListener);

            // Page_Common's fields are static and outlive an activity, so each session resets them
            // here before any page is built. rx_data is set to null so a frame from an earlier
            // session cannot reach the first page.
            Page_Common.PageContent = (LinearLayout) findViewById(R.id.page_content);
            Page_Common.PageButtons = (LinearLayout) findViewById(R.id.page_buttons);
            Page_Common.TempPath = AppConfig.SAVE_PATH;
            Page_Common.SvcLogic = svcLogic;
            Page_Common.rx_data = null;
            isCalcBack = false;

            logicManager = new CLogicManager(this);
            // The flowchart is loaded before the service is bound, so the manager exists when the
            // first frame calls ReceiveData.
            logicManager.Initialize(CFlowchart.ReadFileFlowchart(chn_id));

            // Binding is asynchronous, and monitoring starts only in onServiceConnected.
            bindSocketService();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Shows the page of the vertex type with its edge buttons. A calc page that moves on at once
     * shows the next page from inside its constructor, so only a page with content replaces what
     * is shown.
     */
    @Override
    public void changePage(CVertex vertex) {
        try {
            DebugLog.i("refsvc", "P60 changePage type : " + vertex.getType());
            // The page left behind must not take the next frames.
            Page_Common.rx_listener = null;
            // Cleared for every vertex, so at End only the termination dialog remains, over an
            // empty page.
            Page_Common.PageContent.removeAllViews();

            Page_Common page = null;
            switch (vertex.getType()) {
                case Page_Common.VertexType.Normal:
                    page = new Page_Normal(this, vertex);
                    break;
                case Page_Common.VertexType.Input:
                    page = new Page_Input(this, vertex);
                    break;
                case Page_Common.VertexType.Comm:
                    page = new Page_Monitor(this, vertex, protocol);
                    break;
                case Page_Common.VertexType.Calc:
                    page = new Page_Calc(this, vertex, protocol);
                    break;
                case Page_Common.VertexType.Graph:
                    page = new Page_Graph(this, vertex, protocol);
                    break;
                case Page_Common.VertexType.Delta:
                    page = new Page_Delta(this, vertex, protocol);
                    break;
                case Page_Common.VertexType.Delta2:
                    page = new Page_Delta_2(this, vertex, protocol);
                    break;
                case Page_Common.VertexType.DeltaCalc:
                    page = new Page_Delta_Calc(this, vertex, protocol);
                    break;
                case Page_Common.VertexType.End:
                    // The other pages supply their own edge buttons. End removes them so nothing
                    // can move on while the termination question is open.
                    Page_Common.PageButtons.removeAllViews();
                    customDialog.setConfig(getString("msg_ask_svc_termination"), null, true);
                    customDialog.show();
                    break;
            }

            if (page != null && page.GetPageContent() != null) {
                Page_Common.PageContent.addView(page.GetPageContent());
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // In landscape, Back does not move between pages; it only applies full-screen mode 1
            // again.
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setDisplayMode(1);
            } else if (CLogicManager.CurrentPageNo <= 2) {
                // The history holds the start vertex and the first page only.
                customDialog.setConfig(getString("msg_close_service"), null, true);
                customDialog.show();
            } else {
                int prevType = logicManager.getPrevVertexType();
                if (prevType == Page_Common.VertexType.Calc || prevType == Page_Common.VertexType.DeltaCalc) {
                    // A calc page would move on again at once, so Back goes past it too.
                    isCalcBack = true;
                    // isCalcBack is true only for this first step, so the calc page is reached
                    // without evaluating. The second call then lands on the page before it: with
                    // history Normal, Calc, Monitor, Back from Monitor ends on Normal.
                    Page_Common.NextPageListener.moveNextPage(CLogicManager.MoveType.BACK, null, null);
                    isCalcBack = false;
                }
                Page_Common.NextPageListener.moveNextPage(CLogicManager.MoveType.BACK, null, null);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Stored for onBackPressed, which uses it to tell landscape apart.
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

    // mode 1: landscape full screen, otherwise portrait with title bar
    public void setDisplayMode(int mode) {
        try {
            if (mode == 1) {
                // The pages are told the orientation before the title panel and system bars
                // change.
                Page_Common.callOrientation(true);
                pnlTitle.setVisibility(View.GONE);
                // setSystemUiVisibility exists only from API 11, so older devices just hide the
                // title panel and the action bar.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3000: the graph page's element menu (P62)
        if (resultCode == RESULT_OK && requestCode == 3000) {
            Page_Common.callReDrawableGraph(data);
        }
    }

    /**
     * Usage of the pages walked so far, in history order.
     */
    private CSvcUsage make_service_usage() {
        CSvcUsage usage = new CSvcUsage();
        usage.LogicID = svcLogic.logic_id;
        usage.ChangeID = chn_id;
        usage.SerialNo = model_sno;
        usage.RnmNo = rnn_no;
        usage.Creator = user.UserID;
        usage.CreatedDate = CCommon.GetCurrentTime();
        // Completed is "1" only when the manager stands on the End vertex, so a failed calc ended
        // through the dialog is sent with "0".
        usage.Completed = logicManager.getCurrentVertexType() == Page_Common.VertexType.End ? "1" : "0";
        Location location = AppController.getInstance().currentLocation;
        if (location != null) {
            // Latitude and longitude are joined with '|', such as "12.5|34.25"; Location stays
            // unset when no fix is known.
            usage.Location = location.getLatitude() + "|" + location.getLongitude();
        }
        logicManager.UpdateServiceUsageInfo(usage);
        // Called last, so the JSON text includes the page data that UpdateServiceUsageInfo just
        // added.
        usage.prepareJsonString();
        return usage;
    }

    /**
     * Ends the service: stops monitoring, builds the usage and sends it once the previous network
     * is back (or at once when there is none).
     */
    private void end_service() {
        retry_ap_connect = 0;
        // The flag is set before stopMonitoring, so the error listener ignores the socket errors
        // that stopping raises; the pending no-response check is removed for the same reason.
        isCloseFlag = true;
        stopMonitoring();
        mHandler.removeMessages(Config.MONITORING_NO_RESPONSE);

        // The usage is built before the network switch, so it reflects the pages at the moment of
        // ending and can be sent later from onReadySend or from the AP timeout.
        svcUsage = make_service_usage();

        if (svcLogicMonitorManager.pre_wifi > -1) {
            // is_sendable marks a pending send. send_service_data clears it first, so the AP
            // timeout branch cannot send a second time.
            svcLogicMonitorManager.is_sendable = true;
            showProgressDialog(getString("msg_connectiong_prev_network"));
            // A false result means the switch could not start, so the usage is sent at once on the
            // current network.
            if (svcLogicMonitorManager.restore_network(getString("msg_change_network_fail")) == false) {
                dismissProgressDialog();
                send_service_data();
            }
        } else {
            send_service_data();
        }
    }

    private void send_service_data() {
        try {
            // The pending flag and the AP retry loop are both cleared before sending, so a later
            // timeout cannot start another send.
            svcLogicMonitorManager.is_sendable = false;
            mHandler.removeMessages(Config.AP_CHANGE_TIME_OUT);
            JSONObject jsonObject = new JSONObject(CCommon.GetJSONString(svcUsage));
            String url = session.getServerAddress() + "/add_svc";
            DebugLog.i("refsvc", "send_service_data address: " + url);

            new CNetwork().getString(this, url, jsonObject, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only the exact body "true" counts as success. Any other reply keeps the
                    // usage as a file, and both paths finish the activity.
                    if ("true".equals(response)) {
                        DebugLog.i("refsvc", "send_service_data response  true");
                        Toast.makeText(getApplicationContext(), getString("msg_send_success"), Toast.LENGTH_SHORT).show();
                    } else {
                        save_service_data();
                    }
                    new FinishActivityAsyncTask().execute(P60_SvcLogic_Activity.this);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DebugLog.e("refsvc", "P60 err : " + error.getMessage());
                    save_service_data();
                    new FinishActivityAsyncTask().execute(P60_SvcLogic_Activity.this);
                }
            });
        } catch (Exception e) {
            DebugLog.e(e);
            save_service_data();
            new FinishActivityAsyncTask().execute(P60_SvcLogic_Activity.this);
        }
    }

    /**
     * Keeps the unsent usage as usage_yyyy_MM_dd_HHmmss for the unsent list (P71).
     */
    private void save_service_data() {
        try {
            File dir = new File(AppConfig.SAVE_PATH_USAGE);
            if (!dir.exists())
                dir.mkdirs();

            String name = "usage_" + new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(new Date());
            FileOutputStream fos = new FileOutputStream(new File(dir, name));
            // Written as UTF-8 JSON, the same text send_service_data would have posted.
            fos.write(CCommon.GetJSONString(svcUsage).getBytes("UTF-8"));
            fos.close();
            DebugLog.i("refsvc", "P60 usage saved : " + name);

            // Tells the user the send failed even though the data was kept.
            Toast.makeText(getApplicationContext(), getString("msg_add_service_info_fail"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private CMonitor.IReceiveDataListener get_recv_data_listener() {
        return new CMonitor.IReceiveDataListener() {
            @Override
            public void onReceiveData(byte[] rx_data) {
                // A null frame is ignored and does not reset any timer.
                if (rx_data == null) {
                    return;
                }

                try {
                    DebugLog.i("refsvc", "P60 rx data : " + CMonitor.PrintBytes(rx_data));

                    // A frame proves the link works, so reconnect mode ends and the reconnect
                    // progress dialog is closed.
                    svcLogicMonitorManager.monitorReconnect = false;
                    dismissProgressDialog();

                    // All three watchdogs restart from this frame: the dot turns red, goes black
                    // after 300 ms of silence, and that starts the 10 s no-response check.
                    mHandler.removeMessages(Config.MONITORING_TIME_OUT);
                    mHandler.removeMessages(Config.MONITORING_NO_RESPONSE);
                    mHandler.removeMessages(Config.MONITORING_SIG_TIME_OUT);
                    signalImage.setBackgroundResource(R.drawable.bullet_red);
                    mHandler.sendEmptyMessageDelayed(Config.MONITORING_SIG_TIME_OUT, 300);

                    // Both the manager and the page on screen receive every frame.
                    logicManager.ReceiveData(rx_data);
                    Page_Common.ReceiveData(rx_data);
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        };
    }

    private CMonitor.IOccurErrorListener get_error_listener() {
        return new CMonitor.IOccurErrorListener() {
            @Override
            public void onOccurError(String errMessage, int state) {
                try {
                    DebugLog.i("refsvc", "P60 error : " + errMessage + ", state : " + state);
                    // Errors after monitoring was stopped on purpose, or from closing the socket,
                    // say nothing.
                    if (isCloseFlag || errMessage == null || errMessage.contains("Socket closed") || errMessage.contains("Socket is closed")) {
                        return;
                    }

                    if (P70_Setting_Activity.isCheckAutoService == false) {
                        customDialog.setConfig(getString("msg_wrong_jig_connection"), null, false);
                        customDialog.setPosOnlyButtonText(getString("txt_go_setting"));
                        customDialog.show();
                    } else if (customDialog.isShowing() == false && svcLogicMonitorManager.monitorReconnect == false) {
                        stopMonitoring();
                        // Only a timeout offers a reconnect; every other error takes the P52 path
                        // below.
                        if (errMessage.contains("ETIMEDOUT")) {
                            customDialog.setConfig(getString("msg_socket_reconnect"), null, true);
                            customDialog.show();
                        } else {
                            // Receive error: P52 shows it and brings the previous network back.
                            isCloseFlag = true;
                            Intent intent = new Intent(getApplicationContext(), P52_SocketRxError_Activity.class);
                            intent.putExtra("pre_wifi", svcLogicMonitorManager.pre_wifi);
                            intent.putExtra("error_msg", errMessage);
                            startActivity(intent);
                            // P52 is started before finishing, so it appears as this session
                            // closes.
                            new FinishActivityAsyncTask().execute(P60_SvcLogic_Activity.this);
                        }
                    } else if (svcLogicMonitorManager.monitorReconnect == true && progressDialog.isShowing() == true) {
                        DebugLog.i("refsvc", "P60 retry connect");
                        stopMonitoring();
                        svcLogicMonitorManager.register_wifi_receiver();
                        svcLogicMonitorManager.wifi_manager.startScan();
                    }
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        };
    }

    private CMonitor.IProcessListener get_proc_listener() {
        return new CMonitor.IProcessListener() {
            @Override
            public void onProcess(String state) {
                DebugLog.i("refsvc", "P60 proc : " + state);
            }
        };
    }

    private CustomDialog.CutomDialogButtonListener mCumtomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {
        @Override
        public void onConfirmListener() {
            try {
                customDialog.dismiss();
                // The dialog's main message picks the action, so a message that matches none of
                // the strings below only closes the dialog.
                String main = customDialog.getMainMsgResId();

                if (main.equals(getString("msg_ask_svc_termination")) || main.equals(getString("msg_fail_calc"))) {
                    // End page, or a failed calc reported with "send"
                    end_service();
                } else if (main.equals(getString("msg_socket_reconnect")) || main.equals(getString("msg_socket_error_reconnect"))) {
                    // Confirming a reconnect scans for the jig's network and allows 30 s before
                    // MONITORING_TIME_OUT; onReconnectComplete then starts monitoring again.
                    svcLogicMonitorManager.register_wifi_receiver();
                    svcLogicMonitorManager.monitorReconnect = true;

                    showProgressDialog(getString("msg_reconnecting"));
                    mHandler.sendEmptyMessageDelayed(Config.MONITORING_TIME_OUT, 30000);
                    svcLogicMonitorManager.wifi_manager.startScan();
                } else if (main.equals(getString("msg_close_service"))) {
                    // Closing without sending usage: the flag silences the socket errors that
                    // follow. When restore_network cannot start, only the progress dialog closes
                    // and the screen stays.
                    isCloseFlag = true;
                    stopMonitoring();
                    mHandler.removeMessages(Config.MONITORING_NO_RESPONSE);

                    if (svcLogicMonitorManager.pre_wifi > -1) {
                        showProgressDialog(getString("msg_connectiong_prev_network"));
                        if (svcLogicMonitorManager.restore_network(getString("msg_change_network_fail")) == false) {
                            dismissProgressDialog();
                        }
                    } else {
                        new FinishActivityAsyncTask().execute(P60_SvcLogic_Activity.this);
                    }
                } else if (main.equals(getString("msg_wrong_jig_connection"))) {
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
                String main = customDialog.getMainMsgResId();

                // Cancelling the End question goes back one page instead of ending.
                if (main.equals(getString("msg_ask_svc_termination"))) {
                    onBackPressed();
                } else if (main.equals(getString("msg_fail_calc"))) {
                    // retry: the calc page evaluates the latest frame again
                    changePage(logicManager.page_history.lastElement());
                } else if (main.equals(getString("msg_socket_reconnect")) || main.equals(getString("msg_socket_error_reconnect"))) {
                    // Declining a reconnect closes the session the same way as msg_close_service,
                    // without building or sending a usage.
                    svcLogicMonitorManager.monitorReconnect = false;
                    mHandler.removeMessages(Config.MONITORING_NO_RESPONSE);
                    isCloseFlag = true;

                    if (svcLogicMonitorManager.pre_wifi > -1) {
                        showProgressDialog(getString("msg_connectiong_prev_network"));
                        if (svcLogicMonitorManager.restore_network(getString("msg_change_network_fail")) == false) {
                            dismissProgressDialog();
                        }
                    } else {
                        new FinishActivityAsyncTask().execute(P60_SvcLogic_Activity.this);
                    }
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    };

    public SVCLogicMonitorManager svcLogicMonitorManager;

    private SocketService socketService;
    private SocketService.LocalBinder binder;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (SocketService.LocalBinder) service;
            socketService = binder.getService();
            socketService.setMonitorListener(get_recv_data_listener(), get_error_listener(), get_proc_listener());
            socketService.registNotification(P60_SvcLogic_Activity.class);

            // Monitoring starts only once the binder is in hand, because start_monitoring is
            // called through socketService.
            startMonitoring();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listeners are detached, so a lost connection stops calling into this activity.
            socketService.setMonitorListener(null, null, null);
        }
    };

    private void bindSocketService() {
        Intent serviceIntent = new Intent(this, SocketService.class);
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unBindSocketService() {
        unbindService(mConnection);
    }

    private void startMonitoring() {
        // Binds again when the service is gone. Binding is asynchronous, and onServiceConnected
        // starts monitoring once more when it completes.
        if (socketService == null || !isServiceRunning()) {
            bindSocketService();
        }
        // The Wi-Fi receiver registered for a reconnect is dropped before monitoring starts.
        svcLogicMonitorManager.unregisterReceiver();
        // protocalLength holds the protocol length as text, and it is parsed to an int on every
        // start.
        socketService.start_monitoring(Integer.parseInt(svcLogicMonitorManager.protocalLength));
    }

    public void stopMonitoring() {
        if (socketService != null && isServiceRunning()) {
            socketService.stop_monitoring();
        }
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // Looks through the running services for SocketService by class name; the
        // Integer.MAX_VALUE limit lists them all.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SocketService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cleans up off the main thread, then finishes on it. Every close path ends here.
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
                Context context = (Context) params[0];

                // The network preference is set to Wi-Fi only when Wi-Fi was off at the start of
                // the session (is_wifi_enable false).
                if (svcLogicMonitorManager.is_wifi_enable == false) {
                    svcLogicMonitorManager.connect_manager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
                }

                unBindSocketService();

                try {
                    // Drops every pending timeout so none fires after finish; it has its own try
                    // so a failure here still lets the receiver and the network reset run.
                    mHandler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    DebugLog.e(e);
                }

                svcLogicMonitorManager.unregisterReceiver();

                // params[0] is the activity itself, as every execute call in this class passes it.
                CNetwork.initNetwork(context);
            } catch (Exception e) {
                DebugLog.e(e);
                // onPostExecute does not read the result, so the activity finishes even when
                // cleanup failed.
                return e.getMessage();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Cleared again on the main thread so no page receives frames after finish;
                // setDisplayMode(0) brings the bars back before the activity closes.
                Page_Common.rx_listener = null;
                dismissProgressDialog();
                setDisplayMode(0);
                DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
                finish();
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }
}
