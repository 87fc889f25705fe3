/*
 * Finishes a collapse of the shortcut area: when the height animation ends it shows the toggle's
 * collapsed-state glyph and makes the toggle clickable again, releasing the lock
 * ShortcutToggleListener set on click; the shortcut buttons stay disabled.
 */
package app.history.details;

import android.view.animation.Animation;
import android.widget.TextView;

public class CollapseAnimationListener implements Animation.AnimationListener{

    public final ShortcutToggleListener toggleListener;
    public final TextView toggleText;

    public CollapseAnimationListener(ShortcutToggleListener toggleListener, TextView toggleText){
        this.toggleListener = toggleListener;
        this.toggleText = toggleText;
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        toggleText.setText("\u25b2");
        toggleText.setClickable(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
