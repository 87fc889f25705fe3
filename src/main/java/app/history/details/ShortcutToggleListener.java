/*
 * Toggles one page's shortcut drawer between collapsed and expanded by running a HeightAnimation
 * on its layout, sized by the adapter's measured shortcutHeight and timed by its
 * ANIMATION_DURATION. The toggle text is made unclickable on click and re-enabled by the collapse
 * or expand listener when the animation ends, so a second click cannot start an overlapping
 * animation.
 */
package app.history.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.history.details.HistoryDetailsFragment.HistoryPagerAdapter;

import jp.drabelio.android.cl_smart.R;

import app.ui2.HeightAnimation;

public class ShortcutToggleListener implements View.OnClickListener {

    public final HistoryPagerAdapter pager;
    public final LinearLayout shortcutLayout;

    public ShortcutToggleListener(HistoryPagerAdapter pagerAdapter, LinearLayout layout) {
        pager = pagerAdapter;
        shortcutLayout = layout;
    }

    public void setButtonEnabled(View button, boolean enabled) {
        // Only VISIBLE buttons change, so buttons hidden for the current receipt keep their state.
        if (button.getVisibility() == View.VISIBLE) {
            button.setClickable(enabled);
            button.setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        final TextView toggleText = (TextView) v;
        toggleText.setClickable(false);

        // A 200 px layout with shortcutHeight 150 takes the collapse branch; while shortcutHeight
        // is still 0, every height passes, so every click takes it.
        if (shortcutLayout.getHeight() >= pager.shortcutHeight) {
            HeightAnimation anim = new HeightAnimation(shortcutLayout, -pager.shortcutHeight, shortcutLayout.getHeight());
            anim.setAnimationListener(new CollapseAnimationListener(this, toggleText));
            anim.setDuration(pager.ANIMATION_DURATION);
            shortcutLayout.startAnimation(anim);
            setButtonEnabled(shortcutLayout.findViewById(R.id.lockerButton), false);
            setButtonEnabled(shortcutLayout.findViewById(R.id.paymentButton), false);
            setButtonEnabled(shortcutLayout.findViewById(R.id.returnReserveButton), false);
        } else {
            HeightAnimation anim = new HeightAnimation(shortcutLayout, pager.shortcutHeight, shortcutLayout.getHeight());
            anim.setDuration(pager.ANIMATION_DURATION);
            anim.setAnimationListener(new ExpandAnimationListener(this, toggleText));
            shortcutLayout.startAnimation(anim);
        }
    }
}
