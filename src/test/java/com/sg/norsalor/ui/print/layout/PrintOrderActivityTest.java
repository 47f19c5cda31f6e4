package com.sg.norsalor.ui.print.layout;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveProducts;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;

import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.model2.OrderData;
import app.model2.OrderItemData;
import app.printer.PrinterType;
import app.sales.ServiceLocator;
import app.service.StockService;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.NetworkPrinter;
import testing.ProcessState;

/** A saved order, opened in the order editor (from the tour: the priced preview), prints from its print preview on the user's network printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintOrderActivityTest {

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
    public void aSavedOrderPrintsFromItsEditor() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        Long id = saveOrder(menu);

        try (NetworkPrinter printer = new NetworkPrinter(menu)) {
            // the saved order opens in its editor as the order list opens it; its menu opens the print preview
            Intent open = new Intent(menu, OrderActivity.class).putExtra("ORDER_ID", id)
                    .putExtra("CUSTOMER_DATA", customer).putExtra("SALES_DOC_SAVED", true);
            OrderActivity editor = Robolectric.buildActivity(OrderActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(editor).clickMenuItem(R.id.print);
            Intent preview = shadowOf(editor).getNextStartedActivity();
            assertEquals(PrintOrderActivity.class.getName(), preview.getComponent().getClassName());
            PrintOrderActivity print = Robolectric.buildActivity(PrintOrderActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the preview shows the order's one line (the product's code and name, the quantity in its unit, its price) and its total (3 x 25,000)
            PreviewLine.showsWater(print, "3", "25,000", "75,000");
            assertEquals("75,000", ((TextView) print.findViewById(R.id.txtTotal)).getText().toString());
            // and the corporation block the seller's name received with the corporation data
            assertEquals("Sample Distribution Co.", ((TextView) print.findViewById(R.id.personNameTextView)).getText().toString());

            printer.printsPreview(print);
        }
    }

    @Test
    public void aSavedTourOrderPrintsItsPricedPreview() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        Long id = saveOrder(menu);
        try (NetworkPrinter printer = new NetworkPrinter(menu)) {
            // opened from the tour, the order's print item opens the priced preview
            Intent open = new Intent(menu, OrderActivity.class).putExtra("ORDER_ID", id).putExtra("CUSTOMER_DATA", customer)
                    .putExtra("SALES_DOC_SAVED", true).putExtra("IS_FROM_TOUR", true);
            OrderActivity editor = Robolectric.buildActivity(OrderActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(editor).clickMenuItem(R.id.print);
            Intent preview = shadowOf(editor).getNextStartedActivity();
            assertEquals(PrintPricedOrderActivity.class.getName(), preview.getComponent().getClassName());
            PrintPricedOrderActivity print = Robolectric.buildActivity(PrintPricedOrderActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            PreviewLine.showsWater(print, "3", "25,000", "75,000");
            printer.printsPreview(print);
        }
    }

    private app.model2.Customer2 customer;

    /** An order of three bottles of water for customer 101, saved as the editor saves it; its id. */
    private Long saveOrder(MainMenuActivity menu) throws Exception {
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        receiveCustomers(menu);
        receiveProducts(menu);
        StockService lookups = ServiceLocator.getStockService();
        OrderData order = new OrderData();
        order.setGuid(UUID.randomUUID().toString());
        order.setCustomer(customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false));
        order.setRegistrant(SessionManager.getInstance().getCurrentUserSalesOffice());
        order.setCurrency(lookups.getOrder(1L));
        order.setSaleType(lookups.getSalesArea(1L));
        order.setPayerType(lookups.findAddress("PAYER_TYPE", "1"));
        OrderItemData line = new OrderItemData();
        line.setProductUnit(ServiceLocator.getSalesService().findSaleItemForProduct(301L, 1L));
        line.setQuantity(3.0);
        line.setPriority(1);
        line.setItemType(lookups.findAddress("ITEM_TYPE", "1"));
        order.setItems(Collections.singletonList(line));
        return ServiceLocator.getSummaryRepository().getClientKey(order, false);
    }
}
