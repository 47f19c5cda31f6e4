/*
 * Links a User2 row to a Product2 row in TBL_DM_FAVORITE_PRODUCT, one row per pair, and gives the
 * entity a toString that prints table and column names.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import app.db.entity.Product2
import app.db.entity.User2

/**
 * The unique index on FK_PRODUCT and FK_USER rejects a second row for the same pair, or hands it
 * to the insert's conflict strategy. Deleting either parent cascades the row away.
 */
@Entity(
    tableName = "TBL_DM_FAVORITE_PRODUCT",
    foreignKeys = [
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = User2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_USER"],
            onDelete = ForeignKey.CASCADE
        ),
    ],
    indices = [
        Index("FK_PRODUCT", "FK_USER", unique = true)
    ]
)
/**
 * A null id tells Room to generate the key on insert. index = true adds single-column indices
 * beside the composite one.
 */
data class FavoriteProductEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long? = null,

    @ColumnInfo(name = "FK_USER", index = true)
    val userId: Long,

    @ColumnInfo(name = "FK_PRODUCT", index = true)
    val productId: Long
) {
    // Printed with the table and column names
    override fun toString(): String =
        "TBL_DM_FAVORITE_PRODUCT(_id=$id, FK_USER=$userId, FK_PRODUCT=$productId)"
}
