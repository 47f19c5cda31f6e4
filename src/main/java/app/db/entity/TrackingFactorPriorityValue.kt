/*
 * Room entity holding one text value for a TrackingFactorPriority. Several rows per priority are
 * allowed because the foreign key index is not unique, and all of them are deleted with their
 * parent.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_TRACKING_FACTOR_PRIORITY_VALUES",
    foreignKeys = [
        ForeignKey(entity = TrackingFactorPriority::class, parentColumns = ["_id"], childColumns = ["FK_TRACKING_FACTOR_PRIORITY"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("FK_TRACKING_FACTOR_PRIORITY")]
)
/**
 * An id of 0 makes Room assign the key on insert.
 */
class TrackingFactorPriorityValue(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_PRIORITY") var fkTrackingFactorPriority: Long? = null,
    @ColumnInfo(name = "TRACKING_FACTOR_PRIORITY_VALUE") var trackingFactorPriorityValue: String? = null
)
