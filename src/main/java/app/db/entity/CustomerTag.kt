/*
 * Room entity for a join table between Customer2 and Tag, one row per pairing held in FK_CUSTOMER
 * and FK_TAG. Both foreign keys cascade, so deleting a customer or a tag also deletes its
 * pairings.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * No unique index covers the pair, so the same customer and tag can be stored twice. Each column
 * has its own index, so cascades and lookups from either side do not scan the table.
 */
@Entity(
    tableName = "TBL_DM_CUSTOMER_TAG_INF",
    indices = [
        Index(
            value = [
                "FK_CUSTOMER"
            ]
        ),
        Index(
            value = [
                "FK_TAG"
            ]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = Customer2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_CUSTOMER"),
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
/**
 * id defaults to 0, which Room treats as unset, so SQLite assigns the key on insert.
 */
class CustomerTag(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null,
    @ColumnInfo(name = "FK_TAG") var fkTag: Long? = null
)
