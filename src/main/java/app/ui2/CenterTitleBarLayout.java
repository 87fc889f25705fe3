/*
 * A LinearLayout that, after a layout pass in which its bounds changed, passes the new bounds to a
 * second CenterTitleBarLayout linked through setCenterTitleBarItemsLayout. It also stores an int
 * item position with plain accessors.
 */
package app.ui2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CenterTitleBarLayout extends LinearLayout {
    public static int MODE_NONE = 0;
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public int itemPosition;
    public CenterTitleBarLayout centerTitleBarItemsLayout;

	public CenterTitleBarLayout(Context context) {
		super(context);
	}

	public CenterTitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterTitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The superclass lays out the children first, so they are already placed when the linked
        // layout is told. Unchanged passes and an unset link skip the call.
        super.onLayout(changed, l, t, r, b);
        if (centerTitleBarItemsLayout != null) {
            if (changed) {
                centerTitleBarItemsLayout.onItemLayout(this, l, t, r, b);
            }
        }
    }

    public final void onItemLayout(CenterTitleBarLayout centerTitleBarLayout, int l, int t, int r, int b) {
    }

    public void setCenterTitleBarItemsLayout(CenterTitleBarLayout centerTitleBarItemsLayout) {
        this.centerTitleBarItemsLayout = centerTitleBarItemsLayout;
    }

    public void setItemPosition(int position) {
        this.itemPosition = position;
    }

    public int getItemPosition() {
        return itemPosition;
    }

}
