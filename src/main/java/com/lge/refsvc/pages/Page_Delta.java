/*
 * Builds a page that lists, for each selected protocol element, an earlier value, the current
 * value and their difference, read from received data frames. The constructor does all the work.
 * It inflates the layout and loads the description into the web view. It reads the delta time and
 * element IDs from the vertex data, trying JSON first and a regex scan second. It then picks an
 * earlier frame from the logic manager's received-data list, compares it with rx_data, and fills
 * the list adapter and usage_data.InputValue.
 */
package com.lge.refsvc.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.refsvc.R;
import com.lge.refsvc.adapter.MonitorListAdapter;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CMonitorItem;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CProtocolElement;
import com.lge.refsvc.item.CVertex;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page_Delta extends Page_Common {

	private ListView monitorListView = null;
	private MonitorListAdapter adapter = null;
	private CProtocolElement element = null;
	private Context mContext = null;
	/**
	 * The earlier frame that rx_data is compared against. Null means no comparison, and each row
	 * then shows 0.0 as its earlier value.
	 */
	private byte[] prevData = null;
	private ArrayList<CMonitorItem> monitorListItem = new ArrayList<CMonitorItem>();
	/**
	 * Elements in the order their IDs appear in the vertex data. A repeated ID gives a repeated
	 * row.
	 */
	private List<CProtocolElement> elementArray = new ArrayList<CProtocolElement>();
	private Page_Common_Webview page_Common_Webview = null;
	private SessionManager session = null;

	/**
	 * Any exception thrown here is logged and stops construction, leaving whatever was already set
	 * up on the page.
	 */
	public Page_Delta(Context context, CVertex vertex, CProtocol protocol) {
		super(context, vertex);
		try {
			DebugLog.v("Page_Delta");
			mContext = context;
			session = new SessionManager(mContext);
			
			page_content_view = inflater.inflate(R.layout.page_type_delta, PageContent, false);

			tvTitle = (TextView) page_content_view.findViewById(R.id.title_textview);
			monitorListView= (ListView) page_content_view.findViewById(R.id.monitor_listview);		

			page_Common_Webview = (Page_Common_Webview) page_content_view.findViewById(R.id.page_Common_Webview);
			webvDescript = page_Common_Webview.getObserwebview();
			// Hides the list while the description web view is shown and restores it otherwise, so
			// the two never show together.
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
			
			webvDescript.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
			

			tvTitle.setText(CCommon.DecodeBase64(vertex.getCaption()));

			String file_loc = decode_description(vertex.getUID(), vertex.getDescription());
			DebugLog.v("caption : "+CCommon.DecodeBase64(vertex.getCaption()));
			DebugLog.v("file_name : "+CCommon.DecodeBase64(vertex.getCaption()));
			webvDescript.loadUrl(file_loc);
			set_description();		
			adapter = new MonitorListAdapter(mContext);
			monitorListView.setAdapter(adapter);

			String desc = CCommon.DecodeBase64(vertex.getData());
			String deltaTime = null;

			List<String> list_element_ID = new ArrayList<String>();

			try
			{
				DebugLog.v("new ver");

				// The JSON form has a "delta_time" string and an "element_list" array of objects
				// holding "element_id". Any failure here, including a missing key or plain text,
				// falls through to the regex parsing below.
				JSONObject obj = new JSONObject(desc);
				deltaTime = obj.getString("delta_time");
				JSONArray list_element = obj.getJSONArray("element_list");
				for(int i = 0; i < list_element.length(); i++)
				{
					list_element_ID.add(list_element.getJSONObject(i).getString("element_id"));
				}
			}catch(Exception e){
				DebugLog.v("old ver");

				try{
					// 딜레이 시간 파싱
					Pattern pattern = Pattern.compile("\"Delta_Time\"\\s*,\\s*\"Value\"\\s*:\"(\\d+)\"");
					// Only the first match is used. If nothing matches, deltaTime stays null.
					Matcher matcher = pattern.matcher(desc);
					if (matcher.find()) {
						deltaTime = matcher.group(1);
					}

					// Every GUID-shaped token in the text becomes an element ID, in order of
					// appearance. Braces are kept in the ID when the text has them.
					Pattern pattern2 = Pattern.compile("\\{?\\p{XDigit}{8}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{12}\\}?", 
							Pattern.MULTILINE);
					Matcher matcher2 = pattern2.matcher(desc);

					while(matcher2.find()){
						list_element_ID.add(matcher2.group(0));
					}
				}catch(IllegalStateException ex){
					ex.getStackTrace();	    			
				}	
			}

			//이전데이터 가져오기

			int prevDataIndex = (Integer.parseInt(deltaTime) * 10);

			// prevDataIndex counts received frames back, because delta_time is scaled by 10, so
			// "3" gives 30. If no delta time was found, parsing it throws and the outer catch ends
			// construction with an empty list.
			List<byte[]> list_rx_data = activity.logicManager.GetRxDataList();

			DebugLog.i("prevDataIndex : " + prevDataIndex +"list_rx_data.size(): "+ list_rx_data.size());

			// When prevDataIndex is zero or negative, or no frames exist, prevData stays null and
			// the single-value branch below is used.
			if(prevDataIndex > 0 && list_rx_data.size() > 0)
			{
				// With 100 frames and prevDataIndex 30, prevData is frame 70; with fewer frames than
				// prevDataIndex, the first (oldest) frame in the list is used instead.
				if(list_rx_data.size() >= prevDataIndex)
					prevData = list_rx_data.get(list_rx_data.size() - prevDataIndex);
				else
					prevData = list_rx_data.get(0);

				DebugLog.i("prevDataIndex : " + prevDataIndex);
				DebugLog.i("list_rx_data.size : " + list_rx_data.size());
				DebugLog.i("list_rx_data.size - prevDataIndex : " + (list_rx_data.size()-prevDataIndex));
			}

			// 선택된 element를 가져옴
			for(int i =0; i<list_element_ID.size(); i++) {
				element = CProtocol.GetElement(protocol, list_element_ID.get(i));
				elementArray.add(element);
			}

			try {
				DebugLog.i("elementArray.size()"+elementArray.size());
				JSONArray InputValue = new JSONArray();
				// Cleared so the adapter only receives rows from this build.
				monitorListItem.clear();

				for(int i = 0; i < elementArray.size(); i++) {
					CMonitorItem item = new CMonitorItem();
					item.setName(elementArray.get(i).getName(activity.session));

					JSONObject c_item = new JSONObject();
					// Each row is also recorded as JSON with element_id, element_name, v1 (earlier
					// value) and v2 (current value), collected into InputValue.
					c_item.put("element_id", elementArray.get(i).element_id);
					c_item.put("element_name", item.getName());

					if (prevData != null) {
						// GetValue returns text that is parsed as a float. A non-numeric value
						// throws, and the inner catch then drops the whole list, not just this
						// row.
						float currDeg = Float.parseFloat(elementArray.get(i).GetValue(rx_data, mContext));
						float preDeg = Float.parseFloat(elementArray.get(i).GetValue(prevData, mContext));	
						float ret;

						// 온도일 경우 (Fahrenheit로 설정된 경우)
						if((elementArray.get(i).element_type.equals("PTC_TYPE_SENSOR")) && (session.getTemperature().equals("false")))
						{
							double curr_temp = currDeg;
							double pre_temp = preDeg;

							// Converts Celsius to Fahrenheit and rounds to one decimal, using US
							// symbols so the result parses back with a dot. The difference is then
							// taken from the rounded values: 3.0 becomes 37.4 and 4.0 becomes
							// 39.2, giving +1.8.
							curr_temp = curr_temp*1.8 + 32;
							pre_temp = pre_temp*1.8 + 32;	

							DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

							currDeg = Float.parseFloat(df.format(curr_temp));
							preDeg = Float.parseFloat(df.format(pre_temp));									

							item.setDeltaData(String.format("%.1f", preDeg));
							item.setCurrentData(String.format("%.1f", currDeg));


							ret = currDeg - preDeg;
							String retFormat = String.format("%.1f", ret);

							DebugLog.i("(prevData != null)" + " ret: " + ret + " retFormat: " + retFormat);

							// Only a positive difference gets an explicit "+". A negative one
							// already carries "-", and zero shows as 0.0.
							if (ret>0) item.setResultData("+" + retFormat);
							else item.setResultData(retFormat);	
						}
						else
						{
							// All other elements keep their raw values, rounded only when
							// formatted.
							item.setDeltaData(String.format("%.1f", preDeg));
							item.setCurrentData(String.format("%.1f", currDeg));

							ret = currDeg - preDeg;
							String retFormat = String.format("%.1f", ret);

							DebugLog.i("(prevData != null)" + " ret: " + ret + " retFormat: " + retFormat);

							if (ret>0) item.setResultData("+" + retFormat);
							else item.setResultData(retFormat);								
						}

						monitorListItem.add(item);
														
						c_item.put("v1", String.format("%.1f", preDeg));
						c_item.put("v2", String.format("%.1f", currDeg));
						
					}
					 else {
						// With no earlier frame, the delta column shows 0.0 and the result equals
						// the current value, with "+" when it is positive.
						float ret = Float.parseFloat(elementArray.get(i).GetValue(rx_data, mContext));
														
						// 온도일 경우 (Fahrenheit로 설정된 경우)
						if((elementArray.get(i).element_type.equals("PTC_TYPE_SENSOR")) && (session.getTemperature().equals("false")))
						{
							double curr_temp = ret;
							
							// Uses the same conversion and one-decimal rounding as the branch
							// above.
							curr_temp = curr_temp*1.8 + 32;					
							
							DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
							
							ret = Float.parseFloat(df.format(curr_temp));							
												
						}

						String retFormat = String.format("%.1f", ret);

						DebugLog.i("(prevData == null)" + " ret: " + ret + " retFormat: " + retFormat);

						item.setDeltaData("0.0");
						item.setCurrentData(retFormat);

						if (ret>0) item.setResultData("+" + retFormat);
						else item.setResultData(retFormat);

						monitorListItem.add(item);
						
						c_item.put("v1", "0.0");
						c_item.put("v2", retFormat);
					}					

					InputValue.put(c_item);
				}		

				// The adapter receives the list only after every row is built.
				adapter.setItemList(monitorListItem);
				adapter.notifyDataSetChanged();
				usage_data.InputValue = InputValue.toString();

				DebugLog.i("usage_data.MonitorTime : " + usage_data.MonitorTime);
				DebugLog.i("usage_data.InputValue : " + usage_data.InputValue);
				
			} catch(Exception e) {
				// If any row fails, rows built before it never reach the adapter and InputValue is
				// left unset.
				DebugLog.e(e);
			}	

		} catch(Exception e){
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
