package testing;

import java.util.Collections;
import java.util.UUID;

import app.model2.OrderData;
import app.model2.OrderItemData;
import app.model2.ProductUnit;
import app.sales.ServiceLocator;
import app.service.StockService;
import app.util.SessionManager;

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
}
