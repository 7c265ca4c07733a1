/*
 * Stores the app's login, user and settings values as key-value pairs in one SharedPreferences
 * file named by PREF_NAME. Each setter writes through a single editor taken in the constructor and
 * commits at once. Getters read from the same file, so a value set through one instance can be
 * read by a new one. Each getter supplies its own default when its key is absent, and these
 * defaults differ from key to key. setTextHistory keeps a pipe-separated list under a key chosen
 * by the caller, with the newest entry first.
 */
package com.lge.refsvc.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.refsvc.debuger.DebugLog;

/**
 * @description Session Manager.
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    public static int PRIVATE_MODE;

    // Shared preferences file name
    public static final String PREF_NAME = "refsvc";

    // user id (make variable public to access from outside)
    public static final String KEY_USER_ID = "user_id";
    // user type (make variable public to access from outside)
    public static final String KEY_USER_TYPE = "user_type";
    // user password (make variable public to access from outside)
    public static final String KEY_PASSWORD = "password";
    // user info (make variable public to access from outside)
    public static final String KEY_USER_INFO = "user_info";
    // init flag (make variable public to access from outside)
    public static final String KEY_INIT = "init_ver";
    /**
     * These strings, like the keys above, are the names stored in the preferences file. Renaming
     * one leaves values saved under the old name unreadable.
     */
    public static final String KEY_AUTO_LOGIN = "auto_login";
    public static final String KEY_SAVE_ID = "save_id";
    public static final String KEY_OFFLINE_LOGIN = "offline_login";
    public static final String KEY_USER_REGION = "user_region";
    public static final String KEY_SERVER_ADDR = "server_address";
    public static final String KEY_TEMPERATURE = "temperature_type";
    public static final String KEY_DEBUG_LOG = "debug_log";
    public static final String KEY_GRAPH_MODE = "graph_mode";
    public static final String KEY_GPS_MODE = "gps_mode";
    /**
     * These two keys have no dedicated accessor here, since setTextHistory and getTextHistory take
     * any key as an argument.
     */
    public static final String KEY_MODEL_ID_HISTORY = "model_id_history";
    public static final String KEY_RNN_HISTORY = "rnn_history";
    public static final String KEY_APP_COOKIE = "app_cookie";



    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        // PRIVATE_MODE is a non-final static int, so it holds 0 unless reassigned before the
        // constructor runs. It is read here, once per instance.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the life of the object. Every setter puts its value and commits
        // right away, so no edit waits for a later call.
        editor = pref.edit();
    }

    public boolean getInitVer() {
        // Defaults to true when nothing is stored, so a new preferences file reads true until
        // setInitVer(false) has been saved.
        return pref.getBoolean(KEY_INIT, true);
    }

    public void setInitVer(boolean init) {
        editor.putBoolean(KEY_INIT, init);
        // commit writes synchronously on the calling thread, and its boolean result is not used by
        // any setter here.
        editor.commit();
    }

    public String getUserId() {
        // String getters return null for an absent key, except temperature ("false"), user type
        // ("RNN"), and text history and app cookie (both empty strings).
        return pref.getString(KEY_USER_ID, null);
    }

    public void setUserId(String id) {
        editor.putString(KEY_USER_ID, id);
        editor.commit();
    }

    public String getPassword() {
        return pref.getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password) {
        editor.putString(KEY_PASSWORD, password);
        editor.commit();
    }

    public boolean isAutoLogin() {
        return pref.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean auto) {
        editor.putBoolean(KEY_AUTO_LOGIN, auto);
        editor.commit();
    }

    public boolean isSaveId() {
        return pref.getBoolean(KEY_SAVE_ID, false);
    }

    public void setSaveId(boolean save) {
        editor.putBoolean(KEY_SAVE_ID, save);
        editor.commit();
    }

    public String getUserInfo() {
        return pref.getString(KEY_USER_INFO, null);
    }

    public void setUserInfo(String obj) {
        editor.putString(KEY_USER_INFO, obj);
        editor.commit();
    }

    public String getOfflineLogin() {
        return pref.getString(KEY_OFFLINE_LOGIN, null);
    }

    public void setOfflineLogin(String obj) {
        editor.putString(KEY_OFFLINE_LOGIN, obj);
        editor.commit();
    }

    public String getUserRegion() {
        return pref.getString(KEY_USER_REGION, null);
    }

    public void setUserRegion(String obj) {
        editor.putString(KEY_USER_REGION, obj);
        editor.commit();
    }

    public String getServerAddress() {
        return pref.getString(KEY_SERVER_ADDR, null);
    }

    public void setServerAddress(String obj) {
        editor.putString(KEY_SERVER_ADDR, obj);
        editor.commit();
    }

    public String getTemperature() {
        // The temperature setting is stored as a string, and its default is the text "false", not
        // a boolean.
        return pref.getString(KEY_TEMPERATURE, "false");
    }

    public void setTemperature(String type) {
        editor.putString(KEY_TEMPERATURE, type);
        editor.commit();
    }

    public boolean getDebugLog() {
        // Debug logging reads as enabled until false is stored explicitly.
        return pref.getBoolean(KEY_DEBUG_LOG, true);
    }

    public void setDebugLog(boolean type) {
        editor.putBoolean(KEY_DEBUG_LOG, type);
        editor.commit();
    }

    public boolean getGraphMode() {
        return pref.getBoolean(KEY_GRAPH_MODE, false);
    }

    public void setGraphMode(boolean type) {
        editor.putBoolean(KEY_GRAPH_MODE, type);
        editor.commit();
    }

    public boolean getGPSMode() {
        return pref.getBoolean(KEY_GPS_MODE, false);
    }

    public void setGPSMode(boolean type) {
        editor.putBoolean(KEY_GPS_MODE, type);
        editor.commit();
    }

    public void setTextHistory(String key, String history) {
        try {
            // getTextHistory returns an empty string, never null, for an absent key, so the first
            // entry is stored as given.
            String getString = getTextHistory(key);
            if (getString != null ) {
                if(!getString.equals("")) {
                    String history_set =history;
                    // split takes a regex, so the pipe is escaped. The new entry goes first and
                    // any older copy of it is dropped: stored "b|a" plus "a" gives "a|b". Other
                    // entries keep their order, and the list has no length cap.
                    String[] set = getString.split("\\|");
                    for (int i = 0; i < set.length; i++) {
                        String old_hid = set[i];
                        // The comparison is exact and case-sensitive. A value that contains a pipe
                        // is split into separate entries on the next call.
                        if(!history.equals(old_hid))
                        history_set = history_set + "|" + old_hid;
                    }
                    history = history_set;
                }
            }
            editor.putString(key, history);
            editor.commit();
        } catch (Exception e) {
            // Any exception is logged here instead of being thrown to the caller.
            DebugLog.e(e);
        }
    }

    public String getTextHistory(String key) {
        return pref.getString(key, "");
    }

    public String getUserType() {
        return pref.getString(KEY_USER_TYPE, "RNN");
    }

    public void setUserType(String type) {
        editor.putString(KEY_USER_TYPE, type);
        editor.commit();
    }

    public void deleteUserInfo() {
        // Removes only the user info entry; the id, password and settings stay stored.
        editor.remove(KEY_USER_INFO);
        editor.commit();
    }

    public String getAppCookie() {
        return pref.getString(KEY_APP_COOKIE, "");
    }

    public void setAppCookie(String cookie) {
        editor.putString(KEY_APP_COOKIE, cookie);
        editor.commit();
    }
}
