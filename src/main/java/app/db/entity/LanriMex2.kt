/*
 * Maps the container document table TBL_DM_CONTAINER_DOC through Room. Each row can link to a
 * broker, customer, TourItemActivity, currency, store, location, registrant and status, and
 * LanriMexItem rows hang off it. Those items reference this row through FK_CONTAINER_DOC with
 * CASCADE, so deleting a document deletes its items as well.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Each of the eight foreign key columns has its own index, so joins and constraint checks on them
 * do not scan the table. Only FK_CSMR, FK_TIAC and FK_LOCATION cascade: deleting the customer,
 * tour activity or location deletes the document. The other five have no delete action, so where
 * foreign keys are enforced a MainBroker2, currency, store, UserCyvoTroInfo or Lookup row still
 * referenced here cannot be deleted. GUID is unique among non-null values, and any number of rows
 * may keep a null GUID.
 */
@Entity(
    tableName = LanriMex2.TABLE_NAME,
    indices = [
        Index("FK_MAIN_BROKER"),
        Index("FK_CSMR"),
        Index("FK_TIAC"),
        Index("FK_CRNCY"),
        Index("FK_STORE"),
        Index("FK_LOCATION"),
        Index("FK_USRSLOF_REGISTRANT"),
        Index("FK_LKP_STATUS"),
        Index(value = ["GUID"], unique = true)
    ],
    foreignKeys = [
        ForeignKey(
            entity = MainBroker2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MAIN_BROKER"]
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CSMR"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = TourItemActivity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TIAC"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Currency2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CRNCY"]
        ),
        ForeignKey(
            entity = Store::class,
            parentColumns = ["_id"],
            childColumns = ["FK_STORE"]
        ),
        ForeignKey(
            entity = Location2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LOCATION"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = UserCyvoTroInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_USRSLOF_REGISTRANT"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_STATUS"]
        )
    ]
)
/**
 * FK_CONTAINER, FK_CONTAINER_DOC_ITEM, FK_CONTAINER_DOC and FK_SRV_ERR hold ids but carry no
 * constraint or index, so nothing checks what they point at, and filtering on them scans the
 * table. NET_PRICE, QUANTITY and FEE are Double, so totals over them are subject to binary
 * rounding, while REMAINING is kept as text. An id of 0 lets SQLite assign the key on insert.
 */
class LanriMex2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_TIAC") var fkTiac: Long? = null,
    @ColumnInfo(name = "FK_CRNCY") var fkCrncy: Long? = null,
    @ColumnInfo(name = "FK_STORE") var fkStore: Long? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF_REGISTRANT") var fkUsrslofRegistrant: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "REGISTER_DATE") var registerDate: Long? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "COUNTER_PART_NAME") var counterPartName: String? = null,
    @ColumnInfo(name = "COUNTER_PART_SRV_PK") var counterPartSrvPk: Long? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "IS_LATEST_DOC") var isLatestDoc: Int? = null,
    @ColumnInfo(name = "IS_DELIVERY_DOC") var isDeliveryDoc: Int? = null,
    @ColumnInfo(name = "IS_RETURN_DOC") var isReturnDoc: Int? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null,
    @ColumnInfo(name = "IS_SHARED") var isShared: Int? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "FK_CONTAINER") var fkContainer: Long? = null,
    @ColumnInfo(name = "FK_CONTAINER_DOC_ITEM") var fkContainerDocItem: Long? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "FK_CONTAINER_DOC") var fkContainerDoc: Long? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "REMAINING") var remaining: String? = null,
    @ColumnInfo(name = "FK_SRV_ERR") var fkSrvErr: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
) {
    // The table name differs from the class name, so raw SQL must name this table, not the class.
    companion object {
        const val TABLE_NAME = "TBL_DM_CONTAINER_DOC"
    }
}
