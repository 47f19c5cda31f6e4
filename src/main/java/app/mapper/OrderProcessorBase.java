/*
 * Shared copy and reference-refresh logic for order processing steps, built on ServiceLocator
 * lookups. copyFrom copies header fields from source to target, then points each target item's
 * link and offer at the instances held by source items, rebuilds pricing records, resolves unit
 * details and item types, and refreshes nested line documents. That refresh goes through
 * refreshItems, which calls applyLineValues, refreshHeader and refreshGroup; refreshGroup may call
 * initItems. The matching helpers scan a list in order and return the first match or null.
 * initialize and shouldSkip delegate to ProcessingHooks, whose shown methods do nothing and return
 * false.
 */
package app.mapper;

import app.model2.AbstractDocument;
import app.model2.DocumentRecord;
import app.model2.DocumentSummary;
import app.model2.ContactLink;
import app.model2.Link;
import app.model2.OrderData;
import app.model2.OrderItemData;
import app.model2.OrderLine;
import app.model2.Offer;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.SelectableItem2;

import app.sales.ServiceLocator;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import R.ChargeType;
import R.CombinationType;

public abstract class OrderProcessorBase implements OrderProcessingStep {
    /**
     * Reloads the group's product by its source id. An empty item list is rebuilt from the
     * source's units by initItems; otherwise each link's unit is reloaded by its product reference
     * id.
     */
    private void refreshGroup(SelectableItem2 group) {
        group.setProduct(ServiceLocator.getPricingService().findProduct(group.getSource().getId(), true));
        List<Link> ids = group.getItems();
        if (ids.size() == 0) {
            initItems(group);
        } else {
            for (Link itemLink : ids) {
                itemLink.setUnit(ServiceLocator.getPricingService().findUnit(itemLink.getProductRef().getId()));
            }
        }
    }

    /**
     * Returns the offer object held by the first source item whose offer base id equals id, so the
     * target item ends up holding that same offer reference, or null when nothing matches.
     */
    private Offer findItemSource(Long id, List<DrataNoItem> source) {
        Iterator<DrataNoItem> it = source.iterator();
        while (it.hasNext()) {
            DrataNoItem item = it.next();
            if (item.getOffer() != null && item.getOffer().getBaseId().equals(id)) {
                return item.getOffer();
            }
        }
        return null;
    }

    /**
     * Same scan as findItemSource, matching the link's second id and returning the source item's
     * link, or null.
     */
    private ContactLink findItemLink(Long id, List<DrataNoItem> source) {
        Iterator<DrataNoItem> it = source.iterator();
        while (it.hasNext()) {
            DrataNoItem item = it.next();
            if (item.getLink() != null && item.getLink().getSecondId2().equals(id)) {
                return item.getLink();
            }
        }
        return null;
    }

    /**
     * Items are matched by their getRowNumber() value, and the first match is returned.
     */
    private DrataNoItem findItemById(Integer id, List<DrataNoItem> source) {
        for (DrataNoItem item : source) {
            if (item.getRowNumber().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds a pricing record through the pricing service from the existing record's five
     * key/count pairs; the argument must be non-null.
     */
    private DocumentRecord copyPricing(DocumentRecord existingPricing) {
        return ServiceLocator.getPricingService().buildDocumentRecord(existingPricing.getKey1(), existingPricing.getCount1(), existingPricing.getKey2(), existingPricing.getCount2(), existingPricing.getKey3(), existingPricing.getCount3(), existingPricing.getKey4(), existingPricing.getCount4(), existingPricing.getKey5(), existingPricing.getCount5());
    }

    private void refreshHeader(DocumentSummary summary) {
        // Details must be non-null. They are reloaded only when they carry an id, and every entry
        // group is refreshed afterwards either way.
        if (summary.getDetails().getId() != null) {
            summary.setDetails(ServiceLocator.getPricingService().findUnit(summary.getDetails().getId()));
        }
        for (SelectableItem2 item : summary.getEntries()) {
            refreshGroup(item);
        }
    }

    private void applyLineValues(DocumentSummary summary, OrderLine line, int rank) {
        // Combined lines take product and unit from the summary entries instead of reloading them
        if (rank == CombinationType.COMBINED.value().intValue() && summary != null && summary.getEntries() != null && !summary.getEntries().isEmpty()) {
            // For each entry whose source id equals the line's product id, the line takes the
            // entry's product and the unit of every link whose product reference id equals the
            // line's details id. When several links match, the last one wins.
            for (SelectableItem2 entry : summary.getEntries()) {
                if (line.getProduct().getId().equals(entry.getSource().getId())) {
                    line.setProduct(entry.getProduct());
                    for (Link link : entry.getItems()) {
                        if (line.getDetails().getId().equals(link.getProductRef().getId())) {
                            line.setDetails(link.getUnit());
                        }
                    }
                }
            }
            // Combined lines return here, so their status record and entry groups are not rebuilt.
            // If the summary is null or has no entries, a combined line takes the reload path
            // below instead.
            return;
        }
        line.setProduct(ServiceLocator.getPricingService().findProduct(line.getProduct().getId(), true));
        line.setDetails(ServiceLocator.getPricingService().findUnit(line.getDetails().getId()));
        DocumentRecord status = line.getStatus();
        if (status != null) {
            line.setStatus(copyPricing(status));
        }
        if (line.getEntries() != null && !line.getEntries().isEmpty()) {
            for (SelectableItem2 group : line.getEntries()) {
                refreshGroup(group);
            }
        }
    }

    /**
     * Reloads only product and details; unlike applyLineValues, status and entry groups stay
     * untouched.
     */
    private void refreshLineReferences(OrderLine line) {
        line.setProduct(ServiceLocator.getPricingService().findProduct(line.getProduct().getId(), true));
        line.setDetails(ServiceLocator.getPricingService().findUnit(line.getDetails().getId()));
    }

    private void refreshItems(List<AbstractDocument> lines) {
        for (AbstractDocument item : lines) {
            // Each document's status is replaced by the unit type for its type id first, because
            // the branch below tests the type code of the replaced status.
            item.setStatus(ServiceLocator.getProductService().findUnitType(item.getStatus().getTypeId()));
            // Documents of the FreeProductResultSetByUser type get only their payment lines'
            // product and details reloaded. All others also refresh the delivery header, apply
            // line values using the delivery summary and the document's rank, and refresh the
            // payment groups.
            if (item.getStatus().getTypeCode().equals(ChargeType.FreeProductResultSetByUser.getTypeCode())) {
                if (item.getPayment() != null && item.getPayment().getLines() != null && !item.getPayment().getLines().isEmpty()) {
                    for (OrderLine line : item.getPayment().getLines()) {
                        refreshLineReferences(line);
                    }
                }
            } else {
                if (item.getDelivery() != null) {
                    refreshHeader(item.getDelivery());
                }
                if (item.getPayment() != null) {
                    if (item.getPayment().getLines() != null && !item.getPayment().getLines().isEmpty()) {
                        for (OrderLine line : item.getPayment().getLines()) {
                            applyLineValues(item.getDelivery(), line, item.getRank());
                        }
                    }
                    if (item.getPayment().getGroups() != null && !item.getPayment().getGroups().isEmpty()) {
                        for (SelectableItem2 payGroup : item.getPayment().getGroups()) {
                            refreshGroup(payGroup);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the group's items with one new link per unit of the group's source, each carrying
     * that unit's unit and code.
     */
    private void initItems(SelectableItem2 group) {
        List<ProductUnit> products = group.getSource().getUnits();
        List<Link> productRefs = new ArrayList<>();
        for (ProductUnit item : products) {
            Link product = new Link();
            product.setUnit(item.getUnit());
            product.setCode(item.getCode());
            productRefs.add(product);
        }
        group.setItems(productRefs);
    }

    @Override // app.mapper.OrderProcessingStep
    public void initialize() {
        ProcessingHooks.onStart(this);
    }

    /**
     * ProcessingHooks.isSkipped returns false, so steps built on this class are never skipped
     * unless a subclass overrides this method.
     */
    @Override // app.mapper.OrderProcessingStep
    public boolean shouldSkip() {
        return ProcessingHooks.isSkipped(this);
    }

    @Override // app.mapper.OrderProcessingStep
    public void copyFrom(SalesDocument target, SalesDocument source) throws BusinessException {
        target.setStore(source.getStore());
        target.setStateLookup(source.getStateLookup());
        target.setPaymentAgreement(source.getPaymentAgreement());
        target.setSalesArea(source.getSalesArea());
        target.setOffice(source.getOffice());
        target.setSupplier(source.getSupplier());
        // Approved is set to true regardless of the source.
        target.setApproved(Boolean.TRUE);
        target.setUserCyvoTro(source.getUserCyvoTro());
        target.setSequenceValue(source.getSequenceValue());
        target.setCurrentSalesOffice(source.getCurrentSalesOffice());
        // The target's description is taken from the source's note.
        target.setDescription(source.getNote());
        target.setId(source.getId());
        target.setPayer(source.getPayer());
        target.setTourItemActivity(source.getTourItemActivity());
        target.setCreateDate(source.getCreateDate());
        target.setStartDate(source.getStartDate());
        target.setReleased(source.getReleased());
        target.setClosed(source.getClosed());
        target.setCustomer(source.getCustomer());
        target.setBroker(source.getBroker());
        // Order and seller ids are copied only when the target is OrderData; the source is then
        // cast too, so a source of another type throws ClassCastException.
        if (target instanceof OrderData) {
            OrderData to = (OrderData) target;
            OrderData from = (OrderData) source;
            to.setOrderId(from.getOrderId());
            to.setSellerId(from.getSellerId());
        }
        for (DrataNoItem item : target.getDrataNoItems()) {
            if (item.getLink() != null) {
                // The link becomes the source item's link with the same second id, or null when no
                // source item has one.
                item.setLink(findItemLink(item.getLink().getSecondId2(), source.getDrataNoItems()));
            }
            if (item.getOffer() != null) {
                // The offer is matched against source items by base id, while the product item is
                // fetched from the pricing service by the product reference id.
                item.setOffer(findItemSource(item.getOffer().getBaseId(), source.getDrataNoItems()));
                item.setProductItem(ServiceLocator.getPricingService().findOrderItem(item.getProductRef().getId()));
            }
            // OrderItemData items keep their detail record here and are left to the subclass.
            if (item.getDetail() != null && !(item instanceof OrderItemData)) {
                item.setDetailRecord(copyPricing(item.getDetail()));
            }
            // For non-external items, the unit detail found among the source items is preferred,
            // with the service lookup as a fallback. The first id is taken from the source item
            // with the same row number.
            if (!item.isExternal()) {
                // When found, the unit detail is the ProductUnit of the first source item with the
                // same product and unit ids.
                ProductUnit unitDetail = findProductUnit(item.getProductUnit().getProduct().getId(), item.getProductUnit().getUnit().getId(), source.getDrataNoItems());
                if (unitDetail != null) {
                    item.setUnitDetail(unitDetail);
                } else {
                    item.setUnitDetail(ServiceLocator.getPricingService().loadProductUnit(item.getProductUnit().getProduct().getId(), item.getProductUnit().getUnit().getId()));
                }
                item.setFirstId(findItemId(item.getRowNumber(), source.getDrataNoItems()));
                // Non-external items get item type setting "1"; external ones get "2" below.
                item.setItemType(ServiceLocator.getDataService().findSetting("ITEM_TYPE", "1"));
            } else {
                // External items always reload their unit detail, and get a unit type only when
                // that load returns non-null.
                item.setUnitDetail(ServiceLocator.getPricingService().loadProductUnit(item.getProductUnit().getProduct().getId(), item.getProductUnit().getUnit().getId()));
                if (item.getUnitDetail() != null) {
                    item.setUnitType(ServiceLocator.getProductService().findUnitType(item.getUnitDetail().getTypeId()));
                }
                if (item.getSourceItem() != null) {
                    // The source item is repointed to the item in the target list with the same
                    // row number, or null when there is none.
                    DrataNoItem sourceItem = findItemById(item.getSourceItem().getRowNumber(), target.getDrataNoItems());
                    item.setSourceItem(sourceItem);
                }
                item.setItemType(ServiceLocator.getDataService().findSetting("ITEM_TYPE", "2"));
            }
            refreshItems(item.getLines());
        }
        // Attachments go through refreshItems with no null check, so the target must have an
        // attachment list.
        refreshItems(target.getAttachments());
    }

    /**
     * Matches both product id and unit id and returns the item's ProductUnit, or null when no item
     * matches both.
     */
    ProductUnit findProductUnit(Long id1, Long id2, List<DrataNoItem> source) {
        for (DrataNoItem drataNoItem : source) {
            if (drataNoItem.getProductUnit().getProduct().getId().equals(id1) && drataNoItem.getProductUnit().getUnit().getId().equals(id2)) {
                return drataNoItem.getProductUnit();
            }
        }
        return null;
    }

    /**
     * Returns the id of the first item with the given row number, or null.
     */
    Long findItemId(Integer id, List<DrataNoItem> source) {
        for (DrataNoItem item : source) {
            if (item.getRowNumber().equals(id)) {
                return item.getId();
            }
        }
        return null;
    }

    /**
     * A null list is skipped; each document's status is replaced by the unit type for its current
     * type id.
     */
    void refreshUnits(List<AbstractDocument> refs) {
        if (refs != null) {
            Iterator<AbstractDocument> it = refs.iterator();
            while (it.hasNext()) {
                AbstractDocument ref = it.next();
                ref.setStatus(ServiceLocator.getProductService().findUnitType(ref.getStatus().getTypeId()));
            }
        }
    }
}
