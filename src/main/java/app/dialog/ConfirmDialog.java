/*
 * Builds an alert dialog with an optional title, an optional message, an OK button and an optional
 * cancel button, and passes clicks and dismissal on to listeners the caller registers. Callers set
 * the message, button labels, listeners and tapToClose before showDialog, since onCreateDialog
 * reads these fields only when the dialog is built. showDialog either shows the fragment or hands
 * it to the activity's onNavigationEvent, depending on CLApplication.isLoading().
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui2.BaseFragment;
import app.ui2.TitleBarFragment;
import app.ui2.TitleBarActivity;

import jp.drabelio.android.cl_smart.CLApplication;

/**
 * 確認ダイアログ.
 */
@SuppressLint("ValidFragment")
public class ConfirmDialog extends BaseFragment
{
	/** タイトル */
	public String title;

	/** メッセージ */
	public String message;

	/** アクティビティ */
	public TitleBarActivity activity;

	/** Ok ボタン文字列コード */
	public int positiveButtonRes = android.R.string.ok;

	/** cancel ボタン文字列コード */
	public int negativeButtonRes;

	/** ダイアログ 消去時リスナー */
	public DialogInterface.OnDismissListener dismissListener;

	/** キャンセルボタン(negativeButtonRes)押下イベント */
	public NegativeListener negativeListener;

	/** OKボタン(positiveButtonRes)押下イベント */
	public PositiveListener positiveListener;

	/** Whether a tap outside or the back key closes the dialog. */
	public boolean tapToClose = true;

	/**
	 * Called from the cancel button's click handler with this ConfirmDialog, after which the
	 * AlertDialog closes itself.
	 */
	public static interface NegativeListener
	{
		public void onClick(ConfirmDialog dialog);
	}

	/**
	 * Called from the OK button's click handler; the listener receives the ConfirmDialog rather
	 * than the underlying DialogInterface.
	 */
	public static interface PositiveListener
	{
		public void onClick(ConfirmDialog dialog);
	}

	/**
	 * The system uses this constructor when it recreates the fragment; the fields then hold only
	 * their initial values, and onCreateDialog dismisses the restored copy.
	 */
	public ConfirmDialog()
	{
	}

	/**
	 * コンストラクタ.
	 *
	 * @param[in]
	 * activity アクティビティ
	 *
	 * @param[in]
	 * messageRes メッセージリソースID
	 */
	public ConfirmDialog(TitleBarActivity activity, int messageRes)
	{
		// A resource ID of 0 maps to a null message, so no lookup is made and no message is set on
		// the builder.
		this(activity, messageRes == 0 ? null : activity.getResources().getString(messageRes));
	}

	/**
	 * コンストラクタ.
	 *
	 * @param[in]
	 * activity アクティビティ
	 *
	 * @param[in]
	 * message メッセージ
	 */
	public ConfirmDialog(TitleBarActivity activity, String message)
	{
		this.activity = activity;
		this.message = message;
		// Repeats the field's initial value, so every constructor path that reaches here starts
		// with the standard OK label.
		this.positiveButtonRes = android.R.string.ok;
	}

	/**
	 * コンストラクタ.
	 *
	 * @param[in]
	 * fragment 通知元のフラグメント
	 *
	 * @param[in]
	 * messageRes メッセージリソースID
	 */
	public ConfirmDialog(TitleBarFragment fragment, int messageRes)
	{
		this(fragment.host(), messageRes);
	}

	/**
	 * コンストラクタ.
	 *
	 * @param[in]
	 * fragment 通知元のフラグメント
	 *
	 * @param[in]
	 * message メッセージ
	 */
	public ConfirmDialog(TitleBarFragment fragment, String message)
	{
		this(fragment.host(), message);
	}

	/**
	 * メッセージのセット.
	 *
	 * @param[in]
	 * messageRes メッセージリソースID
	 */
	public void setMessageRes(int messageRes)
	{
		// activity must be set, since the string resource is resolved through it; an ID of 0
		// clears the message.
		setMessage(messageRes == 0 ? null : activity.getResources().getString(messageRes));
	}

	/**
	 * メッセージのセット.
	 *
	 * @param[in]
	 * messageResDefault デフォルトメッセージリソースID
	 *
	 * @param[in]
	 * message メッセージ
	 */
	public void setMessageOrDefault(int messageResDefault, String message)
	{
		// message must not be null. An empty string falls back to the default resource, and a
		// default of 0 then leaves no message at all.
		if (message.length() > 0)
		{
			// 指定されたメッセージの表示
			setMessage(message);
		}
		else
		{
			// デフォルトメッセージの表示
			setMessageRes(messageResDefault);
		}
	}

	/**
	 * メッセージのセット.
	 *
	 * @param[in]
	 * message メッセージ
	 */
	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * OKボタン文字列のセット.
	 *
	 * @param[in]
	 * messageRes メッセージリソースID
	 */
	public void setPositiveButtonRes(int messageRes)
	{
		this.positiveButtonRes = messageRes;
	}

	/**
	 * キャンセルボタン文字列のセット.
	 *
	 * @param[in]
	 * messageRes メッセージリソースID
	 */
	public void setNegativeButtonRes(int messageRes)
	{
		this.negativeButtonRes = messageRes;
	}

	public void setTapToClose(boolean tapToClose)
	{
		this.tapToClose = tapToClose;
	}

	/**
	 * OKボタン押下イベントのセット.
	 *
	 * @param[in]
	 * listener OKボタン押下イベント
	 */
	public void setPositiveListener(PositiveListener listener)
	{
		this.positiveListener = listener;
	}

	/**
	 * キャンセルボタン押下イベントのセット.
	 *
	 * @param[in]
	 * listener キャンセルボタン押下イベント
	 */
	public void setNegativeListener(NegativeListener listener)
	{
		this.negativeListener = listener;
	}

	/**
	 * ダイアログ 消去時リスナーのセット.
	 *
	 * @param[in]
	 * listener リスナー
	 */
	public void setDismissListener(DialogInterface.OnDismissListener listener)
	{
		this.dismissListener = listener;
	}

	/**
	 * ダイアログの表示.
	 */
	public void showDialog()
	{
		if (CLApplication.isLoading())
		{
			show(activity.getSupportFragmentManager(), "dialog");
		} else
		{
			// When isLoading() is false the dialog is not shown here; the activity's
			// onNavigationEvent receives it instead.
			activity.onNavigationEvent(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// The base dismissal runs first, and then the optional listener receives the same
		// DialogInterface.
		super.onDismiss(dialog);
		if(dismissListener != null) dismissListener.onDismiss(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A fragment restored from saved state is dismissed at once, but a Dialog must still be
		// built and returned from this method.
		if (savedInstanceState != null)
		{
			// 復元されたケースでは閉じる.
			dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (this.title != null)
		{
			builder.setTitle(title);
		}

		if (this.message != null)
		{
			builder.setMessage(message);
		}

		builder.setPositiveButton(this.positiveButtonRes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if(positiveListener != null) positiveListener.onClick(ConfirmDialog.this);
			}
		});

		// A negativeButtonRes of 0, the field's default, leaves the dialog with only the OK
		// button.
		if (this.negativeButtonRes != 0)
		{
			builder.setNegativeButton(this.negativeButtonRes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if(negativeListener != null) negativeListener.onClick(ConfirmDialog.this);
				}
			});
		}

		// setCancelable governs the back key and setCanceledOnTouchOutside governs taps outside
		// the window. Both follow tapToClose, so the two ways of closing stay in step.
		setCancelable(tapToClose);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(tapToClose);
		return dialog;
	}
}
