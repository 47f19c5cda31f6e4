/*
 * Builds order-line lists by merging lines from an optional delegate source with lines read from
 * the measurement-unit service. resolveAll first calls partitionItems, which refills the validIds
 * and pendingIds fields from each product's flag. It then sends pending ids to the delegate and
 * valid ids to findByIds, and joins the two results with the delegate's lines first. The id fields
 * are rebuilt by every resolveAll call and read within that same call.
 */
package app.pricing2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model2.Product2;
import app.sales.ServiceLocator;
import app.sales.order.OrderLine;
import app.service.SalesService;

import java.util.ArrayList;
import java.util.List;

public class CachingPriceSource extends BasePriceSource {
    private List<Long> pendingIds;

    private List<Long> validIds;

    private SalesService itemLookup;

    public CachingPriceSource(@Nullable PriceSource delegate) {
        super(delegate);
        itemLookup = ServiceLocator.getSalesService();
    }

    private void partitionItems(List<Product2> items) {
        validIds = new ArrayList<>();
        pendingIds = new ArrayList<>();

        for (Product2 item : items) {
            // A missing flag is filled once from isBatchExpired and stored on the product, so
            // later calls reuse it; true sends the id to validIds, false to pendingIds.
            if (item.getFlag() == null)
                item.setFlag(itemLookup.isBatchExpired(item.getId()));
            if (item.getFlag())
                validIds.add(item.getId());
            else
                pendingIds.add(item.getId());
        }
    }

    @Nullable
    @Override
    public List<OrderLine> findByIds(@NonNull Long viewingId, @NonNull List<Long> itemIds) {
        return db.findOrderLinesByIds(viewingId, itemIds);
    }

    @Nullable
    @Override
    public List<OrderLine> findAll(@NonNull Long viewingId) {
        List<OrderLine> result = null;
        // With a delegate the result is a fresh list of the delegate's lines followed by the base
        // lines, empty rather than null when both return null; without one, the service's list,
        // possibly null, is returned as is.
        if (delegate != null) {
            List<OrderLine> delegateResult = delegate.findAll(viewingId);
            if (delegateResult != null)
                result = new ArrayList<>(delegateResult);
            else
                result = new ArrayList<>();

            List<OrderLine> fromDb = db.findBaseOrderLines(viewingId);
            if (fromDb != null)
                result.addAll(fromDb);
        } else {
            result = db.findBaseOrderLines(viewingId);
        }

        return result;
    }

    /**
     * Without a delegate, pending ids are not looked up at all and only lines for valid ids are
     * returned.
     */
    @Nullable
    public List<OrderLine> resolveAll(@NonNull Long viewingId, @NonNull List<Product2> items) {
        partitionItems(items);
        List<OrderLine> result;
        if (delegate != null) {
            List<OrderLine> delegateResult = delegate.findByIds(viewingId, pendingIds);
            if (delegateResult == null)
                result = new ArrayList<>();
            else
                result = new ArrayList<>(delegateResult);

            List<OrderLine> fromDb = findByIds(viewingId, validIds);
            if (fromDb != null)
                result.addAll(fromDb);
        } else {
            result = findByIds(viewingId, validIds);
        }
        return result;
    }
}
