/*
 * Shows the user's coupons as a one-section list, taking them from the shared coupon list in
 * CLApplication when member selections exist and the offline preference is not "1", and otherwise
 * rebuilding them from a JSON copy kept in preferences. refreshCoupons picks the source, and on
 * the online path storeCoupons writes each filtered list back as that JSON copy for
 * parseStoredCoupons to read later. The busy and pendingCouponSelect flags block taps, reloads and
 * the filter while a fetch, detail screen or modal is active. The primary broadcast ends a fetch:
 * it clears busy, redraws the list and opens the coupon named by tabTag if one is pending.
 */
package app.coupon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.CompanyFilterFragment;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.BaloonLayout;
import jp.drabelio.android.cl_smart.base.DownloadableImageView;

import app.mapping.DataUpdater;
import app.model.AddressSelections;
import app.model.Coupon;
import app.model.Coupon2;
import app.model.MemberRank;
import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListFragment extends TitleBarFragment {
    /**
     * The list the adapter draws; refreshCoupons replaces it with a shop-filtered or restored
     * list, so row positions always index into this field.
     */
    public ArrayList<Coupon> coupons;
    public CouponAdapter adapter;

    /**
     * Set true when a filter modal or detail screen opens or a row is tapped, and cleared only by
     * createSibling, onPrimaryBroadcast and onResume; while true, row taps, the filter button and
     * reload do nothing.
     */
    public boolean busy;
    /**
     * True while a coupon named by tabTag must be opened after the next fetch; onPrimaryBroadcast
     * consumes it and a fetch error drops it, and row taps are ignored meanwhile.
     */
    public boolean pendingCouponSelect = false;
    /**
     * -1 means no shop filter; any other value indexes CLApplication's memberRanks list.
     */
    public int selectedShopIndex;
    /**
     * Stays null until onCreateView ends; an empty list is treated the same as the offline
     * preference throughout this class.
     */
    public ArrayList<AddressSelections.AddressSelection> memberCards = null;
    /**
     * New-coupon tickets from the newest list that markCouponTicketsRead flags as used.
     */
    public ArrayList<Coupon2> couponTickets;

    public CouponListFragment() {
        // The two broadcast actions tie onPrimaryBroadcast to coupon updates and
        // onSecondaryBroadcast to newest-list updates; onCreateView nulls both when restoring
        // state.
        primaryAction = CLApplication.COUPON_UPDATE;
        secondaryAction = CLApplication.NEWEST_UPDATE;
        selectedShopIndex = -1;

        titleRes = R.string.coupon_top_title;
        // The left reload image and right filter image pair with onLeftClick (fetch) and
        // onRightClick (shop filter).
        leftImage = R.drawable.reload2;
        rightImage = R.drawable.filter;
    }

    @Override
    public TitleBarFragment createChild(boolean animated) {
        // The view may not exist yet here, so the balloon is hidden only when it does; clearing
        // tabTag and returning null means no child fragment is opened.
        if (getView() != null) {
            BaloonLayout circle = (BaloonLayout) getView().findViewById(R.id.baloonLayout);
            circle.setVisibility(View.GONE);
        }
        tabTag = null;
        return null;
    }

    @Override
    public TitleBarFragment createSibling(boolean animated) {
        // Progress is shown while the shared coupon list is locked; hideProgress in
        // onPrimaryBroadcast or in the fetchCoupons callbacks removes it.
        if (CLApplication.instance.getCouponList().locked) {
            showProgress(R.string.common_getting_data_progress_message);
        }
        busy = false;
        // An empty selection list counts as offline as well as the stored offline flag "1". Both
        // paths show the previous coupon list from local storage and leave busy true, so taps and
        // reloads are ignored until a primary broadcast or onResume clears it.
        if (memberCards.size() == 0 || CLApplication.instance.getAppState().getStringPref(CLSmartManager.offlineModeKey)
                .equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("オフラインモードです");
            builder.setMessage("前回表示時点のクーポン一覧を表示します");
            builder.setPositiveButton(R.string.closeOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            selectDefaultShop();
            refreshCoupons(true);
            pendingCouponSelect = false;
            busy = true;
        }
        // A changed display code means the list belongs to another head; the list is re-fetched
        // and the new code recorded so later calls take the else branch until the code changes
        // again.
        if (CLApplication.instance.getCouponHeadCode() != CLApplication.instance.getDisplayCode()) {
            reloadContent();
            selectDefaultShop();
            fetchCoupons();
            CLApplication.instance.setCouponHeadCode(CLApplication.instance.getDisplayCode());
            // If a coupon was requested, opening it waits for the fetch to finish and the primary
            // broadcast to fire.
            pendingCouponSelect = tabTag != null;
        } else {
            // With a requested coupon, only an animated call acts: a coupon already in the list
            // opens at once, otherwise a fetch runs and the selection waits as pending.
            if (tabTag != null) {
                if (animated) {
                    int index = findCouponIndex(tabTag);
                    if (index >= 0) {
                        showCouponUseDialog(index);
                    } else {
                        pendingCouponSelect = true;
                        fetchCoupons();
                    }
                }
                // The new-coupon marking is skipped while a pending coupon is handled.
                return null;
            }
            markCouponTicketsRead();
        }
        return null;
    }

    public final void selectDefaultShop() {
        // The shop caption is set as title text only when the member has more than one rank; with
        // one rank the title text is left unchanged and only the title resource below is set.
        if (CLApplication.instance.getUserData().memberRanks.size() > 1) {
            ArrayList<MemberRank> ranks = CLApplication.instance.getUserData().memberRanks;
            for (int i = 0; i < ranks.size(); i++) {
                MemberRank shop = ranks.get(i);
                if (shop.headCode.equals(CLApplication.instance.getDisplayCode())) {
                    setTitleText(shop.smartNameCaption);
                    break;
                }
            }
            setTitle2Res(R.string.coupon_top_title);
        }
        // The title resource always follows the same offline test used in createSibling and
        // getRowView.
        if (memberCards.size() == 0 || CLApplication.instance.getAppState().getStringPref(CLSmartManager.offlineModeKey)
                .equals("1")) {
            setTitleRes(R.string.coupon_top_title_offline);
        } else {
            setTitleRes(R.string.coupon_top_title);
        }
    }

    // Companyフィルタ変更完了時の処理
    @Override
    public void onRightClick() {
        // busy stays true after the modal opens until onResume, createSibling or a primary
        // broadcast clears it, so repeated taps cannot stack filter modals.
        if (busy) {
            return;
        }

        busy = true;
        CompanyFilterFragment child = new CompanyFilterFragment();
        child.setSelectedIndex(selectedShopIndex);
        child.setListener(new CompanyFilterFragment.FilterSelectionListener() {
            @Override
            public void onSelected(int index) {
                // Re-choosing the current shop does nothing; a new choice redraws from the top and
                // titles the list with that rank's trade names, while -1 (all shops) restores the
                // default title.
                if (selectedShopIndex != index) {
                    selectedShopIndex = index;
                    refreshCoupons(true);
                    if (index != -1) {
                        setTitleText(CLApplication.instance.getUserData().memberRanks.get(index).joinTradeNames());
                    } else {
                        setTitleText(null);
                        setTitleRes(R.string.coupon_top_title);
                    }
                }
            }

            @Override
            public void onCancel() {
                // No-op
            }
        });
        ModalActivity.startModal(getActivity(), child);
    }

    public final void showCouponUseDialog(int index) {
        // Out-of-range indexes, including -1 from a failed findCouponIndex, return before busy is
        // touched.
        if (index < 0 || index >= coupons.size()) {
            return;
        }
        final Coupon coupon = coupons.get(index);

        busy = true;

        // Used coupons and offline mode open no detail screen.
        if (coupon.usedFlag || CLApplication.instance.getAppState().getStringPref(CLSmartManager.offlineModeKey).equals("1")) {
            return;
        }
        CouponDetailFragment fragment = new CouponDetailFragment();
        fragment.selectPosition(index);
        fragment.setListener(new CouponDetailFragment.DetailListener() {
            @Override
            public void onDetailReady(CouponDetailFragment fragment1, Coupon coupon1) {
                hideProgress();
                boolean needsRefresh = false;

                // On first view the coupon is marked read and its new flag is cleared, and the
                // matching Coupon2 in the state cache, if any, is checked; the list is redrawn
                // only when one of the flags actually changed.
                if (!coupon1.refFlag) {
                    coupon1.refFlag = true;
                    needsRefresh = true;
                }
                if (coupon1.startDateValid) {
                    coupon1.startDateValid = false;
                    needsRefresh = true;
                    Coupon2 card = CLApplication.instance.getCouponList().stateCache.get(coupon1);
                    if (card != null) {
                        card.setChecked(true);
                    }
                }
                if (needsRefresh) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        navigateTo(fragment);
    }

    @Override
    public void onLeftClick() {
        // Reload needs selections to exist; it does not check the offline preference, which
        // refreshCoupons and createSibling do.
        if (!busy && memberCards.size() != 0) {
            // サーバからクーポン一覧を取得
            fetchCoupons();
            BaloonLayout circle = (BaloonLayout) getView().findViewById(R.id.baloonLayout);
            circle.fadeOut();
        }
    }

    // 新着の更新
    @Override
    public void onSecondaryBroadcast(Intent intent) {
        // Redraws without scrolling, so the user's place in the list is kept when only the newest
        // list changed.
        refreshCoupons(false);
        markCouponTicketsRead();
    }

    // クーポンの更新
    @Override
    public void onPrimaryBroadcast(Intent intent) {
        // Ends a fetch: clears busy, hides progress shown by fetchCoupons or createSibling, and
        // scrolls back to the top.
        busy = false;
        hideProgress();
        refreshCoupons(true);

        // The pending coupon is looked up only after the redraw so that the new list is searched;
        // if it is still missing, showCouponUseDialog gets -1 and returns.
        if (pendingCouponSelect) {
            showCouponUseDialog(findCouponIndex(tabTag));
            pendingCouponSelect = false;
        }
    }

    // 受け取ったクーポン一覧とクーポンIDを比較し、タップされたクーポンのpositionを取得
    public int findCouponIndex(String id) {
        // Linear search returning the first coupon whose couponId equals id; a null id matches
        // nothing and gives -1.
        if (coupons == null) {
            return -1;
        }

        for (int i = 0; i < coupons.size(); ++i) {
            if (coupons.get(i).couponId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the filter modal or detail screen lands here, so clearing busy re-enables
        // taps and reload.
        busy = false;
        markCouponTicketsRead();
    }

    @Override
    public void onPause() {
        super.onPause();
        BaloonLayout circle = (BaloonLayout) getView().findViewById(R.id.baloonLayout);
        circle.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        // On restore, the broadcast actions are cleared before super.onCreateView, and the plain view is
        // returned without an adapter or data.
        if (savedInstanceState != null) {
            primaryAction = null;
            secondaryAction = null;
        }
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_common_list, container,
                false);
        if (savedInstanceState != null) {
            return view;
        }
        // The balloon is titled here; markCouponTicketsRead shows it and onPause, createChild and
        // onLeftClick hide it.
        TextView baloonTitleTextView  = (TextView) view.findViewById(R.id.baloonTitleTextView);
        baloonTitleTextView.setText(R.string.baloon_coupon_title);

        couponTickets = CLApplication.instance.getNewestList().typeThreeTickets;
        coupons = CLApplication.instance.getCouponList().coupons;
        // The adapter is an inner class that reads the coupons field directly, so later
        // reassignments by refreshCoupons show after notifyDataSetChanged.
        adapter = new CouponAdapter(getActivity());

        ListView listView = (ListView) view.findViewById(R.id.commonListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Both flags are checked so that a tap cannot race a detail screen already being
                // opened or a pending coupon selection.
                if (busy) {
                    return;
                }
                if(pendingCouponSelect)
                {
                    return;
                }

                busy = true;
                showCouponUseDialog(position);
            }
        });
        LayoutInflater inflater1 = getActivity().getLayoutInflater();
        // The footer is added as not selectable, so its position (equal to coupons.size()) never
        // fires a click; list positions otherwise match coupon indexes because there is no header.
        listView.addFooterView(inflater1.inflate(R.layout.row_list_footer, null),
                null, false);
        // memberCards is set last; createSibling, onRefresh and getRowView call size() on it and
        // throw if they run before this line.
        memberCards = CLApplication.instance.getUserData().selections;
        return view;
    }

    public final void refreshCoupons(boolean scrollToTop) {
        String shopCode = null;
        // shopCode stays null with no filter, which couponsByCode receives as-is.
        if (selectedShopIndex != -1) {
            ArrayList<MemberRank> ranks = CLApplication.instance.getUserData().memberRanks;
            shopCode = ranks.get(selectedShopIndex).headCode;
        }
        // While memberCards is still null (before onCreateView runs) the coupon list is left as it
        // is and only the adapter is refreshed.
        if(memberCards != null){
            // Online, the filtered list is taken from the app and saved as the offline copy, so
            // that copy holds only the shop currently selected; offline, the stored copy is used
            // and the shop filter is not applied.
            if(memberCards.size() > 0) {
                coupons = CLApplication.instance.getCouponList().couponsByCode(shopCode);
                storeCoupons(coupons);
            }else {
                coupons = parseStoredCoupons();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (scrollToTop) {
                // The view may be gone when a broadcast arrives, so a failed lookup only skips the
                // scroll.
                try {
                    ListView listView = (ListView) getView().findViewById(R.id.commonListView);
                    listView.setSelection(0);
                } catch (Exception e) {
                    // okay to fail
                }
            }
        }
    }

    /**
     * Marks every new coupon ticket used once the coupon list is loaded. The balloon is shown only
     * if at least one ticket changed.
     */
    public final void markCouponTicketsRead() {
        if (canShowContent()) {
            // The ticket list is fetched again each time, because the newest list may have been
            // replaced since onCreateView.
            couponTickets = CLApplication.instance.getNewestList().typeThreeTickets;
            if (CLApplication.instance.getCouponList().hasPendingCoupon()) {
                boolean needsUpdate = false;
                for (Coupon2 ticket : couponTickets) {
                    if (!ticket.isUsed()) {
                        needsUpdate = true;
                        ticket.setUsed(true);
                    }
                }
                if (needsUpdate) {
                    BaloonLayout circle = (BaloonLayout) getView().findViewById(R.id.baloonLayout);
                    circle.show();
                }
            }
        }
    }

    public class CouponAdapter extends SectionedListAdapter {

        public CouponAdapter(Context context) {
            super(context);
        }

        @Override
        public int getSectionCount() {
            // One untitled section with one row type; its rows map one-to-one to coupons.
            return 1;
        }

        @Override
        public int getRowCount(int section) {
            return coupons.size();
        }

        @Override
        public String getSectionTitle(int section) {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getRowViewType(Item item) {
            return 0;
        }

        @Override
        public boolean isRowEnabled(Item item) {
            // Used coupons give disabled rows, so they cannot be tapped.
            Coupon coupon = coupons.get(item.rowIndex);
            return !coupon.usedFlag;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getRowView(Item item, View convertView,
                                  ViewGroup parent) {
            boolean usedFlg = false;
            int basicsColor = CLApplication.getColorHelper().getBasicColor();

            // Rows are recycled, so every branch below must set each visibility and color it
            // depends on.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_coupon, null);
            }
            Coupon coupon = coupons.get(item.rowIndex);

            TextView titleTextView = (TextView) convertView
                    .findViewById(R.id.titleTextView);
            titleTextView.setText(coupon.title);
            Date today = null;

            TextView useLimitDateTextView = (TextView) convertView
                    .findViewById(R.id.useLimitDateTextView);
            Date now = new Date();
            // A started coupon shows only its end date; one not yet started shows both start and
            // end; with no start date the text is left as it was.
            if (coupon.startDate != null) {
                if (now.after(coupon.startDate)) {
                    useLimitDateTextView.setText(getString(
                            R.string.coupon_date_to, coupon.formatDate(coupon.endDate)));
                } else {
                    useLimitDateTextView.setText(getString(
                            R.string.coupon_date_from_to, coupon.formatDate(coupon.startDate),
                            coupon.formatDate(coupon.endDate)));
                }
            }

            LinearLayout useCountLayout = (LinearLayout) convertView
                    .findViewById(R.id.useCountLayout);
            // Use count and remaining count appear only when positive; with remaining left, the
            // date strip takes the basic theme color, otherwise it takes the sub colors.
            if (coupon.count > 0) {
                // カウントあり
                useCountLayout.setVisibility(View.VISIBLE);

                TextView useCountTextView = (TextView) convertView
                        .findViewById(R.id.useCountTextView);
                useCountTextView.setText(String.valueOf(coupon.count));
            } else {
                // カウント無し
                useCountLayout.setVisibility(View.GONE);
            }

            // 残回数が指定された時の表示
            LinearLayout remainingLayout = (LinearLayout) convertView
                    .findViewById(R.id.remainingLayout);
            if (coupon.remaining > 0) {
                // カウントあり
                remainingLayout.setVisibility(View.VISIBLE);

                TextView remainingTextView = (TextView) convertView
                        .findViewById(R.id.remainingTextView);
                remainingTextView.setText(String.valueOf(coupon.remaining));
                useLimitDateTextView.setBackgroundColor(basicsColor);

            } else {
                remainingLayout.setVisibility(View.INVISIBLE);
                useLimitDateTextView.setBackgroundColor(CLApplication.getColorHelper().getSubBackgroundColor());
                useLimitDateTextView.setTextColor(CLApplication.getColorHelper().getSubTextColor());
            }

            // オフライン時は終了日までの残り日数を表示
            if (memberCards.size() == 0 || CLApplication.instance.getAppState().getStringPref(CLSmartManager.offlineModeKey)
                    .equals("1")) {
                // Today's local midnight is built by formatting now with literal 00:00:00 and
                // parsing it back with the full pattern.
                SimpleDateFormat frmt = new SimpleDateFormat("EEE MMM dd 00:00:00 z yyyy", Locale.ENGLISH);
                String convertedDate = frmt.format(new Date());

                SimpleDateFormat frmt1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);


                try {
                    today = frmt1.parse(convertedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Days left is the whole-day difference plus one, truncated by integer division;
                // for example an end 3 days 18 hours after today's midnight gives 324000000 /
                // 86400000 = 3, so 4 is shown, and an end exactly two days before midnight gives
                // -2 + 1 = -1.
                int remainingDate = (int) ((coupon.endDate.getTime() - today.getTime()) / (1000 * 60 * 60 * 24) + 1);
                // Values from 1 to 7 show the day count with its two labels, 0 or less shows the
                // expired text, and 8 or more hide the count.
                if (remainingDate > 0 && remainingDate < 8) {
                    // カウントあり
                    remainingLayout.setVisibility(View.VISIBLE);

                    TextView remainingTextView = (TextView) convertView
                            .findViewById(R.id.remainingTextView);

                    remainingTextView.setText(String.valueOf(remainingDate));
                    useLimitDateTextView.setBackgroundColor(basicsColor);
                    ((TextView) convertView.findViewById(R.id.remainingTextView1)).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.remainingTextView2)).setVisibility(View.VISIBLE);

                } else if (remainingDate <= 0) {
                    remainingLayout.setVisibility(View.VISIBLE);
                    // テキストを変える
                    TextView remainingTextView = (TextView) convertView
                            .findViewById(R.id.remainingTextView);
                    remainingTextView.setText(R.string.coupon_remaining_expire);
                    useLimitDateTextView.setBackgroundColor(basicsColor);
                    // 2日以上ある残り日数を非表示に
                    ((TextView) convertView.findViewById(R.id.remainingTextView1)).setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.remainingTextView2)).setVisibility(View.GONE);

                } else {
                    // カウント無し
                    remainingLayout.setVisibility(View.INVISIBLE);
                    useLimitDateTextView.setBackgroundColor(CLApplication.getColorHelper().getSubBackgroundColor());
                    useLimitDateTextView.setTextColor(CLApplication.getColorHelper().getSubTextColor());
                    // 2日以上ある残り日数を非表示に
                    ((TextView) convertView.findViewById(R.id.remainingTextView1)).setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.remainingTextView2)).setVisibility(View.GONE);
                }
            }


            ImageView couponImageView = (ImageView) convertView.findViewById(R.id.couponImageView);
            TextView couponNo = (TextView) convertView.findViewById(R.id.couponNo);
            String Offline = CLApplication.instance.getAppState().getStringPref(CLSmartManager.offlineModeKey);
            // Here only the exact preference "0" with selections counts as online and shows the
            // image; any other value shows the coupon ID as text.
            if (Offline.equals("0") && memberCards.size() > 0) {
                couponImageView.setVisibility(View.VISIBLE);
                couponNo.setVisibility(View.GONE);
            } else {
                couponImageView.setVisibility(View.GONE);
                couponNo.setVisibility(View.VISIBLE);
                couponNo.setText(coupon.couponId);
            }

            // Unused rows clear the used overlay and reset their background, then unread ones get
            // the unread tint and border while read ones drop both.
            if (coupon.usedFlag) {
                usedFlg = true;
                applyUsedState(usedFlg,convertView);
            } else {
                applyUsedState(usedFlg,convertView);
                convertView.setBackgroundResource(R.drawable.row_normal_bg);
                if (!coupon.refFlag) {
                    int color = CLApplication.getColorHelper().getUnreadColor();
                    View cImageLayout = convertView.findViewById(R.id.couponImageLayout);
                    // mutate gives this row its own drawable state, so the tint does not spread to
                    // other views that share the same background resource.
                    Drawable drawable = cImageLayout.getBackground().mutate();
                    tintDrawable(drawable, color);

                    View leftSide = convertView.findViewById(R.id.leftSideRelativeLayout);
                    drawable = leftSide.getBackground().mutate();
                    tintDrawable(drawable, color);

                    convertView.findViewById(R.id.couponBorder).setVisibility(View.VISIBLE);

                }else{
                    View cImageLayout = convertView.findViewById(R.id.couponImageLayout);
                    Drawable drawable = cImageLayout.getBackground().mutate();
                    drawable.clearColorFilter();

                    View leftSide = convertView.findViewById(R.id.leftSideRelativeLayout);
                    drawable = leftSide.getBackground().mutate();
                    drawable.clearColorFilter();

                    convertView.findViewById(R.id.couponBorder).setVisibility(View.INVISIBLE);
                }
            }

            // This is the same view as couponImageView; its URL is set even when offline mode has
            // hidden it.
            DownloadableImageView imgview = (DownloadableImageView) convertView
                    .findViewById(R.id.couponImageView);

            imgview.setImageUrlString(coupon.imageUrl);
            return convertView;
        }

        /**
         * Used rows show the used label and a translucent overlay and hide the three shadow views;
         * unused rows get the reverse.
         */
        public final void applyUsedState(boolean used, View convertView) {
            TextView couponUsedTextView = ((TextView) convertView.findViewById(R.id.couponUsedTextView));
            couponUsedTextView.setVisibility(used ? View.VISIBLE: View.GONE);

            RelativeLayout usedForegroundRelativeLayout = ((RelativeLayout) convertView.findViewById(R.id.usedForegroundRelativeLayout));
            usedForegroundRelativeLayout.setVisibility(used?View.VISIBLE:View.GONE);
            usedForegroundRelativeLayout.setBackgroundColor(CLApplication.getColorHelper().getUsedColor());
            // Alpha 200 of 255 keeps the overlay about 78 percent opaque, so the coupon stays
            // faintly visible.
            usedForegroundRelativeLayout.getBackground().setAlpha(200);


            convertView.findViewById(R.id.couponLeftShadowView).setVisibility(used?View.GONE:View.VISIBLE);
            convertView.findViewById(R.id.couponRightShadowView).setVisibility(used?View.GONE:View.VISIBLE);
            convertView.findViewById(R.id.couponCenterShadowView).setVisibility(used?View.GONE:View.VISIBLE);
        }
    }

    /**
     * The keys mirror storeCoupons; a missing startDate key gives a null start date, and every
     * other key must be present.
     */
    public final ArrayList<Coupon> parseStoredCoupons() {
        String couponArray = CLApplication.instance.getAppState().getStringPref(CLSmartManager.couponListKey);
        SimpleDateFormat frmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        ArrayList<Coupon> coupons = new ArrayList<Coupon>();
        try {
            JSONArray coupon_array = new JSONArray(couponArray);
            JSONObject tempJsonObject;
            for(int i=0; i < coupon_array.length(); i++) {
                tempJsonObject = new JSONObject(coupon_array.get(i).toString());
                Coupon coupon = new Coupon();
                coupon.headCode = tempJsonObject.getString("companyCode");
                coupon.couponId = tempJsonObject.getString("id");
                coupon.startDateText = tempJsonObject.getString("startDateString");
                coupon.endDateText = tempJsonObject.getString("endDateString");
                coupon.startDate = tempJsonObject.has("startDate") ? frmt.parse(tempJsonObject.getString("startDate")) : null;
                coupon.endDate = frmt.parse(tempJsonObject.getString("endDate"));
                coupon.headName = tempJsonObject.getString("companyName");
                coupon.title = tempJsonObject.getString("title");
                coupon.imageUrl = tempJsonObject.getString("imageUrl");
                coupon.startDateValid = tempJsonObject.getBoolean("isNewest");
                coupon.usedFlag = tempJsonObject.getBoolean("isUsed");
                coupon.refFlag = tempJsonObject.getBoolean("isRead");
                coupon.count = tempJsonObject.getInt("count");
                coupon.remaining = tempJsonObject.getInt("remaining");
                coupons.add(coupon);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return coupons;
    }

    public final void fetchCoupons() {
        // Progress stays on until one of the callbacks below or onPrimaryBroadcast hides it.
        showProgress(R.string.common_getting_data_progress_message);
        CLApplication.instance.getUpdateHelper().fetchCoupons(new DataUpdater.Callback() {
            @Override
            public void onSuccess() {
                hideProgress();
                markCouponTicketsRead();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // A failed fetch drops the pending coupon selection, so list taps work again.
                pendingCouponSelect = false;
                hideProgress();
            }
        });
    }

    public final void storeCoupons(ArrayList<Coupon> coupons){
        JSONArray coupon_array = new JSONArray();
        JSONObject coupon_data;
        // Each coupon is written in its own try, so a JSON error skips only that coupon.
        for (int i=0; i < coupons.size(); i++) {
            try {
                coupon_data = new JSONObject();
                coupon_data.put("companyCode", coupons.get(i).headCode);
                coupon_data.put("id", coupons.get(i).couponId);
                coupon_data.put("startDateString", coupons.get(i).startDateText);
                coupon_data.put("endDateString", coupons.get(i).endDateText);
                // Dates are stored as Date.toString() text; parseStoredCoupons reads them back
                // with the matching "EEE MMM dd HH:mm:ss z yyyy" pattern in Locale.ENGLISH, so
                // both sides must change together. A coupon with no start date is stored without
                // one; a null endDate throws here, and that exception is not caught.
                coupon_data.put("startDate", coupons.get(i).startDate == null ? null : coupons.get(i).startDate.toString());
                coupon_data.put("endDate", coupons.get(i).endDate.toString());
                coupon_data.put("companyName", coupons.get(i).headName);
                coupon_data.put("title", coupons.get(i).title);
                coupon_data.put("imageUrl", coupons.get(i).imageUrl);
                coupon_data.put("isNewest", coupons.get(i).startDateValid);
                coupon_data.put("isUsed", coupons.get(i).usedFlag);
                coupon_data.put("isRead", coupons.get(i).refFlag);
                coupon_data.put("count", coupons.get(i).count);
                coupon_data.put("remaining", coupons.get(i).remaining);

                coupon_array.put(coupon_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The saved array replaces the previous copy in full, which is what parseStoredCoupons
        // reads in offline mode.
        CLApplication.instance.getAppState().savePref(CLSmartManager.couponListKey, coupon_array.toString());
    }

}
