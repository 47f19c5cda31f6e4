/*
 * Turns an invoice into a definitive cold invoice tied to its sale. process loads the sale by the
 * invoice's sale id and copies order, customer, code, flags, broker id, dates, tour activity and
 * label from it. It also replaces each reference the invoice carries with the instance a
 * ServiceLocator service returns, recomputes item types and prices, refreshes attachment units and
 * sets the status last. copyFrom runs the inherited copy, then copies the fields specific to this
 * invoice type from source to target.
 */
package app.mapper;

import app.model2.ColdDefinitiveInvoiceData;
import app.model2.Invoice;
import model.SalesDocItem;
import app.model2.Settings2;

import app.sales.ServiceLocator;

import app.service.SalesService2;

import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;

public class InvoiceProcessor extends DocActionHandler {

    @Override
    public Invoice process(Invoice invoice) throws BusinessException {
        SalesService2 salesService = ServiceLocator.getSalesService();
        Long saleId = invoice.getSaleId();
        // The sale id is used as the server key; the result must be a ColdDefinitiveInvoiceData,
        // or the cast throws ClassCastException.
        ColdDefinitiveInvoiceData sale = (ColdDefinitiveInvoiceData) salesService.findSaleBySrvPk(saleId, true, true);
        ColdDefinitiveInvoiceData item = (ColdDefinitiveInvoiceData) invoice;
        item.setOrder(sale.getOrder());
        item.setCustomer(sale.getCustomer());
        item.setDocumentDate(sale.getDocumentDate());
        // Billing is resolved in two steps: its code gives a document id, which then loads the
        // address, so billing must be set on input.
        Long billingPk = ServiceLocator.getDocumentService().findIdByCode(item.getBilling().getCode());
        item.setBilling(ServiceLocator.getDocumentService().findAddress(billingPk, false));
        // Here the route is optional and is refreshed only when present, while sales office, user
        // and payer below are required.
        if (item.getRoute() != null) {
            item.setRoute(ServiceLocator.getStateService().findLocation(item.getRoute().getRouteCode(), false));
        }
        Settings2 stateLookup = item.getStateLookup();
        MainBrokerData broker = null;
        // A missing state lookup stays null; one without an id is cleared.
        if (stateLookup != null) {
            item.setStateLookup(item.getStateLookup().getId() != null ?
                    ServiceLocator.getStateService().findStateById(item.getStateLookup().getId()) : null);
        }
        item.setPaymentAgreement(item.getPaymentAgreement() != null && item.getPaymentAgreement().getId() != null ?
                ServiceLocator.getCommonService().findPaymentAgreementById(item.getPaymentAgreement().getId()) : null);
        item.setSalesArea(item.getSalesArea() != null ? ServiceLocator.getCommonService()
                .findById(item.getSalesArea().getId()) : null);
        item.setSalesOffice(ServiceLocator.getCommonService().findSalesOfficeById(item.getSalesOffice().getId()));
        item.setCode(sale.getCode());
        item.setApproved(Boolean.TRUE);
        item.setReleased(sale.getReleased());
        item.setClosed(sale.getClosed());

        item.setUserCyvoTro(ServiceLocator.getCommonService().findUserCyvoTro(item.getUserCyvoTro().getId()));
        item.setCreatedBy(SessionManager.getInstance().getCurrentUserSalesOffice());
        item.setBrokerId(sale.getBrokerId());
        item.setDocumentDate(sale.getDocumentDate());
        item.setCustomer(sale.getCustomer());
        item.setPayer(ServiceLocator.getCommonService().findLookup(item.getPayer().getCode(), item.getPayer().getId()));
        item.setCustomerRef(item.getCustomerRef());
        item.setTourItemActivity(item.getTourItemActivity());
        item.setCreateDate(sale.getCreateDate());
        item.setTax(item.getTax() != null ? ServiceLocator.getCommonService()
                 .findTax(item.getTax().getId()) : null);
         // The adjustment is looked up by its customer id, not by an id of its own.
         item.setAdjustment(item.getAdjustment() != null ?
                 ServiceLocator.getCommonService().findAdjustment(item.getAdjustment().getCustomerId()) : null);
        item.setTourActivity(sale.getTourActivity());
        item.setLabel(sale.getLabel());
        // A broker without a server key becomes null, since the local broker variable stays null.
        if (item.getBroker() != null) {
            item.setBroker(item.getBroker().getSrvPk() != null ?
                    ServiceLocator.getClientService().findClientByServerPk(item.getBroker().getSrvPk()) : broker);
        }
        for (SalesDocItem i : item.getDrataNoItems()) {
            if (i.getUnit() != null) {
                i.setUnit(ServiceLocator.getCommonService().findById(i.getUnit().getId()));
            }
            // The order item is always reloaded by product code and pack id. Item type "1" marks
            // an item that arrived without an order item; "2" marks one that had one, whose
            // product is then loaded by the new order item's id.
            if (i.getOrderItem() == null) {
                i.setOrderItem(ServiceLocator.getOrderItemService().findItemBySku(i.getItemInfo().getProductInfo().getCode(), i.getItemInfo().getPackInfo().getId()));

                i.setItemType(ServiceLocator.getCommonService().findLookup("ITEM_TYPE", "1"));
            } else {

                i.setOrderItem(ServiceLocator.getOrderItemService().findItemBySku(i.getItemInfo().getProductInfo().getCode(), i.getItemInfo().getPackInfo().getId()));
                i.setProduct(ServiceLocator.getProductService().findProductById(i.getOrderItem().getId()));
                i.setItemType(ServiceLocator.getCommonService().findLookup("ITEM_TYPE", "2"));
            }
            // The price result is recalculated only for items with a price detail.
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
        refreshUnits(item.getAttachments());
        // The status is set after all items, to the COLD_DEFINITIVE_INVOICE_STATUS_TYPE lookup
        // with code "2", whatever status the invoice had before.
        item.setStatus(ServiceLocator.getCommonService().findLookup("COLD_DEFINITIVE_INVOICE_STATUS_TYPE", "2"));

        return item;
    }

    @Override
    public void copyFrom(Invoice to, Invoice from) throws BusinessException {
        super.copyFrom(to, from);
        // Both arguments must be ColdDefinitiveInvoiceData or these casts throw; the header values
        // below replace whatever the inherited copy left in the target.
        ColdDefinitiveInvoiceData src = (ColdDefinitiveInvoiceData) from;
        ColdDefinitiveInvoiceData dst = (ColdDefinitiveInvoiceData) to;

        dst.setBrokerId(src.getBrokerId());
        dst.setLabel(src.getLabel());
        dst.setBilling(src.getBilling());
        dst.setTourActivity(src.getTourActivity());
        dst.setTax(src.getTax());
        dst.setAdjustment(src.getAdjustment());
        dst.setOrder(src.getOrder());
        dst.setCustomer(src.getCustomer());
        dst.setDocumentDate(src.getDocumentDate());
        dst.setNumber(src.getNumber());
    }
}
