/*
 * Maps TBL_DM_MAIN_BROKER, rows with a server key, name, code, integer role flags and a change
 * time. Orders, PelriVo tables and MainBrokerTourInfo reference this table.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

/**
 * FK_MAIN_BROKER and FK_TOUR are plain columns with no foreign key or index, so the database
 * neither checks nor cascades them. The enforced tour link is in MainBrokerTourInfo. SRV_PK is not
 * unique here.
 */
@Entity(tableName = "TBL_DM_MAIN_BROKER")
class MainBroker2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "IS_DISTRIBUTION_AGENT") var isDistributionAgent: Int? = null,
    @ColumnInfo(name = "IS_HOT_SELLER") var isHotSeller: Int? = null,
    @ColumnInfo(name = "IS_COLLECTOR") var isCollector: Int? = null,
    @ColumnInfo(name = "IS_VISITOR") var isVisitor: Int? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_TOUR") var fkTour: Long? = null
)
