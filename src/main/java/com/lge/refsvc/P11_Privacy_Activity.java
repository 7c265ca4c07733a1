/*
 * Shows the privacy text from a bundled asset in a scroll view, with agree and disagree buttons in
 * a bottom bar. Agree checks the network status: with no network it shows the inherited dialog,
 * otherwise it opens P12_Register_Activity and finishes. Disagree returns to P10_Login_Activity
 * with FLAG_ACTIVITY_CLEAR_TOP and finishes. A scroll listener compares each offset with the last
 * one in scrollOldY to hide or show the bottom bar. Any exception during setup is logged, and the
 * screen keeps whatever was set up before it.
 */
package com.lge.refsvc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lge.refsvc.app.NetworkUtil;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CustomDialog;

import java.io.InputStream;

public class P11_Privacy_Activity extends BaseActivity {

	private TextView list_title, privacy;
	private LinearLayout lo_bottom;

	private ScrollView sv;

	/**
	 * Last scroll offset seen by the listener; a larger new offset means the user is scrolling
	 * down.
	 */
	private int scrollOldY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			DebugLog.setLogLevel(DebugLog.LEVEL_ACTIVITY);
			setContentView(R.layout.activity_p11_privacy);

			DebugLog.i("refsvc", "P11");

			list_title = (TextView) this.findViewById(R.id.list_title);
			sv = (ScrollView) this.findViewById(R.id.scroll_view);
			lo_bottom = (LinearLayout) this.findViewById(R.id.bottom_layout);
			privacy = (TextView) this.findViewById(R.id.richPrivacy);
			privacy.setText(read_privacy());

			// The listener is set during setup, before any button click can show the dialog.
			customDialog.setListener(mCumtomDialogButtonListener);

			Button btnAgree = (Button) this.findViewById(R.id.btnAgree);
			btnAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// NETWORK_NONE shows the dialog and stays here. Any other status goes on to P12.
					if (NetworkUtil.checkStatus(getApplicationContext()) == NetworkUtil.NETWORK_NONE) {
						DebugLog.i("refsvc", "P11 btnAgree");
						customDialog.setConfig(getString("msg_not_connect_network"), null, false);
						customDialog.setPosOnlyButtonText(getString("txt_ok"));
						customDialog.show();
					} else {
						DebugLog.i("refsvc", "P11 -> P12");
						Intent intent = new Intent(getApplicationContext(), P12_Register_Activity.class);
						startActivity(intent);
						finish();
					}
				}
			});

			Button btnDisagree = (Button) this.findViewById(R.id.btnDisagree);
			btnDisagree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DebugLog.i("refsvc", "P11 -> P10");
					Intent intent = new Intent(getApplicationContext(), P10_Login_Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

				}
			});

			// Slide the bottom bar out while scrolling down, bring it back otherwise
			sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

				@SuppressLint("NewApi")
				@Override
				public void onScrollChanged() {
					int py = sv.getScrollY();
					// The bar shows when scrolling up, at the top, or when the visible bottom
					// exactly meets the text height. For example, an 800 viewport over 2000 of
					// text at offset 1200 gives 2000, so the bar shows.
					if (py < scrollOldY || py == 0
							|| (sv.getHeight() + py) == (privacy.getHeight())) {
						lo_bottom.animate().translationY(0).setDuration(200)
								.alpha(1.0f);
					} else {
						// Translating by its own height moves the bar fully below its resting
						// place; alpha stays 1.0 in both branches.
						lo_bottom.animate()
								.translationY(lo_bottom.getHeight())
								.setDuration(200).alpha(1.0f);
					}

					scrollOldY = py;
				}
			});

			// Seeds the baseline with the current offset, so the first scroll event compares
			// against the real starting position.
			scrollOldY = sv.getScrollY();

			list_title.setText(getString("txt_privacy_policy"));
			btnAgree.setText(getString("txt_agree"));
			btnDisagree.setText(getString("txt_disagree"));

		} catch (Exception e) {
			DebugLog.e(e);
		}
	}

	/**
	 * Both dialog buttons only dismiss, because the dialog here just reports the missing network.
	 */
	private CustomDialog.CutomDialogButtonListener mCumtomDialogButtonListener = new CustomDialog.CutomDialogButtonListener() {
		@Override
		public void onConfirmListener() {
			DebugLog.i("refsvc", "P11");

			customDialog.dismiss();
		}

		@Override
		public void onCancelListener() {
			DebugLog.i("refsvc", "P11");

			customDialog.dismiss();
		}
	};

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

	private String read_privacy() {
		try {
			DebugLog.i("refsvc", "P11");

			// The whole asset is read in one call sized by available(). On any failure the
			// exception is logged and an empty string is returned, leaving the text view blank.
			InputStream in = getAssets().open("terms_of_use.txt");

			byte[] buf = new byte[in.available()];
			in.read(buf);
			in.close();
			// Decoded with the platform default charset, which is UTF-8 on Android.
			return new String(buf);

		} catch (Exception e) {
			DebugLog.e(e);
		}
		return "";
	}
}
