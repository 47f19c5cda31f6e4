/*
 * Room entity for a product line of a DistributionAssignment2, typed through a Lookup row and
 * linked to a TrackingFactorCollection2. It is the parent of DistPrdtAmount rows, so deleting an
 * assignment cascades through this table into those amounts.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Only FK_DIST_ASSIGNMENT cascades, so Product2, Lookup and TrackingFactorCollection2 rows still
 * referenced here cannot be deleted while foreign keys are enforced. Each foreign key column has
 * its own index, so parent deletes and joins avoid full scans.
 */
@Entity(
    tableName = "TBL_DM_DISTRIBUTION_PRODUCT",
    foreignKeys = [
        ForeignKey(entity = DistributionAssignment2::class, parentColumns = ["_id"], childColumns = ["FK_DIST_ASSIGNMENT"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Product2::class, parentColumns = ["_id"], childColumns = ["FK_PRODUCT"]),
        ForeignKey(entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_PRODUCT_TYPE"]),
        ForeignKey(entity = TrackingFactorCollection2::class, parentColumns = ["_id"], childColumns = ["FK_TRACKING_FACTOR_COLLECTION"])],
    indices = [Index("FK_DIST_ASSIGNMENT"), Index("FK_PRODUCT"), Index("FK_LKP_PRODUCT_TYPE"), Index("FK_TRACKING_FACTOR_COLLECTION")]
)
class DistributionProduct(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_DIST_ASSIGNMENT") var fkDistAssignment: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_LKP_PRODUCT_TYPE") var fkLkpProductType: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null
)
