/*
 * Wraps an existing Dialog in a DialogFragment so a fragment manager can show it, and forwards
 * cancel events to an optional listener. The factories reject a null dialog, clear its cancel and
 * dismiss listeners and store it; onCreateDialog then hands that dialog to the framework. A
 * fragment created without a dialog, for instance by the framework itself, turns off dialog
 * showing and returns an empty AlertDialog instead.
 */
package app.signing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ErrorDialogFragment extends DialogFragment {

    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public @Nullable Dialog alertDialog;

    /**
     * Creates a new DialogFragment to display the dialog
     *
     * @param dialog the dialog to display
     */
    public static @NonNull ErrorDialogFragment newInstance(@NonNull Dialog dialog) {
        return newInstanceWithCancelListener(
            dialog,
            /* cancelListener= */ null);
    }

    public static @NonNull ErrorDialogFragment newInstanceWithCancelListener(
        @NonNull Dialog dialog, @Nullable DialogInterface.OnCancelListener cancelListener) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();

        dialog = com.google.android.gms.common.internal.Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Clears the dialog's own listeners; cancel handling goes through onCancel and
        // cancelListener instead.
        dialog.setOnCancelListener(null); // Set the default framework listeners to null
        dialog.setOnDismissListener(null);
        dialogFragment.dialog = dialog;

        // A null listener leaves the field null, so onCancel then does nothing.
        if (cancelListener != null) {
            dialogFragment.cancelListener = cancelListener;
        }
        return dialogFragment;
    }

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (this.dialog == null) {
            // With no stored dialog the fragment stops showing as a dialog; the placeholder alert
            // is created once and reused on later calls.
            setShowsDialog(false);
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(com.google.android.gms.common.internal.Preconditions.checkNotNull(getContext())).create();
            }
            return this.alertDialog;
        }
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Forwards the cancel only when a listener was given.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
