/*
 * A TextView that shows an integer as badge text and hides itself when that number is zero.
 */
package jp.drabelio.android.cl_smart.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class BadgeView extends TextView {
    //region コンストラクタ
    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion


    //region Event handlers
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    //endregion


    //region Methods

    /**
     * 　バッジの数字を設定する
     * @param number    バッジに表示する数字
     */
    public void setBadgeNumber(int number){
        setText(Integer.toString(number));
        // INVISIBLE rather than GONE keeps the badge's space in the layout. For 0 the text is
        // still set to "0" before hiding, and negative numbers stay visible with their minus sign.
        this.setVisibility(number == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    //endregion
}
