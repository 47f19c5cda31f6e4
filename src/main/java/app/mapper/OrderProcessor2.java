/*
 * Rebuilds an edited order against stored and service data, and copies order data between
 * documents. process treats the incoming document as OrderData, loads the stored order by code,
 * and replaces each referenced object (store, state, agreement, sales area, office, user, payer,
 * customer, status) with one fetched by id, while supplier, released and closed flags, order and
 * seller ids, note and create date come from the stored order. It then walks every item, resolving
 * its link, offer and product item, detail pricing and unit detail, and finishes by refreshing
 * unit types on item lines and attachments with the base class's refreshUnits. copyFrom runs the
 * base copy first and then adds order-specific fields, per-item detail pricing, line recalculation
 * and returned flags taken from matching source items.
 */
package app.mapper;

import app.model2.AbstractDocument;
import app.model2.AbstractRecord;
import app.model2.DocumentRecord;
import app.model2.Document4;
import app.model2.FormSection;
import app.model2.OrderData;
import app.model2.OrderItem2;
import app.model2.OrderItemData;
import app.model2.OrderLine;
import app.model2.Offer;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.ProductInventoryData;

import app.state.ReadinessChecks;

import app.util.SessionManager;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Iterator;
import java.util.List;

import app.sales.ServiceLocator;

public class OrderProcessor2 extends OrderProcessorBase {

    /**
     * For each document whose payment has lines, rebuilds each line's pricing from the five
     * key/count pairs of its status record. Documents with no payment or no lines, and lines with
     * a null status, are left as they are.
     */
    private void recalculateItems(List<AbstractDocument> documents) {
        Iterator<AbstractDocument> iterator = documents.iterator();
        while (iterator.hasNext()) {
            AbstractDocument document = iterator.next();
            if (document.getPayment() == null || document.getPayment().getLines() == null) {
                continue;
            }
            Iterator<OrderLine> it = document.getPayment().getLines().iterator();
            while (it.hasNext()) {
                OrderLine line = it.next();
                DocumentRecord itemStatus = line.getStatus();
                if (itemStatus == null) continue;
                // With inventory enabled, the line gets a unit looked up from the five pairs and
                // keeps its status. If that lookup throws BusinessException, the status is rebuilt
                // instead and the exception goes no further, so one failing line does not stop the
                // loop. With inventory disabled, the status is always rebuilt.
                if (ServiceLocator.getPricingService().isInventoryEnabled()) {
                    try {
                        line.setUnit(ServiceLocator.getPricingService()
                                .lookupUnit(itemStatus.getKey1(), itemStatus.getCount1(),
                                        itemStatus.getKey2(), itemStatus.getCount2(),
                                        itemStatus.getKey3(), itemStatus.getCount3(),
                                        itemStatus.getKey4(), itemStatus.getCount4(),
                                        itemStatus.getKey5(), itemStatus.getCount5()));
                    } catch (BusinessException ex) {
                        line.setStatus(ServiceLocator.getPricingService().buildDocumentRecord(itemStatus.getKey1(),
                                itemStatus.getCount1(), itemStatus.getKey2(), itemStatus.getCount2(),
                                itemStatus.getKey3(), itemStatus.getCount3(), itemStatus.getKey4(),
                                itemStatus.getCount4(), itemStatus.getKey5(), itemStatus.getCount5()));
                    }
                } else {
                    line.setStatus(ServiceLocator.getPricingService().buildDocumentRecord(itemStatus.getKey1(),
                            itemStatus.getCount1(), itemStatus.getKey2(), itemStatus.getCount2(),
                            itemStatus.getKey3(), itemStatus.getCount3(), itemStatus.getKey4(),
                            itemStatus.getCount4(), itemStatus.getKey5(), itemStatus.getCount5()));
                }
            }
        }
    }

    /**
     * Matches an item whose getQuantity() equals the given id, and returns the first match or
     * null. The result is cast to OrderItemData, so a matching item of another DrataNoItem type
     * throws ClassCastException.
     */
    @Nullable
    private OrderItemData findEntryById(Integer id, List<DrataNoItem> items) {
        Iterator<DrataNoItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            AbstractRecord record = iterator.next();
            // The id passed in may be null, since equals(null) is false and the method then
            // returns null; but an item with a null quantity that is reached before any match
            // throws NullPointerException.
            if (record.getQuantity().equals(id)) {
                return (OrderItemData) record;
            }
        }
        return null;
    }

    // Approved unless amount, quantity and discount are all zero
    private void updateFlag(OrderData order) {
        // The three values are strings parsed as doubles, and a null one counts as "0". Example:
        // amount null, quantity "0.0" and discount "0" are all zero, so approved becomes false; a
        // discount of "1.5" makes it true. Non-numeric text makes Double.valueOf throw
        // NumberFormatException.
        Double amount = Double.valueOf(order.getAmount() != null ? order.getAmount() : "0");
        Double quantity = Double.valueOf(order.getQuantity() != null ? order.getQuantity() : "0");
        Double discount = Double.valueOf(order.getDiscount() != null ? order.getDiscount() : "0");
        if (amount.doubleValue() == 0.0d && quantity.doubleValue() == 0.0d && discount.doubleValue() == 0.0d) {
            order.setApproved(Boolean.FALSE);
        } else {
            order.setApproved(Boolean.TRUE);
        }
    }

    @Override
    public SalesDocument process(SalesDocument doc) throws BusinessException {
        // The stored copy of the order supplies the fields that process keeps from storage instead
        // of taking them from the incoming document.
        OrderData original = (OrderData) ServiceLocator.getOrderService().loadOrder(doc.getCode(), true);
        // The same instance is changed in place and returned, so the caller's document holds every
        // change below.
        OrderData order = (OrderData) doc;
        // The store is replaced by a state looked up by the store's chain id, so the store must be
        // non-null. The state lookup below must be non-null too, and a null id on it clears the
        // lookup.
        order.setStore(ServiceLocator.getStateService().findState(order.getStore().getChainId(), false));
        order.setStateLookup(order.getStateLookup().getId() != null ? ServiceLocator.getStateService().findStateById(order.getStateLookup().getId().longValue()) : null);
        // The payment agreement is cleared when it is absent or has no id; the sales area is
        // looked up by its second id and stays null when absent.
        order.setPaymentAgreement((order.getPaymentAgreement() == null || order.getPaymentAgreement().getId() == null) ? null : ServiceLocator.getDataService().findPaymentAgreement(order.getPaymentAgreement().getId()));
        order.setSalesArea(order.getSalesArea() == null ? null : ServiceLocator.getDataService().findSalesArea(order.getSalesArea().getSecondId2()));
        // Office, user and payer are reloaded by id with no null check, so each must be set on the
        // incoming order.
        order.setOffice(ServiceLocator.getDataService().findOffice(order.getOffice().getId()));
        order.setSupplier(original.getSupplier());
        updateFlag(order);
        order.setReleased(original.getReleased());
        order.setClosed(original.getClosed());
        order.setUserCyvoTro(ServiceLocator.getDataService().findUserCyvoTro(order.getUserCyvoTro().getId()));
        // The sales office comes from the current session, not from either document.
        order.setCurrentSalesOffice(SessionManager.getInstance().getCurrentUserSalesOffice());
        order.setDescription(original.getNote());
        order.setPayer(ServiceLocator.getDataService().findSetting(order.getPayer().getCode(), order.getPayer().getId()));
        order.setCreated(order.getCreated());
        order.setTourItemActivity(order.getTourItemActivity());
        order.setCreateDate(original.getCreateDate());
        // The reloaded customer is also held in this local variable because its id is passed to
        // every item's inventory lookup below; a missing customer becomes null on the order.
        Document4 customer = null;
        if (order.getCustomer3() != null) {
            customer = ServiceLocator.getDataService().findPlan(order.getCustomer3().getId());
        }
        order.setCustomer3(customer);
        // The form section is found through getStatus3 and stored through setStatus; its id, or
        // null, also goes to every item's inventory lookup.
        FormSection status = null;
        if (order.getStatus3() != null) {
            status = ServiceLocator.getDataService().findFormSection(order.getStatus3().getId());
        }
        order.setStatus(status);
        order.setBroker(null);
        order.setOrderId(original.getOrderId());
        order.setSellerId(original.getSellerId());
        Iterator<DrataNoItem> it = order.getDrataNoItems().iterator();
        while (it.hasNext()) {
            DrataNoItem item = it.next();
            // Every item is cast to OrderItemData, so an item of any other DrataNoItem type throws
            // ClassCastException.
            OrderItemData orderItem = (OrderItemData) item;
            if (item.getLink() != null) {
                item.setLink(ServiceLocator.getDataService().findSalesArea(item.getLink().getSecondId2()));
            }
            // The offer is reloaded by its base id, and the first offer item whose code equals the
            // item's product reference id becomes the product item. If no offer item matches, the
            // product item is left as it was.
            if (item.getOffer() != null) {
                Offer offer = ServiceLocator.getPricingService().findOffer(item.getOffer().getBaseId());
                item.setOffer(offer);
                Iterator<OrderItem2> offerItems = offer.getItems().iterator();
                while (true) {
                    if (!offerItems.hasNext()) {
                        break;
                    }
                    OrderItem2 offerItem = offerItems.next();
                    if (offerItem.getCode().equals(item.getProductRef().getId())) {
                        item.setProductItem(offerItem);
                        break;
                    }
                }
            }
            if (orderItem.getDetail() != null) {
                // When the readiness check allows it, inventory data is loaded for the customer
                // and status ids plus the five pairs. A null result keeps the pricing as a built
                // record and clears the detail. Otherwise the inventory data becomes the detail
                // and the record is cleared, so only one of the two ends up set.
                if (ReadinessChecks.canChangeTrackingFactorPriority()) {
                    ProductInventoryData inventoryData = ServiceLocator.getPricingService().loadInventoryData(customer != null ? customer.getId() : null,
                            status != null ? status.getId() : null,
                            orderItem.getDetail().getKey1(), orderItem.getDetail().getCount1(),
                            orderItem.getDetail().getKey2(), orderItem.getDetail().getCount2(),
                            orderItem.getDetail().getKey3(), orderItem.getDetail().getCount3(),
                            orderItem.getDetail().getKey4(), orderItem.getDetail().getCount4(),
                            orderItem.getDetail().getKey5(), orderItem.getDetail().getCount5());
                    if (inventoryData == null) {
                        orderItem.setDetailRecord(ServiceLocator.getPricingService().buildDocumentRecord(
                                orderItem.getDetail().getKey1(), orderItem.getDetail().getCount1(),
                                orderItem.getDetail().getKey2(), orderItem.getDetail().getCount2(),
                                orderItem.getDetail().getKey3(), orderItem.getDetail().getCount3(),
                                orderItem.getDetail().getKey4(), orderItem.getDetail().getCount4(),
                                orderItem.getDetail().getKey5(), orderItem.getDetail().getCount5()));
                        orderItem.setDetail(null);
                    } else {
                        orderItem.setDetail(inventoryData);
                        orderItem.setDetailRecord(null);
                    }
                } else {
                    // A BusinessException from lookupUnit here is not caught and leaves process,
                    // unlike the same lookup in recalculateItems.
                    orderItem.setDetail(orderItem.getDetail() != null ? ServiceLocator.getPricingService().lookupUnit(
                            orderItem.getDetail().getKey1(), orderItem.getDetail().getCount1(),
                            orderItem.getDetail().getKey2(), orderItem.getDetail().getCount2(),
                            orderItem.getDetail().getKey3(), orderItem.getDetail().getCount3(),
                            orderItem.getDetail().getKey4(), orderItem.getDetail().getCount4(),
                            orderItem.getDetail().getKey5(), orderItem.getDetail().getCount5())
                            : null);
                }
            }
            // An existing unit detail only selects the branch: both branches load the unit detail
            // for the same product and unit ids. Without one the item type is setting "1". With
            // one, the unit type is also set from the loaded detail's type id and the item type is
            // setting "2".
            if (item.getUnitDetail() == null) {
                item.setUnitDetail(ServiceLocator.getPricingService().loadProductUnit(
                        item.getProductUnit().getProduct().getId(), item.getProductUnit().getUnit().getId()));
                item.setItemType(ServiceLocator.getDataService().findSetting("ITEM_TYPE", "1"));
            } else {
                orderItem.setUnitDetail(ServiceLocator.getPricingService().loadProductUnit(
                        item.getProductUnit().getProduct().getId(), item.getProductUnit().getUnit().getId()));
                item.setUnitType(ServiceLocator.getProductService().findUnitType(item.getUnitDetail().getTypeId()));
                item.setItemType(ServiceLocator.getDataService().findSetting("ITEM_TYPE", "2"));
            }
            // refreshUnits skips a null list, so items without lines and orders without
            // attachments are allowed.
            refreshUnits(item.getLines());
        }
        refreshUnits(order.getAttachments());
        return order;
    }

    /**
     * Both documents are cast to OrderData after the base copy, so the base copy has already run
     * when a ClassCastException is thrown.
     */
    @Override
    public void copyFrom(SalesDocument doc1, SalesDocument doc2) throws BusinessException {
        super.copyFrom(doc1, doc2);
        // The lines of the target are cleared after the base copy, so whatever super.copyFrom
        // placed there is removed.
        doc1.setLines(null);
        OrderData order1 = (OrderData) doc1;
        OrderData order2 = (OrderData) doc2;
        order1.setCustomer3(order2.getCustomer3());
        // The target's status is taken from the source's getStatus3, the same field that process
        // resolves.
        order1.setStatus(order2.getStatus3());
        order1.setOrderStore(order2.getOrderStore());
        // This loop walks getItems of the target, and the matching below searches the source's
        // DrataNoItems.
        Iterator<OrderItemData> it = order1.getItems().iterator();
        while (it.hasNext()) {
            OrderItemData orderedItem = it.next();
            DocumentRecord itemStatus = orderedItem.getDetail();
            // The source entry is found by quantity value before any detail on the target item is
            // changed; null means no match.
            OrderItemData matchingEntry = findEntryById(orderedItem.getQuantity(), doc2.getDrataNoItems());
            // This is the same pricing rule as recalculateItems, applied to the item detail: with
            // inventory enabled the detail becomes the looked-up unit, and a failed lookup falls
            // back to a built detail record. With inventory disabled only the record is built and
            // the detail is kept.
            if (orderedItem.getDetail() != null) {
                if (ServiceLocator.getPricingService().isInventoryEnabled()) {
                    try {
                        orderedItem.setDetail(ServiceLocator.getPricingService()
                                .lookupUnit(itemStatus.getKey1(), itemStatus.getCount1(),
                                        itemStatus.getKey2(), itemStatus.getCount2(),
                                        itemStatus.getKey3(), itemStatus.getCount3(),
                                        itemStatus.getKey4(), itemStatus.getCount4(),
                                        itemStatus.getKey5(), itemStatus.getCount5()));
                    } catch (BusinessException err) {
                        orderedItem.setDetailRecord(ServiceLocator.getPricingService().buildDocumentRecord(
                                itemStatus.getKey1(), itemStatus.getCount1(),
                                itemStatus.getKey2(), itemStatus.getCount2(),
                                itemStatus.getKey3(), itemStatus.getCount3(),
                                itemStatus.getKey4(), itemStatus.getCount4(),
                                itemStatus.getKey5(), itemStatus.getCount5()));
                    }
                } else {
                    orderedItem.setDetailRecord(ServiceLocator.getPricingService().buildDocumentRecord(
                            itemStatus.getKey1(), itemStatus.getCount1(),
                            itemStatus.getKey2(), itemStatus.getCount2(),
                            itemStatus.getKey3(), itemStatus.getCount3(),
                            itemStatus.getKey4(), itemStatus.getCount4(),
                            itemStatus.getKey5(), itemStatus.getCount5()));
                }
            }
            if (orderedItem.getLines() != null) {
                recalculateItems(orderedItem.getLines());
            }
            // The returned flag comes from the matching source entry and is left unchanged when
            // there is none.
            if (matchingEntry != null) {
                orderedItem.setReturned(matchingEntry.isReturned());
            }
        }
        if (doc1.getAttachments() != null) {
            recalculateItems(doc1.getAttachments());
        }
        // A null reason on the source does not clear the target's reason.
        if (order2.getReason() != null) {
            order1.setReason(order2.getReason());
        }
    }
}
