/*
 * Vertical slider that draws a rounded track, a fill from the bottom up to the current value, and
 * a ball bitmap at the fill's top edge. Progress changes through setProgress or, while active,
 * through a drag that starts inside the view and maps the finger's y to a value. Each draw also
 * reports progress to the listener, so callers hear about every redraw, not only user changes.
 */
package com.dralevio.offline.music.player.free.view.vertical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.util.DisplayUtil;

public class VerticalSeekbar extends View {

    private VerticalSeekbarListener listener = null;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private Bitmap ballBitmap = null;
    private int ballHalfWidth = 0;
    private float cornerRadius = 0;

    private RectF trackRect = null;
    private RectF progressRect = null;
    private RectF bounds = null;
    private Paint paint = null;

    private int max = 100;
    private int progress = 50;

    private boolean dragging = false;
    private boolean active = false;

    public VerticalSeekbar(Context context) {
        super(context);
        init();
    }

    public VerticalSeekbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);

        bounds = new RectF(0, 0, viewWidth, viewHeight);
    }

    private void init() {
        // Being clickable makes View.onTouchEvent return true, so the view keeps receiving the
        // move and up events of a gesture.
        this.setClickable(true);
        if (ballBitmap == null) {
            ballBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_ball);
        }
        cornerRadius = DisplayUtil.dp2px(getContext(), 4);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Measured from the bitmap current before the swap below. The track is half a ball wide,
        // centered, and inset by half the ball height at top and bottom.
        ballHalfWidth = (int) (ballBitmap.getWidth() * .5f);

        //draw the seekbar track
        trackRect = new RectF((viewWidth - ballHalfWidth) / 2,
                ballBitmap.getHeight() / 2,
                (viewWidth + ballHalfWidth) / 2,
                viewHeight - ballBitmap.getHeight() / 2);
        paint.setColor(Color.parseColor("#000000"));
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);

        //draw the seekbar progress
        progressRect =
                new RectF((viewWidth - ballHalfWidth) / 2,
                        ballBitmap.getHeight() / 2 + (viewHeight - ballBitmap.getHeight()) * (1 - (progress * 1f / max)),
                        (viewWidth + ballHalfWidth) / 2,
                        viewHeight - ballBitmap.getHeight() / 2);

        // The ball image is decoded again on every frame to match the active state; while
        // inactive, the fill takes the track's black, so only the ball shows the value.
        if (active) {
            ballBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_ball);
            paint.setColor(Color.parseColor("#01CBFD"));
        } else {
            ballBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_ball_off);
            paint.setColor(Color.parseColor("#000000"));
        }
        // Example: height 500, ball height 40 and progress 50 of 100 put the fill's top at 20 +
        // 460 * 0.5 = 250, and the ball is drawn at 230, so its center sits on that edge.
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);

        //draw the ball
        canvas.drawBitmap(ballBitmap,
                (viewWidth - ballBitmap.getWidth()) / 2,
                (viewHeight - ballBitmap.getHeight()) * (1 - (progress * 1f / max)),
                null);

        // Fires on every draw, including those triggered by setMax, setProgress and setActive.
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While inactive no drag starts, but the base View still handles the event.
        if (!active) return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only on a down inside the view; later moves keep updating even
                // after the finger leaves it.
                if (isInside(event.getX(), event.getY())) {
                    dragging = true;
                    updateProgress(event.getY());
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateProgress(event.getY());
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isInside(float x, float y) {
        return bounds != null && this.bounds.contains(x, y);
    }

    // update progress with y coordinate
    private void updateProgress(float y) {
        // Maps y over the full view height with the top as max: height 500 and y 125 give (1 -
        // 0.25) * 100 = 75; a y above or below the view clamps to max or 0.
        progress = (int) ((1 - (y / viewHeight)) * max);

        if (progress >= max) {
            progress = max;
        } else if (progress <= 0) {
            progress = 0;
        }

        Log.e("VerticalSeekbar", "progress = " + progress);

        invalidate();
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
        // Not clamped, unlike values set by dragging.
        this.progress = progress;
        invalidate();
    }


    public void setListener(VerticalSeekbarListener listener) {
        this.listener = listener;
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    /**
     * draw reads ballBitmap before decoding a new one, so the view must not be drawn after this.
     */
    public void release() {
        listener = null;
        if (ballBitmap != null && !ballBitmap.isRecycled()) {
            ballBitmap.recycle();
            ballBitmap = null;
        }
    }

}
