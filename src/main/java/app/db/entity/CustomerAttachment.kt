/*
 * Maps customer attachments, with their binary CONTENT, to TBL_DM_CUSTOMER_ATTACHMENT. Each row
 * hangs off one Customer2 and two Lookup rows.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting a customer removes its attachments through the CASCADE on FK_CUSTOMER. The two Lookup
 * keys have no delete action, so where foreign keys are enforced a referenced Lookup row cannot be
 * deleted. Unlike ProductAttachment, SRV_PK has no unique index here, so duplicate server keys are
 * allowed.
 */
@Entity(
    tableName = CustomerAttachment.TABLE_NAME,
    indices = [
        Index("FK_CUSTOMER"),
        Index("FK_LKP_TYPE"),
        Index("FK_LKP_MIME_TYPE"),
    ],
    foreignKeys = [
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_TYPE"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_MIME_TYPE"]
        )
    ]
)
/**
 * Every query that maps rows into this class reads the whole CONTENT blob into memory along with
 * the other columns.
 */
class CustomerAttachment(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_LKP_MIME_TYPE") var fkLkpMimeType: Long? = null,
    @ColumnInfo(name = "HAS_CHANGE") var hasChange: Int? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_PRIMARY") var isPrimary: Int? = null,
    @ColumnInfo(name = "CONTENT") var content: ByteArray? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CUSTOMER_ATTACHMENT"
    }
}
