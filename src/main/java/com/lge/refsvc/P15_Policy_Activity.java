/*
 * Shows policy text passed in the "policy" extra and reports the user's choice. Accept finishes
 * with RESULT_OK and "result" true. Decline asks for confirmation, and confirming finishes with
 * RESULT_OK and "result" false. Because both outcomes use RESULT_OK, the caller must read the
 * "result" extra. Tapping the top bar scrolls the text back to the top.
 */
package com.lge.refsvc;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lge.refsvc.item.CustomDialog;

public class P15_Policy_Activity extends BaseActivity implements View.OnClickListener {

    private Button buttonAccept;
    private Button buttonDecline;
    private TextView textViewPolicy;

    private LinearLayout linearLayoutTop;
    private ScrollView scrollView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_p15_policy);

        textViewPolicy = (TextView) findViewById(R.id.textViewPolicy);
        buttonAccept = (Button) findViewById(R.id.buttonAccept);
        buttonDecline = (Button) findViewById(R.id.buttonDecline);
        linearLayoutTop = (LinearLayout) findViewById(R.id.linearLayoutTop);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        textViewPolicy.setText(getIntent().getStringExtra("policy"));

        linearLayoutTop.setOnClickListener(this);
        buttonDecline.setOnClickListener(this);
        buttonAccept.setOnClickListener(this);
        customDialog.setListener(mCumtomDialogButtonListener);

        buttonAccept.setText(getString("txt_accept"));
        buttonDecline.setText(getString("txt_decline"));
    }


    private CustomDialog.CutomDialogButtonListener mCumtomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {
        @Override
        public void onConfirmListener() {
            // The extra is put on the launching intent, which is then returned as the result data.
            setResult(Activity.RESULT_OK, getIntent().putExtra("result", false));
            customDialog.dismiss();
            finish();
        }

        @Override
        public void onCancelListener() {
            // Cancelling the decline prompt keeps the policy screen open with no result set.
            customDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // The views are matched by identity against the fields set in onCreate.
        if (v == linearLayoutTop) {
            scrollView.fullScroll(View.FOCUS_UP);
        } else if (v == buttonAccept) {
            setResult(Activity.RESULT_OK, getIntent().putExtra("result", true));
            finish();
        } else if (v == buttonDecline) {
            customDialog.setConfig(getString("txt_sure_to_decline"), null, true);
            customDialog.setNegButtonText(getString("txt_no"));
            customDialog.setPosButtonText(getString("txt_yes"));
            customDialog.show();
        }
    }
}
