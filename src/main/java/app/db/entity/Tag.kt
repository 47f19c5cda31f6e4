package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Tags are deleted with their category.
 */
@Entity(
    tableName = Tag.TABLE_NAME,
    indices = [
        Index("FK_CATEGORY")
    ],
    foreignKeys = [
        ForeignKey(
            entity = Category2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CATEGORY"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class Tag {
    companion object {
        const val TABLE_NAME = "TBL_DM_TAG"
    }
}
