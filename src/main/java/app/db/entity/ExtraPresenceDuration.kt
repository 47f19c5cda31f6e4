/*
 * Room entity storing an enter time and an exit time for a TourItem, and these rows are deleted
 * together with their tour item through the cascade.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_EXTRA_PRESENCE_DURATION",
    foreignKeys = [
        ForeignKey(entity = TourItem::class, parentColumns = ["_id"], childColumns = ["FK_TOUR_ITEM"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("FK_TOUR_ITEM")]
)
/**
 * ENTER_TIME and EXIT_TIME are text, so any duration has to be worked out by parsing them outside
 * SQL.
 */
class ExtraPresenceDuration(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_TOUR_ITEM") var fkTourItem: Long? = null,
    @ColumnInfo(name = "ENTER_TIME") var enterTime: String? = null,
    @ColumnInfo(name = "EXIT_TIME") var exitTime: String? = null
)
