/*
 * A LinearLayout that fades in when shown, hides itself after goneAfter milliseconds, and fades
 * out before going GONE. The auto-hide works by posting the view itself as a Runnable on a
 * main-looper Handler. run starts fadeOut, whose animation end calls hideImmediately, which goes
 * through the overridden setVisibility and drops any pending callback. visibilityState mirrors the
 * visibility set through these methods, so show and fadeOut do nothing when the view is already in
 * the wanted state. A goneAfter of zero or less turns the auto-hide off.
 */
package jp.drabelio.android.cl_smart.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import jp.drabelio.android.cl_smart.CLApplication;

public class BaloonLayout extends LinearLayout implements Runnable {
    //region Constructors
    public BaloonLayout(Context context) {
        super(context);
        init();
    }

    public BaloonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaloonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    //endregion

    //region Properties
    public int visibilityState = View.GONE;

    /**
     * Delay in milliseconds before the auto-hide; init sets it to DEFAULT_GONE_DELAY (5000), and
     * values of zero or less disable the timer.
     */
    public long goneAfter;
    public long getGoneAfter(){ return goneAfter; }
    public void setGoneAfter(long value){ goneAfter = value; }

    /**
     * Holds the pending auto-hide callback so it can be removed before a new one is posted.
     */
    public Handler handler;

    //endregion

    //region Constatns
    public static final long DEFAULT_GONE_DELAY = 5000;
    public static final long FADE_IN_DURATION = 500;
    public static final long FADE_OUT_DURATION = 500;
    //endregion

    //region Interface implementation
    @Override
    public void run() {
        fadeOut();
    }
    //endregion

    //region Base class overrides
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        visibilityState = visibility;

        //ハンドラをセットする
        if(handler != null)
            handler.removeCallbacks(this);

        // Removing the pending callback first means repeated VISIBLE calls restart the timer. With
        // goneAfter 5000, calls at 0 ms and at 3000 ms hide the view at 8000 ms, not at 5000 ms.
        handler = null;

        if(visibility == View.VISIBLE && goneAfter > 0) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this, goneAfter);
        }
    }
    //endregion

    //region Methods

    /**
     *  フェードインで表示する
     */
    public void show(){
        if(visibilityState != View.VISIBLE) {
            visibilityState = VISIBLE;
            // super.setVisibility bypasses the override, so the auto-hide is posted once, below.
            // The alpha reset lets the fade run from 0.1 to full opacity over 500 ms.
            super.setVisibility(VISIBLE);
            this.setAlpha(1f);
            AlphaAnimation fadeAlpha = new AlphaAnimation(0.1f, 1f);
            fadeAlpha.setDuration(FADE_IN_DURATION);

            this.startAnimation(fadeAlpha);

            if (goneAfter > 0) {
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(this, goneAfter);
            }
        }
    }

    /**
     * フェイドアウトで非表示にする
     */
    public void fadeOut(){
        // Runs only from VISIBLE. The view stays VISIBLE while the animation takes it to 0 over
        // 500 ms, and the listener then switches it to GONE.
        if(visibilityState == View.VISIBLE) {
            AlphaAnimation fadeAlpha = new AlphaAnimation(1f, 0f);
            // Fill-after keeps the view at alpha 0 until hideImmediately switches it to GONE, with no
            // flash back to full opacity in between.
            fadeAlpha.setFillAfter(true);
            fadeAlpha.setDuration(FADE_OUT_DURATION);
            fadeAlpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideImmediately();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.startAnimation(fadeAlpha);
        }
    }

    public final void hideImmediately(){
        // Going through the override removes any pending auto-hide callback and leaves handler
        // null.
        visibilityState = GONE;
        setVisibility(View.GONE);
    }

    public final void init(){
        goneAfter = DEFAULT_GONE_DELAY;

        //初期状態は非表示
        try {
            // If CLApplication.instance is null this call throws. The exception is swallowed and
            // the view keeps the visibility it was inflated with, while goneAfter is set either
            // way.
            CLApplication.instance.getResources();
            super.setVisibility(View.GONE);
        } catch (Exception ex){

        }
    }


    //endregion
}
