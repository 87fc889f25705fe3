/*
 * Finishes an expansion of the shortcut area: when the height animation ends it shows the toggle's
 * expanded-state glyph, makes the toggle clickable again and re-enables the locker, payment and
 * return-reserve buttons that ShortcutToggleListener disabled when it started the preceding
 * collapse.
 */
package app.history.details;

import android.view.animation.Animation;
import android.widget.TextView;

import jp.drabelio.android.cl_smart.R;

public class ExpandAnimationListener implements Animation.AnimationListener{

    public final ShortcutToggleListener toggleListener;
    public final TextView toggleText;

    public ExpandAnimationListener(ShortcutToggleListener toggleListener, TextView toggleText){
        this.toggleListener = toggleListener;
        this.toggleText = toggleText;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        toggleText.setText("\u25bc");
        toggleText.setClickable(true);
        // setButtonEnabled skips buttons that are not VISIBLE, so a button hidden for this receipt
        // keeps its state.
        toggleListener.setButtonEnabled(toggleListener.shortcutLayout.findViewById(R.id.lockerButton), true);
        toggleListener.setButtonEnabled(toggleListener.shortcutLayout.findViewById(R.id.paymentButton), true);
        toggleListener.setButtonEnabled(toggleListener.shortcutLayout.findViewById(R.id.returnReserveButton), true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
