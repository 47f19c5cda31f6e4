package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * BROKER_CODE is unique. A referenced user cannot be deleted.
 */
@Entity(
    tableName = "TBL_DM_RELATED_BROKER",
    foreignKeys = [
        ForeignKey(entity = User2::class, parentColumns = ["_id"], childColumns = ["FK_USER"])],
    indices = [Index("BROKER_CODE", unique = true), Index("FK_USER")]
)
class RelatedBroker2
