/*
 * A RelativeLayout that always measures itself, and lays out its children, as a square.
 */
package jp.drabelio.android.cl_smart.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 指定に応じて正方形にするレイアウト
 */
public class SquareRelativeLayout extends RelativeLayout
{

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context)
    {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width;
        int height;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY指定の辺を優先し、どちらもなければ短い辺に合わせる
        int size;

        // A width fixed by the parent wins. A zero width falls through, so an EXACTLY 0 does not
        // collapse the square.
        if (widthMode == MeasureSpec.EXACTLY && widthSize > 0)
        {
            size = widthSize;
        }
        else if (heightMode == MeasureSpec.EXACTLY && heightSize > 0)
        {
            size = heightSize;
        }
        else
        {
            // Otherwise the smaller offered size is used: AT_MOST 500 wide and AT_MOST 800 high
            // gives 500. An UNSPECIFIED side that reports 0 yields a size of 0.
            size = (widthSize < heightSize ? widthSize : heightSize);
        }

        width = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        height = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);

        // Both dimensions are forced to EXACTLY size, so RelativeLayout measures its children
        // against the square.
        super.onMeasure(width, height);
    }
}
