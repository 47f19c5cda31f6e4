/*
 * Room entity linking Product2 rows to TrackingFactorCollection2 rows, at most once per pair.
 * Neither key cascades. Deleting a product therefore fails while it has links here, even though
 * its quota, tag, sales office and priority rows would cascade. A collection with links here
 * cannot be deleted either.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique pair leads with FK_PRODUCT, so it also serves product lookups.
 * FK_TRACKING_FACTOR_COLLECTION needs its own index for lookups from the collection side.
 */
@Entity(
    tableName = "TBL_DM_PRODUCT_TRACKING_FACTOR_COLLECTION",
    indices = [
        Index(
            value = ["FK_PRODUCT", "FK_TRACKING_FACTOR_COLLECTION"],
            unique = true
        ),
        Index(
            value = ["FK_TRACKING_FACTOR_COLLECTION"]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = Product2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_PRODUCT"),
        ),
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_TRACKING_FACTOR_COLLECTION"),
        ),
    ]
)
class ProductTrackingFactorCollection(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null
)
