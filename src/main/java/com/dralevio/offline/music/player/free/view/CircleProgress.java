/*
 * Draws a circular progress ring: a translucent white full circle as the track, with a colored arc
 * over it that sweeps clockwise from the top by progress/max of 360 degrees. onMeasure takes the
 * given sizes and sets the radius to half of the smaller side. The 2dp stroke is converted to
 * pixels once, when the paint is set up. setMax and setProgress store the new value and invalidate
 * the view so it redraws.
 */
package com.dralevio.offline.music.player.free.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dralevio.offline.music.player.free.util.DisplayUtil;

public class CircleProgress extends View {
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private Paint paint = null;

    private int max = 100;
    private int progress = 100;

    private int strokeWidth = 2;
    private int radius = 0;
    private RectF arcBounds = null;

    public CircleProgress(Context context) {
        super(context);
        initPaint();
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // For example, 200 by 120 pixels gives a radius of 60.
        radius = (measuredWidth > measuredHeight ? measuredHeight : measuredWidth) / 2;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            strokeWidth = DisplayUtil.dp2px(getContext(), 2);
            paint.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        paint.setColor(Color.parseColor("#96ffffff"));
        // Shrinking the radius by the stroke width keeps the stroked circle inside the view's
        // bounds.
        canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, radius - strokeWidth, paint);

        paint.setColor(Color.parseColor("#ff2656"));
        // The 1.0f forces float division. With progress 25 and max 100 the sweep is 0.25 × 360 =
        // 90 degrees, a quarter ring, whereas integer division would give 0.
        float angle = 1.0f * progress / max * 360;
        // The bounds are computed on the first draw from the sizes measured at that point, then
        // reused on later draws.
        if (arcBounds == null)
            arcBounds = new RectF(measuredWidth / 2 - radius + strokeWidth,
                    measuredHeight / 2 - radius + strokeWidth,
                    measuredWidth / 2 + radius - strokeWidth,
                    measuredHeight / 2 + radius - strokeWidth);
        // Start the arc at twelve o'clock
        canvas.drawArc(arcBounds, -90, angle, false, paint);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
