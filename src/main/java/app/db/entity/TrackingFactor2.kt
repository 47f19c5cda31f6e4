/*
 * Room entity for a named factor with a unique SRV_PK and no foreign keys of its own. It is the
 * parent of all five slots in TrackingFactorCollection2 and of TrackingFactorPriority.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_TRACKING_FACTOR",
    indices = [
        Index(
            value = ["SRV_PK"],
            unique = true
        ),
    ]
)
class TrackingFactor2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
