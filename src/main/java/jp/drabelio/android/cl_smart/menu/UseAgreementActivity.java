/*
 * Shows the use agreement, fetched from the server as HTML, in a WebView and records acceptance in
 * the app state. The "runtime" extra selects the mode. In runtime mode the bottom decision button
 * is hidden, and the title-bar close item accepts and returns RESULT_OK. Otherwise the decision
 * button accepts, while close only sends the task to the back. The agreed flag gates every accept
 * action and, through setAgreed, the right title-bar item's visibility. onResume clears
 * acceptance, so it becomes true only through an accept action taken after the screen is shown.
 */
package jp.drabelio.android.cl_smart.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.dialog.ConfirmDialog;
import app.model.ApiResponse;
import app.request.ApiRequest;
import app.request.FlagRequest;
import app.ui2.TitleBarActivity;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;

public class UseAgreementActivity extends TitleBarActivity {

    public final static String EXTRA_RUNTIME = "runtime";
    public final static String EXTRA_HEADCODE = "headcode";

    /**
     * True selects runtime mode; read from EXTRA_RUNTIME, defaulting to false.
     */
    public boolean runtime;
    public boolean agreed;
    /**
     * Code sent with FlagRequest; taken from EXTRA_HEADCODE, else from the display code in
     * loadAgreement.
     */
    public String headcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_agreement);

        runtime = getIntent().getBooleanExtra(EXTRA_RUNTIME, false);

        // In runtime mode, an activity recreated from saved state finishes at once instead of
        // showing the agreement again.
        if (runtime && savedInstanceState != null) {
            finish();
            return;
        }

        // headcode must be read before loadAgreement, which falls back to the display code only
        // when it is still null.
        headcode = getIntent().getStringExtra(EXTRA_HEADCODE);

        loadAgreement();

        applyTitleBar(toolbarConfig);
        bindTitleBarListeners();

        View contentsLayout = findViewById(R.id.contentsLayout);
        if (contentsLayout != null) {
            Integer colorOption = CLApplication.getColorHelper().getContentsBackgroundColor();
            if (colorOption != null) {
                contentsLayout.setBackgroundColor(colorOption);
            }
        }

        // The margin space and the decision button are hidden in runtime mode, where the title-bar
        // close item accepts instead.
        findViewById(R.id.buttonMarginSpace).setVisibility(
                runtime ? View.GONE : View.VISIBLE);

        Button decisionButton = (Button) findViewById(R.id.decisionButton);
        decisionButton.setVisibility(
                runtime ? View.GONE : View.VISIBLE);
        decisionButton.setBackgroundColor(CLApplication.getColorHelper().getButtonBackgroundColor());
        decisionButton.setText(getString(R.string.common_agreement));
        decisionButton.setTextColor(CLApplication.getColorHelper().getButtonTextColor());

        decisionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until agreed is true; on accept the result carries no data.
                if (isAgreed()) {
                    setResult(RESULT_OK, null);
                    CLApplication.instance.getAppState().setAgreementAccepted(true);
                    finish();
                }
            }
        });
        // The starting state is agreed = runtime, so in runtime mode close works at once, while
        // otherwise accept stays blocked until a successful load calls setAgreed(true).
        setAgreed(runtime);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setting a result or marking acceptance; every other key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a stale true from an earlier visit never carries over.
        CLApplication.instance.getAppState().setAgreementAccepted(false);
    }

    // ---------- override TitleBar ----------

    public TitleBarConfig toolbarConfig = new TitleBarConfig() {
        // Title-bar setup: the agreement title and a right "close" text item; the remaining
        // overrides give empty or zero values.
        @Override
        public int getTitleRes() {
            return R.string.use_agreement_title;
        }

        @Override
        public int getRightTextRes() {
            return R.string.close;
        }

        @Override
        public void onRightClick() {
            // Close is ignored until agreed. In runtime mode it accepts and returns RESULT_OK.
            // Otherwise it moves the whole task to the back without accepting, then finishes.
            if (isAgreed()) {
                if (runtime) {
                    setResult(RESULT_OK, null);
                    CLApplication.instance.getAppState().setAgreementAccepted(true);
                } else {
                    moveTaskToBack(true);
                }
                finish();
            }
        }

        // タイトルバーのその他の項目は既定値のまま
        @Override
        public void onLeftClick() {
        }

        @Override
        public String getTitleText() {
            return null;
        }

        @Override
        public int getTitle2Res() {
            return 0;
        }

        @Override
        public String getTitle2Text() {
            return null;
        }

        @Override
        public int getLeftTextRes() {
            return 0;
        }

        @Override
        public String getLeftText() {
            return null;
        }

        @Override
        public boolean isLeftItemsVisible() {
            return false;
        }

        @Override
        public boolean isLeftItems2Visible() {
            return false;
        }

        @Override
        public int getLeftImage() {
            return 0;
        }

        @Override
        public int getLeftImage2() {
            return 0;
        }

        @Override
        public String getRightText() {
            return null;
        }

        @Override
        public boolean isRightItemsVisible() {
            // This reports the right item visible, but setAgreed toggles it at run time through
            // setRightItemsVisible.
            return true;
        }

        @Override
        public boolean isRightItems2Visible() {
            return false;
        }

        @Override
        public int getRightImage() {
            return 0;
        }

        @Override
        public int getRightImage2() {
            return 0;
        }

        @Override
        public void onLeftSecondaryClick() {
        }

        @Override
        public void onRightSecondaryClick() {
        }

        @Override
        public void onCenterClick() {
        }

        @Override
        public boolean isCenterClickable() {
            return false;
        }
    };

    // ---------- functional methods ----------
    public final boolean isAgreed() {
        return agreed;
    }

    public final void loadAgreement() {
        if (headcode == null) {
            // Without an explicit code, the app's display code is used.
            headcode = CLApplication.instance.getDisplayCode();
        }

        // 企業フラグを設定している場合は、企業コードを渡す
        if (CLApplication.instance.isFcFlagSet() && headcode.equals("0000")){
            headcode = CLApplication.instance.getFcCompanyCode();
        }
        ApiRequest request = new FlagRequest(headcode);
        request.setCancelled(true);
        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(ApiRequest request, ApiResponse apiResponse) {
                ApiRequest.RawResponse resp = (ApiRequest.RawResponse) apiResponse;
                // Any status below 400 counts as success: the body is loaded as UTF-8 HTML with an
                // empty base URL, and only then does agreed become true. Status 400 or above shows
                // the network error dialog and leaves agreed unchanged.
                if (resp.code < 400) {
                    WebView webView = (WebView) findViewById(R.id.webView);
                    webView.loadDataWithBaseURL("", resp.body, "text/html", "UTF-8", "");

                    setAgreed(true);

                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onError(ApiRequest request, int errorType, String errorDetail) {
            }
        });
    }

    /**
     * Keeps the flag and the right title-bar item's visibility in step.
     */
    public final void setAgreed(boolean agreed) {
        this.agreed = agreed;
        setRightItemsVisible(agreed);
    }

    public final void showNetworkError() {
        ConfirmDialog dialog = new ConfirmDialog(this, R.string.home_network_error_title);
        dialog.setMessageRes(R.string.home_network_error_message);
        // Only outside runtime mode does the dialog get a retry button, and dismissing it runs
        // loadAgreement again; in runtime mode it only informs.
        if (!runtime) {
            dialog.setPositiveButtonRes(R.string.common_retry);
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadAgreement();
                }
            });
        }
        dialog.show(getSupportFragmentManager(), "dialog");
    }
}
