/*
 * Extends NumberPicker so that each child added through either addView overload gets the app's
 * font size if that child is an EditText.
 */
package jp.drabelio.android.cl_smart.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import jp.drabelio.android.cl_smart.CLApplication;

/**
 * NumberPickerを装飾したもの
 */
public class CustomNumberPicker extends NumberPicker
{

    public CustomNumberPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * パラメタで指定されたViewに対してCLアプリの文字サイズを適用する
     *
     * @param view
     */
    public final void applyTextSize(View view)
    {
        if (view instanceof EditText == true)
        {
            // The size is read each time a child is added, so a later font change affects only
            // views added after it.
            float fontSize = CLApplication.instance.getFontSize();
            // A size of zero or less leaves the picker's own text size in place.
            if (fontSize > 0.0f)
            {
                // EditText (CENTERの入力中のテキスト) にセット
                ((EditText)view).setTextSize(fontSize);
            }
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        super.addView(child, params);
        applyTextSize(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        super.addView(child, index, params);
        applyTextSize(child);
    }
}
