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
import app.request.LoginRequest2;
import app.request.PasswordRequest;
import app.request.SetupRequest;
import app.request.ShopInfoRequest;
import app.request.StoreRequest;

import app.ui2.BaseFragment2;

import java.util.ArrayList;

public class CLSmartManager {
	
	public static String storedKeyA = "Z3gU85B";
	public static String storedKeyB = "3MeGjQG";
	public static String storedKeyC = "7wcY2x6";
	public static String storedKeyD = "uPtQzLF";
	public static String storedKeyE = "B7zx263";
	public static String storedKeyF = "SCUQLy6";
	public static String storedKeyG = "HZnSZu7";
	public static String storedKeyH = "Ep6BKiW";
	public static String storedKeyI = "Qz3gTVi";
	public static String storedKeyJ = "HyVtcPZ";
	public static String storedKeyK = "cXislv4";
	public static String storedKeyL = "8dM37r2";
	public static String barcodeFlagKey = "7Ob8D8ng";
	public static String offlineModeKey = "offilenmode";
	public static String barcodeKey = "barcode";
	public static String barcodeNoKey = "barcodeno";
	public static String couponListKey = "couponlist";
	
	public static final int CODE_100 = 100;
	public static final int CODE_103 = 103;
	public static final int CODE_101 = 101;
	public static final int CODE_150 = 150;
	public static final int CODE_200 = 200;
	
	public static final boolean disableResend = false;
	public static final boolean debugMode = false;
	public static boolean pendingFlag;
	public static final boolean useLongTimeout = false;
	public static final boolean useShortTimeout = false;
	public static final boolean useRetryTimeout = false;

	public static final String fixedToken = "YOUR_API_TOKEN";
	
	public static final boolean sequenceEnabled = false;
	public static int sequenceCounter = 0;
	
	public String companyCode;
	public String storeCode;
	public String incorporateId;
	public boolean authenticated;
	
	public static String shopModeKey = "m8Dk1pz";
	public static String companyCodeKey = "js9Ks25";
	public static String incorporateKey = "lm3E3pz";
	public static String authenticatedKey = "pd4gZa9";
	
	public static String notifyFlagKey = "d9jsoks";
	
	public static String headCodeKey = "ppXVzx2";

	public static final String PREFS_NAME = "r9Lo";
	
	public static String updateUrl;
	
	public static boolean setAuthenticated(CLSmartManager mgr, boolean status) {
		mgr.authenticated = status;
		return status;
	}

	public static String setIncorporateId(CLSmartManager mgr, String incid) {
		mgr.incorporateId = incid;
		return incid;
	}
	
	public static String getCompanyCode(CLSmartManager mgr) {
		return mgr.companyCode;
	}
	
	public static String setCompanyCode(CLSmartManager mgr, String company) {
		mgr.companyCode = company;
		return company;
	}
	
	public static boolean isDebugMode() { return debugMode; }
	
	public static String setUpdateUrl(String urlAddr) {
		updateUrl = urlAddr;
		return urlAddr;
	}
	
	public String getIncorporateId() { return incorporateId; }
	
	public ArrayList<AddressSelections.AddressSelection> shopList;
	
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
	
	public String getStoreCode() { return storeCode; }
	
	/**
	 * Reads a scanned code such as "[CL_SMART]HEADCODE=12;STORECODE=34;INCORPORATEID=56". Returns
	 * head, store and incorporate IDs when all three are present, otherwise a head-key-only result
	 * when HEADKEY was found, otherwise null.
	 */
	public BarcodeInfo parseCodes(String barcodeStr) {
		StringBuilder builder = new StringBuilder(barcodeStr);
		String barcode = null;
		String codes = null;
		String incorp = null;
		String key = null;
		if(barcodeStr.indexOf("[CL_SMART]") != -1) {
			// Putting ";" right after the tag makes the tag a token of its own, so the first
			// key=value pair can be split off it. Without this, "[CL_SMART]HEADCODE=12" would stay
			// one token and the tag match below would fail.
			builder.insert(barcodeStr.indexOf("[CL_SMART]")+10, ";");
			try {
				String[] data = builder.toString().split(";");
				for(int i = 0 ; i < data.length ; i++) {
					if(data[i].equals("[CL_SMART]")) {
						// Reads pairs until the next token that opens with "[", which starts
						// another section. Pairs without exactly one "=" are skipped, and a
						// repeated key keeps its last value.
						for(int j = i+1 ; j < data.length ; j++) {
							if(data[j].startsWith("[")) { break; }
							String[] vals = data[j].split("=");
							if(vals.length == 2) {
								if(vals[0].equals("HEADCODE")) {
									barcode = vals[1];
								}
								else if(vals[0].equals("STORECODE")) {
									codes = vals[1];
								}
								else if(vals[0].equals("INCORPORATEID")) {
									incorp = vals[1];
								}
								else if(vals[0].equals("HEADKEY")) {
									key = vals[1];
								}
							}
						}
						// Only the first tag occurrence is read.
						break;
					}
				}
			}
			catch(Exception e) {
				// values parsed before the failure are still used
			}
		}
		BarcodeInfo barcodeInfo = null;
		// All three IDs are needed for a full result; a partial set falls through to the head-key
		// check.
		if(barcode != null && codes != null && incorp != null) {
			barcodeInfo = new BarcodeInfo();
			barcodeInfo.headCode = barcode;
			barcodeInfo.storeCode = codes;
			barcodeInfo.incorporateId = incorp;
			String stored = CLApplication.instance.getCompanyCode();
			// An empty or missing stored company code never asks for an update.
			if(stored != null && stored.length() > 0) {
				// last four digits of the zero-padded head code
				StringBuilder builder1 = new StringBuilder();
				builder1.append("000"); builder1.append(barcode);
				// Pads with three zeros and keeps the last four characters: "7" gives "0007",
				// "12345" gives "2345".
				String str = builder1.substring(builder1.length()-4);
				if(!CLApplication.instance.isGeneralFlagSet()) {
					barcodeInfo.needsUpdate = !stored.equals(str);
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
		else if(key != null) {
			barcodeInfo = new BarcodeInfo();
			barcodeInfo.headKey = key;
			barcodeInfo.needsUpdate = false;
			return barcodeInfo;
		}
		return null;
	}
	
	/**
	 * The store value is saved under incorporateKey, and loadSavedCompany reads it back into
	 * storeCode. commit() writes synchronously.
	 */
	public void saveCompany(String company, String store) {
		CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).edit().putString(companyCodeKey, company).putString(incorporateKey, store).commit();
		companyCode = company;
		storeCode = store;
	}
	
	public final void clearCompany() {
		CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).edit().remove(companyCodeKey).remove(incorporateKey).commit();
		companyCode = null;
		storeCode = null;
	}

	/**
	 * The authenticated field only comes from prefs here; saveAuthenticated writes it back.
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
	 * Logs in again with the stored company and store codes and no password. The result records
	 * offline mode: "0" on success and "1" on failure.
	 */
	public void submitBarcode(ResultCallback resultListener) {
		LoginRequest2 req = new LoginRequest2(companyCode, storeCode, null);
		if(sequenceEnabled) {
			req.setDebugNewShops(++sequenceCounter);
		}
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				CLApplication.instance.getAppState().savePref(offlineModeKey, "0");

				// set App Shop list here!!
				CLApplication.instance.setUserData((AddressSelections)response);
				// The loop bound comes from the selections just stored, which are this response.
				// Each shop with a barcode overwrites the saved barcode, so the last such shop
				// wins.
				int Son = CLApplication.instance.getUserData().selections.size();
                for(int i = 0 ; i < Son ; i++) {
                	if(((AddressSelections)response).selections.get(i).barcode != null)
                	{
                		String barcode = ((AddressSelections)response).selections.get(i).barcode;
                		String barcodeno = ((AddressSelections)response).selections.get(i).card.barcodeNo;
                		CLApplication.instance.getAppState().savePref(barcodeKey, barcode);
                		CLApplication.instance.getAppState().savePref(barcodeNoKey, barcodeno);
                	}
                }
                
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
	 * Sets updateUrl only when the server version is newer than the installed versionName. Nothing
	 * here ever clears it, and failures are ignored.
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
				// With no readable installed version, no comparison is made.
				if (version != null && !version.equals("")) {
					if (versionResponse != null) {
						String osverStr = versionResponse.versionInfo.version;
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
	 * Returns true only when _a is greater than _b. The shorter one is padded with ".0" so both
	 * have the same number of parts. For "1.10" against "1.9.2", a becomes "1.10.0", and 9 < 10
	 * gives true. Equal versions give false.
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

		for(i = 0; i < a.length; i++){
			try {
				if(Integer.parseInt(b[i]) < Integer.parseInt(a[i])){
					return true;
				} else if (Integer.parseInt(b[i]) > Integer.parseInt(a[i])) {
					return false;
				}
			}
			catch(NumberFormatException e) {
				// A part that is not a number stops the comparison with false.
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when the camera permission is already granted. Otherwise it starts a
	 * request, or shows the rationale dialog first, and returns false, so the caller must wait for
	 * the permission result.
	 */
	public boolean requestCameraPermission(BaseFragment2 frag, final Activity activity, final int requestCode) {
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
				dialog.setNegativeListener(new ConfirmDialog.NegativeListener() {
					@Override
					public void onClick(ConfirmDialog dialog) {
						// After the rationale, the request is sent from the negative-button
						// listener.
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
	 * Same flow as requestCameraPermission, for any permission, with the given rationale message
	 * resource.
	 */
	public boolean requestPermission(BaseFragment2 frag, final Activity activity, final int requestCode, final String permission, int message) {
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
				dialog.setNegativeListener(new ConfirmDialog.NegativeListener() {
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
	 * Same flow as requestCameraPermission, for CALL_PHONE.
	 */
	public boolean requestCallPermission(BaseFragment2 frag, final Activity activity, final int requestCode) {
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
				dialog.setNegativeListener(new ConfirmDialog.NegativeListener() {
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

	public void resetCompany() {
		clearCompany();
	}
	
	/**
	 * Removes the head code and the stored keys, but not the company and store codes; clearCompany
	 * removes those.
	 */
	public void clearAllPrefs() {
		CLApplication.instance.getSharedPreferences(PREFS_NAME, 0).edit()
		.remove(headCodeKey)
		.remove(storedKeyA)
		.remove(storedKeyB)
		.remove(storedKeyC)
		.remove(storedKeyD)
		.remove(storedKeyE)
		.remove(storedKeyF)
		.remove(storedKeyG)
		.remove(storedKeyH)
		.remove(storedKeyI)
		.remove(storedKeyJ)
		.remove(storedKeyK)
		.remove(storedKeyL)
		.commit();
	}
	
	/**
	 * Checks the store against the company code held in memory, and saves both only on success.
	 */
	public void verifyCompany(final String store, final ResultCallback resultListener) {
		ApiRequest req = new LoginRequest(companyCode, store);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				saveCompany(getCompanyCode(CLSmartManager.this), store);
				resultListener.onSuccess(response);
			}

			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	/**
	 * incorporateId is set before the request is sent, so it stays set even when the request
	 * fails.
	 */
	public void registerUser(final String name, final String phone, final String auth, final ResultCallback resultListener) {
   		incorporateId = auth;
		ApiRequest req = new ShopInfoRequest(name, phone, auth);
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
	
	public void sendCoupon(String e164nos, String coupname, final ResultCallback resultListener) {
		ApiRequest req = new ConfirmRequest(incorporateId, e164nos, companyCode, coupname);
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
	 * The company code from the response's accountId is set in memory only. The loyalty number is
	 * saved to prefs.
	 */
	public void linkStore(String number, String loyaltyNo, String sourceBarcodeUrl, final ResultCallback resultListener) {
		ApiRequest req = new ContactRequest(incorporateId, number, loyaltyNo, sourceBarcodeUrl);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				String companyCode = ((StoreInfo) response).accountId;
				setCompanyCode(CLSmartManager.this, companyCode);
                savePref(storedKeyH, loyaltyNo);
				resultListener.onSuccess(response);
			}
			
			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	public void login(String companyCode, String storeCode, String password, final ResultCallback resultListener) {
		doLogin(companyCode, storeCode, password, true, resultListener);
	}
	
	/**
	 * Shared by first and saved-credential logins. A relogin marks the request cancelled and may
	 * change the retry count, depending on the timeout constants.
	 */
	public final void doLogin(final String companyCode, final String storeCode, String password, boolean firstLogin, final ResultCallback resultListener) {
		ApiRequest req = new LoginRequest2(companyCode, storeCode, password);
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
                int Son = CLApplication.instance.getUserData().selections.size();
                for(int i = 0 ; i < Son ; i++) {
                	if(((AddressSelections)response).selections.get(i).barcode != null)
                	{
                		String barcode = ((AddressSelections)response).selections.get(i).barcode;
                		String barcodeno = ((AddressSelections)response).selections.get(i).card.barcodeNo;
                		CLApplication.instance.getAppState().savePref(barcodeKey, barcode);
                		CLApplication.instance.getAppState().savePref(barcodeNoKey, barcodeno);
                	}
                }
                // On success, barcodes are stored before the barcode is shown. After that the
                // login state is set, incorporateId is cleared, and the company code comes from
                // the response rather than the argument. A fresh journal starts at page 1 and the
                // notices and data are reset.
                HomeFragment.showBarcode();
				setAuthenticated(CLSmartManager.this, true);
				setIncorporateId(CLSmartManager.this, null);
				saveCompany(((AddressSelections) response).accountId, storeCode);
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
				// Any failure drops authenticated in memory; prefs are not touched.
				setAuthenticated(CLSmartManager.this, false);
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	/**
	 * Returns true only when a relogin request was started, which needs both codes loaded.
	 */
	public boolean reloginSaved(final ResultCallback resultListener) {
		// entails login attempts with saved credentials
		if(!disableResend) {
			if(companyCode != null && storeCode != null) {
				doLogin(companyCode, storeCode, null, false, resultListener);
				return true;
			}
		}
		return false;
	}
	
	@Deprecated public void registerCompany(final String storeName, final String password, final ResultCallback resultListener) {
		ApiRequest req = new PasswordRequest(storeName, password);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				saveCompany(storeName, password);
				resultListener.onSuccess(response);
			}
			
			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	public void registerShop(String name, String phone, final String auth, String headCode, final String company, final String store, final ResultCallback resultListener) {
		SetupRequest req = new SetupRequest(name, phone, auth, headCode, company, store);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				setIncorporateId(CLSmartManager.this, auth);
				saveCompany(company, store);
				resultListener.onSuccess(response);
			}
			
			@Override
			public void onError(ApiRequest request, int errorCode, String message) {
				resultListener.onFailure(errorCode, message);
			}
		});
	}
	
	/**
	 * On success it chains submitBarcode and passes on the store request's response, not the login
	 * response. A failure in either step reaches the caller.
	 */
	public void loadShops(String shopId, String shopName,
			String address, final ResultCallback resultListener) {
		ApiRequest req = new StoreRequest(shopId, shopName, address);
		req.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				submitBarcode(new ResultCallback() {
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

	public CLSmartManager() {
		super();
		loadSavedCompany();
	}
	
	public String getCompany() {
		return companyCode;
	}
	
	/**
	 * Both values must be saved; if either is missing, both fields are set to null so they never
	 * hold a half pair.
	 */
	public final void loadSavedCompany() {
		SharedPreferences savedPrefs = CLApplication.instance.getSharedPreferences(PREFS_NAME, 0);
		String company = savedPrefs.getString(companyCodeKey, null);
		String incorporateId = savedPrefs.getString(incorporateKey, null);
		if(company != null && incorporateId != null) {
			companyCode = company;
			storeCode = incorporateId;
		} else {
			companyCode = null;
			storeCode = null;
		}
	}

	public String getUpdateUrl() { return updateUrl; }
	
	public interface ResultCallback {
		void onFailure(int errorCode, String message);
		void onSuccess(ApiResponse response);
	}
	
	/**
	 * Holds either the three IDs with needsUpdate, or only headKey.
	 */
	public class BarcodeInfo {
		public String headCode;
		public String storeCode;
		public String incorporateId;
		public String headKey;
		public boolean needsUpdate;
	}
	
}
