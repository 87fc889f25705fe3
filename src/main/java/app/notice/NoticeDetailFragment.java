/*
 * Shows one notice's detail in a pager that pages through the application-wide notice list,
 * tracking the notice by index rather than holding it. onResume, or createSibling with a matching
 * code, calls loadDetail. loadDetail picks a company id and sends an info request. On success it
 * reports the notice through the callback, stores the response as detail and rebuilds the pager.
 * Only the page at currentIndex gets the fetched HTML and points; other pages show just their
 * title. Settling on another page updates currentIndex and starts a fresh load, so currentIndex,
 * notice and detail must agree before the pager is built.
 */
package app.notice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.dialog.ConfirmDialog;
import app.model.ApiResponse;
import app.model.Notice;
import app.model.NoticeList;
import app.model.PointMessage;
import app.request.ApiRequest;
import app.request.InfoRequest;
import app.ui2.TitleBarFragment;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomViewPager;

/**
 * インフォメーションの詳細を表示するフラグメントです。<br>
 * このフラグメントは、閲覧するインフォメーション自体を持つのではなく、{@link CLApplication} に保持する
 * {@link NoticeList} クラスを参照し、{@link #currentIndex} に指定された位置のものを表示する仕組みになっています。
 */
public class NoticeDetailFragment extends TitleBarFragment implements ViewPager.OnPageChangeListener {

    /**
     * Invoked on each successful load, before this fragment hides its progress indicator.
     */
    public static interface Callback {

        /**
         * 閲覧対象のインフォメーションが変更されたときに呼び出されます。
         */
        void onNoticeChanged (NoticeDetailFragment sender, Notice current);
    }


    /**
     * Set by loadDetail from currentIndex; the request and the callback both use it.
     */
    public Notice notice;

    /**
     * Found only in the page built for currentIndex, so both stay null until a load has built the
     * pager.
     */
    public ImageView prevButton;
    public ImageView nextButton;

    public View rootView;
    public LayoutInflater inflater;
    public CustomViewPager pager;
    public DetailPagerAdapter adapter;

    /**
     * Position in noticeData.notices; onResume skips loading when it is negative or not below the
     * list size.
     */
    public int currentIndex = 0;
    /**
     * Taken from the application in the constructor; the page count and each page's title come
     * from its notices list.
     */
    public NoticeList noticeData;
    /**
     * Response of the last successful load; instantiateItem reads it for the page at currentIndex,
     * so it must be set before setupPager runs.
     */
    public PointMessage detail;
    public Callback callback;
    public Animation fadeAnimation;


    /**
     * {@link NoticeDetailFragment} の新しいインスタンスを初期化します。
     */
    public NoticeDetailFragment () {

        super.titleRes = R.string.notice_details_title;

        this.noticeData = CLApplication.instance.getNoticeList();
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater  = inflater;
        this.fadeAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_in_out);
        // The pager is not looked up here; setupPager finds it once a load succeeds.
        this.rootView = inflater.inflate(R.layout.fragment_common_pager, container, false);

        return this.rootView;
    }


    @Override
    public void onResume () {
        super.onResume();

        ArrayList<Notice> notices = this.noticeData.notices;

        // Example: with three notices an index of 3 or -1 returns at once, because loadDetail
        // calls get(currentIndex) and would throw.
        if (notices == null || this.currentIndex <= -1 || this.currentIndex >= notices.size()) {
            return;
        }

        this.loadDetail();
    }


    @Override
    public TitleBarFragment createChild (boolean reload) {
        super.createChild(reload);
        // With tabTag cleared, a later createSibling has no code to jump to.
        this.tabTag = null;

        return null;
    }

    /**
     * 指定されたコードのインフォメーションが見つかった場合、その詳細を読み込みます。
     */
    @Override
    public TitleBarFragment createSibling (boolean reload) {
        super.createSibling(reload);

        // Here tabTag holds a notice code; a code that is not found leaves the shown notice
        // unchanged and sends no request.
        if (reload && this.tabTag != null) {

            int index = this.findNoticeIndex(this.tabTag);

            if (index > -1) {
                this.setCurrentIndex(index);
                this.loadDetail();
            }
        }

        return null;
    }


    @Override
    public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * スクロールした場所の詳細を新たに読み込みます。<br>
     * スクロールの状態が SETTLING になったとき、表示位置が変わっていれば読み込みます。
     */
    @Override
    public void onPageScrollStateChanged (int state) {

        // Reacting at SETTLING rather than IDLE starts the request as soon as the pager knows
        // where it will stop; settling back on the same page sends nothing.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {

            int curIndex = this.pager.getCurrentItem();

            if (curIndex == this.currentIndex) return;

            this.currentIndex = curIndex;
            this.loadDetail();
        }
    }


    @Override
    public void onPageSelected (int position) {
    }


    /**
     * コールバックを取得します。
     */
    public Callback getCallback () {
        return this.callback;
    }

    /**
     *  コールバックをセットします。
     */
    public void setCallback (Callback callback) {
        this.callback = callback;
    }

    /**
     * 現在選択中のインフォメーションの位置を取得します。
     */
    public int getCurrentIndex () {
        return this.currentIndex;
    }

    /**
     * 現在選択中のインフォメーションの位置をセットします。
     * @param currentIndex インフォメーションの位置
     */
    public void setCurrentIndex (int currentIndex) {
        this.currentIndex = currentIndex;
    }


    /**
     * ViewPagerを準備します。
     */
    private void setupPager () {
        // Runs after every successful load. Each call makes a new adapter, so the pages are
        // instantiated again with the fresh detail, then moves to currentIndex, the page that
        // detail belongs to.
        this.pager = (CustomViewPager) this.rootView.findViewById(R.id.detailViewPager);
        this.adapter = new DetailPagerAdapter(this.inflater);
        this.pager.addOnPageChangeListener(this);
        this.pager.setAdapter(this.adapter);
        this.pager.setCurrentItem(this.currentIndex);
    }

    /**
     * 接続してインフォメーションの詳細を読み込みます。
     */
    public void loadDetail() {
        // Precondition: notices is non-null and currentIndex is in range, or get throws; onResume
        // and createSibling check this before calling.
        this.notice = this.noticeData.notices.get(this.currentIndex);

        super.showProgress(R.string.common_getting_data_progress_message);

        String incorporateId;

        // A signed-in user, or one with both an account id and a display code, gets the company id
        // that user data maps to the notice's head code; anyone else uses the single id kept in
        // the app state.
        if (CLApplication.instance.getAppState().isAuthenticated() || (CLApplication.instance.getAppState().getAccountId() != null && CLApplication.instance.getDisplayCode() != null)) {
            incorporateId = CLApplication.instance.getUserData().findIncorporateId(this.notice.headCode);
        } else {
            incorporateId = CLApplication.instance.getAppState().getIncorporateId();
        }


        InfoRequest request = new InfoRequest(incorporateId, this.notice);

        request.send(new ApiRequest.ResponseListener() {

            @Override
            public void onSuccess (ApiRequest self, ApiResponse response) {
                // The notice passed is the field as it stands when the response arrives.
                if (NoticeDetailFragment.this.callback != null) NoticeDetailFragment.this.callback.onNoticeChanged(NoticeDetailFragment.this, notice);

                NoticeDetailFragment.this.hideProgress();
                NoticeDetailFragment.this.detail = (PointMessage) response;

                try {
                    // getResources throws IllegalStateException once the fragment is detached, so
                    // this call tests whether the user is still here; the string itself is not
                    // used.
                    NoticeDetailFragment.this.getResources().getString(R.string.dummy_4digits);
                } catch (IllegalStateException e) {

                    // With no page left to show them, given points still trigger a user-data
                    // reload, and the pager is not built.
                    if (NoticeDetailFragment.this.detail.pointsGet > 0) {
                        CLApplication.instance.getAppState().reloadUserData(null);
                    }

                    return;
                }

                NoticeDetailFragment.this.setupPager();
            }

            @Override
            public void onError (ApiRequest self, int errorType, String userMessage) {
                NoticeDetailFragment.this.hideProgress();
                // As on success, a fragment the user has left shows nothing.
                if (!NoticeDetailFragment.this.isAdded()) return;

                // An empty message is replaced by a formatted no-data message naming the
                // notification tab.
                if (userMessage.length() == 0) userMessage = NoticeDetailFragment.this.getString(R.string.common_no_detail_data_format, NoticeDetailFragment.this.getString(R.string.tab_item_notification));

                NoticeDetailFragment.this.showDialog(errorType, 1, userMessage);
            }
        });
    }


    /**
     * 指定されたコードを持つインフォメーションのインデックスを取得します。<br>
     * 一致するものが見つからなかった場合は -1 を返します。<br>
     * コードが 8 文字以下の場合は、ID の 2 文字目から 9 文字目と比較します。
     */
    public int findNoticeIndex (String code) {
        ArrayList<Notice> notices = this.noticeData.notices;

        for (int i = 0; i < notices.size(); i++) {

            // Example: an 8-character code is compared with characters 1 to 8 of each infoId,
            // skipping the first; a code of 9 or more characters must equal the whole infoId. A
            // shorter code never equals the 8-character slice, and on this path each infoId needs
            // at least 9 characters or substring throws.
            if (code.length() <= 8) {

                String sub = notices.get(i).infoId.substring(1, 9);

                if (sub.equals(code)) return i;
            } else {

                if (notices.get(i).infoId.equals(code)) return i;
            }
        }

        return -1;
    }


    /**
     * Arrowを表示するか否かをセットします。
     */
    private void updateArrows() {

        // The previous arrow hides on the first notice and the next arrow on the last; with one
        // notice both hide, since index 0 is also the last. A visible arrow replays the fade
        // animation.
        if (this.currentIndex == 0) {
            this.prevButton.setVisibility (View.INVISIBLE);
        } else {
            this.prevButton.setVisibility (View.VISIBLE);
            this.prevButton.startAnimation(this.fadeAnimation);
        }

        if (this.currentIndex == this.noticeData.notices.size () - 1) {
            this.nextButton.setVisibility (View.INVISIBLE);
        } else {
            this.nextButton.setVisibility (View.VISIBLE);
            this.nextButton.startAnimation(this.fadeAnimation);
        }
    }


    /**
     * ViewPagerのアダプタクラスです。
     */
    public class DetailPagerAdapter extends PagerAdapter {

        /**
         * あるコンテキストからのレイアウトインフレータです。
         */
        public LayoutInflater inflater;

        public DetailPagerAdapter (LayoutInflater inflater) {
            this.inflater = inflater;
        }


        /**
         * {@inheritDoc }
         */
        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem (ViewGroup container, int position) {
            // Inflated without attaching; the view is added to the container at the end of this
            // method.
            View view = this.inflater.inflate(R.layout.fragment_notice_details, container, false);
            View layout = view.findViewById(R.id.contentsLayout);

            if (layout != null) {
                Integer color = CLApplication.getColorHelper().getContentsBackgroundColor();
                if (color != null) layout.setBackgroundColor(color);
            }

            // The page's own notice; the outer notice field keeps the one at currentIndex.
            Notice notice = NoticeDetailFragment.this.noticeData.notices.get(position);

            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);

            titleTextView.setText(notice.title);

            TextView subTextView = (TextView) view.findViewById(R.id.subTitleTextView);

            // Every page starts with the subtitle hidden and an empty web view, since detail holds
            // only the response for currentIndex.
            subTextView.setVisibility(View.GONE);

            ((WebView) view.findViewById(R.id.detailsTextView)).loadDataWithBaseURL(null, "", "text/html; charset=UTF-8", "UTF-8", null);

            if (position == currentIndex) {

                TextView subTitleTextView = (TextView) view.findViewById(R.id.subTitleTextView);

                // The acquired-points text is set either way but shown only when positive.
                if (detail.pointsAcquired > 0) {
                    subTitleTextView.setVisibility(View.VISIBLE);
                }

                subTitleTextView.setText(getResources().getString(R.string.common_acquired_point_format, detail.pointsAcquired));

                ((WebView) view.findViewById(R.id.detailsTextView)).loadDataWithBaseURL(null, detail.html, "text/html; charset=UTF-8", "UTF-8", null);

                // Given points open a dialog and reload user data, and this repeats whenever the
                // current page is instantiated again with the same detail.
                if (detail.pointsGet > 0) {
                    ConfirmDialog dialog = new ConfirmDialog(NoticeDetailFragment.this, R.string.notice_given_point_title_format);

                    dialog.setMessage(getString(R.string.common_given_point_message_format, detail.pointsGet));
                    dialog.showDialog();

                    CLApplication.instance.getAppState().reloadUserData(null);
                }

                prevButton = (ImageView) view.findViewById(R.id.prevButton);
                nextButton = (ImageView) view.findViewById(R.id.nextButton);
            }

            try {
                View spacer = view.findViewById(R.id.marginSpace);
                ViewGroup.LayoutParams p = spacer.getLayoutParams();

                // The spacer is 1.4 tab-bar heights, truncated, minus one tab-bar height: a
                // 100-pixel tab bar gives 140 - 100 = 40 pixels. A missing spacer throws, is
                // caught and logged, and the page is still added.
                int indicatorHeight = NoticeDetailFragment.this.getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
                int height = (int) (NoticeDetailFragment.this.getResources().getDimensionPixelSize(R.dimen.tab_bar_height) * 1.4);

                if (p != null) {
                    p.height = height - indicatorHeight;
                    spacer.setLayoutParams(p);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            container.addView(view);

            return view;
        }


        /**
         * {@inheritDoc }
         */
        @Override
        public void destroyItem (ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public int getCount () {
            // One page per notice in the whole list.
            return NoticeDetailFragment.this.noticeData.notices.size();
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public boolean isViewFromObject (View view, Object object) {
            return view == (View) object;
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public int getItemPosition (Object object) {
            // POSITION_NONE makes the pager recreate every page on each data-change notice instead
            // of keeping old views.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
