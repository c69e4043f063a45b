/*
 * Draws the vertical-axis labels that sit beside the chart: six values from -40 to 60 in steps of
 * 20, each followed by a suffix from a string resource. init sets the width to 24 intervals of 2
 * tb and makes the height fill the parent. Each onDraw then paints the labels at the heights of
 * the chart's horizontal grid lines.
 */
package com.pritarel.eguard.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.eguard.R;

public class HomeDiagramLeft extends View {
    private float tb;
    private float interval_left_right;
    private Paint paint_date_text;
    private int whiteColor = 0xffffffff;
    private int score_total_text;//纵轴刻度总值

    public HomeDiagramLeft(Context context, int score_total_text) {
        super(context);
        this.score_total_text = score_total_text == 0 ? 60 : score_total_text;
        init();
    }

    public void init() {
        tb = getResources().getDimension(R.dimen.historyscore_tb);
        // 2 tb per interval, so the width set below is 48 tb.
        interval_left_right = tb * 2.0f;
        paint_date_text = new Paint();
        paint_date_text.setTextSize(tb * 1.0f);
        paint_date_text.setColor(whiteColor);
        paint_date_text.setStrokeWidth(tb * 2.8f);
        setLayoutParams(new ViewGroup.LayoutParams((int) (interval_left_right * 24), ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStraightLine(canvas);
    }

    /**
     * 画纵轴刻度
     */
    public void drawStraightLine(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));// 去除画笔锯齿
        // Label i is i * 20 - 40 and sits on the i-th grid line up. It uses the same five-step
        // band as the chart, from 1.5 tb above the bottom to 1.5 tb below the top. The x start
        // moves left as the text grows: 1.4 tb for "0", 0.8 tb for positive values and 0.4 tb for
        // negative ones, which carry a minus sign.
        for (int i = 0; i < 6; i++) {
            int tem = i * 20 - 40;
            if (tem == 0) {
                canvas.drawText(tem + getResources().getString(R.string.temp_per), 1.4f * tb, getHeight() - tb * 1.5f - (getHeight() - tb * 3f) * i / 5f, paint_date_text);
            } else if (tem > 0) {
                canvas.drawText(tem + getResources().getString(R.string.temp_per), 0.8f * tb, getHeight() - tb * 1.5f - (getHeight() - tb * 3f) * i / 5f, paint_date_text);
            } else {
                canvas.drawText(tem + getResources().getString(R.string.temp_per), 0.4f * tb, getHeight() - tb * 1.5f - (getHeight() - tb * 3f) * i / 5f, paint_date_text);
            }


        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The cast happens before the multiply. A tb of 10.7 px adds 10 * 3 = 30 to the incoming
        // width value, which is then rewrapped as an EXACTLY spec.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) tb * 3 + widthMeasureSpec, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
