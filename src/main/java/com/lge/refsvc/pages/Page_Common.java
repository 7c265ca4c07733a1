/*
 * Base for the pages of a flowchart-driven service screen: the constructor clears the temp folder,
 * lets the subclass build its content in generate_page, configures the description web view, and
 * then adds one button per outgoing edge of the current vertex. Static fields hold state shared by
 * every page: the content and button containers, the navigation and receive listeners, the temp
 * path, the last received bytes and the list of created buttons. ReceiveData stores incoming bytes
 * and forwards them to rx_listener, and a button click Base64-encodes those bytes into the usage
 * data handed to NextPageListener. Scrolling or double-tapping the description slides the button
 * panel out of or into view, and init nulls the shared state.
 */
package com.lge.refsvc.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lge.refsvc.P60_SvcLogic_Activity;
import com.lge.refsvc.app.ObservableWebView;
import com.lge.refsvc.app.XMhtExtractor;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CEdge;
import com.lge.refsvc.item.CLogicManager;
import com.lge.refsvc.item.CPageCreator;
import com.lge.refsvc.item.CSvcLogic;
import com.lge.refsvc.item.CSvcUsageData;
import com.lge.refsvc.item.CVertex;
import com.lge.refsvc.svcmonitor.CMonitor;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/*********************************************************
 *  페이지 공통 Abstract Class. 
 *********************************************************/
public abstract class Page_Common
{
	/********************* Index of Vertex Type *********************/
	public interface VertexType
	{
		/**
		 * Numeric vertex type codes, compared with vertex.getType(); generate_buttons uses Calc
		 * and DeltaCalc to skip button creation.
		 */
		public final static int Start = 0;
		public final static int Normal = 1;
		public final static int End = 2;
		public final static int Input = 3;
		public final static int Comm = 4;
		public final static int Delay = 5;
		public final static int Calc = 6;
		public final static int Result = 7;
		public final static int Graph = 8;
		public final static int Splash = 9;
		public final static int Delta = 10;
		public final static int Delta2 = 11;
		public final static int DeltaCalc = 12;
	}

	/********************* Page Content(Group) */
	public static LinearLayout PageContent;
	
	/********************* Page Buttons */
	public static LinearLayout PageButtons;  
	
	/********************* Next Page Listener */
	public static CPageCreator.IPageNextListener NextPageListener;   
	
	/********************* OnReceive Data Listener */
	public static CMonitor.IReceiveDataListener RecvDataListener;  	
	
	/********************* SvcLogic Obejct */
	public static CSvcLogic SvcLogic;
	
	/********************* Temp Path */
	public static String TempPath;	
	
	/********************* EventHandler about page */
	public static IRxDataListener rx_listener = null;	
	
	/**
	 * Last bytes passed to ReceiveData, kept even when no rx_listener is set so that a later
	 * button click can still encode them.
	 */
	public static byte []rx_data = null;

	/********************* EventHandler about Orientation*/
	public interface OrientationListener
	{
		public abstract void onOrientation(boolean mode); 
	}
	protected static OrientationListener orientationListener = null;


	/********************* OnChanged Graph Menu Listener */
	public interface GraphMenuChangedListener
    {
        public abstract void onChanged(Intent intent);
    }
    protected static GraphMenuChangedListener graphMenuChangeListener = null;	

    protected CVertex vertex = null;
    protected Context context = null; 
    protected TextView tvTitle = null;; 
    protected ObservableWebView  webvDescript = null;     
    /**
     * Static and only appended to by generate_buttons; it is replaced only in init, so
     * button_enable acts on every button collected since then.
     */
    protected static List<Button> list_buttons = new ArrayList<Button>();
	protected LayoutInflater inflater = null;
	protected int button_height;
	protected int button_layout_height;
	protected View page_content_view; 
	private GestureDetectorCompat gestureDetector;
    /**
     * True while the button panel is shown; the scroll callback and the double-tap handler both
     * flip it so that they agree on the panel state.
     */
    private boolean is_buttin_show;
    /**
     * Last vertical scroll offset, compared with the new one to tell scrolling down from scrolling
     * up.
     */
    private int scroll_old_y;
    private OnDisplayStateChangeListener onDisplayStateChangeListener;
    
    public P60_SvcLogic_Activity activity; 
    protected CSvcUsageData usage_data = new CSvcUsageData();
    public DecimalFormat form = new DecimalFormat("#.#");
    
	/********************* EventListener about OnTouchListener*/
	private View.OnTouchListener WebViewTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			try
			{
				DebugLog.v("WebViewTouchListener onTouch");
				
				if (event.getAction() == MotionEvent.ACTION_UP){
					v.performClick();
				}
				
			}
			catch (Exception ex)
			{
				DebugLog.e(ex);
			}
			// Returning the detector's result routes every touch through WebViewGestureDetector,
			// which is how double taps are seen.
			return gestureDetector.onTouchEvent(event);
		}

	};



    /********************* Constructor Function of Page_Common Class */
	public Page_Common(Context context,
			CVertex nowVertex)			
	{
		try
		{
			DebugLog.v("start");
			
			// The context must be a P60_SvcLogic_Activity; otherwise the cast throws, the catch
			// logs it and none of the later setup steps run.
			activity = (P60_SvcLogic_Activity) context;
			
			this.context = context;
			this.vertex = nowVertex;		

			this.inflater = LayoutInflater.from(context);

			float density = context.getResources().getDisplayMetrics().density;
			// Converts 50 dp to pixels with rounding; at density 2.0 this gives (int)(100.0 + 0.5)
			// = 100 px.
			button_height = (int) (50.0f * density + 0.5f);

			// Height of the scrolling button area used when there are more than three edges; at
			// density 1.5, 262.5 + 0.5 gives 263 px.
			button_layout_height = (int) (175.0f * density + 0.5f);
			
			// TempPath must be set before a page is built; if it is null, new File throws inside
			// clear_temp_data, which logs the error and returns false.
			clear_temp_data();  			
			// The subclass builds its view here, and any webvDescript it assigns is then used by
			// set_description; PageButtons must already be set, since the next two steps use it.
			generate_page();  
			
			// Set Page Content
			set_description(); 

			// Set Page Buttons
			generate_buttons();
		}
		catch (Exception ex)
		{
			DebugLog.e(ex);
		}
	}


	public void setOnDisplayStateChangeListener(OnDisplayStateChangeListener _listener){
		onDisplayStateChangeListener = _listener;
	}
    

	/**************************************************************
	 * @func       : ClearTempData
	 * @brief      : Function of Clear Temp Data
	 * @param      : 
	 * @return     : Success(true) / Fail(false)
	 **************************************************************/
	public static boolean ClearTempData()
	{
		DebugLog.v("ClearTempData");
		// Static entry point so that callers can empty the temp folder without creating a page.
		return Page_Common.clear_temp_data();
	}

	/**************************************************************
	 * @func       : ReceiveData
	 * @brief      : Store data and, if rx_listener is not null,
	 *  			 call receive_rx_data
	 * @param      : byte[] rx_data
	 * @return     : void
	 **************************************************************/
	public static void ReceiveData(byte [] _rx_data)
	{
		try
		{
			DebugLog.v("ReceiveData");
			
			Page_Common.rx_data = _rx_data;
			
			// Called on the thread that delivered the data; the listener receives the same array
			// that was stored.
			if(rx_listener != null){
				rx_listener.receive_rx_data(rx_data);
			}
			
		}
		catch (Exception ex)
		{
			DebugLog.e(ex);
		}
	}	
	
	
	/**************************************************************
	 * @func       : button_enable
	 * @brief      : if Param boolean enable is true
	 *  			 button enable
	 * @param      : boolean enable
	 * @return     : void
	 **************************************************************/
	public static void button_enable(boolean enable)
	{
		try
		{
			DebugLog.v("button_enable : " + enable);  			
			for(Button button : list_buttons)
			{
				try
				{
					// Each button has its own try so that one failing button does not stop the
					// rest from being updated.
					button.setEnabled(enable);
					// Grey (#666666) matches the colour given in create_button; dark red marks the
					// disabled state.
					if(enable)
						button.setBackgroundColor(Color.parseColor("#666666"));
					else
						button.setBackgroundColor(Color.parseColor("#8B0000"));
				}
				catch(Exception ex)
				{
					DebugLog.e(ex);
				}				
			}				
		}
		catch (Exception ex)
		{
			DebugLog.e(ex);
		}
	}	
	
	
	/**************************************************************
	 * @func       : callOrientation
	 * @brief      : if orientationListener is not null
	 *  			 Execute Delegate Function
	 * @param      : boolean is_landscape
	 * @return     : void
	 **************************************************************/
	public static void callOrientation(boolean is_landscape)
	{
		DebugLog.v("callOrientation : " + is_landscape);  
		// The listener is protected static, so only a subclass can register it, and the most
		// recent registration wins.
		if(orientationListener != null)
			orientationListener.onOrientation(is_landscape);  		
	}
	

	/**************************************************************
	 * @func       : callReDrawableGraph
	 * @brief      : if graphMenuChangeListener is not null
	 *  			 Execute Delegate Function
	 * @param      : Intent data
	 * @return     : void
	 **************************************************************/
	public static void callReDrawableGraph(Intent data)
	{
		DebugLog.v("callReDrawableGraph");  
		// The Intent is passed unchanged to the subclass that registered graphMenuChangeListener.
		if(graphMenuChangeListener != null)
			graphMenuChangeListener.onChanged(data);  		
	}
	
	
	/**************************************************************
	 * @func       : clear_temp_data
	 * @brief      : Function of Clear Temp Files
	 * @param      : 
	 * @return     : Success(true) / Fail(false)
	 **************************************************************/
	protected static boolean clear_temp_data()
	{
		DebugLog.v("clear_temp_data"); 

		boolean result = true;

		try
		{
			DebugLog.v("");

			File tempFolder = new File(TempPath);
			// The folder is created when missing, so decode_description can later write into it.
			if (!tempFolder.exists())
				tempFolder.mkdir(); 

			// listFiles returns null when the path is not a directory; the loop then throws and
			// the catch sets the result to false.
			File[] files = tempFolder.listFiles();
			// Deletion goes on after a failure, so one undeletable entry (such as a non-empty
			// subfolder) gives false while the other files are still removed.
			for (File file : files)
			{
				if (!file.delete())
				{
					result = false;
				}
			} 
			DebugLog.i("return : " + result);  
		}
		catch (Exception ex)
		{
			DebugLog.e(ex);
			result = false;
		}
		return result;
	}	

	
	/**************************************************************
	 * @func       : GetPageContent
	 * @brief      : Function of Get Page Content View
	 * @param      : 
	 * @return     : View : page_content_view
	 **************************************************************/
	public View GetPageContent()
	{
		DebugLog.v("GetPageContent");  
		return page_content_view;
	}
    

	/**************************************************************
	 * @func       : set_description
	 * @brief      : if webviewDescription is not null
	 *  			 Setting default setting & Show webview
	 * @param      : 
	 * @return     : 
	 **************************************************************/
	@SuppressLint("NewApi")
	protected void set_description()
	{
		try
		{
			DebugLog.v("set_description");  
			// Only subclasses that created webvDescript in generate_page get the zoom, scroll and
			// double-tap behaviour.
			if(webvDescript == null) return;
			
			DebugLog.i("webvDescript is null : " + (webvDescript == null));  
			// Clearing the cache makes a newly extracted description file load instead of a cached
			// copy.
			webvDescript.clearCache(true);					
			
			webvDescript.getSettings().setSupportZoom(true); //지원줌
			webvDescript.getSettings().setBuiltInZoomControls(true); //내장 줌 사용 유무
			webvDescript.getSettings().setDisplayZoomControls(false); //화면 줌 컨트롤 사용유무
			
            webvDescript.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                public void onScroll(int l, int t) {
                    // Scrolling up or reaching the top shows the panel; for example, old 100 and
                    // new 80 shows it, while old 100 and new 150 moves it down by its own height
                    // and hides it.
                    if (t < scroll_old_y || t == 0) {
                    	is_buttin_show = true;
                        PageButtons.animate().translationY(0).setDuration(200L).alpha(1);
                    } else {
                    	is_buttin_show = false;
                        PageButtons.animate().translationY(PageButtons.getHeight()).setDuration(200L).alpha(1);
                    }
                    scroll_old_y = t;
                }
            });
            
            // Takes the current offset as the baseline and shows the panel at once (zero
            // duration), so every page starts with its buttons visible.
            scroll_old_y = webvDescript.getScrollY();
            PageButtons.animate().translationY(0).setDuration(0L).alpha(1);
            is_buttin_show = true;
            
            // The detector has to exist before the touch listener is attached, because
            // WebViewTouchListener calls it on every event.
            gestureDetector = new GestureDetectorCompat(this.context, new WebViewGestureDetector());
            webvDescript.setOnTouchListener(WebViewTouchListener);
            
		}
		catch (Exception ex)
		{
			DebugLog.e(ex);
		}		
	}
	
	
	class WebViewGestureDetector extends GestureDetector.SimpleOnGestureListener {
	/**
	 * @func	   : onDoubleTap
	 * @brief	   : WebView Double Tab Click Event Listener
	 * @param	   :
	 * @return	   :
	 **************************************************************/
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            try {
            	// Toggles the panel in the same way as the scroll callback, then reports the new
            	// state; returning false leaves the event unconsumed.
            	if(is_buttin_show){
            		is_buttin_show = false;
            		PageButtons.animate().translationY(PageButtons.getHeight()).setDuration(200L).alpha(1);
            	} else{
            		is_buttin_show = true;
            		PageButtons.animate().translationY(0).setDuration(200L).alpha(1);
            	}
            	if(onDisplayStateChangeListener != null){
            		onDisplayStateChangeListener.onStateChange(is_buttin_show);
            	}
            } catch(Exception ex){
            	DebugLog.e(ex);
            }

            return false;
        }
    }
	
	
	/**************************************************************
	 * @func       : generate_buttons
	 * @brief      : Create Button
	 * @param      :
	 * @return     :
	 **************************************************************/
	protected void generate_buttons()
	{
		try
		{
			DebugLog.v("generate_buttons");
					 
			// Calc and DeltaCalc pages get no edge buttons, and PageButtons keeps whatever it held
			// before.
			if(vertex.getType() == VertexType.Calc || vertex.getType() == VertexType.DeltaCalc)
				return;
			
			PageButtons.removeAllViews();
			ScrollView scroll = null;
			LinearLayout layout_for_button_3 = null;
			// get_edge_list returns null when the activity has no logicManager; size() then
			// throws, the catch logs it, and PageButtons stays emptied.
			ArrayList<CEdge> list = get_edge_list();

			// With four or more edges the buttons go into a vertical layout inside a ScrollView of
			// fixed button_layout_height, so they scroll instead of covering the page; with three
			// or fewer they are added straight to PageButtons.
			if (list.size() > 3)
            {
                scroll = new ScrollView(context);
                layout_for_button_3 = new LinearLayout(context);

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
                params.height = button_layout_height;

                RadioGroup.LayoutParams params_linear = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
                scroll.setLayoutParams(params);
                layout_for_button_3.setOrientation(LinearLayout.VERTICAL);
                layout_for_button_3.setLayoutParams(params_linear);
                scroll.addView(layout_for_button_3);
                PageButtons.addView(scroll);
            }

			for (CEdge obj : list)
			{
				Button btn = create_button(obj);  
				// Each listener captures its own edge, so a click moves along that edge.
				btn.setOnClickListener(get_click_listener(obj));

				if (scroll != null){
                    layout_for_button_3.addView(btn);
                    list_buttons.add(btn);
                } else{
                    PageButtons.addView(btn);
                    list_buttons.add(btn);
                }
			}
		}
		catch (Exception ex)
		{
			DebugLog.e(ex);
		}			
	}
	

	/**************************************************************
	 * @func       : get_click_listener
	 * @brief      : Event Handler of Button
	 * @param      : obj : edge moved to when the button is clicked
	 * @return     : OnClickListener
	 **************************************************************/
	protected View.OnClickListener get_click_listener(final CEdge obj)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					DebugLog.v("button click");

					// Without a registered NextPageListener a click has no effect.
					if (NextPageListener == null)
						return;

					String encoded_data = null;
					if (rx_data != null)
					{
						// The last received bytes are sent along as Base64 text; when nothing has
						// been received, MonitorData is null.
						byte [] temp = Base64.encode(rx_data, Base64.DEFAULT);  
						encoded_data = new String(temp, Charset.forName("UTF-8"));  
						DebugLog.i("target : " + obj.getTarget() + ", data : ");
					}

					// usage_data is one object per page that is reused on every click, so each
					// move carries the newest monitor data and time.
					usage_data.MonitorData = encoded_data;  
					usage_data.MonitorTime = CCommon.GetCurrentTime();  
					NextPageListener.moveNextPage(CLogicManager.MoveType.NEXT, obj, usage_data);
				}
				catch (Exception ex)
				{
					DebugLog.e(ex);
				}
			}
		};
    } 
    

	/**************************************************************
	 * @func       : generate_page
	 * @brief      : Create Content Page 
	 * @param      : 
	 * @return     : 
	 **************************************************************/
	abstract void generate_page();

    /**
     * Empty by default; subclasses can override it to release their own resources.
     */
    public void closeNode(){
    }
    

	/**************************************************************
	 * @func       : decode_description
	 * @brief      : Decode Base 64 MHtml Type
	 * @param      : fileName : Target File, content : Target Content
	 * @return     : String of full path 'finalPath' or null (Exception Occur)
	 **************************************************************/
	protected String decode_description(String file_name, String content)
	{
		try
		{
			DebugLog.v("decode_description file_name : " + file_name + ", content : " + content); 
			
			File temp = new File(TempPath);
			if (!temp.exists())
				temp.mkdir();

			// The extracted HTML is written as TempPath/file_name.html; the same folder is emptied
			// when the next page is built.
			final String finalPath = new File(TempPath, file_name + ".html").getAbsolutePath();
			// content is Base64 text of an MHT document; it is decoded and read as UTF-8 before
			// extraction.
			byte [] data = Base64.decode(content, Base64.DEFAULT);  
			String description = new String(data, Charset.forName("UTF-8"));  

			XMhtExtractor extracter = new XMhtExtractor();
			extracter.ExtractFiles(finalPath, description);

			return "file:///" + finalPath;
		}
		catch (Exception ex)
		{
			DebugLog.e(ex);
			return null;
		}
	}
    

	/**************************************************************
	 * @func       : get_edge_list
	 * @brief      : if activity logicManager is not null 
	 *  			 getEdgeList
	 * @param      : 
	 * @return     : EdgeList or null
	 **************************************************************/
    protected ArrayList<CEdge> get_edge_list()
    {
    	DebugLog.v("get_edge_list"); 	
    	if(activity.logicManager == null) return null;
    	// Returns the edges that leave the current vertex, found by its UID in the activity's
    	// flowchart.
    	return activity.logicManager.Flowchart.GetEdgeList(vertex.getUID());
    }
	

    
	/**************************************************************
	 * @func       : create_button
	 * @brief      : Create Button
	 * @param      : obj
	 * @return     : btn : Button  or null(Exception occur)
	 **************************************************************/
	Button create_button(CEdge obj)
	{
		try
		{
			Button btn = null;

			DebugLog.v("create_button target : " + obj.getTarget()); 
			btn = new Button(context);

			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			params.height = button_height;
			// The 1 px top margin leaves a thin gap between stacked buttons.
			params.setMargins(0, 1, 0, 0);
			btn.setLayoutParams(params);
			// Edge captions are stored in Base64 and decoded here for display.
			btn.setText(CCommon.DecodeBase64(obj.getCaption()));
			btn.setTextColor(Color.parseColor("#FFFFFF"));
			btn.setAllCaps(false);

			// The tag keeps the edge on the button so that code holding only the view can find its
			// target.
			btn.setTag(obj);
			btn.setBackgroundColor(Color.parseColor("#666666"));
			return btn;
		}
		catch (Exception ex)
		{
			DebugLog.e(ex);
		}
		return null;
	}
	
	
	/**************************************************************
	 * @func       : init
	 * @brief      : Memory Initialize
	 * @param      :
	 * @return     :
	 **************************************************************/
	public void init()
	{
		// Clears every shared static so that the next page starts without old listeners, data or
		// containers; after this, button_enable works on the new empty list and ReceiveData only
		// stores the data.
		PageContent = null;
		PageButtons = null;
		NextPageListener = null;
		RecvDataListener = null;
		SvcLogic = null;
		TempPath = null;
		rx_listener = null;
		rx_data = null;
		orientationListener = null;
		graphMenuChangeListener = null;
		vertex = null;
		usage_data = null;
		list_buttons = new ArrayList<Button>();
		context = null;
		page_content_view = null;
		inflater = null;
		tvTitle = null;
		webvDescript = null;
		gestureDetector = null;
		activity = null;
		
		onDisplayStateChangeListener = null;
		
	}
	
	/**************************************************************
	 * @func       : exchangeTempValue
	 * @brief      : Convert Celsius to Fahrenheit unless isCelsius
	 * @param      : isCelsius, value
	 * @return     : value
	 **************************************************************/
	public double exchangeTempValue(boolean isCelsius, Double value) {
		// Celsius to Fahrenheit as C × 1.8 + 32; for example 25 becomes 77.0, and with isCelsius
		// true the value is returned unchanged.
		if (!isCelsius) {
			value = (value * 1.8) + 32;
		}
		return value;
	}


    public interface IRxDataListener
    {
        public abstract void receive_rx_data(byte[] data);
    }

	public interface OnDisplayStateChangeListener {
    	public abstract void onStateChange(boolean isShown);
	}	
}
