/*
 * Builds a plain page with a title from the vertex's decoded caption and a web view that loads the
 * vertex description. It installs no receive listener of its own, and generate_page does nothing.
 */
package com.lge.refsvc.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.lge.refsvc.R;
import com.lge.refsvc.app.ObservableWebView;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CVertex;

public class Page_Normal extends Page_Common {

	public Page_Normal(Context context, CVertex _vertex) {
		super(context, _vertex);
		DebugLog.v("Page_Normal");

		
		page_content_view = inflater.inflate(R.layout.page_type_normal, PageContent, false);
		tvTitle = (TextView)page_content_view.findViewById(R.id.title1);
		tvTitle.setText(activity.getString("txt_question"));
		webvDescript = (ObservableWebView)page_content_view.findViewById(R.id.webview1);
		// The decoded caption overwrites the question text set just above, so the caption is the
		// title that is shown.
		tvTitle.setText(CCommon.DecodeBase64(vertex.getCaption()));
		String uri = decode_description(vertex.getUID(), vertex.getDescription());
		webvDescript.loadUrl(uri);
		
		set_description();
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.refsvc.pages.Page_Common#generate_page()
	 */
	@SuppressLint("NewApi")
	@Override
	void generate_page() {
		
	}

}
