/*
 * Room entity linking a DistributionAssignment2 to a Container2 with a quantity and a
 * VEHICLE_REPOSITORY value. Rows are removed when their assignment is deleted, and a Container2
 * still referenced here cannot be deleted.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_DISTRIBUTION_CONTAINER",
    foreignKeys = [
        ForeignKey(entity = DistributionAssignment2::class, parentColumns = ["_id"], childColumns = ["FK_DIST_ASSIGNMENT"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Container2::class, parentColumns = ["_id"], childColumns = ["FK_CONTAINER"])
    ],
    indices = [Index("FK_DIST_ASSIGNMENT"), Index("FK_CONTAINER")]
)
/**
 * An id left at 0 lets Room assign a new key on insert. Both foreign keys are nullable, and SQLite
 * skips the check for a null reference.
 */
class DistributionContainer(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_DIST_ASSIGNMENT") var fkDistAssignment: Long? = null,
    @ColumnInfo(name = "FK_CONTAINER") var fkContainer: Long? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "VEHICLE_REPOSITORY") var vehicleRepository: Int? = null
)
