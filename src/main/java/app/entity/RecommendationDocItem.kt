/*
 * Room entity for one line of a recommendation document: a product, its unit, a quantity, a
 * priority and a color, tied to the parent document by FK_RECOMMENDATION_DOC.
 */
package app.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.db.entity.MeasurementUnit2
import app.db.entity.Product2
import app.db.entity.RecommendationDoc2

/**
 * Deleting the product, unit or parent document cascades to its lines. Every foreign key column is
 * nullable, and SQLite does not check a null key against its parent table.
 */
@Entity(
    tableName = "TBL_DM_RECOMMENDATION_DOC_ITEMS",
    indices = [
        Index("FK_PRODUCT"),
        Index("FK_UNIT"),
        Index("FK_RECOMMENDATION_DOC")
    ],
    foreignKeys = [
        ForeignKey(
            entity = Product2::class, parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"], onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = MeasurementUnit2::class, parentColumns = ["_id"],
            childColumns = ["FK_UNIT"], onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = RecommendationDoc2::class, parentColumns = ["_id"],
            childColumns = ["FK_RECOMMENDATION_DOC"], onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * With id left at 0, Room assigns a new key on insert.
 */
class RecommendationDocItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_UNIT") var fkUnit: Long? = null,
    @ColumnInfo(name = "FK_RECOMMENDATION_DOC") var fkRecommendationDoc: Long? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "COLOR") var color: String? = null
)
