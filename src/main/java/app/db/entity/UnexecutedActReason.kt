/*
 * Room entity for a named reason tied to a Lookup tour activity, with IS_LOCATION_MET and
 * IS_VISITING_DONE flags. TrtmActUnexecReasonInfo rows that reference a reason are deleted along
 * with it.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_UNEXECUTED_ACT_REASON",
    foreignKeys = [
        ForeignKey(entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_TOUR_ACTIVITY"])],
    indices = [Index("FK_LKP_TOUR_ACTIVITY")]
)
/**
 * SRV_PK has no unique index here, so duplicate server keys are not rejected. IS_DELETED gets 0
 * only when an insert leaves the column out.
 */
class UnexecutedActReason(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_TOUR_ACTIVITY") var fkLkpTourActivity: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "IS_LOCATION_MET") var isLocationMet: Int? = null,
    @ColumnInfo(name = "IS_VISITING_DONE") var isVisitingDone: Int? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null
)
