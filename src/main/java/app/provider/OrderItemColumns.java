/*
 * Column names used for order item queries, with BaseColumns' _id first in the projection.
 */
package app.provider;

import android.provider.BaseColumns;

public interface OrderItemColumns extends BaseColumns {

    /**
     * Projection.
     */
    String[] PROJECTION = {"_id", "SRV_PK", "NAME", "CODE"};

}
