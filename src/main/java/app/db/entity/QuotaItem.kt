/*
 * Room entity for one entry of a ProductQuota2, optionally tied to a plant and a store, carrying a
 * TYPE, a TYPE_REFERENCE, an amount and a description.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * All three foreign keys cascade, so deleting the quota, the Plants row or the Store row removes
 * the item. TYPE_REFERENCE has no constraint, so its value is not checked against any table.
 */
@Entity(
    tableName = "TBL_DM_QUOTA_ITEMS",
    foreignKeys = [
        ForeignKey(entity = ProductQuota2::class, parentColumns = ["_id"], childColumns = ["FK_PRODUCT_QUOTA"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Plants::class, parentColumns = ["_id"], childColumns = ["FK_PLANT"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Store::class, parentColumns = ["_id"], childColumns = ["FK_STORE"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("FK_PRODUCT_QUOTA"), Index("FK_PLANT"), Index("FK_STORE")]
)
/**
 * AMOUNT is kept as text, so sums or numeric ordering need a conversion first.
 */
class QuotaItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRODUCT_QUOTA") var fkProductQuota: Long? = null,
    @ColumnInfo(name = "FK_PLANT") var fkPlant: Long? = null,
    @ColumnInfo(name = "FK_STORE") var fkStore: Long? = null,
    @ColumnInfo(name = "TYPE") var typeValue: Int? = null,
    @ColumnInfo(name = "TYPE_REFERENCE") var typeReference: Long? = null,
    @ColumnInfo(name = "AMOUNT") var amount: String? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null
)
