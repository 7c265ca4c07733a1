/*
 * Builds a page comparing each selected element's value between two received frames chosen by a
 * condition rather than by age. The vertex data is JSON with a "condition" object (element_id,
 * condition1, condition2) and an "element_list" array. The constructor scans the logic manager's
 * received-data list for a frame where the condition element reads near condition1 and another
 * where it reads near condition2. It then lists each element's values from those two frames with
 * their difference and stores them in usage_data.InputValue. If either frame is missing, a dialog
 * shows the condition instead.
 */
package com.lge.refsvc.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.refsvc.R;
import com.lge.refsvc.adapter.Delta2ListAdapter;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CMonitorItem;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CProtocolElement;
import com.lge.refsvc.item.CVertex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page_Delta_2 extends Page_Common {

	/**
	 * Tolerance on each side of a condition value: with condition1 set to 20, readings from 19 to
	 * 21 qualify.
	 */
	private final int allowableRange = 1;
	private ListView monitorListView = null;
	private Delta2ListAdapter adapter = null;
	private CProtocolElement element = null;
	private Context mContext = null;
	private byte[] prevData = null;
	private ArrayList<CMonitorItem> monitorListItem = new ArrayList<CMonitorItem>();
	private List<CProtocolElement> elementArray = new ArrayList<CProtocolElement>();
	private Page_Common_Webview page_Common_Webview = null;
	private SessionManager session = null;

	public Page_Delta_2(Context context, CVertex vertex, CProtocol protocol) {
		super(context, vertex);
		try {
			DebugLog.v("Page_Delta_2");
			mContext = context;
			session = new SessionManager(mContext);

			page_content_view = inflater.inflate(R.layout.page_type_delta, PageContent, false);

			tvTitle = (TextView) page_content_view.findViewById(R.id.title_textview);
			monitorListView= (ListView) page_content_view.findViewById(R.id.monitor_listview);		

			page_Common_Webview = (Page_Common_Webview) page_content_view.findViewById(R.id.page_Common_Webview);
			webvDescript = page_Common_Webview.getObserwebview();

			set_description();
			
			adapter = new Delta2ListAdapter(mContext);
			monitorListView.setAdapter(adapter);
			
			page_Common_Webview.setOnStateChangeListener(new Page_Common_Webview.OnStateChangeListener() {				
				@Override
				public void onChanged(boolean is_show) {
					if(is_show) {
						page_content_view.findViewById(R.id.list_layout).setVisibility(View.GONE);
					}else {
						page_content_view.findViewById(R.id.list_layout).setVisibility(View.VISIBLE);
					}

				}
			});

			String desc = CCommon.DecodeBase64(vertex.getData());
			JSONObject json_desc = new JSONObject(desc);
			JSONObject condition = json_desc.getJSONObject("condition");
			JSONArray element_list = json_desc.getJSONArray("element_list");

			// Both conditions must be integer strings. Otherwise the outer catch ends construction
			// before the title and description are set.
			int exp_v1 = Integer.parseInt(condition.getString("condition1"));			
			int exp_v2 = Integer.parseInt(condition.getString("condition2"));

			for(int i = 0; i < element_list.length(); i++) {
				element = CProtocol.GetElement(protocol, element_list.getJSONObject(i).getString("element_id"));
				elementArray.add(element);
			}

			List<byte[]> list_rx_data = activity.logicManager.GetRxDataList();
			// Slot 0 tracks the frame for condition1 and slot 1 the frame for condition2.
			byte[] find_rx[] = {null, null};
			boolean isFind[] = {false, false};

			if(list_rx_data.size() > 0) {			
				CProtocolElement cond_element = null;

				cond_element = CProtocol.GetElement(protocol, condition.getString("element_id"));

				// Frames are scanned in list order. Within tolerance, each new match replaces the
				// stored frame until an exact match locks that slot. With condition1 20 and
				// readings 19, 21, 20, 19.5, the slot holds 19, then 21, then 20, and ignores
				// 19.5. One frame can fill both slots when the conditions are within 2 of each
				// other.
				for(int i=0; i<list_rx_data.size(); i++) {
					byte[] element_rx_data = list_rx_data.get(i);

					float cond_val = Float.parseFloat(
							cond_element.GetValue(element_rx_data, mContext));

					if(!isFind[0])
					{
						// v1 값에 적합한 데이터 검색
						if((cond_val >= (exp_v1-allowableRange)) && (cond_val <= (exp_v1+allowableRange)))
						{
							find_rx[0] = element_rx_data;

							// 값이 완벽히 일치하면 검색 종료
							if(cond_val == exp_v1)
								isFind[0] = true;
						}
					}										

					if(!isFind[1])
					{
						// v2 값에 적합한 데이터 검색
						if((cond_val >= (exp_v2-allowableRange)) && (cond_val <= (exp_v2+allowableRange)))
						{
							find_rx[1] = element_rx_data;

							// 값이 완벽히 일치하면 검색 종료
							if(cond_val == exp_v2)
								isFind[1] = true;
						}	
					}					
				}

				// Rows are built only when both conditions found a frame.
				if((find_rx[0] != null) && (find_rx[1] != null)) {
					DebugLog.v("elementArray.size()"+elementArray.size());
					JSONArray InputValue = new JSONArray();
					monitorListItem.clear();

					for(int i = 0; i < elementArray.size(); i++) {
						CMonitorItem item = new CMonitorItem();
						item.setName(elementArray.get(i).getName(activity.session));

						JSONObject c_item = new JSONObject();
						c_item.put("element_id", elementArray.get(i).element_id);
						c_item.put("element_name", item.getName());						

						// The condition1 frame supplies the earlier value and the condition2 frame
						// the current value. The result is current minus earlier.
						float preData = Float.parseFloat(elementArray.get(i).GetValue(find_rx[0], mContext));
						float currData = Float.parseFloat(elementArray.get(i).GetValue(find_rx[1], mContext));

						// 온도 단위 변환
						if((session.getTemperature().equals("false")) && (elementArray.get(i).element_type.equals("PTC_TYPE_SENSOR")))
						{
							// Only PTC_TYPE_SENSOR elements are passed through exchangeTempValue,
							// and only when the setting is "false". The difference below is taken
							// after this step.
							preData = (float) exchangeTempValue(false, (double) preData);
							currData = (float) exchangeTempValue(false, (double) currData);
						}

						item.setDeltaData(String.format("%.1f", preData));
						item.setCurrentData(String.format("%.1f", currData));

						float ret = currData - preData;

						// Only a positive difference gets an explicit "+". Zero and negative
						// values show as formatted.
						if (ret>0) item.setResultData("+" + String.format("%.1f", ret));
						else item.setResultData(""  + String.format("%.1f", ret));

						monitorListItem.add(item);

						// The adapter is updated and refreshed after every row, so the list grows
						// as each row is added.
						adapter.setItemList(monitorListItem);
						adapter.notifyDataSetChanged();

						// *_Pre 값은 v2에, *_Current 값은 v1에 삽입한다
						c_item.put("v2", String.format("%.1f", preData));
						c_item.put("v1", String.format("%.1f", currData));
						InputValue.put(c_item);
					}
					
					usage_data.InputValue = InputValue.toString();
					DebugLog.i("usage_data.MonitorTime : " + usage_data.MonitorTime);
					DebugLog.i("usage_data.InputValue : " + usage_data.InputValue);					
				}
				else {
					// The dialog text is the condition JSON with quotes and braces removed and
					// commas turned into line breaks, so each key:value pair sits on its own line.
					activity.customDialog.setConfig(activity.getString("msg_wrong_condition"), 	condition.toString().replaceAll("\"", "").replaceAll(",", "\n").replaceAll("\\}", "").replaceAll("\\{", ""), false);
					activity.customDialog.setPosOnlyButtonText(activity.getString("txt_close"));
					activity.customDialog.show();
				}
			} 

			// Also reached when the received list is empty; in that case no rows and no dialog are
			// shown.
			webvDescript.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

			tvTitle.setText(CCommon.DecodeBase64(vertex.getCaption()));

			String file_loc = decode_description(vertex.getUID(), vertex.getDescription());
			webvDescript.loadUrl(file_loc);

		}  
		catch(Exception e){
			DebugLog.e(e);
		}

	}

	/**
	 * Empty because the constructor already builds the whole page.
	 */
	@Override
	@SuppressLint("NewApi")
	void generate_page() {
	}
}
