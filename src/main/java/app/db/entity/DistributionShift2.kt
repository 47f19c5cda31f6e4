/*
 * Standalone Room table of shift titles keyed by a local id, where SRV_PK is neither unique nor
 * indexed, so the same server key can appear in several rows.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

@Entity(
    tableName = "TBL_DM_DISTRIBUTION_SHIFTS"
)
class DistributionShift2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "TITLE") var title: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
