package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Items cascade with their document. FK_CONTAINER_DOC_ITEM points back at this same table, and
 * without CASCADE an item that another item references cannot be deleted until that reference is
 * cleared. The same applies to a referenced container.
 */
@Entity(
    tableName = LanriMexItem.TABLE_NAME,
    indices = [
        Index("FK_CONTAINER_DOC"),
        Index("FK_CONTAINER_DOC_ITEM"),
        Index("FK_CONTAINER")
    ],
    foreignKeys = [
        ForeignKey(
            entity = LanriMex2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CONTAINER_DOC"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Container2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CONTAINER"]
        ),
        ForeignKey(
            entity = LanriMexItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CONTAINER_DOC_ITEM"]
        )
    ]
)
class LanriMexItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CONTAINER_DOC") var fkContainerDoc: Long? = null,
    @ColumnInfo(name = "FK_CONTAINER_DOC_ITEM") var fkContainerDocItem: Long? = null,
    @ColumnInfo(name = "FK_CONTAINER") var fkContainer: Long? = null,
    @ColumnInfo(name = "_ID") var id2: String? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CONTAINER_DOC_ITEM"
    }
}
