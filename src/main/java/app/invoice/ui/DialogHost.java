/*
 * Contract for a screen that shows ten kinds of customer dialog and exposes a Guide. Each show
 * method takes the Customer2 the dialog concerns and a listener for when that dialog is dismissed.
 */
package app.invoice.ui;

import app.model2.Customer2;

import android.content.DialogInterface;

import com.sg.norsalor.guide.Guide;

public interface DialogHost {

    void showErrorDialog(Customer2 customer, DialogInterface.OnDismissListener listener);

    void showInfoDialog(Customer2 customer, DialogInterface.OnDismissListener listener);

    void showWarningDialog(Customer2 customer, DialogInterface.OnDismissListener listener);

    void showConfirmDialog(Customer2 customer, DialogInterface.OnDismissListener listener);

    void showDeleteDialog(Customer2 customer, DialogInterface.OnDismissListener listener);

    void showSaveDialog(Customer2 customer, DialogInterface.OnDismissListener listener);

    void showCancelDialog(Customer2 customer, DialogInterface.OnDismissListener listener);

    void showPrintDialog(Customer2 customer, DialogInterface.OnDismissListener listener);

    void showShareDialog(Customer2 customer, DialogInterface.OnDismissListener listener);

    void showSyncDialog(Customer2 customer, DialogInterface.OnDismissListener listener);

    Guide getGuide();
}
