package com.lge.refsvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.AppController;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.app.MonitorView;
import com.lge.refsvc.db.DBHelperLogic;
import com.lge.refsvc.db.DBHelperProtocol;
import com.lge.refsvc.item.CMonitorItem;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CSvcLogic;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.pages.Page_Common;
import com.lge.refsvc.service.SocketService;
import com.lge.refsvc.stub.ApplianceStandIn;
import com.lge.refsvc.stub.RestStandIn;
import com.lge.refsvc.svcmonitor.CMonitor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * A service logic run from P50 as P40 starts it, through P51 (the test plays the phone's Wi-Fi)
 * to P60, against the REST and appliance stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class P60SvcLogicTest {

    /**
     * The jig's access point as it appears in the scan results. The graph test expects the BSSID
     * to be forwarded to P61 as cur_jig_bssid.
     */
    static final String JIG_SSID = "LGE_MV_JIG01", JIG_BSSID = "00:11:22:33:44:55";

    RestStandIn rest;
    ApplianceStandIn jig;
    Application app;
    WifiManager wifi;
    /**
     * Id that addNetwork returned for HomeNet. Tests expect the app to re-enable this id, or to
     * pass it on as pre_wifi, once it leaves the jig.
     */
    int homeId;

    /**
     * The order matters: setFrame runs before jig.start, so even the first frame carries the setUp
     * values. The system properties then point the app at the jig's loopback port.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        rest = Phone.serve();
        TestPack.install("en-US");
        SessionManager session = new SessionManager(app);
        // Celsius here; the Fahrenheit test sets "false" instead.
        session.setTemperature("true");
        // Stored at sign-in.
        session.setUserRegion("REGION_US");
        new File(AppConfig.SAVE_PATH).mkdirs();
        jig = new ApplianceStandIn(16);
        setFrame(-18, 3, 1200, 1);
        jig.start();
        System.setProperty("refsvc.jig.addr", "127.0.0.1");
        System.setProperty("refsvc.jig.port", String.valueOf(jig.getPort()));
        // Clears the static monitor so a previous test's instance is not reused.
        CMonitor.instance = null;
        P70_Setting_Activity.isCheckAutoService = true;

        // The phone: Wi-Fi on at home, the jig's access point in the scan results.
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration takes the SSID wrapped in double quotes.
        home.SSID = "\"HomeNet\"";
        homeId = wifi.addNetwork(home);
        connect(homeId, "HomeNet", "aa:bb:cc:dd:ee:ff");
        // Two access points are scanned, but the P51 helpers wait for exactly one list row, so
        // only the jig is expected to be listed.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance(JIG_SSID, JIG_BSSID, "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Neighbour", "12:34:56:78:9a:bc", "[ESS]", -60, 2437)));
    }

    @After
    public void tearDown() {
        jig.stop();
        rest.stop();
    }

    /** Frame values: freezer and fridge (degC), fan speed, defrost step. */
    void setFrame(double freezer, double fridge, int fan, int step) {
        // Tests read sensor 0 back as one frame byte: freezer -20 shows up as rx_data[0] == (byte)
        // -200.
        jig.setSensor(0, freezer);
        jig.setSensor(2, fridge);
        // Fan speed goes in as two bytes, high byte first: 1200 >> 8 = 4 goes to byte 5, and the
        // full value is passed for byte 6.
        jig.setByte(5, fan >> 8);
        jig.setByte(6, fan);
        // Tests detect a frame carrying new values by waiting for rx_data[7] to equal this step.
        jig.setByte(7, step);
    }

    /** The phone joins network id (connection info and the state broadcast). */
    void connect(int id, String ssid, String bssid) {
        // Sets both the connection info and the CONNECTED state broadcast, because the app's
        // receivers react to the broadcast while WifiManager is queried for the network id and
        // BSSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(id);
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
    }

    /**
     * Gives each wait up to 20 s. A timeout fails the test with the name of what was awaited.
     */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        assertTrue("timed out waiting for " + what, Phone.waitFor(done, 20000));
    }

    /** Stores the logic as P40 does and starts P50 with P40's extras; walks P50 and P51 to P60. */
    P60_SvcLogic_Activity startLogic(String chnId) throws Exception {
        Intent toP60 = throughTheJig(chnId, false);
        assertEquals(P60_SvcLogic_Activity.class.getName(), toP60.getComponent().getClassName());

        // The service binding: Robolectric's, with the real SocketService.
        ComponentName name = new ComponentName(app, SocketService.class);
        // A real SocketService is created and its binder registered with the shadow application,
        // so P60's bindService connects to it. Listing it as a running service lets a
        // running-service query find it.
        SocketService service = Robolectric.buildService(SocketService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return Robolectric.buildActivity(P60_SvcLogic_Activity.class, toP60).setup().get();
    }

    /** The screen P51 opens once the phone has joined the jig. */
    Intent throughTheJig(String chnId, boolean graph) throws Exception {
        // Looks the logic up by chn_id in the REST seed. An unknown id leaves logic null, and the
        // protocol lookup below then throws.
        JSONArray logics = rest.seed().getJSONArray("logics");
        CSvcLogic logic = null;
        for (int i = 0; i < logics.length(); i++)
            if (logics.getJSONObject(i).getString("chn_id").equals(chnId)) logic = CSvcLogic.CreateSvcLogic(logics.getJSONObject(i));
        CProtocol protocol = CProtocol.GetProtocolObject(logic.protocol);
        DBHelperLogic logicDb = new DBHelperLogic(app).open();
        // Logic, protocol and flowchart file are written where P40 would leave them, before P50
        // starts.
        logicDb.createLogic(logic);
        logicDb.close();
        DBHelperProtocol protocolDb = new DBHelperProtocol(app).open();
        protocolDb.createProtocol(protocol);
        protocolDb.close();
        File flow = new File(AppConfig.SAVE_PATH_FLOW, chnId + ".txt");
        flow.getParentFile().mkdirs();
        // The flowchart is saved as SAVE_PATH_FLOW/<chnId>.txt in UTF-8.
        Files.write(flow.toPath(), logic.flowchart.getBytes(StandardCharsets.UTF_8));

        CUser user = new CUser();
        user.UserID = "tech01";
        // These extras become the usage fields checked after upload: SN-4711 becomes usage_sno,
        // RNN-0815 becomes usage_rnm, and tech01 becomes usage_creator.
        Intent toP50 = new Intent(app, P50_APWarning_Activity.class).putExtra("chn_id", chnId).putExtra("model_sno", "SN-4711")
                .putExtra("rnn_no", "RNN-0815").putExtra("adaptor_type", logic.adaptor_type).putExtra("protocol", protocol)
                .putExtra("user", user).putExtra("graph", graph);
        P50_APWarning_Activity p50 = Robolectric.buildActivity(P50_APWarning_Activity.class, toP50).setup().get();
        p50.findViewById(R.id.btnAgree).performClick();
        Intent toP51 = shadowOf(p50).getNextStartedActivity();
        assertEquals(P51_APList_Activity.class.getName(), toP51.getComponent().getClassName());

        P51_APList_Activity p51 = Robolectric.buildActivity(P51_APList_Activity.class, toP51).setup().get();
        // The scan broadcast makes P51 read the scan results set in setUp.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = (ListView) p51.findViewById(R.id.list_wifi);
        waitFor("the jig in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The network the app enabled after the click is taken as the jig's id, and the phone is
        // then reported as joined to it.
        int jigId = shadowOf(wifi).getLastEnabledNetwork().first;
        connect(jigId, JIG_SSID, JIG_BSSID);
        return Phone.next(p51);
    }

    /** P51 with the jig in its list. */
    P51_APList_Activity jigList() throws Exception {
        // Uses the protocol of the first seeded logic; the list is opened for CHN-0001 without
        // going through P50.
        CProtocol protocol = CProtocol.GetProtocolObject(rest.seed().getJSONArray("logics").getJSONObject(0).getString("protocol"));
        P51_APList_Activity p51 = Robolectric.buildActivity(P51_APList_Activity.class,
                new Intent(app, P51_APList_Activity.class).putExtra("chn_id", "CHN-0001").putExtra("protocol", protocol)).setup().get();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = (ListView) p51.findViewById(R.id.list_wifi);
        waitFor("the jig in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return p51;
    }

    @Test
    public void choosingTheJigWithWifiOffAsksToTurnItOn() throws Exception {
        P51_APList_Activity p51 = jigList();
        // Wi-Fi is switched off after the list is filled, so the click meets a disabled radio.
        wifi.setWifiEnabled(false);
        ((ListView) p51.findViewById(R.id.list_wifi)).performItemClick(null, 0, 0);
        assertEquals(TestPack.text("msg_wifi_enable"), shadowOf(p51.progressDialog).getMessage().toString());
        // The click itself must have turned Wi-Fi back on.
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void noAfterTheJigFailsClosesOnceThePreviousNetworkIsBack() throws Exception {
        P51_APList_Activity p51 = jigList();
        ((ListView) p51.findViewById(R.id.list_wifi)).performItemClick(null, 0, 0);
        // The phone is on the jig's network, but the join never completes.
        WifiInfo onJig = ShadowWifiInfo.newInstance();
        // Only the connection info moves to the jig; no CONNECTED broadcast is sent, so the join
        // never completes and the 20 s idle runs into the failure dialog.
        shadowOf(onJig).setNetworkId(shadowOf(wifi).getLastEnabledNetwork().first);
        shadowOf(wifi).setConnectionInfo(onJig);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(TestPack.text("msg_ap_connection_fail"), Phone.dialog());

        Phone.press(R.id.negativeButton);
        // Pressing No re-enables HomeNet first. The list closes only after the phone is reported
        // back on it.
        assertEquals(homeId, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
        connect(homeId, "HomeNet", "aa:bb:cc:dd:ee:ff");
        waitFor("the list to close", p51::isFinishing);
    }

    @Test
    public void leavingP50WhileTheJigIsCheckedEndsTheCheck() throws Exception {
        // With this switch off, P50 checks the jig itself instead of going on to P51.
        P70_Setting_Activity.isCheckAutoService = false;
        // The phone is on the jig's network already.
        WifiConfiguration jigConfig = new WifiConfiguration();
        jigConfig.SSID = "\"" + JIG_SSID + "\"";
        connect(wifi.addNetwork(jigConfig), JIG_SSID, JIG_BSSID);
        // ConnectivityManager must also report Wi-Fi as connected, alongside WifiManager's info.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CProtocol protocol = CProtocol.GetProtocolObject(rest.seed().getJSONArray("logics").getJSONObject(0).getString("protocol"));
        ActivityController<P50_APWarning_Activity> screen = Robolectric.buildActivity(P50_APWarning_Activity.class,
                new Intent(app, P50_APWarning_Activity.class).putExtra("chn_id", "CHN-0001").putExtra("adaptor_type", "TYPE_A")
                        .putExtra("protocol", protocol)).setup();
        P50_APWarning_Activity p50 = screen.get();
        p50.findViewById(R.id.btnAgree).performClick();
        // Back before the jig's first frame is handled.
        screen.pause().stop().destroy();

        // Neither the jig's frames nor the 10 s timeout act on the closed screen.
        Phone.waitFor(() -> shadowOf(p50).peekNextStartedActivity() != null, 3000);
        // Runs past the 10 s timeout on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(null, shadowOf(p50).peekNextStartedActivity());
        assertEquals(null, Phone.dialog());
    }

    @Test
    public void graphModeOpensTheLiveGraphOnceTheJigIsJoined() throws Exception {
        // With graph set, P51 opens P61 instead of P60, passing along the jig's BSSID and the
        // network to return to.
        Intent toP61 = throughTheJig("CHN-0001", true);
        assertEquals(P61_SvcGraph_Activity.class.getName(), toP61.getComponent().getClassName());
        assertEquals(JIG_BSSID, toP61.getStringExtra("cur_jig_bssid"));
        assertEquals(homeId, toP61.getIntExtra("pre_wifi", -1));
    }

    static View page() {
        // The current page is the first child of Page_Common's shared content view.
        return Page_Common.PageContent.getChildAt(0);
    }

    static String title() {
        View title = page().findViewById(R.id.title1);
        // Pages use either title1 or title_textview; title1 is tried first.
        return ((TextView) (title != null ? title : page().findViewById(R.id.title_textview))).getText().toString();
    }

    static void next() {
        // The first button in Page_Common's button bar moves to the next page.
        Page_Common.PageButtons.getChildAt(0).performClick();
    }

    static CMonitorItem row(int i) {
        return (CMonitorItem) ((ListView) page().findViewById(R.id.monitor_listview)).getAdapter().getItem(i);
    }

    @Test
    public void sampleLogicWalksEveryPageTypeAndItsUsageReachesTheServer() throws Exception {
        // The fix is set before P60 starts; the upload reports it as "latitude|longitude", here
        // "37.5|127.25".
        AppController.getInstance().currentLocation = new Location("gps");
        AppController.getInstance().currentLocation.setLatitude(37.5);
        AppController.getInstance().currentLocation.setLongitude(127.25);
        P60_SvcLogic_Activity p60 = startLogic("CHN-0001");

        assertEquals("Open the service panel", title());
        next();
        assertEquals("Enter the error code", title());
        ((EditText) page().findViewById(R.id.input)).setText("E22");
        next();
        assertEquals("Check the temperatures", title());
        // The delta pages look back ten frames, so at least ten must have arrived.
        waitFor("ten frames", () -> p60.logicManager.GetRxDataList().size() >= 10);
        LinearLayout values = (LinearLayout) page().findViewById(R.id.content_values);
        // The first monitor view shows the freezer sensor, -18 from setUp.
        assertEquals("-18.0", ((MonitorView) values.getChildAt(0)).getMonitorValueTextView().getText().toString());

        // New values for fewer frames than the delta pages look back (delta_time 1 = 10 frames).
        setFrame(-17, 5, 1400, 3);
        // Step 3 in byte 7 marks the first frame carrying the values of setFrame(-17, 5, 1400, 3).
        waitFor("a frame with the new values", () -> Page_Common.rx_data[7] == 3);
        next();
        // The calc page moved on by "temp <= -15" to the delta page.
        assertEquals("Fridge temperature change", title());
        // The delta data is the fridge value from ten frames back (3.0); the result is the change
        // to now, 5 - 3 = +2.0.
        assertEquals("3.0", row(0).getDeltaData());
        assertEquals("+2.0", row(0).getResultData());
        next();
        assertEquals("Freezer change over the defrost", title());
        // Freezer went from -18 to -17, a change of +1.0.
        assertEquals("+1.0", row(0).getResultData());
        next();
        // The delta calc page moved on by "fan >= 100" (1200 -> 1400) to the graph page.
        assertEquals("Temperature graph", title());
        next();

        // Next on the graph page asks whether to end the service.
        assertEquals(TestPack.text("msg_ask_svc_termination"), Phone.dialog());
        Phone.press(R.id.positiveButton);
        // The usage upload is awaited only after the phone is reported back on HomeNet.
        connect(homeId, "HomeNet", "aa:bb:cc:dd:ee:ff");
        waitFor("the usage upload", () -> rest.usages().size() == 1 && p60.isFinishing());

        JSONObject usage = rest.usages().get(0);
        assertEquals("LOGIC-0001", usage.getString("logic_id"));
        assertEquals("CHN-0001", usage.getString("chn_id"));
        assertEquals("SN-4711", usage.getString("usage_sno"));
        assertEquals("RNN-0815", usage.getString("usage_rnm"));
        assertEquals("tech01", usage.getString("usage_creator"));
        assertEquals("37.5|127.25", usage.getString("usage_location"));
        JSONArray flow = new JSONArray(usage.getString("usage_flow"));
        // usage_flow lists every vertex visited in order, including start and end.
        String[] uids = { "v-start", "v-normal", "v-input", "v-monitor", "v-calc", "v-delta", "v-delta2", "v-deltacalc", "v-graph", "v-end" };
        assertEquals(uids.length, flow.length());
        for (int i = 0; i < uids.length; i++) assertEquals(uids[i], flow.getJSONObject(i).getString("UID"));
        JSONArray data = new JSONArray(usage.getString("usage_data"));
        // usage_data is indexed like the flow: entry 2 is v-input and entry 5 is v-delta, whose
        // values include the new fridge value v2 = 5.0.
        assertEquals("{\"input\":\"E22\"}", data.getJSONObject(2).getString("input_value"));
        assertTrue(data.getJSONObject(5).getString("input_value").contains("\"v2\":\"5.0\""));
        assertEquals(homeId, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
    }

    @Test
    public void failedCalcRetriesAndBackPassesTheCalcPageThenCloseOnTheFirstPage() throws Exception {
        // -5 degC is set before the jig's first frame is sent.
        setFrame(-5, 3, 1200, 1);
        P60_SvcLogic_Activity p60 = startLogic("CHN-0001");
        next();
        ((EditText) page().findViewById(R.id.input)).setText("E1");
        next();
        waitFor("a frame", () -> p60.logicManager.GetRxDataList().size() > 0);
        next();
        // -5 degC meets neither "temp <= -15" nor "temp >= 0".
        assertEquals(TestPack.text("msg_fail_calc"), Phone.dialog());

        setFrame(-20, 3, 1200, 1);
        // -20 degC appears in rx_data[0] as (byte) -200.
        waitFor("a colder frame", () -> Page_Common.rx_data[0] == (byte) -200);
        // Pressing No on the failure dialog retries the calc with the colder frame, which passes
        // "temp <= -15" and moves on to the fridge delta page.
        Phone.press(R.id.negativeButton);
        assertEquals("Fridge temperature change", title());

        // Back from the delta page skips the calc page and returns to the monitor page.
        p60.onBackPressed();
        assertEquals("Check the temperatures", title());
        p60.onBackPressed();
        p60.onBackPressed();
        assertEquals("Open the service panel", title());
        p60.onBackPressed();
        // Back on the first page asks whether to close the service.
        assertEquals(TestPack.text("msg_close_service"), Phone.dialog());
        Phone.press(R.id.positiveButton);
        connect(homeId, "HomeNet", "aa:bb:cc:dd:ee:ff");
        waitFor("the screen to close", p60::isFinishing);
        // Closing from the first page uploads no usage.
        assertEquals(0, rest.usages().size());
    }

    /** Stores CHN-0001 cut down to the given pages, in order between its start and end, as chnId. */
    String cutDown(String chnId, String... pages) throws Exception {
        // The seed logic is copied through its string form, so edits below leave CHN-0001 in the
        // seed unchanged.
        JSONObject logic = new JSONObject(rest.seed().getJSONArray("logics").getJSONObject(0).toString()).put("chn_id", chnId);
        JSONObject flow = new JSONObject(logic.getString("flowchart"));
        List<String> keep = new ArrayList<String>(Arrays.asList(pages));
        keep.add(0, "v-start");
        keep.add("v-end");
        // Kept vertices stay in the flowchart's original order.
        JSONArray allVertices = flow.getJSONArray("VertexList"), allEdges = flow.getJSONArray("EdgeList");
        JSONArray vertices = new JSONArray(), edges = new JSONArray();
        for (int i = 0; i < allVertices.length(); i++)
            if (keep.contains(allVertices.getJSONObject(i).getString("UID"))) vertices.put(allVertices.getJSONObject(i));
        for (int i = 0; i < allEdges.length(); i++) {
            JSONObject edge = allEdges.getJSONObject(i);
            // Edges out of dropped pages are discarded. An edge whose target was dropped is sent
            // to the page that follows its source in keep. For keep [v-start, v-calc, v-end], an
            // edge out of v-calc into a dropped page now ends at v-end.
            int from = keep.indexOf(edge.getString("Source"));
            if (from < 0) continue;
            if (!keep.contains(edge.getString("Target"))) edge.put("Target", keep.get(from + 1));
            edges.put(edge);
        }
        // The cut logic is appended to the seed under its new chn_id, where throughTheJig finds
        // it.
        rest.seed().getJSONArray("logics").put(logic.put("flowchart", flow.put("VertexList", vertices).put("EdgeList", edges).toString()));
        return chnId;
    }

    @Test
    public void deltaCalcInALogicWithNoOtherFramePageComparesTheChange() throws Exception {
        P60_SvcLogic_Activity p60 = startLogic(cutDown("CHN-0003", "v-normal", "v-deltacalc"));
        assertEquals("Open the service panel", title());
        // More than ten frames, so the ten-frame look-back has a frame to compare.
        waitFor("eleven frames", () -> p60.logicManager.GetRxDataList().size() > 10);
        next();
        // The fan stayed at 1200, which fails "fan >= 100".
        assertEquals(TestPack.text("msg_fail_calc"), Phone.dialog());
    }

    @Test
    public void deltaPageInFahrenheitWithACommaDecimalLocaleShowsItsRows() throws Exception {
        // "false" selects Fahrenheit.
        new SessionManager(app).setTemperature("false");
        Locale locale = Locale.getDefault();
        // German formatting writes 37.4 as "37,4"; the expected strings use the same default
        // locale. The old locale is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            P60_SvcLogic_Activity p60 = startLogic(cutDown("CHN-0005", "v-normal", "v-delta"));
            waitFor("ten frames", () -> p60.logicManager.GetRxDataList().size() >= 10);
            next();
            assertEquals("Fridge temperature change", title());
            // 3 degC is 37.4 F, ten frames ago and now.
            assertEquals(String.format("%.1f", 37.4f), row(0).getDeltaData());
            assertEquals(String.format("%.1f", 37.4f), row(0).getCurrentData());

            // With no frame kept, the page shows the value it has now.
            p60.onBackPressed();
            // With no frames kept, the delta page has no past frame and falls back to the current
            // value.
            p60.logicManager.GetRxDataList().clear();
            next();
            assertEquals(String.format("%.1f", 37.4f), row(0).getCurrentData());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void calcPageReachedBeforeTheFirstFrameWaitsForRetry() throws Exception {
        // -5 degC fails the calc, which directly follows the first page in this cut logic.
        setFrame(-5, 3, 1200, 1);
        startLogic(cutDown("CHN-0004", "v-calc"));
        // The first frame's -5 degC meets neither "temp <= -15" nor "temp >= 0".
        waitFor("the failure dialog", () -> TestPack.text("msg_fail_calc").equals(Phone.dialog()));

        setFrame(-20, 3, 1200, 1);
        waitFor("a colder frame", () -> Page_Common.rx_data[0] == (byte) -200);
        // A passing frame alone does not clear the dialog; the calc is retried only on No.
        assertEquals(TestPack.text("msg_fail_calc"), Phone.dialog());
        Phone.press(R.id.negativeButton);
        // The retried calc passes with -20. The calc page's edges were sent to v-end, so
        // termination is asked.
        assertEquals(TestPack.text("msg_ask_svc_termination"), Phone.dialog());
    }

    @Test
    public void failedUploadKeepsAUsageFileThatP71Lists() throws Exception {
        rest.setFailAddSvc(true);
        P60_SvcLogic_Activity p60 = startLogic("CHN-0002");
        assertEquals("Press the door switch", title());
        next();
        // Confirms ending the service from the dialog raised by Next on the only page.
        Phone.press(R.id.positiveButton);
        connect(homeId, "HomeNet", "aa:bb:cc:dd:ee:ff");
        waitFor("the failed upload", () -> p60.isFinishing());

        // After a failed upload exactly one usage file is kept, named by when it was saved.
        String[] files = new File(AppConfig.SAVE_PATH_USAGE).list();
        assertEquals(1, files.length);
        JSONObject usage = new JSONObject(new String(Files.readAllBytes(new File(AppConfig.SAVE_PATH_USAGE, files[0]).toPath()), StandardCharsets.UTF_8));
        assertEquals("CHN-0002", usage.getString("chn_id"));
        P71_Service_List_Activity p71 = Robolectric.buildActivity(P71_Service_List_Activity.class).setup().get();
        ListView list = (ListView) p71.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        String shown = (String) list.getAdapter().getItem(0);
        // P71 lists the saved file as a date plus a six-digit time, for example "2024-01-31
        // 235959".
        assertTrue(shown, shown.matches("\\d{4}-\\d{2}-\\d{2} \\d{6}"));
    }

    @Test
    public void receiveErrorOpensP52WithThePreviousNetwork() throws Exception {
        // The jig sends frames with bad checksums, enough to outlast the test.
        jig.setBadChecksums(1000);
        P60_SvcLogic_Activity p60 = startLogic("CHN-0002");
        waitFor("the receive error", p60::isFinishing);
        Intent toP52 = shadowOf(p60).getNextStartedActivity();
        assertEquals(P52_SocketRxError_Activity.class.getName(), toP52.getComponent().getClassName());
        assertEquals("verify_error", toP52.getStringExtra("error_msg"));
        // P52 receives "verify_error" and HomeNet's id so it can return to the previous network.
        assertEquals(homeId, toP52.getIntExtra("pre_wifi", -1));
    }
}
