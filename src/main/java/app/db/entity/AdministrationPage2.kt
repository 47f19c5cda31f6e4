/*
 * Room table TBL_DM_ADMINISTRATION_PAGE that pairs a title with a URL, each row optionally linked
 * to a UserCyvoTroInfo row through FK_USRSLOF.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The foreign key declares no onDelete action, so a UserCyvoTroInfo row cannot be deleted while
 * pages still reference it.
 */
@Entity(
    tableName = "TBL_DM_ADMINISTRATION_PAGE",
    indices = [Index(value = ["FK_USRSLOF"])],
    foreignKeys = [
        ForeignKey(
            entity = UserCyvoTroInfo::class, parentColumns = ["_id"],
            childColumns = ["FK_USRSLOF"]),
    ]
)
class AdministrationPage2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_USRSLOF") var fkUsrslof: Long? = null,
    @ColumnInfo(name = "TITLE") var title: String? = null,
    @ColumnInfo(name = "URL") var url: String? = null
)
