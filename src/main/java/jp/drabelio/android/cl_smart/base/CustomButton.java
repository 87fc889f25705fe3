/*
 * A rounded button that takes its background and text colours from the theme via
 * CLApplication.getColorHelper() and switches to pressed colours while a finger is down. It does
 * this through its own touch listener rather than a state list. setupButton, run by every
 * constructor, builds the rounded background, loads the normal background colour and installs the
 * listener. On ACTION_DOWN the listener loads any colour still zero, applies the pressed colours
 * and calls onPressed. On ACTION_UP it restores the normal colours and calls onReleased unless the
 * touch left the bounds or was cancelled. Background colours are applied as SRC_ATOP colour
 * filters through applyBackgroundTint.
 */
package jp.drabelio.android.cl_smart.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import androidx.core.content.ContextCompat;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;

import theme.ThemeColors;

@SuppressLint("ClickableViewAccessibility")
public class CustomButton extends AppCompatButton {
    //region コンストラクタ
    @SuppressLint("ClickableViewAccessibility")
    public CustomButton(Context context) {
        super(context);
        setupButton();

        // テキストの色を設定する
        setNormalTextColor(CLApplication.getColorHelper().getButtonTextColor());
        setTextColor(CLApplication.getColorHelper().getButtonTextColor());
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupButton();

        // テキストの色を設定する
        setNormalTextColor(CLApplication.getColorHelper().getButtonTextColor());
        setTextColor(CLApplication.getColorHelper().getButtonTextColor());
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupButton();

        // テキストの色を設定する
        setNormalTextColor(CLApplication.getColorHelper().getButtonTextColor());
        setTextColor(CLApplication.getColorHelper().getButtonTextColor());
    }

    /**
     * Order matters here. setBackgroundDrawableRadius creates the background that the later
     * getBackground calls tint, and the tint depends on loadNormalBackgroundColor having set
     * hasNormalBackground. If loading fails, the untinted base colour of the GradientDrawable
     * shows.
     */
    public final void setupButton(){
        //デフォルトの設定
        setBackgroundDrawableRadius(getResources().getDimensionPixelSize(R.dimen.button_corner_radius));
        setGravity(Gravity.CENTER);
        getBackground().setColorFilter(null);   //背景の色フィルタは適用しない。
        filterMode = PorterDuff.Mode.SRC_ATOP;  //色フィルタを変更した際はこのフィルタ方法を適用する
        loadNormalBackgroundColor();    //テーマから背景の通常色を読み込む
        if(hasNormalBackground) applyBackgroundTint(getBackground(), normalBackgroundColor);

        //ボタンのタッチイベントを処理する
        this.setOnTouchListener(new OnTouchListener() {
            // Set on ACTION_DOWN in the view's own coordinates, matching how getX and getY are
            // reported to this listener. For a 200 x 80 button, a move to (210, 40) lies outside.
            private Rect touchBounds;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //通常色が読み込まれていない場合はここで読み込む
                        if (normalBackgroundColor == 0) {
                            loadNormalBackgroundColor();
                        }

                        if (normalTextColor == 0) {
                            normalTextColor = CLApplication.getColorHelper().getButtonTextColor();
                        }

                        if(pressedBackgroundColor == 0){
                            loadPressedBackgroundColor();
                        }

                        if(pressedTextColor == 0){
                            pressedTextColor = CLApplication.getColorHelper().getPressedButtonTextColor();
                        }

                        //ボタンが押された時点の領域を保持
                        this.touchBounds = new Rect(0,0, getWidth(), getHeight());

                        //ボタンの色変更
                        applyBackgroundTint(getBackground(), pressedBackgroundColor);
                        setTextColor(pressedTextColor);

                        //通知
                        if(touchUpListener != null)
                            touchUpListener.onPressed((CustomButton)view);

                        touchCancelled = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moving back inside after leaving returns false here with touchCancelled
                        // still true. The colours stay normal, and a later ACTION_UP reports no
                        // release.
                        if(!this.touchBounds.contains((int)event.getX(), (int)event.getY())) {
                            touchCancelled = true;
                        }else{
                            return false;
                        }
                        //※touchCancelled以外の処理を続ける

                    // A parent that takes the gesture over (a scroll) cancels the touch: the
                    // normal colours come back and no release is reported.
                    case MotionEvent.ACTION_CANCEL:
                        touchCancelled = true;
                    case MotionEvent.ACTION_UP:
                        //ボタンの色変更
                        getBackground().clearColorFilter();
                        // Without a loaded theme colour the filter stays cleared, and the
                        // GradientDrawable's base colour shows.
                        if(hasNormalBackground) {
                            applyBackgroundTint(getBackground(), normalBackgroundColor);
                        }
                        setTextColor(normalTextColor);

                        if(touchUpListener != null && !touchCancelled)
                            touchUpListener.onReleased((CustomButton)view);

                        break;
                }
                // Returning false passes each event on to the button's own touch handling, so
                // click listeners still fire alongside these tints.
                return false;
            }
        });
    }
    //endregion

    //region 公開プロパティ
    public boolean hasNormalBackground = false;
    public PorterDuff.Mode filterMode;
    public PorterDuff.Mode getFilterMode() {return filterMode;}
    public void setFilterMode(PorterDuff.Mode mode){filterMode = mode;}

    public int normalBackgroundColor;
    public int getNormalBackgroundColor() {return normalBackgroundColor;}
    public void setNormalBackgroundColor(int value){normalBackgroundColor = value; }

    public int normalTextColor;
    public int getNormalTextColor() {return normalTextColor;}
    public void setNormalTextColor(int value) {normalTextColor = value;}

    public int pressedBackgroundColor;
    public int getPressedBackgroundColor() {return pressedBackgroundColor;}
    public void setPressedBackgroundColor(int value) {pressedBackgroundColor = value;}

    public int pressedTextColor;
    public int getPressedTextColor() {return pressedTextColor;}
    public void setPressedTextColor(int value) {pressedTextColor = value;}

    /**
     * Set by a move outside the bounds or by a cancel, and reset on each ACTION_DOWN; while true
     * it blocks onReleased.
     */
    public boolean touchCancelled = false;

    public OnTouchUpListener touchUpListener;

    //endregion

    //region イベントリスナ

    /**
     * ボタンのクリックイベント
     */
    public interface OnTouchUpListener {
        public void onReleased(CustomButton button);
        public void onPressed(CustomButton button);
    }
    //endregion

    //region 公開メソッド

    /**
     *  角丸の背景をボタンの背景として設定する
     * @param radius   角の半径
     */
    public void setBackgroundDrawableRadius(int radius){
        // A new GradientDrawable replaces the background and drops any colour filter set on the
        // old one, so tints must be applied again after this call.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(CLApplication.getColorHelper().getButtonBaseColor());
        gradientDrawable.setCornerRadius(radius);
        setBackgroundDrawable(gradientDrawable);
    }

    /**
     *  ボタンのイベントを設定する
     * @param listener  設定するリスナ
     */
    public void setOnTouchUpListener(OnTouchUpListener listener){touchUpListener = listener;}

    /**
     *  ボタンの背景として設定する
     * @param drawable   設定するドローエブル
     */
    public void setBgDrawable(Drawable drawable){
        setBackground(drawable);
    }

    public void setButtonTextColor(int color){
        // Storing the colour as the normal text colour makes the release path restore it instead
        // of the theme's colour.
        normalTextColor = color;
        setTextColor(color);
    }

    //endregion

    //region 公開メソッド

    /**
     * 通常背景を解除し、色フィルタを解除する
     */
    public void clearNormalState(){
        // Afterwards, releases leave the background unfiltered, and a pressed colour loaded later
        // comes from the resource only.
        hasNormalBackground = false;
        getBackground().clearColorFilter();
    }

    /**
     * 各状態の色を読み込む
     * @param enabled   活性状態を切り替える
     * @param clearFilter  クリアフィルターに変更する場合はtrue
     */
    public void applyEnabledState(boolean enabled, boolean clearFilter){
        // With clearFilter false, it only toggles enabled and loads missing colours. With
        // clearFilter true, enabling clears the filter and reapplies the normal tint when one is
        // loaded, while disabling tints with the pressed colour.
        setEnabled(enabled);
        if(normalBackgroundColor == 0) loadNormalBackgroundColor();
        if(pressedBackgroundColor == 0) loadPressedBackgroundColor();

        if(clearFilter) {
            if (enabled) {
                getBackground().setColorFilter(null);
                if(hasNormalBackground == false)
                    return;
                else
                    applyBackgroundTint(getBackground(), normalBackgroundColor);
            }else{
                applyBackgroundTint(getBackground(), pressedBackgroundColor);
            }
        }
    }

    public void loadNormalBackgroundColor(){
        try {
            ThemeColors colors = CLApplication.getColorHelper();
            // Masking drops the alpha, and %6s pads to six hex digits with the spaces turned to
            // zeros. For example, 0x8000ABCD gives "abcd", then "00abcd", which parses as opaque
            // 0xFF00ABCD.
            String param = String.format("%6s", Integer.toHexString(colors.getNormalButtonColor() & 0xFFFFFF)).replace(" ", "0");
            this.normalBackgroundColor = Color.parseColor("#" + param);
            hasNormalBackground = true;
        }catch (Exception ex){
            // On failure hasNormalBackground stays false, so no normal tint is applied.
            ex.printStackTrace();
        }
    }

    public void loadPressedBackgroundColor(){
        // The resource colour is the fallback. The theme pressed colour replaces it only when the
        // theme normal colour has loaded, and a parse failure leaves the resource colour in place.
        this.pressedBackgroundColor = ContextCompat.getColor(getContext(), R.color.pressed_button_bg);
        if(hasNormalBackground)
            try {
                ThemeColors colors = CLApplication.getColorHelper();
                String param = String.format("%6s", Integer.toHexString(colors.getPressedButtonColor() & 0xFFFFFF)).replace(" ", "0");
                this.pressedBackgroundColor = Color.parseColor("#" + param);
            }catch (Exception ex){
                ex.printStackTrace();
            }
    }

    public void applyBackgroundTint(Drawable drawable, int color){
        // API 29 and up use BlendModeColorFilter, and older versions use the PorterDuff overload.
        // Both use SRC_ATOP, which paints the colour only over the drawable's existing pixels, so
        // the rounded corners stay clear.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
        }else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
    //endregion
}
