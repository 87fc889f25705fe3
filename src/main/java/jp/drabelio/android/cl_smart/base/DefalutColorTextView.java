/*
 * An auto-fitting text view that, right after each constructor's super call, sets its text color
 * to the link color of the theme chosen by the integer resource color_type.
 */
package jp.drabelio.android.cl_smart.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import theme.ThemeColors;

import jp.drabelio.android.cl_smart.R;

import me.grantland.widget.AutofitTextView;

@SuppressLint("ClickableViewAccessibility")
public class DefalutColorTextView extends AutofitTextView
{
    public DefalutColorTextView(Context context)
    {
        super(context);
        applyDefaultColor();
    }

    public final void applyDefaultColor()
    {
        int type = this.getResources().getInteger(R.integer.color_type);
        ThemeColors themeColors = new ThemeColors(type);
        // This runs after the superclass has applied the XML attributes, so a textColor given in a
        // layout is overwritten by the theme's link color.
        this.setTextColor(themeColors.getLinkColor());
    }

    public DefalutColorTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyDefaultColor();
    }

    public DefalutColorTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyDefaultColor();
    }
}
