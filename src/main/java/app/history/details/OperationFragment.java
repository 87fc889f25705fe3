/*
 * Builds a one-section menu of actions for a receipt (reserve return, locker, payment) and sends
 * each tapped row to a modal screen, the point-entry fragment or a web intent. setSlip and
 * setReceipt must be called before the view is created and before onResume, since both read those
 * fields. If an initial action is set, onCreateView opens that modal at once and skips the menu.
 * It also sets reopenPending, so the next onPause raises the static needsReload flag. onResume
 * then calls reloadContent when that flag or HistoryDetailsFragment.needsRefresh is set.
 */
package app.history.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.Receipt;
import app.model.SaleDetail;
import app.model.Slip;
import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;

import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;

public class OperationFragment extends TitleBarFragment {

    /**
     * Codes stored in menuActions and initialAction. ACTION_NONE means no modal is opened on view
     * creation.
     */
    public static final int ACTION_NONE = -1;
    public static final int ACTION_RESERVE_RETURN = 1;
    public static final int ACTION_LOCKER = 2;
    public static final int ACTION_POINT_PAYMENT = 9;

    /**
     * Static, so it is shared by every instance: onPause sets it after an initial-action modal,
     * and onResume clears it and reloads.
     */
    public static boolean needsReload;

    public Slip slip;
    public Receipt receipt;
    public ListView listView;
    public ArrayList<String> menuTitles;
    /**
     * Parallel to menuTitles: entry i holds the action code for row i, so both lists must be
     * filled in the same order.
     */
    public ArrayList<Integer> menuActions;
    public MenuAdapter menuAdapter;

    /**
     * True only from an initial-action modal launch in onCreateView until the following onPause.
     */
    public boolean reopenPending = false;
    public int initialAction = ACTION_NONE;

    public OperationFragment() {
        super();
        this.leftTextRes = R.string.back;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Starting the modal pauses this fragment, and the pending flag becomes needsReload so
        // that returning from the modal reloads content.
        if (reopenPending) {
            reopenPending = false;
            OperationFragment.needsReload = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Throws if setSlip was never called, because slip is dereferenced here.
        this.setTitleText(getString(R.string.history_receipt_no_format, slip.slipNo));

        // The two checks are independent, so when both flags are set reloadContent runs twice in
        // one resume.
        if (HistoryDetailsFragment.needsRefresh) {
            reloadContent();
        }

        if (needsReload) {
            needsReload = false;
            reloadContent();
        }
    }

    public static void setNeedsReload(boolean value) {
        needsReload = value;
    }

    /**
     * Looks for "point" and "id" entries in the payment params. Only a point value above zero
     * opens PointFragment; any other case falls back to the web intent. Example: point=120, id=500
     * gives PointFragment with balance 120 and id 500; point=0, or pointPayment false, gives the
     * web intent. A non-numeric value makes Integer.valueOf throw NumberFormatException. With
     * duplicate names the last value wins, yet haveData stays true once any positive point is
     * seen.
     */
    public final void openPointFragment() {
        boolean haveData = false;

        int pointUseValue = 0;
        int pointId = 0;

        if(receipt.payment.pointPayment) {
            int count = receipt.payment.params.size();
            int i = 0;

            for(i = 0; i < count; i++) {
                Receipt.NameValue param = receipt.payment.params.get(i);

                if(param.name.equals("point")) {
                    // ポイント値取得
                    pointUseValue = Integer.valueOf(param.value);

                    // 使用可能な場合
                    if(pointUseValue > 0) {
                        // 有効データあり
                        haveData = true;
                    }
                }

                if (param.name.equals("id")) {
                    // ポイントID取得
                    pointId = Integer.valueOf(param.value);
                }
            }
        }

        // ポイントが有効な場合
        if(haveData) {
            PointFragment fragment = new PointFragment();
            fragment.setReceipt(receipt);
            fragment.setPointInfo(pointUseValue, pointId);
            // ポイント入力画面へ遷移
            navigateTo(fragment);
        } else {
            Intent intent = HistoryDetailsFragment.createWebIntent(receipt);
            startActivity(intent);
        }
    }

    /**
     * position indexes menuActions. A code with no branch here does nothing.
     */
    public final void runMenuAction(int position) {
        if (menuActions.get(position) == ACTION_RESERVE_RETURN) {
            openReturnReserveModal();
        } else if (menuActions.get(position) == ACTION_LOCKER) {
            openLockerModal();
        } else if(menuActions.get(position) == ACTION_POINT_PAYMENT) {
            openPointFragment();
        }
    }

    public void setSlip(Slip value) {
        this.slip = value;
    }

    /**
     * Replaces saleBody on the passed Receipt object itself, keeping only lines with a finishDate.
     * An empty body stays an empty list.
     */
    public void setReceipt(Receipt value) {
        this.receipt = value;

        // finishDate が設定された明細のみ残す
        ArrayList<SaleDetail> temList = new ArrayList<>();
        for(SaleDetail i : receipt.saleBody) {
            if(i.finishDate != null) {
                temList.add(i);
            }
        }

        // 再生成
        receipt.saleBody = temList;
    }

    /**
     * Rebuilt on every view creation in the order reserve, locker, payment. reserve and locker are
     * dereferenced without a null check. The payment row is added whenever payment is non-null,
     * and its title is formatted with creditKind.
     */
    public final void buildMenu() {
        this.menuTitles = new ArrayList<>();
        this.menuActions = new ArrayList<>();

        if (receipt.reserve.reserveFlag) {
            menuTitles.add(getString(R.string.return_reserve_button));
            menuActions.add(ACTION_RESERVE_RETURN);
        }

        if (receipt.locker.visible) {
            menuTitles.add(getString(R.string.histroy_details_menu_locker));
            menuActions.add(ACTION_LOCKER);
        }

        if(receipt.payment != null) {
            menuTitles.add(String.format(getString(R.string.histroy_details_menu_payment), receipt.payment.creditKind));
            menuActions.add(ACTION_POINT_PAYMENT);
        }
    }

    public final void openLockerModal() {
        LockerFragment fragment = new LockerFragment();
        fragment.setLocker(this.slip);
        fragment.setReceipt(this.receipt);
        // Shown through ModalActivity with the hosting activity, so this fragment is paused
        // meanwhile.
        ModalActivity.startModal(getActivity(), fragment);
    }

    public final void openReturnReserveModal() {
        ReturnReserveFragment fragment = new ReturnReserveFragment();
        fragment.setSlip(slip);
        fragment.setReceipt(receipt);
        ModalActivity.startModal(getActivity(), fragment);
    }

    public void setInitialAction(int value) {
        this.initialAction = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.sub_menu, container, false);
        this.reopenPending = false;

        // Only the reserve and locker codes open a modal and set reopenPending. Any other non-NONE
        // code returns the bare layout with no adapter and no pending flag.
        if (initialAction != ACTION_NONE) {
            switch (initialAction) {
                case ACTION_RESERVE_RETURN:
                    openReturnReserveModal();
                    break;
                case ACTION_LOCKER:
                    openLockerModal();
                    break;
                default:
                    return view;
            }
            this.reopenPending = true;
            return view;
        }

        this.buildMenu();

        // buildMenu must run first, because the adapter's row count reads menuTitles.
        this.menuAdapter = new MenuAdapter(getActivity());

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                OperationFragment.this.runMenuAction(position);
            }
        });

        return view;
    }

    /**
     * Single section with a single row type and no section title. Rows are read straight from the
     * outer fragment's menuTitles.
     */
    public class MenuAdapter extends SectionedListAdapter {

        public MenuAdapter(Context context) {
            super(context);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getRowViewType(Item rowItem) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public int getRowCount(int section) {
            return OperationFragment.this.menuTitles.size();
        }

        @Override
        public String getSectionTitle(int section) {
            return null;
        }

        @Override
        public View getRowView(Item rowItem, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only the text is reset for the new index.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_menu, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(menuTitles.get(rowItem.rowIndex));

            return convertView;
        }

    }

}
