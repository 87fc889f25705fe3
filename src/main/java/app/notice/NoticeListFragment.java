/*
 * Lists notices in date sections taken from the application's NoticeList groups, optionally
 * narrowed to one company chosen in a modal filter. A tap opens NoticeDetailFragment at the
 * notice's position in the whole list. The detail's callback marks that notice referenced and
 * clears its read flag, then redraws rows. The loading and pendingReload flags gate taps. loading
 * is set when a detail or the filter opens. pendingReload is set when a notice code in tabTag must
 * wait for a fetch, and onPrimaryBroadcast then opens that code's detail. A balloon appears when
 * unused type-two tickets exist alongside unconfirmed notices.
 */
package app.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Date;

import app.mapping.DataUpdater;
import app.model.ApiResponse;
import app.model.Coupon2;
import app.model.MemberRank;
import app.model.Notice;
import app.model.NoticeList;
import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CompanyFilterFragment;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.BaloonLayout;

public class NoticeListFragment extends TitleBarFragment {

    /**
     * あるグループに、フィルタによるグループ分けをしたインフォメーション一覧のリストです。
     */
    public NoticeList.NoticeGroups noticeFilter;

    /**
     * Type-two tickets from the newest list; refreshBalloonNotices re-reads them and marks them
     * used.
     */
    public ArrayList<Coupon2> noticeTickets;

    public NoticeListAdapter adapter;

    /**
     * Set on a tap and when a detail or the filter modal opens; taps and both title-bar buttons
     * are ignored until onResume, createSibling or onPrimaryBroadcast clears it.
     */
    public boolean loading;
    /**
     * Set when a code in tabTag waits for a fetch; onPrimaryBroadcast consumes it, and a failed
     * fetch clears it.
     */
    public boolean pendingReload;

    /**
     * Index into the user's member ranks chosen in the company filter; -1 means no company is
     * selected.
     */
    public int selectedIndex = -1;

    public NoticeListFragment () {
        primaryAction = CLApplication.NOTICE_UPDATE;
        secondaryAction = CLApplication.NEWEST_UPDATE;

        super.titleRes = R.string.notice_top_title;
        super.leftImage = R.drawable.reload2;
    }

    @Override
    public void onPause () {
        super.onPause();
        // Hidden on every pause; onResume may show it again.
        this.getView().findViewById (R.id.baloonLayout).setVisibility(View.GONE);
    }

    @Override
    public void onResume () {
        super.onResume();
        // Clears the flag set when a detail or the filter opened, so rows accept taps after
        // returning.
        this.loading = false;
        this.refreshBalloonNotices();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A restored fragment drops both actions before the base class sees them. It then returns
        // the bare layout, with no adapter, click listener or footer.
        if (savedInstanceState != null) {
            this.primaryAction = null;
            this.secondaryAction = null;
        }

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);

        if (savedInstanceState != null) {
            return view;
        }

        ((TextView) view.findViewById (R.id.baloonTitleTextView)).setText(R.string.baloon_notice_title);

        this.noticeTickets = CLApplication.instance.getNewestList().typeTwoTickets;
        this.noticeFilter = CLApplication.instance.getNoticeList().groups;
        this.adapter = new NoticeListAdapter(this.getActivity());

        ListView listView = (ListView) view.findViewById(R.id.commonListView);

        listView.setSelector(R.color.row_color_normal);
        listView.setAdapter(this.adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                // Setting loading before opening makes a quick second tap do nothing; taps also
                // wait while a pending code is being fetched.
                if (NoticeListFragment.this.loading || NoticeListFragment.this.pendingReload)return;

                NoticeListFragment.this.loading = true;
                NoticeListFragment.this.openNoticeAt(position);
            }
        });

        // The footer is not selectable, so it never reaches the click listener.
        listView.addFooterView(this.getActivity().getLayoutInflater().inflate(R.layout.row_list_footer, null), null, false);

        return view;
    }


    /**
     * インフォメーションの詳細を開きます。
     * @param index 開くインフォメーションの位置
     */
    public final void openNoticeDetail (final int index) {
        // Set here too because createSibling and onPrimaryBroadcast open details without a tap.
        this.loading = true;

        NoticeDetailFragment fragment = new NoticeDetailFragment();

        fragment.setCurrentIndex(index);
        fragment.setCallback(new NoticeDetailFragment.Callback () {

            @Override
            public void onNoticeChanged (NoticeDetailFragment sender, Notice current) {
                NoticeListFragment.this.hideProgress();
                boolean update = false;

                // A first view marks the notice referenced, which switches its row to the read
                // frame. A set read flag is cleared, which hides the NEW label, and any cached
                // ticket for the notice is checked. The list redraws only when something changed.
                if (!current.reference) {
                    current.reference = true;
                    update = true;
                }

                if (current.read) {
                    current.read = false;

                    Coupon2 cached = CLApplication.instance.getNoticeList().noticeCache.get(current);
                    if (cached != null) cached.setChecked(true);

                    update = true;
                }

                if (update) NoticeListFragment.this.adapter.notifyDataSetChanged();
            }
        });

        this.navigateTo(fragment);
    }


    /**
     * インフォメーションの一覧を表すリストのアダプタクラスです。
     */
    public class NoticeListAdapter extends SectionedListAdapter {

        public NoticeListAdapter (Context context) {
            super(context);
        }

        @Override
        public int getSectionCount () {
            // noticeLists and dates are parallel: section i is titled with dates at i and holds
            // the rows of noticeLists at i.
            return NoticeListFragment.this.noticeFilter.noticeLists.size();
        }

        @Override
        public String getSectionTitle (int index) {
            Date date = NoticeListFragment.this.noticeFilter.dates.get(index);
            return ApiResponse.DATE_FORMAT.format(date);
        }

        @Override
        public int getRowCount (int index) {
            return NoticeListFragment.this.noticeFilter.noticeLists.get(index).size();
        }

        @Override
        public int getRowViewType (Item item) {
            return 0;
        }

        @Override
        public int getViewTypeCount () {
            return 2;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getRowView (Item item, View convertView, ViewGroup parent) {

            // Rows are recycled, so every view state below is set on each call.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.row_notice, null);
            }

            Notice notice = NoticeListFragment.this.noticeFilter.noticeLists.get(item.sectionIndex).get(item.rowIndex);

            ((TextView) convertView.findViewById(R.id.dateTextView)).setText(notice.formatDate(notice.startDate));
            ((TextView) convertView.findViewById(R.id.saleDescriptionTextView)).setText(notice.title);

            ConstraintLayout frameLayout = (ConstraintLayout) convertView.findViewById (R.id.rowInfoRelativeLayout);

            // Cleared first because a recycled row's background may still carry an earlier tint.
            if (frameLayout.getBackground () != null)
                frameLayout.getBackground().clearColorFilter();

            if (notice.reference) {
                frameLayout.setBackgroundResource (R.drawable.row_read_notice_frame);
            } else {
                frameLayout.setBackgroundResource (R.drawable.row_unread_notice_frame);
                tintDrawable(frameLayout.getBackground(), CLApplication.getColorHelper().getUnreadFrameColor());
            }


            ImageView calenderImageView = (ImageView) convertView.findViewById (R.id.disclosureImageView);

            TextView infoTextView = (TextView) convertView.findViewById (R.id.infoNewTextView);

            infoTextView.setTextColor(CLApplication.getColorHelper().getNewLabelColor());

            // The read flag shows the NEW label; the detail callback clears it.
            if (notice.read) {
                infoTextView.setVisibility (View.VISIBLE);
            } else {
                infoTextView.setVisibility (View.GONE);
            }

            ImageView iconView = (ImageView) convertView.findViewById (R.id.infoIcon);

            iconView.setImageResource(notice.getIconResource());
            iconView.setVisibility (View.VISIBLE);

            return convertView;
        }
    }

    @Override
    public TitleBarFragment createChild (boolean reload) {
        // With tabTag cleared, a later createSibling sees no code.
        if (this.getView() != null) this.getView().findViewById(R.id.baloonLayout).setVisibility(View.GONE);
        super.tabTag = null;

        return null;
    }


    /**
     * {@inheritDoc}<br>
     * 表示中のコードが変わっていれば一覧を再取得します。
     */
    @Override
    public TitleBarFragment createSibling (boolean reload) {

        // Progress is shown only when the notice list has already been loaded.
        if (CLApplication.instance.getNoticeList().loaded) {
            this.showProgress(R.string.common_getting_data_progress_message);
        }

        this.loading = false;

        // A display code different from the one the notices were fetched for resets content and
        // title and refetches. The new code is recorded, and any code in tabTag waits for that
        // fetch through pendingReload.
        if (CLApplication.instance.getNoticeHeadCode() != CLApplication.instance.getDisplayCode()) {
            this.reloadContent();
            this.applyCurrentTitle();
            this.fetchNotices();
            CLApplication.instance.setNoticeHeadCode(CLApplication.instance.getDisplayCode());

            this.pendingReload = this.tabTag != null;
        } else {

            if (this.tabTag != null) {

                // On reload a code already in the list opens at once. An unknown code triggers a
                // fetch and opens, if found, when the broadcast arrives. Without reload nothing
                // happens, and the balloon is not refreshed.
                if (reload) {

                    int index = this.findNoticeIndex(this.tabTag);

                    if (index >= 0) {
                        this.openNoticeDetail(index);
                    } else {
                        this.pendingReload = true;
                        this.fetchNotices();
                    }
                }

                return null;
            }

            this.refreshBalloonNotices();
        }

        return null;
    }


    @Override
    public void onLeftClick () {
        if (this.loading) return;
        this.fetchNotices();
        ((BaloonLayout) this.getView().findViewById(R.id.baloonLayout)).fadeOut();
    }


    @Override
    public void onRightClick () {
        if (this.loading) return;
        // loading stays set while the modal is open, so taps and buttons are ignored until
        // onResume clears it.
        this.loading = true;

        CompanyFilterFragment fragment = new CompanyFilterFragment();
        fragment.setSelectedIndex(this.selectedIndex);

        fragment.setListener(new CompanyFilterFragment.FilterSelectionListener () {

            @Override
            public void onSelected (int index) {
                // Choosing the same company again changes nothing. A new choice rebuilds the list
                // at the top and retitles it with that rank's trade names, while -1 restores the
                // default title.
                if (selectedIndex != index) {
                    selectedIndex = index;
                    NoticeListFragment.this.refreshList(true);

                    if (index != -1) {
                        MemberRank rank = CLApplication.instance.getUserData().memberRanks.get(index);
                        NoticeListFragment.this.setTitleText(rank.joinTradeNames());
                    } else {
                        NoticeListFragment.this.setTitleText(null);
                        NoticeListFragment.this.setTitleRes(R.string.notice_top_title);
                    }
                }
            }

            @Override
            public void onCancel () {
            }
        });

        ModalActivity.startModal(this.getActivity(), fragment);
    }

    @Override
    public void onPrimaryBroadcast(android.content.Intent intent) {
        this.loading = false;
        this.hideProgress();

        // After a notice fetch the list is rebuilt and scrolled to the top.
        this.refreshList(true);

        if (this.pendingReload) {
            this.pendingReload = false;
            // If the refetched list still lacks the code, no detail opens.
            int index = this.findNoticeIndex(this.tabTag);
            if (index >= 0) this.openNoticeDetail(index);
        }
    }


    @Override
    public void onSecondaryBroadcast(android.content.Intent intent) {
        // Rebuilds without moving the scroll position.
        this.refreshList(false);
        this.refreshBalloonNotices();
    }


    /**
     * 指定した位置の記事を開きます。
     */
    public final void openNoticeAt (int position) {
        SectionedListAdapter.Item item = this.adapter.getItemAt(position);
        // The detail pages through the whole list, so the row's notice is looked up there: with a
        // company filter on, the row's place in the shown list is not its place in the whole one.
        Notice notice = this.noticeFilter.noticeLists.get(item.sectionIndex).get(item.rowIndex);
        // If the notice is absent from the whole list, indexOf gives -1, and the detail's onResume
        // then sends no request.
        this.openNoticeDetail(CLApplication.instance.getNoticeList().notices.indexOf(notice));
    }


    /**
     * Matches only a whole infoId; a missing list, a null code or an unknown code gives -1.
     */
    public int findNoticeIndex (String code) {
        ArrayList<Notice> notices = CLApplication.instance.getNoticeList().notices;

        if (notices == null) return -1;

        for (int i = 0; i < notices.size(); i++) {
            if (notices.get(i).infoId.equals(code)) return i;
        }

        return -1;
    }

    /**
     * インフォメーションを読み込みます。
     */
    public final void fetchNotices () {
        this.showProgress (R.string.common_getting_data_progress_message);

        DataUpdater fetcher = CLApplication.instance.getUpdateHelper();

        fetcher.fetchNotices(
                new DataUpdater.Callback() {
                    @Override
                    public void onSuccess () {
                        NoticeListFragment.this.hideProgress();
                        // Success refreshes only the balloon; the list is not rebuilt here.
                        NoticeListFragment.this.refreshBalloonNotices();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        NoticeListFragment.this.hideProgress();
                        // A failed fetch drops any pending code, so rows accept taps again.
                        NoticeListFragment.this.pendingReload = false;
                    }
                });
    }


    private void refreshList (boolean scrollToTop) {
        // With no company selected, null is passed as the head code.
        String newest = null;

        if (this.selectedIndex != -1) {
            newest = CLApplication.instance.getUserData().memberRanks.get(this.selectedIndex).headCode;
        }

        this.noticeFilter = CLApplication.instance.getNoticeList().getGroupsFor(newest);

        // In a restored fragment the adapter is null, so only the groups are replaced.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();

            if (scrollToTop) {
                // Scrolling is skipped without error when the view is gone.
                try {
                    ListView listView = (ListView) this.getView ().findViewById(R.id.commonListView);
                    listView.setSelection(0);

                } catch (Exception e) {}
            }
        }
    }

    private void applyCurrentTitle () {

        // Only users with more than one member rank get a company title. The first rank whose head
        // code equals the display code names it, and the fixed notice title becomes the second
        // line.
        if (CLApplication.instance.getUserData().memberRanks.size() > 1) {

            ArrayList<MemberRank> ranks = CLApplication.instance.getUserData().memberRanks;

            for (int i = 0; i < ranks.size(); i++) {
                MemberRank r = ranks.get(i);
                if (r.headCode.equals(CLApplication.instance.getDisplayCode())) {
                    this.setTitleText(r.smartNameCaption);
                    break;
                }
            }

            this.setTitle2Res(R.string.notice_top_title);
        }
    }

    private void refreshBalloonNotices () {
        if (!this.canShowContent()) return;

        this.noticeTickets = CLApplication.instance.getNewestList().typeTwoTickets;

        // Without an unconfirmed notice the tickets stay unused.
        if (!CLApplication.instance.getNoticeList().hasUnconfirmedNotice()) return;

        // Each unused ticket is marked used as it is counted, so each new ticket triggers the
        // balloon once. Example: tickets used, unused, unused show the balloon and mark both; the
        // next call finds none and shows nothing.
        boolean show = false;

        for (Coupon2 c : this.noticeTickets) {
            if (!c.isUsed()) {
                show = true;
                c.setUsed(true);
            }
        }

        if (show) {
            ((BaloonLayout) this.getView().findViewById (R.id.baloonLayout)).show ();
        }
    }
}
