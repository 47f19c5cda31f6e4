package com.sg.norsalor.ui.payment;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmCurrencyEditText;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.model2.Document3;
import app.sales.ServiceLocator;
import app.service.StockService;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import transaction.TransactionManager;

/** The payment screen's cash item dialog: an amount over what is owed is refused; an accepted one is saved as a cash item. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class PaymentCashItemDialogTest {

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
    public void anAmountOverTheDebtIsRefusedAndAnAcceptedOneIsSavedAsCash() throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        // a new payment as PaymentActivity.initData starts it, for a return invoice whose 120000 are still owed
        Document3 payment = new Document3();
        payment.setItems(new ArrayList<>());
        payment.setStatus(ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false));
        payment.setKind(lookups.findAddress("SENDING_PAYMENT_TYPE", "1"));
        payment.setCreateDate(new Date());
        payment.setOwner(lookups.getOrder(1L));
        payment.setBillingAddress(lookups.findAddress("PAYMENT_STATUS_TYPE", "1"));
        // the payment list's host saves the payment once the dialog's item is in (finishPayment)
        PaymentCashItemDialog dialog = new PaymentCashItemDialog(new PaymentItemDialog.PaymentChangeListener() {
            @Override
            public void refreshAfterPayment() {
            }

            @Override
            public void onPaymentFinished() {
                try {
                    ServiceLocator.getOrderService().savePayment(payment);
                } catch (com.sg.norsalor.business.exception.BusinessException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void mergeItems() {
            }
        }, payment, 120000);
        dialog.show(menu.getFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // the layout's Save is the receipt dialog's: only this dialog's Confirm shows
        assertEquals(android.view.View.GONE, dialog.getView().findViewById(R.id.save_button).getVisibility());
        DmCurrencyEditText amount = dialog.getView().findViewById(R.id.amount);
        // the receipt's value and close are hidden; this dialog's fields and close say what they are
        assertEquals(android.view.View.GONE, dialog.getView().findViewById(R.id.value).getVisibility());
        assertEquals(android.view.View.GONE, dialog.getView().findViewById(R.id.img_close).getVisibility());
        assertEquals("Amount", String.valueOf(amount.getHint()));
        assertEquals("Description", String.valueOf(((com.google.android.material.textfield.TextInputLayout) dialog.getView().findViewById(R.id.description)).getHint()));
        // drawn at a phone's size: its fields, Confirm, Cancel and Close (a word) show
        testing.ItemDialog.fits(dialog.getDialog(), dialog.getView(), "Close", R.id.amount, R.id.description,
                R.id.confirm_button, R.id.cancel_button, R.id.close_button);
        amount.setText("200000");
        dialog.getView().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(0, payment.getItems().size());

        amount.setText("120000");
        dialog.getView().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, payment.getItems().size());
        try (android.database.Cursor c = new TransactionManager().getSession().rawQuery2(
                "select FK_LKP_TYPE, AMOUNT from TBL_DM_PAYMENT_ITEM where FK_PAYMENT = ?", new String[]{String.valueOf(payment.getId())})) {
            assertTrue(c.moveToFirst());
            assertEquals((long) lookups.findAddress("PAYMENT_ITEM_TYPE", "1").getId(), c.getLong(0));
            assertEquals(120000.0, Double.parseDouble(c.getString(1)), 0.001);
        }
    }
}
