/*
 * Point-use screen: it shows the point ID and balance, lets the user switch point use on or off,
 * validates the entered amount and passes it to HistoryDetailsFragment's web intent. setReceipt
 * and setPointInfo must run before onCreateView, which reads receipt.payment and both numbers. The
 * switch listener and the payment button share the EditText. inputPoint keeps the typed value
 * while the switch is off, so turning it back on restores that value.
 */
package app.history.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.ConfirmDialog;
import app.model.Receipt;
import app.ui2.TitleBarFragment;

import jp.drabelio.android.cl_smart.R;

public class PointFragment extends TitleBarFragment{

    public PointFragment() {
        super();
        this.titleRes = R.string.history_details_point_title;
        this.leftTextRes = R.string.back;
    }

    /**
     * Holds the value restored when the switch turns on. It is preset to the full balance when
     * point use starts off, and is otherwise set only when the switch is turned off.
     */
    public String inputPoint;
    public Receipt receipt;
    public int pointBalance;		// 保有ポイント
    public int pointId;            // ポイントID

    @Override
    public void onResume() {
        super.onResume();

        if (HistoryDetailsFragment.needsRefresh) {
            reloadContent();
        }
    }

    /**
     * 編集ポイントをチェックする.
     *
     * @param point int 編集ポイント
     * @return the string ポイント
     */
    public final String clampPoint(int point) {
        // 入力ポイントを補正
        if(this.pointBalance < point) {
            // 入力ポイントが保有ポイントより大きい時、保有ポイントとする
            point = this.pointBalance;
        }

        // Applies both limits in turn, so the result is the smallest of point, balance and
        // pointId. Example: balance 120, id 100, point 120 gives "100".
        if(this.pointId < point) {
            // 入力ポイントがID上限より大きい時、ID上限とする
            point = this.pointId;
        }

        return String.valueOf(point);
    }

    /**
     * 履歴情報を保持する.
     *
     * @param value the value
     */
    public void setReceipt(Receipt value) {
        this.receipt = value;
    }

    /**
     * ポイント情報を保持する.
     *
     * @param point 最大ポイント
     * @param id ポイントID
     */
    public void setPointInfo(int point, int id){
        // Stored without checks. clampPoint and the button validation both compare against these
        // two values.
        pointBalance = point;
        pointId = id;
    }

    /**
     * 画面遷移処理.
     *
     * @param point the point
     */
    public final void confirmPoint(String point){
        // The string is forwarded unchanged, so it is exactly what passed validation.
        Intent intent = HistoryDetailsFragment.createWebIntentWithPoint(receipt, point);
        startActivity(intent);
    }

    /**
     * 入力チェックフィルタ
     */
    public class DigitsOnlyFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Any inserted chunk that is not entirely digits is dropped whole: pasting "12a"
            // inserts nothing.
            if (source.toString().matches("^[0-9]+$")) {
                return source;
            } else {
                return "";
            }
        }
    }
    // 入力チェック用フィルタ設定
    public InputFilter[] inputFilters = new InputFilter[] {
            new DigitsOnlyFilter()
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_history_details_point, container, false);

        // ID情報
        TextView pointIdText = (TextView)view.findViewById(R.id.totalFeeTextView);
        pointIdText.setText(getString(R.string.histroy_details_point_id_title, String.valueOf(pointId)));
        // ポイント情報
        TextView pointText = (TextView)view.findViewById(R.id.totalPointTextView);
        pointText.setText(getString(R.string.histroy_details_point_point_title, String.valueOf(pointBalance)));

        final EditText pointInput = (EditText)view.findViewById(R.id.usePointEditText);
        // Overwrites the first slot of the shared array in place, so the field gets a
        // six-character limit. Typed input therefore stays at or below 999999 and fits in an int
        // later.
        this.inputFilters[0] = new InputFilter.LengthFilter(6);
        // 入力項目フィルタ設定: also for a field the switch turns on later.
        pointInput.setFilters(inputFilters);
        // With point use on by default, the field is prefilled with the clamped balance (balance
        // 120, id 100 shows "100"). Otherwise it shows a disabled "0", and inputPoint keeps the
        // unclamped balance for when the switch turns on.
        if(receipt.payment.pointDefault) {
            String clampPoint = clampPoint(pointBalance);
            pointInput.setText(clampPoint);
        }
        else {
            inputPoint = String.valueOf(pointBalance);
            pointInput.setText("0");
            pointInput.setClickable(false);
            pointInput.setEnabled(false);
        }

        // ポイントスイッチ
        Switch pointSwich = (Switch)view.findViewById(R.id.pointSwitch);
        // Set before the listener is attached, so this initial state does not trigger the save and
        // restore logic.
        pointSwich.setChecked(receipt.payment.pointDefault);
        pointSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Restores the saved value and re-enables editing. If the switch was never turned
                // off, inputPoint may still be null here.
                if(isChecked){
                    // 保存ポイント取得
                    pointInput.setText(inputPoint);
                    pointInput.setClickable(true);
                    pointInput.setEnabled(true);
                }
                else {
                    // 入力ポイント保存
                    inputPoint = String.valueOf(pointInput.getText());
                    pointInput.setText("0");
                    pointInput.setClickable(false);
                    pointInput.setEnabled(false);
                }
            }
        });

        Button paymentButton = (Button)view.findViewById(R.id.maymentButton);
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty, non-digit, above balance, above pointId, and only
                // then navigate. Example: balance 120, id 100, input 110 passes the balance check
                // but shows the ID-limit dialog. With the switch off the field holds "0", which
                // passes whenever both limits are non-negative.
                String point = String.valueOf(pointInput.getText());
                if (point.length() == 0) {
                    // 入力が未入力
                    ConfirmDialog dialog = new ConfirmDialog(PointFragment.this, R.string.histroy_details_point_point_input_error_title);
                    dialog.setMessageRes(R.string.histroy_details_point_point_input_error_not_input);
                    dialog.setPositiveButtonRes(R.string.close);
                    dialog.showDialog();
                } else {
                    Pattern p = Pattern.compile("^[0-9]*$");
                    Matcher m = p.matcher(point);
                    if (!m.matches()) {
                        // 数値以外が入ってる
                        ConfirmDialog dialog = new ConfirmDialog(PointFragment.this, R.string.histroy_details_point_point_input_error_title);
                        dialog.setMessageRes(R.string.histroy_details_point_point_input_error_message);
                        dialog.setPositiveButtonRes(R.string.close);
                        dialog.showDialog();
                    } else {
                        // Safe to parse because the pattern check above guarantees digits only and
                        // the text is not empty.
                        int p_int = Integer.valueOf(point);
                        if (p_int > pointBalance) {
                            // ポイント超え
                            ConfirmDialog dialog = new ConfirmDialog(PointFragment.this, R.string.histroy_details_point_point_input_error_title);
                            dialog.setMessageRes(R.string.histroy_details_point_point_input_error_point_message);
                            dialog.setPositiveButtonRes(R.string.close);
                            dialog.showDialog();
                        } else if (p_int > pointId) {
                            // ID上限　超え
                            ConfirmDialog dialog = new ConfirmDialog(PointFragment.this, R.string.histroy_details_point_point_input_error_title);
                            dialog.setMessageRes(R.string.histroy_details_point_point_input_error_id_message);
                            dialog.setPositiveButtonRes(R.string.close);
                            dialog.showDialog();
                        } else {
                            // 画面遷移
                            confirmPoint(point);

                        }
                    }
                }
            }
        });

        return view;
    }
}
