/*
 * Drives a settings screen: it binds views, fills them from values kept in SessionManager, and
 * routes every click through onClick to store a setting, open another screen, or raise one of two
 * shared dialogs. The shared custom dialog serves logout, cache cleaning, log mailing and account
 * deletion. Its listener picks the action by comparing the dialog's main message text, so the text
 * set when the dialog is shown decides what its buttons do. The radio dialog serves temperature
 * unit, server address and language, chosen by which of its sections is visible. Usage records are
 * sent one file at a time: send_service_data posts the current record and mHander moves the
 * counter on and sends the next, so get_usage_file must fill the arrays first.
 */
package com.lge.refsvc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.AppController;
import com.lge.refsvc.app.ConfigureLog4J;
import com.lge.refsvc.app.NetworkUtil;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.db.DBHelperLogic;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.debuger.LogManager;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.item.CustomDialog;
import com.lge.refsvc.item.RadioDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class P70_Setting_Activity extends BaseActivity implements View.OnClickListener  {
    public static boolean isCheckAutoService = true;

    /**
     * Number of taps each of the two hidden-key views needs before the debug log is switched on;
     * both counters must equal these values at the same moment.
     */
    private final int VERSION_HIDDEN_KEY = 3;
    private final int ACCOUNT_HIDDEN_KEY = 3;
    /**
     * Message codes posted to mHander by the usage upload callbacks, one per finished request, so
     * the next step always runs on the handler's thread.
     */
    private final int USAGE_SEND_SUCCESS = 1;
    private final int USAGE_SEND_FAIL = 2;

    private TextView text_view_version = null;
    private TextView text_view_account = null;
    private TextView text_view_server = null;
    private TextView text_view_temp_type = null;
    private TextView text_view_login_info = null;
    private TextView text_view_clean = null;

    private CheckBox chk_box_flow_chart = null;
    private CheckBox chk_box_temp_file = null;
    private CheckBox chk_box_monitor_graph = null;
    private CheckBox checkbox_using_gps = null;

    private Button button_log_disalbe = null;
    private Button button_log_send = null;
    private Button button_usage_send = null;
    private Button button_debug_log_viewer = null;
    private Button button_change_password;
    private Button button_delete_account;

    private RadioDialog radioDialog = null;

    private SessionManager session = null;
    private CUser user_info = null;
    private DBHelperLogic db_helper = null;

    /**
     * Parallel arrays filled by get_usage_file: the JSON text of a usage file and that file's name
     * share one index. usage_send_count walks this index during upload.
     */
    private String usage_file_name [] = null;
    private String usage_json_data [] = null;

    /**
     * Tap counters for the hidden debug-log key. Any click on a view other than the two counted
     * views resets both to zero.
     */
    private int versionClickCount = 0 ;
    private int accountClickCount = 0;

    /**
     * Cleared before each cleaning run and not otherwise touched here.
     */
    private ArrayList<String> empty_flow = new ArrayList<String>();

    /**
     * Upload progress: total files found, requests finished so far (success or failure), and how
     * many of those failed. The handler uses all three to decide when to stop and what to report.
     */
    private int usage_total_count = 0;
    private int usage_send_count = 0;
    private int usage_send_fail_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Sets the DebugLog level before any logging in this screen.
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
            setContentView(R.layout.activity_p70_setting);

            // The session and database helper must exist before setLayout and setInit, because
            // both read stored settings from the session.
            session = new SessionManager(this);
            db_helper = new DBHelperLogic(getApplicationContext());

            DebugLog.v("refsvc", "P70_Setting_Activity");

            setLayout();
            setInit();

            // Runs when a language load finishes. A status of 0 reports the error with its message
            // and closes the screen; any other status parses the current language's JSON and
            // reapplies all texts. A parse failure only shows the toast, and the screen stays open
            // with its old texts.
            setOnLanguageLoadListener(new OnLanguageLoadListener() {
                @Override
                public void onStatusChange(int statusCode, String message) {
                    dismissProgressDialog();
                    try {
                        if(statusCode == 0){
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_language_error)+"("+message+")", Toast.LENGTH_LONG).show();
                            finish();
                        }
                        else{
                            String lang = languageManager.getLanguageType();
                            setLanguage(new JSONObject(languageManager.getLanguage(lang)));
                            initLanguage();
                        }
                    } catch (Exception e) {
                        DebugLog.e(e);
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_language_error)+"("+e.getMessage()+")", Toast.LENGTH_LONG).show();
                    }
                }
            });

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

    private void setLayout() {
        try {
            // The two text views found first also act as the hidden key: taps on them are counted
            // in onClick rather than performing an action.
            text_view_login_info = (TextView) findViewById(R.id.textview_login_info);
            text_view_clean = (TextView) findViewById(R.id.textview_clean);

            text_view_version = (TextView) findViewById(R.id.textview_version);
            text_view_account = (TextView) findViewById(R.id.textview_account);
            text_view_server = (TextView) findViewById(R.id.textview_server);
            text_view_temp_type = (TextView) findViewById(R.id.textview_temp_type);

            chk_box_flow_chart = (CheckBox) findViewById(R.id.checkbox_flow_chart);
            chk_box_temp_file = (CheckBox) findViewById(R.id.checkbox_temp_file);
            chk_box_monitor_graph = (CheckBox) findViewById(R.id.checkbox_monitoring_graph);
            checkbox_using_gps = (CheckBox) findViewById(R.id.checkbox_using_gps);

            button_log_disalbe = (Button) findViewById(R.id.button_debug_log_disable);
            button_log_send = (Button) findViewById(R.id.button_debug_log_send);

            button_change_password = (Button)findViewById(R.id.button_change_password);
            button_change_password.setOnClickListener(this);

            button_delete_account = (Button) findViewById(R.id.button_delete_account);
            button_delete_account.setOnClickListener(this);

            button_debug_log_viewer = (Button)findViewById(R.id.button_debug_log_viewer);
            button_debug_log_viewer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    // The main message "send error log?" is the key the dialog listener compares
                    // to choose a folder: the positive button, labelled "normal log", sends the
                    // normal debug logs, and the negative one, "error log", sends the error logs.
                    customDialog.setConfig("send error log?", "send error log?", null, true, true);
                    customDialog.setNegButtonText("error log");
                    customDialog.setPosButtonText("normal log");
                    customDialog.show();
                    // Consumed, so the click that opens the log viewer does not follow.
                    return true;
                }
            });

            button_usage_send = (Button) findViewById(R.id.button_usage_send);

            text_view_login_info.setOnClickListener(this);
            text_view_clean.setOnClickListener(this);
            button_log_disalbe.setOnClickListener(this);
            button_usage_send.setOnClickListener(this);
            button_debug_log_viewer.setOnClickListener(this);
            chk_box_monitor_graph.setOnClickListener(this);
            checkbox_using_gps.setOnClickListener(this);

            ((Button) findViewById(R.id.button_open_source)).setOnClickListener(this);
            ((Button) findViewById(R.id.button_temp_type)).setOnClickListener(this);
            ((Button) findViewById(R.id.button_Clean)).setOnClickListener(this);
            ((Button) findViewById(R.id.button_logout)).setOnClickListener(this);
            ((Button) findViewById(R.id.button_server)).setOnClickListener(this);
            ((Button) findViewById(R.id.button_debug_log_disable)).setOnClickListener(this);
            ((Button) findViewById(R.id.button_debug_log_send)).setOnClickListener(this);
            ((Button) findViewById(R.id.button_language_choice)).setOnClickListener(this);


            // One radio dialog instance is reused for the server, temperature and language
            // choices; each button configures it with a different setDefault call before showing
            // it.
            radioDialog = new RadioDialog(this);
            radioDialog.setListener(radioDialogButtonListener);

            // The single shared customDialog is used for several questions, and this listener
            // tells them apart by the main message text.
            customDialog.setListener(cutomDialogButtonListener);

            // With the stored debug-log flag on, the send button is shown and the disable button
            // keeps its layout visibility. With the flag off, both are hidden until the hidden key
            // turns them back on.
            if(session.getDebugLog()){
                button_log_send.setVisibility(View.VISIBLE);
            }
            else{
                button_log_disalbe.setVisibility(View.GONE);
                button_log_send.setVisibility(View.GONE);
            }
            initLanguage();


        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Reapplies every visible label from the current language table, so it can run again after a
     * language change without rebuilding the layout. Any failure is logged and leaves the
     * remaining labels untouched.
     */
    private void initLanguage(){
        try {
            text_view_login_info.setText(getString("txt_login_info"));
            text_view_clean.setText(getString("txt_clean"));
            setTemperatureType(session.getTemperature());

            button_usage_send.setText(getString("txt_non_transfer_svc_content"));
            button_log_disalbe.setText(getString("msg_debug_log_disable"));
            button_log_send.setText(getString("txt_debuging_log"));
            button_debug_log_viewer.setText(getString("txt_log_viewer"));

            ((TextView)findViewById(R.id.txt_version)).setText(getString("txt_version"));
            ((TextView)findViewById(R.id.txt_server)).setText(getString("txt_server"));
            ((TextView)findViewById(R.id.txt_account)).setText(getString("txt_account"));
            ((TextView)findViewById(R.id.txt_flow_chart)).setText(getString("txt_flow_chart"));
            ((TextView)findViewById(R.id.txt_temp_file)).setText(getString("txt_temp_file"));
            ((TextView)findViewById(R.id.txt_temperature)).setText(getString("txt_temperature"));
            ((TextView)findViewById(R.id.txt_type)).setText(getString("txt_type"));
            ((TextView)findViewById(R.id.txt_service_send)).setText(getString("txt_service_send"));
            ((TextView)findViewById(R.id.txt_license)).setText(getString("txt_license"));
            ((TextView)findViewById(R.id.txt_monitoring_graph)).setText(getString("txt_monitoring_graph"));

            // The language list is a JSON array of objects with lang_id and lang_name. The entry
            // whose id matches the current type is shown as name(id). If none matches, the view
            // keeps its previous text.
            JSONArray langs = new JSONArray(languageManager.getLanguageList());

            for(int i = 0; i < langs.length(); i++){
                JSONObject language_info = langs.getJSONObject(i);
                if(languageManager.getLanguageType().equals(language_info.getString("lang_id"))){
                    ((TextView)findViewById(R.id.textview_language_choice)).setText(language_info.getString("lang_name")+"("+language_info.getString("lang_id")+")");
                    break;
                }
            }
            ((TextView)findViewById(R.id.txt_language_choice)).setText(getString("txt_language"));

            ((TextView)findViewById(R.id.txt_using_gps)).setText(getString("txt_using_gps"));
            ((TextView)findViewById(R.id.txt_user_location)).setText(getString("txt_user_location"));

            ((Button)findViewById(R.id.button_Clean)).setText(getString("txt_clean"));
            ((Button)findViewById(R.id.button_server)).setText(getString("txt_dot_dot_dot"));
            ((Button)findViewById(R.id.button_language_choice)).setText(getString("txt_dot_dot_dot"));


            // Without stored user info the logout button reads as login and the password and
            // delete-account buttons are hidden. With a user present, those two buttons only get
            // their texts, and their visibility is left as it is.
            if (session.getUserInfo() == null) {
                ((Button) findViewById(R.id.button_logout)).setText(getString("txt_login"));
                button_change_password.setVisibility(View.GONE);
                button_delete_account.setVisibility(View.GONE);
            } else {
                ((Button) findViewById(R.id.button_logout)).setText(getString("menu_logout"));
                button_change_password.setText(getString("txt_change_password"));
                button_delete_account.setText(getString("txt_delete_account"));
            }

            ((Button)findViewById(R.id.button_temp_type)).setText(getString("txt_dot_dot_dot"));
            ((Button)findViewById(R.id.button_open_source)).setText(getString("txt_open_source_license"));

        }catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Handles the shared radio dialog. Confirm branches on which section is visible, so the
     * section shown by setDefaultTemperature, setDefaultAddress or setDefaultCommon decides
     * whether the result is stored as a temperature unit, a server address or a language type.
     */
    private RadioDialog.RadioDialogListener radioDialogButtonListener = new RadioDialog.RadioDialogListener() {

        @Override
        public void onConfirmListener(String result) {
            try {
                radioDialog.dismiss();
                try {
                    if(radioDialog.isTemperatureVisibility() == View.VISIBLE){
                        // The result is stored in the session first and then shown, so the label
                        // and the stored value stay in step.
                        session.setTemperature(result);
                        setTemperatureType(result);
                    } else if(radioDialog.isCountryVisibility() == View.VISIBLE){
                        session.setServerAddress(result);
                        setServerAddress(result);
                    }else if(radioDialog.isCommonVisibility() == View.VISIBLE){

                        // The new language type is set before the update task runs; the task
                        // receives the language list, the server address and the chosen language.
                        languageManager.setLanguageType(result);
                        String languageFile = languageManager.getLanguageList();
                        new CheckUpdateAsyncTask().execute(languageFile, languageFile,session.getServerAddress() ,result);
                    }

                } catch (Exception e) {
                    DebugLog.e(e);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }

        }

        @Override
        public void onCancelListener() {
            radioDialog.dismiss();
        }
    };

    /**
     * Fills the screen from stored settings once, at creation. The order of the calls has no
     * dependency between them, but the first exception skips the remaining steps.
     */
    private void setInit() {
        try {
            setAppVersion();
            setLoginId(session.getUserInfo());
            setServerAddress(session.getServerAddress());
            setTemperatureType(session.getTemperature());
            setGraphMode(session.getGraphMode());
            setGPSMode(session.getGPSMode());
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private void setAppVersion() {
        try {
            // A null version, from a failed package lookup, shows as an empty string instead of
            // leaving the layout's text.
            String app_version = getAppVersion();

            if (app_version != null) {
                text_view_version.setText(app_version);
            } else {
                text_view_version.setText("");
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Takes the stored user info JSON, not a plain id. It is parsed into CUser with Jackson, and
     * UserName is shown with a logged-in message and an "(offline)" suffix when the session's
     * offline flag is the string "true". If parsing fails, user_info keeps its earlier value; when
     * that is null the name lookup throws, the outer catch logs it, and the label stays as it was.
     */
    private void setLoginId(String login_id) {
        try {
            if (login_id != null) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    user_info = mapper.readValue(login_id, CUser.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(session.getOfflineLogin().equals("true")){
                    text_view_account.setText(user_info.UserName + " " + getString("msg_is_logined")+"(offline)");
                }
                else{
                    text_view_account.setText(user_info.UserName + " " + getString("msg_is_logined"));
                }

            } else {
                text_view_account.setText("not logined");
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * The stored value is a string: exactly "true" means Celsius, and anything else means
     * Fahrenheit. A null value throws; every caller here wraps the call in a try block that logs
     * it.
     */
    private void setTemperatureType(String result) {
        if(result.equals("true")){
            text_view_temp_type.setText(getString("txt_celsius"));
        }
        else{
            text_view_temp_type.setText(getString("txt_fahrenheit"));
        }
    }

    private void setGraphMode(boolean flag){
        chk_box_monitor_graph.setChecked(flag);
    }
    private void setGPSMode(boolean flag) {
        checkbox_using_gps.setChecked(flag);
    }

    /**
     * Only the three known base URLs map to a label. Any other address leaves the server text as
     * it was.
     */
    private void setServerAddress(String address) {
        try {
            if( address.equals(AppConfig.URL_BASE_US)){
                text_view_server.setText(getString("txt_server_us"));
            }
            else if( address.equals(AppConfig.URL_BASE_KR_ST)){
                text_view_server.setText(getString("txt_server_kr_st"));
            }
            else if( address.equals(AppConfig.URL_BASE_US_ST)){
                text_view_server.setText(getString("txt_server_us_st"));
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Reads versionName from this package's PackageInfo. Returns null when the lookup fails, and
     * setAppVersion turns that into an empty label.
     */
    private String getAppVersion() {
        String version = null;

        PackageInfo packageInfo = null;
        try {
            packageInfo = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(packageInfo != null){
            version = packageInfo.versionName;
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        try {
            // Every click except the two hidden-key views resets both counters, so the key only
            // works as an uninterrupted series of taps on those two views.
            if(v.getId() != R.id.textview_login_info && v.getId() != R.id.textview_clean) {
                versionClickCount = 0;
                accountClickCount = 0;
            }

            switch (v.getId()) {
                case R.id.checkbox_monitoring_graph:
                    // The checkbox has already toggled when the click arrives, so its new state is
                    // what gets stored.
                    session.setGraphMode(chk_box_monitor_graph.isChecked());
                    break;
                case R.id.checkbox_using_gps:
                    session.setGPSMode(checkbox_using_gps.isChecked());
                    // The GPS choice is stored first and then location updates are started or
                    // removed through the app controller, matching the new checkbox state.
                    if(checkbox_using_gps.isChecked()){
                        AppController.getInstance().getLocation();
                    }else{
                        AppController.getInstance().removeLocation();
                    }
                    break;
                case R.id.button_open_source:
                    startActivity(new Intent(getApplicationContext(), P14_OpenSourceLicense_Activity.class));
                    break;
                case R.id.button_debug_log_viewer:
                    startActivity(new Intent(getApplicationContext(), P73_Log_List_Activity.class));
                    break;

                case R.id.button_debug_log_send:
                    DebugLog.v("refsvc", "P70 Debug log send clicked");
                    send_debug_log_by_mail();
                    break;

                case R.id.button_debug_log_disable:
                    DebugLog.v("refsvc", "P70 Debug log disable clicked");
                    // Clears both the stored flag and the global switch, so logging stops now and
                    // stays off after a restart.
                    session.setDebugLog(false);
                    AppConfig.DEBUG_LOG_ENABLE = false;

                    button_log_disalbe.setVisibility(View.GONE);
                    button_log_send.setVisibility(View.GONE);

                    Toast.makeText(getApplicationContext(), getString("msg_debug_log_disable"), Toast.LENGTH_SHORT).show();

                    break;

                case R.id.button_server:
                    radioDialog.setDefaultAddress();
                    radioDialog.show();
                    break;

                case R.id.textview_login_info:
                    // Counts taps for the version half of the hidden key.
                    versionClickCount++;
                    break;

                case R.id.textview_clean:
                    // Example: three taps on the login-info view make versionClickCount 3, and the
                    // third following tap here makes accountClickCount 3 and enables logging. A
                    // fourth tap makes it 4, which does not fire again, and any other click resets
                    // both counts.
                    accountClickCount++;

                    // hidden key sequence that turns the debug log on
                    if(versionClickCount == VERSION_HIDDEN_KEY && accountClickCount == ACCOUNT_HIDDEN_KEY){
                        DebugLog.v("refsvc", "P70 Debug log Enable");
                        // Enabling stores the flag, sets the global switch and reveals both debug
                        // buttons, mirroring the disable branch.
                        session.setDebugLog(true);
                        AppConfig.DEBUG_LOG_ENABLE = true;

                        button_log_disalbe.setVisibility(View.VISIBLE);
                        button_log_send.setVisibility(View.VISIBLE);

                        Toast.makeText(getApplicationContext(), getString("msg_debug_log_enable"), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.button_Clean:
                    // Cleaning asks for confirmation only when at least one of the two checkboxes
                    // is ticked; the confirm branch then reads them again to decide what to
                    // delete.
                    if(chk_box_flow_chart.isChecked() || chk_box_temp_file.isChecked()){
                        customDialog.setConfig(getString("msg_clean_file"), null, true);
                        customDialog.show();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), getString("msg_clean_no_selection"), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.button_temp_type:
                    radioDialog.setDefaultTemperature();
                    radioDialog.show();
                    break;

                case R.id.button_usage_send:
                    // NETWORK_NONE is the status that shows the not-connected message; every other
                    // status opens the service list.
                    if(NetworkUtil.checkStatus(getApplicationContext()) != NetworkUtil.NETWORK_NONE){
                        startActivity(new Intent(this, P71_Service_List_Activity.class));
                    }
                    else{
                        Toast.makeText(getApplicationContext(), getString("msg_not_connect_network"), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.button_logout:
                    // Without a logged-in user this button acts as login, and closing this screen
                    // is all it does.
                    if (session.getUserInfo() == null) {
                        finish();
                    } else {
                        customDialog.setConfig(getString("msg_logout"), null, true);
                        customDialog.show();
                    }
                    break;
                case R.id.button_language_choice:
                    // The dialog gets the current language type and the full list, so it can mark
                    // the present choice.
                    radioDialog.setDefaultCommon(languageManager.getLanguageType(), languageManager.getLanguageList());
                    radioDialog.show();
                    break;
                case R.id.button_change_password:
                    startActivity(new Intent(this, P74_Change_Password_Activity.class));
                    break;
                case R.id.button_delete_account:
                    // Confirming this question calls deleteAccount, which asks the server; local
                    // data is cleared only after the server's answer.
                    customDialog.setConfig(getString("txt_sure_to_delete_account"), null, true);
                    customDialog.show();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

/**
     * Clean a system temp folder and each folders internal file.
     *
     * @param path
     *            Root folder
     * @return successful or not
     * */
    private boolean cleanFile(String path) {
        try {
            DebugLog.v("refsvc", "cleanFile");
            File root = new File(path);
            if( root.exists()){
                File [] files = root.listFiles();

                for( File file : files){
                    if( file.exists() ){
                        file.delete();
                    }
                }
                root.delete();
            }
            return true;
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        }
    }

    /**
     * Makes a single File.delete call, which removes a plain file or an empty directory only. The
     * result is ignored, so it returns true whenever no exception is thrown.
     */
    private boolean deleteDirectory(String path) {
        try {
            DebugLog.v("refsvc", "deleteDirectory");
            File root = new File(path);
            if( root.exists()){
                root.delete();
            }

            return true;
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        }
    }

    /**
     * Removes orphaned flow chart files. Each file name up to its first dot is used as the logic
     * id, so "abc.xml" gives "abc", and the file is deleted when the database entry for that id
     * has no chn_id. The database is opened before the loop and closed after it.
     */
    public void cleanFlowChart(){
        try {
            File root_flow_dir = new File(AppConfig.SAVE_PATH_FLOW);

            db_helper.open();
            if(root_flow_dir.exists()){
                File [] file_list = root_flow_dir.listFiles();

                // listFiles returns null when the path is not a readable directory; the length
                // access then throws, and the catch logs it.
                DebugLog.i("refsvc","P70 file_list.length : "+file_list.length);

                for(File file : file_list){
                    String id[] = file.getName().split("\\.");
                    // delete flow chart files that have no logic entry in the database
                    if(db_helper.retriveLogic(id[0]).chn_id == null) {
                        file.delete();
                    }
                }
            }
            db_helper.close();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Confirm dispatches on the dialog's main message: logout, clean files, send normal log,
     * delete account, or acknowledge a deleted account. Each label is compared with the current
     * language's text, so the message must have been set with the same key.
     */
    private CustomDialog.CutomDialogButtonListener cutomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {

        @Override
        public void onConfirmListener() {
            Log.e("tag", "customDialog.getMainMsgResId() -- "+customDialog.getMainMsgResId());

            try {
                customDialog.dismiss();

                if (customDialog.getMainMsgResId().equals(getString("msg_logout"))){
                    // Auto login is cleared together with the user info so the login screen does
                    // not sign straight back in. CLEAR_TASK with NEW_TASK drops this screen and
                    // everything beneath it from the back stack.
                    session.setAutoLogin(false);
                    session.setUserInfo(null);

                    Intent logoutIntent = new Intent(getBaseContext(), P10_Login_Activity.class);
                    logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(logoutIntent);

                    finish();
                }
                else if (customDialog.getMainMsgResId().equals(getString("msg_clean_file"))){

                    // The work below runs synchronously on the UI thread, so the progress dialog
                    // is shown and dismissed within this one call.
                    empty_flow.clear();

                    showProgressDialog(getString("msg_cleaning"));

                    if(chk_box_flow_chart.isChecked()){
                        cleanFlowChart();
                    }

                    if(chk_box_temp_file.isChecked()){
                        // Each cleanFile call empties one folder and removes it, and the log
                        // directory itself is then removed with deleteDirectory.
                        cleanFile(AppConfig.SAVE_PATH_APK);
                        cleanFile(AppConfig.SAVE_PATH_MONITORING);
                        cleanFile(AppConfig.SAVE_PATH_GEN_LOG);
                        cleanFile(AppConfig.SAVE_PATH_CRASH_LOG);
                        deleteDirectory(AppConfig.SAVE_PATH_LOG_DIR);
                    }

                    // Both checkboxes are unticked after cleaning, so pressing clean again asks
                    // the user to select something.
                    chk_box_flow_chart.setChecked(false);
                    chk_box_temp_file.setChecked(false);

                    dismissProgressDialog();
                    // Log4j is configured again after the log folders were removed, and a start
                    // marker is written to the Debug logger.
                    generalLogStart();

                    Toast.makeText(getApplicationContext(), getString("msg_clean_success"), Toast.LENGTH_SHORT).show();

                }
                else if (customDialog.getMainMsgResId().equals("send error log?")){
                    // This branch runs for the dialog's positive button and mails the file paths
                    // listed in the normal debug log folder.
                    LogManager logManager = new LogManager();
                    String[] normal_list = logManager.getList(AppConfig.SAVE_PATH_DEBUG_LOG);
                    sendLogEmail("normal log send", normal_list);
                }
                else if(customDialog.getMainMsgResId().equals(getString("txt_sure_to_delete_account"))){
                    // Only sends the request; the confirmation dialog for a deleted account is
                    // shown later from the server response.
                    deleteAccount();
                }
               else if(customDialog.getMainMsgResId().equals(getString("txt_account_deleted"))){
                    // Reached through the "account deleted" notice that deleteAccount shows; the
                    // login screen is opened with a cleared task.
                    session.deleteUserInfo();
                    Intent intentMain = new Intent(P70_Setting_Activity.this, P10_Login_Activity.class);
                    intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentMain);
                    finish();
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }

        @Override
        public void onCancelListener() {
            // Cancel on every other question only dismisses. For the log question the negative
            // button means "error log", so the error log folder under external storage is mailed.
            customDialog.dismiss();

            if (customDialog.getMainMsgResId().equals("send error log?")){
                LogManager logManager = new LogManager();
                String errorFolder = Environment.getExternalStorageDirectory()+"/refsvc_debug_error_log";
                String[] error_list = logManager.getList(errorFolder);
                sendLogEmail("error log send", error_list);
            }

        }
    };


    /**
     * Reconfigures Log4j for the app context and writes a marker line to the logger named "Debug".
     * A failure is reported through android Log instead of DebugLog.
     */
    private void generalLogStart(){
        try {
            ConfigureLog4J.configure(getApplicationContext());

            Logger rootLogger = Logger.getLogger("Debug");
            rootLogger.info("========== P70 generalLogStart ==========");
        } catch (Exception e) {
            Log.e("android-log4j", e.getMessage());
        }
    }

    /**
     * Reads every file in the usage folder fully into memory. Counters reset only when the folder
     * exists, and the arrays are rebuilt only when it holds at least one file. The index moves on
     * only after a successful read, so a file that fails to read leaves a null slot at the end
     * while still being counted in usage_total_count.
     */
    private void get_usage_file(){
        try {
            DebugLog.v("refsvc", "get_usage_file");
            File root_dir = new File(AppConfig.SAVE_PATH_USAGE);

            if(root_dir.exists()){
                File [] list = root_dir.listFiles();

                usage_send_count = 0;
                usage_send_fail_count = 0;
                usage_total_count = 0;

                if(list.length > 0){
                    usage_json_data = new String[list.length];
                    usage_file_name = new String[list.length];
                    usage_total_count = list.length;

                    int index = 0;
                    for(File file : list){

                        try {
                            // File open
                            FileInputStream fileStr = new FileInputStream(file);

                            // Read json data
                            byte[] data = new byte[fileStr.available()];
                            fileStr.read(data);
                            fileStr.close();

                            usage_json_data[index] = new String(data);
                            usage_file_name[index++] = file.getName();

                        } catch (Exception e) {
                            DebugLog.e("refsvc","err : "+e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Deletes the usage file at the current usage_send_count index. The handler calls it before
     * incrementing the count, so the file removed is the one just sent successfully.
     */
    private void usage_file_delete(){
        try {
            DebugLog.v("refsvc", "usage_file_delete");
            // file delete
            if(usage_file_name.length >= usage_send_count){
                File del_file = new File(AppConfig.SAVE_PATH_USAGE, usage_file_name[usage_send_count]);
                if(del_file.exists()){
                    del_file.delete();
                    DebugLog.i("refsvc","usage_file_delete : "+usage_file_name+" delete");
                }
            }

        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
    /**
     * Sends the record at usage_send_count as JSON to the server's /add_svc path. A response of
     * exactly "true" posts success; any other text or a network error counts a failure and posts
     * the fail message. If the record is not valid JSON, only a toast appears and no message is
     * posted, so the upload chain stops there.
     */
    private void send_service_data(){
        try {
            JSONObject jsonObject = new JSONObject(usage_json_data[usage_send_count]);
            String address = this.session.getServerAddress()+ "/add_svc";
            DebugLog.i("refsvc","send_service_data address: "+address);

            new CNetwork().getString(P70_Setting_Activity.this,
                    address, jsonObject,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if("true".equals(response)){
                                DebugLog.i("refsvc","send_service_data response  true");
                                mHander.sendEmptyMessage(USAGE_SEND_SUCCESS);
                            }
                            else{
                                // The fail count is raised here, before the message is posted, so
                                // the handler's final subtraction already includes this failure.
                                usage_send_fail_count++;
                                mHander.sendEmptyMessage(USAGE_SEND_FAIL);
                                DebugLog.i("refsvc","send_service_data response  false");
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showVolleyError(error, null);

                            usage_send_fail_count++;
                            mHander.sendEmptyMessage(USAGE_SEND_FAIL);
                            DebugLog.e("refsvc","P70 err : "+error.getMessage());
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString("msg_add_service_info_fail"), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Attaches at most the two newest general log files and fills the mail body with the session
     * summary from get_session_info. If the folder is missing, the mail is still opened with no
     * attachments.
     */
    private void send_debug_log_by_mail() {
        try {
            ArrayList<Uri> uris = new ArrayList<Uri>();

            File root_dir = new File(AppConfig.SAVE_PATH_GEN_LOG);

            if(root_dir.exists()){
                File[] files = root_dir.listFiles();
                // The comparator sorts oldest first, so the last two are the newest log files. At
                // most two are attached, and none if the folder is empty.
                Arrays.sort(files, new ModifiedDate());

                if(files.length > 0){
                    uris.add(Uri.fromFile(files[files.length - 1]));
                }
                if(files.length > 1){
                    uris.add(Uri.fromFile(files[files.length - 2]));
                }

            }
            else{
                DebugLog.i("refsvc", "log file is not exist");
            }

            try {
                // create an intent for mail sending
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                // The log files go as a list of file URIs in EXTRA_STREAM, which is why
                // ACTION_SEND_MULTIPLE is used even for a single file.
                emailIntent.setType("plain/text");

                // add attributes to the intent
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[LOG] Service manual application log file");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "inbox@mail.example" });
                emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] {});
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, get_session_info());

                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                startActivity(emailIntent);
            } catch (Exception e) {
                DebugLog.e("refsvc", "P70 email intent create error");
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }



    /**
     * Orders files by last-modified time, oldest first.
     */
    class ModifiedDate implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // Comparing the long values directly avoids casting their difference to an int, which
            // could overflow for far-apart timestamps.
            if(f1.lastModified() > f2.lastModified()){
                return 1;
            }else if(f1.lastModified() == f2.lastModified()){
                return 0;
            }else{
                return -1;
            }
        }
    }

    /**
     * Builds a text summary of the stored session settings for the log mail body, with the
     * password always written as a fixed mask. Returns null if any session read throws.
     */
    private String get_session_info(){
        try {
            SessionManager session = new SessionManager(P70_Setting_Activity.this);

            StringBuilder sb = new StringBuilder();
            sb.append("Debug Log \t\t: "+session.getDebugLog()+"\n");
            sb.append("Offline Login \t: "+session.getOfflineLogin()+"\n");
            sb.append("Password \t\t: ****\n");
            sb.append("Server Address : "+session.getServerAddress()+"\n");
            sb.append("Temperature \t: "+session.getTemperature()+"\n");
            sb.append("User ID \t\t: "+session.getUserId()+"\n");
            sb.append("User Info \t\t: "+session.getUserInfo()+"\n");
            sb.append("User Region \t: "+session.getUserRegion()+"\n");
            sb.append("IsAutoLogin \t: "+session.isAutoLogin()+"\n");
            sb.append("IsSaveID \t\t: "+session.isSaveId()+"\n");
            return sb.toString();
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return null;
    }

    /**
     * Created without an explicit looper, so it is bound to the looper of the thread that builds
     * the activity. Each message handles one finished upload: success deletes that file first,
     * failure keeps it. Both then advance usage_send_count and either send the next record or
     * finish. Example: with 5 files and 2 failures, the count reaches 5 and the final toast
     * reports 5 - 2 = 3 sent.
     */
    private Handler mHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case USAGE_SEND_SUCCESS :
                        DebugLog.i("refsvc","handler usage send success");
                        usage_file_delete();
                        usage_send_count++;
                        DebugLog.i("refsvc","usage_send_count : "+usage_send_count+" usage_send_fail_count: "+usage_send_fail_count);
                        // The progress text shows total against finished requests, failures
                        // included, until the final toast subtracts them.
                        changeProgressMessage(getString("txt_total")+" : "+usage_total_count+"/"+getString("txt_send")+" : "+usage_send_count);

                        if(usage_send_count < usage_total_count){
                            send_service_data();
                        }
                        else{
                            dismissProgressDialog();
                            usage_send_count = usage_send_count - usage_send_fail_count;
                            Toast.makeText(getApplicationContext(), getString("txt_total")+" : "+usage_total_count+"/"+getString("txt_send")+" : "+usage_send_count, Toast.LENGTH_SHORT).show();
                        }
                    break;

                    case USAGE_SEND_FAIL :
                        DebugLog.i("refsvc","handler usage send fail");
                        // A failed record is only skipped: its file stays in the usage folder, so
                        // a later run can send it again.
                        usage_send_count++;
                        DebugLog.i("refsvc","usage_send_count : "+usage_send_count+" usage_send_fail_count: "+usage_send_fail_count);
                        changeProgressMessage(getString("txt_total")+" : "+usage_total_count+"/"+getString("txt_send")+" : "+usage_send_count);

                        if(usage_send_count < usage_total_count){
                            send_service_data();
                        }
                        else{
                            dismissProgressDialog();
                            usage_send_count = usage_send_count - usage_send_fail_count;
                            Toast.makeText(getApplicationContext(), getString("txt_total")+" : "+usage_total_count+"/"+getString("txt_send")+" : "+usage_send_count, Toast.LENGTH_SHORT).show();
                        }
                    break;
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    };

    /**
     * Attaches every path in send_list as a file URI and opens a chooser titled with the given
     * title, which also serves as subject and body. A null list throws inside the try and only
     * gets logged.
     */
    public void sendLogEmail(String title, String[] send_list) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "dev-contact@partner.example" });
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] { "dev-contact@partner.example" });

            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int i = 0; i < send_list.length; i++) {
                String path = send_list[i];
                uris.add(Uri.fromFile(new File(path)));
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(emailIntent, title));
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Reads user_id from the stored user info JSON and calls the server's /del_user/ path with an
     * empty JSON body. A missing user_id throws a JSONException, which ends here in the failure
     * toast.
     */
    private void deleteAccount(){
        try {
            String user_id = new JSONObject(session.getUserInfo()).getString("user_id");
            final HashMap<String, String> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(map);
            String address = session.getServerAddress()+ "/del_user/" + user_id;

            new CNetwork().getString(this, address, jsonObject, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("tag", "delete account ok");
                    Log.e("tag", response);
                    // Boolean.valueOf is true only for "true", ignoring case. Then the stored
                    // user, cookie and auto-login flag are cleared and a notice without a cancel
                    // button is shown; its confirm opens the login screen. Any other response
                    // changes nothing.
                    if(Boolean.valueOf(response)){
                        session.deleteUserInfo();
                        session.setAppCookie("");
                        session.setAutoLogin(false);

                        customDialog.setConfig(getString("txt_account_deleted"), null, false);
                        customDialog.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("tag", "delete account not ok");
                    Log.e("tag", error.toString());
                    // Network errors only show the error; the session stays as it was, so the user
                    // remains logged in.
                    showVolleyError(error, null);
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString("msg_add_service_info_fail"), Toast.LENGTH_LONG).show();
        }
    }
}
