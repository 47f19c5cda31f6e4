/*
 * Room entity joining Product2 and Tag in the same shape as CustomerTag. Both keys cascade on
 * delete, each has its own index, and no unique constraint covers the pair.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_PRODUCT_TAG_INF",
    indices = [
        Index(
            value = ["FK_PRODUCT"]
        ),
        Index(
            value = ["FK_TAG"]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = Product2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_PRODUCT"),
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Tag::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_TAG"),
            onDelete = ForeignKey.CASCADE
        ),
    ]
)
class ProductTag(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_TAG") var fkTag: Long? = null
)
