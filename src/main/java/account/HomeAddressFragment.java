/*
 * Shows and edits the home address tied to one card inside a modal screen. onResume calls
 * loadAddress, which uses the card's incorporateId to send an IncorporateRequest. On success it
 * keeps the AddressData, tells the listener, and showAddressForm fills the form into contents.
 * From that form, the zip button geocodes the zip into address1, and the register button calls
 * registerAddress, which sends an AddressRequest and also starts onLeftClick's user-data reload.
 * Both requests share progressDialog, and showAddressForm needs the fields that onCreateView sets.
 */
package account;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog;
import app.mapping.DataUpdater;
import app.model.AddressData;
import app.model.AddressSelections;
import app.model.ApiResponse;
import app.request.AddressRequest;
import app.request.ApiRequest;
import app.request.IncorporateRequest;
import app.ui2.TitleBarFragment;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;

public class HomeAddressFragment extends TitleBarFragment {
    /**
     * Called from loadAddress's success callback with this fragment and the loaded card, before
     * the form is built.
     */
    public interface AddressListener {
        void onAddressSelected(HomeAddressFragment frmgr, AddressSelections.AddressSelection ad_selection);
    }

    public LinearLayout contents;
    public ViewGroup container;
    public LayoutInflater inflater;
    /**
     * Set this through setCard before onResume runs, because loadAddress and registerAddress
     * both read its merchant id to get the auth token.
     */
    public AddressSelections.AddressSelection card;
    /**
     * Set true by beginLoading; nothing in this class sets it back.
     */
    public boolean loading = false;
    /**
     * Result of the last successful loadAddress; showAddressForm reads its zip, address1 and
     * address2.
     */
    public AddressData address;
    /**
     * Shared by loadAddress and registerAddress; each dismisses the earlier one before showing its
     * own, so a repeat call does not leave the old dialog on screen.
     */
    public ProgressDialog progressDialog;
    public AddressListener listener;
    /**
     * Assigned in showAddressForm, so it stays null until the first form has been built.
     */
    public CustomButton zipUpdateButton;

    public HomeAddressFragment(){
        titleRes = R.string.home_address_title;
        rightTextRes = R.string.close;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The address load starts from this hook, so card must already be set by then.
        loadAddress();
    }

    /**
     * The refresh callbacks are empty, so the refresh result has no effect on this screen.
     */
    private void beginLoading(){
        loading = true;
        CLApplication.instance.getUpdateHelper().refreshAll(new DataUpdater.Callback() {
            @Override
            public void onSuccess() { }
            @Override
            public void onError(int errCode, String errMsg) { }
        });
    }

    /**
     * Shows a progress dialog and reloads user data. Both outcomes hide the progress dialog, and
     * only failure code 3 opens the auth error dialog, with the server message or a default text.
     */
    @Override
    public void onLeftClick() {
        showProgress(R.string.common_getting_data_progress_message);
        CLApplication.instance.getAppState().reloadUserData(new CLSmartManager.ResultCallback() {
            @Override
            public void onFailure(int code, String message) {
                hideProgress();

                if (code == 3) {
                    ConfirmDialog dialog = new ConfirmDialog(HomeAddressFragment.this, R.string.account_auth_error_title);
                    dialog.setMessageOrDefault(R.string.account_auth_error_message_reload, message);
                    dialog.showDialog();
                }
            }
            @Override
            public void onSuccess(ApiResponse response) {
                hideProgress();
            }
        });

        // This runs as soon as reloadUserData is sent, not from its callback, so the coupon fetch
        // overlaps that request.
        beginLoading();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        ((ModalActivity) getActivity()).closeModal();
    }

    public void setCard(AddressSelections.AddressSelection card){
        this.card = card;
    }

    /**
     * Forward-geocodes the zip text to at most one point, reverse-geocodes that point, and writes
     * a guess into address1EditText only. An empty first lookup or an IOException leaves the field
     * as it was.
     */
    public void lookupAddressByZip(String address) {
        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocationName(address, 1);

            if (addresses.size() != 0) {
                Address _location = addresses.get(0);
                // Reverse-geocode the first match to get a full address line
                List<Address> full_address = geocoder.getFromLocation(_location.getLatitude(), _location.getLongitude(), 1);
                // No address for the point leaves the field unchanged too.
                if (full_address.isEmpty()) return;

                Address location = full_address.get(0);
                // Takes the second space-separated token of the first address line; for example,
                // "A B C" gives "B". A line with no space is taken whole.
                String[] address_words = location.getAddressLine(0).split(" ", 0);
                String address_one_slice = address_words[address_words.length > 1 ? 1 : 0];

                // Picks the street part to cut out of the slice: thoroughfare first, then feature
                // name, else empty to mean none.
                String address_line;
                if(location.getThoroughfare()!=null){
                    address_line = location.getThoroughfare();
                }else if(location.getFeatureName()!=null){
                    address_line = location.getFeatureName();
                }else{
                    address_line = "";
                }

                String[] split_postalcodes = null;

                if(address_line!=""){
                    // String.split treats address_line as a regular expression and keeps the text
                    // around it; for example, slice "ABCstreet5" split by "street5" gives ["ABC"].
                    split_postalcodes = address_one_slice.split(address_line, 0);
                }else{
                    split_postalcodes = null;
                }

                EditText address1EditText = (EditText) getView().findViewById(R.id.address1EditText);

                // With a sub-admin area, the forward match's admin area, sub-admin area and
                // locality are joined with no separators; otherwise the street-stripped text or
                // the whole slice is used.
                if(_location.getSubAdminArea()!=null){
                    address1EditText.setText(_location.getAdminArea() + _location.getSubAdminArea() + _location.getLocality());
                }else{
                    // The labeled block lets break skip the fallback, so only one setText runs on
                    // this branch.
                    view:{
                        if(split_postalcodes!=null){
                            address1EditText.setText(split_postalcodes[0]);
                            break view;
                        }
                        address1EditText.setText(address_one_slice);
                    }
                } 
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any open progress dialog, then requests the card's address data; on error it shows
     * an error dialog and builds no form.
     */
    public void loadAddress(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(this, R.string.common_getting_data_progress_message);
        progressDialog.showDialog();

        // A null card throws NullPointerException here.
        String authToken = card.memberRank.incorporateId;
        ApiRequest request = new IncorporateRequest(authToken);

        request.setCancelled(true);

        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(ApiRequest r, ApiResponse d) {
                // The listener is told before the dialog is dismissed and before the form is
                // built.
                if (listener!=null){
                    listener.onAddressSelected(HomeAddressFragment.this, card);
                }
                progressDialog.dismiss();
                // The cast expects IncorporateRequest to answer with AddressData.
                address = (AddressData) d;

                showAddressForm();
            }

            @Override
            public void onError(ApiRequest r, int code, String message) {
                progressDialog.dismiss();
                ModalActivity.showErrorDialog(getActivity(), code, message);
            }
        });
    }

    public AddressListener getListener(){
        return this.listener;
    }

    /**
     * Sends the three field values as typed. On success it raises HomeMenuFragment's pending
     * location retry flag and shows a completion dialog that closes through the ModalActivity.
     */
    public final void registerAddress(String zip, String address1, String address2){
        int progMsgId = R.string.address_register_progress;
        int complMsgId = R.string.address_register_completed;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(this, progMsgId);
        progressDialog.showDialog();

        String authToken = card.memberRank.incorporateId;
        ApiRequest request = new AddressRequest(authToken, zip, address1, address2);

        request.setCancelled(true);

        request.send(new ApiRequest.ResponseListener() {
            public void onSuccess(ApiRequest request, ApiResponse response) {
                progressDialog.dismiss();

                HomeMenuFragment.setPendingLocationRetry(true);

                ModalActivity.showCloseDialog(getActivity(), getString(complMsgId), R.string.closeOk, (ModalActivity) getActivity());
            }

            public void onError(ApiRequest request, int code, String message) {
                progressDialog.dismiss();
                ModalActivity.showErrorDialog(getActivity(), code, message);
            }
        });
        // Runs right after the send, so the user-data reload and refresh start together with the
        // address request instead of after its success.
        onLeftClick();
    }

    /**
     * Stores inflater, container and contents only when savedInstanceState is null, and
     * showAddressForm and registerAddress depend on them.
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

    public final void showAddressForm(){
        // Needs address from a successful loadAddress plus the fields set in onCreateView on first creation.
        View view = inflater.inflate(R.layout.fragment_home_address_information, container, false);

        view.findViewById(R.id.contentsLayout).setBackgroundColor(CLApplication.getColorHelper().getThemeColor());

        TextView zipEditText = (TextView) view.findViewById(R.id.zipEditText);
        zipEditText.setText(address.zip);

        TextView address1EditText = (TextView) view.findViewById(R.id.address1EditText);
        address1EditText.setText(address.address1);

        TextView address2EditText = (TextView) view.findViewById(R.id.address2EditText);
        address2EditText.setText(address.address2);

        // Same view as zipEditText, held as a final EditText for the zip button's listener.
        final EditText zipEdit = (EditText) view.findViewById(R.id.zipEditText);

        this.zipUpdateButton = (CustomButton) view.findViewById(R.id.zipUpdateButton);
        this.zipUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty zip field makes the button do nothing.
                if(zipEdit.getText().length()>0){
                    lookupAddressByZip(zipEdit.getText().toString());
                }
            }
        });

        CustomButton registerButton = (CustomButton) view.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read at click time, so the request gets the user's edits and any
                // address1 filled in by the zip lookup.
                String zip = zipEditText.getText().toString();
                String address1 = address1EditText.getText().toString();
                String address2 = address2EditText.getText().toString();
                registerAddress(zip, address1, address2);
            }
        });

        // Each successful load swaps in a new form and drops the previous one along with its
        // unsaved edits.
        contents.removeAllViews();
        contents.addView(view);
    }

    public void setListener(AddressListener listener){
        this.listener = listener;
    }
}
