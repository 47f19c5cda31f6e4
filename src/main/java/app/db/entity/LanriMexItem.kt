/*
 * Maps the items of a container document to TBL_DM_CONTAINER_DOC_ITEM. Each item belongs to one
 * LanriMex2, may name a Container2, and may point at another item in the same table.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting the LanriMex2 deletes its items through CASCADE. FK_CONTAINER_DOC_ITEM refers back to
 * this table with no delete action, so where foreign keys are enforced, an item that another item
 * points at cannot be deleted on its own while that reference stands. A Container2 row still
 * referenced here cannot be deleted either.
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
/**
 * Apart from the three constrained keys, FK_ columns such as FK_CSMR, FK_TIAC and FK_STORE are
 * plain, unindexed columns. Nothing ties them to existing rows or keeps them equal to the parent
 * document's values. GUID has no unique index here, unlike on LanriMex2.
 */
class LanriMexItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CONTAINER_DOC") var fkContainerDoc: Long? = null,
    @ColumnInfo(name = "FK_CONTAINER_DOC_ITEM") var fkContainerDocItem: Long? = null,
    @ColumnInfo(name = "FK_CONTAINER") var fkContainer: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "REMAINING") var remaining: String? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_TIAC") var fkTiac: Long? = null,
    @ColumnInfo(name = "FK_CRNCY") var fkCrncy: Long? = null,
    @ColumnInfo(name = "FK_STORE") var fkStore: Long? = null,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "FK_USRSLOF_REGISTRANT") var fkUsrslofRegistrant: Long? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "REGISTER_DATE") var registerDate: Long? = null,
    @ColumnInfo(name = "COUNTER_PART_NAME") var counterPartName: String? = null,
    @ColumnInfo(name = "COUNTER_PART_SRV_PK") var counterPartSrvPk: Long? = null,
    @ColumnInfo(name = "IS_LATEST_DOC") var isLatestDoc: Int? = null,
    @ColumnInfo(name = "IS_DELIVERY_DOC") var isDeliveryDoc: Int? = null,
    @ColumnInfo(name = "IS_RETURN_DOC") var isReturnDoc: Int? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null,
    @ColumnInfo(name = "IS_SHARED") var isShared: Int? = null,
    @ColumnInfo(name = "FK_SRV_ERR") var fkSrvErr: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CONTAINER_DOC_ITEM"
    }
}
