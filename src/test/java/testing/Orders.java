package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;

import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.UUID;

import app.model2.OrderData;
import app.model2.OrderItemData;
import app.model2.ProductUnit;
import app.sales.ServiceLocator;
import app.service.StockService;
import app.util.SessionManager;
import stubs.server.CompanyServer;

/** An order as the order editor fills it, for tests that start from a saved order. */
public final class Orders {

    private Orders() {
    }

    /**
     * Three bottles of water (product 301) for customer 101; needs the user data, customers, currencies, sales types,
     * plants, units, products and prices received.
     */
    public static OrderData water() throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        OrderData order = new OrderData();
        order.setGuid(UUID.randomUUID().toString());
        order.setCustomer(ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false));
        order.setRegistrant(SessionManager.getInstance().getCurrentUserSalesOffice());
        order.setCurrency(lookups.getOrder(1L));
        order.setSaleType(lookups.getSalesArea(1L));
        order.setPayerType(lookups.findAddress("PAYER_TYPE", "1"));
        ProductUnit unit = ServiceLocator.getSalesService().findSaleItemForProduct(301L, 1L);
        OrderItemData line = new OrderItemData();
        line.setProductUnit(unit);
        line.setQuantity(3.0);
        line.setPriority(1);
        line.setItemType(lookups.findAddress("ITEM_TYPE", "1"));
        order.setItems(Collections.singletonList(line));
        return order;
    }

    /**
     * The order editor that this Intent opens: a line of 2 bottles of water, the first sales type, sent (saved, then
     * sent for the server's price); waits until the server holds it. The editor.
     */
    public static OrderActivity send(CompanyServer server, Intent editor) throws Exception {
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ItemDialog.lineOfWater(order, "drata_no_item", "2").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.Spinner) order.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        int sent = server.received("placePricedOrder").size();
        shadowOf(order).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> server.received("placePricedOrder").size() > sent);
        return order;
    }
}
