/*
 * Animates a view's layout height from startHeight by deltaHeight, writing the value into its
 * layout params on each frame and asking for a new layout.
 */
package app.ui2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    public final int deltaHeight;
    public View view;
    public int startHeight;

    public HeightAnimation(View view, int deltaHeight, int startHeight) {
        this.view = view;
        this.deltaHeight = deltaHeight; // 変化量
        this.startHeight = startHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start 100, delta -60 and time 0.5 give 70; the int cast drops any fraction.
        int height = (int)(startHeight + deltaHeight * interpolatedTime);
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
