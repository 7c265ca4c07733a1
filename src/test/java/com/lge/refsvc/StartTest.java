/*
 * Drives the launcher activity P00 under Robolectric and checks which screen or action it leads to
 * first: the login screen, the admin menu, the model list, an update install, the network dialog,
 * or closing the app. Each test gets a fresh local REST server from serve() and a SessionManager
 * on the application, and tearDown stops the server. Tests write stored language or login state
 * before calling startApp(). They then follow the next started intent through the Phone helpers
 * next(), open(), dialog(), press() and waitFor(). Tests that need the server not to answer stop
 * it before the app starts.
 */
package com.lge.refsvc;

import static com.lge.refsvc.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.LanguageManager;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.stub.RestStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

/** The launcher (P00) from the tap on the app icon to the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Server the app talks to during a test; tearDown stops it, and some tests stop it early so
     * that calls to it fail.
     */
    private RestStandIn rest;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        rest = serve();
        // Values written through this SessionManager before startApp() are the stored login the
        // auto-login tests start from.
        session = new SessionManager(app());
    }

    @After
    public void tearDown() {
        rest.stop();
    }

    @Test
    public void olderLanguagePackIsReplacedAndLabelsTheLoginScreen() throws Exception {
        LanguageManager lang = LanguageManager.getInstance();
        lang.initPreferences(app());
        // The stored list gives en-US version "0", and the local pack labels login "Sign on"; the
        // test expects P00 to replace both, so the screen shows the server's "Log in" and the list
        // ends at version "1".
        lang.setLanguageList("[{\"lang_id\":\"en-US\",\"lang_name\":\"English\",\"lang_version\":\"0\"}]");
        lang.setLanguage("en-US", "{\"Common_txt_login\":\"Sign on\"}");

        Intent toLogin = next(startApp());

        assertEquals(P10_Login_Activity.class.getName(), toLogin.getComponent().getClassName());
        P10_Login_Activity p10 = open(toLogin);
        assertEquals("Log in", text(p10, R.id.list_title));
        assertEquals("1", new JSONArray(lang.getLanguageList()).getJSONObject(0).getString("lang_version"));
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // The server reports version 1.1 under id app-0002, which the test expects P00 to offer as
        // a download.
        rest.setAppVersion("app-0002", "1.1");
        P00_Loading_Activity p00 = startApp();

        // The version check answers asynchronously, so the dialog is polled for up to 20000 ms.
        assertTrue(waitFor(() -> dialog() != null && dialog().startsWith(p00.getString("msg_app_download")), 20000));
        assertTrue(texts(p00.customDialog.getWindow().getDecorView()).contains(": 1.1\n"));
        press(R.id.positiveButton);
        assertTrue(dialogShows(p00.getString("msg_app_install")));
        File apk = new File(AppConfig.SAVE_PATH_APK, "refsvc-update.apk");
        // The saved APK must equal, byte for byte, the base64 "file" of the seed's "app" entry.
        assertArrayEquals(Base64.getDecoder().decode(rest.seed().getJSONObject("app").getString("file")), Files.readAllBytes(apk.toPath()));
        press(R.id.positiveOnlyButton);

        Intent install = shadowOf(p00).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.lge.refsvc.fileprovider", install.getData().getAuthority());
        // After handing the APK to the installer, P00 kills its own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void autoLoginOpensTheAdminMenu() throws Exception {
        session.setAutoLogin(true);
        session.setUserId("sample_admin");
        session.setPassword("admin1234");

        // With auto-login on and credentials stored, P00 skips the login screen and goes straight
        // to the function menu.
        Intent menu = next(startApp());

        assertEquals(P20_Function_Activity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Administrator", ((CUser) menu.getParcelableExtra("user")).UserName);
        // An online login adds no "offline" extra.
        assertNull(menu.getStringExtra("offline"));
    }

    @Test
    public void autoLoginFallsBackToTheStoredUserWhenTheServerDoesNotAnswer() throws Exception {
        session.setAutoLogin(true);
        session.setUserId("tech01");
        session.setPassword("tech1234");
        // Stored user info with a blank user_pwd, then a stopped server, so the login call fails
        // and P00 must use the stored user.
        session.setUserInfo(rest.user("tech01").put("user_pwd", "").toString());
        rest.stop();

        Intent models = next(startApp());

        assertEquals(P30_ModelId_Activity.class.getName(), models.getComponent().getClassName());
        assertEquals("tech01", ((CUser) models.getParcelableExtra("user")).UserID);
        assertEquals("(Offline)", models.getStringExtra("offline"));
        // The offline fallback is remembered as the string "true".
        assertEquals("true", session.getOfflineLogin());
    }

    @Test
    public void unreachableServerShowsTheNetworkDialogUntilTheUserFinishes() throws Exception {
        // a closed port on the loopback; the app's host check takes "[" as the host and fails with no query
        fresh("https://[::1]:" + rest.getPort() + "/api/v2");
        rest.stop();
        P00_Loading_Activity p00 = startApp();

        String notAvailable = app().getString(R.string.msg_network_not_available);
        assertTrue(dialogShows(notAvailable));
        press(R.id.positiveButton);
        Intent wifi = shadowOf(p00).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());

        // Cancelling Wi-Fi settings returns to P00, which checks again and shows the same dialog.
        shadowOf(p00).receiveResult(wifi, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(dialogShows(notAvailable));
        press(R.id.negativeButton);
        assertTrue(p00.isFinishing());
    }

    @Test
    public void aPermissionDeniedForGoodClosesTheApp() throws Exception {
        // setup() runs the whole start lifecycle, so P00 has already asked for its permissions
        // here.
        P00_Loading_Activity p00 = Robolectric.buildActivity(P00_Loading_Activity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(p00).getLastRequestedPermission();
        shadowOf(p00).getNextStartedActivity();   // the system's permission screen
        // Denied for good, the system answers at once without asking.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission is answered as denied, with the request code P00 used.
        p00.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        assertTrue(p00.isFinishing());
        // Besides finishing, P00 must start no further screen.
        assertNull(shadowOf(p00).getNextStartedActivity());
    }

    @Test
    public void requestsShareOneQueueInsteadOfStartingThreadsEach() throws Exception {
        // A first request before the count, so threads the shared queue starts once are not
        // counted as extra.
        new CNetwork().getString(app(), rest.baseUrl() + "/language_packs", new JSONObject(), r -> { });
        int threads = Thread.activeCount();
        for (int i = 0; i < 10; i++)
            new CNetwork().getString(app(), rest.baseUrl() + "/language_packs", new JSONObject(), r -> { });
        // A queue of its own would start five dispatcher threads a request.
        assertTrue(Thread.activeCount() - threads < 20);
    }
}
