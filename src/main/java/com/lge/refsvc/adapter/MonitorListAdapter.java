/*
 * Binds CMonitorItem entries to monitor_item rows. Each row shows the name, a line joining the v1
 * (delta) and v2 (current) values with their localized labels, and the result text. The list
 * arrives later through setItemList, and until then getCount returns zero, so nothing is drawn.
 */
package com.lge.refsvc.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lge.refsvc.BaseActivity;
import com.lge.refsvc.R;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CMonitorItem;

import java.util.ArrayList;

public class MonitorListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CMonitorItem> monitorItemList;
    private LayoutInflater mInflater;
    /**
     * Holds the unshrunk name size in pixels once it has been read; -1 marks it as not yet
     * captured.
     */
    private float textSize = -1;
    public MonitorListAdapter(Context context) {
        super();
        this.context = context;
        this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (monitorItemList == null) {
            return 0;
        }

        return monitorItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return monitorItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps a reference to the caller's list; changes show only after notifyDataSetChanged.
     */
    public void setItemList(ArrayList<CMonitorItem> itemList) {
        this.monitorItemList = itemList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.monitor_item, parent, false);
            }

            TextView tvMonitorName = (TextView) convertView.findViewById(R.id.monitor_name_textview);
            TextView tvDeltaData = (TextView) convertView.findViewById(R.id.delata_curr_textview);
            TextView tvResultData = (TextView) convertView.findViewById(R.id.monitor_data_textview);

            CMonitorItem item = monitorItemList.get(position);

            tvMonitorName.setText(item.getName());

            // Number of characters past the twelfth; zero or a negative value means the name fits
            // at full size.
            int nameLen = tvMonitorName.getText().toString().length() - 12;

            // Captured from the first inflated row before any resizing, so recycled rows are
            // always resized from the original size.
            if (textSize == -1){
                textSize = tvMonitorName.getTextSize();
            }

            // shrink long names by 1.5px per character beyond 12
            if(nameLen > 0){
               // With a 36px base and a 15-character name, nameLen is 3 and the size becomes 36 -
               // 4.5 = 31.5px.
               tvMonitorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - nameLen * 1.5F);
            }else{
                tvMonitorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            tvDeltaData.setText(((BaseActivity)context).getString("txt_v1") + " : " + item.getDeltaData() + "  " + ((BaseActivity)context).getString("txt_v2") + " : " + item.getCurrentData());
            tvResultData.setText(item.getResultData());

        } catch (Exception e) {
            // Any failure, including a context that is not a BaseActivity, is logged and the row
            // is returned partly filled.
            DebugLog.e(e);
        }

        return convertView;
    }

}
