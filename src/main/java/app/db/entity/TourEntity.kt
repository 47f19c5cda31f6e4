/*
 * Room entity for a TBL_DM_TOUR row: four FK_ columns point at the _id keys of other entity
 * tables, and the remaining fields, including SRV_PK and the broker columns, are plain nullable
 * values.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Each foreign key column gets its own index, so lookups and parent-row checks on it avoid full
 * table scans; no onDelete is set, so Room's default NO_ACTION applies.
 */
@Entity(
    tableName = "TBL_DM_TOUR",
    foreignKeys = [
        ForeignKey(
            entity = WarningMessage::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_SRV_WRN")
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_LKP_STATUS")
        ),
        ForeignKey(
            entity = ErrorMessage2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_SRV_ERR")
        ),
        ForeignKey(
            entity = UserCyvoTroInfo::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_USRSLOF_RESPONSIBLE")
        )
    ],
    indices = [
        Index(value = ["FK_SRV_WRN"]),
        Index(value = ["FK_LKP_STATUS"]),
        Index(value = ["FK_SRV_ERR"]),
        Index(value = ["FK_USRSLOF_RESPONSIBLE"])
    ])
/**
 * All four foreign key fields are nullable, and SQLite skips the foreign key check for null, so a
 * tour can be stored before its status, warning, error or responsible user exists.
 */
class TourEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SRV_WRN") var fkSrvWrn: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "FK_SRV_ERR") var fkSrvErr: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF_RESPONSIBLE") var fkUsrslofResponsible: Long? = null,
    @ColumnInfo(name = "START_DATE") var startDate: Long? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "MAIN_BROKER_SRV_PK") var mainBrokerSrvPk: Long? = null,
    @ColumnInfo(name = "MAIN_BROKER_NAME") var mainBrokerName: String? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "TERMINATE_DATE") var terminateDate: Long? = null
)
