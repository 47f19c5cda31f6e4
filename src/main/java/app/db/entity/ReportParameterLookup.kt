/*
 * Maps one code-and-title entry that belongs to a ReportParameter.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The only foreign key cascades, so deleting the parameter, or the Report2 above it, deletes its
 * entries. Nothing makes CODE unique within a parameter, so the same code may appear twice.
 */
@Entity(
    tableName = "TBL_DM_REPORT_PARAMETER_LOOKUP",
    indices = [
        Index(value = ["FK_REPORT_PARAMETER"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = ReportParameter::class,
            parentColumns = ["_id"],
            childColumns = ["FK_REPORT_PARAMETER"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class ReportParameterLookup(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_REPORT_PARAMETER") var fkReportParameter: Long? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "TITLE") var title: String? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
