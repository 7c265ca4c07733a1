/*
 * Builds a monitoring page whose layout depends on whether the vertex's Base64-decoded data parses
 * as a JSON array. If it does, each protocol element gets its own MonitorView row in a
 * LinearLayout, stored in a map by element id. If not, the page uses an older layout with one name
 * label and one value label for a single element. Both layouts hide the value area while the
 * description web view is expanded. A receive listener turns each incoming byte frame into
 * displayed values and writes a text summary to usage_data.InputValue; elementArr being non-null
 * selects the multi-element branch.
 */
package com.lge.refsvc.pages;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.refsvc.P60_SvcLogic_Activity;
import com.lge.refsvc.R;
import com.lge.refsvc.app.MonitorView;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CProtocolElement;
import com.lge.refsvc.item.CVertex;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page_Monitor extends Page_Common {

	private ArrayList<CProtocolElement> elementArr = null;
	private CProtocolElement element = null;
	private SessionManager session = null;
	private Context mContext = null;
	private CProtocol protocol = null;
	private LinearLayout contentValues = null;

	// Views of the old (single element) layout
	private TextView tvMoniter, tvMoniterName;
	private HashMap<String, MonitorView> monitorViews = new HashMap<String, MonitorView>();

	private Page_Common_Webview page_Common_Webview = null;

	private int count = 0;

	/**
	 * The outer try logs any setup failure and carries on, so set_description still runs even when
	 * building the layout fails partway.
	 */
	public Page_Monitor(Context context, CVertex _vertex, CProtocol _protocol) {
		super(context, _vertex);
		try{
			DebugLog.v("Page_Monitor");

			mContext = context;
			session = new SessionManager(mContext);


			try{
				DebugLog.v("new ver");

				// New format data is a JSON array; anything else falls back to the old layout
				new JSONArray(CCommon.DecodeBase64(_vertex.getData()));
				protocol = _protocol;
				page_content_view = inflater.inflate(R.layout.page_type_monitor, PageContent, false);
				tvTitle = (TextView)page_content_view.findViewById(R.id.title1);
				contentValues = (LinearLayout)page_content_view.findViewById(R.id.content_values);
				page_Common_Webview = (Page_Common_Webview)page_content_view.findViewById(R.id.page_Common_Webview);
				webvDescript = page_Common_Webview.getObserwebview();
				tvTitle.setText(activity.getString("txt_question"));

				// While the description is expanded the value list is hidden, and it is shown
				// again when the description collapses.
				page_Common_Webview.setOnStateChangeListener(new Page_Common_Webview.OnStateChangeListener() {

					@Override
					public void onChanged(boolean expand) {
						if(expand){
							contentValues.setVisibility(View.GONE);
						}else{
							contentValues.setVisibility(View.VISIBLE);
						}
					}
				});

				webvDescript.setOverScrollMode(View.OVER_SCROLL_NEVER);
				// The elements come from the same decoded data that passed the JSON check, and
				// each element's element_id is the key that links it to its MonitorView for the
				// receive listener.
				elementArr = CProtocol.initElements(protocol, CCommon.DecodeBase64(_vertex.getData()));

				int elementCount =elementArr.size();
				for(int i=0;i<elementCount;i++){


					CProtocolElement tempElement = elementArr.get(i);
					String monitorViewKey = tempElement.element_id;
					MonitorView view = new MonitorView(mContext, monitorViewKey);
					// Every row has weight 1, so the rows split the available height equally.
					view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
					view.getMonitorNameTextVIew().setText(tempElement.getName(session));
					int monitorNameLength = view.getMonitorNameTextVIew().getText().toString().length();
					float monitorNameTextSize = view.getMonitorNameTextVIew().getTextSize();
					// Shrink long names: 1.5px less per character beyond 12
					if(monitorNameLength-12>0){
						// For example, a 16-character name at 30px gives 4 extra characters, so 30
						// - 4 * 1.5 = 24px.
						int tempBigLength = monitorNameLength-12;
						view.getMonitorNameTextVIew().setTextSize(TypedValue.COMPLEX_UNIT_PX, monitorNameTextSize - tempBigLength*1.5f);
					}else{
						// Names of 12 characters or fewer keep their current pixel size.
						view.getMonitorNameTextVIew().setTextSize(TypedValue.COMPLEX_UNIT_PX, monitorNameTextSize);
					}


					contentValues.addView(view);
					// A divider goes only between rows, so three elements produce two lines.
					if(i<elementCount-1){
						View line = new View(mContext);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelOffset(R.dimen.line_height));
						line.setLayoutParams(lp);
						line.setBackgroundColor(Color.parseColor("#eeeeee"));
						contentValues.addView(line);
					}
					monitorViews.put(monitorViewKey, view);
				}
				contentValues.invalidate();
				// The decoded caption replaces the question text set earlier as the title.
				tvTitle.setText(CCommon.DecodeBase64(vertex.getCaption()));
				String uri = decode_description(vertex.getUID(), vertex.getDescription());
				webvDescript.loadUrl(uri);
			} catch (Exception ee) {
				DebugLog.v("old ver");

				// This branch also runs when decoding fails or when any step of the new-layout
				// setup throws.
				element = CProtocol.GetElement(_protocol, CCommon.DecodeBase64(_vertex.getData()));
				page_content_view = inflater.inflate(R.layout.page_type_monitor_old, PageContent, false);
				contentValues = (LinearLayout)page_content_view.findViewById(R.id.content1);
				tvTitle = (TextView)page_content_view.findViewById(R.id.title1);

				tvMoniterName = (TextView)page_content_view.findViewById(R.id.txtMonitorName);
				tvMoniter = (TextView)page_content_view.findViewById(R.id.txtMoniter);
				page_Common_Webview = (Page_Common_Webview)page_content_view.findViewById(R.id.page_Common_Webview);
				webvDescript = page_Common_Webview.getObserwebview();

				page_Common_Webview.setOnStateChangeListener(new Page_Common_Webview.OnStateChangeListener() {

					@Override
					public void onChanged(boolean expand) {
						if(expand){
							contentValues.setVisibility(View.GONE);
						}else{
							contentValues.setVisibility(View.VISIBLE);
						}
					}
				});

				// The page falls back to the context as the activity so that the getString calls
				// below have an activity to use.
				if(activity==null){
					activity = (P60_SvcLogic_Activity)mContext;
				}

				tvMoniterName.setText(activity.getString("txt_monitoring_data"));
				tvMoniter.setText(activity.getString("txt_dot_dot_dot"));
				tvTitle.setText(CCommon.DecodeBase64(vertex.getCaption()));
				String uri = decode_description(vertex.getUID(), vertex.getDescription());
				webvDescript.loadUrl(uri);
				// This replaces the "monitoring data" label set above, so the name shows the
				// receiving message until a frame arrives.
				tvMoniterName.setText(activity.getString("msg_data_receiving"));
			}

			// The listener is created after either branch, so it sees whichever of elementArr or
			// element was set.
			rx_listener = get_rx_data_listener();
		} catch (Exception e) {
			DebugLog.e(e);
		}
		set_description();
	}
	@Override
	public void init() {
		super.init();	
		elementArr = null;
	}
	/*
	 * (non-Javadoc)
	 * @see com.lge.refsvc.pages.Page_Common#generate_page()
	 */
	@Override
	void generate_page() {
		
	}

	private IRxDataListener get_rx_data_listener() {

		return new IRxDataListener(){

			@Override
			public void receive_rx_data(byte[] _data) {
				try{
					String element_value;

					// A non-null elementArr means the multi-element layout is in use.
					if(elementArr!=null){
						JSONArray jsonArr = new JSONArray();
						int elementArrCount = elementArr.size();


						for(int i=0;i<elementArrCount;i++){
							CProtocolElement tempElement = elementArr.get(i);
							String monitorViewKey = tempElement.element_id;
							// The view is found by the same element_id key that was used when it
							// was built.
							MonitorView monitorView  = monitorViews.get(monitorViewKey);
							element_value = tempElement.GetValue(_data, mContext);

							JSONObject jsonObj = new JSONObject();
							jsonObj.put("element_id", tempElement.element_id);
							jsonObj.put("element_name", tempElement.getName(session));
							// Sensor values are read as Celsius and converted with F = C * 1.8 +
							// 32; for example 25 becomes "77F/25C" with the "#.#" format. A value
							// that fails to parse throws, so the remaining elements are skipped
							// and InputValue stays unchanged for this frame.
							if(elementArr.get(i).element_type.equals("PTC_TYPE_SENSOR")){
								DecimalFormat temperatureFormat = new DecimalFormat("#.#");
								float value = Float.parseFloat(element_value);
								String temperatureText;
								// When the session's temperature setting is "false", the row shows
								// the Fahrenheit figure; otherwise it shows the raw value. The
								// summary text is the same in both cases.
								if(session.getTemperature().equals("false")){
									double fahrenheit = value * 1.8 + 32.0;
									element_value = temperatureFormat.format(fahrenheit);
									temperatureText = element_value + "F/" + temperatureFormat.format(value) + "C";
								}else{
									double fahrenheit = value * 1.8 + 32.0;
									temperatureText = temperatureFormat.format(fahrenheit) + "F/" + temperatureFormat.format(value) + "C";
								}
								jsonObj.put("value", temperatureText);
							}else{
								jsonObj.put("value", element_value);
							}


							jsonArr.put(jsonObj);
							monitorView.getMonitorValueTextView().setText(element_value);
						}

						count++;
						// The summary is one JSON object per element, in element order, with
						// element_id, element_name and value.
						usage_data.InputValue = jsonArr.toString();

					}else{
						// With neither layout's element set, the frame is ignored.
						if(element==null){
							return;
						}


						element_value = element.GetValue(_data, mContext);
						DebugLog.i("element_value : " + element_value);
						// Non-sensor values are stored exactly as returned.
						if(!element.element_type.equals("PTC_TYPE_SENSOR")){
							usage_data.InputValue = element_value;
						}else{
							DecimalFormat temperatureFormat = new DecimalFormat("#.#");
							float value = Float.parseFloat(element_value);
							String temperatureText;
							if(session.getTemperature().equals("false")){
								double fahrenheit = value * 1.8 + 32.0;
								element_value = temperatureFormat.format(fahrenheit);
								temperatureText = element_value + "F/" + temperatureFormat.format(value) + "C";
							}else{
								double fahrenheit = value * 1.8 + 32.0;
								temperatureText = temperatureFormat.format(fahrenheit) + "F/" + temperatureFormat.format(value) + "C";
							}

							usage_data.InputValue = temperatureText;
						}

						// The label shows Fahrenheit only when the "false" branch above ran.
						tvMoniter.setText(element_value);
					}

					DebugLog.i("usage_data.MonitorTime : " + usage_data.MonitorTime);
					DebugLog.i("usage_data.InputValue : " + usage_data.InputValue);
				}catch(Exception e){
					DebugLog.e(e);
				}
			}
		};
	}
}
