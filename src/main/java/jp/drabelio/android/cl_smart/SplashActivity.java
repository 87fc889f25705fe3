/*
 * Shows a splash for at least SPLASH_DELAY_MS, then opens MainActivity with a status code. Without
 * shop mode the use agreement comes first: accepting it turns shop mode on and opens MainActivity
 * with -2, and declining finishes. In shop mode a saved relogin gives 0 on success, the failure's
 * code and message on failure, or -2 when it reports false. If the window lacks focus when
 * navigation is due, the code is kept and replayed from onResume.
 */
package jp.drabelio.android.cl_smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.token.UseAgreementChecker;
import app.ui2.TitleBarActivity;
import app.model.ApiResponse;

import jp.drabelio.android.cl_smart.menu.UseAgreementActivity;

public class SplashActivity extends Activity {

	public long            startTime;
	/**
	 * Integer.MIN_VALUE means "nothing pending", because real codes include 0 and -2.
	 */
	public int             pendingStatusCode = Integer.MIN_VALUE;
	public TitleBarActivity titleBar;

	public static int REQUEST_AGREEMENT = 1;
	public static long SPLASH_DELAY_MS = 1 * 1000;

	public final void finishSplash(final int statusCode) {
		finishSplashDelayed(statusCode, null);
	}

	public final void finishSplashDelayed(final int statusCode, final String statusMessage) {

		// Remaining splash time. Example: 300 ms already elapsed gives 700 ms. If the time is
		// already past, the thread sleeps 1 ms.
		final long delay = SPLASH_DELAY_MS - (System.currentTimeMillis() - startTime);
		Thread handler = new Thread(new Runnable() {
			@Override
			public void run() {

				// 残りの表示時間だけ待ってから遷移
				try {
					Thread.sleep(delay < 0 ? 1 : delay);
				} catch (InterruptedException e) {
					// 起きた
				}

	    		// The focus check and the pending code are handled on the main thread, in turn
	    		// with onResume, which opens a pending code.
	    		runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				openMainActivityWithMessage(statusCode, statusMessage,false);
	    			}
	    		});
			}
		});
		handler.start();
	}

	public final void openMainActivityWithMessage(final int statusCode, final String statusMessage, boolean onResume) {
		Intent intent = getIntent();
		String accountId = intent.getStringExtra("accountid");

		// Only deferred calls come back with onResume true, so they skip the focus check. A
		// deferred transition keeps the code but not the message, so the message is lost on
		// replay.
		if (!onResume && hasWindowFocus() == false) {

			// 今はMainActivityに遷移できないので、遷移できるタイミングまで持ち越す。
			pendingStatusCode = statusCode;

		}
		else {
			Intent mainIntent = new Intent();
			mainIntent.setClass(SplashActivity.this, MainActivity.class);
			// These keys match MainActivity's STATUS_CODE, STATUS_MESSAGE and "accountid" reads.
			// The account id is passed on from the splash's own intent.
			mainIntent.putExtra("statusCode", statusCode);
			mainIntent.putExtra("statusMessage", statusMessage);
			mainIntent.putExtra("accountid", accountId);
			SplashActivity.this.startActivity(mainIntent);
			SplashActivity.this.finish();
		}
	}

	public final void openMainActivity(int statusCode, boolean onResume) {
		openMainActivityWithMessage(statusCode, null, onResume);
	}

	public final void openAgreement() {
		Thread handler = new Thread(new Runnable() {
			@Override
			public void run() {

				// スプラッシュ表示時間だけ待ってから遷移
				try {
					// Waits the full delay with no elapsed-time adjustment, then opens the
					// agreement screen from this worker thread.
					Thread.sleep(SPLASH_DELAY_MS);
				} catch (InterruptedException e) {
					// 起きた
				}
				Intent mainIntent = new Intent();
				mainIntent.setClass(SplashActivity.this, UseAgreementActivity.class);
				SplashActivity.this.startActivityForResult(mainIntent, REQUEST_AGREEMENT);
			}
		});
		handler.start();
	}

	//
	//	===[Overrides]===
	//

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_AGREEMENT) {
			if (resultCode == RESULT_OK) {
				CLApplication.instance.getAppState().setShopMode(true);
                // An accepted agreement enables shop mode and uses -2, which sends MainActivity to
                // the account prompt and starts its id check and updater.
                openMainActivity(-2, false);
			}
			else {
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		findViewById(R.id.splashLayout);

		if (!CLApplication.instance.getAppState().isShopMode()) {

			new UseAgreementChecker().check();

			// コンテンツ利用規約
			openAgreement();
		}
		else {

            // Either callback routes through the delayed finish, so the splash still shows for its
            // minimum time. A false return means no saved login and leads to -2.
            boolean reloginData = CLApplication.instance.getAppState().reloginSaved(new CLSmartManager.ResultCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
					finishSplash(0);
                }

                @Override
                public void onFailure(final int statusCode, final String statusMessage) {
					finishSplashDelayed(statusCode, statusMessage);
                }
            });

			// The remaining-time calculation in finishSplashDelayed measures from this point.
			startTime = System.currentTimeMillis();

			if (!reloginData) {
				finishSplash(-2);
			}
		}

		CLApplication.instance.getAppState().checkForUpdate();
		CLSmartManager.pendingFlag = true;

	}

	@Override
	public void onResume() {
		super.onResume();

		// 保留中の遷移があれば実行する。
		if (pendingStatusCode != Integer.MIN_VALUE) {
			// Replays with onResume true so the focus check cannot defer it again, then clears the
			// sentinel.
			openMainActivity(pendingStatusCode, true);
			pendingStatusCode = Integer.MIN_VALUE;
		}
	}

}
