/*
 * Draws a horizontally scrolling line chart of a list of numbers, one grid column per value. The
 * constructor stores the vertical scale total and passes the list to init. init builds the paints
 * and the marker bitmap, and sets a width that grows with the number of values. onDraw draws
 * nothing until init has accepted a non-empty list. After that, each draw paints the grid and the
 * column index labels, then the line, the labels for positive values, the point markers and a
 * gradient fill under the line, all placed in multiples of tb.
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

import java.text.DecimalFormat;
import java.util.List;

public class HomeDiagram extends View {
    /**
     * Base unit in pixels, read from a dimension resource. Every offset, text size and stroke
     * width here is a multiple of it.
     */
    private float tb;
    /**
     * Pixels per value unit, recomputed on every draw from the current view height.
     */
    float base;
    private float interval_left_right;
    private Paint paint_date_line, paint_brokenLine, paint_date_text, paint_brokenline_big, framPanint;
    private Path path;
    private Bitmap bitmap_point;
    /**
     * Stays null when init rejects the list, which makes onDraw skip all drawing.
     */
    private List<Double> temps;

    private int fineLineColor = 0xff023042;//分割线线
    private int blueLineColor = 0xff00ffff;// 折线颜色
    private int whiteColor = 0xffffffff;
    private int score_total_text;//纵轴刻度总值
    private DecimalFormat decimalFormat;

    public HomeDiagram(Context context, List<Double> temps, int score_total_text) {
        super(context);
        // A zero total would make the scale in drawBrokenLine divide by zero, so it falls back to
        // 100.
        this.score_total_text = score_total_text == 0 ? 100 : score_total_text;
        // Pads column indexes to two digits, so 7 is drawn as "07".
        decimalFormat = new DecimalFormat("00");
        init(temps);
    }

    public void init(List<Double> temps) {
        // Null or empty input leaves the list and every paint unset.
        if (temps == null || temps.size() == 0) return;
        this.temps = temps;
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
        // Width is one interval per value: 24 values with a 10 px tb give 24 * 42 = 1008 px. The
        // height fills the parent.
        setLayoutParams(new ViewGroup.LayoutParams((int) (temps.size() * interval_left_right), ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (temps == null || temps.size() == 0) return;
        drawStraightLine(canvas);
        drawBrokenLine(canvas);
    }

    /**
     * 画直线(表格)
     */
    public void drawStraightLine(Canvas canvas) {
        // Column lines sit 0.2 tb in plus one interval per index, and their labels sit 0.2 tb
        // above the bottom edge. The six horizontal lines split the band from 1.5 tb above the
        // bottom to 1.5 tb below the top into five equal steps, which is the band drawBrokenLine
        // maps values into.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));// 去除画笔锯齿
        //X轴
        for (int i = 0; i < temps.size(); i++) {
            //画线
            canvas.drawLine(tb * 0.2f + interval_left_right * i, 0f, tb * 0.2f + interval_left_right * i, getHeight(), paint_date_line);
            //时间
            canvas.drawText(decimalFormat.format(i), tb * 0.2f + interval_left_right * i, getHeight() - tb * 0.2f, paint_date_text);
        }
        //横线
        for (int i = 0; i < 6; i++) {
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
        // With the default total of 100 in a 303 px view with a 10 px tb, base is (303 - 30) / 100
        // = 2.73 px per unit.
        base = (getHeight() - tb * 3f) / score_total_text;
        // Alpha fades from 100 at the top to 10 at the bottom. The null positions spread the three
        // colors evenly.
        Shader mShader = new LinearGradient(0, 0, 0, getHeight(),
                new int[]{

                        Color.argb(100,  //透明度 0全透明 255不透明
                                0, 255, 255),
                        Color.argb(45,  //透明度 0全透明 255不透明
                                0, 255, 255),
                        Color.argb(10,  //透明度 0全透明 255不透明
                                0, 255, 255),
                },
                null, Shader.TileMode.CLAMP);
        framPanint.setShader(mShader);
        // The filled area is built afresh on each draw, from the bottom line below the first point.
        path.reset();
        path.moveTo(tb * 0.2f, getHeight() - tb * 1.5f);
        // Each pass handles the segment from point i to point i + 1, so a single value gets no
        // line, marker or fill. The markers drawn at the end of earlier passes end up under the
        // fill painted later.
        for (int i = 0; i < temps.size() - 1; i++) {
            float x0 = tb * 0.2f + interval_left_right * i;
            // Values are shifted by 40 before scaling. With a total of 100, -40 lands on the
            // bottom grid line, 20 on the fourth line up (60 / 100 = 3 / 5) and 60 on the top
            // line.
            float y0 = getHeight() - tb * 1.5f - (float) (base * (temps.get(i) + 40));
            float x1 = tb * 0.2f + interval_left_right * (i + 1);
            float y1 = getHeight() - tb * 1.5f - (float) (base * (temps.get(i + 1) + 40));
            // Only positive values get a label, placed 0.2 tb right of and 0.4 tb above the point.
            if (temps.get(i) > 0)
                canvas.drawText(temps.get(i) + "", tb * 0.2f + x0, y0 - tb * 0.4f, paint_date_text);

            canvas.drawLine(x0, y0, x1, y1, paint_brokenLine);
            // The last point has no pass of its own, so its label is drawn while handling the
            // final segment.
            if (i == temps.size() - 2 && temps.get(i + 1) > 0)
                canvas.drawText(temps.get(i + 1) + "", tb * 0.2f + x1, y1 - tb * 0.4f, paint_date_text);

            path.lineTo(x0, y0);
            // On the final segment the outline is taken down to the bottom line and closed, and
            // the translucent fill is painted. The last two markers are then drawn over the fill
            // before the loop ends.
            if (i == temps.size() - 2) {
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
