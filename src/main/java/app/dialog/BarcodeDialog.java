/*
 * Shows a dialog with a title and a barcode drawn from a string. A caller builds it from an
 * activity or from a fragment's host, calls setBarcode, and then calls showDialog. onCreateDialog
 * reads both fields later, when the dialog is built.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.ui2.BaseFragment;
import app.ui2.TitleBarFragment;
import app.ui2.TitleBarActivity;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.barcode.BarcodeView;

/**
 * バーコードダイアログ.
 */
@SuppressLint("ValidFragment")
public class BarcodeDialog extends BaseFragment
{
	/** アクティビティ */
	public TitleBarActivity activity;

	/** バーコード文字列 */
	public String barcode;

	/**
	 * コンストラクタ.
	 *
	 * @param[in]
	 * activity アクティビティ
	 */
	public BarcodeDialog(TitleBarActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * コンストラクタ.
	 * <p>
	 * フラグメントのアクティビティでバーコードダイアログを構成します.
	 *
	 * @param[in]
	 * fragment フラグメント
	 */
	public BarcodeDialog(TitleBarFragment fragment)
	{
		this(fragment.host());
	}

	/**
	 * バーコード文字列のセット.
	 *
	 * @param[in]
	 * barcode バーコード文字列
	 */
	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
	}

	/**
	 * ダイアログの表示.
	 */
	public void showDialog()
	{
		// Nothing is shown when CLApplication.isLoading() returns false; otherwise the dialog is
		// added to the activity's support fragment manager under the tag "dialog".
		if (CLApplication.isLoading())
		{
			show(activity.getSupportFragmentManager(), "dialog");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_barcode, null);

		// タイトル
		TextView barcodeTitle = (TextView)contentView.findViewById(R.id.barcodeTextView);
		barcodeTitle.setText(R.string.history_detail_barcode);

		// バーコードビュー (13桁以外は ITF)
		BarcodeView barcodeView = (BarcodeView)contentView.findViewById(R.id.barcodeView);
		// barcode must be set before the dialog is created, because a null string fails here. A
		// string of length 13 goes to setBarcodeString, and any other length, 14 for example, goes
		// to setITFBarcodeString.
		if(barcode.length() == 13)
			barcodeView.setBarcodeString(barcode);
		else
			barcodeView.setITFBarcodeString(barcode);

		// ダイアログ作成
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null listener still lets the button close the dialog, because AlertDialog dismisses
		// itself after any button click.
		builder.setPositiveButton(R.string.closeOk, null);
		builder.setView(contentView);
		return builder.create();
	}
}
