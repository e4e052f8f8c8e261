/*
 * Draws a row of dots for the attached ViewPager, one per adapter page, centred in the view.
 * setViewPager registers the view as a page change listener and takes the pager's current item.
 * onPageSelected then stores the new index and asks for a redraw, so the filled dot follows the
 * selected page.
 */
package ua.belnovik.androidapp.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of its ViewPager and fills the current page's circle.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Index of the filled dot; 0 until setViewPager reads the pager.
     */
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFF1E64C8);
        strokePaint.setStrokeWidth(2);
        fillPaint.setColor(0xFF1E64C8);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The current item is read here, so the first draw already marks the right page and not
        // dot 0.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setViewPager or while the pager has no adapter.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // The radius is a quarter of the height, and centres are three radii apart, which leaves
        // one radius of gap between dots. For height 20, width 200 and 3 pages: radius 5, step 15,
        // left = (200 - 30) / 2 = 85, so the centres fall at 85, 100 and 115.
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float left = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + step * i;
            canvas.drawCircle(x, getHeight() / 2f, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
