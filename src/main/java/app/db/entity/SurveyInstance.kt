/*
 * Maps one survey instance to TBL_DM_SURVEY_INSTANCE, tied to a TourItem, a GarlaToEntity row, a
 * customer, a location and a status Lookup. SurveyInstanceEntities rows hang off it, and
 * SurveyFieldValues hang off those.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Every key here cascades, including the status Lookup, so deleting any one parent, even a Lookup
 * row used as a status, deletes the survey instance and then its entities and field values in
 * turn. A key left null in a row is never checked. Each key column is indexed, so the cascades
 * find child rows without a scan.
 */
@Entity(
    tableName = SurveyInstance.TABLE_NAME,
    indices = [
        Index("FK_TOUR_ITEM"),
        Index("FK_CUSTOMER_SURVEY"),
        Index("FK_CSMR"),
        Index("FK_LOCATION"),
        Index("FK_LKP_STATUS"),
    ],
    foreignKeys = [
        ForeignKey(
            entity = TourItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TOUR_ITEM"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = GarlaToEntity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER_SURVEY"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CSMR"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Location2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LOCATION"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_STATUS"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * GUID has no unique index here, so nothing in the schema stops two instances from sharing one
 * GUID. IS_DELETED defaults to 0 only when an insert leaves the column out.
 */
class SurveyInstance(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_TOUR_ITEM") var fkTourItem: Long? = null,
    @ColumnInfo(name = "FK_CUSTOMER_SURVEY") var fkCustomerSurvey: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "IS_PLANNED") var isPlanned: Int? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_INSTANCE"
    }
}
