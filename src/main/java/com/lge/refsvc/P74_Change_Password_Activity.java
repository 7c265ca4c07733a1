/*
 * Lets a signed-in user change their password. onCreate binds the form and loads the stored user
 * record from SessionManager. onClick checks the three fields and only then calls changePassword,
 * which posts the user id and both passwords to the server's update_user_pwd endpoint through
 * CNetwork. The reply string decides the outcome: on success the new password is saved to the
 * session and the screen closes; otherwise the user is asked to check the password and stays on
 * the form.
 */
package com.lge.refsvc;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.lge.refsvc.app.ObjectUtil;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CNetwork;

import org.json.JSONObject;

public class P74_Change_Password_Activity extends BaseActivity implements View.OnClickListener {

    private SessionManager sessionManager;

    private TextView textViewTitle;
    private TextView textViewCurrentPassword;
    private TextView textViewNewPassword;
    private TextView textViewNewPasswordConfirm;

    private EditText editTextCurrentPassword;
    private EditText editTextNewPassword;
    private EditText editTextNewPasswordConfirm;

    private Button buttonCancel;
    private Button buttonConfirm;

    /**
     * Parsed in onCreate from the session's user-info JSON, and left null when that string cannot
     * be parsed. In that case changePassword fails when it reads user_id and ends in its catch
     * branch with the network error message.
     */
    private JSONObject userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p74_change_password);
        textViewTitle = (TextView) this.findViewById(R.id.list_title);
        textViewCurrentPassword = (TextView) this.findViewById(R.id.txt_current_password);
        textViewNewPassword = (TextView) this.findViewById(R.id.txt_new_password);
        textViewNewPasswordConfirm = (TextView) this.findViewById(R.id.txt_new_password_confirm);

        editTextCurrentPassword = (EditText) this.findViewById(R.id.editTextCurrentPassword);
        editTextNewPassword = (EditText) this.findViewById(R.id.editTextNewPassword);
        editTextNewPasswordConfirm = (EditText) this.findViewById(R.id.editTextNewPasswordConfirm);

        buttonCancel = (Button) this.findViewById(R.id.btnCancel);
        buttonConfirm = (Button) this.findViewById(R.id.btnRequest);

        // Labels are set in code from string keys, so the text shown comes from getString's lookup
        // and not from the layout defaults.
        textViewTitle.setText(getString("txt_change_password"));
        textViewCurrentPassword.setText(getString("txt_current_password"));
        textViewNewPassword.setText(getString("txt_new_password"));
        textViewNewPasswordConfirm.setText(getString("txt_re_password"));
        buttonCancel.setText(getString("txt_cancel"));
        buttonConfirm.setText(getString("txt_confirm"));

        buttonCancel.setOnClickListener(this);
        buttonConfirm.setOnClickListener(this);
        sessionManager = new SessionManager(this);
        try {
            userInfo = new JSONObject(sessionManager.getUserInfo());
        } catch (Exception e) {

            e.printStackTrace();

            userInfo = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == buttonCancel) {
            this.finish();
        } else if (v == buttonConfirm) {
            // Checks run in a fixed order and stop at the first failure, so each tap shows only
            // one message. The match test compares the raw text exactly, with no trimming, so a
            // trailing space makes the two entries differ.
            if (editTextCurrentPassword.getText().length() == 0) {
                Toast.makeText(P74_Change_Password_Activity.this, getString("txt_enter_password"), Toast.LENGTH_LONG).show();
            } else if (editTextNewPassword.getText().length() == 0) {
                // alert input password to the ui
                Toast.makeText(P74_Change_Password_Activity.this, getString("txt_enter_new_password"), Toast.LENGTH_LONG).show();

            } else if (editTextNewPasswordConfirm.getText().length() == 0) {
                // alert input password to the ui
                Toast.makeText(P74_Change_Password_Activity.this, getString("txt_enter_re_password"), Toast.LENGTH_LONG).show();

            } else if (!editTextNewPassword.getText().toString().equals(editTextNewPasswordConfirm.getText().toString())) {
                Toast.makeText(P74_Change_Password_Activity.this, getString("txt_passwords_not_match"), Toast.LENGTH_LONG).show();
            } else {
                // Reached only when all three fields are non-empty and the two new-password
                // entries are identical.
                changePassword();
            }
        }
    }

    private void changePassword() {

        try {

            CNetwork cn = new CNetwork();
            String url = sessionManager.getServerAddress()
                    + "/update_user_pwd";
            JSONObject data = new JSONObject();
            // Throws a JSONException if the stored record has no user_id, and the catch below
            // turns that into the network error toast without sending any request.
            data.put("user_id", userInfo.getString("user_id"));
            // The current and new passwords go through different encodings: user_pwd carries a
            // SHA-512 digest and new_user_pwd carries Base64 text.
            data.put("user_pwd", ObjectUtil.encodeSHA512(editTextCurrentPassword.getText().toString()));
            data.put("new_user_pwd", CCommon.EncodeBase64(editTextNewPassword.getText().toString()));

            // Only a success listener is passed, so this code reacts only to replies that CNetwork
            // delivers as a string.
            cn.getString(this, url, data, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e("tag", "s -- " + s);

                    // Success is the exact body "true"; any other reply, such as an error text or
                    // "TRUE", takes the retry branch.
                    if (s.equals("true")) {
                        // The session copy is updated before the screen closes, so the stored
                        // password matches what the server now holds.
                        sessionManager.setPassword(editTextNewPassword.getText().toString());
                        Toast.makeText(P74_Change_Password_Activity.this, getString("txt_password_changed"), Toast.LENGTH_LONG).show();


                        Handler delay = new Handler(getMainLooper());
                        delay.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                Toast.makeText(P74_Change_Password_Activity.this, getString("txt_password_changed"), Toast.LENGTH_LONG).show();

                            }
                        }, 3000);
                        finish();

                    } else {
                        // The activity stays open here, so the user can correct the fields and tap
                        // confirm again.
                        Toast.makeText(P74_Change_Password_Activity.this, getString("txt_check_your_password"), Toast.LENGTH_LONG).show();

                        Handler delay = new Handler(getMainLooper());
                        delay.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                Toast.makeText(P74_Change_Password_Activity.this, getString("txt_check_your_password"), Toast.LENGTH_LONG).show();

                            }
                        }, 3000);
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // A JSON error, an encoding error and a missing user record all land here and get the
            // same network error message.
            Toast.makeText(P74_Change_Password_Activity.this, getString("error_msg_network"), Toast.LENGTH_LONG).show();
        }
    }
}
