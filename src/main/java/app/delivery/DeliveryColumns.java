/*
 * Holds column-name arrays used as query projections for delivery, product, product-detail and
 * container rows, and each array starts with the BaseColumns _ID column.
 */
package app.delivery;

import android.provider.BaseColumns;

public interface DeliveryColumns extends BaseColumns {

    /**
     * Interface fields are implicitly final, so the array references cannot be replaced, but any
     * caller can still overwrite an entry inside an array.
     */
    public static String[] DELIVERY_PROJECTION = {
            _ID,
            "FK_TOUR",
            "DELIVERY_DATE",
            "CHANGE_DATE",
            "CREATE_DATE",
            "FK_LKP_STATUS",
            "FK_LKP_PLANT",
            "VEHICLE_NUMBER",
            "VEHICLE_ID",
            "DELIVERY_TYPE"
    };

    /**
     * Product rows link back to a delivery through FK_VEHICLE_REPOSITORY_DELIVERY, as container
     * rows do.
     */
    public static String[] PRODUCT_PROJECTION = {
            _ID,
            "FK_VEHICLE_REPOSITORY_DELIVERY",
            "FK_PRODUCT",
            "FK_TRACKING_FACTOR_COLLECTION",
            "FK_MAIN_BROKER",
    };

    /**
     * Detail rows point at a product row through FK_VHCL_RPSTRY_DLVRY_PRDT and split the quantity
     * into healthy and waste columns.
     */
    public static String[] PRODUCT_DETAIL_PROJECTION = {
            _ID,
            "FK_VHCL_RPSTRY_DLVRY_PRDT",
            "FK_MEUN",
            "HEALTHY_QUANTITY",
            "WASTE_QUANTITY",
    };

    public static String[] CONTAINER_PROJECTION = {
            _ID,
            "FK_VEHICLE_REPOSITORY_DELIVERY",
            "FK_CONTAINER",
            "FK_MEUN",
            "AMOUNT",
            "FK_MAIN_BROKER",
            "TOTAL_QUANTITY"
    };
}
