/*
 * Shows a confirmation screen for deleting the current account and, once the user confirms, sends
 * a CompanyRequest built from the company code and the first selection's incorporateId.
 * onCreateView keeps the inflater, container and contents layout, and onResume then calls
 * setupButtons to place the delete layout into contents. The flow goes from the delete button to a
 * ConfirmDialog, then to deleteAccount and its request. On success a completion dialog is shown,
 * and its OK button calls returnToMain, which opens MainActivity with the invalid-account status.
 */
package account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import app.model.ApiResponse;
import app.request.ApiRequest;
import app.request.CompanyRequest;
import app.ui2.TitleBarFragment;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.MainActivity;
import jp.drabelio.android.cl_smart.R;

public class DeleteAccountFragment extends TitleBarFragment {

    /**
     * Assigned in onCreateView only when savedInstanceState is null; setupButtons reads all three.
     */
    public LayoutInflater inflater;
    public ViewGroup container;
    public LinearLayout contents;

    public Button deleteButton;
    public Button backButton;

    public DeleteAccountFragment(){
        titleRes = R.string.home_submenu_delete_account;
    }

    /**
     * Inflates the delete layout without attaching it, wires both buttons, then makes that layout
     * the only child of contents.
     */
    private void setupButtons(){
        View view = inflater.inflate(R.layout.fragment_delete_account, container, false);

        deleteButton = (Button) view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog dialog = new ConfirmDialog(DeleteAccountFragment.this, null);
                dialog.setMessage("本当に削除しますか？");
                dialog.setNegativeButtonRes(R.string.cancel);
                dialog.setPositiveButtonRes(R.string.closeOk);

                dialog.setPositiveListener(new ConfirmDialog.PositiveListener() {
                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        // The request is sent only from this positive listener, so the user must
                        // confirm before anything is deleted.
                        deleteAccount();
                    }
                });

                dialog.showDialog();
            }
        });

        backButton = (Button) view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back stays on this fragment and calls the inherited reloadContent instead of
                // closing it.
                reloadContent();
            }
        });

        // Clearing first keeps contents to a single child however many times onResume runs.
        contents.removeAllViews();
        contents.addView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each call inflates the layout again, and its buttons replace the ones shown before.
        setupButtons();
    }

    private void returnToMain(){
        Intent i = new Intent();
        i.setClass(getContext(), MainActivity.class);
        // MainActivity receives the invalid-account state with an empty message.
        i.putExtra(MainActivity.STATUS_CODE, MainActivity.STATE_ACCOUNT_INVALID);
        i.putExtra(MainActivity.STATUS_MESSAGE, "");

        startActivity(i);
    }

    /**
     * The merchant id is the incorporateId of the member rank in the first entry of the user's
     * selections, read when the request is built.
     */
    public final void deleteAccount(){
        String code = CLApplication.instance.getCompanyCode();
        String merchantUuid = CLApplication.instance.getUserData().selections.get(0).memberRank.incorporateId;

        CompanyRequest request = new CompanyRequest(code, merchantUuid);

        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(ApiRequest r, ApiResponse d) {
                // The dialog_common layout is inflated with no parent, so it becomes the dialog's
                // own content view.
                ViewGroup viewGroup = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);

                TextView txt1View = (TextView)viewGroup.findViewById(R.id.textView1);
                txt1View.setVisibility(View.VISIBLE);
                txt1View.setText("アカウントを削除しました");
                txt1View.setGravity(Gravity.CENTER);

                TextView txt2View = (TextView)viewGroup.findViewById(R.id.textView2);
                txt2View.setVisibility(View.VISIBLE);
                txt2View.setText("アプリのご利用ありがとうございました。");


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setView(viewGroup);

                // Only this button leads to returnToMain; cancelling the dialog in another way
                // closes it and leaves this screen in place.
                builder.setPositiveButton(R.string.closeOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        returnToMain();
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                });

                builder.create();
                builder.show();
            }

            @Override
            public void onError(ApiRequest r, int code, String message) { }
        });
    }

    /**
     * Always returns the shared base layout, but stores inflater, container and contents only on a
     * fresh creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_common_base, container, false);

        if (savedInstanceState != null) {
            return view;
        } else { // Set up the contents only on first creation
            this.inflater = inflater;
            this.container = container;

            contents = (LinearLayout) view.findViewById(R.id.contents);
        }

        return view;
    }
}
