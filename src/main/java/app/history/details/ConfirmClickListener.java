/*
 * Handles a button press on the confirmation dialog that HistoryImageFragment.showConfirmDialog
 * opens. For the positive button, it swaps in a progress dialog naming the chosen button. It then
 * looks up the incorporate id for the fragment's slip and sends a PriceRequest built from the
 * fragment's slip, its detail and the stored request type. RequestCallback later reports the
 * result through this listener's fragment and imageName. The dialog is dismissed whichever button
 * was pressed.
 */
package app.history.details;

import android.content.DialogInterface;

import app.request.ApiRequest;
import app.request.PriceRequest;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final HistoryImageFragment fragment;
    public final String imageName;
    public final int requestType;

    public ConfirmClickListener(HistoryImageFragment fragment, String imageName, int requestType) {
        this.fragment = fragment;
        this.imageName = imageName;
        this.requestType = requestType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.replaceProgressDialog(fragment, fragment.getString(R.string.histroy_details_image_progress, imageName));

            // request confirm api
            final CLApplication app = CLApplication.instance;
            // The incorporate id is looked up by the slip's headCode, so the slip item must be set
            // before the user confirms.
            String incorporateId = app.getUserData().findIncorporateId(fragment.slip.headCode);

            // The request type is 1 for OK and 2 for cancel, as chosen in showConfirmDialog, and
            // the detail's infoPrice is sent along with it.
            ApiRequest request = new PriceRequest(
                incorporateId,
                fragment.slip,
                fragment.detail,
                requestType,
                fragment.detail.bodyInfo.infoPrice);
            request.setCancelled(true);
            RequestCallback requestCallback = new RequestCallback(this);
            request.send(requestCallback);
        }
        dialog.dismiss();
    }
}
