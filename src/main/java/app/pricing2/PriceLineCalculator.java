/*
 * Sums, for one product and center, the client-note rate of each matching sales-document line,
 * converted to the product's first unit as rate × factor × sdRatio / (divisor × dsRatio);
 * StockAllocator uses it for statistic lines.
 */
package app.pricing2;

import app.model2.AbstractRecord;
import app.model2.Product2;
import model.SalesDocItem;
import app.sales.ServiceLocator;
import app.service.SaleService;
import app.ui.helpers.AppUtils;

import java.util.List;

public class PriceLineCalculator {

    protected static Double sumPriceLines(List<? extends SalesDocItem> items, Product2 item, Double dsRatio, Double sdRatio, Long centerId) {
        double result = 0.0;

        SaleService saleDb = ServiceLocator.getStatisticsSaleService();

        // A null list yields 0, and lines without an id are skipped because the client note is
        // looked up by id.
        if (items == null)
            return result;

        for (SalesDocItem curr : items) {
            if (curr.getId() == null)
                continue;

            Long currCenter = null;
            if (curr.getCenter() != null)
                currCenter = curr.getCenter().getId();

            if (curr.getProductUnit().getProduct().getId().longValue() == item.getId().longValue()
                    && AppUtils.longEquals(centerId, currCenter)) {
                AbstractRecord ds = saleDb.findClientNote(curr.getId(), true);
                double amnt = ds.getRate() * curr.getProductUnit().getFactor() * sdRatio;
                Double curRatio = curr.getProductUnit().getDivisor() * dsRatio;
                result += (amnt / curRatio);
            }
        }

        return result;
    }

}
