/*
 * Maps one line of a previously issued invoice, held under a LatestInvoicesInfo2 header through
 * FK_INVOICES_INFO. Product, unit and payment details (PRODUCT_ID, PRODUCT_NAME, UNIT_ID,
 * UNIT_NAME, PAYMENT_AGREEMENT_NAME) are stored as plain columns rather than as foreign keys.
 * Lines nest through FK_ITEM_PARENT, and ReturnInvoiceItem rows may point at a line here. Deleting
 * the header, or the Customer2 row that header cascades from, removes its lines.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.entity.SalesPolicy2

/**
 * Only FK_INVOICES_INFO cascades. FK_ITEM_PARENT refers back to this table with the default
 * NO_ACTION, so a parent line can only be deleted together with its children in one statement. A
 * ReturnInvoiceItem pointing at a line blocks that line's deletion the same way.
 * FK_LKP_PRODUCT_TYPE and FK_LKP_TYPE both reference Lookup, so each must hold the id of an
 * existing Lookup row or be null.
 */
@Entity(
    tableName = "TBL_DM_INVOICES_ITEM",
indices = [
    Index(value = ["FK_LKP_PRODUCT_TYPE"]),
    Index(value = ["FK_TRACKING_FACTOR_COLLECTION"]),
    Index(value = ["FK_LKP_TYPE"]),
    Index(value = ["FK_ITEM_PARENT"]),
    Index(value = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]),
    Index(value = ["FK_PRODUCT_PACK"]),
    Index(value = ["FK_PRODUCT_PACK_ITEM"]),
    Index(value = ["FK_INVOICES_INFO"])
],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_PRODUCT_TYPE"]
        ),
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_TYPE"]
        ),
        ForeignKey(
            entity = InvoicesItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ITEM_PARENT"]
        ),
        ForeignKey(
            entity = SalesPolicy2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLPLCY_FREE_PRODUCT_POLICY"]
        ),
        ForeignKey(
            entity = NorriLia2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_PACK"]
        ),
        ForeignKey(
            entity = PrdtItemNorriLia::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_PACK_ITEM"]
        ),
        ForeignKey(
            entity = LatestInvoicesInfo2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_INVOICES_INFO"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * FK_SLAR and FK_ADRS have no constraint or index, so unlike the keys above they are not checked,
 * and a query filtering on them scans the table. IS_DELETED declares a schema default of 0, but
 * Room's insert binds every field, so a null here is stored as NULL rather than 0; the default
 * applies only to inserts that leave the column out. RECEIVABLE_AMOUNT, SALES_AREA_ID and
 * ORDER_INDEX are text, so ordering them in SQL compares characters and places '100' before '20'.
 */
class InvoicesItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_PRODUCT_TYPE") var fkLkpProductType: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_ITEM_PARENT") var fkItemParent: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY_FREE_PRODUCT_POLICY") var fkSlplcyFreeProductPolicy: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK") var fkProductPack: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK_ITEM") var fkProductPackItem: Long? = null,
    @ColumnInfo(name = "FK_INVOICES_INFO") var fkInvoicesInfo: Long? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "FREE_PRODUCT_CONDITION_ROW_ID") var freeProductConditionRowId: Long? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "PRODUCT_PACK_QUANTITY") var productPackQuantity: String? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "ORDER_INDEX") var orderIndex: String? = null,
    @ColumnInfo(name = "PRODUCT_CODE") var productCode: String? = null,
    @ColumnInfo(name = "PRODUCT_ID") var productId: Long? = null,
    @ColumnInfo(name = "PRODUCT_NAME") var productName: String? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "SALES_AREA_ID") var salesAreaId: String? = null,
    @ColumnInfo(name = "UNIT_ID") var unitId: Long? = null,
    @ColumnInfo(name = "UNIT_NAME") var unitName: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "RECEIVABLE_AMOUNT") var receivableAmount: String? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "PAYMENT_AGREEMENT_ID") var paymentAgreementId: String? = null,
    @ColumnInfo(name = "PAYMENT_AGREEMENT_NAME") var paymentAgreementName: String? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "SETTLEMENT_DATE") var settlementDate: Long? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "MODIFIED_NUMBER") var modifiedNumber: String? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "FK_ADRS") var fkAdrs: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
