/*
 * The menu shown after login. It receives the logged-in CUser in "user" and an optional "offline"
 * text. One button opens P30 with the user. Another opens P40 with a fixed code value. Scan
 * results arriving in onActivityResult are forwarded to P40. Tapping the logged-in label asks to
 * log out, and confirming clears the saved session and returns to login.
 */
package com.lge.refsvc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.item.CustomDialog;

public class P20_Function_Activity extends BaseActivity {
    private CUser user;
    private TextView list_title;
    private TextView logout;
    /**
     * Extra text appended to the logged-in label when present. When it is null nothing is
     * appended.
     */
    private String offlineData;

    private Button btnFuncSvcManual, btnFuncSvcManual2;

    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
            setContentView(R.layout.activity_p20_function);
            DebugLog.i("refsvc", "P20");
            // The user is needed later, because the label dereferences user.UserName. If the extra
            // is absent, that line throws, the catch logs it and the logout click listener is
            // never attached.
            user = getIntent().getParcelableExtra("user");
            offlineData = getIntent().getStringExtra("offline");

            session = new SessionManager(P20_Function_Activity.this);
            list_title = (TextView) findViewById(R.id.list_title);
            customDialog.setListener(cutomDialogButtonListener);

            btnFuncSvcManual = (Button) findViewById(R.id.btn1);
            btnFuncSvcManual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.i("refsvc", "P20() -> P30");
                    Intent intent = new Intent(getApplicationContext(), P30_ModelId_Activity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            });

            btnFuncSvcManual2 = (Button) findViewById(R.id.btn2);
            btnFuncSvcManual2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.i("refsvc", "P20() -> P40");
                    Intent intent = new Intent(getApplicationContext(), P40_LogicList_Activity.class);
                    // This path sends a fixed code value and no "code_format" extra, unlike the
                    // scan path in onActivityResult.
                    intent.putExtra("code_value", "2112345678900");
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            });

            logout = (TextView) findViewById(R.id.txtLogout);

            // The offline text is appended with no separator after the message. onResume then
            // overwrites this label through reloadLanguage.
            if (offlineData != null)
                logout.setText(user.UserName + " " + getString("msg_is_logined") + offlineData);
            else
                logout.setText(user.UserName + " " + getString("msg_is_logined"));

            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.i("refsvc", "P20() logout");
                    customDialog.setConfig(getString("msg_logout"), null, true);
                    customDialog.show();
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
        // Runs on every resume so labels follow the current language, the logged-in label too.
        reloadLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.v("onPause");
    }

    /**
     * Resets every label from the current language strings. It rebuilds the logged-in label the
     * same way onCreate does, and any failure is only logged.
     */
    public void reloadLanguage() {
        try {
            list_title.setText(getString("txt_svc_function"));
            btnFuncSvcManual.setText(getString("txt_svc_manual"));
            btnFuncSvcManual2.setText(getString("txt_svc_manual_debug"));
            logout.setText(user.UserName + " " + getString("msg_is_logined") + (offlineData != null ? offlineData : ""));
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a scan result only when the request code is 0 and the result is RESULT_OK. The
        // code and its format are forwarded to P40 together with the user.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                try {
                    // A null data intent throws here, and the catch only logs it, so no screen
                    // opens.
                    String contents = data.getStringExtra("SCAN_RESULT");
                    String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
                    DebugLog.i("refsvc", "P20() -> P40");
                    Intent intent = new Intent(getApplicationContext(), P40_LogicList_Activity.class);
                    intent.putExtra("code_value", contents);
                    intent.putExtra("code_format", formatName);
                    intent.putExtra("user", user);
                    startActivity(intent);
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        }
    }

    private CustomDialog.CutomDialogButtonListener cutomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {

        @Override
        public void onConfirmListener() {
            try {
                customDialog.dismiss();
                // Only the logout prompt acts on confirm. Any other dialog just closes.
                if (customDialog.getMainMsgResId().equals(getString("msg_logout"))) {
                    DebugLog.i("refsvc", "P20() onConfirmListener logout");
                    // Auto login is turned off and the stored user info is cleared before the
                    // login screen starts, so the session no longer holds this user.
                    session.setAutoLogin(false);
                    session.setUserInfo(null);
                    Intent intent = new Intent(getApplicationContext(), P10_Login_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }

        @Override
        public void onCancelListener() {
            DebugLog.i("refsvc", "P20 onCancelListener");
            customDialog.dismiss();
        }
    };

}
