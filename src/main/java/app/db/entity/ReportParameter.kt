package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Parameters are removed with their report, and their lookups cascade on from here.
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
    @ColumnInfo(name = "FK_REPORT") var fkReport: Long? = null
)
