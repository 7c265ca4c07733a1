/*
 * Reads a language's tokens from stubs/rest-seed.json, the same seed the REST server uses, so the
 * tests can compare screens with the server's labels. install() stores the tokens as the current
 * language, and text() gives the English text a test expects.
 */
package com.lge.refsvc;

import com.lge.refsvc.app.LanguageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Stores a language pack of the REST stand-in's seed as the app's current language, as
 * BaseActivity does after a download.
 */
public final class TestPack {

    /**
     * Parses the seed file again on every call; a lang_id that no "languages" entry has throws
     * IllegalArgumentException carrying that id.
     */
    public static JSONObject tokens(String langId) throws Exception {
        JSONArray langs = new JSONObject(new String(Files.readAllBytes(new File("stubs/rest-seed.json").toPath()), "UTF-8"))
                .getJSONArray("languages");
        for (int i = 0; i < langs.length(); i++) {
            if (langs.getJSONObject(i).getString("lang_id").equals(langId)) return langs.getJSONObject(i).getJSONObject("tokens");
        }
        throw new IllegalArgumentException(langId);
    }

    /**
     * Always looks in en-US, whichever language install() stored.
     */
    public static String text(String key) throws Exception {
        return tokens("en-US").getString(key);
    }

    public static void install(String langId) throws Exception {
        JSONObject tokens = tokens(langId), flat = new JSONObject();
        for (Iterator<String> it = tokens.keys(); it.hasNext(); ) {
            String key = it.next();
            // Each token key gets KEY_PAGE_COMMON and "_" in front, so txt_send is stored under
            // KEY_PAGE_COMMON + "_txt_send".
            flat.put(LanguageManager.KEY_PAGE_COMMON + "_" + key, tokens.getString(key));
        }
        LanguageManager manager = LanguageManager.getInstance();
        manager.initPreferences(RuntimeEnvironment.getApplication());
        // The language type is set before the pack is stored under the same id.
        manager.setLanguageType(langId);
        manager.setLanguage(langId, flat.toString());
    }
}
