package com.lge.refsvc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.ConfigureLog4J;
import com.lge.refsvc.app.LanguageManager;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.item.CustomDialog;
import com.lge.refsvc.stub.RestStandIn;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the phone for the tests and the start runner (stub.StartApp): points the app's settings at
 * the REST stand-in, answers the permission request, idles the main looper while the app waits for
 * the network, and reads what a screen or its dialog shows.
 */
public final class Phone {

    private Phone() { }

    public static Application app() { return RuntimeEnvironment.getApplication(); }

    /**
     * The state an app start finds on this test's phone: its own storage (AppConfig's paths are
     * fixed when the class loads, and each test has a new external storage), the general log
     * configured as AppController does, no language loaded and the server setting at url.
     */
    public static void fresh(String url) {
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        AppConfig.SAVE_PATH_FLOW = ext + "/refsvc_flow";
        AppConfig.SAVE_PATH_APK = ext + "/refsvc_apk";
        AppConfig.SAVE_PATH_USAGE = ext + "/refsvc_usage";
        AppConfig.SAVE_PATH_LOG_DIR = ext + "/refsvn_log";
        AppConfig.SAVE_PATH_GEN_LOG = ext + "/refsvn_log/GeneralLog";
        AppConfig.SAVE_PATH_CRASH_LOG = ext + "/refsvn_log/CrashReport";
        AppConfig.SAVE_PATH_MONITORING = ext + "/refsvc_monitoring";
        AppConfig.SAVE_PATH_DEBUG_LOG = ext + "/refsvc_debug_log";
        ConfigureLog4J.configure(app());
        LanguageManager.getInstance().language = null;
        SessionManager session = new SessionManager(app());
        session.setServerAddress(url);
        session.setInitVer(false);
    }

    public static RestStandIn serve() throws Exception {
        RestStandIn rest = new RestStandIn();
        rest.start();
        fresh(rest.baseUrl());
        return rest;
    }

    /** Starts the launcher and grants what it asks for, as the user would. */
    public static P00_Loading_Activity startApp() {
        P00_Loading_Activity p00 = Robolectric.buildActivity(P00_Loading_Activity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(p00).getLastRequestedPermission();
        shadowOf(p00).getNextStartedActivity();   // the system's permission screen
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        p00.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        return p00;
    }

    /** Downloads the language pack as the app start does (BaseActivity.loadLanguage). */
    public static void languagePack() throws Exception {
        P00_Loading_Activity p00 = Robolectric.buildActivity(P00_Loading_Activity.class).create().get();
        shadowOf(p00).getNextStartedActivity();   // the system's permission screen
        p00.loadLanguage(new SessionManager(app()).getServerAddress(), "en-US");
        waitFor(() -> !"{}".equals(LanguageManager.getInstance().getLanguage("en-US")), 20000);
    }

    /** Logs in on a new login screen as the user would and accepts the policy; the screen it opens. */
    public static Intent signIn(String id, String pwd) throws Exception {
        P10_Login_Activity p10 = Robolectric.buildActivity(P10_Login_Activity.class).setup().get();
        type(p10, R.id.txtUserId, id);
        type(p10, R.id.txtUserPwd, pwd);
        p10.findViewById(R.id.btnLogin).performClick();
        answerPolicy(p10, true);
        return next(p10);
    }

    /** Answers the policy screen the login screen opened and hands its result back. */
    public static void answerPolicy(Activity p10, boolean accept) throws Exception {
        Intent policy = shadowOf(p10).getNextStartedActivity();
        Activity p15 = open(policy);
        if (accept) {
            p15.findViewById(R.id.buttonAccept).performClick();
        } else {
            p15.findViewById(R.id.buttonDecline).performClick();
            press(R.id.positiveButton);
        }
        shadowOf(p10).receiveResult(policy, shadowOf(p15).getResultCode(), shadowOf(p15).getResultIntent());
    }

    /** Runs the main looper (and its clock) until done answers true; false after ms. */
    public static boolean waitFor(Callable<Boolean> done, long ms) throws Exception {
        for (long waited = 0; waited <= ms; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity that from started, waiting up to 20 s for it; null when none. */
    public static Intent next(final Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 20000);
        return shadowOf(from).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The CustomDialog (or RadioDialog) shown last, or null when none shows. */
    public static Dialog shown(Class<? extends Dialog> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--)
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) return all.get(i);
        return null;
    }

    /** The main text of the custom dialog that shows, or null. */
    public static String dialog() {
        Dialog d = shown(CustomDialog.class);
        return d == null ? null : ((TextView) d.findViewById(R.id.mainText)).getText().toString();
    }

    public static boolean dialogShows(final String text) throws Exception {
        return waitFor(() -> text.equals(dialog()), 20000);
    }

    public static void press(int buttonId) {
        shown(CustomDialog.class).findViewById(buttonId).performClick();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the shown TextViews (buttons and checks too) under v, one a line. */
    public static String texts(View v) {
        if (v == null || !v.isShown()) return "";
        if (v instanceof TextView) return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "\n" : "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
