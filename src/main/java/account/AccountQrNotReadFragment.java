/*
 * Lets a user who cannot scan a QR code enter the same data by hand, in one of two forms picked by
 * layoutId: five numeric code fields, or a single company key. onCreateView inflates the chosen
 * layout and wires either the code fields and their next button or the company key button, so
 * setLayoutId must be called before the view is created. In the code form, each field's
 * TextWatcher shares the pasting and distributing flags to split pasted text across the fields and
 * move focus as fields fill. The next button checks every field and then registers a member or
 * adds a shop, depending on QrScanner.scanMode. In the company form, the key is sent with a
 * HeadKeyRequest, and confirming the returned company saves it to preferences and moves on to
 * online registration.
 */
package account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog;
import app.model.AddressSelections;
import app.model.ApiResponse;
import app.model.StoreInfo;
import app.request.ApiRequest;
import app.request.HeadKeyRequest;
import app.ui2.TitleBarFragment;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;
import jp.drabelio.android.cl_smart.base.CustomEditText;
import jp.drabelio.android.cl_smart.menu.UseAgreementActivity;

import scanner.QrScanner;

/**
 * Title bar text comes from the inherited titleRes and leftTextRes fields, which the constructor
 * and setLayoutId set.
 */
public class AccountQrNotReadFragment extends TitleBarFragment {

    /**
     * Called only from addShop's success path, after the shop selection state has been updated and
     * before the success dialog appears.
     */
    public interface RegisterCallback {
        void onRegistered();
    }

    // Regular Expressions
    private static final String REG_EXP_HEADCODE = "^[0-9]*$";
    /**
     * Both patterns are anchored and use '*', so find() succeeds only when every character is
     * allowed, and an empty string also matches; callers check for empty input separately by its
     * length.
     */
    private static final String REG_EXP_HEADKEY  = "^[0-9a-zA-Z]*$";

    // Code field ids
    public int[] codeEditIds;

    // Data Members
    public RegisterCallback callback;
    /**
     * The inflated layout, stored only on a first creation; every listener looks up its fields
     * through this view, not through a captured reference.
     */
    public View rootView;
    /**
     * Read only in onCreateView, so changing it after the view exists does not switch the form
     * that is shown.
     */
    public int layoutId;
    /**
     * Set by the field's paste menu action and cleared by the next onTextChanged, which then
     * spreads the pasted text over all fields.
     */
    public boolean pasting; // TRUE if text copied from clipboard to codeEdits
    /**
     * While true, the setText calls made during distribution re-enter the other watchers, which
     * then skip their own truncation and focus moves.
     */
    public boolean distributing; // TRUE if text copied from one codeEdit to another

    // Constructor
    public AccountQrNotReadFragment() {
        super();
        // The order here is the field order: the first four fields take 4 characters each and the
        // last takes 2, which both the paste split and the typing limits rely on.
        codeEditIds = new int[] {
            R.id.codeEditText1,
            R.id.codeEditText2,
            R.id.codeEditText3,
            R.id.codeEditText4,
            R.id.codeEditText5
        };
        layoutId = R.layout.fragment_account_qr_notread_member; // Set default form
        pasting = false;
        distributing = false;
        // The company form replaces this title through setLayoutId.
        titleRes = R.string.account_qr_notread_member_title;
        leftTextRes = R.string.back;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(layoutId, container, false);

        // Recreated with saved state: skip setup
        if (savedInstanceState != null) {
            return view;
        }
        this.rootView = view;

        // Initialize
        if (layoutId == R.layout.fragment_account_qr_notread_company) {
            setupCompanyKeyNext();
        } else {
            setupCodeInputs();
        }

        return this.rootView;
    }

    public void setCallback(RegisterCallback callback) {
        this.callback = callback;
    }

    /**
     * An unknown id still becomes the layout, but its title falls back to the member title.
     */
    public void setLayoutId(int id) {
        this.layoutId = id;
        if (id == R.layout.fragment_account_qr_notread_member) {
            this.titleRes = R.string.account_qr_notread_member_title;
        } else if (id == R.layout.fragment_account_qr_notread_company) {
            this.titleRes = R.string.account_qr_notread_company_title;
        } else {
            this.titleRes = R.string.account_qr_notread_member_title;
        }
    }

    /**
     * The indexes 0 to 4 follow the order of codeEditIds, which the paste logic uses to step from
     * field to field.
     */
    public final void setupCodeInputs() {
        // Change input behaviour for CODE fields
        setupCodeField(0);
        setupCodeField(1);
        setupCodeField(2);
        setupCodeField(3);
        setupCodeField(4);

        // Handle button press
        CustomButton button = (CustomButton)this.rootView.findViewById(R.id.nextButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLApplication app = CLApplication.instance;
                // Read before validation so the head code can be compared with it below.
                String companyCode = app.getCompanyCode();
                String headCode = ((CustomEditText)rootView.findViewById(R.id.codeEditText1)).getText().toString();
                // Fields are checked in order and the first invalid one shows its own error dialog
                // and ends the click, so at most one dialog appears; only a minimum length is
                // enforced here, as the watchers cap how much each field holds.
                if (!isValidNumericCode(headCode, 4)) {
                    return;
                }
                String storeCode = ((CustomEditText)rootView.findViewById(R.id.codeEditText2)).getText().toString();
                if (!isValidNumericCode(storeCode, 4)) {
                    return;
                }
                String storeId = ((CustomEditText)rootView.findViewById(R.id.codeEditText3)).getText().toString();
                if (!isValidNumericCode(storeId, 4)) {
                    return;
                }
                String staffId = ((CustomEditText)rootView.findViewById(R.id.codeEditText4)).getText().toString();
                if (!isValidNumericCode(staffId, 4)) {
                    return;
                }
                String key = ((CustomEditText)rootView.findViewById(R.id.codeEditText5)).getText().toString();
                if (!isValidNumericCode(key, 2)) {
                    return;
                }
                // The store, staff and key fields are joined into the incorporate id. Each is
                // checked first, so with valid input the id is 4+4+2 = 10 digits.
                String incorporateId = storeId + staffId + key;

                // The comparison is on the raw typed text before reformatting, so a stored "12"
                // does not match a typed "0012"; when the general flag is set, any head code is
                // accepted.
                if (!CLApplication.instance.isGeneralFlagSet() && !companyCode.equals(headCode)) {
                    showErrorDialog(R.string.account_qrcode_notread_message_invalid);
                    return;
                }

                // parseInt drops leading zeros and %02d pads to at least two digits: "0007"
                // becomes "07" and "1234" stays "1234"; the digits-only check above keeps parseInt
                // from seeing letters.
                headCode = String.format("%1$02d", Integer.parseInt(headCode));
                // 0: member registration, 1: shop registration
                switch (QrScanner.scanMode) {
                case 0:
                    registerMember(headCode, storeCode, incorporateId);
                    break;
                case 1:
                    addShop(headCode, storeCode, incorporateId);
                    break;
                }
            }
        });
    }

    /**
     * Wires the company key form; one press validates the key, queries the server, and on
     * confirmation stores the company and starts registration.
     */
    public final void setupCompanyKeyNext() {
        // Handle button press
        CustomButton button = (CustomButton)this.rootView.findViewById(R.id.nextButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String headkey = ((EditText)rootView.findViewById(R.id.companyKey)).getText().toString();
                int length = headkey.length();
                // Zero means no error, since generated resource ids are never zero.
                int errorStringId = 0;
                if (length == 0) {
                    errorStringId = R.string.account_qrcode_notread_invalid_error_message3;
                } else {
                    Pattern pattern = Pattern.compile(REG_EXP_HEADKEY);
                    Matcher matcher = pattern.matcher(headkey);
                    // The key must be letters and digits only and at least 4 long, with no upper
                    // limit: "ab1" and "ab-12" both give message2, while an empty key gives
                    // message3.
                    if (!matcher.find() || length < 4) {
                        errorStringId = R.string.account_qrcode_notread_invalid_error_message2;
                    }
                }

                if (errorStringId > 0) {
                    showErrorDialog(errorStringId);
                    return;
                }

                // The progress display is hidden at the start of both callbacks, so it does not
                // stay up after the request ends either way.
                showProgress(R.string.common_getting_data_progress_message);

                new HeadKeyRequest(headkey).send(new ApiRequest.ResponseListener() {
                    @Override
                    public void onSuccess(ApiRequest request, ApiResponse response) {
                        hideProgress();

                        // The response is cast to StoreInfo; presence false means the server knows
                        // no company for this key.
                        final StoreInfo store = (StoreInfo) response;
                        if (store.presence) {
                            // Show dialog to confirm
                            final ViewGroup dialogView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);
                            final TextView text1 = (TextView) dialogView.findViewById(R.id.textView1);
                            text1.setText(store.headName);
                            text1.setGravity(Gravity.CENTER);
                            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                            final TextView text2 = (TextView) dialogView.findViewById(R.id.textView2);
                            text2.setText(R.string.account_qrcode_notread_company_confirm_message);
                            text2.setGravity(Gravity.CENTER);
                            text2.setVisibility(View.VISIBLE);
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setView(dialogView);
                            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        CLApplication app = CLApplication.instance;
                                        // The head code and name are saved before the reload and
                                        // navigation that follow, so those steps read the
                                        // confirmed company.
                                        app.getAppState().savePref(CLSmartManager.headCodeKey, store.headCode);
                                        app.getAppState().savePref(CLSmartManager.headNameKey, store.headName);

                                        reloadContent();
                                        reloadContent();

                                        // Both the agreement screen and the online registration
                                        // input are started; the activity opens above while the
                                        // fragment is swapped in underneath it.
                                        Intent intent = new Intent(host(), UseAgreementActivity.class);
                                        intent.putExtra("runtime", false);
                                        intent.putExtra("headcode", store.headCode);
                                        startActivity(intent);

                                        OnlineRegisterFragment inputFragment = new OnlineRegisterFragment();
                                        inputFragment.setScreenMode(R.layout.fragment_online_register_input);
                                        navigateTo(inputFragment);
                                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        // Declining clears every stored preference, not just the
                                        // head code and name.
                                        CLApplication.instance.getAppState().clearAllPrefs();
                                    }
                                }
                            };
                            alert.setNegativeButton(R.string.account_qrcode_notread_company_confirm_negative_button, buttonListener);
                            alert.setPositiveButton(R.string.account_qrcode_notread_company_confirm_positive_button, buttonListener);
                            alert.create();
                            alert.show();
                        } else {
                            showErrorDialog(R.string.account_qrcode_notread_message_invalid);
                        }
                    }
                    @Override
                    public void onError(ApiRequest request, int statusCode, String message) {
                        hideProgress();
                        // Only client error codes produce a dialog; other failures just hide the
                        // progress display.
                        if (ApiRequest.isClientErrorCode(statusCode)) {
                            showErrorDialog(R.string.account_qrcode_notread_message_invalid);
                        }
                    }
                });

            }
        });
    }

    /**
     * Attaches a paste hook and a TextWatcher to the field at idx; the watcher either distributes
     * pasted text, caps typed text, or ends input when the code is complete.
     */
    public final void setupCodeField(int idx) {
        int resId = this.codeEditIds[idx];
        final CustomEditText editText = (CustomEditText)this.rootView.findViewById(resId);
        editText.setOnContextMenuListener(new CustomEditText.ContextMenuListener() {
            @Override public void onCut() {}
            @Override public void onCopy() {}
            @Override public void onPaste() { pasting = true; }
        } );
        editText.addTextChangedListener(new TextWatcher() {
            // Captured so the watcher knows whether it belongs to the last, 2-character field.
            final int index = idx;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String text = s.toString();
                final int length = s.length();
                boolean done_focus = false;
                boolean complete = false;
                // The whole text of the field that got the paste is split from its start: 10
                // characters "1234567890" give "1234", "5678", "90", then start_pos 12 passes 10,
                // so focus stops on the third field and the last two are cleared.
                if (pasting) {
                    distributing = true;
                    pasting = false;
                    int start_pos = 0;
                    int end_pos = 0;
                    // When the text is exactly 8 long, the second field ends at start_pos 8, which
                    // is not past 8, so the third field gets "" and takes the focus.
                    int count_digit = text.length();
                    final int num_edit = codeEditIds.length;
                    done_focus = true;
                    for (int i = 0; i < num_edit; i ++) {
                        final CustomEditText editText = (CustomEditText) rootView.findViewById(codeEditIds[i]);
                        if (done_focus) {
                            // Only the last field is limited to 2 characters; start_pos still
                            // steps by 4, which matters only after the last field.
                            int max_len = i == (num_edit - 1) ? 2 : 4;
                            end_pos += max_len;
                            if (end_pos > count_digit) {
                                end_pos = count_digit;
                            }
                            editText.setText(text.substring(start_pos, end_pos));
                            start_pos += 4;
                            if (start_pos > count_digit) {
                                // On the last field, running past the text keeps done_focus true,
                                // so a paste of 18 or more characters fills every field and counts
                                // as complete.
                                if (i < num_edit - 1) {
                                    done_focus = false;

                                    // request focus
                                    editText.setFocusable(true);
                                    editText.setFocusableInTouchMode(true);
                                    editText.requestFocus();
                                    editText.setSelection(editText.getText().length());

                                    // show keyboard
                                    InputMethodManager imm = (InputMethodManager) host().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }
                        } else {
                            // Fields after the one that took the focus are emptied so no older
                            // input stays behind the pasted code.
                            editText.setText(null);
                        }
                    }
                    distributing = false;
                    // all fields were filled from the pasted text
                    complete = done_focus;
                } else if (!distributing) {
                    // Typed input: the truncating setText re-enters this watcher with text exactly
                    // at the limit, which takes this branch again.
                    if (this.index == codeEditIds.length-1) {
                        if (length >= 2) {
                            if (length > 2) {
                                editText.setText(text.substring(0, 2));
                            }
                            complete = true;
                        }
                    } else {
                        // A full 4 characters in a middle field moves the focus to the next field.
                        if (length >= 4) {
                            if (length > 4) {
                                editText.setText(text.substring(0, 4));
                            }

                            // request focus
                            CustomEditText nextEdit = (CustomEditText) rootView.findViewById(codeEditIds[this.index + 1]);
                            nextEdit.setFocusable(true);
                            nextEdit.setFocusableInTouchMode(true);
                            nextEdit.requestFocus();
                        }
                    }
                }
                // Hiding the keyboard and moving focus to the root view leaves no field holding
                // the cursor once the code is complete.
                if (complete) {
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) host().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // release focus
                    rootView.setFocusable(true);
                    rootView.setFocusableInTouchMode(true);
                    rootView.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Returns true only for a string of digits at least length long, showing an error dialog as a
     * side effect otherwise: "" gives message1, while "12a4" or "123" with length 4 give message2.
     */
    public final boolean isValidNumericCode(String code, int length) {
        int errorStringId = 0;
        if (code.length() == 0) {
            errorStringId = R.string.account_qrcode_notread_invalid_error_message1;
        } else {
            Pattern pattern = Pattern.compile(REG_EXP_HEADCODE);
            Matcher matcher = pattern.matcher(code);
            if (!matcher.find() || code.length() < length) {
                errorStringId = R.string.account_qrcode_notread_invalid_error_message2;
            }
        }
        if (errorStringId > 0) {
            showErrorDialog(errorStringId);
            return false;
        }
        return true;
    }

    /**
     * Sends the entered codes for member registration and, on success, opens AccountFragment with
     * those codes for either authentication or registration.
     */
    public final void registerMember(final String headCode, final String storeCode, final String incorporateId) {

        showProgress(R.string.account_check_progress_message);

        CLApplication.instance.getAppState().registerUser(headCode, storeCode, incorporateId, new CLSmartManager.ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                hideProgress();
                reloadContent();

                StoreInfo store = (StoreInfo) response;
                AccountFragment fragment = new AccountFragment();
                if (store.presence) {
                    // Already registered: move to authentication
                    CLApplication.instance.getAppState().setNotifyEnabled(true);
                    fragment.setLayoutId(R.layout.fragment_account_authentication);
                } else {
                    // Not registered yet: move to registration
                    fragment.setLayoutId(R.layout.fragment_account_registration);
                    // The agreement screen is shown here only when the general flag is set;
                    // without the flag the registration form opens directly.
                    if (CLApplication.instance.isGeneralFlagSet()) {
                        Intent intent = new Intent(host(), UseAgreementActivity.class);
                        intent.putExtra("runtime", false);
                        intent.putExtra("headcode", headCode);
                        startActivity(intent);
                    }
                }
                fragment.setHeadCode(headCode);
                fragment.setStoreCode(storeCode);
                fragment.setIncorporateId(incorporateId);
                navigateTo(fragment);
            }
            @Override
            public void onFailure(int statusCode, String message) {
                // As with the head key request, only client error codes show a dialog.
                hideProgress();
                if (ApiRequest.isClientErrorCode(statusCode)) {
                    showErrorDialog(R.string.account_qrcode_notread_message_invalid);
                }
            }
        });
    }

    /**
     * Adds the entered shop for the current user, then selects it and reports success in a dialog.
     */
    public final void addShop(final String headCode, final String storeCode, String incorporateId) {
        CLApplication app = CLApplication.instance;
        // Uses its own ProgressDialog object, dismissed on both paths, rather than the
        // showProgress helper used elsewhere.
        final ProgressDialog progress = new ProgressDialog(this, R.string.home_regist_shop_progress_message);
        progress.showDialog();

        // incorporateId comes first in this call, unlike the order of this method's own
        // parameters.
        app.getAppState().addShop(incorporateId, headCode, storeCode, new CLSmartManager.ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                CLApplication app = CLApplication.instance;
                AddressSelections addresses = app.getUserData();
                int index;
                // If no address matches, the index ends equal to the list size, and that
                // out-of-range value is stored as the current index. The typed head code was
                // reformatted as a two-digit number, so the card's is compared in that form.
                for (index = 0; index < addresses.selections.size(); index ++) {
                    AddressSelections.AddressSelection address = addresses.selections.get(index);
                    if (String.format("%1$02d", Integer.parseInt(address.memberRank.headCode)).equals(headCode)
                    && address.storeDetail.storeCode.equals(storeCode)) {
                        break;
                    }
                }
                // The display code, selected index and registered flag are set before the callback
                // runs, so the listener sees the new shop state.
                app.setDisplayCode(headCode);
                app.setSelectedShopIndex(index);
                app.setShopRegistered(true);

                if (callback != null) {
                    callback.onRegistered();
                }

                progress.dismiss();
                StoreInfo store = (StoreInfo) response;
                // The success message is built from the head and store names returned by the
                // server.
                String message = getString(R.string.account_regist_account_message_format, store.headName, store.storeName );
                ConfirmDialog dialog = new ConfirmDialog(AccountQrNotReadFragment.this, R.string.home_regist_shop_success_title);
                dialog.setMessage(message);
                // The content reload runs only when the user dismisses the success dialog.
                attachDismissHandler(dialog);
                dialog.showDialog();
            }
            @Override
            public void onFailure(int statusCode, String message) {
                progress.dismiss();
                showRegisterErrorDialog (statusCode, message);
            }
        });
    }

    /**
     * Makes the dialog reload the screen content when it is dismissed.
     */
    public final void attachDismissHandler(ConfirmDialog dialog) {
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                reloadContent();
                reloadContent();
            }
        });
    }

    /**
     * Shows a single dialog for the given string, with one close button.
     */
    public final void showErrorDialog(int messageId) {
        ConfirmDialog dialog = new ConfirmDialog(this, messageId);
        dialog.setPositiveButtonRes(R.string.close);
        dialog.showDialog();
    }

    /**
     * Status codes 2, 3 and 4 each map to a title and message; any other code shows no dialog, and
     * the user gets no feedback.
     */
    public final void showRegisterErrorDialog(int statusCode, String message) {
        ConfirmDialog dialog = null;
        switch ( statusCode ) {
            case 2:
                // already registered
                dialog = new ConfirmDialog(this, R.string.home_already_regist_shop_title);
                dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                break;

            case 3:
                // authentication error
                dialog = new ConfirmDialog(this, R.string.account_auth_error_title);
                dialog.setMessageRes(R.string.home_shop_regist_auth_failed);
                dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                break;

            case 4:
                // register failed
                dialog = new ConfirmDialog(this, R.string.account_regist_failed_title);
                dialog.setMessageRes(R.string.account_qrcode_notread_message_invalid_infomation);
                dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                break;

            default:
                break;
        }

        if (dialog != null) {
            dialog.showDialog();
        }
    }


}
