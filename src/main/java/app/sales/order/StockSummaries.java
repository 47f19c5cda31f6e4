/*
 * Holds the two steps shared by the stock and container report builders. The first collapses a
 * list of records per key into one summed record. The second credits such a summary to an
 * OrderLine quantity field chosen by its type. The builders call aggregateQuantities once per type
 * group, then applyStockEntry for each summary of a key in a fixed order.
 */
package app.sales.order;

import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.sg.norsalor.processor.model.MeasurementUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StockSummaries {

    /**
     * For each key with a non-empty list, sums each record's quantity, converted through the
     * product's unit from map when one is found and taken as raw ratio1 otherwise, and stores a
     * copy of the first record carrying that sum. For example, raw quantities 2.0 and 3.5 with no
     * unit give a summary with ratio1 5.5, whose name, type and active flag come from the 2.0
     * record. Keys with a null or empty list get no summary.
     */
    public static void aggregateQuantities(final Map<StockKey, List<ProductSearchCriteria>> productSearchCriterias,
                                           final Map<StockKey, ProductSearchCriteria> groupedProducts, @Nullable final LongSparseArray<MeasurementUnit> map) {
        // Iterates a copy of the key set rather than the source map's live view.
        final List<StockKey> keys = new ArrayList<>(productSearchCriterias.keySet());
        for (final StockKey key : keys) {
            final List<ProductSearchCriteria> list = productSearchCriterias.get(key);
            if (list != null && list.size() > 0) {
                double sum = 0L;
                for (final ProductSearchCriteria pr : list) {
                    final MeasurementUnit unit = map != null ? map.get(key.productId) : null;
                    sum += unit != null ? pr.convertQuantity(unit) : pr.getRatio1();
                }
                final ProductSearchCriteria criteria = list.get(0).copy();
                criteria.setRatio1(sum);
                groupedProducts.put(key, criteria);
            }
        }
    }

    /**
     * Ignores a null summary. Otherwise it adds the quantity to the chosen field's current value,
     * so applying two summaries of the same type sums them, while the descriptive fields are
     * replaced outright. A type with no case here throws UnsupportedOperationException.
     */
    public static void applyStockEntry(ProductSearchCriteria stock, OrderLine orderline) {
        if (stock != null) {
            orderline.setProductName(stock.getName());
            orderline.setProductCode(stock.getCode());
            // The record's parent id, which also serves as the key's location id, becomes the
            // line's unit id.
            orderline.setUnitId(stock.getParentId());
            orderline.setCustomPrice(stock.isActive());
            final Double ratio1 = stock.getRatio1();
            final StockSummaryType stockType = stock.getType();

            switch (stockType) {
                case TOTAL:
                case CONTAINER_TOTAL:
                    orderline.setInitialQuantity(orderline.getInitialValue() + ratio1);
                    break;
                case UNHEALTHY:
                case UNHEALTHY_BASED:
                    orderline.setReturnedQuantity(orderline.getReturnedValue() + ratio1);
                    break;
                case HEALTHY:
                case HEALTHY_BASED:
                    orderline.setReceivedQuantity(orderline.getReceivedValue() + ratio1);
                    break;
                case UNDETERMINED_SALE:
                    orderline.setDamagedQuantity(orderline.getDamagedValue() + ratio1);
                    break;
                case USER_DELIVERED_HOT:
                    orderline.setSoldQuantity(orderline.getSoldQuantity() + ratio1);
                    break;
                case USER_DELIVERED_COLD_DEFINITIVE:
                    orderline.setLostQuantity(orderline.getLostValue() + ratio1);
                    break;
                case USER_DELIVERED_COLD_NON_DEFINITIVE:
                    orderline.setTransferredQuantity(orderline.getTransferredValue() + ratio1);
                    break;
                case REPO_HEALTHY_DELIVERED:
                    orderline.setDiscountValue(orderline.getDiscountValue() + ratio1);
                    break;
                case REPO_UNHEALTHY_DELIVERED:
                    orderline.setRefundValue(orderline.getRefundValue() + ratio1);
                    break;
                case DELIVERY_CONTAINER:
                    orderline.setExtraValue(orderline.getExtraValue() + ratio1);
                    break;
                case RETURNED_DELIVERY_CONTAINER:
                    orderline.setRemainingQuantity(orderline.getRemainingValue() + ratio1);
                    break;
                case DELIVERED_CONTAINER_TOTAL_QUANTITY:
                    orderline.setTaxAmount(orderline.getTaxAmount() + ratio1);
                    break;
                case COLD_DEFINITIVE_NON_DETERMINED:
                    orderline.setAdjustmentValue(orderline.getAdjustmentValue() + ratio1);
                    break;
                case REPLACED:
                    orderline.setExchangeQuantity(orderline.getExchangeQuantity() + ratio1);
                    break;
                default:
                    throw new UnsupportedOperationException("stockType is not supported");
            }
        }
    }
}
