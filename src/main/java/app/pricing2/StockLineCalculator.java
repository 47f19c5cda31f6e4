/*
 * Same summation as PriceLineCalculator, but each matching line's rate comes from the client
 * service's replaced-item record; StockAllocator uses it for replaced return lines.
 */
package app.pricing2;

import app.model2.AbstractRecord;
import app.model2.Product2;
import model.SalesDocItem;
import app.sales.ServiceLocator;
import app.service.ClientService;
import app.ui.helpers.AppUtils;

import java.util.List;

public class StockLineCalculator {

    protected static Double sumStockLines(List<? extends SalesDocItem> items, Product2 item, Double dsRatio, Double sdRatio, Long centerId) {
        double result = 0.0;

        ClientService clientDb = ServiceLocator.getClientService();

        if (items == null)
            return result;

        for (SalesDocItem curr : items) {
            // Lines without an id are skipped because the replaced item is looked up by id.
            // Example: rate 4, factor 6, divisor 2 and both ratios 1 give 12.
            if (curr.getId() == null)
                continue;
            Long currCenter = null;
            if (curr.getCenter() != null)
                currCenter = curr.getCenter().getId();

            if (curr.getProductUnit().getProduct().getId().longValue() == item.getId().longValue()
                    && AppUtils.longEquals(currCenter, centerId)) {
                AbstractRecord ds = clientDb.findReplacedItem(curr.getId());
                double amnt = ds.getRate() * curr.getProductUnit().getFactor() * sdRatio;
                Double curRatio = curr.getProductUnit().getDivisor() * dsRatio;
                result += (amnt / (curRatio));

            }
        }

        return result;
    }

}
