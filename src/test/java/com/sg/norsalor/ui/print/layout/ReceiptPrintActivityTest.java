package com.sg.norsalor.ui.print.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.model2.Customer2;
import app.model2.ProcessRecord;
import app.model2.Ticket;
import app.printer.PrinterType;
import app.sales.ServiceLocator;
import app.service.StockService;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.NetworkPrinter;
import testing.ProcessState;

/**
 * The receipts made in one collection print from their print preview, started as MultiLatestInvoiceReceiptActivity.openPrint
 * starts it (that method has no caller in the first commit): one printout with the cash items of both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptPrintActivityTest {

    private CompanyServer server;

    @Before
    public void start() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void twoReceiptsPrintTogether() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        receiveCustomers(menu);
        receive(new app.tour2.TourProcessor(menu, input()));
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(cashReceipt(customer, "60000"));
        ids.add(cashReceipt(customer, "40000"));

        try (NetworkPrinter printer = new NetworkPrinter(menu)) {
            Intent preview = new Intent(menu, ReceiptPrintActivity.class).putExtra("RECEIPT_ID_LIST", ids).putExtra("CUSTOMER_DATA", customer);
            ReceiptPrintActivity print = Robolectric.buildActivity(ReceiptPrintActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the preview shows both cash items and their sum
            assertEquals(2, ((LinearLayout) print.findViewById(R.id.cash_child_place_holder)).getChildCount());
            assertTrue(((TextView) print.findViewById(R.id.report_description)).getText().toString().contains("100,000"));
            printer.printsPreview(print);
        }
    }

    /** A receipt of one cash amount at the customer's collection on the received tour, saved as the receipt screens save it. */
    private static Long cashReceipt(Customer2 customer, String amount) throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        ProcessRecord receipt = new ProcessRecord();
        receipt.setPayment(ServiceLocator.getDocumentService().findActivity(customer, null, lookups.findAddress("ACTIVITY_TYPE", "4")));
        receipt.setCalculation(lookups.getOrder(1L));
        receipt.setType(lookups.findAddress("RECEIPT_STATUS_TYPE", "1"));
        Ticket cash = new Ticket();
        cash.setContact(lookups.findAddress("RECEIPT_ITEM_TYPE", "1"));
        cash.setCode(amount);
        receipt.setSteps(new ArrayList<>(java.util.Collections.singletonList(cash)));
        ServiceLocator.getInventoryService().saveCustomerReceipt(receipt, customer, lookups.findAddress("SENDING_RECEIPT_TYPE", "1"));
        return receipt.getId();
    }
}
