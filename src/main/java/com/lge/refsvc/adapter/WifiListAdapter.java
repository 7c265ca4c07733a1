/*
 * Lists Wi-Fi networks from a list of CWifi, one row per network, with its SSID and a signal icon
 * chosen from its power value. The list is given once in the constructor and must not be null,
 * because getCount reads its size directly.
 */
package com.lge.refsvc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.refsvc.R;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.svcmonitor.CWifi;

import java.util.ArrayList;

public class WifiListAdapter extends BaseAdapter {

    private Context m_activity;
    private ArrayList<CWifi> arr;
    private LayoutInflater mInflater;


    public WifiListAdapter(Context activity, ArrayList<CWifi> arr) {
        this.m_activity = activity;
        this.arr = arr;
        this.mInflater = (LayoutInflater) m_activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public Object getItem(int position) {
        return arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_wifi, parent, false);
            }

            //layout을 inflate하여 convertView참조 획득.
            ImageView power = (ImageView) convertView.findViewById(R.id.img_power);
            TextView name = (TextView) convertView.findViewById(R.id.name);

            CWifi wifi = arr.get(position);

            name.setText(wifi.getSSID());
            String SIGNAL_IMAGE = "signal_icon4";
            // Power of 75 and above keeps signal_icon4, values from 50 up to below 75 pick
            // signal_icon3, and anything below 50 falls to signal_icon2. For example, 60 gives
            // icon3, and 30 or 10 give icon2.
            if (75 > wifi.getPower() && wifi.getPower() > 49)
                SIGNAL_IMAGE = "signal_icon3";
            else if (50 > wifi.getPower() && wifi.getPower() > 24 || 25 > wifi.getPower())
                SIGNAL_IMAGE = "signal_icon2";

            // The drawable is looked up by name at run time, so if a signal_icon resource is
            // renamed, getIdentifier returns 0 instead of the build failing.
            int imgId = m_activity.getResources().getIdentifier(SIGNAL_IMAGE, "drawable", m_activity.getPackageName());
            power.setImageResource(imgId);

        } catch (Exception e) {
            DebugLog.e(e);
        }

        return convertView;
    }
}
