/*
 * Handles the registration info dialog. OK with the general flag set either asks the user to
 * confirm the stored head name, through UpdateDialogListener, or starts the online QR scan when no
 * head code is stored. Without the flag, OK opens the online URL when online is 2 and otherwise
 * runs checkRegistrationStatus. Back undoes the pressed tint on the register button.
 */
package account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.R;

public class RegisterInfoDialogListener implements DialogInterface.OnClickListener {
    /**
     * Reached through its fragment and button fields; UpdateDialogListener follows the same chain.
     */
    public final RegisterInfoClickListener clickListener;

    public RegisterInfoDialogListener(RegisterInfoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {

            if(CLApplication.instance.isGeneralFlagSet()) {
                // General Registration
                CLSmartManager store = clickListener.fragment.accountStore;
                String headCode = store.getStringPref(CLSmartManager.headCodeKey);
                // A stored head code, such as one saved by the confirm step of scanOnlineQr, leads
                // to the confirmation dialog; an empty one goes straight to the permission check
                // and the scanner.
                if(headCode.length() > 0) {
                    // General has a user loaded
                    final ViewGroup viewGroup = (ViewGroup)clickListener.fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);

                    // HeadName
                    final TextView headNameTextView = (TextView) viewGroup.findViewById(R.id.textView1);
                    headNameTextView.setText(store.getStringPref(CLSmartManager.headNameKey));
                    headNameTextView.setGravity(Gravity.CENTER);
                    headNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);

                    // Question
                    final TextView userQuestionTextView = (TextView) viewGroup.findViewById(R.id.textView2);
                    userQuestionTextView.setText(R.string.account_qrcode_notread_company_confirm_message);
                    userQuestionTextView.setGravity(Gravity.CENTER);
                    userQuestionTextView.setVisibility(View.VISIBLE);

                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(clickListener.fragment.getActivity());
                    dialogBuilder.setView(viewGroup);

                    // One listener serves both buttons: OK continues registration, Back clears the
                    // prefs and scans again.
                    final DialogInterface.OnClickListener confirmListener = new UpdateDialogListener(this);
                    dialogBuilder.setNegativeButton(R.string.account_qrcode_notread_company_confirm_negative_button, confirmListener);
                    dialogBuilder.setPositiveButton(R.string.account_qrcode_notread_company_confirm_positive_button, confirmListener);

                    dialogBuilder.create();
                    dialogBuilder.show();
                }
                else {
                    // General has no user loaded yet
                    if(clickListener.fragment.accountStore.requestCameraPermission(clickListener.fragment, clickListener.fragment.getActivity(), CLSmartManager.REQUEST_CAMERA_ONLINE_QR)) {
                        clickListener.fragment.scanOnlineQr();
                    }
                }
            }
            else {
                // Online 2 opens accountStatus.onlineUrl in a browser; any other value goes
                // through the phone number check.
                if(clickListener.fragment.accountStatus.online == 2) {
                    // Open the registration URL
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickListener.fragment.accountStatus.onlineUrl));
                    clickListener.fragment.startActivity(browserIntent);
                }
                else {
                    clickListener.fragment.checkRegistrationStatus();
                }
            }
        }
        else if(which == DialogInterface.BUTTON_NEGATIVE) {
            // Reset the button colors
            clickListener.fragment.tintDrawable(clickListener.button.getBackground(), Color.WHITE);
            clickListener.button.setTextColor(Color.BLACK);
        }
    }
}
