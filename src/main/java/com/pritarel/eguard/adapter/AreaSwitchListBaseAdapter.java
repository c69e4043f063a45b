package com.pritarel.eguard.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritarel.eguard.bean.DndAreaInfo;
import com.pritarel.eguard.utils.Util;

import java.util.List;

/**
 * Lists the saved areas, one row per area showing its name. The row is a TextView built in code.
 * Taps are handled by the list's own item click listener (AreaSwitchSetActivity).
 */
public class AreaSwitchListBaseAdapter extends BaseAdapter {

    private List<DndAreaInfo> list;
    private Context context;

    /**
     * The list is kept by reference. Later changes to it show up after notifyDataSetChanged.
     */
    public AreaSwitchListBaseAdapter(List<DndAreaInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameTv;
        if (convertView == null) {
            nameTv = new TextView(context);
            int padding = Util.dip2px(context, 16f);
            nameTv.setPadding(padding, 0, padding, 0);
            nameTv.setMinHeight(Util.dip2px(context, 50f));
            nameTv.setGravity(Gravity.CENTER_VERTICAL);
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            nameTv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView = nameTv;
        } else {
            nameTv = (TextView) convertView;
        }
        nameTv.setText(list.get(position).getName());
        return convertView;
    }
}
