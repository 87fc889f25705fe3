/*
 * Hosts the five-tab main screen. onCreate takes a status code from saved state or, failing that,
 * from the launching intent, and uses it to pick the home tab's first fragment, to lock the other
 * tabs and to decide whether to load data or show a retry dialog. Error dialogs raised while the
 * app is not marked as loading are stored and shown again on the next onResume. The loading mark
 * is set in onResume and cleared in onPause, and dialogs passed to onNavigationEvent follow the
 * same deferral. A broadcast receiver keeps tab badges current between onCreate and onDestroy.
 * Permission results are routed to whichever fragment fills the matching tab container.
 */
package jp.drabelio.android.cl_smart;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import account.AccountPromptFragment;
import account.HomeFragment;
import account.HomeMenuFragment;
import account.HomeShopFragment;
import account.OnlineRegisterFragment;

import app.ui2.TitleBarFragment;
import app.ui2.TitleBarActivity;
import app.coupon.CouponListFragment;
import app.dialog.ConfirmDialog;
import app.history.details.HistoryDetailsFragment;
import app.history.details.HistoryFragment;
import app.model.ApiResponse;
import app.model.CouponWallet;
import app.notice.NoticeListFragment;
import app.ui.QuestionListFragment;
import app.request.ApiRequest;

import tabs.TabBackStackManager;
import tabs.TabItem;

/**
 * Hosts the five-tab main screen. When statusCode is not STATE_SUCCESS, only the first tab stays
 * unlocked until resetTabs runs.
 */
public class MainActivity extends TitleBarActivity {

	public static String TAG = "AbstractBaseActivity";

	/**
	 * Used both as the intent extra key and as the saved-state key, so one read path in onCreate
	 * serves both sources.
	 */
	public static final String STATUS_CODE = "statusCode";
	public static final String STATUS_MESSAGE = "statusMessage";

	/**
	 * STATE_SUCCESS means logged in and all tabs usable. STATE_ACCOUNT_INVALID and -2 start on
	 * AccountPromptFragment, and 10000 marks "not yet read" in onCreate.
	 */
	public static final int STATE_SUCCESS= 0;// 成功
	public static final int STATE_1= 1;
	public static final int STATE_2= 2;
	public static final int STATE_ACCOUNT_INVALID= 3;// アカウント無効
	public static final int STATE_4= 4;

	public final static String ON_RESUME_TAG = CLApplication.tagFor(MainActivity.class,"on_resume");
	public final static String ON_PAUSE_TAG = CLApplication.tagFor(MainActivity.class,"on_pause");

	/**
	 * Set in onCreate from the tab array length (five), and read by the locking loops in
	 * showStartPage and resetTabs, so those must run only after onCreate.
	 */
	public int tabCount;
	public int statusCode;
	public String accountId;

	/**
	 * Held until the next onResume, which shows it once and clears it. A second onNavigationEvent
	 * before then replaces the first dialog.
	 */
	@Nullable public ConfirmDialog	pendingDialog;
	@Nullable public Bundle savedState = null;
	/**
	 * Guards showErrorDialog against stacking dialogs. It turns true just before a dialog is shown
	 * and false in that dialog's dismiss listener.
	 */
	public boolean dialogShowing;
	/**
	 * Zero doubles as "nothing pending", because onResume only replays nonzero codes. A deferred
	 * code equal to STATE_SUCCESS is therefore never replayed.
	 */
	public int pendingStatusCode;
	public @Nullable String pendingStatusMessage;
	public BroadcastReceiver statusReceiver;

    public final void resetState(){
        CLApplication.instance.getUpdateHelper().clearPending();
        CLApplication.instance.getAppState().resetAccount();
    }

	/**
	 * Tab order fixes the index that setTabBadge and setTabLocked use. Index 0 takes the caller's
	 * fragment, and each call creates fresh fragments for tabs 1 to 4.
	 */
	public final TabItem[] createTabs(TitleBarFragment homeFragment) {
		TabItem[] tabs = new TabItem[] {
				new TabItem(
						R.id.fragmentLayout1,
						homeFragment,
						R.id.tabItemHomeLayout,
						R.id.tabItemHomeImage,
						R.id.tabItemHomeText,
						R.drawable.tab01_home2
				),
				new TabItem(
						R.id.fragmentLayout2,
						new HistoryFragment(),
						R.id.tabItemHistoryLayout,
						R.id.tabItemHistoryImage,
						R.id.tabItemHistoryText,
						R.drawable.tab02_receipt
				),
				new TabItem(
						R.id.fragmentLayout3,
						new NoticeListFragment(),
						R.id.tabItemNotificationLayout,
						R.id.tabItemNotificationImage,
						R.id.tabItemNotificationText,
						R.drawable.tab03_info
				),
				new TabItem(
						R.id.fragmentLayout4,
						new CouponListFragment(),
						R.id.tabItemCouponLayout,
						R.id.tabItemCouponImage,
						R.id.tabItemCouponText,
						R.drawable.tab04_coupon
				),
				new TabItem(
						R.id.fragmentLayout5,
						new QuestionListFragment(),
						R.id.tabItemQuestionLayout,
						R.id.tabItemQuestionImage,
						R.id.tabItemQuestionText,
						R.drawable.tab05_question
				)
		};
		return tabs;
	}


	@Nullable public String getAccountId() {
		return accountId;
	}

	public boolean isDialogShowing() { return dialogShowing; }

	/**
	 * The dialog cannot be closed by tapping outside. Retry runs a saved relogin: on success
	 * resetTabs unlocks every tab, and on failure the same dialog is shown again, so retrying
	 * repeats until it succeeds. The negative button only hides progress and leaves the tabs as
	 * they were.
	 */
	public final void showNetworkErrorDialog() {
		ConfirmDialog dlg = new ConfirmDialog(MainActivity.this, R.string.home_network_error_title);
		dlg.setMessageRes(R.string.home_network_error_message);
		dlg.setPositiveButtonRes(R.string.common_retry);
		dlg.setNegativeButtonRes(R.string.offline_node);
		dlg.setTapToClose(false);
		dlg.setPositiveListener(new ConfirmDialog.PositiveListener() {
			@Override
			public void onClick(ConfirmDialog dialog) {
				showProgress(R.string.common_getting_data_progress_message);
				CLApplication.instance.getAppState().reloginSaved(new CLSmartManager.ResultCallback() {
					@Override
					public void onSuccess(ApiResponse response) {
						hideProgress();
						resetTabs();
					}

					@Override
					public void onFailure(int code, String message) {
						hideProgress();
						showNetworkErrorDialog();
					}
				});
			}
		});
		dlg.setNegativeListener(new ConfirmDialog.NegativeListener() {
			@Override
			public void onClick(ConfirmDialog dialog) {
				hideProgress();
			}
		});
		dlg.showDialog();
	}


	/**
	 * Hides progress first in every case, even when the call is dropped or deferred.
	 */
	public void showErrorDialog(
			final int statusCode,
			final String statusMessage
			) {

		hideProgress();

		// A request that arrives while a dialog is open is dropped outright, not deferred.
		if (dialogShowing) {
			return;
		}

		if (!CLApplication.isLoading()) {
			// 別なアクティビティが前面に出てきてるので、ダイアログは表示しない。
			// pendingStatusCode / pendingStatusMessage に保存して
			// 次回 onResume のタイミングで再チェックする。
			pendingStatusCode = statusCode;
			pendingStatusMessage = statusMessage;
			return;
		}

		// Set before the dialog appears so that any re-entrant call is dropped until dismissal.
		dialogShowing = true;

		ConfirmDialog dlg;
		// For an app error code, a non-empty statusMessage becomes the dialog title. An empty one
		// is replaced by the system-error format filled with the code, shown as a message with no
		// title. Any other code ignores statusMessage and shows the fixed network error text.
		if (ApiRequest.isAppErrorCode(statusCode)) {

			String message = statusMessage;
			if (message.length() == 0) {
				message = this.getString(R.string.common_system_error_message_format, String.valueOf(statusCode));
				dlg = new ConfirmDialog(MainActivity.this, null);
				dlg.setMessage(message);
			}
			else {
				dlg = new ConfirmDialog(MainActivity.this, message);
			}
		}
		else {
			dlg = new ConfirmDialog(MainActivity.this, R.string.common_network_error_title);
			dlg.setMessageRes(R.string.common_network_error_message);
		}
		dlg.setDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing = false;
			}
		});
		dlg.showDialog();
	}

	/**
	 * Starts the application's asynchronous load. The listener does nothing, so no step here waits
	 * for the load to finish.
	 */
	public final void loadAllData(Bundle savedInstanceState) {

		CLApplication.instance.loadAllAsync(new CLApplication.ApplicationInitListener() {
			@Override
			public void onInitialized(CLApplication app) {
			}
		});
	}

	/**
	 * App data is saved first, and then statusCode is recorded so that a recreated onCreate reads
	 * it before looking at the intent.
	 */
	public final void saveState(Bundle data) {
		CLApplication.instance.saveAll();

		data.putInt(STATUS_CODE, statusCode);
	}

	/**
	 * Badges go on tabs 1 to 4 only, each taking the unchecked count for the same index from the
	 * newest wallet. Tab 0 never gets a badge. Runs after every tab rebuild in resetTabs and on
	 * every update broadcast.
	 */
	public final void updateBadges() {

		CouponWallet newWallet = CLApplication.instance.getNewestList();

		getNavigator().setTabBadge(1, newWallet.countUnchecked(1));
		getNavigator().setTabBadge(2, newWallet.countUnchecked(2));
		getNavigator().setTabBadge(3, newWallet.countUnchecked(3));
		getNavigator().setTabBadge(4, newWallet.countUnchecked(4));
	}

	/**
	 * SRC_IN keeps the drawable's alpha shape and replaces its colours with the given one. API 29
	 * and later use BlendModeColorFilter, since the PorterDuff overload is deprecated there.
	 */
	public void tintDrawable(Drawable drawable, int color) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			BlendModeColorFilter filter = new BlendModeColorFilter(color, BlendMode.SRC_IN);
			drawable.setColorFilter(filter);
		}else {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/** Back to the "no account yet" start: the account prompt on the home tab, the others locked. */
	public void showStartPage() {
		// Uses the same -2 that onCreate treats as "no account", so a later saveState brings the
		// account prompt back after recreation.
		statusCode = -2;
		TabBackStackManager navigator = getNavigator();
		navigator.setTabs(createTabs(new AccountPromptFragment()));
		// Starts at 1, so the home tab stays usable while tabs 1 to 4 are locked.
		for (int ii=1; ii<tabCount; ii++) {
			navigator.setTabLocked(ii, true);
		}
	}

	public void resetTabs() {
		// Setting STATE_SUCCESS before rebuilding makes a later saveState record the unlocked state.
		statusCode = STATE_SUCCESS;

		TabBackStackManager navigator = getNavigator();
		TabItem[] homeTabs = createTabs(new HomeFragment());
		navigator.setTabs(homeTabs);

		updateBadges();

		// Starts at 0 and clears every lock, including any left by showStartPage or onCreate.
		for (int ii=0; ii<tabCount; ii++) {
			navigator.setTabLocked(ii, false);
		}
	}

	@Override
	public void onNavigationEvent(ConfirmDialog dialog) {
		this.pendingDialog = dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

        // Clears any fragment back stack left over, so the tab fragments start clean.
        int	count = getSupportFragmentManager().getBackStackEntryCount();
		String statusMessage = null;
        if (count > 0) {
            // バックスタックに残っているフラグメントをすべて取り除く。
            Log.w(TAG, "FragmentBackStackEntryCount is " + count);
            // Flag 1 is POP_BACK_STACK_INCLUSIVE, and with a null name it removes every entry.
            getSupportFragmentManager().popBackStack(null, 1);
        }
		CLApplication.instance.attachMainActivity(this);

		// 10000 means "not read yet". Saved state wins, and the intent is read only when saved
		// state is absent or lacks the key. accountId comes only from the intent, so after a
		// recreation with saved state it stays null.
		statusCode = 10000;
        if (savedInstanceState != null) {
			statusCode = savedInstanceState.getInt(STATUS_CODE, 10000);
		}
		if (statusCode == 10000) {
			Intent intent = getIntent();
			// If the intent has no code either, statusCode stays 10000 and falls through to the
			// paused HomeFragment with the network retry dialog.
			statusCode = intent.getIntExtra(STATUS_CODE, 10000);
			statusMessage = intent.getStringExtra(STATUS_MESSAGE);
			accountId = intent.getStringExtra("accountid");
		}

		bindTitleBarListeners();

		TitleBarFragment homeFragment;
		// STATE_ACCOUNT_INVALID shows the auth error over the account prompt. -2 comes from SplashActivity when
		// there is no saved login or the agreement was just accepted, and it starts the
		// incorporate-id check and the updater.
		if (statusCode == STATE_ACCOUNT_INVALID || statusCode == -2) {

			homeFragment = new AccountPromptFragment();
			if (statusCode == STATE_ACCOUNT_INVALID) {
				ConfirmDialog dialog = new ConfirmDialog(this, R.string.account_auth_error_title);
				dialog.setMessageOrDefault(R.string.account_auth_error_message, statusMessage);
				dialog.showDialog();
			}
			else if (statusCode == -2) {
				CLApplication.instance.getAppState().checkIncorporateId();
				CLApplication.instance.getUpdateHelper().refreshEverything();
			}
		}
		else {
			// Any code other than STATE_ACCOUNT_INVALID and -2 lands here, including 10000 and
			// failure codes passed on from a failed relogin.
			HomeFragment home = new HomeFragment();
			homeFragment = home;
			if (statusCode == STATE_SUCCESS) {
				// Data is reloaded only when restoring from saved state. A fresh launch with
				// STATE_SUCCESS loads nothing here.
				if (savedInstanceState != null) {
					loadAllData(savedInstanceState);
				}
			}
			else {
				home.setPaused(true);
				showNetworkErrorDialog();
			}
		}

		TabItem[] tabItems = createTabs(homeFragment);;
		tabCount = tabItems.length;

        // Covers every non-success code, both the account-prompt states and the paused-home
        // states. Only resetTabs clears these locks later.
        if (statusCode != STATE_SUCCESS) {
            for (int ii=1; ii<tabCount; ii++) {
                tabItems[ii].setLocked(true);
            }
        }

		setupNavigator(tabItems);

		IntentFilter filter = new IntentFilter();
		filter.addAction(CLApplication.NEWEST_UPDATE);
		filter.addAction(CLApplication.HISTORY_UPDATE);
		filter.addAction(CLApplication.NOTICE_UPDATE);
		filter.addAction(CLApplication.COUPON_UPDATE);
		filter.addAction(CLApplication.QUESTION_UPDATE);
		filter.addAction(CLApplication.TOPNEWS_UPDATE);

		// Each of the six update actions simply recomputes all badges. The receiver is
		// unregistered in onDestroy.
		statusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateBadges();
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(statusReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(statusReceiver, filter);
		}


		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Android O以上は、Channelが追加されていないとエラーとなる。
		if (notificationManager != null &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel with an id that already exists does not add a duplicate, so
			// running this on every onCreate keeps a single channel.
			NotificationChannel channel = new NotificationChannel(
					getString(R.string.default_notification_channel_id),
					getString(R.string.default_notification_channel_name),
					NotificationManager.IMPORTANCE_DEFAULT
			);

			channel.enableLights(true);
			channel.enableVibration(true);
			notificationManager.createNotificationChannel(channel);
		}


		RelativeLayout tab = (RelativeLayout) findViewById(R.id.tabItemHomeLayout);

		// The cast needs the home tab background to be a LayerDrawable that has a centerButtonItem
		// layer, which is tinted with the theme colour.
		LayerDrawable drawable = (LayerDrawable) tab.getBackground();

		Drawable item = drawable.findDrawableByLayerId(R.id.centerButtonItem);
		tintDrawable(item, CLApplication.getColorHelper().getThemeColor());

		// Drawable変更を反映させる。因みに変更されていることの確認方法：R.id.centerButtonItem画像を他の画像に変えてみる。
		drawable.setDrawableByLayerId(R.id.centerButtonItem, item);
		drawable.invalidateSelf();

		Resources resources = this.getResources();
		int bottomHeight = resources.getDimensionPixelSize (R.dimen.tab_bar_height);

		try {

			// Tab中央のボタンは、TabBarの1.3倍の大きさで表示する
			ViewGroup.LayoutParams layoutParams = tab.getLayoutParams();
			// Example: a tab bar height of 100 px gives a 130 px square tab and a 65 px home icon,
			// after the int truncations.
			layoutParams.width = (int)(bottomHeight * 1.3);
			layoutParams.height = (int)(bottomHeight * 1.3);
			tab.setLayoutParams(layoutParams);

			ImageView home = (ImageView) tab.findViewById(R.id.tabItemHomeImage);
			ViewGroup.LayoutParams params = home.getLayoutParams();
			params.height = layoutParams.height / 2;
			params.width  = layoutParams.width  / 2;
			home.setLayoutParams(params);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// This is the last statement, so the return only skips the icon resize after a
			// failure.
			return;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the field to null afterwards makes a repeated onDestroy skip unregistering.
		if (statusReceiver != null) {
			unregisterReceiver(statusReceiver);
			statusReceiver = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with setLoading in onResume. While the mark is cleared, showErrorDialog stores its
		// code instead of showing a dialog.
		CLApplication.clearLoading();
	}

	@Override
	public void onRequestPermissionsResult(
			int        requestCode,
			String[]   permissions,
			int[]      grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Request code 103 starts the account QR scan and 100 the online QR scan. 101 is the shop
		// QR scan, 150 a phone call from history details, and 200 contact autofill. Each acts only
		// if the expected fragment currently fills its tab container.
		switch (requestCode) {
			// カメラ権限（アカウント登録用）
			case CLSmartManager.REQUEST_CAMERA_ONLINE_QR:
			case CLSmartManager.REQUEST_CAMERA_ACCOUNT_QR: {

				// permissions and grantResults are walked in parallel, and only a CAMERA grant
				// acts. The online QR code calls scanOnlineQr, any other code scanAccountQr, and a
				// denial does nothing.
				for (int ii=0; ii<permissions.length; ++ii) {
					String  permission  = permissions[ii];
					int     result      = grantResults[ii];

					switch (permission) {
						case Manifest.permission.CAMERA: {

							if (result == PackageManager.PERMISSION_GRANTED) {
								Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentLayout1);
								if (fragment != null && fragment instanceof AccountPromptFragment) {

									AccountPromptFragment accountPromptFragment = (AccountPromptFragment) fragment;
									if (requestCode == CLSmartManager.REQUEST_CAMERA_ONLINE_QR) {
										accountPromptFragment.scanOnlineQr();
									}
									else {
										accountPromptFragment.scanAccountQr();
									}
								}
							}
							break;
						}
					}
				}
				break;
			}
			// 位置情報権限（周辺店舗の地図）: the menu asked for it through the activity.
			case 1000: {
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentLayout1);
				// instanceof is false for null, so a missing fragment just skips forwarding.
				if (fragment instanceof HomeMenuFragment) {
					fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
				break;
			}
			// カメラ権限（店舗用）
			case CLSmartManager.REQUEST_CAMERA_SHOP_QR: {
				for (int ii=0; ii<permissions.length; ++ii) {
					String  permission  = permissions[ii];
					int     result      = grantResults[ii];

					switch (permission) {
						case Manifest.permission.CAMERA: {

							if (result == PackageManager.PERMISSION_GRANTED) {
								Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentLayout1);
								if (fragment != null && fragment instanceof HomeShopFragment) {

									HomeShopFragment HomeShopFragment = (HomeShopFragment) fragment;
									HomeShopFragment.startQrScan();
								}
							}
							break;
						}
					}
				}
				break;
			}
			// 電話発信権限
			case CLSmartManager.REQUEST_CALL_PHONE: {
				for (int i = 0; i < permissions.length; ++i) {
					String permission = permissions[i];
					int result = grantResults[i];

					switch (permission) {
						case Manifest.permission.CALL_PHONE: {

							if (result == PackageManager.PERMISSION_GRANTED) {
								// Looks in the second tab's container, not the first, because
								// history details lives in that tab.
								Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentLayout2);
								if (fragment != null && fragment instanceof HistoryDetailsFragment) {

									((HistoryDetailsFragment) fragment).requestPhoneCall();
								}
							}
							break;
						}
					}
				}
				break;
			}

			// 連絡先読み取り権限
			case CLSmartManager.REQUEST_READ_CONTACTS: {
				for (int i = 0; i < permissions.length; ++i) {
					String permission = permissions[i];
					int result = grantResults[i];

					switch (permission) {
						case Manifest.permission.READ_CONTACTS: {

							if (result == PackageManager.PERMISSION_GRANTED) {
								Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentLayout1);
								if (fragment != null && fragment instanceof OnlineRegisterFragment) {

									OnlineRegisterFragment onlineRegisterFragment = (OnlineRegisterFragment) fragment;
									onlineRegisterFragment.fillFormFromContacts();
								}
							}
							break;
						}
					}
				}
				break;
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();

		// Set first, so a replayed showErrorDialog passes its loading check and actually shows.
		CLApplication.setLoading();

		if (pendingDialog != null) {
			ConfirmDialog dialog = pendingDialog;
			pendingDialog = null;
			dialog.showDialog();
		}

		//--
		// ダイアログ表示を保留している場合
		//--
		if (pendingStatusCode != 0) {
			showErrorDialog(pendingStatusCode, pendingStatusMessage);
			pendingStatusCode = 0;
			pendingStatusMessage = "";
		}

		// 認証済みの場合のみ通知する。
		if (CLApplication.instance.getAppState().isAuthenticated()) {
			// Sent only for an authenticated account.
			CLApplication.sendAppBroadcast(ON_RESUME_TAG);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		// Runs after super, adding statusCode to the same bundle the framework fills.
		saveState(bundle);
	}
}
