package com.pritarel.eguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.bean.LocationInfo;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lists disconnection records in the dis_rec_item row: the record's time and its address, as
 * DisRecordRVAdapter shows them. Taps and the swipe menu are handled by DisconnRecordsActivity.
 */
public class DisRecordBaseAdapter extends BaseAdapter {

    private List<LocationInfo> list;
    private Context context;

    /**
     * The list is kept by reference. Later changes to it show up after notifyDataSetChanged.
     */
    public DisRecordBaseAdapter(List<LocationInfo> list, Context context) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dis_rec_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder vh = (ViewHolder) convertView.getTag();
        LocationInfo locationInfo = list.get(position);
        vh.dis_rec_item_time.setText(locationInfo.getTime_info());
        // A record without an address shows the no-address string.
        String address = locationInfo.getLocation_info();
        vh.dis_rec_item_location.setText(address != null && !address.equals("") ? address
                : context.getString(R.string.dis_record_rva_no_address));
        return convertView;
    }

    public class ViewHolder {

        @ViewInject(R.id.dis_rec_item_img)
        private ImageView dis_rec_item_img;
        @ViewInject(R.id.dis_rec_item_location)
        private TextView dis_rec_item_location;
        @ViewInject(R.id.dis_rec_item_time)
        private TextView dis_rec_item_time;

        public ViewHolder(View itemView) {
            // xUtils fills the annotated fields from the view ids in the inflated row.
            x.view().inject(this, itemView);
        }
    }
}
