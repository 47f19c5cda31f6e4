/*
 * Turns a flat list of container stock records into one order line per product, lot and location.
 * Each record is filed by its type into one of nine per-type groups under its StockKey.
 * StockSummaries.aggregateQuantities then collapses each group into a single summed record per
 * key. Every distinct key then yields an OrderLine whose units, names and quantities come from
 * those summaries. A record type outside the nine accepted ones aborts the whole build with an
 * exception, so no partial list is returned.
 */
package app.sales.order;

import app.model2.ProductDetail;

import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.sg.norsalor.processor.model.MeasurementUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ContainerReportBuilder {

    /**
     * The three unit arrays are keyed by product id. thirdUnits, when given, is also the unit each
     * quantity is converted into before summing. Both flags are copied unchanged onto every line.
     * Lines come out in HashSet iteration order over the keys, so callers must not rely on them
     * matching input order.
     */
    public static List<OrderLine> buildContainerSummaries(final List<ProductSearchCriteria> productSearchCriterias,
                                                          @Nullable final LongSparseArray<MeasurementUnit> firstUnits,
                                                          @Nullable final LongSparseArray<MeasurementUnit> containerUnits, @Nullable final LongSparseArray<MeasurementUnit> thirdUnits,
                                                          final boolean hasDiscount, final boolean hasTax) throws Exception {
        // Holds every distinct key seen in the input, whatever its type, and each one becomes
        // exactly one output line.
        final Set<StockKey> keys = new HashSet<>();
        // Each grouping map collects the raw records per key for one type, and the matching
        // summary map below holds the single summed record per key after aggregation.
        final Map<StockKey, List<ProductSearchCriteria>> containerTotalGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> deliveryContainerGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> returnedDeliveryContainerGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> userDeliveredHotGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> userDeliveredColdNonDefinitiveGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> replacedGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> healthyGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> repoHealthyDeliveredGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> deliveredContainerTotalQuantityGroupedProducts = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> containerTotalSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> deliveryContainerSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> returnedDeliveryContainerSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> userDeliveredHotSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> userDeliveredColdNonDefinitiveSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> replacedSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> healthySummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> repoHealthyDeliveredSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> deliveredContainerTotalQuantitySummaries = new HashMap<>();

        for (final ProductSearchCriteria pr : productSearchCriterias) {
            final StockKey key = new StockKey();
            key.productId = pr.getId();
            // Unlike the stock builder, the lot is always part of the key here, so the same
            // product in two lots gives two lines. A null group id still forms a valid key because
            // StockKey treats two nulls as equal.
            key.lotId = pr.getGroupId();
            key.locationId = pr.getParentId();
            keys.add(key);

            final Map<StockKey, List<ProductSearchCriteria>> groupedProducts;
            switch (pr.getType()) {
                case CONTAINER_TOTAL:
                    groupedProducts = containerTotalGroupedProducts;
                    break;
                // Both healthy variants share one group, so their quantities are summed together.
                case HEALTHY:
                case HEALTHY_BASED:
                    groupedProducts = healthyGroupedProducts;
                    break;
                case DELIVERY_CONTAINER:
                    groupedProducts = deliveryContainerGroupedProducts;
                    break;
                case USER_DELIVERED_HOT:
                    groupedProducts = userDeliveredHotGroupedProducts;
                    break;
                case USER_DELIVERED_COLD_NON_DEFINITIVE:
                    groupedProducts = userDeliveredColdNonDefinitiveGroupedProducts;
                    break;
                case REPO_HEALTHY_DELIVERED:
                    groupedProducts = repoHealthyDeliveredGroupedProducts;
                    break;
                case RETURNED_DELIVERY_CONTAINER:
                    groupedProducts = returnedDeliveryContainerGroupedProducts;
                    break;
                case DELIVERED_CONTAINER_TOTAL_QUANTITY:
                    groupedProducts = deliveredContainerTotalQuantityGroupedProducts;
                    break;
                case REPLACED:
                    groupedProducts = replacedGroupedProducts;
                    break;
                // Any other type, such as TOTAL or UNHEALTHY, is rejected, and since the exception
                // escapes the method, the key already added to keys never reaches the output.
                default:
                    throw new Exception("Wrong Query Type!");
            }

            // Appends to the existing list for this key or starts a new one-element list, so
            // records with an equal key and type accumulate in input order.
            if (groupedProducts.get(key) != null)
                groupedProducts.get(key).add(pr);
            else {
                final List<ProductSearchCriteria> productsList = new ArrayList<>();
                productsList.add(pr);
                groupedProducts.put(key, productsList);
            }
        }

        // aggregate quantities based on types
        StockSummaries.aggregateQuantities(containerTotalGroupedProducts, containerTotalSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(deliveryContainerGroupedProducts, deliveryContainerSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(returnedDeliveryContainerGroupedProducts, returnedDeliveryContainerSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(userDeliveredHotGroupedProducts, userDeliveredHotSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(userDeliveredColdNonDefinitiveGroupedProducts, userDeliveredColdNonDefinitiveSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(replacedGroupedProducts, replacedSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(healthyGroupedProducts, healthySummaries, thirdUnits);

        StockSummaries.aggregateQuantities(repoHealthyDeliveredGroupedProducts, repoHealthyDeliveredSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(deliveredContainerTotalQuantityGroupedProducts,
                deliveredContainerTotalQuantitySummaries, thirdUnits);

        // Every key was put into exactly one grouping list per record above, and aggregation turns
        // each non-empty list into a summary, so each key finds at least one non-null summary
        // below.
        final List<OrderLine> orderLines = new ArrayList<>();
        for (final StockKey key : keys) {
            final OrderLine currentLine = new OrderLine(key.productId);
            // A line gets a source detail only when its key carries a lot id. Otherwise no source
            // is set here.
            if (key.lotId != null) {
                final ProductDetail productDetail = new ProductDetail();
                productDetail.setId(key.lotId);
                currentLine.setSource(productDetail);
            }

            // Container lines are flagged true, and StockReportBuilder sets the same flag false
            // for its lines.
            currentLine.setProductFlag(true);

            final ProductSearchCriteria containerTotal = containerTotalSummaries.get(key);
            final ProductSearchCriteria deliveryContainer = deliveryContainerSummaries.get(key);
            final ProductSearchCriteria returnedDeliveryContainer = returnedDeliveryContainerSummaries.get(key);
            final ProductSearchCriteria userDeliveredHot = userDeliveredHotSummaries.get(key);
            final ProductSearchCriteria userDeliveredColdNonDefinitive = userDeliveredColdNonDefinitiveSummaries.get(key);
            final ProductSearchCriteria replaced = replacedSummaries.get(key);
            final ProductSearchCriteria healthy = healthySummaries.get(key);
            final ProductSearchCriteria repoHealthyDelivered = repoHealthyDeliveredSummaries.get(key);
            final ProductSearchCriteria deliveredContainerTotalQuantity = deliveredContainerTotalQuantitySummaries.get(key);

            // Takes isActive from the first non-null summary in this fixed order. For example, a
            // key with only delivery and replaced summaries uses the delivery summary's flag. Each
            // summary is a copy of the first record in its group, so the flag is that record's.
            Boolean isOnlyContainer = null;
            if (containerTotal != null)
                isOnlyContainer = containerTotal.isActive();
            else if (deliveryContainer != null)
                isOnlyContainer = deliveryContainer.isActive();
            else if (returnedDeliveryContainer != null)
                isOnlyContainer = returnedDeliveryContainer.isActive();
            else if (userDeliveredHot != null)
                isOnlyContainer = userDeliveredHot.isActive();
            else if (userDeliveredColdNonDefinitive != null)
                isOnlyContainer = userDeliveredColdNonDefinitive.isActive();
            else if (replaced != null)
                isOnlyContainer = replaced.isActive();
            else if (healthy != null)
                isOnlyContainer = healthy.isActive();
            else if (repoHealthyDelivered != null)
                isOnlyContainer = repoHealthyDelivered.isActive();
            else if (deliveredContainerTotalQuantity != null)
                isOnlyContainer = deliveredContainerTotalQuantity.isActive();

            // Guards the invariant above, since reaching it would mean a key with no summary at
            // all.
            if (isOnlyContainer == null)
                throw new RuntimeException("isOnlyContainer must not be null");

            // apply units depending on whether the line holds only containers
            applyMainUnit(isOnlyContainer, currentLine, firstUnits, containerUnits, thirdUnits);

            // based on different stock types apply aggregated quantities to order line
            StockSummaries.applyStockEntry(containerTotal, currentLine);
            // applyStockEntry overwrites name, code, unit id and custom price on each call with a
            // non-null summary, so those fields come from the last non-null summary in this order,
            // while quantities add up across the calls.
            StockSummaries.applyStockEntry(deliveryContainer, currentLine);
            StockSummaries.applyStockEntry(returnedDeliveryContainer, currentLine);
            StockSummaries.applyStockEntry(userDeliveredHot, currentLine);
            StockSummaries.applyStockEntry(userDeliveredColdNonDefinitive, currentLine);
            StockSummaries.applyStockEntry(replaced, currentLine);
            StockSummaries.applyStockEntry(healthy, currentLine);
            StockSummaries.applyStockEntry(repoHealthyDelivered, currentLine);
            StockSummaries.applyStockEntry(deliveredContainerTotalQuantity, currentLine);

            // Header flags are applied last and identically to every line.
            currentLine.setHasDiscount(hasDiscount);
            currentLine.setHasTax(hasTax);

            orderLines.add(currentLine);
        }
        return orderLines;
    }

    /**
     * Looks up the container unit when isOnlyContainer is true and the first unit otherwise, by
     * the line's product id. It throws a RuntimeException when that product has no entry, so every
     * returned line has a first unit. The third unit is set only when its array is given, and it
     * is null if the product is absent from it.
     */
    private static void applyMainUnit(final boolean isOnlyContainer, final OrderLine currentLine,
                                      final LongSparseArray<MeasurementUnit> firstUnits, final LongSparseArray<MeasurementUnit> containerUnits,
                                      final LongSparseArray<MeasurementUnit> thirdUnits) {
        MeasurementUnit mainUnit = null;
        if (isOnlyContainer)
            mainUnit = containerUnits.get(currentLine.getProductId());
        else
            mainUnit = firstUnits.get(currentLine.getProductId());

        if (mainUnit == null) {
            throw new RuntimeException("main MEUN must not be null at this point");
        }
        currentLine.setFirstUnit(mainUnit);

        if (thirdUnits != null)
            currentLine.setThirdUnit(thirdUnits.get(currentLine.getProductId()));
    }
}
