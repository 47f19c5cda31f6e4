/*
 * Maps rows of TBL_DM_CONTAINER_PRODUCT, each pairing one Container2 with one Product2. Each row
 * carries its own copy of product columns such as names, codes, priorities and Int flags,
 * alongside columns that Product2 lacks.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique (FK_CONTAINER, FK_PRODUCT) index allows one row per container and product: inserting
 * container 3 with product 9 twice collides, though a null in either column escapes the check.
 * Because FK_CONTAINER leads that index, it also serves lookups by container, so only FK_PRODUCT
 * gets a separate index. Neither key has a delete action, so where foreign keys are enforced a
 * referenced container or product cannot be deleted.
 */
@Entity(
    tableName = LormeLix.TABLE_NAME,
    indices = [
        Index("FK_CONTAINER", "FK_PRODUCT", unique = true),
        Index("FK_PRODUCT")
    ],
    foreignKeys = [
        ForeignKey(
            entity = Container2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CONTAINER"]
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"]
        )
    ]
)
/**
 * FK_SLOF, FK_RECOMMENDATION_DOC, FK_UNIT and FK_CUSTOMER are unconstrained ids. Nothing in the
 * schema keeps the copied product columns in step with Product2, so they hold whatever was last
 * written here.
 */
class LormeLix(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CONTAINER") var fkContainer: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "STOCK_DATE") var stockDate: Long? = null,
    @ColumnInfo(name = "IMAGES_LAST_FETCH_DATE") var imagesLastFetchDate: Long? = null,
    @ColumnInfo(name = "IS_FREE") var isFree: Int? = null,
    @ColumnInfo(name = "SECOND_CODE") var secondCode: String? = null,
    @ColumnInfo(name = "DEFINITION_DATE") var definitionDate: Long? = null,
    @ColumnInfo(name = "LATIN_NAME") var latinName: String? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_SLOF") var fkSlof: Long? = null,
    @ColumnInfo(name = "USER_CAN_INSERT_TRACKING_FACTOR") var userCanInsertTrackingFactor: Int? = null,
    @ColumnInfo(name = "PRODUCT_SUSPENDED") var productSuspended: Int? = null,
    @ColumnInfo(name = "IS_CONTAINER") var isContainer: Int? = null,
    @ColumnInfo(name = "GENERIC_CODE") var genericCode: String? = null,
    @ColumnInfo(name = "FULL_NAME") var fullName: String? = null,
    @ColumnInfo(name = "GENERIC_NAME") var genericName: String? = null,
    @ColumnInfo(name = "FK_RECOMMENDATION_DOC") var fkRecommendationDoc: Long? = null,
    @ColumnInfo(name = "FK_UNIT") var fkUnit: Long? = null,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null,
    @ColumnInfo(name = "ORDER_PRIORITY") var orderPriority: Int? = null,
    @ColumnInfo(name = "INVOICE_PRIORITY") var invoicePriority: Int? = null,
    @ColumnInfo(name = "GIFT_INTERPRETATION") var giftInterpretation: String? = null,
    @ColumnInfo(name = "RESPITE_INTERPRETATION") var respiteInterpretation: String? = null,
    @ColumnInfo(name = "ANY_GIFT_INTERPRETATION_EXIST") var anyGiftInterpretationExist: Int? = null,
    @ColumnInfo(name = "RESPITE_INTERPRETATION_COUNT") var respiteInterpretationCount: Int? = null,
    @ColumnInfo(name = "IS_FORCED_PRODUCT") var isForcedProduct: Int? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CONTAINER_PRODUCT"
    }
}
