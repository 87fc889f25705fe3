/*
 * A ViewPager whose page scrolls always last scrollDuration milliseconds, 800 by default, instead
 * of the time ViewPager computes. Each constructor installs a scroller that imposes this duration.
 */
package app.ui2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ScrollViewPager extends ViewPager {

	public static final int DEFAULT_SCROLL_DURATION = 800;

	public int scrollDuration = DEFAULT_SCROLL_DURATION;

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		installScroller();
	}

	public ScrollViewPager(Context context) {
		super(context);
		installScroller();
	}

	public class DurationScroller extends Scroller {
		public DurationScroller(Context context) {
			super(context);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The duration argument is ignored. The outer field is read on every call, so
			// setScrollDuration takes effect from the next scroll.
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}

		public DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public DurationScroller(Context context, Interpolator interpolator, boolean flywheel) {
			super(context, interpolator, flywheel);
		}
	}

	public final void installScroller() {
		try {
			// Replaces ViewPager's private scroller field by reflection. If the field is missing
			// or cannot be set, the exception is swallowed and the pager keeps its own timing.
			final Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new DurationScroller(getContext()));
		} catch (Exception e) {
			//処理なし
		}
	}

	public int getScrollDuration() {
		return scrollDuration;
	}

	public void setScrollDuration(int millis) {
		scrollDuration = millis;
	}
}
