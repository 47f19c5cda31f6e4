package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * List items go when either their tour or their customer is deleted.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = TourEntity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TOUR"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = ForeignKey.CASCADE
        ),
    ],
    indices = [
        Index(value = ["FK_TOUR"]),
        Index(value = ["FK_CUSTOMER"]),
    ],
    tableName = "TBL_DM_COLLECTION_LIST_ITEM"
)
/**
 * Declares no fields.
 */
class CollectionListItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_TOUR") var fkTour: Long? = null,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null
)
