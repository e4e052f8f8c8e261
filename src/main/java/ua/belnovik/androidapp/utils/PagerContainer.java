/*
 * A FrameLayout that takes its first child as its ViewPager once inflation completes. getViewPager
 * returns null before onFinishInflate, and the cast there fails if that child is not a ViewPager.
 */
package ua.belnovik.androidapp.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that holds the ring pages' ViewPager.
 */
public class PagerContainer extends FrameLayout {

    private ViewPager viewPager;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (ViewPager) getChildAt(0);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
