/*
 * Resolves return invoice documents against stored reference data and copies values between two
 * return invoices across repeated passes. process and loadReturn find the parent first by source
 * id and, failing that, by the header's reference id after resolving it through the return
 * service. They then take the header, number, flags, dates, description and version from the
 * parent and re-look up party, lookups, product units, lots, bundles and tracking info. copyFrom
 * matches destination items to source items by row number for first id, delivery and unit, and by
 * id for items, lots and payments. It fills a default return reason where there is no discount,
 * and on the first pass may zero the status amount of type-2 items. passCount and
 * equivalentPriceApplied persist across calls; initialize clears them and shouldSkip reads them.
 */
package app.mapper;

import app.calc.AutoCompletePair;
import app.model2.ProductUnit;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.ReturnItemData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.state.ReadinessChecks;
import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;

import java.util.List;

public class ReturnOrderProcessor extends OrderProcessorBase {
    /**
     * Counts completed copyFrom calls; the equivalent-price branch is considered only while it is
     * 0.
     */
    private int passCount = 0;
    /**
     * Fetched once, at construction, for the equivalent-price setting in copyFrom.
     */
    private SettingsService defaults = ServiceLocator.getSettingsService();
    /**
     * Set once copyFrom zeroes the status amount of a type-2 item.
     */
    private boolean equivalentPriceApplied = false;

    /**
     * Items are matched on their row number in the document (the stored PRIORITY); a null row
     * number on a source item throws.
     */
    private AutoCompletePair findRefByItemId(Integer rowNumber, List<DrataNoItem> sourceItems) {
        // The first matching item wins, and every source item must be a ReturnInvoiceItemData or
        // the cast throws.
        for (DrataNoItem spec : sourceItems) {
            if (spec.getRowNumber().equals(rowNumber)) {
                return ((ReturnInvoiceItemData) spec).getUnit();
            }
        }
        return null;
    }

    /**
     * Same row-number match as findRefByItemId. Returns null when nothing matches, and callers
     * store that null.
     */
    private ReturnItemData findTaxByItemId(Integer rowNumber, List<DrataNoItem> sourceItems) {
        for (DrataNoItem spec : sourceItems) {
            if (spec.getRowNumber().equals(rowNumber)) {
                return ((ReturnInvoiceItemData) spec).getDelivery();
            }
        }
        return null;
    }

    /**
     * Returns null when the list is null, or when either lot has a null id; otherwise it returns
     * the first lot with an equal id.
     */
    private ReturnInvoiceReplacedItemData findMatchingById(ReturnInvoiceReplacedItemData lot, List<ReturnInvoiceReplacedItemData> lots) {
        if (lots == null) {
            return null;
        }
        for (ReturnInvoiceReplacedItemData other : lots) {
            if (other.getId() != null && lot.getId() != null && other.getId().equals(lot.getId())) {
                return other;
            }
        }
        return null;
    }

    /**
     * An item counts as priced when it has either a unit or a delivery. The result is false only
     * if some item has neither, and an empty list gives true.
     */
    private boolean allItemsPriced(ReturnInvoiceData returnInvoice) {
        for (ReturnInvoiceItemData item : returnInvoice.getItems()) {
            if (item.getUnit() == null && item.getDelivery() == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void initialize() {
        equivalentPriceApplied = false;
        passCount = 0;
    }

    @Override
    public SalesDocument process(SalesDocument document) throws BusinessException {
        ReturnInvoiceData parent = null;

        try {
            // Only BusinessException is caught here and leaves parent null; any other exception
            // propagates.
            parent = (ReturnInvoiceData) ServiceLocator.getReturnInvoiceService().findDocument(document.getSourceId(), true);
        } catch (BusinessException error) {
            // not found by source id; looked up through the header below
        }

        // The fallback needs a header on the document; its reference id is resolved before the
        // parent is searched for by it.
        if (parent == null) {
            try {
                ReturnInvoiceData invoice = (ReturnInvoiceData) document;
                Long parentId = invoice.getHeader().getRefId();
                parentId = ServiceLocator.getReturnService().resolveId(parentId);
                parent = ServiceLocator.getReturnInvoiceService().findByRefId(parentId, true, true);
            } catch (BusinessException error) {
                throw new BusinessException(error);
            }
        }

        ReturnInvoiceData detail = (ReturnInvoiceData) document;

        // The header is replaced by the parent's, so the null check further down tests the
        // parent's header.
        detail.setHeader(parent.getHeader());
        detail.setParty(ServiceLocator.getPartyService().findParty(detail.getParty().getPartyCode(), false));

        // The state lookup itself must be non-null; it is cleared when it has no lookup id.
        detail.setStateLookup(detail.getStateLookup().getLookupId() != null ? ServiceLocator.getPartyService().findStateLookup(
                detail.getStateLookup().getLookupId()) : null);
        // The payment agreement is always cleared on a return invoice.
        detail.setPaymentAgreement(null);

        detail.setSalesArea(detail.getSalesArea() != null ? ServiceLocator.getBaseDataService().findSalesArea(
                detail.getSalesArea().getCode()) : null);

        detail.setDocumentType(ServiceLocator.getBaseDataService()
                .findDocumentType(detail.getDocumentType().getValue()));

        detail.setDocumentNumber(parent.getDocumentNumber());
        detail.setApproved(Boolean.TRUE);
        detail.setReleased(parent.getReleased());
        detail.setClosed(parent.getClosed());

        detail.setUserCyvoTro(ServiceLocator.getBaseDataService().findUserCyvoTro(
                detail.getUserCyvoTro().getCode()));

        detail.setSalesOffice(SessionManager.getInstance().getCurrentUserSalesOffice());

        detail.setIssueDate(parent.getIssueDate());
        detail.setPayer(ServiceLocator.getBaseDataService().findLookup(
                detail.getPayer().getType(), detail.getPayer().getValue()));
        detail.setEffectiveDate(detail.getDocumentDate());
        detail.setTourItemActivity(detail.getTourItemActivity());
        detail.setDescription(parent.getDescription());

        if (detail.getHeader() != null) {
            detail.getHeader().setResolvedRefId(ServiceLocator.getReturnService().resolveId(detail.getHeader().getRefId()));
        }

        // Payment and shipment are looked up again only when present; otherwise they stay null.
        detail.setPayment(detail.getPayment() != null ? ServiceLocator.getBaseDataService().findPayment(detail.getPayment().getValue()) : null);
        detail.setShipment(detail.getShipment() != null ? ServiceLocator.getBaseDataService().findShipment(detail.getShipment().getKey()) : null);
        detail.setVersion(parent.getVersion());

        // A broker is left untouched when absent. It is cleared when it has no SrvPk and looked up
        // again otherwise.
        if (detail.getBroker() != null) {
            detail.setBroker(detail.getBroker().getSrvPk() != null ? ServiceLocator.getBrokerService()
                    .findBroker(detail.getBroker().getSrvPk()) :
                    null);
        }

        for (DrataNoItem item : detail.getDrataNoItems()) {
            ReturnInvoiceItemData po = (ReturnInvoiceItemData) item;
            // The delivery is only replaced when one was present, and it may become null if no
            // parent item has the same row number.
            if (po.getDelivery() != null) {
                po.setDelivery(findTaxByItemId(item.getRowNumber(), parent.getDrataNoItems()));
            }
            if (po.getDiscount() != null) {
                po.setDiscount(ServiceLocator.getReturnService().findDiscount(po.getDiscount().getKey()));
            }
            if (item.getSalesArea() != null) {
                item.setSalesArea(ServiceLocator.getBaseDataService().findSalesArea(item.getSalesArea().getCode()));
            }

            // The product unit is always looked up again, so every item needs a product unit with
            // a product and a unit.
            ProductUnit pdata = ServiceLocator.getProductService().findProductUnit(
                    item.getProductUnit().getProduct().getProductId(), item.getProductUnit().getUnit().getCode());

            item.setProductUnit(pdata);

            ReturnInvoiceItemData detailItem = (ReturnInvoiceItemData) item;

            // Each lot's product unit is looked up again in the same way.
            if (detailItem.getLots() != null) {
                for (ReturnInvoiceReplacedItemData lot : detailItem.getLots()) {
                    pdata = ServiceLocator.getProductService().findProductUnit(lot.getProductUnit().getProduct().getProductId(), lot.getProductUnit().getUnit().getCode());
                    lot.setProductUnit(pdata);
                }
            }

            // The item type is looked up again from the item's own value, so every item must
            // already carry one.
            item.setItemType(ServiceLocator.getBaseDataService().findLookup("ITEM_TYPE", item.getItemType().getValue()));

            if (item.getBundle() != null) {
                item.setBundle(ServiceLocator.getBundleService().findBundle(item.getBundle().getBundleId()));
            }

            if (item.getTrackingInfo() != null) {

                item.setTrackingInfo(ServiceLocator.getProductService().findTrackingInfo(
                        item.getTrackingInfo().getTrackingCode(),
                        item.getTrackingInfo().getSerialNumber(),
                        item.getTrackingInfo().getBatchNumber(),
                        item.getTrackingInfo().getProductionDate(),
                        item.getTrackingInfo().getExpiryDate(),
                        item.getTrackingInfo().getShelfLife(),
                        item.getTrackingInfo().getWeight(),
                        item.getTrackingInfo().getVolume(),
                        item.getTrackingInfo().getColor(),
                        item.getTrackingInfo().getSize()
                ));
            }

            refreshUnits(item.getAttachments());
        }

        refreshUnits(detail.getAttachments());

        return detail;
    }

    @Override
    public boolean shouldSkip() {
        return passCount < 2 && equivalentPriceApplied;
    }

    @Override
    public void copyFrom(SalesDocument to, SalesDocument from) throws BusinessException {
        super.copyFrom(to, from);
        to.setOriginalDocument(null);
        ReturnInvoiceData fromO = (ReturnInvoiceData) from;
        ReturnInvoiceData toO = (ReturnInvoiceData) to;
        // Header, remark, user and version are taken from the source after the base copy.
        toO.setHeader(fromO.getHeader());
        toO.setRemark(fromO.getRemark());
        toO.setUser(fromO.getUser());
        toO.setVersion(fromO.getVersion());

        for (DrataNoItem item : toO.getDrataNoItems()) {
            // A product unit found among the source items for this product id and unit code is
            // reused; only when none is found is it looked up.
            ProductUnit pdata = findSourceItem(item.getProductUnit().getProduct().getProductId(), item.getProductUnit()
                    .getUnit().getCode(), fromO.getDrataNoItems());

            if (pdata != null) {
                item.setProductUnit(pdata);
            } else {
                item.setProductUnit(ServiceLocator.getProductService().findProductUnit(item.getProductUnit().getProduct().getProductId(), item.getProductUnit().getUnit().getCode()));
            }

            // The first id is matched by row number, like the delivery and unit below.
            item.setFirstId(findItemId(item.getRowNumber(), fromO.getDrataNoItems()));

            ReturnInvoiceItemData po = (ReturnInvoiceItemData) item;

            // An existing discount is looked up again by its key before the default-reason check,
            // so that check sees the refreshed value.
            if (po.getDiscount() != null) {
                po.setDiscount(ServiceLocator.getReturnService().findDiscount(po.getDiscount().getKey()));
            }

            // Return items without a discount get the user's default reason as a discount, unless
            // the setting is null, -1 or -2.
            if (item.isReturnItem() && po.getDiscount() == null) {
                Long reason = ServiceLocator.getSettingsService().findSettingId("DEFAULT_RETURN_REASON", SessionManager.getInstance().getCurrentUserId());

                if (reason != null && reason.toString()
                        .equals("-1") == false && reason.toString()
                        .equals("-2") == false) {
                    po.setDiscount(ServiceLocator.getReturnService().findDiscountById(reason));
                }
            }
            // Both values are overwritten whatever the item held before, with null when no source
            // item matches by row number.
            po.setDelivery(findTaxByItemId(item.getRowNumber(), fromO.getDrataNoItems()));

            // The unit, like the delivery, is overwritten and becomes null when no source item
            // matches the row number.
            po.setUnit(findRefByItemId(item.getRowNumber(), fromO.getDrataNoItems()));

            List<ReturnInvoiceReplacedItemData> lots = po.getLots();

            ReturnInvoiceItemData orgItem = null;

            // Matches by id: a destination item with a null id gets no original item, and a source
            // item with a null id throws NullPointerException.
            for (ReturnInvoiceItemData tmp : fromO.getItems()) {
                if (item.getId() != null && tmp.getId().equals(item.getId())) {
                    orgItem = tmp;
                    break;
                }
            }

            // Each lot is first looked up again; if the original item has a lot with the same id,
            // that lot's product unit replaces the lookup result.
            if (lots != null) {
                for (ReturnInvoiceReplacedItemData lot : lots) {
                    pdata = ServiceLocator.getProductService().findProductUnit(lot.getProductUnit().getProduct()
                            .getProductId(), lot.getProductUnit().getUnit().getCode());
                    lot.setProductUnit(pdata);
                    ReturnInvoiceReplacedItemData orgLot = null;
                    if (orgItem != null) {
                        orgLot = findMatchingById(lot, orgItem.getLots());
                    }
                    if (orgLot != null) {
                        lot.setProductUnit(orgLot.getProductUnit());
                    }
                }
            }

            Long priceMode = defaults.findSettingId("DEFAULT_EQUIVALENT_PRICE", SessionManager.getInstance().getCurrentUserId());

            // The equivalent price applies only on the first pass, when the setting is 1001, every
            // source item is priced and ReadinessChecks.canChangeReductionAmountInEquivalence() passes.
            if (passCount == 0 && priceMode != null &&
                    allItemsPriced(fromO) && "1001".equals(priceMode.toString())
                    && ReadinessChecks.canChangeReductionAmountInEquivalence()) {
                if (item.getItemType() != null && item.getItemType().getValue()
                        .equals("2")) {
                    // The status must be present; its amount is zeroed and its unit price is
                    // copied only when the item has a non-empty price string.
                    if (po.getStatus() != null) {
                        equivalentPriceApplied = true;
                        po.getStatus().setAmount(0.);
                        if (item.getPriceString() != null && !item.getPriceString().isEmpty()) {
                            po.getStatus().setUnitPrice(item.getUnitPrice());
                        }
                    }
                }
            }

        }

        // Payments are handled like lots, with the fresh product unit replaced by the one from the
        // source payment that has the same id.
        if (toO.getPayments() != null && !toO.getPayments().isEmpty()) {
            for (ReturnInvoiceReplacedItemData lot : toO.getPayments()) {
                ProductUnit pdata = ServiceLocator.getProductService().findProductUnit(lot.getProductUnit().getProduct().getProductId(), lot.getProductUnit().getUnit().getCode());
                lot.setProductUnit(pdata);
                ReturnInvoiceReplacedItemData orgLot = findMatchingById(lot, fromO.getPayments());
                if (orgLot != null) {
                    lot.setProductUnit(orgLot.getProductUnit());
                }
            }
        }

        // The counter is incremented on every call, so later calls skip the equivalent-price
        // branch.
        passCount++;
    }

    /**
     * Resolves a return invoice the way process does, with two differences. When the lookup by
     * reference id fails with a FinderException cause, parentO is used as the parent. Payment and
     * shipment are not looked up again.
     */
    public ReturnInvoiceData loadReturn(ReturnInvoiceData stub, ReturnInvoiceData parentO) throws BusinessException {
        ReturnInvoiceData parent = null;

        try {
            // Only BusinessException is caught here, and it leaves parent null for the fallback
            // below.
            parent = (ReturnInvoiceData) ServiceLocator.getReturnInvoiceService().findDocument(stub.getSourceId(), true);
        } catch (BusinessException error) {
            // not found by source id; looked up through the header below
        }

        if (parent == null) {
            try {
                Long parentId = stub.getHeader().getRefId();
                parentId = ServiceLocator.getReturnService().resolveId(parentId);
                try {
                    parent = ServiceLocator.getReturnInvoiceService().findByRefId(parentId, true, true);
                } catch (BusinessException error) {
                    // Other BusinessExceptions are rethrown here and then wrapped once more by the
                    // outer catch, so callers receive a BusinessException wrapping the original.
                    if (error.getCause() instanceof FinderException) {
                        // parentO becomes the parent as given, and its header, number, flags,
                        // dates, description and version are copied onto the stub.
                        parent = parentO;
                    } else {
                        throw error;
                    }
                }
            } catch (BusinessException error) {
                throw new BusinessException(error);
            }
        }

        // The header is replaced by the parent's, so the resolved reference id below is written
        // onto the parent's header.
        stub.setHeader(parent.getHeader());
        stub.setParty(ServiceLocator.getPartyService().findParty(stub.getParty().getPartyCode(), false));
        stub.setStateLookup(stub.getStateLookup().getLookupId() != null ? ServiceLocator.getPartyService().findStateLookup(
                stub.getStateLookup().getLookupId()) : null);

        // The payment agreement is always cleared.
        stub.setPaymentAgreement(null);

        stub.setSalesArea(stub.getSalesArea() != null ? ServiceLocator.getBaseDataService().findSalesArea(
                stub.getSalesArea().getCode()) : null);

        stub.setDocumentType(ServiceLocator.getBaseDataService()
                .findDocumentType(stub.getDocumentType().getValue()));

        stub.setDocumentNumber(parent.getDocumentNumber());
        stub.setApproved(Boolean.TRUE);
        stub.setReleased(parent.getReleased());
        stub.setClosed(parent.getClosed());

        stub.setUserCyvoTro(ServiceLocator.getBaseDataService().findUserCyvoTro(
                stub.getUserCyvoTro().getCode()));

        stub.setSalesOffice(SessionManager.getInstance().getCurrentUserSalesOffice());
        stub.setIssueDate(parent.getIssueDate());
        stub.setPayer(ServiceLocator.getBaseDataService().findLookup(
                stub.getPayer().getType(), stub.getPayer().getValue()));
        stub.setEffectiveDate(stub.getDocumentDate());
        stub.setTourItemActivity(stub.getTourItemActivity());
        stub.setDescription(parent.getDescription());

        if (stub.getHeader() != null) {
            stub.getHeader().setResolvedRefId(ServiceLocator.getReturnService().resolveId(stub.getHeader().getRefId()));
        }

        // The version comes from the parent, which may be parentO on the FinderException path.
        stub.setVersion(parent.getVersion());

        if (stub.getBroker() != null) {
            stub.setBroker(stub.getBroker().getSrvPk() != null ? ServiceLocator.getBrokerService()
                    .findBroker(stub.getBroker().getSrvPk()) :
                    null);
        }

        for (DrataNoItem item : stub.getDrataNoItems()) {
            ReturnInvoiceItemData po = (ReturnInvoiceItemData) item;
            // The delivery is replaced only when one was present, and it becomes null if no parent
            // item has the same row number.
            if (po.getDelivery() != null) {
                po.setDelivery(findTaxByItemId(item.getRowNumber(), parent.getDrataNoItems()));
            }
            if (po.getDiscount() != null) {
                po.setDiscount(ServiceLocator.getReturnService().findDiscount(po.getDiscount().getKey()));
            }
            if (item.getSalesArea() != null) {
                item.setSalesArea(ServiceLocator.getBaseDataService().findSalesArea(item.getSalesArea().getCode()));
            }

            // The product unit of every item, and of every lot below, is looked up again, so each
            // needs a product and a unit.
            ProductUnit pdata = ServiceLocator.getProductService().findProductUnit(
                    item.getProductUnit().getProduct().getProductId(), item.getProductUnit().getUnit().getCode());

            item.setProductUnit(pdata);

            ReturnInvoiceItemData detailItem = (ReturnInvoiceItemData) item;

            if (detailItem.getLots() != null) {
                for (ReturnInvoiceReplacedItemData lot : detailItem.getLots()) {
                    pdata = ServiceLocator.getProductService()
                            .findProductUnit(lot.getProductUnit().getProduct().getProductId(), lot.getProductUnit().getUnit().getCode());
                    lot.setProductUnit(pdata);
                }
            }

            // The item type is looked up again from the item's own value.
            item.setItemType(ServiceLocator.getBaseDataService().findLookup("ITEM_TYPE", item.getItemType().getValue()));

            if (item.getBundle() != null) {
                item.setBundle(ServiceLocator.getBundleService().findBundle(item.getBundle().getBundleId()));
            }

            if (item.getTrackingInfo() != null) {

                item.setTrackingInfo(ServiceLocator.getProductService().findTrackingInfo(
                        item.getTrackingInfo().getTrackingCode(),
                        item.getTrackingInfo().getSerialNumber(),
                        item.getTrackingInfo().getBatchNumber(),
                        item.getTrackingInfo().getProductionDate(),
                        item.getTrackingInfo().getExpiryDate(),
                        item.getTrackingInfo().getShelfLife(),
                        item.getTrackingInfo().getWeight(),
                        item.getTrackingInfo().getVolume(),
                        item.getTrackingInfo().getColor(),
                        item.getTrackingInfo().getSize()
                ));
            }

            refreshUnits(item.getAttachments());
        }

        // Document attachments are refreshed after every item's attachments.
        refreshUnits(stub.getAttachments());

        return stub;
    }
}
