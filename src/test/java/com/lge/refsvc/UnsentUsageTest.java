/*
 * Tests the unsent-usage list P71 as P70's button opens it, against a local REST server and two
 * usage files written before each test. Rows are found by the date shown for each file name, and
 * their map, delete and send buttons are pressed. Dialogs are confirmed through P71's
 * customDialog. Uploads finish asynchronously, so results are polled with Phone.waitFor. Each
 * check then compares the toast, the remaining rows, the files left on disk, and the bodies the
 * server received.
 */
package com.lge.refsvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CSvcUsage;
import com.lge.refsvc.stub.RestStandIn;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** P71, opened from P70's unsent-usage button: list, map, delete, send one, send all against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnsentUsageTest {
    private RestStandIn rest;
    /**
     * Two saved usages: first has a location, second has none; both are deleted again in tearDown.
     */
    private File first, second;

    @Before
    public void setUp() throws Exception {
        rest = Phone.serve();
        TestPack.install("en-US");
        // The file name carries the date and time that P71 shows as "2024-01-15 093000".
        first = usage("usage_2024_01_15_093000", "U-1", "37.56|126.97");
        second = usage("usage_2024_01_16_140500", "U-2", "");
    }

    @After
    public void tearDown() {
        rest.stop();
        // Send and delete tests may have removed these files already; File.delete then returns
        // false and nothing is thrown.
        first.delete();
        second.delete();
    }

    /**
     * Writes one usage as P71 finds it, the JSON of a CSvcUsage in a file under SAVE_PATH_USAGE;
     * mkdirs creates the folder when it is missing.
     */
    private static File usage(String name, String id, String location) throws Exception {
        CSvcUsage usage = new CSvcUsage();
        usage.UsageID = id;
        usage.ChangeID = "CHN-0001";
        usage.Location = location;
        File dir = new File(AppConfig.SAVE_PATH_USAGE);
        dir.mkdirs();
        File file = new File(dir, name);
        FileWriter writer = new FileWriter(file);
        writer.write(CCommon.GetJSONString(usage));
        writer.close();
        return file;
    }

    /** P71 as P70's unsent-usage button opens it. */
    private P71_Service_List_Activity openFromSettings() {
        P70_Setting_Activity p70 = Robolectric.buildActivity(P70_Setting_Activity.class).setup().get();
        p70.findViewById(R.id.button_usage_send).performClick();
        Intent intent = shadowOf(p70).getNextStartedActivity();
        assertEquals(P71_Service_List_Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(P71_Service_List_Activity.class, intent).setup().get();
    }

    private static ListView list(P71_Service_List_Activity p71) {
        ListView list = (ListView) p71.findViewById(R.id.list_view);
        // Row counts below use getChildCount, the rows actually laid out, so the list is laid out
        // again before each read.
        Phone.layOut(list);
        return list;
    }

    /** The shown row for the file name's date, e.g. "2024-01-15 093000". */
    private static View row(P71_Service_List_Activity p71, String date) {
        ListView list = list(p71);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (date.equals(((TextView) v.findViewById(R.id.title_text_view)).getText().toString())) return v;
        }
        throw new AssertionError("no row " + date);
    }

    private static void confirm(P71_Service_List_Activity p71) {
        // Presses the positive button of whatever dialog P71 shows at that moment.
        p71.customDialog.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void listsEachFileAndMapsItsLocation() throws Exception {
        P71_Service_List_Activity p71 = openFromSettings();
        assertEquals(2, list(p71).getChildCount());
        // Send-all shows while files remain; sendAllUploadsEveryFile checks that it hides once
        // none are left.
        assertEquals(View.VISIBLE, p71.findViewById(R.id.send_all_btn).getVisibility());

        row(p71, "2024-01-15 093000").findViewById(R.id.map_btn).performClick();
        // The stored "37.56|126.97" is turned into a geo URI with a comma between the two numbers.
        assertEquals("geo:37.56,126.97", shadowOf(p71).getNextStartedActivity().getDataString());

        row(p71, "2024-01-16 140500").findViewById(R.id.map_btn).performClick();
        // An empty location opens no map and shows the pack's no-location toast instead.
        assertEquals(TestPack.text("txt_no_location_data"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        P71_Service_List_Activity p71 = openFromSettings();
        row(p71, "2024-01-16 140500").findViewById(R.id.delete_btn).performClick();
        // The dialog's main message is compared with the token text itself.
        assertEquals(TestPack.text("msg_clean_file"), p71.customDialog.getMainMsgResId());
        confirm(p71);

        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(1, list(p71).getChildCount());
    }

    @Test
    public void sendOneUploadsItAndRemovesTheFile() throws Exception {
        final P71_Service_List_Activity p71 = openFromSettings();
        row(p71, "2024-01-15 093000").findViewById(R.id.send_btn).performClick();
        assertEquals(TestPack.text("msg_send_file"), p71.customDialog.getMainMsgResId());
        confirm(p71);
        // The progress dialog shows while the upload is pending; waitFor then polls up to 10000 ms
        // for the row to go.
        assertTrue(p71.progressDialog.isShowing());

        assertTrue(Phone.waitFor(() -> list(p71).getChildCount() == 1, 10000));
        // usages() holds the bodies the server received, one per upload.
        assertEquals(1, rest.usages().size());
        assertEquals("U-1", rest.usages().get(0).getString("usage_id"));
        assertFalse(first.exists());
        assertEquals(TestPack.text("msg_send_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendAllUploadsEveryFile() throws Exception {
        final P71_Service_List_Activity p71 = openFromSettings();
        p71.findViewById(R.id.send_all_btn).performClick();
        assertEquals(TestPack.text("msg_send_all_file"), p71.customDialog.getMainMsgResId());
        confirm(p71);

        assertTrue(Phone.waitFor(() -> list(p71).getChildCount() == 0, 10000));
        assertEquals(2, rest.usages().size());
        assertFalse(first.exists() || second.exists());
        assertEquals(View.GONE, p71.findViewById(R.id.send_all_btn).getVisibility());
    }

    @Test
    public void refusedUploadsKeepTheFiles() throws Exception {
        // From now on the server refuses every add_svc upload.
        rest.setFailAddSvc(true);
        P71_Service_List_Activity p71 = openFromSettings();

        row(p71, "2024-01-15 093000").findViewById(R.id.send_btn).performClick();
        confirm(p71);
        String sendFail = TestPack.text("txt_send_fail");
        assertTrue(Phone.waitFor(() -> sendFail.equals(ShadowToast.getTextOfLatestToast()), 10000));

        p71.findViewById(R.id.send_all_btn).performClick();
        confirm(p71);
        // The send-all summary toast reads "<txt_total> : 2/<txt_send> : 0": two files tried, none
        // sent.
        String total = TestPack.text("txt_total") + " : 2/" + TestPack.text("txt_send") + " : 0";
        assertTrue(Phone.waitFor(() -> total.equals(ShadowToast.getTextOfLatestToast()), 10000));

        assertTrue(first.exists() && second.exists());
        assertEquals(2, list(p71).getChildCount());
    }

    @Test
    public void aSecondSendAllSendsWhatTheFirstLeft() throws Exception {
        List<String> sent = new ArrayList<String>();
        // The last upload of the first run is refused.
        rest.on("add_svc", (arg, body) -> { sent.add(body.getString("usage_id")); return String.valueOf(sent.size() != 2); });
        P71_Service_List_Activity p71 = openFromSettings();
        p71.findViewById(R.id.send_all_btn).performClick();
        confirm(p71);
        assertTrue(p71.progressDialog.isShowing());
        String total = TestPack.text("txt_total") + " : 2/" + TestPack.text("txt_send") + " : 1";
        assertTrue(Phone.waitFor(() -> total.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The progress dialog closes once the summary toast is shown.
        assertFalse(p71.progressDialog.isShowing());
        assertEquals(1, list(p71).getChildCount());

        p71.findViewById(R.id.send_all_btn).performClick();
        confirm(p71);
        assertTrue(Phone.waitFor(() -> list(p71).getChildCount() == 0, 10000));
        // The second run sends only the file the first run kept, so the third id repeats the
        // second.
        assertEquals(Arrays.asList(sent.get(0), sent.get(1), sent.get(1)), sent);
        assertFalse(first.exists() || second.exists());
    }
}
