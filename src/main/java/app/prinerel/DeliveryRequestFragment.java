/*
 * Loads the delivery record for the current card each time the fragment resumes, then builds one
 * of two screens from the response's requestFlag. In register mode the user picks a date and one
 * of its time slots, and a list of items is coloured by whether each falls at or before that slot.
 * In cancel mode the screen shows the stored request text. The bottom button sends the chosen
 * date, slot code, flag and selected items in one request. The card must be set before the
 * fragment resumes, because loading, building and sending all read it; booking, mode, the pickers
 * and selectedSlips are shared between these steps.
 */
package app.prinerel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;
import jp.drabelio.android.cl_smart.base.CustomNumberPicker;

import account.HomeMenuFragment;

import app.dialog.ProgressDialog;
import app.history.details.HistoryFragment;
import app.model.AddressSelections;
import app.model.ApiResponse;
import app.model.Delivery;
import app.request.ApiRequest;
import app.request.SlipItemsRequest;
import app.request.StoreCodeRequest;
import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;

public class DeliveryRequestFragment extends TitleBarFragment {
    /**
     * Read by loadData, buildView and sendRequest, so it must be set before onResume runs.
     */
    public AddressSelections.AddressSelection card;
    public void setCard(AddressSelections.AddressSelection card) {
        this.card = card;
    }

    /**
     * Called from loadData's success callback with this fragment and its card, before the view is
     * rebuilt from the response.
     */
    public interface SelectionListener {
        void onSelected(DeliveryRequestFragment slipListFragment, AddressSelections.AddressSelection addressSelection);
    }

    public SelectionListener listener;
    public SelectionListener getListener() {
        return listener;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public LayoutInflater inflater;
    public ViewGroup container;

    /**
     * Only resource ids are set here; the right title-bar button closes the modal in onRightClick.
     */
    public DeliveryRequestFragment() {
        titleRes = R.string.delivery_request_title;

        rightTextRes = R.string.close;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Kept because buildView inflates again later from the request callback, outside
        // onCreateView.
        this.inflater = inflater;
        this.container = container;

        View view = inflater.inflate(R.layout.fragment_common_base, container, false);

        if (savedInstanceState != null) {
            return view;
        }

        // Looked up only on a fresh creation; buildView later replaces this container's children.
        this.contentsView = view.findViewById(R.id.contents);

        return view;
    }

    public LinearLayout contentsView;

    /**
     * Loading starts from onResume instead of onCreateView, so contentsView already exists when the
     * response arrives and buildView adds to it.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadData();
    }

    public ProgressDialog progressDialog;
    public Delivery booking;
    /**
     * Dismisses any earlier progress dialog so only one is shown at a time. On success it notifies
     * the listener, keeps the response as booking and rebuilds the content. On error it shows an
     * error dialog and leaves the current content as it is.
     */
    public void loadData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this, R.string.common_getting_data_progress_message);
        progressDialog.showDialog();

        String incorporateId = card.memberRank.incorporateId;
        ApiRequest apiRequest = new StoreCodeRequest(incorporateId, card);
        apiRequest.setCancelled(true);
        apiRequest.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(ApiRequest request, ApiResponse response) {
                if (listener != null) {
                    listener.onSelected(DeliveryRequestFragment.this, card);
                }
                progressDialog.dismiss();
                // buildView reads requestFlag, dates and deliveryItem from this object.
                booking = (Delivery)response;
                buildView();
            }

            @Override
            public void onError(ApiRequest request, int errorCode, String message) {
                progressDialog.dismiss();
                ModalActivity.showErrorDialog(getActivity(), errorCode, message);
            }
        });
    }

    /**
     * Inflates a fresh layout and takes mode from the response, then fills the mode-specific part.
     * It swaps the layout into contentsView only at the end, so the default branch, which returns
     * early, leaves the previous content shown.
     */
    private void buildView() {
        View view = inflater.inflate(R.layout.fragment_delivery_request, container, false);

        // A flag of 0 gives the register screen and 1 the cancel screen; any other value reaches
        // the default branch.
        mode = booking.requestFlag;

        // If the colour lookup fails, the error is logged and the layout keeps its default
        // background.
        try {
            view.findViewById(R.id.contentsLayout).setBackgroundColor(CLApplication.getColorHelper().getBackgroundColor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView textView;

        textView = view.findViewById(R.id.copamyNameTextView);
        textView.setText(card.storeDetail.headName);
        textView = view.findViewById(R.id.shopNameTextView);
        textView.setText(card.storeDetail.storeName);

        int buttonResourceId = 0;

        switch (mode) {
            case MODE_REGISTER: {
                buttonResourceId = R.string.delivery_request_button_register;

                // This is the same list object as booking.dates, so the removals below also change
                // booking.dates. That keeps picker indices aligned with the indices used by
                // updateSelectedSlips and sendRequest.
                ArrayList<Delivery.DeliveryDate>dates = booking.dates;
                // A date with no time zone left can't be requested, so it isn't offered.
                for (int i = dates.size() - 1; i >= 0; i--) {
                    if (dates.get(i).timeZones == null || dates.get(i).timeZones.isEmpty()) dates.remove(i);
                }
                int nofDates = dates.size();

                LinearLayout layout = (LinearLayout)view.findViewById(R.id.requestSelectView);

                datePicker = view.findViewById(R.id.requestdate);
                datePicker.setVisibility(View.VISIBLE);
                // One time-slot picker per remaining date, index-aligned with the date picker's
                // values.
                timezonePickers = new CustomNumberPicker[nofDates];

                Paint paint = new Paint();

                DisplayMetrics displayMetrics = getActivity().getApplicationContext().getResources().getDisplayMetrics();
                // density converts dp to px; scaledDensity also includes the user's font scale and
                // converts sp to px.
                float contentScale = displayMetrics.density;
                float realFontScale = displayMetrics.scaledDensity;

                int contentWidth = contentsView.getWidth();
                paint.setTextSize(getResources().getDimension(R.dimen.font_size_l));
                // The width of the date column is taken from the first date's formatted text at
                // the large font size.
                int firstDateTextWidth = (int) (paint.measureText(booking.formatDate(dates.get(0).date)));
                // Example: a width of 1080 px at density 3 loses 144 px of margins; with a 300 px
                // date this leaves 636 px for a slot name.
                int maxTimeTextWidth = contentWidth - (int)(4 * 12 * contentScale) - firstDateTextWidth;

                float minFontSizeRatio = 1.0f;

                String[] dateDisplayValues = new String[nofDates];
                for (int i = 0; i < nofDates; i++) {
                    dateDisplayValues[i] = booking.formatDate(dates.get(i).date);

                    ArrayList<Delivery.TimeSlot> timeZones = dates.get(i).timeZones;
                    int nofTimeZones = timeZones.size();
                    String[] timezoneDisplayValues = new String[nofTimeZones];

                    // The font dimension in px is divided by scaledDensity, giving a size in sp.
                    // For example, 54 px at a scale of 3 gives 18, and the loop then tries 18, 17,
                    // 16 and so on, multiplied back to px.
                    float fontSizeRatio = getResources().getDimension(R.dimen.font_size_l) / realFontScale;
                    for (int j = 0; j < nofTimeZones; j++) {
                        timezoneDisplayValues[j] = timeZones.get(j).name;

                        // shrink the font until the time zone name fits beside the date column
                        while (true) {
                            paint.setTextSize(realFontScale * fontSizeRatio);
                            float nextTimeTextWidth = paint.measureText(timeZones.get(j).name);
                            if (nextTimeTextWidth <= maxTimeTextWidth || fontSizeRatio <= minFontSizeRatio) {
                                break;
                            }
                            // Steps down one scaled unit per pass. The ratio is never reset
                            // between time zones, so a date ends with the smallest size any of its
                            // names needed. It stops at one unit: a name that never fits keeps
                            // the smallest size.
                            fontSizeRatio -= minFontSizeRatio;
                        }
                    }

                    // Called once per date, so the last value passed is that of the last date.
                    CLApplication.instance.setFontSize(fontSizeRatio);

                    // Each date's picker is added to requestSelectView. The date picker listener
                    // hides the old picker and shows the new one.
                    CustomNumberPicker picker = (CustomNumberPicker)inflater.inflate(R.layout.row_cargo_booking_timezone, container, false);
                    picker.setMinValue(0);
                    // Every date offered has a time zone, so the max is never below 0.
                    picker.setMaxValue(nofTimeZones - 1);
                    picker.setDisplayedValues(timezoneDisplayValues);
                    picker.setValue(0);
                    picker.setWrapSelectorWheel(false);
                    timezonePickers[i] = picker;
                    layout.addView(picker);

                    // Changing the slot changes the cut-off time, so the item colours are
                    // recomputed.
                    picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            updateViews();
                        }
                    });
                }

                // Matches the date picker's starting value of 0.
                timezonePickers[0].setVisibility(View.VISIBLE);

                {
                    datePicker.setMinValue(0);
                    datePicker.setMaxValue(nofDates - 1);
                    datePicker.setDisplayedValues(dateDisplayValues);
                    datePicker.setValue(0);
                    datePicker.setWrapSelectorWheel(false);

                    datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            // Both pickers share date indexing. A hidden picker keeps its own
                            // value, so returning to a date restores the slot chosen for it.
                            timezonePickers[oldVal].setVisibility(View.GONE);
                            timezonePickers[newVal].setVisibility(View.VISIBLE);
                            updateViews();
                        }
                    });
                }

                // build item list
                adapter = new SlipListAdapter(getActivity());

                listView = view.findViewById(R.id.listView);
                listView.setVisibility(View.VISIBLE);

                // 選択された場合の日時も考慮してリストの絞込を行う
                updateSelectedSlips();

                listView.setAdapter(adapter);
            }
            break;
            case MODE_CANCEL: {
                // In cancel mode the title is replaced by the confirmation text.
                setTitleText(getString(R.string.delivery_request_confirm));
                buttonResourceId = R.string.delivery_request_button_cancel;
                ScrollView scrollView = view.findViewById(R.id.scrollView1);
                scrollView.setVisibility(View.VISIBLE);

                textView = view.findViewById(R.id.requestTextView);
                textView.setText(booking.deliveryItemText);
            }
            break;
            default:
                // ModalActivity receives the dialog's close. Returning here skips both the button
                // setup and the content swap.
                ModalActivity.showCloseDialog(getActivity(), getString(R.string.delivery_request_target_no_alert), R.string.close, (ModalActivity)getActivity());
                return;
        }

        CustomButton button = view.findViewById(R.id.registerButton);
        button.setText(buttonResourceId);
        // The handler reads mode when the button is clicked, not when it is set up.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode) {
                    case MODE_REGISTER: {
                        sendRequest();
                        return;
                    }
                    case MODE_CANCEL: {
                        // One listener serves both dialog buttons. Only the positive one sends the
                        // request, and the dialog is dismissed either way.
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    sendRequest();
                                }
                                dialog.dismiss();
                            }
                        };
                        ModalActivity.showMessageDialogWithNegative(getActivity(), getString(R.string.delivery_request_cancel_alert), R.string.closeOk, clickListener, R.string.close, clickListener);
                    }
                }
            }
        });

        // The inflated screen replaces the loading-time base content.
        contentsView.removeAllViews();
        contentsView.addView(view);
    }

    /**
     * Compared with booking.requestFlag. sendRequest sends flag 0 for register and 1 for cancel.
     */
    public final int MODE_REGISTER = 0;
    public final int MODE_CANCEL = 1;
    public final int MODE_OTHER = 2;

    public int mode;
    public NumberPicker datePicker;
    public CustomNumberPicker[] timezonePickers;
    public ListView listView;
    public SlipListAdapter adapter;
    /**
     * Keyed by tagNo, so two items with the same tagNo keep only the later one. It is rebuilt only
     * in register mode.
     */
    public Map<String, Delivery.DeliveryDetail> selectedSlips;
    /**
     * Recomputes the selection, then tells the adapter and list to redraw so visible rows pick up
     * the new colours.
     */
    private void updateViews() {
        updateSelectedSlips();

        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }
    /**
     * Fills the map only in register mode; in any other mode it returns without touching
     * selectedSlips.
     */
    private void updateSelectedSlips() {
        if (mode != MODE_REGISTER) {
            return;
        }

        int dateIndex = datePicker.getValue();
        int timezoneIndex = timezonePickers[dateIndex].getValue();
        selectedSlips = new HashMap<>();
        // The date and start-time strings are joined and then parsed. The numeric comparison holds
        // only when they have the same fixed widths as each item's deliveryDate and deliveryTime.
        // Non-digit text throws NumberFormatException.
        long minimumDatetime = Long.valueOf(booking.dates.get(dateIndex).requestDate + booking.dates.get(dateIndex).timeZones.get(timezoneIndex).startTime);
        for (int i = 0; i < booking.deliveryItem.items.size(); i++) {
            Delivery.DeliveryDetail detail = booking.deliveryItem.items.get(i);
            long deliveryDate = Long.valueOf(detail.deliveryDate + detail.deliveryTime);
            // An item is selected when it is due at or before the slot start. For example, with a
            // cut-off of 5001200, an item at 5001130 is taken and one at 5001300 is not.
            if (minimumDatetime >= deliveryDate) {
                selectedSlips.put(detail.tagNo, detail);
            }
        }
    }

    // リストのアダプタ
    public class SlipListAdapter extends SectionedListAdapter {
        /**
         * Shows the delivery items from booking in a single untitled section, with one row type.
         */
        public SlipListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getSectionCount() {
            // With no items there is no section at all, so nothing is drawn.
            if (booking.deliveryItem.items.size() == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getRowCount(int section) {
            // Every item is a row, whether it is selected or not.
            return booking.deliveryItem.items.size();
        }

        @Override
        public int getRowViewType(Item item) {
            return 0;
        }

        @Override
        public String getSectionTitle(int section) {
            return null;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getRowView(Item item, View view, ViewGroup parent) {
            // Recycled rows are reused; a new one is inflated without a parent and attached by the
            // list.
            if (view == null) {
                view = inflater.inflate(R.layout.row_delivery_request, null);
            }
            bindRow(view, item);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Fills a row from the item at its index. All eight labels turn black when the item's
         * tagNo is in selectedSlips and light grey otherwise.
         */
        private void bindRow(View view, Item item) {
            Delivery.DeliveryDetail detail = booking.deliveryItem.items.get(item.rowIndex);

            TextView slipnoTitleLabel = (TextView) view.findViewById(R.id.slipnoTitle);
            TextView slipnoLabel = (TextView) view.findViewById(R.id.slipnoText);
            slipnoLabel.setText(detail.slipNo);

            TextView tagnoTitleLabel = (TextView) view.findViewById(R.id.tagnoTitle);
            TextView tagnoLabel = (TextView) view.findViewById(R.id.tagnoText);
            tagnoLabel.setText(detail.tagNo);

            TextView itemNameLabel = (TextView) view.findViewById(R.id.itemNameTextView);
            itemNameLabel.setText(detail.multiCharName);

            TextView dateLabel1 = (TextView) view.findViewById(R.id.dateTimeTitle1TextView);
            TextView dateLabel2 = (TextView)view.findViewById(R.id.dateTimeSeparatorTextView);
            TextView timeLabel = (TextView)view.findViewById(R.id.dateTimeTextView);
            timeLabel.setText(detail.deliveryText);

            Delivery.DeliveryDetail targetDeliveryItem = selectedSlips.get(detail.tagNo);
            int titleColor = selectedSlips.containsKey(detail.tagNo) ? Color.BLACK : Color.LTGRAY;
            slipnoTitleLabel.setTextColor(titleColor);
            slipnoLabel.setTextColor(titleColor);
            tagnoTitleLabel.setTextColor(titleColor);
            tagnoLabel.setTextColor(titleColor);
            itemNameLabel.setTextColor(titleColor);
            dateLabel1.setTextColor(titleColor);
            dateLabel2.setTextColor(titleColor);
            timeLabel.setTextColor(titleColor);
        }
    }
    // end of list adapter

    public final void sendRequest() {
        // These stay 0 in cancel mode, so cancel sends the first date's requestDate and the code
        // of its first slot.
        int selection = 0;
        int timezoneSelection = 0;
        int requestFlag = 0;
        int completedMessageId = 0;

        int progressMessageId = 0;

        switch (mode) {
            case MODE_REGISTER:
                progressMessageId = R.string.delivery_request_register_progress;
                completedMessageId = R.string.delivery_request_register_completed;
                selection = datePicker.getValue();
                timezoneSelection = timezonePickers[selection].getValue();
                requestFlag = 0;
                break;
            case MODE_CANCEL:
                progressMessageId = R.string.delivery_request_cancel_progress;
                completedMessageId = R.string.delivery_request_cancel_completed;
                requestFlag = 1;
                break;
            default:
                // Error
                return;
        }

        // Cancel mode skips the date filtering, so booking.dates must still hold at least one date
        // with a slot at index 0.
        String requestDate = booking.dates.get(selection).requestDate;
        String timezoneCode = booking.dates.get(selection).timeZones.get(timezoneSelection).code;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this, progressMessageId);
        progressDialog.showDialog();

        String incorporateId = card.memberRank.incorporateId;
        // selectedSlips is filled only by updateSelectedSlips in register mode; cancel mode passes
        // whatever the field holds.
        ApiRequest apiRequest = new SlipItemsRequest(incorporateId, card, requestDate, timezoneCode, requestFlag, selectedSlips);
        apiRequest.setCancelled(true);
        // A final copy, so the anonymous callback can read the message id.
        final int finalCompletedMessageId = completedMessageId;
        apiRequest.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(ApiRequest request, ApiResponse response) {
                progressDialog.dismiss();
                // 履歴をリロードさせる
                HistoryFragment.forceRefresh = true;

                HomeMenuFragment.setPendingLocationRetry(true);

                // Tells the user the request completed; ModalActivity receives the dialog's close.
                ModalActivity.showCloseDialog(getActivity(), getString(finalCompletedMessageId), R.string.closeOk, (ModalActivity)getActivity());
            }

            @Override
            public void onError(ApiRequest request, int errorCode, String message) {
                progressDialog.dismiss();
                ModalActivity.showErrorDialog(getActivity(), errorCode, message);
            }
        });
    }

    @Override
    public void onRightClick() {
        // Closing the title bar closes the whole modal activity after the base handling.
        super.onRightClick();
        ((ModalActivity)getActivity()).closeModal();
    }
}
