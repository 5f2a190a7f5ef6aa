/*
 * Draws a rotary knob from bitmaps: a body image scaled to the view, nine scale marks on a
 * 270-degree arc, and a rotated dot placed by the current angle. The angle field is the state that
 * touch handling, setProgress and drawing all share. A touch move turns a finger position into an
 * angle and then into progress, while setProgress goes the other way using max. Bitmaps and
 * geometry are prepared in onMeasure, so a draw before the first measure pass ends in the
 * NullPointerException caught inside draw. release frees the decoded images, and a later measure
 * pass decodes the null ones again.
 */
package com.dralevio.offline.music.player.free.view.croller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dralevio.offline.music.player.free.R;

public class CrollerView extends View {

    /**
     * Chooses the active or inactive body and dot images; when false, the scale shows all nine
     * marks unlit.
     */
    private boolean selected = true;

    private int viewWidth;
    private int viewHeight;

    private RectF arcRect;
    private Rect srcRect;
    private Rect dstRect;

    /**
     * Only setProgress reads max; progress set by touch is always on a fixed 0..100 scale.
     */
    private int max = 100;
    private int progress = 50;

    private float radius;
    private float knobRadius;

    private int centerX;
    private int centerY;

    /**
     * Knob position in degrees, counted clockwise from startAngle; touch keeps it in
     * 0..sweepAngle, and draw snaps anything above 250 to 270.
     */
    private int angle = 0;
    /**
     * Angles use screen coordinates where y grows downward, so 135 is lower left and the
     * 270-degree sweep runs clockwise over the top to 405, the lower right.
     */
    private int sweepAngle = 270;
    private int startAngle = 135;

    private Bitmap bodyActiveBitmap;
    private Bitmap bodyInactiveBitmap;

    private Bitmap inactiveBitmap;
    private Bitmap activeBitmap;

    private Bitmap unlitMarkBitmap;
    private Bitmap litMarkBitmap;

    private Paint paint = null;

    private CrollerListener listener = null;

    public CrollerView(Context context) {
        super(context);
    }

    public CrollerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CrollerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are taken as given whatever the measure mode, so the parent must supply real
        // dimensions.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Each bitmap is decoded only while its field is null, so repeated measure passes reuse
        // the loaded images.
        loadResources();

        dstRect = new Rect(0, 0, viewWidth, viewHeight);

        // crollerView has its 15% paddings
        float padding = (dstRect.width() / 2) * 0.15f;
        // Example: a 400 px wide view gives padding 200 * 0.15 = 30 and radius 170, the circle the
        // nine marks sit on; the half width is integer-divided before scaling.
        radius = (viewWidth) / 2 - padding;

        arcRect = new RectF(padding, padding, (dstRect.width() - padding), (dstRect.height() - padding));

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // With the same 400 px view, knobRadius is 200 * 0.5 - 30 = 70, the circle the dot travels
        // on.
        knobRadius = (dstRect.width() / 2) * 0.5f - padding;


        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void loadResources() {
        if (bodyActiveBitmap == null) {
            bodyActiveBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_croller_body_active);
            // The source rect is taken from the active body image and also used for the inactive
            // one, so both body images are expected to share its size.
            srcRect = new Rect(0, 0, bodyActiveBitmap.getWidth(), bodyActiveBitmap.getHeight());
        }
        if (bodyInactiveBitmap == null) {
            bodyInactiveBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_croller_body_native);
        }
        if (inactiveBitmap == null) {
            inactiveBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_croller_native);
        }
        if (activeBitmap == null) {
            activeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_croller_active);
        }
        if (unlitMarkBitmap == null) {
            unlitMarkBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_less);
        }
        if (litMarkBitmap == null) {
            litMarkBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_plus);
        }
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(12);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
        }
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Fields stay null until onMeasure runs; a NullPointerException from that case ends the
        // frame after whatever was already drawn.
        try {
            if (selected) {
                canvas.drawBitmap(bodyActiveBitmap, srcRect, dstRect, null);
            } else {
                canvas.drawBitmap(bodyInactiveBitmap, srcRect, dstRect, null);
            }

            if (selected) {
                paint.setColor(Color.parseColor("#2a2d33"));
            } else {
                paint.setColor(Color.parseColor("#2a2d33"));
            }


            // angular step between the nine scale marks
            float markStep = 33.75f;
            // Truncates the angle's share of the sweep to a count: angle 135 gives 135 / 270 * 9 =
            // 4.5, so 4 marks are lit.
            int litMarks = (int) (((float) angle / 270.0) * 9);

            // Truncation already gives 0 below 30; this also forces 0 for angles 30..33, e.g. 33
            // gives 1.1, which becomes 1 and is then reset to 0.
            if (angle < markStep) {
                litMarks = 0;
            }

            // Past 250 the dot jumps to the arc's end and all nine marks light; this writes the
            // angle field, so the snap outlasts this frame.
            if (angle > 250) {
                angle = sweepAngle;
                litMarks = 9;
            }

            if (selected) {

                // Lit mark i sits at startAngle + 33.75 * i on the outer radius, centered by
                // subtracting half the bitmap size; the int cast truncates, e.g. 168.75 becomes
                // 168.
                for (int i = 0; i < litMarks; i++) {
                    canvas.drawBitmap(litMarkBitmap,
                            computeX(radius, (int) (startAngle + markStep * i)) - litMarkBitmap.getWidth() / 2,
                            computeY(radius, (int) (startAngle + markStep * i)) - litMarkBitmap.getHeight() / 2,
                            null);
                }

                // Unlit marks continue from index litMarks, so lit plus unlit always total nine.
                for (int i = 0; i < (9 - litMarks); i++) {
                    canvas.drawBitmap(unlitMarkBitmap,
                            computeX(radius, (int) (startAngle + markStep * litMarks + markStep * i)) - unlitMarkBitmap.getWidth() / 2,
                            computeY(radius, (int) (startAngle + markStep * litMarks + markStep * i)) - unlitMarkBitmap.getHeight() / 2,
                            null);
                }
            } else {
                // When not selected, the scale does not show the value at all.
                for (int i = 0; i < 9; i++) {
                    canvas.drawBitmap(unlitMarkBitmap,
                            computeX(radius, (int) (startAngle + markStep * i)) - unlitMarkBitmap.getWidth() / 2,
                            computeY(radius, (int) (startAngle + markStep * i)) - unlitMarkBitmap.getHeight() / 2,
                            null);
                }
            }


            // draw the active status (round dot)
            if (selected) {

                // The dot is rotated by the same screen angle it is placed at, so its orientation
                // turns as it moves around knobRadius.
                canvas.drawBitmap(rotateBitmap(activeBitmap, angle + startAngle),
                        computeX(knobRadius, (angle + startAngle)) - activeBitmap.getWidth() / 2,
                        computeY(knobRadius, (angle + startAngle)) - activeBitmap.getWidth() / 2,
                        null);
            } else {
                // draw the inactive status (round dot)
                canvas.drawBitmap(rotateBitmap(inactiveBitmap, (angle + startAngle)),
                        computeX(knobRadius, (angle + startAngle)) - activeBitmap.getWidth() / 2,
                        computeY(knobRadius, (angle + startAngle)) - activeBitmap.getWidth() / 2,
                        null);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns a new bitmap rotated about its center with filtering, or null if allocation runs out
     * of memory; draw calls it once per frame, so each frame allocates a new rotated copy.
     */
    Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate((float) degrees,
                bitmap.getWidth() / 2.0f,
                bitmap.getHeight() / 2.0f);
        Bitmap rotatedBitmap = null;

        try {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Log.e("CrollerView", "getWidth :" + bitmap.getWidth());
        } catch (OutOfMemoryError e) {
            // out of memory: return null
        }

        return rotatedBitmap;
    }


    /**
     * Point at the given radius and degree angle around the view center; angle 0 is to the right
     * and, since y grows down, 90 is straight below.
     */
    private int computeX(float radius, int angle) {
        return (int) (centerX + radius * Math.cos(angle * Math.PI / 180));
    }

    private int computeY(float radius, int angle) {
        return (int) (centerY + radius * Math.sin(angle * Math.PI / 180));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // Reports the value from before this gesture moves the knob.
                    listener.onStartTracking(progress);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTracking(progress);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // The touch angle uses the same clockwise screen convention as computeX and
                // computeY.
                int touchAngle = computeTouchAngle(centerX, centerY, event.getX(), event.getY());

                // 0..45 is the lower-right end of the arc, past 360: touch 30 becomes 255 degrees
                // from startAngle, i.e. 360 + 30 - 135.
                if (touchAngle >= 0 && touchAngle <= 45) {
                    touchAngle += 225;
                    angle = touchAngle;
                } else if (45 < touchAngle && touchAngle < 135) {
                    angle = 0;
                } else if (135 <= touchAngle && touchAngle < 360) {
                    angle = touchAngle - startAngle;
                }

                // Scaled to 0..100 whatever max is: angle 135 gives 50, and angle 246 gives 91,
                // which snaps to 100.
                progress = (int) (angle * 1f * 100 / sweepAngle);
                if (90 < progress) {
                    progress = 100;
                }

                invalidate();
                if (listener != null) {
                    // Fires on every move event, even when the angle did not change.
                    listener.onProgressChanged(progress);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    // return touch angle, degrees 0~360
    private int computeTouchAngle(float centerX, float centerY, float mouseX, float mouseY) {
        int angle = 0;
        // The reference line is horizontal, so this is 0 and the ratio below reduces to |dy / dx|.
        double sloping = (centerY - centerY) / (2.f * centerX - centerX);
        double slopingLine = (double) (mouseY - centerY) / (mouseX - centerX);
        double result = Math.abs(sloping - slopingLine) / (1 + sloping * slopingLine);
        // r is the acute angle to the horizontal, 0..90: dx 10 and dy -10 give 45, which the first
        // branch maps to 315.
        double r = (Math.atan(result)) / Math.PI * 180;

        // A touch right of center at exactly centerY matches no branch and keeps 0, the right
        // angle for that direction; the exact center also returns 0.
        if (mouseX > centerX && mouseY < centerY) {      //第一象限 p1
            angle = (int) (360.f - r);
        } else if (mouseX > centerX && mouseY > centerY) {//第四象限 p2
            angle = (int) (0.f + r);
        } else if (mouseX < centerX && mouseY >= centerY) {//第三象限 p3, and the left half of the horizontal
            angle = (int) (180.f - r);
        } else if (mouseX < centerX && mouseY < centerY) { //第二象限 p4
            angle = (int) (180 + r);
        } else if (mouseX == centerX && mouseY < centerY) {
            angle = 270;
        } else if (mouseX == centerX && mouseY > centerY) {
            angle = 90;
        }

        return angle;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The inverse of the touch path, using max: progress 50 of 100 gives angle 135, shown on
        // the next draw; the value is not clamped here.
        angle = (int) (this.progress * 1f / this.max * sweepAngle);
        invalidate();
    }

    public void setIsSelectedStatus(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setListener(CrollerListener crollerListener) {
        this.listener = crollerListener;
    }

    /**
     * Recycles the body and dot images and drops paint and listener; any draw afterwards ends in
     * the caught NullPointerException until onMeasure loads them again.
     */
    public void release() {
        if (bodyActiveBitmap != null && !bodyActiveBitmap.isRecycled()) {
            bodyActiveBitmap.recycle();
            bodyActiveBitmap = null;
        }
        if (bodyInactiveBitmap != null && !bodyInactiveBitmap.isRecycled()) {
            bodyInactiveBitmap.recycle();
            bodyInactiveBitmap = null;
        }
        if (inactiveBitmap != null && !inactiveBitmap.isRecycled()) {
            inactiveBitmap.recycle();
            inactiveBitmap = null;
        }
        if (activeBitmap != null && !activeBitmap.isRecycled()) {
            activeBitmap.recycle();
            activeBitmap = null;
        }

        paint = null;
        setListener(null);
    }
}
