package com.sg.norsalor.ui.receipt;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.model2.Customer2;
import app.model2.ProcessRecord;
import app.sales.ServiceLocator;
import app.service.StockService;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import transaction.TransactionManager;

/** The receipt's cash item dialog (as ReceiptFragment opens it): an empty amount is refused, an entered one is the receipt's cash item and is saved with it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class ReceiptCashItemDialogTest {

    private CompanyServer server;
    private MainMenuActivity menu;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        receiveCustomers(menu);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anEmptyAmountIsRefusedAndAnEnteredOneIsSavedAsTheReceiptsCashItem() throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        ProcessRecord receipt = new ProcessRecord();
        receipt.setSteps(new ArrayList<>());
        receipt.setCalculation(lookups.getOrder(1L));
        receipt.setType(lookups.findAddress("RECEIPT_STATUS_TYPE", "1"));
        final int[] submitted = {0};
        ReceiptItemDialog.ItemDialogListener fragment = new ReceiptItemDialog.ItemDialogListener() {
            @Override public void onDataChanged() { }
            @Override public void onDismissed() { }
            @Override public Date getDate() { return new Date(); }
            @Override public void onItemSubmitted() { submitted[0]++; }
            @Override public void onItemRemoved() { }
        };
        // the receipt's default amount is left for the user to enter
        ReceiptCashItemDialog dialog = new ReceiptCashItemDialog(fragment, receipt, BigDecimal.ZERO, receipt.getCalculation());
        dialog.show(menu.getFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // the layout's Confirm is the payment dialog's: only this dialog's Save shows
        assertEquals(android.view.View.GONE, dialog.getView().findViewById(R.id.confirm_button).getVisibility());
        // the payment's amount and close are hidden; this dialog's fields and close say what they are
        assertEquals(android.view.View.GONE, dialog.getView().findViewById(R.id.amount).getVisibility());
        assertEquals(android.view.View.GONE, dialog.getView().findViewById(R.id.close_button).getVisibility());
        assertEquals("Amount", String.valueOf(((TextInputLayout) dialog.getView().findViewById(R.id.value)).getHint()));
        assertEquals("Description", String.valueOf(((TextInputLayout) dialog.getView().findViewById(R.id.description)).getHint()));
        // drawn at a phone's size: its fields, Save, Cancel and Close (a word) show
        testing.ItemDialog.fits(dialog.getDialog(), dialog.getView(), "Close", R.id.value, R.id.description,
                R.id.save_button, R.id.cancel_button, R.id.img_close);
        EditText amount = ((TextInputLayout) dialog.getView().findViewById(R.id.value)).getEditText();
        dialog.getView().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(0, receipt.getSteps().size());

        amount.setText("250000");
        dialog.getView().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, submitted[0]);
        assertEquals(1, receipt.getSteps().size());

        Long id = ServiceLocator.getInventoryService().saveCustomerReceipt(receipt, customer,
                lookups.findAddress("SENDING_RECEIPT_TYPE", "1")).getId();
        try (android.database.Cursor c = new TransactionManager().getSession().rawQuery2(
                "select FK_LKP_TYPE, AMOUNT from TBL_DM_RECEIPT_ITEM where FK_RECEIPT = ?", new String[]{String.valueOf(id)})) {
            assertTrue(c.moveToFirst());
            assertEquals((long) lookups.findAddress("RECEIPT_ITEM_TYPE", "1").getId(), c.getLong(0));
            assertEquals(250000.0, Double.parseDouble(c.getString(1)), 0.001);
        }
    }
}
