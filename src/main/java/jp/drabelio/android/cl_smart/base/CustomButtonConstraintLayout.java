/*
 * A ConstraintLayout that acts as a button, with a white rounded background tinted by theme
 * colours and a label TextView whose colour follows the touch. On ACTION_DOWN it loads any colour
 * still zero, then applies the pressed tint and pressed label colour. A completed tap keeps the
 * pressed look and calls onTouchUp. A touch that leaves the bounds or is cancelled clears the
 * filter and restores the normal label colour. labelTextView and iconImageView are captured from
 * children added through the overridden addView overloads, and the touch code uses labelTextView.
 */
package jp.drabelio.android.cl_smart.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.content.ContextCompat;

import theme.ThemeColors;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;

@SuppressLint("ClickableViewAccessibility")
public class CustomButtonConstraintLayout extends ConstraintLayout{
    //region コンストラクタ
    @SuppressLint("ClickableViewAccessibility")
    public CustomButtonConstraintLayout(Context context) {
        super(context);
        setupButton();
    }

    public CustomButtonConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupButton();
    }

    public CustomButtonConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupButton();
    }

    public final void setupButton(){
        // Being clickable makes onTouchEvent take ACTION_DOWN even though the listener returns
        // false, so MOVE, CANCEL and UP still reach the listener. Without it, the layout would
        // receive only the down.
        this.setClickable(true);        //タップできるようにする

        //デフォルトの設定
        setBackgroundDrawableRadius(getResources().getDimensionPixelSize(R.dimen.startup_button_corner_radius));
        getBackground().setColorFilter(null);   //背景の色フィルタは適用しない。
        filterMode = PorterDuff.Mode.SRC_ATOP;  //色フィルタを変更した際はこのフィルタ方法を適用する
        loadNormalBackgroundColor();    //テーマから背景の通常色を読み込む
        if(hasNormalBackground) applyBackgroundTint(getBackground(), normalBackgroundColor);

        //ボタンのタッチイベントを処理する
        this.setOnTouchListener(new OnTouchListener() {
            private Rect touchBounds;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //通常色が読み込まれていない場合はここで読み込む
                        ThemeColors colors = CLApplication.getColorHelper();
                        if (normalBackgroundColor == 0) {
                            loadNormalBackgroundColor();
                        }

                        if (normalTextColor == 0) {
                            normalTextColor = colors.getButtonTextColor();
                        }

                        if(pressedBackgroundColor == 0){
                            loadPressedBackgroundColor();
                        }

                        if(pressedTextColor == 0){
                            // The pressed label colour comes from getPressedLabelTextColor, not
                            // the pressed button text colour that CustomButton uses.
                            pressedTextColor = colors.getPressedLabelTextColor();
                        }

                        //ボタンが押された時点の領域を保持
                        this.touchBounds = new Rect(0,0, getWidth(), getHeight());

                        //ボタンの色変更
                        applyBackgroundTint(getBackground(), pressedBackgroundColor);
                        // labelTextView must already hold a TextView child added through addView;
                        // this call assumes it is non-null.
                        labelTextView.setTextColor(pressedTextColor);

                        touchCancelled = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Re-entering after leaving reapplies the pressed colours, but
                        // touchCancelled stays true. The later ACTION_UP therefore restores normal
                        // colours and sends no onTouchUp.
                        if(!this.touchBounds.contains((int)event.getX(), (int)event.getY())) {
                            touchCancelled = true;
                        }else{
                            if(touchCancelled){
                                applyBackgroundTint(getBackground(), pressedBackgroundColor);
                                labelTextView.setTextColor(pressedTextColor);
                            }
                            return false;
                        }
                    // A parent that takes the gesture over (a scroll) cancels the touch, which
                    // goes on like a move outside the bounds.
                    case MotionEvent.ACTION_CANCEL:
                        touchCancelled = true;
                    // Fall-through from a move outside the bounds or a cancel: the normal colours
                    // are restored and touchCancelled is already true.
                    case MotionEvent.ACTION_UP:
                        //ボタンの色変更
                        getBackground().clearColorFilter();
                        labelTextView.setTextColor(normalTextColor);

                        // A completed tap ends with the pressed tint and pressed label colour
                        // still applied. A cancelled touch ends with the filter cleared, showing
                        // the white base, and the normal label colour.
                        if(!touchCancelled) {
                            applyBackgroundTint(getBackground(), pressedBackgroundColor);
                            labelTextView.setTextColor(pressedTextColor);
                        }

                        //通知
                        if(touchUpListener != null && !touchCancelled)
                            touchUpListener.onTouchUp();

                        break;
                }
                // Returning false passes each event on to the layout's own onTouchEvent, which
                // handles clicks.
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
     * Holds the last TextView passed through the overridden addView overloads. Both this field and
     * iconImageView stay null until such a child is added.
     */
    public TextView labelTextView;
    public TextView getLabelTextView() {return labelTextView;}

    public ImageView iconImageView;
    public ImageView getIconImageView(){ return iconImageView; }

    /**
     * Set by a move outside the bounds or by a cancel, and reset on each ACTION_DOWN; while true
     * it blocks onTouchUp.
     */
    public boolean touchCancelled = false;

    public TouchUpListener touchUpListener;

    //endregion

    //region イベントリスナ

    /**
     * ボタンのクリックイベント
     */
    public interface TouchUpListener {
        public void onTouchUp();
    }
    //endregion

    //region 公開メソッド

    /**
     *  角丸の背景をボタンの背景として設定する
     * @param radius   角の半径
     */
    public void setBackgroundDrawableRadius(int radius){
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A white base, so an opaque SRC_ATOP tint shows exactly the tint colour, and an
        // unfiltered background shows white.
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(radius);
        setBackground(gradientDrawable);
    }

    /**
     *  ボタンのイベントを設定する
     * @param listener  設定するリスナ
     */
    public void setTouchUpListener(TouchUpListener listener){touchUpListener = listener;}

    /**
     *  ボタンの背景として設定する
     * @param drawable   設定するドローエブル
     */
    public void setBtnBgDrawable(Drawable drawable){
        this.setBackground(drawable);
    }

    public void setButtonTextColor(int color){
        normalTextColor = color;
        // If labelTextView is null the call throws, and the exception is printed and swallowed.
        // normalTextColor is still kept and used on the next release.
        try {
            labelTextView.setTextColor(color);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    //endregion

    //region 公開メソッド

    /**
     * 通常背景を解除し、色フィルタを解除する
     */
    public void clearNormalState(){
        hasNormalBackground = false;
        getBackground().clearColorFilter();
    }

    /**
     * 各状態の色を読み込む
     * @param enabled   活性状態を切り替える
     * @param clearFilter  クリアフィルターに変更する場合はtrue
     */
    public void applyEnabledState(boolean enabled, boolean clearFilter){
        // Same rules as in CustomButton. With clearFilter false only the enabled flag changes, and
        // disabling with clearFilter true tints with the pressed colour.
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
            // The alpha is dropped and the value padded to six hex digits. For example, 0x7F123456
            // gives "123456" and parses as opaque 0xFF123456.
            String param = String.format("%6s", Integer.toHexString(colors.getNormalButtonColor() & 0xFFFFFF)).replace(" ", "0");
            this.normalBackgroundColor = Color.parseColor("#" + param);
            hasNormalBackground = true;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void loadPressedBackgroundColor(){
        // The resource colour is the fallback, replaced by the theme pressed colour only when the
        // theme normal colour has loaded.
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
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
        }else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
    //endregion

    //region Base class overrides
    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean r = super.drawChild(canvas, child, drawingTime);

        return r;
    }

    @Override
    public void addView(View view){
        super.addView(view);

        // Because of the instanceof order, a TextView subclass becomes the label, and a later
        // TextView child replaces an earlier one. Children added through other addView overloads
        // are not captured.
        if(view instanceof TextView)
            this.labelTextView = (TextView)view;
        else if(view instanceof ImageView)
            this.iconImageView = (ImageView)view;
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params){
        super.addView(view, params);

        if(view instanceof TextView)
            this.labelTextView = (TextView)view;
        else if(view instanceof ImageView)
            this.iconImageView = (ImageView)view;
    }

    @Override
    public void addView(View view, int index){
        super.addView(view, index);

        if(view instanceof TextView)
            this.labelTextView = (TextView)view;
        else if(view instanceof ImageView)
            this.iconImageView = (ImageView)view;
    }


    //endregion
}
