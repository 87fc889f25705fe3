/*
 * Handles taps on the register button: shows a dialog with three description texts and Back and OK
 * buttons, both handled by RegisterInfoDialogListener. That listener reaches the fragment and
 * button through this object's fields.
 */
package account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;

public class RegisterInfoClickListener implements View.OnClickListener {
    /**
     * The fragment gives the dialog listeners its accountStore, accountStatus and navigation; the
     * button lets Back restore the colors that ButtonTouchListener left tinted.
     */
    public final AccountPromptFragment fragment;
    public final CustomButton button;

    public RegisterInfoClickListener(AccountPromptFragment fragment, CustomButton button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // The dialog is inflated through the fragment's activity, so the fragment must be attached
        // when the button is clicked.
        final ViewGroup viewGroup = (ViewGroup)this.fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);

        final TextView textView1 = (TextView) viewGroup.findViewById(R.id.textView1);
        textView1.setText(R.string.online_register_dialog_description1);
        textView1.setTypeface(Typeface.DEFAULT_BOLD);
        textView1.setGravity(Gravity.CENTER);

        final TextView textView2 = (TextView) viewGroup.findViewById(R.id.textView2);
        textView2.setText(R.string.online_register_dialog_description2);
        textView2.setTypeface(Typeface.DEFAULT_BOLD);
        textView2.setGravity(Gravity.CENTER);
        textView2.setVisibility(View.VISIBLE);

        final TextView textView3 = (TextView) viewGroup.findViewById(R.id.textView3);
        textView3.setText(R.string.online_register_dialog_description3);
        textView3.setGravity(Gravity.CENTER);
        textView3.setVisibility(View.VISIBLE);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.fragment.getActivity());
        dialogBuilder.setView(viewGroup);

        // One listener serves both buttons and tells them apart by the which value.
        DialogInterface.OnClickListener confirmListener = new RegisterInfoDialogListener(this);
        dialogBuilder.setNegativeButton(R.string.back, confirmListener);
        dialogBuilder.setPositiveButton(R.string.closeOk, confirmListener);

        dialogBuilder.create();
        dialogBuilder.show();
    }

}
