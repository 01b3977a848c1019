/*
 * Draws one circle per page of the attached ViewPager, filling the current page's circle and
 * outlining the rest. setViewPager registers this view as the pager's page listener. Each callback
 * is forwarded to the listener set through setOnPageChangeListener, and onPageSelected also
 * records the page and redraws. Until a pager with an adapter is attached, nothing is drawn.
 */
package com.teltelin.mypointstv.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot for each page of its pager, the current one filled. It listens to the pager and passes
 * each page callback on to the listener set on it.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintFill.setColor(0xFFF57C00);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        // A 2dp outline, converted to pixels for this screen.
        mPaintStroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaintStroke.setColor(Color.GRAY);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // From here on, page changes arrive through the listener methods below.
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs setViewPager first, since it calls the pager directly.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The page is recorded and redrawn before the listener hears of it, so the listener can
        // read getCurrentPage().
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or adapter there is no page count to draw.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        float radius = 4 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        // The centres are spread evenly around the middle. At density 2, radius 8px and gap 32px;
        // with 4 pages in a 400px width, left = (400 - 96) / 2 = 152, so the centres fall at 152,
        // 184, 216 and 248. A count of 0 draws nothing.
        float left = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * gap;
            canvas.drawCircle(x, y, radius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }
}
