/*
 * Room entity for a named file attached to a UserMessage2 and typed by a Lookup MIME row, and it
 * is deleted with its message through the cascade.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Unlike UserMessage2, SRV_PK here is unique across the whole table rather than per user, so the
 * same server attachment cannot be stored for two messages. Nulls stay distinct.
 */
@Entity(
    tableName = "TBL_DM_USER_MESSAGE_ATTACHMENT",
    foreignKeys = [
        ForeignKey(entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_MIME_TYPE"]),
        ForeignKey(entity = UserMessage2::class, parentColumns = ["_id"], childColumns = ["FK_USER_MESSAGE"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("SRV_PK", unique = true), Index("FK_LKP_MIME_TYPE"), Index("FK_USER_MESSAGE")]
)
class UserMessageAttachment(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_LKP_MIME_TYPE") var fkLkpMimeType: Long? = null,
    @ColumnInfo(name = "FK_USER_MESSAGE") var fkUserMessage: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "FILE_NAME") var fileName: String? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
