/*
 * Base for the app's screens. On creation it goes full screen, sets a custom action bar, builds a
 * progress dialog and loads the stored language pack into LanguageManager. It also offers helpers
 * for dialogs, localized strings, network checks and error toasts. Language updates run as a
 * chain: loadLanguage fetches the pack list, CheckUpdateAsyncTask compares the previous and new
 * lists to pick a language to refresh or none, updateLanguage downloads that pack, and
 * ResourceUpdateAsyncTask parses and stores it. The chain reports to the single
 * OnLanguageLoadListener with status 1 when it finished or nothing needed updating, and 0 with a
 * message on failure. Most methods catch their own exceptions and only log them through DebugLog.
 */
package com.lge.refsvc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lge.refsvc.app.AppController;
import com.lge.refsvc.app.LanguageManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.item.CustomDialog;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance owns its own progress and custom dialogs, while languageManager points at the
 * object LanguageManager.getInstance() returns, so language data set here lives in that shared
 * object.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Created in onCreate only when a stored language pack is found, so otherwise it stays null
     * and showNetworkDialog's calls fail into its catch and are only logged.
     */
    public CustomDialog customDialog;
    /**
     * One dialog shared by the show, change and dismiss helpers and by every step of the language
     * chain, so those steps take turns with it rather than stacking dialogs.
     */
    public ProgressDialog progressDialog;
    public LanguageManager languageManager;

    /**
     * Called by checkInternetAvailable from its own background thread, not the UI thread, so any
     * UI work inside an implementation has to be posted to the main thread.
     */
    public interface OnCheckedNetworkListener {
        void checked(boolean checked);
    }

    /**
     * Gets the end of the language update chain: status 1 when it finished or nothing needed
     * updating, 0 together with the error message when a step failed.
     */
    public interface OnLanguageLoadListener {
        void onStatusChange(int status, String message);
    }

    /**
     * Holds one listener at a time; while it is null the chain still dismisses the progress dialog
     * but its result goes unreported.
     */
    private OnLanguageLoadListener onLanguageLoadListener = null;

    public void setOnLanguageLoadListener(OnLanguageLoadListener onLanguageLoadListener) {
        this.onLanguageLoadListener = onLanguageLoadListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);

            DebugLog.v("onCreate");

            // full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Window features have to be requested before any content is added, so this call
            // belongs in onCreate ahead of any setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // set custom action bar
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM, so the bar
            // shows only the custom_action_bar view, without the default title.
            getSupportActionBar().setCustomView(R.layout.custom_action_bar);

            progressDialog = new ProgressDialog(this);
            // Back presses cannot close it, so it stays up until dismissProgressDialog or
            // onDestroy closes it.
            progressDialog.setCancelable(false);

            languageManager = LanguageManager.getInstance();
            // The manager gets this activity as its context before any stored value is read below.
            languageManager.initPreferences(this);

            // Reads the stored pack text for the current language type; a null or empty result
            // skips both setting the language and creating the custom dialog.
            String languageJson = languageManager.getLanguage(languageManager.getLanguageType());
            if (languageJson != null && !languageJson.equals("")) {
                // Bad JSON in the stored text throws here and, through the single catch, also
                // skips the crash-report registration below.
                setLanguage(new JSONObject(languageJson));
                customDialog = new CustomDialog(this);
            }

            // Registers this activity as the activity context of AppController's crashReport.
            AppController.getInstance().crashReport.setActivityContext(BaseActivity.this);

        } catch (Exception e) {
            // One catch covers every step above, so a failure part-way leaves later fields such as
            // progressDialog or languageManager null, and the helpers that use them then only log.
            DebugLog.e(e);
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
        super.onDestroy();
        DebugLog.v("onDestroy");

        // A dialog still showing is dismissed first, so its window goes with the activity. After
        // destroy, the show, change and dismiss helpers meet a null dialog; the
        // NullPointerException is caught and logged inside each helper.
        if(customDialog != null) {
            if(customDialog.isShowing()) customDialog.dismiss();
            customDialog = null;
        }

        if(progressDialog != null) {
            if(progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows the dialog with a string resource message only when it is not already showing; while
     * it is up, this call neither changes the text nor logs, which is what changeProgressMessage
     * is for.
     */
    public void showProgressDialog(int stringResId) {
        try {
            if(!progressDialog.isShowing()) {
                progressDialog.setMessage(getString(stringResId));
                progressDialog.show();

                DebugLog.v(getString(stringResId));
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Same rule as the resource version but with literal text, which the language chain uses once
     * getString has found a pack message.
     */
    public void showProgressDialog(String text) {
        try {
            if(!progressDialog.isShowing()) {
                progressDialog.setMessage(text);
                progressDialog.show();

                DebugLog.v(text);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Changes the text only of a dialog already on screen; when it is hidden the call does
     * nothing.
     */
    public void changeProgressMessage(String text) {
        try {
            if(progressDialog.isShowing()) {
                progressDialog.setMessage(text);

                DebugLog.v(text);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Calling this while the dialog is hidden does nothing, which lets the language chain dismiss
     * on several paths without tracking whether a dialog is up.
     */
    public void dismissProgressDialog() {
        try {
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();

                DebugLog.v("dismissProgressDialog");
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Returns the manager's current language object, or null when languageManager itself is
     * missing and the access throws.
     */
    public JSONObject getLanguage() {
        try {
            DebugLog.v("getLanguage");

            return languageManager.language;
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    /**
     * Only replaces the in-memory language object; nothing is written to storage here.
     */
    public void setLanguage(JSONObject language) {
        try {
            languageManager.language = language;

            DebugLog.v("setLanguage");
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    public String getString(String key) {
        try {
            String text = languageManager.getString(key);

            if(text != null && !text.equals("")) {
                return text;
            } else {
                return "@"+key;
            }
        } catch (Exception e) {
            DebugLog.e(e);
            return "@"+key;
        }
    }

    /**
     * Returns true only when Wi-Fi is connected and the SSID reported by mainWifi contains the
     * fixed marker tested below; Android reports SSIDs wrapped in double quotes, which contains
     * ignores.
     */
    public boolean checkApConnection(final WifiManager mainWifi) {
        try {
            DebugLog.v("");

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // A device without Wi-Fi support gives null here; the NullPointerException lands in
            // the catch and the result is false.
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifi.isConnected()) {
                WifiInfo connectionInfo = mainWifi.getConnectionInfo();
                String connectedSSID = connectionInfo.getSSID();

                DebugLog.v("checkApConnection : "+connectedSSID);

                if (connectedSSID.contains("LGE_MV")) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return false;
    }

    /**
     * True only when there is an active network that is both available and connected; no active
     * network gives null and therefore false.
     */
    public boolean isNetworkOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            DebugLog.e("test", e.getMessage());
        }

        return false;
    }

    /**
     * Opens the system Wi-Fi settings with request code 1000, so the return comes back through
     * onActivityResult with that code.
     */
    public void showWifiSettingActivity() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, 1000);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Opens the same Wi-Fi settings screen as showWifiSettingActivity, told apart only by request
     * code 1001 in onActivityResult.
     */
    public void showNetworkSettingActivity() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Starts the update chain by asking baseUrl + '/language_packs', through CNetwork, for a JSON
     * array of packs, sending an empty '{}' parameter object. Both response handlers dismiss the
     * progress dialog before going on.
     */
    public void loadLanguage(final String baseUrl, final String languageType) {
        try {
            Map<String, String> params = new HashMap();
            JSONObject parameters = new JSONObject(params);
            CNetwork network = new CNetwork();

            String address = baseUrl + "/language_packs";
            Log.i("tag", "address-- " + address);
            Log.i("tag", "parameters-- " + parameters);

            network.getArrObject(this, address, parameters,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                // Closing the dialog here lets CheckUpdateAsyncTask's onPreExecute
                                // show its own message, since showProgressDialog ignores calls
                                // while a dialog is up.
                                dismissProgressDialog();
                                Log.i("tag", "loadLanguage response : " + response.toString());
                                // Read before the new list is stored, so it still holds the
                                // previous response for the version comparison.
                                String lastLanguageList = languageManager.getLanguageList();

                                // An empty reply ends the chain with status 1 only when a listener
                                // is set and a non-empty previous list exists; otherwise the empty
                                // reply is stored below and the check still runs.
                                if (response == null || response.toString().equals("") || response.toString().equals("[]")) {
                                    dismissProgressDialog();
                                    if(onLanguageLoadListener != null && lastLanguageList != null && !lastLanguageList.equals("") && !lastLanguageList.equals("[]")) {
                                        onLanguageLoadListener.onStatusChange(1, "");
                                        return;
                                    }
                                }

                                // Overwrites the stored list, so the next call compares against
                                // this response.
                                languageManager.setLanguageList(response.toString());

                                String currentLanguageList = languageManager.getLanguageList();
                                Log.i("tag", "lastLanguageList -- " + lastLanguageList);
                                Log.i("tag", "currentLanguageList -- " + currentLanguageList);
                                Log.i("tag", "baseUrl -- " + baseUrl);
                                Log.i("tag", "languageManager.getLanguageType() -- " + languageManager.getLanguageType());
                                // Passes the values as Objects in a fixed order (previous list,
                                // new list, baseUrl, language type), which doInBackground reads
                                // back by index.
                                new CheckUpdateAsyncTask().execute(lastLanguageList, currentLanguageList, baseUrl, languageManager.getLanguageType());
                            } catch (Exception e) {
                                dismissProgressDialog();
                                if(onLanguageLoadListener != null) {
                                    onLanguageLoadListener.onStatusChange(0, e.getMessage());
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            try {
                                // A network or server failure on the list request ends the chain
                                // with status 0 and Volley's message.
                                dismissProgressDialog();
                                DebugLog.e("loadLanguage Response error : "+volleyError.getMessage());
                                if(onLanguageLoadListener != null) {
                                    onLanguageLoadListener.onStatusChange(0, volleyError.getMessage());
                                }
                            } catch (Exception e) {
                                DebugLog.e(e);
                            }
                        }
                    });
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Decides, off the UI thread, whether the current language needs a download. The result is the
     * language type to fetch, or an empty string when the stored pack is current.
     */
    class CheckUpdateAsyncTask extends AsyncTask<Object, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
         * doInBackground returns and makes such field writes visible there.
         */
        private String baseUrl;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                String msgCheckUpdateLanguage = getString("msg_check_update_language");
                // '@' in the text means getString missed the key, so the bundled string resource
                // is shown instead.
                if (msgCheckUpdateLanguage != null && !msgCheckUpdateLanguage.contains("@")) {
                    showProgressDialog(msgCheckUpdateLanguage);
                } else {
                    showProgressDialog(R.string.msg_check_update_language);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                // The casts follow the order loadLanguage passes; a wrong type or a short array
                // throws and falls through to the catch.
                String lastLanguageList = (String) params[0];
                String currentLanguageList = (String) params[1];
                baseUrl = (String) params[2];
                String languageType = (String) params[3];

                // last 비교대상 찾음
                if(languageManager.getLanguage(languageType) != null && !languageManager.getLanguage(languageType).equals("")) {
                    // Reached only when pack text is stored; a stored but empty object such as
                    // '{}' still counts as missing. When no text is stored at all, the else branch
                    // also asks for a download.
                    JSONObject json = new JSONObject(languageManager.getLanguage(languageType));

                    if(json.length() == 0) {
                        return languageType;
                    }
                } else {
                    return languageType;
                }

                JSONArray lastLang = new JSONArray();

                // With no previous list there is nothing to compare versions against, so the
                // language is downloaded.
                if (lastLanguageList == null || lastLanguageList.equals("")) {
                    return languageType;
                }

                lastLang = new JSONArray(lastLanguageList);
                if (lastLang.length() == 0) {
                    return languageType;
                }

                // current list에서 lang_id값 같은 것 비교
                JSONArray currentLang = new JSONArray(currentLanguageList);

                // Finds the new entry for this language and the first previous entry with the same
                // lang_id, then compares their lang_version strings exactly. Example: new 'en' at
                // '3' against previous 'en' at '2' returns 'en' and triggers a download, while
                // equal versions return ''. As text, '3' and '3.0' count as different.
                for (int i = 0; i < currentLang.length(); i++) {

                    JSONObject currentObject = currentLang.getJSONObject(i);

                    // getString throws when an entry lacks lang_id or lang_version, which sends
                    // the whole check to the catch.
                    if (currentObject.getString("lang_id").equals(languageType)) {
                        String version = currentObject.getString("lang_version");

                        // If the previous list has no entry for this id, the inner loop ends, the
                        // outer loop moves on, and control reaches the final return, which asks
                        // for a download.
                        for (int j = 0; j < lastLang.length(); j++) {

                            JSONObject lastObject = lastLang.getJSONObject(j);

                            if (lastObject.getString("lang_id").equals(languageType)) {
                                String lastVersion = lastObject.getString("lang_version");

                                // lang_id값 같은 것의 version값 비교 불일치시 업데이트
                                if (!lastVersion.equals(version)) {
                                    return languageType;
                                } else {
                                    return "";
                                }
                            }
                        }
                    }
                }

                // no matching entry in the lists: update
                return languageType;
            } catch (Exception e) {
                // Any failure, such as malformed JSON, still asks for a download, using the type
                // languageManager holds now rather than params[3].
                DebugLog.e(e);
                // response error시 last languageId로 업데이트 시도
                return languageManager.getLanguageType();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.e("tag", "result -- " + result);

            try {
                // A non-empty result goes to updateLanguage with the dialog left open for the
                // download; an empty one ends the chain with status 1.
                if(!result.equals("")) {
                    // need update
                    updateLanguage(baseUrl, result);
                } else {
                    // none to update
                    dismissProgressDialog();
                    if(onLanguageLoadListener != null) {
                        onLanguageLoadListener.onStatusChange(1, "");
                    }
                }
            } catch (Exception e) {
                dismissProgressDialog();
                if(onLanguageLoadListener != null) {
                    onLanguageLoadListener.onStatusChange(0, e.getMessage());
                }
            }
        }
    }

    /**
     * Requests baseUrl + '/get_language_pack_app' with the JSON object {"lang_id": languageType}
     * and hands the raw reply to ResourceUpdateAsyncTask for parsing and storage.
     */
    private void updateLanguage(final String baseUrl, final String languageType) {
        try {
            String msgUpdateLanguage = getString("msg_update_language");
            // If the dialog from CheckUpdateAsyncTask is still up, showProgressDialog ignores this
            // call and the earlier message stays on screen.
            if(msgUpdateLanguage != null && !msgUpdateLanguage.contains("@")) {
                showProgressDialog(msgUpdateLanguage);
            } else {
                showProgressDialog(R.string.msg_update_language);
            }
            DebugLog.v("refsvc", " updateLanguage id : " + languageType);
            Map<String, String> params = new HashMap();
            params.put("lang_id", languageType);
            JSONObject parameters = new JSONObject(params);
            CNetwork network = new CNetwork();

            String address = baseUrl + "/get_language_pack_app";
            DebugLog.i("refsvc", "P00 address: " + address);

            network.getObject(this, address, parameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                DebugLog.v("updateLanguage response : " + response.toString());
                                // The reply goes on as text together with the same type and
                                // baseUrl; parsing and storing happen on the task's background
                                // thread.
                                new ResourceUpdateAsyncTask().execute(languageType, response.toString(), baseUrl);
                            } catch (Exception e) {
                                DebugLog.e("updateLanguage Exception : " + e.getMessage());
                                dismissProgressDialog();
                                if(onLanguageLoadListener != null) {
                                    onLanguageLoadListener.onStatusChange(0, e.getMessage());
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A failed download ends the chain with status 0 and leaves the stored
                            // pack as it was.
                            DebugLog.e("updateLanguage error : " + volleyError.getMessage());
                            dismissProgressDialog();
                            if(onLanguageLoadListener != null) {
                                onLanguageLoadListener.onStatusChange(0, volleyError.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Third step: pass the reply's "tokens" field through parseJsonList and store the result under
     * the language type. doInBackground returns 1 when the reply was read and 0 when it failed,
     * and onPostExecute closes the progress dialog and reports that status.
     */
    class ResourceUpdateAsyncTask extends AsyncTask<Object, Void, Integer> {
        private String baseUrl;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // If updateLanguage's dialog is still showing, this call is ignored, so the
                // message only appears when no dialog is up.
                String msgUpdateLanguage = getString("msg_update_language");
                if(msgUpdateLanguage != null && !msgUpdateLanguage.contains("@")) {
                    showProgressDialog(msgUpdateLanguage);
                } else {
                    showProgressDialog(R.string.msg_update_language);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }

        @Override
        protected Integer doInBackground(Object... params) {
            try {
                String languageType = (String) params[0];
                String responseLangValue = (String) params[1];
                JSONObject json = new JSONObject(responseLangValue);
                // The reply must have a 'tokens' field; getString returns its value as text even
                // when it is a JSON array or object, and that text goes to parseJsonList.
                String jsonList = json.getString("tokens");
                baseUrl = (String) params[2];
                String languageJson = languageManager.parseJsonList(jsonList);
                // The pack is stored only for a non-null parse result, yet the task still returns
                // 1 once the reply has been read.
                if(languageJson != null) {
                    DebugLog.v(languageType+" / "+languageJson);
                    languageManager.setLanguage(languageType, languageJson);
                }

            } catch (Exception e) {
                // A missing 'tokens' field or malformed reply returns 0 before anything is stored.
                DebugLog.e(e);
                return 0;
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
                dismissProgressDialog();
                if(onLanguageLoadListener != null) {
                    onLanguageLoadListener.onStatusChange(integer, "");
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    public void checkInternetAvailable(final String url, final OnCheckedNetworkListener onCheckedNetworkListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] urlTmp = url.replaceAll("https://", "").split(":");
                    InetAddress ipAddress = InetAddress.getByName(urlTmp[0]);
                    // ipAddress is an InetAddress compared with a String, so this test always
                    // holds and every resolved address leads to true.
                    if(!ipAddress.equals("")) {
                        onCheckedNetworkListener.checked(true);
                    } else {
                        onCheckedNetworkListener.checked(false);
                    }
                } catch (Exception e) {
                    DebugLog.w(e.getMessage());
                    onCheckedNetworkListener.checked(false);
                }
            }
        }).start();
    }

    /**
     * Shows the network-missing dialog through customDialog, using pack strings when the pack has
     * the message and the bundled resources otherwise.
     */
    public void showNetworkDialog() {
        try {
            String msgNetworkNotAvailable = getString("msg_networt_not_available");
            // The message key decides the whole set: when it is present, the button labels also
            // come from the pack, and a missing label key shows as '@' text.
            if(msgNetworkNotAvailable == null || msgNetworkNotAvailable.equals("") || msgNetworkNotAvailable.contains("@")) {
                customDialog.setConfig(getString(R.string.msg_network_not_available), null, true, getString(R.string.txt_settings), getString(R.string.txt_finish));
            } else {
                customDialog.setConfig(getString("msg_networt_not_available"), null, true, getString("menu_settings"), getString("txt_finish"));
            }
            customDialog.show();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Picks a pack message by Volley error type and shows it with Volley's own message in a short
     * toast; _class labels only errors that fit none of the listed types.
     */
    public void showVolleyError(VolleyError volleyError, String _class) {
        try {
            // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
            // before the NetworkError branch to get the timeout text.
            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                Toast.makeText(getApplicationContext(), getString("error_msg_network_timeout")+"\n" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof AuthFailureError) {
                Toast.makeText(getApplicationContext(), getString("error_msg_network_authentication")+"\n" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof ServerError) {
                Toast.makeText(getApplicationContext(), getString("error_msg_network_server_side")+"\n" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof NetworkError) {
                Toast.makeText(getApplicationContext(), getString("error_msg_network")+"\n" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof ParseError) {
                Toast.makeText(getApplicationContext(), getString("error_msg_network_parse")+"\n" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                if (_class != null) {
                    Toast.makeText(getApplicationContext(), _class + "\n" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Shows a long toast with a fixed English text for each errCode from 0 to 7, followed by
     * errStr in parentheses; codes 3 and 5 give the same text, and any other code shows errStr
     * alone.
     */
    public void showSocketError(int errCode, String errStr) {
        try {
            if (errCode == 0) {
                Toast.makeText(getApplicationContext(), "Fail : connected socket" + "\n(" + errStr + ")", Toast.LENGTH_LONG).show();
            } else if (errCode == 1) {
                Toast.makeText(getApplicationContext(), "Connected socket" + "\nFail : speed" + "\n(" + errStr + ")", Toast.LENGTH_LONG).show();
            } else if (errCode == 2) {
                Toast.makeText(getApplicationContext(), "Connected socket" + "\nSuccess : first speed" + "\nFail : second speed" + "\n(" + errStr + ")", Toast.LENGTH_LONG).show();
            } else if (errCode == 3) {
                Toast.makeText(getApplicationContext(), "Connected socket" + "\nSuccess : speed" + "\nFail : checksum" + "\n(" + errStr + ")", Toast.LENGTH_LONG).show();
            } else if (errCode == 4) {
                Toast.makeText(getApplicationContext(), "Connected socket" + "\nSuccess : speed" + "\nFail : input" + "\n(" + errStr + ")", Toast.LENGTH_LONG).show();
            } else if (errCode == 5) {
                Toast.makeText(getApplicationContext(), "Connected socket" + "\nSuccess : speed" + "\nFail : checksum" + "\n(" + errStr + ")", Toast.LENGTH_LONG).show();
            } else if(errCode == 6) {
                Toast.makeText(getApplicationContext(), "Connected socket" + "\nSuccess : speed" + "\nFail : checksum over count\n(" + errStr + ")", Toast.LENGTH_LONG).show();
            } else if(errCode == 7) {
                Toast.makeText(getApplicationContext(), "Success\n("+errStr+")", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), errStr, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
