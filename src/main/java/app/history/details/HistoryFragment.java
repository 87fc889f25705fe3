/*
 * Shows the user's history slips as a date-sectioned list and lets the user filter it by status
 * and by shop. The fragment reads the shared history list from the application object, requests
 * pages through the application's update helper, and refreshes when the history-update broadcast
 * arrives. The current filter is held in selectedShopIndex and statusFilter, and every request
 * builds its head and store codes from them. Paging is driven by scrolling to a trailing list
 * section, and the flags moreAvailable and loadingMore are cleared by a history refresh or set by
 * a failure broadcast. Dialogs, the detail screen and the filter modal share the dialogOpen guard,
 * which onResume clears.
 */
package app.history.details;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.dialog.ConfirmDialog;

import app.mapping.DataUpdater;
import app.model.AddressSelections;
import app.model.ApiResponse;
import app.model.CodeKey;
import app.model.Coupon2;
import app.model.SalesJournal;
import app.model.Slip;
import app.request.ApiRequest;
import theme.ThemeColors;
import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CustomSpinner;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.StatusFilterFragment;
import jp.drabelio.android.cl_smart.base.BaloonLayout;

public class HistoryFragment extends TitleBarFragment {

    /**
     * Static flags set elsewhere and read here: onResume clears fetchPending and then fetches page
     * 1, and createSibling clears forceRefresh when it forces a reload.
     */
    public static boolean fetchPending = false;
    public static boolean forceRefresh = false;
    /**
     * Request id returned by the most recent next-page request; a FAILED_ACTION broadcast whose
     * "id" extra equals it marks that load as failed.
     */
    public int receivedId;
    /**
     * Set to true only by the failure receiver, and then the trailing row renders as an empty
     * view. The next scroll to that row clears it so that a later scroll can retry the load.
     */
    public boolean moreAvailable;
    /**
     * True while a next-page request is outstanding, so that repeated scroll callbacks do not send
     * duplicate requests; a history refresh clears it.
     */
    public boolean loadingMore;
    public boolean titleSpinnerVisible = false;

    public HistoryListAdapter historyAdapter;
    /**
     * Shared history list from the application; the adapter reads its headerGroups, groupDates and
     * isOpenDay() on every layout pass, so it is reassigned before each notifyDataSetChanged.
     */
    public SalesJournal historyData;
    public ArrayList<Coupon2> historyItems;

    /**
     * Single guard shared by the filter-name dialog, the filter modal and row taps, so that only
     * one of them opens at a time.
     */
    public boolean dialogOpen;

    /**
     * Set when a filter is chosen in the modal, so that the progress message appears once this
     * fragment resumes.
     */
    public boolean progressOnResume;
    public SimpleDateFormat timeFormat;

    /**
     * Index into the user's address selections, or -1 for no shop filter; a non -1 shop index
     * stored on the application overrides it in fetchData.
     */
    public int selectedShopIndex = -1;
    /**
     * Status code of the current filter, with -1 meaning all; the codes match those listed in
     * FilterSpinnerAdapter and filterLabel. It starts at 1 and is reset to 1 when a filter reset
     * is requested.
     */
    public int statusFilter = 1;

    public BroadcastReceiver reloadReceiver;

    /**
     * Points historyItems at the newest list's typeOneTickets. When the history list reports a
     * pending entry, it checks every unchecked item and shows the balloon only if at least one
     * item changed.
     */
    private void loadHistoryItems() {
        // Skips all work when the base class reports that content cannot be shown.
        if (!canShowContent()) {
            return;
        }

        historyItems = CLApplication.instance.getNewestList().typeOneTickets;
        // 既読状態なら未読の項目をすべて既読にする
        if (CLApplication.instance.getHistoryList().hasPendingEntry()) {
            boolean vaporRemoved = false;
            for (Coupon2 item : historyItems) {
                if (!item.isChecked()) {
                    vaporRemoved = true;
                    item.setChecked(true);
                }
            }
            if (vaporRemoved) {
                ((BaloonLayout) getView().findViewById(R.id.baloonLayout)).show();
            }
        }
    }

    /**
     * Sets up the title bar: reload on the left, filter on the right, and a clickable centre. It
     * also sets the two broadcast actions this fragment handles.
     */
    public HistoryFragment() {
        primaryAction = CLApplication.HISTORY_UPDATE;
        secondaryAction = CLApplication.NEWEST_UPDATE;
        centerClickable = true;
        titleRes = R.string.history_top_title;
        leftImage = R.drawable.reload2;
        rightImage = R.drawable.filter;
    }

    /**
     * Requests the next page with the same three-way filter choice as fetchData, and returns the
     * request id that the scroll listener stores in receivedId.
     */
    private int countHistory() {
        DataUpdater updateHelper = CLApplication.instance.getUpdateHelper();
        // No shop and all statuses: the unfiltered request. A status filter without a shop passes
        // null codes, and a shop supplies its head and store codes.
        if (selectedShopIndex == -1 && statusFilter == -1) {
            return updateHelper.requestNextPage();
        } else if (selectedShopIndex == -1) {
            return updateHelper.requestNextPage(statusFilter, null, null);
        } else {
            AddressSelections.AddressSelection shop =
                    CLApplication.instance.getUserData().selections.get(selectedShopIndex);
            String headCode = shop.memberRank.headCode;
            String storeCode = shop.storeDetail.storeCode;
            return updateHelper.requestNextPage(statusFilter, headCode, storeCode);
        }
    }

    private void refreshTitle() {
        // Labels the title with the current status filter and clears any second title line, so the
        // centre-click dialog then shows one line only.
        setTitleText(filterLabel(statusFilter));
        setTitle2Text(null);
    }

    private void resetPaging() {

    }

    /**
     * フィルタースピナーのタイトル枠にテーマ色を付けたDrawableを返す
     */
    public Drawable tintSpinnerFrame() {
        // Tints only the spinnerTitleFrame layer with the theme frame colour, and puts that layer
        // back into the layer drawable before returning it.
        LayerDrawable layerDrawable = (LayerDrawable) getDrawableCompat(R.drawable.filter_selected_frame);
        Drawable findDrawableByLayerId = layerDrawable.findDrawableByLayerId(R.id.spinnerTitleFrame);
        tintDrawable(findDrawableByLayerId, CLApplication.getColorHelper().getFrameColor());
        layerDrawable.setDrawableByLayerId(R.id.spinnerTitleFrame, findDrawableByLayerId);
        return layerDrawable;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the balloon whenever the fragment pauses, so it does not remain over another
        // screen.
        getView().findViewById(R.id.baloonLayout).setVisibility(View.GONE);
        // The title bar belongs to the shown tab; a hidden tab's history leaves it alone.
        if (navigator().getSelectedIndex() == getTabIndex()) setTitleSpinnerVisible(false);
    }

    /**
     * Turns a status code into its filter label. Unknown codes fall through to the all label, the
     * same as -1.
     */
    public final String filterLabel(int status) {
        switch (status) {
            case 0:
                return getString(R.string.history_status_filter_none);
            case 1:
                return getString(R.string.history_status_filter_take2);
            case 3:
                return getString(R.string.history_status_filter_return);
            case 6:
                return getString(R.string.history_status_filter_cancel);
            case 1001:
                return getString(R.string.history_status_filter_keep);
            case -1:
            default:
                return getString(R.string.history_status_filter_all2);
        }
    }

    public final void setTitleSpinnerVisible(boolean visible) {
        // The spinner and the plain title text are shown one at a time: showing one always hides
        // the other.
        getActivity().findViewById(R.id.titleBarSpinner).setVisibility(visible ? View.VISIBLE : View.GONE);
        getActivity().findViewById(R.id.titleBarTitleText).setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Reloads page 1 for the current filter. A progress message is shown first, and both the
     * success and error callbacks hide it.
     */
    public final void fetchData() {
        int dialogTextId = R.string.common_getting_data_progress_message;
        showProgress(dialogTextId);

        // A shop chosen elsewhere in the app, stored on the application, replaces this fragment's
        // own shop selection before the request key is built.
        if (CLApplication.instance.getSelectedShopIndex() != -1) {
            selectedShopIndex = CLApplication.instance.getSelectedShopIndex();
        }

        CodeKey key = null;

        // Same three-way choice as countHistory, built into a CodeKey. The key's type, code and
        // name are then passed to the request.
        if (selectedShopIndex == -1 && statusFilter == -1) {
            key = new CodeKey();
        } else if (selectedShopIndex == -1) {
            key = new CodeKey(statusFilter, null, null);
        } else {
            AddressSelections.AddressSelection shop =
                    CLApplication.instance.getUserData().selections.get(selectedShopIndex);

            String headCode = shop.memberRank.headCode;
            String storeCode = shop.storeDetail.storeCode;

            key = new CodeKey(statusFilter, headCode, storeCode);
        }

        DataUpdater fetcher = CLApplication.instance.getUpdateHelper();

        fetcher.requestHistoryPage(1, key.type, key.code, key.name, new DataUpdater.Callback() {
            @Override
            public void onSuccess() {
                hideProgress();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideProgress();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any dialog, detail screen or modal that set the guard has closed by the time this
        // fragment resumes, so the guard is cleared here.
        dialogOpen = false;

        if (progressOnResume) {
            progressOnResume = false;

            showProgress(
                    R.string.common_getting_data_progress_message);
        }

        // Reloads the ticket list before any pending fetch, so that the read-marking and the
        // balloon reflect the current newest list.
        loadHistoryItems();

        if (fetchPending) {
            fetchPending = false;
            fetchData();
        }

        try {
            // Shows the title spinner when the selected tab's top fragment is a history list.
            // Otherwise it hides the spinner only when this fragment's tab is the selected one.
            // Exceptions from the lookup are printed and ignored.
            if (navigator().getTabs()[navigator().getSelectedIndex()].getTopFragment() instanceof HistoryFragment) {
                setTitleSpinnerVisible(true);
            } else if (navigator().getSelectedIndex() == getTabIndex()) {
                setTitleSpinnerVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * データを再取得する
     */
    @Override
    public void onLeftClick() {
        // No reload while a dialog or modal is open.
        if (dialogOpen) {
            return;
        }

        fetchData();

        ((BaloonLayout) getView().findViewById(R.id.baloonLayout)).fadeOut();
    }

    /**
     * フィルター名をダイアログで表示する
     */
    @Override
    public void onCenterClick() {
        // The dialog shows the full title text, which can be too long for the title bar.
        if (!canShowContent()) {
            return;
        }

        if (dialogOpen) {
            return;
        }
        // Cleared again by the dismiss listener below, or by onResume.
        dialogOpen = true;

        ConfirmDialog dialog = new ConfirmDialog(this, R.string.dialog_title_filter_name);
        String message = "";
        // With a second title line the title is split over two text views, so both parts are joined
        // with a space for the message.
        if (hasTitle2()) {
            TextView title1 = (TextView) getActivity().findViewById(R.id.titleBarTitleText1);
            TextView title2 = (TextView) getActivity().findViewById(R.id.titleBarTitleText2);
            String text1 = title1.getText().toString();
            String text2 = title2.getText().toString();
            message = text1 + " " + text2;
        } else {
            TextView textView = (TextView) getActivity().findViewById(R.id.titleBarTitleText);
            message = textView.getText().toString();
        }
        dialog.setMessage(message);
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogOpen = false;
            }
        });

        dialog.showDialog();
    }

    /**
     * 絞り込み画面を表示する
     */
    @Override
    public void onRightClick() {
        // The modal is opened with the current shop and status preselected, in shop mode. The
        // guard stays set until onResume runs after the modal closes.
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;

        StatusFilterFragment dialog = new StatusFilterFragment();
        dialog.selectStatus(selectedShopIndex, statusFilter);
        dialog.setShopMode(true);
        dialog.setOnStatusFilterListener(new StatusFilterFragment.OnStatusFilterListener() {
            @Override
            public void onStatusSelected(int shopIndex, int status) {
                // Fires only when the shop or the status actually changed, so choosing the same
                // filter again causes no request.
                if (selectedShopIndex != shopIndex
                        || statusFilter != status) {
                    // Clears the app-wide shop index, so that fetchData does not override the shop
                    // just chosen here.
                    CLApplication.instance.setSelectedShopIndex(-1);

                    selectedShopIndex = shopIndex;
                    statusFilter = status;
                    // The progress header is shown in onResume when this fragment resumes after the
                    // modal closes.
                    progressOnResume = true;

                    String headCode = null;
                    String storeCode = null;

                    if (shopIndex != -1) {
                        AddressSelections.AddressSelection shop =
                                CLApplication.instance.getUserData().selections.get(shopIndex);

                        headCode = shop.memberRank.headCode;
                        storeCode = shop.storeDetail.storeCode;
                    }

                    refreshTitle();
                    // Page 1 of the newly filtered history is requested directly. The progress
                    // message is shown on resume and hidden in onPrimaryBroadcast.
                    CLApplication.instance.getUpdateHelper().requestFilteredHistory(1, status, headCode, storeCode);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        ModalActivity.startModal(getActivity(), dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is restored from saved state, both broadcast actions are cleared and the
        // bare layout is returned. The list, adapter, receiver and spinner are then not set up.
        if (savedInstanceState != null) {
            primaryAction = null;
            secondaryAction = null;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        final View fragView = inflater.inflate(R.layout.fragment_common_list, container, false);

        if (savedInstanceState != null) {
            return fragView;
        }

        TextView v = (TextView)fragView.findViewById(R.id.baloonTitleTextView);
        v.setText(R.string.baloon_history_title);

        // Seeded with the newest list's tickets; loadHistoryItems later replaces this with
        // typeOneTickets.
        historyItems = CLApplication.instance.getNewestList().tickets;

        historyData = CLApplication.instance.getHistoryList();

        historyAdapter = new HistoryListAdapter(getActivity());

        ListView listView = (ListView) fragView.findViewById(R.id.commonListView);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dialogOpen also guards against opening a second detail screen from a quick
                // double tap. onResume clears it when this fragment resumes.
                if (dialogOpen) {
                    return;
                }
                dialogOpen = true;

                // Position counts one section header per section, up to and including the current
                // one. The subtraction therefore gives the slip's flat index across all sections.
                // Example: section 0 has a header at 0 and three rows at 1 to 3, section 1 has its
                // header at 4, so position 5 gives 5 - 1 - 1 = 3, the fourth slip.
                SectionedListAdapter.Item item = historyAdapter.getItemAt(position);
                int sectionIndex = item.sectionIndex;
                int rowIndex = position - sectionIndex - 1;

                HistoryDetailsFragment details = new HistoryDetailsFragment();
                details.setCurrentIndex(rowIndex);
                // The detail screen receives the same filter, so it can page through the same
                // result set as this list.
                details.setSelectedPosition(selectedShopIndex, statusFilter);
                details.setSelectionListener(new HistoryDetailsFragment.SelectionListener() {
                    @Override
                    public void onDetailReady(HistoryDetailsFragment sender, Slip selected) {
                        hideProgress();

                        // The adapter is redrawn only when the slip's read flag or finish mark
                        // actually changed.
                        boolean needReload = false;

                        if (!selected.refFlag) {
                            selected.refFlag = true;
                            needReload = true;
                        }

                        // Clearing the finish mark also checks the cached coupon for this slip,
                        // when the cache holds one.
                        if (selected.finishCheck) {
                            selected.finishCheck = false;
                            needReload = true;

                            Coupon2 coupon = CLApplication.instance.getHistoryList().cache.get(selected);
                            if (coupon != null) {
                                coupon.setChecked(true);
                            }
                        }

                        if (needReload) {
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                });
                navigateTo(details);
            }
        });
        // The footer is not selectable (the false argument), so taps on it never reach the item
        // click listener.
        View footer = getActivity().getLayoutInflater().inflate(R.layout.row_list_footer, null);
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount <= 0) {
                    return;
                }

                final HistoryListAdapter adapter = historyAdapter;

                // Example: the first visible item is 10 and 6 items are visible, so row 15 is
                // checked.
                int lastVisibleRow = firstVisibleItem + visibleItemCount - 1;
                SectionedListAdapter.Item item = adapter.getItemAt(lastVisibleRow);

                if (item == null) {
                    return;
                }

                boolean isLast = item.sectionIndex == historyData.headerGroups.size();

                if (!isLast) {
                    return;
                }

                // After a failed load, one scroll resets both flags and redraws, and the trailing
                // row turns back into the downloading row. With loadingMore false, the next scroll
                // sends a new request.
                if (moreAvailable) {
                    moreAvailable = false;
                    loadingMore = false;

                    // The redraw is posted to the main looper rather than made inside the scroll
                    // callback.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 1);
                } else if (!loadingMore) {
                    loadingMore = true;

                    // APIへのリクエスト発行と同時にIDを保存する
                    receivedId = countHistory();

                }
            }
        });

        // Listens for failed API requests and reacts only to the one whose id matches the latest
        // next-page request.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ApiRequest.FAILED_ACTION);
        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int failedId = intent.getIntExtra("id", -1);
                // An id extra that is missing reads as -1 and matches only when receivedId is -1.
                if (receivedId == failedId) {
                    moreAvailable = true;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            historyAdapter.notifyDataSetChanged();
                        }
                    }, 1);
                }
            }
        };
        // From API 26 the receiver is registered with an explicit export flag; older versions use
        // the two-argument overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getActivity().registerReceiver(reloadReceiver, filter, Context.RECEIVER_EXPORTED);
        }else{
            getActivity().registerReceiver(reloadReceiver, filter);
        }

        // The spinner lives in the activity's title bar, not in this fragment's layout.
        final CustomSpinner spinner = (CustomSpinner) getActivity().findViewById(R.id.titleBarSpinner);


        FilterSpinnerAdapter filterSpinnerAdapter = new FilterSpinnerAdapter();
        // キープが使えない場合はフィルター種別からキープを除く
        if (!CLApplication.instance.getUserData().keepAvailable) {
            filterSpinnerAdapter.labelList.remove(getString(R.string.history_status_filter_keep));
            filterSpinnerAdapter.codeList.remove(Integer.valueOf(1001));
        }
        spinner.setAdapter(filterSpinnerAdapter);

        spinner.setSpinnerEventListener(new CustomSpinner.SpinnerEventListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                try {
                    // スピナー選択枠変更
                    View filterTextLinearLayout = (View)spinner.findViewById(R.id.filterTextLinearLayout);
                    filterTextLinearLayout.setBackgroundResource(R.drawable.filter_select_frame);
                    // 背景を透明にする
                    spinner.setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onSpinnerClosed(Spinner spinner) {
                try {
                    // スピナー選択枠変更
                    View filterTextLinearLayout = (View)spinner.findViewById(R.id.filterTextLinearLayout);
                    filterTextLinearLayout.setBackgroundResource(R.drawable.filter_select_frame);
                    // スピナーの枠をもとに戻す
                    spinner.setBackgroundResource(R.drawable.filter_select_title_frame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FilterSpinnerAdapter adapter = (FilterSpinnerAdapter) parent.getAdapter();
                int newStatus = adapter.codeAt(position);
                // Applying the starting selection fires this listener with the current code. That
                // falls into the restyle branch, so it sends no request.
                if (statusFilter != newStatus) {
                    // Clears the app-wide shop index for the same reason as in the filter modal.
                    // The shop chosen in this fragment is kept.
                    CLApplication.instance.setSelectedShopIndex(-1);

                    statusFilter = newStatus;

                    // Unlike the modal, the progress message is shown immediately, because no
                    // resume follows a spinner selection.
                    showProgress(R.string.common_getting_data_progress_message);

                    String headCode = null;
                    String storeCode = null;

                    if (selectedShopIndex != -1) {
                        AddressSelections.AddressSelection shop = CLApplication.instance.getUserData()
                                .selections.get(selectedShopIndex);

                        headCode = shop.memberRank.headCode;
                        storeCode = shop.storeDetail.storeCode;
                    }

                    refreshTitle();
                    CLApplication.instance.getUpdateHelper().requestFilteredHistory(1, statusFilter,
                            headCode, storeCode);
                } else {
                    // Reselecting the same filter only restyles the selected view; failures while
                    // restyling are printed and ignored.
                    try {
                        // スピナー選択枠を変更しない場合も背景を透明色指定に変更
                        View filterTextLinearLayout = (View)view.findViewById(R.id.filterTextLinearLayout);
                        filterTextLinearLayout.setBackgroundResource(R.drawable.filter_select_frame);
                        view.setBackgroundColor(Color.TRANSPARENT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selects the row for the current status filter; a code that is not in the list, such as
        // keep after it was removed, selects position 0, which is all.
        spinner.setSelection(filterSpinnerAdapter.positionOfCode(statusFilter));

        return fragView;

    }

    @Override
    public TitleBarFragment createChild(boolean forShow) {
        // Before a child screen opens, the balloon is hidden and the title spinner is turned off;
        // no child fragment is produced here.
        if (getView() != null) {
            getView().findViewById(R.id.baloonLayout).setVisibility(View.GONE);
        }
        setTitleSpinnerVisible(false);
        return null;
    }

    @Override
    public void onPrimaryBroadcast(Intent intent) {
        // Handles a history update: progress is hidden, the guard and both paging flags are reset,
        // and the list is redrawn from the application's current history list.
        dialogOpen = false;
        hideProgress();

        moreAvailable = false;
        loadingMore = false;

        historyData = CLApplication.instance.getHistoryList();
        historyAdapter.notifyDataSetChanged();
        // Scrolls back to the top only when the update is the first page. Errors while finding the
        // list are swallowed, for example when there is no view.
        if (historyData.isFirstPage()) {
            try {
                ListView listView = (ListView) getView().findViewById(R.id.commonListView);
                listView.setSelection(0);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reference is cleared after unregistering, so a repeated onDestroyView does not
        // unregister twice.
        if (reloadReceiver != null) {
            getActivity().unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
    }

    @Override
    public TitleBarFragment createSibling(boolean forShow) {
        // Records whether this sibling is being shown, and toggles the title spinner to match.
        titleSpinnerVisible = forShow;
        setTitleSpinnerVisible(forShow);

        // When the history list is not fresh, a reload happens only if the app-wide shop differs
        // from this fragment's shop, a filter reset was requested, or forceRefresh is set. A fresh
        // list always triggers a fetch.
        if (!historyData.fresh) {
            loadHistoryItems();

            if (CLApplication.instance.getSelectedShopIndex() != -1 && CLApplication.instance.getSelectedShopIndex() != selectedShopIndex
                    || CLApplication.instance.isFilterResetRequested() || forceRefresh) {

                // A filter reset consumes the app flag and returns the status filter to its
                // default of 1.
                if (CLApplication.instance.isFilterResetRequested()) {
                    CLApplication.instance.setFilterResetRequested(false);
                    statusFilter = 1;
                }

                forceRefresh = false;
                reloadContent();
                reloadContent();
                reloadContent();
                fetchData();
                refreshTitle();
            }
        } else {
            fetchData();
            refreshTitle();
        }

        resetPaging();

        return null;
    }

    @Override
    public void onSecondaryBroadcast(Intent intent) {
        // Handles a newest-list update: the history list is reattached, the list is redrawn, and
        // tickets are reloaded so that the balloon can show.
        historyData = CLApplication.instance.getHistoryList();
        historyAdapter.notifyDataSetChanged();

        loadHistoryItems();
    }

    /**
     * 履歴リストアダプタ
     */
    public class HistoryListAdapter extends SectionedListAdapter {
        public HistoryListAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public int getRowViewType(Item item) {
            boolean isLastSection = item.sectionIndex == historyData.headerGroups.size();

            if (isLastSection) {
                if (moreAvailable) {
                    return 1;
                } else {
                    return 2;
                }
            }
            return 0;
        }

        @Override
        public int getRowCount(int sectionIndex) {
            boolean isLastSection = sectionIndex == historyData.headerGroups.size();
            if (isLastSection) {
                return 1;
            } else {
                return historyData.headerGroups.get(sectionIndex).size();
            }
        }

        @Override
        public int getSectionCount() {
            int sectionCount = historyData.headerGroups.size();
            if (historyData.isOpenDay()) {
                ++sectionCount;
            }
            return sectionCount;
        }

        @Override
        public String getSectionTitle(int sectionIndex) {
            boolean isLastSection = sectionIndex == historyData.headerGroups.size();
            if (isLastSection) {
                return null;
            } else {
                Date date = historyData.groupDates.get(sectionIndex);
                return ApiResponse.DATE_FORMAT.format(date);
            }
        }

        @SuppressLint("InflateParams")
        @Override
        public View getRowView(Item item, View convertView, ViewGroup parent) {
            final ThemeColors colors = CLApplication.getColorHelper();
            boolean isMoreRow = item.sectionIndex == historyData
                    .headerGroups.size();

            if (isMoreRow) {
                // After a failure a new blank View is returned each time, not a recycled one; the
                // downloading row is inflated once and then reused.
                if (moreAvailable) {
                    // 取得失敗時は空の行を表示する
                    convertView = new View(getActivity());
                } else if (convertView == null) {
                    convertView = inflater.inflate(R.layout.row_downloading, null);
                }
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.row_history_shop, null);
                }

                // For slip rows, sectionIndex selects the date group and rowIndex the slip within
                // it.
                Slip slip = historyData.headerGroups.get(
                        item.sectionIndex).get(item.rowIndex);

                String dateText;

                // The HH:mm formatter is rebuilt from the string resource for every row and kept
                // on the fragment.
                timeFormat = new SimpleDateFormat(HistoryFragment.this.getString(R.string.common_sdf_hhmm_format));

                TextView dateTextView = (TextView) convertView.findViewById(R.id.finishDateTextView);
                dateTextView.setTextColor(colors.getSubTextColor());
                tintDrawable(dateTextView.getBackground(), colors.getMainColor());

                // The finish date stays empty when formatDateTime returns null.
                String finishDateText = "";
                if (slip.formatDateTime(slip.takeDateParsed) != null) {
                    finishDateText = slip.formatDateTime(slip.takeDateParsed);
                }

                // A finish time of exactly 00:00 is treated as having no time and shows the date
                // only. Example: a slip parsed at midnight shows its date, while one at 14:30
                // shows the date and time.
                if(slip.takeDateParsed != null) {
                    if(timeFormat.format(slip.takeDateParsed).equals("00:00")) {
                        finishDateText = slip.formatDate(slip.takeDateParsed);
                    }
                }

                dateText = HistoryFragment.this.getString(
                        R.string.history_list_row_finishdatetime_format,
                        finishDateText);

                dateTextView.setText(dateText);

                TextView takeDateTextView = (TextView) convertView.findViewById(R.id.takeDateTextView);
                takeDateTextView.setTextColor(colors.getMainColor());

                String takeDateText = "";
                if (slip.formatDateTime(slip.datetime) != null) {
                    takeDateText = slip.formatDateTime(slip.datetime);
                }

                dateText = HistoryFragment.this.getString(
                        R.string.history_list_row_takedatetime_format,
                        takeDateText);
                takeDateTextView.setText(dateText);

                TextView companyTextView =
                        (TextView) convertView.findViewById(R.id.companyNameTextView);
                companyTextView.setText(slip.headName);

                TextView shopTextView = (TextView) convertView.findViewById(R.id.shopNameTextView);
                shopTextView.setText(slip.storeName);

                ImageView statusImageView = (ImageView) convertView.findViewById(R.id.statusImageView);
                // Status 0 hides the icon but keeps its space (INVISIBLE rather than GONE), so the
                // row layout does not shift.
                if (slip.status == 0) {
                    statusImageView.setVisibility(View.INVISIBLE);
                    statusImageView.setImageBitmap(null);
                } else {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusImageView.setImageResource(slip.getStatusIcon());
                }

                ConstraintLayout mainLayout =
                        (ConstraintLayout) convertView.findViewById(R.id.rowHistoryLayout);
                // Unread slips get the unread background, tinted with the theme's unread colour.
                // Marking a slip read in onDetailReady switches it to the normal background on the
                // next redraw.
                if (slip.refFlag) {
                    mainLayout.setBackgroundResource(R.drawable.row_history_bg);
                } else {
                    mainLayout.setBackgroundResource(R.drawable.row_history_bg_unread);

                    tintDrawable(mainLayout.getBackground(), CLApplication.getColorHelper().getUnreadColor());
                }

                View frameView = convertView.findViewById(R.id.historyFrameView);
                ImageView disclosureView = (ImageView) convertView.findViewById(R.id.disclosureImageView);
                TextView finishTextView = (TextView) convertView.findViewById(R.id.historyNewTextView);
                finishTextView.setTextColor(colors.getMainColor());
                disclosureView.setImageResource(R.drawable.cell_arow);

                // A finish mark draws a tinted frame and the "new" label; otherwise the frame is
                // made fully transparent, so recycled rows lose the old frame.
                if (slip.finishCheck) {
                    frameView.setBackgroundResource(R.drawable.row_history_frame);
                    tintDrawable(frameView.getBackground(), colors.getMainColor());
                    finishTextView.setVisibility(View.VISIBLE);
                } else {
                    frameView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    finishTextView.setVisibility(View.GONE);
                }

                View doneView = convertView.findViewById(R.id.doneView);
                doneView.setBackgroundColor(colors.getDoneColor());
                // The done overlay is hidden while the finish mark is still shown, so the two
                // markers never appear together.
                if (slip.isDoneStatus() && !slip.finishCheck) {
                    doneView.setVisibility(View.VISIBLE);
                } else {
                    doneView.setVisibility(View.GONE);
                }

                ImageView reserveImageView =
                        (ImageView) convertView.findViewById(R.id.reserveImageView);
                int reserveVisibility = slip.reserveFlag ? View.VISIBLE : View.GONE;
                reserveImageView.setVisibility(reserveVisibility);

                ImageView paymentImageView =
                        (ImageView) convertView.findViewById(R.id.paymentImageView);
                int paymentVisibility = slip.paymentFlag? View.VISIBLE : View.GONE;
                paymentImageView.setVisibility(paymentVisibility);

                ImageView deliveryImageView =
                        (ImageView) convertView.findViewById(R.id.deliveryImageView);
                int deliveryVisibility = slip.deliveryFlag ? View.VISIBLE : View.GONE;
                deliveryImageView.setVisibility(deliveryVisibility);

                ImageView lockerImageView =
                        (ImageView) convertView.findViewById(R.id.lockerImageView);
                // Locker flag 1 and 2 select different icons; 0 and any other value hide the icon.
                switch (slip.lockerFlag) {
                    case 1:
                        lockerImageView.setImageResource(R.drawable.ic_status_locker_confirm);
                        lockerImageView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        lockerImageView.setImageResource(R.drawable.ic_status_locker_reserve);
                        lockerImageView.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                    default:
                        lockerImageView.setVisibility(View.GONE);
                        break;
                }
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }
    }

    /**
     * フィルターのスピナー用アダプタ
     */
    public class FilterSpinnerAdapter extends BaseAdapter {
        /**
         * Labels and codes are parallel arrays: position i of one matches position i of the other,
         * for example all with -1 and keep with 1001. Each array is copied into a mutable list, so
         * entries can be removed without breaking that pairing.
         */
        public String[] filterLabels = {
                getString(R.string.history_status_filter_all2),
                getString(R.string.history_status_filter_take2),
                getString(R.string.history_status_filter_return),
                getString(R.string.history_status_filter_cancel),
                getString(R.string.history_status_filter_none),
                getString(R.string.history_status_filter_keep)
        };
        public final List<String> labelList = new ArrayList<>(Arrays.asList(filterLabels));

        public Integer[] filterCodes = {-1, 1, 3, 6, 0, 1001};
        public final List<Integer> codeList = new ArrayList<>(Arrays.asList(filterCodes));

        /**
         * Written by getView, which the spinner calls for its selected item. getDropDownView reads
         * it to place the check mark.
         */
        public int selectedPosition;

        public int codeAt(int position) {
            return codeList.get(position);
        }

        /**
         * Returns the first position holding the code, or 0, the all entry, when the code is
         * absent.
         */
        public int positionOfCode(int code) {
            for (int i = 0; i < codeList.size(); ++i) {
                // Unboxes the Integer, so the comparison is by value even for 1001.
                if (codeList.get(i) == code) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getCount() {
            return labelList.size();
        }

        @Override
        public Object getItem(int position) {
            return labelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.row_spinner_text, null);
            }

            // Recorded so that the drop-down list can mark the currently shown filter.
            selectedPosition = position;

            TextView textView =
                    (TextView) convertView.findViewById(R.id.titleTextView);
            textView.setText(labelList.get(position));
            convertView.setBackgroundColor(Color.TRANSPARENT);

            // 選択枠の枠線を設定
            View filterTextLinearLayout = (View)convertView.findViewById(R.id.filterTextLinearLayout);
            filterTextLinearLayout.setBackgroundResource(R.drawable.filter_select_frame);

            // Clears the background of the spinner's parent view, so the closed spinner shows no
            // frame behind the row.
            if (parent.getParent() != null) {
                ((View) parent.getParent()).setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.row_spinner_text, null);
            }

            TextView textView =
                    (TextView) convertView.findViewById(R.id.titleTextView);
            textView.setText(labelList.get(position));

            // The drop-down list's own dividers are removed, because each row draws its own
            // divider layout.
            if (parent instanceof ListView) {
                ListView lv = (ListView)parent;
                if (lv != null) {
                    lv.setDivider(null);
                }
            }

            if (parent.getParent() != null) {
                ((View) parent.getParent()).setBackgroundColor(Color.TRANSPARENT);
            }

            View imageView = convertView.findViewById(R.id.filterCheckImageView);
            imageView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);

            View statusIconImageView = convertView.findViewById(R.id.filterIconImageView);
            statusIconImageView.setVisibility(View.INVISIBLE);

            // The last drop-down row gets a transparent divider and every other row a white one,
            // so no line shows below the final entry.
            if(position == getCount()-1){
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.divinerLayout);
                layout.setBackgroundColor(0);
            }else{
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.divinerLayout);
                layout.setBackgroundColor(Color.WHITE);
            }

            return convertView;
        }
    }
}
