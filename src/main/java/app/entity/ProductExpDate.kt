/*
 * Room entity storing one expiry date per product at a given FK_SLOF row, with optional plant and
 * store, plus a display title and the SourceType it came from. Every foreign key cascades, so
 * deleting any parent row removes its expiry-date rows.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.db.entity.Plants
import app.db.entity.Product2
import app.db.entity.CyvoTro
import app.db.entity.Store
import app.db.migration.DataTypeConverters
import java.util.Date

/**
 * The five-column index serves queries filtering on product, FK_SLOF, plant and store and then
 * matching or ordering by EXPDATE. The four-column index puts FK_SLOF last for queries led by
 * product, plant and store. Null plant or store values are not checked against their parents.
 */
@Entity(
    tableName = "TBL_DM_PRODUCT_EXPDATE_INF",
    indices = [
        Index("FK_PRODUCT"),
        Index("FK_SLOF"),
        Index("FK_PLANT"),
        Index("FK_STORE"),
        Index(
            "FK_PRODUCT", "FK_SLOF", "FK_PLANT", "FK_STORE", "EXPDATE"
        ),
        Index(
            "FK_PRODUCT", "FK_PLANT", "FK_STORE", "FK_SLOF",
        )

    ],
    foreignKeys = [
        ForeignKey(
            entity = Product2::class, parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"], onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = CyvoTro::class, parentColumns = ["_id"],
            childColumns = ["FK_SLOF"], onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Plants::class, parentColumns = ["_id"],
            childColumns = ["FK_PLANT"], onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Store::class, parentColumns = ["_id"],
            childColumns = ["FK_STORE"], onDelete = ForeignKey.CASCADE
        )
    ],
)
/**
 * Room has no built-in mapping for Date, so DataTypeConverters must supply one for EXPDATE.
 */
@TypeConverters(DataTypeConverters::class)
data class ProductExpDate(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long = 0L,

    @ColumnInfo(name = "FK_PRODUCT")
    val productId: Long,

    @ColumnInfo(name = "FK_SLOF")
    val slofId: Long,

    @ColumnInfo(name = "FK_PLANT")
    val plantId: Long?,

    @ColumnInfo(name = "FK_STORE")
    val storeId: Long?,

    @ColumnInfo(name = "EXPDATE")
    val expiryDate: Date,

    @ColumnInfo(name = "VALUE_TITLE")
    val valueTitle: String,

    @ColumnInfo(name = "SOURCE_TYPE")
    val sourceType: SourceType
)
