/*
 * Reads order lines straight from the measurement-unit service with no delegate: findByIds and
 * findAll pass through to the service, and findByItems maps products to their ids before calling
 * findByIds.
 */
package app.pricing2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model2.Product2;
import app.sales.ServiceLocator;
import app.sales.order.OrderLine;
import app.service.MeasurementUnitService;

import java.util.ArrayList;
import java.util.List;

public class DatabasePriceSource implements PriceSource {
    protected MeasurementUnitService db;

    public DatabasePriceSource() {
        db = ServiceLocator.getMeasurementUnitService();
    }

    @Nullable
    @Override
    public List<OrderLine> findByIds(@NonNull Long viewingId, @NonNull List<Long> itemIds) {
        return db.listOrderLinesByIds(viewingId, itemIds);
    }

    @Nullable
    @Override
    public List<OrderLine> findAll(@NonNull Long viewingId) {
        return db.listOrderLinesByPrice(viewingId, false);
    }

    @Nullable
    public List<OrderLine> findByItems(@NonNull Long viewingId, @NonNull List<Product2> items) {
        // The id list keeps the product order and any duplicates; an empty product list still
        // calls findByIds, with an empty id list.
        List<Long> idList = new ArrayList<>();
        for (Product2 item : items)
            idList.add(item.getId());

        return findByIds(viewingId, idList);
    }
}
