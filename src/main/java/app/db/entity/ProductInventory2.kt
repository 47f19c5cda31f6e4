/*
 * Maps inventory rows to TBL_DM_PRODUCT_INVENTORY. Each row ties a ProductSalesOffice, a
 * PrdtMeasurementInfo, a store, a plant and a TrackingFactorCollection2 to actual and physical
 * Double quantities.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The composite indices serve queries that filter on their leading columns in order. (FK_PLANT,
 * FK_STORE, IS_DELETED, ACTUAL_INVENTORY) can answer equality on plant, store and the deleted flag
 * plus a range on actual inventory. (IS_DELETED, FK_PRD_SLOF, FK_PRDT_MEUN) serves the deleted
 * flag, sales office product and unit. None of the five keys has a delete action, so where foreign
 * keys are enforced a referenced parent cannot be deleted.
 */
@Entity(
    tableName = ProductInventory2.TABLE_NAME,
    indices = [
        Index("FK_PRD_SLOF"),
        Index("FK_PRDT_MEUN"),
        Index("FK_STORE"),
        Index("FK_PLANT"),
        Index("IS_DELETED"),
        Index("FK_TRACKING_FACTOR_COLLECTION"),
        Index("FK_PLANT", "FK_STORE", "IS_DELETED", "ACTUAL_INVENTORY"),
        Index("IS_DELETED", "FK_PRD_SLOF", "FK_PRDT_MEUN")
    ],
    foreignKeys = [
        ForeignKey(
            entity = ProductSalesOffice::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRD_SLOF"]
        ),
        ForeignKey(
            entity = PrdtMeasurementInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRDT_MEUN"]
        ),
        ForeignKey(
            entity = Store::class,
            parentColumns = ["_id"],
            childColumns = ["FK_STORE"]
        ),
        ForeignKey(
            entity = Plants::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PLANT"]
        ),
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"]
        )
    ]
)
/**
 * IS_DELETED defaults to 0 only for inserts that leave it out, so a row written from this class
 * with a null isDeleted stores NULL, which the indexed IS_DELETED filters see as distinct from 0.
 */
class ProductInventory2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRD_SLOF") var fkPrdSlof: Long? = null,
    @ColumnInfo(name = "FK_PRDT_MEUN") var fkPrdtMeun: Long? = null,
    @ColumnInfo(name = "FK_STORE") var fkStore: Long? = null,
    @ColumnInfo(name = "FK_PLANT") var fkPlant: Long? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "ACTUAL_INVENTORY") var actualInventory: Double? = null,
    @ColumnInfo(name = "PHYSICAL_INVENTORY") var physicalInventory: Double? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT_INVENTORY"
    }
}
