/*
 * Builds a new sales document from an Order4 bundle. buildDrataNo copies the header fields, gives
 * the document a random UUID, and passes each bundle Item through buildItem. Items for which
 * buildItem returns null are dropped. Row numbers come from the itemCounter field, which belongs
 * to the builder instance, so numbering carries over between calls on the same builder.
 */
package dratano.items;

import app.model2.Item;
import app.model2.ExpandableNode;
import app.model2.ListContainer;
import app.model2.Order4;
import app.model2.ContactLink;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;
import app.sales.ServiceLocator;
import app.service.SalesService;
import app.service.StockService;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Turns an Order4 bundle into a new ListContainer sales document. Each Item becomes one
 * item unless it is filtered out.
 */
public class DrataNoBuilder {

    private StockService itemService;
    private SalesService drataNoService;
    /**
     * Row number counter, starting at 1. It grows only when an item gets as far as its row number,
     * so skipped items use no number: items A (kept), B (suspended) and C (kept) get rows 1 and 2.
     * The counter is never reset, so a second buildDrataNo call on the same builder goes on from
     * where the first stopped.
     */
    private int itemCounter = 1;

    public DrataNoBuilder() {
        itemService = ServiceLocator.getStockService();
        drataNoService = ServiceLocator.getSalesService();
    }

    /**
     * Returns null in each of these cases: the item is not eligible, there is no product unit or
     * unit, the unit is suspended, or any exception is thrown along the way. A null status or
     * other runtime error therefore drops the item silently instead of failing the whole document.
     */
    private DrataNoItem buildItem(Item timeslot, Order4 bundle) {

        try {
            ExpandableNode docItem = new ExpandableNode();

            Long itemId = timeslot.getGroupId();

            if (!isItemEligible(timeslot, itemId))
                return null;

            ProductUnit basicItem = findItemDetail(timeslot);

            if (basicItem == null || basicItem.getUnit() == null || basicItem.isSuspended())
                return null;

            docItem.setProductUnit(basicItem);

            docItem.setDescription("");

            docItem.setNote("");

            docItem.getProductUnit().setProduct(
                    drataNoService.findProductOrNull(itemId,
                            true));

            docItem.getProductUnit().setProduct(
                    drataNoService.findProductOrNull(itemId,
                            true));

            // The counter is increased only at this point, after every filter has passed.
            docItem.setRowNumber(itemCounter++);

            docItem.setQuantity(timeslot.getPrice());

            ContactLink salesArea = null;

            try {
                salesArea = itemService.getContactLink(timeslot.getLimit());
            } catch (IllegalStateException e) { // getContactLink wraps its FinderException in it
            }
            docItem.setSalesArea(salesArea);

            docItem.setItemType(timeslot.getStatus());

            docItem.setTrackingFactorCollection(timeslot.getSchedule());

            return docItem;
        } catch (Exception e) {

            return null;
        }
    }

    private ProductUnit findItemDetail(Item timeslot)
            throws BusinessException {

        return drataNoService.findSaleItemForProduct(
                timeslot.getGroupId(),
                timeslot.getVersion());
    }

    /**
     * Rejects an item whose status code is "2", then one for which isProductActive returns true,
     * then one for which isSaleLocked returns true. Checks run in that order and stop at the first
     * rejection. A BusinessException is thrown on to buildItem, which turns it into null.
     */
    private boolean isItemEligible(Item timeslot, Long itemId)
            throws BusinessException {

        if (timeslot.getStatus().getCode().equals("2"))
            return false;

        boolean isSaleDeleted = drataNoService
                .isProductActive(itemId);
        if (isSaleDeleted)
            return false;

        boolean isSaleDeactivated = drataNoService
                .isSaleLocked(itemId);
        if (isSaleDeactivated)
            return false;

        return true;
    }

    public ListContainer buildDrataNo(Order4 bundle) {

        ListContainer drataNo = new ListContainer();

        drataNo.setRule(bundle.getRule());

        drataNo.setCategory(bundle.getCategory());

        String docId = UUID.randomUUID().toString();

        drataNo.setGuid(docId);

        // This first count is the raw bundle size; it is replaced with the filtered count once the
        // items are built.
        drataNo.setItemCount(
                (long) bundle.getItems().size());

        drataNo.setPreviousPhase(bundle.getPreviousPhase());

        // The first agent is copied only from an inactive bundle, while agent2 is always copied.
        if (!bundle.isActive())
            drataNo.setAgent(bundle.getAgent());

        drataNo.setAgent2(bundle.getAgent2());

        List<Item> allItems = bundle.getItems();

        List<DrataNoItem> filteredItems = new ArrayList<>();

        for (Item timeslot : allItems) {

            DrataNoItem docItem = buildItem(timeslot, bundle);

            if (docItem != null)
                filteredItems.add(docItem);
        }

        drataNo.setDrataNoItems(filteredItems);

        drataNo.setItemCount(new Long(filteredItems.size()));

        drataNo.setWorkflow(bundle.getWorkflow());

        if (null != bundle.getQuantity())
            drataNo.setQuantityText("" + bundle.getQuantity().intValue());

        return drataNo;
    }

}
