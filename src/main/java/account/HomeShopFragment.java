/*
 * Shows the user's registered shops as a list with one notice switch per shop, sends the switch
 * states to the server on request, and registers new shops by scanning a QR code. The fragment's
 * shops list and noticeFlags array run in parallel by index: switches write into the array, the
 * update request reads both, and a successful reply copies the flags back into the shop objects. A
 * scan goes through parsing, the busy guard, a check for the usage agreement, and the add-shop
 * call. On success it selects the new shop, rebuilds the flags and shows a result dialog. The busy
 * flag blocks further scans until a dialog is dismissed.
 */
package account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.MainActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.menu.UseAgreementActivity;

import scanner.QrScanner;

import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;

import app.model.AddressSelections;
import app.model.ApiResponse;
import app.model.MemberRank;
import app.model.StoreDetail;
import app.model.StoreInfo;

import app.request.ApiRequest;
import app.request.NoticeListRequest;

import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog;

/**
 * ホーム、加盟店リスト
 * 加盟店追加 QRコード読み取り
 */
public class HomeShopFragment extends TitleBarFragment {

    /**
     * Only sets the title resource used by the base class; views and data are set up later in
     * onCreateView.
     */
    public HomeShopFragment() {
        titleRes = R.string.home_shop_title;
    }

    /**
     * Holds the same list object as the user data's memberRanks, not a copy, so edits to its
     * entries change the shared user data.
     */
    public List<MemberRank> shops;
    public ShopAdapter adapter;

    /**
     * Index i matches shops.get(i) and list row i; it holds the unsent switch states.
     */
    public boolean[] noticeFlags;
    /**
     * Set true once a scanned code parses, and cleared only by dialog dismiss listeners or by an
     * unlisted failure reason, so scans arriving in between are ignored.
     */
    public boolean busy;
    /**
     * Decided during a scan and read in the add-shop success callback to choose whether the
     * agreement screen is opened.
     */
    public boolean needsAgreement = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home_shop, container, false);

        // On re-creation from saved state the layout is returned without an adapter or click
        // listeners, so the list stays empty and the buttons do nothing.
        if (savedInstanceState != null) {
            return view;
        }

        // 加盟店をリスト
        shops = CLApplication.instance.getUserData().memberRanks;

        // リストアダプタ
        if (noticeFlags == null || noticeFlags.length != shops.size()) {
            // One flag per shop, kept in the same order as shops, so that row index i and
            // shops.get(i) always refer to the same entry. It is only built when absent or when
            // the shops changed in number, so flags the user already toggled are kept.
            noticeFlags = new boolean[shops.size()];
            for (int i = 0; i < shops.size(); i++) {
                noticeFlags[i] = shops.get(i).notice;
            }
        }
        // The adapter reads row counts and shop data straight from the user data, not from the
        // shops field.
        adapter = new ShopAdapter(getActivity());
        ListView listView = view.findViewById(R.id.shopListView);
        listView.setAdapter(adapter);

        // 通知設定更新
        Button button = view.findViewById(R.id.noticeUpdateButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(R.string.home_update_notice_progress);

                // Sends the whole current flag array, including switches the user did not touch.
                NoticeListRequest request = new NoticeListRequest(shops, noticeFlags);
                request.send(new ApiRequest.ResponseListener() {
                    @Override
                    public void onSuccess(ApiRequest request, ApiResponse response) {
                        hideProgress();
                        // The model is changed only after the server accepts the update, so a
                        // failed request leaves each shop's notice value unchanged. The loop runs
                        // over noticeFlags.length, which relies on the array being as long as
                        // shops.
                        for (int i = 0; i < noticeFlags.length; i++) {
                            shops.get(i).notice = noticeFlags[i];
                        }

                        ConfirmDialog dialog = new ConfirmDialog(HomeShopFragment.this, R.string.home_update_notice_completed);
                        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The screen is reloaded only after the user closes the completion
                                // dialog.
                                reloadContent();
                            }
                        });
                        dialog.showDialog();
                    }

                    @Override
                    public void onError(ApiRequest request, int code, String message) {
                        // On error only the progress is hidden; the toggled flags stay in the
                        // array and can be sent again.
                        hideProgress();
                    }
                });
            }
        });

        // 読み取り
        button = view.findViewById(R.id.barcodeButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Scanning starts here only when the permission call returns true, and the request
                // code marks this as the shop QR case.
                if (CLApplication.instance.getAppState().requestCameraPermission(HomeShopFragment.this, getActivity(), CLSmartManager.REQUEST_CAMERA_SHOP_QR)) {
                    startQrScan();
                }
            }
        });


        return view;
    }

    public void startQrScan() {
        QrScanner scanner = new QrScanner();
        // scanMode is a static field, so this setting applies to every scanner, not just this
        // instance.
        QrScanner.scanMode = 1; // 読み取りモード

        // 結果をリスナーで受け取り、解析
        scanner.setListener(new QrScanner.QrScanListener() {
            @Override
            public boolean onScanned(String code) {
                // 処理中は無視する
                if (busy || ((MainActivity)getActivity()).isDialogShowing()) {
                    return false; // 操作無効
                }

                // バーコードを解析
                final CLSmartManager.BarcodeInfo info = CLApplication.instance.getAppState().parseCodes(code);
                // A code that cannot be parsed is dropped without setting busy, so the scanner
                // keeps accepting codes.
                if (info == null) {
                    return false;
                }

                // 読み取り成功
                busy = true;

                // 無効なコードの場合、エラーを表示して終了
                if (info.needsUpdate) {
                    final ConfirmDialog dialog = new ConfirmDialog(HomeShopFragment.this, R.string.common_invalid_qr_code);
                    dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            busy = false;
                        }
                    });
                    dialog.showDialog();
                    return false;
                }

                // まだ規約に同意がされていない場合、規約同意画面へ遷移
                if (CLApplication.instance.isGeneralFlagSet()) {
                    needsAgreement = true; // 同意画面を出す

                    {
                        AddressSelections selections = CLApplication.instance.getUserData();
                        for (int i = 0; i < selections.memberRanks.size(); i++) {
                            MemberRank rank = selections.memberRanks.get(i);
                            if (rank.headCode.equals(info.headCode)) {
                                needsAgreement = false; // 規約に同意しているので同意画面は出さない
                                break;
                            }
                        }
                    }
                }

                // 進捗ダイアログを表示
                final ProgressDialog progress = new ProgressDialog(HomeShopFragment.this, R.string.home_regist_shop_progress_message);
                progress.showDialog();

                // 読み取ったコードを処理
                CLApplication.instance.getAppState().addShop(info.incorporateId, info.headCode, info.storeCode, new CLSmartManager.ResultCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {

                        // 追加された企業/店舗を選択
                        AddressSelections selections = CLApplication.instance.getUserData();
                        int selectionIndex;
                        // The loop stops at the first selection whose head code and store code
                        // both match the scan. If none matches, selectionIndex ends equal to the
                        // selection count, and that value is passed on as is.
                        for (selectionIndex = 0; selectionIndex < selections.selections.size(); selectionIndex++) {
                            AddressSelections.AddressSelection selection = selections.selections.get(selectionIndex);
                            if (selection.memberRank.headCode.equals(info.headCode)) {
                                // The scanned store code is compared with the card's store code.
                                if (selection.storeDetail.storeCode.equals(info.storeCode)) {
                                    break; // 企業コードと、店舗を探す
                                }
                            }
                        }

                        // 狙いの加盟店を選択し、加盟店がアクティブな状態に変える
                        CLApplication.instance.setDisplayCode(info.headCode);
                        CLApplication.instance.setSelectedShopIndex(selectionIndex);
                        CLApplication.instance.setShopRegistered(true);

                        progress.dismiss();
                        // Rebuilds noticeFlags from the updated member ranks, so the array again
                        // matches the new shop count.
                        refreshShops();

                        // 利用規約同意画面を表示
                        if (needsAgreement) {
                            // The agreement activity is started before the success dialog is
                            // shown, and the new company's head code is passed in the extras.
                            Intent intent = new Intent(requireContext(), UseAgreementActivity.class);
                            intent.putExtra("runtime", false);
                            intent.putExtra("headcode", info.headCode);
                            startActivity(intent);
                        }

                        // 登録成功メッセージ
                        StoreInfo store = (StoreInfo) response;
                        String message = getString(R.string.account_regist_account_message_format, store.headName, store.storeName);

                        ConfirmDialog successDialog = new ConfirmDialog(HomeShopFragment.this, R.string.home_regist_shop_success_title);
                        successDialog.setMessage(message);
                        // The dismiss listener is attached before showDialog, so closing the
                        // dialog clears busy and reloads the screen.
                        showAlert(successDialog);
                        successDialog.showDialog();
                    }

                    @Override
                    public void onFailure(int reason, String message) {
                        progress.dismiss();
                        handleRegistError(reason, message);
                    }
                });

                return false;
            }
        });

        // 読み取り終了時に加盟店データを読み直す
        scanner.setFinishedListener(new QrScanner.QrScanFinishedListener() {
            @Override
            public void onScanFinished() {
                refreshShops();
            }
        });

        navigateTo(scanner);
    }

    // 登録エラー
    private void handleRegistError(int reason, String message) {
        ConfirmDialog dialog = null;

        switch (reason) {
            case 2:
                dialog = new ConfirmDialog(HomeShopFragment.this, R.string.home_already_regist_shop_title);
                dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        busy = false;
                    }
                });
                break;

            case 3:
                dialog = new ConfirmDialog(HomeShopFragment.this, R.string.account_auth_error_title);
                dialog.setMessageRes(R.string.home_shop_regist_auth_failed);
                showAlert(dialog);
                break;

            case 4:
                dialog = new ConfirmDialog(HomeShopFragment.this, R.string.account_regist_failed_title);
                dialog.setMessageRes(R.string.account_regist_failed_message_invalid_infomation);
                showAlert(dialog);
                break;

            default:
                busy = false;
                break;
        }

        if (dialog != null) {
            dialog.showDialog();
        }
    }

    // 閉じたら処理中を解除し、画面を更新するリスナーを設定
    private void showAlert(ConfirmDialog dialog) {
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                busy = false;
                reloadContent();
            }
        });
    }

    // 読み取り直後にデータを読み直す
    public final void refreshShops() {
        shops = CLApplication.instance.getUserData().memberRanks;

        // リストアダプタ
        {
            noticeFlags = new boolean[shops.size()];
            for (int i = 0; i < shops.size(); i++) {
                noticeFlags[i] = shops.get(i).notice;
            }
        }
    }

    // 加盟店ごとのリストアイテム表示とビュー
    public class ShopAdapter extends SectionedListAdapter {

        public ShopAdapter(Context context) {
            super(context);
        }

        @Override
        public int getRowViewType(Item item) {
            return 0;
        }

        @Override
        public int getRowCount(int section) {
            return CLApplication.instance.getUserData().memberRanks.size();
        }

        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public String getSectionTitle(int section) {
            return null;
        }

        @Override
        public boolean isRowEnabled(Item item) {
            // Rows do not respond to selection; only the switch inside each row takes input.
            return false;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getRowView(Item item, View view, ViewGroup parent) {
            // Recycled row views are reused as they are, so every child must be rebound below.
            if (view == null) {
                view = inflater.inflate(R.layout.row_home_shop, null);
            }

            // トグルスイッチ（通知の可否）
            Switch toggle = (Switch) view.findViewById(R.id.noticeSwitch);
            // The listener reads the row from the tag when it fires, because a recycled switch may
            // now show another row.
            toggle.setTag(item); // 行情報をタグに保持
            // The new listener is set before setChecked, so the change event writes the same value
            // back to this row's own index and not to the row the view showed before.
            toggle.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Item item = (Item) buttonView.getTag();
                    noticeFlags[item.rowIndex] = isChecked; // お知らせフラグ変更
                }
            });
            toggle.setChecked(noticeFlags[item.rowIndex]);

            // 取引グループと店舗を表示
            bindCompanyShops(view, item.rowIndex);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        // 加盟店一覧を表示
        @SuppressLint("InflateParams")
        public final void bindCompanyShops(View view, int sectionIndex) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.companyShopsList);
            // Old children are cleared because a recycled view still holds the previous shop's
            // groups.
            linearLayout.removeAllViews();

            MemberRank shop = CLApplication.instance.getUserData().memberRanks.get(sectionIndex);

            // 取引グループを表示
            for (MemberRank.TradeGroup tradeGroup : shop.tradeGroups) {
                // Each trade group gets its own layout, and the store name rows are nested inside
                // it rather than added to the outer list.
                LinearLayout tradeNameLayout = (LinearLayout) inflater.inflate(R.layout.row_home_shop_item_trade_name, null);
                TextView tradeNameTextView = (TextView) tradeNameLayout.findViewById(R.id.tradeNameTextView);
                tradeNameTextView.setText(tradeGroup.tradeName);
                linearLayout.addView(tradeNameLayout);

                // 所属する店舗
                for (StoreDetail store : tradeGroup.members) {
                    LinearLayout shopNameLayout = (LinearLayout) inflater.inflate(R.layout.row_home_shop_item_shop_name, null);
                    TextView nameTextView = (TextView) shopNameLayout.findViewById(R.id.shopNameTextView);
                    nameTextView.setText(store.storeName);
                    tradeNameLayout.addView(shopNameLayout); // 所属する店舗
                }

                // 改行
                Space space = new Space(HomeShopFragment.this.getActivity().getApplicationContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) HomeShopFragment.this.getResources().getDimension(R.dimen.row_shop_name_space));
                linearLayout.addView(space, params); // 取引グループ
            }
        }
    }
}
