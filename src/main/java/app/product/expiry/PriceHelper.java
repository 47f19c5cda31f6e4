/*
 * Resolves prices for a product and a unit of measurement. findPrices and filterPrices take
 * candidate records from the pricing service and keep those matching the measurement and the price
 * type with code "1"; filterPrices also requires the unit to match. getPrice and hasConflict treat
 * differing labels among the matches as a conflict. getPriceItems works instead from the product's
 * own price list, limited to its default units.
 */
package app.product.expiry;

import app.model2.MeasurementRecord;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.PricingRecord;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.sales.ServiceLocator;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public class PriceHelper {

    private static boolean hasConflictingValues(List<PricingRecord> itemPrices) {
        // Labels are compared with the first record's label, and later null labels are ignored.
        // For example, [A, null, A] has no conflict, [A, B] has one, and an empty list never
        // conflicts.
        if (!itemPrices.isEmpty()) {
            String priceLabel = itemPrices.get(0).getLabel();
            for (int i = 1; i < itemPrices.size(); i++) {
                PricingRecord current = itemPrices.get(i);
                if (current.getLabel() != null && !current.getLabel().equals(priceLabel)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<PricingRecord> getPriceItems(Product2 product) {
        List<PricingRecord> lastLabeled = new ArrayList<>();
        List<PricingRecord> nonLabeled = new ArrayList<>();
        for (ProductUnit attribute : product.getAttributes()) {
            for (PricingRecord productItemPrice : product.getPrices()) {
                // Only default units contribute; a price matches when its batch id equals the
                // unit's measurement id.
                if (attribute.isDefault()) {
                    if (attribute.getMeasurement().getId().equals(productItemPrice.getBatchId())) {
                        if (productItemPrice.getLabel() == null || productItemPrice.getLabel().isEmpty()) {
                            nonLabeled.add(productItemPrice);
                        } else {
                            lastLabeled.add(productItemPrice);
                        }
                    }
                }
            }
        }
        // Prices with a null or empty label take precedence; labeled prices are returned only when
        // no unlabeled price matched.
        if (!nonLabeled.isEmpty()) {
            return nonLabeled;
        }
        return lastLabeled;
    }

    public static Double getPrice(Product2 product, MeasurementRecord measurement) {
        List<PricingRecord> prices = findPrices(product, measurement);
        // Returns null when nothing matches or the labels conflict; otherwise it parses the first
        // match's factor, so a non-numeric factor throws NumberFormatException.
        return prices.isEmpty() || hasConflictingValues(prices) ? null
                : Double.parseDouble(prices.get(0).getFactor());
    }

    @NonNull
    public static List<PricingRecord> findPrices(Product2 product,
                                                 MeasurementRecord measurementRecord) {
        List<PricingRecord> matches = new ArrayList<>();
        for (PricingRecord productItemPrice : ServiceLocator
                .getPricingService()
                .listProductGroups(product.getAmount())) {
            // The price type lookup runs for each record whose batch id matches the measurement.
            if (measurementRecord.getId().equals(productItemPrice.getBatchId()) &&
                    getPriceType().getId().equals(productItemPrice.getItemId())) {
                matches.add(productItemPrice);
            }
        }
        return matches;
    }

    public static boolean hasConflict(Product2 product, MeasurementRecord measurement) {
        return hasConflictingValues(findPrices(product, measurement));
    }

    @NotNull
    public static List<PricingRecord> filterPrices(@NonNull Product2 product, @NonNull MeasurementRecord measurementRecord, @NonNull Order2 navigationUnit) {
        // CollectionsKt.filter returns a new list holding the records that pass matchesPrice.
        return CollectionsKt.filter(ServiceLocator.getPricingService().listProductGroups(product.getAmount()), (p) -> matchesPrice(measurementRecord, navigationUnit, p));
    }

    private static Boolean matchesPrice(MeasurementRecord measurementRecord, Order2 navigationUnit, PricingRecord p) {
        return measurementRecord.getId().equals(p.getBatchId()) &&
                PriceHelper.getPriceType().getId().equals(p.getItemId()) && p.getUnitId().equals(navigationUnit.getId());
    }

    private static NamedEntry getPriceType() {
        String priceTypeCode = "1";
        // Each call fetches the price type afresh from the stock service's PRICE_TYPE entries by
        // code.
        NamedEntry priceTypeOne = ServiceLocator
                .getStockService()
                .findAddress("PRICE_TYPE", priceTypeCode);
        return priceTypeOne;
    }
}
