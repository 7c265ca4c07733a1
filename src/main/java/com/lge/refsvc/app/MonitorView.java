/*
 * A row view that holds a monitor id and the name and value TextViews from list_item_moniter,
 * which callers fill in through the getters.
 */
package com.lge.refsvc.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.refsvc.R;

public class MonitorView extends LinearLayout {

	private String monitorId = null;
	private TextView monitorNameTextVIew = null;
	private TextView monitorValueTextView = null;

	public MonitorView(Context context, String monitorId) {
		super(context);
		this.monitorId = monitorId;
		// Set Layout
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The layout is inflated without being attached and is then added, so it becomes this
		// view's only child.
		View convertView = layoutInflater.inflate(R.layout.list_item_moniter, this, false);				
		this.monitorNameTextVIew = (TextView) convertView.findViewById(R.id.txtMonitorName);
		this.monitorValueTextView = (TextView)convertView.findViewById(R.id.txtMoniter);
		
		addView(convertView);
	}

	public String getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(String monitorId) {
		this.monitorId = monitorId;
	}

	public TextView getMonitorNameTextVIew() {
		return monitorNameTextVIew;
	}

	/**
	 * Only the stored reference changes; the TextView shown in the layout stays the inflated one.
	 */
	public void setMonitorNameTextVIew(TextView monitorNameTextVIew) {
		this.monitorNameTextVIew = monitorNameTextVIew;
	}

	public TextView getMonitorValueTextView() {
		return monitorValueTextView;
	}

	/**
	 * Like the name setter, this neither adds nor removes any view.
	 */
	public void setMonitorValueTextView(TextView monitorValueTextView) {
		this.monitorValueTextView = monitorValueTextView;
	}
	
}
