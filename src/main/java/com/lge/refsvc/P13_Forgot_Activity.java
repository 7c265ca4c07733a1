/*
 * Lets a user ask for a forgotten user ID or password by email. The boolean extra "forId" picks
 * the mode once in onCreate. ID mode hides the ID and name rows and asks only for the email.
 * Password mode asks for the ID, name and email. The Find button runs check_empty, then
 * check_vality, then request_forgot, which posts a CUser as JSON to the server address plus
 * "/forgotid" or "/forgotpwd". A reply of "true" returns to the login screen. The shared
 * customDialog serves the cancel, validation and network prompts, and its confirm handler tells
 * them apart by the dialog's main message.
 */
package com.lge.refsvc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.app.ValityUtil;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CNetwork;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.item.CustomDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class P13_Forgot_Activity extends BaseActivity {

    private SessionManager session;
    private EditText et_id, et_name, et_email;
    private LinearLayout linearLayoutId, linearLayoutName;
    private TextView sub_title_forgot_pwd, txt_find, txt_cancel, txt_user_id, txt_name, txt_email;
    private TextView list_title;
    /**
     * Mode flag set once from the intent and read by every check and by request_forgot. Its
     * default of false means password mode.
     */
    private boolean isForId = false;

    /**
     * Labels of required fields left blank. The list is cleared and refilled on each check_empty
     * call, then appended line by line to the dialog text.
     */
    private ArrayList<String> empty_input = new ArrayList<>();
    /**
     * Labels of fields that fail validation. It is rebuilt on each check_vality call the same way
     * as empty_input.
     */
    private ArrayList<String> wrong_input = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the try, so a missing extra quietly gives password mode.
        isForId = getIntent().getBooleanExtra("forId", false);
        try {
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
            setContentView(R.layout.activity_p13_forgot);
            DebugLog.i("refsvc", "P13");
            et_id = (EditText) findViewById(R.id.txtUserId);
            et_name = (EditText) findViewById(R.id.txtName);
            et_email = (EditText) findViewById(R.id.txtEmail);
            linearLayoutId = (LinearLayout) findViewById(R.id.linearLayoutId);
            linearLayoutName = (LinearLayout) findViewById(R.id.linearLayoutName);
            list_title = (TextView) findViewById(R.id.list_title);
            sub_title_forgot_pwd = (TextView) findViewById(R.id.sub_title_forgot_pwd);
            txt_user_id = (TextView) findViewById(R.id.txt_user_id);
            txt_name = (TextView) findViewById(R.id.txt_name);
            txt_email = (TextView) findViewById(R.id.txt_email);
            final Button btnCancel = (Button) findViewById(R.id.btnCancel);
            final Button btnFind = (Button) findViewById(R.id.btnFind);

            session = new SessionManager(P13_Forgot_Activity.this);
            // One listener serves every dialog this screen shows, so onConfirmListener has to
            // branch on the dialog's message.
            customDialog.setListener(cutomDialogButtonListener);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.i("refsvc", "P13 btnCancel");
                    customDialog.setConfig(getString("msg_cancel_forgot"), null, true);
                    customDialog.setMainMsgSort(Gravity.CENTER);
                    customDialog.show();
                }
            });

            btnFind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.i("refsvc", "P13 btnForgot");
                    // Blank fields are reported before malformed ones, so a blank email shows up
                    // as missing, not invalid. For example, in password mode with only the ID
                    // filled, empty_input becomes ["Name", "Email"] and the message ends with "\n
                    // Name\n Email". No request is sent.
                    if (check_empty()) {
                        String empty_string = getString("msg_empty_value_check");
                        for (int i = 0; i < empty_input.size(); i++) {
                            empty_string += "\n " + empty_input.get(i);
                        }
                        // setMainMsg below supplies the text listing the missing field labels.
                        customDialog.setConfig(getString("msg_empty_value_check"), null, false);
                        customDialog.setMainMsgSort(Gravity.LEFT);
                        customDialog.setMainMsg(empty_string);
                        customDialog.setPosOnlyButtonText(getString("txt_ok"));
                        customDialog.show();
                    } else if (check_vality()) {
                        String vality_string = getString("msg_wrong_value_check");
                        for (int i = 0; i < wrong_input.size(); i++) {
                            vality_string += "\n " + wrong_input.get(i);
                        }
                        DebugLog.i("refsvc", "P13 btnForgot");
                        customDialog.setConfig(getString("msg_empty_value_check"), null, false);
                        customDialog.setMainMsgSort(Gravity.LEFT);
                        customDialog.setMainMsg(vality_string);
                        customDialog.setPosOnlyButtonText(getString("txt_ok"));
                        customDialog.show();
                    } else {
                        // The request is sent only after both checks pass.
                        request_forgot();
                    }
                }
            });
            // ID mode hides both rows and skips setting their labels. Only the email label and the
            // buttons are set for both modes.
            if (isForId) {
                list_title.setText(getString("txt_forgot_id"));
                sub_title_forgot_pwd.setText(getString("sub_title_forgot_id"));
                linearLayoutName.setVisibility(View.GONE);
                linearLayoutId.setVisibility(View.GONE);
            } else {
                list_title.setText(getString("txt_forgot_password"));
                sub_title_forgot_pwd.setText(getString("sub_title_forgot_pwd"));
                txt_user_id.setText(getString("txt_user_id"));
                txt_name.setText(getString("txt_name"));
            }
            txt_email.setText(getString("txt_email"));
            btnCancel.setText(getString("txt_cancel"));
            btnFind.setText(getString("txt_find"));

            // The connectivity result is posted to the main looper before showNetworkDialog
            // touches the UI. A connected result does nothing.
            checkInternetAvailable(session.getServerAddress(), new OnCheckedNetworkListener() {
                @Override
                public void checked(final boolean isConnected) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isConnected) {
                                showNetworkDialog();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            DebugLog.e(e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.v("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.v("onPause");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Connectivity is re-checked only when the request code is 1001. Any other value only
        // reaches the base class.
        if (requestCode == 1001) {
            try {
                checkInternetAvailable(session.getServerAddress(), new OnCheckedNetworkListener() {
                    @Override
                    public void checked(final boolean isConnected) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isConnected) {
                                    showNetworkDialog();
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    private CustomDialog.CutomDialogButtonListener cutomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {

        @Override
        public void onConfirmListener() {
            try {
                customDialog.dismiss();
                // The cancel prompt leads to the login screen. Either network-unavailable message
                // opens network settings. The empty and invalid input dialogs only close, since
                // dismiss already ran above.
                if (customDialog.getMainMsgResId().equals(getString("msg_cancel_forgot"))) {
                    DebugLog.i("refsvc", "P13 onConfirmListener ");
                    Intent intent = new Intent(getApplicationContext(), P10_Login_Activity.class);
                    // CLEAR_TOP reuses a login screen already in the task and removes what sits
                    // above it. finish also drops this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (customDialog.getMainMsgResId().equals(getString("msg_networt_not_available"))
                        || customDialog.getMainMsgResId().equals(getString(R.string.msg_network_not_available))) {
                    showNetworkSettingActivity();
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }

        @Override
        public void onCancelListener() {
            DebugLog.i("refsvc", "P13 onCancelListener");
            customDialog.dismiss();
        }
    };

    //Check whether any of the user information has been entered
    private boolean check_input_data() {
        try {
            DebugLog.i("refsvc", "P13");
            boolean inputData = false;

            if (!isForId) {
                if (!et_id.getText().toString().trim().isEmpty()) {
                    inputData = true;
                }
                if (!et_name.getText().toString().trim().isEmpty()) {
                    inputData = true;
                }
            }
            if (!et_email.getText().toString().trim().isEmpty()) {
                inputData = true;
            }
            return inputData;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return false;
    }


    //Collect the fields of the user information that are left empty
    private boolean check_empty() {
        try {
            DebugLog.i("refsvc", "P13");
            empty_input.clear();
            if (!isForId) {
                if (et_id.getText().toString().trim().isEmpty())
                    empty_input.add("User ID");
                if (et_name.getText().toString().trim().isEmpty())
                    empty_input.add("Name");
            }
            if (et_email.getText().toString().trim().isEmpty())
                empty_input.add("Email");

            return empty_input.size() > 0;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return false;
    }

    /**
     * Only the email is validated, and it is passed untrimmed to ValityUtil.isEmail. The result is
     * true when it fails. An exception gives false, which lets the request go ahead.
     */
    private boolean check_vality() {
        try {
            DebugLog.i("refsvc", "P13");
            wrong_input.clear();
            if (!ValityUtil.isEmail(et_email.getText().toString()))
                wrong_input.add("Email");
            return wrong_input.size() > 0;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return false;
    }

    private void request_forgot() {
        try {
            // In ID mode UserID and UserName stay unset, so only the email is filled in for the
            // request.
            final CUser user = new CUser();
            String url = "";
            if (isForId) {
                url = "/forgotid";
            } else {
                user.UserID = et_id.getText().toString();
                user.UserName = et_name.getText().toString();
                url = "/forgotpwd";
            }
            user.UserEmail = et_email.getText().toString();

            try {
                // Jackson serializes the CUser to a JSON string, which is parsed back into the
                // org.json JSONObject that CNetwork.getString takes.
                String jsonInString = new ObjectMapper().writer().withDefaultPrettyPrinter().writeValueAsString(user);
                JSONObject objJSON = new JSONObject(jsonInString);

                CNetwork network = new CNetwork();

                // The path is appended directly to the stored server address, for example address
                // + "/forgotpwd".
                String address = session.getServerAddress() + url;

                DebugLog.i("refsvc", "P13 address" + address);
                network.getString(P13_Forgot_Activity.this, address, objJSON,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    DebugLog.i("refsvc", "P13 reesponse : " + response);
                                    // Only the exact body "true" counts as success. Any other
                                    // text, including an error payload, takes the failure branch.
                                    if ("true".equals(response)) {
                                        if (isForId) {
                                            Toast.makeText(getApplicationContext(), getString("msg_send_id_email"), Toast.LENGTH_LONG).show();
                                            // The same toast is shown again 3000 ms later through
                                            // a main-looper handler, which keeps the message on
                                            // screen about twice as long.
                                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), getString("msg_send_id_email"), Toast.LENGTH_LONG).show();
                                                }
                                            }, 3000);
                                        } else {
                                            Toast.makeText(getApplicationContext(), getString("msg_send_password_email"), Toast.LENGTH_LONG).show();
                                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), getString("msg_send_password_email"), Toast.LENGTH_LONG).show();
                                                }
                                            }, 3000);
                                        }
                                        // After success the user is sent back to login the same
                                        // way the cancel confirmation does.
                                        Intent intent = new Intent(getApplicationContext(), P10_Login_Activity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString("msg_fail_search_user"), Toast.LENGTH_LONG).show();
                                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), getString("msg_fail_search_user"), Toast.LENGTH_LONG).show();
                                            }
                                        }, 3000);
                                    }
                                } catch (Exception e) {
                                    DebugLog.e(e);
                                }
                            }
                        });
            } catch (Exception e) {
                // A failure while building the JSON or sending the request shows the same "user
                // not found" toast as a negative reply.
                DebugLog.e("refsvc", "P13 Exception");
                Toast.makeText(getApplicationContext(), getString("msg_fail_search_user"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            DebugLog.i("refsvc", "P13 onBackPressed()");
            // With any input entered, back asks the same cancel question as the Cancel button.
            // With nothing entered it only finishes, without starting the login screen.
            if (check_input_data()) {
                customDialog.setConfig(getString("msg_cancel_forgot"), null, true);
                customDialog.setMainMsgSort(Gravity.CENTER);
                customDialog.show();
            } else {
                finish();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

}
