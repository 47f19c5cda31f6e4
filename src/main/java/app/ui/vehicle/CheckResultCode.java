/*
 * Outcomes of a sales item check; SalesItemChecker maps the inventory control setting onto them.
 */
package app.ui.vehicle;

public enum CheckResultCode {
    SALES_DOC_ITEM_CHECKING_TRUE,
    SALES_DOC_ITEM_CHECKING_DUPLICATE_ITEM,
    SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE,
    SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING,
    SALES_DOC_ITEM_VEHICLE_CHECKING_CONTROL_NOT_SET
}
