/*
 * Home tab of a membership-card app, showing one pager page per member card with rank, points,
 * barcode and expiry, a carousel of news and coupon banners, and up to four action buttons for the
 * selected card. Swiping the status pager writes the card's company code to the application as the
 * display code, and when that code changes the user data is reloaded and the fragment is detached
 * and attached again so its view is rebuilt. Refresh requests arrive through the primary and
 * secondary broadcast callbacks, the static needsRefresh flag and the application's selected shop
 * index, and all of them end in restoreSelectedCompany or a carousel rebind. When a card's shop
 * has beacons enabled, an AltBeacon region is registered per shop, and the first region entry
 * fetches that shop's status and shows it in a bottom sheet. The last shown card is saved to
 * shared preferences when the fragment pauses or opens a child, and findInitialIndex restores it
 * on the next launch.
 */
package account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.MainActivity;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.StoreMapFragment;
import jp.drabelio.android.cl_smart.barcode.BarcodeGenerator;
import jp.drabelio.android.cl_smart.barcode.BarcodeView;
import jp.drabelio.android.cl_smart.base.BaloonLayout;
import jp.drabelio.android.cl_smart.base.CustomButton;
import jp.drabelio.android.cl_smart.base.CustomViewPager;
import jp.drabelio.android.cl_smart.base.DownloadableImageView;
import jp.drabelio.android.cl_smart.base.ViewPagerIndicator;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

import app.token.UseAgreementChecker;
import app.prinerel.PrineRelFragment;
import app.prinerel.DeliveryRequestFragment;
import app.coupon.CouponListFragment;
import app.dialog.ConfirmDialog;
import app.dialog.PopupNewsDialogFragment;
import app.dialog.TakeoverDialog;
import app.history.details.HistoryFragment;
import app.mapping.DataUpdater;
import app.model.AdSlot;
import app.model.ServiceEntry;
import app.model.AddressSelections;
import app.model.ApiResponse;
import app.model.MemberRank;
import app.model.Notice;
import app.model.ShopDetail;
import app.notice.NoticeListFragment;
import app.request.ApiRequest;
import app.request.StoreStatusRequest;
import tabs.TabBackStackManager;
import theme.ThemeColors;
import app.ui2.TitleBarFragment;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;

public class HomeFragment extends TitleBarFragment implements org.altbeacon.beacon.BeaconConsumer {

    /**
     * Builds the status pages from the outer fragment's cards list, reading cards, detailsVisible
     * and the fragment's view at bind time, so a page shows whatever those fields held when it was
     * created.
     */
    public class StatusAdapter extends androidx.viewpager.widget.PagerAdapter {

        public LayoutInflater inflater;
        /**
         * Views handed back by destroyItem, kept for reuse by instantiateItem so a page layout is
         * not inflated on every swipe.
         */
        public ArrayList<View> recycledViews;

        public StatusAdapter(LayoutInflater inflater) {

            this.inflater = inflater;
            this.recycledViews = new ArrayList<View>();
        }

        /**
         * Detaches the page from the pager and keeps it for reuse; the returned object is the page
         * view itself, as isViewFromObject expects.
         */
        @Override
        public void destroyItem(ViewGroup viewPager, int idx, Object view) {

            ViewPager pager = (ViewPager) viewPager;
            View v = (View) view;
            pager.removeView(v);
            this.recycledViews.add(v);
        }

        /**
         * Reports at least one page so an empty card list still shows the single offline page; for
         * example zero cards gives 1 and three cards give 3.
         */
        @Override
        public int getCount() {

            int count = cards.size();
            if (count == 0) count = 1;
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are always rebuilt
            return -2;
        }

        /**
         * Returns a bound page for position idx. With no cards it binds the offline page from the
         * stored barcode preferences, otherwise it binds cards.get(idx); in both cases it then
         * sets the card background, the phone button and the balloon hint before adding the view
         * to the pager.
         */
        @SuppressLint({"InflateParams", "RestrictedApi"})
        @Override
        public Object instantiateItem(ViewGroup viewPager, int idx) {

            ThemeColors th = CLApplication.getColorHelper();

            View v;
            // Takes the oldest recycled view first, so views are reused in the order the pager
            // released them.
            if (recycledViews.isEmpty()) {
                v = inflater.inflate(R.layout.view_home_status, null);
            } else {
                v = recycledViews.remove(0);
            }
            // Offline page: a member with no card sees the stored barcode number and barcode, an
            // offline message in place of the shop name, and hidden member, company and expiry
            // fields.
            if (cards.size() == 0) {
                v = inflater.inflate(R.layout.view_home_status, null);

                v.findViewById(R.id.homeStatusContainerLayout).setVisibility(View.VISIBLE);

                TextView codeToSpecifyUserTextView = (TextView) v.findViewById(R.id.codeToSpecifyUserTextView);
                codeToSpecifyUserTextView.setText(CLApplication.instance.getAppState().getStringPref(CLSmartManager.barcodeNoKey));

                String barcodeString = CLApplication.instance.getAppState().getStringPref(CLSmartManager.barcodeKey);
                BarcodeView barcodeView = (BarcodeView) v.findViewById(R.id.barcodeView);
                barcodeView.setVisibility(View.VISIBLE);
                barcodeView.setBarcodeString(barcodeString);

                View noBarcodeTextView = v.findViewById(R.id.noBarcodeTextView);
                noBarcodeTextView.setVisibility(View.GONE);

                int textColor = th.getDefaultTextColor();

                // The autosize upper bound depends on detailsVisible, while the lower bound stays
                // font_size_t with a 1 px step. The details switch's handler applies the same rule
                // to live pages.
                int textSize = detailsVisible ? getResources().getDimensionPixelSize(R.dimen.font_size_2l) :
                        getResources().getDimensionPixelSize(R.dimen.font_size_ls);

                AppCompatTextView textView = (AppCompatTextView) v.findViewById(R.id.shopNameTextView);
                textView.setTextColor(textColor);
                textView.setAutoSizeTextTypeUniformWithConfiguration(getResources().getDimensionPixelSize(R.dimen.font_size_t), textSize, 1, TypedValue.COMPLEX_UNIT_PX);
                textView.setText(R.string.offline_mode_text);
                textView.setGravity(detailsVisible ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
                AppCompatTextView cnt = (AppCompatTextView) v.findViewById(R.id.copamyNameTextView);
                cnt.setVisibility(View.INVISIBLE);
                v.findViewById(R.id.memberInfoInclude).setVisibility(View.INVISIBLE);
                TextView textView1 = (TextView) v.findViewById(R.id.textView1);
                textView1.setVisibility(View.INVISIBLE);
                TextView expirationDateTextView = (TextView) v.findViewById(R.id.expirationDateTextView);
                expirationDateTextView.setVisibility(View.INVISIBLE);

                // The coupon button lives in the fragment's own layout, not in the page, so
                // getView() must be non-null when the offline page is bound.
                CustomButton kupBtn = (CustomButton) getView().findViewById(R.id.offlineKupon);
                kupBtn.setText(R.string.home_button_coupon);
                kupBtn.setTextColor(textColor);
                kupBtn.setTextSize(15);
                kupBtn.setVisibility(View.VISIBLE);
                kupBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Argument 1 selects the tab whose fragment stack holds a
                        // CouponListFragment; see matchesFragmentType.
                        refreshStatusItems(1);
                    }
                });

                // Unlocks tab 3 so the user can reach it while no card is registered.
                navigator().setTabLocked(3, false);

            } else {
                AddressSelections.AddressSelection a = cards.get(idx);

                // The partner and affiliate checks use the card's head code, while the
                // general-member check uses the application's company code, so one page can show a
                // general member's view of a partner card.
                boolean isPartner = MemberRank.isPartnerCode(a.memberRank.headCode);
                boolean isAffiliate = MemberRank.isAffiliateCode(a.memberRank.headCode);
                boolean isGeneralMember = MemberRank.isGeneralCode(CLApplication.instance.getCompanyCode());

                // Partner companies use partnerRank and all others use rank. bindRankBadge and the
                // expiry date choice below follow the same rule.
                int rank = (isPartner) ? a.memberRank.ncRank : a.memberRank.rank;

                // Rank 0 or below uses the default text colour and any positive rank the member
                // colour, so all text on the page changes colour together.
                int textColor = (rank < 1) ? th.getDefaultTextColor() : th.getMemberTextColor();

                // Offline mode here is decided by the stored barcode string, and only changes the
                // colour of the point figure below.
                boolean offlineMode = MemberRank.isOfflinePointCode(CLApplication.instance.getAppState().getStringPref(CLSmartManager.barcodeKey));

                AppCompatTextView cnt = (AppCompatTextView) v.findViewById(R.id.copamyNameTextView);
                cnt.setText(a.storeDetail.headName);
                cnt.setTextColor(textColor);

                // General members never see the company name; the partner branch further down
                // hides it too.
                if (isGeneralMember) {
                    cnt.setVisibility(View.INVISIBLE);
                }

                int textSize = detailsVisible ? getResources().getDimensionPixelSize(R.dimen.font_size_2l) :
                        getResources().getDimensionPixelSize(R.dimen.font_size_ls);

                cnt.setGravity(detailsVisible ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);

                cnt.setTextColor(textColor);

                cnt.setAutoSizeTextTypeUniformWithConfiguration(getResources().getDimensionPixelSize(R.dimen.font_size_t), textSize, 1, TypedValue.COMPLEX_UNIT_PX);

                AppCompatTextView textView = (AppCompatTextView) v.findViewById(R.id.shopNameTextView);
                textView.setTextColor(textColor);
                textView.setAutoSizeTextTypeUniformWithConfiguration(getResources().getDimensionPixelSize(R.dimen.font_size_t), textSize, 1, TypedValue.COMPLEX_UNIT_PX);
                textView.setText(a.storeDetail.storeName);
                textView.setGravity(detailsVisible ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);

                v.findViewById(R.id.pointPossessionLayout).setVisibility(View.VISIBLE);

                // A card whose usePoint is 0 has no point balance, so the point block is replaced
                // by the no-point text and the label and value are hidden.
                if (a.memberRank.usePoint == 0) {
                    v.findViewById(R.id.pointPossessionLayout).setVisibility(View.GONE);
                    v.findViewById(R.id.noPointTextLinearLayout).setVisibility(View.VISIBLE);

                    TextView usePointLabel = (TextView) v.findViewById(R.id.usePointLabel);
                    usePointLabel.setVisibility(View.GONE);

                    TextView usePointView = (TextView) v.findViewById(R.id.usePointTextView);
                    usePointView.setVisibility(View.GONE);

                    TextView usePointLabelNone = (TextView) v.findViewById(R.id.noPointTextView);
                    usePointLabelNone.setTextColor(textColor);

                } else {

                    v.findViewById(R.id.pointPossessionLayout).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.noPointTextLinearLayout).setVisibility(View.GONE);

                    TextView usePointLabel = (TextView) v.findViewById(R.id.usePointLabel);
                    usePointLabel.setTextColor(textColor);

                    if (isGeneralMember) {
                        usePointLabel.setVisibility(View.INVISIBLE);
                    } else {
                        usePointLabel.setVisibility(View.VISIBLE);
                    }

                    usePointLabel.setTextColor(textColor);

                    TextView usePointView = (TextView) v.findViewById(R.id.usePointTextView);
                    ThemeColors themeColorHelper = CLApplication.getColorHelper();
                    // Offline mode overrides the rank colour of the point value; for example a
                    // rank 2 card in offline mode shows its points in the offline colour, not the
                    // rank 2 colour.
                    Integer usePointEnabledTextColor = (offlineMode) ? themeColorHelper.getOfflinePointColor() : themeColorHelper.getRankColor(rank);
                    usePointView.setTextColor(usePointEnabledTextColor);
                    usePointView.setText(getString(R.string.home_point_format, a.memberRank.point));
                    usePointView.setVisibility(View.VISIBLE);

                    TextView pointLabel = (TextView) v.findViewById(R.id.pointLabel);
                    pointLabel.setVisibility(View.VISIBLE);
                    pointLabel.setTextColor(textColor);
                }

                // Runs after the point branch and overrides its label visibility, so for partner
                // cards the company name, point label and use-point label are hidden whatever
                // usePoint is.
                if (isPartner) {
                    AppCompatTextView cntt = (AppCompatTextView) v.findViewById(R.id.copamyNameTextView);
                    cntt.setVisibility(View.INVISIBLE);
                    TextView usePointLabel = (TextView) v.findViewById(R.id.usePointLabel);
                    usePointLabel.setVisibility(View.INVISIBLE);
                    TextView pointLabel = (TextView) v.findViewById(R.id.pointLabel);
                    pointLabel.setVisibility(View.INVISIBLE);
                }

                if (isAffiliate) {
                    TextView usePointLabel = (TextView) v.findViewById(R.id.usePointLabel);
                    usePointLabel.setVisibility(View.INVISIBLE);
                }

                TextView codeToSpecifyUserTextView = (TextView) v.findViewById(R.id.codeToSpecifyUserTextView);
                codeToSpecifyUserTextView.setText(a.memberRank.incorporateId);
                TextView expirationDateTextView = (TextView) v.findViewById(R.id.expirationDateTextView);
                // Partner cards show their next check date, other cards their update date;
                // formatDate gets the parsed date, which may be null.
                Date expirationDate = (!isPartner) ? a.memberRank.updateDateParsed : a.memberRank.checkNextDateParsed;
                expirationDateTextView.setText(a.memberRank.formatDate(expirationDate));
                boolean showExpirationDate = true;
                // Rank 4 hides the expiry value; the caption in textView1 is hidden too when there
                // is no date, so a partner rank 4 card shows neither.
                if (rank == 4) {
                    showExpirationDate = false;
                    expirationDateTextView.setVisibility(View.INVISIBLE);
                }
                TextView textView1 = (TextView) v.findViewById(R.id.textView1);
                if (expirationDate == null || !showExpirationDate) {
                    textView1.setVisibility(View.INVISIBLE);
                } else {
                    textView1.setVisibility(View.VISIBLE);
                }

                TextView nextRankTextView = (TextView) v.findViewById(R.id.nextRankDescriptionTextView);
                nextRankTextView.setTextColor(textColor);

                // The next-rank line is hidden for rank 0 and for affiliate cards. Partner rank 4
                // shows the keep text instead of an amount; for other cards a nextPoint below 1
                // hides the line, so a member already at the top sees nothing.
                if (rank != 0 && !isAffiliate) {
                    nextRankTextView.setVisibility(View.VISIBLE);
                    if (isPartner) {
                        String richRankDescription;
                        if (rank == 4) {
                            richRankDescription = getString(R.string.home_status_rank_eternity_keep);
                        } else {
                            richRankDescription = getString(R.string.home_nomura_next_rank_description_format, a.memberRank.ncNextAmount, a.memberRank.ncNextRankName());
                        }
                        nextRankTextView.setText(richRankDescription);
                    } else {
                        String richRankDescription = getString(R.string.home_next_rank_description_format, a.memberRank.nextPoint, a.memberRank.nextRankName());
                        nextRankTextView.setText(richRankDescription);
                        nextRankTextView.setVisibility((a.memberRank.nextPoint < 1) ? View.GONE : View.VISIBLE);
                        nextRankTextView.setTextColor(textColor);
                    }
                } else {
                    nextRankTextView.setVisibility(View.GONE);
                }

                BarcodeView barcodeView = (BarcodeView) v.findViewById(R.id.barcodeView);

                // A card without a barcode string shows the no-barcode text in place of the
                // barcode view.
                if (a.barcode != null) {

                    barcodeView.setVisibility(View.VISIBLE);
                    barcodeView.setBarcodeString(a.barcode);

                    View noBarcodeTextView = v.findViewById(R.id.noBarcodeTextView);
                    noBarcodeTextView.setVisibility(View.GONE);

                } else {

                    barcodeView.setVisibility(View.GONE);

                    View noBarcodeTextView = v.findViewById(R.id.noBarcodeTextView);
                    noBarcodeTextView.setVisibility(View.VISIBLE);
                }
            }

            // Called on every page bind, but shows at most once per fragment instance because of
            // balloonShown.
            showBalloonOnce();

            // Offline pages get the main-colour flat background; card pages get a rank background
            // or main-colour tint from bindRankBadge.
            if (cards.size() == 0) {

                Drawable background = createWhiteBackground(th.getMainColor());

                View statusView = v.findViewById(R.id.cardStatusConstraintLayout);

                setViewBackground(statusView, background);

            } else {

                bindRankBadge(v.findViewById(R.id.cardStatusConstraintLayout), idx);
            }

            // Hides both info blocks of the offline page after binding, so neither the member nor
            // the shop block appears there.
            if (cards.size() == 0) {
                v.findViewById(R.id.memberInfoInclude).setVisibility(View.GONE);
                v.findViewById(R.id.shopInfoInclude).setVisibility(View.GONE);
            }

            // The phone button shows only when details are hidden, matching the details switch
            // handler, which toggles it for live pages.
            CustomButton phoneButton = (CustomButton) v.findViewById(R.id.telephoneButton);
            phoneButton.setVisibility(detailsVisible ? View.GONE : View.VISIBLE);
            bindTelephoneButton(phoneButton, idx);
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onPhoneClick();
                }
            });

            // Adding the view to the container is required by PagerAdapter; isViewFromObject then
            // matches it by identity.
            viewPager.addView(v);
            return v;
        }

        /**
         * Disables the button and shows the disabled icon when the card's shop has no phone
         * number; with no cards it leaves the button untouched, so the offline page keeps the
         * layout default.
         */
        public final void bindTelephoneButton(CustomButton phoneButton, int idx) {

            if (phoneButton == null) return;

            if (cards.size() > 0) {

                int resourceID;
                if (cards.get(idx).storeDetail.isStorePhoneEmpty()) {

                    phoneButton.setEnabled(false);
                    resourceID = R.drawable.ic_btn_phone_disabled;

                } else {

                    phoneButton.setEnabled(true);
                    resourceID = R.drawable.ic_btn_phone;
                }

                phoneButton.setBackgroundResource(resourceID);
            }
        }

        @Override
        public boolean isViewFromObject(View v, Object view) {
            return v.equals(view);
        }
    }

    /**
     * Binds banner pages from the outer banners list; a tap opens the banner at position, the page
     * the pager last settled on, through openBannerTarget.
     */
    public class CarouselAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * When true, instantiateItem adds the recycled or new view without binding banner data.
         * getCount resets it to false, so it only lasts until the pager next asks for the count.
         */
        public boolean skipBinding = false;
        public LayoutInflater inflater;
        public ArrayList<View> recycledViews;
        /**
         * Index of the page the carousel last came to rest on, set by the scroll-state listener in
         * onCreateView and read by the click handler and onSecondaryBroadcast.
         */
        public int position;

        public CarouselAdapter(LayoutInflater inflater) {

            this.inflater = inflater;
            this.recycledViews = new ArrayList<View>();
            this.position = 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {

            ViewPager pager = (ViewPager) container;
            View v = (View) view;
            pager.removeView(v);
            recycledViews.add(v);
        }

        /**
         * A null banners list counts as zero pages.
         */
        @Override
        public int getCount() {
            skipBinding = false;
            return (banners != null) ? banners.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are always rebuilt
            return -2;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int idx) {

            // Reads the banner for idx while guarding the list bounds; the binding below reads its
            // fields, so a page must only be requested for an existing banner.
            ServiceEntry a = (banners != null && idx < banners.size()) ? banners.get(idx) : null;

            View v;
            if (recycledViews.isEmpty()) {
                v = inflater.inflate(R.layout.view_carousel_banner, null);
            } else {
                v = recycledViews.remove(0);
            }

            if (skipBinding) {
                container.addView(v);
                return v;
            }

            // kind 3 is a coupon banner
            boolean bannerIsCoupon = (a.kind == 3);

            TextView titleTextView = v.findViewById(R.id.titleTextView);
            titleTextView.setText(a.title);

            // Coupon banners show the coupon image and remaining count and hide the info icon; all
            // other kinds show an icon chosen by Notice.iconForKind.
            v.findViewById(R.id.couponImageLayout).setVisibility((bannerIsCoupon ? View.VISIBLE : View.GONE));

            LinearLayout remainingLayout = (LinearLayout) v.findViewById(R.id.remainingLayout);
            remainingLayout.setVisibility((bannerIsCoupon ? View.VISIBLE : View.GONE));

            v.findViewById(R.id.carouselInfoIconImageView).setVisibility(bannerIsCoupon ? View.GONE : View.VISIBLE);

            if (bannerIsCoupon) {
                DownloadableImageView couponImageView = (DownloadableImageView) v.findViewById(R.id.couponImageView);
                couponImageView.setImageUrlString(a.imageUrl);

                v.findViewById(R.id.carouselInfoIconImageView).setVisibility(View.GONE);

                TextView remainingTextView = (TextView) v.findViewById(R.id.remainingTextView);
                remainingTextView.setVisibility(View.VISIBLE);
                remainingTextView.setText(a.remaining);

            } else {

                ImageView carouselInfoIconImageView = (ImageView) v.findViewById(R.id.carouselInfoIconImageView);
                carouselInfoIconImageView.setVisibility(View.VISIBLE);
                carouselInfoIconImageView.setImageResource(Notice.iconForKind(a.icon));
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps are ignored while banner data is loading (loadStatusData sets
                    // loadingData and onSecondaryBroadcast clears it) and when position is outside
                    // the current list, for example after the list shrank from 3 to 1 while
                    // position was still 2.
                    if (loadingData || banners.size() < 1 || position >= banners.size() || position <= -1) {
                        return;
                    }

                    // Uses the adapter's settled position rather than this page's idx, so the
                    // banner opened is the one the indicator marks as current.
                    ServiceEntry a = banners.get(position);
                    openBannerTarget(a.serviceId, a.kind);
                }
            });

            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View v, Object view) {
            return v.equals(view);
        }

        public boolean isSkipBinding() {

            return skipBinding;
        }

        public void setPosition(int position) {

            this.position = position;
        }
    }

    /**
     * Index used when no saved card applies.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Shared across all HomeFragment instances: set by setNeedsRefresh and onPrimaryBroadcast, and
     * consumed (reset to false) by onResume and createSibling, which then rebuild the status
     * pages.
     */
    public static boolean needsRefresh;

    /**
     * Layout expression given to the beacon parser in onCreateView.
     */
    public static final String beaconLayout = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";

    /**
     * Request code for the runtime permissions asked for in requestPermissions.
     */
    public static final int REQUEST_PERMISSIONS = 101;

    /**
     * Shared-preferences file that stores the last shown card as a company code and a shop code,
     * under the two keys below.
     */
    public static final String PREFS_NAME = "Home";

    public static final String INITIAL_COMPANY_KEY = "intial.company";
    public static final String INITIAL_SHOP_KEY = "intial.shop";

    /**
     * Sets the fields inherited from TitleBarFragment: the two action names, the title text, the
     * reload image on the left and the menu text on the right.
     */
    public HomeFragment() {
        primaryAction = CLApplication.USER_DATA_UPDATE;
        secondaryAction = CLApplication.TOPNEWS_UPDATE;
        titleRes = R.string.home_title;
        leftImage = R.drawable.reload2;
        rightTextRes = R.string.menu;
    }

    /**
     * Part of the AltBeacon BeaconConsumer contract, answered with the application context of the
     * attached fragment; requireContext throws if the fragment is detached.
     */
    @Override
    public Context getApplicationContext() {
        return requireContext().getApplicationContext();
    }

    public LayoutInflater inflater;
    public CustomViewPager statusPager;
    public CustomViewPager carouselPager;

    /**
     * Both broadcast callbacks return early while this is true, and onCreate skips the agreement
     * check.
     */
    public boolean paused;
    /**
     * Set by outside callers; onResume consumes it by starting an asynchronous reload of all
     * application data.
     */
    public boolean pendingCallback;
    public StatusAdapter statusAdapter;
    public CarouselAdapter carouselAdapter;

    public ArrayList<ServiceEntry> banners;
    public ViewPagerIndicator carouselIndicator;

    public void setPaused(boolean paused) {

        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPendingCallback(boolean pendingCallback) {
        this.pendingCallback = pendingCallback;
    }

    public boolean hasPendingCallback() {
        return pendingCallback;
    }

    /**
     * Member cards shown by the status pager, taken from the application's user data; reassigned
     * by onLeftClick and restoreSelectedCompany.
     */
    public ArrayList<AddressSelections.AddressSelection> cards;
    /**
     * Card index used for the right-hand menu, the action modals and restoreSelectedCompany;
     * follows the pager selection and the application's selected shop index.
     */
    public int currentIndex;

    /**
     * Makes the next-card balloon hint appear only once per fragment instance.
     */
    public Boolean balloonShown = false;
    /**
     * True shows the member block and hides the shop block and phone button; the details switch
     * flips it and the page binder reads it for text size and gravity.
     */
    public boolean detailsVisible = true;
    /**
     * Card index used by the phone button, the arrows and onActivityResult; set with currentIndex
     * on each page selection.
     */
    public int selectedIndex = 0;

    public final int historyButtonIndex = 0;
    public final int couponButtonIndex = 1;

    public ImageView prevButton;
    public ImageView nextButton;

    public Animation fadeAnimation;
    /**
     * Zero-to-zero alpha, so starting it on an arrow keeps it invisible while still cancelling a
     * running fade.
     */
    public AlphaAnimation blankAnimation;

    /**
     * True while the first-run guide modal is open, which postpones the special shop and version
     * dialogs to onActivityResult.
     */
    public boolean launchingModal = false;

    public static void setNeedsRefresh(boolean b) {
        needsRefresh = b;
    }

    /**
     * Returns the index of the card whose company and shop codes match the saved ones, or 0 when
     * nothing is saved or nothing matches. Cards are only searched when the offline mode
     * preference is "0"; otherwise the list is empty and the result is 0. For example saved codes
     * matching the third card give 2.
     */
    public static int findInitialIndex() {

        SharedPreferences s = CLApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String companyCode = s.getString(INITIAL_COMPANY_KEY, null);
        String shopCode = s.getString(INITIAL_SHOP_KEY, null);

        ArrayList<AddressSelections.AddressSelection> addresses = new ArrayList<AddressSelections.AddressSelection>();
        CLSmartManager appState = CLApplication.instance.getAppState();
        if (appState.getStringPref(CLSmartManager.offlineModeKey).equals("0")) {
            addresses = CLApplication.instance.getUserData().selections;
        }

        int idx = 0;

        if (companyCode != null && shopCode != null) {

            for (int i = 0; i < addresses.size(); i++) {

                AddressSelections.AddressSelection a = addresses.get(i);

                if (companyCode.equals(a.memberRank.headCode) && shopCode.equals(a.storeDetail.storeCode)) {

                    idx = i;
                    break;
                }
            }

        }

        // A loop that finds no match leaves idx at 0, so this only equals size when the list is
        // empty, which still yields 0.
        if (idx == addresses.size()) {
            idx = 0;
        }

        return idx;
    }

    /**
     * Encodes the barcode of the card findInitialIndex picks as EAN-13 at the barcode view's size,
     * and only when that index exists in the selections list.
     */
    public static void showBarcode() {

        int idx = HomeFragment.findInitialIndex();

        if (CLApplication.instance.getUserData().selections != null && CLApplication.instance.getUserData().selections.size() > idx) {

            AddressSelections.AddressSelection a = CLApplication.instance.getUserData().selections.get(idx);

            BarcodeGenerator.encodeEAN13(a.barcode, BarcodeView.getBarcodeWidth(), BarcodeView.getBarcodeHeight());
        }
    }


    public Button beginButton;
    public TextView titleView, messageView, closeView;

    public final Handler handler = new Handler();

    /**
     * Created in onCreateView only when there is at least one card, so it stays null for members
     * without cards.
     */
    public org.altbeacon.beacon.BeaconManager beaconManager = null;

    /**
     * Region the next startBeaconScan call works on; unregisterRegions also moves it through every
     * registered region.
     */
    public Region currentRegion = null;

    /**
     * One-shot flags: the first entry or exit or ranging result sets them, later events are
     * ignored, and unregisterRegions resets them.
     */
    public Boolean regionEntered = false;
    public Boolean regionExited = false;
    public Boolean beaconDetected = false;
    public Boolean beaconsRegistered = false;

    /**
     * Every region started by onCreateView, used to stop them all in unregisterRegions and to
     * decide whether onPause and onResume touch the beacon binding.
     */
    public ArrayList<Region> regions = new ArrayList<Region>();

    /**
     * Installs the monitor and range callbacks once the beacon service is bound. Only the first
     * region entry acts: it looks up the matching card and fetches that shop's status, which leads
     * to the beacon popup.
     */
    @Override
    public void onBeaconServiceConnect() {
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                if (!regionEntered && region.getId1() != null) {

                    regionEntered = true;

                    // The region's third identifier is the shop code parsed as an int in
                    // onCreateView, so it is padded back to four digits to match storeCode; for
                    // example minor 12 becomes "0012".
                    String formattedMajor = String.format("%04d", Integer.parseInt(String.valueOf(region.getId3())));

                    // Stops at the first card with that shop code; with no match nothing is
                    // fetched, but regionEntered stays true until unregisterRegions.
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).storeDetail.storeCode.equals(formattedMajor)) {
                            fetchShopDetail(cards.get(i));
                            break;
                        }
                    }
                }
            }

            @Override
            public void didExitRegion(Region region) {
                if (!regionExited) {
                    regionExited = true;

                }
            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {
            }
        });

        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                // Only records that some beacon was ranged; the ranged beacons themselves are not
                // read.
                if (!beaconDetected && collection != null && !collection.isEmpty()) {

                    for (Beacon beacon : collection) {
                        beaconDetected = true;
                    }
                }
            }
        });
    }


    /**
     * Works on currentRegion, so the caller must assign currentRegion just before each call, as
     * the region loop in onCreateView does.
     */
    public final void startBeaconScan() {

        // AltBeacon takes scan periods in milliseconds, so the foreground period here is 10 ms
        // with no pause between scans; updateScanPeriods applies them and throws RemoteException
        // when the service is not bound, which is caught and printed.
        try {

            beaconManager.startMonitoringBeaconsInRegion(currentRegion);
            beaconManager.startRangingBeaconsInRegion(currentRegion);

            beaconManager.setForegroundScanPeriod(10);
            beaconManager.setForegroundBetweenScanPeriod(0);

            beaconManager.updateScanPeriods();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops monitoring and ranging of every registered region and clears the one-shot flags so a
     * later entry can trigger a popup again. The regions list is kept, and currentRegion ends on
     * the last region.
     */
    public final void unregisterRegions() {

        try {

            for (int i = 0; i < regions.size(); i++) {

                currentRegion = regions.get(i);

                beaconManager.stopMonitoringBeaconsInRegion(currentRegion);
                beaconManager.stopRangingBeaconsInRegion(currentRegion);
            }

            regionEntered = false;
            regionExited = false;
            beaconDetected = false;

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Optional observer of the store status request made by fetchShopDetail; listener may stay
     * null.
     */
    public interface HomeListener {
        void onError(int reason, String errorMessage);

        void onSuccess(ApiResponse response);
    }

    public HomeListener listener;

    public ShopDetail shopDetail = null;

    /**
     * Sends the store status request for the card's shop. On success the response must be a
     * ShopDetail, since it is cast before its title, message, button text and link feed the beacon
     * popup; on error only the listener hears of it.
     */
    public void fetchShopDetail(AddressSelections.AddressSelection a) {

        new StoreStatusRequest(a).send(new ApiRequest.ResponseListener() {

            @Override
            public void onSuccess(ApiRequest request, ApiResponse jsonData) {

                if (listener != null) {
                    listener.onSuccess(jsonData);
                }

                shopDetail = (ShopDetail) jsonData;
                showBeaconPopup(shopDetail.title, shopDetail.message, shopDetail.buttonText, shopDetail.link);
            }

            @Override
            public void onError(ApiRequest request, int code, String text) {

                if (listener != null) {
                    listener.onError(code, text);
                }
            }
        });
    }

    /**
     * Shows the shop status in a dialog placed at the bottom edge. The background thread only
     * posts to handler, so the dialog is built on the thread that created the fragment. Regions
     * are unregistered first so no further entry opens a second popup while this one is shown.
     */
    public final void showBeaconPopup(String title, String message, String btnText, String link) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            unregisterRegions();
                            final Dialog bottomSheetDialog = new Dialog(getActivity());
                            bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            bottomSheetDialog.setContentView(R.layout.layout_bottom_sheet);

                            beginButton = bottomSheetDialog.findViewById(R.id.beginButton);
                            titleView = bottomSheetDialog.findViewById(R.id.beaconTextTitle);
                            messageView = bottomSheetDialog.findViewById(R.id.beaconMessage);
                            closeView = bottomSheetDialog.findViewById(R.id.beaconClose);

                            beginButton.setText(btnText);
                            titleView.setText(title);
                            titleView.setTextColor(CLApplication.getColorHelper().getMainColor());

                            messageView.setText(message);
                            messageView.setTextColor(CLApplication.getColorHelper().getMainColor());
                            closeView.setTextColor(CLApplication.getColorHelper().getMainColor());

                            beginButton.setTextColor(CLApplication.getColorHelper().getButtonTextColor());

                            // The begin button's background is tinted with the theme main colour,
                            // matching the title, message and close text.
                            tintDrawable(beginButton.getBackground(), CLApplication.getColorHelper().getMainColor());

                            beginButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The button opens the shop's link with ACTION_VIEW;
                                    // startActivity throws if no app handles the link.
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                            Uri.parse(link));
                                    startActivity(intent);
                                }
                            });
                            bottomSheetDialog.show();
                            // Window settings go after show(): full width, wrap height, no
                            // dimming, transparent background, slide animation style and bottom
                            // gravity.
                            bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            bottomSheetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            bottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

                            closeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    bottomSheetDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            // Any failure while building the dialog, such as a null activity after
                            // detach, ends in a plain error toast.
                            Toast.makeText(getActivity(), "error",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * BeaconConsumer binding goes through the fragment's context, so binding works only while the
     * fragment is attached.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection callback, int flags) {

        return requireContext().bindService(service, callback, flags);
    }

    @Override
    public void unbindService(ServiceConnection callback) {
        requireContext().unbindService(callback);
    }


    /**
     * On a fresh start, not paused and not restored, the usage agreement check runs. Each onCreate
     * resets the guide flag and loading flag, loads banners and records the display code for the
     * banner comparison in onSecondaryBroadcast.
     */
    @Override
    public void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        if (!paused && savedState == null) {

            UseAgreementChecker useAgreementChecker = new UseAgreementChecker();
            useAgreementChecker.check();
        }

        guideShown = false;

        loadingData = false;

        loadBannerList();

        lastUserCode = CLApplication.instance.getDisplayCode();

        // On the first run of the application, marks it ready and opens the update guide modally
        // with request code 0; onActivityResult handles that code to show the postponed dialogs.
        if (!CLApplication.instance.isReady()) {
            launchingModal = true;

            CLApplication.instance.setReady(true);

            UpdateInfoGuideFragment getstart = new UpdateInfoGuideFragment();
            ModalActivity.startModalForResult(getActivity(), getstart, 0);
        }
    }

    /**
     * Asks in one call for each of Bluetooth connect, Bluetooth scan and notification permission
     * that is not yet granted, on SDK levels above 30 only; when all are granted no request is
     * made.
     */
    public final void requestPermissions() {

        List<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT > 30) {

            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        if (!permissions.isEmpty()) {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * Inflates the home layout and, on a fresh creation only, sets up the carousel, the status
     * pager, the action buttons, permissions, beacon regions, the selected company, the postponed
     * first-run dialogs and the hidden details switch.
     */
    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A restored fragment clears both action names before super.onCreateView runs, and then
        // returns the bare layout without binding adapters.
        if (savedInstanceState != null) {

            primaryAction = null;
            secondaryAction = null;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        if (savedInstanceState != null) {
            return v;
        }

        fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
        // Loaded before the adapters so updateArrowVisibility always has both animations.
        blankAnimation = new AlphaAnimation(0.0f, 0.0f);

        // The adapters read cards directly, so it must be set before setAdapter.
        this.cards = CLApplication.instance.getUserData().selections;
        int initialIndex = HomeFragment.findInitialIndex();
        currentIndex = initialIndex;

        carouselPager = (CustomViewPager) v.findViewById(R.id.carouselViewPager);
        carouselAdapter = new CarouselAdapter(inflater);
        // banners was loaded in onCreate through loadBannerList.
        carouselPager.setVisibility(this.banners.size() >= 1 ? View.VISIBLE : View.INVISIBLE);
        carouselPager.setAdapter(carouselAdapter);
        carouselPager.setCurrentItem(0);
        carouselPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The indicator and the adapter position change only when a scroll comes to rest, so a
            // tap during a drag still opens the previous banner.
            @Override
            public void onPageScrollStateChanged(int state) {

                int position = carouselPager.getCurrentItem();

                if (state == ViewPager.SCROLL_STATE_IDLE) {

                    carouselIndicator.setCurrentPosition(position);
                    carouselAdapter.setPosition(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        carouselIndicator = (ViewPagerIndicator) v.findViewById(R.id.carouselPagerIndicator);
        carouselIndicator.setCount(carouselAdapter.getCount());
        // The indicator shows only for two or more banners; one banner hides it and zero hides the
        // whole pager.
        carouselIndicator.setVisibility(this.banners.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        if (banners != null && banners.size() > 0) {
            carouselIndicator.setCurrentPosition(0);
        }

        statusPager = (CustomViewPager) v.findViewById(R.id.statusViewPager);
        statusAdapter = new StatusAdapter(inflater);
        statusPager.setAdapter(statusAdapter);
        statusPager.setCurrentItem(initialIndex);
        statusPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // A page change that moves to a different company triggers a full reload through
            // onLeftClick; for example two cards of the same company switch without reloading.
            @Override
            public void onPageSelected(int position) {

                currentIndex = position;
                selectedIndex = position;

                if (updateSelectedCompany(position)) {
                    onLeftClick();
                }
            }
        });

        ViewTreeObserver vto = statusPager.getViewTreeObserver();

        // Resizes the status pager to a 0.65 height to width ratio once it is measured, for
        // example 1000 px wide gives 650 px high; the listener removes itself in finally, so it
        // runs for the first layout pass only.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                try {
                    ViewGroup.LayoutParams pagerParams = statusPager.getLayoutParams();
                    float ratio = 1.0f;
                    pagerParams.width = (int) (statusPager.getMeasuredWidth() * ratio);
                    pagerParams.height = (int) (statusPager.getMeasuredWidth() * 0.65f);

                    statusPager.setLayoutParams(pagerParams);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    removeGlobalLayoutListener();
                }
            }

            public void removeGlobalLayoutListener() {
                statusPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        selectedIndex = initialIndex;

        prevButton = (ImageView) v.findViewById(R.id.prevButton);
        nextButton = (ImageView) v.findViewById(R.id.nextButton);

        bindActionButtons(v, initialIndex);

        requestPermissions();

        // Beacons are set up only when there are cards, and regions only once per fragment
        // instance because of beaconsRegistered.
        if (cards.size() > 0) {

            beaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(getActivity());
            // Adds a parser with the layout expression from beaconLayout so the manager can decode
            // those beacons.
            beaconManager.getBeaconParsers().add(new org.altbeacon.beacon.BeaconParser().setBeaconLayout(HomeFragment.beaconLayout));

            if (!beaconsRegistered) {

                // check whether any shop uses beacons
                Boolean monitorIt = false;
                for (int i = 0; i < cards.size(); i++) {
                    // A shop qualifies when beaconEnabled is "1" and its UUID has at least 36
                    // characters. The region loop below uses the same test.
                    if (cards.get(i).storeDetail.beaconFlag != null &&
                            cards.get(i).storeDetail.beaconFlag.equals("1") &&
                            cards.get(i).storeDetail.uuid != null &&
                            cards.get(i).storeDetail.uuid.length() >= 36) {

                        monitorIt = true;
                        break;
                    }
                }

                if (monitorIt) {

                    // request bluetooth if it is not enabled
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Asks the system to turn Bluetooth on with request code 1; scanning is set up
                    // below whether or not the user agrees.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    }

                    // check for permissions to get user's location.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION },
                                1000);
                    }
                }

                // Each qualifying shop gets its own region with the shop's UUID, the company code
                // as major and the shop code as minor, both parsed as ints; for example shop code
                // "0012" becomes minor 12. The id includes i so regions of different cards do not
                // share an id.
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).storeDetail.beaconFlag != null &&
                            cards.get(i).storeDetail.beaconFlag.equals("1") &&
                            cards.get(i).storeDetail.uuid != null &&
                            cards.get(i).storeDetail.uuid.length() >= 36) {

                        Identifier uuid = Identifier.parse(cards.get(i).storeDetail.uuid);
                        Identifier major = Identifier.parse(String.valueOf(Integer.parseInt(CLApplication.instance.getCompanyCode())));
                        Identifier minor = Identifier.parse(String.valueOf(Integer.parseInt(cards.get(i).storeDetail.storeCode)));
                        // currentRegion is set right before startBeaconScan, as that method
                        // requires.
                        currentRegion = new Region("ibeaconID" + i, uuid, major, minor);

                        regions.add(currentRegion);

                        startBeaconScan();
                    }
                }

                beaconsRegistered = true;

            }
        }

        // Writes the initial card's company as the display code; the return value is ignored here,
        // so the first view build never triggers a reload.
        updateSelectedCompany(initialIndex);

        // Dialogs postponed from startup run here once; while the guide modal is open
        // onActivityResult runs them instead.
        if (CLSmartManager.pendingFlag && !launchingModal) {
            CLSmartManager.pendingFlag = false;
            showSpecialShopInfo(initialIndex);
            showVersionUpdate();
        }

        // The details switch is hidden and starts unchecked, so detailsVisible stays true unless
        // the switch is toggled in code.
        Switch aswitch = (Switch) v.findViewById(R.id.switch1);
        aswitch.setChecked(false);
        aswitch.setVisibility(View.GONE); //gone button
        tintDrawable(aswitch.getThumbDrawable(), CLApplication.getColorHelper().getMainColor());

        aswitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    @SuppressLint("RestrictedApi")
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        detailsVisible = !isChecked;

                        // Updates the pages already in the pager, using the adapter count as the
                        // child index range; missing children or views in the first block are
                        // caught and printed, but a missing text view in the middle block would
                        // throw.
                        for (int i = 0; i < statusPager.getAdapter().getCount(); i++) {
                            try {
                                statusPager.getChildAt(i).findViewById(R.id.memberInfoInclude).setVisibility(detailsVisible ? View.VISIBLE : View.GONE);
                                statusPager.getChildAt(i).findViewById(R.id.shopInfoInclude).setVisibility(detailsVisible ? View.GONE : View.VISIBLE);
                                statusPager.getChildAt(i).findViewById(R.id.telephoneButton).setVisibility(detailsVisible ? View.GONE : View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            int textSize = detailsVisible ? getResources().getDimensionPixelSize(R.dimen.font_size_2l) :
                                    getResources().getDimensionPixelSize(R.dimen.font_size_ls);

                            AppCompatTextView cnt = (AppCompatTextView) statusPager.getChildAt(i).findViewById(R.id.copamyNameTextView);
                            cnt.setAutoSizeTextTypeUniformWithConfiguration(getResources().getDimensionPixelSize(R.dimen.font_size_t), textSize, 1, TypedValue.COMPLEX_UNIT_PX);
                            cnt.setGravity(detailsVisible ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);

                            AppCompatTextView textView = (AppCompatTextView) statusPager.getChildAt(i).findViewById(R.id.shopNameTextView);
                            textView.setAutoSizeTextTypeUniformWithConfiguration(getResources().getDimensionPixelSize(R.dimen.font_size_t), textSize, 1, TypedValue.COMPLEX_UNIT_PX);
                            textView.setGravity(detailsVisible ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);

                            try {
                                Guideline bairdGuideHigh = (Guideline) statusPager.getChildAt(i).findViewById(R.id.BasicShopInfoBottomGuideLine);
                                // The shop-info bottom guideline sits at 40% height with details
                                // shown and 30% without, and the centre guideline at half of that,
                                // 20% or 15%.
                                float guideLineLevel = detailsVisible ? 0.4f : 0.3f;
                                bairdGuideHigh.setGuidelinePercent(guideLineLevel);

                                Guideline bairdGuideMid = (Guideline) statusPager.getChildAt(i).findViewById(R.id.BasicShopInfoCenterGuideLine);
                                bairdGuideMid.setGuidelinePercent(guideLineLevel * 0.5f);

                            } catch (Exception e) {
                            }
                        }
                    }
                });

        return v;
    }

    /**
     * Hides the previous arrow on the first card and the next arrow on the last card; with a
     * single card both are hidden, and with no cards the next arrow shows because the last index
     * is -1.
     */
    public final void updateArrowVisibility() {

        if (selectedIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
            prevButton.startAnimation(blankAnimation);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            prevButton.startAnimation(fadeAnimation);
        }

        if (selectedIndex == cards.size() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
            nextButton.startAnimation(blankAnimation);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.startAnimation(fadeAnimation);
        }
    }

    /**
     * Reload action of the title bar and of company changes: starts the user-data reload, and
     * without waiting for it also starts the banner fetch and rebuilds the fragment's view.
     */
    @Override
    public void onLeftClick() {

        showProgress(R.string.common_getting_data_progress_message);

        CLSmartManager createMgr = CLApplication.instance.getAppState();
        createMgr.reloadUserData(new CLSmartManager.ResultCallback() {

            @Override
            public void onFailure(int reason, String errorMessage) {

                hideProgress();

                // Only reason 3 shows the authentication error dialog; other failures just hide
                // the progress.
                if (reason == 3) {
                    ConfirmDialog dialog = new ConfirmDialog(HomeFragment.this, R.string.account_auth_error_title);
                    dialog.setMessageOrDefault(R.string.account_auth_error_message_reload, errorMessage);
                    dialog.showDialog();
                }
            }

            @Override
            public void onSuccess(ApiResponse response) {

                hideProgress();

                // With cards, the new selections are taken over and every tab is unlocked; a
                // member who had no card gets the main activity's tabs reset instead.
                if (cards.size() > 0) {
                    TabBackStackManager manager = navigator();

                    cards = CLApplication.instance.getUserData().selections;

                    for (int i = 0; i < manager.getTabs().length; i++) {
                        manager.setTabLocked(i, false);
                    }

                } else {
                    reloadMainActivity();
                }
            }
        });

        loadStatusData();
        reattachFragment();
    }

    /**
     * Uses selectedIndex, the pager page last selected, so it must be a valid index into cards.
     */
    public void onPhoneClick() {
        showCallDialog(cards.get(selectedIndex));
    }

    /**
     * Asks for confirmation with the company and shop names before starting ACTION_CALL with the
     * shop's phone number.
     */
    public final void showCallDialog(AddressSelections.AddressSelection a) {

        ConfirmDialog dialog = new ConfirmDialog(this, null);
        dialog.setMessage(getString(R.string.history_phone_call_alert_format, a.storeDetail.headName, a.storeDetail.storeName));
        dialog.setPositiveButtonRes(R.string.history_phone_call);
        dialog.setNegativeButtonRes(R.string.history_phone_call_cancel);
        dialog.setPositiveListener(new ConfirmDialog.PositiveListener() {

            @Override
            public void onClick(ConfirmDialog dialog) {

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + a.storeDetail.storePhone));
                startActivity(intent);
            }
        });
        dialog.showDialog();
    }


    /**
     * The host activity must be MainActivity, or the cast throws.
     */
    private void reloadMainActivity() {

        MainActivity activity = (MainActivity) getActivity();
        activity.resetTabs();
    }

    /**
     * Saves the page the status pager shows now, not selectedIndex; called from onPause and
     * createChild.
     */
    public final void saveCurrentInitial() {

        saveInitialShop(statusPager.getCurrentItem());
    }

    /**
     * Saves only while logged in. An index past the end of shops falls back to saving index 0, and
     * with no shop nothing is saved.
     */
    public final void saveInitialShop(int idx) {

        CLSmartManager appState = CLApplication.instance.getAppState();

        if (appState.isAuthenticated()) {

            try {

                // Reads the application's current selections rather than the cards field, so a
                // shrunk list throws here and falls back to index 0.
                AddressSelections.AddressSelection a = CLApplication.instance.getUserData().selections.get(idx);

                CLApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putString(INITIAL_COMPANY_KEY, a.memberRank.headCode)
                        .putString(INITIAL_SHOP_KEY, a.storeDetail.storeCode).commit();

            } catch (IndexOutOfBoundsException e) {
                Log.e("HomeFragment", "Invalid initial index. Company or shop may be deleted at server.");
                // With no card at all there is nothing to save.
                if (idx != 0) saveInitialShop(0);
            }

        }
    }

    /**
     * Binds the first buttonCount action buttons of the layout to the card at idx: each gets its
     * name, a text size by length and a click action chosen by its type. buttonCount must be at
     * most 4, the size of the arrays, and buttons past buttonCount keep their layout visibility.
     */
    public final void bindActionButtons(View v, int idx) {

        String tmpS;
        tmpS = (cards.size() > 0) ? cards.get(idx).storeDetail.deliveryMessage : "";
        // The delivery message stores line breaks as a backslash followed by n, turned into real
        // newlines here; for example "A\nB" displays on two lines.
        tmpS = tmpS.replace("\\n", "\n");
        final String message = tmpS;

        Button buttons[] = new Button[4];
        Integer buttonIds[] = {R.id.homeBtn0, R.id.homeBtn1, R.id.homeBtn2, R.id.homeBtn3};

        String buttonNames[] = (cards.size() > 0) ? new String[]{cards.get(idx).storeDetail.buttonName0, cards.get(idx).storeDetail.buttonName1, cards.get(idx).storeDetail.buttonName2, cards.get(idx).storeDetail.buttonName3} : new String[0];
        Integer buttonTypes[] = (cards.size() > 0) ? new Integer[]{cards.get(idx).storeDetail.buttonType0, cards.get(idx).storeDetail.buttonType1, cards.get(idx).storeDetail.buttonType2, cards.get(idx).storeDetail.buttonType3} : new Integer[0];
        String buttonLinks[] = (cards.size() > 0) ? new String[]{cards.get(idx).storeDetail.buttonLink0, cards.get(idx).storeDetail.buttonLink1, cards.get(idx).storeDetail.buttonLink2, cards.get(idx).storeDetail.buttonLink3} : new String[0];

        final Integer[] typeList = buttonTypes;
        final String[] urls = buttonLinks;

        if (cards.size() > 0) {

            for (int i = 0; i < cards.get(idx).storeDetail.buttonCount; i++) {
                buttons[i] = (Button) v.findViewById(buttonIds[i]);
                buttons[i].setText(buttonNames[i]);

                // Names longer than 6 characters autosize between 6 and 8 sp in bold, shorter ones
                // between 10 and 12 sp; both apply only on API 26 and above.
                if (buttons[i].getText().length() > 6) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        buttons[i].setAutoSizeTextTypeUniformWithConfiguration(6, 8, 1, TypedValue.COMPLEX_UNIT_SP);
                        buttons[i].setTypeface(null, Typeface.BOLD);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        buttons[i].setAutoSizeTextTypeUniformWithConfiguration(10, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                    }
                }

                buttons[i].setVisibility(View.VISIBLE);
                final int position = i;

                buttons[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Type 0 opens the coupon tab and type 1 the history tab through
                        // refreshStatusItems; types 2 and 3 open the two request modals, 4 a plain
                        // link and 5 a link with member parameters. Other types do nothing.
                        if (typeList[position] == 0) {

                            refreshStatusItems(1);

                        } else if (typeList[position] == 1) {

                            refreshStatusItems(0);

                        } else if (typeList[position] == 2) {

                            // A prineRelFlag of 2 shows the card's delivery message instead of
                            // opening the modal; the modal itself is given
                            // cards.get(currentIndex), while the flag check uses idx.
                            if (cards.get(idx).storeDetail.prineRelFlag == 2) {

                                ModalActivity.showMessageDialog(getActivity(), message, R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                return;
                            }

                            PrineRelFragment cargo = new PrineRelFragment();
                            cargo.setCard(cards.get(currentIndex));
                            ModalActivity.startModal(getActivity(), cargo);

                        } else if (typeList[position] == 3) {

                            if (cards.get(idx).storeDetail.deliveryFlag == 2) {
                                ModalActivity.showMessageDialog(getActivity(), message, R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                return;
                            }

                            DeliveryRequestFragment deliver = new DeliveryRequestFragment();
                            deliver.setCard(cards.get(currentIndex));
                            ModalActivity.startModal(getActivity(), deliver);

                        } else if (typeList[position] == 4) {

                            // An invalid link shows a fixed notice dialog instead of opening a
                            // browser.
                            if (URLUtil.isValidUrl(urls[position])) {
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(urls[position]));
                                startActivity(intent);
                            } else {

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                builder.setTitle("URLが一時的にご利用いただけなくなっています");
                                builder.setMessage("お手数ですが当ブランドの店舗へお問い合わせください");

                                builder.setPositiveButton(R.string.closeOk, new
                                        DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();
                                            }
                                        });

                                AlertDialog dialog = builder.create();

                                dialog.show();
                            }

                        } else if (typeList[position] == 5) {

                            // General members pass the display code as headcode, others the
                            // company code; the link gets headcode, storecode and incorporateid
                            // appended as a query, so it must not already contain one.
                            String head = (CLApplication.instance.isGeneralFlagSet()) ? CLApplication.instance.getDisplayCode() :
                                    CLApplication.instance.getCompanyCode();

                            String uri = urls[position] + "?headcode=" + head + "&storecode=" + cards.get(idx).storeDetail.storeCode + "&incorporateid=" + cards.get(idx).memberRank.incorporateId;

                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(uri));
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps a button index to the tab fragment it looks for: 0 history, 1 coupon list; any other
     * index matches nothing.
     */
    public final boolean matchesFragmentType(TitleBarFragment f, int buttonIdx) {

        if (buttonIdx == 0) {
            return f instanceof HistoryFragment;
        } else if (buttonIdx == 1) {
            return f instanceof CouponListFragment;
        } else {
            return false;
        }
    }

    /**
     * Finds the first tab whose fragment stack holds the fragment type for k, resets that tab to
     * its root and selects it; with no navigator, no tabs or no match nothing happens.
     */
    public final void refreshStatusItems(int k) {

        TabBackStackManager manager = navigator();
        if (manager == null || manager.getTabs().length <= 0) {
            return;
        }

        for (int i = 0; i < manager.getTabs().length; i++) {
            for (TitleBarFragment rf : manager.getTabs()[i].getFragmentStack()) {

                if (matchesFragmentType(rf, k)) {
                    manager.resetTab(i);
                    manager.selectTab(i);
                    return;
                }
            }
        }
    }

    /**
     * Sets the card background and rank label for the card at idx. Ranks 1 to 4 and 10 to 40 pair
     * up to the same rank name and a gradient of that rank's colour; any other rank leaves the
     * layout background tinted with the main colour.
     */
    public final void bindRankBadge(View v, int idx) {

        if (v == null) return;

        ImageView partnerImage = (ImageView) v.findViewById(R.id.nomuraImage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            partnerImage.setClipToOutline(true);
        }
        ThemeColors th = CLApplication.getColorHelper();

        TextView rankTextView = (TextView) v.findViewById(R.id.rankTextView);
        rankTextView.setVisibility(View.GONE);

        Drawable background = null;
        String rankString = null;

        if (cards.size() > idx) {
            AddressSelections.AddressSelection a = cards.get(idx);

            boolean isPartner = MemberRank.isPartnerCode(a.memberRank.headCode);
            boolean isAffiliate = MemberRank.isAffiliateCode(a.memberRank.headCode);
            boolean isGeneral = MemberRank.isGeneralCode(CLApplication.instance.getCompanyCode());

            int rank = (MemberRank.isPartnerCode(a.memberRank.headCode)) ? a.memberRank.ncRank :
                    a.memberRank.rank;

            rankTextView.setTextColor(th.getRankTextColor(rank));

            // Partner and affiliate cards also show the matching badge image for each rank; for
            // example rank 20 shows the silver label and the second badge.
            switch (rank) {

                case 1:
                case 10:
                    rankString = getString(R.string.rank_bronze);
                    background = createGradientBackground(th.getRankColor(rank));
                    if (isPartner || isAffiliate) {
                        partnerImage.setVisibility(View.VISIBLE);
                        partnerImage.setImageResource(R.drawable.nc_regular);
                    }
                    break;

                case 2:
                case 20:
                    rankString = getString(R.string.rank_silver);
                    background = createGradientBackground(th.getRankColor(rank));
                    if (isPartner || isAffiliate) {
                        partnerImage.setVisibility(View.VISIBLE);
                        partnerImage.setImageResource(R.drawable.nc_gold);
                    }
                    break;

                case 3:
                case 30:
                    rankString = getString(R.string.rank_gold);
                    background = createGradientBackground(th.getRankColor(rank));
                    if (isPartner || isAffiliate) {
                        partnerImage.setVisibility(View.VISIBLE);
                        partnerImage.setImageResource(R.drawable.nc_platina);
                    }
                    break;

                case 4:
                case 40:
                    rankString = getString(R.string.rank_platina);
                    background = createGradientBackground(th.getRankColor(rank));
                    if (isPartner || isAffiliate) {
                        partnerImage.setVisibility(View.VISIBLE);
                        partnerImage.setImageResource(R.drawable.nc_premium);
                    }
                    break;

                default:
                    break;
            }

            if (background != null) {
                setViewBackground(v, background);
            } else {
                tintDrawable(v.getBackground(), th.getMainColor());
            }

            // Non-partner, non-affiliate cards show the rank caption; affiliate cards also hide
            // the rank name, so only partner cards show the name without the caption.
            if (rankString != null) {

                if (isPartner || isAffiliate) {
                    rankTextView.setVisibility(View.GONE);
                } else {
                    rankTextView.setVisibility(View.VISIBLE);
                    rankTextView.setText(getString(R.string.home_rank_format));
                }

                TextView rankText = (TextView) v.findViewById(R.id.rankText);

                if (isAffiliate) {
                    rankText.setVisibility(View.GONE);
                } else {
                    rankText.setVisibility(View.VISIBLE);
                    rankText.setText(rankString);
                }
            }

            // General members always see the regular badge, whatever the rank branch set.
            if (isGeneral) {
                partnerImage.setVisibility(View.VISIBLE);
                partnerImage.setImageResource(R.drawable.nc_regular);
            }
        } else {
            tintDrawable(v.getBackground(), th.getMainColor());
        }
    }

    /**
     * Shows the next-card hint once, and only when there are at least two cards to swipe between;
     * requires the fragment's view to exist.
     */
    public final void showBalloonOnce() {

        if (!balloonShown && cards.size() > 1) {

            BaloonLayout b = (BaloonLayout) getView().findViewById(R.id.baloonLayoutHome);
            TextView textView = (TextView) b.findViewById(R.id.baloonHomeMessageTextView);

            textView.setText(R.string.baloon_main_next_message);
            b.show();
            balloonShown = true;
        }
    }

    public void reattachFragment() {

        // Two transactions: in one, the fragment manager cancels the detach against the attach and
        // the view is not built again for the selected card.
        getActivity().getSupportFragmentManager().beginTransaction()
                .detach(this)
                .commit();
        getActivity().getSupportFragmentManager().beginTransaction()
                .attach(this)
                .commit();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remembers the shown card before leaving so findInitialIndex restores it next time.
        saveCurrentInitial();

        if (regions.size() > 0 && beaconManager.isAnyConsumerBound()) {
            // stop receiving beacon callbacks
            beaconManager.unbind(this);
        }
    }


    /**
     * Consumes the pending data reload, picks up a shop index selected elsewhere in the
     * application, and rebuilds the status pages when a refresh is due.
     */
    @Override
    public void onResume() {
        super.onResume();

        showBalloonOnce();

        if (pendingCallback) {
            pendingCallback = false;

            CLApplication.ApplicationInitListener listener = new CLApplication.ApplicationInitListener() {
                @Override
                public void onInitialized(CLApplication application) {

                }
            };

            CLApplication.instance.loadAllAsync(listener);
        }


        // A selected shop index of -1 means none was chosen elsewhere, so currentIndex is kept.
        if (currentIndex != CLApplication.instance.getSelectedShopIndex() && CLApplication.instance.getSelectedShopIndex() != -1) {
            currentIndex = CLApplication.instance.getSelectedShopIndex();
            needsRefresh = true;
        }

        if (needsRefresh) {
            needsRefresh = false;
            restoreSelectedCompany();
        }

        if (regions.size() > 0 && beaconManager.isAnyConsumerBound()) {
            // receive beacon callbacks again
            beaconManager.bind(this);
        }
    }

    /**
     * Rebuilds the status pages from fresh user data while keeping the same card: the card at
     * currentIndex is remembered, then looked up again by company and shop code in the new list,
     * falling back to index 0 when it is gone.
     */
    private void restoreSelectedCompany() {

        // A member with no card has none selected.
        AddressSelections.AddressSelection selected = cards.size() > currentIndex ? cards.get(currentIndex) : null;

        cards = CLApplication.instance.getUserData().selections;
        currentIndex = 0;

        if (cards.size() > currentIndex && selected != null && selected.memberRank.headCode != null && selected.storeDetail.storeCode != null) {

            for (int i = 0; i < cards.size(); i++) {

                AddressSelections.AddressSelection a = cards.get(i);

                if (selected.memberRank.headCode.equals(a.memberRank.headCode) && selected.storeDetail.storeCode.equals(a.storeDetail.storeCode)) {
                    currentIndex = i;
                    break;
                }
            }
        }

        // getItemPosition returns POSITION_NONE, so this rebuilds every page from the new cards.
        statusAdapter.notifyDataSetChanged();

        // Jumps without animation so the user does not see the pager scroll through other cards.
        statusPager.setCurrentItem(currentIndex, false);

        updateSelectedCompany(currentIndex);

        applyCompanyCodes();
    }

    /**
     * Stores the card's company code as the display code and reports whether it differed from the
     * previous one; with no cards it returns false and changes nothing. For example moving from a
     * company A card to a company B card returns true.
     */
    public final boolean updateSelectedCompany(int idx) {

        boolean codeChanged = false;

        if (cards.size() > 0) {
            AddressSelections.AddressSelection a = cards.get(idx);

            if (a.memberRank.headCode.equals(CLApplication.instance.getDisplayCode())) {
                // same company, do nothing
            } else {
                codeChanged = true;
            }

            CLApplication.instance.setDisplayCode(a.memberRank.headCode);
        }

        return codeChanged;
    }

    /**
     * Copies the company code, not the display code, into the question, notice and coupon head
     * codes.
     */
    public final void applyCompanyCodes() {

        CLApplication.instance.setQuestionHeadCode(CLApplication.instance.getCompanyCode());
        CLApplication.instance.setNoticeHeadCode(CLApplication.instance.getCompanyCode());
        CLApplication.instance.setCouponHeadCode(CLApplication.instance.getCompanyCode());
    }

    public String lastUserCode;
    public boolean guideShown;
    public boolean loadingData;

    /**
     * Marks banners as loading, which blocks carousel taps, and asks the update helper to fetch
     * them; the callbacks are empty, and loadingData is cleared in onSecondaryBroadcast.
     */
    public final void loadStatusData() {

        loadingData = true;

        DataUpdater.Callback fetchListener = new DataUpdater.Callback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }
        };

        DataUpdater f = CLApplication.instance.getUpdateHelper();
        f.fetchBanners(fetchListener);
    }

    /**
     * Takes the cached banner entries first so the carousel has data before the fetch finishes.
     */
    public final void loadBannerList() {
        banners = CLApplication.instance.getBannerData().entries;
        loadStatusData();
    }

    /**
     * Rebuilds the status pages at once when this fragment is on screen, otherwise defers through
     * needsRefresh until onResume or createSibling.
     */
    @Override
    public void onPrimaryBroadcast(Intent data) {

        if (this.paused) return;

        if (navigator().isCurrentFragment(this)) {
            restoreSelectedCompany();
        } else {
            needsRefresh = true;
        }
    }

    /**
     * Selects the first tab whose stack holds the list fragment for the banner kind and passes the
     * service id as the tab tag; kinds other than 2 and 3 do nothing.
     */
    public void openBannerTarget(String target, int type) {

        TabBackStackManager manager = navigator();

        for (int i = 0; i < manager.getTabs().length; i++) {
            for (TitleBarFragment rf : manager.getTabs()[i].getFragmentStack()) {

                // kind 2 opens the notice list, kind 3 the coupon list
                if (type == 2) {
                    if (rf instanceof NoticeListFragment) {

                        manager.selectTabWithTag(i, target);
                        return;
                    }
                } else if (type == 3) {
                    if (rf instanceof CouponListFragment) {

                        manager.selectTabWithTag(i, target);
                        return;
                    }
                }

            }
        }
    }

    @Override
    public void onSecondaryBroadcast(Intent data) {

        // Cleared before the paused check, so banner taps are unblocked even when the fragment is
        // paused.
        loadingData = false;

        if (this.paused) return;

        hideProgress();

        String userCode = CLApplication.instance.getDisplayCode();

        ArrayList<ServiceEntry> newB;
        // Keeps only the banners for the current display code.
        newB = CLApplication.instance.getBannerData().getEntriesFor(userCode);

        banners = newB;

        int newSize = banners.size();

        if (newSize > 0) {

            carouselPager.setVisibility(View.VISIBLE);
            carouselAdapter.notifyDataSetChanged();

            carouselIndicator.setCount(carouselAdapter.getCount());
            carouselIndicator.setVisibility(carouselAdapter.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);

            // The carousel keeps its place only when the banner data did not change and the user
            // is the same; otherwise it returns to the first banner and records the new user code.
            if (!CLApplication.instance.getBannerData().updated &&
                    lastUserCode.equals(userCode)) {

                carouselIndicator.setCurrentPosition(carouselAdapter.position);

            } else {

                lastUserCode = userCode;
                carouselPager.setCurrentItem(0);
                carouselIndicator.setCurrentPosition(0);

            }

        } else {

            carouselPager.setVisibility(View.GONE);
            carouselIndicator.setVisibility(View.INVISIBLE);
        }

        // General members whose first card carries takeover "1" see the takeover dialog; errors
        // while showing it are ignored. Everyone else gets the guide popup check.
        if (CLApplication.instance.isGeneralFlagSet() && cards.size() > 0 && cards.get(0).memberRank.takeover.equals("1")) {

            TakeoverDialog takeoverDialog = new TakeoverDialog(getActivity());

            try {

                takeoverDialog.showDialog();

            } catch (Exception f) {
            }
        } else {

            showGuideDialog();
        }
    }

    /**
     * Saves the shown card before a child opens; it builds no child itself.
     */
    @Override
    public TitleBarFragment createChild(boolean isDeepLink) {

        saveCurrentInitial();
        return null;
    }

    /**
     * A pending refresh gets a fresh StatusAdapter, dropping the old adapter's recycled views,
     * before the pages are rebuilt; nothing happens before the view exists.
     */
    @Override
    public TitleBarFragment createSibling(boolean isDeepLink) {

        if (needsRefresh) {
            needsRefresh = false;
            if (statusPager != null) {
                statusAdapter = new StatusAdapter(inflater);
                statusPager.setAdapter(statusAdapter);
                restoreSelectedCompany();
            }
        }

        return null;
    }

    /**
     * Left-to-right gradient of one colour at alpha 255, 204, 153 and 102, so opacity steps from
     * full to 40%.
     */
    public final Drawable createGradientBackground(int color) {

        Resources r = getActivity().getResources();

        int[] colors = new int[4];
        ThemeColors th = CLApplication.getColorHelper();
        colors[0] = th.withAlpha(color, 255);
        colors[1] = th.withAlpha(color, 204);
        colors[2] = th.withAlpha(color, 153);
        colors[3] = th.withAlpha(color, 102);
        GradientDrawable gradientDrawable = th.createGradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);

        float topLeft = r.getDimension(R.dimen.radius_20);
        float topRight = r.getDimension(R.dimen.radius_20);

        // only the top corners are rounded
        gradientDrawable.setCornerRadii(new float[]{
                topLeft, topLeft, topRight, topRight, 0.0f, 0.0f, 0.0f, 0.0f
        });

        return gradientDrawable;
    }

    /**
     * Same shape as createGradientBackground, but all four stops are built with the same
     * arguments, so the gradient is one flat colour.
     */
    public final Drawable createWhiteBackground(int color) {
        Resources r = getActivity().getResources();

        int[] colors = new int[4];
        ThemeColors themeColors = CLApplication.getColorHelper();
        colors[0] = themeColors.withAlpha(color, Color.WHITE);
        colors[1] = themeColors.withAlpha(color, Color.WHITE);
        colors[2] = themeColors.withAlpha(color, Color.WHITE);
        colors[3] = themeColors.withAlpha(color, Color.WHITE);
        GradientDrawable gradientDrawable = themeColors.createGradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);

        float topLeft = r.getDimension(R.dimen.radius_20);
        float topRight = r.getDimension(R.dimen.radius_20);

        // only the top corners are rounded
        gradientDrawable.setCornerRadii(new float[] {
                topLeft, topLeft, topRight, topRight, 0.0f, 0.0f, 0.0f, 0.0f
        });

        return gradientDrawable;
    }

    /**
     * Card background colour from the theme, or the main colour when the theme has none, with
     * radius_10 corners.
     */
    public GradientDrawable createDefaultBackground() {

        ThemeColors th = CLApplication.getColorHelper();

        GradientDrawable shape = new GradientDrawable();
        int color = th.getMainColor();
        shape.setColor(th.getCardBackgroundColor() != null ? th.getCardBackgroundColor() : color);
        shape.setCornerRadius(getResources().getDimension(R.dimen.radius_10));
        return shape;
    }

    /**
     * Opens the home menu for the card at currentIndex; with no cards nothing opens.
     */
    @Override
    public void onRightClick() {

        HomeMenuFragment menu = new HomeMenuFragment();

        if (cards == null || cards.size() <= 0) return;

        menu.setCard(cards.get(currentIndex));
        navigateTo(menu);
    }

    /**
     * Request code 0 is the first-run guide modal from onCreate; after it closes the postponed
     * special shop info and version dialogs run once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0 && CLSmartManager.pendingFlag) {

            launchingModal = false;

            CLSmartManager.pendingFlag = false;

            showSpecialShopInfo(selectedIndex);
            showVersionUpdate();
        }
    }

    /**
     * Opens the store map modal for a card whose shop code is "0000"; other cards show nothing.
     */
    public final void showSpecialShopInfo(int idx) {

        if (cards.size() <= 0) return;

        AddressSelections.AddressSelection a = cards.get(idx);

        if (a.storeDetail.storeCode.equals("0000")) {
            StoreMapFragment map = new StoreMapFragment();
            map.setStoreInfo(a.memberRank.headCode, a.memberRank.incorporateId);
            ModalActivity.startModal(getActivity(), map);
        }
    }

    /**
     * The stored update value is used as the store package id; dismissing the dialog clears it, so
     * the dialog appears only until the user closes it once.
     */
    public final void showVersionUpdate() {

        final String packageName = CLApplication.instance.getAppState().getUpdateUrl();
        if (packageName != null) {

            ConfirmDialog dialog = new ConfirmDialog(this, R.string.dialog_title_version_up);
            dialog.setMessageRes(R.string.dialog_message_version_up);
            dialog.setNegativeButtonRes(R.string.close);
            dialog.setPositiveButtonRes(R.string.dialog_btn_update);
            dialog.setPositiveListener(new ConfirmDialog.PositiveListener() {

                @Override
                public void onClick(ConfirmDialog dialog) {

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    CLApplication.instance.getAppState().clearUpdateUrl();
                }
            });
            dialog.showDialog();
        }
    }

    public void showGuideDialog() {

        AdSlot popup = CLApplication.instance.getPopupData();
        String userCode = CLApplication.instance.getDisplayCode();

        // Shown at most once between onCreate calls, since onCreate resets guideShown, and only when this user
        // has at least one notice.
        boolean showPopup = !guideShown && popup != null && popup.entries != null && popup.getEntriesFor(userCode).size() >= 1;

        if (!showPopup) return;

        // Set before showing, so a second call during the same lifecycle shows nothing even if
        // showing fails.
        guideShown = true;

        PopupNewsDialogFragment popupNewsAlert = new PopupNewsDialogFragment(getActivity());
        popupNewsAlert.showInFragmentManager();
    }
}
