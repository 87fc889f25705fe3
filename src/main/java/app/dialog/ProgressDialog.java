/*
 * Shows a progress dialog with a message that cannot be cancelled and has no title. onCreateDialog
 * builds the window from a layout, and onCreateView then writes the message into that layout. A
 * dismiss that could not be carried out before the activity resumed is recorded through
 * setDismissPending and performed in onResume.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui2.BaseFragment;
import jp.drabelio.android.cl_smart.R;

/**
 * プログレスダイアログ.
 */
@SuppressLint("ValidFragment")
public class ProgressDialog extends BaseFragment
{
    /** アクティビティ */
	public FragmentActivity activity;

    /** メッセージ */
    public String message;

    /** キャンセル可否 */
    public static final boolean cancelable = false;

    /** アクティビティ開始前のダイアログ消去保留状態 */
    public boolean dismissPending;

    /**
     * コンストラクタ.
     */
    public ProgressDialog()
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
    public ProgressDialog(FragmentActivity activity, int messageRes)
    {
        // The resource is resolved immediately, so activity must not be null and messageRes must
        // be a valid string ID.
        this(activity, activity.getResources().getString(messageRes));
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
    public ProgressDialog(FragmentActivity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }

    /**
     * コンストラクタ.
     *
     * @param[in]
     * fragment フラグメント
     *
     * @param[in]
     * messageRes メッセージリソースID
     */
    public ProgressDialog(Fragment fragment, int messageRes)
    {
        // Uses the fragment's current activity; a fragment that is not attached yields null, which
        // then fails in the resource lookup of the delegated constructor.
        this(fragment.getActivity(), messageRes);
    }

    /**
     * コンストラクタ.
     *
     * @param[in]
     * fragment フラグメント
     *
     * @param[in]
     * message メッセージ
     */
    public ProgressDialog(Fragment fragment, String message)
    {
        this(fragment.getActivity(), message);
    }

    /**
     * Activity開始前のDismiss保留状態の取得.
     *
     * @return true:保留中 false:保留中では無い
     */
    public boolean isDismissPending()
    {
    	return this.dismissPending;
    }

    /**
     * Activity開始前のDismiss保留状態の設定.
     *
     * @param dismissPending true:Dismissに失敗した false:Dismissに失敗していない
     */
    public void setDismissPending(boolean dismissPending)
    {
    	this.dismissPending = dismissPending;
    }

    @Override
	public void onResume()
    {
    	super.onResume();

    	// アクティビティ開始前の dismiss を実行する.
    	if (this.dismissPending)
    	{
    		// Carries out a dismiss that was requested while the activity had not yet started.
    		dismiss();
    	}
    }

    /**
     * ダイアログの表示.
     */
    public void showDialog()
    {
    	// This dialog is shown without checking CLApplication.isLoading(), unlike the barcode and
    	// confirm dialogs.
    	show(activity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // DialogFragment calls onCreateDialog before onCreateView, so the dialog already holds
        // R.layout.dialog_progress and its message text view can be found.
        TextView txvMessage = (TextView)getDialog().findViewById(R.id.messageText);

        if (this.message != null)
        {
            txvMessage.setText(this.message);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // 復元されたケースでは閉じる.
            dismiss();
        }

    	// Both the fragment and the dialog are made non-cancelable, so neither the back key nor a
    	// tap outside closes the progress dialog.
    	setCancelable(cancelable);

        Dialog dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, because the window rejects
        // feature requests after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCancelable(cancelable);

        return dialog;
    }
}
