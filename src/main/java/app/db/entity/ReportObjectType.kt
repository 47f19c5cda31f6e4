/*
 * Maps the link between a Report2 row and a Lookup object type, with at most one link per pair.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique pair index starts with FK_REPORT, so it also serves lookups and cascades by report,
 * and only FK_LKP_OBJECT_TYPE needs its own index. Deleting the report deletes its links, while a
 * linked Lookup row can't be deleted.
 */
@Entity(
    tableName = "TBL_DM_REPORT_OBJECT_TYPE_INF",
    indices = [
        Index(value = ["FK_REPORT", "FK_LKP_OBJECT_TYPE"], unique = true),
        Index(value = ["FK_LKP_OBJECT_TYPE"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = Report2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_REPORT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_OBJECT_TYPE"]
        )
    ]
)
class ReportObjectType(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_REPORT") var fkReport: Long? = null,
    @ColumnInfo(name = "FK_LKP_OBJECT_TYPE") var fkLkpObjectType: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
