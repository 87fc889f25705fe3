/*
 * Derives action bar layout limits from a Context: whether the home button is on by default, how
 * many action buttons fit, the embedded menu width, and stacked tab width and height. Each query
 * reads the current resources and configuration when called, so results follow configuration
 * changes. get just creates a new instance.
 */
package k;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.RestrictTo;
import androidx.appcompat.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class ActionBarPolicy {

    public Context mContext;

    public ActionBarPolicy(Context context) {
        mContext = context;
    }

    public static ActionBarPolicy get(Context context) {
        return new ActionBarPolicy(context);
    }

    public boolean enableHomeButtonByDefault() {
        // The home button is enabled by default only for apps targeting an API level below 14.
        return mContext.getApplicationInfo().targetSdkVersion < 14;
    }

    public int getEmbeddedMenuWidthLimit() {
        // The limit is half the screen width in pixels, e.g. 540 on a 1080-pixel-wide screen.
        return mContext.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public int getMaxActionButtons() {
        final Configuration config = mContext.getResources().getConfiguration();
        final int minWidth = config.screenWidthDp;
        final int minHeight = config.screenHeightDp;
        final int smallWidth = config.smallestScreenWidthDp;

        // Example: a phone of 411x731 dp with smallest width 411 passes the outer test, fails
        // every inner wide test (411 < 500), and is at least 360, so 3. A tablet with smallest
        // width 800 fails the outer test, so 5.
        if (smallWidth <= 600 && minWidth <= 600 &&
                !(minWidth > 960 && minHeight > 720) &&
                !(minWidth > 720 && minHeight > 960)) {
            if (minWidth >= 500 || (minWidth > 640 && minHeight > 480) ||
                    (minWidth > 480 && minHeight > 640)) {
                return 4;
            } else if (minWidth >= 360) {
                return 3;
            } else {
                return 2;
            }
        } else {
            return 5;
        }
    }

    public int getStackedTabMaxWidth() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_stacked_tab_max_width);
    }



    public int getTabContainerHeight() {
        final TypedArray a = mContext.obtainStyledAttributes(null, R.styleable.ActionBar,
                R.attr.actionBarStyle, 0);
        // Falls back to 0 when the style gives no height.
        int height = a.getLayoutDimension(R.styleable.ActionBar_height, 0);
        final Resources r = mContext.getResources();

        if (!hasEmbeddedTabs()) {
            // Stacked tabs are capped at the stacked max height, while embedded tabs keep the full
            // action bar height.
            height = Math.min(height, r.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
        }
        // The TypedArray is recycled only after every value has been read from it.
        a.recycle();
        return height;
    }

    public boolean hasEmbeddedTabs() {
        return mContext.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
    }

    public boolean showsOverflowMenuButton() {
        // The default implementation returns true
        return true;
    }
}
