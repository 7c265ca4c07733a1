/*
 * Evaluates received device data against the conditions on the outgoing edges of one flowchart
 * vertex. The constructor loads the edges, the protocol elements and a target list from the
 * vertex's Base64 data. It then checks at once if rx data already exists, or registers a listener
 * to check when data arrives. A check records usage data, then either moves to the next page
 * through the matching edge or stores the data and shows a failure report. While
 * P60_SvcLogic_Activity.isCalcBack is set, none of this runs.
 */
package com.lge.refsvc.pages;

import android.content.Context;
import android.util.Base64;

import com.lge.refsvc.P60_SvcLogic_Activity;
import com.lge.refsvc.app.ConditionParsor;
import com.lge.refsvc.app.MonitorView;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CEdge;
import com.lge.refsvc.item.CLogicManager;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CProtocolElement;
import com.lge.refsvc.item.CVertex;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page_Calc extends Page_Common {
	private ArrayList<CProtocolElement> elementArr = null;
	private ArrayList<CEdge> edgeList = null;
	private JSONArray targetArr = null;

	private SessionManager session = null;

	private Context mContext = null;
	private CProtocol protocol = null;

	private HashMap<String, MonitorView> monitorViews = new HashMap<String, MonitorView>();

	/* region initial */

	public Page_Calc(Context context, CVertex vertex, CProtocol protocol) {
		super(context, vertex);
		try {

			// Returning here leaves every field null and sets no listener, so the page never
			// evaluates anything.
			if (P60_SvcLogic_Activity.isCalcBack) {
				return;
			} else {
				DebugLog.v("start");
				mContext = context;
				session = new SessionManager(mContext);

				this.protocol = protocol;

				if (edgeList == null)
					edgeList = activity.logicManager.Flowchart.GetEdgeList(this.vertex.getUID());

				if (elementArr == null)
					elementArr = CProtocol.initElements(protocol, CCommon.DecodeBase64(this.vertex.getData()));

				if (targetArr == null)
					targetArr = new JSONArray(CCommon.DecodeBase64(this.vertex.getData()));

				if (activity.logicManager.GetRxDataList() != null && activity.logicManager.GetRxDataList().size() > 0) {
					checkCalc(rx_data);
				} else {
					rx_listener = get_rx_data_listener();
				}
			}
		} catch (Exception ex) {
			DebugLog.e(ex);
		}
	}

	private IRxDataListener get_rx_data_listener() {
		return new IRxDataListener() {
			@Override
			public void receive_rx_data(byte[] data) {
				checkCalc(data);
			}
		};
	}

	public void checkCalc(byte[] data) {
		try {
			DebugLog.v("checkCalc");

			// Yields the first edge whose condition holds, or null when none does.
			CEdge activeEdge = ConditionParsor.getInstance(mContext).checkCondition(rx_data, edgeList, elementArr, targetArr, session);

			// Usage data is built before branching, so both the next-page move and the failure
			// path carry it.
			saveUsageData();

			if (activeEdge != null) {
				// The page is being left, so its state and listener are dropped before handing off
				// to the next page.
				edgeList = null;
				elementArr = null;
				targetArr = null;
				rx_listener = null;

				NextPageListener.moveNextPage(CLogicManager.MoveType.NEXT, activeEdge, usage_data);
			} else {
				// A failure waits for Retry, which builds the page anew, so later rx data must not
				// check this page again.
				rx_listener = null;
				activity.logicManager.map_page_data.put(vertex.UID, usage_data);
				showFailReportDialog();
			}
		} catch (Exception ex) {
			DebugLog.e(ex);
		}
	}

	/**
	 * Fills usage_data with Base64 monitor bytes, the current time and InputValue, a JSON array of
	 * {alias_name, calc_value}. For a sensor reading of 4.0, the Fahrenheit part is 4.0*1.8+32 =
	 * 39.2, formatted by form. Other types are truncated to an int: 12.7 becomes "12".
	 */
	public void saveUsageData() {
		try {
			DebugLog.v("saveUsageData");

			String strData = null;
			if(rx_data != null) {
				// Base64.DEFAULT wraps the output with line breaks. A null rx_data stores a
				// null MonitorData.
				byte[] encodedData = Base64.encode(rx_data, Base64.DEFAULT);
				strData = new String(encodedData, Charset.forName("UTF-8"));
			}

			usage_data.MonitorData = strData;
			usage_data.MonitorTime = CCommon.GetCurrentTime();

			JSONArray array = new JSONArray();
			for (int i = 0; i < targetArr.length(); i++) {
				JSONObject data_target_obj = targetArr.getJSONObject(i);
				String element_alias = data_target_obj.getString("element_alias");
				data_target_obj.getString("element_name");
				String element_id = data_target_obj.getString("element_id");
				String calc = "0";

				Double double_value = 0.0d;
				// There is no break here, so every element sharing the id adds its own entry.
				for (int j = 0; j < elementArr.size(); j++) {
					CProtocolElement element = elementArr.get(j);
					if (element.element_id.equals(element_id)) {

						// A non-numeric value throws NumberFormatException. It is caught below,
						// after MonitorData and MonitorTime are set but before InputValue is.
						double_value = Double.parseDouble(element.GetValue(rx_data, mContext));
						JSONObject json = new JSONObject();
						json.put("alias_name", element_alias);

						if (element.element_type.equals("PTC_TYPE_SENSOR")) {
							calc = form.format(double_value * 1.8 + 32) + "\u02daF/ " + double_value + "\u02daC";
							json.put("calc_value", calc);
						} else {
							calc = (int) (double) double_value + "";
							json.put("calc_value", calc);
						}

						array.put(json);
					}
				}
			}

			usage_data.InputValue = array.toString();

			DebugLog.i("usage_data.MonitorTime : " + usage_data.MonitorTime);
			DebugLog.i("usage_data.InputValue : " + usage_data.InputValue);
		} catch (Exception ex) {
			DebugLog.e(ex);
		}
	}

	/**
	 * Turns each pair of hex digits into one byte: "0aff" gives {0x0a, (byte)0xff}, which is {10,
	 * -1}.
	 */
	public static byte[] hexToBin(String s) {
		byte[] ret = new byte[s.length() / 2];

		for (int i = 0; i < s.length(); i = i + 2) {
			int iEndIndex = i + 2;

			if (iEndIndex > s.length()) {
				iEndIndex = s.length() - 1;
			}

			ret[i / 2] = (byte) Integer.parseInt(s.substring(i, iEndIndex), 16);
		}

		return ret;
	}

	/* endregion initial */

	/* region View */

	@Override
	void generate_page() {
	}

	public void showFailReportDialog() {

		try {
			// Shows at most one decimal, e.g. 39.24 becomes "39.2".
			DecimalFormat form = new DecimalFormat("#.#");
			String msg = "[ Input value ]";
			// Each target adds a line such as "· T1(Temp) : 39.2˚F/ 4.0˚C", using the first
			// matching element only.
			for (int i = 0; i < targetArr.length(); i++) {
				JSONObject data_target_obj = targetArr.getJSONObject(i);
				String element_alias = data_target_obj.getString("element_alias");
				String element_name = data_target_obj.getString("element_name");
				String element_id = data_target_obj.getString("element_id");
				String calc = "0";

				Double double_value = 0.0d;
				for (int j = 0; j < elementArr.size(); j++) {
					CProtocolElement element = elementArr.get(j);
					if (element.element_id.equals(element_id)) {
						double_value = Double.parseDouble(element.GetValue(rx_data, mContext));
						if (element.element_type.equals("PTC_TYPE_SENSOR")) {
							calc = form.format(double_value * 1.8 + 32) + "\u02daF/ " + double_value + "\u02daC";
							msg += "\n\u00b7" + " " + element_alias + "(" + element_name + ") : " + calc;
						} else {
							// Non-sensor values appear as the raw double, e.g. 12.0, unlike the
							// int truncation in saveUsageData.
							msg += "\n\u00b7" + " " + element_alias + "(" + element_name + ") : " + double_value;
						}
						break;
					}
				}
			}

			msg += "\n[ Condition ]";
			for (CEdge edge : edgeList) {
				// Edge captions are Base64 and are decoded for display, one line per outgoing
				// edge.
				msg += "\n\u00b7" + " " + CCommon.DecodeBase64(edge.getCaption());
			}

			// An open dialog is dismissed before it is reconfigured and shown again with Send and
			// Retry buttons.
			if (activity.customDialog.isShowing()) {
				activity.customDialog.dismiss();
			}
			activity.customDialog.setConfig(activity.getString("msg_fail_calc"), msg, true);
			activity.customDialog.setPosButtonText(activity.getString("txt_send"));
			activity.customDialog.setNegButtonText(activity.getString("txt_retry"));
			activity.customDialog.setCautionMsg(activity.getString("txt_report"));
			activity.customDialog.show();
		} catch (Exception ex) {
			DebugLog.e(ex);
		}

	}

	/* endregion View */
}
