/*
 * Binds a list of LocationInfo records into RecyclerView rows, each showing a time and a location
 * text. Rows are inflated from dis_rec_item, and the holder's constructor fills its annotated
 * fields through xUtils injection. onBindViewHolder reads the record at the row's position and
 * writes both texts. A null location is replaced by the no-address string resource. A tap on a row
 * calls the listener set through setOnItemClickLitener, passing the row view and its position.
 */
package com.pritarel.eguard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.bean.LocationInfo;
import com.pritarel.eguard.common.OnItemClickListener;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DisRecordRVAdapter extends RecyclerView.Adapter<DisRecordRVAdapter.MyViewHolder> {


    private Context context;
    /**
     * Set only through setOnItemClickLitener, and called without a null check, so it must be set
     * before any row can be tapped.
     */
    private OnItemClickListener mOnItemClickLitener;
    /**
     * Held by reference, not copied, so a caller that changes this list must notify the adapter
     * for rows to match.
     */
    private ArrayList<LocationInfo> listEntities;

    public DisRecordRVAdapter(Context context, ArrayList<LocationInfo> listEntities) {
        this.context = context;
        this.listEntities = listEntities;


    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dis_rec_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // getItemCount returns the size of this same list, so any position the RecyclerView binds
        // is in range.
        final LocationInfo locationInfo = listEntities.get(position);

        holder.dis_rec_item_time.setText(locationInfo.getTime_info());
        // Only null falls back to the no-address string; an empty location string is shown as an
        // empty label.
        holder.dis_rec_item_location.setText(locationInfo.getLocation_info()!=null?
                locationInfo.getLocation_info()
                :context.getString(R.string.dis_record_rva_no_address));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound, so it stays correct only
                // while the rows are rebound after the list changes.
                mOnItemClickLitener.onItemClick(holder.itemView, position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return listEntities.size();
    }


    /**
     * ViewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.dis_rec_item_img)
        private ImageView dis_rec_item_img;

        @ViewInject(R.id.dis_rec_item_location)
        private TextView dis_rec_item_location;
        @ViewInject(R.id.dis_rec_item_time)
        private TextView dis_rec_item_time;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Must run here, before any bind, because onBindViewHolder writes straight into the
            // injected fields.
            x.view().inject(this, itemView);

        }
    }





    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }






}
