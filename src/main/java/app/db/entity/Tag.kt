/*
 * Maps tags to TBL_DM_TAG, each under one Category2.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting a category deletes its tags through the CASCADE on the indexed FK_CATEGORY. FK_LKP_TYPE
 * has no constraint or index, so a tag may hold a type id with no matching row, and filtering by
 * type scans the table.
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
class Tag(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CATEGORY") var fkCategory: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_TAG"
    }
}
