/*
 * Resolves an exchange request document against stored reference data and copies values between
 * two such documents across repeated passes. process loads the parent document by source id and
 * copies its number, release and closed flags, issue date, description and agent onto the
 * document. It also replaces the party, payment agreement, sales area, document type, user, payer
 * and each item's product unit, bundle and tracking info with fresh lookups. copyFrom runs the
 * base copy and then carries user, agent and each item's detail and unit across by row number. On
 * the first pass only, it may zero the reference amount of type-2 items. passCount and
 * equivalentPriceApplied persist between calls: initialize clears them, copyFrom advances them,
 * and shouldSkip reads them.
 */
package app.mapper;

import app.model2.PelriVoRequestData;
import app.model2.PelriVoRequestItemData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.state.ReadinessChecks;
import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;

public class ExchangeOrderProcessor extends OrderProcessorBase {
    /**
     * Counts completed copyFrom calls; the equivalent-price branch runs only while it is 0.
     */
    private int passCount = 0;
    /**
     * Fetched once, when the processor is constructed, and reused for every setting lookup in
     * copyFrom.
     */
    private SettingsService defaults = ServiceLocator.getSettingsService();
    /**
     * Becomes true once copyFrom has zeroed the reference amount of at least one type-2 item.
     */
    private boolean equivalentPriceApplied = false;

    /**
     * Returns false at the first item whose unit is null; an empty item list gives true.
     */
    private boolean allItemsHaveRef(PelriVoRequestData modelObject) {
        for (PelriVoRequestItemData item : modelObject.getItems()) {
            if (item.getUnit() == null) {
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
        PelriVoRequestData parent;
        try {
            // Any failure of the lookup is wrapped in BusinessException, so callers only ever see
            // that type.
            parent = (PelriVoRequestData) ServiceLocator.getPelriVoRequestService().findDocument(document.getSourceId(), true);
        } catch (Exception error) {
            throw new BusinessException(error);
        }

        // The document must be a PelriVoRequestData, or this cast throws ClassCastException.
        PelriVoRequestData o = (PelriVoRequestData) document;

        o.setParty(ServiceLocator.getPartyService().findParty(o.getParty().getPartyCode(), false));
        // The payment agreement is cleared to null when it is missing or has no code; otherwise it
        // is looked up again by its code.
        o.setPaymentAgreement(o.getPaymentAgreement() != null && o.getPaymentAgreement().getCode() != null ? ServiceLocator.getBaseDataService()
                .findPaymentAgreement(o.getPaymentAgreement()
                        .getCode()) : null);

        o.setSalesArea(o.getSalesArea() != null ? ServiceLocator.getBaseDataService().findSalesArea(
                o.getSalesArea().getCode()) : null);

        o.setDocumentType(ServiceLocator.getBaseDataService()
                .findDocumentType(o.getDocumentType().getValue()));

        o.setDocumentNumber(parent.getDocumentNumber());
        o.setApproved(Boolean.TRUE);
        o.setReleased(parent.getReleased());
        o.setClosed(parent.getClosed());

        o.setUserCyvoTro(ServiceLocator.getBaseDataService().findUserCyvoTro(
                o.getUserCyvoTro().getCode()));

        // The sales office comes from the current session user, not from the parent.
        o.setSalesOffice(SessionManager.getInstance().getCurrentUserSalesOffice());

        o.setIssueDate(parent.getIssueDate());
        o.setPayer(ServiceLocator.getBaseDataService().findLookup(
                o.getPayer().getType(), o.getPayer().getValue()));
        o.setEffectiveDate(o.getDocumentDate());
        o.setTourItemActivity(o.getTourItemActivity());
        o.setDescription(parent.getDescription());

        o.setAgent(parent.getAgent());
        // The broker is always cleared on the processed document.
        o.setBroker(null);

        // The product unit is always looked up again, so every item needs a product unit with a
        // product and a unit. The item type is lookup value 1 for items without a bundle and 2 for
        // bundled items.
        for (DrataNoItem item : o.getDrataNoItems()) {
            if (item.getSalesArea() != null) {
                item.setSalesArea(ServiceLocator.getBaseDataService().findSalesArea(item.getSalesArea().getCode()));
            }

            if (item.getBundle() == null) {
                item.setProductUnit(ServiceLocator.getProductService().findProductUnit(item.getProductUnit().getProduct().getProductId(), item.getProductUnit().getUnit().getCode()));
                item.setItemType(ServiceLocator.getBaseDataService().findLookup("ITEM_TYPE", "1"));
            } else {
                item.setProductUnit(ServiceLocator.getProductService().findProductUnit(item.getProductUnit().getProduct().getProductId(), item.getProductUnit().getUnit().getCode()));
                item.setBundle(ServiceLocator.getBundleService().findBundle(item.getBundle().getBundleId()));
                item.setItemType(ServiceLocator.getBaseDataService().findLookup("ITEM_TYPE", "2"));
            }

            // Tracking info is replaced by a lookup on all ten of its fields, and only when it is
            // present.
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

        refreshUnits(o.getAttachments());

        return o;
    }

    @Override
    public boolean shouldSkip() {
        // Example: the first copyFrom zeroes a type-2 reference, so passCount is 1 and this
        // returns true; after the second copyFrom passCount is 2 and it returns false. If no price
        // was applied, it is always false.
        return passCount < 2 && equivalentPriceApplied;
    }

    @Override
    public void copyFrom(SalesDocument to, SalesDocument from) throws BusinessException {
        super.copyFrom(to, from);
        // The original document is cleared after the base copy, so it is not carried over from the
        // source.
        to.setOriginalDocument(null);
        PelriVoRequestData fromO = (PelriVoRequestData) from;
        PelriVoRequestData toO = (PelriVoRequestData) to;
        toO.setUser(fromO.getUser());
        toO.setAgent(fromO.getAgent());

        // Every destination item is compared with every source item. If several source items share
        // a row number, the last one wins, and a source item with a null row number throws
        // NullPointerException.
        for (DrataNoItem itemDst : toO.getDrataNoItems()) {
            for (DrataNoItem itemSrc : fromO.getDrataNoItems()) {
                // The source item with the same row number in the document gives detail and unit.
                if (itemSrc.getRowNumber().equals(itemDst.getRowNumber())) {
                    PelriVoRequestItemData d = (PelriVoRequestItemData) itemDst;
                    PelriVoRequestItemData s = (PelriVoRequestItemData) itemSrc;
                    d.setDetail(s.getDetail());
                    d.setUnit(s.getUnit());
                }
            }

            // The setting is read again for each destination item, for the current session user.
            Long priceMode = defaults.findSettingId("DEFAULT_EQUIVALENT_PRICE", SessionManager.getInstance().getCurrentUserId());

            // Only the first pass is eligible, and only when the setting equals 1001 and every
            // source item has a unit.
            if (passCount == 0 && priceMode != null &&
                    allItemsHaveRef(fromO) && "1001".equals(priceMode.toString())
                    && ReadinessChecks.canChangeReductionAmountInEquivalence()) {
                if (itemDst.getItemType() != null && itemDst.getItemType().getValue()
                        .equals("2")) {
                    PelriVoRequestItemData ros = (PelriVoRequestItemData) itemDst;
                    if (ros.getReference() != null) {
                        equivalentPriceApplied = true;
                        ros.getReference().setAmount(0.);
                        // The amount is always zeroed; the unit price is copied only when the item
                        // has a non-empty price string.
                        if (itemDst.getPriceString() != null && !itemDst.getPriceString().isEmpty()) {
                            ros.getReference().setUnitPrice(itemDst.getUnitPrice());
                        }
                    }
                }
            }

        }

        // The counter is incremented on every call, whether or not a price was applied.
        passCount++;
    }
}
