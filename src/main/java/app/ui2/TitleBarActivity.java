/*
 * Base activity that drives a title bar and tab navigation through a TabBackStackManager. The
 * title bar has a centre title of one or two lines and primary and secondary buttons on the left
 * and right. applyTitleBar copies a TitleBarConfig into the views and stores it, and the click
 * listeners installed by bindTitleBarListeners read that stored config at click time. The config
 * must therefore be applied before the first tap, and setupNavigator must run before back
 * navigation. Each text or image written to a view listed in dummyIdMap is also written to its
 * dummy twin. The activity also owns a single progress dialog.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import account.HomeFragment;
import androidx.core.content.ContextCompat;
import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;
import tabs.TabBackStackManager;
import tabs.TabItem;
import theme.ThemeColors;

/**
 * タイトル バー付き Activity ベース
 *
 */
@SuppressLint("UseSparseArrays")
public abstract class TitleBarActivity extends FragmentActivity {
  /** ダミー テキスト ビュー、イメージ ビュー ID */
  public static final HashMap<Integer, Integer> dummyIdMap = new HashMap<>();
  
  static {
    // Keys are real title bar views and values are their dummy twins. The image and text helpers
    // look up a view here and repeat the write on the twin with mirrored set to true, which stops
    // the recursion after one level.
    dummyIdMap.put(R.id.titleBarLeftImage, R.id.titleBarLeftDummyImage);
    dummyIdMap.put(R.id.titleBarLeftText, R.id.titleBarLeftDummyText);
    dummyIdMap.put(R.id.titleBarLeftImage2, R.id.titleBarLeftDummyImage2);
    dummyIdMap.put(R.id.titleBarRightImage, R.id.titleBarRightDummyImage);
    dummyIdMap.put(R.id.titleBarRightText, R.id.titleBarRightDummyText);
    dummyIdMap.put(R.id.titleBarRightImage2, R.id.titleBarRightDummyImage2);
  }
  
  /** プログレス ダイアログ */
  public ProgressDialog progressDialog;
  
  /** タイトル バー設定 */
  public TitleBarConfig titleBarConfig;
  
  /** 画面選択に関するナビゲータ */
  public TabBackStackManager navigator;
  
  /** メニュー ボタンのタッチ色用リスナ */
  public View.OnTouchListener touchHighlightListener = new View.OnTouchListener() {
    /** タッチ エリア */
    private Rect bounds;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
      // Highlights a button while it is pressed. DOWN stores the view's own size as the touch area
      // and paints the pressed colour, a MOVE that leaves that area clears the colour, and UP
      // clears it.
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
          view.setBackgroundColor(ContextCompat.getColor(TitleBarActivity.this.getApplicationContext(), R.color.pressed_button_bg));
          break;
        case MotionEvent.ACTION_MOVE:
          if(!bounds.contains((int)event.getX(), (int)event.getY())) {
            view.setBackgroundColor(Color.TRANSPARENT);
          }
          break;
        case MotionEvent.ACTION_UP:
          view.setBackgroundColor(Color.TRANSPARENT);
          break;
      }
        
      // Returning false leaves the event unconsumed, so the view's click listener still fires.
      return false;
    }
  };
  
  public TabBackStackManager getNavigator() {
    return navigator;
  }
  
  /** ソフトキーボードを閉じる */
  public void hideKeyboard() {
    View focusView = getCurrentFocus();
    if(focusView != null) {
      ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
  
  /** 画面選択に関するナビゲータを設定する */
  public void setupNavigator(TabItem[] items) {
    navigator = new TabBackStackManager(this, items);
  }
  
  /** タイトル バーに表示されるボタンのリスナを設定する */
  public void bindTitleBarListeners() {
    // 左ボタンリスナ
    View buttonView = findViewById(R.id.titleBarLeftItemsLayout);
    buttonView.setOnTouchListener(touchHighlightListener);
    buttonView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // When the left image is the arow drawable, the left button becomes back navigation: it
        // pops the selected tab's stack and closes the keyboard instead of calling the config's
        // onLeftClick.
        if (titleBarConfig.getLeftImage() == R.drawable.arow) {
          navigator.popSelectedTab();
          hideKeyboard();
        }
        else {
          titleBarConfig.onLeftClick();
        }
      }
    });
    
    // 左 2 ボタンリスナ
    buttonView = findViewById(R.id.titleBarLeftItemsLayout2);
    buttonView.setOnTouchListener(touchHighlightListener);
    buttonView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          titleBarConfig.onLeftSecondaryClick();
      }
    });

    // 右ボタンリスナ
    buttonView = findViewById(R.id.titleBarRightItemsLayout);
    buttonView.setOnTouchListener(touchHighlightListener);
    buttonView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          titleBarConfig.onRightClick();
      }
    });
    
    // 右 2 ボタンリスナ
    buttonView = findViewById(R.id.titleBarRightItemsLayout2);
    buttonView.setOnTouchListener(touchHighlightListener);
    buttonView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          titleBarConfig.onRightSecondaryClick();
      }
    });
  }
  
  /** サブクラスで必要に応じて上書きする */
  public void onNavigationEvent(final ConfirmDialog dialog) {
    // 空メソッド
  }
  
  /** キーのイベントを処理する */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if(navigator != null) {
        // If popSelectedTab returns false, the activity is closed; either way the back key is
        // consumed.
        if(!navigator.popSelectedTab()) {
          finish();
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Logs whether the activity is being recreated from saved state.
    Logger.log(getClass(), "onCreate(" + (savedInstanceState == null ? "null)" : "savedInstanceState)"));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch(requestCode) {
    case 0:
      // Pending fragment transactions run first so the selected tab's top fragment reflects any
      // change just committed. The result for request code 0 is passed to that fragment only when
      // it is a HomeFragment.
      getSupportFragmentManager().executePendingTransactions();

      int currentTabIndex = getNavigator().getSelectedIndex();
      TabItem currentTabItem = getNavigator().getTabs()[currentTabIndex];
      Fragment currentFragment = currentTabItem.getTopFragment();

      if (currentFragment instanceof HomeFragment) {
        currentFragment.onActivityResult(requestCode, resultCode, data);
      }
      break;
    }
  }
  
  /** ビューのタイトル バー情報を上書きする */
  public void applyTitleBar(TitleBarConfig titleBarConfig) {
    // A null config changes nothing and keeps the previously stored one.
    if(titleBarConfig != null) {
      this.titleBarConfig = titleBarConfig;
      setTitle(titleBarConfig.getTitleRes(), titleBarConfig.getTitleText(), titleBarConfig.getTitle2Res(), titleBarConfig.getTitle2Text());
      setLeftText(titleBarConfig.getLeftTextRes(), titleBarConfig.getLeftText());
      setRightText(titleBarConfig.getRightTextRes(), titleBarConfig.getRightText());
      setLeftImage(titleBarConfig.getLeftImage());
      setRightImage(titleBarConfig.getRightImage());
      // The visible flag enables a button only when it has something to show. For example,
      // isLeftItemsVisible true with null text, text resource 0 and image 0 gives false, so the
      // layout is disabled and dimmed rather than hidden.
      setLeftItemsVisible(shouldShowItems(titleBarConfig.isLeftItemsVisible(),
              titleBarConfig.getLeftText(), titleBarConfig.getLeftTextRes(), titleBarConfig.getLeftImage()));
      setRightItemsVisible(shouldShowItems(titleBarConfig.isRightItemsVisible(),
              titleBarConfig.getRightText(), titleBarConfig.getRightTextRes(), titleBarConfig.getRightImage()));

      int leftImage2 = titleBarConfig.getLeftImage2();
      // Secondary buttons are shown or removed by their image alone: image 0 sets GONE on both the
      // real layout and its dummy, and any other value sets VISIBLE.
      int leftItems2Visibility = leftImage2 != 0 ? View.VISIBLE : View.GONE;
      setLeftImage2(leftImage2);
      findViewById(R.id.titleBarLeftItemsLayout2).setVisibility(leftItems2Visibility);
      findViewById(R.id.titleBarLeftItemsDummyLayout2).setVisibility(leftItems2Visibility);

      int rightImage2 = titleBarConfig.getRightImage2();
      int rightItems2Visibility = rightImage2 != 0 ? View.VISIBLE : View.GONE;
      setRightImage2(rightImage2);
      findViewById(R.id.titleBarRightItemsLayout2).setVisibility(rightItems2Visibility);
      findViewById(R.id.titleBarRightItemsDummyLayout2).setVisibility(rightItems2Visibility);

      // Once visibility is settled, the config's secondary visibility flags only switch the
      // enabled state and alpha.
      setRightItems2Visible(titleBarConfig.isRightItems2Visible());
      setLeftItems2Visible(titleBarConfig.isLeftItems2Visible());

      View centerButtonView = findViewById(R.id.titleBarCenterItemsLayout);
      // The centre listener is set or cleared on every apply, so clickability follows the latest
      // config.
      if (titleBarConfig.isCenterClickable()) {
          centerButtonView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  titleBarConfig.onCenterClick();
                }
          });
          centerButtonView.setClickable(true);
      }
      else {
          centerButtonView.setOnClickListener(null);
          centerButtonView.setClickable(false);
      }
      ThemeColors theme = CLApplication.getColorHelper();
      View v = findViewById(R.id.titleBarLayout);
      if (v != null) {
          Integer bgColor = theme.getTitleBarColor();
          // A null theme colour leaves the current background untouched.
          if (bgColor != null) {
              v.setBackgroundColor(bgColor);
          }
      }
    }
  }
  
  /** 左ボタンアイテムの状態を設定する */
  public void setLeftItemsVisible(boolean visible) {
    setViewEnabled(R.id.titleBarLeftItemsLayout, visible);
  }

  /** 左ボタンアイテムの状態を設定する */
  public void setLeftItems2Visible(boolean visible) {
      setViewEnabled(R.id.titleBarLeftItemsLayout2, visible);
  }

  /** 左ボタンアイテムのテキストを設定する */
  public void setLeftText(int resId, String defText) {
      ThemeColors theme = CLApplication.getColorHelper();
      // The left text takes the theme's left colour, but its dummy twin gets the default colour
      // through applyTextMirrored.
      applyTextWithColorMirrored(R.id.titleBarLeftText, resId, defText, false, theme.getLeftColor());
  }
  
  /** 右ボタンアイテムの状態を設定する */
  public void setRightItems2Visible(boolean visible) {
    setViewEnabled(R.id.titleBarRightItemsLayout2, visible);
  }

  /** 右ボタンアイテムの状態を設定する */
  public void setRightItemsVisible(boolean visible) {
    setViewEnabled(R.id.titleBarRightItemsLayout, visible);
  }

  /** 右ボタンアイテムのテキストを設定する */
  public void setRightText(int resId, String defText) {
      // Unlike the left text, the right text is always drawn in black.
      applyTextWithColor(R.id.titleBarRightText, resId, defText, Color.BLACK);
  }

  /** ビューの有効状態を設定する */
  public final void setViewEnabled(int resId, boolean visible) {
    View v = findViewById(resId);
    v.setEnabled(visible);
    // A disabled view stays in place and is drawn at one third opacity instead of being hidden.
    v.setAlpha(visible ? 1.0f : 0.333f);
  }
  
  /**
   * 表示項目の有無を判断する
   * 
   * @param visible 表示指定有無
   * @param text 表示文字列
   * @param textRes 表示文字列リソース ID
   * @param imageRes 表示イメージリソース ID
   * @return 表示項目有無(表示指定 : true, 表示項目なし : false)
   */
  public final boolean shouldShowItems(
          boolean visible, String text, int textRes, int imageRes) {
    // Example: visible true with only an image resource gives true; visible false gives false
    // whatever content is set.
    return visible && (text != null || textRes != 0 || imageRes != 0);
  }
  
  /** ボタンアイテムのイメージを設定する */
  public final void applyImage(int resId, int resImage) {
    applyImageMirrored(resId, resImage, false);
  }

    public void setLeftImage2(int resImage) {
        applyImage(R.id.titleBarLeftImage2, resImage);
    }

  /** ボタンアイテムのイメージを設定する */
  public void setLeftImage(int resImage) {
    applyImage(R.id.titleBarLeftImage, resImage);
    applyTint(R.id.titleBarLeftImage, CLApplication.getColorHelper().getLeftColor());
  }

  /** ボタンアイテムのイメージを設定する */
  public void setRightImage2(int resImage) {
      applyImage(R.id.titleBarRightImage2, resImage);
  }

  /** ボタンアイテムのイメージを設定する */
  public void setRightImage(int resImage) {
      applyImage(R.id.titleBarRightImage, resImage);
      applyDefaultTint(R.id.titleBarRightImage);
  }

  public final void applyDefaultTint(int darkColor) {
      // The argument is used as the ImageView's ID, and the theme default colour is applied to it
      // as a SRC_ATOP tint.
      ImageView iv = (ImageView)findViewById(darkColor);
      iv.setColorFilter(CLApplication.getColorHelper().getDefaultColor().intValue(), PorterDuff.Mode.SRC_ATOP);
  }
  public final void applyTint(int resId, int color) {
      ImageView iv = (ImageView)findViewById(resId);
      iv.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
  }

  /** ボタンアイテムのイメージを設定する */
  public final void applyImageMirrored(final int resId, final int resImage, final boolean mirrored) {
    {
      ImageView ivImage = (ImageView)findViewById(resId);
      // Image 0 means no image, so the view is removed from the layout rather than left blank.
      if(resImage == 0) {
        ivImage.setVisibility(View.GONE);
      }
      else {
        ivImage.setVisibility(View.VISIBLE);
        ivImage.setImageResource(resImage);
      }
    }
    // Only the first call mirrors; the twin is written with the same image and mirrored set to
    // true.
    if(!mirrored && dummyIdMap.containsKey(resId)) {
      applyImageMirrored(dummyIdMap.get(resId), resImage, true);
    }
  }

  /** テキスト ビュー項目のテキストを設定する */
  public final void applyDefaultText(final int resId, int textResId, String text) {
    applyText(resId, textResId, text, CLApplication.getColorHelper().getDefaultColor(), false);
  }
  /** テキスト ビュー項目のテキストを設定する */
  public final void applyTextWithColor(final int resId, int textResId, String text, int color) {
      applyText(resId, textResId, text, color, false);
  }
  /** テキスト ビュー項目のテキストを設定する */
  public final void applyText(final int resId, int textResId, String text, int color, boolean mirrored) {
    TextView tvText = (TextView)findViewById(resId);
    tvText.setTextColor(color);
    // Literal text takes precedence over the resource ID. The resource is read only when the text
    // is null and the ID is non-zero, and if both are absent the view is hidden.
    if(text == null && textResId != 0) {
      text = getResources().getString(textResId);
    }
    if (text == null) {
      tvText.setVisibility(View.GONE);
    }
    else {
      tvText.setVisibility(View.VISIBLE);
      tvText.setText(text);
    }
    // The twin receives the already resolved text but the default theme colour, not the colour
    // passed here.
    if(!mirrored && dummyIdMap.containsKey(resId)) {
      applyTextMirrored(dummyIdMap.get(resId), textResId, text, true);
    }
  }

  /** テキスト ビュー項目のテキストを設定する */
  public final void applyTextMirrored(
          final int resId, int textResId, String text, boolean mirrored) {
      applyText(resId, textResId, text, CLApplication.getColorHelper().getDefaultColor(), mirrored);
  }
  /** テキスト ビュー項目のテキストを設定する */
  public final void applyTextWithColorMirrored(
          final int resId, int textResId, String text, boolean mirrored, int color) {
      TextView tvText = (TextView)findViewById(resId);
      tvText.setTextColor(color);
      if(text == null && textResId != 0) {
          text = getResources().getString(textResId);
      }
      if (text == null) {
          tvText.setVisibility(View.GONE);
      }
      else {
          tvText.setVisibility(View.VISIBLE);
          tvText.setText(text);
      }
      if(!mirrored && dummyIdMap.containsKey(resId)) {
          applyTextMirrored(dummyIdMap.get(resId), textResId, text, true);
      }
  }
  
  /** 中央エリアの 1 行または 2 行タイトルを設定する */
  public void setTitle(int title1Id, String title1, int title2Id, String title2) {
    int hideResId, showResId;
    // 2 行タイトルが無い場合は、1 行にする
    if(title2Id == 0 && title2 == null) {
      hideResId = R.id.titleBarTwoLinesTitleLayout;
      showResId = R.id.titleBarTitleText;
      applyDefaultText(showResId, title1Id, title1);
    }
    else {
      hideResId = R.id.titleBarTitleText;
      showResId = R.id.titleBarTwoLinesTitleLayout;
      applyDefaultText(R.id.titleBarTitleText1, title1Id, title1);
      applyDefaultText(R.id.titleBarTitleText2, title2Id, title2);
    }
    // After each call exactly one of the two title views is visible.
    findViewById(hideResId).setVisibility(View.GONE);
    findViewById(showResId).setVisibility(View.VISIBLE);
  }
  
  /**
   * プログレス ダイアログを開く
   * 
   * @param textId 表示メッセージ リソース ID
   */
  public void showProgress(int textId) {
    // Nothing is shown while CLApplication.isLoading() is false, and the previous progress dialog
    // is then left as it is.
    if (!CLApplication.isLoading()) {
      return;
    }
    // Any existing dialog is dismissed before the new one replaces the field, so at most one
    // dialog is referenced at a time.
    DialogFragment beforeDialog = progressDialog;
    if (beforeDialog != null) {
      beforeDialog.dismiss();
    }
    progressDialog = new ProgressDialog(this, textId);
    progressDialog.showDialog();
  }
  
  /**
   * プログレス ダイアログを開く
   * 
   * @param text 表示メッセージ
   */
  public void showProgressText(String text) {
    if (!CLApplication.isLoading()) {
      return;
    }
    DialogFragment beforeDialog = progressDialog;
    if (beforeDialog != null) {
      beforeDialog.dismiss();
    }
    progressDialog = new ProgressDialog(this, text);
    progressDialog.showDialog();
  }
  
  /** プログレス ダイアログを閉じる */
  public void hideProgress() {
    if (progressDialog != null) {
    	// When isLoading() is false the dialog is not dismissed here. Instead it is flagged with
    	// setDismissPending, and the field keeps its reference.
    	if(CLApplication.isLoading()) {
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    	else {
    		progressDialog.setDismissPending(true);
    	}
    }
  }
  
  @Override
  public void onRestart() {
    super.onRestart();
    Logger.log(getClass(), "onRestart()");
  }

  @Override
  public void onUserLeaveHint() {
    super.onUserLeaveHint();
    // Leaving the activity goes through the same dismissal rules as hideProgress.
    hideProgress();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    Logger.log(getClass(), "onResume()");
  }

  @Override
  public void onStart() {
    super.onStart();
    Logger.log(getClass(), "onStart()");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Logger.log(getClass(), "onSaveInstanceState()");
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger.log(getClass(), "onPause()");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.log(getClass(), "onDestroy()");
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    Logger.log(getClass(), "onRestoreInstanceState()");
  }
  
  /** タイトル バー設定 */
  public interface TitleBarConfig {
    /**
     * Resource getters use 0 for none and text getters use null for none; when both a text and its
     * resource are set, the text is shown.
     */
    int getTitleRes();
    String getTitleText();
    int getTitle2Res();
    String getTitle2Text();
    int getLeftTextRes();
    String getLeftText();
    boolean isLeftItemsVisible();
    boolean isLeftItems2Visible();
    int getLeftImage();
    int getLeftImage2();
    int getRightTextRes();
    String getRightText();
    boolean isRightItemsVisible();
    boolean isRightItems2Visible();
    int getRightImage();
    int getRightImage2();
    /** 左ボタンクリック処理 */
    void onLeftClick();
    /** 左 2 ボタンクリック処理 */
    void onLeftSecondaryClick();
    /** 右ボタンクリック処理 */
    void onRightClick();
    /** 右 2 ボタンクリック処理 */
    void onRightSecondaryClick();

    /**
     * Called only when isCenterClickable was true at the last applyTitleBar.
     */
    void onCenterClick();
    boolean isCenterClickable();
  }
}
