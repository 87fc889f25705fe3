/*
 * Spinner that tells a listener when its dropdown opens and closes, and reports a selection even
 * when the chosen position is already selected. performClick marks the spinner open and notifies
 * the listener. When the window regains focus while the spinner is marked open, closeSpinner
 * clears the mark and reports the close.
 */
package jp.drabelio.android.cl_smart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

@SuppressLint({"AppCompatCustomView"})
public class CustomSpinner extends Spinner {

    public SpinnerEventListener eventListener;
    // Set by performClick and cleared by closeSpinner.
    public boolean mOpenInitiated = false;

    public boolean isSpinnerOpen() {
        return mOpenInitiated;
    }

    @Override
    public boolean performClick() {
        mOpenInitiated = true;
        if (eventListener != null) {
            eventListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The dropdown takes window focus while shown, so focus coming back here while the flag is
        // set is treated as the dropdown closing.
        if (isSpinnerOpen() && hasFocus) {
            closeSpinner();
        }
    }

    public void closeSpinner() {
        mOpenInitiated = false;
        if (eventListener != null) {
            eventListener.onSpinnerClosed(this);
        }
    }

    public interface SpinnerEventListener {
        void onSpinnerOpened(Spinner spinner);
        void onSpinnerClosed(Spinner spinner);
    }

    public void setSpinnerEventListener(SpinnerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }
    @Override
    public void setSelection(int position, boolean animate) {
        // Spinner reports only changed positions, so a repeat pick of the current position is
        // reported here by hand; the check must run before super changes the selection.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        // Reported only to an item-selected listener that has been set.
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener()
                    .onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener()
                    .onItemSelected(this,getSelectedView(),position,getSelectedItemId());
        }
    }
}
