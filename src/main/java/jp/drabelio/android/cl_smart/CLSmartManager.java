/*
 * Keeps the member's login state and wraps the server calls for logging in, registering and adding
 * shops. The account id and password sit in fields and are mirrored to one SharedPreferences file:
 * the constructor reads them back, and saveAccount and clearAccount write them with commit(). Each
 * request method builds an ApiRequest, sends it with a listener and reports to the caller through
 * ResultCallback. Login successes also store the AddressSelections response on CLApplication and
 * save barcode values. parseCodes turns scanned text into a BarcodeInfo, checkForUpdate sets the
 * shared updateUrl when the server's version is higher, and three helpers ask for runtime
 * permissions, showing a rationale dialog when Android asks for one.
 */
package jp.drabelio.android.cl_smart;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import account.HomeFragment;

import app.dialog.ConfirmDialog;

import app.model.AddressSelections;
import app.model.ApiResponse;
import app.model.NoticeList;
import app.model.SalesJournal;
import app.model.StoreInfo;
import app.model.VersionResponse;

import app.request.ApiRequest;
import app.request.ConfirmRequest;
import app.request.ContactRequest;
import app.request.HeadcodeOnlyRequest;
import app.request.LoginRequest;
import app.request.MemberLoginRequest;
import app.request.PasswordRequest;
import app.request.SetupRequest;
import app.request.ShopInfoRequest;
import app.request.StoreRequest;

import app.ui2.TitleBarFragment;

import java.util.ArrayList;

public class CLSmartManager {
	
	/**
	 * Preference keys for the registration form's fields. clearAllPrefs removes these, along with
	 * nameKey, headCodeKey and headNameKey.
	 */
	public static String furiganaKey = "Z3gU85B";
	public static String phoneKey = "3MeGjQG";
	public static String sexKey = "7wcY2x6";
	public static String zipKey = "uPtQzLF";
	public static String address1Key = "B7zx263";
	public static String address2Key = "SCUQLy6";
	public static String birthdayKey = "HZnSZu7";
	public static String emailAddressKey = "Ep6BKiW";
	public static String passwordKey = "Qz3gTVi";
	public static String rePasswordKey = "HyVtcPZ";
	public static String headCodeKey = "cXislv4";
	public static String headNameKey = "8dM37r2";
	/**
	 * barcodeFlagKey is a boolean read by isBarcodeFlagSet and written by setBarcodeFlag.
	 * offlineModeKey holds the string "0" or "1" that reloadUserData writes. barcodeKey and
	 * barcodeNoKey are filled by the login success loops.
	 */
	public static String barcodeFlagKey = "7Ob8D8ng";
	public static String offlineModeKey = "offilenmode";
	public static String barcodeKey = "barcode";
	public static String barcodeNoKey = "barcodeno";
	public static String couponListKey = "couponlist";
	
	/**
	 * Request codes passed through the permission helpers to ActivityCompat.requestPermissions, so
	 * the permission result can be matched to the screen that asked.
	 */
	public static final int REQUEST_CAMERA_ONLINE_QR = 100;
	public static final int REQUEST_CAMERA_ACCOUNT_QR = 103;
	public static final int REQUEST_CAMERA_SHOP_QR = 101;
	public static final int REQUEST_CALL_PHONE = 150;
	public static final int REQUEST_READ_CONTACTS = 200;
	
	/**
	 * Compile-time switches. disableResend is read by reloginSaved, debugMode by registerUser
	 * through isDebugMode, and the three timeout flags by doLogin to choose a retry count.
	 */
	public static final boolean disableResend = false;
	public static final boolean debugMode = false;
	public static boolean pendingFlag;
	public static final boolean useLongTimeout = false;
	public static final boolean useShortTimeout = false;
	public static final boolean useRetryTimeout = false;

	public static final String fixedToken = "YOUR_API_TOKEN";
	
	/**
	 * When enabled, reloadUserData increments sequenceCounter before passing it on, so the first
	 * call passes 1, the next 2, and so on.
	 */
	public static final boolean sequenceEnabled = false;
	public static int sequenceCounter = 0;
	
	/**
	 * accountId and password are set by loadSavedAccount, saveAccount, clearAccount and
	 * sendContact. incorporateId is set by checkIncorporateId, registerUser and registerShop, and
	 * is cleared by a successful doLogin. authenticated is changed by doLogin and
	 * loadAuthenticated and is persisted only through saveAuthenticated.
	 */
	public String accountId;
	public String password;
	public String incorporateId;
	public boolean authenticated;
	
	public static String shopModeKey = "m8Dk1pz";
	public static String accountIdKey = "js9Ks25";
	public static String accountPasswordKey = "lm3E3pz";
	public static String authenticatedKey = "pd4gZa9";
	
	public static String notifyFlagKey = "d9jsoks";
	
	public static String nameKey = "ppXVzx2";

	/**
	 * Every preference in this class lives in this one file, opened with mode 0
	 * (Context.MODE_PRIVATE).
	 */
	public static final String PREFS_NAME = "r9Lo";
	
	/**
	 * Static, so it is shared by every instance. null means no newer version is known.
	 * checkForUpdate sets it and clearUpdateUrl resets it.
	 */
	public static String updateUrl;
	
	public static boolean isDebugMode() { return debugMode; }
	
	/**
	 * Returns the same url it stores, so a call can be used inline.
	 */
	public static String setUpdateUrl(String url) {
		updateUrl = url;
		return url;
	}
	
	public String getIncorporateId() { return incorporateId; }
	
	public ArrayList<AddressSelections.AddressSelection> shopList;
	
	/**
	 * A missing key gives "" rather than null.
	 */
	public String getStringPref(String key) {
		return CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).getString(key, "");
	}
	
	public boolean isBarcodeFlagSet() {
		return CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).getBoolean(barcodeFlagKey, false);
	}
	
	public boolean isNotifyEnabled() {
		return CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).getBoolean(notifyFlagKey, false);
	}
	
	public boolean isAuthenticated() { return authenticated; }
	
	public boolean isShopMode() {
		return CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).getBoolean(shopModeKey, false);
	}
	
	public String getPassword() { return password; }
	
	/**
	 * Finds the first "[CL_SMART]" marker and inserts ';' right after it, so split(";") yields the
	 * marker as its own element. The KEY=VALUE elements that follow are then read. For example,
	 * "[CL_SMART]HEADCODE=12;STORECODE=3;INCORPORATEID=9" becomes ["[CL_SMART]", "HEADCODE=12",
	 * "STORECODE=3", "INCORPORATEID=9"]. barcodeStr must not be null, because the StringBuilder is
	 * built from it first. Text without the marker yields null.
	 */
	public BarcodeInfo parseCodes(String barcodeStr) {
		StringBuilder builder = new StringBuilder(barcodeStr);
		String headCode = null;
		String storeCode = null;
		String incorporateId = null;
		String headKey = null;
		if(barcodeStr.indexOf("[CL_SMART]") != -1) {
			// "[CL_SMART]" is 10 characters long, so the ';' lands right after the marker, only at
			// its first occurrence.
			builder.insert(barcodeStr.indexOf("[CL_SMART]")+10, ";");
			try {
				String[] data = builder.toString().split(";");
				for(int i = 0 ; i < data.length ; i++) {
					if(data[i].equals("[CL_SMART]")) {
						for(int j = i+1 ; j < data.length ; j++) {
							// An element starting with '[' opens another section and ends this
							// one.
							if(data[j].startsWith("[")) { break; }
							String[] vals = data[j].split("=");
							// Elements such as "HEADCODE=1=2" split into three parts and are
							// skipped. Unknown keys are ignored, and a repeated key keeps its last
							// value.
							if(vals.length == 2) {
								if(vals[0].equals("HEADCODE")) {
									headCode = vals[1];
								}
								else if(vals[0].equals("STORECODE")) {
									storeCode = vals[1];
								}
								else if(vals[0].equals("INCORPORATEID")) {
									incorporateId = vals[1];
								}
								else if(vals[0].equals("HEADKEY")) {
									headKey = vals[1];
								}
							}
						}
						// Only the first marker element is read, so the outer loop stops here.
						break;
					}
				}
			}
			catch(Exception e) {
				// values parsed before the failure are still used
			}
		}
		BarcodeInfo barcodeInfo = null;
		// When all three codes are present they take precedence, and any HEADKEY is ignored.
		if(headCode != null && storeCode != null && incorporateId != null) {
			barcodeInfo = new BarcodeInfo();
			barcodeInfo.headCode = headCode;
			barcodeInfo.storeCode = storeCode;
			barcodeInfo.incorporateId = incorporateId;
			// needsUpdate compares the stored company code with the last four characters of "000"
			// + headCode. For example, headCode "12" gives "00012", then "0012", and headCode
			// "123456" gives "000123456", then "3456".
			String stored = CLApplication.instance.getCompanyCode();
			if(stored != null && stored.length() > 0) {
				// last four digits of the zero-padded head code
				StringBuilder paddedHeadCode = new StringBuilder();
				paddedHeadCode.append("000"); paddedHeadCode.append(headCode);
				String lastFourDigits = paddedHeadCode.substring(paddedHeadCode.length()-4);
				// While the general flag is set, no update is reported, whatever the codes are.
				if(!CLApplication.instance.isGeneralFlagSet()) {
					barcodeInfo.needsUpdate = !stored.equals(lastFourDigits);
				}
				else {
					barcodeInfo.needsUpdate = false;
				}
			}
			else {
				barcodeInfo.needsUpdate = false;
			}
			return barcodeInfo;
		}
		else if(headKey != null) {
			barcodeInfo = new BarcodeInfo();
			barcodeInfo.headKey = headKey;
			barcodeInfo.needsUpdate = false;
			return barcodeInfo;
		}
		return null;
	}
	
	/**
	 * The password is saved under accountPasswordKey, and loadSavedAccount reads it back into
	 * password. commit() writes synchronously.
	 */
	public void saveAccount(String account, String pass) {
		CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).edit().putString(accountIdKey, account).putString(accountPasswordKey, pass).commit();
		accountId = account;
		password = pass;
	}
	
	/**
	 * resetAccount delegates here. The registration keys are left for clearAllPrefs.
	 */
	public final void clearAccount() {
		CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).edit().remove(accountIdKey).remove(accountPasswordKey).commit();
		accountId = null;
		password = null;
	}

	/**
	 * The value defaults to false when nothing was ever saved.
	 */
	public void loadAuthenticated() {
		authenticated = CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).getBoolean(authenticatedKey, false);
	}
	
	public void saveAuthenticated() {
		CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).edit().putBoolean(authenticatedKey, authenticated).commit();
	}
	
	public void setBarcodeFlag(boolean newFlag) {
		CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).edit().putBoolean(barcodeFlagKey, newFlag).commit();
	}

	public void setNotifyEnabled(boolean enabled) {
		CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).edit().putBoolean(notifyFlagKey, enabled).commit();
	}
	
	/**
	 * The incorporate id is replaced by the resource value only while the app state is
	 * unauthenticated; otherwise it is left unchanged.
	 */
	public void checkIncorporateId() {
		if(!CLApplication.instance.getAppState().isAuthenticated()) {
			incorporateId = CLApplication.instance.getResources().getString(R.string.no_account_incorporate_id);
		}
	}
	
	public void savePref(String prefKey, String prefVal) {
		CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).edit().putString(prefKey, prefVal).commit();
	}
	
	public void setShopMode(boolean status) {
		CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).edit().putBoolean(shopModeKey, status).commit();
	}
	
	public void clearUpdateUrl() { updateUrl = null; }

	/** Set when the member accepts the terms of use, cleared when the terms screen shows again. */
	public boolean agreementAccepted;

	public void setAgreementAccepted(boolean accepted) { agreementAccepted = accepted; }
	
	/**
	 * Logs in again with the stored account id and password and no incorporate id. The result records
	 * offline mode: "0" on success and "1" on failure.
	 */
	public void reloadUserData(ResultCallback resultListener) {
		MemberLoginRequest req = new MemberLoginRequest(accountId, password, null);
		if(sequenceEnabled) {
			req.setDebugNewShops(++sequenceCounter);
		}
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				// The online flag is written before the user data is stored.
				CLApplication.instance.getAppState().savePref(offlineModeKey, "0");

				// set App Shop list here!!
				CLApplication.instance.setUserData((AddressSelections)response);
				// Each selection with a barcode writes to the same two keys, so when several have
				// one, the last in the list wins.
				int count = CLApplication.instance.getUserData().selections.size();
                for(int i = 0 ; i < count ; i++) {
                	if(((AddressSelections)response).selections.get(i).barcode != null)
                	{
                		String barcode = ((AddressSelections)response).selections.get(i).barcode;
                		String barcodeno = ((AddressSelections)response).selections.get(i).card.barcodeNo;
                		CLApplication.instance.getAppState().savePref(barcodeKey, barcode);
                		CLApplication.instance.getAppState().savePref(barcodeNoKey, barcodeno);
                	}
                }
                
				// Unlike the other request methods, this one accepts a null listener.
				if (resultListener != null) {
					resultListener.onSuccess(response);
				}
			}
			
			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				CLApplication.instance.getAppState().savePref(offlineModeKey, "1");
				if (resultListener != null) {
					resultListener.onFailure(errorCode, message);
				}
			}			
		});
	}

	/**
	 * Errors are ignored, so updateUrl keeps its earlier value, and this method never clears it.
	 */
	public void checkForUpdate() {
		HeadcodeOnlyRequest headcodeOnlyRequest = new HeadcodeOnlyRequest();
		headcodeOnlyRequest.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				VersionResponse versionResponse = (VersionResponse)response;
				
				String version = "";
				try {
					PackageManager pm = CLApplication.instance.getPackageManager();
					PackageInfo packageInfo = pm.getPackageInfo(CLApplication.instance.getPackageName(), 0);
					version = packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					version = "";
					e.printStackTrace();
				}
				// A missing or empty versionName skips the comparison.
				if (version != null && !version.equals("")) {
					if (versionResponse != null) {
						String osverStr = versionResponse.versionInfo.version;
						// The server's version goes first, so true means the server's is higher
						// than the installed one.
						boolean updateNeeded = isVersionNewer(osverStr, version);
						if (updateNeeded) {
							setUpdateUrl(versionResponse.versionInfo.url);
						}
					}
				}
			}
			
			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				// do nothing!
			}
		});
	}
	
	/**
	 * Splits both strings on a literal "." (Pattern.quote is needed because split takes a regex)
	 * and pads the shorter one with ".0" segments. It then compares the segments as integers from
	 * the left and returns true only when _a is greater at the first difference. For example,
	 * "1.2.10" vs "1.2.9" gives true, "1.3" vs "1.2.5" pads to "1.3.0" and gives true, equal
	 * versions give false, and a non-numeric segment gives false.
	 */
	public boolean isVersionNewer(String _a, String _b){
		String[] a = _a.split(java.util.regex.Pattern.quote("."), 0);
		String[] b = _b.split(java.util.regex.Pattern.quote("."), 0);
		int i;

		if (a.length > b.length) {
			// a is longer, append ".0" to b.
			for(i = 0; i < a.length - b.length; i++) {
				_b += ".0";
			}
			b = _b.split(java.util.regex.Pattern.quote("."), 0);
		} else if (a.length < b.length) {
			// b is longer, append ".0" to a.
			for(i = 0; i < b.length - a.length; i++) {
				_a += ".0";
			}
			a = _a.split(java.util.regex.Pattern.quote("."), 0);
		}

		// After padding, both arrays have the same length, so b[i] is always in range.
		for(i = 0; i < a.length; i++){
			try {
				if(Integer.parseInt(b[i]) < Integer.parseInt(a[i])){
					return true;
				} else if (Integer.parseInt(b[i]) > Integer.parseInt(a[i])) {
					return false;
				}
			}
			catch(NumberFormatException e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when the camera permission is already granted. Otherwise it starts a
	 * request, or a rationale dialog whose OK button starts one, and returns false. The outcome
	 * arrives later through the activity's permission callback with requestCode. Cancel in the
	 * dialog sends no request.
	 */
	public boolean requestCameraPermission(TitleBarFragment frag, final Activity activity, final int requestCode) {
		if (frag == null && activity == null) {
			return false;
		}

		boolean result = true;
		if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			CLApplication.instance.getAppState();
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
				// 権限なければ明示的メッセージをだして許可リクエストを投げる
				ConfirmDialog dialog = new ConfirmDialog(frag, null);
				dialog.setMessageRes(R.string.dialog_message_permission_camera);
				dialog.setNegativeButtonRes(R.string.cancel);
				dialog.setPositiveButtonRes(R.string.closeOk);
				dialog.setPositiveListener(new ConfirmDialog.PositiveListener() {
					@Override
					public void onClick(ConfirmDialog dialog) {
						// After the rationale, the request is sent from the OK button's listener.
						ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
					}
				});
				dialog.showDialog();
			} else {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
			}
			result = false;
		}
		return result;
	}

	/**
	 * Works like requestCameraPermission for any permission, taking the rationale text as a string
	 * resource id.
	 */
	public boolean requestPermission(TitleBarFragment frag, final Activity activity, final int requestCode, final String permission, int message) {
		if (frag == null && activity == null) {
			return false;
		}
		boolean result = true;
		if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
			CLApplication.instance.getAppState();
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				// 権限なければ明示的メッセージをだして許可リクエストを投げる
				ConfirmDialog dialog = new ConfirmDialog(frag, null);
				dialog.setMessageRes(message);
				dialog.setNegativeButtonRes(R.string.cancel);
				dialog.setPositiveButtonRes(R.string.closeOk);
				dialog.setPositiveListener(new ConfirmDialog.PositiveListener() {
					@Override
					public void onClick(ConfirmDialog dialog) {
						ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
					}
				});
				dialog.showDialog();
			} else {
				ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * Works like requestCameraPermission for CALL_PHONE, with the phone rationale message.
	 */
	public boolean requestCallPermission(TitleBarFragment frag, final Activity activity, final int requestCode) {
		if (frag == null && activity == null) {
			return false;
		}
		
		boolean result = true;
		if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
			CLApplication.instance.getAppState();
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
				// 権限なければ明示的メッセージをだして許可リクエストを投げる
				ConfirmDialog dialog = new ConfirmDialog(frag, null);
				dialog.setMessageRes(R.string.dialog_message_permission_phone);
				dialog.setNegativeButtonRes(R.string.cancel);
				dialog.setPositiveButtonRes(R.string.closeOk);
				dialog.setPositiveListener(new ConfirmDialog.PositiveListener() {
					@Override
					public void onClick(ConfirmDialog dialog) {
						ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
					}
				});
				dialog.showDialog();
			} else {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
			}
			result = false;
		}
		return result;
	}

	public void resetAccount() {
		clearAccount();
	}
	
	/**
	 * Removes the registration form's stored keys and the head code, but not the account id and
	 * password; clearAccount removes those.
	 */
	public void clearAllPrefs() {
		CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).edit()
		.remove(nameKey)
		.remove(furiganaKey)
		.remove(phoneKey)
		.remove(sexKey)
		.remove(zipKey)
		.remove(address1Key)
		.remove(address2Key)
		.remove(birthdayKey)
		.remove(emailAddressKey)
		.remove(passwordKey)
		.remove(rePasswordKey)
		.remove(headCodeKey)
		.remove(headNameKey)
		.commit();
	}
	
	/**
	 * Checks the password against the account id held in memory, and saves both only on success.
	 */
	public void verifyPassword(final String password, final ResultCallback resultListener) {
		// The parameter shadows the password field, so the new value is sent. The field changes
		// only through saveAccount on success.
		ApiRequest req = new LoginRequest(accountId, password);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				saveAccount(accountId, password);
				// resultListener must be non-null; it is called without a check.
				resultListener.onSuccess(response);
			}

			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	public void registerUser(final String headCode, final String storeCode, final String incorporate, final ResultCallback resultListener) {
   		// Stored before the request, so the id stays even when the request fails.
   		incorporateId = incorporate;
		ApiRequest req = new ShopInfoRequest(headCode, storeCode, incorporate);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				if(isDebugMode()) {
					((StoreInfo)response).presence = true;
				}
				resultListener.onSuccess(response);
			}

			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	/**
	 * Reads the incorporateId and accountId fields, which registerUser and a successful
	 * sendContact set, so those must have run first.
	 */
	public void sendConfirmCode(String confirmId, String headCode, final ResultCallback resultListener) {
		ApiRequest req = new ConfirmRequest(incorporateId, confirmId, accountId, headCode);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				resultListener.onSuccess(response);
			}
			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	/**
	 * The account id from the response is set in memory only. The mail address is saved to prefs.
	 */
	public void sendContact(String phone, String mailAddress, String headCode, final ResultCallback resultListener) {
		ApiRequest req = new ContactRequest(incorporateId, phone, mailAddress, headCode);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				// The local shadows the field, hence the CLSmartManager.this qualifier on the next
				// line.
				String accountId = ((StoreInfo) response).accountId;
				CLSmartManager.this.accountId = accountId;
                savePref(emailAddressKey, mailAddress);
				resultListener.onSuccess(response);
			}
			
			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	/**
	 * Always a first login, so the request is sent without being marked cancelled.
	 */
	public void login(String accountId, String password, String incorporateId, final ResultCallback resultListener) {
		doLogin(accountId, password, incorporateId, true, resultListener);
	}
	
	/**
	 * When firstLogin is false, the request is marked cancelled, and a retry count is chosen from
	 * the timeout flags. With all three flags false, no retry count is set on either path.
	 */
	public final void doLogin(final String accountId, final String password, String incorporateId, boolean firstLogin, final ResultCallback resultListener) {
		ApiRequest req = new MemberLoginRequest(accountId, password, incorporateId);
		if(!firstLogin) {
			req.setCancelled(true);
			if(useLongTimeout) {
				req.setRetryCount(3);
			} else if(useShortTimeout) {
				req.setRetryCount(1000);
			}
		} else if(useRetryTimeout) {
			req.setRetryCount(3);
		}
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				CLApplication.instance.setUserData((AddressSelections)response);
                int count = CLApplication.instance.getUserData().selections.size();
                for(int i = 0 ; i < count ; i++) {
                	if(((AddressSelections)response).selections.get(i).barcode != null)
                	{
                		String barcode = ((AddressSelections)response).selections.get(i).barcode;
                		String barcodeno = ((AddressSelections)response).selections.get(i).card.barcodeNo;
                		CLApplication.instance.getAppState().savePref(barcodeKey, barcode);
                		CLApplication.instance.getAppState().savePref(barcodeNoKey, barcodeno);
                	}
                }
                // On success, barcodes are stored before the barcode is shown. After that the
                // login state is set, incorporateId is cleared, and the account id comes from
                // the response rather than the argument. A fresh journal starts at page 1 and the
                // notices and data are reset.
                HomeFragment.showBarcode();
				// Only the field changes here; saveAuthenticated is not called.
				authenticated = true;
				CLSmartManager.this.incorporateId = null;
				// The account id comes from the response and the password from the argument.
				saveAccount(((AddressSelections) response).accountId, password);
				SalesJournal journal = SalesJournal.createJournal();
				journal.setPageNumber(1);
				journal.startSession(1, null, null);
				CLApplication.instance.setHistoryList(journal);
				CLApplication.instance.setNoticeList(NoticeList.create());
				CLApplication.instance.getUpdateHelper().refreshEverything();
				resultListener.onSuccess(response);
			}
			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				// The saved account and user data are left as they were.
				authenticated = false;
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	/**
	 * Returns true when a login was started. It returns false when no saved account is held or
	 * resending is disabled, and then resultListener is never called.
	 */
	public boolean reloginSaved(final ResultCallback resultListener) {
		// entails login attempts with saved credentials
		if(!disableResend) {
			if(accountId != null && password != null) {
				doLogin(accountId, password, null, false, resultListener);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Saves the pair with saveAccount only when the server accepts it.
	 */
	@Deprecated public void registerCompany(final String accountId, final String password, final ResultCallback resultListener) {
		ApiRequest req = new PasswordRequest(accountId, password);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				saveAccount(accountId, password);
				resultListener.onSuccess(response);
			}
			
			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	/**
	 * On success the incorporate id and the account are stored. On failure nothing here changes.
	 */
	public void registerShop(String headCode, String storeCode, final String incorporateId, String phone, final String accountId, final String password, final ResultCallback resultListener) {
		SetupRequest req = new SetupRequest(headCode, storeCode, incorporateId, phone, accountId, password);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				CLSmartManager.this.incorporateId = incorporateId;
				saveAccount(accountId, password);
				resultListener.onSuccess(response);
			}
			
			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	/**
	 * On success it chains reloadUserData and passes on the store request's response, not the login
	 * response. A failure in either step reaches the caller.
	 */
	public void addShop(String incorporateId, String headCode,
			String storeCode, final ResultCallback resultListener) {
		ApiRequest req = new StoreRequest(incorporateId, headCode, storeCode);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				// The reload runs only after the store request has succeeded, and it also updates
				// the offline flag.
				reloadUserData(new ResultCallback() {
					@Override
					public void onSuccess(ApiResponse shopResponse) {
						// passes on the store request's response
						resultListener.onSuccess(response);						
					}
					
					@Override
					public void onFailure(int errorCode, String message) {
						resultListener.onFailure(errorCode, message);
					}
				});
			}
			
			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				resultListener.onFailure(errorCode, message);
			}
		});
	}

	/**
	 * Reads the saved account at construction, so CLApplication.instance must already exist.
	 */
	public CLSmartManager() {
		super();
		loadSavedAccount();
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	/**
	 * Both keys must be present. If only one is, both fields become null.
	 */
	public final void loadSavedAccount() {
		SharedPreferences savedPrefs = CLApplication.instance.getSharedPreferences(PREFS_NAME, 0);
		String savedAccountId = savedPrefs.getString(accountIdKey, null);
		String savedPassword = savedPrefs.getString(accountPasswordKey, null);
		if(savedAccountId != null && savedPassword != null) {
			accountId = savedAccountId;
			password = savedPassword;
		} else {
			accountId = null;
			password = null;
		}
	}

	public String getUpdateUrl() { return updateUrl; }
	
	/**
	 * onFailure gets the error code and message passed from ApiRequest's onError.
	 */
	public interface ResultCallback {
		void onFailure(int errorCode, String message);
		void onSuccess(ApiResponse response);
	}
	
	/**
	 * A non-static inner class, so instances belong to a manager. parseCodes fills it with either
	 * the three codes or the head key alone.
	 */
	public class BarcodeInfo {
		public String headCode;
		public String storeCode;
		public String incorporateId;
		public String headKey;
		public boolean needsUpdate;
	}
	
}
