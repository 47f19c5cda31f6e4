/*
 * Builds one stock order line per product and location, and optionally per lot, from a flat list
 * of stock records. Records are filed by type into eleven per-type groups, and
 * StockSummaries.aggregateQuantities sums each group into one record per key. Each distinct key
 * then becomes an OrderLine carrying its units and the summed quantities. The steps match
 * ContainerReportBuilder, but this builder accepts a different set of types and chooses units
 * without a container flag.
 */
package app.sales.order;

import app.model2.ProductDetail;

import androidx.collection.LongSparseArray;

import com.sg.norsalor.processor.model.MeasurementUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StockReportBuilder {

    /**
     * withLot decides whether lots are kept apart. The unit arrays may each be null and are keyed
     * by product id, and thirdUnits also sets the unit that quantities are converted into before
     * summing. Lines come out in HashSet order, not input order.
     */
    public static List<OrderLine> buildStockSummaries(final List<ProductSearchCriteria> productSearchCriterias,
                                                      LongSparseArray<MeasurementUnit> firstUnits, LongSparseArray<MeasurementUnit> thirdUnits,
                                                      LongSparseArray<MeasurementUnit> secondUnits, final boolean hasDiscount, final boolean withLot)
            throws Exception {
        final Set<StockKey> keys = new HashSet<>();
        final Map<StockKey, List<ProductSearchCriteria>> totalGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> returnedGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> receivedGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> damagedGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> soldGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> coldGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> repoReceivedGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> repoDamagedGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> coldNonDeterminedGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> returnedDeliveredColdContainerGroupedProducts = new HashMap<>();
        final Map<StockKey, List<ProductSearchCriteria>> replacedGroupedProducts = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> totalSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> returnedSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> receivedSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> damagedSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> soldSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> coldSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> repoReceivedSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> repoDamagedSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> coldNonDeterminedSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> returnedDeliveredColdContainerSummaries = new HashMap<>();
        final Map<StockKey, ProductSearchCriteria> replacedSummaries = new HashMap<>();

        for (final ProductSearchCriteria pr : productSearchCriterias) {
            final StockKey key = new StockKey();
            key.productId = pr.getId();
            // With withLot false the lot id stays null, so records of one product at one location
            // merge across lots. For example, TOTAL records for lots 7 and 8, each with quantity 2
            // of product 5 at location 1, give a single line with initial quantity 4.
            if (withLot)
                key.lotId = pr.getGroupId();
            key.locationId = pr.getParentId();
            keys.add(key);

            // Group names differ from type names. The quantity field each group finally feeds is
            // decided by StockSummaries.applyStockEntry from the summary's own type, not by the
            // group it sat in.
            final Map<StockKey, List<ProductSearchCriteria>> groupedProducts;
            switch (pr.getType()) {
                case TOTAL:
                    groupedProducts = totalGroupedProducts;
                    break;
                case HEALTHY:
                case HEALTHY_BASED:
                    groupedProducts = receivedGroupedProducts;
                    break;
                // Both unhealthy variants share a group, so they are summed together and credited
                // through the type of the group's first record.
                case UNHEALTHY:
                case UNHEALTHY_BASED:
                    groupedProducts = returnedGroupedProducts;
                    break;
                case UNDETERMINED_SALE:
                    groupedProducts = damagedGroupedProducts;
                    break;
                case USER_DELIVERED_HOT:
                    groupedProducts = soldGroupedProducts;
                    break;
                case USER_DELIVERED_COLD_DEFINITIVE:
                    groupedProducts = coldGroupedProducts;
                    break;
                case REPO_HEALTHY_DELIVERED:
                    groupedProducts = repoReceivedGroupedProducts;
                    break;
                case REPO_UNHEALTHY_DELIVERED:
                    groupedProducts = repoDamagedGroupedProducts;
                    break;
                case COLD_DEFINITIVE_NON_DETERMINED:
                    groupedProducts = coldNonDeterminedGroupedProducts;
                    break;
                case USER_DELIVERED_COLD_NON_DEFINITIVE:
                    groupedProducts = returnedDeliveredColdContainerGroupedProducts;
                    break;
                case REPLACED:
                    groupedProducts = replacedGroupedProducts;
                    break;
                // Container-only types such as CONTAINER_TOTAL are rejected here, which aborts the
                // whole build.
                default:
                    throw new Exception("Wrong Query Type!");
            }

            // Appends to the existing list or starts a new one, so records keep input order within
            // each list.
            if (groupedProducts.get(key) != null)
                groupedProducts.get(key).add(pr);
            else {
                final List<ProductSearchCriteria> productsList = new ArrayList<>();
                productsList.add(pr);
                groupedProducts.put(key, productsList);
            }
        }

        // Each call fills its own summary map from its own grouping map, so the order of these
        // calls does not change any result.
        StockSummaries.aggregateQuantities(totalGroupedProducts, totalSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(returnedGroupedProducts, returnedSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(receivedGroupedProducts, receivedSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(damagedGroupedProducts, damagedSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(soldGroupedProducts, soldSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(coldGroupedProducts, coldSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(returnedDeliveredColdContainerGroupedProducts,
                returnedDeliveredColdContainerSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(repoReceivedGroupedProducts, repoReceivedSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(repoDamagedGroupedProducts, repoDamagedSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(coldNonDeterminedGroupedProducts, coldNonDeterminedSummaries, thirdUnits);

        StockSummaries.aggregateQuantities(replacedGroupedProducts, replacedSummaries, thirdUnits);

        final List<OrderLine> orderLines = new ArrayList<>();
        for (final StockKey key : keys) {
            final OrderLine currentLine = new OrderLine(key.productId);
            if (key.lotId != null) {
                final ProductDetail productDetail = new ProductDetail();
                productDetail.setId(key.lotId);
                currentLine.setSource(productDetail);
            }

            // Stock lines are flagged false, the opposite of container lines.
            currentLine.setProductFlag(false);

            // Units depend only on the product id and are set before any quantity, whereas
            // ContainerReportBuilder picks the first unit by the container flag.
            applyUnits(currentLine, firstUnits, thirdUnits, secondUnits);

            final ProductSearchCriteria total = totalSummaries.get(key);
            final ProductSearchCriteria returned = returnedSummaries.get(key);
            final ProductSearchCriteria received = receivedSummaries.get(key);
            final ProductSearchCriteria damaged = damagedSummaries.get(key);
            final ProductSearchCriteria sold = soldSummaries.get(key);
            final ProductSearchCriteria cold = coldSummaries.get(key);
            final ProductSearchCriteria returnedDeliveredColdContainer =
                    returnedDeliveredColdContainerSummaries.get(key);
            final ProductSearchCriteria repoReceived = repoReceivedSummaries.get(key);
            final ProductSearchCriteria repoDamaged = repoDamagedSummaries.get(key);
            final ProductSearchCriteria coldNonDetermined = coldNonDeterminedSummaries.get(key);
            final ProductSearchCriteria replaced = replacedSummaries.get(key);

            // Quantities add onto the line's current values, while name, code, unit id and custom
            // price are overwritten by each non-null summary, so the last non-null summary in this
            // order decides those fields.
            StockSummaries.applyStockEntry(total, currentLine);
            StockSummaries.applyStockEntry(returned, currentLine);
            StockSummaries.applyStockEntry(received, currentLine);
            StockSummaries.applyStockEntry(damaged, currentLine);
            StockSummaries.applyStockEntry(sold, currentLine);
            StockSummaries.applyStockEntry(cold, currentLine);
            StockSummaries.applyStockEntry(returnedDeliveredColdContainer, currentLine);
            StockSummaries.applyStockEntry(repoReceived, currentLine);
            StockSummaries.applyStockEntry(repoDamaged, currentLine);
            StockSummaries.applyStockEntry(coldNonDetermined, currentLine);
            StockSummaries.applyStockEntry(replaced, currentLine);
            // Only the discount flag is set here, since this builder takes no tax flag.
            currentLine.setHasDiscount(hasDiscount);
            orderLines.add(currentLine);
        }
        return orderLines;
    }

    /**
     * Each unit is looked up by product id only when its array is given. A product missing from a
     * given array gets a null unit, which is what LongSparseArray.get returns for an absent key.
     */
    private static void applyUnits(OrderLine orderLine, LongSparseArray<MeasurementUnit> firstUnits,
                                   LongSparseArray<MeasurementUnit> thirdUnits, LongSparseArray<MeasurementUnit> secondUnits) {
        if (firstUnits != null)
            orderLine.setFirstUnit(firstUnits.get(orderLine.getProductId()));
        if (secondUnits != null)
            orderLine.setSecondUnit(secondUnits.get(orderLine.getProductId()));
        if (thirdUnits != null)
            orderLine.setThirdUnit(thirdUnits.get(orderLine.getProductId()));
    }

}
