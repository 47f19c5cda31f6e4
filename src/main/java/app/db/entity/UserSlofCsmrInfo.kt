/*
 * Room entity pairing a Customer2 with a UserCyvoTroInfo row and a BROKER_IDS text. Deleting the
 * customer removes it, while the UserCyvoTroInfo link blocks deleting that row.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique (FK_CSMR, FK_USRSLOF) index allows only one row per pair when both are set.
 * FK_USRSLOF gets its own index because it is not the leading column of that pair.
 */
@Entity(
    tableName = "TBL_DM_USRSLOF_CSMR_INF",
    foreignKeys = [
        ForeignKey(entity = Customer2::class, parentColumns = ["_id"], childColumns = ["FK_CSMR"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = UserCyvoTroInfo::class, parentColumns = ["_id"], childColumns = ["FK_USRSLOF"])],
    indices = [Index("FK_CSMR", "FK_USRSLOF", unique = true), Index("FK_CSMR"), Index("FK_USRSLOF")]
)
class UserSlofCsmrInfo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF") var fkUsrslof: Long? = null,
    @ColumnInfo(name = "BROKER_IDS") var brokerIds: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
