/*
 * Turns an Order4 into a new OrderData. buildOrder copies the header fields, gives the order a
 * random GUID and runs each Item through buildItem, keeping only the items it returns. buildItem
 * checks eligibility, looks up the product unit and product, and fills an OrderItemData; it
 * returns null when a check fails or anything throws. Row numbers come from itemCounter, which
 * lives as long as the builder and is never reset, so a second buildOrder on the same builder
 * continues numbering where the first stopped.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import app.model2.Item;
import app.model2.ContactLink;
import app.model2.Order4;
import app.model2.OrderData;
import app.model2.OrderItemData;
import app.model2.ProductUnit;
import model.SalesDocItem;

import app.sales.ServiceLocator;

import app.service.DocumentService2;
import app.service.SalesService;
import app.service.StockService;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OrderBuilder {
    private int itemCounter = 1;
    private StockService unitService;
    private SalesService drataNoService;
    private DocumentService2 orderService;

    public OrderBuilder() {
        super();
        unitService = ServiceLocator.getStockService();
        drataNoService = ServiceLocator.getSalesService();
        orderService = ServiceLocator.getDocumentService();

    }

    private OrderItemData buildItem(Item appointment,
                                   Order4 interpretedOrder) {
        // Stays null on every path that does not reach the return below, including any exception,
        // and a null result drops the item.
        OrderItemData item = null;
        try {
            OrderItemData drataNoItem = new OrderItemData();
            Long productId = appointment.getGroupId();
            boolean buildItem = isItemEligible(appointment, productId);
            if (buildItem) {
                ProductUnit salesUnit = findReferenceDoc(appointment);
                // Items are skipped when the unit lookup finds nothing, when the unit has no
                // product, or when the unit is suspended.
                if (salesUnit != null && salesUnit.getProduct() != null) {
                    if (!salesUnit.isSuspended()) {
                        drataNoItem.setProductUnit(salesUnit);
                        drataNoItem.setDescription("");
                        drataNoItem.setRemarks("");
                        if (drataNoItem.getProductUnit() != null) {
                            // The unit's product is replaced by a fresh lookup by productId, which
                            // may set it to null.
                            drataNoItem.getProductUnit().setProduct(
                                    drataNoService.findProductOrNull(
                                            productId, true));
                        }
                        // Only items that get this far consume a row number, so if the first and
                        // third items qualify they get rows 1 and 2.
                        drataNoItem.setRowNumber(itemCounter++);
                        // The quantity is taken from the item's getPrice value.
                        drataNoItem.setQuantity(appointment.getPrice());
                        ContactLink contactLink = null;
                        try {
                            contactLink = unitService.getContactLink(appointment
                                    .getLimit());
                        } catch (IllegalStateException ignored) { // getContactLink wraps its FinderException in it
                        }
                        drataNoItem.setContactLink(contactLink);
                        drataNoItem.setItemType(appointment.getStatus());
                        return drataNoItem;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return item;
    }

    private ProductUnit findReferenceDoc(
            Item appointment) throws BusinessException {
        return drataNoService.findSaleItemForProduct(appointment.getGroupId(), appointment.getVersion());
    }

    private boolean isItemEligible(Item appointment,
                                   Long productId) throws BusinessException {
        // An item is eligible only when its status code is not "2" and both isProductActive and
        // isSaleLocked return false. A null status throws here, and buildItem then drops the item.
        return !(appointment.getStatus().getCode().equals("2"))
                && !drataNoService.isProductActive(productId) && !drataNoService.isSaleLocked(productId);
    }

    public OrderData buildOrder(Order4 order) {
        OrderData orderData = new OrderData();
        orderData.setCustomerInfo(order.getCustomerInfo());
        orderData.setAddressInfo(order.getAddressInfo());
        orderData.setGuid(UUID.randomUUID().toString());
        // Set to the raw item count first and replaced after building, so 5 items with 2 dropped
        // end at 3.
        orderData.setItemCount((long) order.getItems().size());
        orderData.setNote(order.getDescription());
        // A null getDefaultDelivery counts as not default, so the delivery info is copied in that
        // case.
        if (!Boolean.TRUE.equals(order.getDefaultDelivery())) {
            orderData.setDeliveryInfo(order.getDeliveryInfo());
        }

        List<Item> appointments = order.getItems();
        List<OrderItemData> itemDetails = new ArrayList<>();
        for (Item appointment : appointments) {
            OrderItemData item = buildItem(appointment, order);
            if (item != null)
                itemDetails.add(item);
        }
        orderData.setDrataNoItems(itemDetails);
        orderData.setItemCount(new Long(itemDetails.size()));
        orderData.setPaymentInfo(order.getPaymentInfo());
        if (order.getPriority() != null) {
            // Priority is truncated to an int and stored as text, so 2.7 becomes "2"; a value that
            // is not a Number throws ClassCastException.
            orderData.setPriority("" + ((Number) order.getPriority()).intValue());
        }
        return orderData;
    }
}
