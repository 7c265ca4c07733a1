/*
 * Computes a delta page: it picks an older received data packet by the vertex's delta_time
 * setting, checks the outgoing edge conditions against the old and current packets, and records
 * both values of each listed element. Work happens once in the constructor, in a fixed order:
 * parse the vertex data, choose prevData, load edges and elements, check conditions, save usage
 * data, then either move to the next page or show a failure report. saveUsageData and
 * showFailReportDialog both read the edge, element and target fields, so those fields are cleared
 * only after a successful move.
 */
package com.lge.refsvc.pages;

import android.annotation.SuppressLint;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page_Delta_Calc extends Page_Common
{
	/**
	 * Element definitions built from the vertex's element_list; matched to targetArr entries by
	 * element_id.
	 */
	private ArrayList<CProtocolElement> elementArr = null;
	private ArrayList<CEdge> edgeList = null;
	private JSONArray targetArr = null;
	private SessionManager session = null;
	private Context mContext = null;
	private CProtocol protocol = null;
	private HashMap<String, MonitorView> monitorViews = new HashMap<String, MonitorView>();
	/**
	 * Older packet compared against the current rx_data; stays null when delta_time gives 0 or no
	 * packets have been received.
	 */
	private byte[] prevData = null;
	
	public Page_Delta_Calc(Context context, CVertex vertex, CProtocol protocol)
	{
		super(context, vertex);
		
		try {
			DebugLog.v("Page_Delta_Calc");
			
			// With isCalcBack set, the constructor returns before any field is set, so no
			// condition is checked and no page move happens.
			if(P60_SvcLogic_Activity.isCalcBack)
				return;
			
			mContext = context;
			session = new SessionManager(mContext);
			this.protocol = protocol;
			
			String data = CCommon.DecodeBase64(vertex.getData());
			JSONObject delta_info = new JSONObject(data);
			
			// delta_time is a string in the decoded JSON; multiplying by 10 gives how many list
			// entries back to look, so "3" gives 30.
			int prevDataIndex = Integer.parseInt(delta_info.getString("delta_time")) * 10;
			List<byte[]> list_rx_data = activity.logicManager.GetRxDataList();
			DebugLog.v("prevDataIndex : " + prevDataIndex + "list_rx_data.size(): " + list_rx_data.size());
			if(prevDataIndex > 0 && list_rx_data.size() > 0)
			{
				// Example: with prevDataIndex 30 and 100 stored packets, get(70) is the 30th entry
				// from the end; with only 20 packets the else branch takes get(0).
				if(list_rx_data.size() >= prevDataIndex)
				{
					prevData = list_rx_data.get( (list_rx_data.size() - prevDataIndex) );	
				}
				else
				{
					// With too few entries, the first (oldest) entry is used.
					prevData = list_rx_data.get(0);
				}
				DebugLog.v("prevDataIndex : " + prevDataIndex);
				DebugLog.v("list_rx_data.size : " + list_rx_data.size());
				DebugLog.v("list_rx_data.size - prevDataIndex : " + (list_rx_data.size() - prevDataIndex));
			}
			
			// Both lists come from the flowchart and the vertex JSON; targetArr keeps the raw JSON
			// entries because they carry alias and name strings that elementArr lookups need.
			if(edgeList == null)
				edgeList = activity.logicManager.Flowchart.GetEdgeList(this.vertex.getUID());
			
			if(elementArr == null)
				elementArr = CProtocol.initElements(protocol, delta_info.getJSONArray("element_list") .toString());
			if(targetArr == null)
				targetArr = delta_info.getJSONArray("element_list");			
			
			// Returns the edge whose condition holds, or null; prevData may still be null here.
			CEdge checkedData = ConditionParsor.getInstance(mContext).checkCondition(prevData, rx_data, edgeList, elementArr, targetArr, session);
			
			// Runs before the branch below because it reads targetArr and elementArr, which the
			// success branch sets to null.
			saveUsageData();
			
			if(checkedData != null)
			{
				// Dropping rx_listener stops further packets from reaching this page once it has
				// moved on.
				edgeList = null;
				elementArr = null;
				targetArr = null;
				rx_listener = null;
				
				NextPageListener.moveNextPage(CLogicManager.MoveType.NEXT, checkedData, usage_data);
			}
			else
			{
				// On failure the usage data is stored under this vertex's UID, and the fields stay
				// set because the report dialog reads them.
				activity.logicManager.map_page_data.put(this.vertex.UID, usage_data);
				
				showFailReportDialog();
			}
			
			// Clears the parser's shared previous-packet buffer so the next condition check does
			// not reuse it.
			ConditionParsor.getInstance(mContext).prev_rx_data = null;
		}
		catch (Exception e) {
			DebugLog.e(e);
		}
	}

	@Override
	@SuppressLint("NewApi")
	void generate_page()	{}	
	
	@Override
	public void init()
	{
		super.init();
	}
	
	/**
	 * Fills usage_data with the Base64 current packet, the time, and a JSON array holding one
	 * object per element whose element_id matches a targetArr entry; each object has alias,
	 * calc_value, id, name, v1 (previous) and v2 (current). Any exception, such as null targetArr,
	 * is logged and leaves InputValue unset.
	 */
	public void saveUsageData()
	{		
		try 
		{
			DebugLog.v("saveUsageData");
			String monitorValue = null;
			// With no current packet MonitorData is stored as null.
			if(rx_data != null)
			{
				byte[] data_b64 = Base64.encode(rx_data, Base64.DEFAULT);
				monitorValue = new String(data_b64, Charset.forName("UTF-8"));
			}
			
			JSONArray inputValueArray = new JSONArray();
			
			usage_data.MonitorData = monitorValue;
			usage_data.MonitorTime = CCommon.GetCurrentTime();
			
			for(int i=0; i<targetArr.length(); i++)
			{
				JSONObject obj = targetArr.getJSONObject(i);
				
				String element_alias = obj.getString("element_alias");
				String element_name = obj.getString("element_name");
				String element_id = obj.getString("element_id");
				
				Double dVal = 0.0;
				
				// Every element with a matching id adds an entry, so duplicate ids give duplicate
				// entries.
				for(int index = 0; index < elementArr.size(); index++)
				{
					CProtocolElement e = elementArr.get(index);
					
					if(e.element_id.equals(element_id))
					{
						dVal = Double.parseDouble(e.GetValue(rx_data, mContext));
						Double prevVal = Double.parseDouble(e.GetValue(prevData, mContext));

						JSONObject inValue = new JSONObject();						
						inValue.put("alias_name", element_alias);
						// Example: dVal 5.0 and prevVal 3.0 give a difference of 2.0 passed
						// through form.
						String deltaString =	"" + form.format(dVal-prevVal);
						// Sensor elements get both figures: the difference of exchangeTempValue
						// results before ˚F, then the plain difference before ˚C.
						if(e.element_type.equals("PTC_TYPE_SENSOR")) //sensor type
						{
							inValue.put("calc_value",(form.format(exchangeTempValue(false, dVal)-exchangeTempValue(false, prevVal))+"˚F/ "+deltaString+"˚C"));
						}
						else
						{
							inValue.put("calc_value", deltaString);
						}
						
						inValue.put("element_id", e.element_id);
						inValue.put("element_name", e.getName(session));
						// One decimal place, so 3.0 and 5.0 appear as "3.0" and "5.0".
						inValue.put("v1", String.format("%.1f", prevVal));
						inValue.put("v2", String.format("%.1f", dVal));						
						
						inputValueArray.put(inValue);
					}
				}				
			}
			usage_data.InputValue = inputValueArray.toString();
			
			DebugLog.i("usage_data.MonitorTime : " + usage_data.MonitorTime);
			DebugLog.i("usage_data.InputValue : " + usage_data.InputValue);
		} 
		catch (Exception e) {
			DebugLog.e(e);
		}
	}
	
	/**
	 * Stops monitoring and shows a dialog listing, per target element, the current value, the
	 * previous value and their difference, followed by every edge condition caption.
	 */
	public void showFailReportDialog()
	{
		try {
			DecimalFormat form = new DecimalFormat("#.#");
			
			// The close flag is set and monitoring stopped before the dialog is built, so no new
			// packets arrive while it shows.
			activity.isCloseFlag = true;
			activity.stopMonitoring();
			
			String msg = "[ Input value ]";
			
			for(int i=0; i<targetArr.length(); i++)
			{
				JSONObject obj = targetArr.getJSONObject(i);
				
				String element_alias = obj.getString("element_alias");
				String element_name = obj.getString("element_name");
				String element_id = obj.getString("element_id");
				
				// Targets with no matching element are printed as 0 for all three values; with
				// several matches the last one wins.
				Double dVal = 0.0;
				Double error = 0.0;
				Double prevVal = 0.0;
				
				for(int index = 0; index < elementArr.size(); index++)
				{
					CProtocolElement e = elementArr.get(index);
					
					if(e.element_id.equals(element_id))
					{
						dVal = Double.parseDouble(e.GetValue(rx_data, mContext));
						prevVal = Double.parseDouble(e.GetValue(prevData, mContext));
						
						// Here the difference is previous minus current, the reverse of
						// saveUsageData: current 5 and previous 3 print as "5, 3, -2".
						error = prevVal - dVal;
					}
				}
				
				msg += "\n· " + element_alias + "(" + element_name + ") : " +  form.format(dVal) + ", " + form.format(prevVal) + ", " + form.format(error);
			}
			
			msg += "\n[ Condition ]";
			
			// Each edge caption is Base64 and is decoded before display, giving the list of
			// conditions that were not met.
			for(CEdge edge : edgeList)
			{
				msg += "\n· " + CCommon.DecodeBase64(edge.getCaption());
			}
			
			
			// An open dialog is dismissed first so the shared customDialog can be reconfigured
			// with the failure text.
			if(activity.customDialog.isShowing())
				activity.customDialog.dismiss();
			
			activity.customDialog.setConfig(activity.getString("msg_fail_calc"), msg,false);
			activity.customDialog.setPosOnlyButtonText(activity.getString("txt_send"));
			activity.customDialog.setCautionMsg(activity.getString("txt_report"));
			
			activity.customDialog.show();
		} 
		catch (Exception e) {
			DebugLog.e(e);
		}
	}
}
