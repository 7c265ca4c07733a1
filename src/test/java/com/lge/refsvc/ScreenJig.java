package com.lge.refsvc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.lge.refsvc.app.LanguageManager;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.stub.RestStandIn;

import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Plays the phone for screen tests: points the app at the REST stand-in and waits on the main looper. */
final class ScreenJig {
    private ScreenJig() {}

    /** Starts the stand-in, points the server setting at it and stores its en-US pack as the current language. */
    static RestStandIn startRest() throws Exception {
        RestStandIn rest = new RestStandIn();
        rest.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(SessionManager.PREF_NAME, SessionManager.PRIVATE_MODE).edit()
                .putString(SessionManager.KEY_SERVER_ADDR, rest.baseUrl())
                .putBoolean(SessionManager.KEY_INIT, false).commit();
        JSONObject tokens = rest.seed().getJSONArray("languages").getJSONObject(0).getJSONObject("tokens");
        JSONObject flat = new JSONObject();
        for (Iterator<String> it = tokens.keys(); it.hasNext(); ) {
            String key = it.next();
            flat.put(LanguageManager.KEY_PAGE_COMMON + "_" + key, tokens.getString(key));
        }
        LanguageManager languages = LanguageManager.getInstance();
        languages.initPreferences(app);
        languages.setLanguage("en-US", flat.toString());
        return rest;
    }

    /** The language text the screens show for key. */
    static String text(RestStandIn rest, String key) throws Exception {
        return rest.seed().getJSONArray("languages").getJSONObject(0).getJSONObject("tokens").getString(key);
    }

    /** Lays a list out on a phone-sized area, so its rows exist as child views. */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** Idles the main looper until done is true, for at most 10 s. */
    static boolean waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
