/*
 * Prepares a non-definitive invoice by first finding its parent document and then rebuilding the
 * invoice against it. process tries the broker id, then the header's order, then the route
 * reference, and throws when none yields a parent. It then swaps each carried reference for the
 * instance a ServiceLocator service returns, copies code, flags, dates, tour activity and label
 * from the parent, and rewrites the header and route reference ids. copyFrom runs the inherited
 * copy, clears the remark, copies header fields and merges item deliveries and statuses by id.
 */
package app.mapper;

import app.model2.Invoice;
import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.NonDefinitiveInvoice;
import model.SalesDocItem;
import app.model2.Offer;
import app.model2.OrderItem2;

import app.sales.ServiceLocator;

import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;

public class OrderProcessor extends DocActionHandler {
    @Override
    public Invoice process(Invoice invoice) throws BusinessException {
        MainBrokerData broker = null;
        NonDefinitiveInvoice parent = null;
        try {
            // Any exception from this lookup, including ClassCastException when the result is
            // another type, is swallowed and leaves parent null, so the fallbacks below are tried.
            parent = (NonDefinitiveInvoice) ServiceLocator.getSaleService().findByBrokerId(invoice.getBrokerId(),true);
        } catch (Exception e) {}
        // If the invoice has neither a header nor a route reference and no broker match exists,
        // parent stays null and processing stops before the invoice is changed.
        if (parent == null) {
            // The header is preferred over the route reference; when both exist only this path
            // runs. The header id maps to an order id, which loads the order used as parent.
            if (((NonDefinitiveInvoice) invoice).getHeader() != null) {
                try {
                    Long headerId = ((NonDefinitiveInvoice) invoice).getHeader().getId();
                    Long orderId = ServiceLocator.getOrderService().findOrderId(headerId);
                    parent = ServiceLocator.getSaleService().findOrder(orderId,true,true);
                } catch (BusinessException ex){
                    // Only BusinessException is caught here and rethrown as a new one carrying the
                    // same error; runtime exceptions from these calls propagate unchanged.
                    throw new BusinessException(ex.getError());
                }
            } else if (((NonDefinitiveInvoice) invoice).getRouteRef() != null) {
                try {
                    Long routeRefId = ((NonDefinitiveInvoice) invoice).getRouteRef().getId();
                    // The route reference id gives a route id, and the sale that
                    // findSaleFromContract returns for it becomes the parent.
                    Long routeId = ServiceLocator.getRouteService().findRouteByOrder(routeRefId);

                    parent = ServiceLocator.getSaleService().findSaleFromContract(routeId,true,true);
                } catch (BusinessException ex) {
                    throw new BusinessException(ex.getError());
                }
            }
        }

        // This unchecked exception is thrown instead of a BusinessException when no path produced
        // a parent.
        if (parent == null) {
            throw new IllegalStateException("No parent document found for invoice");
        }
        NonDefinitiveInvoice sale = (NonDefinitiveInvoice) invoice;
        // Route, state lookup, sales office, user and payer have no null guard here and must be
        // present on the invoice.
        sale.setRoute(ServiceLocator.getStateService().findLocation(sale.getRoute().getRouteCode(),false));
        sale.setStateLookup(sale.getStateLookup().getId() != null ?
                ServiceLocator.getStateService().findStateById(sale.getStateLookup().getId()) : null);
        sale.setPaymentAgreement(sale.getPaymentAgreement() != null && sale.getPaymentAgreement().getId() != null ?
                ServiceLocator.getCommonService().findPaymentAgreementById(sale.getPaymentAgreement().getId()) : null);
        sale.setSalesArea(sale.getSalesArea() != null ?
                ServiceLocator.getCommonService().findById(sale.getSalesArea().getId()) : null);
        sale.setSalesOffice(ServiceLocator.getCommonService().findSalesOfficeById(sale.getSalesOffice().getId()));
        sale.setCode(parent.getCode());
        sale.setApproved(Boolean.TRUE);
        sale.setReleased(parent.getReleased());
        sale.setClosed(parent.getClosed());
        sale.setUserCyvoTro(ServiceLocator.getCommonService().findUserCyvoTro(sale.getUserCyvoTro().getId()));
        sale.setCreatedBy(SessionManager.getInstance().getCurrentUserSalesOffice());
        sale.setDocumentDate(parent.getDocumentDate());
        sale.setPayer(ServiceLocator.getCommonService().findLookup(sale.getPayer().getCode(), sale.getPayer().getId()));
        sale.setCustomerRef(sale.getCustomerRef());
        sale.setTourItemActivity(sale.getTourItemActivity());
        sale.setCreateDate(parent.getCreateDate());
        sale.setTax(sale.getTax() != null ?
                ServiceLocator.getCommonService().findTax(sale.getTax().getId()) : null);
        sale.setAdjustment(sale.getAdjustment() != null ?
                ServiceLocator.getCommonService().findAdjustment(sale.getAdjustment().getCustomerId()) : null);
        // These run after the parent lookup, which used the original ids. Each id is replaced by
        // the link found for it in the parent's sales area, reached through
        // parent.getDocumentDate().getSalesArea().
        if (sale.getHeader() != null) {
            sale.getHeader().setId(ServiceLocator.getOrderService().findOrderLink(sale.getHeader().getId(),
                    parent.getDocumentDate().getSalesArea().getId()));
        }
        if (sale.getRouteRef() != null) {
            sale.getRouteRef().setId(ServiceLocator.getRouteService().findRouteLink(sale.getRouteRef().getId(),
                    parent.getDocumentDate().getSalesArea().getId()));
        }
        sale.setTourActivity(parent.getTourActivity());
        sale.setLabel(parent.getLabel());
        if (sale.getBroker() != null) {
            sale.setBroker(sale.getBroker().getSrvPk() != null ?
                    ServiceLocator.getClientService().findClientByServerPk(sale.getBroker().getSrvPk()) : broker);
        }
        // Same per-item pass as for contracts: unit, offer line, order item by SKU, item type "1"
        // or "2", price result, then attachment units.
        for (SalesDocItem i : sale.getDrataNoItems()) {
            if (i.getUnit() != null) {
                i.setUnit(ServiceLocator.getCommonService().findById(i.getUnit().getId()));
            }
            if (i.getOfferRef() != null) {
                Offer offer = ServiceLocator.getOrderItemService().findOfferById(i.getOfferRef().getCode());
                i.setOffer(offer);
                for (OrderItem2 orderItem2 : offer.getItems()) {
                    if (orderItem2.getCode().equals(i.getOrderedItem().getCode())) {
                        i.setOrderedItem(orderItem2);
                        break;
                    }
                }
            }
            if (i.getOrderItem() == null) {
                i.setOrderItem(ServiceLocator.getOrderItemService().findItemBySku(i.getItemInfo().getProductInfo().getCode(), i.getItemInfo().getPackInfo().getId()));

                i.setItemType(ServiceLocator.getCommonService().findLookup("ITEM_TYPE", "1"));
            } else {

                i.setOrderItem(ServiceLocator.getOrderItemService().findItemBySku(i.getItemInfo().getProductInfo().getCode(), i.getItemInfo().getPackInfo().getId()));
                i.setProduct(ServiceLocator.getProductService().findProductById(i.getOrderItem().getId()));
                i.setItemType(ServiceLocator.getCommonService().findLookup("ITEM_TYPE", "2"));
            }
            if (i.getPriceDetail() != null) {
                i.setPriceResult(
                        ServiceLocator.getOrderItemService().calculatePrice(i.getPriceDetail().getProductId(),
                                i.getPriceDetail().getUnitId(),
                                i.getPriceDetail().getPrice(),
                                i.getPriceDetail().getTax(),
                                i.getPriceDetail().getDiscount(),
                                i.getPriceDetail().getFee(),
                                i.getPriceDetail().getAmount(),
                                i.getPriceDetail().getCurrency(),
                                i.getPriceDetail().getRate(),
                                i.getPriceDetail().getNote()));
            }
            refreshUnits(i.getItemAttachments());
        }
        refreshUnits(sale.getAttachments());

        return sale;
    }

    @Override
    public void copyFrom(Invoice to, Invoice from) throws BusinessException {
        super.copyFrom(to, from);
        // The remark is cleared on the target after the inherited copy, whatever the source holds.
        to.setRemark(null);
        NonDefinitiveInvoice src = (NonDefinitiveInvoice) from;
        NonDefinitiveInvoice dst = (NonDefinitiveInvoice) to;

        dst.setLabel(src.getLabel());
        dst.setHeader(src.getHeader());
        dst.setRouteRef(src.getRouteRef());
        dst.setTourActivity(src.getTourActivity());
        dst.setTax(src.getTax());
        dst.setAdjustment(src.getAdjustment());
        // Every target item is compared with every source item, so the work grows with the product
        // of both list sizes; all items must be ColdNonDefinitiveInvoiceItemData.
        for (SalesDocItem target : dst.getDrataNoItems()) {
            for (SalesDocItem source : src.getDrataNoItems()) {
                ColdNonDefinitiveInvoiceItemData sourceItem = ((ColdNonDefinitiveInvoiceItemData) source);
                // When both items carry a delivery, the target takes the source's delivery object
                // only on equal ids, and continue skips the status check for that pair. Example: a
                // target with delivery 5, checked against sources with deliveries 3 and 5, takes
                // the second one's object. If only the source has a delivery, the pair falls
                // through to the status check.
                if (sourceItem.getDelivery() != null) {
                    ColdNonDefinitiveInvoiceItemData targetItem = (ColdNonDefinitiveInvoiceItemData) target;
                    if (targetItem.getDelivery() != null) {
                        if (targetItem.getDelivery().getId().equals(sourceItem.getDelivery().getId())) {
                            targetItem.setDelivery(sourceItem.getDelivery());
                        }
                        continue;
                    }
                }
                // The target takes the source's status object when both exist and ids are equal; a
                // target status must then have a non-null id for the equals call.
                if (sourceItem.getStatus() != null) {
                    ColdNonDefinitiveInvoiceItemData targetItem = (ColdNonDefinitiveInvoiceItemData) target;
                    if (targetItem.getStatus() != null &&
                            targetItem.getStatus().getId().equals(sourceItem.getStatus().getId())) {
                        targetItem.setStatus(sourceItem.getStatus());
                    }
                }
            }
        }
    }
}
