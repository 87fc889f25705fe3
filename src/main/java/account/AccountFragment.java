/*
 * Drives the account screens from one fragment class, where the layout id set through setLayoutId
 * chooses both the title and a bit set of input flags that switch individual field reads and
 * checks on or off. A button click runs submitForm or submitConfirm, which read the enabled fields
 * in a fixed order and turn the first failed check into an AccountException shown as a dialog.
 * Valid input goes to one app-state call (register, login, password check, contact or confirmation
 * code), whose callback hides the progress header and then shows a result dialog or opens the next
 * step as a new instance.
 */
package account;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import app.dialog.ConfirmDialog;
import app.model.ApiResponse;
import app.model.AuthResponse;
import app.model.StoreInfo;
import app.request.ApiRequest;
import app.ui2.TitleBarFragment;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.CLSmartManager.ResultCallback;
import jp.drabelio.android.cl_smart.MainActivity;
import jp.drabelio.android.cl_smart.R;

/**
 * One class serves every layout handled in setLayoutId; any layout it does not list keeps the
 * previous flags and title.
 */
public class AccountFragment extends TitleBarFragment {

	/**
	 * The flags are single bits tested with a bitwise AND against inputFlags, so several can be
	 * combined with OR.
	 */
	public static final int FLAG_PASSWORD = 0x00000001;
	public static final int FLAG_PASSWORD_CONFIRM = 0x00000002;
	public static final int FLAG_TEL_NO = 0x00000004;
	public static final int FLAG_ACCOUNT_ID = 0x00000008;
	/**
	 * Only has an effect together with FLAG_ACCOUNT_ID, because buildAccountId checks it inside
	 * that branch.
	 */
	public static final int FLAG_ID_LENGTH_CHECK = 0x00000010;
	/**
	 * Selects the information setup in onCreateView (account id display and prefilled passwords);
	 * no read method tests it.
	 */
	public static final int FLAG_INFORMATION = 0x00000020;
	public static final int FLAG_CONFIRM_ID = 0x00000040;
	public static final int FLAG_MAIL_ADDRESS = 0x00000080;

	/**
	 * With this default layout inputFlags stays 0, so every read returns null and submitForm
	 * matches no branch after the reads.
	 */
	public int layoutId = R.layout.fragment_account_prompt;
	/**
	 * Set only by setLayoutId; each read and validate method checks its own bit here before
	 * touching the view.
	 */
	public int inputFlags;

	public String incorporateId;
	public String headCode;
	public String storeCode;

	/**
	 * titleId is always set, while messageId may be 0 to mean no message line; the catch blocks in
	 * submitForm and submitConfirm rely on that.
	 */
	public class AccountException extends Exception {
		public static final long serialVersionUID = 1L;

		public int titleId;

		public int messageId;

		public AccountException(int titleId, int messageId) {
			this.titleId = titleId;
			this.messageId = messageId;
		}
		
	}

	public String getHeadCode() {
		return headCode;
	}

	public String getIncorporateId(){
		return incorporateId;
	}

	public int getLayoutId() {
		return this.layoutId;
	}

	public String getStoreCode(){
		return storeCode;
	}

	/**
	 * Assumes the hosting activity is a MainActivity; any other host makes the cast fail.
	 */
	private void openMainMenu() {
		((MainActivity) getActivity()).resetTabs();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The content reloads on each resume only while the app state reports notifications as
		// disabled.
		if (!(CLApplication.instance.getAppState().isNotifyEnabled())) {
			reloadContent();
		}
	}

	/**
	 * Only the registration layout gets the watcher, and it needs a view that contains
	 * telNoEditText.
	 */
	public void bindTelNoWatcher(View view) {
		if (this.layoutId == R.layout.fragment_account_registration) {
			final EditText telNoEdit = (EditText) view
					.findViewById(R.id.telNoEditText);
			telNoEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// The account id field is looked up on each change through getView, and the
					// null check allows layouts without that field.
					EditText accountIdEdit = ((EditText) getView()
							.findViewById(R.id.accountIdEditText));
					if (accountIdEdit != null) {
						// Each keystroke replaces the whole account id text with the phone number,
						// so anything typed into the id field first is overwritten.
						accountIdEdit.setText(telNoEdit.getText(),
								TextView.BufferType.EDITABLE);
					}
				}
			});
		}
	}

	/**
	 * The lookup assumes the id belongs to an EditText in the current view; an empty field throws
	 * with the empty-item text as the title and message id 0.
	 */
	public final String readEditText(int id) throws AccountException {
		View view = getView();
		// テキストを読み込む
		EditText editText = (EditText) (view.findViewById(id));
		String value = editText.getText().toString();
		if (value == null || value.equals("")) {
			throw new AccountException(R.string.account_empty_item_error_message, 0);
		}
		else {
			return value;
		}
	}

	/**
	 * Each step is a new fragment instance, so fields such as the head code and incorporate id set
	 * on this instance do not carry over to it.
	 */
	public final void showStep(int id) {
		AccountFragment fragment = new AccountFragment();
		fragment.setLayoutId(id);
		navigateTo(fragment);
	}

	/**
	 * Returns null when FLAG_MAIL_ADDRESS is off; when it is on the field must be non-empty, with
	 * no format check.
	 */
	public final String readMailAddress() throws AccountException {
		String value = null;
		int flags = this.inputFlags & AccountFragment.FLAG_MAIL_ADDRESS;
		boolean enabled = (flags != 0);
		if (enabled) {
			value = readEditText(R.id.mailAddressEditText);
		}
		return value;
	}
	/**
	 * Returns null when FLAG_TEL_NO is off; when it is on the number must be digits only, so
	 * "0312345678" passes and "03-1234-5678" throws the invalid phone number message.
	 */
	public final String readTelNo() throws AccountException {
		// 電話番号をチェック
		String telNo = null;
		int flags = this.inputFlags & AccountFragment.FLAG_TEL_NO;
		boolean enabled = (flags != 0);
		if (enabled) {
			telNo = readEditText(R.id.telNoEditText);
			Pattern nonnegativeIntegerRegex = Pattern.compile("^[0-9]*$");
			// The pattern would accept an empty string, but readEditText has already rejected
			// empty input, so at least one digit is present.
			if (!(nonnegativeIntegerRegex.matcher(telNo).find())) {
				throw new AccountException(
						R.string.account_input_error_title,
						R.string.account_input_telno_invalid_error_message);
			}
		}
		return telNo;
	}
	/**
	 * Same digits-only rule as readTelNo, applied to the confirmation code field under
	 * FLAG_CONFIRM_ID.
	 */
	public final String validateConfirmCode() throws AccountException {
		// 認証コードのチェック
		String value = null;
		int flags = this.inputFlags & AccountFragment.FLAG_CONFIRM_ID;
		boolean enabled = (flags != 0);
		if (enabled) {
			value = readEditText(R.id.confirmEditText);
			Pattern nonnegativeIntegerRegex = Pattern.compile("^[0-9]*$");
			if (!(nonnegativeIntegerRegex.matcher(value).find())) {
				throw new AccountException(
						R.string.account_input_error_title,
						R.string.account_input_confirmid_invalid_error_message);
			}
		}
		return value;

	}

	/**
	 * Returns null when FLAG_ACCOUNT_ID is off; otherwise it returns the typed id with the
	 * application's company code appended.
	 */
	public final String buildAccountId() throws AccountException {
		String id = null;
		int flags = this.inputFlags & AccountFragment.FLAG_ACCOUNT_ID;
		boolean enabled = (flags != 0);
		if (enabled) {
			// まず IDを読み込む
			id = readEditText(R.id.accountIdEditText);
			// IDの長さと文字種もチェック
			flags = this.inputFlags & AccountFragment.FLAG_ID_LENGTH_CHECK;
			enabled = (flags != 0);
			if (enabled) {
				int length = id.length();
				// Length is checked first, so a 3-character id reports the length message even if
				// it also holds bad characters.
				if (length < 4 || length > 32) {
					throw new AccountException(
							R.string.account_input_error_title,
							R.string.account_input_account_id_length_error_message);
				}
				Pattern validIdRegex = Pattern.compile("^[0-9a-zA-Z\\_@\\.]*$");
				if (!(validIdRegex.matcher(id).find())) {
					throw new AccountException(
							R.string.account_input_error_title,
							R.string.account_input_account_id_invalid_error_message);
				}
			}
			// 会社コードを追加
			id = id + CLApplication.instance.getCompanyCode();
		}
		// The company code suffix is what the information layout strips off again before
		// displaying the id.
		return id;
	}

	public final String readPassword() throws AccountException {
		String password = null;
		int flags = this.inputFlags & AccountFragment.FLAG_PASSWORD;
		boolean enabled = (flags != 0);
		if (enabled) {
			password = readEditText(R.id.passwordEditText);
		}
		return password;
	}
	/**
	 * Returns null when FLAG_PASSWORD_CONFIRM is off, so no length or character rule applies on
	 * layouts that only read a password.
	 */
	public final String validatePassword(String password) throws AccountException {
		String confirmedPassword = null;
		// まず確認パスワードを読み込み一致しているかチェック
		int flags = this.inputFlags & AccountFragment.FLAG_PASSWORD_CONFIRM;
		boolean enabled = (flags != 0);
		if (enabled) {
			// An empty confirmation field throws the empty-item error before the comparison runs.
			confirmedPassword = readEditText(R.id.passwordConfirmationEditText);
			// If FLAG_PASSWORD is off while confirmation is on, password is null and this reports
			// a mismatch.
			if (password == null || confirmedPassword == null
					|| !password.equals(confirmedPassword)) {
				throw new AccountException(
						R.string.account_unmatched_passwords_error_title, 0);
			}
			// 長さと文字種類をチェック
			AccountException error = new AccountException(
					R.string.account_input_error_title,
					R.string.account_input_password_length_error_message);

			// After the equality check both strings are equal, so measuring the confirmation is
			// the same as measuring the password.
			int length = confirmedPassword.length();
			// Accepts 8 to 12 characters: "abc12345" (8) passes, while "abc1234" (7) and a
			// 13-character value throw.
			if (length < 8 || length > 12) {
				throw error;
			}

			// Every rule up to here reuses the length message, so "abcdefgh" without a digit
			// reports a length error.
			Pattern digitRegex = Pattern.compile("^.*[0-9]+.*$");
			if (!(digitRegex.matcher(confirmedPassword).find())) {
				throw error;
			}

			Pattern letterRegex = Pattern.compile("^.*[a-zA-Z]+.*$");
			if (!(letterRegex.matcher(confirmedPassword).find())) {
				throw error;
			}

			// Only this last check changes the message: "abc1234!" has a letter, a digit and a
			// valid length but fails here with the invalid-password text.
			Pattern validPasswordRegex = Pattern.compile("^[0-9a-zA-Z]*$");
			if (!(validPasswordRegex.matcher(confirmedPassword).find())) {
				error.messageId = R.string.account_input_password_invalid_error_message;
				throw error;
			}
		}
		return confirmedPassword;
	}

	/**
	 * Both outcomes call hideProgress before any dialog appears. On success the main menu opens
	 * only once the dialog is dismissed, and failures that are not client errors show no dialog.
	 */
	public final void authenticate(String id, String password, int successResourceId, String successMessage) {
		// The login uses this instance's incorporateId, which is null on instances built by
		// showStep unless set afterwards.
		CLApplication.instance.getAppState().login(id, password, this.incorporateId, new ResultCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				hideProgress();
				ConfirmDialog dialog = new ConfirmDialog(AccountFragment.this, successResourceId);
				dialog.setMessage(successMessage);
				// The main menu opens from the dismiss listener, so it waits until the user closes
				// the success dialog.
				dialog.setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						openMainMenu();
					}
				});

				dialog.showDialog();
			}
			@Override
			public void onFailure(int errorCode, String message) {
				hideProgress();
				// Non-client errors only hide the progress header, and the user sees no message.
				if (ApiRequest.isClientErrorCode(errorCode)) {
					ConfirmDialog dialog = new ConfirmDialog(AccountFragment.this, R.string.account_auth_error_title);
					dialog.setMessageOrDefault(
							R.string.account_auth_id_password_error_message, message);
					dialog.showDialog();
				}
			}

		});
	}
	/**
	 * Takes its store context from headCode, storeCode and incorporateId, which the caller must
	 * set on this instance before the form is submitted.
	 */
	public final void registerAccount(String telNo,String accountId, String password) {
		showProgress(R.string.account_regist_progress_message);
		CLSmartManager manager = CLApplication.instance.getAppState();
		manager.registerShop(this.headCode, this.storeCode, this.incorporateId, telNo, accountId, password, new ResultCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				// Assumes the registration response is a StoreInfo; its head and store names fill
				// the success message.
				StoreInfo responseInfo = (StoreInfo) response;
				String message = getString(
						R.string.account_regist_account_message_format,
						responseInfo.headName, responseInfo.storeName);
				// The progress header stays up because authenticate hides it only in its own
				// callback, so registration and the follow-up login look like one operation.
				authenticate(accountId, password, R.string.account_regist_success_title, message);
			}

			@Override
			public void onFailure(int errorCode, String message) {
				hideProgress();
				ConfirmDialog dialog = null;
				// Only error codes 2 (account id already used) and 3 (invalid phone number) show a
				// dialog; other failures just clear the progress header.
				if (errorCode == 2) {
					// 登録済みアカウントID
					dialog = new ConfirmDialog(
							AccountFragment.this,
							R.string.account_auth_already_used_account_id_title);
					dialog.setMessageRes(R.string.account_auth_already_used_account_id_message);
				} else if (errorCode == 3) {
					// 電話番号無効
					dialog = new ConfirmDialog(AccountFragment.this,
							R.string.account_auth_error_title);
					dialog.setMessageRes(R.string.account_tel_no_error_message);
				}
				if (dialog != null) {
					dialog.showDialog();
				}
			}
		});
		
	}

	/**
	 * The server checks the new password through verifyPassword; autoLogin decides whether a login
	 * follows or a completion dialog is shown.
	 */
	public final void updatePassword(final String password, boolean autoLogin) {
		// The progress text is picked up front so the later login can reuse the same header
		// without showing it again.
		showProgress(autoLogin ? R.string.account_auth_progress_message : R.string.home_updating_password_progress_message);
		CLSmartManager manager = CLApplication.instance.getAppState();
		// With autoLogin, a successful update logs in again as the stored account using the new
		// password, which keeps the progress header up until login finishes.
		manager.verifyPassword(password, new ResultCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				if (autoLogin) {
					// ログイン処理
					authenticateWithProgress(CLApplication.instance.getAppState().getAccountId(),
							password, false);
				}
				else {
					// ログイン不要の場合 完了アラートを表示
					hideProgress();
					ConfirmDialog dialog = new ConfirmDialog(AccountFragment.this, R.string.home_update_password_success_title);
					dialog.setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(final DialogInterface dialog) {
							reloadContent();
						}
					});
					dialog.showDialog();
				}
			}

			@Override
			public void onFailure(int errorCode, String message) {
				hideProgress();
				if (ApiRequest.isClientErrorCode(errorCode)) {
					ConfirmDialog dialog = new ConfirmDialog(AccountFragment.this, R.string.account_auth_error_title);
					dialog.setMessageOrDefault(R.string.account_auth_id_password_error_message, message);
					dialog.showDialog();
				}
			}
		});

	}

	/**
	 * needsLoading is false when a caller already shows a progress header, as updatePassword does,
	 * so a second one is not opened.
	 */
	public final void authenticateWithProgress(String id, String password, boolean needsLoading) {
		if (needsLoading) {
			showProgress(R.string.account_auth_progress_message);
		}
		// The success message is resolved here because authenticate takes it as a finished string,
		// while registration passes its own formatted text.
		authenticate(id, password, R.string.account_auth_success_title, getResources().getString(R.string.account_auth_success_message));
	}

	@SuppressLint("MissingInflatedId")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout inflated next comes from layoutId, so setLayoutId has to run before the
		// fragment's view is created.
		super.onCreateView(inflater, container, savedInstanceState);

		View result = inflater.inflate(this.layoutId, container, false);
		// On recreation the inflated view is returned as is, with none of the listeners, colours
		// or field text set up below.
		if (savedInstanceState != null) {
			// 画面回転などの再表示なら、初期データは設定しない
			return result;
		}
		// The activity's account id is read once here and is used by the information branch only.
		String id = ((MainActivity) getActivity()).getAccountId();
		if (this.layoutId == R.layout.fragment_account_authentication) {
			TextView clickableTextView = (TextView) result
					.findViewById(R.id.clickableTextView);
			// Underlining the paint's text makes the link-like TextView look clickable without
			// changing its text.
			clickableTextView.getPaint().setUnderlineText(true);
			clickableTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					            // The head code is stored as the application's account id before
					            // the phone confirmation step opens as a new fragment.
					            CLApplication.instance.setAccountId(AccountFragment.this.headCode);
					            showStep(R.layout.fragment_account_tel_no_confirmation);
				}
			});
			((TextView) result.findViewById(R.id.accountIdTitleTextView))
					.setTextColor(CLApplication.getColorHelper().getTitleTextColor());
			((TextView) result.findViewById(R.id.accountPasswordTitleTextView))
					.setTextColor(CLApplication.getColorHelper().getTitleTextColor());
		} else if ((this.inputFlags & AccountFragment.FLAG_INFORMATION) != 0) {
			// When the activity supplies an account id, the screen switches to its alternate text
			// and the id is saved with a null password; otherwise the id already stored in the app
			// state is shown.
			if (id != null) {
				((TextView) result.findViewById(R.id.textView3)).setText(R.string.account_infomation_desctiption_4);
				((TextView) result.findViewById(R.id.textView4)).setVisibility(View.GONE);
				((TextView) result.findViewById(R.id.titleTextView)).setText("アカウント引き継ぎ");
				
				CLApplication.instance.getAppState().saveAccount(id, null);
			}
			else {
				id = CLApplication.instance.getAppState().getAccountId();
			}
			((TextView) result.findViewById(R.id.accountIdTextView)).setText(id.substring(0, id.length() - CLApplication.instance.getCompanyCode().length()));
			// textView5 exists in only some information layouts, so it is optional here.
			TextView textView = (TextView)result.findViewById(R.id.textView5);
			if (textView != null) {
				textView.setTextColor(CLApplication.getColorHelper().getWarningTextColor());
			}

			// Both password fields are filled with the stored password, so on this screen the
			// confirmation matches unless the user edits one of them.
			fillPasswordFields(result);
		}

		// The confirmation-code screen has a send button wired to submitConfirm; every other
		// layout must provide accountButton, wired to submitForm.
		if (this.layoutId == R.layout.fragment_check_confirm) {
			// 認証コード入力画面
			CLSmartManager appState = CLApplication.instance.getAppState();
			TextView emailAddressText = (TextView) result.findViewById(R.id.emailaddressText);
			// The address shown is the one stored in preferences under emailAddressKey.
			emailAddressText.setText(appState.getStringPref(CLSmartManager.emailAddressKey));
			Button sendButton = (Button) result.findViewById(R.id.sendButton);
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitConfirm();
				}
			});
		}
		else {
			Button confirmButton = (Button) result.findViewById(R.id.accountButton);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitForm();
				}
			});

			// The delete link exists only in some layouts; when present it opens a
			// DeleteAccountFragment.
			TextView deleteButton = (TextView) result
					.findViewById(R.id.deleteButton);
			if (deleteButton != null) {
				deleteButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DeleteAccountFragment fragment = new DeleteAccountFragment();
								navigateTo(fragment);
							}
						});
			}

			// Only the first EditText among the direct children gets the Done action, which is why
			// the loop breaks after one match.
			ViewGroup bottomEditableLayout = (ViewGroup) result
					.findViewById(R.id.bottomEditTextLayout);

			if (bottomEditableLayout != null) {
				// 最初のEditTextにIMEオプション設定
				for (int i = 0; i < bottomEditableLayout.getChildCount(); i++) {
					if (bottomEditableLayout.getChildAt(i) instanceof EditText) {
						((EditText)bottomEditableLayout.getChildAt(i)).setImeOptions(EditorInfo.IME_ACTION_DONE);
						break;
					}
				}
			}
		}

		if (this.layoutId == R.layout.fragment_account_authentication_2) {
			((TextView) result.findViewById(R.id.accountIdTitleTextView))
					.setTextColor(CLApplication.getColorHelper().getTitleTextColor());
			((TextView) result.findViewById(R.id.accountPasswordTitleTextView))
            .setTextColor(CLApplication.getColorHelper().getTitleTextColor());
		}
		// This layout's text view is looked up as worningText, the id spelled as it stands.
		if (this.layoutId == R.layout.fragment_account_tel_no_confirmation) {
			((TextView) result.findViewById(R.id.worningText))
            .setTextColor(CLApplication.getColorHelper().getWarningTextColor());
		}

		// Runs for every layout, and bindTelNoWatcher itself limits the watcher to the
		// registration screen.
		bindTelNoWatcher(result);

		return result;
	}

	/**
	 * Assumes the view has both password fields; a layout without either would fail on setText.
	 */
	public final void fillPasswordFields(View view) {
			String password = CLApplication.instance.getAppState().getPassword();
			TextView editText = (TextView) view.findViewById(R.id.passwordEditText);
		    editText.setText(password);
		    editText = (TextView) view.findViewById(R.id.passwordConfirmationEditText);
		    editText.setText(password);
		
	}
	

	public void setHeadCode(String headCode) {
		this.headCode = headCode;
	}

	public void setIncorporateId(String incorporateId) {
		this.incorporateId = incorporateId;
	}

	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}

	/**
	 * The flag set chosen here decides which fields submitForm reads: registration reads all but
	 * mail address and confirmation code, authentication reads id and password, and the phone
	 * confirmation step reads phone number and mail address.
	 */
	public void setLayoutId(int value) {
		this.layoutId = value;

		if (this.layoutId == R.layout.fragment_account_registration) {
			this.titleRes = R.string.account_regist_title;
			// Registration is the only layout that turns on FLAG_ID_LENGTH_CHECK, so the 4 to 32
			// character rule applies to new ids only.
			this.inputFlags = FLAG_PASSWORD | FLAG_PASSWORD_CONFIRM
					| FLAG_ACCOUNT_ID | FLAG_ID_LENGTH_CHECK | FLAG_TEL_NO;
		} else if (this.layoutId == R.layout.fragment_account_authentication) {
			this.inputFlags = FLAG_PASSWORD | FLAG_ACCOUNT_ID;
			this.titleRes = R.string.account_auth_title;
		} else if (this.layoutId == R.layout.fragment_account_tel_no_confirmation) {
			this.inputFlags = FLAG_MAIL_ADDRESS | FLAG_TEL_NO;
			this.titleRes = R.string.account_auth_title;
		}
		else if (this.layoutId == R.layout.fragment_account_information) {
			this.inputFlags = FLAG_PASSWORD | FLAG_PASSWORD_CONFIRM | FLAG_INFORMATION;
			this.titleRes = R.string.home_account_title;
		}
		else if (this.layoutId == R.layout.fragment_account_authentication_2) {
			this.inputFlags =  FLAG_PASSWORD | FLAG_ACCOUNT_ID;
			this.titleRes = R.string.account_auth_title;
		}
		else if (this.layoutId == R.layout.fragment_home_account_information) {
			this.inputFlags = FLAG_PASSWORD | FLAG_PASSWORD_CONFIRM | FLAG_INFORMATION;
			this.titleRes = R.string.home_account_title;
		}
		else if (this.layoutId == R.layout.fragment_check_confirm) {
			// 認証コード入力画面
			this.inputFlags = FLAG_CONFIRM_ID;
			this.titleRes = R.string.online_register_auth_title;
		}
	}

	/**
	 * Sends the typed code with the application's display code; what happens next depends on
	 * resultCode in the response, not on the callback alone.
	 */
	public final void loadAccountInfo(String confirmCode) {
		showProgress(R.string.account_getting_progress_message);
        CLSmartManager manager = CLApplication.instance.getAppState();
		manager.sendConfirmCode(confirmCode, CLApplication.instance.getDisplayCode(), new ResultCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				hideProgress();
				AuthResponse responseInfo = (AuthResponse) response;
				// A resultCode of 0 opens the account information step as a new fragment.
				if (responseInfo.resultCode == 0) {
					// 認証コード使用済みでなかった場合アカウント情報入力画面
					showStep(R.layout.fragment_account_information);
				} else {
					// 認証コード無効or使用済みのアラート画面
					ConfirmDialog dialog = null;
					dialog = new ConfirmDialog(AccountFragment.this, R.string.account_auth_error_title);
					// 1 means the code is invalid; every other nonzero value is shown with the
					// expired or already-used message.
					if (responseInfo.resultCode == 1) {
						// 無効な番号だった場合
						dialog.setMessageRes(R.string.account_qrcode_notread_message_invalid);
					}
					else {
						// 認証コード使用済みの場合
						dialog.setMessageRes(R.string.online_register_account_expired_message);	
					}
					dialog.showDialog();
				}
			}

			@Override
			public void onFailure(int errorCode, String message) {
				hideProgress();
				if (ApiRequest.isClientErrorCode(errorCode)) {
					ConfirmDialog dialog = new ConfirmDialog(AccountFragment.this, R.string.account_auth_error_title);
					dialog.setMessageRes(R.string.account_tel_no_error_message);
					dialog.showDialog();
				}
			}
		});
	}

	/**
	 * Reads only the confirmation code, so it is wired only to the confirmation screen's send
	 * button.
	 */
	public final void submitConfirm() {
		String confirmCode = null;
		try {
			// The code is checked on the device before any request is sent, so a non-digit code
			// never reaches loadAccountInfo.
			confirmCode = validateConfirmCode();
		} catch (AccountException e) {
			ConfirmDialog dialog = new ConfirmDialog(this,
					e.titleId);
			// A message id of 0 would clear the title's text.
			if (e.messageId != 0) dialog.setMessageRes(e.messageId);
			dialog.showDialog();
			return;
		}
		loadAccountInfo(confirmCode);
	}

	/**
	 * Sends the phone number and mail address with the display code; success opens the
	 * confirmation code step.
	 */
	public final void confirmTelNo(String telNo, String mailAddress) {
		showProgress(R.string.account_getting_progress_message);
		CLSmartManager manager = CLApplication.instance.getAppState();
		// Either argument may be null when its flag is off, and it is passed on unchanged.
		manager.sendContact(telNo, mailAddress, CLApplication.instance.getDisplayCode(), new ResultCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				hideProgress();
				// リクエスト成功時 認証コード入力画面へ
				showStep(R.layout.fragment_check_confirm);
			}

			@Override
			public void onFailure(int errorCode, String message) {
				hideProgress();
				if (ApiRequest.isClientErrorCode(errorCode)) {
					ConfirmDialog dialog = new ConfirmDialog(AccountFragment.this, R.string.account_auth_error_title);
					dialog.setMessageRes(R.string.account_tel_no_error_message);
					dialog.showDialog();
				}
			}
		});
	}


	/**
	 * Reads run in a fixed order (id, password, confirmation, phone, mail), so the first failing
	 * field alone decides which dialog the user sees.
	 */
	public final void submitForm() {
		
		String id = null;
		String password = null;
		String telNo = null;
		String mailAddress = null;

		// The value returned by validatePassword is not kept, because after a successful check it
		// equals password.
		try {
			id = buildAccountId();
			password = readPassword();
			validatePassword(password);
			telNo = readTelNo();
			mailAddress = readMailAddress();
		} catch (AccountException e) {
			ConfirmDialog dialog = new ConfirmDialog(this,
					e.titleId);
			// A message id of 0 would clear the title's text.
			if (e.messageId != 0) dialog.setMessageRes(e.messageId);
			dialog.showDialog();
			return;
		}
		// Layouts that are not listed here read and validate their fields, but then nothing is
		// sent.
		if (this.layoutId == R.layout.fragment_account_registration) {
			registerAccount(telNo, id, password);
		} else if (this.layoutId == R.layout.fragment_account_authentication) {
			authenticateWithProgress(id, password, true);
		} else if (this.layoutId == R.layout.fragment_account_information) {
			// パスワード変更時
			updatePassword(password, true);
		} else if (this.layoutId == R.layout.fragment_account_authentication_2) {
			authenticateWithProgress(id, password, true);
		}else if (this.layoutId == R.layout.fragment_home_account_information) {
			// パスワード変更時 再ログイン不要
			updatePassword(password, false);
		}
		else if (this.layoutId == R.layout.fragment_account_tel_no_confirmation) {
			// 店舗紐付け
			confirmTelNo(telNo, mailAddress);
		}
	}
}
