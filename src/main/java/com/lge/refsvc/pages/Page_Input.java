/*
 * Shows a question page with a text field and a description web view, and when an edge button is
 * pressed stores the typed text as the page's input value before moving to that edge's next page.
 * Empty input blocks the move and shows a toast.
 */
package com.lge.refsvc.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.refsvc.R;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CEdge;
import com.lge.refsvc.item.CLogicManager;
import com.lge.refsvc.item.CVertex;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class Page_Input extends Page_Common
{	
	private EditText etInput = null;
	private Page_Common_Webview page_Common_Webview = null;
	
	public Page_Input(Context context, CVertex vertex)
	{
		super(context, vertex);
		
		DebugLog.v("Page_Input");
		
		// The layout must be inflated before the title, input field and web view can be looked up
		// in it.
		page_content_view = inflater.inflate(R.layout.page_type_input, PageContent, false);
		
		tvTitle = (TextView) page_content_view.findViewById(R.id.title1);
		etInput = (EditText) page_content_view.findViewById(R.id.input);
		this.page_Common_Webview = (Page_Common_Webview)page_content_view.findViewById(R.id.page_Common_Webview);
		this.webvDescript = this.page_Common_Webview.getObserwebview();
		
		// This title is overwritten below by the decoded vertex caption.
		tvTitle.setText(activity.getString("txt_question"));
		// When the description is invisible the content area is hidden, and it is shown again
		// otherwise.
		this.page_Common_Webview.setOnStateChangeListener(new Page_Common_Webview.OnStateChangeListener(){

			@Override
			public void onChanged(boolean isInvisible) {
				if(isInvisible)
				{
					page_content_view.findViewById(R.id.content1).setVisibility(View.GONE);
				}
				else
				{
					page_content_view.findViewById(R.id.content1).setVisibility(View.VISIBLE);
				}
			}
			
		});
		// remove overscroll effect
		webvDescript.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		tvTitle.setText(CCommon.DecodeBase64(this.vertex.getCaption()));
		
		String descriptionUrl = decode_description(this.vertex.getUID(), this.vertex.getDescription());
		webvDescript.loadUrl(descriptionUrl);		
		
		this.set_description();
	}
	
	@Override
	@SuppressLint("NewApi")
	void generate_page()
	{
		
	}
	
	
	/**
	 * Returns the listener for one outgoing edge; it saves the typed text, current packet and time
	 * into usage_data, then asks NextPageListener to move to that edge.
	 */
	@Override
	protected View.OnClickListener get_click_listener(final CEdge _edge)
	{
		View.OnClickListener ls = new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				try {
					
					DebugLog.v("get_click_listener");

					// Empty text shows msg_toast_empty and returns, so no usage data is written
					// and the page stays.
					if( etInput.getText() == null || etInput.getText().toString() == null || etInput.getText().toString().equals(""))
					{
						Toast.makeText(context, activity.getString("msg_toast_empty"), Toast.LENGTH_SHORT).show();
						return;
					}
					else
					{
						String inputString = "";
						
						inputString = etInput.getText().toString();
						DebugLog.i("refsvc","Page_Input etInput.getText().toString()"+ etInput.getText().toString());
						JSONObject obj = new JSONObject();
						obj.put("input", inputString);
						
						// Stored as a one-key JSON object: typing 12 gives {"input":"12"}.
						usage_data.InputValue = obj.toString();
						
						String monitorValue = null;
						// With no current packet MonitorData is stored as null.
						if(rx_data != null)
						{
							byte[] data_b64 = Base64.encode(rx_data, Base64.DEFAULT);
							monitorValue = new String(data_b64, Charset.forName("UTF-8"));
						}
						
						usage_data.MonitorData = monitorValue;
						
						usage_data.MonitorTime = CCommon.GetCurrentTime(); 
					}
					
					
					// Without a NextPageListener the usage data is still filled but no move
					// happens.
					if(NextPageListener != null)
					{
						NextPageListener.moveNextPage(CLogicManager.MoveType.NEXT, _edge, usage_data);
					}
					
					DebugLog.i("usage_data.MonitorTime : " + usage_data.MonitorTime);
					DebugLog.i("usage_data.InputValue : " + usage_data.InputValue);
				} catch (Exception e) {
					DebugLog.e(e);
				}
			}
		};
		
		return ls;
	}

}
