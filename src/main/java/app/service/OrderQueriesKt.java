/*
 * Static helper over the SaleService passed first; its body throws UnsupportedOperationException
 * on every call, so it never returns a count.
 */
package app.service;

import java.util.List;

public final class OrderQueriesKt {

    public static int searchSaleQueries(SaleService $this$searchSaleQueries, String[] caller, List whereClause, boolean caller1,
            Long pagedElementFactory, Long priceList, List output, String itemType,
            Long itemPrice,
            Long customer,
            Long itemQuantity) {
        throw new UnsupportedOperationException();
    }
}
