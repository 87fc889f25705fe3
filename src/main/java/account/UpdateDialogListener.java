/*
 * Handles the dialog that asks whether the stored head name is right. OK continues registration
 * the same way as the non-general branch of RegisterInfoDialogListener. Back wipes all stored
 * prefs and scans a new online QR code.
 */
package account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.drabelio.android.cl_smart.CLSmartManager;

public class UpdateDialogListener implements DialogInterface.OnClickListener {
    public final RegisterInfoDialogListener dialogListener;

    public UpdateDialogListener(RegisterInfoDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fragment is reached through both listener links to use its status, store and
        // navigation.
        final AccountPromptFragment fragment = this.dialogListener.clickListener.fragment;
        if(which == DialogInterface.BUTTON_POSITIVE) {
            // Continue with the button
            if (fragment.accountStatus.online == 2) {
                // Open the registration URL
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.accountStatus.onlineUrl));
                fragment.startActivity(browserIntent);
            }
            else {
                fragment.checkRegistrationStatus();
            }
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Back button
            CLSmartManager accountStore = fragment.accountStore;
            // Clearing first removes the stored head code, so a later register tap with the
            // general flag set goes straight to the scanner instead of this dialog.
            accountStore.clearAllPrefs();

            if(accountStore.requestCameraPermission(fragment, fragment.getActivity(), CLSmartManager.REQUEST_CAMERA_ONLINE_QR)) {
                fragment.scanOnlineQr();
            }
        }
    }
}
