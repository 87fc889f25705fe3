/*
 * Receives the result of the PriceRequest sent by ConfirmClickListener and reports it through that
 * listener's fragment. Both outcomes first dismiss the fragment's current progress dialog. On
 * success it shows a completion message naming the chosen button, passing the host ModalActivity
 * to showCloseDialog. On failure it shows an error dialog with the returned code and message.
 */
package app.history.details;

import androidx.fragment.app.FragmentActivity;

import app.model.ApiResponse;
import app.request.ApiRequest;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;

public class RequestCallback implements ApiRequest.ResponseListener {
    public final ConfirmClickListener listener;

    public RequestCallback(final ConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ApiRequest request, ApiResponse response) {
        this.listener.fragment.progressDialog.dismiss();
        FragmentActivity activity = this.listener.fragment.getActivity();
        ModalActivity.showCloseDialog(
            activity,
            this.listener.fragment.getString(R.string.histroy_details_image_completed, this.listener.imageName),
            R.string.closeOk,
            (ModalActivity)this.listener.fragment.getActivity());
    }

    @Override
    public void onError(ApiRequest request, int errorCode, String message) {
        this.listener.fragment.progressDialog.dismiss();
        ModalActivity.showErrorDialog(this.listener.fragment.getActivity(), errorCode, message);
    }
}
