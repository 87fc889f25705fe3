/*
 * Fills the locker barcode screen from the card's store detail when it is first created. It draws
 * the barcode in one of two formats chosen by a flag, shows its text below it, and adds a message
 * built from the locker date and use count.
 */
package app.prinerel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.barcode.BarcodeView;

import me.grantland.widget.AutofitTextView;

import app.model.AddressSelections;
import app.ui2.TitleBarFragment;

/**
 * Shows the locker barcode and its text for one member card. The card has to be set before the
 * view is created.
 */
public class LockerBarcodeFragment extends TitleBarFragment {

    public LockerBarcodeFragment() {
        titleRes = R.string.home_locker_barcode_title;
    }

    public AddressSelections.AddressSelection card;
    public void setCard(AddressSelections.AddressSelection card) {
        this.card = card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_locker_barcode, container, false);

        // On restore no barcode is drawn, since the card is not kept across recreation.
        if (savedInstanceState != null) {
            return view;
        }

        String barcode = card.storeDetail.lockerBarcode;

        TextView barcodeStringLabel;

        BarcodeView barcodeView = (BarcodeView)view.findViewById(R.id.barcodeView);
        // A flag of 1 uses the default format. Any other value, including 0, draws the string as
        // an NW7 (Codabar) barcode.
        if (card.storeDetail.lockerBarcodeFlag == 1) {
            barcodeView.setBarcodeString(barcode);
        } else {
            barcodeView.setNW7BarcodeString(barcode);
        }
        barcodeStringLabel = (TextView) view.findViewById(R.id.barcodeTextView);
        barcodeStringLabel.setText(card.storeDetail.lockerBarcodeText);

        AutofitTextView messageLabel = (AutofitTextView) view.findViewById(R.id.barcodeMessageView);
        String barcodeMessage = "";
        // The message appears only when both fields are non-empty, otherwise the label is blank.
        // Both fields must be non-null, or isEmpty throws.
        if (!card.storeDetail.lockerDateTime.isEmpty() && !card.storeDetail.lockerUseCount.isEmpty()) {
            barcodeMessage = getString(R.string.locker_barcode_message, card.storeDetail.lockerDateTime, card.storeDetail.lockerUseCount);
        }
        messageLabel.setText(barcodeMessage);

        return view;
    }
}
