/*
 * Declares lookups for groups, measurement units and order lines, queried by route, order,
 * customer, product or item ids. Methods marked @Nullable may return null instead of a list or
 * line, so callers must check the result. findGroup is the only method that declares
 * FinderException.
 */
package data;

import app.distribution.query.TextJoiner;

import app.sales.order.OrderLine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.processor.model.MeasurementUnit;

import java.util.List;
import com.sg.norsalor.dao.exception.FinderException;

public interface ItemRepository {
    TextJoiner findGroup(Long id) throws FinderException;

    MeasurementUnit findMeasurementUnit(Long id);

    List<OrderLine> findItemsInRoute(Long routeId, boolean active);

    @Nullable
    List<OrderLine> findItemsForOrder(Long id);

    MeasurementUnit findUnit(Long measurementUnitId, boolean isPrimary);

    @Nullable
    List<OrderLine> findItemsByIds(@NonNull Long routeId, @NonNull List<Long> productId);

    OrderLine findItem(Long productId, Long itemId, Long customerId);

    MeasurementUnit findUnitByCode(Long code, String type);

    @Nullable
    List<OrderLine> findItemsForCustomer(@NonNull Long id);

    @Nullable
    OrderLine findItemForCustomer(@NonNull Long id, @NonNull Long definitionId);

    boolean hasItem(Long id, Long definitionId);

    @Nullable
    OrderLine findItemByKey(@NonNull Long itemId, @NonNull Long definitionId);

    List<OrderLine> findRouteItems(Long productId, List<Long> customerId);
}
