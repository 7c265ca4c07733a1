/*
 * Lets a user sign in and hands the session to the next screen. onCreate restores the saved id and
 * the auto-login choice from SessionManager. onClick checks that both fields are filled, then
 * either routes through the policy screen or calls requestLogin directly. When the policy screen
 * returns, onActivityResult re-enters requestLogin, so policyAccepted is the only state the click
 * path and the result path share. requestLogin hashes the password and posts the CUser as JSON.
 * Only its success listener writes the session values, before it starts the next screen and
 * finishes this one.
 */
package com.lge.refsvc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.ObjectUtil;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.item.CustomDialog;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Login screen. The first login of this screen asks for the policy (P15) and goes on only when it
 * is accepted. A successful login stores what P00's auto-login and the other screens read, then
 * opens P20 for the admin and P30 for everyone else with the CUser in extra "user".
 */
public class P10_Login_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * The request code passed to startActivityForResult for P15; onActivityResult reacts only to
     * this code.
     */
    private static final int REQUEST_POLICY = 15;

    private SessionManager session;

    private EditText et_id, et_pwd;
    private CheckBox cbx_save_id, cbx_auto_login;
    private TextView list_title, txt_user_id, txt_password;
    private Button btn_login, btn_register, btn_forgot_id, btn_forgot_pwd, btn_setting;

    /**
     * Held per instance and never saved, so a recreated activity starts at false and asks for the
     * policy again on the next login tap. Once true, later taps go straight to requestLogin.
     */
    private boolean policyAccepted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
            setContentView(R.layout.activity_p10_login);
            DebugLog.i("refsvc", "P10");

            // Must exist before the saved-id check at the end of onCreate reads it.
            session = new SessionManager(this);

            // Every message this screen shows is informational, so the dialog gets a listener that
            // only closes it.
            customDialog = new CustomDialog(this);
            customDialog.setListener(cutomDialogButtonListener);

            list_title = (TextView) findViewById(R.id.list_title);
            txt_user_id = (TextView) findViewById(R.id.txt_user_id);
            txt_password = (TextView) findViewById(R.id.txt_password);
            et_id = (EditText) findViewById(R.id.txtUserId);
            et_pwd = (EditText) findViewById(R.id.txtUserPwd);
            cbx_save_id = (CheckBox) findViewById(R.id.cbxSaveId);
            cbx_auto_login = (CheckBox) findViewById(R.id.cbxAutoLogin);
            btn_login = (Button) findViewById(R.id.btnLogin);
            btn_register = (Button) findViewById(R.id.btnRegister);
            btn_forgot_id = (Button) findViewById(R.id.btnForgotId);
            btn_forgot_pwd = (Button) findViewById(R.id.btnForgotPwd);
            btn_setting = (Button) findViewById(R.id.btnSetting);

            btn_login.setOnClickListener(this);
            btn_register.setOnClickListener(this);
            btn_forgot_id.setOnClickListener(this);
            btn_forgot_pwd.setOnClickListener(this);
            btn_setting.setOnClickListener(this);

            // The saved id is filled in only when the user asked for it at the last login.
            if (session.isSaveId()) {
                et_id.setText(session.getUserId());
                cbx_save_id.setChecked(true);
            }
            // Only mirrors the stored flag; the flag itself is rewritten only after a successful
            // login, from the box's state at that moment.
            cbx_auto_login.setChecked(session.isAutoLogin());
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.v("onResume");
        // Settings (P70) can change the language, so the labels follow it on every resume.
        reloadLanguage();
    }

    public void reloadLanguage() {
        try {
            // Labels are looked up by key through getString(String), so each text follows the
            // current language; the login title and the login button share the key txt_login.
            list_title.setText(getString("txt_login"));
            txt_user_id.setText(getString("txt_user_id"));
            txt_password.setText(getString("txt_password"));
            cbx_save_id.setText(getString("txt_save_id"));
            cbx_auto_login.setText(getString("txt_auto_login"));
            btn_login.setText(getString("txt_login"));
            btn_register.setText(getString("txt_registeration"));
            btn_forgot_id.setText(getString("txt_forgot_id"));
            btn_forgot_pwd.setText(getString("txt_forgot_password"));
            btn_setting.setText(getString("menu_settings"));
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent;
            switch (v.getId()) {
                case R.id.btnLogin:
                    // Builds one line per missing field under the message; both empty gives "\n
                    // User ID\n Password". The id is trimmed before the check, so an id of only
                    // spaces counts as empty, while the password is checked as typed.
                    String empty_string = "";
                    if (et_id.getText().toString().trim().isEmpty())
                        empty_string += "\n User ID";
                    if (et_pwd.getText().toString().isEmpty())
                        empty_string += "\n Password";

                    // Any missing field shows the dialog and stops here, so nothing is sent.
                    if (!empty_string.equals("")) {
                        customDialog.setConfig(getString("msg_empty_value_check"), null, false);
                        customDialog.setMainMsgSort(Gravity.LEFT);
                        customDialog.setMainMsg(getString("msg_empty_value_check") + empty_string);
                        customDialog.setPosOnlyButtonText(getString("txt_ok"));
                        customDialog.show();
                    } else if (!policyAccepted) {
                        intent = new Intent(getApplicationContext(), P15_Policy_Activity.class);
                        intent.putExtra("policy", readPolicy());
                        startActivityForResult(intent, REQUEST_POLICY);
                    } else {
                        requestLogin();
                    }
                    break;
                case R.id.btnRegister:
                    DebugLog.i("refsvc", "P10 -> P11");
                    startActivity(new Intent(getApplicationContext(), P11_Privacy_Activity.class));
                    break;
                case R.id.btnForgotId:
                case R.id.btnForgotPwd:
                    DebugLog.i("refsvc", "P10 -> P13");
                    intent = new Intent(getApplicationContext(), P13_Forgot_Activity.class);
                    // One screen serves both forgot buttons: "forId" is true for the id button and
                    // false for the password button.
                    intent.putExtra("forId", v.getId() == R.id.btnForgotId);
                    startActivity(intent);
                    break;
                case R.id.btnSetting:
                    DebugLog.i("refsvc", "P10 -> P70");
                    startActivity(new Intent(getApplicationContext(), P70_Setting_Activity.class));
                    break;
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * P15 answers RESULT_OK with "result" true on accept and false on a confirmed decline. Only
     * an accepted policy sends the login; a declined one leaves the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled P15 with no data or a non-OK result counts as a decline, and so does a
        // missing "result", because getBooleanExtra defaults to false.
        if (requestCode == REQUEST_POLICY && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("result", false)) {
            policyAccepted = true;
            requestLogin();
        }
    }

    /**
     * Reads the whole terms_of_use.txt asset into a buffer sized by available() and decodes it
     * with the platform default charset. Any failure is logged and an empty string goes to P15.
     */
    private String readPolicy() {
        try {
            InputStream in = getAssets().open("terms_of_use.txt");
            byte[] buf = new byte[in.available()];
            in.read(buf);
            in.close();
            return new String(buf);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return "";
    }

    /**
     * Sends /login as P00's requestLogin does: the Jackson CUser with the SHA-512 hex of the
     * password. The plain password is stored, because P00 hashes it again at auto-login.
     */
    private void requestLogin() {
        try {
            // Trimmed the same way as in the empty check; the password is hashed and stored
            // exactly as typed.
            final String id = et_id.getText().toString().trim();
            final String pwd = et_pwd.getText().toString();

            CUser mUser = new CUser();
            mUser.UserID = id;
            mUser.UserPwd = ObjectUtil.encodeSHA512(pwd);

            // Jackson serialises the CUser and the text is parsed again into org.json, because
            // CNetwork.getObject takes a JSONObject body.
            String jsonInString = new ObjectMapper().writer().withDefaultPrettyPrinter().writeValueAsString(mUser);
            JSONObject params = new JSONObject(jsonInString);

            String address = session.getServerAddress() + "/login";
            DebugLog.i(address);

            // The listeners run later, so they use the captured id and pwd; the session therefore
            // stores the values that were sent, even if the fields change meanwhile.
            new CNetwork().getObject(this, address, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The reply is mapped back to CUser. If the mapping fails, the
                                // error is only logged: nothing is stored and the screen stays.
                                CUser user = new ObjectMapper().readValue(response.toString(), CUser.class);
                                DebugLog.v("requestLogin UserID : " + user.UserID);

                                // Written before the next screen starts so that screen can read
                                // them. setOfflineLogin("false") is what makes P40 fetch logics
                                // from the server instead of the local table.
                                session.setUserId(id);
                                session.setPassword(pwd);
                                session.setAutoLogin(cbx_auto_login.isChecked());
                                session.setSaveId(cbx_save_id.isChecked());
                                session.setUserInfo(response.toString());
                                session.setUserRegion(user.UserRegion);
                                session.setOfflineLogin("false");

                                Intent intent;
                                // Only an id exactly equal to AppConfig.ADDMIN_ID, case included,
                                // goes to P20.
                                if (id.equals(AppConfig.ADDMIN_ID))
                                    intent = new Intent(getApplicationContext(), P20_Function_Activity.class);
                                else
                                    intent = new Intent(getApplicationContext(), P30_ModelId_Activity.class);

                                intent.putExtra("user", user);
                                startActivity(intent);
                                // Removes the login screen from the back stack, so Back on the
                                // next screen does not return here.
                                finish();
                            } catch (Exception e) {
                                DebugLog.e(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DebugLog.e("requestLogin error : " + error.getMessage());
                            // Every network failure shows the same toast. The fields and
                            // policyAccepted are kept, so the next tap sends again without the
                            // policy screen.
                            Toast.makeText(getApplicationContext(), getString("msg_login_fail"), Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception e) {
            DebugLog.e(e);
            Toast.makeText(getApplicationContext(), getString("msg_login_fail"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both buttons only close the dialog, because here it only carries the empty-field message.
     */
    private CustomDialog.CutomDialogButtonListener cutomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {
        @Override
        public void onConfirmListener() {
            customDialog.dismiss();
        }

        @Override
        public void onCancelListener() {
            customDialog.dismiss();
        }
    };
}
