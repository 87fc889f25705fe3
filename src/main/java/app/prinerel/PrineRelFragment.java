/*
 * Shows the pickup booking screen for one selected store. Each resume fetches booking data, then
 * either lists the bookable days and time slots for registration or shows the booked slot for
 * cancellation. loadBookingData sends the fetch and, on success, stores the response in
 * bookingData and calls buildView, which replaces the content area with a freshly built view.
 * confirmBooking builds the register or cancel request from the same bookingData.days list that
 * fed the pickers, so picker indices map straight onto days and times. card must be set before the
 * first resume, and the host activity must be a ModalActivity.
 */
package app.prinerel;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

import account.HomeMenuFragment;

import app.dialog.ProgressDialog;
import app.model.AddressSelections;
import app.model.ApiResponse;
import app.model.PickupBooking;
import app.request.ApiRequest;
import app.request.CancelSlipRequest;
import app.request.StoreInfoRequest;
import app.ui2.TitleBarFragment;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;
import jp.drabelio.android.cl_smart.base.CustomNumberPicker;

/**
 * 集荷予約画面
 **/
public class PrineRelFragment extends TitleBarFragment {

    /**
     * One picker per offered day, indexed like the date picker's values and bookingData.days;
     * built only outside confirm mode.
     */
    public CustomNumberPicker[] timePickers;
    public NumberPicker datePicker;
    /**
     * Area that buildView fills; its width limits how wide a time label may be drawn.
     */
    public LinearLayout contentsLayout;
    /**
     * Last fetched booking data; buildView removes days without times from its day list in place.
     */
    public PickupBooking bookingData;
    /**
     * Selected store entry; its incorporate id goes into both requests and its store details fill
     * the header texts.
     */
    public AddressSelections.AddressSelection card;
    /**
     * Kept from onCreateView so buildView can inflate later, once the fetch has completed.
     */
    public LayoutInflater inflater;
    public ViewGroup container;
    public BookingCallback callback;
    /**
     * At most one progress dialog at a time: each request dismisses the previous one before
     * showing its own.
     */
    public ProgressDialog progressFragment;
    /**
     * Copied from bookingData.booked in buildView; it chooses cancel over register for the button
     * text, the button action and confirmBooking.
     */
    public boolean isConfirmMode; // 確認モードかどうか（true=確認モード）

    /**
     * Gives the title bar base class its title text and its right-hand close text.
     */
    public PrineRelFragment() {
        super();

        this.titleRes = R.string.home_cargo_booking_title;
        this.rightTextRes = R.string.close;

    }

    /**
     * Notified when a fetch succeeds, before bookingData is replaced and the view is rebuilt.
     */
    public interface BookingCallback {
        /**
         * 集荷予約情報の取得完了時に呼ばれる
         */
        void onBookingSelected(PrineRelFragment bookingFragment,
                               AddressSelections.AddressSelection session);
    }

    public BookingCallback getCallback() {
        return callback;
    }

    public void setCallback(BookingCallback convertCallback) {
        this.callback = convertCallback;
    }

    public void setCard(AddressSelections.AddressSelection card) {
        this.card = card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // フラグメントに渡す引数からインスタンス変数へレイアウトを設定
        this.inflater = inflater;
        this.container = container;

        // Base layout whose contents area later receives the booking view built by buildView.
        View rootView = inflater.inflate(R.layout.fragment_common_base, container, false);

        // When saved state is present, the root is returned without looking up the contents area.
        if (savedInstanceState != null) {
            return rootView;
        }

        contentsLayout = (LinearLayout) rootView.findViewById(R.id.contents);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches again on every resume, so coming back to the screen reloads the slots and
        // rebuilds the view.
        loadBookingData();
    }

    /**
     * Closes the modal; the cast requires the host activity to be a ModalActivity.
     */
    @Override
    public void onRightClick() {
        super.onRightClick();

        ((ModalActivity) getActivity()).closeModal();
    }

    /**
     * 取得した集荷予約情報から画面を組み立てる
     */
    private void buildView() {
        // レイアウトを設定します。
        LinearLayout layout;
        // A new root is inflated on each build and attached only at the end, in place of the
        // previous content.
        View rootView = inflater.inflate(R.layout.fragment_cargo_booking, container, false);

        // 確認モードかどうか
        isConfirmMode = bookingData.booked ? true : false;

        // テーマカラーを背景色に設定する
        try {
            // Any exception while applying the theme colour is printed and ignored, so the rest of
            // the screen still builds.
            final View rootLayout = rootView.findViewById(R.id.contentsLayout);
            rootLayout.setBackgroundColor(CLApplication.getColorHelper().getThemeColor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        layout = (LinearLayout) rootView.findViewById(R.id.prineRel);

        // 会社名・営業所名を設定する
        TextView textView = (TextView) rootView.findViewById(R.id.copamyNameTextView);
        // The header texts come from the selected store card, not from the fetched booking data.
        textView.setText(card.storeDetail.headName);
        textView = (TextView) rootView.findViewById(R.id.shopNameTextView);
        textView.setText(card.storeDetail.storeName);

        int nStringId;

        if (isConfirmMode) {
            // 確認時の画面表示

            // タイトルを変更
            setTitleText(this.getString(R.string.cargo_booking_confirm));

            // 集荷日の表示グループをVisibleに
            View requestCancelGroup = rootView.findViewById(R.id.pickupDateLayout);
            requestCancelGroup.setVisibility(View.VISIBLE);

            //テキストビューの背景を設定します
            LinearLayout pickupDateTextLayout =
                    (LinearLayout) rootView.findViewById(R.id.pickupDateTextLayout);
            pickupDateTextLayout.setBackgroundResource(R.drawable.large_text_view_frame);

            //表示登録ボタンのテキストにキャンセルを表示
            nStringId = R.string.cargo_booking_button_cancel;

            // 集荷予定日
            TextView reserveDateTextView = (TextView) rootView.findViewById(R.id.requestTextView);
            reserveDateTextView.setText("集荷予定日");

            // 予約日付
            textView = (TextView) rootView.findViewById(R.id.requestDateTextView);
            // Shows the first day and its first time, the same slot confirmBooking cancels, so a
            // booked result needs at least one day with one time.
            textView.setText(bookingData.formatDate(bookingData.days.get(0).date));

            // 予約時間
            textView = (TextView) rootView.findViewById(R.id.requestTimeTextView);
            textView.setText(bookingData.days.get(0).times.get(0).label);
        } else {
            // 未確認時の画面表示

            // 表示登録ボタン文言を変更
            nStringId = R.string.cargo_booking_button_register;

            // 画面表示用データ
            ArrayList<PickupBooking.PickupDay> items = bookingData.days;
            // A day with no time left can't be booked, so it isn't offered.
            for (int i = items.size() - 1; i >= 0; i--) {
                // Walking backward keeps the indices of days not yet checked stable while
                // removing. This is bookingData.days itself, so confirmBooking later indexes the
                // same trimmed list.
                if (items.get(i).times.isEmpty()) items.remove(i);
            }
            // Number of offered days; sizes the date labels and the time picker array.
            int cntItem = items.size();

            // 画面に表示
            LinearLayout selectLayout =
                    (LinearLayout) rootView.findViewById(R.id.requestSelectView);
            selectLayout.setVisibility(View.VISIBLE);

            // 日付・時間帯選択領域
            LinearLayout selectTimeLayout =
                    (LinearLayout) rootView.findViewById(R.id.requestTimeSelectView);

            // 日付
            datePicker = (NumberPicker) rootView.findViewById(R.id.requestdate);

            // 時間
            timePickers = new CustomNumberPicker[cntItem];

            //コンテンツ領域の横幅を取得
            int nCookbookWidth = contentsLayout.getWidth();
            //dpをpxへ変換
            float dpToPx = getActivity().getApplicationContext().getResources().
                    getDisplayMetrics().density;

            //スケールは端末ごとに異なる
            float fSc = getActivity().getApplicationContext().getResources().
                    getDisplayMetrics().scaledDensity;

            // One paint is reused: first to measure the date text, then to test each time label at
            // shrinking sizes.
            Paint pwdPaint = new Paint();

            //テキストサイズセット
            pwdPaint.setTextSize(getResources().getDimension(R.dimen.font_size_l));

            //先頭の日付文字列の横幅を基準とする
            String sWhole;
            // The first offered day's date sets the reference width, so at least one day must
            // remain after trimming.
            sWhole = items.get(0).date;

            // Room left for a time label beside the date picker. E.g. width 1080 px at density 3
            // (48 dp = 144 px) with a 300 px date gives 1080 − 144 − 300 = 636 px. This is
            // measured before the loop changes the paint's text size.
            int nHorizontalSpan = nCookbookWidth       //コンテンツ領域の横幅から
                    - (int) (dpToPx * 48)           //48dp分をマイナス
                    - (int) pwdPaint.measureText(bookingData.formatDate(sWhole));//テキストの横幅をマイナス

            //文字列の配列作成
            String[] commodityNames = new String[cntItem];

            // 表示に対応した分取得
            for (int i = 0; i < commodityNames.length; i++) {

                // Display text for day i; index i also selects timePickers[i] and
                // bookingData.days[i].
                commodityNames[i] = bookingData.formatDate(items.get(i).date);

                ArrayList<PickupBooking.PickupTime> items1 = items.get(i).times;
                int cntItem1 = items1.size();

                //文字列の配列作成
                String[] commodityNames1 = new String[cntItem1];
                // Each day starts again at the large font in scaled units, e.g. 54 px / 3 = 18.
                float fFontSize = getResources().getDimension(R.dimen.font_size_l)
                        / fSc;

                // 時間帯ごとに、横幅に収まるフォントサイズを求める
                for (int k = 0; k < commodityNames1.length; k++) {

                    commodityNames1[k] = items1.get(k).label;

                    // Shrinks the font by 1 unit until the label fits, down to 1 unit: with a
                    // span of zero or less (the layout not measured yet) nothing fits.
                    while (true) {
                        // Converts the scaled size back to pixels before measuring.
                        pwdPaint.setTextSize(fSc * fFontSize);

                        // The size is not reset between labels of one day, so it only shrinks and
                        // ends at the largest size that fits every label of the day, or at 1.
                        if (pwdPaint.measureText(items1.get(k).label)
                                > nHorizontalSpan && fFontSize > 1) {
                            fFontSize -= 1;
                        } else {
                            break;
                        }
                    }
                }
                // Stored on the application object before this day's picker is inflated.
                CLApplication.instance.setFontSize(fFontSize);

                CustomNumberPicker timePicker =
                        (CustomNumberPicker) inflater.inflate(R.layout.row_cargo_booking_timezone,
                                container, false);

                timePicker.setMinValue(0);
                // Every day offered has a time, so the max value is never below 0.
                timePicker.setMaxValue(commodityNames1.length - 1);
                timePicker.setDisplayedValues(commodityNames1);
                timePicker.setValue(0);
                // Without wrapping, the wheel stops at the first and last time slot.
                timePicker.setWrapSelectorWheel(false);

                timePickers[i] = timePicker;

                // Added in day order, so the child order matches timePickers.
                selectTimeLayout.addView(timePicker);

            }

            // 最初のピッカーを表示する
            timePickers[0].setVisibility(View.VISIBLE);

            datePicker.setMinValue(0);
            // Same range as timePickers, so any date value is a valid index into it.
            datePicker.setMaxValue(commodityNames.length - 1);
            datePicker.setDisplayedValues(commodityNames);
            datePicker.setValue(0);
            datePicker.setWrapSelectorWheel(false);

            //日付変更時のイベント宣言
            datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                // Hides the picker of the day left and shows the new day's; a hidden picker keeps
                // its own selection for confirmBooking.
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    //前回値を非表示にし、新しい値を表示する
                    timePickers[oldVal].setVisibility(View.GONE);
                    timePickers[newVal].setVisibility(View.VISIBLE);
                }
            });
        }

        //表示登録ボタン
        CustomButton button = (CustomButton) rootView.findViewById(R.id.registerButton);
        button.setBackgroundDrawableRadius(0);
        button.setText(nStringId);

        //クリックした時のイベント処理、集荷予約を呼び出す
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In confirm mode a yes/no dialog comes first: only the positive button sends the
                // cancellation, and either button dismisses the dialog.
                if (isConfirmMode) {
                    DialogInterface.OnClickListener listener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        confirmBooking();
                                    }
                                    dialog.dismiss();
                                }
                            };
                    // ダイアログを表示以下のとおり（YES or NO）
                    ModalActivity.showMessageDialogWithNegative(getActivity(),
                            getString(R.string.cargo_booking_cancel_alert),
                            R.string.closeOk, listener,
                            R.string.close, listener);

                } else {
                    // Registration sends at once, without a prompt.
                    confirmBooking();
                }
            }
        });

        // Each resume loads and builds again, so the new view replaces the one shown before.
        contentsLayout.removeAllViews();
        contentsLayout.addView(rootView);
    }

    /**
     * 集荷予約を確定する
     */
    public final void confirmBooking() {
        // Confirm mode cancels the booked slot at day 0, time 0 with flag 1; otherwise the picked
        // slot is registered with flag 0.
        int nSelectedDate, nSelectedTime, nStringId, nStringIdComplete;
        String sRequestDate, sRequestTime;
        int nCanceled;

        // メッセージの参照資源
        if (isConfirmMode) {
            nSelectedDate = 0;
            nSelectedTime = 0;
            nStringId = R.string.cargo_booking_cancel_progress;
            nStringIdComplete = R.string.cargo_booking_cancel_completed;
            nCanceled = 1;

        } else {
            //選択された日付を取得する
            nSelectedDate = datePicker.getValue();

            //選択された時間を取得する
            nSelectedTime = timePickers[nSelectedDate].getValue();
            nStringId = R.string.cargo_booking_register_progress;
            nStringIdComplete = R.string.cargo_booking_register_completed;
            nCanceled = 0;
        }

        //選択された日付、時間をパラメーターとして設定する。
        sRequestDate = bookingData.days.get(nSelectedDate).dateCode;
        // Codes come from the trimmed day list, e.g. date value 2 and time value 1 send
        // days[2].dateCode and days[2].times[1].timeCode.
        sRequestTime = bookingData.days.get(nSelectedDate).times.get(nSelectedTime).timeCode;

        // Dismisses any earlier progress dialog, so only one is ever on screen.
        if (progressFragment != null) {
            progressFragment.dismiss();
        }

        progressFragment = new ProgressDialog(this, nStringId);
        progressFragment.showDialog();

        String incorporateId = 
                card.memberRank.incorporateId;

        // 集荷予約の登録・キャンセル
        ApiRequest request = new CancelSlipRequest(
                incorporateId,
                card, sRequestDate, sRequestTime, nCanceled);
        request.setCancelled(true);

        // Final copy so the anonymous listener can read the chosen completion message.
        final int completedMessage = nStringIdComplete;

        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(ApiRequest request, ApiResponse response) {

                // Progress is dismissed before the completion dialog, whose close button is
                // handled by the host ModalActivity.
                progressFragment.dismiss();

                // Raises a pending flag on HomeMenuFragment after a successful register or cancel.
                HomeMenuFragment.setPendingLocationRetry(true);

                ModalActivity.showCloseDialog(getActivity(),
                        getString(completedMessage),
                        R.string.closeOk,
                        ((ModalActivity) getActivity()));

            }

            @Override
            public void onError(ApiRequest request, int errorCode, String errorMessage) {

                // On error the progress dialog is dismissed and the error shown; the screen stays
                // as it was built.
                progressFragment.dismiss();
                ModalActivity.showErrorDialog(getActivity(), errorCode, errorMessage);
            }
        });

    }

    /**
     * APIから集荷依頼情報を取得し、レイアウトに追加する
     */
    public void loadBookingData() {

        // Dismisses any progress dialog still showing, e.g. from an earlier resume.
        if (progressFragment != null) {
            progressFragment.dismiss();
        }

        progressFragment = new ProgressDialog(this, R.string.common_getting_data_progress_message);

        progressFragment.showDialog();

        String url = 
                card.memberRank.incorporateId;

        ApiRequest request = new StoreInfoRequest(url, card);
        request.setCancelled(true);

        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(ApiRequest request, ApiResponse response) {

                // The callback runs before bookingData is replaced, so it still sees the previous
                // data, or null on the first load.
                if (getCallback() != null) {
                    getCallback().onBookingSelected(PrineRelFragment.this, card);
                }

                // Progress is dismissed before the cast below; the response must be a
                // PickupBooking for buildView to read it.
                progressFragment.dismiss();

                // 取得した集荷予約情報を保持
                bookingData = (PickupBooking) response;

                // 画面を組み立てる
                buildView();
            }

            @Override
            public void onError(ApiRequest request, int errorCode, String errorMessage) {

                progressFragment.dismiss();
                ModalActivity.showErrorDialog(getActivity(), errorCode, errorMessage);
            }
        });
    }
}
