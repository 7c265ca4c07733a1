/*
 * A modal picker that shows one of four radio groups at a time: server address, temperature unit,
 * person type, or a language list built from JSON. The caller builds it, calls one setDefault
 * method to choose the group and preset the value, and registers a RadioDialogListener. The value
 * lives in comfirmValue, which the preset and then the shared change listener overwrite. Apply
 * hands that value to the listener; Cancel only notifies it.
 */
package com.lge.refsvc.item;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lge.refsvc.BaseActivity;
import com.lge.refsvc.R;
import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioDialog extends Dialog implements View.OnClickListener {

	/**
	 * The constructor casts the Context, so building this dialog from any Context that is not a
	 * BaseActivity throws ClassCastException.
	 */
	private BaseActivity activity;
	private SessionManager session;
	private TextView title_text_view;
	private RadioGroup radioGroupCountry;
	private RadioButton radioButtonKorSt, radioButtonUs, radioButtonUsSt;

	private RadioGroup radioGroupTemperature;
	private RadioButton radioButtonCelsius, radioButtonUsFahrenheit;

	private RadioGroup radioGroupCommon;
	private RadioButton asc_radio, dmst_radio;

	private RadioGroup person_type_raido_group;

	/**
	 * The value passed to onConfirmListener. It stays null until a setDefault method or a check
	 * event sets it.
	 */
	private String comfirmValue;
	private String saveLanguage;
	/**
	 * Maps generated view ids of the language buttons to their lang_id. setDefaultCommon adds
	 * entries and only the change listener reads them.
	 */
	private HashMap<Integer, String> radioIdList = new HashMap<Integer, String>();

	public RadioDialog(Context context) {
		super(context);

		activity = (BaseActivity) context;

		// The window feature has to be requested before setContentView, which is why the two calls
		// come in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.radio_dilalog);

		session = new SessionManager(context);

		// setLayout runs after setContentView because its findViewById calls need the inflated
		// layout.
		setLayout();
		// Back and outside taps do not close the dialog, so the two buttons are the only way out.
		setCancelable(false);
	}

	/**
	 * With no listener set, both buttons do nothing; neither button dismisses the dialog in this
	 * class.
	 */
	private RadioDialogListener mListener = null;

	public void setListener(RadioDialogListener listener) {
		this.mListener = listener;
	}

	public interface RadioDialogListener {
		public void onConfirmListener(String value);

		public void onCancelListener();
	}

	private void setLayout() {
		title_text_view = (TextView) findViewById(R.id.title_text_view);
		// The title is hidden for every mode except person type, which sets and shows it.
		title_text_view.setVisibility(View.GONE);

		radioGroupCountry = (RadioGroup) findViewById(R.id.country_raido_group);
		// All four groups share one change listener, which tells them apart by which group is
		// visible.
		radioGroupCountry.setOnCheckedChangeListener(mOnCheckedChangeListener);

		radioGroupTemperature = (RadioGroup) findViewById(R.id.temperature_raido_group);
		radioGroupTemperature.setOnCheckedChangeListener(mOnCheckedChangeListener);

		radioGroupCommon = (RadioGroup) findViewById(R.id.common_raido_group);
		radioGroupCommon.setOnCheckedChangeListener(mOnCheckedChangeListener);

		person_type_raido_group = (RadioGroup) findViewById(R.id.person_type_raido_group);
		person_type_raido_group.setOnCheckedChangeListener(mOnCheckedChangeListener);

		radioButtonKorSt = (RadioButton) findViewById(R.id.raido_kor_st);
		radioButtonUs = (RadioButton) findViewById(R.id.radio_us);
		radioButtonUsSt = (RadioButton) findViewById(R.id.radio_us_st);

		radioButtonCelsius = (RadioButton) findViewById(R.id.celsius_radio);
		radioButtonUsFahrenheit = (RadioButton) findViewById(R.id.fahrenheit_radio);

		asc_radio = (RadioButton) findViewById(R.id.asc_radio);
		dmst_radio = (RadioButton) findViewById(R.id.dmst_radio);

		((Button) findViewById(R.id.positiveButton)).setOnClickListener(this);
		((Button) findViewById(R.id.negativeButton)).setOnClickListener(this);

		// Button labels are looked up by key through the activity; the ASC and DMST labels below
		// are fixed text.
		radioButtonKorSt.setText(activity.getString("server_address_ko_st"));
		radioButtonUs.setText(activity.getString("server_address_us"));
		radioButtonUsSt.setText(activity.getString("server_address_us_st"));

		radioButtonCelsius.setText(activity.getString("txt_celsius"));
		radioButtonUsFahrenheit.setText(activity.getString("txt_fahrenheit"));

		asc_radio.setText("ASC");
		dmst_radio.setText("DMST");
		((Button) findViewById(R.id.positiveButton)).setText(activity.getString("txt_apply"));
		((Button) findViewById(R.id.negativeButton)).setText(activity.getString("txt_cancel"));

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.negativeButton: {
				if (mListener != null)
					mListener.onCancelListener();
			}
			break;
			case R.id.positiveButton: {
				if (mListener != null)
					mListener.onConfirmListener(comfirmValue);
			}
			break;
		}

	}

	public void setDefaultAddress() {
		// Visibility is set before any setChecked call, so the check event it fires takes the
		// fixed-id branch in the listener.
		radioGroupCountry.setVisibility(View.VISIBLE);
		radioGroupTemperature.setVisibility(View.GONE);
		radioGroupCommon.setVisibility(View.GONE);
		person_type_raido_group.setVisibility(View.GONE);

		// Preset to the saved address, because checking an already checked button, or none of the
		// three, fires no change event.
		comfirmValue = session.getServerAddress();
		// If the saved address is URL_BASE_US, only radioButtonUs is checked and its event writes
		// the same URL back. If it matches none of the three, nothing is checked and Apply returns
		// the saved address unchanged.
		if (session.getServerAddress().equals(AppConfig.URL_BASE_KR_ST)) {
			radioButtonKorSt.setChecked(true);
		}
		if (session.getServerAddress().equals(AppConfig.URL_BASE_US)) {
			radioButtonUs.setChecked(true);
		}
		if (session.getServerAddress().equals(AppConfig.URL_BASE_US_ST)) {
			radioButtonUsSt.setChecked(true);
		}
	}

	public void setDefaultTemperature() {
		radioGroupCountry.setVisibility(View.GONE);
		radioGroupCommon.setVisibility(View.GONE);

		radioGroupTemperature.setVisibility(View.VISIBLE);
		person_type_raido_group.setVisibility(View.GONE);

		// "true" means Celsius and "false" means Fahrenheit, the same strings the change listener
		// writes. Preset to the saved unit for a confirm without a new pick.
		comfirmValue = session.getTemperature();
		if (session.getTemperature().equals("true")) {
			radioButtonCelsius.setChecked(true);
		}
		if (session.getTemperature().equals("false")) {
			radioButtonUsFahrenheit.setChecked(true);
		}

	}

	/**
	 * The explicit "[ASC]" assignment covers the case where ASC is already checked, since then no
	 * change event fires.
	 */
	public void setDefaultPersonType(String title) {
		title_text_view.setVisibility(View.VISIBLE);
		title_text_view.setText(title);

		radioGroupCountry.setVisibility(View.GONE);
		radioGroupCommon.setVisibility(View.GONE);

		radioGroupTemperature.setVisibility(View.GONE);
		person_type_raido_group.setVisibility(View.VISIBLE);

		asc_radio.setChecked(true);
		comfirmValue = "[ASC]";
	}

	/**
	 * textVal is the lang_id to preselect. radioButtonValue must be a JSON array of objects with
	 * lang_id and lang_name. For example, '[{"lang_id":"en","lang_name":"English"}]' with textVal
	 * "en" yields one checked button labelled "English(en)".
	 */
	public void setDefaultCommon(String textVal, String radioButtonValue) {
		try {
			comfirmValue = textVal;

			// Buttons from an earlier call are removed, so the group holds only this list.
			radioGroupCommon.removeAllViews();

			radioGroupCountry.setVisibility(View.GONE);
			radioGroupTemperature.setVisibility(View.GONE);

			// The common group is made visible before buttons are added, so any check event maps
			// through radioIdList.
			radioGroupCommon.setVisibility(View.VISIBLE);
			person_type_raido_group.setVisibility(View.GONE);

			JSONArray arrData = new JSONArray(radioButtonValue);

			for (int i = 0; i < arrData.length(); i++) {
				JSONObject jsonObject = arrData.getJSONObject(i);
				RadioButton btn = new RadioButton(getContext());
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				// 30 is a top margin in pixels between the language buttons.
				lp.setMargins(0, 30, 0, 0);

				lp.gravity = Gravity.LEFT;

				if (comfirmValue.equals(jsonObject.getString("lang_id"))) {
					btn.setChecked(true);
				}
				btn.setTag(jsonObject.getString("lang_id"));
				btn.setLayoutParams(lp);
				btn.setText(jsonObject.getString("lang_name") + "(" + jsonObject.getString("lang_id") + ")");
				// view id derived from the current time, mapped back to the language id on selection
				int viewId = (int) System.currentTimeMillis() + i;

				// Adding i keeps ids distinct within one call: a base b gives b, b+1 and b+2 for
				// three languages. The id is mapped and set before addView, so any event for this
				// button finds its lang_id.
				radioIdList.put(viewId, jsonObject.getString("lang_id"));

				btn.setId(viewId);
				radioGroupCommon.addView(btn);
			}

			radioGroupCommon.invalidate();
		} catch (Exception ex) {
			// A malformed array or a missing key is only logged, leaving the buttons added so far
			// and comfirmValue still equal to textVal.
			DebugLog.e(ex);
		}
	}

	/**
	 * Each of these returns a View visibility constant, in practice VISIBLE or GONE, not a
	 * boolean.
	 */
	public int isTemperatureVisibility() {
		return radioGroupTemperature.getVisibility();
	}

	public int isCountryVisibility() {
		return radioGroupCountry.getVisibility();
	}

	public int isCommonVisibility() {
		return radioGroupCommon.getVisibility();
	}

	public int isPersonTypeVisibility() {
		return person_type_raido_group.getVisibility();
	}

	/* region RadioButtonClickListener */

	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// In language mode, checkedId is a generated id resolved through radioIdList.
			// Otherwise it is compared with the layout ids. An id that matches nothing, such as -1
			// when the selection is cleared, leaves comfirmValue as it was.
			if (isCommonVisibility() == View.VISIBLE) {

				for (Map.Entry<Integer, String> entry : radioIdList.entrySet()) {
					if (checkedId == entry.getKey()) {
						comfirmValue = entry.getValue();
						break;
					}
				}

			} else {
				switch (checkedId) {

					// Person types are returned in brackets, e.g. "[ASC]".
					case R.id.asc_radio:
						comfirmValue = "[ASC]";
						break;

					case R.id.dmst_radio:
						comfirmValue = "[DMST]";
						break;

					case R.id.raido_kor_st:
						comfirmValue = AppConfig.URL_BASE_KR_ST;
						break;

					case R.id.radio_us:
						comfirmValue = AppConfig.URL_BASE_US;
						break;

					case R.id.radio_us_st:
						comfirmValue = AppConfig.URL_BASE_US_ST;
						break;

					// These strings match the ones setDefaultTemperature compares against.
					case R.id.celsius_radio:
						comfirmValue = "true";
						break;

					case R.id.fahrenheit_radio:
						comfirmValue = "false";
						break;

				}
			}

		}

	};

	/* endregion RadioButtonClickListener */
}
