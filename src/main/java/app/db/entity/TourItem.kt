/*
 * Room entity for one entry in a TourEntity, pointing at a Customer2, an Address and an
 * ErrorMessage2, with planning and priority fields. Deleting the tour or the customer deletes the
 * item, and through the cascade in TourItemActivity it also deletes that item's activities. An
 * Address or ErrorMessage2 that is still referenced cannot be deleted.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_TOUR_ITEM",
    indices = [
        Index(
            value = ["FK_TOUR"]
        ),
        Index(
            value = ["FK_CSMR_ADDR"]
        ),
        Index(
            value = ["FK_SRV_ERR"]
        ),
        Index(
            value = ["FK_CSMR"]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = TourEntity::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_TOUR"),
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Address::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_CSMR_ADDR")
        ),
        ForeignKey(
            entity = ErrorMessage2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_SRV_ERR")
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_CSMR"),
            onDelete = ForeignKey.CASCADE
        ),
    ]
)
/**
 * Unlike SRV_PK in CustomerUnavailability, DistributionAssignment2 and TrackingFactor2, this
 * SRV_PK has no unique index, so repeated values are stored as separate items. IS_PLANNED and
 * PRIORITY are nullable Int with no constraint on their range.
 */
class TourItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_TOUR") var fkTour: Long? = null,
    @ColumnInfo(name = "FK_CSMR_ADDR") var fkCsmrAddr: Long? = null,
    @ColumnInfo(name = "FK_SRV_ERR") var fkSrvErr: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "IS_PLANNED") var isPlanned: Int? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null
)
