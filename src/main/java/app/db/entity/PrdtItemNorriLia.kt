/*
 * Maps TBL_DM_PRDT_ITEM_PRODUCT_PACK: one entry of a NorriLia2 pack, giving a quantity of a
 * product or product group in a measurement unit, optionally with tracking factors. Invoice items
 * in both cold invoice tables point at these rows through FK_PRODUCT_PACK_ITEM.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * All five links cascade, so deleting the pack, the unit, the product, the group or the tracking
 * collection deletes the entry. The cascade is stopped when an invoice item still names the entry,
 * because those items hold FK_PRODUCT_PACK_ITEM with NO_ACTION. For example, deleting a
 * ProductGroup whose entries are used by an invoice item then fails as a whole.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = NorriLia2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_PACK"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = MeasurementUnit2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MEASUREMENT_UNIT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = ProductGroup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_GROUP"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["FK_PRODUCT_PACK"]),
        Index(value = ["FK_MEASUREMENT_UNIT"]),
        Index(value = ["FK_TRACKING_FACTOR_COLLECTION"]),
        Index(value = ["FK_PRODUCT_GROUP"]),
        Index(value = ["FK_PRODUCT"])
    ],
    tableName = "TBL_DM_PRDT_ITEM_PRODUCT_PACK"
)
/**
 * FK_PRODUCT and FK_PRODUCT_GROUP are both nullable, and nothing here requires one or the other to
 * be set. QUANTITY is a double.
 */
class PrdtItemNorriLia(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRODUCT_PACK") var fkProductPack: Long? = null,
    @ColumnInfo(name = "FK_MEASUREMENT_UNIT") var fkMeasurementUnit: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_GROUP") var fkProductGroup: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
