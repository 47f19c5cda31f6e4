/*
 * Works out how much of a product is still available for a sales document and whether a given line
 * fits in it, with every quantity in terms of the product's first measurement unit. findEntry
 * picks the current tour's order line for a product: by address when the product's flag is true,
 * otherwise by center. That line's net, final and damaged values are weighed against prior orders
 * in OrderPolicyCache, matching lines of the document, and a secondary sum from
 * DiscountCalculator, PriceLineCalculator or StockLineCalculator. buildLine, buildLineFor and
 * buildLines return the remaining amount together with the product's units. isBlocked, reached
 * through filterBlocked and findFirstUnallocated, checks a single line.
 */
package app.pricing2;

import app.distribution.query.ProductUnits;
import app.model2.AbstractRecord;
import model.Center;
import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.DefinitiveInvoiceItem;
import app.model2.ExpandableNode;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.ReturnInvoiceItemData;
import app.model2.ReturnInvoiceReplacedItemData;
import model.SalesDocItem;
import app.model2.SortableDocument;
import app.order.cache.OrderPolicyCache;
import app.order3.TellaTecItemData;
import app.sales.ServiceLocator;
import app.sales.order.OrderLine;
import app.service.MeasurementUnitService;
import app.service.SalesService;
import app.ui.helpers.AppUtils;

import com.sg.norsalor.processor.model.MeasurementUnit;

import java.util.ArrayList;
import java.util.List;
import com.sg.norsalor.business.exception.BusinessException;

public class StockAllocator {
    /**
     * Raises value to the matched unit or entity rate when value is below that rate and the order
     * line's damaged value is above it. A unit match takes precedence over an entity match. With
     * no order line, or with neither match, value comes back unchanged. Example: value 3, rate 5,
     * damaged 8 gives 5, while value 3, rate 5, damaged 5 keeps 3.
     */
    private static Double clampPrice(Product2 product2, SalesDocItem item, Double value, Long centerId) {
        OrderLine invLine = findEntry(product2, centerId);
        if (invLine == null)
            return value;

        AbstractRecord present = invLine.findSourceUnit(item);
        AbstractRecord inv = invLine.findSourceEntity(item);

        if (present == null && inv == null)
            return value;

        if (present != null) {
            if (value < present.getRate() && invLine.getDamagedValue() > present.getRate())
                return present.getRate();
        } else {
            if (value < inv.getRate() && invLine.getDamagedValue() > inv.getRate())
                return inv.getRate();
        }

        return value;
    }

    /**
     * Returns null when isBlocked reports true for the line, and the line itself otherwise.
     */
    public static SalesDocItem filterBlocked(SalesDocItem lineToCheck, List<? extends SalesDocItem> items, boolean includeNoCenter, SalesDocItem noCenter, OrderPolicyCache orderPolicyCache) {
        boolean isBlocked = isBlocked(lineToCheck, items, includeNoCenter, noCenter, orderPolicyCache);
        if (isBlocked)
            return null;
        else
            return lineToCheck;
    }

    /**
     * Checks each line of others against others and items combined, passing the line itself as the
     * no-center line with includeNoCenter true. Returns the first line for which isBlocked is
     * false, or null when there is none.
     */
    public static SalesDocItem findFirstUnallocated(List<? extends SalesDocItem> others, List<? extends SalesDocItem> items, OrderPolicyCache orderPolicyCache) {
        List<SalesDocItem> allItems = new ArrayList<SalesDocItem>();
        if (others != null)
            allItems.addAll(others);
        if (items != null)
            allItems.addAll(items);

        for (SalesDocItem curr : others) {
            if (!isBlocked(curr, allItems, true, curr, orderPolicyCache))
                return curr;
        }

        return null;
    }

    /**
     * Returns true when the line fits the available quantity under the rule for its type. Returns
     * false when there is no order line for its product and center, or when a check fails. A
     * restocked return line returns true before any order line is consulted.
     */
    private static boolean isBlocked(SalesDocItem lineToCheck, List<? extends SalesDocItem> items, boolean includeNoCenter,
                                     SalesDocItem noCenter, OrderPolicyCache orderPolicyCache) {
        Long entityId = null;
        if (lineToCheck.getCenter() != null)
            entityId = lineToCheck.getCenter().getId();

        OrderLine invLine = findEntry(lineToCheck.getProductUnit().getProduct(), entityId);

        // Cold non-definitive lines are later matched against the order line's source unit and
        // entity; every other line takes the first type that matches, in the order tested below.
        boolean checkValue = lineToCheck instanceof ColdNonDefinitiveInvoiceItemData;
        boolean isStatistic = false;
        boolean isReturnReplaced = false;
        boolean isInvoice = false;
        boolean isReturn = false;

        if (!checkValue) {
            if (lineToCheck instanceof ExpandableNode) {
                isStatistic = true;
            } else if (lineToCheck instanceof ReturnInvoiceReplacedItemData) {
                isReturnReplaced = true;
            } else if (lineToCheck instanceof DefinitiveInvoiceItem) {
                isInvoice = true;
            } else if (lineToCheck instanceof ReturnInvoiceItemData) {
                ReturnInvoiceItemData returnItem = (ReturnInvoiceItemData) lineToCheck;
                if (returnItem.isRestocked())
                    return true;
                isReturn = true;
            }
        }

        if (invLine != null) {
            // Net value is the limit that every branch below compares against.
            Double damaged = invLine.getNetValue();
            Double prevDamage = invLine.getFinalValue();

            Double tmpDsRatio = invLine.getFirstUnit().getDSRatio();
            Double tmpSdRatio = invLine.getFirstUnit().getSDRatio();

            // Prior orders in the policy cache for the same product and center reduce what this
            // line may use.
            Double prevOrder = sumPrior(lineToCheck.getProductUnit().getProduct(), orderPolicyCache, tmpDsRatio, tmpSdRatio, lineToCheck.getCenter() != null ? lineToCheck.getCenter().getId() : null);

            // quantity of this line expressed in the product's first unit
            double amnt = lineToCheck.getProductUnit().getFactor() * tmpSdRatio * lineToCheck.getQuantity()
                    / (lineToCheck.getProductUnit().getDivisor() * tmpDsRatio);
            Double amount = amnt;

            if (isReturn) {
                // Return lines are weighed only against return lines with the same restocked
                // value, so items must hold ReturnInvoiceItemData here. The line fits when that
                // sum is at most net value; e.g. returns totalling 7 against net 10 pass.
                return sumSameType((ReturnInvoiceItemData) lineToCheck, (List<ReturnInvoiceItemData>) (List<?>) items, tmpDsRatio, tmpSdRatio) <= damaged;
            }

            // Sums the lines of items with non-negative quantity for this product and center,
            // which includes this line itself when it is in items.
            Double prevCurr = sumMatching(lineToCheck.getProductUnit().getProduct().getId(), items, tmpDsRatio, tmpSdRatio, lineToCheck.getCenter() != null ? lineToCheck.getCenter().getId() : null);

            Double sumCurrItem = 0.0;
            // The extra line is counted only when includeNoCenter is set and its product matches;
            // its center is not compared here.
            if (includeNoCenter && noCenter != null)
                if (noCenter.getProductUnit().getProduct().getId().compareTo(lineToCheck.getProductUnit().getProduct().getId()) == 0)
                    sumCurrItem = lineDiscount(tmpDsRatio, tmpSdRatio, noCenter);

            // The secondary sum comes from price lines for statistic lines, replaced items for
            // replaced returns, and discounts otherwise.
            Double sumSecDisc = sumSecondaryDiscount(items, lineToCheck.getProductUnit().getProduct(), tmpDsRatio, tmpSdRatio, isStatistic, isReturnReplaced, entityId);

            // Example: amnt 2, prevCurr 5, prevOrder 1, sumSecDisc 1 and sumCurrItem 2 give 3.
            // When findFirstUnallocated passes the line as its own no-center line, amnt and
            // sumCurrItem use the same formula and cancel.
            double calcVal = amnt + prevCurr - prevOrder - sumSecDisc - sumCurrItem;
            // Without the no-center line, the invoice and fit checks use this line plus matching
            // items; with it, they use only this line's own quantity.
            if (!includeNoCenter) {
                amount = amnt + prevCurr;
            }

            if (!isStatistic && !isReturnReplaced) {
                // Invoice lines compare only amount with net value: amount 12 against net 10 gives
                // false, while 10 against 10 passes.
                if (isInvoice) {
                    Double diff = damaged - amount;
                    if (diff < 0)
                        return false;
                } else if (calcVal > damaged) {
                    SortableDocument present;
                    TellaTecItemData inv;

                    // The source comes from the order line for cold non-definitive lines, and from
                    // the line itself when it is a SortableDocument or TellaTecItemData; with no
                    // source at all the line fails.
                    if (checkValue) {
                        present = invLine.findSourceUnit(lineToCheck);
                        inv = invLine.findSourceEntity(lineToCheck);
                    } else if (lineToCheck instanceof SortableDocument) {
                        present = (SortableDocument) lineToCheck;
                        inv = null;
                    } else {
                        if (lineToCheck instanceof TellaTecItemData)
                            inv = (TellaTecItemData) lineToCheck;
                        else
                            inv = null;
                        present = null;
                    }

                    if (present == null && inv == null)
                        return false;

                    // A source unit takes precedence over an entity when both are found.
                    if (present != null)
                        return fitsInvoice(invLine, sumCurrItem, amount, present);
                    return fitsUnit(invLine, sumCurrItem, amount, inv);
                }
            } else if (calcVal > damaged) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Accepts the amount only when all of these hold: it is at most the rate, the damaged value
     * equals that rate exactly as a double, and the final value covers the amount both with and
     * without prevCurr added. Example: rate 5, damaged 5, final 6 and amount 4 pass, while damaged
     * 6 fails.
     */
    private static boolean fitsUnit(OrderLine invLine, Double prevCurr, Double final2, TellaTecItemData inv) {
        return (final2 <= inv.getRate() &&
                ((invLine.getFinalValue() + prevCurr - final2) >= 0) &&
                (invLine.getDamagedValue().doubleValue() == inv.getRate().doubleValue()) && (invLine.getFinalValue() - final2) >= 0);
    }

    /**
     * Same test as fitsUnit, with the rate taken from the SortableDocument source.
     */
    private static boolean fitsInvoice(OrderLine invLine, Double prevCurr, Double final2, SortableDocument present) {
        return (final2 <= present.getRate() &&
                ((invLine.getFinalValue() + prevCurr - final2) >= 0) &&
                (invLine.getDamagedValue().doubleValue() == present.getRate().doubleValue()) && (invLine.getFinalValue() - final2) >= 0);
    }

    /**
     * Returns the first product with the given id, or null.
     */
    private static Product2 findItemById(List<Product2> items, Long id) {
        for (Product2 curr : items) {
            if (curr.getId().compareTo(id) == 0)
                return curr;
        }

        return null;
    }

    /**
     * Converts one line's quantity to first-unit terms; e.g. factor 12, quantity 3, divisor 1 and
     * both ratios 1 give 36.
     */
    private static Double lineDiscount(Double tmpDsRatio, Double tmpSdRatio, SalesDocItem noCenter) {
        return (noCenter.getProductUnit().getFactor() * tmpSdRatio * noCenter.getQuantity() / (noCenter.getProductUnit().getDivisor() * tmpDsRatio));
    }

    /**
     * When both flags are set, statistic takes precedence over replaced-return; with neither set,
     * DiscountCalculator supplies the sum.
     */
    private static Double sumSecondaryDiscount(List<? extends SalesDocItem> items, Product2 itemToCheck, Double tmpDsRatio, Double tmpSdRatio, Boolean isStatistic, Boolean isReturnReplaced, Long centerId) {
        Double sumSecDisc;
        if ((isStatistic != null && isStatistic == true) || (isReturnReplaced != null && isReturnReplaced == true)) {
            if (isStatistic != null && isStatistic == true) {
                sumSecDisc = PriceLineCalculator.sumPriceLines(items, itemToCheck, tmpDsRatio, tmpSdRatio, centerId);
            } else if (isReturnReplaced != null && isReturnReplaced == true) {
                sumSecDisc = StockLineCalculator.sumStockLines(items, itemToCheck, tmpDsRatio, tmpSdRatio, centerId);
            } else {
                sumSecDisc = null;
            }
        } else
            sumSecDisc = DiscountCalculator.sumDiscount(items, itemToCheck, tmpDsRatio, tmpSdRatio, centerId);
        return sumSecDisc;
    }

    /**
     * Looks up the order line for this product and center, then hands it to buildLineFor, where a
     * missing line is handled.
     */
    public static ProductUnits buildLine(Product2 product, List<? extends SalesDocItem> items, boolean includeCenterless, SalesDocItem no, OrderPolicyCache orderPolicyCache,
                                         boolean isStatistic, boolean isReturnReplaced, Long centerId) throws BusinessException {
        OrderLine invLine2 = findEntry(product, centerId);
        ProductUnits unit = buildLineFor(invLine2, product, items, includeCenterless, no, orderPolicyCache,
                isStatistic, isReturnReplaced, centerId);

        return unit;
    }

    /**
     * Remaining amount = prior orders + extra line + secondary sum − matching document lines + net
     * value, all in first-unit terms. Example: prior 2, extra 1, secondary 0, matching 4 and net
     * 10 give 9.
     */
    public static ProductUnits buildLineFor(OrderLine invLine2, Product2 product, List<? extends SalesDocItem> items,
                                            boolean includeCenterless, SalesDocItem no, OrderPolicyCache orderPolicyCache,
                                            boolean isStatistic, boolean isReturnReplaced, Long centerId) throws BusinessException {
        OrderLine invLine = invLine2;
        ProductUnits result = new ProductUnits();

        Double net = 0.0;
        Double tmpDsRatio = 0.0;
        Double tmpSdRatio = 0.0;

        MeasurementUnit u1 = null, u2 = null, u3 = null;

        // Without an order line, net stays 0 and the units come from the product's default unit
        // and the two getMeasurementUnit lookups; without a default unit, both ratios stay 0.
        if (invLine != null) {
            net = invLine.getNetValue();

            tmpDsRatio = invLine.getFirstUnit().getDSRatio();
            tmpSdRatio = invLine.getFirstUnit().getSDRatio();

            u1 = invLine.getFirstUnit();
            u2 = invLine.getSecondUnit();
            u3 = invLine.getThirdUnit();
        } else {
            MeasurementUnitService db = ServiceLocator.getMeasurementUnitService();
            MeasurementUnit bestUnit = db.getDefaultMeasurementUnit(product.getId());
            u1 = bestUnit;
            u2 = db.getMeasurementUnit(product.getId(), false);
            u3 = db.getMeasurementUnit(product.getId(), true);

            if (bestUnit != null) {
                tmpDsRatio = bestUnit.getDSRatio();
                tmpSdRatio = bestUnit.getSDRatio();
            }
        }

        Double lastOrder = StockAllocator.sumPrior(product, orderPolicyCache, tmpDsRatio, tmpSdRatio, centerId);
        Double sumMatchingProduct = StockAllocator.sumMatching(product.getId(), items, tmpDsRatio, tmpSdRatio, centerId);
        Double prevCurr = sumMatchingProduct;

        Double sumCurrItem = 0.0;
        // Here the extra line must match both the product and the center, unlike in isBlocked.
        if (includeCenterless && no != null)
            if ((no.getProductUnit().getProduct().getId().compareTo(product.getId()) == 0) &&
                    (AppUtils.longEquals(centerId, no.getCenter() != null ? no.getCenter().getId() : null)))
                sumCurrItem = lineDiscount(tmpDsRatio, tmpSdRatio, no);

        Double sumSecDisc = sumSecondaryDiscount(items, product, tmpDsRatio, tmpSdRatio, isStatistic, isReturnReplaced, centerId);

        Double finalz = (lastOrder + sumCurrItem + sumSecDisc - prevCurr + net);

        // Only regular lines are clamped, and the extra line is used to find the source unit or
        // entity rate.
        if (!isStatistic && !isReturnReplaced) {
            finalz = clampPrice(product, no, finalz, centerId);
        }

        result.setConversion(product);

        result.setAmount(finalz);
        result.setPrimaryUnit(u1);
        result.setSecondaryUnit(u2);
        result.setTertiaryUnit(u3);

        return result;
    }

    /**
     * Produces one entry per order line returned for the products, not per product, so a product
     * without an order line gets no entry. The center id is passed as null to every call.
     */
    public static ArrayList<ProductUnits> buildLines(List<Product2> products, List<? extends SalesDocItem> items,
                                                boolean includeCenterless, SalesDocItem no, OrderPolicyCache orderPolicyCache,
                                                boolean isStatistic, boolean isReturnReplaced) throws BusinessException {

        List<OrderLine> invLines = findEntries(products);
        ArrayList<ProductUnits> result = new ArrayList<ProductUnits>();

        for (OrderLine curr : invLines) {
            Product2 currItem = findItemById(products, curr.getProductId());
            result.add(buildLineFor(curr, currItem, items, includeCenterless, no, orderPolicyCache, isStatistic,
                    isReturnReplaced, null));
        }

        return result;
    }

    /**
     * A null or empty cache counts as no prior orders. Otherwise every cached line for the same
     * product and center is converted and added, whatever the sign of its quantity.
     */
    private static Double sumPrior(Product2 item, OrderPolicyCache orderPolicyCache, Double dsRatio, Double sdRatio, Long centerId) {
        double prevOrder = 0;
        if (orderPolicyCache != null && orderPolicyCache.getResults() != null && orderPolicyCache.getResults().size() > 0) {
            // get prev order.
            Long productId = item.getId();
            for (SalesDocItem curr : orderPolicyCache.getResults().values()) {

                Long currCenter = null;
                if (curr.getCenter() != null)
                    currCenter = curr.getCenter().getId();
                ProductUnit currUnit = curr.getProductUnit();
                if ((currUnit.getProduct().getId().longValue() == productId.longValue()) && AppUtils.longEquals(centerId, currCenter)) {
                    double ratio = (currUnit.getFactor() * sdRatio * curr.getQuantity()) / (currUnit.getDivisor() * dsRatio);
                    prevOrder += ratio;
                }
            }
        }
        return prevOrder;
    }

    /**
     * Adds the converted quantities of return lines that share lineToCheck's restocked value,
     * product and center. A line is skipped only when its quantity's long value is negative, so
     * -0.5 still counts.
     */
    private static Double sumSameType(ReturnInvoiceItemData lineToCheck, List<ReturnInvoiceItemData> items, Double tmpDsRatio, Double tmpSdRatio) {
        if (items == null)
            return 0d;

        double prevCurr = 0d;
        for (ReturnInvoiceItemData curr : items) {
            if (lineToCheck.isRestocked() == curr.isRestocked() && curr.getQuantity().longValue() >= 0) {
                Center center = curr.getCenter();
                Long checkedCenter = null;
                Long currCenter = center != null ? curr.getCenter().getId() : null;

                ProductUnit currUnit = curr.getProductUnit();

                if (currUnit.getProduct().getId().longValue() == lineToCheck.getProductUnit().getProduct().getId().longValue()) {
                    if (lineToCheck.getCenter() != null)
                        checkedCenter = lineToCheck.getCenter().getId();
                    if (AppUtils.longEquals(checkedCenter, currCenter)) {
                        double ratio = (currUnit.getFactor() * tmpSdRatio * curr.getQuantity()) / (currUnit.getDivisor() * tmpDsRatio);
                        prevCurr += ratio;
                    }
                }
            }
        }
        return prevCurr;
    }

    /**
     * Same quantity filter and conversion as sumSameType, without the return-type checks; a null
     * list gives 0. Example: matching lines of 3 and 4 in a unit with factor 6, divisor 1 and both
     * ratios 1 give 42.
     */
    private static Double sumMatching(Long productId, List<? extends SalesDocItem> items, Double tmpDsRatio, Double tmpSdRatio, Long centerId) {
        double prevCurr;
        prevCurr = 0d;

        if (items != null) {
            for (SalesDocItem curr : items) {
                if (curr.getQuantity().longValue() >= 0) {
                    Long currCenter = null;
                    if (curr.getCenter() != null)
                        currCenter = curr.getCenter().getId();

                    ProductUnit currUnit = curr.getProductUnit();

                    if ((currUnit.getProduct().getId().longValue() == productId.longValue()) && AppUtils.longEquals(centerId, currCenter)) {
                        double ratio = (currUnit.getFactor() * tmpSdRatio * curr.getQuantity()) / (currUnit.getDivisor() * tmpDsRatio);
                        prevCurr += ratio;
                    }
                }
            }
        }
        return prevCurr;
    }

    private static OrderLine findEntry(Product2 product, Long centerId) {
        Long viewingId;
        MeasurementUnitService db = ServiceLocator.getMeasurementUnitService();
        SalesService itemLookup = ServiceLocator.getSalesService();
        Long itemId = product.getId();

        Long tourId = ServiceLocator.getTourService().getCurrentTourId();

        // the flag is looked up once and then kept on the product
        if (product.getFlag() == null) {
            product.setFlag(itemLookup.isBatchExpired(itemId));
        }

        // Both branches use the current tour id: a flagged product's line is found without a
        // center, an unflagged one by its center.
        if (product.getFlag()) {
            viewingId = tourId;
            return db.findOrderLineByAddress(viewingId, itemId);
        } else {
            viewingId = tourId;
            return db.findLine(viewingId, itemId, centerId);
        }
    }


    /**
     * Fetches the order lines for all the products in the current tour with a single service call.
     */
    private static List<OrderLine> findEntries(List<Product2> products) {
        Long viewingId;
        viewingId = ServiceLocator.getTourService().getCurrentTourId();
        MeasurementUnitService db = ServiceLocator.getMeasurementUnitService();
        return db.listOrderLinesForProducts(viewingId, products);
    }

}
