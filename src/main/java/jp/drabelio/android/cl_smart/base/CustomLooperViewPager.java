/*
 * A ViewPager that, once enabled, advances one page every loopDelay milliseconds on the main
 * thread and animates each page change over scrollDuration milliseconds. Both constructors swap in
 * a LoopScroller that takes its duration from the outer pager. setLooping(true) must come before
 * startLoop, which creates the Handler and posts the first step. Each step moves to the next item
 * and reposts itself while the handler field is non-null. stopLoop drops pending steps and clears
 * the handler, so the loop can be started again later.
 */
package jp.drabelio.android.cl_smart.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 一定間隔で自動的に次のページへ進むViewPager
 */
public class CustomLooperViewPager extends ViewPager
{

    public static final int DEFAULT_SCROLL_DURATION = 800;
    public       boolean    looping;
    /**
     * Delay in milliseconds between automatic page steps, used for the first post and for every
     * repost.
     */
    public final int        loopDelay      = 5000;
    public       int        scrollDuration = DEFAULT_SCROLL_DURATION;

    public CustomLooperViewPager(@NonNull Context context)
    {
        super(context);
        looping = false; // 最初はループさせない
        this.setupScroller();
    }

    /**
     * Swaps ViewPager's private scroller, looked up by the field name "mScroller", so that scrolls use
     * scrollDuration. Any reflection failure is swallowed, and the pager keeps its stock scroller
     * and timing.
     */
    @SuppressWarnings("unused")
    private void setupScroller()
    {
        try
        {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            LoopScroller scroller = new LoopScroller(this.getContext());
            mScroller.set(this, scroller);
        }
        catch (Exception e)
        {
            // do-nothing
        }
    }

    /**
     * Starts only after setLooping(true) and only when no handler exists, so repeated calls never
     * schedule a second chain.
     */
    public void startLoop()
    {
        if (this.handler == null && looping == true)
        {
            handler = new Handler(Looper.getMainLooper());
            Runnable runnable = getRunnable();
            // The first advance happens only after a full delay, not at once.
            handler.postDelayed(runnable, loopDelay);
        }
    }

    public void stopLoop()
    {
        if (this.handler != null)
        {
            // A null token removes every callback and message posted to this handler, including
            // the pending step.
            this.handler.removeCallbacksAndMessages(null);
            // Clearing the field lets a later startLoop pass its null check, and it stops a step
            // that is already running from reposting.
            this.handler = null;
        }
    }

    public class LoopScroller extends Scroller
    {

        public LoopScroller(Context context)
        {
            super(context);
        }

        public LoopScroller(Context context, Interpolator interpolator)
        {
            super(context, interpolator);
        }

        public LoopScroller(Context context, Interpolator interpolator, boolean flywheel)
        {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration)
        {
            // The duration that ViewPager asks for is ignored. scrollDuration is read on each
            // scroll, so setScrollDuration applies to the next page change.
            super.startScroll(startX, startY, dx, dy, CustomLooperViewPager.this.scrollDuration);
        }
    }

    /**
     * Set by startLoop and cleared by stopLoop. Whether it is non-null is what both startLoop and
     * each step check.
     */
    public Handler handler;

    public CustomLooperViewPager(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        looping = false; // 最初はループさせない
        this.setupScroller();
    }

    private Runnable getRunnable()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // 次のやつへ
                CustomLooperViewPager.this.setCurrentItem(CustomLooperViewPager.this.getCurrentItem() + 1);
                // 次回予約
                if (handler != null)
                {
                    handler.postDelayed(this, loopDelay);
                }
            }
        };
    }

    public int getScrollDuration()
    {
        return scrollDuration;
    }

    public void setLooping(boolean looping)
    {
        this.looping = looping;
    }

    public void setScrollDuration(int duration)
    {
        this.scrollDuration = duration;
    }
}
