/*
 * Shows a list of temperature values as bar rows. Each row has a ProgressBar set to the value plus
 * 40, a one-decimal text of the value, and a 1-based row number. The Double list is held by
 * reference, and each row reads its element by position. A tap on a bar calls the listener set
 * through setOnItemClickLitener with that position.
 */
package com.pritarel.eguard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.common.OnItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TempRecordRVAdapter extends RecyclerView.Adapter<TempRecordRVAdapter.MyViewHolder> {


    private Context context;
    private OnItemClickListener mOnItemClickLitener;
    private ArrayList<Double> listEntities;
    private DecimalFormat df;

    public TempRecordRVAdapter(Context context, ArrayList<Double> listEntities) {
        this.context = context;
        this.listEntities = listEntities;
        // The pattern ".0" gives exactly one fraction digit and requires no integer digit. So
        // 36.57 becomes "36.6", while 0.5 becomes ".5".
        df = new DecimalFormat(".0");

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_gallery, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // Auto-unboxing means every element must be non-null, or binding throws
        // NullPointerException.
        double temp = listEntities.get(position);
        // A value of zero or below leaves the label blank, but the bar below is still set from it.
        if (temp>0){
            holder.record_item_value.setText("" + df.format(temp));
        }else {
            holder.record_item_value.setText("");

        }
        // The cast truncates toward zero after adding 40. For example, 36.6 gives progress 76, and
        // 0 gives 40.
        holder.record_item_progress.setProgress((int) (40 + temp));
        // The click is attached to the bar, so the bar itself is the view passed to the listener.
        holder.record_item_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onItemClick(v, position);
            }
        });

        // Numbered from 1, so the first row shows "1".
        holder.record_item_date.setText(""+(position+1));
    }


    @Override
    public int getItemCount() {
        return listEntities.size();
    }


    /**
     * ViewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.record_item_date)
        private TextView record_item_date;
        @ViewInject(R.id.record_item_progress)
        private ProgressBar record_item_progress;
        @ViewInject(R.id.record_item_value)
        private TextView record_item_value;


        public MyViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);

        }
    }


    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


}
