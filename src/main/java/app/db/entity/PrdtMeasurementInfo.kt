/*
 * Maps TBL_DM_PRDT_MEUN_INF: the link between a Product2 and one of its measurement units, with a
 * main-unit flag, two ratios, weight, volume and a suspension flag. Invoice items reference these
 * rows through FK_PRDT_MEUN.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique index on (FK_MEASUREMENT, FK_PRDT) allows each unit once per product, so a second row
 * for product 7 in unit 3 fails, though rows with either column NULL can repeat. The (FK_PRDT,
 * IS_MAIN) and (FK_PRDT, _id) indices let queries that filter by product together with IS_MAIN, or
 * by product together with id, use an index.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = MeasurementUnit2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MEASUREMENT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRDT"],
            onDelete = ForeignKey.CASCADE
        ),
    ],
    indices = [
        Index(value = ["FK_MEASUREMENT", "FK_PRDT"], unique = true),
        Index(value = ["FK_PRDT"]),
        Index(value = ["FK_PRDT", "IS_MAIN"]),
        Index(value = ["FK_PRDT", "_id"]),
    ],
    tableName = "TBL_DM_PRDT_MEUN_INF"
)
/**
 * Nothing here enforces a single IS_MAIN row per product. Both links cascade on delete.
 */
class PrdtMeasurementInfo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_MEASUREMENT") var fkMeasurement: Long? = null,
    @ColumnInfo(name = "FK_PRDT") var fkPrdt: Long? = null,
    @ColumnInfo(name = "IS_MAIN") var isMain: Int? = null,
    @ColumnInfo(name = "DISTINATION_RATIO") var distinationRatio: Double? = null,
    @ColumnInfo(name = "SOURCE_RATIO") var sourceRatio: Double? = null,
    @ColumnInfo(name = "UNIT_SUSPENDED") var unitSuspended: Int? = null,
    @ColumnInfo(name = "WEIGHT") var weight: Double? = null,
    @ColumnInfo(name = "VOLUME") var volume: Double? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
