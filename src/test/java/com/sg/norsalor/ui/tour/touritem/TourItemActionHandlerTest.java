package com.sg.norsalor.ui.tour.touritem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.customeraccountinfo.CustomerAccountActivity;
import com.sg.norsalor.ui.receipt.LatestInvoiceReceiptActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.ExtendedSalesDocument;
import app.model2.Order4;
import app.model2.OrderView;
import app.model2.ProcessRecord;
import app.model2.ServiceOrder;
import app.receipt.ReceiptCalculator;
import app.sales.ServiceLocator;
import app.action.ActionItem.ActionType;
import stubs.server.CompanyServer;
import testing.CashItem;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * A visit's unsent receipt against the customer's latest invoice, deleted from the visit's item actions
 * (TourItemActionHandler, as the auto receipt list and the tour item list call it): the receipt no longer stands
 * under the customer's tour item.
 */
@RunWith(RobolectricTestRunner.class)
public class TourItemActionHandlerTest {

    private CompanyServer server;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        testing.TourScreen.receiveFromMenu(server, "visitor1"); // the customers and banks with the basic data
    }

    private static List<Order4> invoices(Customer2 customer) {
        try {
            return ServiceLocator.getCustomerRepository().listCustomerInvoices(customer.getId(), true);
        } catch (com.sg.norsalor.business.exception.BusinessException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anUnsentReceiptIsDeletedFromTheVisitsActions() throws Exception {
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        // the customer's latest invoice as his account's details receive it (seed: INV-7001)
        CustomerAccountActivity account = Robolectric.buildActivity(CustomerAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerAccountActivity.class).putExtra("CUSTOMER_DATA", customer)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        account.findViewById(R.id.customer_account_summary_info_show_account_details_button).performClick();
        LoggedIn.waitFor(() -> !invoices(customer).isEmpty());
        Order4 invoice = invoices(customer).get(0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LatestInvoiceReceiptActivity.class)
                .putExtra("LATEST_INVOICE_INFO_DATA", invoice)
                .putExtra("CUSTOMER_DATA", customer)
                .putExtra("IS_FROM_TOUR", true)
                .putExtra("SETTLEMENT_DATE", Long.valueOf(ReceiptCalculator.getLatestInvoiceDate(invoice).getTime()))
                .putExtra("SETTLEMENT_PERIOD", ReceiptCalculator.getLatestInvoicePeriod(invoice))
                .putExtra("POSITION", 0);
        LatestInvoiceReceiptActivity screen = Robolectric.buildActivity(LatestInvoiceReceiptActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CashItem.enter(screen, "250000");
        shadowOf(screen).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        ProcessRecord saved = ServiceLocator.getInventoryService().findLatestInvoiceReceipt(invoice.getId(),
                ServiceLocator.getReceiptService().getCurrentTourId());
        assertNotNull(saved);

        ServiceOrder tourItem = ServiceLocator.getReceiptService().getTourItemByCustomer(customer.getId());
        List<Assignment2> changed = new ArrayList<>();
        TourItemActionHandler actions = new TourItemActionHandler(account, tourItem, null, changed::add);
        actions.setItems(new ArrayList<ExtendedSalesDocument>(Collections.singletonList(new OrderView(invoice))));
        actions.setReceipts(new ArrayList<>(Collections.singletonList(saved)));
        actions.onActionSelected(ActionType.DELETE_RECEIPT, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the unsent receipt (status 1): "delete the receipt?" yes
        String ask = screen.getString(R.string.ask_ness_delete_receipt);
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs())
            if (d instanceof android.app.AlertDialog && ask.contentEquals(shadowOf((android.app.AlertDialog) d).getMessage()))
                ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, changed.size());
        assertEquals(null, ServiceLocator.getInventoryService().findLatestInvoiceReceipt(invoice.getId(),
                ServiceLocator.getReceiptService().getCurrentTourId()));
    }
}
