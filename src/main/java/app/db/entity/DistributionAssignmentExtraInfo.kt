/*
 * Room entity holding a DESCRIPTION and SRV_PK under one DistributionAssignment2 row. These rows
 * are deleted when that row is deleted, whether directly or through the cascade from its
 * TourEntity. SRV_PK has no unique index here, so duplicates are accepted.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_DISTRIBUTION_ASSIGNMENT_EXTRA_INFO",
    indices = [
        Index(
            value = ["FK_DIST_ASSIGNMENT"]
        )
    ],
    foreignKeys = [
        ForeignKey(
            entity = DistributionAssignment2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_DIST_ASSIGNMENT"),
            onDelete = ForeignKey.CASCADE,
        )
    ]
)
class DistributionAssignmentExtraInfo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_DIST_ASSIGNMENT") var fkDistAssignment: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null
)
