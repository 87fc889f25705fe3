/*
 * Shows one questionnaire: its title, an optional points line, and a JavaScript-enabled WebView
 * that posts the question's identifiers to the questionnaire URL. A small state machine in the web
 * client watches page loads. The first finished load of that URL notifies the listener. Each later
 * navigation that finishes refetches the questionnaire list, and also reloads user data when the
 * question carries points.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.model.Questionnaire;
import app.request.ApiCode;
import app.request.ApiRequest;
import app.ui2.TitleBarFragment;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;

// 　アンケート詳細画面
public class QuestionDetailFragment extends TitleBarFragment {
    public QuestionDetailFragment() {
        titleRes = R.string.question_details_title;
    }

    /**
     * Must be set before a fresh onCreateView, which reads it without a null check.
     */
    public Questionnaire question;
    public DetailListener listener;

    public Questionnaire getQuestion() {
        return question;
    }

    public void setQuestion(Questionnaire question) {
        this.question = question;
    }

    public DetailListener getListener() {
        return listener;
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_question_details, container, false);

        // When restoring, the layout is returned as inflated, without reading question or loading
        // the page.
        if (savedInstanceState != null) {
            return v;
        }

        //　渡されたquestionを元に表示内容を設定
        ((TextView) v.findViewById(R.id.titleTextView)).setText(question.title);

        TextView subTitleTextView = (TextView) v.findViewById(R.id.subTitleTextView);
        // Zero points hides the line with GONE, so it takes no space. Any other value, such as 50,
        // is formatted into the points template.
        if (question.incentive == 0) {
            subTitleTextView.setVisibility(View.GONE);
        } else {
            subTitleTextView.setVisibility(View.VISIBLE);
            subTitleTextView.setText(getString(R.string.question_point_present_format,
                    question.incentive));
        }

        WebView webView = (WebView) v.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // The form body is the shared request parameters followed by the account, head, question
        // and store codes, e.g. "...&accountid=A1&headcode=H1&questionid=Q9&storecode=S3", with
        // values inserted as they are.
        String body = ApiRequest.buildCommonParams();
        body += String.format("&%s=%s&headcode=%s&questionid=%s&storecode=%s", "accountid",
                CLApplication.instance.getAppState().getAccountId(), question.headCode, question.questionId,
                question.storeCode);

        webView.setWebViewClient(new WebViewClient() {
            // INITIAL lasts until the questionnaire URL starts, and STARTED until that URL
            // finishes. LOADED follows. REDIRECTED holds while any later page loads, and COMPLETE
            // once that page has finished.
            public static final int STATE_INITIAL = 0;
            public static final int STATE_STARTED = 1;
            public static final int STATE_LOADED = 2;
            public static final int STATE_REDIRECTED = 3;
            public static final int STATE_COMPLETE = 4;

            public int state = STATE_INITIAL;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.equals(ApiCode.QUESTION_URL) && state == STATE_INITIAL) {
                    state = STATE_STARTED;
                } else if (state == STATE_LOADED || state == STATE_COMPLETE) {
                    state = STATE_REDIRECTED;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // アンケートリクエスト完了
                if (url.equals(ApiCode.QUESTION_URL) && state == STATE_STARTED) {
                    state = STATE_LOADED;
                    // This fires when the first load finishes, not when the screen closes. The
                    // list screen uses it to mark the question as opened.
                    if (listener != null) {
                        listener.onDetailClosed(QuestionDetailFragment.this, question);
                    }
                    // アンケート処理完了後のリダイレクトがあった場合　データ再取得
                } else if (state == STATE_REDIRECTED) {
                    // Each later navigation cycles REDIRECTED to COMPLETE again. A submit page
                    // followed by a second page therefore triggers two refetches.
                    state = STATE_COMPLETE;
                    CLApplication.instance.getUpdateHelper().fetchQuestionnaires();
                    if (question.incentive > 0) {
                        CLApplication.instance.getAppState().reloadUserData(null);
                    }
                }
            }
        });

        // The post comes after both clients are installed, so the start and finish of this first
        // load reach the state machine.
        webView.postUrl(ApiCode.QUESTION_URL, body.getBytes());

        return v;
    }

    /**
     * Callback to the screen that opened the detail, invoked once the questionnaire page first
     * finishes loading.
     */
    public interface DetailListener {
        void onDetailClosed(QuestionDetailFragment fragment, Questionnaire question);
    }
}
