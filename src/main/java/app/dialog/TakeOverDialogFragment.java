/*
 * Shows a dialog with fixed texts, a guide image and a button that launches another installed app
 * by a fixed package name, or shows an alert when the launch fails. onCreateDialog builds the
 * dialog from dialog_takeover and wires its close views. onCreateView inflates the same layout
 * again, fills in its texts and visibilities, and returns it. After a restore (non-null
 * savedInstanceState), onCreateView returns that layout unfilled. showDialog shows the fragment
 * through the activity given to the one-argument constructor.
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
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;

import app.model.AddressSelections;
import app.ui2.BaseFragment;

@SuppressLint("ValidFragment")
public class TakeOverDialogFragment extends BaseFragment {

    /**
     * Filled from the user data's selections in onCreateView, and only when it is not a restore.
     */
    public ArrayList<AddressSelections.AddressSelection> cards;
    /**
     * showDialog needs this; the no-argument constructor leaves it null.
     */
    public androidx.fragment.app.FragmentActivity activity;

    public TakeOverDialogFragment(androidx.fragment.app.FragmentActivity activity) {
        this.activity = activity;

    }

    /** The system recreates a shown dialog through this one, e.g. after a rotation. */
    public TakeOverDialogFragment() {
    }

    public void showDialog() {
        // Uses the tag "dialog", the same tag PopupNewsDialogFragment uses.
        show(activity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        // The sizing matches PopupNewsDialogFragment: the full visible width and 60% of the
        // visible height, kept unchanged when the frame is empty.
        WindowManager.LayoutParams windowSize = dialog.getWindow().getAttributes();
        Rect rect = new Rect();

        View fragView = getActivity().getWindow().getDecorView();

        fragView.getWindowVisibleDisplayFrame(rect);
        if(rect.width() > 0 && rect.height() > 0) {
            windowSize.width = rect.width();
            windowSize.height = (int)(rect.height() * 0.6);
        }

        dialog.getWindow().setAttributes(windowSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // container only supplies layout parameters here; the caller attaches the returned view.
        View v = inflater.inflate(R.layout.dialog_takeover, container, false);

        // On a restore, the layout comes back without its texts, listeners or visibility changes.
        if(savedInstanceState != null){
            return v;
        }

        TextView takeOverInfoTypeTitleTextView = v.findViewById(R.id.takeOverInfoTypeTitleTextView);

        cards = CLApplication.instance.getUserData().selections;

        takeOverInfoTypeTitleTextView.setText("\u30b9\u30de\u30af\u30ea\u304b\u3089\u5f15\u304d\u7d99\u3050\u65b9\u6cd5");

        ImageView guideIconImageView = v.findViewById(R.id.takeOverIconImageView);

        // This variable is reused here to point at the second title view, which gets the
        // instruction text below.
        takeOverInfoTypeTitleTextView = v.findViewById(R.id.takeOverInfoTypeTitleTextView1);

        guideIconImageView.setImageResource(R.drawable.takeover_guide);

        takeOverInfoTypeTitleTextView.setText("\u30b9\u30de\u30af\u30ea\u3092\u8d77\u52d5\u3057\u3066\u300c\u5f15\u304d\u7d99\u3050\u300d\u3092\u62bc\u3059");


        // The first button row, the info text block and the first title are hidden, and the second
        // button row is shown in their place.
        LinearLayout takeButton = v.findViewById(R.id.takeDialogButton);
        takeButton.setVisibility(View.GONE);

        LinearLayout takeOverInfoText = v.findViewById(R.id.takeOverInfoText);
        takeOverInfoText.setVisibility(View.GONE);

        TextView takeOverInfoTitleTextView = v.findViewById(R.id.takeOverInfoTitleTextView);
        takeOverInfoTitleTextView.setVisibility(View.GONE);

        TextView takeOverInfoTitleTextView1 = v.findViewById(R.id.takeOverInfoTitleTextView1);
        takeOverInfoTitleTextView1.setText("\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7\u3092\u9589\u3058\u3066\u3057\u307e\u3063\u305f\u5834\u5408\u306f\u5de6\u4e0a\u306e\u66f4\u65b0\n\u30de\u30fc\u30af\u3092\u62bc\u3057\u3066\u304f\u3060\u3055\u3044");

        LinearLayout takeButton2 = v.findViewById(R.id.takeDialogButton2);

        takeButton2.setVisibility(View.VISIBLE);

        CustomButton takeOverButton2 = v.findViewById(R.id.takeOverButton2);
        // Text auto-sizing needs API 26 or higher; below that both texts keep their layout sizes.
        // The button scales from 12 to 14 sp and the info title from 10 to 12 sp, in 1 sp steps.
        if (Build.VERSION.SDK_INT >= 26) {
            takeOverButton2.setAutoSizeTextTypeUniformWithConfiguration(12,14,1,
                    TypedValue.COMPLEX_UNIT_SP);
            takeOverInfoTitleTextView1.setAutoSizeTextTypeUniformWithConfiguration(10,12,1,
                    TypedValue.COMPLEX_UNIT_SP);
        }
        takeOverButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing package (null intent) or a failed launch ends up in the alert
                try {
                    Intent intent = CLApplication.instance.getPackageManager().getLaunchIntentForPackage("jp.drabelio.android.cl_smart.general");
                    // The app is started in a new task, separate from this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TakeOverDialogFragment.this.startActivity(intent);
                } catch (Exception e) {
                    AlertDialog.Builder alertDaialogBuilder = new AlertDialog.Builder(
                            TakeOverDialogFragment.this.getActivity());
                    alertDaialogBuilder.setMessage("\u30b9\u30de\u30af\u30ea\u304c\u7aef\u672b\u5185\u306b\u3042\u308a\u307e\u305b\u3093");
                    alertDaialogBuilder.setPositiveButton(R.string.closeOk,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alertDaialogBuilder.create().show();
                }
            }
        });

        // setPadding takes pixels, so this 110 px left inset covers a different physical width on
        // each screen density.
        takeOverInfoTitleTextView1.setPadding(110,0,0,0);

        TextView close = v.findViewById(R.id.take_close_button);
        // This close button belongs to the returned view and dismisses the dialog, like the one
        // wired in onCreateDialog.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog gets its own copy of dialog_takeover, whose close button and border layout
        // both dismiss it.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_takeover);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.take_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping the border layout also dismisses the dialog, not just the close button.
        dialog.findViewById(R.id.takeOverInfoBorderLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
