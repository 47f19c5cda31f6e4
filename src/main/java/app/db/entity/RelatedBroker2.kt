package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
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
class RelatedBroker2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "BROKER_CODE") var brokerCode: Long? = null,
    @ColumnInfo(name = "FK_USER") var fkUser: Long? = null,
    @ColumnInfo(name = "_ID") var id2: String? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_DELETED") var isDeleted: Int? = null
)
