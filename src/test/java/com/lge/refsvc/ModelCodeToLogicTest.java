/*
 * Robolectric tests of the path from model code entry (P30) through the logic list (P40) to P50,
 * against a RestStandIn whose served logics the tests read through rest.seed(). The helpers
 * startP40, logicList, row, mark and choose find list rows by their title text and click them.
 * logics() opens DBHelperLogic so a test can place stored logics before P40 starts and inspect
 * them after a choice. The tests cover a typed and a scanned code, an empty code, settings and
 * logout, and version comparison between stored and served logics. They also cover offline use of
 * the local table and a code with no logics.
 */
package com.lge.refsvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.db.DBHelperLogic;
import com.lge.refsvc.db.DBHelperProtocol;
import com.lge.refsvc.item.CFlowchart;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CSvcLogic;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.stub.RestStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** P30 (model code) -> P40 (service logics from the REST stand-in) -> P50. */
@RunWith(RobolectricTestRunner.class)
public class ModelCodeToLogicTest {
    private RestStandIn rest;
    private CUser user;

    @Before
    public void setUp() throws Exception {
        rest = Phone.serve();
        // TestPack.text is used below to get the expected texts, so the pack is installed before
        // any screen is built.
        TestPack.install("en-US");
        user = new CUser();
        user.UserID = "tech01";
        user.UserName = "Tech One";
    }

    @After
    public void tearDown() {
        rest.stop();
    }

    private P30_ModelId_Activity startP30() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P30_ModelId_Activity.class);
        intent.putExtra("user", user);
        // setup takes the activity through to resumed with only the user extra and no code.
        return Robolectric.buildActivity(P30_ModelId_Activity.class, intent).setup().get();
    }

    /** P40 started with intent, once its list or its message shows. */
    private P40_LogicList_Activity startP40(final Intent intent) throws Exception {
        // Waits up to 10000 for either rows or the dialog. The waitFor result is not checked, so
        // the assertions that follow decide the outcome.
        final P40_LogicList_Activity p40 = Robolectric.buildActivity(P40_LogicList_Activity.class, intent).setup().get();
        Phone.waitFor(() -> logicList(p40).getChildCount() > 0 || p40.customDialog.isShowing(), 10000);
        return p40;
    }

    private static ExpandableListView logicList(Activity p40) {
        ExpandableListView list = (ExpandableListView) p40.findViewById(R.id.list_logic);
        // Phone.layOut runs before each read, and getChildCount and getChildAt then see only the
        // rows that currently have views. A row without a view is not found by row.
        Phone.layOut(list);
        return list;
    }

    /** The shown row whose title is text, or null. */
    private static View row(ExpandableListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Needs an exact match on the title text; the first matching shown row wins.
            if (text.equals(((TextView) v.findViewById(R.id.title)).getText().toString())) return v;
        }
        return null;
    }

    private static String mark(ExpandableListView list, String subject) {
        // Throws NullPointerException when no shown row has that subject.
        return ((TextView) row(list, subject).findViewById(R.id.info)).getText().toString();
    }

    private static void choose(ExpandableListView list, String subject) {
        View v = row(list, subject);
        // Clicks the row as the list itself would, with the row's adapter position and id 0.
        list.performItemClick(v, list.getPositionForView(v), 0);
    }

    private DBHelperLogic logics() {
        // Each caller closes the helper when done, before the next open.
        return new DBHelperLogic(RuntimeEnvironment.getApplication()).open();
    }

    @Test
    public void typedCodeListsTheLogicsAndTheChosenOneIsStoredAndOpensP50() throws Exception {
        P30_ModelId_Activity p30 = Phone.open(Phone.signIn("tech01", "tech1234"));
        assertEquals("[Engineer]Test Technician " + TestPack.text("msg_is_logined"), Phone.text(p30, R.id.txtLogout));
        Phone.type(p30, R.id.edit_model_id, "MODEL-001");
        Phone.type(p30, R.id.edit_rnn, "RNN-7");
        p30.findViewById(R.id.btnNext).performClick();

        Intent toP40 = shadowOf(p30).getNextStartedActivity();
        assertEquals(P40_LogicList_Activity.class.getName(), toP40.getComponent().getClassName());
        assertEquals("MODEL-001", toP40.getStringExtra("code_value"));

        // The code and the RNN come back as history on the next visit.
        P30_ModelId_Activity again = startP30();
        // Item 0 of each history adapter is the value typed above.
        assertEquals("MODEL-001", ((AutoCompleteTextView) again.findViewById(R.id.edit_model_id)).getAdapter().getItem(0));
        assertEquals("RNN-7", ((AutoCompleteTextView) again.findViewById(R.id.edit_rnn)).getAdapter().getItem(0));

        P40_LogicList_Activity p40 = startP40(toP40);
        ExpandableListView list = logicList(p40);
        assertNotNull(row(list, "Cooling"));
        assertNotNull(row(list, "Door"));
        // With nothing stored locally yet, both logics are marked txt_install.
        assertEquals(TestPack.text("txt_install"), mark(list, "Freezer cooling check"));
        assertEquals(TestPack.text("txt_install"), mark(list, "Door switch check"));

        choose(list, "Freezer cooling check");

        // Choosing stores the logic under chn_id CHN-0001 with status "stay". It also stores its
        // protocol and a flowchart file equal to the served flowchart text.
        DBHelperLogic db = logics();
        CSvcLogic stored = db.retriveLogic("CHN-0001");
        db.close();
        assertEquals("LOGIC-0001", stored.logic_id);
        assertEquals("stay", stored.update_status);
        DBHelperProtocol protocols = new DBHelperProtocol(RuntimeEnvironment.getApplication()).open();
        assertEquals("Main board frame", protocols.retriveProtocol("PROTO-0001").protocol_name);
        protocols.close();
        JSONArray served = rest.seed().getJSONArray("logics");
        assertEquals(served.getJSONObject(0).getString("flowchart"), CFlowchart.ReadFileFlowchart("CHN-0001"));

        // P50 gets the chosen chn_id, the code and RNN typed in P30, the adaptor type, the
        // protocol and the user. The graph extra is read with default true, so the check passes
        // only if it was set to false.
        Intent toP50 = shadowOf(p40).getNextStartedActivity();
        assertEquals(P50_APWarning_Activity.class.getName(), toP50.getComponent().getClassName());
        assertEquals("CHN-0001", toP50.getStringExtra("chn_id"));
        assertEquals("MODEL-001", toP50.getStringExtra("model_sno"));
        assertEquals("RNN-7", toP50.getStringExtra("rnn_no"));
        assertEquals("TYPE_A", toP50.getStringExtra("adaptor_type"));
        assertEquals("PROTO-0001", ((CProtocol) toP50.getParcelableExtra("protocol")).protocol_id);
        assertEquals("tech01", ((CUser) toP50.getParcelableExtra("user")).UserID);
        assertFalse(toP50.getBooleanExtra("graph", true));

        // P50 shows the adaptor type it was given.
        P50_APWarning_Activity p50 = Robolectric.buildActivity(P50_APWarning_Activity.class, toP50).setup().get();
        assertEquals("TYPE_A", ((TextView) p50.findViewById(R.id.adaptor_type)).getText().toString());
    }

    @Test
    public void scannedCodeGoesToP40WithItsFormat() throws Exception {
        P30_ModelId_Activity p30 = startP30();
        // The scan button starts an activity for result, and the test answers that same request
        // with RESULT_OK and the two scan extras.
        p30.findViewById(R.id.btnScan).performClick();

        ShadowActivity.IntentForResult scan = shadowOf(p30).getNextStartedActivityForResult();
        Intent result = new Intent().putExtra("SCAN_RESULT", "MODEL-001").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(p30).receiveResult(scan.intent, Activity.RESULT_OK, result);

        // Both the scanned value and its format travel to P40, along with the hand-built user.
        Intent toP40 = shadowOf(p30).getNextStartedActivity();
        assertEquals("MODEL-001", toP40.getStringExtra("code_value"));
        assertEquals("QR_CODE", toP40.getStringExtra("code_format"));
        assertEquals("Tech One", ((CUser) toP40.getParcelableExtra("user")).UserName);
    }

    @Test
    public void emptyCodeIsRefusedWithAMessage() throws Exception {
        P30_ModelId_Activity p30 = startP30();
        // Whitespace alone counts as empty: msg_toast_empty shows and nothing starts.
        Phone.type(p30, R.id.edit_model_id, "  ");
        p30.findViewById(R.id.btnNext).performClick();

        assertTrue(p30.customDialog.isShowing());
        assertEquals(TestPack.text("msg_toast_empty"),
                ((TextView) p30.customDialog.findViewById(R.id.mainText)).getText().toString());
        assertNull(shadowOf(p30).getNextStartedActivity());
    }

    @Test
    public void settingsOpenP70AndLogoutForgetsTheUser() throws Exception {
        // Auto-login and user info are set first so that the logout's clearing of both can be
        // seen.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setAutoLogin(true);
        session.setUserInfo("{\"user_id\":\"tech01\"}");
        P30_ModelId_Activity p30 = startP30();

        p30.findViewById(R.id.btnSetting).performClick();
        assertEquals(P70_Setting_Activity.class.getName(), shadowOf(p30).getNextStartedActivity().getComponent().getClassName());

        p30.findViewById(R.id.txtLogout).performClick();
        p30.customDialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(P10_Login_Activity.class.getName(), shadowOf(p30).getNextStartedActivity().getComponent().getClassName());
        assertFalse(session.isAutoLogin());
        assertNull(session.getUserInfo());
        assertTrue(p30.isFinishing());
    }

    @Test
    public void storedLogicOfTheSameVersionStaysANewerOneIsUpdatedOnChoice() throws Exception {
        // Both served logics get version "2". The first is stored with that same version and the
        // second as version "1", each under an old chn_id.
        JSONArray served = rest.seed().getJSONArray("logics");
        served.getJSONObject(0).put("version", "2");
        served.getJSONObject(1).put("version", "2");
        CSvcLogic same = CSvcLogic.CreateSvcLogic(served.getJSONObject(0));
        same.chn_id = "CHN-0001-OLD";
        CSvcLogic older = CSvcLogic.CreateSvcLogic(served.getJSONObject(1));
        older.chn_id = "CHN-0002-OLD";
        older.version = "1";
        DBHelperLogic db = logics();
        db.createLogic(same);
        db.createLogic(older);
        db.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P40_LogicList_Activity.class);
        intent.putExtra("code_value", "MODEL-001");
        intent.putExtra("user", user);
        P40_LogicList_Activity p40 = startP40(intent);
        ExpandableListView list = logicList(p40);
        // A stored logic of the same version is marked txt_stay, and the older one txt_update.
        assertEquals(TestPack.text("txt_stay"), mark(list, "Freezer cooling check"));
        assertEquals(TestPack.text("txt_update"), mark(list, "Door switch check"));

        // Choosing the outdated logic replaces its row instead of adding one. MODEL-001 still has
        // two stored logics, and LOGIC-0002 now has version 2 and the served chn_id CHN-0002,
        // which P50 receives.
        choose(list, "Door switch check");

        db = logics();
        assertEquals(2, db.getLogicsA("MODEL-001").size());
        CSvcLogic updated = db.retriveLogicWithLId("LOGIC-0002");
        db.close();
        assertEquals("2", updated.version);
        assertEquals("CHN-0002", updated.chn_id);
        assertEquals("CHN-0002", shadowOf(p40).getNextStartedActivity().getStringExtra("chn_id"));
    }

    @Test
    public void offlineListsTheLocalTableWithoutAskingTheServer() throws Exception {
        // Only the second served logic is stored, with status "stay", and the session is marked
        // offline with the string "true".
        CSvcLogic local = CSvcLogic.CreateSvcLogic(rest.seed().getJSONArray("logics").getJSONObject(1));
        local.update_status = "stay";
        DBHelperLogic db = logics();
        db.createLogic(local);
        db.close();
        new SessionManager(RuntimeEnvironment.getApplication()).setOfflineLogin("true");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P40_LogicList_Activity.class);
        intent.putExtra("code_value", "MODEL-001");
        intent.putExtra("user", user);
        P40_LogicList_Activity p40 = startP40(intent);
        ExpandableListView list = logicList(p40);
        // Offline, P40 lists only the local table, so the stored logic shows txt_stay and the
        // served-only one is absent.
        assertEquals(TestPack.text("txt_stay"), mark(list, "Door switch check"));
        assertNull(row(list, "Freezer cooling check"));

        choose(list, "Door switch check");
        Intent toP50 = shadowOf(p40).getNextStartedActivity();
        assertEquals("TYPE_B", toP50.getStringExtra("adaptor_type"));
        assertEquals("PROTO-0001", ((CProtocol) toP50.getParcelableExtra("protocol")).protocol_id);
        assertFalse(rest.requests().contains("/get_logics/MODEL-001"));
    }

    @Test
    public void codeWithoutLogicsSaysSoAndCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P40_LogicList_Activity.class);
        // For MODEL-404, P40 shows msg_no_logic, and pressing the dialog's only button finishes
        // P40.
        intent.putExtra("code_value", "MODEL-404");
        intent.putExtra("user", user);
        P40_LogicList_Activity p40 = startP40(intent);

        assertEquals(TestPack.text("msg_no_logic"),
                ((TextView) p40.customDialog.findViewById(R.id.mainText)).getText().toString());
        p40.customDialog.findViewById(R.id.positiveOnlyButton).performClick();
        assertTrue(p40.isFinishing());
    }
}
