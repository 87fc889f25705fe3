/*
 * A horizontal row of non-interactive radio buttons used as page dots. setCount rebuilds one
 * button per page and marks the first one. setCurrentPosition clamps the given index into range
 * and checks that button.
 */
package jp.drabelio.android.cl_smart.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.drabelio.android.cl_smart.R;

/**
 * ViewPagerに対してまとめてくっつけるIndicator
 */
public class ViewPagerIndicator extends RadioGroup
{

    /**
     * Number of buttons built by the last setCount; setCurrentPosition clamps against it.
     */
    public int count;

    public ViewPagerIndicator(Context context)
    {
        super(context);
        this.initView();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView();
    }

    public final void initView()
    {
        this.setOrientation(RadioGroup.HORIZONTAL);
        this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    public void setCount(int count)
    {
        this.count = count;
        this.removeAllViews();
        for (int i = 0; i < count; i++)
        {
            RadioButton radioButton = new RadioButton(this.getContext());
            // The buttons are neither focusable nor clickable, so the dots only show the position
            // and cannot be changed by touch.
            radioButton.setFocusable(false);
            radioButton.setClickable(false);
            ViewGroup.MarginLayoutParams lp = null;
            if (radioButton.getLayoutParams() != null)
            {
                lp = (MarginLayoutParams)radioButton.getLayoutParams();
            }
            else
            {
                lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The left and right margins and the padding are raw pixel values, not dp. Any bottom
            // margin already present is kept.
            lp.setMargins(5, 0, 5, lp.bottomMargin);
            radioButton.setLayoutParams(lp);
            radioButton.setPadding(5, 0, 5, 0);
            radioButton.setButtonDrawable(R.drawable.indicator_style);
            radioButton.setGravity(Gravity.TOP);
            this.addView(radioButton);
        }
        // -1 is clamped up to 0, so after a rebuild the first dot is checked whenever count is
        // positive.
        this.setCurrentPosition(-1);
    }

    public void setCurrentPosition(int currentPosition)
    {
        // Example with count 3: 7 becomes 2 and -4 becomes 0. With count 0, any value ends as -1
        // and nothing is checked.
        if (currentPosition >= this.count)
        {
            currentPosition = this.count - 1;
        }
        if (currentPosition < 0)
        {
            if (count > 0)
            {
                currentPosition = 0;
            }
            else
            {
                currentPosition = -1;
            }
        }
        if (currentPosition >= 0 && currentPosition < this.count)
        {
            RadioButton radioButton = (RadioButton)this.getChildAt(currentPosition);
            radioButton.setChecked(true);
        }
    }
}
