/*
 * Supplies a grid of six fixed modes, each shown as an icon with a label, with at most one cell
 * highlighted. selectedPos holds the highlighted index and starts at -1, meaning none. A caller
 * sets it with setSelectedPos and then refreshes the grid, so that getView draws the selected icon
 * for that cell and the plain icon for the others. Labels come from a Chinese or an English table,
 * chosen by Util.isZh on each getView. Recycled cells reuse a ViewHolder kept in the view's tag.
 */
package com.pritarel.eguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.utils.Util;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ModeGridViewBaseAdapter extends BaseAdapter {

    private Context context;

    public ModeGridViewBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * -1 equals no position, so no cell is highlighted. Setting this value does not redraw
     * anything; the grid must be refreshed for getView to run again.
     */
    private int selectedPos = -1;// 选中的位置

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    /**
     * The four arrays are parallel and indexed by grid position. getCount uses names.length, so
     * each array needs at least that many entries; all of them have six now.
     */
    private int[] images = new int[]{R.drawable.indoor, R.drawable.outdoor, R.drawable.baby, R.drawable.quilt, R.drawable.speed, R.drawable.custom_model};
    private int[] images_selected = new int[]{R.drawable.indoor_selected, R.drawable.outdoor_selected, R.drawable.baby_selected, R.drawable.quilt_selected, R.drawable.speed_selected, R.drawable.custom_model_selected};
    private String[] names = {"室内模式", "户外模式", "体温模式", "蹬被模式", "实时模式", "自定义"};
    private String[] namesEn = {"Indoor", "Outdoor", "Body Temp", "Kicked quilt", "RealTime", "Custom"};


    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // Always returns the Chinese name, whatever the locale used for display.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a newly inflated view gets a holder; a recycled convertView already carries one in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mode, parent, false);
            ViewHolder vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        ViewHolder vh = (ViewHolder) convertView.getTag();

        // For example, with selectedPos 2, cell 2 shows images_selected[2] and every other cell
        // shows its plain images entry. Both branches set the image, so a recycled view never
        // keeps an old highlight.
        if (position == selectedPos) {
            vh.modeImg.setImageResource(images_selected[position]);
        } else {
            vh.modeImg.setImageResource(images[position]);

        }
        if (Util.isZh(context)) {
            vh.modeTv.setText(names[position]);
        } else {
            vh.modeTv.setText(namesEn[position]);
        }

        return convertView;
    }

    public class ViewHolder {

        private View convertView;

        @ViewInject(R.id.mode_img)
        private ImageView modeImg;

        @ViewInject(R.id.mode_tv)
        private TextView modeTv;


        public ViewHolder(View convertView) {
            this.convertView = convertView;
            x.view().inject(this, convertView);

        }
    }
}
