/*
 * Replaces a CheckBox's look with a drawn switch while keeping its checked state and its toggle on
 * tap. The constructor removes the stock graphics, onMeasure sizes the view, and onDraw paints the
 * track and thumb from isChecked. setChecked forces a redraw, so a change made in code shows at
 * once. The thumb jumps between the two ends with no animation.
 */
package com.pritarel.eguard.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox drawn as a switch: a rounded track, green when checked and grey when not, with a
 * white thumb at the right end when checked and at the left end when not. A tap toggles it as a
 * CheckBox does.
 */
public class SwitchCheckBox extends CheckBox {

    private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);
    private static final int COLOR_OFF = Color.rgb(0xCC, 0xCC, 0xCC);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchCheckBox(Context context) {
        this(context, null);
    }

    public SwitchCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The switch is drawn in onDraw, so the check mark and the default background are removed.
        setButtonDrawable(null);
        // With the background gone, the view shows only what onDraw paints.
        setBackground(null);
    }

    /**
     * With wrap_content the switch is 50dp by 30dp plus padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Example at density 2 with 4px padding on every side: 100 + 8 = 108 wide and 60 + 8 = 68
        // high.
        int width = (int) (50 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (30 * density) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps this size for wrap_content, caps it at an AT_MOST limit, and yields to
        // an exact size from the layout.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Nothing is drawn when the inner area is empty or narrower than it is tall, since the two
        // round ends would overlap. For example, a 40 by 60 area stays blank.
        if (right - left < height || height <= 0) {
            return;
        }
        // Example: a track 60px high has radius 30, so each end is a half circle, and the thumb's
        // radius is 30 - 6 = 24.
        float radius = height / 2;
        track.set(left, top, right, bottom);
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = height / 10;
        // The thumb's centre sits one radius in from the chosen end, so the thumb follows the
        // curve of that rounded end, inset by a tenth of the height.
        float cx = isChecked() ? right - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Repaints the track and thumb for the new state, both for taps and for calls from code.
        invalidate();
    }
}
