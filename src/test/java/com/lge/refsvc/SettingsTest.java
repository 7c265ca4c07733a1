/*
 * Tests the settings screen as reached from login. setUp starts a RestStandIn, loads its language
 * pack, opens the login screen, clicks its setting button and builds the screen it started.
 * choose() opens a setting's RadioDialog, optionally clicks one option, and confirms. The
 * remaining tests click checks and buttons and read the results from SessionManager, AppConfig,
 * toasts, dialogs and started intents.
 */
package com.lge.refsvc;

import static com.lge.refsvc.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;

import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.AppController;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.db.DBHelperLogic;
import com.lge.refsvc.item.CSvcLogic;
import com.lge.refsvc.item.RadioDialog;
import com.lge.refsvc.stub.RestStandIn;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (P70), opened from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private RestStandIn rest;
    private SessionManager session;
    private P70_Setting_Activity p70;

    @Before
    public void setUp() throws Exception {
        // Must come first: languagePack reads the server address that serve stores.
        rest = serve();
        languagePack();
        session = new SessionManager(app());
        P10_Login_Activity p10 = Robolectric.buildActivity(P10_Login_Activity.class).setup().get();
        p10.findViewById(R.id.btnSetting).performClick();
        p70 = open(next(p10));
    }

    @After
    public void tearDown() {
        rest.stop();
    }

    /**
     * radio may be null, meaning confirm the current choice unchanged.
     */
    private void choose(int button, Object radio) {
        p70.findViewById(button).performClick();
        Dialog d = shown(RadioDialog.class);
        if (radio != null)
            (radio instanceof Integer ? d.findViewById((Integer) radio) : d.getWindow().getDecorView().findViewWithTag(radio)).performClick();
        d.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void languageTemperatureAndServerAreChosenInTheirDialogs() throws Exception {
        // The txt_version token of the second language seeded by RestStandIn. Waiting for it shows
        // the screen reloaded its texts in Spanish.
        String spanishVersion = rest.seed().getJSONArray("languages").getJSONObject(1).getJSONObject("tokens").getString("txt_version");
        choose(R.id.button_language_choice, "es-ES");
        assertTrue(waitFor(() -> spanishVersion.equals(text(p70, R.id.txt_version)), 20000));
        assertEquals("Español(es-ES)", text(p70, R.id.textview_language_choice));
        // With the fresh settings, the temperature shows as Fahrenheit.
        assertEquals(p70.getString("txt_fahrenheit"), text(p70, R.id.textview_temp_type));
        // Confirming without choosing keeps the server at the RestStandIn URL and the temperature
        // at "false".
        choose(R.id.button_server, null);
        assertEquals(rest.baseUrl(), session.getServerAddress());
        choose(R.id.button_temp_type, null);
        assertEquals("false", session.getTemperature());

        choose(R.id.button_temp_type, R.id.celsius_radio);
        assertEquals("true", session.getTemperature());
        assertEquals(p70.getString("txt_celsius"), text(p70, R.id.textview_temp_type));

        // Choosing this option stores AppConfig.URL_BASE_US_ST and shows its label.
        choose(R.id.button_server, R.id.radio_us_st);
        assertEquals(AppConfig.URL_BASE_US_ST, session.getServerAddress());
        assertEquals(p70.getString("txt_server_us_st"), text(p70, R.id.textview_server));
    }

    @Test
    public void graphAndGpsChecksAreKept() throws Exception {
        // The graph check is saved as soon as it is clicked.
        p70.findViewById(R.id.checkbox_monitoring_graph).performClick();
        assertTrue(session.getGraphMode());

        // Permission and an enabled GPS provider are set before the check is ticked.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        p70.findViewById(R.id.checkbox_using_gps).performClick();
        assertTrue(session.getGPSMode());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        // The simulated fix should reach AppController within 2 s of waiting.
        shadowOf(locations).simulateLocation(here);
        assertTrue(waitFor(() -> AppController.getInstance().currentLocation != null, 2000));
        assertEquals(37.5, AppController.getInstance().currentLocation.getLatitude(), 0);

        // Unticking turns GPS mode off and drops the stored location.
        p70.findViewById(R.id.checkbox_using_gps).performClick();
        assertFalse(session.getGPSMode());
        assertNull(AppController.getInstance().currentLocation);
    }

    @Test
    public void cleanRemovesOrphanFlowChartsAndTempFiles() throws Exception {
        // With no category ticked, Clean only shows a toast.
        p70.findViewById(R.id.button_Clean).performClick();
        assertEquals(p70.getString("msg_clean_no_selection"), ShadowToast.getTextOfLatestToast());

        // A logic row whose chn_id is "kept" is stored. The test expects the flow file named after
        // it to survive, while orphan.txt and the apk go.
        DBHelperLogic db = new DBHelperLogic(app()).open();
        CSvcLogic logic = new CSvcLogic();
        logic.chn_id = "kept";
        db.createLogic(logic);
        db.close();
        File kept = new File(AppConfig.SAVE_PATH_FLOW, "kept.txt"), orphan = new File(AppConfig.SAVE_PATH_FLOW, "orphan.txt");
        File apk = new File(AppConfig.SAVE_PATH_APK, "old.apk");
        for (File f : new File[] { kept, orphan, apk }) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }

        p70.findViewById(R.id.checkbox_flow_chart).performClick();
        p70.findViewById(R.id.checkbox_temp_file).performClick();
        p70.findViewById(R.id.button_Clean).performClick();
        // Clean asks for confirmation before deleting.
        assertEquals(p70.getString("msg_clean_file"), dialog());
        press(R.id.positiveButton);

        assertTrue(kept.exists());
        assertFalse(orphan.exists());
        assertFalse(apk.exists());
        assertEquals(p70.getString("msg_clean_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugLogIsTurnedOffOnAndSent() throws Exception {
        View disable = p70.findViewById(R.id.button_debug_log_disable), send = p70.findViewById(R.id.button_debug_log_send);
        // Disabling clears both the session flag and AppConfig.DEBUG_LOG_ENABLE and hides the send
        // and disable buttons.
        disable.performClick();
        assertFalse(session.getDebugLog() || AppConfig.DEBUG_LOG_ENABLE);
        assertTrue(disable.getVisibility() == View.GONE && send.getVisibility() == View.GONE);

        // Three taps on the login info text and then three on the clean text turn the debug log
        // back on.
        for (int id : new int[] { R.id.textview_login_info, R.id.textview_login_info, R.id.textview_login_info,
                R.id.textview_clean, R.id.textview_clean, R.id.textview_clean })
            p70.findViewById(id).performClick();
        assertTrue(session.getDebugLog() && AppConfig.DEBUG_LOG_ENABLE);
        assertTrue(disable.isShown() && send.isShown());
        assertEquals(p70.getString("msg_debug_log_enable"), ShadowToast.getTextOfLatestToast());

        // The mail carries the server address in its text and at least one attachment.
        send.performClick();
        Intent mail = shadowOf(p70).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Server Address : " + rest.baseUrl()));
        assertFalse(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());

        // A long click on the viewer asks whether to send the error log; yes opens a chooser.
        p70.findViewById(R.id.button_debug_log_viewer).performLongClick();
        assertEquals("send error log?", dialog());
        press(R.id.positiveButton);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(p70).getNextStartedActivity().getAction());
    }

    @Test
    public void licenceUnsentServiceContentAndLogViewerOpen() throws Exception {
        // The licence screen loads AppConfig.LOAD_LICENSE_FILE into its web view.
        p70.findViewById(R.id.button_open_source).performClick();
        P14_OpenSourceLicense_Activity p14 = open(shadowOf(p70).getNextStartedActivity());
        assertEquals(p14.getString("txt_open_source_license"), text(p14, R.id.txt_open_source_license));
        assertTrue(text(p14, R.id.text_license).startsWith("Open source software used in this application"));
        assertEquals(AppConfig.LOAD_LICENSE_FILE, shadowOf((WebView) p14.findViewById(R.id.open_source_license)).getLastLoadedUrl());

        // Usage send opens the list of content not yet sent.
        p70.findViewById(R.id.button_usage_send).performClick();
        P71_Service_List_Activity p71 = open(shadowOf(p70).getNextStartedActivity());
        assertEquals(p71.getString("txt_non_transfer_svc_content"), text(p71, R.id.title_text_view));

        // A plain click on the viewer opens the log list screen.
        p70.findViewById(R.id.button_debug_log_viewer).performClick();
        assertEquals(P73_Log_List_Activity.class.getName(), shadowOf(p70).getNextStartedActivity().getComponent().getClassName());
    }
}
