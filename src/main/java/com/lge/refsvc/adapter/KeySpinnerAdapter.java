/*
 * Supplies CKey entries to a spinner and shows each key's ValueData in grey, both in the closed
 * spinner and in its drop-down list. The constructor sorts the list in place using CKey's own
 * ordering, while setChangeData swaps in a new list without sorting it. Both views inflate the
 * platform's simple spinner layouts when no recycled view is given.
 */
package com.lge.refsvc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CKey;

import java.util.ArrayList;
import java.util.Collections;

public class KeySpinnerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context = null;
    private ArrayList<CKey> spinnerData = null;

    public KeySpinnerAdapter(Context context, ArrayList<CKey> list) {
        this.context = context;
        this.spinnerData = list;
        // add sort function
        Collections.sort(spinnerData);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setChangeData(ArrayList<CKey> list) {
        // Unlike the constructor, this does no sorting, so entries appear in the order given.
        this.spinnerData = list;
    }

    @Override
    public int getCount() {
        if (spinnerData != null)
            return spinnerData.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell entries apart and callers go by position.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (spinnerData != null)
            return spinnerData.get(position);
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            CKey key = spinnerData.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            // A null entry leaves the row as it was inflated or recycled, so it may still show an
            // earlier key's text.
            if (key != null) {
                TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                tv.setText(key.ValueData);
                tv.setTextColor(context.getResources().getColor(android.R.color.darker_gray));

            }

        } catch (Exception e) {
            DebugLog.e(e);
        }

        return convertView;
    }

    // To display drop down items
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        try {

            // Same lookup and styling as getView, but with the drop-down layout the spinner uses
            // for its open list.
            CKey key = spinnerData.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            if (key != null) {
                TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                tv.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                tv.setText(key.ValueData);
            }

        } catch (Exception e) {
            DebugLog.e(e);
        }

        return convertView;
    }
}
