/*
 * Sort keys SortDialog reports; their order matches its option rows.
 */
package app.dialog;

public enum SortKey {
                     DEFAULT,
                     PRODUCT_AND_CONTAINER_NAME,
                     PRODUCT_AND_CONTAINER_CODE,
                     HEALTHY_QUANTITY
}
