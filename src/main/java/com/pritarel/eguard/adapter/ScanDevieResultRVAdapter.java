/*
 * Lists scanned devices in a RecyclerView, one row for each entry of devicesStrings. Each row
 * shows Util.DEFAULT_DEVICE_NAME joined by a colon to the third '#'-separated field of that entry.
 * Rows are inflated from listitem_scanbluetooth, and their fields are injected by xUtils in the
 * holder. A tap on the name text calls the listener set through setOnItemClickLitener with the row
 * position.
 */
package com.pritarel.eguard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.common.OnItemClickListener;
import com.pritarel.eguard.utils.Util;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ScanDevieResultRVAdapter extends RecyclerView.Adapter<ScanDevieResultRVAdapter.MyViewHolder> {
    private final ArrayList<String> devicesStrings;
    private final ArrayList<String> devicesAddressStrings;
    private Context context;
    private OnItemClickListener mOnItemClickLitener;

    public ScanDevieResultRVAdapter(Context context, ArrayList<String> devicesStrings, ArrayList<String> devicesAddressStrings) {
        this.context = context;
        this.devicesStrings = devicesStrings;
        this.devicesAddressStrings = devicesAddressStrings;

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_scanbluetooth, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Each entry needs at least three '#'-separated fields, or index 2 throws
        // ArrayIndexOutOfBoundsException. For example, "a#b#c" splits into [a, b, c], so the row
        // shows DEFAULT_DEVICE_NAME + ":c".
        holder.btName.setText(Util.DEFAULT_DEVICE_NAME + ":" + devicesStrings.get(position).split("#")[2]);
        // Only the name text is clickable, not the whole row, and that TextView is the view
        // reported to the listener.
        holder.btName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a tap, since it is called without a null check.
                mOnItemClickLitener.onItemClick(holder.btName, position);
            }
        });
    }


    @Override
    public int getItemCount() {
        // The row count follows devicesStrings alone.
        return devicesStrings.size();
    }


    /**
     * ViewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.btName)
        private TextView btName;
        @ViewInject(R.id.btAddress)
        private TextView btAddress;

        public MyViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);

        }
    }


    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


}
