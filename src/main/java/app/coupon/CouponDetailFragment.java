/*
 * Shows the user's unused coupons one per page in a swipeable pager, and fetches server details
 * for whichever coupon is current. The constructor filters the app's coupon list and builds an
 * index map, and onCreateView inflates the pager host. onResume, a settled swipe or a pushed
 * sibling request then calls loadCouponDetail, whose successful reply stores couponDetail and
 * builds the pager through setupViewPager. CouponPagerAdapter fills each page from the Coupon
 * fields, and only the page at currentPosition gets the couponDetail parts: its points subtitle,
 * HTML body, barcode and any points-granted dialog. currentPosition, selectedCoupon and
 * couponDetail are shared between these steps.
 */
package app.coupon;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import me.grantland.widget.AutofitHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.dialog.ConfirmDialog;
import app.model.ApiResponse;
import app.model.Coupon;
import app.model.PointEvent;
import app.request.ApiRequest;
import app.request.CouponRequest;
import app.ui2.TitleBarFragment;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.barcode.BarcodeView;
import jp.drabelio.android.cl_smart.base.CustomViewPager;
import jp.drabelio.android.cl_smart.base.DownloadableImageView;

public class CouponDetailFragment extends TitleBarFragment implements ViewPager.OnPageChangeListener {
    /**
     * Assigned only while the current page is being instantiated.
     */
    public ImageView prevButton, nextButton;
    /**
     * The latest detail reply, which instantiateItem reads only for the page at currentPosition;
     * it is null until the first successful load, and the pager is built only after that load.
     */
    public PointEvent couponDetail;
    /**
     * A position within coupons (the filtered list), not within the app's full list; after
     * selectPosition on a used coupon it is -1, and onResume then skips loading.
     */
    public int currentPosition = 0;
    public CustomViewPager viewPager;
    public CouponPagerAdapter pagerAdapter;
    /**
     * Unused coupons only, kept in the app's order; pager positions index into this list.
     */
    public ArrayList<Coupon> coupons = new ArrayList<>();
    /**
     * One entry per coupon in the app's full list, holding its position in coupons or -1 if it is
     * used; for a full list of [unused, used, unused] this holds [0, -1, 1].
     */
    public ArrayList<Integer> displayIndexes = new ArrayList<>();
    public View rootView;
    public LayoutInflater layoutInflater;
    /**
     * Overwritten both by loadCouponDetail and by every instantiateItem call, so once the pager
     * has built neighbouring pages it may not hold the current coupon.
     */
    public Coupon selectedCoupon;
    public DetailListener listener;
    public Animation fadeAnimation;

    /**
     * Searches the filtered list in order, comparing couponId with equals, and returns -1 when no
     * unused coupon has that id, including when the matching coupon is used.
     */
    public int findCouponIndex(final String couponId) {
        for (int i = 0; i < coupons.size(); i++) {
            if (coupons.get(i).couponId.equals(couponId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks the app's coupon list once, so coupons and displayIndexes are fixed at construction
     * and are not rebuilt here when that list changes.
     */
    public CouponDetailFragment() {
        titleRes = R.string.coupon_details_title;
        int couponCount = 0;
        for (Coupon coupon : CLApplication.instance.getCouponList().coupons) {
            // A used coupon gets a -1 placeholder so that displayIndexes stays aligned with the
            // full list's positions.
            if (coupon.usedFlag) {
                displayIndexes.add(-1);
                continue;
            }
            coupons.add(coupon);
            displayIndexes.add(couponCount);
            couponCount++;
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Maps a position in the app's full coupon list to a pager position; the index must be inside
     * that list, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public void selectPosition(int index) {
        currentPosition = displayIndexes.get(index);
    }

    /**
     * Builds one page view per unused coupon from the same layout; the page view itself is the key
     * ViewPager tracks, which is why isViewFromObject checks identity.
     */
    public class CouponPagerAdapter extends PagerAdapter {
        public LayoutInflater inflater;

        public CouponPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == ((View)object));
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager discard and re-instantiate every page
            // whenever the adapter reports a data change.
            return POSITION_NONE;
        }

        @SuppressLint("InflateParams") @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int textColor = CLApplication.getColorHelper().getTextColor();
            // The page is inflated without attaching it; it is added to the container at the end
            // and returned as its own key.
            View view = inflater.inflate(R.layout.fragment_coupon_details, container, false);
            final View contentsLayout = view.findViewById(R.id.contentsLayout);
            if (contentsLayout != null) {
                Integer bkgColor = CLApplication.getColorHelper().getBackgroundColor();
                // When the color helper returns null, the layout's own background is kept.
                if (bkgColor != null) {
                    contentsLayout.setBackgroundColor(bkgColor);
                }
            }

            selectedCoupon = coupons.get(position);
            // Both dates use the yyyy/MM/dd pattern; if parsing fails, endDate becomes null,
            // startDate keeps whatever was parsed before the failure, and both values still go to
            // formatDate.
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            Date startDate = null, endDate = null;
            try {
                startDate = format.parse(selectedCoupon.startDateText);
                endDate = format.parse(selectedCoupon.endDateText);
            } catch (ParseException e) {
                endDate = null;
                e.printStackTrace();
            }

            ((DownloadableImageView)view.findViewById(R.id.couponImageView)).setImageUrlString(selectedCoupon.imageUrl);

            TextView titleView = (TextView)view.findViewById(R.id.titleTextView);
            titleView.setText(selectedCoupon.title);
            AutofitHelper.create(titleView)
                    .setMaxTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_2l))
                    .setMinTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_s));
            ((TextView)view.findViewById(R.id.subTitleTextView)).setVisibility(View.INVISIBLE);
            ((TextView)view.findViewById(R.id.couponNoTextView)).setText(selectedCoupon.couponId);

            String durationText;
            // A zero startDateVal selects the text with only the end date; otherwise both dates
            // are shown.
            if (selectedCoupon.startDateVal == 0) {
                durationText = getString(R.string.coupon_date_to, selectedCoupon.formatDate(endDate));
            } else {
                durationText = getString(R.string.coupon_date_from_to, selectedCoupon.formatDate(startDate), selectedCoupon.formatDate(endDate));
            }
            ((TextView)view.findViewById(R.id.durationTextView)).setText(durationText);

            RelativeLayout useCountLayout = (RelativeLayout)(view.findViewById(R.id.useCountLayout));
            // The use-count row is made visible only for a positive count; otherwise it keeps the
            // visibility set in the layout.
            if (selectedCoupon.count > 0) {
                useCountLayout.setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.useCountTextView)).setText(String.valueOf(selectedCoupon.count));
            }

            WebView webView = (WebView)(view.findViewById(R.id.detailsTextView));
            // Every page's WebView starts with empty content, so pages other than the current one
            // show no details.
            webView.loadData("", "text/html; charset=UTF-8", null);
            webView.loadDataWithBaseURL(null, "", "text/html; charset=UTF-8", "UTF-8", null);

            // Only the currently selected page gets the loaded details
            if (position == currentPosition) {
                TextView subTitleView = ((TextView) view.findViewById(R.id.subTitleTextView));
                // The subtitle text is set even when acquiredPoint is zero, but it is only made
                // visible for a positive value.
                if (couponDetail.acquiredPoint > 0) {
                    subTitleView.setVisibility(View.VISIBLE);
                }
                subTitleView.setText(getResources().getString(R.string.common_acquired_point_format, couponDetail.acquiredPoint));

                WebView detailsWebView = (WebView) view.findViewById(R.id.detailsTextView);
                detailsWebView.loadDataWithBaseURL(null, couponDetail.html, "text/html; charset=UTF-8", "UTF-8", null);
                detailsWebView.getSettings();
                detailsWebView.setBackgroundColor(Color.TRANSPARENT);

                // This runs each time the current page is instantiated with a positive getPoint,
                // showing the granted-points dialog and reloading user data with no callback.
                if (couponDetail.getPoint > 0) {
                    ConfirmDialog dialog = new ConfirmDialog(CouponDetailFragment.this, R.string.coupon_given_point_title_format);
                    dialog.setMessage(getString(R.string.common_given_point_message_format, couponDetail.getPoint));
                    dialog.showDialog();

                    CLApplication.instance.getAppState().reloadUserData(null);
                }

                prevButton = (ImageView)(view.findViewById(R.id.prevButton));
                nextButton = (ImageView)(view.findViewById(R.id.nextButton));

                BarcodeView barcodeView = (BarcodeView)view.findViewById(R.id.barcodeView);
                // Only a non-null string of exactly 13 characters is drawn as a barcode; INVISIBLE
                // rather than GONE keeps the barcode's space in the layout.
                if (couponDetail.couponBarcode != null && couponDetail.couponBarcode.length() == 13) {
                    barcodeView.setBarcodeString(couponDetail.couponBarcode);
                    barcodeView.setVisibility(View.VISIBLE);
                } else {
                    barcodeView.setVisibility(View.INVISIBLE);
                }
            }
            // Any failure here, such as a missing marginSpace view causing a NullPointerException,
            // is only logged, and the page is still added.
            try {
                View spaceView = view.findViewById(R.id.marginSpace);
                ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
                int barHeight = getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
                // The spacer gets 0.4 of the tab bar height: with a 100 px bar, addHeight is 140
                // and the spacer is 140 - 100 = 40 px.
                int addHeight = (int) (getResources().getDimensionPixelSize(R.dimen.tab_bar_height) * 1.4);
                if (layoutParams != null) {
                    layoutParams.height = addHeight - barHeight;
                    spaceView = view.findViewById(R.id.marginSpace);
                    spaceView.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (coupons != null &&
            currentPosition > -1 && currentPosition < coupons.size()) {
            loadCouponDetail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layoutInflater = inflater;
        fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
        rootView = inflater.inflate(R.layout.fragment_common_pager, container, false);
        return rootView;
    }

    /**
     * Creates a fresh adapter on each call, so every page is rebuilt with the newest couponDetail,
     * then moves to currentPosition so that page receives the details.
     */
    private void setupViewPager() {
        viewPager = (CustomViewPager) rootView.findViewById(R.id.detailViewPager);

        pagerAdapter = new CouponPagerAdapter(layoutInflater);

        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Requires currentPosition to be a valid index into coupons. It shows progress, looks up the
     * incorporate id for the coupon's headCode and sends a CouponRequest; the captured requested
     * coupon is compared by reference with the coupon at currentPosition when the reply arrives.
     */
    public void loadCouponDetail() {
        selectedCoupon = coupons.get(currentPosition);
        final Coupon requested = selectedCoupon;
        showProgress(R.string.common_getting_data_progress_message);
        String incorporateId = CLApplication.instance.getUserData().findIncorporateId(selectedCoupon.headCode);
        CouponRequest request = new CouponRequest(incorporateId, selectedCoupon);
        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(ApiRequest request, ApiResponse response) {
                // The reply for a coupon the pager has moved away from is dropped; the shown
                // coupon's own reply follows.
                if (requested != coupons.get(currentPosition)) return;
                // The listener runs before couponDetail is replaced, so during onDetailReady the
                // fragment still holds the previous reply.
                if (listener != null) {
                    listener.onDetailReady(CouponDetailFragment.this, requested);
                }
                hideProgress();
                couponDetail = (PointEvent) response;

                try {
                    // Throws IllegalStateException when the fragment is no longer attached
                    getResources().getString(R.string.dummy_4digits);
                } catch (IllegalStateException e) {
                    // When the fragment is detached the pager is not rebuilt, but a positive
                    // getPoint still triggers the user data reload.
                    if (couponDetail.getPoint > 0) {
                        CLApplication.instance.getAppState().reloadUserData(null);
                    }
                    return;
                }
                setupViewPager();
            }

            @Override
            public void onError(ApiRequest request, int errorCode, String errorMessage) {
                hideProgress();
                // An empty message is replaced by the generic no-detail text naming the coupon tab
                // before the dialog is shown.
                if (errorMessage.length() == 0) {
                    errorMessage = getString(R.string.common_no_detail_data_format,
                        getString(R.string.tab_item_coupon));
                }
                showDialog(errorCode, 1, errorMessage);
            }
        });
    }

    private void updateNavButtons() {
        if (currentPosition == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            prevButton.startAnimation(fadeAnimation);
        }

        if (currentPosition == coupons.size() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.startAnimation(fadeAnimation);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 2: the pager is settling on a page
        if (state == 2) {
            int selectedIndex = viewPager.getCurrentItem();
            // Settling back on the page already at currentPosition sends no new request.
            if (selectedIndex == currentPosition) {
                return;
            }

            currentPosition = selectedIndex;
            loadCouponDetail();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Notified on each accepted detail reply with the coupon that was requested.
     */
    public interface DetailListener {
        void onDetailReady(CouponDetailFragment fragment, Coupon coupon);
    }

    public DetailListener getListener() {
        return listener;
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    @Override
    public TitleBarFragment createChild(boolean fromPush) {
        super.createChild(fromPush);
        tabTag = null;
        return null;
    }

    @Override
    public TitleBarFragment createSibling(boolean fromPush) {
        if (fromPush) {
            if (tabTag != null) {
                int index = findCouponIndex(tabTag);
                if (index > -1) {
                    viewPager.setCurrentItem(index);
                    loadCouponDetail();
                }
            }
        }
        return null;
    }
}
