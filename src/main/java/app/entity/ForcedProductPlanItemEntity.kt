package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import app.db.entity.MeasurementUnit2
import app.db.entity.Product2
import app.db.entity.TrackingFactorCollection2
import java.math.BigDecimal

/**
 *
 * جزئیات برنامه زمانی تجویز اجباری محصول
 *
 *
 */

@Entity(
    tableName = "TBL_DM_FORCED_PRODUCT_PLAN_ITEM",
    foreignKeys = [
        ForeignKey(
            entity = ForcedProductPlanEntity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_FORCED_PRODUCT_PLAN"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"]
        ),
        ForeignKey(
            entity = MeasurementUnit2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MEASUREMENT_UNIT"]
        ),
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"],
            onDelete = ForeignKey.SET_NULL
        )
    ],
    indices = [
        Index(
            value = ["SRV_PK"],
            unique = true
        ),
        Index("FK_PRODUCT"),
        Index("FK_MEASUREMENT_UNIT"),
        Index("FK_FORCED_PRODUCT_PLAN"),
        Index("FK_TRACKING_FACTOR_COLLECTION")
    ]
)
/**
 * Items cascade away with their plan. Products and measurement units still referenced by items
 * cannot be deleted, since those keys use the default NO_ACTION. Deleting a tracking factor
 * collection sets this column to null, because onDelete is ForeignKey.SET_NULL, which is why the field is
 * nullable. SRV_PK is unique across all items.
 */
data class ForcedProductPlanItemEntity(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long = 0,

    @ColumnInfo(name = "FK_FORCED_PRODUCT_PLAN")
    val forcedProductPlanId: Long,

    @ColumnInfo(name = "SRV_PK")
    val srvPk: Long,

    @ColumnInfo(name = "FK_PRODUCT")
    val productId: Long,

    @ColumnInfo(name = "FK_MEASUREMENT_UNIT")
    val measurementUnitId: Long,

    @ColumnInfo(name = "QUANTITY")
    val quantity: BigDecimal,

    @ColumnInfo(name = "REMAINING")
    val remaining: BigDecimal,

    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION")
    val trackingFactorCollectionId: Long?,

    ) {
    // Printed with the table and column names
    override fun toString(): String =
        "TBL_DM_FORCED_PRODUCT_PLAN_ITEM(_id=$id, FK_FORCED_PRODUCT_PLAN=$forcedProductPlanId, SRV_PK=$srvPk" +
            ", FK_PRODUCT=$productId, FK_MEASUREMENT_UNIT=$measurementUnitId, QUANTITY=$quantity, REMAINING=$remaining" +
            ", FK_TRACKING_FACTOR_COLLECTION=$trackingFactorCollectionId)"
}
