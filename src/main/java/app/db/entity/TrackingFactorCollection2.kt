/*
 * Room entity combining up to five TrackingFactor2 references with an expiration date, and the
 * target of ProductTrackingFactorCollection. Each slot from FIRST to FIFTH has the same shape: a
 * foreign key to TrackingFactor2 plus a VALUE, a VALUE_TITLE and a PART column, all nullable, so
 * an unused slot is simply left null. None of the five foreign keys cascades.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * All five foreign keys point at the same parent table, each from its own indexed column. A query
 * for collections using a factor in a given slot therefore reads one index, while finding a factor
 * in any slot needs five lookups or an OR across the columns. EXPIRATION_DATE_VALUE is indexed but
 * stored as TEXT, so comparisons and sorting on it are textual.
 */
@Entity(
    tableName = "TBL_DM_TRACKING_FACTOR_COLLECTION",
    indices = [
        Index(
            value = ["FK_FIRST_TRACKING_FACTOR"]
        ),
        Index(
            value = ["FK_SECOND_TRACKING_FACTOR"]
        ),
        Index(
            value = ["FK_THIRD_TRACKING_FACTOR"]
        ),
        Index(
            value = ["FK_FOURTH_TRACKING_FACTOR"]
        ),
        Index(
            value = ["FK_FIFTH_TRACKING_FACTOR"]
        ),
        Index(
            value = ["EXPIRATION_DATE_VALUE"]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = TrackingFactor2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_FIRST_TRACKING_FACTOR"),
        ),
        ForeignKey(
            entity = TrackingFactor2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_SECOND_TRACKING_FACTOR"),
        ),
        ForeignKey(
            entity = TrackingFactor2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_THIRD_TRACKING_FACTOR"),
        ),
        ForeignKey(
            entity = TrackingFactor2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_FOURTH_TRACKING_FACTOR"),
        ),
        ForeignKey(
            entity = TrackingFactor2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_FIFTH_TRACKING_FACTOR"),
        ),
    ]
)
/**
 * Deleting a TrackingFactor2 would cascade to its TrackingFactorPriority rows, but the delete
 * fails if any slot here still references it, so those slots must be cleared or repointed first.
 * BATCH_SRV_PK and EXPIRATION_DATE_TITLE carry no index or constraint. No unique index covers the
 * slot combination, so identical collections can coexist.
 */
class TrackingFactorCollection2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_FIRST_TRACKING_FACTOR") var fkFirstTrackingFactor: Long? = null,
    @ColumnInfo(name = "FK_SECOND_TRACKING_FACTOR") var fkSecondTrackingFactor: Long? = null,
    @ColumnInfo(name = "FK_THIRD_TRACKING_FACTOR") var fkThirdTrackingFactor: Long? = null,
    @ColumnInfo(name = "FK_FOURTH_TRACKING_FACTOR") var fkFourthTrackingFactor: Long? = null,
    @ColumnInfo(name = "FK_FIFTH_TRACKING_FACTOR") var fkFifthTrackingFactor: Long? = null,
    @ColumnInfo(name = "EXPIRATION_DATE_VALUE") var expirationDateValue: String? = null,
    @ColumnInfo(name = "FIRST_TRACKING_FACTOR_VALUE") var firstTrackingFactorValue: String? = null,
    @ColumnInfo(name = "FIRST_TRACKING_FACTOR_VALUE_TITLE") var firstTrackingFactorValueTitle: String? = null,
    @ColumnInfo(name = "FIRST_PART_TRACKING_FACTOR") var firstPartTrackingFactor: Long? = null,
    @ColumnInfo(name = "SECOND_TRACKING_FACTOR_VALUE") var secondTrackingFactorValue: String? = null,
    @ColumnInfo(name = "SECOND_TRACKING_FACTOR_VALUE_TITLE") var secondTrackingFactorValueTitle: String? = null,
    @ColumnInfo(name = "SECOND_PART_TRACKING_FACTOR") var secondPartTrackingFactor: Long? = null,
    @ColumnInfo(name = "THIRD_TRACKING_FACTOR_VALUE") var thirdTrackingFactorValue: String? = null,
    @ColumnInfo(name = "THIRD_TRACKING_FACTOR_VALUE_TITLE") var thirdTrackingFactorValueTitle: String? = null,
    @ColumnInfo(name = "THIRD_PART_TRACKING_FACTOR") var thirdPartTrackingFactor: Long? = null,
    @ColumnInfo(name = "FOURTH_TRACKING_FACTOR_VALUE") var fourthTrackingFactorValue: String? = null,
    @ColumnInfo(name = "FOURTH_TRACKING_FACTOR_VALUE_TITLE") var fourthTrackingFactorValueTitle: String? = null,
    @ColumnInfo(name = "FOURTH_PART_TRACKING_FACTOR") var fourthPartTrackingFactor: Long? = null,
    @ColumnInfo(name = "FIFTH_TRACKING_FACTOR_VALUE") var fifthTrackingFactorValue: String? = null,
    @ColumnInfo(name = "FIFTH_TRACKING_FACTOR_VALUE_TITLE") var fifthTrackingFactorValueTitle: String? = null,
    @ColumnInfo(name = "FIFTH_PART_TRACKING_FACTOR") var fifthPartTrackingFactor: Long? = null,
    @ColumnInfo(name = "BATCH_SRV_PK") var batchSrvPk: Long? = null,
    @ColumnInfo(name = "EXPIRATION_DATE_TITLE") var expirationDateTitle: String? = null
)
