/*
 * Stores localized strings in the private "refsvc_language" preferences file, keyed by category,
 * along with the language list and the default language code. initPreferences must run before any
 * get or set method, and again after closePreferences, because those methods use pref and editor
 * directly. Lookups come in two shapes. One is nested JSON of the form
 * {category:{id:{"message":...}}}. The other is the flat language object keyed "category_token",
 * which parseJsonList builds.
 */
package com.lge.refsvc.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.refsvc.debuger.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageManager {

	// Category page lists
	public static final String KEY_PAGE_COMMON = "Common";
	public static final String KEY_PAGE_00 = "P00";
	public static final String KEY_PAGE_10 = "P10";
	public static final String KEY_PAGE_12 = "P12";
	public static final String KEY_PAGE_13 = "P13";
	public static final String KEY_PAGE_14 = "P14";
	public static final String KEY_PAGE_20 = "P20";
	public static final String KEY_PAGE_30 = "P30";
	public static final String KEY_PAGE_40 = "P40";
	public static final String KEY_PAGE_50 = "P50";
	public static final String KEY_PAGE_51 = "P51";
	public static final String KEY_PAGE_52 = "P52";
	public static final String KEY_PAGE_60 = "P60";
	public static final String KEY_PAGE_70 = "P70";
	public static final String KEY_PAGE_71 = "P71";
	public static final String KEY_PAGE_72 = "P72";

	public static final String pageList[] = { KEY_PAGE_COMMON, KEY_PAGE_00, KEY_PAGE_10, KEY_PAGE_12, 
			KEY_PAGE_13, KEY_PAGE_14, KEY_PAGE_20, KEY_PAGE_30, KEY_PAGE_40,
			KEY_PAGE_50, KEY_PAGE_51, KEY_PAGE_52, KEY_PAGE_60, KEY_PAGE_70,
			KEY_PAGE_71, KEY_PAGE_72 };

	// All Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Shared pref mode
	public static int PRIVATE_MODE = 0; 

	// Shared Preferences file name
	public static final String PREF_NAME = "refsvc_language";

	// All Shared Preferences Keys
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_LANGUAGE_CTG = "category";
	
	public static final String KEY_LANGUAGE_ID = "lang_id";
	public static final String KEY_LANGUAGE_NAME = "lang_name";
	public static final String KEY_LANGUAGE_CD = "country_cd";
	public static final String KEY_LANGUAGE_VER = "lang_version";
	public static final String KEY_LANGUAGE_DATE = "lang_date";
	
	public static final String KEY_LANGUAGE_DEFAULT = "lang_default";
	public static final String KEY_LANGUAGE_LIST = "language_list";


	// Context
	Context _context;

	private static LanguageManager mInstance = new LanguageManager(); 
	public JSONObject language;

	/**
	 * The instance is created when the class loads, so this normally just returns it.
	 */
	public static synchronized LanguageManager getInstance(){
		if(mInstance == null){
			mInstance = new LanguageManager();
		}
		
		return mInstance;
	}

	/**
	 * On failure the error is only logged, and pref and editor keep their previous values.
	 */
	public void initPreferences(Context context) {
		try {
			_context = context;
			pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
			editor = pref.edit();
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}

	public void closePreferences() {
		pref = null;
		editor = null;
	}
	
	/**
	 * commit writes the change synchronously, once for each call.
	 */
	public void setLanguage(String ctg_id, String value) {
		editor.putString(ctg_id, value);
		editor.commit();
	}

	/**
	 * A category never stored yields "{}", and the nested getString overload then returns null for
	 * it.
	 */
	public String getLanguage(String ctg_id) {
		return pref.getString(ctg_id, "{}");
	}

	public String getLanguageList() {
		return pref.getString(KEY_LANGUAGE_LIST, "");
	}

	public void setLanguageList(String list) {
		editor.putString(KEY_LANGUAGE_LIST, list);
		editor.commit();
	}

	/**
	 * Falls back to "en-US" when no default language has been saved.
	 */
	public String getLanguageType() {
		return pref.getString(KEY_LANGUAGE_DEFAULT, "en-US"); // save as "en-US"
	}

	public void setLanguageType(String type) {
		editor.putString(KEY_LANGUAGE_DEFAULT, type);
		editor.commit();
	}

	/**
	 * Parses value on every call; bad JSON or a missing category, id or "message" is logged and
	 * null is returned.
	 */
	public String getString(String id, String ctg, String value) {
		try {
			JSONObject json = new JSONObject(value);
			JSONObject data = json.getJSONObject(ctg);
			data.getJSONObject(id);
			return data.getJSONObject(id).getString("message");
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return null;
	}

	public String getString(String id, String ctg, JSONObject json) {
		try {
			JSONObject data = json.getJSONObject(ctg);
			data.getJSONObject(id);
			return data.getJSONObject(id).getString("message");
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return null;
	}

	/**
	 * Same lookup, fixed to the Common category.
	 */
	public String getString(String id, JSONObject json) {
		try {
			JSONObject data = json.getJSONObject(KEY_PAGE_COMMON);
			data.getJSONObject(id);
			return data.getJSONObject(id).getString("message");
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return null;
	}
	
	/**
	 * Reads the flat language object, so id "ok" looks up "Common_ok"; null if language is unset
	 * or the key is missing.
	 */
	public String getString(String id) {
		try {
			return language.getString(KEY_PAGE_COMMON + "_" + id);
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return null;
	}
	
	/**
	 * Same flat lookup with a caller-chosen category, so ("P10", "title") reads "P10_title".
	 */
	public String getString(String ctg, String id) {
		try {
			return language.getString(ctg + "_" + id);
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return null;
	}
	
	/**
	 * Flattens an array of {category, data} entries; data is read as a string and parsed again as
	 * an array of {token, value}.
	 * [{"category":"P10","data":"[{\"token\":\"title\",\"value\":\"Hi\"}]"}] becomes
	 * {"P10_title":"Hi"}. A repeated key keeps the last value, and any parse error returns null.
	 */
	public String parseJsonList(String jsonString) {
		int i, j;
		JSONArray jsonArray = null;
		JSONArray jsonData = null;
		JSONObject result = null;
		JSONObject message = null;
		String category = "";

		try {
			jsonArray = new JSONArray(jsonString);
			result = new JSONObject();

			for(i = 0; i < jsonArray.length(); i++) {
				message = jsonArray.getJSONObject(i);
				category = message.getString("category");
				jsonData = new JSONArray(message.getString("data"));

				for(j = 0; j < jsonData.length(); j++) {
					message = (JSONObject) jsonData.get(j);
					result.put(category + "_" + message.getString("token"), message.getString("value"));
				}
			}
			return result.toString();
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return null;
	}
}
