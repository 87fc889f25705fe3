/*
 * A ViewPager whose page-change animations always last scrollDuration milliseconds, 800 by
 * default. Each constructor installs a ViewPagerScroller through reflection. That inner scroller
 * reads the outer field on every scroll, so setScrollDuration takes effect from the next page
 * change without rebuilding anything.
 */
package jp.drabelio.android.cl_smart.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 指定時間でスクロールするViewPager
 */
public class CustomViewPager extends ViewPager
{

    public static final int DEFAULT_SCROLL_DURATION = 800;
    /**
     * Milliseconds passed to Scroller.startScroll. A value set through setScrollDuration is used
     * by every later scroll.
     */
    public              int scrollDuration          = DEFAULT_SCROLL_DURATION;

    public CustomViewPager(Context context)
    {
        super(context);
        this.setupScroller();
    }

    /**
     * Replaces ViewPager's private scroller, found by the field name "mScroller", with one that has a
     * fixed duration. If reflection fails the exception is swallowed and scrolls keep the stock
     * timing.
     */
    @SuppressWarnings("unused")
    private void setupScroller()
    {
        try
        {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(this.getContext());
            mScroller.set(this, scroller);
        }
        catch (Exception e)
        {
        }
    }

    public class ViewPagerScroller extends Scroller
    {

        public ViewPagerScroller(Context context)
        {
            super(context);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator)
        {
            super(context, interpolator);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel)
        {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration)
        {
            // Whatever duration ViewPager computes for a given distance is discarded, so short and
            // long scrolls both take scrollDuration milliseconds.
            super.startScroll(startX, startY, dx, dy, CustomViewPager.this.scrollDuration);
        }
    }

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setupScroller();
    }

    public int getScrollDuration()
    {
        return this.scrollDuration;
    }

    public void setScrollDuration(int scrollDuration)
    {
        this.scrollDuration = scrollDuration;
    }

}
