package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.receipt.ReceiptCashItemDialog;

/** A cash item entered on a receipt screen: its cash button, the amount in the cash dialog, the dialog's save. */
public final class CashItem {

    private CashItem() {
    }

    public static void enter(Activity screen, String amount) {
        screen.findViewById(R.id.click_cash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReceiptCashItemDialog cash = null;
        for (Fragment f : screen.getFragmentManager().getFragments())
            if (f instanceof ReceiptCashItemDialog) cash = (ReceiptCashItemDialog) f;
        ((TextInputLayout) cash.getView().findViewById(R.id.value)).getEditText().setText(amount);
        cash.getView().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
