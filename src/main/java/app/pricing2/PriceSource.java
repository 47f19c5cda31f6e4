/*
 * Contract for fetching order lines for a viewing id, either for chosen item ids or all; both may
 * return null.
 */
package app.pricing2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sales.order.OrderLine;

import java.util.List;

public interface PriceSource {
    @Nullable
    List<OrderLine> findByIds(@NonNull Long viewingId, @NonNull List<Long> itemIds);

    @Nullable
    List<OrderLine> findAll(@NonNull Long viewingId);
}
