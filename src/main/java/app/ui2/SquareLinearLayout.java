package app.ui2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {
	public SquareLinearLayout(Context context) {
		super(context);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getMode(widthMeasureSpec);
		final int ws = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getMode(heightMeasureSpec);
		final int hs = MeasureSpec.getSize(heightMeasureSpec);

		// without an exact width, take the height when it is exact or not larger than the width
		int side = ws;
		// Example: width AT_MOST 300 and height EXACTLY 200 gives a 200 square; an exact positive
		// width always wins.
		if (!(w == MeasureSpec.EXACTLY && ws > 0) && (h == MeasureSpec.EXACTLY && hs > 0 || ws >= hs)) {
			side = hs;
		}
		// make sure we're square!
		int newSpec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
		// Both dimensions get the same exact spec, so children are measured inside the square.
		super.onMeasure(newSpec, newSpec);
	}
}
