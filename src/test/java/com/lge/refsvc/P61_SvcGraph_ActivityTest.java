/*
 * Robolectric tests that drive the graph screen against a local ApplianceStandIn whose frames
 * carry a known sensor reading and byte. setUp starts that appliance and points the jig address
 * properties at its port. It also registers SocketService so that binding returns its binder and
 * the service is listed as running. start() builds the activity from a two-element protocol, and
 * chart() reads the chart view's own dataset by reflection. Because frames come in on another
 * thread, waitFor polls the condition while idling the main looper. tearDown stops monitoring and
 * the appliance and clears CMonitor.instance, so each test begins with no monitor.
 */
package com.lge.refsvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.service.SocketService;
import com.lge.refsvc.stub.ApplianceStandIn;
import com.lge.refsvc.svcmonitor.CMonitor;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class P61_SvcGraph_ActivityTest {

    /**
     * Frame length in bytes. It is given both to the appliance and, as protocol_length, to the
     * protocol, so the two agree on frame size.
     */
    private static final int LENGTH = 8;
    /**
     * Network id passed as the pre_wifi extra; the back test expects WifiManager to re-enable
     * exactly this id.
     */
    private static final int PRE_WIFI = 3;

    private final Application app = RuntimeEnvironment.getApplication();
    private ApplianceStandIn appliance;
    private SocketService service;

    @Before
    public void setUp() throws Exception {
        // The values set here are what the assertions expect the first element (Freezer, from
        // offset 0) and the second (Door, byte 2) to read.
        appliance = new ApplianceStandIn(LENGTH);
        appliance.setSensor(0, -18.5);
        appliance.setByte(2, 7);
        appliance.start();
        // Set before any activity is built, using the port the appliance picked when it started.
        System.setProperty("refsvc.jig.addr", "127.0.0.1");
        System.setProperty("refsvc.jig.port", String.valueOf(appliance.getPort()));
        // The field is static, so without this a monitor left by an earlier test would carry over.
        CMonitor.instance = null;
        // "true" keeps readings as received: -18.5 is drawn as -18.5. The Fahrenheit test sets
        // "false".
        new SessionManager(app).setTemperature("true");
        // Stored at sign-in.
        new SessionManager(app).setUserRegion("REGION_US");

        // The phone: binding SocketService hands out its binder, and the bound service is listed as running.
        service = Robolectric.buildService(SocketService.class).create().get();
        // The same component name serves for the bind mapping and for the running-service entry.
        ComponentName name = new ComponentName(app, SocketService.class);
        // Robolectric's bindService will now hand this service's onBind result to any caller
        // binding SocketService.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, SocketService.class)));
        // A single running-service entry makes the ActivityManager report SocketService as
        // running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    @After
    public void tearDown() {
        // Monitoring is stopped before the appliance; CMonitor.instance is cleared again so the
        // static does not reach other test classes.
        service.stop_monitoring();
        appliance.stop();
        CMonitor.instance = null;
    }

    /** Started with the extras P51.move_next_activity passes, the protocol as the server's data has it. */
    private P61_SvcGraph_Activity start() {
        // Two elements are encoded, and their order in the array is the series order the tests
        // index by (0 = Freezer, 1 = Door).
        CProtocol protocol = new CProtocol();
        protocol.protocol_id = "PTC01";
        protocol.protocol_length = String.valueOf(LENGTH);
        protocol.protocol_element = CCommon.EncodeBase64("["
                + "{\"element_id\":\"E1\",\"element_name_en\":\"Freezer\",\"element_name_ko\":\"냉동실\",\"element_type\":\"PTC_TYPE_SENSOR\","
                + "\"element_position\":\"0.0-1.7\",\"element_decoration\":\"\",\"element_creator\":\"admin\",\"element_date\":\"2017-01-01\"},"
                + "{\"element_id\":\"E2\",\"element_name_en\":\"Door\",\"element_name_ko\":\"도어\",\"element_type\":\"PTC_TYPE_DECIMAL\","
                + "\"element_position\":\"2.0-2.7\",\"element_decoration\":\"\",\"element_creator\":\"admin\",\"element_date\":\"2017-01-01\"}]");
        CUser user = new CUser();
        user.UserID = "tech01";

        // These extras include the previous network id and wifi state that the back test relies on
        // when the screen closes.
        Intent intent = new Intent(app, P61_SvcGraph_Activity.class);
        intent.putExtra("chn_id", "CH01");
        intent.putExtra("cur_jig_bssid", "00:11:22:33:44:55");
        intent.putExtra("cur_jig_ssid", "LGE_MV_0001");
        intent.putExtra("pre_wifi", PRE_WIFI);
        intent.putExtra("wifi_enable", true);
        intent.putExtra("model_sno", "GR-B000");
        intent.putExtra("rnn_no", "RN01");
        intent.putExtra("protocol", protocol);
        intent.putExtra("user", user);
        // setup() runs create, start and resume, so the chart view exists when this returns.
        return Robolectric.buildActivity(P61_SvcGraph_Activity.class, intent).setup().get();
    }

    /**
     * The chart view is the container's first child. Its private dataset holds the live XYSeries
     * objects the activity appends to, so later reads see new frames.
     */
    private static XYMultipleSeriesDataset chart(P61_SvcGraph_Activity graph) {
        View view = ((LinearLayout) graph.findViewById(R.id.chart_container)).getChildAt(0);
        return ReflectionHelpers.getField(view, "dataset");
    }

    /**
     * Polls at most 100 times, about 5 s. Each round runs posted main-thread work, then sleeps so
     * the socket thread can deliver. The final assert fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * True once the series holds at least count points; pass the current count plus one to wait
     * for a fresh frame.
     */
    private static void waitForFrames(final XYSeries series, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return series.getItemCount() >= count;
            }
        });
    }

    /**
     * Returns the drawable resource the signal image's background was created from, which the
     * tests compare with the bullet colours.
     */
    private static int lamp(P61_SvcGraph_Activity graph) {
        return shadowOf(graph.findViewById(R.id.signalImage).getBackground()).getCreatedFromResId();
    }

    @Test
    public void framesFromTheApplianceReachTheChartAndTheValueList() throws Exception {
        P61_SvcGraph_Activity graph = start();
        XYMultipleSeriesDataset chart = chart(graph);
        // One series per protocol element.
        assertEquals(2, chart.getSeriesCount());
        waitForFrames(chart.getSeriesAt(0), 1);

        assertEquals("Freezer", chart.getSeriesAt(0).getTitle());
        assertEquals(-18.5, chart.getSeriesAt(0).getY(0), 0.001);
        assertEquals("Door", chart.getSeriesAt(1).getTitle());
        assertEquals(7, chart.getSeriesAt(1).getY(0), 0.001);
        // The lamp is red just after a frame. The loop advances the looper clock up to 5 × 300 ms
        // = 1.5 s, waiting for it to fall back to black.
        assertEquals(R.drawable.bullet_red, lamp(graph));
        for (int i = 0; i < 5 && lamp(graph) != R.drawable.bullet_black; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertEquals(R.drawable.bullet_black, lamp(graph));

        // The reading changes before the list opens. Waiting for "4.5" shows the list follows live
        // frames rather than a snapshot.
        appliance.setSensor(0, 4.5);
        graph.findViewById(R.id.detail_btn).performClick();
        final ListView list = (ListView) graph.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 2 && value(list, 0).equals("4.5");
            }
        });
        assertEquals("Freezer", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Door", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        // The byte value 7 is shown as a decimal, "7.0".
        assertEquals("7.0", value(list, 1));

        // The orientation button asks for landscape and hides the title panel.
        graph.findViewById(R.id.orient_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, graph.getRequestedOrientation());
        assertEquals(View.GONE, graph.findViewById(R.id.pnlTitle).getVisibility());
    }

    private static String value(ViewGroup list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void theMenusResultChangesWhichElementsAreDrawn() throws Exception {
        P61_SvcGraph_Activity graph = start();
        XYMultipleSeriesDataset chart = chart(graph);
        XYSeries freezer = chart.getSeriesAt(0);
        waitForFrames(freezer, 1);

        // Applied unchanged, the menu shows and keeps each element's chart colour.
        XYMultipleSeriesRenderer renderer = ReflectionHelpers.getField(((LinearLayout) graph.findViewById(R.id.chart_container)).getChildAt(0), "renderer");
        // Colours are read before the menu opens, so the check below proves applying an unchanged
        // menu keeps them.
        int[] drawn = { renderer.getSeriesRendererAt(0).getColor(), renderer.getSeriesRendererAt(1).getColor() };
        // Row -1 ticks nothing: the menu is opened and applied as it came.
        P62_SvcGraph_Menu menu = toggleInMenu(graph, -1);
        for (int i = 0; i < drawn.length; i++) {
            assertEquals(drawn[i], ((LinearLayout) menu.findViewById(R.id.item_layout)).getChildAt(i).findViewById(R.id.color_btn).getTag());
            assertEquals(drawn[i], renderer.getSeriesRendererAt(i).getColor());
        }

        // Door was drawn, so ticking its row turns it off. Freezer stays as the same series object
        // at index 0.
        toggleInMenu(graph, 1);

        assertEquals(1, chart.getSeriesCount());
        assertEquals(freezer, chart.getSeriesAt(0));
        // Waits for at least one frame that arrives while Door is not drawn.
        waitForFrames(freezer, freezer.getItemCount() + 1);
        graph.findViewById(R.id.detail_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail list follows the menu choice: one row.
        assertEquals(1, ((ListView) graph.findViewById(R.id.list_view)).getChildCount());

        // Chosen again, the door is drawn with the frames received while it was off.
        toggleInMenu(graph, 1);
        // Door's point count equals Freezer's, including frames received while it was hidden.
        assertEquals(2, chart.getSeriesCount());
        assertEquals(freezer.getItemCount(), chart.getSeriesAt(1).getItemCount());
    }

    @Test
    public void fahrenheitPointsInACommaDecimalLocaleHistoryIncluded() throws Exception {
        // "false" selects Fahrenheit. GERMANY's locale uses a comma as decimal separator, which
        // checks that value handling doesn't depend on the locale.
        new SessionManager(app).setTemperature("false");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            P61_SvcGraph_Activity graph = start();
            XYMultipleSeriesDataset chart = chart(graph);
            // Two Door frames mean more than one frame has been kept. The expected point is -18.5
            // × 9 / 5 + 32 = -1.3.
            waitForFrames(chart.getSeriesAt(1), 2);
            // -18.5 degC is -1.3 F.
            assertEquals(-1.3, chart.getSeriesAt(0).getY(0), 0.001);

            // Chosen again, the freezer is drawn from the frames kept, in F too.
            toggleInMenu(graph, 0);
            // The first toggle turned Freezer off and this one turns it back on, so its series is
            // rebuilt from the kept frames.
            toggleInMenu(graph, 0);
            assertEquals("Freezer", chart.getSeriesAt(0).getTitle());
            assertEquals(-1.3, chart.getSeriesAt(0).getY(0), 0.001);
        } finally {
            // The default locale is global to the JVM, so it is restored even when an assertion
            // fails.
            Locale.setDefault(locale);
        }
    }

    /** Opens the menu, ticks row (none when -1) and applies. */
    private static P62_SvcGraph_Menu toggleInMenu(P61_SvcGraph_Activity graph, int row) {
        // The menu is started by the graph screen; the intent is taken from the shadow and built
        // as a real P62 activity.
        graph.findViewById(R.id.menu_btn).performClick();
        Intent request = shadowOf(graph).getNextStartedActivity();
        assertEquals(P62_SvcGraph_Menu.class.getName(), request.getComponent().getClassName());
        P62_SvcGraph_Menu menu = Robolectric.buildActivity(P62_SvcGraph_Menu.class, request).setup().get();
        // Negative row skips ticking; any other row toggles that element's check.
        if (row >= 0) ((LinearLayout) menu.findViewById(R.id.item_layout)).getChildAt(row).findViewById(R.id.check).performClick();
        menu.findViewById(R.id.btnApply).performClick();
        // Delivers the menu's result code and intent to the graph, as onActivityResult would get
        // them.
        shadowOf(graph).receiveResult(request, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        return menu;
    }

    @Test
    public void backStopsMonitoringAndClosesOnThePreviousNetwork() throws Exception {
        final P61_SvcGraph_Activity graph = start();
        waitForFrames(chart(graph).getSeriesAt(0), 1);

        // Back first asks for confirmation; only the dialog's positive button goes on to stop
        // monitoring.
        graph.findViewById(R.id.btnBack).performClick();
        assertTrue(graph.customDialog.isShowing());
        graph.customDialog.findViewById(R.id.positiveButton).performClick();

        // Leaving stops the service's foreground state and re-enables the network saved in
        // pre_wifi.
        assertTrue(shadowOf(service).isForegroundStopped());
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertEquals(PRE_WIFI, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // The phone joins the previous network again.
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Connection info reporting PRE_WIFI, plus a CONNECTED broadcast, is the phone being back
        // on the previous network.
        shadowOf(info).setNetworkId(PRE_WIFI);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));

        // The screen is expected to finish once it sees that broadcast, not before.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return graph.isFinishing();
            }
        });
    }
}
