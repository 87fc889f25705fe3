/*
 * Shows one TitleBarFragment as a full-screen modal. Because fragments cannot travel in an intent,
 * the start methods put it in a static field that onCreate later reads and adds. A recreation from
 * saved state finishes the modal instead of rebuilding it. Static helpers build AlertDialog
 * message and error dialogs for any activity. closeModal and the back key finish with a slide-down
 * animation.
 */
package jp.drabelio.android.cl_smart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.ui2.TitleBarFragment;
import app.ui2.TitleBarActivity;
import app.request.ApiRequest;

public class ModalActivity extends TitleBarActivity {

	/**
	 * Must be set before ModalActivity starts, since onCreate reads it. It is never cleared, so it
	 * keeps the last fragment passed in.
	 */
	public static TitleBarFragment pendingFragment = null;

	public static void startModal(Activity parent, TitleBarFragment fragment) {
		pendingFragment = fragment;

		Intent intent = new Intent();
		intent.setClass(parent, ModalActivity.class);
		parent.startActivity(intent);
		// Called right after starting, so the modal slides up from the bottom while the parent
		// does not animate.
		parent.overridePendingTransition(R.anim.modal_appears_from_bottom, R.anim.modal_no_animation);
	}

	public static void startModalForResult(Activity parent, TitleBarFragment fragment, int requestCode) {
		pendingFragment = fragment;

		Intent intent = new Intent();
		intent.setClass(parent, ModalActivity.class);
		parent.startActivityForResult(intent, requestCode);
		parent.overridePendingTransition(R.anim.modal_appears_from_bottom, R.anim.modal_no_animation);
	}

	public static void showMessageDialog(
			Activity activity,
			String message,
			@Nullable Integer okButtonRes,
			@Nullable final DialogInterface.OnClickListener okClicked,
			@Nullable final DialogInterface.OnCancelListener onCancel) {

		showAlertDialog(activity, message, okButtonRes, okClicked, null, null, onCancel);
	}

	public static void showMessageDialogWithNegative(
			Activity activity,
			String message,
			@Nullable Integer okButtonRes,
			@Nullable final DialogInterface.OnClickListener okClicked,
			@Nullable Integer negativeButtonRes,
			@Nullable final DialogInterface.OnClickListener negativeClicked) {

		showAlertDialog(activity, message, okButtonRes, okClicked, negativeButtonRes, negativeClicked, null);
	}

	/**
	 * A button is added only when both its label and its listener are non-null. With neither, the
	 * dialog has no buttons and closes only by cancelling.
	 */
	public static void showAlertDialog(
			Activity activity,
			String message,
			@Nullable Integer positiveButtonRes,
			@Nullable final DialogInterface.OnClickListener positiveClicked,
			@Nullable Integer negativeButtonRes,
			@Nullable final DialogInterface.OnClickListener negativeClicked,
			@Nullable final DialogInterface.OnCancelListener onCancel) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(message);

		if (positiveButtonRes != null && positiveClicked != null) {
			builder.setPositiveButton(positiveButtonRes, positiveClicked);
		}

		if (negativeButtonRes != null && negativeClicked != null) {
			builder.setNegativeButton(negativeButtonRes, negativeClicked);
		}

		if (onCancel != null) {
			builder.setOnCancelListener(onCancel);
		}

		builder.show();
	}

	/**
	 * OK calls cancel, which routes to the cancel listener. So OK and back both close the owner
	 * modal, and a null owner just closes the dialog.
	 */
	public static void showCloseDialog(Activity activity, String message, int buttonRes, final ModalActivity owner) {

		showMessageDialog(
				activity,
				message,
				buttonRes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (owner != null) {
							owner.closeModal();
						}
					}
				});
	}

	/**
	 * Unlike MainActivity's version, non-app codes also show a non-empty statusMessage and fall
	 * back to the network text only when it is empty. All errors use a closeOk button.
	 */
	public static void showErrorDialog(Activity activity, final int statusCode, String statusMessage) {

		String message;
		if (ApiRequest.isAppErrorCode(statusCode)) {

			message = statusMessage;
			if (message.length() == 0) {
				message = String.format(
						activity.getResources().getString(R.string.common_system_error_message_format),
						String.valueOf(statusCode));
			}
		}
		else {
			message = statusMessage;
			if (message.length() == 0) {
				message = activity.getResources().getString(R.string.common_network_error_message);
			}
		}

		showMessageDialog(
				activity,
				message,
				R.string.closeOk,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	/** Hides the update guide overlay and closes the modal it was shown in. */
	public void closeUpdateInfoGuide() {
		findViewById(R.id.updateInfoGuideText).setVisibility(View.GONE);
		findViewById(R.id.updateInfoGuideLayout).setVisibility(View.GONE);
		closeModal();
	}

	public void closeModal() {
			finish();
			// Exit transition: the modal slides down and the revealed activity does not animate.
			overridePendingTransition(R.anim.modal_no_animation, R.anim.modal_disappears_to_bottom);
	}

	//
	//	===[LifeCycle]===
	//

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_modal);
		// A non-null bundle means the system is recreating the modal. It finishes instead of
		// re-adding a fragment.
		if (bundle != null) {

			finish();
			return;
		}

		bindTitleBarListeners();
		applyTitleBar(pendingFragment);

		{
			findViewById(R.id.updateInfoGuideText).setVisibility(View.GONE);
			findViewById(R.id.updateInfoGuideLayout).setVisibility(View.GONE);
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.fragmentLayout, pendingFragment);
		// Adds the fragment to the back stack, so fragment back navigation has an entry to pop.
		// The back key itself is taken by onKeyDown.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the whole modal whatever the fragment back stack holds. Other keys return
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeModal();
			return true;
		}

		return false;
	}
}
