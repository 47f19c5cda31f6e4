/*
 * Rebuilds a sale document against its contract before it is used. process fetches the contract
 * for the sale's broker and copies its code, flags and dates onto the sale. It also swaps each
 * reference the sale carries for the instance a ServiceLocator service returns, and recomputes
 * each line item's type and price. copyFrom runs the inherited copy, then carries each item's
 * expanded flag to the target item with the same id.
 */
package app.mapper;

import app.model2.AbstractRecord;
import app.model2.ExpandableNode;
import app.model2.Invoice;
import app.model2.ListContainer;
import app.model2.Offer;
import app.model2.OrderItem2;
import model.SalesDocItem;

import app.sales.ServiceLocator;

import app.util.SessionManager;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;

import java.util.List;

public class ContractProcessor extends DocActionHandler {
    /**
     * Scans the list in order and returns the first item whose item id equals itemId, cast to
     * ExpandableNode. It returns null when nothing matches or the list is empty, and with
     * duplicate ids only the first counts.
     */
    @Nullable
    private ExpandableNode findMatchingItem(Integer itemId, List<SalesDocItem> list) {
        for (SalesDocItem i : list) {
            AbstractRecord record = i;
            if (record.getItemId().equals(itemId))
                return (ExpandableNode) record;
        }
        return null;
    }

    @Override
    public Invoice process(Invoice sale) throws BusinessException {
        // The contract is found by the sale's broker id; its code, released and closed flags,
        // document date and create date overwrite the sale's own values below.
        ListContainer contract = (ListContainer) ServiceLocator
                .getContractService().findByBrokerId(sale.getBrokerId(), true);
        ListContainer contractSale = (ListContainer) sale;
        // Route, sales office, user and payer have no null guard here, so the sale must carry
        // them; each is replaced by the instance found for its code or id.
        contractSale.setRoute(ServiceLocator.getStateService().findLocation(contractSale.getRoute().getRouteCode(),false));
        // getStateLookup() itself must be non-null; only a null id inside it clears the state.
        Long stateId = contractSale.getStateLookup().getId();
        MainBrokerData broker = null;
        contractSale.setStateLookup(stateId != null ?
                ServiceLocator.getStateService().findStateById(contractSale.getStateLookup().getId()) : null);
        contractSale.setPaymentAgreement(contractSale.getPaymentAgreement() != null && contractSale.getPaymentAgreement().getId() != null ?
                ServiceLocator.getCommonService().findPaymentAgreementById(contractSale.getPaymentAgreement().getId()) : null);
        contractSale.setSalesArea(contractSale.getSalesArea() != null ? ServiceLocator.getCommonService()
                .findById(contractSale.getSalesArea().getId()) : null);
        contractSale.setSalesOffice(ServiceLocator.getCommonService().findSalesOfficeById(contractSale.getSalesOffice().getId()));
        contractSale.setCode(contract.getCode());
        contractSale.setApproved(Boolean.TRUE);
        contractSale.setReleased(contract.getReleased());
        contractSale.setClosed(contract.getClosed());
        contractSale.setUserCyvoTro(ServiceLocator.getCommonService().findUserCyvoTro(contractSale.getUserCyvoTro().getId()));
        // createdBy comes from the current session user's sales office, not from the sale or the
        // contract.
        contractSale.setCreatedBy(SessionManager.getInstance().getCurrentUserSalesOffice());
        contractSale.setDocumentDate(contract.getDocumentDate());
        contractSale.setPayer(ServiceLocator.getCommonService().findLookup(contractSale.getPayer().getCode(), contractSale.getPayer().getId()));
        contractSale.setCustomerRef(contractSale.getCustomerRef());
        contractSale.setTourItemActivity(contractSale.getTourItemActivity());

        contractSale.setCreateDate(contract.getCreateDate());

        // A broker with a server key is reloaded by that key; one without it becomes null, because
        // the local broker variable is never assigned.
        if (contractSale.getBroker() != null) {
            contractSale.setBroker(contractSale.getBroker().getSrvPk() != null ?
                    ServiceLocator.getClientService().findClientByServerPk(contractSale.getBroker().getSrvPk()) : broker);
        }

        for (SalesDocItem i : contractSale.getDrataNoItems()) {
            if (i.getUnit() != null) {
                i.setUnit(ServiceLocator.getCommonService().findById(i.getUnit().getId()));
            }
            // The offer is loaded by the reference's code, and the ordered item is swapped for the
            // offer line with the same code. The loop stops at the first match and leaves the
            // ordered item unchanged when no line matches.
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
            // Both branches reload the order item by SKU, built from product code and pack id. An
            // item that arrived without an order item gets ITEM_TYPE "1"; one that had an order
            // item also gets its product and ITEM_TYPE "2".
            if (i.getOrderItem() == null) {
                i.setOrderItem(ServiceLocator.getOrderItemService().findItemBySku(i.getItemInfo().getProductInfo().getCode(), i.getItemInfo().getPackInfo().getId()));

                i.setItemType(ServiceLocator.getCommonService().findLookup("ITEM_TYPE", "1"));
            } else {

                i.setOrderItem(ServiceLocator.getOrderItemService().findItemBySku(i.getItemInfo().getProductInfo().getCode(), i.getItemInfo().getPackInfo().getId()));
                // Must follow the line above, since the product is looked up by the id of the
                // order item just reloaded.
                i.setProduct(ServiceLocator.getProductService().findProductById(i.getOrderItem().getId()));
                i.setItemType(ServiceLocator.getCommonService().findLookup("ITEM_TYPE", "2"));
            }
            // The price result is recomputed from the ten price detail fields only when a price
            // detail exists; otherwise the previous result stays.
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
        refreshUnits(contractSale.getAttachments());
        return contractSale;
    }

    @Override
    public void copyFrom(Invoice to, Invoice from) throws BusinessException {
        super.copyFrom(to, from);

        // Target items with no source match keep their flag. Example: the target holds ids 7 and 9
        // and the source holds only 9, expanded, so 9 becomes expanded and 7 is untouched.
        for (ExpandableNode node : ((ListContainer) to).getItemList()) {
            ExpandableNode other = findMatchingItem(node.getItemId(), from.getDrataNoItems());
            if (other != null) {
                node.setExpanded(other.isExpanded());
            }
        }
    }
}
