/*
 * Runs an online membership registration flow as four screens: data input, confirmation,
 * confirmation-number entry and e-mail resend. Each screen is a fresh instance of this fragment,
 * given its layout by setScreenMode before it is shown. onCreateView then sends it to the matching
 * bind method, which wires that layout's views and buttons. Data moves between screens through the
 * CLSmartManager preferences and the application's registration messages, not through fields,
 * since every step builds a new instance. The input screen saves the form to preferences and
 * validates it; the confirm screen reloads the form from preferences and posts it; the auth screen
 * logs in with the returned token. Helpers fill fields from the device owner's contact profile and
 * a geocoder zip lookup, and turn full-width katakana and alphanumerics into half-width.
 */
package account;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.dialog.ConfirmDialog;
import app.model.ApiResponse;
import app.model.AuthResponse;
import app.model.ContactCheck;
import app.model.PresenceInfo;
import app.request.ApiRequest;
import app.request.EmailRequest;
import app.request.PhoneConfirmRequest;
import app.request.RegistrationRequest;
import app.ui2.TitleBarFragment;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.MainActivity;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;

public class OnlineRegisterFragment extends TitleBarFragment {
	/**
	 * Codes compared against the server's resultCode in the auth step and presence in the
	 * registration step; 9 switches to the call-clerk dialog instead of navigation.
	 */
	public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR_1 = 1;
    public static final int RESULT_ERROR_2 = 2;
    public static final int RESULT_CALL_CLERK = 9;

    /**
     * Field ids for bindField and clearFieldError, which map each one to its message view, edit
     * text, error key and preference key; any other value makes bindField return without touching
     * the screen.
     */
    public static final int FIELD_NAME = 0;
    public static final int FIELD_FURIGANA = 1;
    public static final int FIELD_PHONE = 2;
    public static final int FIELD_ZIP = 3;
    public static final int FIELD_ADDRESS1 = 4;
    public static final int FIELD_ADDRESS2 = 5;
    public static final int FIELD_BIRTHDAY = 6;
    public static final int FIELD_EMAIL = 7;
    public static final int FIELD_PASSWORD = 8;
    public static final int FIELD_RE_PASSWORD = 9;

    /**
     * Lookup table for toHalfWidthKatakana: each key is one full-width katakana character; voiced
     * and semi-voiced keys map to two half-width characters, the base kana plus its mark, so "ガ"
     * becomes "ｶﾞ" while "カ" becomes "ｶ".
     */
    public static final String[][] FULL_TO_HALF_KANA = {
        {"ガ", "ｶﾞ"}, {"ギ", "ｷﾞ"}, {"グ", "ｸﾞ"}, {"ゲ", "ｹﾞ"}, {"ゴ", "ｺﾞ"},
        {"ザ", "ｻﾞ"}, {"ジ", "ｼﾞ"}, {"ズ", "ｽﾞ"}, {"ゼ", "ｾﾞ"}, {"ゾ", "ｿﾞ"},
        {"ダ", "ﾀﾞ"}, {"ヂ", "ﾁﾞ"}, {"ヅ", "ﾂﾞ"}, {"デ", "ﾃﾞ"}, {"ド", "ﾄﾞ"},
        {"バ", "ﾊﾞ"}, {"ビ", "ﾋﾞ"}, {"ブ", "ﾌﾞ"}, {"ベ", "ﾍﾞ"}, {"ボ", "ﾎﾞ"},
        {"パ", "ﾊﾟ"}, {"ピ", "ﾋﾟ"}, {"プ", "ﾌﾟ"}, {"ペ", "ﾍﾟ"}, {"ポ", "ﾎﾟ"},
        {"ヴ", "ｳﾞ"},
        {"ア", "ｱ"}, {"イ", "ｲ"}, {"ウ", "ｳ"}, {"エ", "ｴ"}, {"オ", "ｵ"},
        {"カ", "ｶ"}, {"キ", "ｷ"}, {"ク", "ｸ"}, {"ケ", "ｹ"}, {"コ", "ｺ"},
        {"サ", "ｻ"}, {"シ", "ｼ"}, {"ス", "ｽ"}, {"セ", "ｾ"}, {"ソ", "ｿ"},
        {"タ", "ﾀ"}, {"チ", "ﾁ"}, {"ツ", "ﾂ"}, {"テ", "ﾃ"}, {"ト", "ﾄ"},
        {"ナ", "ﾅ"}, {"ニ", "ﾆ"}, {"ヌ", "ﾇ"}, {"ネ", "ﾈ"}, {"ノ", "ﾉ"},
        {"ハ", "ﾊ"}, {"ヒ", "ﾋ"}, {"フ", "ﾌ"}, {"ヘ", "ﾍ"}, {"ホ", "ﾎ"},
        {"マ", "ﾏ"}, {"ミ", "ﾐ"}, {"ム", "ﾑ"}, {"メ", "ﾒ"}, {"モ", "ﾓ"},
        {"ヤ", "ﾔ"}, {"ユ", "ﾕ"}, {"ヨ", "ﾖ"}, {"ラ", "ﾗ"}, {"リ", "ﾘ"},
        {"ル", "ﾙ"}, {"レ", "ﾚ"}, {"ロ", "ﾛ"}, {"ワ", "ﾜ"}, {"ヲ", "ｦ"},
        {"ン", "ﾝ"},
        // 小さい文字
        {"ァ", "ｧ"}, {"ィ", "ｨ"}, {"ゥ", "ｩ"}, {"ェ", "ｪ"}, {"ォ", "ｫ"},
        {"ャ", "ｬ"}, {"ュ", "ｭ"}, {"ョ", "ｮ"},
        {"ッ", "ｯ"}, {"ー", "ｰ"}
    };

    /**
     * Set in onCreateView; every bind and read method finds its views through it, so none of them
     * may run before the view is created.
     */
    public View rootView;
    /**
     * Chooses which screen onCreateView inflates and binds; setScreenMode replaces it, so it must
     * be set before the fragment is shown.
     */
    public int layoutId = R.layout.fragment_online_register_input;
    /**
     * App-wide state and preference store, fetched again in onResume and onCreateView; preference
     * values here carry the form from the input screen to the confirm and auth screens.
     */
    public CLSmartManager settings;

    // 画面連携用
    public RegistrationRequest.RegistrationForm form = new RegistrationRequest.RegistrationForm();
    /**
     * Maps PresenceInfo field keys to messages shown under the fields; validateInput refills it,
     * bindInputView replaces it with the application's registration messages, and a registration
     * response replaces it with PresenceInfo.decodedMessages.
     */
    public HashMap<String, String> errors = new HashMap<String, String>();
    /**
     * Results of the last registration, confirmation-number and mail-resend requests, assigned
     * inside the response listeners.
     */
    public PresenceInfo registerResponse = new PresenceInfo();
    public AuthResponse authResponse = new AuthResponse();
    public ContactCheck sendMailResponse = new ContactCheck();
    
    @Override
    public void onResume() {
    	super.onResume();
    	
		// Refreshed before the check below; reloadContent is called only when isNotifyEnabled
		// returns false.
		this.settings = CLApplication.instance.getAppState();
		if (settings.isNotifyEnabled() == false) {
			this.reloadContent();
		}
    }
    
    //デバイスのアドレス帳より情報を引っ張ってくる
    public void fillFormFromContacts() {
    	
		// Reads the family-name and given-name columns of the owner profile's structured-name row
		// and joins them with no separator; each query returns "" when missing, so one absent part
		// still yields the other.
		String fullName = this.queryContactField("data3" , "vnd.android.cursor.item/name") + this.queryContactField("data2" , "vnd.android.cursor.item/name"); 
		// Only non-empty values are bound, because bindField with "" would show the stored
		// preference instead.
		if (fullName.length() > 0) {
			bindField(FIELD_NAME, fullName);
		}

		// Same join for the phonetic family and given names, which fill the furigana field.
		String fullKana = this.queryContactField("data9" , "vnd.android.cursor.item/name") + this.queryContactField("data7" , "vnd.android.cursor.item/name"); 
		if (fullKana.length() > 0) {
			bindField(FIELD_FURIGANA, fullKana);
		}
		
		String zip = this.queryContactField("data9" , "vnd.android.cursor.item/postal-address_v2");
		if (zip.length() > 0) {
			// Postcode dashes are dropped, so "123-4567" is bound as "1234567".
			bindField(FIELD_ZIP, zip.replace("-", ""));
		}
		
		// Takes the formatted address and removes the raw postcode, every space and every line
		// break, so "123-4567 A B\nC" becomes "ABC"; with no postcode, replace("") changes
		// nothing.
		String addr = this.queryContactField("data1" , "vnd.android.cursor.item/postal-address_v2").replace(zip, "").replace(" ", "").replaceAll("\r\n|\r|\n", "");
		if (addr.length() > 0) {
			bindField(FIELD_ADDRESS1, addr);
		}

		// First e-mail address row of the owner profile.
		String email = this.queryContactField("data1","vnd.android.cursor.item/email_v2");
		if (email.length()>0) {
			bindField(FIELD_EMAIL, email);
		}
    }
    
    /**
     * Lets only the first errored field in bind order take focus during one pass; bindInputView
     * resets it before binding fields.
     */
    public boolean focusRequested = false;
    /**
     * Rebuilds errors from scratch and returns false when any check fails; name, furigana, phone,
     * zip, address1 and e-mail must be non-empty, while sex, address2 and birthday are not checked
     * here.
     */
    public final boolean validateInput() {
        this.errors.clear();

        Boolean result = true;
        if (this.form.name.length() < 1) {
            this.errors.put(PresenceInfo.FIELD_NAME, getString(R.string.online_register_name_input_error_message));
            result = false;
        }
        if (this.form.furigana.length() < 1) {
            this.errors.put(PresenceInfo.FIELD_FURIGANA, getString(R.string.online_register_name_input_error_message));
            result = false;
        }
        if (this.form.phone.length() < 1) {
            this.errors.put(PresenceInfo.FIELD_PHONE, getString(R.string.online_register_name_input_error_message));
            result = false;
        }
        if (this.form.zip.length() < 1) {
            this.errors.put(PresenceInfo.FIELD_ZIP, getString(R.string.online_register_name_input_error_message));
            result = false;
        }
        if (this.form.address1.length() < 1) {
            this.errors.put(PresenceInfo.FIELD_ADDRESS1, getString(R.string.online_register_name_input_error_message));
            result = false;
        }
        if (this.form.emailAddress.length() < 1) {
            this.errors.put(PresenceInfo.FIELD_EMAIL, getString(R.string.online_register_name_input_error_message));
            result = false;
        }

        // Both passwords get the format check independently; a mismatch then appends the unmatched
        // message to both, after a newline when a format error is already there.
        String password_error = validatePassword(this.form.password);
        String re_password_error = validatePassword(this.form.rePassword);
        // Example: "abc" against "abcd1234" gives the password a length message, then "\n" and the
        // mismatch message, while the re-entry gets only the mismatch message.
        if (!this.form.password.equals(this.form.rePassword)) {
            if (password_error.length() > 0) password_error += "\n";
            password_error += getString(R.string.account_unmatched_passwords_error_title);
            if (re_password_error.length() > 0) re_password_error += "\n";
            re_password_error += getString(R.string.account_unmatched_passwords_error_title);
        }
        if (password_error.length() > 0) {
            this.errors.put(PresenceInfo.FIELD_PASSWORD, password_error);
            result = false;
        }
        if (re_password_error.length() > 0) {
            this.errors.put(PresenceInfo.FIELD_REPASSWORD, re_password_error);
            result = false;
        }

        return result;
    }

    /**
     * Returns "" when the value passes, otherwise one message: the required message for an empty
     * string, and the shared length message for any other rule. "abc12345" passes, "abcdefgh"
     * fails the digit rule and "abc_1234" fails the letters-and-digits-only rule.
     */
    public final String validatePassword(String val) {
        if (val.equals("")) return getString(R.string.online_register_name_input_error_message);

        int len = val.length();
        // Length must be 8 to 12 characters inclusive.
        if (len < 8 || len > 12) return getString(R.string.account_input_password_length_error_message);
        if (!Pattern.compile("^.*[0-9]+.*$").matcher(val).find()) return getString(R.string.account_input_password_length_error_message);   // 数字を含む
        if (!Pattern.compile("^.*[a-zA-Z]+.*$").matcher(val).find()) return getString(R.string.account_input_password_length_error_message);   // アルファベットを含む
        // find on a fully anchored pattern succeeds only when every character is an ASCII letter
        // or digit.
        if (!Pattern.compile("^[0-9a-zA-Z]*$").matcher(val).find()) return getString(R.string.account_input_password_length_error_message);    // 英数字のみ

        return "";
    }

    /**
     * Forward-geocodes the zip to its first match, then reverse-geocodes that point and writes a
     * derived address into address1EditText; an IOException is printed and the field stays as it
     * was.
     */
    public void lookupAddress(String zipcode){
    	
    	Address geoAddress = null;
    	Address location = null;
    	String address1 = "";
    	// Geocoder オブジェクトの生成
    	Geocoder geocoder =
    			new Geocoder(this.getContext(), Locale.getDefault());
    	
    	// Both geocoder calls are made directly in this method, so the result is written before it
    	// returns.
    	try {
    		
    		// 住所から情報を取得
    		List<Address> addressList =
    				geocoder.getFromLocationName(zipcode, 1);
    		
    		// No match for the zip leaves the field untouched.
    		if (addressList.size() != 0) {
    			// 住所一覧を取得
    			location = addressList.get(0);
    			
    			// 住所一覧を取得
    			addressList =
    				geocoder.getFromLocation(
    					location.getLatitude(),
    					location.getLongitude(), 1);
    			// No address for the point leaves the field as it is.
    			if (addressList.isEmpty()) return;
    			
    			// 緯度・経度から住所情報を取得
    			// 今回の場合 addressList は 1 件しか
    			// ないはず
    			geoAddress = addressList.get(0);
    			
    			// Splits the first address line on spaces and keeps the second token, so "A B C"
    			// gives "B".
    			String str_address = geoAddress.getAddressLine(0);
    			String[] words = str_address.split(" ", 0);
    			// A line with no space is taken whole.
    			address1 = words[words.length > 1 ? 1 : 0];

                // 通り名・地名があればその手前までを使う
    			String special_words = "";
    			// The thoroughfare is preferred as a cut marker, then the feature name; with
    			// neither, the whole token is used.
    			if (geoAddress.getThoroughfare() != null) {
    				special_words = geoAddress.getThoroughfare();
    			}
    			else if (geoAddress.getFeatureName()  != null) {
    				special_words = geoAddress.getFeatureName();
    			}
    			// With a marker, address1 is split on it as a regex and the part before it is
    			// kept: "AB12" with marker "12" gives "AB".
    			if(special_words!="")             
    			    words = address1.split(special_words,0);    
    			else
    			    words = null;
    			EditText editText =  (EditText) this.getView().findViewById(R.id.address1EditText);
    			// When the forward match has a sub-admin area, the field instead gets the forward
    			// match's admin area, sub-admin area and locality joined with no separators, and
    			// the reverse-geocoded line is ignored.
    			if(location.getSubAdminArea()!=null){
    				address1 = location.getAdminArea() + location.getSubAdminArea()+location.getLocality();
    				editText.setText(address1);
    			}else{
    			   editText.setText((words!=null)?words[0]:address1);			  
    			}
    		}
    		
    		
    		} catch (IOException ie) {
    		ie.printStackTrace();
    		}
    		
    	
    }
    
    /**
     * Converts the edit text's content to a plain String for the form and preferences.
     */
    public final String readText(EditText editText) {
        return String.valueOf(editText.getText());
    }

    /**
     * Returns one column of the device owner's profile data rows whose mimetype matches, taken
     * from the first row. It gives "" when the value is null or empty, or when anything throws,
     * for example no matching row or no contacts permission.
     */
    public final String queryContactField(String dataname, String mime_type){
        Context context = this.getActivity().getApplicationContext();
    	// 自分自身のデータを取得
		final String DATA_NAME = dataname;
		final String MIME_TYPE = mime_type;
		String value = ""; 
    	
    	try{
    	
            // Profile CONTENT_URI plus the data directory addresses the user's own profile data
            // rows rather than other contacts.
            Uri uri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
            String[] projection = {
                DATA_NAME,
            };
            String where = "mimetype=?";
            String[] selectionArgs = { MIME_TYPE };

            ContentResolver resolver = context.getContentResolver();
            Cursor c = resolver.query(uri, projection, where, selectionArgs, null);
            // With no rows moveToFirst returns false and getString throws, which the catch below
            // turns into "".
            c.moveToFirst();
            value = c.getString(0);
            c.close();
            
    	}
    	catch(Exception ex){}
    	
    	return (value == null || value.isEmpty())? "" : value;
    }

    /**
     * Binds the confirmation-number screen. Send posts the stored phone and the typed number; on
     * RESULT_OK it saves the account with the stored password, logs in with the returned user id
     * and token, and shows a completion dialog. Error codes 1 and 2 get their own messages, and
     * any other code gets the generic input error.
     */
    public final void bindAuthView() {
        ((TextView) this.rootView.findViewById(R.id.emailaddressText)).setText(this.settings.getStringPref(CLSmartManager.emailAddressKey));

        CustomButton sendButton = (CustomButton)rootView.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = String.valueOf(((EditText) rootView.findViewById(R.id.confirmEditText)).getText());
                showProgress(R.string.common_getting_data_progress_message);
                new PhoneConfirmRequest(settings.getStringPref(CLSmartManager.phoneKey), number).send(new ApiRequest.ResponseListener() {
                    @Override
                    public void onSuccess(ApiRequest request, ApiResponse response) {
                        // Kept in a field so the branches below, inside nested callbacks, read the
                        // same response.
                        authResponse = (AuthResponse)response;
                        if (authResponse.resultCode == RESULT_OK) {
                            // ログイン情報を保存
                            settings.saveAccount(authResponse.userId, settings.getStringPref(CLSmartManager.passwordKey));

                            // ログインを実行
                            CLApplication.instance.getAppState().login(authResponse.userId, settings.getStringPref(CLSmartManager.passwordKey), authResponse.authToken, new CLSmartManager.ResultCallback() {
                                // Only client-error codes show a dialog; any other failure just
                                // hides the progress.
                                @Override
                                public void onFailure(int code, String message) {
                                    hideProgress();
                                    if (ApiRequest.isClientErrorCode(code)) {
                                        ConfirmDialog dialog = new ConfirmDialog(OnlineRegisterFragment.this, null);
                                        dialog.setMessageRes(R.string.online_register_input_error_message);
                                        dialog.showDialog();
                                    }
                                }

                                @Override
                                public void onSuccess(ApiResponse response) {
                                    hideProgress();
                                    // 登録完了を通知
                                    ViewGroup layout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);
                                    TextView text1 = (TextView)layout.findViewById(R.id.textView1);
                                    text1.setText(R.string.online_register_auth_complete);
                                    text1.setGravity(Gravity.CENTER);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setView(layout);
                                    // The positive button cancels the dialog, so both the button
                                    // and the back key reach the OnCancelListener below.
                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    };
                                    builder.setPositiveButton(R.string.closeOk, listener);
                                    // Preferences holding the registration input are wiped only
                                    // here, after login has succeeded; the host must be
                                    // MainActivity for the cast.
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // 設定情報をクリア
                                            settings.clearAllPrefs();

                                            // スタートページに戻る
                                            ((MainActivity) getActivity()).showStartPage();
                                        }
                                    });
                                    builder.create();
                                    builder.show();
                                }
                            });
                        }
                        else {
                            hideProgress();

                            int errorTitle;
                            // Maps error codes 1 and 2 to specific messages; any other non-OK code
                            // gets the generic input error title.
                            switch (authResponse.resultCode) {
                                case RESULT_ERROR_1:
                                    errorTitle = R.string.online_register_auth_error1;
                                    break;
                                case RESULT_ERROR_2:
                                    errorTitle = R.string.online_register_auth_error2;
                                    break;
                                default:
                                    errorTitle = R.string.online_register_input_error_title;
                                    break;
                            }
                            ConfirmDialog dialog = new ConfirmDialog(OnlineRegisterFragment.this, null);
                            dialog.setMessageRes(errorTitle);
                            // Only error 2 calls reloadContent once the message is dismissed.
                            if (authResponse.resultCode == RESULT_ERROR_2) {
                                dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        reloadContent();
                                    }
                                });
                            }
                            dialog.showDialog();
                        }
                    }

                    // Transport errors only hide the progress; no message is shown.
                    @Override
                    public void onError(ApiRequest request, int errorCode, String message) {
                        hideProgress();
                    }
                });
            }
        });

        TextView clickableText = (TextView)rootView.findViewById(R.id.clickableTextView);
        clickableText.getPaint().setUnderlineText(true);
        // The underlined text opens a new instance in send-mail mode to resend the confirmation
        // mail.
        clickableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // メール再送付画面に遷移
                OnlineRegisterFragment fragment = new OnlineRegisterFragment();
                fragment.setScreenMode(R.layout.fragment_online_register_send_mail);
                navigateTo(fragment);
            }
        });
    }

    /**
     * Binds the confirmation screen. Because this is a new instance with an empty form, the form
     * is rebuilt from the preferences that readFormFromView saved on the input screen, and the
     * same values are shown as read-only text.
     */
    public final void bindConfirmView() {
        this.form.name = this.settings.getStringPref(CLSmartManager.nameKey);
        this.form.furigana = this.settings.getStringPref(CLSmartManager.furiganaKey);
        this.form.phone = this.settings.getStringPref(CLSmartManager.phoneKey);
        this.form.sex = this.settings.getStringPref(CLSmartManager.sexKey);
        this.form.zip = this.settings.getStringPref(CLSmartManager.zipKey);
        this.form.address1 = this.settings.getStringPref(CLSmartManager.address1Key);
        this.form.address2 = this.settings.getStringPref(CLSmartManager.address2Key);
        this.form.birthday = this.settings.getStringPref(CLSmartManager.birthdayKey);
        this.form.emailAddress = this.settings.getStringPref(CLSmartManager.emailAddressKey);
        this.form.password = this.settings.getStringPref(CLSmartManager.passwordKey);
        this.form.rePassword = this.settings.getStringPref(CLSmartManager.rePasswordKey);

        ((TextView)this.rootView.findViewById(R.id.nameTitle)).setText(getString(R.string.online_register_base_confirm_title, getString(R.string.online_register_name_title)));
        ((TextView)this.rootView.findViewById(R.id.nameConfirm)).setText(this.settings.getStringPref(CLSmartManager.nameKey));

        ((TextView)this.rootView.findViewById(R.id.furiganaTitle)).setText(getString(R.string.online_register_base_confirm_title, getString(R.string.online_register_furigana_title)));
        ((TextView)this.rootView.findViewById(R.id.furiganaConfirm)).setText(this.settings.getStringPref(CLSmartManager.furiganaKey));

        ((TextView)this.rootView.findViewById(R.id.phoneTitle)).setText(getString(R.string.online_register_base_confirm_title, getString(R.string.online_register_phone_title)));
        ((TextView)this.rootView.findViewById(R.id.phoneConfirm)).setText(this.settings.getStringPref(CLSmartManager.phoneKey));

        ((TextView)this.rootView.findViewById(R.id.sexTitle)).setText(getString(R.string.online_register_base_confirm_title, getString(R.string.online_register_sex_title)));
        // Stored sex values "0", "1" and "2" map to man, woman and other; any other number leaves
        // the label blank.
        String sexString = "";
        switch (Integer.valueOf(this.settings.getStringPref(CLSmartManager.sexKey))) {
            case 0:
                sexString = getString(R.string.online_register_sex_radiobutton_man);
                break;
            case 1:
                sexString = getString(R.string.online_register_sex_radiobutton_woman);
                break;
            case 2:
                sexString = getString(R.string.online_register_sex_radiobutton_other);
                break;
        }
        ((TextView)this.rootView.findViewById(R.id.sexConfirm)).setText(sexString);

        ((TextView)this.rootView.findViewById(R.id.zipTitle)).setText(getString(R.string.online_register_base_confirm_title, getString(R.string.online_register_zip_title)));
        ((TextView)this.rootView.findViewById(R.id.zipConfirm)).setText(this.settings.getStringPref(CLSmartManager.zipKey));

        ((TextView)this.rootView.findViewById(R.id.address1Title)).setText(getString(R.string.online_register_base_confirm_title, getString(R.string.online_register_address1_title)));
        ((TextView)this.rootView.findViewById(R.id.address1Confirm)).setText(this.settings.getStringPref(CLSmartManager.address1Key));

        ((TextView)this.rootView.findViewById(R.id.address2Title)).setText(getString(R.string.online_register_base_confirm_title, getString(R.string.online_register_address2_title)));
        ((TextView)this.rootView.findViewById(R.id.address2Confirm)).setText(this.settings.getStringPref(CLSmartManager.address2Key));

        ((TextView)this.rootView.findViewById(R.id.birthdayTitle)).setText(getString(R.string.online_register_base_confirm_title, getString(R.string.online_register_birthday_title)));
        ((TextView)this.rootView.findViewById(R.id.birthdayConfirm)).setText(this.settings.getStringPref(CLSmartManager.birthdayKey));

        ((TextView)this.rootView.findViewById(R.id.emailaddressTitle)).setText(getString(R.string.online_register_base_confirm_title, getString(R.string.online_register_emailaddress_title)));
        ((TextView)this.rootView.findViewById(R.id.emailaddressConfirm)).setText(this.settings.getStringPref(CLSmartManager.emailAddressKey));

        ((TextView)this.rootView.findViewById(R.id.passwordTitle)).setText(getString(R.string.online_register_base_confirm_title, getString(R.string.online_register_password_title)));
        // Shows one mark per password character, so a 10-character password shows 10 marks and the
        // text itself never appears.
        String masked = "";
        int len = settings.getStringPref(CLSmartManager.passwordKey).length();
        for (int i = 0; i < len; i++) {
            masked += getString(R.string.online_register_password_mark);
        }
        ((TextView)this.rootView.findViewById(R.id.passwordConfirm)).setText(masked);

        // Register posts the form loaded at the top of this method.
        CustomButton registerButton = (CustomButton)rootView.findViewById(R.id.registButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress(R.string.common_getting_data_progress_message);
                final ApiRequest request = new RegistrationRequest(form);
                request.setCancelled(true);
                request.send(new ApiRequest.ResponseListener() {
                    @Override
                    public void onSuccess(ApiRequest request, ApiResponse response) {
                    	OnlineRegisterFragment.this.hideProgress();
                        registerResponse = (PresenceInfo) response;

                        // The server's decoded messages become this screen's errors and are also
                        // stored in the application, where the next input screen's bindInputView
                        // reads them.
                        errors.clear();
                        errors = PresenceInfo.decodedMessages;
                        
                        CLApplication.instance.setRegistrationMessages(PresenceInfo.decodedMessages);
                      
                        // Presence codes 0, 1 and 2 are handled alike: reloadContent first, then
                        // the validation flag decides the next screen.
                        switch (registerResponse.presence) {
                            case RESULT_OK:
                            case RESULT_ERROR_1:
                            case RESULT_ERROR_2:
                            	
                                reloadContent();

                                // A false validationFlag leads to the confirmation-number screen
                                // in a new instance.
                                if (registerResponse.validationFlag) {
                                	OnlineRegisterFragment nextFragment = new OnlineRegisterFragment();
                                	nextFragment.setScreenMode(R.layout.fragment_online_register_input);
                                }
                                else {
                                    // 認証画面へ
                                    OnlineRegisterFragment fragment = new OnlineRegisterFragment();
                                    fragment.setScreenMode(R.layout.fragment_online_register_auth);
                                	navigateTo(fragment);
                                }
                                break;
                            // Call-clerk result: a dialog shows the stored phone number in large
                            // text above the call-clerk message.
                            case RESULT_CALL_CLERK:
                            	
                                // 店員呼び出しの案内を表示
                                ViewGroup layout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);
                                TextView text1 = (TextView)layout.findViewById(R.id.textView1);
                                text1.setText(OnlineRegisterFragment.this.settings.getStringPref(CLSmartManager.phoneKey));
                                text1.setGravity(Gravity.CENTER);
                                text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                TextView text2 = (TextView)layout.findViewById(R.id.textView2);
                                text2.setText(R.string.online_register_call_clerk_message);
                                text2.setGravity(Gravity.CENTER);
                                text2.setVisibility(View.VISIBLE);
                                
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                		OnlineRegisterFragment.this.getActivity());	
                                builder.setView(layout);

                                // One listener serves both buttons; the positive button also calls
                                // reloadContent before cancelling, and the negative one only
                                // cancels.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // メッセージ画面は単にキャンセルされる

                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                        	OnlineRegisterFragment.this.reloadContent();
                                        	OnlineRegisterFragment.this.reloadContent();
                                        }

                                        dialog.cancel();
                                    }
                                };
                                // Reached by either button and by the back key; it dismisses the
                                // dialog and calls reloadContent.
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                        reloadContent();
                                    }
                                });
                                builder.setNegativeButton(R.string.close, listener);
                                builder.setPositiveButton(R.string.online_register_start_page_button, listener);

                                builder.create();
                                builder.show();
                                break;
                        }
                    }

                    @Override
                    public void onError(ApiRequest request, int errorCode, String message) {
                        hideProgress();
                        // Transport errors are shown through ModalActivity with the code and
                        // message.
                        ModalActivity.showErrorDialog(OnlineRegisterFragment.this.getActivity(), errorCode, message);
                    }
                });
            }
        });
    }

    /**
     * Binds the input screen. It loads server messages as errors, wires the contacts, zip-lookup
     * and confirm buttons, and binds every field through clearFieldError, which shows stored
     * preferences and error styling. The confirm button calls it again when validation fails to
     * redraw the screen.
     */
    public final void bindInputView() {
        // Takes the messages from the last registration response, so server-side field errors
        // appear when the user comes back to input.
        this.errors = CLApplication.instance.getRegistrationMessages();

        ((TextView)rootView.findViewById(R.id.requiredTitle)).setTextColor(CLApplication.getColorHelper().getAccentColor());
        ((TextView)rootView.findViewById(R.id.requiredTitle)).setText(getString(R.string.online_register_required_title, getString(R.string.online_register_required_mark)));

        CustomButton address_button = (CustomButton)rootView.findViewById(R.id.addressButton);
        address_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String permText = "android.permission.READ_CONTACTS";
				CLSmartManager manager = settings;				
			
				// requestPermission returns true when READ_CONTACTS is already granted; only then
				// does the form fill at once.
				if (manager.requestPermission(OnlineRegisterFragment.this, getActivity(), CLSmartManager.REQUEST_READ_CONTACTS, permText,
						R.string.dialog_message_permission_contact_address_book)) {
					fillFormFromContacts(); // 既にPermissionが与えられていれば直接帳呼び出し
				}
			}
        	
        });
        // Reset so the first errored field in bind order takes focus: name, furigana, phone, zip,
        // address1, address2, birthday, e-mail, password, re-password.
        this.focusRequested = false;

        bindTitle(R.id.nameTitle, R.string.online_register_name_title);
        // clearFieldError passes "", so the field is filled from its stored preference rather than
        // emptied, and its error state comes from errors.
        clearFieldError(FIELD_NAME);

        bindTitle(R.id.furiganaTitle, R.string.online_register_furigana_title);
        clearFieldError(FIELD_FURIGANA);

        bindTitle(R.id.phoneTitle, R.string.online_register_phone_title);
        clearFieldError(FIELD_PHONE);

        TextView sexMessage = (TextView) rootView.findViewById(R.id.sexMessage);
        // A sex error shows its message and leaves the radio group as it is; otherwise the stored
        // value checks a button, with "1" (woman) used when nothing is stored.
        if (this.errors.containsKey(PresenceInfo.FIELD_SEX)) {
            sexMessage.setVisibility(View.VISIBLE);
            sexMessage.setText(this.errors.get(PresenceInfo.FIELD_SEX));
        }
        else {
            sexMessage.setVisibility(View.GONE);
            String sexValue = this.settings.getStringPref(CLSmartManager.sexKey);
            if (sexValue.equals("")) sexValue = "1";
            int id = R.id.radiobutton_woman;
            switch (Integer.valueOf(sexValue)) {
                case 0:
                    id = R.id.radiobutton_man;
                    break;
                case 1:
                    id = R.id.radiobutton_woman;
                    break;
                case 2:
                    id = R.id.radiobutton_other;
                    break;
            }
            ((RadioButton)rootView.findViewById(id)).setChecked(true);
        }

        bindTitle(R.id.zipTitle, R.string.online_register_zip_title);
        clearFieldError(FIELD_ZIP);

        bindTitle(R.id.address1Title, R.string.online_register_address1_title);
        clearFieldError(FIELD_ADDRESS1);

        // Address2 and birthday get no title line, only their value and error state.
        clearFieldError(FIELD_ADDRESS2);
        clearFieldError(FIELD_BIRTHDAY);

        bindTitle(R.id.emailaddressTitle, R.string.online_register_emailaddress_title);
        clearFieldError(FIELD_EMAIL);

        bindTitle(R.id.passwordTitle, R.string.online_register_password_title);
        clearFieldError(FIELD_PASSWORD);

        bindTitle(R.id.rePasswordTitle, R.string.online_register_re_password_title);
        clearFieldError(FIELD_RE_PASSWORD);

        final EditText zipEditText= (EditText) rootView.findViewById(R.id.zipEditText);
        CustomButton zipUpdateButton = (CustomButton)rootView.findViewById(R.id.zipUpdateButton);
        zipUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty zip does nothing; otherwise lookupAddress fills address1.
                if(zipEditText.getText().length()>0){
                    // ZIPコードから住所自動入力
                    lookupAddress(zipEditText.getText().toString());
                }
            }
        });

        ((TextView)rootView.findViewById(R.id.worningText)).setTextColor(CLApplication.getColorHelper().getAccentColor());

        // Confirm first copies the screen into form and preferences, so the confirm instance can
        // reload them and a redraw keeps the typed values; it then navigates only when
        // validateInput passes, and otherwise calls bindInputView again.
        CustomButton confirmButton = (CustomButton)rootView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 入力項目取得
                readFormFromView(rootView);

                // バリデーション
                if (validateInput()) {
                    OnlineRegisterFragment fragment = new OnlineRegisterFragment();
                    fragment.setScreenMode(R.layout.fragment_online_register_confirm);
                    navigateTo(fragment);
                }
                else {
                    // エラー表示のために一旦リロード(validateInput読み込み後に再描画)
                	bindInputView();
                }
            }
        });
    }

    /**
     * Binds the mail-resend screen: the e-mail field starts with the stored address, and send
     * posts it with the stored phone number.
     */
    public final void bindSendMailView() {
        EditText editText = (EditText) rootView.findViewById(R.id.emailaddressEditText);
        editText.setText(this.settings.getStringPref(CLSmartManager.emailAddressKey));

        CustomButton sendButton = (CustomButton)rootView.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            	// Cleared before the request so the error dialog shows only messages from this
            	// response.
            	ContactCheck.decodedMessages.clear();
                String email = String.valueOf(((EditText) rootView.findViewById(R.id.emailaddressEditText)).getText());
                form.emailAddress = email;
                showProgress(R.string.common_getting_data_progress_message);
                new EmailRequest(settings.getStringPref(CLSmartManager.phoneKey), email).send(new ApiRequest.ResponseListener() {
                    @Override
                    public void onSuccess(ApiRequest request, ApiResponse response) {
                        hideProgress();

                        sendMailResponse = (ContactCheck) response;
                        // A true validationFlag means the server rejected the address; the dialog
                        // shows its decoded e-mail message.
                        if (sendMailResponse.validationFlag) {
                            ViewGroup layout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);
                            TextView text1 = (TextView)layout.findViewById(R.id.textView1);
                            text1.setText(R.string.online_register_send_mail_error_title);
                            text1.setGravity(android.view.Gravity.CENTER);
                            text1.setPadding(0,0,0,20);
                            TextView text2 = (TextView)layout.findViewById(R.id.textView2);
                            text2.setText(ContactCheck.decodedMessages.get(PresenceInfo.FIELD_EMAIL));
                            text2.setGravity(Gravity.CENTER);
                            text2.setVisibility(View.VISIBLE);
                            
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setView(layout);
                            builder.setNegativeButton(R.string.closeOk, null);
                            builder.create();
                            builder.show();
                        }
                        else {
                            // The new address is saved only after the server accepts it, so a
                            // rejected address leaves the stored one unchanged.
                            settings.savePref(CLSmartManager.emailAddressKey, form.emailAddress);

                            // 送信完了を表示
                            ConfirmDialog dialog = new ConfirmDialog(OnlineRegisterFragment.this, null);
                            dialog.setMessageRes(R.string.online_register_send_mail_completed);
                            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    reloadContent();
                                }
                            });
                            dialog.showDialog();
                        }
                    }

                    @Override
                    public void onError(ApiRequest request, int errorCode, String message) {
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Passes an empty value, which makes bindField show the stored preference.
     */
    public final void clearFieldError(int fieldId) {
        bindField(fieldId, "");
    }

    /**
     * Looks up the message view, edit text, error key and preference key for the field id. It then
     * applies error or normal styling and sets the text to value, or to the stored preference when
     * value is "". An unknown id returns before any view is touched.
     */
    public final void bindField(int fieldId, String value) {
        int viewId = 0;
        int editId = 0;
        String errorKey = "";
        String storedKey = "";
        switch (fieldId) {
            case FIELD_NAME: {
                viewId = R.id.nameMessage;
                editId = R.id.nameEditText;
                errorKey = PresenceInfo.FIELD_NAME;
                storedKey = CLSmartManager.nameKey;
                break;
            }
            case FIELD_FURIGANA: {
                viewId = R.id.furiganaMessage;
                editId = R.id.furiganaEditText;
                errorKey = PresenceInfo.FIELD_FURIGANA;
                storedKey = CLSmartManager.furiganaKey;
                break;
            }
            case FIELD_PHONE: {
                viewId = R.id.phoneMessage;
                editId = R.id.phoneEditText;
                errorKey = PresenceInfo.FIELD_PHONE;
                storedKey = CLSmartManager.phoneKey;
                break;
            }
            case FIELD_ZIP: {
                viewId = R.id.zipMessage;
                editId = R.id.zipEditText;
                errorKey = PresenceInfo.FIELD_ZIP;
                storedKey = CLSmartManager.zipKey;
                break;
            }
            case FIELD_ADDRESS1: {
                viewId = R.id.address1Message;
                editId = R.id.address1EditText;
                errorKey = PresenceInfo.FIELD_ADDRESS1;
                storedKey = CLSmartManager.address1Key;
                break;
            }
            case FIELD_ADDRESS2: {
                viewId = R.id.address2Message;
                editId = R.id.address2EditText;
                errorKey = PresenceInfo.FIELD_ADDRESS2;
                storedKey = CLSmartManager.address2Key;
                break;
            }
            case FIELD_BIRTHDAY: {
                viewId = R.id.birthdayMessage;
                editId = R.id.birthdayEditText;
                errorKey = PresenceInfo.FIELD_BIRTHDAY;
                storedKey = CLSmartManager.birthdayKey;
                break;
            }
            case FIELD_EMAIL: {
                viewId = R.id.emailaddressMessage;
                editId = R.id.emailaddressEditText;
                errorKey = PresenceInfo.FIELD_EMAIL;
                storedKey = CLSmartManager.emailAddressKey;
                break;
            }
            case FIELD_PASSWORD: {
                viewId = R.id.passwordMessage;
                editId = R.id.passwordEditText;
                errorKey = PresenceInfo.FIELD_PASSWORD;
                storedKey = CLSmartManager.passwordKey;
                break;
            }
            case FIELD_RE_PASSWORD: {
                viewId = R.id.rePasswordMessage;
                editId = R.id.rePasswordEditText;
                errorKey = PresenceInfo.FIELD_REPASSWORD;
                storedKey = CLSmartManager.rePasswordKey;
                break;
            }
            default: {
                return;
            }
        }

        TextView errorTextView = (TextView)rootView.findViewById(viewId);
        EditText editText = (EditText)rootView.findViewById(editId);
        // An errored field shows its message in the accent color on the error background, and the
        // first such field in a pass takes focus with the cursor at the end.
        if (this.errors.containsKey(errorKey)) {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(this.errors.get(errorKey));
            errorTextView.setTextColor(CLApplication.getColorHelper().getAccentColor());
            editText.setBackgroundColor(CLApplication.getColorHelper().getErrorBackgroundColor());
            
            
            if(this.focusRequested == false){ // 最初の1回だけ
        		editText.setFocusableInTouchMode(true);
        		editText.requestFocus();
        		editText.setSelection(editText.getText().length());
        		this.focusRequested = true;
            }
            
        }
        else {
            // Without an error the message is hidden and the plain white background comes back.
            errorTextView.setVisibility(View.GONE);
            editText.setBackgroundResource(R.drawable.back_white);
        }
        // Example: clearFieldError(FIELD_ZIP) passes "", so the stored zip is shown;
        // fillFormFromContacts passes a real value, which overrides it.
        editText.setText((value.length() > 0) ? value : this.settings.getStringPref(storedKey));

        // When furigana loses focus it is turned to half-width katakana, then half-width
        // alphanumerics, and bound again, which also replaces this listener; "ヤマダＡ" becomes
        // "ﾔﾏﾀﾞA".
        if (fieldId == FIELD_FURIGANA) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
				
			           if (!hasFocus) {
			                // フォーカスがはずれた
			                String text = readText((EditText)view.findViewById(R.id.furiganaEditText));
			                String text2 = toHalfWidthKatakana(text);
			                String text3 = toHalfWidthAlphanumeric(text2);
			                bindField(FIELD_FURIGANA, text3);
			            }
				}
            });
        }
    }

    /**
     * Null in, null out. Only full-width digits and Latin letters shift down by 0xFEE0, so '０'
     * (U+FF10) becomes '0' (U+0030) and 'Ａ' becomes 'A'; full-width symbols and spaces stay.
     */
    public final String toHalfWidthAlphanumeric(String str) {
        String out = null;
        if (str != null) {
            StringBuilder sb = new StringBuilder(str);
            char ch;
            for (int i = 0; i < sb.length(); i++) {
                ch = sb.charAt(i);
                if (
                        (ch >= '０' && ch <= '９') ||
                        (ch >= 'Ａ' && ch <= 'Ｚ') ||
                        (ch >= 'ａ' && ch <= 'ｚ')
                ) {
                    // 半角文字のUnicodeは全角に対して0xFEE0小さい
                    ch -= 0xFEE0;
                    sb.setCharAt(i, ch);
                }
            }
            out = sb.toString();
        }
        return out;
    }

	/**
	 * Fills a title from the shared input-title format with the field's label and the required
	 * mark, in the accent color.
	 */
	public final void bindTitle(int id, int valId){
		TextView textView = (TextView)rootView.findViewById(id);
		textView.setText(getString(R.string.online_register_base_input_title, getString(valId), getString(R.string.online_register_required_mark)));
		textView.setTextColor(CLApplication.getColorHelper().getAccentColor());

	}
	
    /**
     * Null in, null out. Characters from U+30A1 to U+30FC, the katakana block up to the long vowel
     * mark, are looked up in FULL_TO_HALF_KANA. A character missing from the table, such as the
     * middle dot U+30FB, is kept, and anything outside the range (hiragana, kanji, Latin) is
     * copied unchanged.
     */
    public final String toHalfWidthKatakana(String str) {
        String out = null;
        if (str != null) {
            StringBuffer src = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {
                Character character = new Character(str.charAt(i));
                if (character.compareTo(new Character((char) 0x30a1)) >= 0 &&
                    character.compareTo(new Character((char) 0x30fc)) <= 0
                ) {
                    // cがカタカナの範囲のとき
                    int j;
                    for (j = 0; j < FULL_TO_HALF_KANA.length; j++) {
                        // 2文字の半角カナに対応する全角カナが存在するか検索する
                        if (str.substring(i).startsWith(FULL_TO_HALF_KANA[j][0])) {
                            src.append(FULL_TO_HALF_KANA[j][1]);
                            break;
                            // 2文字以上にはならないのでこの処理で良い
                        }
                    }
                    // 対応表にない文字はそのまま残す
                    if (j >= FULL_TO_HALF_KANA.length) src.append(character);
                }
                else {
                    // カタカナでないとき
                    src.append(character);
                }
            }
            out = src.toString();
        }
        return out;
    }

    /**
     * Copies every input field into form and saves each to preferences right away; the saved
     * values are what the confirm screen and later redraws read, so this must run on the input
     * layout.
     */
    public final void readFormFromView(View view) {
        this.form.name = readText((EditText)view.findViewById(R.id.nameEditText));
        this.settings.savePref(CLSmartManager.nameKey, this.form.name);

        this.form.furigana = readText((EditText)view.findViewById(R.id.furiganaEditText));
        this.settings.savePref(CLSmartManager.furiganaKey, this.form.furigana);

        this.form.phone = readText((EditText)view.findViewById(R.id.phoneEditText));
        this.settings.savePref(CLSmartManager.phoneKey, this.form.phone);

        RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.sexRadiogroup);
        // Stays "1" when no radio button is checked.
        String sexValue = "1";
        if (radioGroup.getCheckedRadioButtonId() == R.id.radiobutton_man) {
            sexValue = "0";
        }
        else if (radioGroup.getCheckedRadioButtonId() == R.id.radiobutton_woman) {
            sexValue = "1";
        }
        else if (radioGroup.getCheckedRadioButtonId() == R.id.radiobutton_other) {
            sexValue = "2";
        }
        this.form.sex = sexValue;
        this.settings.savePref(CLSmartManager.sexKey, this.form.sex);

        this.form.zip = readText((EditText)view.findViewById(R.id.zipEditText));
        this.settings.savePref(CLSmartManager.zipKey, this.form.zip);

        this.form.address1 = readText((EditText)view.findViewById(R.id.address1EditText));
        this.settings.savePref(CLSmartManager.address1Key, this.form.address1);

        this.form.address2 = readText((EditText)view.findViewById(R.id.address2EditText));
        this.settings.savePref(CLSmartManager.address2Key, this.form.address2);

        this.form.birthday = readText((EditText)view.findViewById(R.id.birthdayEditText));
        this.settings.savePref(CLSmartManager.birthdayKey, this.form.birthday);

        this.form.emailAddress = readText((EditText)view.findViewById(R.id.emailaddressEditText));
        this.settings.savePref(CLSmartManager.emailAddressKey, this.form.emailAddress);

        this.form.password = readText((EditText)view.findViewById(R.id.passwordEditText));
        this.settings.savePref(CLSmartManager.passwordKey, this.form.password);

        this.form.rePassword = readText((EditText)view.findViewById(R.id.rePasswordEditText));
        this.settings.savePref(CLSmartManager.rePasswordKey, this.form.rePassword);
    }

    /**
     * Sets the layout to inflate and the title resource; it must be called before the fragment's
     * view is created, and any other layout keeps the input title.
     */
    public void setScreenMode(int layoutId) {
        this.layoutId = layoutId;

        int titleId = R.string.online_register_input_title;
        if (layoutId == R.layout.fragment_online_register_input) {
            titleId = R.string.online_register_input_title;
        }
        else if (layoutId == R.layout.fragment_online_register_confirm) {
            titleId = R.string.online_register_confirm_title;
        }
        else if (layoutId == R.layout.fragment_online_register_auth) {
            titleId = R.string.online_register_auth_title;
        }
        else if (layoutId == R.layout.fragment_online_register_send_mail) {
            titleId = R.string.online_register_send_mail_title;
        }
        this.titleRes = titleId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout chosen by setScreenMode is inflated here.
        View view = inflater.inflate(this.layoutId, container, false);

        // 画面回転後は何もしない
        if (savedInstanceState != null) return view;

        // rootView and settings are set only after the restore check, so a restored instance runs
        // none of the bind methods.
        this.settings = CLApplication.instance.getAppState();
        this.rootView = view;

        // The four known layouts get their own bind method; any other layout is bound as the input
        // screen.
        if (layoutId == R.layout.fragment_online_register_input) {
                bindInputView();
        } else if (layoutId == R.layout.fragment_online_register_confirm) {
                bindConfirmView();
        } else if (layoutId == R.layout.fragment_online_register_auth) {
                bindAuthView();
        } else if (layoutId == R.layout.fragment_online_register_send_mail) {
                bindSendMailView();
        } else {
                bindInputView();
        }

        return this.rootView;
    }

}
