package app.signing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.c_2;

import d.m0_2;
import d.o0_2;

public class ErrorDialogFragment extends c_2 {

    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public @o0_2 Dialog alertDialog;

    /**
     * Creates a new DialogFragment to display the dialog
     *
     * @param dialog the dialog to display
     */
    public static @m0_2 ErrorDialogFragment newInstance(@m0_2 Dialog dialog) {
        return newInstanceWithCancelListener(
            dialog,
            /* cancelListener= */ null);
    }

    public static @m0_2 ErrorDialogFragment newInstanceWithCancelListener(
        @m0_2 Dialog dialog, @o0_2 DialogInterface.OnCancelListener cancelListener) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();

        // Fails on a null dialog with the given message instead of failing later.
        dialog = a5.s_2.l(dialog, "Cannot display null dialog");
        // Clears listeners already set on the dialog; cancellation is routed through onCancel and
        // the stored cancelListener instead.
        dialog.setOnCancelListener(null); // Set the default framework listeners to null
        dialog.setOnDismissListener(null);
        dialogFragment.dialog = dialog;

        if (cancelListener != null) {
            dialogFragment.cancelListener = cancelListener;
        }
        return dialogFragment;
    }

    @Override
    public @m0_2 Dialog x3(@o0_2 Bundle savedInstanceState) {
        // With no dialog, for example after the fragment is recreated by the framework, an empty
        // AlertDialog is created once and reused.
        if (this.dialog == null) {
            // Passes false so the placeholder dialog is created as not cancelable.
            D3(false);
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(a5.s_2.k(d0())).create();
            }
            return this.alertDialog;
        }
        return dialog;
    }

    @Override
    public void H3(@m0_2 FragmentManager manager, @o0_2 String tag) {
        super.H3(manager, tag);
    }

    @Override
    public void onCancel(@m0_2 DialogInterface dialog) {
        // The cancel listener is optional; without one, cancelling does nothing here.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
