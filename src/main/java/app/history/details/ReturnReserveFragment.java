/*
 * Shows a receipt's reservable dates and times and the receipt's sale lines, then sends a
 * reservation request for the chosen date and time. Callers must call setSlip and setReceipt
 * before the view is created, because onCreateView reads both straight away. One date picker
 * selects which per-date time picker is visible. Each picker change runs refresh, which re-applies
 * the time filter to every sale line, updates the register button and redraws the list. Sale line
 * state lives in the pending and enabled flags on the shared SaleDetail objects, which the filter,
 * the row click handler and the adapter all read and write.
 */
package app.history.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;

import app.request.ApiRequest;
import app.request.ReserveRequest;
import app.dialog.ProgressDialog;
import app.model.ApiResponse;
import app.model.Receipt;
import app.model.SaleDetail;
import app.model.Slip;
import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;

public class ReturnReserveFragment extends TitleBarFragment {

    /**
     * Rows shown by the adapter, in row order. Only shipped lines are included, and the list is
     * rebuilt in onCreateView.
     */
    public List<SaleDetail> displayItems;
    public ListView itemList;
    public CustomButton registerButton;
    public ReserveListAdapter adapter;
    public Slip slip;
    public Receipt receipt;
    public NumberPicker datePicker;
    /**
     * One time picker per reserve date, indexed like receipt.reserve.reserveDates and like the
     * date picker's values.
     */
    public NumberPicker[] timePickers;
    public ProgressDialog progressDialog;

    public ReturnReserveFragment() {
        super();
        // Sets the title text and the right-hand title bar button text. onRightClick then closes
        // the modal.
        titleRes = R.string.return_reserve_title;
        rightTextRes   = R.string.close;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_return_reserve, container, false);
        final TextView reserveTextView = (TextView) view.findViewById(R.id.reserveTextView);
        reserveTextView.setText(getString(
                R.string.history_receipt_no_format, slip.slipNo));

        final LinearLayout reserveSelectView = (LinearLayout) view.findViewById(R.id.reserveSelectView);
        final ArrayList<Receipt.ReserveDate> reserveDates = receipt.reserve.reserveDates;
        final String[] dateList = new String[reserveDates.size()];
        // Every reserve date needs at least one time, and there must be at least one date, because
        // later steps index element 0 and use size minus one as the picker maximum.
        timePickers = new NumberPicker[reserveDates.size()];
        for (int i = 0; i < reserveDates.size(); i++) {
            final Receipt.ReserveDate reserveDate = reserveDates.get(i);
            dateList[i] = receipt.reserve.formatDate(reserveDate.requestDate);
            final ArrayList<Receipt.ReserveTime> reserveTimes = receipt.reserve.reserveDates.get(i).reserveTimes;

            final String[] timeList = new String[reserveTimes.size()];
            for (int t=0; t<reserveTimes.size(); t++) {
                final Receipt.ReserveTime t0 = reserveTimes.get(t);
                // Each time value must be at least four characters. For example "1430" is
                // displayed as "14:30", while the raw value is what gets sent and compared.
                timeList[t] = t0.value.substring(0, 2) + ":" + t0.value.substring(2, 4);
            }

            // 時間選択
            final NumberPicker timePicker = (NumberPicker) inflater.inflate(
                    R.layout.row_return_reservetime, container, false);
            timePicker.setMinValue(0);
            timePicker.setMaxValue(reserveTimes.size() - 1);
            timePicker.setDisplayedValues(timeList);
            timePicker.setValue(0);
            timePicker.setWrapSelectorWheel(false);
            timePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // A new time changes which lines pass the time filter, so the list and the
                    // register button are recomputed.
                    refresh();
                }
            });
            timePickers[i] = timePicker;
            reserveSelectView.addView(timePicker);
        }
        // Only the first date's picker is shown here. The date listener then hides the old date's
        // picker and shows the new one, so the visible time picker always matches the selected
        // date.
        timePickers[0].setVisibility(View.VISIBLE);

        // 日付選択
        datePicker = (NumberPicker) view.findViewById(R.id.reservedate);
        // Labels are set before the range. The range maps indexes 0 to size minus one onto
        // dateList, and this matches how timePickers is indexed.
        datePicker.setDisplayedValues(dateList);
        datePicker.setMinValue(0);
        datePicker.setMaxValue(reserveDates.size() - 1);
        datePicker.setValue(0);
        datePicker.setWrapSelectorWheel(false);
        datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                timePickers[oldVal].setVisibility(View.GONE);
                timePickers[newVal].setVisibility(View.VISIBLE);
                refresh();
            }
        });

        buildDisplayItems();
        adapter = new ReserveListAdapter(getActivity());
        itemList = (ListView) view.findViewById(R.id.listView);
        itemList.setAdapter(adapter);
        itemList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
                // The checkbox is enabled only for pending lines (see bindRow), so lines that are
                // outside the selected time or have the dash price cannot be toggled.
                if (checkBox.isEnabled()) {
                    final SaleDetail detail = displayItems.get(position);
                    detail.setEnabled(!detail.enabled);
                    checkBox.setChecked(detail.enabled);
                    updateRegisterEnabled();
                }
            }
        });

        registerButton = (CustomButton)view.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date index chooses both the date text and the time picker to read, so the
                // time index is always looked up within that same date's time list.
                final int dateValue = datePicker.getValue();
                final int timeValue = timePickers[dateValue].getValue();
                final String requestDate = receipt.reserve.reserveDates.get(dateValue).requestDateText;
                final String requestTime = receipt.reserve.reserveDates.get(dateValue).reserveTimes.get(timeValue).value;
                // Dismisses a dialog left over from an earlier tap before replacing the field, so
                // that only one progress dialog is tracked.
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(ReturnReserveFragment.this, R.string.return_reserve_progress);
                progressDialog.showDialog();
                final String incorporateId = CLApplication.instance.getUserData().findIncorporateId(slip.headCode);
                final ApiRequest apiRequest = new ReserveRequest(incorporateId, slip, receipt, requestDate, requestTime);
                apiRequest.setCancelled(true);
                apiRequest.send(new ApiRequest.ResponseListener() {
                    @Override
                    public void onSuccess(ApiRequest request, ApiResponse response) {
                        // On success the slip is marked as checked and the operation screen is
                        // flagged to reload. The close dialog is then shown with this
                        // ModalActivity as its listener.
                        slip.finishCheck = true;
                        progressDialog.dismiss();
                        OperationFragment.setNeedsReload(true);
                        ModalActivity.showCloseDialog(
                                getActivity(), getString(R.string.return_reserve_completed),
                                R.string.closeOk, (ModalActivity) getActivity());
                    }

                    @Override
                    public void onError(ApiRequest request, int code, String message) {
                        progressDialog.dismiss();
                        ModalActivity.showErrorDialog(getActivity(), code, message);
                    }
                });
            }
        });

        // Paired with resume() in onDestroyView().
        CLApplication.suspend();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CLApplication.resume();
    }

    private void selectAll() {
        // Turns on every sale line. onResume calls this before applyTimeFilter, which then turns
        // off any line that does not qualify.
        for (final SaleDetail detail : receipt.saleBody) {
            detail.setEnabled(true);
        }
    }

    /**
     * A line qualifies when its item type flag is 1, its price is not the dash marker, and its
     * finish date and time are not later than the selected slot. A line that has just become
     * eligible is checked by default. A line that was already pending keeps the user's choice.
     * Every other line is unchecked and made non-pending.
     */
    private void applyTimeFilter() {
        final int dateValue = datePicker.getValue();
        final int timeValue = timePickers[dateValue].getValue();
        final Receipt.ReserveDate reserveDate = receipt.reserve.reserveDates.get(dateValue);
        final String date = reserveDate.requestDateText;
        // Seconds are appended so the slot matches the finish time's width. For example, time
        // "1430" becomes "143000", so a finish time of "142959" qualifies and "143001" does not.
        final String time = reserveDate.reserveTimes.get(timeValue).value + "00";
        for (final SaleDetail detail : receipt.saleBody) {
            if (detail.itemTypeFlag == 1 && !detail.priceString.equals("－")) {
                // The slashes are removed so the finish date compares with requestDateText as a
                // plain string. This works only when both strings are digit strings of the same
                // width.
                final int dateCompare = detail.finishDate.replace("/", "").compareTo(date);
                // The line qualifies if its date is earlier, or if the date is the same and the
                // finish time is at or before the slot.
                if (dateCompare <= 0 && (dateCompare != 0 || detail.finishTime.compareTo(time) <= 0)) {
                    if (!detail.pending) {
                        detail.setEnabled(true);
                    }
                    detail.setPending(true);
                } else {
                    detail.setPending(false);
                    detail.setEnabled(false);
                }
            } else {
                detail.setPending(false);
                detail.setEnabled(false);
            }
        }
    }

    /**
     * The button is enabled when at least one displayed line is checked. The loop stops at the
     * first checked line it finds.
     */
    private void updateRegisterEnabled() {
        boolean enabled = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (displayItems.get(i).enabled) {
                enabled = true;
                break;
            }
        }
        registerButton.applyEnabledState(enabled, true);
    }

    private void refresh() {
        applyTimeFilter();
        updateRegisterEnabled();
        adapter.notifyDataSetChanged();
        // Redraws the visible rows so their checkbox states reflect the flags that applyTimeFilter
        // changed.
        itemList.invalidateViews();
    }

    /**
     * Only item type flags 0 and 1 are considered. Lines are grouped by status, and only status 1
     * lines go into displayItems.
     */
    private void buildDisplayItems() throws IllegalStateException {
        displayItems = new ArrayList<>();

        final List<SaleDetail> itemShipped   = new ArrayList<>();
        final List<SaleDetail> reserveList   = new ArrayList<>();
        final List<SaleDetail> cancelledList = new ArrayList<>();

        for (final SaleDetail detail : receipt.saleBody) {
            if (detail.itemTypeFlag != 1 &&
                    detail.itemTypeFlag != 0) {
                continue;
            } else {
                if (detail.status == 1) {
                    itemShipped.add(detail);
                } else if (detail.status == 3) {
                    reserveList.add(detail);
                } else if (detail.status == 6) {
                    cancelledList.add(detail);
                }
                // Fills in a missing price from originalPrice for every type 0 or 1 line.
                // applyTimeFilter and bindRow both call priceString.equals on these lines, so they
                // must not see null.
                if (detail.priceString == null || detail.priceString.length() == 0) {
                    detail.priceString = getResources().getString(R.string.row_history_details_price_format, detail.originalPrice);
                }
            }
        }

        displayItems.addAll(itemShipped);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are reset on every resume: all lines are checked first, then the filter keeps
        // only the lines that qualify for the currently selected date and time.
        selectAll();
        applyTimeFilter();
        updateRegisterEnabled();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        ((ModalActivity) getActivity()).closeModal();
    }

    public void setSlip(final Slip slip) {
        this.slip = slip;
    }

    public void setReceipt(final Receipt receipt) {
        this.receipt = receipt;
    }

    public class ReserveListAdapter extends SectionedListAdapter {
        public ReserveListAdapter(final Context context) {
            super(context);
        }

        @Override
        @SuppressLint("InflateParams")
        public View getRowView(final Item item, View convertView, ViewGroup parent) {
            // Rows are reused when the list recycles them, so bindRow sets every view's state each
            // time instead of relying on the inflated defaults.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_return_reserve, null);
            }

            bindRow(convertView, item);
            return convertView;
        }

        private void bindRow(final View view, final Item item) {
            // item.rowIndex indexes displayItems, which works because there is only one section
            // and its row count is displayItems.size().
            final SaleDetail detail = displayItems.get(item.rowIndex);
            final TextView tagTextView = (TextView)view.findViewById(R.id.tagTextView);
            tagTextView.setText(detail.tagNo);
            final TextView itemNameTextView = (TextView)view.findViewById(R.id.itemNameTextView);
            // Builds the item name, followed by its added function names inside parentheses when
            // there are any. For example, names A and B give the item name, then the open
            // parenthesis, A, the comma resource, B and the close parenthesis.
            StringBuffer name = new StringBuffer(detail.multiCharName);
            if (detail.addFunctionNames.size() > 0) {
                final String comma = getResources().getString(R.string.common_japanese_comma);
                name.append(getResources().getString(R.string.common_parenthesis_open));
                for (int i = 0; i < detail.addFunctionNames.size(); i++) {
                    name.append(detail.addFunctionNames.get(i));
                    if (i < detail.addFunctionNames.size()-1)
                        name.append(comma);
                }
                name.append(getResources().getString(R.string.common_parenthesis_close));
            }
            itemNameTextView.setText(name.toString());
            final ImageView statusImageView = (ImageView)view.findViewById(R.id.statusImageView);
            statusImageView.setImageResource(detail.getStatusCount());
            final ImageView reserveImageView = (ImageView)view.findViewById(R.id.reserveImageView);
            reserveImageView.setVisibility(detail.reserveFlag ? View.VISIBLE : View.GONE);
            final TextView dateTimeTextView = (TextView)view.findViewById(R.id.dateTimeTextView);
            dateTimeTextView.setText(detail.finishTimestamp);
            final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
            // 価格が「－」の明細はチェックボックスを表示しない
            if (detail.priceString.equals("\uff0d")) {
                checkBox.setVisibility(View.GONE);
                dateTimeTextView.setFocusable(true);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                dateTimeTextView.setFocusable(false);
                // The checkbox is enabled only for pending lines, which are the lines that passed
                // the time filter. The row click handler relies on this check.
                if (detail.pending) {
                    checkBox.setEnabled(true);
                    checkBox.setFocusable(false);
                } else {
                    checkBox.setEnabled(false);
                    checkBox.setFocusable(true);
                }
            }
            // Shows the checked state from the shared flag, whether or not the box is visible or
            // enabled.
            checkBox.setChecked(detail.enabled);
        }

        @Override
        public int getRowViewType(Item item) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getSectionCount() {
            // Returns no section when the receipt has no sale lines at all. Otherwise it returns
            // one untitled section that holds all displayed rows.
            if (receipt.saleBody.size() == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getRowCount(int sectionIndex) {
            return displayItems.size();
        }

        @Override
        public String getSectionTitle(int sectionIndex) {
            return null;
        }
    }
}
