/*
 * Supplies AppDatabase with the Room InvalidationTracker that watches a fixed list of tables for
 * writes, so Room can tell observers, such as observable queries, which tables changed after a
 * transaction. The class overrides one method, createInvalidationTracker, which Room calls while
 * it sets up the database and before any observer can be registered. Both helper maps it passes
 * are empty. The tracker therefore works only with the listed table names: no table is remapped to
 * a shadow table and no view is expanded into the tables it reads.
 */
package com.sg.norsalor.refactor.local

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.InvalidationTracker
import java.util.HashMap

/**
 * The class declares no fields of its own, and parameters = 0 tells Compose that its stability
 * does not depend on any type parameter.
 */
@StabilityInferred(parameters = 0)
class AppDatabase_Impl : AppDatabase() {

  /**
   * Builds a new tracker on each call and passes this database as the first argument, so the
   * tracker runs its change-tracking queries against this same database instance.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Maps a table name to a shadow table whose changes stand in for it. Created with capacity 0
    // and never filled, so every listed table is watched under its own name.
    val shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    // Maps a view name to the set of tables the view reads. Left empty, so an observer that names
    // a view has nothing to expand it to and is matched only against the table names passed below.
    val viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // Each name after the two maps is a table the tracker can report changes for, and Room gives
    // each one an internal id by its position in this list. Room rejects an observer that asks for
    // a name missing from this list when the observer is added. A table whose changes must reach
    // observers therefore has to appear here as well as in the schema. The names are passed as one
    // vararg list, with TBL_GN_ and TBL_DM_ tables mixed in the same sequence.
    return InvalidationTracker(this, shadowTablesMap, viewTables, "TBL_DM_ACCESS_PERMISSION",
        "TBL_GN_LOOKUP", "TBL_DM_CUSTOMER", "TBL_DM_ACCOUNT_INFO", "TBL_DM_BANK",
        "TBL_DM_ACCOUNT_RECEIPT_ITEM", "TBL_DM_ERROR_MESSAGE", "TBL_DM_LOCATION",
        "TBL_DM_REGIONAL_DIVISION", "TBL_DM_ADDRESS", "TBL_GN_USER", "TBL_DM_SALE_OFFICE",
        "TBL_DM_USER_SALE_OFFICE_INF", "TBL_DM_ADMINISTRATION_PAGE", "TBL_DM_CATEGORY",
        "TBL_DM_CURRENCY", "TBL_DM_MAIN_BROKER", "TBL_DM_PLANTS", "TBL_DM_STORE",
        "TBL_DM_WARNING_MESSAGE", "TBL_DM_TOUR", "TBL_DM_VEHICLE_REPOSITORY_DELIVERY",
        "TBL_DM_DISTRIBUTION_ASSIGNMENT", "TBL_DM_PAYMENT_AGREEMENT", "TBL_DM_SALES_ACCOUNT",
        "TBL_DM_SALES_AREA", "TBL_DM_SALES_TYPE", "TBL_DM_TOUR_ITEM",
        "TBL_DM_COLD_DEFINITIVE_INVOICE", "TBL_DM_PRODUCT", "TBL_DM_MEASUREMENT_UNIT",
        "TBL_DM_PRODUCT_GROUP", "TBL_DM_PRODUCT_PACK", "TBL_DM_TRACKING_FACTOR",
        "TBL_DM_TRACKING_FACTOR_COLLECTION", "TBL_DM_PRDT_ITEM_PRODUCT_PACK",
        "TBL_DM_PRDT_MEUN_INF", "TBL_DM_SALES_POLICY",
        "TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM",
        "TBL_DM_COLD_DEFINITIVE_INVOICE_POLICY_RESULT", "TBL_DM_TOUR_ITEM_ACTIVITY",
        "TBL_DM_ORDER_ASSIGNMENT", "TBL_DM_SALES_ASSIGNMENT",
        "TBL_DM_COLD_NON_DEFINITIVE_INVOICE", "TBL_DM_PRODUCT_SALES_OFFICE_INF",
        "TBL_DM_PRODUCT_INVENTORY", "TBL_DM_ORDER_ASSIGNMENT_ITEM",
        "TBL_DM_SALES_ASSIGNMENT_ITEM", "TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM",
        "TBL_DM_COLD_NON_DEFINITIVE_INVOICE_POLICY_RESULT",
        "TBL_DM_COLLECTION_LIST_ITEM", "TBL_DM_CONTAINER", "TBL_DM_CONTAINER_DOC",
        "TBL_DM_CONTAINER_DOC_ITEM", "TBL_DM_CONTAINER_PRODUCT", "TBL_DM_CORPORATION",
        "TBL_DM_CUSTOMER_ATTACHMENT", "TBL_DM_CUSTOMER_BANK_ACCOUNT", "TBL_DM_CUSTOMER_EXT",
        "TBL_DM_EXTRA_FIELD", "TBL_DM_CUSTOMER_EXTRA_FIELD_INF", "TBL_DM_PRODUCT_LIST",
        "TBL_DM_CUSTOMER_PRODUCT_LIST", "TBL_DM_CUSTOMER_SURVEY", "TBL_DM_TAG",
        "TBL_DM_CUSTOMER_TAG_INF", "TBL_DM_CUSTOMER_UNAVAILABILITY_INF",
        "TBL_DM_DETAILED_ACCOUNT_INFO", "TBL_DM_DISTRIBUTION_ASSIGNMENT_EXTRA_INFO",
        "TBL_DM_DISTRIBUTION_CONTAINER", "TBL_DM_DISTRIBUTION_PRODUCT",
        "TBL_DM_DISTRIBUTION_SHIFTS", "TBL_DM_DIST_PRDT_AMOUNT",
        "TBL_DM_EXTRA_PRESENCE_DURATION", "TBL_DM_SURVEY_FIELD_SPEC",
        "TBL_DM_SURVEY_LOOKUP", "TBL_DM_FIELD_SPEC_RELATION_SURVEY_LOOKUP_INF",
        "TBL_DM_HOT_SALES_INVOICE", "TBL_DM_HOT_SALES_INVOICE_ITEM",
        "TBL_DM_HSI_POLICY_RESULT", "TBL_DM_LATEST_INVOICES_INFO",
        "TBL_DM_INVOICES_ITEM", "TBL_DM_LATEST_INVOICES_POLICY_RESULT",
        "TBL_DM_LOCATION_TRACKING", "TBL_DM_LOCATION_TRACKING_SETTINGS_LOG",
        "TBL_DM_MAIN_BROKER_TOUR_INF", "TBL_DM_ORDER",
        "TBL_DM_ORDER_ASSIGNMENT_SALES_POLICY_RESULT", "TBL_DM_ORDER_ITEM",
        "TBL_DM_ORDER_SALES_POLICY_RESULT", "TBL_DM_PAYER_TYPE", "TBL_DM_RETURN_PERMIT",
        "TBL_DM_RETURN_INVOICE", "TBL_DM_PAYMENT", "TBL_DM_PAYMENT_ITEM",
        "TBL_DM_PAYMENT_SERVICES_PROVIDER", "TBL_DM_PRDT_PRODUCT_GROUP",
        "TBL_DM_PRDT_PRODUCT_LIST", "TBL_DM_PRESENCE_DURATION",
        "TBL_DM_PRODUCT_ATTACHMENT", "TBL_DM_PRODUCT_BARCODE",
        "TBL_DM_PRODUCT_PLANT_STORE_INF", "TBL_DM_PRODUCT_PRICE", "TBL_DM_PRODUCT_QUOTAS",
        "TBL_DM_PRODUCT_TAG_INF", "TBL_DM_PRODUCT_TRACKING_FACTOR_COLLECTION",
        "TBL_DM_QRCODE_FIELD", "TBL_DM_QUOTA_ITEMS", "TBL_DM_RECEIPT", "TBL_DM_RECEIPT_ITEM",
        "TBL_DM_RECOMMENDATION_DOC", "TBL_DM_RECOMMENDATION_DOC_ITEMS",
        "TBL_DM_REGISTRY_NODE", "TBL_DM_REGISTRY_VALUE", "TBL_DM_RELATED_BROKER",
        "TBL_DM_REPORT", "TBL_DM_REPORT_OBJECT_TYPE_INF", "TBL_DM_REPORT_PARAMETER",
        "TBL_DM_REPORT_PARAMETER_LOOKUP", "TBL_DM_RETURN_REASON",
        "TBL_DM_RETURN_PERMIT_ITEM", "TBL_DM_RETURN_INVOICE_ITEM",
        "TBL_DM_RETURN_INVOICE_POLICY_RESULT", "TBL_DM_RETURN_INVOICE_REPLACED_ITEM",
        "TBL_DM_RETURN_PERMIT_POLICY_RESULT", "TBL_DM_RETURN_PERMIT_REQUEST",
        "TBL_DM_RETURN_PERMIT_REQUEST_ITEM",
        "TBL_DM_RETURN_PERMIT_REQUEST_POLICY_RESULT",
        "TBL_DM_SALES_ASSIGNMENT_POLICY_RESULT", "TBL_DM_SALES_OFFICE_CURRENCY_INF",
        "TBL_DM_SALES_OFFICE_PLANTS_INF", "TBL_DM_SLAR_SLOF_INF",
        "TBL_DM_SURVEY_ACT_DEPENDENCY", "TBL_DM_SURVEY_ENTITY",
        "TBL_DM_SURVEY_ENTITY_GROUP", "TBL_DM_SURVEY_INSTANCE",
        "TBL_DM_SURVEY_INSTANCE_ENTITIES", "TBL_DM_SURVEY_FIELD_VALUES",
        "TBL_DM_SURVEY_RELATION_ENTITY_GROUP_INF", "TBL_DM_SURVEY_RELATION_ENTITY_INF",
        "TBL_DM_SURVEY_RELATION_FIELD_SPEC_INF", "TBL_DM_TRACKING_FACTOR_PRIORITY",
        "TBL_DM_TRACKING_FACTOR_PRIORITY_VALUES", "TBL_DM_UNEXECUTED_ACT_REASON",
        "TBL_DM_TRTM_ACT_UNEXEC_REASON_INF", "TBL_DM_USER_ACCESS_PERMISSION",
        "TBL_DM_USER_MESSAGE", "TBL_DM_USER_MESSAGE_ATTACHMENT", "TBL_DM_USRSLOF_CSMR_INF",
        "TBL_DM_USRSLOF_RGDV_INF", "TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER",
        "TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT",
        "TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT", "TBL_GN_SYNC", "TBL_DM_POLICY_INTERPRETATION",
        "TBL_DM_SUPPLIER", "TBL_DM_PHYSICAL_SHAPE_LOOKUP",
        "TBL_DM_MEDICAL_SPECIFICATION", "TBL_DM_PRODUCT_EXPDATE_INF",
        "TBL_DM_PRODUCT_EXP_DATE_CRITICAL_INTERVAL", "TBL_DM_FAVORITE_PRODUCT",
        "TBL_DM_CUSTOMER_PRODUCT_ASSOCIATE", "TBL_DM_FORCED_PRODUCT_PLAN",
        "TBL_DM_FORCED_PRODUCT_PLAN_ITEM")
  }
}
