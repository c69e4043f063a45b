/*
 * Custom View that draws a round gauge: a white outer ring, a dark track ring and a blue arc. The
 * arc's sweep grows to show a score as a share of a total, with the raw score and a ℃ mark written
 * in the middle. The constructor turns the score into a percentage. Just before the first draw, a
 * background thread starts that advances the arc step by step and requests redraws through
 * postInvalidate. All sizes are multiples of one dimension resource.
 */
package com.pritarel.eguard.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.pritarel.eguard.R;

public class HomeArc extends View {
    /**
     * Declared before the size fields below because field initializers run in order, and those
     * fields multiply this value.
     */
    private float unitSize = getResources().getDimension(R.dimen.historyscore_tb);
    private Paint mBatteryPaint;
    private Paint mPowerPaint;
    private RectF mBatteryRect;
    private RectF mPowerRect;
    private RectF mCapRect;

    private Paint paint_whiteOutRec;
    private Paint paint_blackRec;
    private Paint paint_blueRec;
    private Paint paint_whiteTex;
    private Paint paint_white_Tex;

    private Paint paint_rectf_blue;

    private RectF rectfWhite;
    private RectF rectfBlack;
    private RectF rectfBlue;
    private int measureWidth;
    private int measureHeigth;
    private double score;
    private double score_total_text;
    private float interval_left_right;
    private int score_text;

    private int progress;
    private double actual_score;


    private int blackColor = 0xff023042;
    private int blueColor = 0xff2edcff;
    private int whiteColor = 0xffffffff;
    private float arc_y = 0;


    private float mBatteryStroke = 0.1f * unitSize;  //整个电池的Stroke
    private float mBatteryHeight = 2.2f * unitSize;
    private float mBatteryWidth = 5f * unitSize;

    private float mCapHeight = 1.2f * unitSize;
    private float mCapWidth = 0.2f * unitSize;

    private float mPowerPadding = 1f;
    private float mPowerHeight = mBatteryHeight - mBatteryStroke - 2 * mPowerPadding;
    private float mPowerWidth = mBatteryWidth - 2 * mBatteryStroke - 2 * mPowerPadding;
    private float mPower = 1.2f * unitSize;


    public HomeArc(Context context, int progress, double score, double score_total_text) {
        super(context);
        this.progress = progress;
        // A zero total would make the percentage division give Infinity or NaN, so 32.8 is used as
        // the total instead.
        if (score_total_text == 0) {
            score_total_text = 32.8;
        }
        this.score_total_text = score_total_text;
        init(score);
    }

    public void init(double score) {

        // The percentage drives the animation. For example, score 16.4 with total 32.8 gives 50,
        // while actual_score keeps 16.4 for the label.
        this.score = (100 * score) / score_total_text;
        actual_score = score;


        paint_whiteOutRec = new Paint();
        paint_whiteOutRec.setAntiAlias(true);
        paint_whiteOutRec.setColor(whiteColor);
        paint_whiteOutRec.setStrokeWidth(0.1f * unitSize);
        paint_whiteOutRec.setStyle(Paint.Style.STROKE);

        paint_blackRec = new Paint();
        paint_blackRec.setAntiAlias(true);
        paint_blackRec.setColor(blackColor);
        paint_blackRec.setStrokeWidth(0.1f * unitSize);
        paint_blackRec.setStyle(Paint.Style.STROKE);

        paint_blueRec = new Paint();
        paint_blueRec.setAntiAlias(true);
        paint_blueRec.setColor(blueColor);
        paint_blueRec.setTextSize(6 * unitSize);
        paint_blueRec.setStrokeWidth(0.6f * unitSize);
        paint_blueRec.setTextAlign(Paint.Align.CENTER);
        paint_blueRec.setStyle(Paint.Style.STROKE);

        paint_white_Tex = new Paint();
        paint_white_Tex.setAntiAlias(true);
        paint_white_Tex.setColor(0xffffffff);
        paint_white_Tex.setTextSize(3 * unitSize);
        paint_white_Tex.setStrokeWidth(0.1f * unitSize);
        paint_white_Tex.setTextAlign(Paint.Align.CENTER);

        rectfWhite = new RectF();
        // All three rings share a center at (10.7, 10.5) units, and each one is inset 0.5 units
        // from the previous one.
        rectfWhite.set(2.2f * unitSize, 2.0f * unitSize, 19.2f * unitSize, 19.0f * unitSize);

        rectfBlack = new RectF();
        rectfBlack.set(2.7f * unitSize, 2.5f * unitSize, 18.7f * unitSize, 18.5f * unitSize);

        rectfBlue = new RectF();
        rectfBlue.set(3.2f * unitSize, 3.0f * unitSize, 18.2f * unitSize, 18.0f * unitSize);

        // Claims a square 19.5 units wide, just enough to hold the outer ring, which ends at 19.2
        // units.
        int size = (int) (19.5f * unitSize);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));

        // 首次绘制前启动进度动画线程
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                new thread();
                // Removing the listener makes the thread start only once. Returning false skips
                // this one frame, and the next frame draws with the thread already running.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        paint_rectf_blue = new Paint();
        paint_rectf_blue.setColor(Color.WHITE);
        paint_rectf_blue.setStyle(Paint.Style.FILL);
        paint_rectf_blue.setAntiAlias(true);
    }


    class thread implements Runnable {
        private int statek;
        int count;
        private Thread thread;

        public thread() {
            thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            // Waits 200 ms once, then adds 3.6 degrees every 15 ms, so 100 percent sweeps the full
            // 360. With a percentage of 50, it stops after 50 steps at 180 degrees, about 0.95 s
            // in.
            while (true) {
                switch (statek) {
                    case 0:
                        try {
                            Thread.sleep(200);
                            // If this sleep is interrupted, statek stays 0 and the wait is retried
                            // on the next pass.
                            statek = 1;
                        } catch (InterruptedException e) {
                        }
                        break;
                    case 1:
                        try {
                            Thread.sleep(15);
                            // The increments sit after the sleep inside the try, so an interrupted
                            // step adds nothing to the arc.
                            arc_y += 3.6f;
                            score_text += 1;
                            count += 1;
                            postInvalidate();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                // The int count is compared with the double percentage, so a fractional value
                // rounds up: 49.5 stops after 50 steps. A percentage of zero or less ends the loop
                // after the first wait, and no arc is drawn.
                if (count >= score){
                    break;
                }
            }
        }
    }


    @Override
    protected void onDraw(Canvas ca) {
        super.onDraw(ca);
        ca.drawArc(rectfWhite, -90, 360, false, paint_whiteOutRec);
        ca.drawArc(rectfBlack, -90, 360, false, paint_blackRec);
        // Starts at -90 degrees, the top of the circle, and sweeps clockwise by arc_y degrees.
        ca.drawArc(rectfBlue, -90, arc_y, false, paint_blueRec);
        // Shows the unscaled score with the ℃ suffix, centered on x = 11 units by the paint's
        // CENTER alignment.
        ca.drawText(actual_score + " ℃", 11 * unitSize, 13 * unitSize, paint_white_Tex);
        ca.translate((measureWidth / 2) - 1.5f * unitSize, (measureHeigth * 2) / 3);

    }

    // 主要是计算布局的宽和高
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records the sizes offered by the parent before the width spec is replaced below.
        measureWidth = MeasureSpec.getSize(widthMeasureSpec); // 获取宽值
        measureHeigth = MeasureSpec.getSize(heightMeasureSpec); // 获取高值
        widthMeasureSpec = MeasureSpec
                .makeMeasureSpec(2 * (int) unitSize + widthMeasureSpec,
                        MeasureSpec.EXACTLY);
        //widthMeasureSpec控制左右宽度
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
