/*
 * Room entity giving a TrackingFactor2 an INDEX_ITEM, a PRIORITY_TYPE and a PRIORITY_ORDER under a
 * Product2. Deleting either the factor or the product deletes the row. The three Int columns have
 * no unique or check constraint, so two rows for the same product may carry the same order.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_TRACKING_FACTOR_PRIORITY",
    indices = [
        Index(
            value = ["FK_TRACKING_FACTOR"]
        ),
        Index(
            value = ["FK_PRODUCT"]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = TrackingFactor2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_TRACKING_FACTOR"),
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_PRODUCT"),
            onDelete = ForeignKey.CASCADE,
        ),
    ]
)
class TrackingFactorPriority(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_TRACKING_FACTOR") var fkTrackingFactor: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "INDEX_ITEM") var indexItem: Int? = null,
    @ColumnInfo(name = "PRIORITY_TYPE") var priorityType: Int? = null,
    @ColumnInfo(name = "PRIORITY_ORDER") var priorityOrder: Int? = null
)
