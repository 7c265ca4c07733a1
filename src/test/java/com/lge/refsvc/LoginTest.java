/*
 * Robolectric tests of the login screen and the admin menu, run against a RestStandIn started per
 * test. Each test types into the fields, clicks, and answers the policy prompt through
 * answerPolicy. It then checks the next started intent, the toast or dialog shown and the values
 * SessionManager keeps. A technician sign-in leads to P30 and an admin sign-in to P20.
 */
package com.lge.refsvc;

import static com.lge.refsvc.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.stub.RestStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen (P10) and the admin menu (P20) it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private RestStandIn rest;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        rest = serve();
        languagePack();
        session = new SessionManager(app());
    }

    @After
    public void tearDown() {
        rest.stop();
    }

    @Test
    public void technicianGoesToModelEntryAndAdminToTheMenu() throws Exception {
        P10_Login_Activity p10 = Robolectric.buildActivity(P10_Login_Activity.class).setup().get();
        // The button label comes from the language pack loaded in setUp.
        assertEquals("Log in", text(p10, R.id.btnLogin));
        type(p10, R.id.txtUserId, "tech01");
        type(p10, R.id.txtUserPwd, "tech1234");
        ((CheckBox) p10.findViewById(R.id.cbxSaveId)).setChecked(true);
        ((CheckBox) p10.findViewById(R.id.cbxAutoLogin)).setChecked(true);
        p10.findViewById(R.id.btnLogin).performClick();
        // The policy prompt has to be accepted before the login goes ahead; in the next test,
        // declining it sends no /login request.
        answerPolicy(p10, true);

        Intent models = next(p10);
        assertEquals(P30_ModelId_Activity.class.getName(), models.getComponent().getClassName());
        assertEquals("[Engineer]Test Technician", ((CUser) models.getParcelableExtra("user")).UserName);
        assertTrue(p10.isFinishing());
        // With both boxes ticked the session keeps the id, the plain password, both flags, the
        // user JSON and the region. It keeps offlineLogin as the string "false", not a boolean.
        assertEquals("tech01", session.getUserId());
        assertEquals("tech1234", session.getPassword());
        assertTrue(session.isAutoLogin() && session.isSaveId());
        assertEquals("tech01", new JSONObject(session.getUserInfo()).getString("user_id"));
        assertEquals("REGION_US", session.getUserRegion());
        assertEquals("false", session.getOfflineLogin());

        // A freshly built login screen comes back with the saved id already typed.
        P10_Login_Activity again = Robolectric.buildActivity(P10_Login_Activity.class).setup().get();
        assertEquals("tech01", text(again, R.id.txtUserId));
        Intent menu = signIn("sample_admin", "admin1234");
        assertEquals(P20_Function_Activity.class.getName(), menu.getComponent().getClassName());
        assertEquals("sample_admin", ((CUser) menu.getParcelableExtra("user")).UserID);
    }

    @Test
    public void emptyFieldDeclinedPolicyAndWrongPasswordKeepTheScreen() throws Exception {
        P10_Login_Activity p10 = Robolectric.buildActivity(P10_Login_Activity.class).setup().get();
        p10.findViewById(R.id.btnLogin).performClick();
        // With both fields empty, the dialog ends with just these two labels and no activity
        // starts.
        assertTrue(dialog().endsWith("\n User ID\n Password"));
        assertNull(shadowOf(p10).getNextStartedActivity());
        press(R.id.positiveOnlyButton);

        type(p10, R.id.txtUserId, "tech01");
        type(p10, R.id.txtUserPwd, "wrong");
        p10.findViewById(R.id.btnLogin).performClick();
        answerPolicy(p10, false);
        // The condition is never true, so this is a fixed 300 wait that gives a late request time
        // to appear before checking that /login was never sent.
        waitFor(() -> false, 300);
        assertFalse(rest.requests().contains("/login"));

        p10.findViewById(R.id.btnLogin).performClick();
        answerPolicy(p10, true);
        // A wrong password gives msg_login_fail and leaves the screen open with nothing started.
        assertTrue(waitFor(() -> p10.getString("msg_login_fail").equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(p10.isFinishing());
        assertNull(shadowOf(p10).getNextStartedActivity());
    }

    @Test
    public void adminMenuButtonsOpenModelEntryLogicListAndLogout() throws Exception {
        P20_Function_Activity p20 = open(signIn("sample_admin", "admin1234"));

        // btn1 and btn2 both pass the signed-in admin on, and btn2 also sends the code_value that
        // the assertion names.
        p20.findViewById(R.id.btn1).performClick();
        Intent models = shadowOf(p20).getNextStartedActivity();
        assertEquals(P30_ModelId_Activity.class.getName(), models.getComponent().getClassName());
        assertEquals("sample_admin", ((CUser) models.getParcelableExtra("user")).UserID);

        p20.findViewById(R.id.btn2).performClick();
        Intent logics = shadowOf(p20).getNextStartedActivity();
        assertEquals(P40_LogicList_Activity.class.getName(), logics.getComponent().getClassName());
        assertEquals("2112345678900", logics.getStringExtra("code_value"));
        assertEquals("sample_admin", ((CUser) logics.getParcelableExtra("user")).UserID);

        // Confirming logout returns to P10, clears the user info and turns auto-login off.
        p20.findViewById(R.id.txtLogout).performClick();
        assertEquals(p20.getString("msg_logout"), dialog());
        press(R.id.positiveButton);
        Intent login = shadowOf(p20).getNextStartedActivity();
        assertEquals(P10_Login_Activity.class.getName(), login.getComponent().getClassName());
        assertNull(session.getUserInfo());
        assertFalse(session.isAutoLogin());
    }
}
