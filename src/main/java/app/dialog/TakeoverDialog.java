/*
 * Shows a takeover panel that launches a related app of the same package family and passes it the
 * account ID. When that app cannot be launched, it shows a guide that leads to a store page
 * instead. onCreateDialog makes a transparent window with no title. onCreateView inflates the
 * panel, sizes its texts and wires both buttons from the first entry of the user's selections.
 * onActivityCreated then sizes the window to the visible display width and 60% of its height.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.model.AddressSelections;
import app.request.ApiCode;
import app.ui2.BaseFragment;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;

/**
 * ダイアログ.
 */
@SuppressLint("ValidFragment")
public class TakeoverDialog extends BaseFragment
{
    /**
     * Filled from the user data's selections in onCreateView; the button handlers read only its
     * first element.
     */
    public ArrayList<AddressSelections.AddressSelection> cards;
    /** アクティビティ */
	public FragmentActivity activity;

	/**
	 * コンストラクタ.
	 *
	 * @param[in] activity アクティビティ
	 */
	public TakeoverDialog(FragmentActivity activity)
	{
		this.activity = activity;
	}

	/** The system recreates a shown dialog through this one, e.g. after a rotation. */
	public TakeoverDialog()
	{
	}

	/**
	 * ダイアログの表示.
	 */
	public void showDialog()
	{
		show(activity.getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// 表示領域に合わせてダイアログのサイズを設定
		Dialog dlg = getDialog();
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();

		Rect rect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// An empty visible frame leaves the window at its current size. For example, a 1080 by
		// 1920 frame gives a window 1080 pixels wide and 1152 pixels high.
		if (rect.width() > 0 && rect.height() > 0)
		{
			lp.width = rect.width();
			lp.height = (int) (rect.height() * 0.6);
		}

		// The attributes are written back, because changes to the fetched LayoutParams take effect
		// only once setAttributes is called.
		dlg.getWindow().setAttributes(lp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("RestrictedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// A restored instance returns the bare layout with no listeners attached, and cards
		// stays unset.
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated without attaching to container, since the DialogFragment places the returned
		// view itself.
		View view = inflater.inflate(R.layout.dialog_takeover, container, false);

		if (savedInstanceState != null) {
			return view;
		}

		// cards must not be empty, because both buttons read index 0.
		cards = CLApplication.instance.getUserData().selections;
		CustomButton downloadButton = view.findViewById(R.id.downloadBtn);
		CustomButton takeButton = view.findViewById(R.id.takeBtn);
		TextView titleTextView1 = view.findViewById(R.id.takeOverInfoTypeTitleTextView1);
		TextView downloadText = view.findViewById(R.id.DownloadText);
		TextView takeText = view.findViewById(R.id.TakeText);
		TextView titleTextView = view.findViewById(R.id.takeOverInfoTitleTextView);
		TextView titleTextView2 = view.findViewById(R.id.takeOverInfoTitleTextView1);

		// Uniform auto-sizing exists on TextView only from API 26, so older devices keep the
		// layout's fixed sizes. The buttons and body texts scale between 14 and 12 sp in 1 sp
		// steps, and the two info titles between 10 and 9 sp.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			titleTextView1.setAutoSizeTextTypeUniformWithConfiguration(12, 14, 1, TypedValue.COMPLEX_UNIT_SP);
			downloadButton.setAutoSizeTextTypeUniformWithConfiguration(12, 14, 1, TypedValue.COMPLEX_UNIT_SP);
			takeButton.setAutoSizeTextTypeUniformWithConfiguration(12, 14, 1, TypedValue.COMPLEX_UNIT_SP);
			downloadText.setAutoSizeTextTypeUniformWithConfiguration(12, 14, 1, TypedValue.COMPLEX_UNIT_SP);
			takeText.setAutoSizeTextTypeUniformWithConfiguration(12, 14, 1, TypedValue.COMPLEX_UNIT_SP);
			titleTextView.setAutoSizeTextTypeUniformWithConfiguration(9, 10, 1, TypedValue.COMPLEX_UNIT_SP);
			titleTextView2.setAutoSizeTextTypeUniformWithConfiguration(9, 10, 1, TypedValue.COMPLEX_UNIT_SP);

		}

		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// The target package name is the app's own package prefix followed by the
					// first card's takeoverUrl value.
					String packageName = "jp.drabelio.android.cl_smart." + cards.get(0).memberRank.takeoverUrl;
					// getLaunchIntentForPackage returns null when the package has no launchable
					// activity. putExtra then throws, and control passes to the catch block's
					// store guide.
					Intent intent = CLApplication.instance.getPackageManager().getLaunchIntentForPackage(packageName);
					intent.putExtra("accountid",CLApplication.instance.getUserData().getAccountId());
					// Makes the other app start in its own task rather than on top of this one.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}catch(Exception e){
					// アプリが起動できない場合はストアへの遷移を案内
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

					// The message tells the user that the store will open and asks them to press
					// the takeover button in the target app again afterwards.
					dialogBuilder.setMessage("ストアに遷移します\n"+
							" 完了後はもう一度該当アプリから\n「引き継ぐ」ボタンを押してください");
					dialogBuilder.setPositiveButton(R.string.closeOk, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens, through an ACTION_VIEW intent, a page under ApiCode.baseUrl
							// with type 02 and the first card's head code.
							String url = ApiCode.baseUrl+"smt_web_takeover.php?type=02&head=" + cards.get(0).memberRank.headCode;
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}
					});
					dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog dialog = dialogBuilder.create();
					// The message view with android.R.id.message exists only once the dialog is
					// shown, so show must come before the lookup below.
					dialog.show();

					TextView takeMyInfoDescription = (TextView) dialog.findViewById(android.R.id.message);
					// setTextSize with a bare float is taken in sp, so the message is drawn at 14
					// sp and centered.
					takeMyInfoDescription.setTextSize(14);
					takeMyInfoDescription.setGravity(Gravity.CENTER);
				}
			}
		});

		takeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try{
					// Performs the same launch as the download button, with the same fallback to
					// the store guide when the target app cannot be started.
					String packageName = "jp.drabelio.android.cl_smart." + cards.get(0).memberRank.takeoverUrl;
					Intent intent = CLApplication.instance.getPackageManager().getLaunchIntentForPackage(packageName);
					intent.putExtra("accountid",CLApplication.instance.getUserData().getAccountId());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}catch(Exception e){
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

					dialogBuilder.setMessage("ストアに遷移します\n"+
							" 完了後はもう一度該当アプリから\n「引き継ぐ」ボタンを押してください");
					dialogBuilder.setPositiveButton(R.string.closeOk, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String url = ApiCode.baseUrl+"smt_web_takeover.php?type=02&head=" + cards.get(0).memberRank.headCode;
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}
					});
					dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog dialog = dialogBuilder.create();
					dialog.show();

					TextView takeMyInfoDescription = (TextView) dialog.findViewById(android.R.id.message);
					takeMyInfoDescription.setTextSize(14);
					takeMyInfoDescription.setGravity(Gravity.CENTER);
				}

			}
		});

		((TextView) view.findViewById(R.id.take_close_button)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Closes the dialog fragment and removes it from the fragment manager.
				dismiss();
			}
		});

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity());
		// The title feature must be dropped before setContentView, because the window rejects
		// feature requests after content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // タイトル非表示
		dialog.setContentView(R.layout.dialog_takeover);
		// A transparent window background lets the layout's own shape show without the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


		dialog.findViewById(R.id.take_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dismiss();
			}
		});

		// A tap on the border layout also closes the dialog, in addition to the close button.
		dialog.findViewById(R.id.takeOverInfoBorderLinearLayout).setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v){
				dismiss();
			}
		});




		return dialog;
	}
}
