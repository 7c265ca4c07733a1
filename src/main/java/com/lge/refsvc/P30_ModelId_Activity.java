/*
 * Collects the model code, and optionally an RNN, that decides which service logics P40 lists. The
 * code comes either from the text field when Next is tapped or from a scanner result handled in
 * onActivityResult. Both routes end in startLogicList, which validates the code, records history
 * through SessionManager and starts P40. setHistory rebuilds the drop-down adapters from the
 * stored history after every accepted entry. A single dialog serves both the empty-code warning
 * and the logout question, and its listener tells them apart by the message text.
 */
package com.lge.refsvc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CUser;
import com.lge.refsvc.item.CustomDialog;

/**
 * Model code entry. The code is typed or scanned (a barcode scanner app answers request 0 with
 * SCAN_RESULT and SCAN_RESULT_FORMAT), an RNN may be typed, and both are kept as input history.
 * P40 gets "code_value", "code_format", "rnn_no" and "user".
 */
public class P30_ModelId_Activity extends BaseActivity {
    /**
     * Received from the login screen; used for the logged-in label and passed unchanged to P40.
     */
    private CUser user;
    private String offlineData;
    private TextView list_title;
    private TextView logout;
    private AutoCompleteTextView editModelId, editRnn;
    private Button btnScan, btnNext, btnSetting;

    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
            setContentView(R.layout.activity_p30_modelid);
            DebugLog.i("refsvc", "P30");
            user = getIntent().getParcelableExtra("user");
            // When present, the "offline" text is appended to the logged-in label.
            offlineData = getIntent().getStringExtra("offline");

            session = new SessionManager(P30_ModelId_Activity.this);
            // customDialog is not created in this class; only its listener is set, before any
            // button can show it.
            customDialog.setListener(cutomDialogButtonListener);

            setLayout();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.v("onResume");
        reloadLanguage();
    }

    private void setLayout() {
        try {
            list_title = (TextView) findViewById(R.id.list_title);
            editModelId = (AutoCompleteTextView) findViewById(R.id.edit_model_id);
            editRnn = (AutoCompleteTextView) findViewById(R.id.edit_rnn);
            // The adapters are attached before the buttons are wired, so the first drop-down
            // already lists the stored history.
            setHistory();

            btnScan = (Button) findViewById(R.id.btnScan);
            btnScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DebugLog.i("refsvc", "P30() scan");
                        // Request code 0 is the one onActivityResult matches. If no installed app
                        // handles the action, startActivityForResult throws, the catch logs it,
                        // and the tap has no visible effect.
                        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                    } catch (Exception e) {
                        DebugLog.e(e);
                    }
                }
            });

            btnNext = (Button) findViewById(R.id.btnNext);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A typed code has no barcode format, so P40 receives null as "code_format".
                    startLogicList(null);
                }
            });

            btnSetting = (Button) findViewById(R.id.btnSetting);
            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.i("refsvc", "P30() -> P70");
                    startActivity(new Intent(getApplicationContext(), P70_Setting_Activity.class));
                }
            });

            logout = (TextView) findViewById(R.id.txtLogout);
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.i("refsvc", "P30() logout");
                    customDialog.setConfig(getString("msg_logout"), null, true);
                    customDialog.show();
                }
            });

            // offlineData, when present, is appended directly after the logged-in text with no
            // separator.
            if (offlineData != null)
                logout.setText(user.UserName + " " + getString("msg_is_logined") + offlineData);
            else
                logout.setText(user.UserName + " " + getString("msg_is_logined"));
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    public void reloadLanguage() {
        try {
            // Re-run on every resume, so the title, hints and buttons follow a language change
            // made in P70.
            list_title.setText(getString("txt_svc_manual"));
            editModelId.setHint(getString("txt_code"));
            editRnn.setHint(getString("txt_rnn"));
            btnScan.setText(getString("txt_scan"));
            btnNext.setText(getString("txt_next"));
            btnSetting.setText(getString("menu_settings"));
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /** Recent entries, newest first, are offered as the fields' completions. */
    private void setHistory() {
        editModelId.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getHistory(SessionManager.KEY_MODEL_ID_HISTORY)));
        editRnn.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getHistory(SessionManager.KEY_RNN_HISTORY)));
    }

    private String[] getHistory(String key) {
        // History is one string with entries joined by '|'; "A12|B34" gives {"A12", "B34"}.
        String history = session.getTextHistory(key);
        // The empty string is handled separately because splitting it returns one empty entry,
        // which would show as a blank suggestion.
        if (history.equals(""))
            return new String[0];
        return history.split("\\|");
    }

    /**
     * An empty code is refused with a message. Otherwise the code (and the RNN, when one was
     * typed) goes into the history and P40 is opened.
     */
    private void startLogicList(String codeFormat) {
        try {
            String code = editModelId.getText().toString().trim();
            String rnn = editRnn.getText().toString().trim();

            // Only the code is required. An empty RNN is left out of the history and reaches P40
            // as an empty string.
            if (code.equals("")) {
                customDialog.setConfig(getString("msg_toast_empty"), null, false);
                customDialog.show();
                return;
            }

            // SessionManager decides how entries are ordered and trimmed. setHistory runs right
            // after, so the new entry is offered when the user comes back from P40.
            session.setTextHistory(SessionManager.KEY_MODEL_ID_HISTORY, code);
            if (!rnn.equals(""))
                session.setTextHistory(SessionManager.KEY_RNN_HISTORY, rnn);
            setHistory();

            DebugLog.i("refsvc", "P30() -> P40");
            Intent intent = new Intent(getApplicationContext(), P40_LogicList_Activity.class);
            intent.putExtra("code_value", code);
            intent.putExtra("code_format", codeFormat);
            intent.putExtra("rnn_no", rnn);
            intent.putExtra("user", user);
            startActivity(intent);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned code replaces the typed one and goes on to P40 with its format.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            try {
                // The field is filled first, so startLogicList reads the scanned value from it and
                // trims it like a typed one.
                editModelId.setText(data.getStringExtra("SCAN_RESULT"));
                startLogicList(data.getStringExtra("SCAN_RESULT_FORMAT"));
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    /**
     * Logs out only when the dialog holds the logout message; other messages just close. Auto-login
     * and the stored user info are cleared before going to the login screen.
     */
    private CustomDialog.CutomDialogButtonListener cutomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {

        @Override
        public void onConfirmListener() {
            try {
                customDialog.dismiss();
                // Dialogs are told apart by comparing the main message with the localised logout
                // text, so the empty-code warning only closes.
                if (customDialog.getMainMsgResId().equals(getString("msg_logout"))) {
                    DebugLog.i("refsvc", "P30() onConfirmListener logout");
                    // Clearing auto-login and the user info stops P00 from signing in again
                    // automatically. The saved id and the save-id flag are left as they are, so
                    // P10 can still fill in the id.
                    session.setAutoLogin(false);
                    session.setUserInfo(null);
                    Intent intent = new Intent(getApplicationContext(), P10_Login_Activity.class);
                    // CLEAR_TOP removes every activity above an existing P10 in the task, and
                    // finish closes this screen as well.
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
            DebugLog.i("refsvc", "P30 onCancelListener");
            customDialog.dismiss();
        }
    };
}
