/*
 * Maps product attachments, with their binary CONTENT, to TBL_DM_PRODUCT_ATTACHMENT. Each row sits
 * under one Product2 and is typed through two Lookup rows.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * SRV_PK is unique among non-null values, so one server attachment maps to at most one local row,
 * while any number of local rows may have a null server key. Deleting the product removes its
 * attachments through CASCADE. The Lookup keys have no delete action.
 */
@Entity(
    tableName = ProductAttachment.TABLE_NAME,
    indices = [
        Index("FK_PRDT"),
        Index("FK_LKP_TYPE"),
        Index("FK_LKP_MIME_TYPE"),
        Index("SRV_PK", unique = true)
    ],
    foreignKeys = [
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRDT"],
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
class ProductAttachment(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRDT") var fkPrdt: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FK_LKP_MIME_TYPE") var fkLkpMimeType: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_PRIMARY") var isPrimary: Int? = null,
    @ColumnInfo(name = "CONTENT") var content: ByteArray? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT_ATTACHMENT"
    }
}
