package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import app.db.entity.Customer2

/**
 * onDelete = ForeignKey.CASCADE, so deleting a Customer2 row also deletes its product
 * associations. The FK_CUSTOMER index lets that cascade and lookups by customer avoid a full table
 * scan.
 */
@Entity(
    tableName = "TBL_DM_CUSTOMER_PRODUCT_ASSOCIATE",
    foreignKeys = [
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("FK_CUSTOMER"),
    ]
)
/**
 * With autoGenerate, an id of 0 on insert lets Room assign the next row id.
 */
data class CustomerProductAssociateEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Int,

    @ColumnInfo(name = "FK_CUSTOMER")
    val customerId: Long,

    @ColumnInfo(name = "PRODUCT_GROUP_ID")
    val productGroupId: Long,

    @ColumnInfo(name = "PRODUCT_GROUP_NAME")
    val productGroupName: String,

    @ColumnInfo(name = "AUTHORIZATION_TYPE_CODE")
    val authorizationTypeCode: Long,

    @ColumnInfo(name = "AUTHORIZATION_TYPE_NAME")
    val authorizationTypeName: String,
)
