/*
 * Maps one parameter of a Report2 report, with its name, title, default value and mandatory flag;
 * ReportParameterLookup rows hang under it.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting the report deletes its parameters and, by ReportParameterLookup's cascade, their lookup
 * rows. FK_LKP_TYPE and FK_LKP_REFERENCE_TYPE carry no constraint or index, so the database
 * doesn't check them.
 */
@Entity(
    tableName = "TBL_DM_REPORT_PARAMETER",
    indices = [
        Index(value = ["FK_REPORT"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = Report2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_REPORT"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class ReportParameter(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_REPORT") var fkReport: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "TITLE") var title: String? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_LKP_REFERENCE_TYPE") var fkLkpReferenceType: Long? = null,
    @ColumnInfo(name = "DEFAULT_VALUE") var defaultValue: String? = null,
    @ColumnInfo(name = "IS_MANDATORY") var isMandatory: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
