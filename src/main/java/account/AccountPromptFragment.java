/*
 * Builds the account start screen from the server's account status. onResume requests the status,
 * stores it in accountStatus, and buildAccountPrompt then inflates a fresh prompt into
 * contentLayout. The prompt's buttons lead to account fragments, a takeover dialog, a registration
 * info dialog, or one of two QR scanners. Each scanner parses the code through the app state,
 * sends it to the server (a head key lookup or a user registration), and then navigates onward.
 * The scanning flag blocks further scans while one is being handled. The register listener classes
 * read accountStore and accountStatus back from this fragment, so buildAccountPrompt must have run
 * before they are used.
 */
package account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.dialog.ConfirmDialog;
import app.dialog.TakeOverDialogFragment;
import app.mapping.OnlineStatus;
import app.model.ApiResponse;
import app.model.StatusResponse;
import app.model.StoreInfo;
import app.request.AccountInfoRequest;
import app.request.ApiRequest;
import app.request.HeadKeyRequest;
import app.request.PhoneLookupRequest;
import app.ui2.TitleBarFragment;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.MainActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;
import jp.drabelio.android.cl_smart.base.CustomButtonConstraintLayout;
import jp.drabelio.android.cl_smart.menu.UseAgreementActivity;

import scanner.QrScanner;

// Initial fragment which prompts the user to either scan the QR code or enter in the information themselves.
public class AccountPromptFragment extends TitleBarFragment {
    public static final String TAG = "AccountPromptFragment";
    /**
     * Assigned in buildAccountPrompt from the app state; the scan callbacks,
     * checkRegistrationStatus and the register dialog listeners all read it, so it is null until
     * the first prompt has been built.
     */
    public CLSmartManager accountStore;
    /**
     * Last status from AccountInfoRequest; its online and takeover values choose which buttons
     * appear, and onlineUrl is opened by the register listeners when online is 2.
     */
    public OnlineStatus accountStatus;
    /**
     * Held on the instance rather than rebuilt, so the automatic jump to the account information
     * screen happens at most once per fragment object even though every resume rebuilds the
     * prompt.
     */
    public int informationShownCount = 0;
    /**
     * Looked up again on each build, so they refer to the views of the prompt currently shown.
     */
    public LinearLayout startButtonLayout, buttonLayout;
    public CustomButton yesButton;
    /**
     * Container captured in onCreateView, used later as the parent when buildAccountPrompt
     * inflates the prompt layout.
     */
    public ViewGroup container;
    public LayoutInflater layoutInflater;
    public LinearLayout contentLayout;
    /**
     * Set true when a scanned code starts being handled and cleared when that handling ends
     * (error, dialog dismissal or navigation); while true, onScanned ignores new codes.
     */
    public boolean scanning;

//region Override Methods
    public AccountPromptFragment() {
        // Required empty public constructor
        this.titleRes = R.string.account_prompt_description_summary;
        // The app bar is made visible as soon as the fragment object is created, before it is
        // attached or shown.
        CLApplication.instance.setAppBarVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume fetches the status again and rebuilds the prompt, so coming back from the
        // scanner or an account screen shows the current state.
        this.loadAccountStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The base layout only supplies the contents container; the prompt itself is added later
        // by buildAccountPrompt once the status request answers.
        View view = inflater.inflate(R.layout.fragment_common_base, container, false);
        // With saved state the base layout is returned as is and the inflater, container and
        // content fields are not assigned here.
        if(savedInstanceState != null) {
            return view;
        }

        this.layoutInflater = inflater;
        this.container = container;
        this.contentLayout = view.findViewById(R.id.contents);

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Runs on every attach, so each attachment commits one more back stack entry through
        // clearFragmentStack.
        clearFragmentStack();
    }
//endregion

//region Methods
    public void loadAccountStatus() {
        // The progress message stays up until either callback hides it.
        this.showProgress(R.string.common_getting_data_progress_message);
        new AccountInfoRequest().send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(ApiRequest request, ApiResponse response) {
                hideProgress();

                // The response is cast to OnlineStatus, and the prompt is built only on success.
                accountStatus = (OnlineStatus)response;
                buildAccountPrompt();
            }

            @Override
            public void onError(ApiRequest request, int errorCode, String errorMessage) {
                // On error only the progress is hidden; contentLayout keeps whatever it held,
                // which is nothing on the first load.
                hideProgress();
            }
        });
    }

    /**
     * Inflates a new prompt view, shows or hides buttons by accountStatus, attaches all button
     * listeners, and swaps the view into contentLayout.
     */
    public void buildAccountPrompt() {
        View view = layoutInflater.inflate(R.layout.fragment_account_prompt, container, false);

        // Clear leftover preferences if the flag has not been set yet and no head code is stored.
        accountStore = CLApplication.instance.getAppState();
        // Setting the notify flag afterwards keeps later builds from clearing again; getStringPref
        // has to return a non-null string here for isEmpty to be called.
        if(!accountStore.isNotifyEnabled()
            && accountStore.getStringPref(CLSmartManager.headCodeKey).isEmpty()) {
            accountStore.clearAllPrefs();
            accountStore.setNotifyEnabled(true);
        }

        // General
        // If the general is on, but fc is not on, we have to use a special message.
        if(CLApplication.instance.isGeneralFlagSet() && !CLApplication.instance.isFcFlagSet()) {
            ((TextView)view.findViewById(R.id.textView2)).setText(R.string.account_prompt_question_hanyou);
        }

        // Online
        if(accountStatus.online != 1) {
            // Check for "registration mode"
            final CustomButton registerButton = view.findViewById(R.id.registerButton);
            // Styling needs the fragment's context and resources, so it is only applied while
            // attached; the listeners are attached either way.
            if(getContext() != null) {
                styleButton(registerButton);
            }

            // The touch listener recolors the button on press and release; the click listener
            // opens the registration info dialog and is given this button so its Back choice can
            // undo that tint.
            registerButton.setOnTouchUpListener(new ButtonTouchListener());
            registerButton.setOnClickListener(new RegisterInfoClickListener(this, registerButton));
        }
        else {
            ((TextView)view.findViewById(R.id.textView2)).setVisibility(View.GONE);
            // When online is 1 the question text and start buttons are hidden and the button row
            // is shown at once, without waiting for the yes button.
            startButtonLayout = view.findViewById(R.id.startBtnLayout);
            startButtonLayout.setVisibility(View.GONE);
            buttonLayout = view.findViewById(R.id.btnLayout);
            buttonLayout.setVisibility(View.VISIBLE);
        }

        MainActivity mainActivity = (MainActivity)this.getActivity();
        // The account id comes from MainActivity; without an activity it is null, which turns off
        // both takeover navigations below.
        final String mainActivityUserCode = mainActivity != null ? mainActivity.getAccountId() : null;

        // Check for takeover
        if(accountStatus.takeover == 1 && informationShownCount == 0 && mainActivityUserCode != null) {
            // This only shows the first time.
            AccountFragment accountFragment = new AccountFragment();
            // Example: status takeover 1 with an account id on the first build opens
            // AccountFragment with the information layout and raises informationShownCount to 1,
            // so later resumes only rebuild the prompt.
            accountFragment.setLayoutId(R.layout.fragment_account_information);

            navigateTo(accountFragment);
            informationShownCount++;
        }

        // Takeover
        if(accountStatus.takeover == 1) {
            // The takeover button is made visible only for takeover 1; otherwise it keeps the
            // visibility it has in the layout.
            Button takeOverButton = view.findViewById(R.id.takeOverButton);
            takeOverButton.setVisibility(View.VISIBLE);
            takeOverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is given the activity as it is at click time.
                    TakeOverDialogFragment takeOverDialogFragment = new TakeOverDialogFragment(getActivity());
                    takeOverDialogFragment.showDialog();
                }
            });
        }

        CustomButtonConstraintLayout qrButton = view.findViewById(R.id.barcodeButtonLayout);
        // The camera permission check gets this fragment and REQUEST_CAMERA_ACCOUNT_QR; the
        // account scanner opens only when that call returns true.
        styleButtonLayout(qrButton);
        qrButton.setTouchUpListener(new CustomButtonConstraintLayout.TouchUpListener() {
            @Override
            public void onTouchUp() {
                if(accountStore.requestCameraPermission(AccountPromptFragment.this, getActivity(), CLSmartManager.REQUEST_CAMERA_ACCOUNT_QR)) {
                    scanAccountQr();
                }
            }
        });

        CustomButtonConstraintLayout loginButton = view.findViewById(R.id.loginButtonLayout);
        styleButtonLayout(loginButton);

        loginButton.setTouchUpListener(new CustomButtonConstraintLayout.TouchUpListener() {
            @Override
            public void onTouchUp() {
                AccountFragment accountFragment = new AccountFragment();
                // Same condition as the automatic jump above but without the first-time count:
                // takeover 1 plus an account id opens the information layout, any other case opens
                // the authentication_2 layout.
                if(((accountStatus.takeover == 1) && (mainActivityUserCode != null))) {
                    accountFragment.setLayoutId(R.layout.fragment_account_information);
                }
                else {
                    accountFragment.setLayoutId(R.layout.fragment_account_authentication_2);
                }
                navigateTo(accountFragment);
            }
        });

        // Looked up again here for every status, so the yes click below always works on this
        // build's button row.
        buttonLayout = view.findViewById(R.id.btnLayout);
        yesButton = view.findViewById(R.id.yesButton);
        yesButton.setOnTouchUpListener(new ButtonTouchListener());
        styleButton(yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping yes reveals the button row, which the online case already shows, and
                // then changes the yes button's enabled state.
                buttonLayout.setVisibility(View.VISIBLE);
                yesButton.applyEnabledState(false, true);
            }
        });

        // Each resume builds the prompt again, so it replaces the one shown before.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    /**
     * Gives a CustomButton black text on a white shape and white text on the accent color while
     * pressed.
     */
    public void styleButton(CustomButton button) {
        button.setButtonTextColor(Color.BLACK);
        button.setPressedTextColor(Color.WHITE);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        // getResources needs an attached fragment, so the corner radius is skipped when there is
        // no context and the shape stays square.
        if(getContext() != null) {
            shape.setCornerRadius(getResources().getDimension(R.dimen.button_corner_radius));
        }

        button.setBgDrawable(shape);
        button.setPressedBackgroundColor(CLApplication.getColorHelper().getAccentColor());
    }

    /**
     * Only colors are set here; unlike styleButton no background shape is given.
     */
    public void styleButtonLayout(CustomButtonConstraintLayout buttonLayout) {
        buttonLayout.setButtonTextColor(Color.BLACK);
        buttonLayout.setPressedTextColor(CLApplication.getColorHelper().getAccentTextColor());
        buttonLayout.setPressedBackgroundColor(CLApplication.getColorHelper().getAccentColor());
    }

    /**
     * Opens the scanner for an online registration code; a confirmed code saves the head code and
     * name and leads to the agreement screen and the online register input.
     */
    public void scanOnlineQr() {
        QrScanner qrScanner = new QrScanner();
        // scanMode is a static field on QrScanner, so the value set here applies to every scanner
        // until another method sets it again.
        QrScanner.scanMode = 2;
        qrScanner.setListener(new QrScanner.QrScanListener() {
            @Override
            public boolean onScanned(String scanned) {
                // A code is handled only when no scan is in progress and MainActivity shows no
                // dialog; the flag is raised first so that further onScanned calls are dropped
                // until one of the paths below clears it.
                if(!scanning) {
                    if(!((MainActivity)getActivity()).isDialogShowing()) {
                        scanning = true;
                        // parseCodes returns null for an unreadable code, which only logs and
                        // clears the flag; a code with needsUpdate set shows the invalid dialog
                        // instead.
                        CLSmartManager.BarcodeInfo onlineInfo = CLApplication.instance.getAppState().parseCodes(scanned);
                        if (onlineInfo != null) {
                            if(!onlineInfo.needsUpdate) {
                                showProgress(R.string.common_getting_data_progress_message);

                                // The parsed head key is looked up on the server, which answers
                                // with a StoreInfo whose presence decides between the confirmation
                                // and the invalid dialog.
                                HeadKeyRequest request = new HeadKeyRequest(onlineInfo.headKey);
                                request.send(new ApiRequest.ResponseListener() {
                                    @Override
                                    public void onSuccess(ApiRequest request, ApiResponse response) {
                                        hideProgress();
                                        final StoreInfo storeInfo = (StoreInfo) response;

                                        // Confirm HeadKey to HeadCode conversion before moving on to the user info
                                        if (storeInfo.presence) {
                                            // The confirmation shows the returned head name large
                                            // and centered above the company confirm question.
                                            final ViewGroup viewGroup = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);

                                            // HeadName
                                            final TextView headNameTextView = (TextView) viewGroup.findViewById(R.id.textView1);
                                            headNameTextView.setText(storeInfo.headName);
                                            headNameTextView.setGravity(Gravity.CENTER);
                                            headNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);

                                            // Question
                                            final TextView userQuestionTextView = (TextView) viewGroup.findViewById(R.id.textView2);
                                            userQuestionTextView.setText(R.string.account_qrcode_notread_company_confirm_message);
                                            userQuestionTextView.setGravity(Gravity.CENTER);
                                            userQuestionTextView.setVisibility(View.VISIBLE);

                                            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                                            dialogBuilder.setView(viewGroup);

                                            // When the user presses "Yes", store the head code and head name.
                                            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if(which == DialogInterface.BUTTON_POSITIVE) {

                                                        // Continue with the button
                                                        accountStore.savePref(CLSmartManager.headCodeKey, storeInfo.headCode);
                                                        accountStore.savePref(CLSmartManager.headNameKey, storeInfo.headName);

                                                        reloadContent();

                                                        // The agreement activity is started with runtime
                                                        // false and the scanned head code, and the online
                                                        // register input fragment is then opened in this
                                                        // activity.
                                                        Intent intent = new Intent(host(), UseAgreementActivity.class);
                                                        intent.putExtra("runtime", false);
                                                        intent.putExtra("headcode", storeInfo.headCode);
                                                        startActivity(intent);

                                                        OnlineRegisterFragment onlineRegisterFragment = new OnlineRegisterFragment();
                                                        onlineRegisterFragment.setScreenMode(R.layout.fragment_online_register_input);
                                                        navigateTo(onlineRegisterFragment);
                                                    }
                                                    else if(which == DialogInterface.BUTTON_NEGATIVE) {
                                                        // Back button
                                                        accountStore.clearAllPrefs();
                                                    }

                                                    // Both buttons end the scan, so the scanner accepts
                                                    // a new code afterwards.
                                                    scanning = false;
                                                }
                                            };
                                            dialogBuilder.setNegativeButton(R.string.account_qrcode_notread_company_confirm_negative_button, confirmListener);
                                            dialogBuilder.setPositiveButton(R.string.account_qrcode_notread_company_confirm_positive_button, confirmListener);
                                            // Dismissal also clears the flag, which covers closing
                                            // the dialog without pressing either button.
                                            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface arg0) {
                                                    scanning = false;
                                                }
                                            });

                                            dialogBuilder.create();
                                            dialogBuilder.show();
                                        }
                                        else {
                                            showInvalidQrDialog();
                                        }
                                    }

                                    @Override
                                    public void onError(ApiRequest request, int errorCode, String errorMessage) {
                                        hideProgress();

                                        // A client error shows the invalid dialog, whose dismissal
                                        // clears the flag; any other error clears it at once so
                                        // the same code can be scanned again.
                                        if (ApiRequest.isClientErrorCode(errorCode)) {
                                            showInvalidQrDialog();
                                        } else {
                                            scanning = false;
                                        }
                                    }
                                });
                            }
                            else {
                                showInvalidQrDialog();
                                // Both this path and the normal path return false.
                                return false;
                            }
                        }
                        else {
                            scanning = false;
                            Log.e(TAG, "Invalid QR Code");
                        }
                    }
                }

                return false;
            }

        });
        // The listener is attached before navigating, so it is in place when the scanner opens.
        navigateTo(qrScanner);
    }

    /**
     * Opens the scanner for an account code and registers the user with its head code, store code
     * and incorporate id.
     */
    public void scanAccountQr() {
        QrScanner qrScanner = new QrScanner();
        QrScanner.scanMode = 0;
        qrScanner.setListener(new QrScanner.QrScanListener() {
            @Override
            public boolean onScanned(String scanned) {
                if(!scanning) {
                    if(!((MainActivity) getActivity()).isDialogShowing()) {
                        scanning = true;
                        final CLSmartManager.BarcodeInfo codes = CLApplication.instance.getAppState().parseCodes(scanned);
                        if (codes != null) {
                            if (!codes.needsUpdate) {
                                showProgress(R.string.account_check_progress_message);
                                // The result is a StoreInfo; presence picks the authentication
                                // layout, otherwise a registration layout, with the agreement
                                // screen in between when the general flag is set.
                                CLApplication.instance.getAppState().registerUser(codes.headCode, codes.storeCode, codes.incorporateId, new CLSmartManager.ResultCallback() {
                                    @Override
                                    public void onSuccess(ApiResponse data) {
                                        hideProgress();

                                        AccountFragment accountFragment = new AccountFragment();
                                        StoreInfo storeInfo = (StoreInfo) data;
                                        if (storeInfo.presence) {
                                            // A known store turns the notify flag on, which also
                                            // stops buildAccountPrompt from clearing the prefs on
                                            // the next build.
                                            CLApplication.instance.getAppState().setNotifyEnabled(true);
                                            scanning = false;
                                            accountFragment.setLayoutId(R.layout.fragment_account_authentication);
                                        }
                                        else if(CLApplication.instance.isGeneralFlagSet()) {
                                            accountFragment.setLayoutId(R.layout.fragment_account_registration);

                                            // The user agreement is shown before going to the registration page.
                                            final Handler timerHandler = new Handler(Looper.getMainLooper());
                                            final Runnable timerRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(host(), UseAgreementActivity.class);

                                                    intent.putExtra("runtime", false);
                                                    intent.putExtra("headcode", codes.headCode);

                                                    startActivity(intent);
                                                    scanning = false;
                                                }
                                            };
                                            timerHandler.postDelayed(timerRunnable, 400);
                                        }
                                        else {
                                            accountFragment.setLayoutId(R.layout.fragment_account_registration);
                                            scanning = false;
                                        }

                                        // All three scanned codes are passed on whatever layout
                                        // was chosen.
                                        accountFragment.setHeadCode(codes.headCode);
                                        accountFragment.setStoreCode(codes.storeCode);
                                        accountFragment.setIncorporateId(codes.incorporateId);

                                        navigateTo(accountFragment);
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String errorMessage) {
                                        hideProgress();

                                        // Failure is handled like in scanOnlineQr: client errors
                                        // show the invalid dialog, other errors clear the flag so
                                        // the code can be scanned again.
                                        if(ApiRequest.isClientErrorCode(errorCode)) {
                                            showInvalidQrDialog();
                                        }
                                        else {
                                            scanning = false;
                                        }
                                    }
                                });
                            }
                            else {
                                showInvalidQrDialog();
                                return false;
                            }
                        }
                        else {
                            scanning = false;
                            Log.e(TAG, "Invalid QR Code");
                        }
                    }
                }

                return false;
            }
        });
        navigateTo(qrScanner);
    }

    /**
     * On the paths that show this dialog, its dismissal is what clears scanning, so the scanner
     * ignores codes while it is open.
     */
    public final void showInvalidQrDialog () {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.string.common_invalid_qr_code);
        confirmDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                scanning = false;
            }
        });

        confirmDialog.showDialog();
    }

    /**
     * Commits a transaction with no fragment operations that is still added to the back stack
     * under a null name; getActivity must not be null when it runs.
     */
    public void clearFragmentStack () {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Chooses the online register screen from the saved phone number, asking the server about that
     * number first when one is stored; accountStore must already be set by buildAccountPrompt.
     */
    public final void checkRegistrationStatus() {
        // Check for a phone number
        final String phoneString = this.accountStore.getStringPref(CLSmartManager.phoneKey);
        // An empty saved number skips the server; a null one would throw here.
        if(phoneString.length() < 1) {
            // No number saved, so default to the input screen.
            OnlineRegisterFragment onlineRegisterFragment = new OnlineRegisterFragment();
            onlineRegisterFragment.setScreenMode(R.layout.fragment_online_register_input);
            navigateTo(onlineRegisterFragment);
        }
        else {
            // Have a phone number, so check on the status.
            this.showProgress(R.string.common_getting_data_progress_message);
            new PhoneLookupRequest(phoneString).send(new ApiRequest.ResponseListener() {
                @Override
                public void onSuccess(ApiRequest request, ApiResponse response) {
                    hideProgress();

                    // Status examples: 1 opens the auth screen, 2 shows the expired message and
                    // opens input when it closes, 9 shows the number with the call-clerk message,
                    // and any other value opens input.
                    StatusResponse statusResponse = (StatusResponse)response;
                    int code = statusResponse.statusCode;

                    if(code == 1) {
                        OnlineRegisterFragment onlineRegisterFragment = new OnlineRegisterFragment();
                        onlineRegisterFragment.setScreenMode(R.layout.fragment_online_register_auth);
                        navigateTo(onlineRegisterFragment);
                    }
                    else if(code == 2) {
                        // Show the message and move to the input screen upon dismiss.
                        ConfirmDialog expiredDialog = new ConfirmDialog(AccountPromptFragment.this, null);
                        expiredDialog.setMessageRes(R.string.online_register_account_expired_message);
                        expiredDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                OnlineRegisterFragment inputFragment = new OnlineRegisterFragment();
                                inputFragment.setScreenMode(R.layout.fragment_online_register_input);
                                navigateTo(inputFragment);
                            }
                        });

                        expiredDialog.showDialog();
                    }
                    else if(code == 9) {
                        // Show an error message.
                        final ViewGroup viewGroup = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);

                        // Phone number
                        final TextView phoneTextView = (TextView) viewGroup.findViewById(R.id.textView1);
                        // The saved number is shown large and centered so the user can see which
                        // number the server refused.
                        phoneTextView.setText(phoneString);
                        phoneTextView.setGravity(Gravity.CENTER);
                        phoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);

                        // Message
                        final TextView messageView = (TextView) viewGroup.findViewById(R.id.textView2);
                        messageView.setText(R.string.online_register_call_clerk_message);
                        messageView.setGravity(Gravity.CENTER);
                        messageView.setVisibility(View.VISIBLE);

                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder.setView(viewGroup);

                        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button navigates; Close just dismisses the
                                // dialog.
                                if(which == DialogInterface.BUTTON_POSITIVE) {
                                    // Modify phone number button
                                    OnlineRegisterFragment inputFragment = new OnlineRegisterFragment();
                                    inputFragment.setScreenMode(R.layout.fragment_online_register_input);
                                    navigateTo(inputFragment);
                                }
                            }
                        };
                        dialogBuilder.setNegativeButton(R.string.close, confirmListener);
                        dialogBuilder.setPositiveButton(R.string.online_register_diff_phone_button, confirmListener);

                        dialogBuilder.create();
                        dialogBuilder.show();
                    }
                    else {
                        // Unlisted issues go back to the input screen.
                        OnlineRegisterFragment inputFragment = new OnlineRegisterFragment();
                        inputFragment.setScreenMode(R.layout.fragment_online_register_input);
                        navigateTo(inputFragment);
                    }
                }

                @Override
                public void onError(ApiRequest request, int errorCode, String errorMessage) {
                    // A lookup error only hides the progress, leaving the prompt on screen.
                    hideProgress();
                }
            });
        }
    }
//endregion

//region Classes
    public class ButtonTouchListener implements CustomButton.OnTouchUpListener {
        @Override
        public void onPressed(CustomButton button) {
            // Pressing switches the text to the accent text color.
            button.setTextColor(CLApplication.getColorHelper().getAccentTextColor());
        }

        @Override
        public void onReleased(CustomButton button) {
            // Releasing keeps the accent text and tints the background with the accent color, so
            // the button stays highlighted until RegisterInfoDialogListener's Back resets it.
            button.setTextColor(CLApplication.getColorHelper().getAccentTextColor());
            tintDrawable(button.getBackground(), CLApplication.getColorHelper().getAccentColor());
        }
    }

//endregion
}
