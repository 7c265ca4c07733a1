/*
 * Shows a live chart of received data packets for the elements named in the vertex data, plus a
 * description web view. The constructor builds the layout, marks every configured element
 * selected, seeds the shared CGraphManager with stored packets, and installs a receive listener
 * that keeps adding new packets. A menu button sends all protocol elements and the current graph
 * settings to P62_SvcGraph_Menu; the returned item list reaches reDrawGraph, which rebuilds the
 * selection and the renderer. selectedIdList and selectedGraphElementList hold the current
 * selection for both paths. For the admin user id, samples from a demo file are placed on the
 * chart before the stored data.
 */
package com.lge.refsvc.pages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.refsvc.P62_SvcGraph_Menu;
import com.lge.refsvc.R;
import com.lge.refsvc.app.AppConfig;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CEdge;
import com.lge.refsvc.item.CLogicManager;
import com.lge.refsvc.item.CGraphElement;
import com.lge.refsvc.item.CGraphManager;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CProtocolElement;
import com.lge.refsvc.item.CVertex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONObject;

public class Page_Graph extends Page_Common {
	private LinearLayout lo_graph = null;
	private List<CGraphElement> graph_elements = null;
	private CGraphManager graph_manager = null;
	private RelativeLayout content_layout = null;
	private SessionManager session = null;
	private Context context = null;
	private Button menu_btn = null;
	private Button orient_btn = null;
	private CProtocol protocol = null;
	/**
	 * IDs of the elements drawn on the chart; used to decide which menu entries get colour, weight
	 * and distance settings.
	 */
	private ArrayList<String> selectedIdList = new ArrayList<String>();
	/**
	 * Selected graph elements keyed by ElementID, holding the settings sent to the menu.
	 */
	private HashMap<String, CGraphElement> selectedGraphElementList = new HashMap<String, CGraphElement>();;
	private Page_Common_Webview page_Common_Webview = null;

	public Page_Graph(Context context, CVertex vertex, CProtocol protocol) {
		super(context, vertex);

		try {
			DebugLog.i("Page_Graph");
			this.context = context;
			this.protocol = protocol;
			session = new SessionManager(context);
			// The vertex data is Base64 text that CGraphElement parses into the chart's element
			// list.
			graph_elements = CGraphElement.GetGraphElement(CCommon
					.DecodeBase64(this.vertex.getData()));
			page_content_view = inflater.inflate(
					R.layout.page_type_graph, PageContent, false);
			tvTitle = (TextView) page_content_view.findViewById(R.id.title1);
			lo_graph = (LinearLayout) page_content_view
					.findViewById(R.id.chart_container);
			content_layout = (RelativeLayout) page_content_view
					.findViewById(R.id.content_layout);
			this.page_Common_Webview = (Page_Common_Webview)page_content_view.findViewById(R.id.page_Common_Webview);
			this.webvDescript = this.page_Common_Webview.getObserwebview();
			// When the description view reports itself invisible the chart area is hidden, and
			// shown again otherwise.
			this.page_Common_Webview.setOnStateChangeListener(new Page_Common_Webview.OnStateChangeListener(){

				@Override
				public void onChanged(boolean isInvisible) {
					if(isInvisible)
			    		content_layout.setVisibility(View.GONE);
			    	else
			    		content_layout.setVisibility(View.VISIBLE);
				}
				
			});
			// remove overscroll effect
			webvDescript.setOverScrollMode(View.OVER_SCROLL_NEVER);

			tvTitle.setText(CCommon.DecodeBase64(this.vertex.getCaption()));
			
			String descriptionUrl = decode_description(this.vertex.getUID(), this.vertex.getDescription());
			webvDescript.loadUrl(descriptionUrl);

			// Each element is taken out and put back at the same index after getting its protocol
			// name and a selected flag of "1", so the list keeps its order and size.
			for (int i = 0; i < graph_elements.size(); i++) {
				CGraphElement graph_item = graph_elements.get(i);

				graph_elements.remove(i);
				graph_item.ElementName = activity.protocol.getElementName(
						graph_item.ElementID, session);
				graph_item.ElementSelected = "1";
				selectedIdList.add(graph_item.ElementID);
				selectedGraphElementList.put(graph_item.ElementID, graph_item);
				graph_elements.add(i, graph_item);
			}

			graph_manager = CGraphManager.getInstance(context);
			// The singleton manager is initialised with the stored receive dates and packets
			// before its view is added to the layout.
			graph_manager.initialize(graph_elements, activity.logicManager.GetRxDateList(), activity.logicManager.GetRxDataList());

			GraphicalView GV = graph_manager.getGraphicalView();
			lo_graph.addView(GV);

			// Each tap release toggles the menu and orientation buttons together; returning false
			// lets the chart still handle the touch.
			GV.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (menu_btn.getVisibility() == View.VISIBLE) {
							menu_btn.setVisibility(View.GONE);
							orient_btn.setVisibility(View.GONE);
						} else {
							menu_btn.setVisibility(View.VISIBLE);
							orient_btn.setVisibility(View.VISIBLE);
						}
					}

					return false;// (true if the listener has consumed the event,
									// false otherwise)
				}

			});

			menu_btn = (Button) page_content_view.findViewById(R.id.menu_btn);
			menu_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(activity, P62_SvcGraph_Menu.class);
						JSONArray array = new JSONArray();

						// Every protocol element is sent to the menu, but only selected ones carry
						// ElementColor, ElementWeight, ElementDistance and ElementSelected.
						for (int j = 0; j < protocol.protocol_elements.size(); j++) {
							CProtocolElement e = protocol.protocol_elements
									.get(j);
							JSONObject info = new JSONObject();
							info.put("ElementID", e.element_id);
							info.put("ElementName", e.getName(activity.session));
							info.put("ElementType", e.element_type);
							info.put("ElementPosition", e.element_position);
							info.put("ElementDecoration", e.element_decoration);
							if (selectedIdList.contains(e.element_id)) {

								CGraphElement element = selectedGraphElementList
										.get(e.element_id);
								info.put("ElementColor", element.ElementColor);
								info.put("ElementWeight", element.ElementWeight);
								info.put("ElementDistance",
										element.ElementDistance);
								info.put("ElementSelected",
										element.ElementSelected);
							}

							array.put(info);
						}

						i.putExtra("items", array.toString());
						// Request code 3000 identifies the menu result when it returns to the
						// activity.
						activity.startActivityForResult(i, 3000);
					} catch (Exception e) {
						DebugLog.e(e);
					}
				}
			});

			orient_btn = (Button) page_content_view
					.findViewById(R.id.orient_btn);
			orient_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Landscape hides the title and description to give the chart the full screen
					// and sets display mode 1; portrait restores them with mode 0.
					if (activity.currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						tvTitle.setVisibility(View.VISIBLE);
						page_Common_Webview.setVisibility(View.VISIBLE);
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						activity.setDisplayMode(0);
					} else {
						tvTitle.setVisibility(View.GONE);
						page_Common_Webview.setVisibility(View.GONE);
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						activity.setDisplayMode(1);
					}
				}
			});

			List<byte[]> data_rx_list = activity.logicManager
					.GetRxDataList();
			List<Date> date_rx_list = activity.logicManager.GetRxDateList();

			// Graph data changes between CRITICAL_SECTION_START and CRITICAL_SECTION_END, keeping
			// them apart from updateRxData calls on receive threads.
			graph_manager.CRITICAL_SECTION_START();
			// The admin branch reads demo.dat from the monitoring save path; when the file is
			// absent this branch calls no initGraphData.
			if (this.session.getUserId() != null && this.session.getUserId()
					.equals(AppConfig.ADDMIN_ID)) {
				DebugLog.v("id : ADDMIN_ID");
				File dataFile = new File(AppConfig.SAVE_PATH_MONITORING,
						"demo.dat");
				List<byte[]> list = new ArrayList<byte[]>();
				List<Date> date_list = new ArrayList<Date>();

				if (dataFile.exists()) {
					Calendar cal = Calendar.getInstance();

					// Demo samples are timed to end at the first stored receive date, or at the
					// current time when nothing has been received.
					if (date_rx_list.size() < 1)
						cal.setTime(new Date(System.currentTimeMillis()));
					else
						cal.setTime(date_rx_list.get(0));

					// Each line of the file is one Base64 packet; a read error is logged and the
					// lines read so far are still used.
					try (BufferedReader br = new BufferedReader(new FileReader(
								dataFile))) {

						while (true) {
							String line = br.readLine();

							if (line == null)
								break;
							byte[] byteData = Base64.decode(line,
									Base64.DEFAULT);
							list.add(byteData);
						}
					} catch (Exception e) {
						DebugLog.e(e);
					}

					// Example: 60 lines with a first receive date of 10:00:00 start the clock at
					// 09:59:00 and feed samples at 09:59:01 through 10:00:00, one second apart.
					cal.add(Calendar.SECOND, -list.size());
					date_list.add(cal.getTime());
					for (int i = 0; i < list.size(); i++) {
						cal.add(Calendar.SECOND, 1);
						graph_manager.updateRxData(list.get(i), cal.getTime());
					}

					date_list.add(cal.getTime());

					// With more than one stored date the real data is added after the demo
					// samples, and the first date is replaced by the demo start so the x axis
					// begins there.
					if (date_rx_list.size() > 1) {
						graph_manager.initGraphData(data_rx_list,
								date_rx_list);
						date_rx_list.set(0, date_list.get(0));
					} else {
						// Otherwise the two-entry list of demo start and end dates stands in for
						// the receive dates.
						date_rx_list = date_list;
					}

				}

			} else { // admin id가 아니면
				graph_manager.initGraphData(data_rx_list, date_rx_list);
			}

			graph_manager.CRITICAL_SECTION_END();

			// set x axis range
			if (date_rx_list.size() > 2) {
				// The x range is set only when there are more than two dates, so a two-entry demo
				// list leaves it unset.
				graph_manager.SetXAxis(date_rx_list.get(0),
						date_rx_list.get(date_rx_list.size() - 1));
			}

			graph_manager.RefreshChart();

			// From here on each received packet is added to the chart by the listener below.
			this.rx_listener = get_rx_data_listener();
			// The menu result Intent carrying "items" is passed to reDrawGraph.
			graphMenuChangeListener = new GraphMenuChangedListener() {
				@Override
				public void onChanged(Intent i) {
					reDrawGraph(i);
				}
			};

			Handler handler = new Handler();
			// Three seconds after the page opens both buttons are hidden; a tap on the chart shows
			// them again.
			handler.postDelayed(new Runnable() {
				public void run() {
					menu_btn.setVisibility(View.GONE);
					orient_btn.setVisibility(View.GONE);
				}
			}, 3000);
			
			this.set_description();
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}

	/**
	 * Builds a listener that, once the manager reports Initialized, adds each received packet on a
	 * new thread with a null date; packets arriving before that are dropped.
	 */
	private IRxDataListener get_rx_data_listener() {
		IRxDataListener listener = new IRxDataListener() {

			@Override
			public void receive_rx_data(final byte[] _data) {
				if (graph_manager != null && graph_manager.Initialized == true) {
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							graph_manager.updateRxData(_data, null);
						}

					});

					t.start();
				}
			}
		};

		return listener;
	}

	@Override
	protected View.OnClickListener get_click_listener(final CEdge _edge) {
		View.OnClickListener ls = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					DebugLog.v("get_click_listener");

					if (rx_data != null && rx_data.length > 0) {
						byte[] data_b64 = Base64.encode(rx_data, Base64.DEFAULT);
						String monitorValue = new String(data_b64, Charset.forName("UTF-8"));

						usage_data.MonitorData = monitorValue;
						usage_data.MonitorTime = CCommon.GetCurrentTime();
						// The whole stored packet list is saved as JSON input value, not only the
						// current packet.
						usage_data.InputValue = CCommon
								.GetJSONString(activity.logicManager
										.GetRxDataList());

						if (NextPageListener != null) {
							NextPageListener.moveNextPage(CLogicManager.MoveType.NEXT, _edge, usage_data);
						}

						DebugLog.i("usage_data.MonitorTime : " + usage_data.MonitorTime);
						DebugLog.i("usage_data.InputValue : " + usage_data.InputValue);
					}
				} catch (Exception e) {
					DebugLog.e(e);
				}
			}
		};

		return ls;
	}

	@Override
	void generate_page() {
	}

	/**
	 * Rebuilds the selection from the menu's "items" JSON, keeping only entries whose
	 * ElementSelected is "1", then passes the new element list and stored data to the renderer. A
	 * missing key throws before setRenderer, leaving the lists holding only the entries parsed so
	 * far.
	 */
	public void reDrawGraph(Intent intent) {
		try {
			DebugLog.v("reDrawGraph");
			// All three selection collections are emptied first so deselected elements disappear.
			graph_elements.clear();
			selectedIdList.clear();
			selectedGraphElementList.clear();

			JSONArray jsonArray = new JSONArray(intent.getStringExtra("items"));

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);

				CGraphElement element = new CGraphElement();

				// Only selected entries are read for colour, weight and distance.
				if (obj.getString("ElementSelected").equals("1")) {
					selectedIdList.add(obj.getString("ElementID"));
					element.ElementID = obj.getString("ElementID");
					element.ElementName = obj.getString("ElementName");
					element.ElementType = obj.getString("ElementType");
					element.ElementPosition = obj.getString("ElementPosition");
					element.ElementDecoration = obj
							.getString("ElementDecoration");
					element.ElementColor = obj.getString("ElementColor");
					element.ElementWeight = obj.getString("ElementWeight");
					element.ElementDistance = obj.getString("ElementDistance");
					element.ElementSelected = obj.getString("ElementSelected");

					graph_elements.add(element);
					selectedIdList.add(obj.getString("ElementID"));
					selectedGraphElementList.put(obj.getString("ElementID"),
							element);
				}
			}
			// The renderer is rebuilt from the full stored date and packet lists, so earlier data
			// is redrawn with the new element set.
			graph_manager.setRenderer(graph_elements, activity.logicManager.GetRxDateList(), activity.logicManager.GetRxDataList());
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}
}
