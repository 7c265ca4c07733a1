/*
 * A RelativeLayout that inflates web_view_layout and exposes its ObservableWebView along with a
 * status handle. Tapping the handle switches it between "+" (closed) and "-" (open) and reports
 * the new state to an optional listener.
 */
package com.lge.refsvc.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.refsvc.R;
import com.lge.refsvc.app.ObservableWebView;
import com.lge.refsvc.debuger.DebugLog;

public class Page_Common_Webview extends RelativeLayout
{

	private Context context = null;
	private TextView status_text_view = null;
	private ObservableWebView obserwebview = null;
	private OnStateChangeListener onStateChangeListener = null;
	
	public Page_Common_Webview(Context context)
	{
		super(context);
		initView(context);
	}

	public Page_Common_Webview(Context context, AttributeSet attr)
	{
		super(context, attr);
		initView(context);
	}

	public Page_Common_Webview(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * All three constructors use this, so the view is set up the same way whether it is created in
	 * code or from XML.
	 */
	private void initView(Context context)
	{
		try
		{
			DebugLog.v("initView");
			
			this.context = context;
			View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.web_view_layout, null);
				
			this.status_text_view = (TextView)view.findViewById(R.id.status_text_view);
			this.status_text_view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					
					// The displayed text is the only open/closed state: "+" means closed, so a tap
					// opens it.
					if(status_text_view.getText().toString().equals("+"))
					{
						toggleButton(true);
						if(onStateChangeListener != null)
							onStateChangeListener.onChanged(true);
					} 
					else 
					{
						toggleButton(false);
						if(onStateChangeListener != null)
							onStateChangeListener.onChanged(false);
					}
				}
			});
			this.obserwebview = (ObservableWebView)view.findViewById(R.id.obserwebview);
			this.addView(view);			
		} 
		catch(Exception ex)
		{
			DebugLog.e(ex);
		}
	}
	
	public void loadUrl(String url)
	{
		DebugLog.v("loadUrl : " + url);
		obserwebview.loadUrl(url);
	}
	
	/**
	 * Sets only the look of the handle; the listener is notified by the click handler, not by this
	 * method.
	 */
	public void toggleButton(boolean is_open)
	{
		try
		{
			DebugLog.v("toggleButton isOpen : " + is_open);
			
			// Padding is saved before the background changes because setting a background drawable
			// can replace the view's padding; it is restored afterwards.
			int left = status_text_view.getPaddingLeft();
			int top = status_text_view.getPaddingTop();
			int right = status_text_view.getPaddingRight();
			int bottom = status_text_view.getPaddingBottom();
		
			if(is_open)
			{
				status_text_view.setBackgroundResource(R.drawable.web_view_handle_open);
				status_text_view.setText("-");
			}
			else
			{
				status_text_view.setBackgroundResource(R.drawable.web_view_handle_close);
				status_text_view.setText("+");
			}
					
			status_text_view.setPadding(left, top, right, bottom);
		}
		catch(Exception ex)
		{
			DebugLog.e(ex);
		}
	}
	
	/**
	 * Gives callers the inner web view so they can configure it themselves.
	 */
	public ObservableWebView getObserwebview()
	{
		return obserwebview;
	}
	
	public interface OnStateChangeListener
	{
		public abstract void onChanged(boolean isOpen);
	}
	
	public void setOnStateChangeListener(OnStateChangeListener l)
	{
		this.onStateChangeListener = l;
	}
}
