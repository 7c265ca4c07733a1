package com.lge.refsvc;

import static com.lge.refsvc.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.item.CKey;
import com.lge.refsvc.stub.RestStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Accounts: register (P11 -> P12), forgotten id and password (P13), change password (P74), delete and logout (P70). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private RestStandIn rest;
    /**
     * Opened on the application context; the getUserInfo assertions after logout and delete show
     * it sees what the screens store.
     */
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

    /**
     * Polls for up to 20000 until the latest toast equals the string looked up by key. Only the
     * most recent toast counts, so a later toast hides an earlier one.
     */
    private static boolean toast(BaseActivity a, String key) throws Exception {
        return waitFor(() -> a.getString(key).equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    /**
     * Waits until the country spinner has an adapter before typing, then fills all six fields. The
     * mobile and email values match the ValityUtil patterns. Nothing is submitted, and a failed
     * wait stops the test at assertTrue.
     */
    private static P12_Register_Activity form(Intent intent) throws Exception {
        P12_Register_Activity p12 = open(intent);
        assertTrue(waitFor(() -> ((Spinner) p12.findViewById(R.id.cbxCountry)).getAdapter() != null, 20000));
        type(p12, R.id.txtUserId, "tech02");
        type(p12, R.id.txtUserPwd, "pass1234");
        type(p12, R.id.txtName, "New Tech");
        type(p12, R.id.txtMobile, "010-1234-5678");
        type(p12, R.id.txtEmail, "tech02@example.com");
        type(p12, R.id.editTextCode, "A1");
        return p12;
    }

    @Test
    public void registeredAccountCanSignIn() throws Exception {
        P10_Login_Activity p10 = Robolectric.buildActivity(P10_Login_Activity.class).setup().get();
        p10.findViewById(R.id.btnRegister).performClick();
        P11_Privacy_Activity p11 = open(next(p10));
        p11.findViewById(R.id.btnAgree).performClick();
        P12_Register_Activity p12 = form(next(p11));

        assertEquals("Installer", ((CKey) ((Spinner) p12.findViewById(R.id.cbxType)).getSelectedItem()).ValueData);
        p12.findViewById(R.id.btnRequest).performClick();

        // A successful request returns to the login screen, and signing in with the new
        // credentials then reaches P30, which shows the account works.
        Intent login = next(p12);
        assertEquals(P10_Login_Activity.class.getName(), login.getComponent().getClassName());
        assertTrue(toast(p12, "msg_registration_success"));
        assertEquals("[ASC]New Tech", rest.user("tech02").getString("user_name"));
        assertEquals("USERTYPE_INSTALL", rest.user("tech02").getString("user_type"));
        assertEquals(P30_ModelId_Activity.class.getName(), signIn("tech02", "pass1234").getComponent().getClassName());
    }

    @Test
    public void registrationRefusesEmptyWrongAndTakenValues() throws Exception {
        P12_Register_Activity p12 = form(new Intent(app(), P12_Register_Activity.class));
        // Clearing all six fields makes one dialog list every empty label after
        // msg_empty_value_check, each on its own line with a leading space, in field order.
        for (int id : new int[] { R.id.txtUserId, R.id.txtUserPwd, R.id.txtName, R.id.txtMobile, R.id.txtEmail, R.id.editTextCode })
            type(p12, id, "");
        p12.findViewById(R.id.btnRequest).performClick();
        assertEquals(p12.getString("msg_empty_value_check") + "\n User ID\n Password\n Name\n Mobile\n Email\n Code", dialog());
        press(R.id.positiveOnlyButton);

        p12 = form(new Intent(app(), P12_Register_Activity.class));
        // "tech02@example" has no dot ending and "12-34" has too few digits; the dialog names
        // Email before Mobile.
        type(p12, R.id.txtEmail, "tech02@example");
        type(p12, R.id.txtMobile, "12-34");
        p12.findViewById(R.id.btnRequest).performClick();
        assertTrue(dialog().endsWith("\n Email\n Mobile"));
        press(R.id.positiveOnlyButton);

        // With valid values and the existing id tech01 the screen shows txt_id_taken. The
        // assertFalse then proves /add_user was never sent, so the taken id is caught before any
        // add.
        type(p12, R.id.txtEmail, "tech01@example.com");
        type(p12, R.id.txtMobile, "010-0000-0002");
        type(p12, R.id.txtUserId, "tech01");
        p12.findViewById(R.id.btnRequest).performClick();
        assertTrue(toast(p12, "txt_id_taken"));
        assertFalse(rest.requests().contains("/add_user"));
    }

    @Test
    public void forgottenIdAndPasswordAreAskedForByEmail() throws Exception {
        P10_Login_Activity p10 = Robolectric.buildActivity(P10_Login_Activity.class).setup().get();
        p10.findViewById(R.id.btnForgotId).performClick();
        // Each default is the opposite of the expected value, so an assertion passes only when the
        // forId extra is really set: true for the id flow and false for the password flow.
        Intent forId = next(p10);
        assertTrue(forId.getBooleanExtra("forId", false));
        P13_Forgot_Activity p13 = open(forId);
        type(p13, R.id.txtEmail, "tech01@example.com");
        p13.findViewById(R.id.btnFind).performClick();
        assertEquals(P10_Login_Activity.class.getName(), next(p13).getComponent().getClassName());
        assertTrue(toast(p13, "msg_send_id_email"));

        p10.findViewById(R.id.btnForgotPwd).performClick();
        Intent forPwd = next(p10);
        assertFalse(forPwd.getBooleanExtra("forId", true));
        P13_Forgot_Activity pwd = open(forPwd);
        type(pwd, R.id.txtUserId, "tech01");
        // The password request needs the name stored for the account. "Somebody Else" fails with
        // msg_fail_search_user, while the full stored name "[Engineer]Test Technician", prefix
        // included, succeeds.
        type(pwd, R.id.txtName, "Somebody Else");
        type(pwd, R.id.txtEmail, "tech01@example.com");
        pwd.findViewById(R.id.btnFind).performClick();
        assertTrue(toast(pwd, "msg_fail_search_user"));
        type(pwd, R.id.txtName, "[Engineer]Test Technician");
        pwd.findViewById(R.id.btnFind).performClick();
        assertTrue(toast(pwd, "msg_send_password_email"));
        assertEquals(P10_Login_Activity.class.getName(), next(pwd).getComponent().getClassName());
    }

    @Test
    public void passwordIsChangedFromTheSettings() throws Exception {
        signIn("tech01", "tech1234");
        P70_Setting_Activity p70 = Robolectric.buildActivity(P70_Setting_Activity.class).setup().get();
        p70.findViewById(R.id.button_change_password).performClick();
        P74_Change_Password_Activity p74 = open(next(p70));

        // A mismatched confirmation is refused first. Then the wrong current password gives
        // txt_check_your_password and the screen stays open.
        type(p74, R.id.editTextCurrentPassword, "tech1234");
        type(p74, R.id.editTextNewPassword, "newpass1");
        type(p74, R.id.editTextNewPasswordConfirm, "newpass2");
        p74.findViewById(R.id.btnRequest).performClick();
        assertTrue(toast(p74, "txt_passwords_not_match"));
        type(p74, R.id.editTextNewPasswordConfirm, "newpass1");
        type(p74, R.id.editTextCurrentPassword, "wrong");
        p74.findViewById(R.id.btnRequest).performClick();
        assertTrue(toast(p74, "txt_check_your_password"));
        assertFalse(p74.isFinishing());

        type(p74, R.id.editTextCurrentPassword, "tech1234");
        p74.findViewById(R.id.btnRequest).performClick();
        assertTrue(toast(p74, "txt_password_changed"));
        assertTrue(p74.isFinishing());
        assertEquals(RestStandIn.sha512hex("newpass1".getBytes()), rest.user("tech01").getString("user_pwd"));

        // With auto-login set after the change, starting the app goes straight to P30 with no
        // offline extra.
        session.setAutoLogin(true);
        Intent models = next(startApp());
        assertEquals(P30_ModelId_Activity.class.getName(), models.getComponent().getClassName());
        assertNull(models.getStringExtra("offline"));
    }

    @Test
    public void logoutAndDeleteAccountReturnToTheLoginScreen() throws Exception {
        signIn("tech01", "tech1234");
        P70_Setting_Activity p70 = Robolectric.buildActivity(P70_Setting_Activity.class).setup().get();
        p70.findViewById(R.id.button_logout).performClick();
        assertEquals(p70.getString("msg_logout"), dialog());
        press(R.id.positiveButton);
        Intent login = shadowOf(p70).getNextStartedActivity();
        assertEquals(P10_Login_Activity.class.getName(), login.getComponent().getClassName());
        // The flags are compared for exact equality, so no flag other than CLEAR_TASK and NEW_TASK
        // may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertNull(session.getUserInfo());

        signIn("tech01", "tech1234");
        P70_Setting_Activity again = Robolectric.buildActivity(P70_Setting_Activity.class).setup().get();
        again.findViewById(R.id.button_delete_account).performClick();
        assertEquals(again.getString("txt_sure_to_delete_account"), dialog());
        press(R.id.positiveButton);
        assertTrue(dialogShows(again.getString("txt_account_deleted")));
        press(R.id.positiveOnlyButton);
        assertEquals(P10_Login_Activity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(rest.user("tech01"));
        assertNull(session.getUserInfo());
    }
}
