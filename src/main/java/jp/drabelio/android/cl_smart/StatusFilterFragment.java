/*
 * Lets the user pick one status code from a list and reports it together with the company choice
 * held in the inherited selectedIndex. The constructor fills two parallel lists: labels as string
 * resource IDs and values as status codes. onCreateView binds them to a single-section list
 * through StatusFilterAdapter. Tapping a row only moves selectedStatusIndex and repaints the list.
 * onRightClick closes the modal and passes the chosen company and status code to the listener,
 * while onLeftClick reports a cancel; selectStatus can preset both choices.
 */
package jp.drabelio.android.cl_smart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui2.SectionedListAdapter;

import java.util.ArrayList;

/**
 * ステータス絞り込み画面のFragment
 */
public class StatusFilterFragment extends CompanyFilterFragment {
    /** ステータス フィルタ しない */
    public static final int STATUS_FILTER_ALL = -1;
    /** ステータス　借りる */
    public static final int STATUS_TAKE = 1;
    /** ステータス　返す */
    public static final int STATUS_RETURN = 3;
    /** ステータス キャンセル */
    public static final int STATUS_CANCEL = 6;
    /** ステータス　なし */
    public static final int STATUS_NONE = 0;
    /** ステータス 保留状態　1001 */
    public static final int STATUS_KEEP = 1001;

    /**
     * Parallel to statusLabels: entry i is the status code for label i, so both lists must always
     * be appended together.
     */
    public ArrayList<Integer> statusValues;
    public ArrayList<Integer> statusLabels;
    /**
     * This is an index into statusValues, not a status code; its default 0 selects the first
     * entry, STATUS_FILTER_ALL.
     */
    public int selectedStatusIndex;

    public OnStatusFilterListener statusListener;
    public StatusFilterAdapter statusAdapter;

    @Override
    public void onLeftClick() {
        super.onLeftClick();
        // The inherited cancel tells the company listener; this screen's caller listens here.
        if(statusListener != null) {
            statusListener.onCancel();
        }
    }

    @Override
    public void onRightClick() {
        ((ModalActivity)getActivity()).closeModal();
        if(statusListener != null) {
            // Turns the row index into its code, e.g. index 2 sends STATUS_RETURN (3); the company
            // part is the inherited selectedIndex.
            statusListener.onStatusSelected(selectedIndex, statusValues.get(selectedStatusIndex));
        }
    }

    /**
     * 選択済のステータスを指定する
     *
     * @param statusKey 選択済のステータス
     * @param companyKey 選択済の企業
     */
    public void selectStatus(int companyKey, int statusKey) {
        selectedIndex = companyKey;
        // Linear search for the first row holding that code; if none matches, selectedStatusIndex
        // keeps its previous value, e.g. for STATUS_KEEP (1001) when the keep row was not added.
        for(int i = 0; i < statusValues.size(); i++) {
            // get(i) is unboxed here, so == compares numeric values rather than Integer identity.
            if(statusValues.get(i) == statusKey) {
                this.selectedStatusIndex = i;
                break;
            }
        }

        // The status list is adapter2's.
        if(statusAdapter != null) {
            statusAdapter.notifyDataSetChanged();
        }
    }

    public void setOnStatusFilterListener(OnStatusFilterListener listener) {
        this.statusListener = listener;
    }

    public interface OnStatusFilterListener {
        void onStatusSelected(int companyKey, int statusKey);
        void onCancel();
    }

    public class StatusFilterAdapter extends SectionedListAdapter {

        public StatusFilterAdapter(Context context) {
            super(context);
        }

        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public int getRowCount(int section) {
            // One row per label: 5 rows, or 6 when the keep option is available.
            return statusLabels.size();
        }

        @Override
        public String getSectionTitle(int section) {
            return null;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getRowView(Item item, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // Reuses the company filter's row layout and inflates it without a parent, which
                // is what the InflateParams suppression covers.
                convertView = inflater.inflate(R.layout.row_company_filter, null);
            }
            TextView nameText = (TextView) convertView.findViewById(R.id.companyNameTextView);
            // Labels hold string resource IDs, which are resolved through the fragment's resources
            // each time a row is bound.
            nameText.setText(getResources().getString(statusLabels.get(item.rowIndex)));

            String bgColor = "#FFFFFF";
            // Both branches assign a colour so that a recycled row never keeps another row's grey
            // highlight.
            if(selectedStatusIndex == item.rowIndex) {
                bgColor = "#DCDCDC";
            } else {
                bgColor = "#FFFFFF";
            }
            convertView.setBackgroundColor(Color.parseColor(bgColor));
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // With a single view type, any row's view can be recycled for any other row.
            return 1;
        }

        @Override
        public int getRowViewType(Item item) {
            return 0;
        }
    }

    public StatusFilterFragment() {
        super();

        this.titleRes = R.string.company_status_filter_title;
        this.leftTextRes = R.string.company_filter_cancel;
        this.rightTextRes = R.string.company_filter_ok;

        // Filling the lists in the constructor means they exist before onCreateView or
        // selectStatus read them.
        populateStatusOptions();
    }

    /**
     * Being final, this method cannot be replaced by a subclass override while the constructor
     * runs. It reads CLApplication.instance during construction, so that instance must already be
     * set.
     */
    public final void populateStatusOptions() {
        statusLabels = new ArrayList<>();
        statusValues = new ArrayList<>();

        statusLabels.add(R.string.history_status_filter_all);
        statusValues.add(STATUS_FILTER_ALL);

        statusLabels.add(R.string.history_status_filter_take);
        statusValues.add(STATUS_TAKE);

        statusLabels.add(R.string.history_status_filter_return);
        statusValues.add(STATUS_RETURN);

        statusLabels.add(R.string.history_status_filter_cancel);
        statusValues.add(STATUS_CANCEL);

        statusLabels.add(R.string.history_status_filter_none);
        statusValues.add(STATUS_NONE);

        // The keep entry is appended last, so the indices of the first five rows never depend on
        // this flag.
        if(CLApplication.instance.getUserData().keepAvailable) {
            statusLabels.add(R.string.history_status_filter_keep);
            statusValues.add(STATUS_KEEP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_company_status_filter, container, false);
        // When restored from saved state, the bare layout is returned with no title, adapter or
        // click listener set. statusAdapter may therefore stay null, which selectStatus checks
        // for.
        if((savedInstanceState != null)) {
            return v;
        }

        setTitleText(getResources().getString(R.string.company_status_filter_title));

        TextView statusTitle = (TextView) v.findViewById(R.id.statusTitle);
        statusTitle.setText(R.string.history_status_filter_title);

        ListView listView = (ListView) v.findViewById(R.id.statusListView);
        statusAdapter = new StatusFilterAdapter(this.getActivity());
        listView.setAdapter(statusAdapter);

        // リストビューの項目を選択した場合のアクションを指定
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rowIndex, not the raw list position, indexes statusValues, because the adapter
                // maps positions to section rows.
                SectionedListAdapter.Item item = statusAdapter.getItemAt(position);
                selectedStatusIndex = item.rowIndex;
                // Rebinds the visible rows so that getRowView moves the grey highlight to the
                // tapped row.
                statusAdapter.notifyDataSetChanged();
            }
        });

        CLApplication.suspend();
        return v;
    }
}
