/*
 * Draws a tab-style bar for a ViewPager: the view's width is split into one equal segment per
 * page, and the current page's segment is filled in a single color. setViewPager reads the page
 * count and current item, then registers a page change listener. On each page selection that
 * listener stores the position, passes it to the optional OnPageSelectListener and redraws. detach
 * drops the callback and unregisters from the pager.
 */
package com.dralevio.offline.music.player.free.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class Indicator extends View {
    public interface OnPageSelectListener {
        void onPageSelected(int position);
    }

    private ViewPager viewPager = null;
    private int count = 0;
    private int currentPage = 0;
    private Paint paint = null;
    private int width;
    private int height;

    private OnPageSelectListener listener = null;

    public Indicator(Context context) {
        super(context);
        initPaint();
    }

    public Indicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public Indicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setListener(OnPageSelectListener listener) {
        this.listener = listener;
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#01cbfd"));
        }
    }

    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null) throw new IllegalArgumentException("ViewPager can not be null !!!");
        this.viewPager = viewPager;
        // The pager must already have its adapter, and the page count is read only here.
        count = viewPager.getAdapter().getCount();
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(pageChangeListener);
        invalidate();
    }

    /**
     * Unregistering means the pager no longer holds a reference to this view or calls back into
     * it.
     */
    public void detach() {
        listener = null;
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager = null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // With no pager set, or with an empty adapter, nothing is drawn, and the division below
        // never sees zero.
        if (count == 0) return;
        // One equal-width segment per page, highlighting the current one
        int w = width / count;
        int l = currentPage * w;
        canvas.drawRect(l, 0, l + w, height, paint);
    }

    /**
     * Only page selection is handled, so the highlight jumps to the new page rather than following
     * the swipe.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            if (listener != null)
                listener.onPageSelected(position);
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
