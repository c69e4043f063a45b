/*
 * Draws a line chart of entries that each carry a time string and a numeric value string, one
 * column per entry. The grid always has at least nine columns. init accepts any non-null list,
 * builds the paints and the marker bitmap, and sets the width; an empty list still gets the grid
 * but no line. Each onDraw paints the grid and the time labels cut from each entry's time string,
 * then the line, labels, markers and a gradient fill under it. Values are parsed from their
 * strings on every draw.
 */
package com.pritarel.eguard.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.eguard.R;
import com.pritarel.eguard.bean.TempInfo;

import java.text.DecimalFormat;
import java.util.List;

public class HomeMinutesDiagram extends View {
    private float tb;
    float base;
    private float interval_left_right;
    private Paint paint_date_line, paint_brokenLine, paint_date_text, paint_brokenline_big, framPanint;
    private Path path;
    private Bitmap bitmap_point;
    /**
     * Each entry needs a time string of at least 12 characters and a value string that
     * Float.parseFloat accepts.
     */
    private List<TempInfo> tempInfos;
    private int fineLineColor = 0xff023042;//分割线线
    private int blueLineColor = 0xff00ffff;// 折线颜色
    private int whiteColor = 0xffffffff;
    private int score_total_text;//纵轴刻度总值
    private DecimalFormat decimalFormat;

    public HomeMinutesDiagram(Context context, List<TempInfo> tempInfos, int score_total_text) {
        super(context);
        // A zero total would make the scale divide by zero, so it falls back to 100.
        this.score_total_text = score_total_text == 0 ? 100 : score_total_text;
        decimalFormat = new DecimalFormat("00");
        init(tempInfos);
    }

    public void init(List<TempInfo> tempInfos) {
        // Only null is rejected; an empty list is kept and drawn as a bare grid.
        if (tempInfos == null) return;
        this.tempInfos = tempInfos;
        tb = getResources().getDimension(R.dimen.historyscore_tb);
        interval_left_right = tb * 4.2f;

        paint_date_line = new Paint();
        paint_date_line.setStrokeWidth(tb * 0.1f);
        paint_date_line.setTextSize(tb * 1.2f);
        paint_date_line.setColor(fineLineColor);

        paint_date_text = new Paint();
        paint_date_text.setTextSize(tb * 1.0f);
        paint_date_text.setColor(whiteColor);
        paint_date_text.setStrokeWidth(tb * 2.8f);

        paint_brokenLine = new Paint();
        paint_brokenLine.setStrokeWidth(tb * 0.1f);
        paint_brokenLine.setColor(blueLineColor);
        paint_brokenLine.setAntiAlias(true);


        paint_brokenline_big = new Paint();
        paint_brokenline_big.setStrokeWidth(tb * 0.4f);
        paint_brokenline_big.setColor(fineLineColor);
        paint_brokenline_big.setAntiAlias(true);

        framPanint = new Paint();
        framPanint.setAntiAlias(true);
        framPanint.setStrokeWidth(2f);

        path = new Path();
        bitmap_point = BitmapFactory.decodeResource(getResources(), R.drawable.icon_point_blue);
        // Width covers at least nine intervals. With a 10 px tb, 4 entries still get 9 * 42 = 378
        // px, while 20 entries get 840 px.
        if (tempInfos.size() < 9)
            setLayoutParams(new ViewGroup.LayoutParams((int) (9 * interval_left_right), ViewGroup.LayoutParams.FILL_PARENT));
        else
            setLayoutParams(new ViewGroup.LayoutParams((int) (tempInfos.size() * interval_left_right), ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tempInfos == null) return;
        drawStraightLine(canvas);
        drawBrokenLine(canvas);

    }

    /**
     * 画直线
     */
    public void drawStraightLine(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));// 去除画笔锯齿
        //X轴
        for (int i = 0; i < tempInfos.size(); i++) {
            //画线
            canvas.drawLine(tb * 0.2f + interval_left_right * i, 0f, tb * 0.2f + interval_left_right * i, getHeight(), paint_date_line);
            //时间
            String string = tempInfos.get(i).getTime().substring(8, 12);
            // "9999" falls back to the two-digit column index. Any other four characters get a
            // colon after the second, so "1430" is drawn as "14:30".
            if (string.equals("9999")) {
                canvas.drawText(decimalFormat.format(i), tb * 0.2f + interval_left_right * i, getHeight() - tb * 0.2f, paint_date_text);
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(string);
                stringBuffer.insert(2, ":");
                canvas.drawText(stringBuffer.toString(), tb * 0.2f + interval_left_right * i, getHeight() - tb * 0.2f, paint_date_text);
                stringBuffer.delete(0, stringBuffer.length());
            }
        }


        //如果数据少于九个，则把不足的空间填充
        if (tempInfos.size() < 9) {
            for (int i = 0; i < 9; i++) {
                //画线
                canvas.drawLine(tb * 0.2f + interval_left_right * i, 0f, tb * 0.2f + interval_left_right * i, getHeight(), paint_date_line);
            }
        }
        //横线
        for (int i = 0; i < 6; i++) {
            // The same five-step band that drawBrokenLine maps values into.
            canvas.drawLine(tb * 0.2f, getHeight() - tb * 1.5f - (getHeight() - tb * 3f) * i / 5f, getWidth(),
                    getHeight() - tb * 1.5f - (getHeight() - tb * 3f) * i / 5f, paint_date_line);
        }
        //横线顶部
        canvas.drawLine(tb * 0.2f, 0f, getWidth(), 0.0f, paint_date_line);

    }


    /**
     * 画折线
     */
    public void drawBrokenLine(Canvas canvas) {
        // The usable band is the height minus 3 tb, split across the total. With a total of 100 in
        // a 303 px view with a 10 px tb, base is 2.73 px per unit.
        base = (getHeight() - tb * 3f) / score_total_text;
        Shader mShader = new LinearGradient(0, 0, 0, getHeight(), new int[]{
                Color.argb(100,  //透明度 0全透明 255不透明
                        0, 255, 255),
                Color.argb(45,  //透明度 0全透明 255不透明
                        0, 255, 255),
                Color.argb(10,  //透明度 0全透明 255不透明
                        0, 255, 255),
        }, null, Shader.TileMode.CLAMP);
        framPanint.setShader(mShader);
        // The filled area is built afresh on each draw, from the bottom line below the first point.
        path.reset();
        path.moveTo(tb * 0.2f, getHeight() - tb * 1.5f);
        // A single entry has no segment for the loop below, so its label and marker are drawn
        // here. Its label is drawn even when the value is not positive, and no line or fill
        // appears.
        if (tempInfos.size() == 1) {
            float temp0 = Float.parseFloat(tempInfos.get(0).getTemp());
            float x0 = tb * 0.2f + interval_left_right * 0;
            float y0 = getHeight() - tb * 1.5f - base * (temp0 + 40);
            canvas.drawText(tempInfos.get(0).getTemp(), tb * 0.2f + x0, y0 - tb * 0.4f, paint_date_text);
            canvas.drawBitmap(bitmap_point, x0 - bitmap_point.getWidth() / 2, y0 - (bitmap_point.getHeight() / 2), null);
        }
        // Each pass handles the segment from entry i to entry i + 1. An empty list skips the loop,
        // and markers from earlier passes end up under the fill.
        for (int i = 0; i < tempInfos.size() - 1; i++) {
            float temp0 = Float.parseFloat(tempInfos.get(i).getTemp());
            float temp1 = Float.parseFloat(tempInfos.get(i + 1).getTemp());
            float x0 = tb * 0.2f + interval_left_right * i;
            // The shift by 40 means that, with a total of 100, -40 sits on the bottom grid line
            // and 60 on the top one.
            float y0 = getHeight() - tb * 1.5f - base * (temp0 + 40);
            float x1 = tb * 0.2f + interval_left_right * (i + 1);
            float y1 = getHeight() - tb * 1.5f - base * (temp1 + 40);

            // Only positive values get a label, placed 0.2 tb right of and 0.4 tb above the point.
            if (temp0 > 0)
                canvas.drawText(tempInfos.get(i).getTemp() + "", tb * 0.2f + x0, y0 - tb * 0.4f, paint_date_text);

            canvas.drawLine(x0, y0, x1, y1, paint_brokenLine);
            // The last entry has no pass of its own, so its label is drawn with the final segment.
            if (i == tempInfos.size() - 2 && temp1 > 0)
                canvas.drawText(tempInfos.get(i + 1).getTemp() + "", tb * 0.2f + x1, y1 - tb * 0.4f, paint_date_text);

            path.lineTo(x0, y0);
            // On the final segment the outline is closed along the bottom line and filled. The
            // last two markers are drawn over the fill before the loop ends.
            if (i == tempInfos.size() - 2) {
                path.lineTo(x1, y1);
                path.lineTo(x1, getHeight() - tb * 1.5f);
                path.lineTo(tb * 3f, getHeight() - tb * 1.5f);
                path.close();
                canvas.drawPath(path, framPanint);
                canvas.drawBitmap(bitmap_point, x0 - bitmap_point.getWidth() / 2, y0 - (bitmap_point.getHeight() / 2), null);
                canvas.drawBitmap(bitmap_point, x1 - bitmap_point.getWidth() / 2, y1 - (bitmap_point.getHeight() / 2), null);
                break;
            }
            canvas.drawBitmap(bitmap_point, x0 - bitmap_point.getWidth() / 2, y0 - (bitmap_point.getHeight() / 2), null);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Rewraps the incoming width value as an EXACTLY spec. The added term is always zero.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) tb * 0 + widthMeasureSpec, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
