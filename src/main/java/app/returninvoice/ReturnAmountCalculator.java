package app.returninvoice;

import app.model2.Listing;
import app.model2.MeasurementRecord;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;
import app.sales.ServiceLocator;

/**
 * Converts an amount from one unit into the seller's price unit. For example, a price ratio of 2,
 * a source ratio of 12 and a seller ratio of 6 turn an amount of 5 into 2*(12/6)*5 = 20.
 */
public class ReturnAmountCalculator {
    public static Double calculateProportionalAmount(Double amount, MeasurementRecord fromUnit, DrataNoItem item, Listing sellerPrice){
        // The price's note must hold a numeric string, or parseDouble throws. A min price of 0
        // gives infinity or NaN.
        double sellerPriceRatio = Double.parseDouble(sellerPrice.getNote()) / sellerPrice.getMinPrice();
        Double sellerItemRatio = getItemRatio(sellerPrice.getSeller(), item);
        double srcItemRatio = getItemRatio(fromUnit, item);
        // A seller unit the product does not have gives a ratio of 0, which makes this infinite or
        // NaN.
        return sellerPriceRatio * (srcItemRatio/sellerItemRatio) * amount;
    }

    /**
     * Returns numerator/denominator for the product unit whose measurement server id equals type's
     * server id. Returns 0 when type is null or no unit matches.
     */
    public static Double getItemRatio(MeasurementRecord type, DrataNoItem item){
        Double ratio = 0d;
        if (type != null){
            // units are loaded lazily when the product has none yet
            if (item.getProductInfo().getProduct().getUnits() == null || item.getProductInfo().getProduct().getUnits().isEmpty())
                item.getProductInfo().getProduct().setAttributes(ServiceLocator.getProductService().listSaleItemsForProduct(item.getProductInfo().getProduct().getId(), false));
            for (ProductUnit unit: item.getProductInfo().getProduct().getUnits()){
                if (unit.getMeasurement().getSecondaryId().equals(type.getSecondaryId())) {
                    ratio = unit.getFactor() / unit.getDivisor();
                    break;
                }
            }
        }
        return ratio;
    }
}
